/*
 * Opens a single page in a WebView, taking its URL from the intent extras under the key written by
 * newWebViewIntent.
 */
package com.synerio.android.gbg.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.synerio.gbg.teachers.R;

public class WebViewActivity extends AppCompatActivity {
    public static Intent newWebViewIntent(Context context, String url) {
        Bundle bundle = new Bundle();
        // The key includes a trailing space, and onCreate reads exactly the same key, so both
        // strings must stay identical.
        bundle.putString("URL ", url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String url  = extras.getString("URL ");
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(url);
    }
}
