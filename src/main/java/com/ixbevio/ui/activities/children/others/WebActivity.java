/*
 * Shows a web page in a WebView with JavaScript enabled. Title and URL come from the intent extras
 * and are carried across recreation through the saved state. onStart sets the title and loads the
 * URL each time. A loader shows when a page starts and hides when the page finishes or progress
 * passes 30. Subclasses can override getUrl and getTitleText to supply other values.
 */
package com.ixbevio.ui.activities.children.others;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.ui.activities.parents.BaseActivity;

public class WebActivity extends BaseActivity {

    /* BaseActivity life cycle. */
    @Override protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_web);
        // Shows the up arrow in the action bar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.web = findViewById(R.id.web_view);
        // Title and URL are read from the extras only on first creation, and from the saved state
        // after a recreation.
        if(bundle != null) { this.title = bundle.getString("EXTRA_TITLE_FOR_WEB"); this.url = bundle.getString("EXTRA_URL_FOR_WEB"); return; }
        this.title = getExtra("EXTRA_TITLE_FOR_WEB", null);
        this.url = getExtra("EXTRA_URL_FOR_WEB", null);
    }

    @Override protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("EXTRA_TITLE_FOR_WEB", this.title);
        bundle.putString("EXTRA_URL_FOR_WEB", this.url);
    }

    @Override protected void onStart() {
        super.onStart();
        // Because setup runs on every onStart, the page reloads each time the activity becomes
        // visible again.
        this.setup();
    }


    /* Class Overrides. */
    @Override public void onBackPressed() {
        // Back first walks the WebView's history; for example, after following two links it
        // returns through both pages before leaving the screen.
        if(this.web.canGoBack()) { this.web.goBack(); return; }
        super.onBackPressed();
    }


    /* Class Variables. */
    protected WebView web;
    protected String title;
    protected String url;


    /* Required Methods. */
    protected void setup() {
        this.setTitle(getTitleText());
        this.setupWeb();
    }

    private void setupWeb() {
        this.web.getSettings().setJavaScriptEnabled(true);
        this.web.setWebViewClient(new WebViewClient());
        this.web.setWebChromeClient(new WebChromeClient());
        this.web.loadUrl(getUrl());
    }


    /* Retrieves. */
    protected String getUrl() {
        return this.url;
    }

    protected String getTitleText() {
        return this.title;
    }


    /* Inner Classes. */
    private static final class WebViewClient extends android.webkit.WebViewClient {
        /* Callback life cycle. */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppLoader.start(view.getContext());
        }

        @Override public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            AppLoader.stop();
        }

        @Override public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            // A non-null handler is cancelled, so a page with a certificate error is not loaded.
            if(handler != null) { handler.cancel(); return; }
            super.onReceivedSslError(view, null, error);
        }

        @Override public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // Returning false lets the WebView load every link itself instead of passing it to
            // another app.
            return false;
        }
    }

    private static final class WebChromeClient extends android.webkit.WebChromeClient {
        /* Callback life cycle. */
        @Override public void onProgressChanged(final WebView view, final int progress) {
            // Hides the loader once progress, out of 100, exceeds 30, which can be before
            // onPageFinished; for example, 31 hides it.
            if(progress > 30) AppLoader.stop();
        }
    }

}
