/*
 * Shows a promo step as a dimmed dialog built from a content zip. run reads config.json and the
 * step's own folder of PNGs, then places the background, the buttons and an optional embedded
 * YouTube player at absolute positions. Coordinates in the config are in a 320x480 design space
 * and are all multiplied by one scale factor, so the layout keeps its proportions. Closing the
 * dialog by button or back key reports completion through stepCompleteHandler. Buttons without a
 * pressed image share this object as their touch listener, which tints the image while it is held.
 */
package com.renvifen.core.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoStepModal extends PromoStep implements View.OnTouchListener {

    /**
     * Multiplies each colour channel by 0xCC (about 80%) and adds 1 to the blue channel. This
     * darkens a button image to show it is pressed when no pressed PNG exists.
     */
    private static final ColorFilter PRESSED_FILTER = new LightingColorFilter(0xFFCCCCCC, 0x00000001);

    /*
     * PromoStep overrides
     */

    @Override
    public void load() throws ExceptionPromo {
        // The zip that run opens through getContentUrlZipFile is handled by PromoStep's
        // content-URL helpers; load, clear and verify only delegate to them.
        loadContentUrl();
    }

    @Override
    public void clear() throws ExceptionPromo {
        clearContentUrl();
    }

    @Override
    public void verify() throws ExceptionPromo {
        verifyContentUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void run(PromoMessage promoMessage, Activity activity) throws ExceptionPromo {
        // Both are declared outside the try so the finally block can reach them. stream is
        // reassigned for each zip entry read below, and the finally block closes whichever one it
        // refers to last.
        ZipFile zipFile = null;
        InputStream stream = null;
        try {
            zipFile = getContentUrlZipFile();
            ZipEntry configEntry = zipFile.getEntry("config.json");
            if (configEntry == null) {
                throw new ExceptionPromo("Can't find config.json");
            }
            stream = zipFile.getInputStream(configEntry);
            String configString = IOUtils.toString(stream);
            // The whole config is parsed, but only steps.<name> is used, where name is this step's
            // name. A missing key throws JSONException, which is rethrown below as ExceptionPromo.
            JSONObject stepConfig = new JSONObject(configString).getJSONObject("steps").getJSONObject(name);

            // Each step keeps its images in a folder named after the step; for example, a step
            // named intro reads intro/background.png.
            ZipEntry backgroundEntry = zipFile.getEntry(String.format("%s/background.png", name));
            if (backgroundEntry == null) {
                throw new ExceptionPromo(String.format("Can't find %s/background.png", name));
            }
            stream = zipFile.getInputStream(backgroundEntry);
            final Drawable backgroundDrawable = Drawable.createFromStream(stream, "");

            // dimensions is a two-element JSON array [width, height] in design units, such as
            // [300, 400].
            PointF backgroundDimensions = getPointFromJsonObject(stepConfig, "dimensions");

            JSONObject stepSettings = null;
            boolean closeButtonEnabled = true;
            // settings is optional. If settings or closeButtonEnabled is absent, the JSONException
            // is swallowed and the close button stays enabled. transitionStyle is read only after
            // closeButtonEnabled and its value is not kept, so a missing transitionStyle changes
            // nothing.
            try {
                stepSettings = stepConfig.getJSONObject("settings");
                closeButtonEnabled = stepSettings.getBoolean("closeButtonEnabled");
                stepSettings.getString("transitionStyle");
            } catch (JSONException e) {
            }

            List<DialogButton> buttons = new ArrayList<>();
            // buttons is required. Each key whose value is an object becomes a button, and keys
            // with other values are skipped. A button named play needs <step>/play.png, while
            // <step>/playPress.png is optional.
            JSONObject buttonsConfigs = stepConfig.getJSONObject("buttons");
            Iterator<?> iterator = buttonsConfigs.keys();
            while (iterator.hasNext()) {
                String buttonName = (String)iterator.next();
                if (buttonsConfigs.get(buttonName) instanceof JSONObject) {
                    JSONObject buttonConfig = (JSONObject)buttonsConfigs.get(buttonName);
                    DialogButton dialogButton = new DialogButton();
                    dialogButton.name = buttonName;
                    dialogButton.dimensions = getPointFromJsonObject(buttonConfig, "dimensions");
                    dialogButton.position = getPointFromJsonObject(buttonConfig, "position");
                    ZipEntry buttonEntry = zipFile.getEntry(String.format("%s/%s.png", name, dialogButton.name));
                    if (buttonEntry == null) {
                        throw new ExceptionPromo(String.format("Can't find %s/%s.png", name, dialogButton.name));
                    }
                    stream = zipFile.getInputStream(buttonEntry);
                    dialogButton.normal = Drawable.createFromStream(stream, "");
                    // A missing pressed image throws an ExceptionPromo that is caught right here.
                    // pressed then stays null, and the button later falls back to the tint applied
                    // in onTouch.
                    try {
                        buttonEntry = zipFile.getEntry(String.format("%s/%sPress.png", name, dialogButton.name));
                        if (buttonEntry == null) {
                            throw new ExceptionPromo(String.format("Can't find %s/%sPress.png", name, dialogButton.name));
                        }
                        stream = zipFile.getInputStream(buttonEntry);
                        dialogButton.pressed = Drawable.createFromStream(stream, "");
                    } catch (ExceptionPromo e) {
                        // the pressed image is optional
                    }
                    buttons.add(dialogButton);
                }
            }

            // Gets the screen size in pixels. Display.getSize exists from API 13; older devices
            // fall back to DisplayMetrics.
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                size.x = metrics.widthPixels;
                size.y = metrics.heightPixels;
            }
            PointF screenSize = new PointF(size);
            // Fits the 320x480 design space onto the screen without distortion by taking the
            // smaller ratio. For example, a 1080x1920 screen gives min(3.375, 4.0) = 3.375, so a
            // 300x400 background becomes a 1012x1350 window.
            final float scale = Math.min(screenSize.x/320f, screenSize.y/480f);

            // Uses a translucent theme with no title, centred and dimmed to 70% behind. The window
            // is sized to the scaled background, not to the screen.
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            windowParams.gravity = Gravity.CENTER;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            windowParams.dimAmount = 0.7f;
            windowParams.width = (int)(backgroundDimensions.x * scale);
            windowParams.height = (int)(backgroundDimensions.y * scale);

            // AbsoluteLayout lets every child sit at its scaled config offset, and the background
            // image covers the whole window-sized layout.
            AbsoluteLayout layout = new AbsoluteLayout(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackground(backgroundDrawable);
            } else {
                //noinspection deprecation
                layout.setBackgroundDrawable(backgroundDrawable);
            }

            for (DialogButton button : buttons) {
                ImageButton imageButton = new ImageButton(activity);
                imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                // Size and offset use the same factor as the window. For example, position [20,
                // 380] at scale 3.375 lands at (67, 1282) after truncation.
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int)(button.dimensions.x*scale), (int)(button.dimensions.y*scale), (int)(button.position.x*scale), (int)(button.position.y*scale));
                imageButton.setLayoutParams(params);
                // With a pressed image, a StateListDrawable swaps the images. The empty state set
                // is added last because the first matching state wins. Without a pressed image,
                // onTouch tints the normal image instead.
                if (button.pressed != null) {
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[] {android.R.attr.state_pressed}, button.pressed);
                    drawable.addState(new int[] {}, button.normal);
                    imageButton.setImageDrawable(drawable);
                } else {
                    imageButton.setImageDrawable(button.normal);
                    imageButton.setOnTouchListener(this);
                }
                // Clearing the default button background and padding makes the image fill exactly
                // the scaled bounds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageButton.setBackground(null);
                } else {
                    //noinspection deprecation
                    imageButton.setBackgroundDrawable(null);
                }
                imageButton.setPadding(0, 0, 0, 0);
                // The tag carries the button name into the click handler, which dismisses the
                // dialog and reports that name as the outcome of the step.
                imageButton.setTag(button.name);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        stepCompleteHandler.stepComplete(activity, (String) view.getTag());
                    }
                });
                layout.addView(imageButton);
            }

            boolean hasVideo = true;
            JSONObject youtubeConfig = null;
            // The youtube block is optional, and its absence is detected by the JSONException from
            // getJSONObject. Its dimensions and position go through the scaling overload, so they
            // are already in pixels.
            try {
                youtubeConfig = stepConfig.getJSONObject("youtube");
            } catch (JSONException e) {
                hasVideo = false;
            }
            if (hasVideo) {
                PointF videoDimensions = getPointFromJsonObject(youtubeConfig, "dimensions", scale);
                PointF videoPosition = getPointFromJsonObject(youtubeConfig, "position", scale);
                // cue is the video identifier placed into the embed URL.
                String videoIdentifier = youtubeConfig.getString("cue");

                // Requests hardware acceleration for the dialog window, which hosts the WebView
                // playing the video.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                WebView webView = new WebView(activity);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // With a WebViewClient set, page navigations load inside this WebView and are not
                // handed to another app.
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(new WebChromeClient());

                StringBuilder html = new StringBuilder();
                html.append("<html><body>")
                    .append("<iframe type=\"text/html\"")
                    .append("width=\"").append((int)videoDimensions.x).append('"')
                    .append("height=\"").append((int)videoDimensions.y).append('"')
                    .append("frameborder=\"0\"")
                    .append("src=\"http://www.youtube.com/embed/").append(videoIdentifier).append("?autoplay=1&controls=0&modestbranding=1&rel=0&showinfo=0").append('"')
                    .append("</iframe>")
                    .append("</body></html>");
                webView.loadDataWithBaseURL("", html.toString(), "text/html", "utf-8", "");
                webView.setLayoutParams(new AbsoluteLayout.LayoutParams((int)videoDimensions.x, (int)videoDimensions.y, (int)videoPosition.x, (int)videoPosition.y));

                layout.addView(webView);
            }

            // Copied into a final local so the anonymous key listener can read it.
            final boolean closeButtonEnabledFinalValue = closeButtonEnabled;
            // When the close button is enabled, back completes the step on key-up without a button
            // name, and returning false lets the dialog's default back handling run. When it is
            // disabled, every back event is consumed, so only a config button can end the step.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // if it's a back button
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // if close buttons is enabled, run the step complete handler
                        if (closeButtonEnabledFinalValue) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                stepCompleteHandler.stepComplete(activity);
                            }
                        } else {
                            // else the user needs to press a button
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Content is set only after all children are added, and then shown. Any exception
            // thrown before this point means no dialog appears.
            dialog.setContentView(layout);
            dialog.show();
        } catch (IOException e) {
            // IO and JSON failures are rethrown as ExceptionPromo, keeping only the message.
            throw new ExceptionPromo(e.getLocalizedMessage());
        } catch (JSONException e) {
            throw new ExceptionPromo(e.getLocalizedMessage());
        } finally {
            // An IOException while closing is swallowed, so it never replaces the outcome of the
            // try block.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /*
     * Heavy lifting
     */

    private PointF getPointFromJsonObject(JSONObject object, String key) throws JSONException {
        // Reads a [x, y] JSON array. getInt truncates fractional values, and a missing key or
        // fewer than two elements throws JSONException.
        JSONArray array = object.getJSONArray(key);
        int x = array.getInt(0);
        int y = array.getInt(1);
        return new PointF(x, y);
    }

    /**
     * Works like the two-argument form, then multiplies by scale; for example, [160, 90] at 2.0
     * gives (320, 180).
     */
    private PointF getPointFromJsonObject(JSONObject object, String key, float scale) throws JSONException {
        PointF point = getPointFromJsonObject(object, key);
        point.x = point.x * scale;
        point.y = point.y * scale;
        return point;
    }

    /*
     * On Touch progmatic state list stuff
     */

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only buttons without a pressed image get this listener. Returning false leaves the event
        // to the button, so its click listener still fires.
        ImageButton button = (ImageButton)view;
        Drawable drawable = button.getDrawable();
        if (drawable != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                drawable.setColorFilter(PRESSED_FILTER);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                drawable.setColorFilter(null);
            }
        }
        return false;
    }

    /*
     * Button described by the step config
     */

    private class DialogButton {
        /**
         * One button parsed from the config. dimensions and position stay in design units until
         * run scales them, and pressed stays null when no <name>Press.png exists.
         */
        String name;
        Drawable normal;
        Drawable pressed = null;
        PointF dimensions;
        PointF position;
    }
}
