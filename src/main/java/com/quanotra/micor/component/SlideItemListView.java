package com.quanotra.micor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that hands each touch to the SlideView of the row it started on, when that row's item
 * is a SlideViewItemModel.
 */
public class SlideItemListView extends ListView {
	private SlideView mFocusedItemView;

	public SlideItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			Object item = (position == INVALID_POSITION) ? null : getItemAtPosition(position);
			mFocusedItemView = (item instanceof SlideViewItemModel) ? ((SlideViewItemModel) item).slideView : null;
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
