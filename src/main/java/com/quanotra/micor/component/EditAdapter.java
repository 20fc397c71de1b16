/*
 * Backs a list of SortModel rows of two kinds: viewType 0 rows are section titles showing the
 * first character, and viewType 1 rows are checkable entries. An entry is checked when its
 * position is in the selected-position list. removeSelected deletes the chosen rows, drops any
 * title left with no entries and refreshes the list. The selected-position list is the caller's
 * own object and is sorted in place.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.micor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditAdapter extends BaseAdapter {
	private Context mContext;
	private List<SortModel> list = null;
	/**
	 * The constructor and removeSelected replace this with the caller's list, so this initial
	 * empty list is dropped on construction.
	 */
	private List<Integer> mSelectedPositions = new ArrayList<Integer>();

	public EditAdapter(Context mContext, List<SortModel> list, List<Integer> mSelectedPositions) {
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
		// A fresh row is inflated on every call and convertView is not reused; a viewType other
		// than 0 or 1 returns convertView as passed in.
		if (list.get(position).viewType == 0) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_viewtype_title, parent, false);
			TextView tvViewTypeTitle = (TextView) convertView.findViewById(R.id.tvViewTypeTitle);
			tvViewTypeTitle.setBackgroundColor(Color.WHITE);
			tvViewTypeTitle.setText(list.get(position).getFirstChar());
		} else if (list.get(position).viewType == 1) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_viewtype_edit, parent, false);
			CheckedTextView ctvEdit = (CheckedTextView) convertView.findViewById(R.id.ctvEdit);
			ctvEdit.setText(list.get(position).getDataString());

			ctvEdit.setChecked(mSelectedPositions.contains(position));
			ImageView ivInfo = (ImageView) convertView.findViewById(R.id.ivInfo);
			ivInfo.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Removes the positions from the highest to the lowest, whatever order they were tapped in, so
	 * no removal shifts a position still to be removed.
	 */
	public void removeSelected(List<Integer> mSelectedPositions){
		this.mSelectedPositions = mSelectedPositions;
		Collections.sort(this.mSelectedPositions);
		for(int i=mSelectedPositions.size()-1; i >= 0 ; i--){
			int positionOfList = mSelectedPositions.get(i);
			String deleteItemChar = list.get(positionOfList).getFirstChar();
			// positionOfList is an int, so this is remove(int) by index; an Integer would call
			// remove(Object) instead.
			list.remove(positionOfList);
			// Counts the rows that still share the removed row's first character, the title row
			// included.
			int lastNumbersOfChar = 0;
			for(int j=0; j < list.size(); j++){
				if(list.get(j).getFirstChar().equals(deleteItemChar)){
					lastNumbersOfChar++;
				}
			}
			// Only the section title is left, so drop it too
			if(lastNumbersOfChar == 1){
				// Example: a title at 4 with entries at 5 and 6, both selected. Removing 6 leaves
				// a count of 2, removing 5 leaves 1, so the title at 4 goes too.
				list.remove(positionOfList-1);
			}
		}
		updateListView(list);
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
