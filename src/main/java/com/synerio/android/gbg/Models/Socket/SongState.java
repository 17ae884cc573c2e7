/*
 * Captures song playback: a SongFragment.PlaybackState, an int current time, the SongModel and a
 * double offset. All are assigned by the constructor into package-private fields.
 */
package com.synerio.android.gbg.Models.Socket;

import com.synerio.android.gbg.Models.SongModel;
import com.synerio.android.gbg.fragments.SongFragment;

public class SongState{

    SongFragment.PlaybackState state;
    int currentTime;
    SongModel song;
    double currentOffset;

    public SongState(SongFragment.PlaybackState state, int currentTime, SongModel song, double currentOffset){
        this.state = state;
        this.currentTime = currentTime;
        this.song = song;
        this.currentOffset = currentOffset;
    }
}
