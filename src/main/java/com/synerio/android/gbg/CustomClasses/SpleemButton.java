/*
 * A scoring button that keeps a total, a count for the current minute and a list with one entry
 * per minute seen. The owner feeds elapsed time to updateMinute, which starts a new minute entry
 * when the minute changes. Plus and minus clicks change both counters and write the minute count
 * into the list's last entry. Both counters, the list and the minute index survive view state
 * saving in a bundle.
 */
package com.synerio.android.gbg.CustomClasses;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.synerio.gbg.teachers.R;

import java.util.ArrayList;

public class SpleemButton extends RelativeLayout implements View.OnClickListener
{
    private TextView nameView;
    private ImageButton plusButton;
    private ImageView minusButton;
    private TextView minutePointsView;
    private TextView totalPointsView;
    private int pointsMinute;
    /**
     * One entry per minute change seen by updateMinute; the last entry holds the current minute's
     * points.
     */
    private ArrayList<Integer> pointsMinuteDetailed;
    private int pointsTotal;
    /**
     * Index of the minute last seen; it is -1 before the first update, so that update always
     * starts an entry.
     */
    private int minuteIndex;
    /**
     * Length of a minute in millis, 60000 unless changed.
     */
    private int resetMinuteInterval;

    public SpleemButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.component_spleembutton, this);
    }

    public void updateMinute(final long millisElapsed)
    {
        // Calculate the current minute
        final int minute = ((int)millisElapsed) / resetMinuteInterval;

        // Reset the minute points on minute change
        if (minuteIndex != minute)
        {
            // Example with a 60000 ms minute: 125000 ms elapsed gives minute 2, and a jump from
            // minute 0 to minute 2 adds only one entry, so entries follow changes rather than
            // every minute.
            minuteIndex = minute;

            // The total is kept; only the minute count restarts.
            setPointsMinute(0);

            // Add new item
            pointsMinuteDetailed.add(0);
        }
    }

    public void reset()
    {
        // Clears the minute list and makes the next update start a fresh entry; the counters and
        // their views keep their values.
        pointsMinuteDetailed = new ArrayList<>();
        minuteIndex = -1;
    }

    public int getPointsMinute()
    {
        return pointsMinute;
    }

    public ArrayList<Integer> getPointsMinuteDetailed()
    {
        // The list itself is returned, so later clicks and updates show through it.
        return pointsMinuteDetailed;
    }

    public int getPointsTotal()
    {
        return pointsTotal;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.buttonPlus:
                // Plus has no cap; both counters rise, and the minute count is written to the
                // list's last entry, so updateMinute must have run once before the first click.
                pointsMinute++;
                pointsTotal++;

                minutePointsView.setText(String.valueOf(pointsMinute));
                totalPointsView.setText(String.valueOf(pointsTotal));

                // Add extra points to current minute after manual adjustment
                pointsMinuteDetailed.set(pointsMinuteDetailed.size() - 1, pointsMinute);
                break;

            case R.id.buttonMinus:
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext());

                dialog.setMessage(R.string.gameButtonConfirmDecrease);
                dialog
                .setPositiveButton(R.string.dialog_OK, (dialogInterface, i) ->
                {
                    // Each counter stops at zero on its own, so after a minute change the minute
                    // count can sit at zero while the total keeps falling.
                    pointsMinute = Math.max(pointsMinute-1, 0);
                    pointsTotal = Math.max(pointsTotal-1, 0);

                    minutePointsView.setText(String.valueOf(pointsMinute));
                    totalPointsView.setText(String.valueOf(pointsTotal));

                    // Subtract extra points from current minute after manual adjustment
                    pointsMinuteDetailed.set(pointsMinuteDetailed.size()-1, pointsMinute);
                })
                .setNegativeButton(R.string.dialog_Cancel, null)
                .create().show();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        plusButton = findViewById(R.id.buttonPlus);
        plusButton.setOnClickListener(this);

        minusButton = findViewById(R.id.buttonMinus);
        minusButton.setOnClickListener(this);

        minutePointsView = findViewById(R.id.spleemMinute);
        totalPointsView = findViewById(R.id.spleemTotal);
        nameView = findViewById(R.id.spleemName);

        pointsMinute = 0;
        minutePointsView.setText(String.valueOf(pointsMinute));
        pointsMinuteDetailed = new ArrayList<>();
        pointsTotal = 0;
        totalPointsView.setText(String.valueOf(pointsTotal));
        // Finishing inflation resets everything, with a one-minute interval and no minute seen
        // yet.
        resetMinuteInterval = 60000;
        minuteIndex = -1;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle) // implicit null check
        {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("STATE_SUPER_CLASS"));

            pointsMinute = bundle.getInt("STATE_POINTS_MINUTE");
            minutePointsView.setText(String.valueOf(pointsMinute));
            // The list comes back from the bundle in place of the one made at inflation.
            pointsMinuteDetailed = bundle.getIntegerArrayList("STATE_POINTS_MINUTE_DETAILED");

            pointsTotal = bundle.getInt("STATE_POINTS_TOTAL");
            totalPointsView.setText(String.valueOf(pointsTotal));

            // The minute index is restored too, so the next update in the same minute adds no
            // entry.
            minuteIndex = bundle.getInt("STATE_POINTS_MINUTE_COUNT");
        }
        else
            super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("STATE_SUPER_CLASS", superState);
        //end

        state.putInt("STATE_POINTS_MINUTE", pointsMinute);
        state.putIntegerArrayList("STATE_POINTS_MINUTE_DETAILED", pointsMinuteDetailed);
        state.putInt("STATE_POINTS_TOTAL", pointsTotal);
        state.putInt("STATE_POINTS_MINUTE_COUNT", minuteIndex);

        return state;
    }

    public void setColor(int color)
    {
        plusButton.setBackgroundColor(color);
    }

    @Override
    public void setEnabled(boolean value)
    {
        super.setEnabled(value);

        plusButton.setEnabled(value);
        minusButton.setEnabled(value);
    }

    /**
     * Sets only the counter and its view; the minute list's last entry is not updated.
     */
    public void setPointsMinute(final int pointsMinute)
    {
        this.pointsMinute = pointsMinute;
        minutePointsView.setText(String.valueOf(pointsMinute));
    }

    public void setPointsTotal(int points)
    {
        this.pointsTotal = points;
        totalPointsView.setText(String.valueOf(points));
    }

    /**
     * Must be above zero, as updateMinute divides by it.
     */
    public void setResetPointsMinuteInterval(final int resetPointsMinuteInterval)
    {
        this.resetMinuteInterval = resetPointsMinuteInterval;
    }

    public void setSpleemName(String name)
    {
        nameView.setText(name);
    }
}
