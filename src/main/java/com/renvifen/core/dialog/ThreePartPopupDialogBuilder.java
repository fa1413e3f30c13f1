/*
 * Assembles a vertical popup from an optional header text, a body view of type T and an optional
 * footer, on top of RootDialogBuilder. The configuration methods only store values; show calls
 * createContentView, which builds the views in header, body, footer order, then onBuilt, which
 * notifies registered listeners, before the dialog appears. Callers and listeners drive the shown
 * dialog through one shared dialogInterface, which reads the body view set during the build and
 * the dialog field inherited from the parent.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of three stacked parts: a header, a body view of type T and a footer.
 */
public class ThreePartPopupDialogBuilder<T extends View> extends RootDialogBuilder {

    /**
     * Handle passed to listeners; its body view stays null until the dialog is built.
     */
    public interface ThreePartDialogInterface<T extends View> {
        T getBodyView();

        void dismiss();
    }

    public interface DialogOnClickListener<T extends View> {
        void onClick(View view, ThreePartDialogInterface<T> dialog);
    }

    public interface OnThreePartDialogBuiltListener<T extends View> {
        void onBuilt(ThreePartDialogInterface<T> dialog);
    }

    private CharSequence headerText;
    /**
     * Zero means no layout was set, which createBodyView treats as no body.
     */
    private int bodyLayoutId;
    /**
     * Set during createContentView, and left null when there is no layout and no override.
     */
    private T bodyView;
    /**
     * Holds one view only; each setFooterView or withFooterButton call replaces the previous
     * footer.
     */
    private View footerView;
    /**
     * Called in registration order; a listener registered twice is called twice.
     */
    private final List<OnThreePartDialogBuiltListener<T>> builtListeners = new ArrayList<OnThreePartDialogBuiltListener<T>>();

    private final ThreePartDialogInterface<T> dialogInterface = new ThreePartDialogInterface<T>() {
        @Override
        public T getBodyView() {
            return bodyView;
        }

        @Override
        public void dismiss() {
            // Guards calls made before show, while the parent's dialog field is still null.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    public ThreePartPopupDialogBuilder(Activity activity) {
        super(activity);
    }

    public ThreePartPopupDialogBuilder<T> withDefaultHeader(CharSequence text) {
        headerText = text;
        return this;
    }

    public ThreePartPopupDialogBuilder<T> withDefaultHeader(int textId) {
        return withDefaultHeader(getActivity().getText(textId));
    }

    /**
     * The body is inflated from the layout when the dialog is built.
     */
    public ThreePartPopupDialogBuilder<T> setBodyView(int layoutId) {
        bodyLayoutId = layoutId;
        return this;
    }

    public ThreePartPopupDialogBuilder<T> setFooterView(View footerView) {
        this.footerView = footerView;
        return this;
    }

    /**
     * A footer of one button with the text, which calls the listener.
     */
    public ThreePartPopupDialogBuilder<T> withFooterButton(CharSequence text, final DialogOnClickListener<T> listener) {
        // The button is made right away with the activity as context, not at build time, so a
        // later footer call discards it.
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, dialogInterface);
            }
        });
        return setFooterView(button);
    }

    public ThreePartPopupDialogBuilder<T> withFooterButton(int textId, DialogOnClickListener<T> listener) {
        return withFooterButton(getActivity().getText(textId), listener);
    }

    public ThreePartPopupDialogBuilder<T> registerOnBuiltListener(OnThreePartDialogBuiltListener<T> listener) {
        builtListeners.add(listener);
        return this;
    }

    /**
     * Controls the dialog once it is shown.
     */
    public ThreePartDialogInterface<T> getInterface() {
        return dialogInterface;
    }

    /**
     * The body when no layout was set; ListBodyDialogBuilder makes its list here.
     */
    @SuppressWarnings("unchecked")
    protected T createBodyView(LinearLayout parent) {
        // The parent is passed only for layout parameters and the view is not attached here;
        // createContentView adds it with its own parameters. The cast is unchecked, so the
        // layout's root view has to be a T.
        return bodyLayoutId == 0 ? null : (T) LayoutInflater.from(getActivity()).inflate(bodyLayoutId, parent, false);
    }

    @Override
    protected View createContentView() {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (headerText != null) {
            TextView header = new TextView(getActivity());
            header.setText(headerText);
            // Twelve density-independent pixels turned into pixels: at density 2.0 this gives 24
            // px on each side, at 1.5 it gives 18.
            int padding = (int) (12 * getActivity().getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding);
            root.addView(header);
        }
        // Called once per build; subclasses override it to supply their own body.
        bodyView = createBodyView(root);
        if (bodyView != null) {
            // A height of 0 with weight 1 makes the body take whatever space the header and footer
            // leave.
            root.addView(bodyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (footerView != null) {
            root.addView(footerView);
        }
        return root;
    }

    @Override
    protected void onBuilt() {
        // Runs after setContentView, so getBodyView already returns the built body when each
        // listener is called.
        for (OnThreePartDialogBuiltListener<T> listener : builtListeners) {
            listener.onBuilt(dialogInterface);
        }
    }
}
