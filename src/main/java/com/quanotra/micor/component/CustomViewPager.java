/*
 * Adds two settings to the platform pager: one makes it ignore touches, and one multiplies
 * page-change scroll time. The multiplier works through a Scroller that the constructor puts into
 * the pager's private field by reflection.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose swiping can be turned off and whose page changes scroll slower by a factor.
 */
public class CustomViewPager extends ViewPager {
	private boolean mPagingEnabled = true;
	/**
	 * A value of 1 keeps the pager's own durations; 2 doubles them, e.g. 250 ms becomes 500 ms.
	 */
	private double mScrollDurationFactor = 1;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewPager keeps its Scroller private; this one stretches every scroll's duration.
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new Scroller(context, new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// The factor is read at each scroll, so a change takes effect from the next
					// page change.
					super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollDurationFactor));
				}
			});
		} catch (Exception e) {
			// If the field can't be set, the pager keeps its own Scroller and the factor has no
			// effect.
			e.printStackTrace();
		}
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	public void setScrollDurationFactor(double factor) {
		mScrollDurationFactor = factor;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With paging off, touches are neither intercepted from child views nor handled, so
		// children still get them.
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
