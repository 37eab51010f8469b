/*
 * A WebView that sets up its settings and client through init in every constructor. Pages are
 * loaded with loadApp, which also keeps a preloader view to hide when the page finishes. The
 * client records the URL of each page as it starts, and getCurrentUrl returns that value. It
 * therefore shows the latest navigation that began, not the last one that completed.
 */
package com.soltavo.Tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class SoltavoWebView extends WebView {
    private String currentUrl;
    private RelativeLayout preLoader;

    public SoltavoWebView(Context context) {
        super(context);
        init(context, null);
    }

    public SoltavoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SoltavoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void loadApp(String url, RelativeLayout preloader) {
        this.preLoader = preloader;
        loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context, AttributeSet attrs) {
        WebSettings webSettings = getSettings();
        // Common initialization
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // HTTP resources inside an HTTPS page are blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setGeolocationEnabled(true);
        // Every load goes to the network, so cached copies are not reused between loads.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set when a page starts, so a page that later fails still becomes the current
                // URL; the value is null until the first load begins.
                currentUrl = url;
            }

            @Override
            public void onPageFinished (WebView view, String url) {
                // Runs for every finished page, including later navigations. Hiding a loader that
                // is already gone has no further effect, and the null check covers loads started
                // with loadUrl directly.
                if (preLoader != null)
                    preLoader.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }
}
