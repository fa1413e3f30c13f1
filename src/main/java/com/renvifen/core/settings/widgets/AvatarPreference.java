package com.renvifen.core.settings.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvifen.core.util.Utils;

/**
 * A preference showing the user's picture at its end. The image view exists from construction, so
 * a picture can be loaded into it before the preference is first shown.
 */
public class AvatarPreference extends Preference {

    private final ImageView avatarImageView;

    public AvatarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatarImageView = new ImageView(context);
        int size = Utils.pixelsFromDp(48);
        avatarImageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public ImageView getAvatarImageView() {
        return avatarImageView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null && avatarImageView.getParent() != widgetFrame) {
            if (avatarImageView.getParent() != null) {
                ((ViewGroup) avatarImageView.getParent()).removeView(avatarImageView);
            }
            widgetFrame.addView(avatarImageView);
            widgetFrame.setVisibility(View.VISIBLE);
        }
    }
}
