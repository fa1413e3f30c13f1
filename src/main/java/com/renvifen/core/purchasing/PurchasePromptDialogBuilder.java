/*
 * Builds an AlertDialog that lists store commodities and routes each choice to a caller-supplied
 * listener. create() wraps the commodity list in an ArrayAdapter whose rows are either a
 * StoreCommodityView with its own purchase button or a plain layout with name and subtitle text.
 * Both the purchase button and a tap on a row pass through onCommoditySelectListener. When the
 * chosen item is the footer commodity, footerOnClickListener runs instead of the caller's
 * listener. Set the commodities and the listener before calling create(), because create() reads
 * both fields when it builds the adapter.
 */
package com.renvifen.core.purchasing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.store.StoreCommodityView;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class PurchasePromptDialogBuilder extends AlertDialog.Builder
{
    @SuppressWarnings("unused")
    private static final String TAG = PurchasePromptDialogBuilder.class.getCanonicalName();

    /**
     * Starts as an empty list, so create() without setStoreCommodities yields a dialog with no
     * rows.
     */
    private List<StoreCommodity> commodities = new ArrayList<>();

    public interface OnCommoditySelectListener
    {
        public void onCommoditySelect(StoreCommodity selectedCommodity);
    }

    /**
     * A no-op default, so selections made before setOnCommoditySelectListener is called are
     * silently ignored.
     */
    private OnCommoditySelectListener onCommoditySelectListener = new OnCommoditySelectListener()
    {
        public void onCommoditySelect(StoreCommodity selectedCommodity) {}
    };

    private Context context;
    private View.OnClickListener footerOnClickListener = null;
    private StoreCommodity footerCommodity = null;
    private String footerName = null;
    /**
     * The layout inflated for each row; whether its root is a StoreCommodityView or a LinearLayout
     * decides which branch getView takes.
     */
    private int itemResource = R.layout.dialog_purchase_item;

    public PurchasePromptDialogBuilder(Context context)
    {
        super(context);
        this.context = context;
    }

    public PurchasePromptDialogBuilder setStoreCommodities(List<StoreCommodity> commodities)
    {
        // Keeps the caller's list object itself, so adding the footer below also changes the
        // caller's list.
        this.commodities = commodities;

        if (footerCommodity != null)
        {
            // contains() compares with equals(), so the footer is added only when no equal item is
            // already present.
            if (!commodities.contains(footerCommodity))
            {
                this.commodities.add(footerCommodity);
            }
        }

        return this;
    }

    /**
     * Set the listener to respond to commodity list selection
     * @param listener OnCommoditySelectListener to respond to selection
     * @return this
     */
    public PurchasePromptDialogBuilder setOnCommoditySelectListener(final OnCommoditySelectListener listener)
    {
        // Wraps the caller's listener so the footer commodity is diverted to
        // footerOnClickListener; this path matches the footer by reference (==), while the
        // row-click handler in create() uses equals().
        onCommoditySelectListener = new OnCommoditySelectListener()
        {
            @Override
            public void onCommoditySelect(
                    StoreCommodity selectedCommodity)
            {
                if (footerCommodity == selectedCommodity)
                {
                    // The click listener receives a null View, so it must not use its argument.
                    footerOnClickListener.onClick(null);
                }
                else
                {
                    listener.onCommoditySelect(selectedCommodity);
                }
            }
        };

        return this;
    }

    @Override
    public AlertDialog create()
    {
        // Appends the footer to the end of the list whenever one is set, making it the last row.
        if (footerCommodity != null)
        {
            commodities.add(footerCommodity);
        }

        ArrayAdapter<StoreCommodity> adapter = new ArrayAdapter<StoreCommodity>(context, itemResource, commodities)
        {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView supplies one and inflates a new one only
                // when none is available.
                if (convertView == null)
                {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(itemResource, null);
                }

                StoreCommodity commodity = getItem(position);

                // A StoreCommodityView row binds the whole model and handles its own purchase
                // button; tapping that button does not dismiss the dialog.
                if (convertView instanceof StoreCommodityView) {
                    ((StoreCommodityView) convertView).setModel(commodity);
                    ((StoreCommodityView) convertView).getPurchaseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommoditySelectListener.onCommoditySelect(commodity);
                        }
                    });
                }
                else {
                    // Any row layout that is not a StoreCommodityView must have a LinearLayout
                    // root with name and subtitle TextViews, or these casts and lookups fail.
                    LinearLayout ourView = (LinearLayout) convertView;

                    TextView name = (TextView) convertView
                            .findViewById(R.id.name);
                    name.setText(commodity.getName());

                    TextView subtitle = (TextView) convertView
                            .findViewById(R.id.subtitle);
                    // Goes through getSubtitle so a subclass can change the second line without
                    // touching getView.
                    subtitle.setText(getSubtitle(commodity));

                    convertView = ourView;
                }

                return convertView;
            }
        };



        setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Selection is resolved from the same list the adapter shows, so index i matches
                // the tapped row.
                if (commodities.get(i).equals(footerCommodity))
                {
                    footerOnClickListener.onClick(null);
                }
                else
                {
                    onCommoditySelectListener.onCommoditySelect(commodities.get(i));
                }

                // Row taps always close the dialog after the chosen handler has run.
                dialogInterface.dismiss();
            }
        });
        return super.create();
    }

    /**
     * An overridable hook that by default returns the commodity's own subtitle.
     */
    public String getSubtitle(StoreCommodity commodity) {
        return commodity.getSubtitle();
    }
}
