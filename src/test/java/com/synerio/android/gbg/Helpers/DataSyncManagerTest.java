/*
 * Runs the app's sync against the test server across full restarts, using restartApp to drop the
 * singletons and rerun onCreate. The first test renames a class on one install and pauses
 * MainActivity, then waits until the change queue is empty. It restarts to check what the start's
 * pull stored, then clears the preferences and restarts again to act as a second install that must
 * pull the new name. The second test cuts the network so both queued sends log onNoConnectivity.
 * It then restarts with the network back and checks that the queue survived and was sent, while
 * the data model in memory is never replaced.
 */
package com.synerio.android.gbg.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.analytics.TransactionStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class DataSyncManagerTest extends AppTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aChangeOnOneInstallReachesASecondInstallThroughTheServer() throws Exception {
        // No classes are stored locally; the one class is pulled from the server.
        registered("ann@school.test", "");
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        // The start pulls the data, games, templates and state, then the songs; prizes and tags come too.
        File song = new File(app.getCacheDir(), "song1.wav");
        // await allows about ten seconds in all for the songs, the game and the tags to arrive.
        await(() -> song.exists() && PaxisApplication.gameModels.size() == 1 && PaxisApplication.prizesModel.getTags().size() == 2);
        ClassModel cls = PaxisApplication.dataModel.getClasses().get(0);
        cls.setName("3B");
        TransactionStore.getInstance().updateClass(cls);
        // The queued change is sent after the pause; the wait below holds until the queue is
        // empty.
        phone.pause();
        await(() -> !TransactionStore.getInstance().hasTransactions());

        // From here on, each value is read from what the first start stored, since the singletons
        // are dropped and onCreate runs again.
        restartApp();
        assertEquals(1, PaxisApplication.gamesModel.getGames().size());
        assertEquals(1, PaxisApplication.gameModels.size());
        assertEquals(1, ConversationStore.loadTemplates(app).size());
        assertEquals(8, PaxisApplication.stateModel.getWipeDateMonth());
        assertEquals(3, PaxisApplication.prizesModel.getPrizesFrmomSite().size());

        // A second install of the same teacher
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        restartApp();
        registered("ann@school.test", "");
        startMain();
        // The second install has no classes until its start pulls them, so the name checked next
        // comes from the server.
        await(() -> PaxisApplication.dataModel.getClasses().size() == 1);
        assertEquals("3B", PaxisApplication.dataModel.getClasses().get(0).getName());
    }

    private static boolean logged(String message) {
        // Matches the whole message exactly against Robolectric's captured log.
        return ShadowLog.getLogs().stream().anyMatch(log -> message.equals(log.msg));
    }

    @Test
    public void changesWaitUntilTheServerHasThemAndMeanwhileNothingIsPulled() throws Exception {
        registered("ann@school.test", "{\"GUID\":\"c-1\",\"Name\":\"3B\"}");
        // Stored, so the restart below loads class c-1 named 3B from storage.
        PaxisUtils.savePaxisData(app, PaxisApplication.dataModel);
        TransactionStore.getInstance().updateClass(PaxisApplication.dataModel.getClass("c-1"));
        // A second kind of pending change, which gives the second log message awaited below.
        TransactionStore.getInstance().addSongPlayed(1);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, both sends stop at their no-connectivity branch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DataSyncManager.getInstance().syncTransactions(null);
        await(() -> logged("saveTransactions onNoConnectivity") && logged("setSongPlayed onNoConnectivity"));

        // The network comes back before the restart, so the next start can send the queue.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        restartApp();
        assertTrue(TransactionStore.getInstance().hasTransactions());
        // Kept to show that the start sent the queue without replacing the model in memory.
        PaxisDataModel before = PaxisApplication.dataModel;
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        phone.pause();
        await(() -> !TransactionStore.getInstance().hasTransactions());

        assertSame(before, PaxisApplication.dataModel);
        assertEquals("3B", PaxisApplication.dataModel.getClass("c-1").getName());
    }
}
