// Stand-in for Facebook SDK 3's WebDialog and its requests (invite) dialog: a local dialog showing the
// message with Send and Cancel. Send completes with a request id made locally and each recipient of
// the comma-separated "to" as "to[i]"; Cancel, Back or an outside tap report
// FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.Random;

public class WebDialog extends Dialog {
    private final OnCompleteListener listener;
    private boolean completed;

    private WebDialog(Context context, String message, final String to, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        setTitle("Send a request");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                values.putString("request", String.valueOf(new Random().nextLong() & Long.MAX_VALUE));
                String[] recipients = to == null ? new String[0] : to.split(",");
                for (int i = 0; i < recipients.length; i++) {
                    values.putString("to[" + i + "]", recipients[i]);
                }
                complete(values, null);
            }
        });
        layout.addView(send);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled request"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (!completed) {
            completed = true;
            dismiss();
            if (listener != null) {
                listener.onComplete(values, error);
            }
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private String message;
        private String to;
        private OnCompleteListener listener;

        /**
         * The session and the parameters bundle are dropped, so only setMessage and setTo reach
         * the dialog. The SDK sends the bundle's parameters, with the session's token, to its web
         * dialog.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
        }

        public RequestsDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public RequestsDialogBuilder setTo(String to) {
            this.to = to;
            return this;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, message, to, listener);
        }
    }
}
