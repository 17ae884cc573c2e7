/*
 * Creates, edits or deletes a goal with a name, a positive target number and a date range on a
 * class held in PaxisApplication.dataModel. The class and goal GUIDs arrive as arguments. onCreate
 * sets a default range from the start of today to the end of the day 14 days later. onCreateDialog
 * loads an existing goal over those defaults. Save and Delete get their own button listeners once
 * the dialog is shown. Both paths persist the whole class through TransactionStore and then notify
 * the target fragment with RESULT_OK and no data.
 */
package com.synerio.android.gbg.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.synerio.android.gbg.Models.GoalModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import java.util.Calendar;
import java.util.Date;

public class GoalDialog extends DialogFragment implements View.OnClickListener {
  private static final String TAG = GoalDialog.class.getSimpleName();

  private enum DateField { From, To };

  private String classGuid;
  private String goalGuid;
  private GoalModel goal;

  private TextView nameView;
  private EditText goalView;
  private TextView dateFromView;
  private TextView dateToView;

  private TextInputLayout nameLayout;
  private TextInputLayout goalLayout;

  private Date dateFrom;
  private Date dateTo;

  /**
   * Set as a side effect of validateGoal, which both the text watcher and Save run, so it holds
   * the last parsed value.
   */
  private Integer goalValue = 0;

  private void saveGoal(AlertDialog dialog, View inputView) {
    // validateInputs must run before the fields are copied, because it is what fills goalValue
    // from the text.
    if (!validateInputs()) {
      return;
    }

    // A null goal means no match was found in onCreateDialog, so a new model is attached to the
    // class first and counted as a create.
    if (goal == null) {
      goal = new GoalModel();
      PaxisApplication.dataModel.getClass(classGuid).addGoal(goal);
      AnalyticsTracker.getInstance().sendEvent("Goal", "Create");
    } else {
      AnalyticsTracker.getInstance().sendEvent("Goal", "Edit");
    }

    goal.setName(nameView.getText().toString());
    goal.setGoal(goalValue);
    goal.setDateFrom(dateFrom);
    goal.setDateTo(dateTo);
    // The whole class is stored again rather than just the goal.
    TransactionStore.getInstance().updateClass(PaxisApplication.dataModel.getClass(classGuid));

    // The target fragment is told only that something changed; it must re-read the goal from
    // dataModel itself.
    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    dialog.dismiss();
  }

  /**
   * dialog is the goal dialog captured in confirmDelete, while dlg is the confirmation; dismissing
   * the former closes the editor as well.
   */
  private void onDeleteConfirmed(AlertDialog dialog, DialogInterface dlg, int result) {
    PaxisApplication.dataModel.getClass(classGuid).removeGoal(goalGuid);
    TransactionStore.getInstance().updateClass(PaxisApplication.dataModel.getClass(classGuid));

    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    AnalyticsTracker.getInstance().sendEvent("Goal", "Delete");
    dialog.dismiss();
  }

  private void confirmDelete(AlertDialog dialog, View inputView) {
    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
    mBuilder.setMessage(R.string.reports_Thermomether_DeleteConfirm);
    mBuilder.setPositiveButton(R.string.dialog_OK, (d, result)-> {
        onDeleteConfirmed(dialog, d, result);
    });
    mBuilder.setNegativeButton(R.string.dialog_Cancel, null);
    mBuilder.create().show();
  }

