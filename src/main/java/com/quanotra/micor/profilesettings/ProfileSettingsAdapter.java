/*
 * Turns a list of ProfileSettingsItem into rows: getView inflates a layout chosen by the item's
 * view type and fills it from the item's title, content or switch. The name row writes typed text
 * back into its item and, like the hour-format switch, reports through the optional callback.
 * updateListView swaps in a new list and triggers a redraw of the rows.
 */
package com.quanotra.micor.profilesettings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quanotra.micor.R;

import java.util.ArrayList;

/**
 * Builds each row from its item's view type and reports edits of the name and the hour-format
 * switch to the callback, which may be null for lists without them.
 */
public class ProfileSettingsAdapter extends BaseAdapter {

	/**
	 * Row 4's text watcher calls afterTextChangedListener with the full text after each edit. Its
	 * focus listener calls onFocusChangedListener when the field loses focus, and row 5's switch
	 * calls onTimeFormatCheckedChangedListener.
	 */
	public interface ProfileSettingsAdapterCallback {
		void afterTextChangedListener(String name);

		void onFocusChangedListener(EditText et);

		void onTimeFormatCheckedChangedListener(boolean isChecked);

		void onWaveFilterCheckedChangedListener(boolean isChecked);
	}

	private Context mContext;
	private ArrayList<ProfileSettingsItem> list;
	private ProfileSettingsAdapterCallback mCallback;

	public ProfileSettingsAdapter(Context context, ArrayList<ProfileSettingsItem> list, ProfileSettingsAdapterCallback callback) {
		mContext = context;
		this.list = list;
		mCallback = callback;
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
		// Ids are positions, so after updateListView the same id can refer to a different item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProfileSettingsItem item = list.get(position);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// convertView is ignored and a new row is inflated on every call, so listeners are only
		// ever added to fresh views and never pile up on a recycled one.
		View view;
		// Types 0, 1 and 2 show just a title, while 4 and 5 add the name field and the switch. Any
		// other value, such as 3, gets the title and read-only content row.
		switch (item.itemViewType) {
		case 0:
			view = inflater.inflate(R.layout.profile_settings_listview_title1_layout, parent, false);
			((TextView) view.findViewById(R.id.tvProfileSettingsTypeView0Title)).setText(item.itemTitle);
			break;
		case 1:
			view = inflater.inflate(R.layout.profile_settings_listview_title2_layout, parent, false);
			((TextView) view.findViewById(R.id.tvProfileSettingsTypeView1Title)).setText(item.itemTitle);
			break;
		case 2:
			view = inflater.inflate(R.layout.profile_settings_listview_content1_layout, parent, false);
			((TextView) view.findViewById(R.id.tvProfileSettingsTypeView2Title)).setText(item.itemTitle);
			break;
		case 4:
			view = inflater.inflate(R.layout.profile_settings_listview_content3_layout, parent, false);
			((TextView) view.findViewById(R.id.tvProfileSettingsTypeView4Title)).setText(item.itemTitle);
			final EditText etName = (EditText) view.findViewById(R.id.etProfileSettingsTypeView4Content);
			etName.setText(item.itemContent);
			// Each getView call adds one watcher to its own new EditText.
			etName.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Kept in the row too, so a rebuilt row shows what was typed.
					item.itemContent = s.toString();
					// The callback may be null, in which case edits are only kept in the item.
					if (mCallback != null) {
						mCallback.afterTextChangedListener(s.toString());
					}
				}
			});
			etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Only the loss of focus is reported, and the field itself is passed.
					if (!hasFocus && mCallback != null) {
						mCallback.onFocusChangedListener(etName);
					}
				}
			});
			break;
		case 5:
			view = inflater.inflate(R.layout.profile_settings_listview_content4_layout, parent, false);
			((TextView) view.findViewById(R.id.tvProfileSettingsTypeView5Title)).setText(item.itemTitle);
			ToggleButton tbSwitch = (ToggleButton) view.findViewById(R.id.tbProfileSettingsTypeView5Content);
			// setChecked runs before the listener is attached, so filling in the row does not
			// report a change.
			tbSwitch.setChecked(item.itemSwitch);
			tbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mCallback != null) {
						mCallback.onTimeFormatCheckedChangedListener(isChecked);
					}
				}
			});
			break;
		default:
			view = inflater.inflate(R.layout.profile_settings_listview_content2_layout, parent, false);
			((TextView) view.findViewById(R.id.tvProfileSettingsTypeView3Title)).setText(item.itemTitle);
			((TextView) view.findViewById(R.id.tvProfileSettingsTypeView3Content)).setText(item.itemContent);
			break;
		}
		return view;
	}

	/**
	 * The new list replaces the old reference, and notifyDataSetChanged makes the list view call
	 * getView again for the rows it shows.
	 */
	public void updateListView(ArrayList<ProfileSettingsItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
