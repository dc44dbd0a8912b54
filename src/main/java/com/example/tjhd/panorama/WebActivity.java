/*
 * Displays the web page named by the "url" extra in a WebView with JavaScript enabled.
 */
package com.example.tjhd.panorama;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.base.BaseActivity;
import com.example.tjhd.R;

/**
 * Shows the page of the "url" extra. Links open inside this screen.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.activity_web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient makes the WebView load followed links itself instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
