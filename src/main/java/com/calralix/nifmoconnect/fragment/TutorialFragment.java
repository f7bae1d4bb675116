/*
 * Runs a swipeable tutorial of four layout pages followed by a login page, all created by the
 * nested pager adapter. Each page fragment moves the pager by calling navigatePageBack or
 * navigatePageNext on this parent. Selecting a page updates the dot indicator and sends that
 * page's name to the tracker. Reaching the last (login) page hides the indicator and records in
 * preferences that the tutorial has been shown. onViewCreated must run before either navigate
 * method, because those methods use mViewPager and mAdapter without null checks.
 */
package com.calralix.nifmoconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.util.TrackingUtil;
import com.calralix.nifmoconnect.widget.ViewPagerIndicator;

public class TutorialFragment extends Fragment {

    private static final int POSITION_TUTORIAL_1 = 0;
    private static final int POSITION_TUTORIAL_2 = 1;
    private static final int POSITION_TUTORIAL_3 = 2;
    private static final int POSITION_TUTORIAL_4 = 3;

    /**
     * Static, so it is shared by every instance, and each onCreate overwrites it with the tracker
     * for the current context.
     */
    private static TrackingUtil mTrackingUtil;
    private AppPreferences mPreferences;

    private ViewPager mViewPager;
    private ViewPagerIndicator mViewPagerIndicator;
    private TutorialPagerAdapter mAdapter;

    public TutorialFragment() {
        // Required empty public constructor
    }

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = AppPreferences.getInstance(getContext());
        mTrackingUtil = TrackingUtil.getDefaultTracker(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        final TutorialPagerAdapter adapter = new TutorialPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        mViewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);
        // The login page gets no dot, so the indicator shows one fewer dot than there are pages:
        // five pages give four dots.
        mViewPagerIndicator.setCount(adapter.getCount() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With five pages the threshold is position 4, so only the login page hides the
                // indicator and sets the shown flag. Swiping back from it shows the indicator
                // again, but the flag stays set.
                if (position >= adapter.getCount() - 1) {
                    mViewPagerIndicator.setVisibility(View.INVISIBLE);
                    mPreferences.setTutorialShown(true);
                } else {
                    mViewPagerIndicator.setVisibility(View.VISIBLE);
                }
                mViewPagerIndicator.setCurrentPosition(position);
                if(mTrackingUtil!=null){
                    // Positions 0 to 3 are the four tutorial layouts; the default branch covers
                    // position 4, the login page.
                    switch (position){
                        case POSITION_TUTORIAL_1:
                            mTrackingUtil.sendGAPageName("TUTORIAL_1_Android");
                            break;
                        case POSITION_TUTORIAL_2:
                            mTrackingUtil.sendGAPageName("TUTORIAL_2_Android");
                            break;
                        case POSITION_TUTORIAL_3:
                            mTrackingUtil.sendGAPageName("TUTORIAL_3_Android");
                            break;
                        case POSITION_TUTORIAL_4:
                            mTrackingUtil.sendGAPageName("TUTORIAL_4_Android");
                            break;
                        default:
                            mTrackingUtil.sendGAPageName("LOGIN_Android");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Kept in fields so that the navigate methods and onBackPressed can move the pager later.
        mViewPager = viewPager;
        mAdapter = adapter;
    }

    /**
     * Does nothing on the first page, so the index never goes below 0.
     */
    public void navigatePageBack() {
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    /**
     * The upper bound is getCount() - 1 (4), so "next" from the last tutorial page reaches the
     * login page.
     */
    public void navigatePageNext() {
        if (mViewPager.getCurrentItem() < mAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Returns true when it used the back press to step one page back. It returns false on the
     * first page, or before the view exists, so the caller handles back itself.
     */
    public boolean onBackPressed() {
        if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            return true;
        }
        return false;
    }

    /**
     * Builds one page per entry in PAGE_LAYOUT plus one extra: positions 0 to 3 inflate the listed
     * layouts, and any position at or past the array length gets a LoginFragment.
     */
    private static class TutorialPagerAdapter extends FragmentPagerAdapter {

        protected static final int[] PAGE_LAYOUT = {
                R.layout.fragment_tutorial_page_1,
                R.layout.fragment_tutorial_page_2,
                R.layout.fragment_tutorial_page_3,
                R.layout.fragment_tutorial_page_4
        };

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position < PAGE_LAYOUT.length) {
                return TutorialPageFragment.newInstance(PAGE_LAYOUT[position]);
            } else {
                return LoginFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // The + 1 is the login page that follows the layout pages.
            return PAGE_LAYOUT.length + 1;
        }
    }
}
