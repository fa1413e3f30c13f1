// Stand-in for Urban Airship's rich-message web view: shows an inbox message (its title, as the
// stand-in holds no message bodies) with the JavaScript bridge its UAWebViewClient makes.
package com.urbanairship.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.urbanairship.richpush.RichPushMessage;

public class RichPushMessageWebView extends WebView {
    private WebViewClient client;
    private RichPushMessage currentMessage;

    public RichPushMessageWebView(Context context) {
        super(context);
    }

    public RichPushMessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        this.client = client;
    }

    public RichPushMessage getCurrentMessage() {
        return currentMessage;
    }

    public void loadRichPushMessage(RichPushMessage message) {
        currentMessage = message;
        if (message == null) {
            return;
        }
        getSettings().setJavaScriptEnabled(true);
        if (client instanceof UAWebViewClient) {
            addJavascriptInterface(((UAWebViewClient) client).createNewJavascriptInterface(this, message), "UAirship");
        }
        // Shows only the message title; Urban Airship's view loads the message body from its
        // server.
        String title = message.getTitle() == null ? "" : TextUtils.htmlEncode(message.getTitle());
        loadDataWithBaseURL(null, "<html><body><p>" + title + "</p></body></html>", "text/html", "utf-8", null);
    }
}
