package com.synerio.android.gbg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.gbg.teachers.R;

import com.cloudinary.android.MediaManager;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.AppGuid;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.analytics.TransactionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app: Robolectric creates PaxisApplication from the manifest for
 * each test. Robolectric keeps the app's static state from test to test, so the singletons that
 * onCreate sets up are dropped after each test, and the next test's start sets them up again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * What Android gives an installed app and Robolectric leaves out, for WorkManager, which runs Cloudinary's
     * uploads through android-job: WorkManager started with the app (by a provider that a manifest merger
     * would add), the process name in ApplicationInfo (work runs only in the app's own process) and a
     * validated network (an upload waits for one).
     */
    @Before
    public void likeADevice() {
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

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
        // Cloudinary's MediaManager and the android-job and WorkManager instances it uploads through.
        Object[][] libraries = {{MediaManager.class, "_instance"},
                {WorkManagerImpl.class, "sDefaultInstance"}, {WorkManagerImpl.class, "sDelegatedInstance"}, {Trackers.class, "sInstance"}};
        for (Object[] library : libraries) {
            java.lang.reflect.Field field = ((Class<?>) library[0]).getDeclaredField((String) library[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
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

    /**
     * A teacher who logged in earlier, as the app stored them (TEACHER_REGISTERED, terms accepted, guide
     * seen), with the given classes as JSON objects. The server knows ann@school.test / secret (class 2A).
     */
    protected static void registered(String email, String classes) {
        PaxisApplication.dataModel = new Gson().fromJson("{\"Teacher\":{\"email\":\"" + email + "\",\"password\":\"secret\","
                + "\"tou_accepted\":1},\"Classes\":[" + classes + "]}", PaxisDataModel.class);
        PreferenceStore.putInteger(PaxisApplication.getInstance(), "TEACHER_REGISTERED", 1);
        PreferenceStore.putBoolean(PaxisApplication.getInstance(), "GUIDE_SHOW", false);
    }

    /** Starts the launcher activity as Android does and lets its first screen settle. */
    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The screen shown in MainActivity's content frame. */
    protected static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a drawer item. */
    protected static void openDrawerItem(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Swipes a list's row to the right, as a finger does. */
    protected static void swipeRight(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, 5 + i * 40, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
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
