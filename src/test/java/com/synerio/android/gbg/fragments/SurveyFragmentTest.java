/*
 * Robolectric tests of the implementation survey, a server page shown in a WebView. Page requests
 * are faked by calling the WebView client's shouldInterceptRequest with a proxy request. A
 * modified.html request locks the drawer and holds back navigation. A later saved.html request
 * frees the drawer and back again. The tests also cover requests arriving from another thread or
 * after the screen closed, and opening the survey offline.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

/** The implementation survey (drawer implementationSurvey), a page of the server. */
public class SurveyFragmentTest extends AppTest {

    /**
     * Started in the setup method, which registers the teacher with one class first.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        TestServer.start();
        TestServer.reset();
        registered("ann@school.test", "{\"GUID\":\"c-1\",\"Name\":\"2A\"}");
        activity = startMain();
    }

    /**
     * Lock mode of the left drawer, which the survey changes as its page reports changes and
     * saves.
     */
    private int lockMode() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    /** The page asks for a URL, as the WebView tells its client. */
    private static void pageRequests(WebView page, String url) {
        // Running the pending work after the request lets whatever the client posted take effect
        // before the test checks.
        request(page, url);
        idle();
    }

    /**
     * The proxy answers every method with the parsed Uri, so only getUrl gives a usable value.
     */
    private static void request(WebView page, String url) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldInterceptRequest(page, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url)));
    }

    @Test
    public void requestsOfAPageLeftBehindTellNoOne() throws Exception {
        openDrawerItem(activity, R.id.implementationSurvey);
        WebView page = current(activity).getView().findViewById(R.id.webview);
        // One request is reported from the WebView's own thread as the screen closes, one after it closed.
        Thread webViewThread = new Thread(() -> request(page, TestServer.URL + "web/modified.html"));
        webViewThread.start();
        // The join makes the background request finish before the screen is popped.
        webViewThread.join();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        // This request reaches the client after the survey screen is gone.
        pageRequests(page, TestServer.URL + "web/modified.html");
        // The drawer ends unlocked, so the request made after closing did not lock it.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
    }

    @Test
    public void whileTheSurveyHasChangesTheDrawerAndBackAreHeld() {
        openDrawerItem(activity, R.id.implementationSurvey);
        WebView page = current(activity).getView().findViewById(R.id.webview);
        // The page opens with the teacher's email as both email and user, at page 0.
        assertEquals(TestServer.URL + "web/survey.html?email=ann@school.test&user=ann@school.test&page=0", shadowOf(page).getLastLoadedUrl());

        pageRequests(page, TestServer.URL + "web/modified.html");
        // Once the page reports a modification, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());
        activity.onBackPressed();
        idle();
        // Back does not leave the survey while it has changes.
        assertTrue(current(activity) instanceof SurveyFragment);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home button asks whether to leave instead of opening the drawer.
        assertEquals(activity.getString(R.string.survey_leave),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        pageRequests(page, TestServer.URL + "web/saved.html");
        // Once the page reports it saved, the drawer unlocks and back leaves the survey.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
        activity.onBackPressed();
        idle();
        assertFalse(current(activity) instanceof SurveyFragment);
    }

    @Test
    public void withoutAConnectionTheSurveyDoesNotOpen() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openDrawerItem(activity, R.id.implementationSurvey);
        // With no active network the drawer item only shows the no-connection toast, and the
        // survey screen is not opened.
        assertEquals(activity.getString(R.string.service_noConnection), ShadowToast.getTextOfLatestToast());
        assertFalse(current(activity) instanceof SurveyFragment);
    }
}
