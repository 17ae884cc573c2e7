/*
 * Exercises ApiCalls against the local test server, with each callback interface replaced by a
 * dynamic proxy that records the method name and arguments of the call it gets, and whether that
 * call ran on the main looper. awaitOutcome waits for that record and then asserts main-thread
 * delivery, so every test checks the thread as well as the result. The tests cover a login that
 * succeeds, a login with a wrong password and a login without a network, app data going up through
 * AppDataService and back on the next sync, a new conversation appearing in the list, and the
 * codes PDF being written to the cache.
 */
package com.synerio.android.gbg.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.Models.ConversationModel;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.TeacherModel;
import com.synerio.android.gbg.Requests.Models.NewConversationRequestModel;
import com.synerio.android.gbg.Services.AppDataService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.ResponseBody;

public class ApiCallsTest extends AppTest {

    private Application app;
    // The callback method that was called, its arguments, and whether that was on the main thread.
    private String outcome;
    private Object[] args;
    private boolean onMain;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** A callback of the given interface that records the first call it gets. */
    @SuppressWarnings("unchecked")
    private <T> T callback(Class<T> type) {
        // Cleared before the call starts, so awaitOutcome cannot pick up the previous call's
        // result.
        outcome = null;
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            // Methods declared by Object are answered here without being recorded: equals compares
            // identity and the others get 0, so they are not taken for a callback outcome.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == a[0] : 0;
            // Recorded on each call, so awaitOutcome can assert that the callback came back on the
            // main looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            args = a;
            outcome = method.getName();
            return null;
        });
    }

    private void awaitOutcome() throws InterruptedException {
        await(() -> outcome != null);
        assertTrue("delivered on the main thread", onMain);
    }

    private TeacherModel logIn() throws InterruptedException {
        ApiCalls.loginTeacher(app, "ann@school.test", "secret", false, callback(TeacherCallback.class));
        awaitOutcome();
        assertEquals("onTeacherSaved", outcome);
        // onTeacherSaved passes the teacher model as its fifth argument; the first two are the
        // server's message and a contact address, as the next test checks.
        return (TeacherModel) args[4];
    }

    @Test
    public void logInWithTheRightPasswordGivesTheTeacherAndTheServersMessage() throws Exception {
        TeacherModel teacher = logIn();

        assertEquals("Welcome, Ann Lee. Your school: Hill School.", args[0]);
        assertEquals("support@localhost", args[1]);
        assertEquals("ann@school.test", teacher.geteMail());
        assertEquals("secret", teacher.getPassword());
    }

    @Test
    public void logInWithAWrongPasswordGivesTheServersMessage() throws Exception {
        ApiCalls.loginTeacher(app, "ann@school.test", "wrong", false, callback(TeacherCallback.class));
        awaitOutcome();

        assertEquals("onTeacherError", outcome);
        assertEquals("The e-mail or password is wrong.", args[0]);
    }

    @Test
    public void logInWithoutConnectionEndsInOnNoConnection() throws Exception {
        // With no active network the connectivity check fails, so the call is expected to end in
        // onNoConnection without reaching the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ApiCalls.loginTeacher(app, "ann@school.test", "secret", false, callback(TeacherCallback.class));
        awaitOutcome();

        assertEquals("onNoConnection", outcome);
    }

    @Test
    public void appDataSavedByTheServiceComesBackOnTheNextSync() throws Exception {
        // The logged-in teacher is what the sync sends; the first sync loads the server's one
        // class.
        PaxisApplication.dataModel.setTeacher(logIn());
        DataSyncManager.getInstance().syncAppData(null);
        await(() -> PaxisApplication.dataModel.getClasses().size() == 1);

        // A class renamed on the phone is uploaded by AppDataService, as flushPaxisData starts it.
        PaxisApplication.dataModel.getClasses().get(0).setName("2B");
        // flushPaxisData only asks for AppDataService to be started; the next line builds that
        // service from the recorded intent and runs one command (flags 0, start id 1) so the
        // upload actually happens.
        PaxisUtils.flushPaxisData(app);
        Robolectric.buildService(AppDataService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The upload counts as done once the LAST_APP_DATA_MD5 preference is no longer empty.
        await(() -> !PreferenceStore.getString(app, "LAST_APP_DATA_MD5", "").isEmpty());

        TeacherModel teacher = PaxisApplication.dataModel.getTeacher();
        // A fresh model that keeps only the teacher, so the class name read after the next sync
        // can only come from the server.
        PaxisApplication.dataModel = new PaxisDataModel();
        PaxisApplication.dataModel.setTeacher(teacher);
        DataSyncManager.getInstance().syncAppData(null);
        await(() -> PaxisApplication.dataModel.getClasses().size() == 1);

        assertEquals("2B", PaxisApplication.dataModel.getClasses().get(0).getName());
    }

    @Test
    public void aNewConversationAppearsInTheList() throws Exception {
        // One conversation for class 2A, sent to the single GUID c-1 with no guardians; success is
        // reported as onVersionChecked.
        ApiCalls.newConversation(app, "ann@school.test", "secret", "Reading week", "2A", Collections.singletonList("c-1"),
                new ArrayList<>(), new ArrayList<NewConversationRequestModel.GuardianMailCode>(), "Bring a book.", new ArrayList<>(),
                callback(VersionCallback.class));
        awaitOutcome();
        assertEquals("onVersionChecked", outcome);

        ApiCalls.getConversations(app, "ann@school.test", "secret", callback(ConversationsCallback.class));
        awaitOutcome();

        assertEquals("onConversations", outcome);
        // Index 0 is read as the newest conversation, the one just created.
        ConversationModel newest = ((ConversationsModel) args[0]).get(0);
        assertEquals("Reading week", newest.getSubject());
        assertEquals("Bring a book.", newest.getLast_message().getMessage().getText());
    }

    @Test
    public void theCodesPdfIsSavedAsTheAppSavesIt() throws Exception {
        ApiCalls.getCodes(app, "ann@school.test", "secret", "2A", Arrays.asList("AB12CD", "EF34GH"), callback(ResponseCallback.class));
        awaitOutcome();
        assertEquals("onResponse", outcome);

        // Read on the main thread after the reply has been closed, as ClassFragment does.
        PaxisUtils.saveStreamToCache(app, (ResponseBody) args[0], "codes.pdf");
        // saveStreamToCache leaves codes.pdf in the app's cache directory, where it is read back
        // in full.
        byte[] pdf = Files.readAllBytes(new File(app.getCacheDir(), "codes.pdf").toPath());

        // ISO-8859-1 maps each byte to one character, so the first four bytes compare directly
        // with the PDF signature.
        assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
    }
}
