package com.synerio.android.gbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.FileProvider;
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
import com.synerio.android.gbg.callbacks.ApiCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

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

    private final List<Socket> displays = new CopyOnWriteArrayList<>();

    /** A display of ann's, joined to her socket room (the server must run); it leaves when the test ends. */
    protected Socket display() throws Exception {
        IO.Options options = new IO.Options();
        options.query = "username=ann%40school.test&password=secret&userType=teacher&deviceType=display";
        Socket display = IO.socket(TestServer.URL, options).connect();
        displays.add(display);
        await(display::connected);
        return display;
    }

    @After
    public void dropSingletons() throws Exception {
        for (Socket display : displays) {
            display.disconnect();
        }
        // Requests still under way read AppGuid (HeadersInterceptor): they end first.
        requestsEnded();
        if (SocketClient.getInstance() != null) {
            SocketClient.getInstance().disconnect();
        }
        for (Class<?> type : new Class<?>[]{AppGuid.class, TransactionStore.class, DataSyncManager.class,
                AnalyticsTracker.class, SocketClient.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Cloudinary's MediaManager and the WorkManager instances that android-job runs its uploads on.
        Object[][] libraries = {{MediaManager.class, "_instance"},
                {WorkManagerImpl.class, "sDefaultInstance"}, {WorkManagerImpl.class, "sDelegatedInstance"}, {Trackers.class, "sInstance"}};
        for (Object[] library : libraries) {
            java.lang.reflect.Field field = ((Class<?>) library[0]).getDeclaredField((String) library[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps the folders of the first test that shared a file; each test has its own.
        java.lang.reflect.Field fileProviders = FileProvider.class.getDeclaredField("sCache");
        fileProviders.setAccessible(true);
        ((java.util.Map<?, ?>) fileProviders.get(null)).clear();
        // AppCenter's crash handler would end the test JVM when a call that a test left running fails
        // on its own thread once the singletons are gone.
        Thread.setDefaultUncaughtExceptionHandler(null);
        PaxisApplication.pushModel = null;
        PaxisApplication.gamesModelChanged = false;
        PaxisApplication.dataModelChanged = false;
    }

    /** Waits until the app's requests under way have ended; their replies then wait on the main looper. */
    protected static void requestsEnded() throws Exception {
        java.lang.reflect.Field client = ApiCalls.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher requests = client.get(null) == null ? null : ((OkHttpClient) client.get(null)).dispatcher();
        for (int i = 0; i < 500 && requests != null && requests.runningCallsCount() + requests.queuedCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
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

    /** Swipes the row to the right with the finger, as the lists' delete gestures want. */
    protected static void swipeRight(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 20; x <= list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** The screen the app started for a result, running. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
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

    /** Ann's class 2A as stubs/server stores it: teams Owls and Foxes, students Mia, Leo and Ivy. */
    protected static final String CLASS_2A = "{\"GUID\":\"c-1\",\"Name\":\"2A\",\"Teams\":[{\"Color\":\"Green\",\"GUID\":\"t-1\","
            + "\"Name\":\"Owls\"},{\"Color\":\"Blue\",\"GUID\":\"t-2\",\"Name\":\"Foxes\"}],\"Students\":[{\"StudentName\":\"Mia\","
            + "\"StudentLastName\":\"Stone\",\"GUID\":\"s-1\"},{\"StudentName\":\"Leo\",\"StudentLastName\":\"Park\",\"GUID\":\"s-2\"},"
            + "{\"StudentName\":\"Ivy\",\"StudentLastName\":\"Moss\",\"GUID\":\"s-3\"}]}";

    /**
     * Ann is registered with class 2A. The sounds of res/raw play as ten-second clips: Robolectric's
     * MediaPlayer knows no media of its own.
     */
    protected static void ann() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        registered("ann@school.test", CLASS_2A);
    }

    /** Waits until the start's sync has loaded ann's data from the server. */
    protected static void synced() throws InterruptedException {
        await(() -> PaxisApplication.gamesModel.getGame("g-1") != null);
    }

    /** Ann starts the app as startAnn does; the controller recreates the activity, as a rotation does. */
    protected static ActivityController<MainActivity> annsController() throws InterruptedException {
        ann();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        synced();
        return controller;
    }

    /** Ann starts the app (the server must run) and its sync is done. */
    protected static MainActivity startAnn() throws InterruptedException {
        ann();
        MainActivity activity = startMain();
        synced();
        return activity;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    protected static void tapDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
