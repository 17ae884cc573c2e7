/*
 * Checks two drawer tools: the harmonica item plays a sound without leaving the current screen,
 * and the socket switch in the drawer header connects to the test server so that each opened
 * screen is sent to a second socket, display(), that listens as the teacher's display. The last
 * test covers how leaving and returning treats the connection: it drops on stop, comes back by
 * itself after a short absence, and waits for a confirmation dialog after a longer one.
 */
package com.synerio.android.gbg;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.Switch;

import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.fragments.GameFragment;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.socket.client.Socket;

/** The drawer's harmonica, and the socket remote control in the drawer's header. */
public class MainActivityToolsTest extends AppTest {

    /**
     * Gets the test server answering and restores its data before each test.
     */
    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    @Test
    public void theHarmonicaPlaysOnTheScreenShown() throws Exception {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // The create listener collects the shadow of every MediaPlayer made from here on, so the
        // test can read the first player's source and state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity activity = startAnn();
        openDrawerItem(activity, R.id.harmonica);
        // The first player created after the tap must be the harmonica clip and already started,
        // while the game screen stays shown.
        assertEquals(R.raw.harmonica_final, sounds.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        assertTrue(current(activity) instanceof GameFragment);
    }

    @Test
    public void theSwitchConnectsTheScreensToADisplayOfTheTeacher() throws Exception {
        MainActivity activity = startAnn();
        Switch socketSwitch = activity.findViewById(R.id.swSocket);
        ImageView icon = activity.findViewById(R.id.ivSocket);
        // The click disables the switch until the connection is up; await then waits for it to be
        // enabled again, checked, and the icon enabled.
        socketSwitch.performClick();
        assertFalse(socketSwitch.isEnabled());
        await(() -> socketSwitch.isEnabled() && socketSwitch.isChecked() && icon.isEnabled());

        Socket display = display();
        Map<String, String> received = new ConcurrentHashMap<>();
        for (String event : new String[]{"message_game", "message_timer", "message_stix", "message_granny", "message_songs"}) {
            // Each listener keeps the first argument of its event as a string; the map is a
            // ConcurrentHashMap because socket callbacks run on the socket client's own thread,
            // not the test thread.
            display.on(event, args -> received.put(event, String.valueOf(args[0])));
        }
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.socket_on);

        // One item per listened event, so five distinct keys in received means each screen sent
        // its own message, and the game message names class c-1.
        for (int item : new int[]{R.id.game, R.id.timer, R.id.stix, R.id.prizes, R.id.songs}) {
            openDrawerItem(activity, item);
        }
        await(() -> received.size() == 5);
        assertTrue(received.get("message_game").contains("c-1"));

        // Turning the switch off by hand disconnects, disables the icon and stores 0 under
        // LAST_SOCKET_BACKGROUND, which differs from the -1 returned if the key were absent.
        socketSwitch.performClick();
        idle();
        assertFalse(socketSwitch.isChecked());
        assertFalse(icon.isEnabled());
        assertEquals(0L, PreferenceStore.getLong(activity, "LAST_SOCKET_BACKGROUND", -1L));
        await(() -> !SocketClient.getInstance().isConnected());
    }

    @Test
    public void aReturnWithinFiveMinutesReconnectsAndWithinThirtyAsksFirst() throws Exception {
        ActivityController<MainActivity> controller = annsController();
        Switch socketSwitch = controller.get().findViewById(R.id.swSocket);
        socketSwitch.performClick();
        await(() -> socketSwitch.isEnabled() && socketSwitch.isChecked());

        // A stop followed at once by a restart is an absence well under five minutes, so the
        // switch reconnects by itself.
        controller.pause().stop();
        await(() -> !SocketClient.getInstance().isConnected());
        assertFalse(socketSwitch.isChecked());
        controller.restart().resume();
        await(socketSwitch::isChecked);

        controller.pause().stop();
        // Backdating LAST_SOCKET_BACKGROUND by 10 minutes, that is 600000 ms, puts the absence
        // between five and thirty minutes, so the resume shows the reconnect dialog and leaves the
        // switch off until the positive button is tapped.
        PreferenceStore.putLong(controller.get(), "LAST_SOCKET_BACKGROUND", new Date().getTime() - 10 * 60 * 1000);
        controller.restart().resume();
        idle();
        assertEquals(controller.get().getString(R.string.socket_ReconnectConfirmMessage), dialogMessage());
        assertFalse(socketSwitch.isChecked());
        tapDialog(BUTTON_POSITIVE);
        await(socketSwitch::isChecked);
    }
}
