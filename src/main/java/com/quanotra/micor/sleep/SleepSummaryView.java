/*
 * Paints a sleep summary either for one night or for a week, month or year range. Rows are sized
 * as fractions of the view height. Callers pass data and a mode through update(...), which stores
 * them in the view's own holders and invalidates. onDraw then chooses drawDay, drawRange or the
 * no-data message from the mode and whether data is present. drawRange records the best-day row in
 * mRectClick, and onTouchEvent uses that rectangle to show a pressed background and to call the
 * registered callback. Paints and bitmaps are made once and shared between draws, so each draw
 * that centres a title or value paint sets it back to LEFT afterwards.
 */
package com.quanotra.micor.sleep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quanotra.micor.DateHelper;
import com.quanotra.micor.R;
import com.quanotra.micor.enums.TimeMode;

import java.text.SimpleDateFormat;

public class SleepSummaryView extends ImageView {
	final static private String TAG = SleepSummaryView.class.getSimpleName();
	private Context mContext = null;
	/**
	 * Starts as DAY with no data, so the first draw shows the no-data message until update is
	 * called.
	 */
	private TimeMode mMode = TimeMode.DAY;
	private int mPadding;
	private int mItemPadding;
	float mItemHeight;
	/**
	 * Row heights as fractions of the view height. The day layout stacks time row 0.3512, title
	 * 0.1155, value 0.2089, title 0.1155 and value 0.2089, which adds up to exactly 1.0.
	 */
	final static private float PERCENTAGE_TITLE = 0.1155f;
	final static private float PERCENTAGE_TIMETAG = 0.3512f;
	final static private float PERCENTAGE_VALUE = 0.2089f;
	private SleepDayData mSleepDayData;
	private SleepRangeData mSleepRangeData;
	/**
	 * Normal background for the best-day row; mListItem_d below is drawn instead while that row is
	 * pressed.
	 */
	private Bitmap mListItem;
	private Bitmap mListItem_d;
	/**
	 * Scratch bounds shared by the draw methods, so its last measured height carries into later
	 * drawText y offsets.
	 */
	private Rect rect = new Rect();
    private Paint paint = new Paint();
    private Paint mPaintTitle;
    private Paint mPaint_XL_Value;
    private Paint mPaint_S_Value;
    private Bitmap mIconMoon;
    private Bitmap mIconSun;
    private Paint mPaintLine;

    /**
     * Bounds of the best-day row from the last drawRange call. It stays empty before that call, so
     * contains() returns false and no click can register.
     */
    private RectF mRectClick = new RectF();
    private BestClickCallback mCallback = null;
    /**
     * Set on a press inside the best-day row and cleared on UP or CANCEL; it selects mListItem_d
     * as the row background.
     */
    private boolean mClickBest = false;

	/**
	 * "hh" is the 12-hour clock and "a" is the AM/PM marker; both formatters are static, so every
	 * instance shares them.
	 */
	private static final SimpleDateFormat SDF_HH_MM;
	private static final SimpleDateFormat SDF_A;
	static {
		SDF_HH_MM = new SimpleDateFormat("hh:mm");
		SDF_A= new SimpleDateFormat("a");
	}

