// Stand-in for Urban Airship's JavaScript bridge: page script runs a registered action by name with
// JSON-encoded arguments.
package com.urbanairship.js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.urbanairship.actions.ActionService;
import com.urbanairship.actions.Situation;
import com.urbanairship.richpush.RichPushMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UAJavascriptInterface {
    private final WebView webView;

    public UAJavascriptInterface(WebView webView, RichPushMessage message) {
        this.webView = webView;
    }

    public UAJavascriptInterface(WebView webView) {
        this(webView, null);
    }

    /** The stand-in's pages wait for no result, so callbackKey is not answered. */
    @JavascriptInterface
    public void actionCall(String actionName, String encodedArguments, String callbackKey) {
        try {
            Object value = encodedArguments == null ? JSONObject.NULL : new JSONTokener(encodedArguments).nextValue();
            String payload = new JSONObject().put(actionName, value).toString();
            ActionService.runActionsPayload(webView.getContext(), payload, Situation.WEB_VIEW_INVOCATION, null);
        } catch (JSONException e) {
            android.util.Log.e("UAJavascriptInterface", "Bad arguments for " + actionName, e);
        }
    }
}
