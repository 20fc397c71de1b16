/*
 * Feeds SlideECGDataItem records to a list, wrapping each row in a SlideView that slides open to
 * reveal a delete area. It tracks the one open row so that opening another row closes it. A delete
 * click is turned into the item's list index and handed to onDeleteRecord; the adapter does not
 * remove the item itself. updateListView swaps in a new list.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.micor.R;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SlideECGDataItem> list = null;
    private SlideDeleteCallback mCallback = null;

    /**
     * The row last reported open by its SlideView; getView's slide listener shrinks it when a
     * different row slides.
     */
    private SlideView mLastSlideViewWithStatusOn;
    // ListView中item的删除按钮设置了监听器,咱们在自定的SlidView中使用它来还原处理过的item

    public RecordListAdapter(Context mContext, ArrayList<SlideECGDataItem> list, SlideDeleteCallback callback) {
        this.mContext = mContext;
        this.list = list;
        this.mCallback = callback;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideView slideView = (SlideView) convertView;
        // Each call inflates a new row and wraps it in a new SlideView, so no row is reused.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_viewtype_content, null);
        slideView = new SlideView(mContext);
        slideView.setContentView(itemView);

        // get view
        TextView tvViewTypeContent = (TextView) slideView.findViewById(R.id.tvViewTypeContent);
        ViewGroup deleteHolder = (ViewGroup) slideView.findViewById(R.id.rlViewHolder);
        ImageView ivInfo = (ImageView) slideView.findViewById(R.id.ivInfo);

        slideView.setBackground(null);

        SlideECGDataItem item = list.get(position);
        // The item keeps the SlideView now showing it, and shrink makes each rebuilt row start
        // closed.
        item.slideView = slideView;
        item.slideView.shrink();

        if (item.isShowIcon()) {
            ivInfo.setVisibility(View.VISIBLE);
        } else {
            ivInfo.setVisibility(View.INVISIBLE);
        }

        slideView.setOnSlideListener(new SlideView.OnSlideListener() {

            @Override
            public void onSlide(View view, int status) {
                // 上一个itemView还没还原，此时点击另一个itemView的删除按钮
                if (mLastSlideViewWithStatusOn != null
                        && mLastSlideViewWithStatusOn != view) {
                    mLastSlideViewWithStatusOn.shrink();
                }

                // Only status 1 records a row as open; other statuses leave the field as it was.
                if (status == 1) {
                    mLastSlideViewWithStatusOn = (SlideView) view;
                }
            }
        });

        deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the item tagged on the delete area below, not from the
                // position captured here, so it matches the item's place in the current list.
                // indexOf gives -1 if the item is gone.
                int position = RecordListAdapter.this.list.indexOf(v.getTag());

                if (mCallback != null) {
                    mCallback.onDeleteRecord(position);
                }

            }
        });

        deleteHolder.setTag(list.get(position));

        tvViewTypeContent.setText(list.get(position).getContentString(mContext));

        return slideView;
    }

    /**
     * Replaces the list by reference and redraws the rows from it.
     */
    public void updateListView(ArrayList<SlideECGDataItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
