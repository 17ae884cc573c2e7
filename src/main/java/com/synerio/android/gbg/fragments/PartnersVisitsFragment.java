/*
 * Shows a partner's visits for a chosen date range in a web view and lets the user add, edit,
 * print or share them. The range lives in fromDate and toDate. onResume sets a default range of
 * the last 90 days, clamped to the wipe date. The date pickers and the year-to-date button replace
 * that range, and each change calls updateDateLabels and then loadVisits, which puts the range
 * into the page URL as epoch seconds. Links to editVisit.html inside the page are caught and
 * opened as a native edit dialog. Print and share first download the report PDF into the cache
 * directory as report.pdf, then pass that file to the print framework or a share chooser.
 */
package com.synerio.android.gbg.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.ErrorResponseCallback;
import com.synerio.android.gbg.dialogs.PartnerVisitDialogFragment;
import com.synerio.gbg.teachers.R;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Registered in onActivityCreated as the click listener for every date control, so onClick
 * dispatches on the view id.
 */
public class PartnersVisitsFragment extends BaseFragment implements View.OnClickListener {
    // Tag string, for logging
    private static final String TAG = PartnersVisitsFragment.class.getSimpleName();

    // Member variables
    private ProgressBar progressBar;
    private TextView fromLabel;
    private TextView toLabel;
    /**
     * Both ends of the range are dereferenced by loadVisits, exportReport, showDatePicker and
     * updateDateLabels, so they must be set first; onResume does that.
     */
    private Date fromDate;
    private Date toDate;
    private WebView webView;
    /**
     * Kept in a field so the asynchronous download callback in exportReport can tell whether to
     * share or print.
     */
    private ExportMode exportMode;

    // Instantiation


    public static PartnersVisitsFragment newInstance() {
        // Initialize new PartnersVisitsFragment instance
        return new PartnersVisitsFragment();
    }

    // Initialization

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_partners_visits, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView returns the layout inflated in onCreateView, which already exists when
        // onActivityCreated runs.
        View view = getView();

        // Set up views
        progressBar = view.findViewById(R.id.progress);

        // Setup date selectors
        fromLabel = view.findViewById(R.id.tvDateFrom);
        // The value label, caption and icon of each end of the range all open the same picker;
        // onClick maps the three ids to one DateField.
        fromLabel.setOnClickListener(this);
        toLabel = view.findViewById(R.id.tvDateTo);
        toLabel.setOnClickListener(this);
        view.findViewById(R.id.labelDateFrom).setOnClickListener(this);
        view.findViewById(R.id.labelDateTo).setOnClickListener(this);
        view.findViewById(R.id.ivDateFrom).setOnClickListener(this);
        view.findViewById(R.id.ivDateTo).setOnClickListener(this);
        // Year-to-date replaces both ends at once instead of opening a picker.
        view.findViewById(R.id.btnYear2Date).setOnClickListener(this);

        webView = view.findViewById(R.id.webview);
        // JavaScript and DOM storage are enabled for the report page that loadVisits loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The custom client intercepts editVisit.html links so that edits open in a native dialog
        // instead of navigating the page.
        webView.setWebViewClient(new VisitLinkClient());

