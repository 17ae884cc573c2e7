/*
 * Snapshot of a timer: the ClassModel, a TimerFragment.TimerState and TimerMode, and remaining and
 * total milliseconds. Inside this class the simple name TimerState means this class, so the nested
 * fragment type must stay qualified.
 */
package com.synerio.android.gbg.Models.Socket;

import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.fragments.TimerFragment;

public class TimerState {
    ClassModel classModel;
    TimerFragment.TimerState state;
    long remainingMS;
    long totalMS;
    TimerFragment.TimerMode mode;

    public TimerState(ClassModel classModel, TimerFragment.TimerState state, long remainingMS, long totalMS, TimerFragment.TimerMode mode){
        this.classModel = classModel;
        this.state = state;
        this.remainingMS = remainingMS;
        this.totalMS = totalMS;
        this.mode = mode;
    }
}
