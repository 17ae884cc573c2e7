/*
 * Hosts a survey web page in a WebView and tracks whether it has unsaved changes by watching the
 * URLs the page requests. SurveyWebViewClient sees every resource request on a WebView thread and
 * moves the check onto the UI thread. From there it updates surveyModified and tells the
 * SelectionListener attached in onAttach. isSynced exposes that flag, so the listener must be
 * attached for as long as the page can load resources.
 */
package com.synerio.android.gbg.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.SyncStatus;
import com.synerio.android.gbg.SelectionListener;
import com.synerio.gbg.teachers.R;

/**
 * Shows the survey in a web view. Requests to 'modified.html' mark the survey as having unsaved
 * changes and requests to 'saved.html' mark it as saved; the activity is told about both.
 */

public class SurveyFragment extends Fragment implements SyncStatus {

    private static final String TAG = SurveyFragment.class.getSimpleName();
    private WebView webView;
    private SelectionListener callback;
    /**
     * True after a request for 'modified.html' until the next request for 'saved.html'; it starts
     * false, so a freshly loaded survey counts as synced.
     */
    private boolean surveyModified = false;


    private class SurveyWebViewClient extends WebViewClient {


        /**
         * Runs on the UI thread. The two checks are independent substring matches on the full URL,
         * so a URL containing both names ends with the flag false and ScreenMode.None reported
         * last.
         */
        private void handleUrl(final android.webkit.WebResourceRequest request) {
            if (request.getUrl().toString().contains("modified.html")) {
                surveyModified = true;
                callback.onSelected(MainActivity.ScreenMode.Survey);
            }

            if (request.getUrl().toString().contains("saved.html")) {
                surveyModified = false;
                callback.onSelected(MainActivity.ScreenMode.None);
            }
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final android.webkit.WebResourceRequest request) {
            // WebView calls this off the UI thread, so the flag update and listener call are
            // posted to the activity's UI thread instead of being done here. Once the fragment
            // has left its activity, there is no screen left to tell.
            Log.d(TAG, "shouldInterceptRequest: " + request.getUrl());
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) handleUrl(request);
                }
            });
            // No response is substituted, so the WebView goes on to load the resource itself.
            return super.shouldInterceptRequest(view, request);
        }

    }

    private class SurveyChromeClient extends WebChromeClient {

    }

    @Override
    public boolean isSynced() {
        return !surveyModified;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);
        // getView() is available here because onCreateView has already inflated
        // fragment_completesurvey.
        webView = getView().findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SurveyWebViewClient());
        webView.setWebChromeClient(new SurveyChromeClient());
        // The survey_url format receives the teacher's e-mail twice, encoded for the query but for
        // its @, followed by 0.
        webView.loadUrl(String.format(getString(R.string.survey_url),
                Uri.encode(PaxisApplication.dataModel.getTeacher().geteMail(), "@"),
                Uri.encode(PaxisApplication.dataModel.getTeacher().geteMail(), "@"), 0));

    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement SelectionListener; otherwise attaching fails at once
        // with a RuntimeException.
        if (context instanceof SelectionListener) {
            callback = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SelectionListener");
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_completesurvey, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it was detached from.
        callback = null;
    }

    /**
     * The argument bundle is empty, and nothing in this fragment reads it back.
     */
    public static SurveyFragment newInstance() {
        final SurveyFragment fragment = new SurveyFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().sendScreen("Survey");
    }
}
