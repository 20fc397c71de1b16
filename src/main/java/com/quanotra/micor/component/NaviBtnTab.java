/*
 * A two-tab bar for ECG and Sleep. Each tab is a Button paired with an ImageView whose icon and
 * background mark the selection. setSelect changes the look without notifying anyone. A click on
 * an unselected tab changes the look and also tells the IListener.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanotra.micor.R;

public class NaviBtnTab extends LinearLayout implements View.OnClickListener {
    public enum TYPE { ECG, SLEEP };

    public interface IListener {
        void onClick(TYPE type);
    }

    private Context mContext = null;
    private View mView = null;
    /**
     * Indexed by TYPE ordinal: slot 0 is ECG and slot 1 is Sleep. resIds_d holds each tab's
     * selected icon and resIds its plain one.
     */
    private Button[] tvTabs = new Button[] { null, null };
    private ImageView[] ivTabs = new ImageView[] { null, null };
    private int[] resIds = new int[] { R.drawable.ic_tab_ecg, R.drawable.ic_tab_sleep };
    private int[] resIds_d = new int[] { R.drawable.ic_tab_ecg_d, R.drawable.ic_tab_sleep_d };
    private TYPE mCurrentSel = TYPE.ECG;
    private IListener mListener = null;

    public NaviBtnTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayoutInflater(attrs);
    }

    private void initLayoutInflater(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.navibtntab, this);
        initView();
    }

    private void initView() {
        tvTabs[0] = (Button) findViewById(R.id.buttonEcg);
        tvTabs[1] = (Button) findViewById(R.id.buttonSleep);
        for (Button tv : tvTabs) {
            // Each button reports to this view's onClick, which maps it back to a slot.
            tv.setOnClickListener(this);
        }

        ivTabs[0] = (ImageView) findViewById(R.id.imageEcg);
        ivTabs[1] = (ImageView) findViewById(R.id.imageSleep);

        // The bar starts with ECG selected.
        setSelect(TYPE.ECG);
    }

    /**
     * Takes an IListener, an overload beside View's own setOnClickListener. Only onClick notifies
     * it, never setSelect.
     */
    public void setOnClickListener(IListener l) {
        mListener = l;
    }

    public void setSelect(TYPE type) {
        mCurrentSel = type;
        // The ordinal is used as the slot, so TYPE order must match the array order.
        int idx = type.ordinal();
        for (int i = 0; i < tvTabs.length; ++i) {
            if (i == idx) {
                tvTabs[i].setSelected(true);
                ivTabs[i].setBackgroundColor(Color.rgb(76, 212, 97));
                ivTabs[i].setImageResource(resIds_d[i]);
            } else {
                tvTabs[i].setSelected(false);
                ivTabs[i].setBackgroundColor(Color.TRANSPARENT);
                ivTabs[i].setImageResource(resIds[i]);
            }
        }
    }

    public TYPE getSelect() { return mCurrentSel; }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With ECG selected and Sleep clicked, slot 0 is cleared, slot 1 is selected and the
        // listener gets SLEEP. Clicking the tab already selected skips it and fires nothing.
        for (int i = 0; i < tvTabs.length; ++i) {
            if (id == tvTabs[i].getId()) {
                if (tvTabs[i].isSelected()) {
                    continue;
                }
                mCurrentSel = TYPE.values()[i];
                tvTabs[i].setSelected(true);
                ivTabs[i].setBackgroundColor(Color.rgb(76, 212, 97));
                ivTabs[i].setImageResource(resIds_d[i]);
                if (mListener != null) {
                    mListener.onClick(TYPE.values()[i]);
                }
            } else {
                tvTabs[i].setSelected(false);
                ivTabs[i].setBackgroundColor(Color.TRANSPARENT);
                ivTabs[i].setImageResource(resIds[i]);
            }
        }
    }
};
