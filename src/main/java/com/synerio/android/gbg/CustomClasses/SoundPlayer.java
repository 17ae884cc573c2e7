/*
 * Plays several raw sounds, each starting after its own delay, with one media player made per
 * sound up front.
 */
package com.synerio.android.gbg.CustomClasses;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class SoundPlayer
{
    private final int[] resIds;
    private final int[] delays;
    private Handler[] handlers;
    private MediaPlayer[] players;

    public SoundPlayer(Context context, int[] resid, int[] delays)
    {
        // Sounds and delays pair by index, so their counts must match.
        if (resid.length != delays.length)
            throw new RuntimeException("resid.length != delays.length");

        this.resIds = resid;
        this.delays = delays;

        handlers = new Handler[delays.length];
        players = new MediaPlayer[resIds.length];

        for (int i = 0; i < players.length; ++i)
            players[i] = MediaPlayer.create(context, resIds[i]);
    }

    private void playAt(int index)
    {
        players[index].start();
    }

    public void setVolume(float v)
    {
        for (int i = 0; i < delays.length; ++i)
            players[i].setVolume(v, v);
    }

    public void playWithDelays()
    {
        for (int i = 0; i < delays.length; ++i)
        {
            // Each start is posted to the calling thread's looper, with delays in millis from this
            // call; for example, {0, 500} starts the second sound half a second after the first.
            handlers[i] = new Handler();
            final int index = i;
            handlers[i].postDelayed(() -> playAt(index), delays[i]);
        }
    }

    public void stopAll()
    {
        for (int i = 0; i < delays.length; ++i)
        {
            // Before playWithDelays there is no handler and nothing pending.
            if (handlers[i] != null)
                handlers[i].removeCallbacksAndMessages(null);
            // Stopping also cancels any start still pending.
            players[i].stop();
        }
    }
}
