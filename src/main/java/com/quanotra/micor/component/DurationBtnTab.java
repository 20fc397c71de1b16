/*
 * Four-button segmented selector for day, week, month and year periods. Buttons, normal
 * backgrounds and selected backgrounds sit in parallel arrays indexed by TYPE ordinal, DAY 0
 * through YEAR 3, and each button's selected flag is the state onClick reads. A tap on an
 * unselected button moves the highlight, stores the new TYPE and notifies the IListener. setSelect
 * changes the highlight from code without notifying, and setTabCountMax hides trailing buttons.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanotra.micor.R;

public class DurationBtnTab extends LinearLayout implements View.OnClickListener 
{
    public enum TYPE
    {
        DAY, WEEK, MONTH, YEAR
    }
      
    public interface IListener  
    {
        public void onClick(TYPE typeId);
    };

    private Context mContext = null;
    private View mView = null;
    
    private Button[] tvTabs = {null, null, null, null};        
    /**
     * The outer two buttons get their own left and right drawables and the inner two share the
     * center one; the _d array holds the selected versions in the same order.
     */
    private int[] resIds = {R.drawable.tab_btn_left, R.drawable.tab_btn_center, 
            R.drawable.tab_btn_center, R.drawable.tab_btn_right};
    private int[] resIds_d = {R.drawable.tab_btn_left_d, R.drawable.tab_btn_center_d, 
            R.drawable.tab_btn_center_d, R.drawable.tab_btn_right_d};
    
    private TYPE mCurrentSel = TYPE.DAY;

    private IListener mListener = null;

    public DurationBtnTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayoutInflater(attrs);
    }

    private void initLayoutInflater(AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = layoutInflater.inflate(R.layout.durationbtntab, this);
        
        initView();
    }

    private void initView() {
        
        tvTabs[0] = (Button)findViewById(R.id.btnDayDuration);
        tvTabs[1] = (Button)findViewById(R.id.btnWeekDuration);
        tvTabs[2] = (Button)findViewById(R.id.btnMonthDuration);
        tvTabs[3] = (Button)findViewById(R.id.btnYearDuration);
        
        // One LayoutParams object taken from the first button is set on all four, so they share
        // its width and weight, with only the height forced to MATCH_PARENT.
        LayoutParams lp = (LayoutParams) tvTabs[0].getLayoutParams();
        lp.height =  LinearLayout.LayoutParams.MATCH_PARENT;
        
        for(Button tv:tvTabs) {
            tv.setOnClickListener(this);
            tv.setLayoutParams(lp);
        }
    }

    /**
     * Overloads View.setOnClickListener rather than overriding it, since the argument type is
     * IListener; the inherited method still sets a listener for the whole layout.
     */
    public void setOnClickListener(IListener listener) {
        mListener = listener;
    }

    /**
     * Shows the first count buttons, at most all 4, and hides the rest.
     */
    public void setTabCountMax(int count) {  
        // Counts above 4 are capped, e.g. count 2 shows buttons 0 and 1 and hides 3 then 2;
        // INVISIBLE keeps their space in the row, and count 0 hides all four.
        int i = Math.min(count, tvTabs.length);
        for (int j = 0; j < i; j++)  {
            tvTabs[j].setVisibility(View.VISIBLE);
        }    
        for (int j = 0; j < tvTabs.length - i; j++)  {
            tvTabs[tvTabs.length-1-j].setVisibility(View.INVISIBLE);
        }          
    }

    /**
     * Repaints every button from the given type but does not call the listener.
     */
    public void setSelect(TYPE type) {
        
        mCurrentSel = type;
        int idx = mCurrentSel.ordinal();
        for(int i = 0; i < tvTabs.length; i++)
        {
            if(i == idx) {
                tvTabs[i].setSelected(true);
                tvTabs[i].setTextColor(mContext.getResources().getColor(R.color.white));
                tvTabs[i].setBackgroundResource(resIds_d[i]); 
            }
            else {
                tvTabs[i].setSelected(false); 
                tvTabs[i].setTextColor(mContext.getResources().getColor(R.color.gray));
                tvTabs[i].setBackgroundResource(resIds[i]);
            }
        }
    }

    public TYPE getSelect() {
        return mCurrentSel;
    }

    @Override
    public void onClick(View v) 
    {
        int id = v.getId();
        for(int i = 0; i < tvTabs.length; i++)
        {
            if(id == tvTabs[i].getId())
            {
                // Tapping the already-selected button leaves it as is and sends no callback, while
                // the other buttons are still reset to the normal look.
                if(!tvTabs[i].isSelected())
                {
                    // TYPE.values()[i] relies on the button order in initView matching the enum
                    // order.
                    mCurrentSel = TYPE.values()[i];
                    tvTabs[i].setSelected(true);
                    tvTabs[i].setTextColor(mContext.getResources().getColor(R.color.white));
                    tvTabs[i].setBackgroundResource(resIds_d[i]);   
                    if(mListener!=null)
                        mListener.onClick(TYPE.values()[i]);
                }
            }
            else
            {
                tvTabs[i].setSelected(false); 
                tvTabs[i].setTextColor(mContext.getResources().getColor(R.color.gray));
                tvTabs[i].setBackgroundResource(resIds[i]);    
            }          
        }
    }
}
