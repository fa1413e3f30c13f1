/*
 * Two-tab invite screen: a ViewPager with a title indicator shows FacebookTabFragment first and
 * StartGameTabFragment second. The tab fragments and their titles are built once in onCreate in
 * matching order, so index i of mFragments goes with index i of mTitles, and the pager adapter
 * serves those same instances through the child fragment manager. onBundle picks the starting tab
 * from the invite.type extra.
 */
package com.renvifen.core.invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class InviteTabbedFragment extends BaseFragment implements Tabbed {
    private final static String TAG = InviteTabbedFragment.class.getCanonicalName();

    List<Fragment> mFragments;
    List<String> mTitles;
    ViewPager mViewPager;

    @Override
    protected void onBundle(Bundle bundle, boolean autoLaunched, String clickUrl) {
        // invite.type 1, or 2, which is also the default when the key is missing, opens the
        // Facebook tab; 3 opens the start game tab; any other value leaves the pager where it is.
        // It uses mViewPager, so onCreateView must have run first.
        switch(bundle.getInt("invite.type", 2)){
            case 1:
                mViewPager.setCurrentItem(0);
                break;
            case 2:
                mViewPager.setCurrentItem(0);
                break;
            case 3:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate rather than onCreateView, so recreating the view keeps the same tab
        // fragment objects for the adapter to return.
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new FacebookTabFragment());
        mFragments.add(new StartGameTabFragment());

        mTitles = new ArrayList<String>();
        mTitles.add(Res.capsString(R.string.fragment_invite_tab_facebook, 2));
        mTitles.add(Res.capsString(R.string.start_game, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_tabbed, container, false);
        
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        IncentivizedMultiInviteTabbedFragmentPagerAdapter pager_adapter = 
                new IncentivizedMultiInviteTabbedFragmentPagerAdapter(getChildFragmentManager());                   
        mViewPager.setAdapter(pager_adapter);
        
        TitlePageIndicator titleIndicator = (TitlePageIndicator)view.findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);
        
        // Sets the tab titles in the default font family at normal weight, width and slope.
        titleIndicator.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        
        return view;
    }
    
    public class IncentivizedMultiInviteTabbedFragmentPagerAdapter extends FragmentPagerAdapter {
        public IncentivizedMultiInviteTabbedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in onCreate: position 0 is the Facebook tab and
            // position 1 is the start game tab.
            return mFragments.get(position);      
        }
         
        @Override
        public CharSequence getPageTitle(int position) { 
            return mTitles.get(position);
        }
    }
}
