package com.quanotra.micor.profilesettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Kept by ProfileSettingsSubFrame, whose pager never shows it.
 */
public class EditProfileNameIndex extends RelativeLayout {
	/**
	 * Inflates nothing, so it shows as an empty layout.
	 */
	public EditProfileNameIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
