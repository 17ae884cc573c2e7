/*
 * A team score button: a layout with a team name, plus and minus controls and a points counter,
 * where plus raises the points up to a maximum and minus lowers them toward zero after a
 * confirmation dialog. Each change made by a click is reported to the optional callback; setPoints
 * is not. The points survive view state saving in a bundle that also wraps the parent's state.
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

public class GameButton extends RelativeLayout implements View.OnClickListener
{
    private static final String STATE_SUPER_CLASS = "STATE_SUPER_CLASS";
    private static final String STATE_POINTS = "STATE_POINTS";
    private TextView teamNameView;
    private ImageButton plusButton;
    private ImageView minusButton;
    private TextView pointsView;
    private int points;
    private int maxPoints;

    private GameButtonCallback callback = null;

    /**
     * When the view is inflated from XML, the framework calls onFinishInflate after this, which
     * wires the children.
     */
    public GameButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout(context);
    }

    public GameButton(Context context)
    {
        super(context);
        inflateLayout(context);
        // Made in code, the button is never inflated itself, so its children are wired here.
        onFinishInflate();
    }

    private void inflateLayout(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // The layout is added as children of this view, so the findViewById calls below find them.
        inflater.inflate(R.layout.component_gamebutton, this);
    }

    public int getPoints()
    {
        return points;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.buttonPlus:
                // The cap comes from setMaxPoints; while it is still 0, plus leaves the points at
                // 0, as min(0+1, 0) = 0.
                points = Math.min(points+1, maxPoints);
                pointsView.setText(String.valueOf(points));

                if (callback != null)
                {
                    callback.onPointsChanged();
                }
                break;

            case R.id.buttonMinus:
                // Lowering asks for confirmation first; the points change only in the OK handler,
                // and Cancel leaves them as they are.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext());

                dialog.setMessage(R.string.gameButtonConfirmDecrease);
                dialog
                .setPositiveButton(R.string.dialog_OK, (dialogInterface, i) ->
                {
                    points = Math.max(points-1, 0);
                    pointsView.setText(String.valueOf(points));

                    if (callback != null)
                    {
                        callback.onPointsChanged();
                    }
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

        teamNameView = findViewById(R.id.teamName);

        pointsView = findViewById(R.id.points);
        // Finishing inflation zeroes the points, so setPoints must come after it.
        points = 0;
        pointsView.setText(String.valueOf(points));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // A Bundle comes from onSaveInstanceState below; anything else, null included, goes to the
        // parent unchanged.
        if (state instanceof Bundle) // implicit null check
        {
            Bundle bundle = (Bundle) state;
            // The parent gets back its own saved state, not the wrapping bundle.
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER_CLASS));
            points = bundle.getInt(STATE_POINTS);
            pointsView.setText(String.valueOf(points));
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
        state.putParcelable(STATE_SUPER_CLASS, superState);
        //end

        state.putInt(STATE_POINTS, points);
        return state;
    }

    /**
     * Only the plus control is recolored.
     */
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
    
    public void setGameButtonCallback(final GameButtonCallback callback)
    {
        this.callback = callback;
    }
    
    /**
     * Caps later plus clicks only; points already above the cap are not lowered.
     */
    public void setMaxPoints(final int points)
    {
        this.maxPoints = points;
    }

    /**
     * Sets the count without clamping and without calling the callback.
     */
    public void setPoints(final int points)
    {
        this.points = points;
        pointsView.setText(String.valueOf(points));
    }

    public void setTeamName(final String name)
    {
        teamNameView.setText(name);
    }
    
    public interface GameButtonCallback
    {
        void onPointsChanged();
    }
}
