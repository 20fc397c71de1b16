/*
 * Wraps an ECGSurfaceView in a compound view built from the ecg_control layout and drives it from
 * three controls: a button that cycles the gain, a filter toggle and a reverse button. The surface
 * view reports anchor coordinates through a LayoutCallback, and the controls are placed from them.
 * setData loads a record and resets the gain to GAIN_10, turns reverse off and sets the toggle to
 * the given filter flag. PDF requests go to the surface view with an internal callback, after the
 * caller's callback and mode are stored in fields. On completion the caller's callback is told
 * only when the stored mode is not UNKNOWN.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.quanotra.micor.R;
import com.quanotra.micor.component.ECGGraphArgs.GAIN;
import com.quanotra.micor.component.ECGSurfaceView.PDFCallback;
import com.quanotra.micor.component.MPdfDocument.RecordInfo;
import com.quanotra.micor.fda.Profile;

public class ECGControl extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context mContext = null;
    private View mView = null;

    private ECGSurfaceView mECGView = null;
    private Button mBtnSpeed = null;
    private Button mBtnReverse = null;
    private LinearLayout mLyFilter = null;
    private ToggleButton mTogBtn = null;

    /**
     * Current gain, cycled by the speed button and reset to GAIN_10 by setData.
     */
    private GAIN mGain = GAIN.GAIN_10;

    private FilterChangeListener mFCL = null;

    public enum ACTION {
        UNKNOWN, EMAIL_PDF, EMAIL_XML, PRINT
    }

    public interface GeneratePDFCallback {
        public void onFinish(String[] filePath, ACTION mode);
    }

    public ECGControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayoutInflater(attrs);
    }

    private void initLayoutInflater(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.ecg_control, this);
        initView();
    }

    private void initView() {
        this.mECGView = (ECGSurfaceView) findViewById(R.id.ecgView);
        // mCallback is already set here: field initializers run right after super() returns,
        // before the constructor body calls initLayoutInflater.
        this.mECGView.setCallback(mCallback);

        this.mBtnSpeed = (Button) findViewById(R.id.btnSpeed);
        // The dimension is already converted to pixels, so the size is applied in PX units rather
        // than the default scaled units.
        this.mBtnSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimensionPixelSize(R.dimen.ecg_graph_control_large_fontsize));
        this.mBtnSpeed.setOnClickListener(this);

        this.mLyFilter = (LinearLayout) findViewById(R.id.lyFilter);
        this.mTogBtn = (ToggleButton) findViewById(R.id.togBtnFilter);
        this.mTogBtn.setOnCheckedChangeListener(this);

        this.mBtnReverse = (Button) findViewById(R.id.btn_reverse);
        this.mBtnReverse.setOnClickListener(this);
        // The button's selected state is the only record of reverse mode; onClick reads it back to
        // flip it.
        this.mBtnReverse.setSelected(false);

    }

    private ECGSurfaceView.LayoutCallback mCallback = new ECGSurfaceView.LayoutCallback() {

        @Override
        public void onBtnLayout(float speedX, float speedY, float filterX, float filterY) {
            // Toggle button keeps a 9:5 aspect ratio at the filter layout's height
            ViewGroup.LayoutParams lp = mTogBtn.getLayoutParams();
            lp.height = mLyFilter.getHeight();
            // Integer division truncates: a 47 px tall filter row gives an 84 x 47 toggle.
            lp.width = mLyFilter.getHeight() * 9 / 5;
            mTogBtn.setLayoutParams(lp);

            float x = filterX - mLyFilter.getWidth() / 2.0f;
            mLyFilter.setX(x);
            // The bottom of the filter row sits on filterY; the same y, less padding, is reused
            // for the reverse button so both share a row.
            float y = filterY - mLyFilter.getHeight();
            mLyFilter.setY(y - getResources().getDimensionPixelSize(R.dimen.ecg_graph_control_padding));

            mBtnSpeed.setX(speedX);
            mBtnSpeed.setY(speedY);

            // Right-aligns the reverse button: with a width of 1080, a 120 px button and 16 px
            // padding, x is 944.
            x = getWidth() - mBtnReverse.getWidth() - getResources().getDimensionPixelSize(R.dimen.ecg_graph_control_padding);
            mBtnReverse.setX(x);
            mBtnReverse.setY(y - getResources().getDimensionPixelSize(R.dimen.ecg_graph_control_padding));

            // This replaces the centred x set above and pins the filter row at the padding
            // distance from the left; only its y from the centring step stays.
            x = getResources().getDimensionPixelSize(R.dimen.ecg_graph_control_padding);
            mLyFilter.setX(x);
        }
    };

    /**
     * Each call resets the controls for the new record. The surface view gets the filter flag
     * directly, because setChecked calls onCheckedChanged only when the toggle's state actually
     * changes.
     */
    public void setData(String rootPath, String fileName, boolean filter, int avg) {
        mECGView.setData(rootPath, fileName, filter, avg);
        mGain = GAIN.GAIN_10;
        mECGView.setSpeed(mGain);
        setReverse(false);
        mTogBtn.setChecked(filter);
        mBtnSpeed.setText(mGain.getString() + "mm/mv");
    }

    public interface FilterChangeListener {
        public void onChange(boolean isChecked);
    }

    public void setFilterChangeListener(FilterChangeListener listen) {
        mFCL = listen;
    }

    private void setReverse(boolean isReverse) {
        this.mBtnReverse.setSelected(isReverse);
        this.mECGView.setReverse(isReverse);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        mECGView.setFilter(isChecked);
        if (mFCL != null)
            mFCL.onChange(isChecked);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnSpeed: {
                // Wraps around: GAIN_30 has ordinal 2, and (2 + 1) % 3 is 0, which gives GAIN_10.
                int idx = (mGain.ordinal() + 1) % GAIN.values().length;
                mGain = GAIN.values()[idx];
                this.mBtnSpeed.setText(mGain.getString() + "mm/mv");
                mECGView.setSpeed(mGain);
            }
            break;
            case R.id.btn_reverse: {
                boolean isSelected = this.mBtnReverse.isSelected();
                setReverse(!isSelected);
            }
            break;
        }
    }

    /**
     * Relays the mode stored by the last generatePDFDocument call, not the mode passed in here.
     */
    private PDFCallback mPDFCallback = new PDFCallback() {

        @Override
        public void onFinish(String[] filePath, ACTION mode) {
            if (mMode != ACTION.UNKNOWN && mNotifyCallback != null)
                mNotifyCallback.onFinish(filePath, mMode);
        }
    };

    public void generatePDFDocument(String folderPath, Profile profile, String deviceSN, boolean filter,
                                    GAIN gain, int reverse, RecordInfo recInfo,
                                    GeneratePDFCallback callback, ACTION mode) {
        // Stored before forwarding so the relay sees them even if the surface view finishes at
        // once; a second request before completion replaces both.
        this.mNotifyCallback = callback;
        this.mMode = mode;

        mECGView.generatePDFDocument(folderPath, profile, deviceSN, filter, gain, reverse, recInfo, mPDFCallback, mode);
    }

    public void generatePDFDocument(String folderPath, Profile profile, String deviceSN,
                                    RecordInfo recInfo, GeneratePDFCallback callback, ACTION mode) {
        this.mNotifyCallback = callback;
        this.mMode = mode;

        mECGView.generatePDFDocument(folderPath, profile, deviceSN, recInfo, mPDFCallback, mode);
    }

    /**
     * Shared by both generatePDFDocument overloads and mPDFCallback; UNKNOWN suppresses the
     * notification.
     */
    private GeneratePDFCallback mNotifyCallback = null;
    private ACTION mMode = ACTION.UNKNOWN;
}
