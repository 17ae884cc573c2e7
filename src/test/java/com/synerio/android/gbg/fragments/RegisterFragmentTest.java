/*
 * Robolectric tests of the login screen of a new install, run against the local test server. They
 * cover a login that loads and saves the teacher's account, the mail check made before any
 * request, the server and no-network answers, and a new password being mailed, after which the app
 * closes. They also check that the terms and privacy links open WebViewActivity. Each test resets
 * the server, starts MainActivity and confirms its welcome dialog through loginScreen. Results are
 * read from dialogs, toasts, preferences and the PaxisApplication models.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.synerio.android.gbg.Activities.WebViewActivity;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.AlarmModel;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Builds on AppTest for startMain, registered, idle, await, current and restartApp.
 */
public class RegisterFragmentTest extends AppTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Reset on every test so each one starts from the server's initial data, whatever earlier
        // tests stored there.
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The login screen of a new install, its welcome dialog confirmed. */
    private MainActivity loginScreen() {
        // A new install first shows the welcome dialog, whose positive button must be tapped
        // before the login fields are used.
        MainActivity activity = startMain();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    private static void type(MainActivity activity, String mail, String password) {
        ((EditText) activity.findViewById(R.id.teacherMail)).setText(mail);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the click's posted work so the test sees the screen that follows from it.
        idle();
    }

    private static CharSequence mailError(MainActivity activity) {
        return ((TextInputLayout) activity.findViewById(R.id.tilTeacherMail)).getError();
    }

    @Test
    public void aTeacherLogsInAndHerAccountIsLoadedAndSaved() throws Exception {
        // Ann set a Monday reminder for class 2A on another phone, which sent it to the server (the app
        // here plays that phone); then this phone starts without her data.
        registered("ann@school.test", "");
        // The sync pulls class 2A from the server; the await is needed because the sync answers
        // later.
        DataSyncManager.getInstance().syncAppData(null);
        await(() -> PaxisApplication.dataModel.getClasses().size() == 1);
        ClassModel onServer = PaxisApplication.dataModel.getClasses().get(0);
        onServer.addAlarm(new Gson().fromJson("{\"GUID\":\"a-1\",\"Weekdays\":[2],\"Hour\":8,\"Enabled\":true}", AlarmModel.class));
        // Queued as a class update carrying the alarm for Weekdays 2 (Monday), then pushed; an
        // empty queue means the server holds it.
        TransactionStore.getInstance().updateClass(onServer);
        DataSyncManager.getInstance().syncTransactions(null);
        await(() -> !TransactionStore.getInstance().hasTransactions());
        // Zeroing the flag and replacing the data model makes this phone a new install without
        // Ann's data, so the login must fetch everything.
        PreferenceStore.putInteger(app, "TEACHER_REGISTERED", 0);
        PaxisApplication.dataModel = new PaxisDataModel();

        MainActivity activity = loginScreen();
        tap(activity, R.id.button_havePassword);
        type(activity, "ann@school.test", "secret");
        tap(activity, R.id.button_login);
        // The login answers later, so the test waits for the dialog; its text is built from the
        // teacher and school the server returns.
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        AlertDialog registeredDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome, Ann Lee. Your school: Hill School.", ((TextView) registeredDialog.findViewById(android.R.id.message)).getText().toString());
        registeredDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After confirmation the game screen shows, the registered flag is 1 and the server's
        // alarm is scheduled with AlarmManager.
        assertTrue(current(activity) instanceof GameFragment);
        assertEquals(1, PreferenceStore.getInteger(app, "TEACHER_REGISTERED", 0));
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // Prizes and games keep loading after the game screen shows, hence a wait until 3 prizes
        // and 1 game are present.
        await(() -> PaxisApplication.prizesModel.getPrizesFrmomSite().size() == 3 && PaxisApplication.gameModels.size() == 1);

        // What was loaded was also saved: a restart reads it back.
        restartApp();
        // restartApp reloads the models from storage, so these values prove the login saved what
        // it loaded.
        assertEquals("ann@school.test", PaxisApplication.dataModel.getTeacher().geteMail());
        assertEquals("2A", PaxisApplication.dataModel.getClasses().get(0).getName());
        assertEquals(1, PaxisApplication.gamesModel.getGames().size());
        assertEquals(1, PaxisApplication.gameModels.size());
        assertEquals(3, PaxisApplication.prizesModel.getPrizesFrmomSite().size());
        assertEquals(1, ConversationStore.loadTemplates(app).size());
    }

    @Test
    public void logInChecksTheMailThenShowsWhatTheServerOrTheNetworkSays() throws Exception {
        MainActivity activity = loginScreen();
        tap(activity, R.id.button_havePassword);

        // ann@school has no dot in its domain, so it is rejected with register_invalidMail on the
        // field.
        type(activity, "ann@school", "secret");
        tap(activity, R.id.button_login);
        assertEquals(activity.getString(R.string.register_invalidMail), mailError(activity));

        type(activity, "ann@school.test", "wrong");
        tap(activity, R.id.button_login);
        // A well-formed mail clears the field error; the wrong password is answered by the server
        // with a toast.
        assertNull(mailError(activity));
        await(() -> "The e-mail or password is wrong.".equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the next login toasts service_noConnection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, R.id.button_login);
        await(() -> activity.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
        // None of the three attempts registered the teacher.
        assertEquals(0, PreferenceStore.getInteger(app, "TEACHER_REGISTERED", 0));
    }

    @Test
    public void aNewPasswordIsSentToAKnownMailAndTheAppCloses() throws Exception {
        MainActivity activity = loginScreen();
        // ann is not a mail, so the request is refused with the field error before any
        // confirmation dialog.
        type(activity, "ann", "");
        tap(activity, R.id.button_requestPassword);
        assertEquals(activity.getString(R.string.register_invalidMail), mailError(activity));

        newPasswordSent(activity);
        // Sending a new password clears the first-password flag.
        assertFalse(PreferenceStore.getBoolean(app, "TEACHER_IS_FIRST_PASSOWRD", true));
        // The app closes itself a few seconds after the password is sent; idling 4 s runs that
        // delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
    }

    /** Ann asks for a new password on the login screen, confirms, and the server sends it. */
    private static void newPasswordSent(MainActivity activity) throws Exception {
        type(activity, "ann@school.test", "");
        tap(activity, R.id.button_requestPassword);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Your password was sent to ann@school.test.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeTheAppClosesOnANewPasswordEndsQuietly() throws Exception {
        // Built with a controller so the test can pause, stop and destroy the activity itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        newPasswordSent(controller.get());
        // Destroyed before the delayed close fires; the test passes if the delayed work then runs
        // without throwing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() {
        MainActivity activity = loginScreen();
        tap(activity, R.id.TOU);
        // The terms link starts an activity whose URL extra is url_TOU; the privacy link is also
        // checked to target WebViewActivity.
        assertEquals(activity.getString(R.string.url_TOU), shadowOf(activity).getNextStartedActivity().getStringExtra("URL "));
        tap(activity, R.id.PP);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(activity.getString(R.string.url_PP), privacy.getStringExtra("URL "));
    }
}
