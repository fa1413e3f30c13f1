/*
 * Builds a popup whose body is a multiple-choice list of models, on top of the three-part builder.
 * The with-methods only store the list, row provider and item click listener; the parent calls
 * createBodyView while it builds the content view, and the list view and adapter are made then
 * from whatever was stored. Footer and built listeners are wrapped, so callers receive
 * listInterface, which forwards body and dismiss to the parent's interface and adds the checked
 * models.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A three-part popup whose body lists models, one row each from the provider. Rows can be
 * checked; getSelected gives the checked models.
 */
public class ListBodyDialogBuilder<E> extends ThreePartPopupDialogBuilder<ModelDrivenListView<E>> {

    /**
     * Adds the checked models to the controls the parent's interface already gives.
     */
    public interface ListBodyDialogInterface<E> extends ThreePartDialogInterface<ModelDrivenListView<E>> {
        List<E> getSelected();
    }

    public interface ListBodyDialogOnClickListener<E> {
        void onClick(View view, ListBodyDialogInterface<E> dialog);
    }

    public interface OnListBodyDialogBuiltListener<E> {
        void onBuilt(ListBodyDialogInterface<E> dialog);
    }

    /**
     * Starts empty, so the adapter gets a non-null list when withList is never called.
     */
    private List<? extends E> list = new ArrayList<E>();
    /**
     * Has no default; the adapter receives whatever is set here at the moment the body is made.
     */
    private ModelDrivenViewProvider<? super E, ? extends View> provider;
    /**
     * Optional; it is attached to the list view only when non-null.
     */
    private ItemAwareOnItemClickListener<E> listener;

    /**
     * One instance for the builder's whole life, handed to every wrapped listener; each call
     * resolves through getInterface at call time, so it sees the body made during show.
     */
    private final ListBodyDialogInterface<E> listInterface = new ListBodyDialogInterface<E>() {
        @Override
        public List<E> getSelected() {
            // The checked state lives on the list view, which exists only after the dialog is
            // built; before show the parent's body view is still null.
            return getBodyView().getSelected();
        }

        @Override
        public ModelDrivenListView<E> getBodyView() {
            return getInterface().getBodyView();
        }

        @Override
        public void dismiss() {
            getInterface().dismiss();
        }
    };

    public ListBodyDialogBuilder(Activity activity) {
        super(activity);
    }

    /**
     * Stores the reference without copying it; the list reaches the adapter only when show builds
     * the body.
     */
    public ListBodyDialogBuilder<E> withList(List<? extends E> list) {
        this.list = list;
        return this;
    }

    public ListBodyDialogBuilder<E> withProvider(ModelDrivenViewProvider<? super E, ? extends View> provider) {
        this.provider = provider;
        return this;
    }

    public ListBodyDialogBuilder<E> withListener(ItemAwareOnItemClickListener<E> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Overridden only to narrow the return type, so chained calls stay on this builder and keep
     * its list-specific methods.
     */
    @Override
    public ListBodyDialogBuilder<E> withDefaultHeader(CharSequence text) {
        super.withDefaultHeader(text);
        return this;
    }

    @Override
    public ListBodyDialogBuilder<E> withDefaultHeader(int textId) {
        super.withDefaultHeader(textId);
        return this;
    }

    /**
     * The parent still makes the button; the caller's listener is wrapped so it receives
     * listInterface instead of the parent's plain interface.
     */
    public ListBodyDialogBuilder<E> withFooterButton(CharSequence text, final ListBodyDialogOnClickListener<E> listener) {
        super.withFooterButton(text, new DialogOnClickListener<ModelDrivenListView<E>>() {
            @Override
            public void onClick(View view, ThreePartDialogInterface<ModelDrivenListView<E>> dialog) {
                listener.onClick(view, listInterface);
            }
        });
        return this;
    }

    /**
     * Resolves the string resource against the activity, then takes the same wrapping path as the
     * text overload.
     */
    public ListBodyDialogBuilder<E> withFooterButton(int textId, ListBodyDialogOnClickListener<E> listener) {
        return withFooterButton(getActivity().getText(textId), listener);
    }

    /**
     * Same wrapping as footer clicks; the parent calls the adapter from onBuilt, after the content
     * view, and so the list, exists.
     */
    public ListBodyDialogBuilder<E> registerOnBuiltListener(final OnListBodyDialogBuiltListener<E> listener) {
        super.registerOnBuiltListener(new OnThreePartDialogBuiltListener<ModelDrivenListView<E>>() {
            @Override
            public void onBuilt(ThreePartDialogInterface<ModelDrivenListView<E>> dialog) {
                listener.onBuilt(listInterface);
            }
        });
        return this;
    }

    @Override
    protected ModelDrivenListView<E> createBodyView(LinearLayout parent) {
        ModelDrivenListView<E> listView = new ModelDrivenListView<E>(getActivity());
        // Multiple choice makes rows checkable, which getSelected depends on.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // Uses the list and provider as they stand at build time; setters called after show do not
        // change this dialog.
        listView.setModelDrivenAdapter(new ModelDrivenListAdapter<E, View>(getActivity(), list, provider));
        if (listener != null) {
            listView.setOnItemClickedListener(listener);
        }
        return listView;
    }
}
