/*
 * A compound layout that inflates index_connect_device into itself when constructed and exposes
 * the device ListView as a public field for its owner to fill.
 */
package com.quanotra.micor.connectdevice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanotra.micor.R;

public class ConnectDeviceIndex extends RelativeLayout {
	public ListView lvConnectDevice;

	private View view;
	private Context context;
	
	public ConnectDeviceIndex(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		initLayoutInflater();
	}

	private void initLayoutInflater() {
		// Passing this as root attaches the inflated layout to this view, so findViewById in
		// initView can find its children.
		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.index_connect_device, this);
		initView();
	}

	private void initView() {
		lvConnectDevice = (ListView) findViewById(R.id.lvConnectDevice);
	}

}
