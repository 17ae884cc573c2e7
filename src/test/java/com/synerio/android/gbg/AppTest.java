package com.synerio.android.gbg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloudinary.android.MediaManager;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.AppGuid;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.analytics.TransactionStore;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app: Robolectric creates PaxisApplication from the manifest for
 * each test. Robolectric keeps the app's static state from test to test, so the singletons that
 * onCreate sets up are dropped after each test, and the next test's start sets them up again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void dropSingletons() throws Exception {
        if (SocketClient.getInstance() != null) {
            SocketClient.getInstance().disconnect();
        }
        for (Class<?> type : new Class<?>[]{AppGuid.class, TransactionStore.class, DataSyncManager.class,
                AnalyticsTracker.class, SocketClient.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Field mediaManager = MediaManager.class.getDeclaredField("_instance");
        mediaManager.setAccessible(true);
        mediaManager.set(null, null);
        PaxisApplication.pushModel = null;
        PaxisApplication.flag = false;
        PaxisApplication.sharedFlag = false;
    }

    /** The process ends and the app starts again on what it stored. */
    protected PaxisApplication restartApp() throws Exception {
        dropSingletons();
        PaxisApplication app = (PaxisApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /** Runs what waits on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for replies that arrive from other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
