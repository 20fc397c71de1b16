/*
 * A panel of four NumberPicker columns that a caller switches between birthday, metric or imperial
 * height, and metric or imperial weight entry by calling one of the to*Mode methods. Each such
 * call rebuilds every column through setupPicker, sets the title, and records mode and mIsMetric.
 * The Done listener reads those two fields to choose which columns to read and which callback
 * method to fire. Units are shown as one-value columns whose single displayed string is the unit
 * label. Neither button reports anything until a callback is set.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.micor.R;

public class MiPicker extends RelativeLayout {
    public enum PickerType { Birthday, Height, Weight }

    /**
     * Metric results and birthdays arrive as one string through onResult; imperial ones go
     * through onResultFT, because Done routes on mIsMetric alone.
     */
    public interface ConfirmCallback {
        void onResult(PickerType type, String value);
        void onResultFT(PickerType type, int value1, int value2);
        void onCancel();
    }

    private Context mContext = null;
    private View mView = null;
    private NumberPicker picker1, picker2, picker3, picker4;
    private TextView tvTitle = null;
    private Button btnDone, btnCancel;
    /**
     * mode and mIsMetric are written together by each to*Mode call and read together in Done;
     * these defaults hold until the first such call.
     */
    private PickerType mode = PickerType.Birthday;
    private ConfirmCallback callback = null;
    private boolean mIsMetric = true;

    public MiPicker(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        initLayoutInflater();
    }

    public MiPicker(Context ctx) {
        super(ctx);
        mContext = ctx;
        initLayoutInflater();
    }

    private void initLayoutInflater() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.dialog_picker, this);
        initView();
    }

    /**
     * Rebuilds one column for a mode. Clearing the displayed values first drops the previous
     * mode's labels, whose length may not fit the new range while max and min change. Setting the
     * value after the range keeps it within the new bounds. New labels must then cover max-min+1
     * entries, as the one-label unit columns with range 0..0 do.
     */
    private void setupPicker(
            NumberPicker picker, int visibility, int maxVal, int minVal, int nowVal,
            String[] names, NumberPicker.Formatter formatter) {
        picker.setDisplayedValues(null); // must set to null
        picker.setVisibility(visibility);
        picker.setMaxValue(maxVal);
        picker.setMinValue(minVal);
        picker.setValue(nowVal);
        picker.setDisplayedValues(names);
        picker.setFormatter(formatter);
    }

    private void initView() {
        picker1 = (NumberPicker) findViewById(R.id.picker1);
        picker2 = (NumberPicker) findViewById(R.id.picker2);
        picker3 = (NumberPicker) findViewById(R.id.picker3);
        picker4 = (NumberPicker) findViewById(R.id.picker4);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(onDoneClick);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onCancelClick);
        // Global cancel focus flash
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker4.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Stop the touch event for the child view.
        View root = findViewById(R.id.root);
        // Touches that no picker or button handles end here and are consumed, so they go no
        // further.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setCallback(ConfirmCallback cb) {
        callback = cb;
    }

    /**
     * Month m is 1-based here and stored 0-based in picker3, so m=3 selects months[2]. Birthday
     * sets mIsMetric true, so Done reports the formatted date through onResult.
     */
    public void toBirthdayMode(int y, int m, int d) {
        // Year runs 1890–2015 and day 1–31 whatever the month. Done pads them, so y=1990, m=3, d=5
        // gives "1990-03-05".
        setupPicker(  picker1, View.GONE      , 0            , 0, 0, null, null);
        setupPicker(  picker2, View.VISIBLE   , 2015         , 1890, y, null, null);
        String[] months = getResources().getStringArray(R.array.monthly_string);
        setupPicker(  picker3, View.VISIBLE   , months.length-1, 0, m-1, months, null);
        setupPicker(  picker4, View.VISIBLE   , 31           , 1, d, null, null);
        tvTitle.setText(getResources().getString(R.string.birthdate));
        mode = PickerType.Birthday;
        mIsMetric = true;
    }

    public void toHeightMode(int cm) {
        // Centimetres 50–280 go in picker3. picker2 is INVISIBLE rather than GONE, so it still
        // takes its space, and picker4 shows only the cm label. Done sends 172 as "172".
        setupPicker(  picker1, View.GONE    , 0, 0, 0, null, null);
        setupPicker(  picker2, View.INVISIBLE, 0, 0, 0, null, null);
        setupPicker(  picker3, View.VISIBLE , 280, 50, cm, null, null);
        setupPicker(  picker4, View.VISIBLE , 0, 0, 0, new String[]{getResources().getString(R.string.cm)}, null);
        tvTitle.setText(getResources().getString(R.string.height));
        mode = PickerType.Height;
        mIsMetric = true;
    }

    public void toHeightFTMode(int ft, int inch) {
        // Feet 1–10 go in picker1 and inches 0–11 in picker3, each followed by a label column; 5
        // ft 9 in reaches Done as onResultFT(Height, 5, 9).
        setupPicker(  picker1, View.VISIBLE, 10, 1, ft, null, null);
        setupPicker(  picker2, View.VISIBLE, 0, 0, 0, new String[]{getResources().getString(R.string.picker_dialog_ft)}, null);
        setupPicker(  picker3, View.VISIBLE, 11, 0, inch, null, null);
        setupPicker(  picker4, View.VISIBLE, 0, 0, 0, new String[]{getResources().getString(R.string.picker_dialog_in)}, null);
        tvTitle.setText(getResources().getString(R.string.height));
        mode = PickerType.Height;
        mIsMetric = false;
    }

    public void toWeightMode(float w) {
        // Whole kilograms 4–550 go in picker2. For w=70.5, picker2 starts at 70 and the hidden
        // tenths column picker3 at (0.5*10)=5, which its formatter would show as ".5".
        setupPicker(  picker1, View.INVISIBLE, 0, 0, 0, null, null);
        setupPicker(  picker2, View.VISIBLE, 550, 4, (int)w, null, null);
        NumberPicker.Formatter decimalFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return "." + value;
            }
        };
        setupPicker(  picker3, View.GONE, 9, 0, (int)((w%1)*10), null, decimalFormatter);
        setupPicker(  picker4, View.VISIBLE, 0, 0, 0, new String[]{getResources().getString(R.string.kg)}, null);
        tvTitle.setText(getResources().getString(R.string.weight));
        mode = PickerType.Weight;
        mIsMetric = true;
    }

    public void toWeightLBSMode(float w) {
        // Same layout as toWeightMode but with a 9–1200 range and an lbs label; Done reports
        // picker2 through onResultFT with value2 left at 0.
        setupPicker(  picker1, View.INVISIBLE, 0, 0, 0, null, null);
        setupPicker(  picker2, View.VISIBLE, 1200, 9, (int)w, null, null);
        NumberPicker.Formatter decimalFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return "." + value;
            }
        };
        setupPicker(  picker3, View.GONE, 9, 0, (int)((w%1)*10), null, decimalFormatter);
        setupPicker(  picker4, View.VISIBLE, 0, 0, 0, new String[]{getResources().getString(R.string.picker_dialog_lbs)}, null);
        tvTitle.setText(getResources().getString(R.string.weight));
        mode = PickerType.Weight;
        mIsMetric = false;
    }

    /**
     * Reads the current mode's columns: a formatted string for birthday and metric modes, or one
     * or two ints for imperial ones.
     */
    private OnClickListener onDoneClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String value = null;
            int value1 = 0;
            int value2 = 0;

            switch (mode) {
                case Birthday:
                    value = String.format("%04d-%02d-%02d", picker2.getValue(), picker3.getValue() + 1, picker4.getValue());
                    break;

                case Height:
                    if (mIsMetric) {
                        value = String.valueOf(picker3.getValue());
                    } else {
                        // for ft'' in"
                        value1 = picker1.getValue();
                        value2 = picker3.getValue();
                    }
                    break;

                case Weight:
                    if (mIsMetric) {
                        value = String.format("%d", picker2.getValue());
                    } else {
                        // for lbs
                        value1 = picker2.getValue();
                    }
                    break;
            }

            // With no callback set, Done reads the columns and does nothing more.
            if (callback != null) {
                if (!mIsMetric) {
                    callback.onResultFT(mode, value1, value2);
                } else {
                    callback.onResult(mode, value);
                }
            }
        }
    };

    private OnClickListener onCancelClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onCancel();
            }
        }
    };
};