        // Lock the screen to landscape
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Three menu resources are merged into one menu: add visit, print and share, and help;
        // onOptionsItemSelected handles their item ids.
        inflater.inflate(R.menu.partners_visits_add, menu);
        inflater.inflate(R.menu.report_print_share, menu);
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_visit:
                // The progress bar stays visible while the dialog is open; the CLEAR_PROGRESS
                // handler, or a REFRESH_PARTNERS_VISITS reload through loadVisits, hides it again.
                setLoading(true);
                PartnerVisitDialogFragment.newVisitInstance().show(getFragmentManager(), "PartnersVisitsDialogFragment");
                return true;
            case R.id.action_print:
                exportReport(ExportMode.Print);
                return true;
            case R.id.action_share:
                exportReport(ExportMode.Share);
                return true;
            case R.id.action_help:
                showHelpOverlay();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // getResourceEntryName logs the id's resource name, for example tvDateFrom, instead of its
        // number.
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(view.getId()));

        switch (view.getId()) {
            case R.id.tvDateFrom:
            case R.id.labelDateFrom:
            case R.id.ivDateFrom:
                showDatePicker(DateField.From);
                break;
            case R.id.tvDateTo:
            case R.id.labelDateTo:
            case R.id.ivDateTo:
                showDatePicker(DateField.To);
                break;
            case R.id.btnYear2Date:
                showYearToDate();
                break;
        }
    }

    // Load data

    private void loadVisits() {
        // The e-mail and password are encoded for the query, where an @ may stay as it is.
        String url = getString(R.string.web_url) + String.format(getString(R.string.partnersvisits_url), Uri.encode(PaxisApplication.partnerModel.getPartner().geteMail(), "@"), Uri.encode(PaxisApplication.partnerModel.getPartner().getPassword(), "@"), fromDate.getTime() / 1000, toDate.getTime() / 1000);
        // The URL built above ends with the range in whole Unix seconds: integer division drops
        // the milliseconds, so a toDate of 1700000000999 ms is sent as 1700000000.
        webView.loadUrl(url);
        // loadUrl returns before the page arrives, so the progress bar is hidden as soon as the
        // load is requested.
        setLoading(false);
    }

    // Export/Import

    private void exportReport(final ExportMode mode) {
        // The response callback reads this field rather than the parameter when it chooses between
        // sharing and printing.
        this.exportMode = mode;

        setLoading(true);

        // Requests the PDF for the same seconds-based range the page shows. The body is written to
        // the cache as report.pdf, the file that printReport and shareReport both open by name.
        ApiCalls.getPartnersVisitsReport(getActivity(),
                PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(),
                fromDate.getTime() / 1000,
                toDate.getTime() / 1000, new ErrorResponseCallback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onResponseBody(ResponseBody response) {
                        // isAdded skips the work if the fragment was detached while the download
                        // ran, because getActivity would then be null.
                        if (PartnersVisitsFragment.this.isAdded()) {
                            // The file has to be fully saved before shareReport or printReport
                            // runs, since both read it from the cache directory.
                            PaxisUtils.saveStreamToCache(PartnersVisitsFragment.this.getActivity(), response, "report.pdf");
                            setLoading(false);

                            if (exportMode == ExportMode.Share) {
                                shareReport();
                            } else {
                                printReport();
                            }
                        }
                    }

                    @Override
                    public void onNoConnection() {
                    }
                });

        // The analytics event is sent when the request starts, whatever the download's outcome.
        AnalyticsTracker.getInstance().sendEvent(
                "Visit",
                mode == ExportMode.Share ? "Share" : "Print");
    }

    // Event Handlers

    private void onRefreshRequested(String msg) {
        // Reloads with the current range. loadVisits also hides the progress bar that the add or
        // edit dialog left showing.
        loadVisits();

        // Display the message
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void onProgressCleared(String msg) {
        // An empty message only hides the progress bar; a non-empty one is also shown as a toast.
        setLoading(false);

        // Display a Toast message
        if (msg.length() > 0) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Visit rows in the page link to editVisit.html with the visit's fields as query parameters;
     * this client reads them back and opens the native editor.
     */
    private class VisitLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("editVisit.html")) {
                Uri uri = Uri.parse(url);
                // id, Date and Duration are parsed as numbers, so a missing or non-numeric
                // parameter throws NumberFormatException.
                int id = Integer.parseInt(uri.getQueryParameter("id"));
                String classId = uri.getQueryParameter("ClassGUID");
                long date = Long.parseLong(uri.getQueryParameter("Date"));
                int duration = Integer.parseInt(uri.getQueryParameter("Duration"));
                String purpose = uri.getQueryParameter("Purpose");
                String notes = uri.getQueryParameter("Notes");

                openVisitEditor(id, classId, date, duration, purpose, notes);
                // Returning true stops the WebView from navigating to the edit page.
                return true;
            } else {
                // Any other link goes through the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    // Helpers

    private void onDateSet(final Calendar calendar, final DateField dateField, DatePicker datePicker, int year, int month, int day) {
        // calendar is the instance built in showDatePicker, and only its date fields change, so
        // the time of day of the previous value is kept; a To date set in onResume stays at
        // 23:59:59.999 on the new day.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        Date dateValue = calendar.getTime();

        // Update stored date
        if (dateField == DateField.From) {
            fromDate = dateValue;
        } else {
            toDate = dateValue;
        }

        // Update labels and data
        updateDateLabels();
        loadVisits();

        ReportsFragment.isExporting = true;
    }

    private void printReport() {
        // The adapter performs no rendering of its own; it streams the PDF that exportReport
        // already downloaded.
        PrintDocumentAdapter adapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback,
                                 Bundle bundle) {
                // A cancelled layout is reported back before any document info is built.
                if (cancellationSignal.isCanceled()) {
                    layoutResultCallback.onLayoutCancelled();
                    return;
                }

                // The document is described by the cached file's name and typed as a document,
                // with no page count set.
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("report.pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

                // true marks the layout as changed, so the framework goes on to request onWrite.
                layoutResultCallback.onLayoutFinished(pdi, true);
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor,
                                CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
                InputStream input = null;
                OutputStream output = null;

                try {
                    // Reads the same cache file that exportReport saved.
                    input = new FileInputStream(new File(getActivity().getCacheDir(), "report.pdf"));
                    output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                    // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the
                    // loop.
                    byte[] buf = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
                    // Reports all pages as written, whatever page ranges were requested.
                    writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    writeResultCallback.onWriteFailed(e.getMessage());
                } finally {
                    // A stream that could not be opened stays null.
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Suggests landscape paper of unspecified size for the print dialog.
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE).build();

        PrintManager printManager = (PrintManager) PartnersVisitsFragment.this.getActivity().getSystemService(Context.PRINT_SERVICE);
        // The print job is named after the app name followed by " Report".
        printManager.print(getActivity().getString(R.string.app_name) + " Report", adapter, attributes);
    }

    private void shareReport() {
        // Share report as a PDF file
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.reports_shareMail_Subject));

        // Attach exported PDF file
        File cacheDir = new File(getActivity().getCacheDir(), "");
        // Same cache path that exportReport wrote the report to.
        File attachment = new File(cacheDir, "report.pdf");
        // getUriForFile throws IllegalArgumentException if no FileProvider with this authority
        // covers the cache directory.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.synerio.gbg.teachers", attachment);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The flag lets whichever app is chosen read the content URI; the explicit grant gives the
        // same read access to the com.android.email package.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().grantUriPermission("com.android.email", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PartnersVisitsFragment.this.startActivity(Intent.createChooser(emailIntent, "Share Report"));
    }

    private void showYearToDate() {
        // Set the date range
        Calendar calendar = Calendar.getInstance();
        // Unlike onResume, the end is the current moment rather than the end of the day, and the
        // start is the wipe date itself, the earliest start the From picker allows.
        toDate = calendar.getTime();
        fromDate = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        ReportsFragment.isExporting = true;

        // Update labels and data
        updateDateLabels();
        loadVisits();
    }

    private void showDatePicker(final DateField dateField) {
        Calendar calendar = Calendar.getInstance();

        if (dateField == DateField.From) {
            // The picker opens on the date currently stored for the chosen end.
            calendar.setTime(fromDate);
        } else {
            calendar.setTime(toDate);
        }

        // The same calendar instance is handed to onDateSet, which writes the picked day into it.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> onDateSet(calendar, dateField, datePicker, year, month, day), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Bounds keep the range ordered: From may not be after To or before the wipe date, and To
        // may not be before From.
        if (dateField == DateField.From) {
            dialog.getDatePicker().setMaxDate(toDate.getTime());
        }

        // Set min and max date
        if (dateField == DateField.From) {
            dialog.getDatePicker().setMinDate(PaxisUtils.getWipeDate(PaxisApplication.stateModel).getTime());
        } else {
            dialog.getDatePicker().setMinDate(fromDate.getTime());
        }
        dialog.show();
    }

    private void openVisitEditor(int id, String classId, long date, int duration, String purpose, String notes) {
        // The progress bar is shown while the edit dialog is open and is cleared by the same
        // events as for a new visit.
        setLoading(true);
        PartnerVisitDialogFragment.editVisitInstance(id, classId, date, duration, purpose, notes).show(getFragmentManager(), "PartnersVisitsDialogFragment");
    }

    private void showHelpOverlay() {
        AnalyticsTracker.getInstance().sendEvent("Help", "Visit");

        // Show help overlays.
        View rootView = getView();

        View helpLayerView = rootView.findViewById(R.id.helpLayer);
        View helpView = rootView.findViewById(R.id.help_text);
        View menuView = rootView.findViewById(R.id.help_menu);
        View menuHelpView = rootView.findViewById(R.id.help_menu_text);

        // Four overlay views are shown together: the dim layer, the help text, the menu marker and
        // its text.
        helpLayerView.setVisibility(View.VISIBLE);
        helpView.setVisibility(View.VISIBLE);
        menuView.setVisibility(View.VISIBLE);
        menuHelpView.setVisibility(View.VISIBLE);

        // Tapping the dim layer hides all four views again.
        helpLayerView.setOnClickListener(v -> {
            helpLayerView.setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
            menuView.setVisibility(View.GONE);
            menuHelpView.setVisibility(View.GONE);
        });
    }

    private void setLoading(boolean enabled) {
        // Determine the length of the animations
        int animLength = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Activate the progress indicator
        progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Visibility is set at once and set again when the fade ends. Each call installs a new
        // listener, so the latest call's state is the one applied at the end.
        progressBar.animate().setDuration(animLength).alpha(enabled ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void updateDateLabels() {
        // Update date labels
        fromLabel.setText(DateFormat.getDateFormat(getActivity()).format(fromDate));
        // Both labels use the device's short date format.
        toLabel.setText(DateFormat.getDateFormat(getActivity()).format(toDate));

        // Update range for exporter
        ReportsFragment.startDate = fromDate;
        // The range is also shared through static fields on ReportsFragment.
        ReportsFragment.endDate = toDate;
    }

    // Retrieve events

    @Override
    public void onResume() {
        super.onResume();

        // Set defaults
        Calendar calendar = Calendar.getInstance();
        // toDate is today at 23:59:59.999 so the current day is included. The same calendar is
        // then reset to midnight and moved back 90 days, so the default range spans 91 calendar
        // days.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        toDate = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, -90);
        fromDate = calendar.getTime();

        // Make sure the start is not before the wipe date
        Date wipeDate = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        // A start earlier than the wipe date is raised to the wipe date.
        if (fromDate.before(wipeDate)) {
            fromDate = wipeDate;
        }

        // Update controls
        updateDateLabels();
        // Runs on every resume, so a range chosen before leaving the screen is replaced by the
        // default.
        loadVisits();


        AnalyticsTracker.getInstance().sendScreen("Visits");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register event handlers
        disposables.add(EventBus.getInstance().subscribePairEvent("REFRESH_PARTNERS_VISITS", this::onRefreshRequested));
        // REFRESH_PARTNERS_VISITS reloads the page and shows its message; CLEAR_PROGRESS hides the
        // progress bar and shows a non-empty message. Both subscriptions are added to the
        // inherited disposables.
        disposables.add(EventBus.getInstance().subscribePairEvent("CLEAR_PROGRESS", this::onProgressCleared));
    }

    // Enumerations

    private enum DateField {
        From, To
    }

    /**
     * Chooses what exportReport does with the downloaded PDF.
     */
    private enum ExportMode {
        Share,
        Print,
    }

}
