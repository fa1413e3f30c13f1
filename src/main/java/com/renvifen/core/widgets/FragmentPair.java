/*
 * Hosts two child fragments in a ViewPager, with a button for each page. A subclass supplies the
 * two fragments and their button titles: the first pair member is the left page at index 0, and
 * the second is the right page at index 1. onCreateView binds the buttons and the pager, and
 * onRootCreated then needs those bound views to set the titles and attach the adapter. Clicks and
 * swipes both end in updateButtonStates, so the selected button follows the current page.
 */
package com.renvifen.core.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.core.shared.BaseFragment;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;

public abstract class FragmentPair extends BaseFragment {

    private ViewPager mViewPager;
    private Button showLeft;
    private Button showRight;

    private ArrayList<BaseFragment> mFragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View root = inflater.inflate(R.layout.fragment_pair, container, false);

            //bind buttons
            showLeft = (Button) root.findViewById(R.id.btn_left);
            showRight = (Button) root.findViewById(R.id.btn_right);

            // Indexes 0 and 1 match the order of the fragments in mFragments.
            showLeft.setOnClickListener(getClickListener(0));
            showRight.setOnClickListener(getClickListener(1));
            mViewPager = (ViewPager) root.findViewById(R.id.fragment_root);
            // Keeps the button states in step with swipes, which do not go through showFragment.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateButtonStates();
                }
            });

        return root;
    }

    /**
     * finishes binding once the container view has been created
     *
     * @param root               the view
     * @param savedInstanceState
     */
    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        //do the parent work
        super.onRootCreated(root, savedInstanceState);

        //init
        mFragments = new ArrayList<>();
        Pair<BaseFragment,BaseFragment> fragments = getFragments();
        Pair<String,String> title = getTitles();
        mFragments.add(fragments.first);
        mFragments.add(fragments.second);


        showLeft.setText(title.first);
        showRight.setText(title.second);


        //bind
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });

        //show the left fragment by default
        showFragment(0);
    }

    abstract protected Pair<BaseFragment,BaseFragment> getFragments();

    abstract protected Pair<String,String> getTitles();


    private void showFragment(int index) {
        // Passing false switches pages without the scroll animation, and the buttons are then
        // updated directly.
        mViewPager.setCurrentItem(index, false);
        updateButtonStates();
    }

    private void updateButtonStates() {
        // Only one button is selected at a time, since the pager has only pages 0 and 1.
        showLeft.setSelected(mViewPager.getCurrentItem() == 0);
        showRight.setSelected(mViewPager.getCurrentItem() == 1);
    }

    private View.OnClickListener getClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(index);
            }
        };
    }
}