	/**
	 * Receives the mode in force at release time, which onTouchEvent limits to WEEK, MONTH or
	 * YEAR.
	 */
	public interface BestClickCallback {
		public void onClick(TimeMode mode);
	};
	public SleepSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        // In the layout editor the paints and bitmaps stay null. This still works because the mode
        // is DAY with no data, and drawBlankTip uses none of them.
        if(!isInEditMode()) {
    		this.setBackgroundColor(Color.TRANSPARENT);
        	setComponents();
        }
	}
	/**
	 * The null checks keep existing paints and bitmaps on repeated calls, while the three
	 * dimensions are read again each time.
	 */
	private void setComponents() {
		mItemHeight = getResources().getDimensionPixelSize(R.dimen.sleep_summary_item_height);
		mPadding = getResources().getDimensionPixelSize(R.dimen.sleep_summary_padding);
		mItemPadding = getResources().getDimensionPixelSize(R.dimen.sleep_summary_item_padding);

		if (mPaintTitle == null) {
			mPaintTitle = new Paint();
			mPaintTitle.setTextSize(getResources().getDimensionPixelSize(R.dimen.sleep_summary_item_title_font_size));
			mPaintTitle.setColor(getResources().getColor(R.color.sleep_summary_item_title));
		}
		if (mPaint_XL_Value == null) {
			mPaint_XL_Value = new Paint();
			mPaint_XL_Value.setTextSize(getResources().getDimensionPixelSize(R.dimen.sleep_summary_item_value_big_font_size));
			mPaint_XL_Value.setColor(getResources().getColor(R.color.sleep_summary_item_value));
		}
		if (mPaint_S_Value == null) {
			mPaint_S_Value = new Paint();
			mPaint_S_Value.setTextSize(getResources().getDimensionPixelSize(R.dimen.sleep_summary_item_value_small_font_size));
			mPaint_S_Value.setColor(getResources().getColor(R.color.sleep_summary_item_value));
		}
		if(mPaintLine == null){
			mPaintLine = new Paint();
			mPaintLine.setColor(Color.rgb(100, 100, 100));
			mPaintLine.setStrokeWidth(2);
		}
		if(mIconMoon == null){
			mIconMoon = BitmapFactory.decodeResource(getResources(), R.drawable.moon_ico);
		}
		if(mIconSun == null){
			mIconSun = BitmapFactory.decodeResource(getResources(), R.drawable.sun_ico);
		}
		if(mListItem == null){
			mListItem = BitmapFactory.decodeResource(getResources(), R.drawable.list_item);
		}
		if(mListItem_d == null){
			mListItem_d = BitmapFactory.decodeResource(getResources(), R.drawable.list_item_d);
		}
	}

    @Override
    protected void onDraw(Canvas canvas) {
		// The ImageView content is drawn first, and the summary is painted over it.
		super.onDraw(canvas);

		switch (mMode) {
		case DAY:
			if (mSleepDayData != null) {
				drawDay(canvas);
			} else {
				drawBlankTip(canvas);
			}
			break;
		case WEEK:
		case MONTH:
		case YEAR:
			if (mSleepRangeData != null) {
				drawRange(canvas);
			} else {
				drawBlankTip(canvas);
			}
			break;
		default:
			drawBlankTip(canvas);
			break;
		}
    }

	/**
	 * Returns a baseline that vertically centres text in targetRect. With top 0, bottom 100 and
	 * font metrics top -30, bottom 8, it returns (100 + 0 - 8 + 30) / 2 = 61; the glyph centre
	 * then sits at 61 - 11 = 50.
	 */
	private float getBaseLine(Paint paint, Rect targetRect) {
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		return (1.0f * (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2);
	}

	private void drawDay(Canvas canvas) {
		if (mSleepDayData != null) {
			RectF rectF = new RectF();
		    Rect rect_XL = new Rect();
		    Rect rect_S = new Rect();
			
			DateHelper.is24HourFormat(mContext);
			
			// 6a) start time
			String[] szStart = DateHelper.getTimeString(mContext, mSleepDayData.startDate);
			String buf = szStart[0];
			mPaint_XL_Value.getTextBounds(buf, 0, buf.length(), rect_XL);
			buf = szStart[1];
			mPaint_S_Value.getTextBounds(buf, 0, buf.length(), rect_S);
			// Centres icon plus both texts in the left half, inside the padding; the two 10px gaps
			// are not counted. Width 720, padding 20, icon 40, texts 150 and 40: 20 + (340 - 230)
			// / 2 = 75.
			rectF.left = mItemPadding + ((getWidth() - 2.0f * mItemPadding) / 2 - mIconMoon.getWidth() - rect_XL.width() - rect_S.width()) / 2;
			// Centres the icon on the middle of the time row, at 0.3512 * height / 2.
			rectF.top = (PERCENTAGE_TIMETAG * getHeight()) / 2 - mIconMoon.getHeight()/2;
			canvas.drawBitmap(mIconMoon, rectF.left, rectF.top, null);
			// baseline of the time row, shared by start and end time
			float timeY = (PERCENTAGE_TIMETAG * getHeight()) / 2 + rect_XL.height() / 2;
			buf = szStart[0];
			canvas.drawText(buf, rectF.left + mIconMoon.getWidth() + 10,
								timeY,
								mPaint_XL_Value);
			buf = szStart[1];
			canvas.drawText(buf, rectF.left +  mIconMoon.getWidth() + 10 + rect_XL.width() + 10,
								timeY,
								mPaint_S_Value);

			// 6b) end time
			String[] szEnd = DateHelper.getTimeString(mContext, mSleepDayData.endDate);
			buf = szEnd[0];
			// These bounds overwrite the start-time ones, but timeY keeps the height taken from
			// the start time.
			mPaint_XL_Value.getTextBounds(buf, 0, buf.length(), rect_XL);
			buf = szEnd[1];
			mPaint_S_Value.getTextBounds(buf, 0, buf.length(), rect_S);
			// The right half starts at exactly width / 2, with no padding offset.
			rectF.left = getWidth() * 1.0f/2 + ((getWidth() - 2.0f * mItemPadding) / 2 - mIconSun.getWidth() - rect_XL.width() - rect_S.width()) / 2;
			rectF.top = (PERCENTAGE_TIMETAG * getHeight()) / 2 - mIconSun.getHeight()/2;
			canvas.drawBitmap(mIconSun, rectF.left, rectF.top, null);
			buf = szEnd[0];
			canvas.drawText(buf, rectF.left + mIconSun.getWidth() + 10,
								timeY,
								mPaint_XL_Value);
			buf = szEnd[1];
			canvas.drawText(buf, rectF.left +  mIconSun.getWidth() + 10 + rect_XL.width() + 10,
								timeY,
								mPaint_S_Value);

			// 7. white blank
			rectF.left = 0;
			rectF.right = getWidth();
			rectF.top = PERCENTAGE_TIMETAG * getHeight();
			rectF.bottom = rectF.top + PERCENTAGE_TITLE * getHeight();
			// This white fill stays in the shared paint, and the second strip in step 10 relies on
			// it.
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rectF, paint);
			// 8. title: Sleep Duration
			buf = getResources().getString(R.string.sleep_summary_title_sleep_duration);
			mPaintTitle.getTextBounds(buf, 0, buf.length(), rect);			
			canvas.drawText(buf, 
								1.0f * (getWidth() - rect.width()) / 2, 
								(rectF.top + rectF.bottom)/2 + rect.height()/2, 
								mPaintTitle);
			
			// 9. sleep duration value
			rectF.top = rectF.bottom;
			rectF.bottom = rectF.top + PERCENTAGE_VALUE * getHeight();
			// The minute difference is split into hours and remainder, so 457 minutes formats as 7
			// and 37.
			int minute = DateHelper.getMinuteDiff(mSleepDayData.startDate, mSleepDayData.endDate);
			buf = String.format(getResources().getString(R.string.sleep_summary_value_sleep_duration), minute/60, minute %60);
			mPaint_XL_Value.getTextBounds(buf, 0, buf.length(), rect);
			canvas.drawText(buf, 
							getWidth() * 1.0f/2 - rect.width()/2, 
							(rectF.top + rectF.bottom)/2 + rect.height()/2, 
							mPaint_XL_Value);
			
			// 10. white blank for the titles row
			rectF.top = rectF.bottom;
			rectF.bottom = rectF.top + PERCENTAGE_TITLE * getHeight();
			// Reuses the white fill set in step 7.
			canvas.drawRect(rectF, paint);
			// 10.1 Title
			buf = getResources().getString(R.string.sleep_summary_title_toss_turn);
			mPaintTitle.getTextBounds(buf, 0, buf.length(), rect);
			canvas.drawText(buf, 
					mItemPadding + (1.0f * (getWidth() - 2.0f * mItemPadding)/ 2.0f - rect.width()) / 2.0f, 
					(rectF.top + rectF.bottom)/2 + rect.height()/2, 
					mPaintTitle);
			// 10.2 Title
			buf = getResources().getString(R.string.sleep_summary_title_sleep_quailty);
			mPaintTitle.getTextBounds(buf, 0, buf.length(), rect);
			canvas.drawText(buf, 
					getWidth() * 1.0f/2 + (1.0f * (getWidth() - 2.0f * mItemPadding) / 2.0f - rect.width()) / 2.0f, 
					(rectF.top + rectF.bottom)/2 + rect.height()/2, 
					mPaintTitle);
			// 11. toss and turn value
			rectF.top = rectF.bottom;
			rectF.bottom = rectF.top + PERCENTAGE_VALUE * getHeight();
			buf = String.valueOf(mSleepDayData.toss);
			mPaint_XL_Value.getTextBounds(buf, 0, buf.length(), rect_XL);
			buf = getResources().getString(R.string.sleep_summary_times);
			mPaint_S_Value.getTextBounds(buf, 0, buf.length(), rect_S);
			// The count is built again because buf was overwritten while the unit was measured.
			buf = String.valueOf(mSleepDayData.toss);
			canvas.drawText(buf, 
							mItemPadding + (1.0f * (getWidth() - 2.0f * mItemPadding) / 2 - rect_XL.width() - rect_S.width()) / 2,
							(rectF.top + rectF.bottom)/2 + rect.height()/2, 
							mPaint_XL_Value);
			
			// 11a) unit after the toss count
			buf = getResources().getString(R.string.sleep_summary_times);
			canvas.drawText(buf, 
							mItemPadding + (1.0f * (getWidth() - 2.0f * mItemPadding) / 2 - rect_XL.width() - rect_S.width()) / 2 + rect_XL.width(),
							(rectF.top + rectF.bottom)/2 + rect.height()/2, 
							mPaint_S_Value);
			
			// 12. sleep quality value
			buf = String.format("%.0f ", mSleepDayData.quality);
			mPaint_XL_Value.getTextBounds(buf, 0, buf.length(), rect_XL);
			// The range 0..1 measures only the first character, so this is the width of a single
			// percent sign.
			mPaint_S_Value.getTextBounds("%%", 0, 1, rect_S);
			canvas.drawText(buf, 
							getWidth() * 1.0f/2 + (1.0f * (getWidth() - 2.0f * mItemPadding) / 2 - rect_XL.width() - rect_S.width()) / 2,
							(rectF.top + rectF.bottom)/2 + rect.height()/2, 
							mPaint_XL_Value);			
			
			// 12.2: percent sign
			canvas.drawText("  %", 
							getWidth() * 1.0f/2 + (1.0f * (getWidth() - 2.0f * mItemPadding) / 2 - rect_XL.width() - rect_S.width()) / 2 + rect_XL.width(),
							(rectF.top + rectF.bottom)/2 + rect.height()/2, 
							mPaint_S_Value);								
		}
	}
	
	/**
	 * Stacks title, best-day row, titles and averages down from mItemPadding, using 0.6488 of the
	 * height below that offset.
	 */
	private void drawRange(Canvas canvas) 
	{
		if (mSleepRangeData != null) 
		{
			RectF rectF = new RectF();
		    Rect rect_XL = new Rect();
		    Rect rect_S = new Rect();			
			// 1. white blank
			rectF.left = 0;
			rectF.right = getWidth();
			rectF.top = mItemPadding;
			rectF.bottom = rectF.top + PERCENTAGE_TITLE * getHeight();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rectF, paint);
			// 2. title: Best Day
			String buf = getResources().getString(R.string.sleep_summary_title_best_day);
			// The title paint is shared. Its colour and alignment are changed for this title and
			// then set back to the paint's own colour and alignment for the later draws.
			mPaintTitle.setColor(Color.rgb(255, 134, 135));
			mPaintTitle.setTextAlign(Paint.Align.CENTER);
			mPaintTitle.getTextBounds(buf, 0, buf.length(), rect);
			
			canvas.drawText(buf, 
					getWidth() * 1.0f/2, 
					(rectF.top + rectF.bottom)/2 + rect.height()/2, 
					mPaintTitle);
			// Restores the title colour from resources, because the other draws expect it.
			mPaintTitle.setColor(getResources().getColor(R.color.sleep_summary_item_title));
			mPaintTitle.setTextAlign(Paint.Align.LEFT);
			
			// 3. best day item
			rectF.top = rectF.bottom;
			rectF.bottom = rectF.top + PERCENTAGE_VALUE * getHeight();
			// Set best item
			if(true == mClickBest)
				canvas.drawBitmap(mListItem_d, new Rect(0, 0, mListItem_d.getWidth(), mListItem_d.getHeight()), rectF, null);
			else
				canvas.drawBitmap(mListItem, new Rect(0, 0, mListItem.getWidth(), mListItem.getHeight()), rectF, null);
			// Set text
			buf = mSleepRangeData.best;
			mPaint_XL_Value.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(buf, 
							getWidth() * 1.0f/2, 
							(rectF.top + rectF.bottom)/2 + rect.height()/2, 
							mPaint_XL_Value);
			mPaint_XL_Value.setTextAlign(Paint.Align.LEFT);
			// Saves this row so onTouchEvent can test presses against what was last drawn.
			mRectClick.set(rectF);
			// 4: white blank
			rectF.top = rectF.bottom;
			rectF.bottom = rectF.top + PERCENTAGE_TITLE * getHeight();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rectF, paint);			
			// 5. title: Avg Sleep Duration
			buf = getResources().getString(R.string.sleep_summary_title_avg_sleep);
			mPaintTitle.setTextAlign(Paint.Align.CENTER);			
			mPaintTitle.getTextBounds(buf, 0, buf.length(), rect);			
			canvas.drawText(buf, 
							(getWidth()*1.0f/2 - mItemPadding) / 2, 
							(rectF.top + rectF.bottom)/2 + rect.height()/2, 
							mPaintTitle);
			mPaintTitle.setTextAlign(Paint.Align.LEFT);
			
			// 6. title: Avg Sleep Quality
			buf = getResources().getString(R.string.sleep_summary_title_avg_quailty);
			mPaintTitle.setTextAlign(Paint.Align.CENTER);
			mPaintTitle.getTextBounds(buf, 0, buf.length(), rect);
			canvas.drawText(buf, 
					getWidth() * 1.0f/2 + (getWidth() * 1.0f/2 - mItemPadding) / 2, 
					(rectF.top + rectF.bottom)/2 + rect.height()/2, 
					mPaintTitle);
			mPaintTitle.setTextAlign(Paint.Align.LEFT);
			
			// 7: average values
			rectF.top = rectF.bottom;
			rectF.bottom = rectF.top + PERCENTAGE_VALUE * getHeight();
			// Hours and minutes come ready-made from the range data and are not derived here.
			buf = String.format(getResources().getString(R.string.sleep_summary_value_avg_sleep), mSleepRangeData.avgSleepHour, mSleepRangeData.avgSleepMinute);
			mPaint_XL_Value.setTextAlign(Paint.Align.CENTER);			
			mPaint_XL_Value.getTextBounds(buf, 0, buf.length(), rect);
			canvas.drawText(buf, 
				(getWidth() * 1.0f/2 - mItemPadding) / 2, 
				(rectF.top + rectF.bottom)/2 + rect.height()/2, 
				mPaint_XL_Value);			
			mPaint_XL_Value.setTextAlign(Paint.Align.LEFT);
			buf = String.format("%.0f ", mSleepRangeData.avgQuality);
			mPaint_XL_Value.getTextBounds(buf, 0, buf.length(), rect_XL);
			mPaint_S_Value.getTextBounds("%%", 0, 1, rect_S);
			canvas.drawText(buf, 
							getWidth() * 1.0f/2 + (1.0f * (getWidth() - 2.0f * mItemPadding) / 2 - rect_XL.width() - rect_S.width()) / 2,
							(rectF.top + rectF.bottom)/2 + rect.height()/2, 
							mPaint_XL_Value);
			
			canvas.drawText("  %", 
					getWidth() * 1.0f/2 + (1.0f * (getWidth() - 2.0f * mItemPadding) / 2 - rect_XL.width() - rect_S.width()) / 2 + rect_XL.width(),
					(rectF.top + rectF.bottom)/2 + rect.height()/2, 
					mPaint_S_Value);
		}
	}
	
	/**
	 * Wraps the message to the width minus both paddings on each side and centres it. Width 720
	 * with paddings 16 and 20 gives a layout 648 wide, shifted 36 right and centred vertically.
	 */
	public void drawBlankTip(Canvas canvas) {
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.rgb(0, 144, 78));
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sleep_summary_item_title_font_size));
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		String msg = getResources().getString(R.string.sleep_no_data);
		StaticLayout layout = new StaticLayout(msg, textPaint, getWidth() - (mPadding + mItemPadding) * 2, 
				Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
		// save/restore keeps the translation from leaking into later draws on this canvas.
		canvas.save();
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.translate(mPadding + mItemPadding, (getHeight() - layout.getHeight()) / 2);
		layout.draw(canvas);
		canvas.restore();
	}

	/**
	 * The mode is kept, so onDraw falls through to the no-data message for any mode.
	 */
	public void updateToBlank() {
		mSleepDayData = null;
		mSleepRangeData = null;
		this.invalidate();
	}
	
	/**
	 * Forces DAY mode. The first call builds the holder from the argument, and later calls reuse
	 * it through copyFrom; the range data is left untouched.
	 */
	public void update(SleepDayData sleepDayData) {
		mMode = TimeMode.DAY;
		if (mSleepDayData == null) {
			mSleepDayData = new SleepDayData(sleepDayData);
		}
		else {
			mSleepDayData.copyFrom(sleepDayData);
		}
		this.invalidate();
	}

	/**
	 * The mode comes from the caller: passing DAY makes onDraw draw the day data, not this range.
	 */
	public void update(TimeMode mode, SleepRangeData sleepRangeData) {
		mMode = mode;
		if (mSleepRangeData == null) {
			mSleepRangeData = new SleepRangeData(sleepRangeData);
		}
		else {
			mSleepRangeData.copyFrom(sleepRangeData);
		}
		this.invalidate();
	}
	public void setBestClickCallback(BestClickCallback cb)
	{
		// A null callback is allowed, because ACTION_UP checks for it before calling.
		mCallback = cb;
	}

	private boolean isClickBestRect(float x, float y)
	{
	    return mRectClick.contains(x, y);
	}
	
	/**
	 * Returns true for every event, so the view keeps getting the UP after a DOWN. A click needs
	 * DOWN and UP both inside the best-day row in a range mode, and MOVE events are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		
		// Masking removes the pointer index bits so that the action codes compare correctly.
		switch (action & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
			{
				// In DAY mode a press leaves mClickBest unchanged; it is already false after any
				// earlier UP or CANCEL.
				if(mMode == TimeMode.WEEK || 
					mMode == TimeMode.MONTH ||
					mMode == TimeMode.YEAR)
				{
					if(isClickBestRect(event.getX(), event.getY()) == true)
					{
						mClickBest = true;
					}
					else
						mClickBest = false;
				}		
				
				// Redraws so that the pressed background shows at once.
				this.invalidate();
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				if(mMode == TimeMode.WEEK || 
					mMode == TimeMode.MONTH ||
					mMode == TimeMode.YEAR)
				{
					if((isClickBestRect(event.getX(), event.getY()) == true) && (mClickBest == true))
					{
						if(mCallback != null)
							mCallback.onClick(mMode);
					}
				}				
				// Cleared after every release, inside the row or not, so the normal background
				// comes back.
				mClickBest = false;
				this.invalidate();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture clears the pressed state without calling the callback.
				mClickBest = false;
				this.invalidate();
				break;
			default:
				break;
	   }
		return true;
	}
	
}
