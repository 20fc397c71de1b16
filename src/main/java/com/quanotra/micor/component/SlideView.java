package com.quanotra.micor.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quanotra.micor.R;

/**
 * A list row whose content slides left by the width of its delete holder, which then shows at the
 * right. SlideItemListView hands it the touches of its row.
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_ON = 1;

		void onSlide(View view, int status);
	}

	private LinearLayout mViewContent;
	private View mViewHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mLastX;
	private int mLastY;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		// The layout is inflated into this view, so the content and the holder become its
		// children.
		inflate(context, R.layout.item_merge_slide, this);
		mViewContent = (LinearLayout) findViewById(R.id.llViewContent);
		mViewHolder = findViewById(R.id.rlViewHolder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * Slides the row back closed, telling nobody.
	 */
	public void shrink() {
		// No scroll starts when the row is already closed.
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * A horizontal drag moves the content between closed and fully open; on release the row
	 * settles on the nearer end and the listener hears which.
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int holderWidth = mViewHolder.getWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new press stops any settling, so the drag starts where the content is.
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// Mostly vertical moves leave the row as it is; the last point is still updated below.
			if (Math.abs(x - mLastX) >= Math.abs(y - mLastY)) {
				// A leftward drag opens the row, and scrollX stays within 0 and the holder's
				// width: with a 120 px holder, 100 plus a 40 px drag gives 120.
				scrollTo(Math.max(0, Math.min(getScrollX() - (x - mLastX), holderWidth)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row opens only when more than half open: with a 120 px holder, 61 opens and 60
			// closes.
			boolean open = getScrollX() > holderWidth / 2;
			smoothScrollTo(open ? holderWidth : 0);
			if (mOnSlideListener != null) {
				// The listener hears on every release, even when the state did not change.
				mOnSlideListener.onSlide(this, open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
			}
			break;
		}
		// Stored on the press too, so the first move is measured from where the finger went down.
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// Three milliseconds per pixel: closing a row open by 120 px takes 360 ms.
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Redraws until the scroller finishes, since each frame moves the content by one step.
			postInvalidate();
		}
	}
}
