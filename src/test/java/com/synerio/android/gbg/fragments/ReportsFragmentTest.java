/*
 * Robolectric tests of the survey reports screen against the local test server. Before each test
 * the server is started and reset, a teacher with one class is registered, the main activity
 * starts and the reports are opened from the drawer. The tests read the URL each pager page's
 * WebView loaded and drive the note link and its dialog. They also click the share and print menu
 * items, and break the password or the connection to check that no report file or shared activity
 * comes out. Printing goes through a print manager shadow that keeps the job name and adapter in
 * static fields, so the test can call the adapter's write step itself.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The survey reports (drawer surveyReports) of Ann, whose surveys the server holds. */
public class ReportsFragmentTest extends AppTest {

    /**
     * Set in the setup method and used by the page helper and every test.
     */
    private MainActivity activity;

    /**
     * Registration happens before the activity starts, and the drawer item is opened last, so
     * every test begins on the reports screen.
     */
    @Before
    public void openSurveyReports() throws Exception {
        TestServer.start();
        TestServer.reset();
        registered("ann@school.test", "{\"GUID\":\"c-1\",\"Name\":\"2A\"}");
        activity = startMain();
        openDrawerItem(activity, R.id.surveyReports);
    }

    /**
     * Asks the pager's adapter for the SurveyReportsFragment at the given position and returns the
     * WebView in its view. Position 0 is the condensed report and 1 the complete one, as the first
     * test checks.
     */
    private WebView page(int position) {
        ViewPager pager = current(activity).getView().findViewById(R.id.pager);
        return ((SurveyReportsFragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.webview);
    }

    /**
     * Fetches a URL straight from the server, outside any WebView, and decodes the body as UTF-8,
     * so the test can check what a report page really contains.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void eachTabLoadsItsReportPageAndTheNoteLinkSavesANote() throws Exception {
        // The last 20 weeks to the end of today, from the wipe date at the earliest, in seconds.
        Calendar from = Calendar.getInstance();
        from.setTime(PaxisUtils.getStartOfToday());
        from.add(Calendar.WEEK_OF_YEAR, -20);
        Date wipe = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        // Worked example: if today starts at 1 700 000 000 s, 20 weeks (12 096 000 s) earlier
        // gives from=1 687 904 000, unless the wipe date is later. The credentials come first in
        // the query, then the range.
        String range = "&email=ann@school.test&password=secret&from=" + (from.getTime().before(wipe) ? wipe : from.getTime()).getTime() / 1000
                + "&to=" + PaxisUtils.getEndOfToday().getTime() / 1000;
        // Both tabs must load the same page with the same range and differ only in type.
        WebView condensed = page(0);
        assertEquals(TestServer.URL + "web/survey-report.html?type=condensed" + range, shadowOf(condensed).getLastLoadedUrl());
        assertEquals(TestServer.URL + "web/survey-report.html?type=complete" + range, shadowOf(page(1)).getLastLoadedUrl());
        // The page the server serves for this URL holds the teacher's full name.
        assertTrue(get(shadowOf(condensed).getLastLoadedUrl()).contains("Ann Lee"));

        // The page's link for survey 1 (see stubs/server data.json) opens the note dialog with its note.
        assertTrue(shadowOf(condensed).getWebViewClient().shouldOverrideUrlLoading(condensed, TestServer.URL + "web/editNote.html?SurveyID=1&Notes=First%20month"));
        // The dialog's note field starts with the decoded Notes parameter, where %20 has become a
        // space.
        EditText note = ShadowDialog.getLatestDialog().findViewById(R.id.surveyNote);
        assertEquals("First month", note.getText().toString());
        // The new text is saved by the positive button on the next line.
        note.setText("Second month");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save reaches the page later, as a javascript: URL loaded into the same WebView, so
        // the test waits for it rather than checking straight after the click.
        await(() -> shadowOf(condensed).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:changeNote(\"1\", \"Second month\");", shadowOf(condensed).getLastLoadedUrl());
        // A range from 0 to 2 000 000 000 s takes in every survey, so finding the new text shows
        // the note was stored on the server and not only shown on the page.
        assertTrue(get(TestServer.URL + "web/survey-report.html?type=condensed&email=ann@school.test&password=secret&from=0&to=2000000000").contains("Second month"));
    }

    /**
     * The share intent is read from EXTRA_INTENT because the started activity wraps the
     * ACTION_SEND intent.
     */
    @Test
    @Config(shadows = PrintManagerShadow.class)
    public void shareAndPrintFetchTheReportPdf() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.synerio.gbg.teachers/cache/report.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        File pdf = new File(activity.getCacheDir(), "report.pdf");
        // ISO-8859-1 maps each byte to one char, so the %PDF header is checked without any
        // decoding errors.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // With the shared PDF deleted, the byte comparison at the end can only pass if printing
        // fetched the report into the cache again.
        pdf.delete();
        shadowOf(activity).clickMenuItem(R.id.action_print);
        // Printing starts after the PDF download, so the test waits until the shadow has been
        // handed an adapter.
        await(() -> PrintManagerShadow.adapter != null);
        assertEquals(activity.getString(R.string.app_name) + " Report", PrintManagerShadow.name);
        // The print manager's adapter writes the PDF from the cache out to the printer.
        File printed = new File(activity.getCacheDir(), "printed.pdf");
        // Calls onWrite directly with all pages, a fresh file opened for writing and an empty
        // callback, doing what the print framework would do.
        PrintManagerShadow.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {});
        // The printed output must match the cached PDF byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath())));
    }

    /** The system's print manager, which Robolectric does not have: it keeps what is handed to it. */
    @Implements(PrintManager.class)
    public static class PrintManagerShadow {
        /**
         * Static, so the test can read what print received without holding the shadow instance.
         */
        static String name;
        static PrintDocumentAdapter adapter;

        /**
         * Active only in the test annotated with this shadow. It records the name and adapter and
         * returns no PrintJob.
         */
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            name = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    @Test
    public void thePasswordReachesTheReportPageWhole() throws Exception {
        // The password holds &, # and a space, which would split or cut the query if the app did
        // not encode it.
        PaxisApplication.dataModel.getTeacher().setPassword("se&cret #1");
        // Opening the drawer item again reloads the report page with the changed password.
        openDrawerItem(activity, R.id.surveyReports);
        // Uri decodes the query parameter, so getting the whole string back shows it was encoded
        // and not truncated.
        assertEquals("se&cret #1", Uri.parse(shadowOf(page(0)).getLastLoadedUrl()).getQueryParameter("password"));
    }

    @Test
    public void whenTheServerFailsOrWithoutAConnectionNoReportComes() throws Exception {
        // The server refuses this password, so sharing fails with the service failure toast.
        PaxisApplication.dataModel.getTeacher().setPassword("wrong");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        await(() -> activity.getString(R.string.service_failure).equals(ShadowToast.getTextOfLatestToast()));

        // With no active network info the device counts as offline, so print stops at the
        // no-connection toast before any request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_print);
        await(() -> activity.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
        // After both failures there is no cached PDF and no share activity was started.
        assertFalse(new File(activity.getCacheDir(), "report.pdf").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
