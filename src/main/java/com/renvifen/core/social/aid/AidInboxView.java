/*
 * Row view for the aid inbox and suggestion lists, showing a contact's avatar, name and subtitle,
 * plus a button whose label depends on the row's mode. The providers supply the shared row layout
 * and, in reset, set the button text and mode. setModel reads that mode to choose the subtitle, so
 * a row bound before any reset has set its mode shows the needs-aid text.
 */
package com.renvifen.core.social.aid;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.util.AvatarSetter;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class AidInboxView extends ShadowedLinearLayout implements Populatable<FBContact> {

    private static final String TAG = AidInboxView.class.getCanonicalName();
    private ImageView avatar;
    private TextView textView;
    private Button button;
    /**
     * Stays null until a provider's reset sets it. Any value other than ACCEPTED, including null,
     * yields the needs-aid subtitle.
     */
    private Mode mode;
    private FBContact facebookContact;

    /**
     * Requested and suggested rows share the REQUESTED mode and the help-and-ask label.
     */
    public static class RequestedViewProvider extends BaseSuggestedViewProvider<RequestedDto> {}
    public static class SuggestedViewProvider extends BaseSuggestedViewProvider<FBContact> {}
    public static class AcceptedViewProvider extends ViewProvider<AcceptedDto> {
        @Override
        public AidInboxView reset(AidInboxView view) {
            // The text and mode are rewritten only when the mode changes, so a reused row that is
            // already ACCEPTED is returned untouched.
            if (view.getMode() != Mode.ACCEPTED) {
                view.getButton().setText(R.string.fragment_aid_button_accept_and_thank);
                view.setMode(Mode.ACCEPTED);
            }
            return view;
        }
    }

    private static class BaseSuggestedViewProvider<T extends FBContact> extends ViewProvider<T> {
        @Override
        public AidInboxView reset(AidInboxView view) {
            if (view.getMode() != Mode.REQUESTED) {
                view.getButton().setText(R.string.fragment_aid_button_help_and_ask);
                view.setMode(Mode.REQUESTED);
            }
            return view;
        }
    }

    /**
     * Base provider: every model uses the same layout, and reset returns the view unchanged.
     */
    public static class ViewProvider<T extends FBContact> extends ModelDrivenPopulatableProvider<T, AidInboxView> {

        @Override
        public AidInboxView reset(AidInboxView view) {
            return view;
        }

        @Override
        protected List<Integer> defineLayouts() {
            return Arrays.asList(R.layout.view_list_row_aid_inbox_item);
        }

        @Override
        public int getLayout(T model) {
            return R.layout.view_list_row_aid_inbox_item;
        }

    }

    private static enum Mode { ACCEPTED, REQUESTED }

    public AidInboxView(Context context) {
        super(context);
    }

    public AidInboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidInboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up once after inflation, and setModel and the getters rely on
        // these references. The button id comes from the Facebook SDK's resources, so the row
        // layout must use that id.
        avatar = (ImageView) findViewById(R.id.avatar);
        textView = (TextView) findViewById(R.id.textView);
        button = (Button) findViewById(com.facebook.android.R.id.button);
    }

    @Override
    public void setModel(FBContact contact) {
        this.facebookContact = contact;

        new AvatarSetter(avatar).fromUrl(contact.getPictureUrl()).set();

        String title = facebookContact.getName();
        // The subtitle follows the current mode: ACCEPTED shows the sent-you-aid string, and every
        // other case shows the needs-aid string.
        String subtitle = (mode == Mode.ACCEPTED) ? Settings.getMutableString(R.string.framgnet_aid_sent_you_aid) : Settings.getMutableString(R.string.fragment_aid_needs_aid);

        TitleSubtitle ts = new TitleSubtitle(title, subtitle);
        ts.applySpan(new RelativeSizeSpan(1.4f), null);
        ts.applySpan(new StyleSpan(Typeface.BOLD), null);
        textView.setText(ts.getText());

    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getTextView() {
        return textView;
    }

    public Button getButton() {
        return button;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

}
