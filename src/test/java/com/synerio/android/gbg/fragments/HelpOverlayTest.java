/*
 * Opens every screen that has a help menu item and checks that the item shows that screen's help
 * layer and that a tap on the layer hides it. The single test signs a teacher in and waits for one
 * class to load. It then walks nine drawer items, the visits footer view and the new-conversation
 * path, and confirms the exact fragment class before calling help.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;

public class HelpOverlayTest extends AppTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    /** The help item shows the screen's help layer; a tap on the layer hides it. */
    private static void help(MainActivity activity) {
        // The layer is taken from the current fragment's view before the menu click. Visibility is
        // asserted without idling, so the checks pass only if showing and hiding happen during the
        // clicks themselves.
        View layer = current(activity).getView().findViewById(R.id.helpLayer);
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals(View.VISIBLE, layer.getVisibility());
        layer.performClick();
        assertEquals(View.GONE, layer.getVisibility());
    }

    @Test
    public void everyScreenWithAHelpItemShowsItsHelp() throws Exception {
        registered("ann@school.test", "");
        MainActivity activity = startMain();
        // One loaded class lets the new-conversation step at the end open class c-1.
        await(() -> PaxisApplication.dataModel.getClasses().size() == 1);
        // Each pair is a drawer item ID and the fragment class it must open.
        Object[][] screens = {{R.id.classes, ClassesFragment.class}, {R.id.game, GameFragment.class},
                {R.id.spleemCounter, SpleemCounterFragment.class}, {R.id.timer, TimerFragment.class},
                {R.id.surveyReports, ReportsFragment.class}, {R.id.notes, ConversationsFragment.class},
                {R.id.notifications, NotificationsFragment.class}, {R.id.songs, SongsFragment.class},
                {R.id.teachers, TeachersFragment.class}};
        for (Object[] screen : screens) {
            openDrawerItem(activity, (Integer) screen[0]);
            // This compares exact classes, so a subclass of the expected fragment would fail.
            assertEquals(screen[1], current(activity).getClass());
            help(activity);
        }
        // The partner's visits open from a drawer footer view.
        activity.findViewById(R.id.visits).performClick();
        idle();
        assertEquals(PartnersVisitsFragment.class, current(activity).getClass());
        help(activity);
        // The recipients of a new note, as the notes screen opens it for class 2A.
        activity.onNewConversation("c-1");
        idle();
        assertEquals(NewConversationRecipientsFragment.class, current(activity).getClass());
        help(activity);
    }
}