  // Buttons get their own listeners so the dialog stays open when validation fails.
  private void bindDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
    Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    okButton.setOnClickListener(v -> {
        saveGoal(dialog, v);
    });
    Button deleteButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    deleteButton.setOnClickListener(v -> {
        confirmDelete(dialog, v);
    });
  }

  /**
   * The calendar still carries the time of day of the date being replaced, so only the day
   * changes. With the defaults, From stays at 00:00:00.000 and To at 23:59:59.999.
   */
  private void onDateSet(Calendar calendar, DateField field, DatePicker datePicker, int year, int month, int day) {
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    Date date = calendar.getTime();
    if ( field == DateField.From ) {
      dateFrom = date;
    } else {
      dateTo = date;
    }
    updateDateLabels();
  }

  public static GoalDialog newInstance(String classGuid, String goalGuid) {
    GoalDialog fragment = new GoalDialog();
    Bundle args = new Bundle();
    // onCreate reads these exact key strings, trailing space included, so any change must be made
    // in both places.
    args.putString("CLASS_GUID ", classGuid);
    args.putString("GOAL_GUID ", goalGuid);
    fragment.setArguments(args);
    return fragment;
  }

  private void bindViews(View view) {
    nameView = view.findViewById(R.id.tvName);
    goalView = view.findViewById(R.id.tvGoal);
    dateFromView = view.findViewById(R.id.tvDateFrom);
    dateToView = view.findViewById(R.id.tvDateTo);

    nameLayout = view.findViewById(R.id.tilName);
    goalLayout = view.findViewById(R.id.tilGoal);

    dateFromView.setOnClickListener(this);
    dateToView.setOnClickListener(this);

    goalView.addTextChangedListener(new GoalTextWatcher(goalView));
  }

  private void showDatePicker(DateField field) {
    Calendar calendar = Calendar.getInstance();
    // The picker opens on the date already chosen for that field, and that same calendar object is
    // later given to onDateSet.
    calendar.setTime(field == DateField.From ? dateFrom : dateTo);
    DatePickerDialog dialog = new DatePickerDialog(getActivity(),
        (datePicker, year, month, day) -> {
      onDateSet(calendar, field, datePicker, year, month, day);
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));

    if ( field == DateField.From ) {
      // From is limited to the range from the wipe date up to To, and To is limited to dates on or
      // after From. Together these keep From no later than To when chosen through the pickers.
      dialog.getDatePicker().setMaxDate(dateTo.getTime());
      dialog.getDatePicker().setMinDate(PaxisUtils.getWipeDate(PaxisApplication.stateModel).getTime());
    } else {
      dialog.getDatePicker().setMinDate(dateFrom.getTime());
    }

    dialog.show();
  }

  private void updateDateLabels() {
    // Uses the device's short date format; the time part that onDateSet keeps is not shown.
    dateFromView.setText(android.text.format.DateFormat.getDateFormat(getActivity()).format(dateFrom));
    dateToView.setText(android.text.format.DateFormat.getDateFormat(getActivity()).format(dateTo));
  }

  private boolean validateGoal() {
    boolean valid = true;
    String errorMessage = null;
    try {
      goalLayout.setError(null);
      String goalString = goalView.getText().toString();
      // Integer.valueOf throws on empty, non-numeric or out-of-range text, which the catch below
      // turns into the same error. Examples: "12" is valid, "0" and "-3" are rejected, and "" goes
      // through the catch.
      goalValue = Integer.valueOf(goalString);
      if ( goalValue <= 0 )
      {
        valid = false;
        errorMessage = getString(R.string.reports_Thermomether_GoalError);
      }
    }
    catch (Exception ex)
    {
      Log.d(TAG, ex.getMessage());
      valid = false;
      errorMessage = getString(R.string.reports_Thermomether_GoalError);
    }

    // The error is cleared at the start of each run and set again only when a check fails, so
    // fixing the text removes the message.
    if (errorMessage != null) {
      goalLayout.setError(errorMessage);
    }
    return valid;
  }

  private boolean validateInputs() {
    boolean valid = true;
    String errorMessage = null;

    if (nameView.getText().length() <= 0) {
      valid = false;
      errorMessage = getString(R.string.reports_Thermomether_NameError);
      nameLayout.setError(errorMessage);
    } else {
      nameLayout.setError(null);
    }

    // The non-short-circuit &= makes validateGoal run even when the name is empty, so both fields
    // show their errors at once.
    valid &= validateGoal();
    return valid;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.dialogfragment_goal, null);
    bindViews(view);

    // With no matching goal the dialog keeps the default dates from onCreate and adds no delete
    // button.
    goal = PaxisApplication.dataModel.getClass(classGuid).getGoal(goalGuid);
    if (goal != null) {
      nameView.setText(goal.getName());
      goalView.setText(String.valueOf(goal.getGoal()));
      dateFrom = goal.getDateFrom();
      dateTo = goal.getDateTo();
    }
    updateDateLabels();

    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
    mBuilder.setTitle(R.string.reports_Thermomether_GoalTitle);
    mBuilder.setView(view);
    mBuilder.setPositiveButton(R.string.dialog_Save, null);
    mBuilder.setNegativeButton(R.string.dialog_Cancel, null);
    if (goal != null) {
      mBuilder.setNeutralButton(R.string.dialog_Delete, null);
    }

    AlertDialog alert = mBuilder.create();
    // Listeners are attached only after the dialog is shown, when its buttons exist.
    alert.setOnShowListener(dialog -> {
      bindDialogButtons(alert, dialog);
    });
    return alert;
  }

  @Override
  public void onClick(View v) {
    // getResourceEntryName is used only for logging and expects a view with a resource id.
    Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
    DateField field;
    switch (v.getId()) {
      case R.id.tvDateFrom:
        field = DateField.From;
        break;
      case R.id.tvDateTo:
        field = DateField.To;
        break;
      default:
        // Clicks from any other view are ignored.
        return;
    }
    showDatePicker(field);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    classGuid = args.getString("CLASS_GUID ");
    goalGuid = args.getString("GOAL_GUID ");

    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    dateFrom = calendar.getTime();
    // The same calendar is moved to the last millisecond of today and then forward 14 days. For
    // example, starting on the 1st, the range is the 1st at 00:00:00.000 to the 15th at
    // 23:59:59.999.
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.SECOND, 59);
    calendar.set(Calendar.MILLISECOND, 999);
    calendar.add(Calendar.DATE, 14);
    dateTo = calendar.getTime();
  }

  /**
   * Runs validateGoal on every keystroke in the goal field, so its error and goalValue follow the
   * text as it is typed.
   */
  private class GoalTextWatcher implements TextWatcher {
    private EditText editText;
    GoalTextWatcher(EditText input) {
      editText = input;
    }

    public void afterTextChanged(Editable s) { }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Only the goal field is checked by id; a watcher attached to any other field does nothing.
      switch(editText.getId()) {
        case R.id.tvGoal:
          validateGoal();
          break;
      }
    }
  }
}
