/*
 * Shows the URL stored in the fragment arguments in a title-less dialog whose whole content is a
 * WebView. The JavaScript flag is read only when the view is created, so it must be set before the
 * dialog shows. The listener is read at each link and each dismissal: it decides whether the page
 * follows a link and hears every close.
 */
package com.renvifen.core.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog showing one web page. The listener may take over navigation and hears when the dialog
 * closes.
 */
public class WebViewDialog extends DialogFragment {
    private static final String ARG_URL = "url";

    public interface WebViewDialogListener {
        void onClose(WebViewDialog dialog);

        /**
         * @return true when the listener handled the URL and the page should not load it
         */
        boolean onNavigateUrl(WebViewDialog dialog, String url);
    }

    private WebViewDialogListener listener;
    private boolean javaScriptEnabled;

    public static WebViewDialog newInstance(String url) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        // Kept in the arguments so the fragment framework can hand the URL back when it recreates
        // the dialog.
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(WebViewDialogListener listener) {
        this.listener = listener;
    }

    public void setJavaScriptEnabled(boolean javaScriptEnabled) {
        this.javaScriptEnabled = javaScriptEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the WebView becomes the dialog's content, as window features must be.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // False, also when no listener is set, lets the WebView load the link itself; true
                // leaves the page where it is.
                return listener != null && listener.onNavigateUrl(WebViewDialog.this, url);
            }
        });
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onClose(this);
        }
    }
}
