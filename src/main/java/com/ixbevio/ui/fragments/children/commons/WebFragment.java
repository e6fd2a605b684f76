/*
 * Displays a web page with a title and, when a code is supplied, a footer that copies that code to
 * the clipboard. newInstance stores the title, URL and optional code in the arguments, and
 * onCreateView binds the views and copies those values into fields. setup then sets the title,
 * configures and loads the WebView, and shows or hides the footer. The WebView clients drive a
 * shared loading indicator, started when a page begins and stopped when it finishes or passes 30
 * percent progress. Back presses walk the page history before falling back to the base fragment.
 */
package com.ixbevio.ui.fragments.children.commons;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;

public class WebFragment extends BaseFragment
{
    /**
     * Argument keys; the code key is present only when a non-null code was passed.
     */
    protected static final transient String ARG_TITLE = "ARG_TITLE";
    protected static final transient String ARG_URL = "ARG_URL";
    protected static final transient String ARG_CODE = "ARG_CODE";

    protected WebView web;
    protected RelativeLayout conFooter;
    protected TextView txtDescription;
    protected TextView txtCode;
    protected ImageView imgCopy;

    /**
     * Copied from the arguments in onCreateView, so setup and the copy listener read fields
     * instead of the bundle.
     */
    protected String title;
    protected String code;
    protected String url;

    public static WebFragment newInstance(String title, String url, String code)
    {
        WebFragment   fragment;
        Bundle args;

        fragment = new WebFragment();
        args = new Bundle();

        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);

        // Leaving the key out makes getString return null later, which hides the footer in
        // setupCode.
        if (code != null)
        {
            args.putString(ARG_CODE, code);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;

        view = inflater.inflate(R.layout.fragment_web, container, false);

        web = view.findViewById(R.id.web_view);
        conFooter = view.findViewById(R.id.con_footer);
        txtDescription = view.findViewById(R.id.txt_description);
        txtCode = view.findViewById(R.id.txt_code);
        imgCopy = view.findViewById(R.id.img_copy);

        title = getArguments().getString(ARG_TITLE);
        code = getArguments().getString(ARG_CODE);
        url = getArguments().getString(ARG_URL);

        return view;
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true to mark the press as handled while the page has history; only when there is
        // none does the base class decide.
        if (web.canGoBack())
        {
            web.goBack();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    protected void setup()
    {
        setTitle(title);
        setupWeb();
        setupCode();
    }

    private void setupWeb()
    {
        // JavaScript is on for every loaded page; the custom clients below handle the loading
        // indicator, navigation and SSL errors.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient());
        web.loadUrl(url);
    }

    private void setupCode()
    {
        Context     context;

        // Without a code, the footer is removed from the layout entirely, not just made invisible.
        if (code == null)
        {
            conFooter.setVisibility(View.GONE);
            return;
        }

        context = getContext();

        AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, txtCode, code, AppAppearence.FONT_BOLD);

        conFooter.setVisibility(View.VISIBLE);
        // The whole footer is the tap target; the copy icon bound in onCreateView gets no listener
        // of its own.
        conFooter.setOnClickListener(new WebFragment.WebCopyOnClickListener());
    }

    /**
     * Static, so it holds no reference to the fragment; it reaches a Context only through the
     * WebView passed to each callback.
     */
    private static final class WebViewClient extends android.webkit.WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Started for every page load, including links followed inside the view.
            AppLoader.start(view.getContext());
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            AppLoader.stop();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Returning false lets the WebView load each link itself, so navigation stays inside
            // this fragment rather than going to another app.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // When a handler is given, the load is cancelled, so a page with a certificate error
            // is not shown.
            if(handler != null)
            {
                handler.cancel();
            }
            else
            {
                super.onReceivedSslError(view, null, error);
            }
        }
    }

    private static final class WebChromeClient extends android.webkit.WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Hides the indicator early: at 31 percent the page is still loading but the spinner
            // stops, and onPageFinished calls stop again later.
            if (newProgress > 30)
            {
                AppLoader.stop();
            }
        }
    }

    /**
     * Non-static, so it can read the fragment's code field and context at click time.
     */
    private class WebCopyOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Context         context;

            context = getContext();

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                // Devices before API 11 only have the old text clipboard
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                clipboard.setText(code);

            }
            else
            {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries the code as plain text under a fixed label.
                ClipData clip = ClipData.newPlainText("Ixbevio", code);

                clipboard.setPrimaryClip(clip);
            }

            // A short toast confirms the copy on both clipboard paths.
            DialogUtils.toast(context, ResourcesUtils.getString(context, R.string.benefit_tier_copy_to_clipboard));
        }
    }
}
