package com.renvifen.core.settings.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * An edit-text preference whose value lives on the server, not in the preferences: its summary
 * shows the current value, and the dialog opens with that value to be changed.
 */
public class UpdatableEditTextPreference extends EditTextPreference {

    public UpdatableEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        CharSequence summary = getSummary();
        getEditText().setText(summary != null ? summary : "");
        getEditText().setSelection(getEditText().length());
    }
}
