package com.quanotra.micor.profilesettings;

/**
 * One row of the Profile & Settings list. itemViewType picks the row's look: 0 and 1 section
 * titles, 2 a device or serial row, 31 a title and value with an arrow, 4 the editable name, 5
 * the hour-format switch.
 */
public class ProfileSettingsItem {
	public int itemViewType;
	public String itemTitle;
	/**
	 * The name row writes this back as the user types.
	 */
	public String itemContent;
	public boolean itemSwitch;
}
