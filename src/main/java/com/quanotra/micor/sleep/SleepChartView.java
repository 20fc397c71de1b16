/*
 * Draws a sleep chart inside an ImageView. In day mode it shows one bar per bit-packed sample; in
 * week, month and year modes it shows stacked sleep and awake bars per interval, with grid lines,
 * x-axis labels and a two-icon legend. Callers push data through the update and updateToBlank
 * overloads, which store references in fields and call invalidate; onDraw and drawData then read
 * that shared state. setComponents builds the paints and bitmaps once, in the constructor, and
 * they are reused on every draw. Touch handling turns a horizontal swipe into DragCallback calls
 * unless a two-finger spread was detected.
 */
package com.quanotra.micor.sleep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quanotra.micor.DateHelper;
import com.quanotra.micor.R;
import com.quanotra.micor.enums.TimeMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SleepChartView  extends ImageView {
    private static final String TAG = SleepChartView.class.getSimpleName();
    /**
     * Fills the chart background, and is also given to the line paint before grid lines are drawn,
     * so those lines show as gaps between adjacent bars.
     */
    private static int BG_COLOR = Color.WHITE;

    private Context mContext = null;
    /**
     * Weekday labels; entry i labels column i in week mode, and entry 0 is measured to size the
     * x-axis label band, so the array must not be empty.
     */
    private final String[] WEEKS_STRING;
    /**
     * Selects both the onDraw branch and the drawData branch.
     */
    private TimeMode mMode = TimeMode.DAY;
    private DragCallback mCallback = null;
    private ArrayList<Integer> mSleepTime, mAwakeTime;
    /**
     * mStartDate is read in month mode to count the month's days; mStartTime and mEndTime become
     * the day-mode axis labels.
     */
    private Date mStartDate, mStartTime, mEndTime;
    /**
     * Day-mode samples, one bit each, most significant bit first.
     */
    private byte[] mDayData = null;
    /**
     * Number of valid bits in mDayData; drawData plots one fewer than this.
     */
    private int mDataCount = 0;

    private Paint mPaintChartLine = null, mPaintChartXText = null, mPaintXaxis = null;
    private Paint mPaintGray = null, mPaintGreen = null;
    private Paint paint = new Paint();
    /**
     * xAxisHeight is set once from the label text height plus padding; every x-axis label baseline
     * is base_Y + xAxisHeight.
     */
    private int mPadding = 0, mChartViewHeight = 0, xAxisHeight = 0;
    private Rect rect = new Rect();
    private RectF rectF = new RectF();

    private Bitmap mBmpSun_s, mBmpMoon_s;
    private Bitmap ic_sleep, ic_awake;

    //for multiple touch event start..
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state: ACTION_DOWN sets DRAG, a wide second finger sets ZOOM, and only the final
     * ACTION_UP resets it to NONE.
     */
    private int mStatus = NONE;
    private PointF mStartPoint = new PointF();
    private float mStartDistance = 0f;
    //for multiple touch event end..

    public SleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        WEEKS_STRING = getResources().getStringArray(R.array.weekly_string);
        // In the layout editor the paints and bitmaps are never created, and onDraw skips all
        // custom drawing.
        if (!isInEditMode()) {
            setBackgroundColor(Color.TRANSPARENT);
            setComponents();
        }
    }

    /**
     * Each paint and bitmap is created only while its field is null, so repeated calls reuse them;
     * the two dimension fields are re-read on every call.
     */
    private void setComponents(){
        if(mPaintChartLine == null){
            mPaintChartLine = new Paint();
            mPaintChartLine.setStrokeWidth(2f);
            mPaintChartLine.setColor(getResources().getColor(R.color.chart_line));
        }
        if(mPaintChartXText == null){
            mPaintChartXText = new Paint();
            mPaintChartXText.setTextSize(
                    getResources().getDimensionPixelSize(R.dimen.chartview_x_font_size));
            mPaintChartXText.setColor(getResources().getColor(R.color.chart_text));

            // Text height of the first weekday label plus padding gives the vertical band reserved
            // under the baseline for axis labels.
            mPaintChartXText.getTextBounds(WEEKS_STRING[0], 0, WEEKS_STRING[0].length(), rect);
            xAxisHeight = rect.height() +
                    getResources().getDimensionPixelSize(R.dimen.CHARTVIEW_X_PADDING);
        }
        if(mPaintGreen == null){
            mPaintGreen = new Paint();
            mPaintGreen.setColor(Color.rgb(76, 217, 100));
            mPaintGreen.setStyle(Paint.Style.FILL);
        }
        if(mPaintGray == null){
            mPaintGray = new Paint();
            mPaintGray.setColor(Color.rgb(68, 68, 103));
            mPaintGray.setStyle(Paint.Style.FILL);
        }
        mChartViewHeight = getResources().getDimensionPixelSize(R.dimen.sleep_chart_view_height);
        mPadding = getResources().getDimensionPixelSize(R.dimen.common_summary_padding);

        if(ic_awake == null)    ic_awake = BitmapFactory.decodeResource(getResources(), R.drawable.ic_awake);
        if(ic_sleep == null)    ic_sleep = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sleep);

        if(mBmpSun_s == null)    mBmpSun_s = BitmapFactory.decodeResource(getResources(), R.drawable.sun_s_ico);
        if(mBmpMoon_s == null)    mBmpMoon_s = BitmapFactory.decodeResource(getResources(), R.drawable.moon_s_ico);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            //background
            mChartViewHeight = getHeight();
            int padding = getResources().getDimensionPixelSize(R.dimen.sleep_hit_icon_padding_top);
            float base_Y = (float)(mChartViewHeight - padding -
                    getResources().getDimensionPixelSize(R.dimen.sleep_hit_icon_frame_height));

            rectF.top = 0;
            rectF.bottom = base_Y+xAxisHeight+5.0f;
            rectF.left = 0;
            rectF.right = getWidth();
            paint.setColor(BG_COLOR);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF, paint);

            // Day mode marks night and morning with the moon at the top left and the sun at the
            // top right; the other modes draw a top border line instead.
            switch(mMode){
                case DAY:
                    canvas.drawBitmap(mBmpMoon_s, mPadding, 0, null);
                    canvas.drawBitmap(mBmpSun_s, getWidth()-mBmpSun_s.getWidth()-mPadding, 0, null);
                    break;
                case WEEK:
                case MONTH:
                case YEAR:
                    mPaintChartLine.setColor(getResources().getColor(R.color.chart_line));
                    canvas.drawLine(0, 0, getWidth(), 0, mPaintChartLine);
                    break;
            }


            //sleep hit icon text
            paint.setColor(getResources().getColor(R.color.chart_text));
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sleep_hit_icon_font_size));
            String msg = getResources().getString(R.string.sleep_hit_icon_sleep);
            paint.getTextBounds(msg, 0, msg.length(), rect);
            // Legend text sits 5 px above the bottom, and the icons are vertically centred on the
            // frame band.
            float y = 1.0f*mChartViewHeight-5.0f;
            rectF.top = 1.0f*mChartViewHeight -
                    1.0f*getResources().getDimensionPixelSize(R.dimen.sleep_hit_icon_frame_height)/2.0f -
                    1.0f*ic_awake.getHeight()/2.0f + 5.0f;
            // Centres the icon-plus-text pair inside the left half of the padded width. For
            // example, width 1000 and padding 20 give a half of 480; with a 40 px icon and 60 px
            // text, left = 20 + (480 - 40 - 60)/2 = 210.
            rectF.left = 1.0f*mPadding + (1.0f*(getWidth()-mPadding*2)/2.0f - ic_sleep.getWidth() - rect.width())/2.0f;
            canvas.drawBitmap(ic_sleep, rectF.left, rectF.top, null);
            canvas.drawText(msg, rectF.left + ic_sleep.getWidth() + 10, y, paint);

            msg = getResources().getString(R.string.sleep_hit_icon_awake);
            paint.getTextBounds(msg, 0, msg.length(), rect);
            // The awake pair is centred the same way, starting from the middle of the view.
            rectF.left = 1.0f*getWidth()/2.0f + (1.0f*(getWidth()-mPadding*2)/2.0f - ic_awake.getWidth() - rect.width())/2.0f;
            canvas.drawBitmap(ic_awake, rectF.left, rectF.top, null);
            canvas.drawText(msg, rectF.left + ic_awake.getWidth() + 10, y, paint);

            if(mMode != TimeMode.UNKNOWN){
                int intervalCount = -1;
                // Month mode takes its column count from the last day of mStartDate's month, so
                // mStartDate must be set. Day mode sizes its columns from mDataCount inside
                // drawData instead.
                if(mMode == TimeMode.MONTH)
                    intervalCount = DateHelper.getDay(DateHelper.getMonthEnd(mStartDate));
                else if(mMode == TimeMode.DAY)
                    intervalCount = -1;
                else
                    intervalCount = mMode.getIntervalCount();

                if(mMode == TimeMode.DAY && mDayData != null) {
                    // Day bars start below the moon icon plus 5 px so they do not overlap it.
                    drawData(canvas, intervalCount, base_Y, mBmpMoon_s.getHeight()+5);
                }else if((mSleepTime != null) && (mAwakeTime != null)){
                    drawData(canvas, intervalCount, base_Y, 5.0f);
                }

                float X_interval = 1.0f*getWidth() / intervalCount;
                //outline
                mPaintChartLine.setStrokeWidth(2.5f);
                // Grid lines in the background colour cut visible gaps between neighbouring bars.
                mPaintChartLine.setColor(BG_COLOR);

                // Day mode has no grid. It shows the start time at the left and the end time
                // right-aligned, each inset by a third of the padding.
                if(mMode == TimeMode.DAY && mStartTime != null && mEndTime != null){
                    String[] szStart = DateHelper.getTimeString(mContext, mStartTime);
                    String[] szEnd = DateHelper.getTimeString(mContext, mEndTime);
                    String szTime = szStart[0] + " " + szStart[1];
                    canvas.drawText(szTime, mPadding/3, base_Y+xAxisHeight, mPaintChartXText);

                    Rect rect = new Rect();
                    szTime = szEnd[0] + " " + szEnd[1];
                    mPaintChartXText.getTextBounds(szTime, 0, szTime.length(), rect);
                    canvas.drawText(szTime, getWidth()-mPadding/3-rect.width(), base_Y+xAxisHeight, mPaintChartXText);
                }else {
                    //chart lines
                    for (int i = 0; i <= intervalCount; i++) {
                        float x = X_interval * i;
                        canvas.drawLine(x, 0, x, base_Y, mPaintChartLine);

                        if (mMode == TimeMode.WEEK) {
                            // The extra final pass gets a label only when the weekday array is
                            // longer than the interval count.
                            if  (i < WEEKS_STRING.length)
                                tagXaxis(canvas, X_interval / 2 + x, base_Y, WEEKS_STRING[i]);
                        } else if(mMode == TimeMode.MONTH){
                            // Month labels go on day 1 and on each day that is a multiple of 7.
                            // The final pass labels the last day half a column to its left unless
                            // that day already got a label. For example, a 31-day month shows 1,
                            // 7, 14, 21, 28, 31; a 28-day month stops at 28, since i=27 already
                            // labelled it.
                            if ((i == 0) || ((i + 1) % 7 == 0)) {
                                tagXaxis(canvas, X_interval/2 + x, base_Y, String.valueOf(i + 1));
                            } else if((i == intervalCount) && (i % 7 != 0)){
                                tagXaxis(canvas, x - X_interval/2, base_Y, String.valueOf(i));
                            }
                        } else if (mMode == TimeMode.YEAR) {
                            tagXaxis(canvas, X_interval / 2 + x, base_Y, String.valueOf(i + 1));
                        }
                    }
                }
            }

            // The baseline is drawn last, over the bottoms of the bars; the paint is then set back
            // to the background colour that the grid lines expect.
            mPaintChartLine.setColor(getResources().getColor(R.color.chart_line));
            canvas.drawLine(0, base_Y, getWidth(), base_Y, mPaintChartLine);
            mPaintChartLine.setColor(BG_COLOR);
        }
    }

    /**
     * Centres the label on center_x_axis by subtracting half its measured width; the label's
     * baseline is xAxisHeight below the chart baseline.
     */
    private void tagXaxis(Canvas c, float center_x_axis, float base_Y, String mark){
        Rect rect = new Rect();
        mPaintChartXText.getTextBounds(mark, 0, mark.length(), rect);
        c.drawText(mark, center_x_axis - rect.width()/2, base_Y + xAxisHeight, mPaintChartXText);
    }

    /**
     * Prints the byte's eight bits as 0/1 digits, most significant first.
     */
    public static void byteToBit(byte b) {
        System.out.println(""+(byte)((b>>7)&0x1)+
                (byte)((b>>6)&0x1)+
                (byte)((b>>5)&0x1)+
                (byte)((b>>4)&0x1)+
                (byte)((b>>3)&0x1)+
                (byte)((b>>2)&0x1)+
                (byte)((b>>1)&0x1)+
                (byte)((b>>0)&0x1));
    }

    /**
     * Y_max is the top of the plot area and Y_base its bottom, so h is the full bar height.
     */
    private void drawData(Canvas c, int intervalCount, float Y_base, float Y_max){
        float h = Y_base - Y_max;
        float X_interval, Y_interval;
        RectF rectF = new RectF();
        switch(mMode){
            case DAY:
                if(mDayData == null || mDayData.length <= 0)
                    return;
                Log.w(TAG, "mDayData.length: "+mDayData.length+"\t dataEffectiveCount: "+mDataCount);
                // The width is split into mDataCount - 1 columns, and sample k = i*8 + j fills
                // column k. For example, mDataCount 13 gives 12 columns: all 8 bits of byte 0,
                // then the first 4 bits of byte 1.
                int dataCount = mDataCount - 1;
                X_interval = 1.0f * getWidth() / (dataCount );
                int count = 0;
                for(int i = 0; i < mDayData.length; i++){
                    byte data = mDayData[i];
                    for(int j = 0; j < 8; j++){
                        // one bit per sample, most significant bit first
                        int b = (data >> (7 - j)) & 1;
                        if(b == 0) {//awake
                            rectF.left = (i*8+j)*X_interval;
                            rectF.top = Y_max;
                            rectF.right = rectF.left + X_interval;
                            rectF.bottom = Y_base;
                            c.drawRect(rectF, mPaintGreen);
                        }else{
                            rectF.left = (i*8+j)*X_interval;
                            // Bit 1 draws a half-height gray bar, so it stands out against the
                            // full-height green awake bars.
                            rectF.top = Y_base - h/2.0f;
                            rectF.right = rectF.left + X_interval;
                            rectF.bottom = Y_base;
                            c.drawRect(rectF, mPaintGray);
                        }
                        count++;
                        // Stops at dataCount, so trailing bits in the last byte and any extra
                        // bytes are never drawn.
                        if(count >= dataCount)
                            break;
                    }
                    if(count >= dataCount)
                        break;
                }
                break;
            case WEEK:
            case MONTH:
            case YEAR:
                X_interval = 1.0f * getWidth() / intervalCount;
                // Scales bars so that the largest sleep value plus the largest awake value spans
                // the full height h. For example, h 300 with maxima 400 and 200 gives 0.5 px per
                // unit.
                int max = Max(mSleepTime, mAwakeTime);
                Y_interval = h / max;
                // The loop length comes from mSleepTime, so mAwakeTime needs at least as many
                // entries; an entry of -1 in either list leaves that column empty.
                for (int i = 0; i < mSleepTime.size(); i++) {
                    if (mSleepTime.get(i) == -1 || mAwakeTime.get(i) == -1)
                        continue;

                    rectF.left = i * X_interval;
                    //awake
                    rectF.top = Y_base - (mSleepTime.get(i) + mAwakeTime.get(i)) * Y_interval;
                    rectF.right = rectF.left + X_interval - 0;
                    rectF.bottom = Y_base;
                    c.drawRect(rectF, mPaintGreen);

                    //sleep
                    rectF.top = Y_base - mSleepTime.get(i) * Y_interval;
                    c.drawRect(rectF, mPaintGray);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK removes the pointer index bits so that secondary-pointer actions match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mStartPoint.set(event.getX(), event.getY());
                mStatus = DRAG;
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:{
                // Once two fingers spread more than 10 px apart, the gesture counts as zoom and no
                // page change fires on lift, not even when the last finger lifts.
                if(mStatus != ZOOM && mCallback != null){
                    PointF currentPoint = new PointF();
                    currentPoint.set(event.getX(), event.getY());
                    float offsetX = currentPoint.x - mStartPoint.x;
                    // The lift point becomes the new start, so a later pointer-up measures its
                    // offset from here.
                    mStartPoint = currentPoint;
                    // A move of more than 5 px counts as a swipe; a rightward move calls toRight.
                    if (Math.abs(offsetX) > 5.0f) {
                        if (offsetX > 0)
                            mCallback.toRight();
                        else
                            mCallback.toLeft();
                    }
                }
                // A secondary pointer-up keeps ZOOM, so the final lift still fires no callback.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                    mStatus = NONE;
            } break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                float distance = spacing(event);
                if (distance > 10f) {
                    mStatus = ZOOM;
                    mStartDistance = distance;
                }
            } break;
            case MotionEvent.ACTION_MOVE: {
                break;
            }
        }

        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }
    /**
     * Euclidean distance between pointers 0 and 1; it needs at least two pointers down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the given references and switches to day mode; invalidate schedules onDraw to read
     * them.
     */
    public void update(Date szStartTime, Date szEndTime, byte[] data, int dataEffectiveCount){
        mMode = TimeMode.DAY;
        mStartTime = szStartTime;
        mEndTime = szEndTime;
        mDayData = data;
        mDataCount = dataEffectiveCount;
        invalidate();
    }

    /**
     * Stores both lists and sets week mode.
     */
    public void update(TimeMode mode, ArrayList<Integer> sleepTime, ArrayList<Integer> awakeTime){
        mMode = TimeMode.WEEK;
        mSleepTime = sleepTime;
        mAwakeTime = awakeTime;
        invalidate();
    }

    /**
     * The date is stored for month mode, which needs it to count the month's days.
     */
    public void update(TimeMode mode, Date date, ArrayList<Integer> sleepTime, ArrayList<Integer> awakeTime){
        mMode = mode;
        mStartDate = date;
        mSleepTime = sleepTime;
        mAwakeTime = awakeTime;
        invalidate();
    }

    /**
     * Clears all data, so onDraw draws only the background, legend and grid for the given mode.
     */
    public void updateToBlank(TimeMode mode){
        mMode = mode;
        mDayData = null;
        mStartDate = null;
        mSleepTime = null;
        mAwakeTime = null;
        invalidate();
    }

    /**
     * Same as the other overload, but keeps a date so that month mode can still size its grid.
     */
    public void updateToBlank(TimeMode mode, Date idxDate){
        mMode = mode;
        mDayData = null;
        mStartDate = idxDate;
        mSleepTime = null;
        mAwakeTime = null;
        invalidate();
    }

    /**
     * Receives the swipe direction from onTouchEvent.
     */
    public interface DragCallback {
        void toRight();
        void toLeft();
    }

    public void setDragCallback(DragCallback cb){
        mCallback = cb;
    }

    /**
     * Returns the largest value in dataA plus the largest in dataB. Each list is cloned and sorted
     * descending, so the caller's lists keep their order.
     */
    private int Max(ArrayList<Integer> dataA, ArrayList<Integer> dataB){
        ArrayList<Integer> copyA = (ArrayList<Integer>) dataA.clone();
        /** Sort descending so the first element is the largest */
        Collections.sort(copyA, new Comparator<Integer>(){
            @Override
            public int compare(Integer f, Integer s) {
                return s - f ;
            }
        });
        ArrayList<Integer> copyB = (ArrayList<Integer>) dataB.clone();
        /** Sort descending so the first element is the largest */
        Collections.sort(copyB, new Comparator<Integer>(){
            @Override
            public int compare(Integer f, Integer s) {
                return s - f ;
            }
        });
        return copyA.get(0) + copyB.get(0);
    }
}
