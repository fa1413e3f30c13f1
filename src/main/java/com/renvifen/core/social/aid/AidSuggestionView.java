/*
 * Shows one FBContact as a list row with an avatar, a name and a check image. The child views are
 * looked up once in onFinishInflate, so setModel and setActivated work only after the row has been
 * inflated from its layout. setModel loads the contact's picture URL into the avatar through
 * AvatarSetter and writes the name. setActivated swaps the check image to match the activated
 * state, and ViewProvider tells the adapter library which layout to inflate.
 */
package com.renvifen.core.social.aid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.core.util.AvatarSetter;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class AidSuggestionView extends LinearLayout implements Populatable<FBContact>
{
    private static final String TAG = AidSuggestionView.class.getCanonicalName();

    private ImageView avatar;
    private TextView textView;
    private ImageView button;
    private FBContact facebookContact;


    public AidSuggestionView(Context context) {
        super(context);
    }

    public AidSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.avatar);
        textView = (TextView) findViewById(R.id.textView);
        // The button id comes from the Facebook library's R class, not the app's R, so the row
        // layout must declare the check image with that id.
        button = (ImageView) findViewById(com.facebook.android.R.id.button);
    }

    @Override
    public void setModel(FBContact item) {
        facebookContact = item;
        new AvatarSetter(avatar)
            .fromUrl(item.getPictureUrl())
            .set();
        String title = facebookContact.getName();
        textView.setText(title);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // The super call runs first so the View's own activated state stays in step; true shows
        // the filled check and false the blank circle.
        if(activated) {
            getButton().setImageResource(R.drawable.circle_check_indicator);
        } else {
            getButton().setImageResource(R.drawable.circle_check_indicator_blank);
        }
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getButton() {
        return button;
    }

    /**
     * Both methods return the same single row layout, so every FBContact gets the same kind of
     * row.
     */
    public static class ViewProvider extends ModelDrivenPopulatableProvider<FBContact,AidSuggestionView> {
        @Override
        protected List<Integer> defineLayouts() {
            return Arrays.asList(R.layout.view_list_row_aid_suggestion);
        }

        @Override
        public int getLayout(FBContact item) {
            return R.layout.view_list_row_aid_suggestion;
        }
    }
}
