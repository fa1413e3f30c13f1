/*
 * Shows one contact row with name, avatar, subtext and a selection checkmark, and implements
 * Checkable so a list can track selection. Child views are looked up in onFinishInflate, so every
 * setter needs the view inflated from a layout holding those ids. The nested provider resets each
 * row's subtext and disabled text, and setModel fills in the name and avatar.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.invite.contacts.Contact;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.widgets.ShadowedRelativeLayout;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class ContactView extends ShadowedRelativeLayout implements Checkable, Populatable<Contact> {
    private static final String TAG = ContactView.class.getCanonicalName();

    private ImageView avatar;
    private TextView name;
    private TextView extraText;
    private ImageView selectedCheckmark;

    /**
     * Selection is tracked apart from the checkmark, since setEnabled(false) can hide the mark
     * without clearing this flag.
     */
    private boolean checked;

    /**
     * Shown in place of the subtext when the row is disabled. It is null until setDisabledText is
     * called.
     */
    private String disabledText;

    public ContactView(Context context) {
        super(context);
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.profilePicture);
        name = (TextView) findViewById(R.id.nameText);
        extraText = (TextView) findViewById(R.id.extraText);
        selectedCheckmark = (ImageView) findViewById(R.id.selected_checkmark);
    }

    @Override
    public void setModel(final Contact model) {
        name.setText(model.getName());
        // For WBContact, the RenviFen id is also passed to the avatar loader.
        if (model instanceof WBContact) {
            Avatars.setAvatar(avatar, model.getPictureUrl(), ((WBContact) model).getRenviFenId());
        } else {
            Avatars.setAvatar(avatar, model.getPictureUrl());
        }
    }

    public void setDisabledText(final String text) {
        this.disabledText = text;
    }

    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;
        if (checked) {
            selectedCheckmark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkmark's space, so the row layout doesn't
            // shift when selection changes.
            selectedCheckmark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public void setSubtext(final String text) {
        extraText.setText(text);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Disabling hides the checkmark and replaces the subtext. Re-enabling restores neither, so
        // callers must call setChecked and setSubtext again.
        if (!enabled) {
            selectedCheckmark.setVisibility(View.INVISIBLE);
            extraText.setText(disabledText);
        }
    }

    @Override
    public void setActivated(final boolean activated) {
        super.setActivated(activated);
    }

    public static class ContactViewProvider<T extends Contact> extends ModelDrivenPopulatableProvider<T, ContactView> {
        private final String text;
        private final String disabledText;

        public ContactViewProvider(final String text) {
            this.text = text;
            // With this constructor disabledText is null, so reset() sets each row's disabled text
            // to null.
            this.disabledText = null;
        }

        @Override
        public ContactView reset(ContactView view) {
            view.setSubtext(text);
            view.setDisabledText(disabledText);
            return view;
        }

        @Override
        protected List<Integer> defineLayouts() {
            return Arrays.asList(R.layout.view_list_row_contact);
        }

        @Override
        public int getLayout(T item) {
            return R.layout.view_list_row_contact;
        }
    }
}
