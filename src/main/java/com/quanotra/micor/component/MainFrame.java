/*
 * Abstract base for frames hosted in MainActivity that share its single title bar. The constructor
 * takes the ActionTitleBar from the hosting activity and stores it in a static field. It then
 * attaches click listeners that forward taps on the home slot and the four function slots to the
 * subclass's abstract callbacks. Every helper, static or not, acts on whichever bar that field
 * holds, so a frame must be constructed before the static helpers are used. If the context is not
 * a MainActivity, the exception is caught and printed and no listeners are attached.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanotra.micor.MainActivity;

abstract public class MainFrame extends RelativeLayout {

	protected boolean mbSyncTime = true;
	private Context mContext = null;
	/**
	 * Static, so one value is shared by every MainFrame; each construction overwrites it.
	 */
	static ActionTitleBar actionTitleBar = null;

	public MainFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		try {
			// A context that is not a MainActivity throws ClassCastException here, which is caught
			// below; the field then keeps its earlier value.
			actionTitleBar = ((MainActivity) mContext).getActionTitleBarNew();
			// The listeners capture this instance, so taps on the bar run this frame's callbacks.
			setActionTitleBarOnClickListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void setActionTitleBarVisibility(int visibility){
		actionTitleBar.setVisibility(visibility);
	}
	
	/**
	 * Re-declaring View's method as abstract makes every subclass implement it, and subclasses
	 * cannot call super.onWindowVisibilityChanged.
	 */
	@Override
	protected abstract void onWindowVisibilityChanged(int visibility);
	protected abstract void actionTitleBarHomeCallback();
	protected abstract void actionTitleBarFunction1Callback(View view);
	protected abstract void actionTitleBarFunction2Callback(View view);
	protected abstract void actionTitleBarFunction3Callback(View view);
	protected abstract void actionTitleBarFunction4Callback(View view);
	
	protected void setActionTitleBarTitle(String titleString){
		actionTitleBar.setTitle(titleString);
	}
	
	protected void setActionTitleBarHomeVisibility(int visible){
		actionTitleBar.setIVHomeVisibility(visible);
	}
	
	protected void setActionTitleBarFunction1Visibility(int visible){
		actionTitleBar.setIVFunction1Visibility(visible);
	}
	
	protected void setActionTitleBarFunction2Visibility(int visible){
		actionTitleBar.setIVFunction2Visibility(visible);
	}
	
	protected void setActionTitleBarFunction3Visibility(int visible){
		actionTitleBar.setIVFunction3Visibility(visible);
	}
	
	protected void setActionTitleBarFunction4Visibility(int visible){
		actionTitleBar.setIVFunction4Visibility(visible);
	}
	
	/**
	 * A resource id of 0, never a valid Android resource, hides that slot; any other id shows the
	 * slot with that image. Example: (title, homeId, 0, 0, 0, 0) shows only the home icon.
	 */
	protected static void setActionTitleBar(String titleString, int homeResId, int func1ResId, int func2ResId, int func3ResId, int func4ResId){
		actionTitleBar.setTitle(titleString);
		
		if(homeResId == 0){
			actionTitleBar.setIVHomeVisibility(View.GONE);
		}else{
			actionTitleBar.setIVHomeVisibility(View.VISIBLE);
			actionTitleBar.setIVHomeResource(homeResId);
		}
		
		if(func1ResId == 0){
			actionTitleBar.setIVFunction1Visibility(View.GONE);
		}else{
			actionTitleBar.setIVFunction1Visibility(View.VISIBLE);
			actionTitleBar.setIVFunction1Resource(func1ResId);
		}
		
		if(func2ResId == 0){
			actionTitleBar.setIVFunction2Visibility(View.GONE);
		}else{
			actionTitleBar.setIVFunction2Visibility(View.VISIBLE);
			actionTitleBar.setIVFunction2Resource(func2ResId);
		}
		
		if(func3ResId == 0){
			actionTitleBar.setIVFunction3Visibility(View.GONE);
		}else{
			actionTitleBar.setIVFunction3Visibility(View.VISIBLE);
			actionTitleBar.setIVFunction3Resource(func3ResId);
		}
		
		if(func4ResId == 0){
			actionTitleBar.setIVFunction4Visibility(View.GONE);
		}else{
			actionTitleBar.setIVFunction4Visibility(View.VISIBLE);
			actionTitleBar.setIVFunction4Resource(func4ResId);
		}
	}
	
	protected void setActionTitleBarHomeResource(int resId){
		actionTitleBar.setIVHomeResource(resId);
	}
	
	protected void setActionTitleBarFunction1Resource(int resId){
		actionTitleBar.setIVFunction1Resource(resId);
	}
	
	protected void setActionTitleBarFunction2Resource(int resId){
		actionTitleBar.setIVFunction2Resource(resId);
	}
	
	protected void setActionTitleBarFunction3Resource(int resId){
		actionTitleBar.setIVFunction3Resource(resId);
	}
	
	protected void setActionTitleBarFunction4Resource(int resId){
		actionTitleBar.setIVFunction4Resource(resId);
	}
	
	/**
	 * Enables or disables all five slots together; there is no per-slot variant here.
	 */
	protected static void setActionTitleBarEnabled(boolean enabled){
		actionTitleBar.setIVHomeEnabled(enabled);
		actionTitleBar.setIVFunction1Enabled(enabled);
		actionTitleBar.setIVFunction2Enabled(enabled);
		actionTitleBar.setIVFunction3Enabled(enabled);
		actionTitleBar.setIVFunction4Enabled(enabled);
	}
	
	private void setActionTitleBarOnClickListener(){
		actionTitleBar.setIVHomeOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				actionTitleBarHomeCallback();
			}
		});
		
		actionTitleBar.setIVFunction1OnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				actionTitleBarFunction1Callback(v);
			}
		});
		
		actionTitleBar.setIVFunction2OnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				actionTitleBarFunction2Callback(v);
			}
		});
		
		actionTitleBar.setIVFunction3OnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				actionTitleBarFunction3Callback(v);
			}
		});
		
		actionTitleBar.setIVFunction4OnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				actionTitleBarFunction4Callback(v);
			}
		});
	}
}
