/*
 * Title bar view that inflates a fixed layout holding a title text and five images (a home icon
 * plus four function slots) into itself, then exposes setters that forward text, visibility, image
 * resource, click listener and enabled state to each child. Construction does the inflation and
 * child lookup, so every setter relies on the constructor having run outside the layout editor; in
 * the editor the children are never looked up and the fields stay null. Callers pass View.VISIBLE,
 * INVISIBLE or GONE to the visibility setters and drawable ids to the resource setters.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.micor.R;

public class ActionTitleBar extends RelativeLayout { 

    private Context context;
    private View view;    
    
    private TextView tvTitle;
    private ImageView ivHome;
    private ImageView ivFunction1;
    private ImageView ivFunction2;
    private ImageView ivFunction3;
    private ImageView ivFunction4;
    
    public ActionTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // isInEditMode is true in the layout editor preview; skipping inflation there leaves the
        // preview as an empty RelativeLayout.
        if (!isInEditMode()) {
            initLayoutInflater();
        }
    }
    
    private void initLayoutInflater() {
        
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, inflate attaches the layout's children to this view and returns
        // this view itself, so view and this are the same object here.
        view = layoutInflater.inflate(R.layout.action_titlebar, this);
        
        initView();
    }
    
    private void initView() {
        
        // Each id is looked up in the layout just inflated; an id absent from action_titlebar
        // would leave its field null and the matching setters would then throw.
        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        ivHome = (ImageView) view.findViewById(R.id.ivHome);
        ivFunction1 = (ImageView) view.findViewById(R.id.ivFunction1);
        ivFunction2 = (ImageView) view.findViewById(R.id.ivFunction2);
        ivFunction3 = (ImageView) view.findViewById(R.id.ivFunction3);
        ivFunction4 = (ImageView) view.findViewById(R.id.ivFunction4);      
    }
    
    public void setTitle(String titleString) {
        tvTitle.setText(titleString);
    }
 
    public void setIVHomeVisibility(int visible) {
        ivHome.setVisibility(visible);
    }   
    
    public void setIVFunction1Visibility(int visible) {
        ivFunction1.setVisibility(visible);
    }   
    
    public void setIVFunction2Visibility(int visible) {
        ivFunction2.setVisibility(visible);
    }  

    public void setIVFunction3Visibility(int visible) {
        ivFunction3.setVisibility(visible);
    }   
    
    public void setIVFunction4Visibility(int visible) {
        ivFunction4.setVisibility(visible);
    }   
    
    public void setIVHomeResource(int resId) {
        ivHome.setImageResource(resId);
    }  

    public void setIVFunction1Resource(int resId) {
        ivFunction1.setImageResource(resId);
    }
    
    public void setIVFunction2Resource(int resId) {
        ivFunction2.setImageResource(resId);
    }
    
    public void setIVFunction3Resource(int resId) {
        ivFunction3.setImageResource(resId);
    }   
    
    public void setIVFunction4Resource(int resId) {
        ivFunction4.setImageResource(resId);
    }
    
    /**
     * OnClickListener here is View.OnClickListener inherited through RelativeLayout; each image
     * gets its own listener, separate from clicks on the bar itself.
     */
    public void setIVHomeOnClickListener(OnClickListener listener) {
        ivHome.setOnClickListener(listener);
    }    
    
    public void setIVFunction1OnClickListener(OnClickListener listener) {
        ivFunction1.setOnClickListener(listener);
    }
    
    public void setIVFunction2OnClickListener(OnClickListener listener) {
        ivFunction2.setOnClickListener(listener);
    }
    
    public void setIVFunction3OnClickListener(OnClickListener listener) {
        ivFunction3.setOnClickListener(listener);
    }    
    
    public void setIVFunction4OnClickListener(OnClickListener listener) {
        ivFunction4.setOnClickListener(listener);
    }
    
    public void setIVHomeEnabled(boolean enabled) {
        ivHome.setEnabled(enabled);
    }    
    
    public void setIVFunction1Enabled(boolean enabled) {
        ivFunction1.setEnabled(enabled);
    }
    
    public void setIVFunction2Enabled(boolean enabled) {
        ivFunction2.setEnabled(enabled);
    }
    
    public void setIVFunction3Enabled(boolean enabled) {
        ivFunction3.setEnabled(enabled);
    }    
    
    public void setIVFunction4Enabled(boolean enabled) {
        ivFunction4.setEnabled(enabled);
    }
    
}
