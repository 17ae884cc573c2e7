package com.synerio.android.gbg.CustomClasses;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Create a pausable countdown timer.
 */
public abstract class CountdownTimer {

    /**
     * Total duration of the countdown in millis.
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countDownInterval;

    /**
     * Absolute end time on the elapsedRealtime clock; 0 until the first start.
     */
    private long stopTimeInFuture;
    private long millisLeft;
    private boolean cancelled = true;
    private boolean paused = false;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *   to {start()} until the countdown is done and {onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }


    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        handler.removeMessages(MSG);
        cancelled = true;
    }


    /**
     * Get amount left on clock.
     * @return The time left in millis
     */
    public long getMillisLeft()
    {
        // Before any start, the full duration is reported.
        return stopTimeInFuture > 0 ? millisLeft : millisInFuture;
    }

    /**
     * Callback fired when the countdown is done.
     */
    public abstract void onFinish();

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Time left is frozen from the end time; the handler skips work while paused, and resume
     * rebuilds the end time from it.
     */
    public long pause()
    {
        // Pausing again (stop after pause) keeps the first value, so the paused span is not counted.
        if (!paused) millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        paused = true;

        return(millisLeft);
    }

    /**
     * Resume the timer and return the new amount of millis.
     * @return The amount of millis resumed
     */
    public long resume()
    {
        // The end time moves forward by the paused span, so the remaining time is kept. A tick
        // still pending from before the pause is dropped, so one chain of ticks runs.
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeft;
        paused = false;
        handler.removeMessages(MSG);
        handler.sendMessage(handler.obtainMessage(MSG));

        return millisLeft;
    }

    /**
     * Start the countdown.
     */
    public final synchronized CountdownTimer start() {
        // A non-positive duration finishes at once without any tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }

        // The last message does onFinish() instead of onTick(long).
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;

        handler.sendMessage(handler.obtainMessage(MSG));
        // Set after posting, but the message runs on the handler thread later, so it sees false.
        cancelled = false;

        paused = false;
        return this;
    }


    private static final int MSG = 1;


    /**
     * Handler() binds to the looper of the thread constructing the timer.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                /* To compensate for the time lost doing onTick(long), each onTick message's next execution time is
                  calculated from the start of the tick. */
                if(!paused)
                {
                    // Kept in the field, so getMillisLeft tells the time left while running too.
                    millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        // Pausing leaves millisLeft at zero or below, so a later resume would
                        // finish at once.
                        pause();
                        onFinish();
                    }
                    else if (millisLeft < countDownInterval) {
                        // no tick, just delay until done
                        sendMessageDelayed(obtainMessage(MSG), millisLeft);
                    }
                    else {
                        // The next delay is measured from the tick's start so slow onTick calls
                        // don't drift the schedule.
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // take into account user's onTick taking time to execute
                        long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += countDownInterval;

                        // onTick may call cancel(); then no further message is posted.
                        if (!cancelled) {
                            sendMessageDelayed(obtainMessage(MSG), delay);
                        }
                    }
                }
            }
        }
    };
}
