/*
 * Shows one web page (the terms or privacy policy) full screen in a WebView. The caller gives the
 * URL and the screen orientation to use (an ActivityInfo.SCREEN_ORIENTATION_* value, 0 being
 * landscape).
 */
package com.dalmevia.kds.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_ORIENTATION = "orientation";

    public static void StartWebViewActivity(Activity activity, String url, int orientation) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        WebView webView = new WebView(this);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
