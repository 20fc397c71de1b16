/*
 * Compound view that inflates index_profile_settings into itself and exposes the settings list and
 * connect button as public fields. The owner sets the adapter and click listener on them directly;
 * both fields are null if the layout lacks their ids.
 */
package com.quanotra.micor.profilesettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanotra.micor.R;

/**
 * Page 0 of Profile & Settings: the settings list and the button that starts connecting a band.
 */
public class ProfileSettingsIndex extends RelativeLayout {
	public ListView lvProfileSettings;
	public Button btnConnectDeivce;

	public ProfileSettingsIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.index_profile_settings, this);
		lvProfileSettings = (ListView) findViewById(R.id.lvProfileSettings);
		btnConnectDeivce = (Button) findViewById(R.id.btnConnectDeivce);
	}
}
