package com.renvifen.core.util.dispatch;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public class RedirectLink extends LinkAction {


    public RedirectLink(Action action, Map<String, String> params) {
        super(action, params);
    }

    @Override
    public Intent toIntent() {
        String target = params.get("target");

        if (target == null) {
          target = params.get("url");
        }

        // With neither, there is no page to open, and the link leads home.
        if (target == null) {
          return super.toIntent();
        }

        String url = Uri.decode(target);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
