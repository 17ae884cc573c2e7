/*
 * The dialog is built anew at each show from the settings made so far: swatches 48 dp square, oval
 * when asked, a Cancel button unless default buttons are disabled; a swatch tap does not close the
 * dialog, which only dismissDialog does.
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * Stand-in for the colour picker library (not served by the registry): a dialog of the given colours
 * in the given columns; a tap reports the position and colour, closing it reports the cancel.
 */
public class ColorPicker {
    private final Activity activity;
    private OnFastChooseColorListener listener;
    private AlertDialog dialog;
    private String title;
    private int[] colors = new int[0];
    private int columns = 5;
    private int defaultColor;
    private boolean roundButtons;
    private boolean noDefaultButtons;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker disableDefaultButtons(boolean disable) {
        noDefaultButtons = disable;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        roundButtons = round;
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPicker setDefaultColorButton(int color) {
        defaultColor = color;
        return this;
    }

    public ColorPicker setColors(int... colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = Math.max(1, columns);
        return this;
    }

    public void show() {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.length; i++) {
            final int position = i;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(roundButtons ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(colors[i]);
            // The current colour is ringed, so it can be told from the others.
            shape.setStroke(size / 12, colors[i] == defaultColor ? Color.BLACK : Color.TRANSPARENT);
            View button = new View(activity);
            button.setBackground(shape);
            button.setOnClickListener(v -> listener.setOnFastChooseColorListener(position, colors[position]));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            grid.addView(button, params);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(grid)
                .setOnCancelListener(d -> listener.onCancel());
        if (!noDefaultButtons) {
            builder.setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel());
        }
        dialog = builder.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
