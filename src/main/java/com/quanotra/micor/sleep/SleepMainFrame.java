/*
 * Hosts the sleep screen as a one-page, non-swipeable CustomViewPager whose only fragment inflates
 * a layout holding a SleepIndex. The frame publishes itself in the static smf during construction,
 * and the fragment's onCreateView uses smf to hand the new SleepIndex back to it. smf must
 * therefore be set before the pager creates its page. The adapter is attached through a posted
 * Runnable, after the constructor returns. Inflating also refreshes and enables the MainActivity
 * drawer and puts the current user's name in the title bar.
 */
package com.quanotra.micor.sleep;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanotra.micor.MainActivity;
import com.quanotra.micor.R;
import com.quanotra.micor.component.CustomViewPager;
import com.quanotra.micor.component.MainFrame;

public class SleepMainFrame extends MainFrame {

    private static final String TAG = SleepMainFrame.class.getSimpleName();
    public static SleepMainFrame smf;

    int dayOfWeek;
    int dayFlag = 0;

    private Context mContext = null;
    private View mView = null;

    SectionsPagerAdapter mSectionsPagerAdapter;
    CustomViewPager mViewPager;
    static SleepIndex mSleepIndex;

    /**
     * Any exception while setting up the pager is printed and swallowed, so construction still
     * completes.
     */
    public SleepMainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initLayoutInflater(attrs);

        try {
            smf = this;
            mSectionsPagerAdapter = new SectionsPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager());
            mViewPager = (CustomViewPager) findViewById(R.id.sleepViewPager);
            mViewPager.setPagingEnabled(false);
            refreshAdapterData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayoutInflater(AttributeSet attrs) {
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sleep_main_frame, this);
        initView();
        setTitleBtns();
    }

    private void initView() {
        ((MainActivity) mContext).refreshDrawer();
        ((MainActivity) mContext).setDrawerEnabled(true);
    }

    /**
     * Handler() binds to the calling thread's Looper, so the adapter is set on a later pass of
     * that thread's message loop rather than during construction.
     */
    public void refreshAdapterData() {
        new Handler().post(refreshViewPager);
    }

    /**
     * Setting the adapter and then notifying makes the pager rebuild its page, since
     * getItemPosition reports every page as gone.
     */
    Runnable refreshViewPager = new Runnable() {
        @Override
        public void run() {
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Each of these four runnables scrolls the current SleepIndex's content back to the top. They
     * read the static mSleepIndex, so the page must have been created first.
     */
    Runnable loadDayContent = new Runnable() {
        @Override
        public void run() {
            mSleepIndex.svSleepContent.fullScroll(View.FOCUS_UP);
        }
    };

    Runnable loadWeekContent = new Runnable() {
        @Override
        public void run() {
            mSleepIndex.svSleepContent.fullScroll(View.FOCUS_UP);
        }
    };

    Runnable loadMonthContent = new Runnable() {
        @Override
        public void run() {
            mSleepIndex.svSleepContent.fullScroll(View.FOCUS_UP);
        }
    };

    Runnable loadYearContent = new Runnable() {
        @Override
        public void run() {
            mSleepIndex.svSleepContent.fullScroll(View.FOCUS_UP);
        }
    };

    /**
     * Passes the user name as the title and the menu icon for home, with 0 for the other four
     * arguments. The home callback toggles the drawer.
     */
    private void setTitleBtns() {
        setActionTitleBar(((MainActivity) mContext).getNowUserName(),
                R.drawable.ic_menu,
                0,
                0,
                0,
                0);
    }

    private void setSleepIndexPage(SleepIndex sleepIndex) {
        mSleepIndex = sleepIndex;
    }

    @Override
    protected void actionTitleBarHomeCallback() {
        ((MainActivity) mContext).toggleDrawerMenu();
    }

    @Override
    protected void actionTitleBarFunction1Callback(View v) {

    }

    @Override
    protected void actionTitleBarFunction2Callback(View v) {

    }

    @Override
    protected void actionTitleBarFunction3Callback(View v) {

    }

    @Override
    protected void actionTitleBarFunction4Callback(View v) {

    }

    /**
     * Hides the action title bar on every window visibility change, whatever the new visibility
     * is.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        setActionTitleBarVisibility(View.GONE);
    }


    /**
     * show view
     */
    public static class DummySectionFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Only section 0 builds a view; any other section number returns null. Section 0 also
            // stores its SleepIndex in the static field and registers it on smf.
            int sectionNum = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView = null;
            switch (sectionNum) {
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_sleep_index_dummy, container, false);
                    mSleepIndex = (SleepIndex) rootView.findViewById(R.id.sleepIndex);
                    smf.setSleepIndexPage(mSleepIndex);
                    break;
            }
            return rootView;
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call creates a new fragment tagged with its position. With getCount returning 1,
         * that position is always 0.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Forces every page to be recreated on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

    }

}
