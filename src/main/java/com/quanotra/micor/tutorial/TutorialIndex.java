/*
 * Custom layout that inflates the tutorial screen into itself when constructed and exposes its
 * next button as a public field for outside code to wire.
 */
package com.quanotra.micor.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quanotra.micor.R;

public class TutorialIndex extends RelativeLayout {

	private View view;
	private Context context;
	
	public Button btnTutorialNext;
	
	public TutorialIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        
        initLayoutInflater();
	}
	
	private void initLayoutInflater() {
       LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // Passing this as root attaches the inflated views to this layout, so initView can find the
       // button; running initView before this would leave it null.
       view = inflater.inflate(R.layout.index_tutorial, this);
       
       initView();
	}
	
	private void initView() {
		btnTutorialNext = (Button) this.findViewById(R.id.btnTutorialNext);
	}
}
