/*
 * Edits one partner visit (class, date, duration, purpose and notes) and sends it to the server as
 * an add, update or delete request through ApiCalls, using the partner's stored email and
 * password. onCreate reads the arguments from newVisitInstance or editVisitInstance, fills in
 * defaults and works out which teacher, class and purpose to preselect. onCreateDialog then builds
 * the views from PaxisApplication.partnerModel and applies those selections. Spinner callbacks,
 * the date picker and the duration picker (through onActivityResult) update the fields that
 * onSaveClicked sends. Nothing is returned to a caller; every request reports only through the
 * EventBus events REFRESH_PARTNERS_VISITS or CLEAR_PROGRESS.
 */
package com.synerio.android.gbg.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.MessageSentCallback;
import com.synerio.gbg.teachers.R;

import java.util.Calendar;
import java.util.Date;

public class PartnerVisitDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private static final String	TAG	= PartnerVisitDialogFragment.class.getSimpleName();

	/**
	 * Visit date in seconds since the epoch; selectedDate holds the same instant as a Date for the
	 * views, and onDateSet keeps the two in step.
	 */
	private long				date;
	/**
	 * Visit length in seconds; it is multiplied by 1000 wherever milliseconds are needed.
	 */
	private int					duration;
	private String				purpose;
	private String				notes;
	private String				classGuid;
	private boolean				isNew;
	private int					visitId;
	private TextView			durationText;
	private TextView			dateText;
	private Spinner				teacherSpinner;
	private Spinner				classSpinner;
	private Spinner				purposeSpinner;
	private EditText			notesInput;
	private Date				selectedDate;
	/**
	 * Positions to select in the three spinners. onItemSelected keeps them current, and
	 * teacherIndex also chooses which teacher's classes fill the class spinner.
	 */
	private int					teacherIndex	= 0;
	private int					classIndex		= 0;
	private int					purposeIndex	= 0;

	/**
	 * The outcome is only broadcast: success posts REFRESH_PARTNERS_VISITS with the server
	 * message, while missing connectivity or failure posts CLEAR_PROGRESS with a matching error
	 * string, read from the app: the dialog is closed by then. updateVisit and deleteVisit follow
	 * the same pattern.
	 */
	private void addVisit(String classGuid, long date, int duration, String purpose, String notes)
	{
		ApiCalls.addPartnersVisit(getActivity(), PaxisApplication.partnerModel.getPartner().geteMail(), PaxisApplication.partnerModel.getPartner().getPassword(), classGuid, date, duration, purpose, notes,
				new MessageSentCallback()
				{
					@Override
					public void onMessageResult(String message)
					{
						Log.d(TAG, "onOperationSuccess: " + message);
						EventBus.getInstance().postPairEvent("REFRESH_PARTNERS_VISITS", message);
					}

					@Override
					public void onNoConnection()
					{
						Log.d(TAG, "onNoConnectivity: ");
						EventBus.getInstance().postPairEvent("CLEAR_PROGRESS", PaxisApplication.getInstance().getString(R.string.service_noConnection));
					}

					@Override
					public void onFailure()
					{
						Log.d(TAG, "onFailure: ");
						EventBus.getInstance().postPairEvent("CLEAR_PROGRESS", PaxisApplication.getInstance().getString(R.string.service_failure));
					}
				});
	}

	/**
	 * Returns false and shows a toast when the class spinner is empty, as for a teacher with no
	 * classes; saving is blocked until a class is available.
	 */
	private boolean validateClasses()
	{
		if (classSpinner.getCount() == 0)
		{
			Toast.makeText(getActivity(), R.string.partnersVisits_NoClasses, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void deleteVisit(int id)
	{
		ApiCalls.deletePartnersVisit(getActivity(), PaxisApplication.partnerModel.getPartner().geteMail(), PaxisApplication.partnerModel.getPartner().getPassword(), id, new MessageSentCallback()
		{
			@Override
			public void onMessageResult(String message)
			{
				Log.d(TAG, "onOperationSuccess: " + message);
				EventBus.getInstance().postPairEvent("REFRESH_PARTNERS_VISITS", message);
			}

			@Override
			public void onNoConnection()
			{
				Log.d(TAG, "onNoConnectivity: ");
				EventBus.getInstance().postPairEvent("CLEAR_PROGRESS", PaxisApplication.getInstance().getString(R.string.service_noConnection));
			}

			@Override
			public void onFailure()
			{
				Log.d(TAG, "onFailure: ");
				EventBus.getInstance().postPairEvent("CLEAR_PROGRESS", PaxisApplication.getInstance().getString(R.string.service_failure));
			}
		});
	}

	/**
	 * Runs from the positive button's own listener, so the dialog closes only when validation
	 * passes; otherwise it stays open with the toast. The notes text is read from the input at
	 * this moment, while classGuid, date, duration and purpose come from the fields updated by the
	 * pickers and spinners.
	 */
	private void onSaveClicked(AlertDialog dialog, View view)
	{
		if (validateClasses())
		{
			if (isNew)
			{
				addVisit(classGuid, date, duration, purpose, notesInput.getText().toString());
				AnalyticsTracker.getInstance().sendEvent("Visit", "Add");
			}
			else
			{
				updateVisit(visitId, classGuid, date, duration, purpose, notesInput.getText().toString());
				AnalyticsTracker.getInstance().sendEvent("Visit", "Edit");
			}
			dialog.dismiss();
		}
	}

	private void onDeleteConfirmed(AlertDialog dialog, DialogInterface d, int which)
	{
		AnalyticsTracker.getInstance().sendEvent("Visit", "Delete");
		deleteVisit(visitId);
		dialog.dismiss();
	}

	/**
	 * Asks for confirmation first; only OK sends the delete request and closes the visit dialog,
	 * while Cancel leaves it open.
	 */
	private void onDeleteClicked(AlertDialog dialog, View view)
	{
		new AlertDialog.Builder(getActivity()).setMessage(R.string.partnersVisits_DeleteConfirm).setPositiveButton(R.string.dialog_OK, (d, which) -> onDeleteConfirmed(dialog, d, which))
				.setNegativeButton(R.string.dialog_Cancel, null).create().show();
	}

	/**
	 * Called from the show listener, because the dialog's buttons are only available once it is
	 * shown. Replacing their click listeners stops AlertDialog from dismissing on every press,
	 * which lets a failed validation keep the form open.
	 */
	private void setButtonListeners(AlertDialog dialog, DialogInterface dialogInterface)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onSaveClicked(dialog, v));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> onDeleteClicked(dialog, v));
	}

	/**
	 * The calendar keeps the time of day from selectedDate, and only its year, month and day
	 * change. date is then derived in seconds, e.g. an instant of 86,400,000 ms is stored as
	 * 86,400.
	 */
	private void onDateSet(final Calendar calendar, DatePicker view, int year, int month, int dayOfMonth)
	{
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		selectedDate = calendar.getTime();
		date = selectedDate.getTime() / 1000;
		updateDateText();
	}

	/**
	 * Only IS_NEW is set, so onCreate falls back to its defaults: the current time, a 30-minute
	 * duration, the teacher found by the impersonated teacher's email, and the first class.
	 */
	public static PartnerVisitDialogFragment newVisitInstance()
	{
		PartnerVisitDialogFragment fragment = new PartnerVisitDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_NEW", true);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * date and duration are both in seconds, matching the fields; zero for either is replaced by
	 * the defaults in onCreate.
	 */
	public static PartnerVisitDialogFragment editVisitInstance(int id, String classGUID, long date, int duration, String purpose, String notes)
	{
		PartnerVisitDialogFragment fragment = new PartnerVisitDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_NEW", false);
		bundle.putInt("ID", id);
		bundle.putString("CLASS_GUID", classGUID);
		bundle.putLong("DATE", date);
		bundle.putInt("DURATION", duration);
		bundle.putString("PURPOSE", purpose);
		bundle.putString("NOTES", notes);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The picker works in milliseconds, so 1800 seconds is passed as 1,800,000. Request code 99
	 * ties its answer to the check in onActivityResult.
	 */
	private void showDurationPicker()
	{
		TimerPickerDialog dialog = TimerPickerDialog.newInstance(duration * 1000);
		dialog.setTargetFragment(this, 99);
		dialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Shows the classes of the teacher at teacherIndex; with no teachers at all the spinner is
	 * left as it is. The strings shown must be in the same order as getClasses(), because
	 * onItemSelected maps a position back to a class GUID through that list.
	 */
	private void populateClassSpinner()
	{
		if (PaxisApplication.partnerModel.getTeachersVisits().size() > 0)
		{
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, PaxisApplication.partnerModel.getTeachersVisits().get(teacherIndex).getClassesStrings());
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			classSpinner.setAdapter(dataAdapter);
			validateClasses();
		}
	}

	/**
	 * Fills all three spinners from partnerModel and puts the stored notes text in the input. The
	 * fragment registers itself as listener so that spinner changes reach onItemSelected and taps
	 * on the date and duration texts reach onClick.
	 */
	private void initViews(View view)
	{
		durationText = view.findViewById(R.id.tvDuration);
		dateText = view.findViewById(R.id.tvDate);
		teacherSpinner = view.findViewById(R.id.sTeacher);
		classSpinner = view.findViewById(R.id.sClass);
		purposeSpinner = view.findViewById(R.id.sPurpose);
		notesInput = view.findViewById(R.id.etNotes);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, PaxisApplication.partnerModel.getTeachersVisits().getTeachersStrings());
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		teacherSpinner.setAdapter(dataAdapter);

		populateClassSpinner();

		dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, PaxisApplication.partnerModel.getPurposes().toArray(new String[0]));
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		purposeSpinner.setAdapter(dataAdapter);

		notesInput.setText(notes);

		teacherSpinner.setOnItemSelectedListener(this);
		classSpinner.setOnItemSelectedListener(this);
		purposeSpinner.setOnItemSelectedListener(this);
		durationText.setOnClickListener(this);
		dateText.setOnClickListener(this);

	}

	/**
	 * The picker opens on selectedDate and also uses it as the minimum date, so earlier days
	 * cannot be chosen.
	 */
	private void showDatePicker()
	{
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> onDateSet(calendar, view, year, month, dayOfMonth), calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		dialog.getDatePicker().setMinDate(selectedDate.getTime());
		dialog.show();
	}

	private void updateVisit(int id, String classGuid, long date, int duration, String purpose, String notes)
	{
		ApiCalls.updatePartnersVisit(getActivity(), PaxisApplication.partnerModel.getPartner().geteMail(), PaxisApplication.partnerModel.getPartner().getPassword(), id, classGuid, date, duration,
				purpose, notes, new MessageSentCallback()
				{
					@Override
					public void onMessageResult(String message)
					{
						Log.d(TAG, "onOperationSuccess: " + message);
						EventBus.getInstance().postPairEvent("REFRESH_PARTNERS_VISITS", message);
					}

					@Override
					public void onNoConnection()
					{
						Log.d(TAG, "onNoConnectivity: ");
						EventBus.getInstance().postPairEvent("CLEAR_PROGRESS", PaxisApplication.getInstance().getString(R.string.service_noConnection));
					}

					@Override
					public void onFailure()
					{
						Log.d(TAG, "onFailure: ");
						EventBus.getInstance().postPairEvent("CLEAR_PROGRESS", PaxisApplication.getInstance().getString(R.string.service_failure));
					}
				});
	}

	private void updateDateText()
	{
		dateText.setText(DateFormat.getDateFormat(getActivity()).format(selectedDate));
	}

	private void updateDurationText()
	{
		durationText.setText(PaxisUtils.formatDuration(duration * 1000));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_partners_visits, null);
		initViews(view);
		// Rebuilt from date, replacing the value set in onCreate, so the shown and pickable date
		// matches the visit's stored date.
		selectedDate = new Date(date * 1000);

		// Selecting the remembered positions restores the choices worked out in onCreate or kept
		// by onItemSelected.
		teacherSpinner.setSelection(teacherIndex);
		classSpinner.setSelection(classIndex);
		purposeSpinner.setSelection(purposeIndex);
		updateDateText();
		updateDurationText();

		// The Save button gets no handler here; its listener is installed in setButtonListeners.
		// The Cancel handler posts CLEAR_PROGRESS with an empty message.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme).setTitle(R.string.partnersVisits_Title).setView(view).setPositiveButton(R.string.dialog_Save, null)
				.setNegativeButton(R.string.dialog_Cancel, (d, which) -> EventBus.getInstance().postPairEvent("CLEAR_PROGRESS", ""));
		// Only an existing visit gets the dialog_Delete entry, which setButtonListeners wires to
		// onDeleteClicked.
		if (!isNew)
			dialog.setNeutralButton(R.string.dialog_Delete, null);
		AlertDialog alertDialog = dialog.create();
		alertDialog.setOnShowListener(d -> setButtonListeners(alertDialog, d));
		return alertDialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without any teacher the form cannot be filled, so a CLEAR_PROGRESS event carries the
		// noValidTeacher message and dismiss() is called.
		if (PaxisApplication.partnerModel.getTeachersVisits().size() == 0)
		{
			EventBus.getInstance().postPairEvent("CLEAR_PROGRESS", getString(R.string.partnersVisits_noValidTeacher));
			dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99 && resultCode == Activity.RESULT_OK)
		{
			// The duration comes back in milliseconds and defaults to 30 minutes (1,800,000) when
			// the extra is missing; e.g. 2,700,000 ms is stored as 2700 seconds.
			long newduration = data.getLongExtra("COUNTDOWN_MS", 30 * 60 * 1000);
			Log.d(TAG, String.format("selected ms %d", newduration));
			duration = (int) newduration / 1000;
			updateDurationText();
		}
	}

	@Override
	public void onClick(View view)
	{
		Log.d(TAG, "onClick " + this.getResources().getResourceEntryName(view.getId()));
		// Only the date and duration texts are registered with this listener.
		switch (view.getId())
		{
			case R.id.tvDate:
				showDatePicker();
				break;
			case R.id.tvDuration:
				showDurationPicker();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		isNew = bundle.getBoolean("IS_NEW");
		visitId = bundle.getInt("ID");
		classGuid = bundle.getString("CLASS_GUID");
		date = bundle.getLong("DATE");
		duration = bundle.getInt("DURATION");
		purpose = bundle.getString("PURPOSE");
		notes = bundle.getString("NOTES");

		// Zero means not supplied, as with newVisitInstance: the date becomes the current time in
		// seconds and the duration 1800 seconds.
		if (date == 0)
			date = new Date().getTime() / 1000;
		if (duration == 0)
			duration = 30 * 60; // 30 minutes
		// An edited visit selects the teacher and class that own its class GUID; a new visit
		// selects the teacher whose email matches the impersonated teacher, and the first class.
		teacherIndex = classGuid != null ? PaxisApplication.partnerModel.getTeachersVisits().getTeacherIdxByClassGUID(classGuid) : PaxisApplication.partnerModel.getTeachersVisits().getTeacherIdxByEmail(
				PaxisApplication.partnerModel.getTeacherImpersonating().geteMail());
		classIndex = classGuid != null ? PaxisApplication.partnerModel.getTeachersVisits().getClassIdxByClassGUID(teacherIndex, classGuid) : 0;
		purposeIndex = PaxisApplication.partnerModel.getPurposesIdx(purpose);

		// Hour, minute, second and millisecond are zeroed, so this value is the start of the
		// current day.
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		selectedDate = calendar.getTime();
	}

	/**
	 * A Spinner also reports its initial selection here, which is how classGuid and purpose get
	 * values for a new visit. Changing teacher rebuilds the class spinner for that teacher. A
	 * class position is turned into a GUID through that teacher's class list, and a purpose
	 * position through getPurposes().
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		Log.d(TAG, "onItemSelected: " + parent.getItemAtPosition(position));

		if (parent == teacherSpinner)
		{
			// The spinner's first report of the teacher already shown keeps the class list and
			// its selection; only another teacher brings another list.
			if (teacherIndex != position)
			{
				teacherIndex = position;
				populateClassSpinner();
			}
		}
		else if (parent == classSpinner)
		{
			classIndex = position;
			classGuid = PaxisApplication.partnerModel.getTeachersVisits().get(teacherIndex).getClasses().get(position).getClassGUID();
		}
		else if (parent == purposeSpinner)
		{
			purposeIndex = position;
			purpose = PaxisApplication.partnerModel.getPurposes().get(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
