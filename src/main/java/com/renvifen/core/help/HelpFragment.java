/*
 * Shows a web-hosted help page in a WebView, with query parameters describing the device, app and
 * player appended to the help URL. onCreateView inflates the layout and keeps the WebView;
 * onRootCreated enables JavaScript, installs the client and builds helpUri from a resource
 * template with the game name. onBundle loads the page with an optional section appended. Link
 * loads from the page go through DeepLink, and a page whose host is "close" destroys the view and
 * leaves the screen. Back presses step through WebView history first.
 */
package com.renvifen.core.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvifen.core.Intents;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.yahtzee.R;

public class HelpFragment extends BaseFragment
{
    private static final String TAG = HelpFragment.class.getCanonicalName();

    private WebView webView;
    private Uri helpUri;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState)
    {
        // Relies on webView having been assigned in onCreateView.
        webView.getSettings().setJavaScriptEnabled(true);
        setWebClient();
        // onBundle and loadUrl read helpUri, so they rely on it being set here.
        helpUri = Uri.parse(getString(R.string.help_url_x, Config.GAME.toLowerString()));
        // With arguments present, the load is left to onBundle, which can add a section.
        if(getArguments() == null)
        {
            loadUrl(helpUri, null);
        }
    }

    @Override
    protected void onBundle(Bundle bundle, boolean justCreated, String intentAction)
    {
        // The "help.section" value is appended as raw text after the built URL, not as a query
        // parameter.
        if(bundle != null && bundle.containsKey("help.section"))
        {
            loadUrl(helpUri, bundle.getString("help.section"));
        }
        else
        {
            loadUrl(helpUri, null);
        }
    }

    @Override
    protected boolean handlesIntent(Intent intent)
    {
        return Intents.isTargetAction(intent, "help.VIEW");
    }

    private void loadUrl(Uri helpUri, String section)
    {
        // buildUpon keeps any query already in the template and appends these parameters after it.
        Uri.Builder builder = helpUri.buildUpon();
        Preferences.getInstance();
        builder.appendQueryParameter("mac", Preferences.getMac());
        builder.appendQueryParameter("device", Build.MODEL);
        // True only when a stored Facebook token exists and is non-empty, so a null or "" token
        // both give "false".
        builder.appendQueryParameter("connectedFB", String.valueOf(Preferences.getInstance().getFBAT() != null && Preferences.getInstance().getFBAT().length() > 0));
        builder.appendQueryParameter("appBundle", Config.BUNDLE + "");
        builder.appendQueryParameter("os", Build.VERSION.RELEASE);
        builder.appendQueryParameter("appVersion", Config.VERSION);
        builder.appendQueryParameter("app", Config.GAME + "");
        builder.appendQueryParameter("email", Preferences.getInstance().getEmail());
        builder.appendQueryParameter("playerId", Preferences.getInstance().getUserId() + "");
        builder.appendQueryParameter("playerName", Preferences.getInstance().getName());
        builder.appendQueryParameter("store", Config.STORE + "");

        // The section is concatenated onto the finished string; for example, a URL ending in
        // "store=X" plus "#faq" becomes "...store=X#faq".
        if (section != null) {
            webView.loadUrl(builder.build().toString().concat(section));
        } else {
            webView.loadUrl(builder.build().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_help, container, false);
        webView = (WebView) root.findViewById(R.id.webview);
        return root;
    }

    private void setWebClient()
    {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                Uri url = Uri.parse(urlString);

                // A link whose host is "tutorial" is rebuilt on the app's own scheme with only
                // that host, so any path or query on it is dropped.
                if ("tutorial".equals(url.getHost())){
                    Uri.Builder builder = new Uri.Builder();
                    url = builder.scheme(Config.BUNDLE_URL_SCHEME).authority(url.getHost()).build();
                    urlString = url.toString();
                }

                // Returning true stops the WebView from loading the URL itself; false lets it load
                // normally.
                return DeepLink.execute(getActivity(), urlString);
            }

            @Override
            public void onPageStarted(WebView view, String urlString, Bitmap icon)
            {
                Uri url = Uri.parse(urlString);

                // A "close" host tears down the WebView, then pops the back stack on large tablets
                // or finishes the activity elsewhere; nothing happens if the fragment has no
                // activity.
                if ("close".equals(url.getHost())){

                    Activity activity = getActivity();

                    if(null != activity)
                    {
                        webView.destroy();

                        if (Config.isLargeTablet()){
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        else{
                            activity.finish();
                        }
                    }

                }

            }

        });
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true only when the WebView had history to go back through; false leaves the back
        // press to the caller.
        if(webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return false;
    }
}
