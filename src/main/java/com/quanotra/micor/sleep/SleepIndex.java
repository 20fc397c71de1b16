/*
 * Shows a sleep dashboard for one day, week, month or year: a period tab row, a time bar with
 * previous and next buttons, a chart and a summary, sized as fractions of this view's height once
 * it is first laid out. Its state is the period mode mMode plus the anchor date mIdxDate. Each
 * user action (tab click, arrow button, chart drag, double tap on the time bar, tap on a best
 * entry in the summary) changes one or both of them, then runs the same four steps: setTimeBar,
 * queryData, updateChartView, updateSummary. Data comes from the hosting MainActivity, so the
 * Context must be one.
 */
package com.quanotra.micor.sleep;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanotra.micor.DateHelper;
import com.quanotra.micor.MainActivity;
import com.quanotra.micor.R;
import com.quanotra.micor.component.DurationBtnTab;
import com.quanotra.micor.enums.TimeMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Acts as the click listener for its own previous and next buttons; see onClick.
 */
public class SleepIndex extends RelativeLayout implements View.OnClickListener {

    private static final SimpleDateFormat SDF_HH_MM_A = new SimpleDateFormat("hh:mm a");

    private View view;
    private Context context;

    /**
     * Fractions of this view's measured height, applied once in onGlobalLayout. The summary takes
     * what the other three leave, so the four rows fill the height.
     */
    private static final float PERCENTAGE_TAB = 0.089F;
    private static final float PERCENTAGE_BAR = 0.078F;
    private static final float PERCENTAGE_CHARTVIEW = 0.275F;
    private static final float PERCENTAGE_SUMMARYVIEW = 1.0F - PERCENTAGE_TAB - PERCENTAGE_BAR - PERCENTAGE_CHARTVIEW;

    DurationBtnTab mBtnTab = null;
    TextView mTimebar = null;
    Button mBtnPrevious = null;
    Button mBtnNext = null;
    SleepChartView mChartView = null;
    SleepSummaryView mSummaryView = null;
    ScrollView svSleepContent;


    /**
     * Period mode and anchor date. mIdxDate is any day inside the shown period, and the range
     * queries derive the period bounds from it through DateHelper.
     */
    TimeMode mMode = TimeMode.DAY;
    Date mIdxDate = new Date();
    /**
     * Day and range results are kept in separate fields, and neither is cleared on a mode change.
     * The update methods pick the field by mMode, so the other one is simply left as it was.
     */
    SleepDayData mSleepDayData = null;
    SleepRangeData mSleepRangeData = null;

    /**
     * Tapping a best entry in a week, month or year summary jumps to the day view for that range's
     * best date. mIdxDate must be set before mTabListener runs, because its queryData reads it,
     * and the tab is selected first so the tab row matches. In day mode the tap only sets the mode
     * to UNKNOWN without refreshing.
     */
    SleepSummaryView.BestClickCallback mBestClickCallback = new SleepSummaryView.BestClickCallback() {
        @Override
        public void onClick(TimeMode mode) {
            switch (mode) {
                case WEEK:
                case MONTH:
                case YEAR:
                    mMode = TimeMode.DAY;
                    mBtnTab.setSelect(DurationBtnTab.TYPE.DAY);
                    mIdxDate = mSleepRangeData.bestDate;
                    mTabListener.onClick(DurationBtnTab.TYPE.DAY);
                    break;
                case DAY:
                default:
                    mMode = TimeMode.UNKNOWN;
            }
        }
    };

    /**
     * Dragging the chart right moves to the earlier period and dragging it left to the later one,
     * mirroring the previous and next buttons.
     */
    private SleepChartView.DragCallback mDragCallback = new SleepChartView.DragCallback() {
        @Override
        public void toRight() { calculateDate(true); }

        @Override
        public void toLeft() { calculateDate(false); }
    };

