/*
 * Robolectric tests of the songs list and the song screen against the local test server. The setup
 * starts and resets the server and makes the shadow MediaPlayer accept any data source as a
 * 60-second clip. One test waits for both song files to reach the cache and connects the socket.
 * It then plays, pauses and stops a song, checking that each button sends its state to the display
 * listener and that one SongPlayed transaction is stored and sent when the activity pauses. The
 * other test routes every request to a dead proxy and checks that the stored songs list stays and
 * a failure toast is shown.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.Models.TransactionsModel.TransactionObject;
import com.synerio.android.gbg.Requests.Models.GetSongsResponseModel;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 19: the songs list, the song files in the cache and a song played, paused and stopped. */
public class SongFragmentTest extends AppTest {

    /**
     * Runs before each test, so both tests start from the server's stub data.
     */
    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
        // Robolectric's MediaPlayer plays only the data sources it knows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void aCachedSongPlaysPausesAndStopsAndItsPlayingIsSentToTheServer() throws Exception {
        // The teacher is registered with no class data.
        registered("ann@school.test", "");
        // A controller is kept rather than only the activity, so the test can pause the activity
        // at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        File cache = activity.getCacheDir();
        // The app data is followed by the songs list and then each song's file, one after another.
        await(() -> new File(cache, "song1.wav").length() > 0 && new File(cache, "song2.wav").length() > 0);
        // Messages are added from the socket's listener thread while the test thread reads them,
        // so the list must be safe for concurrent use.
        List<String> display = new CopyOnWriteArrayList<>();
        display().on("message_song", args -> display.add(String.valueOf(args[0])));
        ((Switch) activity.findViewById(R.id.swSocket)).performClick();
        // The song messages are only sent once the socket switch has connected the client.
        await(() -> SocketClient.getInstance().isConnected());

        openDrawerItem(activity, R.id.songs);
        RecyclerView list = activity.findViewById(R.id.rvSongs);
        // The list fills in after the songs arrive, so the test waits for both rows.
        await(() -> list.getChildCount() == 2);

        // The second row is the song titled Line Up, whose screen opens after the pending work
        // runs.
        list.getChildAt(1).performClick();
        idle();
        assertTrue(current(activity) instanceof SongFragment);
        assertEquals("Line Up", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());
        assertEquals("One by one, we line up", ((TextView) activity.findViewById(R.id.songLyrics)).getText().toString());
        // The loop presses PLAY, PAUSE, PLAY and STOP in turn.
        for (String state : new String[]{"PLAY", "PAUSE", "PLAY", "STOP"}) {
            activity.findViewById(state.equals("PLAY") ? R.id.btnPlay : state.equals("PAUSE") ? R.id.btnPause : R.id.btnStop).performClick();
            // The count is taken after the click, and the next message must hold this button's
            // state and the song title, so a message left over from an earlier press cannot
            // satisfy the wait.
            int sent = display.size();
            await(() -> display.size() > sent && display.get(sent).contains("\"state\":\"" + state + "\"")
                    && display.get(sent).contains("Line Up"));
        }
        // Even though PLAY was pressed twice, only one SongPlayed transaction is stored.
        assertEquals(1, TransactionStore.getInstance().getTransactionsByObject(TransactionObject.SongPlayed).size());

        // Leaving the app sends what is queued.
        controller.pause();
        // After the pause the queue must empty, which means the transactions were sent.
        await(() -> !TransactionStore.getInstance().hasTransactions());
    }

    @Test
    public void theSongsListSaysSoWhenTheServerCannotBeReached() throws Exception {
        // Kept so the finally block can restore the default selector, leaving later tests with a
        // working network.
        ProxySelector system = ProxySelector.getDefault();
        // Every request goes to a port where nothing listens.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Port 1 on localhost has no listener, so every HTTP request fails to connect.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            registered("ann@school.test", "");
            MainActivity activity = startMain();
            // A one-song list is put in the data model before the screen opens, so there is a
            // stored list to keep.
            PaxisApplication.dataModel.setSongs(new Gson().fromJson("[{\"id\":1,\"title\":\"Quiet Down\"}]", GetSongsResponseModel.class));
            openDrawerItem(activity, R.id.songs);
            // The stored list stays.
            assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvSongs)).getAdapter().getItemCount());
            // The failed refresh shows up as the service failure toast, possibly after the screen
            // opened, so the test waits for it.
            await(() -> ShadowToast.showedToast(activity.getString(R.string.service_failure)));
        } finally {
            ProxySelector.setDefault(system);
        }
    }
}
