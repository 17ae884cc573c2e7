/*
 * Starts MainActivity under Robolectric for three install states and checks which screen it lands
 * on, whether the drawer is locked, and how drawer items and Back move between fragments. Each
 * test first gets the local test server answering and restores its data, so no test sees another's
 * changes there. The two private helpers read the drawer's lock mode for its start edge and its
 * menu from the activity's own views. The last test drives the lifecycle by hand to show that
 * event-bus posts reach the socket switch only while the activity is started.
 */
package com.synerio.android.gbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.Switch;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.synerio.android.gbg.Activities.GuideActivity;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.fragments.ClassesFragment;
import com.synerio.android.gbg.fragments.ConversationsFragment;
import com.synerio.android.gbg.fragments.GameFragment;
import com.synerio.android.gbg.fragments.GrannyPrizeFragment;
import com.synerio.android.gbg.fragments.NotificationsFragment;
import com.synerio.android.gbg.fragments.RegisterFragment;
import com.synerio.android.gbg.fragments.ReportsFragment;
import com.synerio.android.gbg.fragments.ReportsFragment2;
import com.synerio.android.gbg.fragments.SongsFragment;
import com.synerio.android.gbg.fragments.SpleemCounterFragment;
import com.synerio.android.gbg.fragments.StixFragment;
import com.synerio.android.gbg.fragments.SurveyFragment;
import com.synerio.android.gbg.fragments.TimerFragment;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app starts as Android starts it: PaxisApplication, then the launcher MainActivity. */
public class MainActivityStartTest extends AppTest {

    /**
     * Runs before each test: start() returns at once if the server already answers, and reset()
     * throws IOException on any status other than 200, which fails the test before it begins.
     */
    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED here means the drawer cannot be swiped open, as on the login screen
     * of a new install.
     */
    private static int lockMode(MainActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void aNewInstallShowsTheGuideOnceAndTheLoginScreen() {
        MainActivity activity = startMain();

        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(current(activity) instanceof RegisterFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(activity));
    }

    @Test
    public void aRegisteredTeacherWithAClassOpensEveryDrawerItem() {
        // The second argument is one class as JSON; with a class present the app opens on the game
        // screen with the drawer unlocked.
        registered("ann@school.test", "{\"GUID\":\"c1\",\"Name\":\"3B\"}");
        MainActivity activity = startMain();
        assertTrue(current(activity) instanceof GameFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(activity));
        Menu menu = drawer(activity);
        assertTrue(menu.findItem(R.id.game).isChecked());

        // Each row pairs a drawer item id with the fragment class it must show; classes appears
        // twice so that the list ends on classes and then game, which gives Back a known screen to
        // return to.
        Object[][] screens = {{R.id.classes, ClassesFragment.class}, {R.id.prizes, GrannyPrizeFragment.class},
                {R.id.songs, SongsFragment.class}, {R.id.stix, StixFragment.class}, {R.id.reports, ReportsFragment2.class},
                {R.id.surveyReports, ReportsFragment.class}, {R.id.spleemCounter, SpleemCounterFragment.class},
                {R.id.timer, TimerFragment.class}, {R.id.notifications, NotificationsFragment.class},
                {R.id.notes, ConversationsFragment.class}, {R.id.implementationSurvey, SurveyFragment.class},
                {R.id.classes, ClassesFragment.class}, {R.id.game, GameFragment.class}};
        // Opening the items one after another builds up the back history, and each step compares
        // the exact class, so a subclass would fail where instanceof would pass.
        for (Object[] screen : screens) {
            openDrawerItem(activity, (Integer) screen[0]);
            assertEquals(screen[1], current(activity).getClass());
        }

        // Back goes through the screens opened and marks the drawer item of each.
        activity.onBackPressed();
        idle();
        // The last item opened was game, so Back must return to classes, the item opened just
        // before it, and check that item in the drawer again.
        assertTrue(current(activity) instanceof ClassesFragment);
        assertTrue(menu.findItem(R.id.classes).isChecked());
    }

    @Test
    public void withoutAClassTheClassScreensStayShut() {
        // An empty class JSON registers the teacher with no class; the start then shows the
        // classes screen although the game item stays checked in the drawer.
        registered("bob@school.test", "");
        MainActivity activity = startMain();
        assertTrue(current(activity) instanceof ClassesFragment);
        assertTrue(drawer(activity).findItem(R.id.game).isChecked());

        // Timer is one of the screens that need a class: the tap is refused with the add-a-class
        // toast and the classes screen stays.
        openDrawerItem(activity, R.id.timer);
        assertEquals(activity.getString(R.string.mainActivity_AddAClass), ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof ClassesFragment);
    }

    @Test
    public void eventSubscriptionsEndWhenTheActivityStops() {
        registered("ann@school.test", "{\"GUID\":\"c1\",\"Name\":\"3B\"}");
        // setup() runs create, start and resume, so the switch is already subscribed before the
        // pause and stop below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Switch socketSwitch = controller.get().findViewById(R.id.swSocket);
        controller.pause().stop();
        // Posted while stopped, SOCKET_CONNECTED must leave the switch off; after restart and
        // resume the same post checks it, so the subscription is dropped on stop and taken up
        // again on the way back.
        EventBus.getInstance().postEvent("SOCKET_CONNECTED");
        idle();
        assertFalse(socketSwitch.isChecked());

        controller.restart().resume();
        EventBus.getInstance().postEvent("SOCKET_CONNECTED");
        idle();
        assertTrue(socketSwitch.isChecked());
    }
}
