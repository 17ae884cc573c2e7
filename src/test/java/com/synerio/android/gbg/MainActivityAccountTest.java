/*
 * Runs MainActivity against the test server for teachers stored with registered, and checks the
 * account screens' visible results. Dialogs are read through dialog and message, and started
 * intents through the activity's Robolectric shadow. Preferences are read through PreferenceStore,
 * alarms through the AlarmManager shadow, and the drawer through lockMode. Server replies come in
 * on other threads, so tests wait with await or awaitSync before they assert. dialog returns
 * whatever dialog was shown last, whether or not it is still showing, so several tests keep a
 * reference to tell a new dialog from an old one.
 */
package com.synerio.android.gbg;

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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.synerio.android.gbg.Activities.GuideActivity;
import com.synerio.android.gbg.BroadcastReceivers.AlarmReceiver;
import com.synerio.android.gbg.Models.AlarmModel;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PushModel;
import com.synerio.android.gbg.Models.TeacherModel;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.PasswordCallback;
import com.synerio.android.gbg.fragments.ClassesFragment;
import com.synerio.android.gbg.fragments.RegisterFragment;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import zendesk.support.request.RequestActivity;

/** The account jobs of MainActivity: terms, session check, logout, guide, support, badge, pushes. */
public class MainActivityAccountTest extends AppTest {