    /**
     * Maps the tab type to mMode and reloads. queryData must run before the two update calls,
     * since they read the data fields it fills. Nothing happens while mChartView is null.
     */
    private DurationBtnTab.IListener mTabListener = new DurationBtnTab.IListener() {
        @Override
        public void onClick(DurationBtnTab.TYPE type) {
            if (null != mChartView) {
                switch (type) {
                    case DAY:
                        mMode = TimeMode.DAY;
                        break;
                    case WEEK:
                        mMode = TimeMode.WEEK;
                        break;
                    case MONTH:
                        mMode = TimeMode.MONTH;
                        break;
                    case YEAR:
                        mMode = TimeMode.YEAR;
                        break;
                    default:
                        mMode = TimeMode.UNKNOWN;
                }
                setTimeBar();
                queryData();
                updateChartView();
                updateSummary();
            }
        }
    };

    /**
     * Pseudo-random sample values, filled once when the class loads. The week lists hold 7
     * entries, the month lists 31 and the year lists 365. For example, sleep_week values lie in
     * 100..1099 and awake_week values in 100..599, since nextInt(n) returns 0..n-1.
     */
    static int bitSetLen = 50;
    static ArrayList<Integer> sleep_week;
    static ArrayList<Integer> awake_week;
    static ArrayList<Integer> sleep_month;
    static ArrayList<Integer> awake_month;
    static ArrayList<Integer> sleep_year;
    static ArrayList<Integer> awake_year;
    static byte[] bitArray = null;

