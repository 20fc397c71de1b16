package com.quanotra.micor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that hands each touch to the SlideView of the row it started on, when that row's item
 * is a SlideViewItemModel. A row dragged sideways is not also clicked on release.
 */
public class SlideItemListView extends ListView {
	private SlideView mFocusedItemView;
	private float mDownX;
	private float mDownY;
	private boolean mSlid;

	public SlideItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The row is found only on the press; the rest of the gesture goes to that same row.
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			Object item = (position == INVALID_POSITION) ? null : getItemAtPosition(position);
			// Rows whose item is not a SlideViewItemModel get no sliding.
			mFocusedItemView = (item instanceof SlideViewItemModel) ? ((SlideViewItemModel) item).slideView : null;
			mDownX = event.getX();
			mDownY = event.getY();
			mSlid = false;
		}
		if (mFocusedItemView != null) {
			// The row gets every event of the gesture, the press included, before the list sees
			// it.
			mFocusedItemView.onRequireTouchEvent(event);
			float dx = Math.abs(event.getX() - mDownX);
			// Sideways means past the touch slop and at least as far as vertically; once set, it
			// holds until the next press.
			mSlid |= dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx >= Math.abs(event.getY() - mDownY);
		}
		if (mSlid && event.getActionMasked() == MotionEvent.ACTION_UP) {
			// A copy is sent as a cancel, so the list drops its pending click without changing the
			// caller's event.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			boolean handled = super.onTouchEvent(cancel);
			cancel.recycle();
			return handled;
		}
		return super.onTouchEvent(event);
	}
}