    /**
     * An enabled reminder as JSON. It enters as part of a class's Alarms array through registered,
     * or through Gson as an AlarmModel.
     */
    private static final String REMINDER = "{\"GUID\":\"a-1\",\"Weekdays\":[2],\"Hour\":8,\"Enabled\":true}";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Null until any dialog has been shown, which is why the password test checks for null before
     * isShowing.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private List<?> scheduledAlarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static int lockMode(MainActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    /** The server's copy of the teacher replaces the stored one on resume (getName needs it). */
    private static void awaitSync() throws InterruptedException {
        // The teacher stored by registered has no first name, so a non-null name means the
        // server's copy has replaced it.
        await(() -> PaxisApplication.dataModel.getTeacher().getFirstName() != null);
    }

    @Test
    public void termsComeBackOnResumeUntilAccepted() throws Exception {
        registered("bob@school.test", "");
        // Replaces the stored teacher with one that lacks tou_accepted, so the terms are not yet
        // accepted.
        PaxisApplication.dataModel.setTeacher(new Gson().fromJson("{\"email\":\"bob@school.test\",\"password\":\"secret\"}", TeacherModel.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        awaitSync();
        assertEquals(activity.getString(R.string.mustAcceptTOU), message(dialog()));
        // Not cancelable: only its buttons can close it.
        assertFalse(shadowOf(dialog()).isCancelable());

        // The negative button opens the terms' URL in a browser intent.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.url_TOU), view.getDataString());

        // A resume pulls the data again and swaps in a new model; waiting for that swap ensures
        // the dialog is checked after the fresh copy arrived.
        PaxisDataModel stale = PaxisApplication.dataModel;
        controller.pause().resume();
        await(() -> PaxisApplication.dataModel != stale);
        assertTrue(dialog().isShowing());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The name in the toast comes from the server's copy of the teacher.
        await(() -> "Thank you, Bob Ray. The terms of use are accepted.".equals(ShadowToast.getTextOfLatestToast()));

        AlertDialog accepted = dialog();
        controller.pause().resume();
        idle();
        // After acceptance, a resume shows no new dialog: the latest is still the closed one.
        assertTrue(dialog() == accepted && !accepted.isShowing());
        restartApp();
        // The acceptance survives a restart, so it was stored.
        assertTrue(PaxisApplication.dataModel.getTeacher().isTOUAccepted());
    }

    @Test
    public void aPasswordChangedOnTheServerEndsTheSession() throws Exception {
        // The class has a reminder, so there is an alarm for the session's end to cancel.
        registered("ann@school.test", "{\"GUID\":\"c1\",\"Name\":\"3B\",\"Alarms\":[" + REMINDER + "]}");
        AlarmReceiver.rescheduleClassAlarms(app, PaxisApplication.dataModel.getClasses());
        // Differs from the server's password, so the start's sync is turned down.
        PaxisApplication.dataModel.getTeacher().setPassword("old");
        MainActivity activity = startMain();
        await(() -> dialog() != null && dialog().isShowing());
        assertEquals("The e-mail or password is wrong.", message(dialog()));
        assertFalse(shadowOf(dialog()).isCancelable());

        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(current(activity) instanceof RegisterFragment);
        // The default of 1 makes the check fail if the key is missing rather than reset to 0.
        assertEquals(0, PreferenceStore.getInteger(app, "TEACHER_REGISTERED", 1));
        assertTrue(scheduledAlarms().isEmpty());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(activity));
    }

    @Test
    public void logoutSendsPendingChangesAndAsksFirst() throws Exception {
        registered("ann@school.test", "");
        MainActivity activity = startMain();
        awaitSync();
        tap(activity, R.id.swSocket);
        // The socket switch connects, and the neutral button below must leave it connected.
        await(() -> SocketClient.getInstance().isConnected());
        // A reminder just set for class 2A, not sent yet.
        ClassModel cls = PaxisApplication.dataModel.getClasses().get(0);
        cls.addAlarm(new Gson().fromJson(REMINDER, AlarmModel.class));
        AlarmReceiver.rescheduleClassAlarms(app, PaxisApplication.dataModel.getClasses());
        // Queued but not sent, so logout has a pending change to send.
        TransactionStore.getInstance().updateClass(cls);

        tap(activity, R.id.logout);
        // The queue empties after the logout tap, before the question is checked.
        await(() -> !TransactionStore.getInstance().hasTransactions());
        assertEquals("Log out Ann Lee (ann@school.test)?", message(dialog()));
        // The neutral button turns the logout down: the screen, the stored flag and the socket
        // stay as they were.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(current(activity) instanceof ClassesFragment);
        assertEquals(1, PreferenceStore.getInteger(app, "TEACHER_REGISTERED", 0));
        assertTrue(SocketClient.getInstance().isConnected());

        tap(activity, R.id.logout);
        // The positive button logs out, which resets the flag, locks the drawer, hides logout,
        // disconnects the socket and cancels the alarms.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(current(activity) instanceof RegisterFragment);
        assertEquals(0, PreferenceStore.getInteger(app, "TEACHER_REGISTERED", 1));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());
        assertFalse(SocketClient.getInstance().isConnected());
        assertTrue(scheduledAlarms().isEmpty());
    }

    @Test
    public void theGuideShowsItsPagesUntilGotItAndTheFooterOpensItAgain() {
        // With no teacher registered and GUIDE_SHOW not set, the start opens the guide.
        MainActivity activity = startMain();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        pager.setCurrentItem(7);
        idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
        // position, and 7 is the last of the eight pages.
        Fragment last = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":7");
        assertEquals(guide.getResources().getTextArray(R.array.guide_Description)[7],
                ((TextView) last.getView().findViewById(R.id.tvDescription)).getText());
        guide.findViewById(R.id.tvGotIt).performClick();
        assertTrue(guide.isFinishing());
        // The default of true makes the check fail unless "got it" stored false.
        assertFalse(PreferenceStore.getBoolean(app, "GUIDE_SHOW", true));

        registered("ann@school.test", "");
        activity = startMain();
        // With GUIDE_SHOW false, the second start opens no guide on its own.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(activity, R.id.help);
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** What the support screen of the Zendesk stand-in shows for the request that was opened. */
    private static String supportRequest(MainActivity activity) {
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return ((TextView) request.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void supportKnowsTheTeacherOnlyAfterLogin() throws Exception {
        MainActivity activity = startMain();
        // Consumes the guide that the first start opened, so the next started intent is the
        // support request.
        shadowOf(activity).getNextStartedActivity();
        tap(activity, R.id.button_Support);
        // Before login, the request carries only the tags, with no name or e-mail line.
        assertTrue(supportRequest(activity).startsWith("Support request\nTags: Android, APPLICATION_ID_com.synerio.gbg.teachers, BRAND_"));

        registered("ann@school.test", "");
        activity = startMain();
        awaitSync();
        tap(activity, R.id.support);
        assertTrue(supportRequest(activity).startsWith("Support request\nAnn Lee\nann@school.test\nTags: Android,"));
    }

    @Test
    public void theUnreadCountShowsOnTheNotesItemAndTheLauncher() throws Exception {
        // A launcher that takes badge broadcasts.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "test.launcher";
        launcher.activityInfo.name = "test.launcher.Home";
        // A home app that also resolves the badge action, so the app has a launcher to send its
        // badge broadcasts to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        registered("ann@school.test", "");
        MainActivity activity = startMain();
        MenuItem notes = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.notes);

        // The server's unread count of 1 shows in the Notes item's title.
        await(() -> "Notes (1)".equals(notes.getTitle().toString()));
        assertEquals(1, PreferenceStore.getInteger(app, "UNREAD_COUNT", 0));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent carries the same count.
        assertEquals(1, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));

        // The note is read elsewhere; the event fetches the count again.
        ApiCalls.readConversation(app, "ann@school.test", "secret", 1, new PasswordCallback() {
            @Override
            public void onPasswordChanged(String message) {
                EventBus.getInstance().postEvent("GET_UNREAD_COUNT");
            }

            @Override
            public void onNoConnection() {
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> "Notes".equals(notes.getTitle().toString()));
        // The default of 1 makes the check fail unless 0 was stored.
        assertEquals(0, PreferenceStore.getInteger(app, "UNREAD_COUNT", 1));
    }

    @Test
    public void aPushThatOpenedTheAppShowsItsDialogAndMoreOpensItsUrl() {
        registered("ann@school.test", "");
        // Set before the start, as it would be when a push opens the app.
        PaxisApplication.pushModel = new PushModel("Songs", "New songs are in the app.", TestServer.URL + "web/app.html");
        MainActivity activity = startMain();
        AlertDialog push = dialog();
        assertEquals("New songs are in the app.", message(push));
        press(push, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(TestServer.URL + "web/app.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // The push is cleared once handled, so a later start does not show it again.
        assertNull(PaxisApplication.pushModel);
    }
}
