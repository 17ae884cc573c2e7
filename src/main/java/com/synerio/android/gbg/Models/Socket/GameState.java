/*
 * Captures a game snapshot: the ClassModel, a GameFragment.PlayState, remaining and total time in
 * milliseconds, and an integer points list. All of it sits in package-private fields set only by
 * the constructor. The list is stored by reference, so later changes by the caller show up here.
 */
package com.synerio.android.gbg.Models.Socket;

import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.fragments.GameFragment;

import java.util.ArrayList;

public class GameState {
    ClassModel classModel;
    GameFragment.PlayState state;
    long remainingMS;
    long totalMS;
    ArrayList<Integer> points;

    public GameState(ClassModel classModel, GameFragment.PlayState state, long remainingMS, long totalMS, ArrayList<Integer> points){
        this.classModel = classModel;
        this.state = state;
        this.remainingMS = remainingMS;
        this.totalMS = totalMS;
        this.points = points;
    }
}
