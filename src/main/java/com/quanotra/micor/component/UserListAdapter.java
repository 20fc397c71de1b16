/*
 * Turns a list of SortModel items into ListView rows: a letter heading when viewType is 0, or a
 * content row wrapped in a SlideView when viewType is 1, which can be slid open to show a delete
 * area. One shared reference to the row that is currently open lets the slide listener close it
 * when another row opens, so at most one row stays open. Delete clicks pass the item's pos to the
 * SlideDeleteCallback. The SectionIndexer methods map list positions to first-letter character
 * codes for fast scrolling.
 */
package com.quanotra.micor.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quanotra.micor.R;

import java.util.List;

public class UserListAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;
	SortModel sortModel = null;
	private SlideDeleteCallback mCallback = null;
	/**
	 * The row last slid open, shared by every row's listener; it stays null until a row opens.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	public UserListAdapter(Context mContext, List<SortModel> list,
			SlideDeleteCallback cb) {
		this.mContext = mContext;
		this.list = list;
		mCallback = cb;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}

	@TargetApi(16)
	public View getView(int position, View convertView, ViewGroup parent) {

		SlideView v = (SlideView)convertView;

		if (list.get(position).viewType == 0) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_viewtype_title, null);

			v = new SlideView(mContext);
			v.setContentView(view);
			TextView tvViewTypeTitle = (TextView) v
					.findViewById(R.id.tvViewTypeTitle);
			ViewGroup deleteHolder = (ViewGroup) v
					.findViewById(R.id.rlViewHolder);
			v.setBackgroundColor(Color.WHITE);
			tvViewTypeTitle.setText(list.get(position).getFirstChar());

		} else if (list.get(position).viewType == 1) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_viewtype_content, null);

			v = new SlideView(mContext);
			v.setContentView(view);
			TextView tvViewTypeContent = (TextView) v
					.findViewById(R.id.tvViewTypeContent);
			ViewGroup deleteHolder = (ViewGroup) v
					.findViewById(R.id.rlViewHolder);
			ImageView ivInfo = (ImageView) v.findViewById(R.id.ivInfo);
			ivInfo.setVisibility(View.GONE);

			v.setBackground(null);

			SortModel item = list.get(position);
			// The model keeps a reference to its current SlideView, and shrink makes each newly
			// built row start closed.
			item.slideView = v;
			item.slideView.shrink();

			if (list.get(position).connected) {
				
				tvViewTypeContent.setTextColor(Color.WHITE); 
				
			    RelativeLayout rlContent = (RelativeLayout) v.findViewById(R.id.rlContent);
			    rlContent.setBackgroundResource(R.drawable.ic_progressbar_color);
			}

			v.setOnSlideListener(new SlideView.OnSlideListener() {

				@Override
				public void onSlide(View view, int status) {
					// Closing the previously open row before recording the new one keeps at most
					// one row open.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					// status 1: the item has been slid open
					if (status == 1) {
						mLastSlideViewWithStatusOn = (SlideView) view;
					}

				}
			});

			deleteHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag set below holds the row's SortModel, so its index is looked up in
					// whatever list is current at click time; the callback gets the model's pos,
					// not the adapter position.
					int position = list.indexOf(v.getTag());
					if (mCallback != null) {
						mCallback
								.onDeleteUser(list.get(position).pos);
					}
				}
			});

			deleteHolder.setTag(list.get(position));
			tvViewTypeContent.setText(this.list.get(position).getDataString());

		}
		
		return v;
	}

	public Object[] getSections() {
		return null;
	}

	public int getSectionForPosition(int position) {
		// Returns the character code of the first letter without upper-casing it, e.g. "A" gives
		// 65.
		return list.get(position).getFirstChar().charAt(0);
	}

	public int getPositionForSection(int sectionIndex) {
		// Scans in order for the first item whose upper-cased first letter equals the section
		// code; if "B" first appears at index 3, section 66 returns 3, and -1 means no match.
		for (int i = 0; i < getCount(); i++) {
			String firstChar = list.get(i).getFirstChar();
			char s = firstChar.toUpperCase().charAt(0);
			if (s == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	public void updateListView(List<SortModel> list) {
		// Swaps the list reference, and notifyDataSetChanged makes the ListView rebuild its rows
		// from the new list.
		this.list = list;
		notifyDataSetChanged();
	}
}