    static {
        Random rand = new Random();
        bitArray = new byte[bitSetLen];
        for (int i = 0; i < bitSetLen; i++) {
            bitArray[i] = (byte) (0 + rand.nextInt(0xff));
        }
        sleep_week = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            sleep_week.add(100 + rand.nextInt(1000));
        }
        awake_week = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            awake_week.add(100 + rand.nextInt(500));
        }
        sleep_month = new ArrayList<Integer>();
        for (int i = 0; i < 31; i++) {
            sleep_month.add(3000 + rand.nextInt(30000));
        }
        awake_month = new ArrayList<Integer>();
        for (int i = 0; i < 31; i++) {
            awake_month.add(3000 + rand.nextInt(15000));
        }
        sleep_year = new ArrayList<Integer>();
        for (int i = 0; i < 365; i++) {
            sleep_year.add(36000 + rand.nextInt(360000));
        }
        awake_year = new ArrayList<Integer>();
        for (int i = 0; i < 365; i++) {
            awake_year.add(36000 + rand.nextInt(180000));
        }
    }

    /**
     * Builds the views and immediately shows today in day mode, which are the field defaults.
     * Inflation must come first, because setTimeBar and the updates use the views found in
     * initView.
     */
    public SleepIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initLayoutInflater();
        setTimeBar();
        queryData();
        updateChartView();
        updateSummary();

    }

    private void initLayoutInflater() {
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // findViewById below searches the inflated children.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sleep_index, this);
        initView();
    }

    private void initView() {

        mChartView = (SleepChartView) findViewById(R.id.sleepChartView);
        mChartView.setDragCallback(mDragCallback);

        mBtnTab = (DurationBtnTab) findViewById(R.id.durationBtnTab);
        mBtnTab.setOnClickListener(mTabListener);

        mTimebar = (TextView) findViewById(R.id.tvTimebar);
        // Two taps less than 500 ms apart return to today's date. A tap that qualifies leaves
        // lastClickTime unchanged, so further quick taps keep measuring against that same earlier
        // tap.
        mTimebar.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) { // double click
                    mIdxDate = new Date();
                    setTimeBar();
                    queryData();
                    updateChartView();
                    updateSummary();
                } else
                    lastClickTime = SystemClock.elapsedRealtime();
            }
        });

        mBtnPrevious = (Button) findViewById(R.id.btnPrevious);
        mBtnPrevious.setOnClickListener(this);

        mBtnNext = (Button) findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);

        mSummaryView = (SleepSummaryView) findViewById(R.id.sleepSummaryView);
        mSummaryView.setBestClickCallback(mBestClickCallback);

        // Sizes the rows once the view has a real height. onGlobalLayout fires repeatedly and each
        // setLayoutParams triggers another layout, so the listener removes itself first. For h =
        // 1000 px the tab gets 89 px, the time bar 78 px, each arrow button a 58 px square (1000 ×
        // 0.078 × 0.75 = 58.5, truncated), the chart 275 px and the summary about 558 px.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int h = view.getHeight();
                ViewGroup.LayoutParams lp;
                RelativeLayout layout;

                lp = mBtnTab.getLayoutParams();
                lp.height = (int) (h * PERCENTAGE_TAB);
                mBtnTab.setLayoutParams(lp);

                layout = (RelativeLayout) (findViewById(R.id.lyTimebar));
                lp = layout.getLayoutParams();
                lp.height = (int) (h * PERCENTAGE_BAR);
                layout.setLayoutParams(lp);

                lp = mBtnPrevious.getLayoutParams();
                lp.height = (int) (h * PERCENTAGE_BAR * 0.75f);
                lp.width = (int) (h * PERCENTAGE_BAR * 0.75f);
                mBtnPrevious.setLayoutParams(lp);

                lp = mBtnNext.getLayoutParams();
                lp.height = (int) (h * PERCENTAGE_BAR * 0.75f);
                lp.width = (int) (h * PERCENTAGE_BAR * 0.75f);
                mBtnNext.setLayoutParams(lp);

                lp = mChartView.getLayoutParams();
                lp.height = (int) (h * PERCENTAGE_CHARTVIEW);
                mChartView.setLayoutParams(lp);

                lp = mSummaryView.getLayoutParams();
                lp.height = (int) (h * PERCENTAGE_SUMMARYVIEW);
                mSummaryView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Day mode shows "today", then "yesterday" when DateHelper.getDayDiff from now to the anchor
     * is -1, else the formatted date. The other modes show the week's start-to-end span, the month
     * or the year containing mIdxDate.
     */
    private void setTimeBar() {
        switch (mMode) {
            case DAY:
                if (true == DateHelper.isSameDay(mIdxDate, new Date())) {
                    mTimebar.setText(getResources().getString(R.string.today));
                }
                else if (-1 == DateHelper.getDayDiff(new Date(), mIdxDate)) {
                    mTimebar.setText(getResources().getString(R.string.yesterday));
                }
                else {
                    mTimebar.setText(DateHelper.getStringOfDay(mIdxDate));
                }
                break;
            case WEEK:
                mTimebar.setText(DateHelper.getStringOfWeek(DateHelper.getWeekStart(mIdxDate), DateHelper.getWeekEnd(mIdxDate)));
                break;
            case MONTH:
                mTimebar.setText(DateHelper.getStringOfMonth(mIdxDate));
                break;
            case YEAR:
                mTimebar.setText(DateHelper.getStringOfYear(mIdxDate));
                break;
            default:
                mTimebar.setText("Unknown");
                break;
        }
    }

    /**
     * Day mode passes the day's start, end, samples and effective sample count. Range modes pass
     * the mode, the best date and the two duration lists. A null result draws a blank chart
     * instead, and a mode outside the four is set to UNKNOWN.
     */
    private void updateChartView() {
        if (null != mChartView) {
            switch (mMode) {
                case DAY:
                    if (null != mSleepDayData)
                        mChartView.update(mSleepDayData.startDate, mSleepDayData.endDate,
                                mSleepDayData.sleepData, mSleepDayData.dataEffectiveCount);
                    else
                        mChartView.updateToBlank(mMode);
                    break;
                case WEEK:
                case MONTH:
                case YEAR:
                    if (null != mSleepRangeData)
                        mChartView.update(mMode, mSleepRangeData.bestDate,
                                mSleepRangeData.sleepDuration, mSleepRangeData.awakeDuration);
                    else
                        mChartView.updateToBlank(mMode, mIdxDate);
                    break;
                default:
                    mMode = TimeMode.UNKNOWN;
            }
        }
    }

    /**
     * Mirrors updateChartView for the summary, but leaves the summary untouched for an unknown
     * mode.
     */
    private void updateSummary() {
        switch (mMode) {
            case DAY:
                if (null != mSleepDayData)
                    mSummaryView.update(mSleepDayData);
                else
                    mSummaryView.updateToBlank();
                break;
            case WEEK:
            case MONTH:
            case YEAR:
                if (null != mSleepRangeData)
                    mSummaryView.update(mMode, mSleepRangeData);
                else
                    mSummaryView.updateToBlank();
                break;
            default:
                break;
        }
    }

    /**
     * Steps mIdxDate one period back (isBack true) or forward, and refreshes only when the new
     * date is accepted below.
     */
    private void calculateDate(boolean isBack) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mIdxDate);
        switch (mMode) {
            case DAY:
                cal.add(Calendar.DAY_OF_MONTH, (isBack) ? -1 : 1);
                break;
            case WEEK:
                cal.add(Calendar.WEEK_OF_YEAR, (isBack) ? -1 : 1);
                break;
            case MONTH:
                cal.add(Calendar.MONTH, (isBack) ? -1 : 1);
                break;
            case YEAR:
                cal.add(Calendar.YEAR, (isBack) ? -1 : 1);
                break;
            default:
                break;
        }
        // A non-positive day difference from now means the new date is not in the future, so it is
        // taken as is.
        final int NOW_TO_CAL = DateHelper.getDayDiff(new Date(), cal.getTime());
        if (NOW_TO_CAL <= 0) {
            mIdxDate = cal.getTime();
            setTimeBar();
            queryData();
            updateChartView();
            updateSummary();
        }
        else if (mMode == TimeMode.WEEK || mMode == TimeMode.MONTH) {
            if (DateHelper.getMonth(new Date()) == DateHelper.getMonth(cal.getTime())) {
                cal.set(Calendar.DAY_OF_MONTH, DateHelper.getDay(new Date()));
                mIdxDate = cal.getTime();
                setTimeBar();
                queryData();
                updateChartView();
                updateSummary();
            }
        }
        else if (mMode == TimeMode.YEAR) {
            if (DateHelper.getYear(new Date()) == DateHelper.getYear(cal.getTime())) {
                cal.set(Calendar.DAY_OF_MONTH, DateHelper.getDay(new Date()));
                cal.set(Calendar.MONTH, DateHelper.getMonth(new Date()));
                mIdxDate = cal.getTime();
                setTimeBar();
                queryData();
                updateChartView();
                updateSummary();
            }
        }
    }

    /**
     * Fetches records for the current user: a single-day result in day mode, otherwise a range
     * result bounded by the start and end of the week, month or year around mIdxDate. Only the
     * field for the current mode is replaced.
     */
    private void queryData() {
        switch (mMode) {
            case DAY:
                mSleepDayData = ((MainActivity) context).getSleepRecords(getUserId(), mIdxDate);
                break;
            case WEEK:
                mSleepRangeData = ((MainActivity) context).getSleepRecords(getUserId(), DateHelper.getWeekStart(mIdxDate), DateHelper.getWeekEnd(mIdxDate));
                break;
            case MONTH:
                mSleepRangeData = ((MainActivity) context).getSleepRecords(getUserId(), DateHelper.getMonthStart(mIdxDate), DateHelper.getMonthEnd(mIdxDate));
                break;
            case YEAR:
                mSleepRangeData = ((MainActivity) context).getSleepRecords(getUserId(), DateHelper.getYearStart(mIdxDate), DateHelper.getYearEnd(mIdxDate));
                break;
            default:
                break;
        }
    }

    /**
     * Relies on the Context being MainActivity, as queryData does.
     */
    private long getUserId() {
        return ((MainActivity) context).getNowUserInfo().id;
    }

    /**
     * Previous moves back one period and next moves forward, both going through calculateDate's
     * future check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.btnPrevious: {
                calculateDate(true);
            }
            break;

            case R.id.btnNext: {
                calculateDate(false);
            }
            break;
        }
    }
}
