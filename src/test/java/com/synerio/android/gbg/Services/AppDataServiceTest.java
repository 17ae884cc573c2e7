/*
 * Checks the upload path from the app's saved data to AppDataService. A flush or a pause of
 * MainActivity starts the service with the data and games JSON as extras; run() then creates the
 * service and delivers that intent as one start command. After an accepted upload the service
 * stores an MD5 of data plus games under LAST_APP_DATA_MD5, and the tests read that key, empty or
 * set, to see whether the server took the upload, and stopSelf to see that each run ends.
 */
package com.synerio.android.gbg.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AppDataServiceTest extends AppTest {

    /**
     * The Robolectric application, set before each test and used for preferences, started services
     * and the connectivity service.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the service for the intent, as Android does for startService. */
    private static AppDataService run(Intent intent) {
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start of the service.
        return Robolectric.buildService(AppDataService.class, intent).create().startCommand(0, 1).get();
    }

    private String lastMd5() {
        return PreferenceStore.getString(app, "LAST_APP_DATA_MD5", "");
    }

    @Test
    public void changedDataIsUploadedWhenTheAppPauses() throws Exception {
        registered("ann@school.test", "");
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> PaxisApplication.dataModel.getClasses().size() == 1);
        // The name is changed in the loaded model directly, and the pause alone must start the
        // upload with the new name in its data extra.
        PaxisApplication.dataModel.getClasses().get(0).setName("2B");
        phone.pause();
        Intent upload = shadowOf(app).getNextStartedService();
        assertTrue(upload.getStringExtra("EXTRA_PAXIS_DATA").contains("\"2B\""));
        AppDataService service = run(upload);
        await(() -> shadowOf(service).isStoppedBySelf());

        // The stored hash is of the two extras joined, data first and games second.
        assertEquals(PaxisUtils.md5Hex(upload.getStringExtra("EXTRA_PAXIS_DATA") + upload.getStringExtra("EXTRA_PAXIS_GAMES")), lastMd5());
    }

    @Test
    public void onlyDataNotYetUploadedIsSentAndTheServiceAlwaysStops() throws Exception {
        registered("ann@school.test", "{\"GUID\":\"c-1\",\"Name\":\"2B\"}");
        // With a wrong password the server refuses the upload, so no hash is stored.
        PaxisApplication.dataModel.getTeacher().setPassword("wrong");
        PaxisUtils.flushPaxisData(app);
        AppDataService refused = run(shadowOf(app).getNextStartedService());
        // Saved and unchanged since: no new upload is started.
        PaxisUtils.flushPaxisData(app);
        // The second flush starts no service because the data was saved and has not changed since.
        assertNull(shadowOf(app).getNextStartedService());
        await(() -> shadowOf(refused).isStoppedBySelf());
        assertEquals("", lastMd5());

        PaxisApplication.dataModel.getTeacher().setPassword("secret");
        PaxisUtils.flushPaxisData(app);
        Intent upload = shadowOf(app).getNextStartedService();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the service stops without sending; the saved NetworkInfo is
        // put back below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDataService offline = run(upload);
        await(() -> shadowOf(offline).isStoppedBySelf());
        assertEquals("", lastMd5());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppDataService sent = run(upload);
        // With a network the service is still running right after the start command, so the upload
        // happens asynchronously before it stops itself.
        assertFalse(shadowOf(sent).isStoppedBySelf());
        await(() -> shadowOf(sent).isStoppedBySelf());
        assertFalse(lastMd5().isEmpty());

        // The same data again: nothing is sent and the service stops at once.
        assertTrue(shadowOf(run(upload)).isStoppedBySelf());
    }
}
