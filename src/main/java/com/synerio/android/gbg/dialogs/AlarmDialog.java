/*
 * Edits the time and weekdays of one alarm belonging to a class and returns the alarm to the
 * target fragment. newInstance stores the class and the alarm as strings made by Gson.toJson.
 * onCreate turns them back into models with Gson.fromJson. bindViews loads the alarm into the
 * time picker and the day boxes. saveAlarm reads them back, enables the alarm and sends it under
 * ALARM_MODEL.
 */
package com.synerio.android.gbg.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.synerio.android.gbg.Models.AlarmModel;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmDialog extends DialogFragment {

  /**
   * Decides whether saveAlarm also calls addAlarm on classModel; an edited alarm is only sent
   * back.
   */
  private boolean isNewAlarm = false;
  private AlarmModel alarm;
  private TimePicker timePicker;
  private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox;
  private ClassModel classModel;

  private void saveAlarm(DialogInterface dialog, int which) {
    // TimePicker's getHour and getMinute exist only from API 23 (M); older devices use the
    // deprecated current-hour and current-minute accessors.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      alarm.setHour(timePicker.getHour());
      alarm.setMinutes(timePicker.getMinute());
    } else {
      //noinspection deprecation
      alarm.setHour(timePicker.getCurrentHour());
      //noinspection deprecation
      alarm.setMinutes(timePicker.getCurrentMinute());
    }
    // The java.util.Calendar day constants (SUNDAY 1 through SATURDAY 7) are the values bindViews
    // switches on, so a saved alarm reloads with the same boxes ticked.
    List<Integer> selectedDays = new ArrayList<>();
    if (mondayBox.isChecked()) {
      selectedDays.add(Calendar.MONDAY);
    }
    if (tuesdayBox.isChecked()) {
      selectedDays.add(Calendar.TUESDAY);
    }
    if (wednesdayBox.isChecked()) {
      selectedDays.add(Calendar.WEDNESDAY);
    }
    if (thursdayBox.isChecked()) {
      selectedDays.add(Calendar.THURSDAY);
    }
    if (fridayBox.isChecked()) {
      selectedDays.add(Calendar.FRIDAY);
    }
    if (saturdayBox.isChecked()) {
      selectedDays.add(Calendar.SATURDAY);
    }
    if (sundayBox.isChecked()) {
      selectedDays.add(Calendar.SUNDAY);
    }
    // Days are collected in Monday-first order, so Sunday (1) comes last; for example, Monday and
    // Sunday checked gives [2, 1].
    int[] daysArray = PaxisUtils.toIntArray(selectedDays);
    alarm.setWeekdays(daysArray);
    // Saving always enables the alarm, even when no day is checked and the array is empty.
    alarm.setEnabled(true);

    if (isNewAlarm) {
      classModel.addAlarm(alarm);
    }

    Intent intent = new Intent();
    // The target fragment receives the updated alarm but not classModel, so the addAlarm call
    // above affects only this dialog's classModel.
    intent.putExtra("ALARM_MODEL", new Gson().toJson(alarm));
    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
  }

  public static AlarmDialog newInstance(ClassModel model, AlarmModel alarm, boolean isNewAlarm) {
    AlarmDialog fragment = new AlarmDialog();
    Bundle args = new Bundle();
    // onCreate reads these same keys back, so the names must stay in step in both places.
    args.putString("CLASS_MODEL", new Gson().toJson(model));
    args.putString("ALARM_MODEL", new Gson().toJson(alarm));
    args.putBoolean("IS_NEW_ALARM", isNewAlarm);
    fragment.setArguments(args);
    return fragment;
  }

  private void bindViews(View view) {
    timePicker = view.findViewById(R.id.timePicker);
    // Follows the device's 12 or 24 hour setting.
    timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
    mondayBox = view.findViewById(R.id.cbMonday);
    tuesdayBox = view.findViewById(R.id.cbTuesday);
    wednesdayBox = view.findViewById(R.id.cbWednesday);
    thursdayBox = view.findViewById(R.id.cbThursday);
    fridayBox = view.findViewById(R.id.cbFriday);
    saturdayBox = view.findViewById(R.id.cbSaturday);
    sundayBox = view.findViewById(R.id.cbSunday);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      timePicker.setHour(alarm.getHour());
      timePicker.setMinute(alarm.getMinutes());
    } else {
      //noinspection deprecation
      timePicker.setCurrentHour(alarm.getHour());
      //noinspection deprecation
      timePicker.setCurrentMinute(alarm.getMinutes());
    }
    // Values outside the seven Calendar day constants match no case and leave every box unticked.
    int[] weekDays = alarm.getWeekdays();
    for (int weekDay : weekDays) {
      CheckBox box = null;
      switch ( weekDay ) {
        case Calendar.MONDAY:
          box = mondayBox;
          break;
        case Calendar.TUESDAY:
          box = tuesdayBox;
          break;
        case Calendar.WEDNESDAY:
          box = wednesdayBox;
          break;
        case Calendar.THURSDAY:
          box = thursdayBox;
          break;
        case Calendar.FRIDAY:
          box = fridayBox;
          break;
        case Calendar.SATURDAY:
          box = saturdayBox;
          break;
        case Calendar.SUNDAY:
          box = sundayBox;
          break;
        default:
          break;
      }
      if ( box != null ) {
        box.setChecked(true);
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.dialogfragment_alarm, null);
    bindViews(view);

    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
    mBuilder.setView(view);
    mBuilder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> {
      saveAlarm(dialog, which);
    });
    mBuilder.setNegativeButton(R.string.dialog_Cancel, null);
    return mBuilder.create();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // On recreation the keys are read from the saved-state bundle instead of the arguments, so
    // that bundle must carry the same three keys.
    if ( savedInstanceState == null ) {
      savedInstanceState = args;
    }
    classModel = new Gson().fromJson(savedInstanceState.getString("CLASS_MODEL"), ClassModel.class);
    alarm = new Gson().fromJson(savedInstanceState.getString("ALARM_MODEL"), AlarmModel.class);
    isNewAlarm = savedInstanceState.getBoolean("IS_NEW_ALARM");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The three keys onCreate reads on recreation.
    outState.putAll(getArguments());
  }
}
