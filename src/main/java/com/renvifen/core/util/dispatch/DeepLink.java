/*
 * Turns a URL string into a LinkAction and runs it. App-scheme URLs are first rewritten so that
 * their host becomes the first path segment, which Action resolves to a handler class. The handler
 * then runs inside the current BaseActivity, or its intent is started.
 */
package com.renvifen.core.util.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvifen.core.Intents;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;

import java.lang.reflect.InvocationTargetException;

public class DeepLink {

    private Uri uri;

    /**
     * Intent extra key that carries the original, unrewritten URL string.
     */
    public static final String KEY_URI = DeepLink.class.getCanonicalName() + ".key_uri";

    private DeepLink(String url) {
        this(Uri.parse(url));
    }

    private DeepLink(Uri uri) {
        this.uri = uri;
        // For the two app schemes, e.g. "<scheme>://store?x=1" becomes
        // "<scheme>://deeplink/store?x=1", so path segment 0 is "store"; other schemes keep their
        // own path.
        if (Config.BUNDLE_URL_SCHEME.equals(uri.getScheme()) || Config.GAME_URL_SCHEME.equals(uri.getScheme())) {
            this.uri = new Uri.Builder().scheme(uri.getScheme()).authority("deeplink").appendPath(uri.getHost()).encodedQuery(uri.getQuery()).build();
        }
    }

    public boolean isSupported() {
        try {
            // Any failure, such as an empty path, a null segment or an unknown name, counts as
            // unsupported.
            Action.fromString(uri.getPathSegments().get(0));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public LinkAction getAction() {
        LinkAction action = null;
        try {
            // Expects isSupported() to be true, since an empty path's IndexOutOfBoundsException is
            // not caught here; null means the handler could not be built.
            Action type = Action.fromString(uri.getPathSegments().get(0));
            action = type.newLinkAction(uri);
        } catch (IllegalArgumentException
                | InvocationTargetException
                | NoSuchMethodException
                | InstantiationException
                | IllegalAccessException e) {
        }

        return action;
    }

  /**
   * Returns whether the link was recognised, not whether it succeeded; a recognised link whose
   * handler failed still opens the home view.
   */
  public static boolean execute(Activity activity, String url) {
    DeepLink deepLink = new DeepLink(url);
    boolean supported = deepLink.isSupported();
    if (supported) {
      LinkAction action = deepLink.getAction();

      final Intent intent;
      if (action != null) {
        // Runs in place only when the handler overrides prefersRedirect to false; the default is
        // true.
        if (activity instanceof BaseActivity && !action.prefersRedirect()) {
          action.execute((BaseActivity) activity);
          return supported;
        } else {
          intent = action.toIntent();
        }
      } else {
        intent = new Intents.Builder("home.VIEW").toIntent();
      }

      intent.putExtra(KEY_URI, url);
      activity.startActivity(intent);
    }
    return supported;
  }

  public static DeepLink get(String url) {
    return new DeepLink(url);
  }
}
