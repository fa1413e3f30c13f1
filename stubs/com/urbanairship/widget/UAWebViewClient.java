// Stand-in for Urban Airship's web view client: links "uairship://run-actions?name=<json>" and
// "uairship://run-basic-actions?name=<text>" run the named actions; the JavaScript bridge it makes is
// added by RichPushMessageWebView. Subclasses may replace the bridge or hook the runs.
package com.urbanairship.widget;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionService;
import com.urbanairship.actions.Situation;
import com.urbanairship.js.UAJavascriptInterface;
import com.urbanairship.richpush.RichPushMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UAWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!"uairship".equals(uri.getScheme())) {
            return false;
        }
        Map<String, List<String>> actionValues = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            actionValues.put(name, uri.getQueryParameters(name));
        }
        RichPushMessage message = view instanceof RichPushMessageWebView ? ((RichPushMessageWebView) view).getCurrentMessage() : null;
        if ("run-actions".equals(uri.getHost())) {
            runActions(actionValues, message);
        } else if ("run-basic-actions".equals(uri.getHost())) {
            runBasicActions(actionValues, message);
        }
        return true;
    }

    protected UAJavascriptInterface createNewJavascriptInterface(WebView webView, RichPushMessage message) {
        return new UAJavascriptInterface(webView, message);
    }

    protected UAJavascriptInterface createNewJavascriptInterface(WebView webView) {
        return new UAJavascriptInterface(webView);
    }

    /** Values are JSON. */
    protected void runActions(Map<String, List<String>> actionValues, RichPushMessage message) {
        // message is ignored here; Urban Airship's client passes the current message along to the
        // actions it runs.
        run(actionValues, true);
    }

    /** Values are plain strings. */
    protected void runBasicActions(Map<String, List<String>> actionValues, RichPushMessage message) {
        run(actionValues, false);
    }

    private static void run(Map<String, List<String>> actionValues, boolean json) {
        for (Map.Entry<String, List<String>> action : actionValues.entrySet()) {
            for (String value : action.getValue()) {
                try {
                    Object decoded = json ? new JSONTokener(value).nextValue() : value;
                    String payload = new JSONObject().put(action.getKey(), decoded).toString();
                    ActionService.runActionsPayload(UAirship.getApplicationContext(), payload, Situation.WEB_VIEW_INVOCATION, null);
                } catch (JSONException e) {
                    android.util.Log.e("UAWebViewClient", "Bad value for " + action.getKey() + ": " + value, e);
                }
            }
        }
    }
}
