/*
 * Shows a survey report in a WebView for a chosen date range and lets the user edit a survey's
 * note from inside that page. onResume picks the range, taking ReportsFragment's shared start and
 * end dates when set and otherwise a default, and never lets the start fall before the wipe date;
 * it then updates the labels and loads the report. The date pickers and the year-to-date button
 * take the same path of set range, update labels, load URL, and updateDateLabels writes the range
 * back to ReportsFragment's static fields. Note edits go from a caught link to a dialog, then to
 * the server, and on success to the page's own changeNote script.
 */
package com.synerio.android.gbg.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.SyncCallback;
import com.synerio.gbg.teachers.R;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

public class SurveyReportsFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Chooses which URL format loadSurveyUrl fills in; it reaches the fragment through
	 * newInstance's "LIST_TYPE" argument.
	 */
	public enum SurveyType {
		Condensed,
		CompleteDataset
	}

	/**
	 * Tells showDatePicker and onDateSelected which end of the range to read and write.
	 */
	private enum DateField {
		From,
		To
	}

	private static final String logTag = SurveyReportsFragment.class
			.getSimpleName();
	private SurveyType surveyType;
	private WebView webView;
	/**
	 * Both range ends are first set in onResume; loadSurveyUrl and showDatePicker dereference
	 * them, so they must be set before either runs.
	 */
	private Date dateFrom;
	private Date dateTo;
	private TextView dateToView;
	private TextView dateFromView;

	// Intercepts the report page's note edit links and opens the note dialog instead
	private class NoteWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Reads the note text and survey id from the link's query, and returning true keeps
			// the WebView from loading the link itself.
			if (url.contains("editNote.html")) {
				Uri uri = Uri.parse(url);
				String note = uri.getQueryParameter("Notes");
				String surveyId = uri.getQueryParameter("SurveyID");
				showNoteDialog(surveyId, note);
				return true;
			}
			// Any other link loads in the WebView as usual.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	// The e-mail and password are encoded for the query, where an @ may stay as it is.
	private void loadSurveyUrl() {
		// Both branches pass the same four arguments in the same order, with only the format
		// string differing; the dates go in as whole seconds, so 1,700,000,000,123 ms becomes
		// 1,700,000,000.
		webView.loadUrl(getString(R.string.web_url)
				+ (surveyType == SurveyType.Condensed ? String
						.format(getString(R.string.survey_condensed_url),
								Uri.encode(PaxisApplication.dataModel.getTeacher()
										.geteMail(), "@"), Uri.encode(PaxisApplication.dataModel
										.getTeacher().getPassword(), "@"),
								dateFrom.getTime() / 1000, dateTo.getTime() / 1000)
						: String.format(
								getString(R.string.survey_completedataset_url),
								Uri.encode(PaxisApplication.dataModel.getTeacher()
										.geteMail(), "@"),
								Uri.encode(PaxisApplication.dataModel.getTeacher()
										.getPassword(), "@"), dateFrom.getTime() / 1000, dateTo
										.getTime() / 1000)));
	}

	/**
	 * Sets the range to run from the wipe date to now, and sets the shared
	 * ReportsFragment.isExporting flag as onDateSelected also does.
	 */
	private void selectYearToDate() {
		// This end is the current moment, not the end of today as onResume uses.
		dateTo = Calendar.getInstance().getTime();
		dateFrom = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
		ReportsFragment.isExporting = true;
		updateDateLabels();
		loadSurveyUrl();
	}

	private void showDatePicker(final DateField dateField) {
		final Calendar calendar = Calendar.getInstance();
		// The calendar keeps the time of day of the current value, and onDateSelected changes only
		// the year, month and day, so picking a new day for an end of 23:59:59.999 keeps it at the
		// end of that day.
		calendar.setTime((dateField == DateField.From ? dateFrom : dateTo));
		DatePickerDialog dpd = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						onDateSelected(calendar, dateField, view,
								year, monthOfYear, dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		// The start is held between the wipe date and the current end; the end gets only a lower
		// bound at the current start.
		if (dateField == DateField.From) {
			dpd.getDatePicker().setMaxDate(dateTo.getTime());
			dpd.getDatePicker().setMinDate(
					PaxisUtils.getWipeDate(PaxisApplication.stateModel)
							.getTime());
		} else {
			dpd.getDatePicker().setMinDate(dateFrom.getTime());
		}
		dpd.show();
	}

	/**
	 * The calendar here is the one built in showDatePicker, so the chosen date keeps that end's
	 * old time of day.
	 */
	private void onDateSelected(Calendar calendar, DateField dateField,
			DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		Date date = calendar.getTime();
		if (dateField == DateField.From) {
			dateFrom = date;
		} else {
			dateTo = date;
		}
		updateDateLabels();
		loadSurveyUrl();
		ReportsFragment.isExporting = true;
	}

	/**
	 * Formats both ends in the device's date format and shares them through ReportsFragment, which
	 * is where onResume reads them back.
	 */
	private void updateDateLabels() {
		dateFromView.setText(DateFormat.getDateFormat(getActivity()).format(
				dateFrom));
		dateToView.setText(DateFormat.getDateFormat(getActivity()).format(
				dateTo));
		ReportsFragment.startDate = dateFrom;
		ReportsFragment.endDate = dateTo;
	}

	/**
	 * The type goes into the argument bundle, which the system keeps when it recreates the
	 * fragment; onCreate reads it back.
	 */
	public static SurveyReportsFragment newInstance(SurveyType surveyType) {
		SurveyReportsFragment fragment = new SurveyReportsFragment();
		Bundle args = new Bundle();
		args.putSerializable("LIST_TYPE", surveyType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		// The label, the text and the icon of each end all open the same date picker through
		// onClick.
		dateFromView = view.findViewById(R.id.tvDateFrom);
		dateFromView.setOnClickListener(this);
		dateToView = view.findViewById(R.id.tvDateTo);
		dateToView.setOnClickListener(this);
		view.findViewById(R.id.labelDateFrom).setOnClickListener(this);
		view.findViewById(R.id.labelDateTo).setOnClickListener(this);
		view.findViewById(R.id.ivDateFrom).setOnClickListener(this);
		view.findViewById(R.id.ivDateTo).setOnClickListener(this);
		view.findViewById(R.id.btnYear2Date).setOnClickListener(this);

		webView = view.findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript must stay on, because saveNote updates the page by loading a javascript: URL.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new NoteWebViewClient());
	}

	@Override
	public void onClick(View view) {
		Log.d(logTag, "onClick " + getResources().getResourceEntryName(view.getId()));
		// Stays null for the year-to-date button, so no picker opens in that case.
		DateField dateField = null;
		switch (view.getId()) {
		case R.id.btnYear2Date:
			selectYearToDate();
			break;
		case R.id.labelDateFrom:
		case R.id.tvDateFrom:
		case R.id.ivDateFrom:
			dateField = DateField.From;
			break;
		case R.id.labelDateTo:
		case R.id.tvDateTo:
		case R.id.ivDateTo:
			dateField = DateField.To;
			break;
		}
		if (dateField != null) {
			showDatePicker(dateField);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Expects the arguments set by newInstance; the type is needed before onResume loads a
		// URL.
		surveyType = (SurveyType) args.getSerializable("LIST_TYPE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_surveyreports_tab, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Default range: the last 20 weeks up to the end of today, never before the wipe date
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		// A range already stored in ReportsFragment takes priority over the default end.
		dateTo = ReportsFragment.endDate != null ? ReportsFragment.endDate
				: calendar.getTime();
		// The same calendar is moved back to midnight and then 140 days earlier, which gives the
		// default start.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.WEEK_OF_YEAR, -20);
		dateFrom = ReportsFragment.startDate != null ? ReportsFragment.startDate
				: calendar.getTime();
		final Date wipeDate = PaxisUtils
				.getWipeDate(PaxisApplication.stateModel);
		// A start before the wipe date, whether stored or default, is raised to the wipe date.
		dateFrom = dateFrom.before(wipeDate) ? wipeDate : dateFrom;
		updateDateLabels();
		loadSurveyUrl();
	}

	/**
	 * The dialog opens with the current note filled in; OK saves it and Cancel only closes the
	 * dialog.
	 */
	private void showNoteDialog(final String surveyId, String note) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View layout = inflater.inflate(R.layout.dialog_surveynote, null);
		final EditText noteField = layout
				.findViewById(R.id.surveyNote);
		noteField.setText(note);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.surveyNote_Title);
		builder.setView(layout);
		builder.setPositiveButton(R.string.dialog_OK, (di, which) -> saveNote(surveyId, noteField, di, which));
		builder.setNegativeButton(R.string.dialog_Cancel, null);
		builder.create().show();

	}

	/**
	 * Sends the teacher's credentials together with the survey id and the edited text; only a
	 * successful reply changes the page, and the other callbacks leave it as it was.
	 */
	private void saveNote(final String surveyId, final EditText noteField, DialogInterface di, int which) {
		ApiCalls.saveSurveyNote(getActivity(),
				PaxisApplication.dataModel.getTeacher().geteMail(),
				PaxisApplication.dataModel.getTeacher().getPassword(),
				surveyId, noteField.getText().toString(),
				new SyncCallback() {
					@Override
					public void onSyncError(String message) {
					}

					@Override
					public void onSyncSuccess(String message) {
						// The survey id and note are passed as escaped JavaScript string literals
						webView.loadUrl("javascript:changeNote(" + JSONObject.quote(surveyId)
								+ ", " + JSONObject.quote(noteField.getText().toString())
								+ ");");
					}

					@Override
					public void onNoConnection() {
					}

					@Override
					public void onFailure() {
					}
				});
	}
}
