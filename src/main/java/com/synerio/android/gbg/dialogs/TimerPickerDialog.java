/*
 * Lets the user pick a countdown as hours, minutes and seconds, starting from a duration passed in
 * milliseconds. onCreateDialog splits INITIAL_MS across the three pickers. On OK, saveCountdown
 * joins them back into milliseconds. The result goes to the host activity when it implements
 * OnCountdownSetListener. Otherwise it is sent as COUNTDOWN_MS through the target fragment's
 * onActivityResult.
 */
package com.synerio.android.gbg.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.synerio.gbg.teachers.R;
import com.shawnlin.numberpicker.NumberPicker;

public class TimerPickerDialog extends DialogFragment {

  public interface OnCountdownSetListener {
    public void onCountdownSet(long countdownMs);
  }

  private NumberPicker hourPicker;
  private NumberPicker minutePicker;
  private NumberPicker secondPicker;

  /**
   * Set in onAttach only when the host context implements the interface, and cleared in onDetach
   * so no detached host is called.
   */
  private OnCountdownSetListener listener;

  private void saveCountdown(DialogInterface dialog, int which) {
    int hours = hourPicker.getValue();
    int minutes = minutePicker.getValue();
    int seconds = secondPicker.getValue();

    // Example: 1 h, 2 min, 3 s gives (60 + 2) * 60 + 3 = 3723 s.
    int totalSeconds = (hours * 60 + minutes) * 60 + seconds;
    // The long literal makes the multiplication run in long, so 3723 s becomes 3723000 ms without
    // int overflow.
    long ms = totalSeconds * 1000l;

    // Exactly one receiver gets the value: the listener when present, else the target fragment,
    // which must then be set by the caller.
    if (listener != null ) {
      listener.onCountdownSet(ms);
    } else {
      Intent intent = new Intent();
      intent.putExtra("COUNTDOWN_MS", ms);
      getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
  }

  public static TimerPickerDialog newInstance(long initialMs) {
    TimerPickerDialog fragment = new TimerPickerDialog();
    Bundle args = new Bundle();
    args.putLong("INITIAL_MS", initialMs);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.dialogfragment_timerpicker, null);

    hourPicker = view.findViewById(R.id.npHour);
    minutePicker = view.findViewById(R.id.npMinute);
    secondPicker = view.findViewById(R.id.npSecond);
    long ms = getArguments().getLong("INITIAL_MS");
    // Sub-second parts are dropped by integer division, for example 3723500 ms gives 3723 s, which
    // shows as 1 h, 2 min and 3 s.
    int seconds = (int) (ms / 1000);
    // Hours are not wrapped, so anything of 24 hours or more is passed as is to the hour picker.
    hourPicker.setValue(seconds / 3600);
    minutePicker.setValue((seconds / 60) % 60);
    secondPicker.setValue(seconds % 60);

    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
    mBuilder.setView(view);
    mBuilder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> {
      saveCountdown(dialog, which);
    });
    mBuilder.setNegativeButton(R.string.dialog_Cancel, null);
    return mBuilder.create();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if ( context instanceof OnCountdownSetListener ) {
      listener = (OnCountdownSetListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }
}
