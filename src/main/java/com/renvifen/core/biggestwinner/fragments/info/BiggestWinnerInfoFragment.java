/*
 * Base for one page of the info pager. It inflates a shared layout, finds the title, two icons,
 * body text, arrows, done button and page indicator, and subclasses fill them through the
 * protected setters. The view fields stay null until onRootCreated runs, so subclasses call
 * super.onRootCreated before any setter. setOrdinal shows or hides the controls by page position
 * and sends arrow clicks to the target tabbed fragment. The done action is kept in a field and
 * read at click time, so the listener may be set before or after the views exist.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.PagerCountDrawable;
import com.renvifen.yahtzee.R;

public abstract class BiggestWinnerInfoFragment extends BaseFragment {
    private TextView title;
    private ImageView icon1;
    private ImageView icon2;
    private TextView bodyText;
    private View leftArrow;
    private View rightArrow;
    private Button doneButton;
    private View.OnClickListener doneButtonListener;
    private ImageView indicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params are taken from container.
        return inflater.inflate(R.layout.fragment_biggest_winner_info, null);
    }

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        // The title id comes from the font library's R class, not the app's R.
        title = (TextView) root.findViewById(com.cydero.fontain.R.id.title);
        icon1 = (ImageView) root.findViewById(R.id.icon1);
        icon2 = (ImageView) root.findViewById(R.id.icon2);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
        leftArrow = root.findViewById(R.id.leftArrow);
        rightArrow = root.findViewById(R.id.rightArrow);
        doneButton = (Button) root.findViewById(R.id.doneButton);
        indicator = (ImageView) root.findViewById(R.id.indicator);

        // The wrapper looks up doneButtonListener on each click, so a listener set later by the
        // pager still takes effect; while it is null a click does nothing.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doneButtonListener != null) {
                    doneButtonListener.onClick(v);
                }
            }
        });
    }

    protected void setTitle(int res) {
        title.setText(res);
    }

    protected void setIcon1(int res) {
        icon1.setImageResource(res);
    }

    protected void setIcon2(int res) {
        icon2.setImageResource(res);
    }

    protected void setBodyText(int res) {
        bodyText.setText(res);
    }

    /**
     * Index is zero-based. For example, 0 of 4 hides the left arrow, shows the right one and hides
     * the done button, while 3 of 4 shows the left arrow, hides the right one and shows done. The
     * arrows use GONE, but the done button uses INVISIBLE and keeps its space.
     */
    protected void setOrdinal(int index, int ofTotal) {
        leftArrow.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        rightArrow.setVisibility(index != ofTotal - 1 ? View.VISIBLE : View.GONE);
        // The target is set by withTargetFragment. When there is none, the arrows still show but
        // get no click listener.
        final BiggestWinnerInfoTabbedFragment fragment = (BiggestWinnerInfoTabbedFragment) getTargetFragment();
        if (fragment != null) {
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onPrevious();
                }
            });
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onNext();
                }
            });
        }
        doneButton.setVisibility(index == ofTotal - 1 ? View.VISIBLE : View.INVISIBLE);
        indicator.setImageDrawable(new PagerCountDrawable(index, ofTotal));
    }

    public void setDoneButtonListener(View.OnClickListener listener) {
        this.doneButtonListener = listener;
    }

    /**
     * Request code 0; returns this so a page can be built and added to a list in one expression.
     */
    public BiggestWinnerInfoFragment withTargetFragment(BiggestWinnerInfoTabbedFragment f) {
        setTargetFragment(f, 0);
        return this;
    }
}
