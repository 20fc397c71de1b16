/*
 * A compound layout that inflates index_ecg_data_list into itself when constructed and exposes its
 * progress bar, connection status text and slide-item list as public fields for its owner to
 * drive.
 */
package com.quanotra.micor.ecgdatalist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.micor.R;
import com.quanotra.micor.component.SlideItemListView;

public class ECGDataListIndex extends RelativeLayout {
	public ProgressBar pbStatus;
	public TextView tvConnectStatus;
	public SlideItemListView lvECGDataList;

	private View view;
	private Context context;
	
	public ECGDataListIndex(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		initLayoutInflater();
	}

	private void initLayoutInflater() {
		
		// Using this as root attaches the layout before initView looks up the child views, so the
		// public fields are set by the time the constructor returns.
		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.index_ecg_data_list, this);
		initView();
	}

	private void initView() {
		pbStatus = (ProgressBar) findViewById(R.id.pbStatus);
		tvConnectStatus = (TextView) findViewById(R.id.tvConnectStatus);
		lvECGDataList = (SlideItemListView) findViewById(R.id.lvECGDataList);
	}

}
