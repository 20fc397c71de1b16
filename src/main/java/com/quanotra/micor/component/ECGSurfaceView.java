/*
 * Renders a 7500-sample ECG trace, raw or filtered, on a surface as a strip chart that can be
 * panned and pinch-zoomed, with a square grid, second labels, an average badge, a mm/s caption and
 * edge arrows, and hands report generation to MPdfDocument. surfaceChanged builds the caption
 * layout that initBmpView and every frame read, so it must run before setData can draw. Each frame
 * clears the plot bitmap and draws rows, then columns. The column pass labels seconds on the view
 * canvas and calls drawRawData for the visible span, and the bitmap is then copied onto the
 * screen. Touch handling changes mCenterX or mCurrentScale, refits the window with _calcRect and
 * _adjustCenter, and redraws. Touch handling, surfaceChanged and each frame all lock on the class
 * object.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quanotra.micor.R;
import com.quanotra.micor.fda.Profile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ECGSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Multiplier of one put first in expressions so they are evaluated in float rather than
     * integer arithmetic; for example, FLOAT_TYPE*mBmpWidth keeps the fractional grid spacing.
     */
    private final static float FLOAT_TYPE = 1.0f;

    private LayoutCallback mCallback = null;

    private Bitmap mBmpAVG;
    private String zsMMS;
    /**
     * Gesture states for onTouch: NONE after a finger lifts, DRAG from the first finger down, and
     * ZOOM once a second finger lands more than 10 px away.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mStatus = NONE;

    /**
     * Visible window in unscaled trace coordinates. Its width, mBmpWidth / mCurrentScale, is what
     * _adjustCenter clamps against, so _calcRect must refresh it whenever the scale changes.
     */
    private Rect mRectSrc = new Rect();
    private Rect mRectDes = new Rect();
    /**
     * Last touch point seen; _dragAction replaces it on every move, so each move pans by the
     * increment since the previous event.
     */
    private PointF mStartPoint = new PointF();
    /**
     * Finger spacing at the previous zoom step; set when the second finger goes down and updated
     * by each _zoomAction.
     */
    private float mStartDistance = 0.0f;

    private SurfaceHolder mSurHolder = null;

    /**
     * Samples loaded by setData, which zero-fills both buffers before each load; drawRawData
     * indexes them at 0.004 s per sample.
     */
    private float[] rawData = new float[7500];
    private float[] filterData = new float[7500];

    /**
     * Width in pixels of the whole trace at scale 1, computed in initBmpView; the pan clamp keeps
     * the visible window inside 0..mImageWidth.
     */
    private int mImageWidth;
    private int mImageHeight;


    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Off-screen plot size: the full surface width, and the surface height minus one line of
     * second labels, which tagUnit draws in the strip below the bitmap.
     */
    private int mBmpWidth;
    private int mBmpHeight;

    /**
     * Center of the visible window in unscaled trace coordinates; a drag moves it and
     * _adjustCenter clamps mCenterX.
     */
    private int mCenterX;
    private int mCenterY;

    private Rect mRectLeftArrow = new Rect();
    private Rect mRectRightArrow = new Rect();
    private Rect mRectAVG = new Rect();
    private Bitmap mBmpLeftArrow;
    private Bitmap mBmpRightArrow;

    /**
     * Caption layout built by setMMS in surfaceChanged; initBmpView reads its height and every
     * frame draws it, so it must exist before either runs.
     */
    private StaticLayout mLayoutMMS = null;

    private boolean mFilter = true;
    private int mAVG = 73;
    private int mMMS = 25;
    private int mMMMV = 10;
    private ECGGraphArgs.GAIN mGain = ECGGraphArgs.GAIN.GAIN_10;
    private int mSpeed = ECGGraphArgs.GAIN.GAIN_10.getValue();
    private int mReverse = 1;//1 -> up, -1 -> down

    private Context mContext = null;
    private Bitmap mBmpView = null;

    private Paint mPaintSec = new Paint();
    private Paint mPaintGrid = new Paint();
    private Paint mPaintData = new Paint();
    private Paint mPaintAVG = new Paint();

    private Paint mPaintScaleTip = new Paint();

    private Bitmap mBmpScale;


    /**
     * Scratch rectangle reused for text bounds and for placing the scale tip; its contents hold
     * only until the next measurement.
     */
    private Rect mRect = new Rect();
    private int mTextHeight  = 0;
    /**
     * Width of " S" at the unit font size, measured in initBmpView and used by tagUnit to center
     * the number and unit together.
     */
    private int mUnitTextWidth = 0;

    /**
     * Index into ECGGraphArgs.SCALE_LEVEL of the last snapped zoom; mCurrentScale can drift
     * between levels during a pinch and is snapped on release.
     */
    private int mCurrentScaleIdx = 0;
    private float mCurrentScale = ECGGraphArgs.SCALE_LEVEL[mCurrentScaleIdx];

    /**
     * Created on the first report request and reused for every later one; list is cleared on each
     * request and then holds only the record passed last.
     */
    private MPdfDocument mPDFDoc = null;
    private ArrayList<MPdfDocument.RecordInfo> list = new ArrayList<>();
    private MPdfDocument.RecordInfo mRecInfo = null;
    private PDFCallback mPDFCallback = null;
    /**
     * Created without a looper argument, so posted report jobs run on the looper of the thread
     * that constructed this view.
     */
    private final Handler gHandler = new Handler();


    /**
     * Registers for surface and touch events and decodes the arrow and zoom-tip bitmaps once;
     * nothing is drawn until surfaceChanged supplies a size.
     */
    public ECGSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSurHolder = getHolder();
        mSurHolder.addCallback(this);
        setOnTouchListener(this);
        mBmpLeftArrow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ecg_previous_p);
        mBmpRightArrow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ecg_right_p);
        mBmpScale = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scale);
    }

    private void debug(String msg){
        Log.d("ECG", msg);
    }

    /**
     * Recomputes every size-dependent value, reallocates the plot bitmap and draws a frame. It
     * leaves mPaintSec at the unit font size, so tagUnit sets its own size before measuring.
     */
    private void initBmpView(){
        mPaintSec.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_GRAPH_SEC_FONTSIZE));
        mPaintSec.getTextBounds("9", 0, 1, mRect);
        mTextHeight = mRect.bottom-mRect.top;

        mBmpWidth = mSurfaceWidth;
        mBmpHeight = mSurfaceHeight-mTextHeight;

        // Reports the area for the controls: left and top at the caption padding, the top just
        // below the caption, half the plot wide and the plot's full height.
        if(null != mCallback){
            int mmsPadding = getResources().getDimensionPixelSize(R.dimen.ecg_graph_control_mms_padding);
            mCallback.onBtnLayout(mmsPadding, mmsPadding + mLayoutMMS.getHeight(), mBmpWidth / 2f, mBmpHeight);
        }

        mPaintSec.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_GRAPH_UNIT_FONTSIZE));
        mPaintSec.getTextBounds(" S", 0, 2, mRect);
        mUnitTextWidth = mRect.right-mRect.left;

        // The center starts at half the window width in trace coordinates, so the view opens at
        // the left end of the trace; for example, width 1000 at scale 2 gives mCenterX 250 and a
        // window 0..500.
        mCenterX = (int)(mBmpWidth / 2 / mCurrentScale);
        mCenterY = mBmpHeight / 2;

        // The trace is MAX_TIME_SEC long and SCALE_SECS_IN_VIEW[0] seconds fill the surface at
        // scale 1, so the surface width is scaled by the ratio of the two.
        mImageWidth = (int)((mSurfaceWidth * ECGGraphArgs.MAX_TIME_SEC) / ECGGraphArgs.SCALE_SECS_IN_VIEW[0]);

        // On each resize or data load, the old bitmap is recycled before a new one replaces it.
        if(null != mBmpView){
            mBmpView.recycle();
            mBmpView = null;
        }

        mBmpView = Bitmap.createBitmap(mBmpWidth, mBmpHeight, Bitmap.Config.RGB_565);
        mRectSrc = new Rect(0, 0, mBmpWidth, mBmpHeight);
        mRectDes = new Rect(0, 0, mBmpWidth, mBmpHeight);

        // _calcRect must come after the center and size updates above, because it reads them.
        _calcRect();
        showBitmap(false);
    }

    /**
     * Keeps the visible window inside the trace horizontally by moving mCenterX, using the window
     * width already in mRectSrc. With width 400 and mCenterX 150 the left edge would be -50, so
     * the center becomes 200 and the window 0..400. Near the right end the window is pinned to end
     * at mImageWidth, and the vertical fields are untouched.
     */
    private void _adjustCenter(){
        int w = mRectSrc.right-mRectSrc.left;
        if(mCenterX - w/2 < 0){
            mCenterX = w/2;
            mRectSrc.left = 0;
            mRectSrc.right = w;
        }
        else if(mCenterX + w/2 >= mImageWidth){
            mCenterX = mImageWidth - w/2;
            mRectSrc.right = mImageWidth;
            mRectSrc.left = mRectSrc.right - w;
        }
        else{
            mRectSrc.left = mCenterX - w/2;
            mRectSrc.right = mRectSrc.left + w;
        }
    }
    /**
     * Sizes the window to the plot divided by the current scale and centers it on mCenterX and
     * mCenterY without clamping, so callers run _adjustCenter afterwards; at scale 2 a 1000 x 600
     * plot gives a 500 x 300 window.
     */
    private void _calcRect(){

        int w = (int)(mBmpWidth / mCurrentScale);
        int h = (int)(mBmpHeight / mCurrentScale);

        mRectSrc.left = mCenterX - w / 2;
        mRectSrc.top = mCenterY - h / 2;
        mRectSrc.right = mRectSrc.left + w;
        mRectSrc.bottom = mRectSrc.top + h;
    }

    /**
     * Draws the average value and its label onto a mutable copy of the badge resource and pins the
     * badge to the top-right corner. It relies on mSurfaceWidth, so surfaceChanged calls it again
     * for a badge set before the surface was sized or resized.
     */
    private void setAVGBitmap(int avg){
        mAVG = avg;
        mBmpAVG = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ecg_avgbpm).copy(Bitmap.Config.ARGB_8888, true);

        Rect rect = new Rect();
        mPaintAVG.setColor(Color.rgb(0x55, 0x55, 0x55));
        Canvas c = new Canvas(mBmpAVG);
        mPaintAVG.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_AVG_FONTSIZE));
        String txt = String.valueOf(mAVG);
        mPaintAVG.getTextBounds(txt, 0, txt.length(), rect);

        // Centers the number horizontally, with its baseline a third of the text height below the
        // badge's middle so the digits sit near the vertical center.
        float x = mBmpAVG.getWidth()/2 - (rect.right-rect.left)/2;
        float y = mBmpAVG.getHeight()*FLOAT_TYPE/2f + rect.height()*FLOAT_TYPE/3.0f;

        float f = rect.bottom-rect.top + 65;
        c.drawText(txt, x, y, mPaintAVG);
        mPaintAVG.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_AVG_BMP_FONTSIZE));
        txt = mContext.getResources().getString(R.string.avg_bpm);
        mPaintAVG.getTextBounds(txt, 0, txt.length(), rect);
        x = mBmpAVG.getWidth()/2 - (rect.right-rect.left)/2;
        // The label goes under the number, its baseline lowered by 1.3 times the label's own
        // height.
        y += (rect.bottom-rect.top)*FLOAT_TYPE*1.3f;
        c.drawText(txt, x, y, mPaintAVG);

        c.save();

        mRectAVG.right = mSurfaceWidth - getResources().getDimensionPixelSize(R.dimen.ECG_AVG_BMP_PADDING);
        mRectAVG.left = mRectAVG.right - mBmpAVG.getWidth();
        mRectAVG.top = getResources().getDimensionPixelSize(R.dimen.ECG_AVG_BMP_PADDING);
        mRectAVG.bottom = mRectAVG.top + mBmpAVG.getHeight();
    }
    /**
     * Builds the caption from mMMS, for example 25mm/s, as an italic grey StaticLayout that wraps
     * at the given width; both show methods draw it at the padding offset.
     */
    private void setMMS(int width){
        zsMMS = String.format("%dmm/s", mMMS, mMMMV);

        TextPaint paintMMS = new TextPaint();
        paintMMS.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        paintMMS.setTextSize(mContext.getResources().getDimension(R.dimen.ecg_graph_control_large_fontsize));
        paintMMS.setColor(Color.rgb(0x55, 0x55, 0x55));

        mLayoutMMS = new StaticLayout(zsMMS, paintMMS, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

    }
    /**
     * Styles a grid line by its index from the origin: every 25th is thick and strong red, every
     * 5th medium and pale, and the rest are hairlines. Index 0 is a multiple of 25, so the center
     * row and the zero-second column are always thick.
     */
    private void setPaintGrid(int pos){
        if(pos%25 == 0.f){
            mPaintGrid.setColor(Color.rgb(0xf3, 0x6e, 0x6e));
            mPaintGrid.setStrokeWidth(3.f);
        }
        else if(pos%5 == 0.f){
            mPaintGrid.setColor(Color.rgb(0xd9, 0xaa, 0xaa));
            mPaintGrid.setStrokeWidth(2.f);
        }
        else{
            mPaintGrid.setColor(Color.rgb(0xd9, 0xaa, 0xaa));
            mPaintGrid.setStrokeWidth(0.f);
        }

    }

    /*
     * The row-grid is drawn on the Bitmap only; the column-grid also tags the seconds on the view Canvas,
     * because the seconds are drawn under the grid, outside the Bitmap.
     */

    private void drawRowGrid(){
        // Row spacing equals drawColGrid's on-screen step, mBmpWidth * mCurrentScale *
        // GRID_SEC_UNIT / SCALE_SECS_IN_VIEW[0], so the grid squares stay square at every zoom.
        float space = (FLOAT_TYPE*mBmpWidth/(ECGGraphArgs.SCALE_SECS_IN_VIEW[0]/mCurrentScale/ECGGraphArgs.GRID_SEC_UNIT));

        Canvas c = new Canvas(mBmpView);
        // Rows grow outward from the vertical middle in pairs, and i = 0 draws the center line
        // twice; the loop stops when the upper line would pass the top, and each step also draws
        // the matching line below.
        float base_y = mBmpHeight/2;
        for(int i=0;base_y-i*space>=0;i++){
            setPaintGrid(i);
            float new_y = base_y - (i*space);
            c.drawLine(0f, new_y, mBmpWidth, new_y, mPaintGrid);
            new_y = base_y + (i*space);
            c.drawLine(0f, new_y, mBmpWidth, new_y, mPaintGrid);
        }
        c.save();
    }

    /**
     * Draws the vertical lines visible in the current window and labels their seconds on the view
     * canvas. It then plots the trace from the leftmost to the rightmost drawn line, starting at
     * the leftmost line's screen x.
     */
    private void drawColGrid(Canvas canvasView){
        // base_space is one grid step in trace pixels at scale 1, and space is the same step on
        // screen.
        float base_space = FLOAT_TYPE*mBmpWidth/(ECGGraphArgs.SCALE_SECS_IN_VIEW[0]/ECGGraphArgs.GRID_SEC_UNIT);
        float space = base_space * mCurrentScale;

        Canvas c = new Canvas(mBmpView);
        // low_i is the grid line at or left of the center, and base_x is its screen x: the screen
        // middle minus its distance to the center, scaled. For example, base_space 20, scale 2,
        // mCenterX 105 and width 1000 give low_i 5 and base_x 500 - 5 * 2 = 490.
        int low_i = (int)(mCenterX/base_space);
        float base_x = mBmpWidth/2 - (mCenterX-(low_i*base_space))*mCurrentScale;
        float new_x;

        int start_i, end_i;

        start_i = low_i;
        // Walks left until a line would fall before x = 0; the loop leaves start_i one past the
        // last drawn line, which the increment after it undoes.
        while(base_x- (low_i-start_i)*space >= 0){
            setPaintGrid(start_i);
            new_x = base_x - (low_i-start_i)*space;
            c.drawLine(new_x, 0, new_x, mBmpHeight, mPaintGrid);
            tagUnit(start_i, new_x, canvasView);
            start_i--;
        }
        start_i++;
        
        end_i = low_i;
        // Walks right while the line is at most 0.04 px past the right edge, so a line landing on
        // the edge through float error is still drawn; end_i is then stepped back to the last
        // drawn line.
        while(base_x+ (end_i-low_i)*space - FLOAT_TYPE*mBmpWidth <= 0.04f){
            setPaintGrid(end_i);
            new_x = base_x + (end_i-low_i)*space;
            c.drawLine(new_x, 0, new_x, mBmpHeight, mPaintGrid);
            tagUnit(end_i, new_x, canvasView);
            end_i++;
        }
        end_i--;
        
        if(start_i<0){
            debug(String.format("%03f\t%02.02f ==> %.02f", start_i*ECGGraphArgs.GRID_SEC_UNIT, end_i*ECGGraphArgs.GRID_SEC_UNIT, base_x - (low_i-start_i)*space));
        }
        drawRawData(start_i*ECGGraphArgs.GRID_SEC_UNIT, end_i*ECGGraphArgs.GRID_SEC_UNIT, base_x - (low_i-start_i)*space);
        c.save();
    }

    /**
     * Labels grid line pos with its second count and an " S" unit at baseline mSurfaceHeight - 1,
     * in the strip below the plot, but only every mark_base_sec seconds. The interval shrinks as
     * the zoom grows, so more labels appear when zoomed in.
     */
    private void tagUnit(int pos, float x, Canvas c){
        // MAX_TIME_SEC divided by the scale and by six, truncated to whole seconds.
        int mark_base_sec = (int)((ECGGraphArgs.MAX_TIME_SEC/mCurrentScale)/3/2);

        boolean isNeed = (pos%(mark_base_sec/ECGGraphArgs.GRID_SEC_UNIT) == 0 ? true:false);

        if(true == isNeed) {
            int sec = (int)(pos * ECGGraphArgs.GRID_SEC_UNIT);
            mPaintSec.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_GRAPH_SEC_FONTSIZE));
            mPaintSec.setColor(Color.BLACK);
            mPaintSec.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            String txt = String.valueOf(sec);
            mPaintSec.getTextBounds(txt, 0, txt.length(), mRect);
            int secTextWidth = mRect.right-mRect.left;
            // Zero starts at its line so the left edge does not cut it off, and the last second
            // ends 8 px left of its line so it fits at the right; every other label centers number
            // and unit together on the line.
            if(sec == 0) {
                c.drawText(String.valueOf(sec), x, mSurfaceHeight - 1, mPaintSec);

                mPaintSec.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_GRAPH_UNIT_FONTSIZE));
                mPaintSec.setColor(Color.BLACK);
                mPaintSec.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                c.drawText(" S", (x+secTextWidth), mSurfaceHeight - 1, mPaintSec);
            }
            else if(sec == ECGGraphArgs.MAX_TIME_SEC){//Adjust the start position of " S"

                c.drawText(String.valueOf(sec), (x)-(mUnitTextWidth+secTextWidth+8), mSurfaceHeight - 1, mPaintSec);
                

                mPaintSec.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_GRAPH_UNIT_FONTSIZE));
                mPaintSec.setColor(Color.BLACK);
                mPaintSec.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                c.drawText(" S", (x)-(mUnitTextWidth+secTextWidth+8)+secTextWidth, mSurfaceHeight - 1, mPaintSec);
            }
            else {
                c.drawText(String.valueOf(sec), (x)-(mUnitTextWidth+secTextWidth)/2, mSurfaceHeight-1, mPaintSec);
                
                
                mPaintSec.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_GRAPH_UNIT_FONTSIZE));
                mPaintSec.setColor(Color.BLACK);
                mPaintSec.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                c.drawText(" S", (x)-(mUnitTextWidth+secTextWidth)/2+secTextWidth, mSurfaceHeight-1, mPaintSec);
            }
        }
    }

    /**
     * Plots the selected samples as line segments, converting seconds to sample indexes at 0.004 s
     * each, so 2 s to 4 s gives indexes 500 to 1000. x is start_x plus the seconds since startSec
     * times pixels per second (space / GRID_SEC_UNIT). y is the middle minus the sample times the
     * gain and mReverse, divided by the value per grid step and multiplied by the step's pixels,
     * so a positive sample goes up unless reversed.
     */
    private void drawRawData(float startSec, float endSec, float start_x){
        float base_space = FLOAT_TYPE*mBmpWidth/(ECGGraphArgs.SCALE_SECS_IN_VIEW[0]/ECGGraphArgs.GRID_SEC_UNIT);
        float space = base_space * mCurrentScale;

        Canvas c = new Canvas(mBmpView);
        float base_y = mBmpHeight / 2;
        int start_i = (int)(startSec/0.004);
        int end_i = (int)(endSec/0.004);

        mPaintData.setColor(Color.BLACK);
        mPaintData.setStrokeWidth(5f);
        for(int i=start_i;i<end_i;i++){
            // Index 0 is skipped because each segment reads the sample before i.
            if(i!=0){
                float x1, y1, x2, y2;
                // mFilter picks the filtered or the raw buffer; the geometry is the same for both.
                if(mFilter){
                    x1 = (float)(start_x+(FLOAT_TYPE*(i-start_i)*0.004)*space/ECGGraphArgs.GRID_SEC_UNIT);
                    y1 = base_y - filterData[i - 1] * mSpeed * mReverse /ECGGraphArgs.GRID_VALUE_UNIT*space;
                    x2 = (float)(start_x+(FLOAT_TYPE*(i+1-start_i)*0.004)*space/ECGGraphArgs.GRID_SEC_UNIT);
                    y2 = base_y - filterData[i+1 - 1] * mSpeed * mReverse /ECGGraphArgs.GRID_VALUE_UNIT*space;
                }
                else{
                    x1 = (float)(start_x+(FLOAT_TYPE*(i-start_i)*0.004)*space/ECGGraphArgs.GRID_SEC_UNIT);
                    y1 = base_y - rawData[i - 1] * mSpeed * mReverse /ECGGraphArgs.GRID_VALUE_UNIT*space;
                    x2 = (float)(start_x+(FLOAT_TYPE*(i+1-start_i)*0.004)*space/ECGGraphArgs.GRID_SEC_UNIT);
                    y2 = base_y - rawData[i+1 - 1] * mSpeed * mReverse /ECGGraphArgs.GRID_VALUE_UNIT*space;
                }
                c.drawLine(x1, y1, x2, y2, mPaintData);
            }
        }

        c.save();
    }

    /**
     * Draws one full frame and posts it: the plot bitmap with grid, labels and trace, then the
     * badge, the optional zoom tip and the caption. Nothing is drawn while the surface cannot be
     * locked or before initBmpView has made the bitmap.
     */
    private void showBitmap(boolean showTip){
        // The lock on the class object is shared with touch handling and surfaceChanged.
        synchronized(ECGSurfaceView.class){
            Canvas c = getHolder().lockCanvas();
            if(null != c && null != mBmpView){
                Canvas canvas = new Canvas(mBmpView);
                canvas.drawColor(Color.WHITE);

                canvas.save();
                c.drawColor(Color.WHITE);

                drawRowGrid();
                // drawColGrid must come after drawRowGrid because it also plots the trace, which
                // then lies over both grids.
                drawColGrid(c);
                c.drawBitmap(mBmpView, 0, 0, null);

                if(null != mBmpAVG){
                    c.drawBitmap(mBmpAVG, new Rect(0, 0, mBmpAVG.getWidth(), mBmpAVG.getHeight()), mRectAVG, null);
                }

                // The tip shows the zoom icon in the center with the name of the level nearest the
                // current scale, so it follows the pinch before the scale is snapped.
                if(null != mBmpScale && true == showTip){
                    mRect.left = mSurfaceWidth/2-mBmpScale.getWidth()/2;
                    mRect.right = mRect.left + mBmpScale.getWidth();
                    mRect.top = mSurfaceHeight/2-mBmpScale.getHeight()/2;
                    mRect.bottom = mRect.top + mBmpScale.getHeight();
                    c.drawBitmap(mBmpScale, new Rect(0, 0, mBmpScale.getWidth(), mBmpScale.getHeight()), mRect, null);

                    int idx = findMatchScale();

                    mPaintScaleTip.setTextSize(getResources().getDimensionPixelSize(R.dimen.ECG_SCALE_TIP_FONTSIZE));
                    mPaintScaleTip.setColor(Color.WHITE);
                    mPaintScaleTip.getTextBounds(ECGGraphArgs.SCALE_LEVEL_TEXT[idx], 0,ECGGraphArgs.SCALE_LEVEL_TEXT[idx].length(), mRect);
                    float x = mSurfaceWidth/2 - (mRect.width())/2;
                    float y = mSurfaceHeight/2 + (mRect.height())/2;
                    c.drawText(ECGGraphArgs.SCALE_LEVEL_TEXT[idx], x, y , mPaintScaleTip);
                }

                // The canvas is shifted by the padding because a StaticLayout draws at the canvas
                // origin.
                int mmsPadding = getResources().getDimensionPixelSize(R.dimen.ecg_graph_control_mms_padding);
                c.translate(mmsPadding, mmsPadding);
                mLayoutMMS.draw(c);
                c.translate(-mmsPadding, mmsPadding);


                getHolder().unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Draws the same frame as showBitmap without the zoom tip, adding arrows during a drag: only
     * the right arrow within 5 px of the trace start, only the left arrow within 5 px of its end,
     * and both otherwise.
     */
    private void showBitmapWithArrow(){
        synchronized(ECGSurfaceView.class){
            Canvas c = getHolder().lockCanvas();
            if(null != c && null != mBmpView){
                Canvas canvas = new Canvas(mBmpView);
                canvas.drawColor(Color.WHITE);

                canvas.save();
                c.drawColor(Color.WHITE);

                drawRowGrid();
                drawColGrid(c);
                c.drawBitmap(mBmpView, 0, 0, null);

                if(null != mBmpAVG){
                    c.drawBitmap(mBmpAVG, new Rect(0, 0, mBmpAVG.getWidth(), mBmpAVG.getHeight()), mRectAVG, null);
                }

                int w = mRectSrc.right - mRectSrc.left;
                if(mCenterX - w / 2 <= 5){
                    c.drawBitmap(mBmpRightArrow, new Rect(0, 0, mBmpRightArrow.getWidth(), mBmpRightArrow.getHeight()), mRectRightArrow, null);
                }
                else if(mCenterX + w / 2 >= (mImageWidth - 5)){
                    c.drawBitmap(mBmpLeftArrow, new Rect(0, 0, mBmpLeftArrow.getWidth(), mBmpLeftArrow.getHeight()), mRectLeftArrow, null);
                }
                else{
                    c.drawBitmap(mBmpLeftArrow, new Rect(0, 0, mBmpLeftArrow.getWidth(), mBmpLeftArrow.getHeight()), mRectLeftArrow, null);
                    c.drawBitmap(mBmpRightArrow, new Rect(0, 0, mBmpRightArrow.getWidth(), mBmpRightArrow.getHeight()), mRectRightArrow, null);
                }

                int mmsPadding = getResources().getDimensionPixelSize(R.dimen.ecg_graph_control_mms_padding);
                c.translate(mmsPadding, mmsPadding);
                mLayoutMMS.draw(c);
                c.translate(-mmsPadding, mmsPadding);

                getHolder().unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Reads 7500 lines from each of the raw and filtered result files, then rebuilds the view. Any
     * read or parse failure, including a file with fewer lines, is only logged. The buffers are
     * cleared and the filter and badge set first, so what a file lacks shows as a flat trace, not
     * as an earlier record's.
     */
    public void setData(String rootPath, String fileName, boolean filter, int avg){
        FileReader frRaw = null;
        FileReader frFilter = null;
        Arrays.fill(rawData, 0);
        Arrays.fill(filterData, 0);
        mFilter = filter;
        setAVGBitmap(avg);

        try{
            frRaw = new FileReader(rootPath + fileName + "_ECG_RESULT.txt");
            BufferedReader brRaw = new BufferedReader(frRaw);
            frFilter = new FileReader(rootPath + fileName + "_ECG_RESULT_OPT.txt");
            BufferedReader brFilter = new BufferedReader(frFilter);
            // Lines are read in pairs, so both files must supply 7500 lines; at end of file
            // readLine returns null, Float.valueOf then throws, and initBmpView is skipped.
            for(int i=0;i<rawData.length;i++){
                rawData[i] = Float.valueOf(brRaw.readLine());
                filterData[i] = Float.valueOf(brFilter.readLine());
            }
            initBmpView();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(null != frRaw) frRaw.close();
                if(null != frFilter) frFilter.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    public void setCallback(LayoutCallback callback){
        mCallback = callback;
    }

    /**
     * Switches which buffer drawRawData reads, then redraws at once.
     */
    public void setFilter(boolean filter){
        mFilter = filter;
        showBitmap(false);
    }

    /**
     * Keeps the gain for reports and uses its numeric value as the amplitude multiplier in
     * drawRawData, then redraws.
     */
    public void setSpeed(ECGGraphArgs.GAIN gain){
        mGain = gain;
        mSpeed = gain.getValue();
        showBitmap(false);
    }

    /**
     * Sets the sign applied to each sample's height, where -1 draws the trace upside down, then
     * redraws.
     */
    public void setReverse(boolean reverse){
        if(reverse)
            mReverse = -1;
        else
            mReverse = 1;
        showBitmap(false);
    }

    /**
     * Pans by the finger movement since the previous event: moving the finger right by 30 px
     * lowers mCenterX by 30, showing earlier time. Coordinates are truncated to int before
     * subtracting, and mStartPoint is replaced so the next move is measured from here.
     */
    private void _dragAction(MotionEvent event){
        synchronized(ECGSurfaceView.class){
            PointF currentPoint = new PointF();
            currentPoint.set(event.getX(), event.getY());
            int offsetX = (int)currentPoint.x - (int)mStartPoint.x;
            int offsetY = (int)currentPoint.y - (int)mStartPoint.y;

            mStartPoint = currentPoint;
            mCenterX -= offsetX;
            mCenterY -= offsetY;

            _adjustCenter();
            showBitmapWithArrow();
        }
    }

    /**
     * Multiplies the scale by the ratio of the new finger spacing to the previous one, so going
     * from 200 px to 220 px zooms by 1.1, then clamps it between 1 and the largest SCALE_LEVEL.
     * The window is resized before the center is clamped, since _adjustCenter reads its width.
     */
    private void _zoomAction(MotionEvent event){
        synchronized(ECGSurfaceView.class){
            float newDist = spacing(event);
            float scale = newDist / mStartDistance;
            mStartDistance = newDist;
            mCurrentScale *= scale;
            mCurrentScale = Math.max(1, Math.min(mCurrentScale, ECGGraphArgs.SCALE_LEVEL[ECGGraphArgs.SCALE_LEVEL.length - 1]));

            _calcRect();
            _adjustCenter();
            showBitmap(true);
        }
    }

    /**
     * Returns the index of the nearest SCALE_LEVEL entry; with the threshold at 49.9% of the gap,
     * a scale at the midpoint goes to the higher level. With levels 1, 2, 4, a scale of 1.4 gives
     * index 0, 1.6 gives 1 and 3.1 gives 2; anything above the last level returns the last index.
     */
    private int findMatchScale(){
        int result = 0;
        while(result < ECGGraphArgs.SCALE_LEVEL.length){
            if(result == ECGGraphArgs.SCALE_LEVEL.length - 1){
                break;
            }
            float interval = (ECGGraphArgs.SCALE_LEVEL[result + 1] - ECGGraphArgs.SCALE_LEVEL[result]) * 0.499f;
            if(mCurrentScale <= ECGGraphArgs.SCALE_LEVEL[result] + interval){
                break;
            }
            result++;
        }

        return result;
    }

    /**
     * Drives drag and pinch through mStatus and always returns true, consuming every event so the
     * view keeps getting the rest of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // On release a pinch snaps to the nearest level and refits the window, while a
                // drag only reclamps the center; both then redraw without arrows or tip and end
                // the gesture.
                if (mStatus == ZOOM) {
                    mCurrentScaleIdx = findMatchScale();
                    mCurrentScale = ECGGraphArgs.SCALE_LEVEL[mCurrentScaleIdx];

                    _calcRect();
                    _adjustCenter();
                }
                else{
                    _adjustCenter();
                }

                showBitmap(false);
                mStatus = NONE;
                break;
            case MotionEvent.ACTION_DOWN:
                mStartPoint.set(event.getX(), event.getY());
                mStatus = DRAG;
                break;
            // If the second finger is too close, the status stays DRAG and two-finger moves keep
            // panning.
            case MotionEvent.ACTION_POINTER_DOWN:
                float distance = spacing(event);
                // A second finger closer than 10 px is ignored, which avoids a near-zero divisor
                // in _zoomAction.
                if (distance > 10f) {
                    mStatus = ZOOM;
                    mStartDistance = distance;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mStatus == DRAG){
                    _dragAction(event);
                }
                else if(event.getPointerCount() != 1){
                    _zoomAction(event);
                }
                break;
        }

        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1, so callers need two pointers down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Runs on every size change and sets up everything size-dependent in order: surface size,
     * arrow positions, caption, badge position, and then initBmpView, which rebuilds the bitmap
     * and draws.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized(ECGSurfaceView.class){
            mRectDes.set(0, 0, width, height);
            mSurfaceHeight = height;
            mSurfaceWidth = width;

            int w = mBmpLeftArrow.getWidth();
            int h = mBmpLeftArrow.getHeight();
            // Each arrow is centered horizontally in a strip 4.4% of the surface wide at its side
            // and vertically in the middle; width 1000 and an arrow 24 px wide give s 44 and a
            // left edge at 10.
            int s = (int)(mSurfaceWidth * (4.4) / 100);
            mRectLeftArrow.left = (s - w) / 2;
            mRectLeftArrow.right = mRectLeftArrow.left + w;
            mRectLeftArrow.top = mSurfaceHeight / 2 - h / 2;
            mRectLeftArrow.bottom = mRectLeftArrow.top + h;


            mRectRightArrow.right = mSurfaceWidth - (s - w) / 2;
            mRectRightArrow.left = mRectRightArrow.right - w;
            mRectRightArrow.top = mSurfaceHeight / 2 - h / 2;
            mRectRightArrow.bottom = mRectLeftArrow.top + h;

            setMMS(mSurfaceWidth);
            // The badge is rebuilt only if setData has made one, which moves it to the new right
            // edge.
            if(null != mBmpAVG) setAVGBitmap(mAVG);
            initBmpView();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Notified from initBmpView with the area for controls over the plot: x at the caption
     * padding, y just below the caption, width half the plot and height the plot's.
     */
    public interface LayoutCallback{
        void onBtnLayout(float x, float y, float width, float height);
    }

    /**
     * Builds a report with the view's current filter, gain and reverse settings.
     */
    public void generatePDFDocument(String folderPath, Profile profile, String deviceSN, MPdfDocument.RecordInfo recInfo, PDFCallback callback, ECGControl.ACTION mode){
        generatePDFDocument(folderPath, profile, deviceSN, mFilter, mGain, mReverse, recInfo, callback, mode);
    }

    /**
     * Loads the one record and the profile into the shared MPdfDocument, stores the callback and
     * posts the job to gHandler, so the file is written after this returns and reported through
     * PDFCallback.
     */
    public void generatePDFDocument(String folderPath, Profile profile, String deviceSN, boolean filter, ECGGraphArgs.GAIN gain, int reverse, MPdfDocument.RecordInfo recInfo, PDFCallback callback, ECGControl.ACTION mode){
        if(null == mPDFDoc){
            mPDFDoc = new MPdfDocument(mContext, PDFArgs.PAGE_SIZE.A4);
        }

        if(list.size() > 0){
            list.clear();
        }
        
        list.add(recInfo);

        mPDFDoc.setData(profile.getName(), profile.getStrGender(), profile.getAge(), deviceSN, list);
        mPDFCallback = callback;
        // mPDFCallback is read when the job runs, so a later call replaces the callback that an
        // earlier pending job reports to.
        gHandler.post(new GeneratePDFRunnable(folderPath, mPDFDoc, profile, filter, gain, reverse, mode));
    }

    /**
     * Carries one request's folder, profile and display settings to the handler; mode picks the
     * output.
     */
    private class GeneratePDFRunnable implements Runnable{
        private String mRootPath = "";
        private MPdfDocument mPDF;
        private Profile mProfile;
        private boolean mFilter;
        private ECGGraphArgs.GAIN mGain;
        private int mReverse;
        private ECGControl.ACTION mode = ECGControl.ACTION.UNKNOWN;

        public GeneratePDFRunnable(String rootPath, MPdfDocument pdf, Profile profile, boolean filter, ECGGraphArgs.GAIN gain, int reverse, ECGControl.ACTION mode){
            mRootPath = rootPath;
            mPDF = pdf;
            mProfile = profile;
            mFilter = filter;
            mGain = gain;
            mReverse = reverse;
            this.mode = mode;
        }

        @Override
        public void run() {
            String filePath = null;

            // PRINT and EMAIL_PDF both produce the PDF document, EMAIL_XML produces the output of
            // generateFdaXml, and any other mode produces nothing.
            switch(mode){
                case PRINT:
                case EMAIL_PDF:
                    filePath = mPDF.generateDocument(mRootPath, mFilter, mGain, mReverse);

                    break;
                case EMAIL_XML:
                    filePath = mPDF.generateFdaXml(mRootPath, mProfile, mFilter, mGain, mReverse);
                    break;
                default:
                    break;
            }

            // No callback fires when no file path came back, including for unhandled modes.
            if(null != mPDFCallback && null != filePath)
                mPDFCallback.onFinish(new String[]{filePath}, mode);
        }
    }

    /**
     * Receives a one-element array holding the generated file path, and the mode that was
     * requested.
     */
    public interface PDFCallback{
        void onFinish(String[] filePaths, ECGControl.ACTION mode);
    }

}
