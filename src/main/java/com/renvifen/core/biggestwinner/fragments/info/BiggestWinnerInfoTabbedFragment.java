/*
 * Full-screen dialog that hosts the info pages in a ViewPager. onCreate builds the pages in order
 * and makes this dialog each page's target, so their arrows call onPrevious and onNext.
 * onCreateView attaches an adapter that serves those pages. The done button on any page dismisses
 * the dialog; the listener is attached both in onViewCreated and whenever the pager instantiates a
 * page.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.widgets.Tabbed;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class BiggestWinnerInfoTabbedFragment extends DialogFragment implements Tabbed {
    /**
     * List order is page order. Entries are replaced by the instances the child fragment manager
     * actually hands back.
     */
    List<BiggestWinnerInfoFragment> mFragments;
    ViewPager mViewPager;
    /**
     * Tag passed to show() when the dialog is opened.
     */
    public static final String TAG = BiggestWinnerInfoTabbedFragment.class.getCanonicalName() + "TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
        // A fresh set of pages is created on every onCreate.
        mFragments = new ArrayList<BiggestWinnerInfoFragment>();
        mFragments.add(new BiggestWinnerInfoFragment1().withTargetFragment(this));
        mFragments.add(new BiggestWinnerInfoFragment2().withTargetFragment(this));
        mFragments.add(new BiggestWinnerInfoFragment3().withTargetFragment(this));
        mFragments.add(new BiggestWinnerInfoFragment4().withTargetFragment(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_biggest_winner_info_tabbed, null);
        // FragmentPagerAdapter calls getItem only when the child manager holds no fragment for
        // that position. Otherwise instantiateItem returns the existing one, which may be a
        // restored instance rather than one built in onCreate.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BiggestWinnerInfoFragment f = (BiggestWinnerInfoFragment) super.instantiateItem(container, position);
                // Keeps the list pointing at the live page, and gives that page the dismiss
                // listener even if it was restored.
                mFragments.set(position, f);
                f.setDoneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                return f;
            }
        };
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        return root;
    }

    /**
     * ViewPager clamps a target below 0, and setOrdinal hides the left arrow on the first page
     * anyway.
     */
    public void onPrevious() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
    }

    /**
     * Moves forward one page with a smooth scroll; the last page hides the right arrow.
     */
    public void onNext() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the dismiss listener on whatever instances the list holds at this point;
        // instantiateItem covers the pages the pager attaches afterwards.
        for (BiggestWinnerInfoFragment f : mFragments) {
            f.setDoneButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
