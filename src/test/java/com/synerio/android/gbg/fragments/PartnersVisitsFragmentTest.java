/*
 * Robolectric tests of the partner's visits screen, run against the test server. Each test starts
 * the partner app, opens the visits page in its WebView and drives the visit dialog that adds,
 * edits and deletes visits. The page is read back by fetching the URL the WebView loaded last.
 * Edits are reached by handing a page's editVisit link to the WebView client, as a tapped link
 * would be. A save, change or delete answers later, so each is checked by waiting for its toast.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.TeacherVisitsListModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.gbg.teachers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The partner's visits page (footer visits / ivVisits) and the visit dialog (ivVisitsAdd, the page's add and edit). */
public class PartnersVisitsFragmentTest extends PartnerAppTest {

    /**
     * Set by openVisits, or by startPartner directly, and read by the helpers below; web stays
     * null until openVisits runs, so page, edit and firstVisit need that call first.
     */
    private MainActivity activity;
    private WebView web;

    // Spinners report their selection as Android does (none while empty), not at once as Robolectric's default.
    @Before
    public void realSpinners() {
        // Set before each test so it is already in place when the test builds its views and
        // spinners.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Cleared after each test so the setting does not carry into other test classes run in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens the visits page, after granting Bob (which brings the teachers to visit) if asked. */
    private void openVisits(boolean grantBob) throws Exception {
        activity = startPartner();
        // Without this grant the partner has no teacher to visit, so the add button opens no
        // dialog (see withoutATeacherToVisitTheDialogCloses).
        if (grantBob) grantBob(activity);
        activity.findViewById(R.id.ivVisits).performClick();
        // Runs the click's posted work so the page load has happened before the WebView is looked
        // up.
        idle();
        web = activity.findViewById(R.id.webview);
    }

    /** The page the server serves at the URL the screen loaded last. */
    private String page() throws Exception {
        // The shadow WebView only records the URL, so the page is fetched again over HTTP; each
        // call therefore shows the server's current data, including saves made since the page was
        // opened.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the page's edit link of the visit whose notes are given. */
    private AlertDialog edit(String notes) throws Exception {
        // notes must be given as they appear URL-encoded in the href, e.g. Calm%20corner; group 1
        // keeps the whole link from editVisit.html through the Notes value.
        Matcher link = Pattern.compile("href=\"(editVisit\\.html[^\"]*Notes=" + notes + ")\"").matcher(page());
        assertTrue(link.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the link is joined to
        // the web_url base and passed to the client as a tapped link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, activity.getString(R.string.web_url) + link.group(1).replace("&amp;", "&"));
        idle();
        return visitDialog();
    }

    /** Opens visit 1 (stubs/server data.json), as its edit link on a page of its dates does. */
    private AlertDialog firstVisit() {
        // A fixed link for visit 1 of class c-1 with a Duration of 1800 s (30 min); it does not
        // read the page, so it works even when the page is not loaded or the password is wrong.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, activity.getString(R.string.web_url)
                + "editVisit.html?id=1&ClassGUID=c-1&Date=1735725600&Duration=1800&Purpose=Coaching&Notes=Kernels%20went%20well");
        idle();
        return visitDialog();
    }

    private AlertDialog visitDialog() {
        // Null when no fragment carries the tag, which withoutATeacherToVisitTheDialogCloses
        // checks; otherwise the cast expects the fragment's dialog to be an androidx AlertDialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PartnersVisitsDialogFragment");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Calling equals on the expected text keeps a missing toast (null) from throwing while
        // await polls.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aVisitIsAddedEditedAndDeletedOnTheVisitsPage() throws Exception {
        openVisits(true);
        // The page URL carries the partner's email and a range in Unix seconds. The range runs
        // from the start of today less 90 days, clamped to the wipe date if that is later, to the
        // end of today. For example, with a wipe date 30 days back, from is the wipe date rather
        // than 90 days back.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("pat@partner.test", url.getQueryParameter("email"));
        Calendar from = Calendar.getInstance();
        from.setTime(PaxisUtils.getStartOfToday());
        from.add(Calendar.DATE, -90);
        long fromSec = Math.max(from.getTimeInMillis(), PaxisUtils.getWipeDate(PaxisApplication.stateModel).getTime()) / 1000;
        assertEquals(fromSec, Long.parseLong(url.getQueryParameter("from")));
        assertEquals(PaxisUtils.getEndOfToday().getTime() / 1000, Long.parseLong(url.getQueryParameter("to")));

        activity.findViewById(R.id.ivVisitsAdd).performClick();
        idle();
        AlertDialog dialog = visitDialog();
        ((Spinner) dialog.findViewById(R.id.sPurpose)).setSelection(1);
        // Lets the real-spinner selection reach the dialog before the notes are typed and the
        // visit saved.
        idle();
        ((EditText) dialog.findViewById(R.id.etNotes)).setText("Calm corner");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("The visit is saved.");
        // The exact row checks the values the test never set: the class defaulted to 2A and the
        // duration to 30 min.
        assertTrue(page().contains("<td>2A</td>\n<td>30 min</td><td>Observation</td><td>Calm corner</td>"));

        // Notes are passed URL-encoded because the pattern matches the link's raw text.
        dialog = edit("Calm%20corner");
        assertEquals("Calm corner", ((EditText) dialog.findViewById(R.id.etNotes)).getText().toString());
        assertEquals("2A", ((Spinner) dialog.findViewById(R.id.sClass)).getSelectedItem());
        assertEquals("Observation", ((Spinner) dialog.findViewById(R.id.sPurpose)).getSelectedItem());
        ((EditText) dialog.findViewById(R.id.etNotes)).setText("Calm corner, day 2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("The visit is changed.");
        assertTrue(page().contains("Calm corner, day 2"));

        // The neutral button deletes, and the delete asks first in a second dialog, whose positive
        // button confirms it.
        edit("Calm%20corner%2C%20day%202").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("The visit is deleted.");
        assertFalse(page().contains("Calm corner"));
    }

    @Test
    public void thePasswordReachesTheVisitsPageWhole() throws Exception {
        // &, space and # would split the query or start a fragment if left unencoded; reading the
        // value back with getQueryParameter checks that it arrives decoded and whole.
        PaxisApplication.partnerModel.getPartner().setPassword("co&ach #1");
        openVisits(false);
        assertEquals("co&ach #1", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("password"));
    }

    @Test
    public void theVisitsPdfIsSharedAndPrinted() throws Exception {
        openVisits(false);
        // Sharing writes report.pdf to the cache directory and starts a chooser; both happen
        // later, so the test waits for the started activity.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        File report = new File(activity.getCacheDir(), "report.pdf");
        // The first four bytes, read as ISO-8859-1, must be the PDF header.
        assertEquals("%PDF", new String(Files.readAllBytes(report.toPath()), 0, 4, StandardCharsets.ISO_8859_1));

        // Deleting the shared file first means only a new write by the print action can satisfy
        // the await below.
        assertTrue(report.delete());
        shadowOf(activity).clickMenuItem(R.id.action_print);
        await(report::exists);
        idle();
    }

    @Test
    public void aFailureReachesTheVisitsPageAfterItsDialogClosed() throws Exception {
        openVisits(true);
        // Changed after the page is open, so every later service call fails; add, edit and delete
        // must each end in the service_failure toast.
        PaxisApplication.partnerModel.getPartner().setPassword("wrong");
        String failure = activity.getString(R.string.service_failure);
        activity.findViewById(R.id.ivVisitsAdd).performClick();
        idle();
        visitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(failure);

        // Clearing the toast keeps the previous failure from satisfying the next await at once.
        ShadowToast.reset();
        firstVisit().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(failure);

        ShadowToast.reset();
        firstVisit().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(failure);
    }

    @Test
    public void aVisitToATeachersSecondClassOpensOnThatClass() throws Exception {
        openVisits(true);
        // Ann's classes to visit start with another class.
        PaxisApplication.partnerModel.getTeachersVisits().get(0).getClasses().add(0, new Gson().fromJson(
                "{\"Name\":\"1B\",\"ClassGUID\":\"c-0\"}", TeacherVisitsListModel.TeacherVisitsModel.ClassVisits.class));
        // firstVisit names class c-1; with 1B inserted at index 0, the dialog has to find 2A by
        // its GUID rather than take the first class.
        assertEquals("2A", ((Spinner) firstVisit().findViewById(R.id.sClass)).getSelectedItem());
    }

    @Test
    public void withoutATeacherToVisitTheDialogCloses() throws Exception {
        // No grant here, so the partner has no teacher to visit: the add button only toasts
        // noValidTeacher and leaves no dialog.
        activity = startPartner();
        activity.findViewById(R.id.ivVisitsAdd).performClick();
        idle();

        assertEquals(activity.getString(R.string.partnersVisits_noValidTeacher), ShadowToast.getTextOfLatestToast());
        assertNull(visitDialog());
    }

    @Test
    public void aTeacherWithoutClassesCannotBeVisited() throws Exception {
        openVisits(true);
        activity.findViewById(R.id.ivVisitsAdd).performClick();
        idle();
        AlertDialog dialog = visitDialog();
        ((Spinner) dialog.findViewById(R.id.sTeacher)).setSelection(1);
        // Teacher position 1 has no classes, so choosing it toasts NoClasses; the positive button
        // then toasts it again and the dialog stays open.
        idle();
        assertEquals(activity.getString(R.string.partnersVisits_NoClasses), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.partnersVisits_NoClasses), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
