/*
 * Backs a list of SlideECGDataItem rows, each shown as a checkable entry with an optional info
 * icon. An entry is checked when its position is in the selected-position list. removeSelected
 * sorts that list in place, though it is the caller's own object, then deletes those rows and
 * refreshes.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.quanotra.micor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditSlideAdapter extends BaseAdapter {
	private Context mContext;
	private List<SlideECGDataItem> list = null;
	private List<Integer> mSelectedPositions = new ArrayList<Integer>();

	public EditSlideAdapter(Context mContext, List<SlideECGDataItem> list, List<Integer> mSelectedPositions) {
		this.mContext = mContext;
		this.list = list;
		this.mSelectedPositions = mSelectedPositions;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_viewtype_edit, parent, false);
		CheckedTextView ctvEdit = (CheckedTextView) convertView.findViewById(R.id.ctvEdit);
		ctvEdit.setText(list.get(position).getContentString(mContext));
		ctvEdit.setChecked(mSelectedPositions.contains(position));
		ImageView ivInfo = (ImageView) convertView.findViewById(R.id.ivInfo);
		if (list.get(position).isShowIcon()) {
			ivInfo.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the icon's space, so rows with and without the icon
			// lay out the text the same way.
			ivInfo.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void removeSelected(List<Integer> mSelectedPositions){
		this.mSelectedPositions = mSelectedPositions;

		// Ascending order, so removing from the end keeps earlier indexes valid
		Collections.sort(this.mSelectedPositions, Collections.reverseOrder(new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				// On its own this comparator orders descending; reverseOrder flips it, so [5, 2,
				// 8] becomes [2, 5, 8] and the loop removes 8, then 5, then 2.
				return ((Integer) rhs) - ((Integer) lhs);
			}
		}));

		for(int i=mSelectedPositions.size()-1; i >= 0 ; i--) {
			int positionOfList = mSelectedPositions.get(i);
			// An int index, so remove(int) is called rather than remove(Object).
			list.remove(positionOfList);
		}
		updateListView(list);
	}

	public void updateListView(List<SlideECGDataItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
