/*
 * Compound view that inflates index_device_info into itself and keeps the serial text, firmware
 * text and button found in it. Each setter only forwards a string or a click listener to one of
 * those views, so the layout must hold all three ids.
 */
package com.quanotra.micor.profilesettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.micor.R;

/**
 * The connected band's serial number and firmware version, and the button that changes the band.
 */
public class DeviceInfoIndex extends RelativeLayout {
	private TextView tvSN;
	private TextView tvFWVersion;
	private Button btnDeviceInfo;

	public DeviceInfoIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.index_device_info, this);
		// The lookups come after the inflation, which is what puts these views under this layout.
		tvSN = (TextView) findViewById(R.id.tvSN);
		tvFWVersion = (TextView) findViewById(R.id.tvFWVersion);
		btnDeviceInfo = (Button) findViewById(R.id.btnDeviceInfo);
	}

	public void setSNText(String sn) {
		tvSN.setText(sn);
	}

	public void setFWVersionText(String version) {
		tvFWVersion.setText(version);
	}

	public void setDeviceInfoOnClickListener(OnClickListener listener) {
		btnDeviceInfo.setOnClickListener(listener);
	}
}
