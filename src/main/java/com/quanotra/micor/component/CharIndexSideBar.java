/*
 * Vertical index strip that draws the strings of a caller-supplied list top to bottom in equal
 * slots and reports which entry a finger is over. setFirstCharIndex supplies the list and
 * setChoseCharTextView an optional popup label. dispatchTouchEvent updates chose, shows or hides
 * the label and calls the listener, then invalidates so onDraw repaints the highlight from chose.
 * With a null or empty list nothing is drawn and touches are still consumed.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class CharIndexSideBar extends View {
    
    //顯示的字元列表
    public static String[] indexChar = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y","Z" };
    
    //當觸摸狀態改變時提示字元串顯示
    private TextView tvChoseChar;
    private OnTouchCharChangedListener onTouchCharChangedListener;
    /**
     * Index of the highlighted entry, -1 when no finger is down.
     */
    private int chose = -1;
    private Paint paint = new Paint();
    
    private ArrayList<String> firstCharList = null;
    
    public CharIndexSideBar(Context context) {
        super(context);
    }

    public CharIndexSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CharIndexSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setFirstCharIndex(ArrayList<String> firstCharList) {
        this.firstCharList = firstCharList;
    }
    
    public void setChoseCharTextView(TextView tvChoseChar) {
        this.tvChoseChar = tvChoseChar;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if(this.firstCharList == null || this.firstCharList.size() == 0)  return;
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer slot height, e.g. 520 px for 26 entries gives 20 px; any remainder pixels stay
        // blank at the bottom.
        int singleCharHeight = height / this.firstCharList.size();// 获取每一个字元的高度
        for (int i = 0; i < this.firstCharList.size(); i++) {
            paint.setColor(Color.rgb(0, 115, 230));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true); // 设置画笔的锯齿效果
            paint.setTextSize(50);
            if (i == chose) {
                paint.setColor(Color.rgb(71, 163, 255));
                paint.setFakeBoldText(true); // 设置是否为粗体文字
            }
            // 画字元，x 水平置中
            float x = width / 2 - paint.measureText(firstCharList.get(i)) / 2;
            // The text baseline sits at the bottom of slot i, so with 20 px slots entry 0 draws at
            // y 20 and entry 3 at y 80.
            float y = singleCharHeight * i + singleCharHeight;
            canvas.drawText(firstCharList.get(i), x, y, paint);
            // Reset clears the highlight colour and fake bold so the next entry starts from
            // defaults, which the top of the loop reapplies.
            paint.reset();// 重置畫筆
            
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        
        if(this.firstCharList == null || this.firstCharList.size() == 0)  return true;
        
        final int action = event.getAction();
        final float y = event.getY();// 获取触摸点的y坐标
        final int oldChoose = chose;
        final OnTouchCharChangedListener listener = onTouchCharChangedListener;
        
        //偏移量 = y坐标/getHeight()*firstCharList.size()
        final int c = (int) (y / getHeight() * firstCharList.size());
        
        switch (action) {
        
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            chose = -1;
            invalidate();
            if(tvChoseChar != null) tvChoseChar.setVisibility(View.INVISIBLE);
            break;
            
        // DOWN and MOVE land here; the listener and label update only when the slot changes and
        // lies inside the list, so dragging within one slot or past the ends fires nothing.
        default:
            if (oldChoose != c) {
                if (c >= 0 && c < this.firstCharList.size()) {
                    if (listener != null) {
                        listener.onTouchCharChanged(firstCharList.get(c));
                    }
                    if(tvChoseChar != null) {
                        tvChoseChar.setText(firstCharList.get(c));
                        tvChoseChar.setVisibility(View.VISIBLE);
                    }
                    chose = c;
                    invalidate();
                }
            }
            break;
        }
        // Returning true consumes every event, so the view keeps receiving the gesture through UP
        // or CANCEL.
        return true;
    }
    
    // 向外公开的方法
    public void setOnTouchCharChangedListener(OnTouchCharChangedListener onTouchCharChangedListener) {
        this.onTouchCharChangedListener = onTouchCharChangedListener;
    }
 
    // 接口
    public interface OnTouchCharChangedListener {
        public void onTouchCharChanged(String s);
    }
}
