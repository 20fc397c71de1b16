/*
 * Builds the profile-and-settings screen as a two-page ViewPager. Page 0 lists the current user's
 * profile and display settings, and page 1 hosts a ProfileSettingsSubFrame whose sub-pages cover
 * the tutorial, device connection, device info and device update. The constructor stores itself in
 * the static psMainFrame, and each page fragment calls back through it to hand its inflated view
 * to setProfileSettingsPage or setProfileSettingsSubPage, which fill the static
 * mProfileSettingsIndex and psSubFrame. Edits made in the list go to MainActivity setters; when
 * the band is connected and no new user is being added, they also go to the device by serial
 * number and through mApi. Navigation state lives in the static CommonDefine.mainframeNow and
 * subframeNow, which drive the title bar and the back and refresh buttons.
 */
package com.quanotra.micor.profilesettings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.quanotra.ble.GenderTypeEnum;
import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.callback.QuanotraScanCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.micor.MainActivity;
import com.quanotra.micor.R;
import com.quanotra.micor.component.CommonDefine;
import com.quanotra.micor.component.CustomViewPager;
import com.quanotra.micor.component.MainFrame;
import com.quanotra.micor.component.MiPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * ProfileSettingsMainFrame is a custom view which is the profile & settings page.
 */
public class ProfileSettingsMainFrame extends MainFrame 
{
	/**
	 * Activity this frame was built in. Every use casts it to MainActivity or FragmentActivity, so
	 * the frame must live inside a MainActivity.
	 */
	private Context mContext = null;
    private View mView = null;
	/**
	 * Set in the constructor so the static DummySectionFragment can reach the frame instance; the
	 * most recently constructed frame is the one reached.
	 */
	public static ProfileSettingsMainFrame psMainFrame;
	/**
	 * Shared with the fragment that inflates page 0; holds the list view and connect button that
	 * setProfileSettingsPage fills in.
	 */
	static ProfileSettingsIndex mProfileSettingsIndex;
	/**
	 * Set by setProfileSettingsSubPage when page 1 is created. The connect button, list clicks,
	 * home and refresh handlers all dereference it, so they assume page 1 has been built.
	 */
	static ProfileSettingsSubFrame psSubFrame;
	/**
	 * Supplies the two page fragments; it is attached to the pager only inside refreshViewPager.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;
    CustomViewPager mViewPager;
    ProfileSettingsAdapter adapter;
    ArrayList<ProfileSettingsItem> items;
    ArrayList<ProfileSettingsItem> scanItems;
    Handler handler = new Handler();
	/**
	 * Formats the stored birthday for display and parses the date picker's text back into a Date.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Row index of the time-format switch in items: header, name, birthdate, gender, height,
	 * weight and the settings header fill positions 0 to 6.
	 */
	int timeFormatItemNo = 7;
	/**
	 * Row index whose switch state the wave filter callback updates.
	 */
	int waveFilterItemNo = 11;
	
	// Resource strings
	static String addNewUserString;
	/**
	 * Title strings loaded by getResourceString and read by the static setActionTitleBars, so they
	 * stay null until a frame has been constructed.
	 */
	static String profileAndSettingsString;
	static String tutorialString;
	static String connectDeviceString;
	static String deviceInfoString;

    /**
     * Receives edits from the rows built in setProfileSettingsPage and writes them to
     * MainActivity, pushing to the band only when it is connected and the user is not being newly
     * added.
     */
    ProfileSettingsAdapter.ProfileSettingsAdapterCallback profileSettingsAdapterCallback =
	    new ProfileSettingsAdapter.ProfileSettingsAdapterCallback()
		{
			@Override
			public void afterTextChangedListener(String name) 
			{
			    // An empty name is ignored, so clearing the field leaves the previously stored
			    // name in place.
			    if (name.equals("") == false)
			    {
			    	((MainActivity)mContext).setNowUserName(name);

		            // The name is pushed to the device named by CommonDefine.selectedDevice only
		            // when the connection string is STATE_CONNECTED and an existing profile is
		            // being edited.
		            if (((MainActivity)mContext).
		            		getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus()).
		            		equals("STATE_CONNECTED") == true && 
		            		((MainActivity)mContext).isAddNewUser == false)
		            {
		            	Log.v(CommonDefine.logTAG, "Is Connected");
			            ((MainActivity)mContext).changeUserNameWithSN(
			            		CommonDefine.selectedDevice.mStrName, 
			            		((MainActivity)mContext).getNowUserName());
		            }
		            else
		            {
		            	Log.v(CommonDefine.logTAG, "Not Connected or Add New User");
		            }
			    }
			}

			@Override
			public void onFocusChangedListener(EditText et) 
			{
				// Hides the soft keyboard for the given field whenever the adapter reports a focus
				// change on it.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
						Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(et.getWindowToken(), 
		        		InputMethodManager.HIDE_NOT_ALWAYS);
			}

			@Override
			public void onTimeFormatCheckedChangedListener(boolean isChecked) 
			{
				// Keeps the switch state in items so that a list refresh redraws the same value at
				// this position.
				items.get(timeFormatItemNo).itemSwitch = isChecked;

			    // Switch on stores 0 and off stores 1. updateTimeOrDateFormatToWristBand reads 0
			    // as not 12-hour mode, so on means the 24-hour clock.
			    int timeFormat = (isChecked) ? 0 : 1;
			    ((MainActivity)mContext).setNowUserTimeFormat(timeFormat);

	            if (((MainActivity)mContext).
	            		getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus()).
	            		equals("STATE_CONNECTED") == true && 
	            		((MainActivity)mContext).isAddNewUser == false)
	            {
	            	Log.v(CommonDefine.logTAG, "Is Connected");
	            	((MainActivity)mContext).changeTimeFormatWithSN(
			            	CommonDefine.selectedDevice.mStrName, 
			            	((MainActivity)mContext).getNowUserTimeFormat());
	            	// Sends the current time together with both format flags so the band shows the
	            	// new clock style.
	            	updateTimeOrDateFormatToWristBand();
	            }
	            else
	            {
	            	Log.v(CommonDefine.logTAG, "Not Connected or Add New User");
	            }
			}

			@Override
			public void onWaveFilterCheckedChangedListener(boolean isChecked) 
			{
				items.get(waveFilterItemNo).itemSwitch = isChecked;

				// Same mapping as the time format (checked stores 0, unchecked 1); nothing is sent
				// to the device here.
				int waveFilterFormat = (isChecked) ? 0 : 1;
			    ((MainActivity)mContext).setNowUserWaveFilter(waveFilterFormat);
			}
		};
		
	public ProfileSettingsMainFrame(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;

		// Inflates the layout into this view first, so that findViewById below can locate the
		// pager.
		initLayoutInflater(attrs);

		// Any exception in the remaining setup is printed and swallowed, which can leave the pager
		// without its adapter.
		try 
		{
			getResourceString();

			// Must be set before the posted refresh attaches the adapter, because the page
			// fragments call back through psMainFrame.
			psMainFrame = this;

			// Create the adapter that will return a fragment for each of the two
	        // pages of this frame.
			mSectionsPagerAdapter = new SectionsPagerAdapter(
	        		((FragmentActivity) mContext).getSupportFragmentManager());

	        // Set up the ViewPager; the adapter is attached in refreshViewPager.
	        mViewPager = (CustomViewPager) findViewById(R.id.pagerProfileSettings);
	        // Swiping is disabled; pages change only through setCurrentItem from buttons, list
	        // clicks and the home callback.
	        mViewPager.setPagingEnabled(false);
	        mViewPager.setScrollDurationFactor(5);
	        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	        // The adapter is attached in a posted runnable rather than inline, so pager setup
	        // happens after construction has finished.
	        refreshAdapterData();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Change page listener
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state) {
		    
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		// This method will be invoked when a new page becomes selected.
		@Override
		public void onPageSelected(int position) 
		{
			// Records the selected page as the shared main-frame state that setActionTitleBars and
			// the title-bar callbacks switch on.
			CommonDefine.fragmentNow = 1;
			CommonDefine.mainframeNow = position;

			// Moving to page 1 hides any keyboard still open from editing the name field.
			if (CommonDefine.mainframeNow == 1) 
			{
				// Hide soft keyboard
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				View focusView = ((MainActivity) mContext).getCurrentFocus();
				if (focusView != null)
				{
			        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 
			        		InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		    // The title bar is refreshed after the state update because it is chosen from
		    // mainframeNow and subframeNow.
		    setActionTitleBars(mContext);
		}
	}

	private void getResourceString() 
	{
		addNewUserString = getResources().getString(R.string.add_new_user);
		profileAndSettingsString = getResources().getString(R.string.profile_and_settings);
		tutorialString = getResources().getString(R.string.tutorial);
		connectDeviceString = getResources().getString(R.string.connect_device);
		deviceInfoString = getResources().getString(R.string.device_info);
	}

	private void initLayoutInflater(AttributeSet attrs) 
	{
		LayoutInflater inflater = (LayoutInflater) 
				mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // Passing this as the root attaches the inflated layout as children of the frame itself.
	    mView = inflater.inflate(R.layout.main_frame_profile_settings, this);
		initView();
	}

	private void initView() 
	{
		// Initial title shown before any page is selected; setActionTitleBars replaces it once the
		// page state is known.
		setActionTitleBar(
			getResources().getString(R.string.profile_and_settings), 
			R.drawable.ic_menu, 
			0, 
			0, 
			0, 
			0);
	}
	
	/**
	 * Each call posts another full reattach. Because getItemPosition returns POSITION_NONE, the
	 * notifyDataSetChanged inside it rebuilds both page fragments.
	 */
	public void refreshAdapterData()
	{
        /* Run the refresh on the message queue */
		new Handler().post(refreshViewPager);
	}
	
	Runnable refreshViewPager = new Runnable()
	{
		@Override
		public void run() 
		{
	        mViewPager.setAdapter(mSectionsPagerAdapter);
	        mSectionsPagerAdapter.notifyDataSetChanged();
	        // Restores the page recorded in CommonDefine.mainframeNow, so a rebuild keeps the user
	        // on the same page.
	        mViewPager.setCurrentItem(CommonDefine.mainframeNow);
		}
	};
	
	/**
	 * Called from the page 0 fragment's onCreateView each time that fragment is built. It rebuilds
	 * items from MainActivity's current user, so the list shows the latest stored values.
	 */
	public void setProfileSettingsPage(ProfileSettingsIndex profileSettingsIndex)
	{
		mProfileSettingsIndex = profileSettingsIndex;
		((MainActivity) mContext).setDrawerEnabled(false);
		setActionTitleBar(profileAndSettingsString, R.drawable.ic_menu, 0, 0, 0, 0);

		// The connect button is shown when no profiles exist yet or a new user is being added, and
		// hidden when an existing user is being edited.
		if (((MainActivity)mContext).getExistProfileCount() == 0)
		{
			mProfileSettingsIndex.btnConnectDeivce.setVisibility(View.VISIBLE);
		}
		else if (((MainActivity)mContext).isAddNewUser == true)
		{
			mProfileSettingsIndex.btnConnectDeivce.setVisibility(View.VISIBLE);
		}
		else
		{
			mProfileSettingsIndex.btnConnectDeivce.setVisibility(View.GONE);
		}

		mProfileSettingsIndex.btnConnectDeivce.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With no profiles the button opens sub-page 0, otherwise sub-page 1;
				// setActionTitleBars titles these as tutorial and connect device.
				CommonDefine.fragmentNow = 1;
				if (((MainActivity)mContext).getExistProfileCount() == 0)
				{
					CommonDefine.mainframeNow = 1;
					CommonDefine.subframeNow = 0;
				}
				else
				{
					CommonDefine.mainframeNow = 1;
					CommonDefine.subframeNow = 1;
				}
				
				mViewPager.setCurrentItem(CommonDefine.mainframeNow);
				psSubFrame.setCurrentPage(CommonDefine.subframeNow);
			}
		});
		
		// The row order fixes the positions the click handler switches on: 2 birthdate, 3 gender,
		// 4 height, 5 weight, 7 time format, 8 date format, 9 device serial.
		items = new ArrayList<ProfileSettingsItem>();
		
		ProfileSettingsItem item = new ProfileSettingsItem();
		item.itemViewType = 0;
		item.itemTitle = getResources().getString(R.string.user_profile);
		items.add(item);
		
		item = new ProfileSettingsItem();
		item.itemViewType = 4;
		item.itemTitle = getResources().getString(R.string.name);
		item.itemContent = ((MainActivity)mContext).getNowUserName();
		items.add(item);

		item = new ProfileSettingsItem();
		item.itemViewType = 31;
		item.itemTitle = getResources().getString(R.string.birthdate);
		item.itemContent = sdf.format(((MainActivity)mContext).getNowUserBirthday());
		items.add(item);

		item = new ProfileSettingsItem();
		item.itemViewType = 31;
		item.itemTitle = getResources().getString(R.string.gender);
		item.itemContent = (((MainActivity)mContext).getNowUserGender() == GenderTypeEnum.Male) ? 
				getResources().getString(R.string.male) : getResources().getString(R.string.female);
		items.add(item);

		item = new ProfileSettingsItem();
		item.itemViewType = 31;
		item.itemTitle = getResources().getString(R.string.height);
		// Unit preference 0 shows metric height and weight text; any other value shows feet or
		// pounds text.
		if (((MainActivity)mContext).getUnitPreferences() == 0)
		{
			item.itemContent = ((MainActivity)mContext).getNowUserHeightCM();
		}
		else
		{
			item.itemContent = ((MainActivity)mContext).getNowUserHeightFT();
		}
		items.add(item);

		item = new ProfileSettingsItem();
		item.itemViewType = 31;
		item.itemTitle = getResources().getString(R.string.weight);
		if (((MainActivity)mContext).getUnitPreferences() == 0)
		{
			item.itemContent = ((MainActivity)mContext).getNowUserWeightKG();
		}
		else
		{
			item.itemContent = ((MainActivity)mContext).getNowUserWeightLBS();
		}
		items.add(item);

		item = new ProfileSettingsItem();
		item.itemViewType = 1;
		item.itemTitle = getResources().getString(R.string.setting);
		items.add(item);

		item = new ProfileSettingsItem();
		item.itemViewType = 5;
		item.itemTitle = getResources().getString(R.string.hour_time);
		// Format 0 turns the switch on, matching the mapping in
		// onTimeFormatCheckedChangedListener.
		item.itemSwitch = (((MainActivity)mContext).getNowUserTimeFormat() == 0) ? true : false;
		items.add(item);
		
		item = new ProfileSettingsItem();
		item.itemViewType = 31;
		item.itemTitle = getResources().getString(R.string.date_format);
		// Date format 0 is shown as MM/DD, and any other value as DD/MM.
		item.itemContent = (((MainActivity)mContext).getNowUserDateFormat() == 0) ? 
				"MM/DD" : "DD/MM";
		items.add(item);
		
		// The serial row is added only for a connected existing user, so position 9 exists only in
		// that case.
		if (((MainActivity)mContext).
        		getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus()).
        		equals("STATE_CONNECTED") == true && 
        		((MainActivity)mContext).isAddNewUser == false)
		{
			item = new ProfileSettingsItem();
			item.itemViewType = 2;
			item.itemTitle = getResources().getString(R.string.device_sn) + 
					((MainActivity)mContext).getNowUserDeviceSN();
			items.add(item);
		}
		
		adapter = new ProfileSettingsAdapter(mContext, items, profileSettingsAdapterCallback);
		mProfileSettingsIndex.lvProfileSettings.setAdapter(adapter); 
		mProfileSettingsIndex.lvProfileSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					final int position, long id) 
			{
				// Positions not listed, such as the headers and the name row, do nothing on click.
				switch (position)
				{
					case 2:
					{
						showDatePickerDialog(position);
					}
					break;
					
					case 3:
					{
						PopupMenu menuGender = new PopupMenu(mContext, view);
						MenuInflater inflater = menuGender.getMenuInflater();
		                inflater.inflate(R.menu.menu_gender,
		                		menuGender.getMenu());
		                menuGender.setOnMenuItemClickListener(
		                		new PopupMenu.OnMenuItemClickListener() 
		                {
		                    @Override
		                    public boolean onMenuItemClick(MenuItem item)
		                    {
		                    	// Stays Male if the chosen menu id matches neither case.
		                    	GenderTypeEnum gender = GenderTypeEnum.Male;
		                        switch (item.getItemId()) 
		                        {
		                            case R.id.genderMale:
		                            {
		                            	gender = GenderTypeEnum.Male;
		                            	items.get(position).itemContent = 
		                            			getResources().getString(R.string.male);
		                            }
		                            break;
		                            case R.id.genderFemale:
		                            {
		                            	gender = GenderTypeEnum.Female;
		                            	items.get(position).itemContent = 
		                            			getResources().getString(R.string.female);
		                            }
		                            break;
		                        }
		                        ((MainActivity) mContext).setNowUserGender(gender);

					            if (((MainActivity)mContext).
					            		getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus()).
					            		equals("STATE_CONNECTED") == true && 
					            		((MainActivity)mContext).isAddNewUser == false)
					            {
					            	Log.v(CommonDefine.logTAG, "Is Connected");
						            ((MainActivity)mContext).changeGenderWithSN(
						            		CommonDefine.selectedDevice.mStrName, 
						            		((MainActivity)mContext).getNowUserGender());
					            	updateProfileAndSettingsToWristBand();
					            }
					            else
					            {
					            	Log.v(CommonDefine.logTAG, "Not Connected or Add New User");
					            }

					            adapter.notifyDataSetChanged();
		                        return true;
		                    }
		                });
		                // Marks as checked the menu entry whose title matches the row's current
		                // text, ignoring case.
		                for (int i=0; i<menuGender.getMenu().size(); i++)
		                {
		                	MenuItem item = menuGender.getMenu().getItem(i);
		                	item.setCheckable(true);
		                	if (true == item.getTitle().toString().
		                			equalsIgnoreCase(items.get(position).itemContent))
		                	{
		                		item.setChecked(true);	                		
		                	}
		                }
		                menuGender.show();
					}
					break;

					case 4:
					{
						// Height and weight open a picker dialog that writes the chosen value back
						// into this row.
						popPicker(MiPicker.PickerType.Height, position);
					}
					break;

					case 5:
					{
						popPicker(MiPicker.PickerType.Weight, position);
					}
					break;

					case 8:
					{
						PopupMenu menuDateFormat = new PopupMenu(mContext, view);
						MenuInflater inflater = menuDateFormat.getMenuInflater();
		                inflater.inflate(R.menu.menu_dateformat,
		                		menuDateFormat.getMenu());
		                menuDateFormat.setOnMenuItemClickListener(
		                		new PopupMenu.OnMenuItemClickListener() 
		                {
		                    @Override
		                    public boolean onMenuItemClick(MenuItem item)
		                    {
		                        // The stored format is derived from the row text afterwards: MM/DD
		                        // gives 0 and DD/MM gives 1.
		                        switch (item.getItemId()) 
		                        {
		                            case R.id.dateFormat1:
		                            {
		                            	items.get(position).itemContent = "MM/DD";
		                            }
		                            break;
		                            case R.id.dateFormat2:
		                            {
		                            	items.get(position).itemContent = "DD/MM";
		                            }
		                            break;
		                        }

		                        ((MainActivity)mContext).setNowUserDateFormat(
		                        		items.get(position).itemContent.equals("MM/DD") ? 0: 1);

					            if (((MainActivity)mContext).
					            		getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus()).
					            		equals("STATE_CONNECTED") == true && 
					            		((MainActivity)mContext).isAddNewUser == false)
					            {
					            	Log.v(CommonDefine.logTAG, "Is Connected");
						            ((MainActivity)mContext).changeDateFormatWithSN(
						            		CommonDefine.selectedDevice.mStrName, 
						            		((MainActivity)mContext).getNowUserDateFormat());
						            updateTimeOrDateFormatToWristBand();
					            }
					            else
					            {
					            	Log.v(CommonDefine.logTAG, "Not Connected or Add New User");
					            }

					            adapter.notifyDataSetChanged();
		                        return true;
		                    }
		                });
		                for (int i=0; i<menuDateFormat.getMenu().size(); i++)
		                {
		                	MenuItem item = menuDateFormat.getMenu().getItem(i);
		                	item.setCheckable(true);
		                	if (true == item.getTitle().toString().
		                			equalsIgnoreCase(items.get(position).itemContent))
		                	{
		                		item.setChecked(true);	                		
		                	}
		                }
		                menuDateFormat.show();
					}
					break;

					case 9:
					{
						// Position 9, the device serial row, opens sub-page 3, which
						// setActionTitleBars titles as device info.
						CommonDefine.mainframeNow = 1;
						CommonDefine.subframeNow = 3;
						mViewPager.setCurrentItem(CommonDefine.mainframeNow);
						psSubFrame.setCurrentPage(CommonDefine.subframeNow);
					}
					break;
					
					case 10:
					{
						// Position 10 opens sub-page 5, which setActionTitleBars titles Device
						// Update.
						CommonDefine.mainframeNow = 1;
						CommonDefine.subframeNow = 5;
						mViewPager.setCurrentItem(CommonDefine.mainframeNow);
						psSubFrame.setCurrentPage(CommonDefine.subframeNow);
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Opens a date picker seeded with the stored birthday. On confirm it updates the row,
	 * MainActivity and, when connected, the band, then refreshes the list.
	 */
	public void showDatePickerDialog(final int position) 
	{
		new GregorianCalendar();

		Date birthday = ((MainActivity)mContext).getNowUserBirthday();
		// Date.getYear counts from 1900 and getMonth is zero-based like the dialog's month, so the
		// seed is the year plus 1900 with the month passed unchanged.
		DatePickerDialog dpd = new DatePickerDialog(((MainActivity)mContext), 
				new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				// monthOfYear is zero-based, hence the +1. Picking 5 March 1990 gives monthOfYear
				// 2 and the text 1990/3/5, which sdf still parses although it has no leading
				// zeros.
				String birthdayString = String.valueOf(year) + "/" + String.valueOf(monthOfYear + 1) + 
						"/" + String.valueOf(dayOfMonth);
				items.get(position).itemContent = birthdayString;
				
				// On a parse failure the exception is printed and the stored birthday stays
				// unchanged, even though the row already shows the new text.
				try 
				{
					((MainActivity)mContext).setNowUserBirthday(sdf.parse(birthdayString));
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}

	            if (((MainActivity)mContext).
	            		getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus()).
	            		equals("STATE_CONNECTED") == true && 
	            		((MainActivity)mContext).isAddNewUser == false)
	            {
	            	Log.v(CommonDefine.logTAG, "Is Connected");
		            ((MainActivity)mContext).changeBirthdayWithSN(
		            		CommonDefine.selectedDevice.mStrName, 
		            		((MainActivity)mContext).getNowUserBirthday());
	            	updateProfileAndSettingsToWristBand();
	            }
	            else
	            {
	            	Log.v(CommonDefine.logTAG, "Not Connected or Add New User");
	            }
				
			    adapter.notifyDataSetChanged();
			}
		}, birthday.getYear() + 1900, birthday.getMonth(), birthday.getDate());

		// The picker runs from 1 January 1890 (at the current time of day) up to now, so a future
		// birthday cannot be chosen.
		Calendar cal = Calendar.getInstance();
		// set minimum date
		cal.set(Calendar.YEAR, 1890);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		dpd.getDatePicker().setMinDate(cal.getTime().getTime());

		// set max date to today
		dpd.getDatePicker().setMaxDate(new Date().getTime());

		dpd.show();
	}

	/**
	 * Called from the page 1 fragment. The sub-frame refresh is posted so it runs after
	 * onCreateView has returned the inflated view.
	 */
	public void setProfileSettingsSubPage(ProfileSettingsSubFrame profileSettingsSubFrame)
	{
		psSubFrame = profileSettingsSubFrame;
		
		/* Run the refresh on the message queue */
		Handler handler = new Handler();
		handler.post(refreshSubFrameViewPager);
	}
	
	Runnable refreshSubFrameViewPager = new Runnable()
	{
		@Override
		public void run() 
		{
			psSubFrame.refreshAdapterData();
		}
	};
	
	@Override
	protected void actionTitleBarHomeCallback() 
	{
		// Back arrow handling. From page 0 it leaves this screen; from page 1 it returns to page
		// 0, or to the tutorial when on the connect sub-page with no profiles.
		switch (CommonDefine.mainframeNow)
		{
			case 0:
			{
				// Abandoning a new user restores the user kept before adding and clears the flag
				// before switching to the user list.
				if (((MainActivity)mContext).isAddNewUser == true)
				{
					((MainActivity)mContext).restoreKeepUser();
					((MainActivity)mContext).isAddNewUser = false;
				}
				CommonDefine.subframeNow = 0;
				((MainActivity)mContext).switchFragment(MainActivity.TYPE.USERLIST_NO_SETTIME);
			}
			break;
			
			case 1:
			{
				switch (CommonDefine.subframeNow)
				{
					case 0:
					{
						// Only the pager moves here. onPageSelected then sets mainframeNow to 0,
						// while subframeNow keeps its old value.
						mViewPager.setCurrentItem(0);
					}
					break;

					case 1:
					{
						((MainActivity)mContext).mApi.stopScan();

						// The scan is stopped first. With no profiles there is no list to return
						// to, so the tutorial sub-page is shown instead.
						if (((MainActivity)mContext).getExistProfileCount() == 0)
						{
							CommonDefine.subframeNow = 0;
							psSubFrame.setCurrentPage(CommonDefine.subframeNow);
						}
						else
						{
							CommonDefine.mainframeNow = 0;
							CommonDefine.subframeNow = 0;
							mViewPager.setCurrentItem(0);
						}
					}
					break;

					case 3:
					{
						mViewPager.setCurrentItem(0);
					}
					break;
					
					case 2:
					{
						mViewPager.setCurrentItem(0);
					}
					break;
					
					// Sub-page 4 also stops the scan before returning to page 0.
					case 4:
					{
						((MainActivity)mContext).mApi.stopScan();
						mViewPager.setCurrentItem(0);
					}
					break;
				}
			}
			break;
		}
	}

	@Override
	protected void actionTitleBarFunction1Callback(View v) 
	{
		// Function button 1 is the refresh icon, which setActionTitleBars shows on sub-pages 1 and
		// 4; only sub-page 1 acts on it here.
		switch (CommonDefine.mainframeNow)
		{
			case 1:
			{
				switch (CommonDefine.subframeNow)
				{
					case 1:
					{
						Log.v(CommonDefine.logTAG, "Click Refresh Button");
						
						((MainActivity)mContext).mApi.stopScan();
						// Clears the list from the end and replaces the device map so that a new
						// scan starts empty.
						if (psSubFrame.items != null)
						{
							for (int i=psSubFrame.items.size() - 1; i>=0; i--)
							{
								psSubFrame.items.remove(i);
							}
						}
						
						psSubFrame.mDevices = new HashMap<>();
						
						if (psSubFrame.adapter != null)
						{
							psSubFrame.adapter.updateListView(psSubFrame.items);
						}
						else
						{
							psSubFrame.adapter = new ProfileSettingsAdapter(
									mContext, psSubFrame.items, null);
							// Without an adapter, one is created with no callback and attached to
							// the connect-device list through the sub-frame's static index.
							ProfileSettingsSubFrame.mConnectDeviceIndex.lvConnectDevice.setAdapter(psSubFrame.adapter);
						}

						((MainActivity)mContext).mApi.scan(new QuanotraScanCallback() 
						{
							@Override
							public void didScanWristBand(final QuanotraBleDevice device, 
									final Error error) 
							{
								((MainActivity)mContext).runOnUiThread(new Runnable() 
								{
									@Override
									public void run() 
									{
										if (error != null)
										{
											Log.v(CommonDefine.logTAG, "[Error] " + error.getMessage());
										}
										else
										{
											QuanotraBleDevice scanDevice = new QuanotraBleDevice(
													device.mStrName, 
													device.mStrMacAddr, 
													device.mStrType);
											// The map is keyed by MAC address, so repeated reports
											// from one band replace its entry instead of adding a
											// row.
											psSubFrame.mDevices.put(device.mStrMacAddr, scanDevice);

											if (psSubFrame.items == null)
											{
												psSubFrame.items = new ArrayList<ProfileSettingsItem>();												
											}
											
											// The whole list is rebuilt from the map on each
											// report, so row order follows the HashMap's key order
											// rather than discovery order.
											for (int i=psSubFrame.items.size() - 1; i>=0; i--)
											{
												psSubFrame.items.remove(i);
											}
											ArrayList<QuanotraUserInfo> quanotraUserInfo = 
													((MainActivity)mContext).getExistProfiles();

											for (Object key : psSubFrame.mDevices.keySet())
											{
									            ProfileSettingsItem item = new ProfileSettingsItem();
												item.itemViewType = 2;
												item.itemTitle = psSubFrame.mDevices.get(key).mStrName;

												if (quanotraUserInfo != null)
												{
													for (int i=0; i<quanotraUserInfo.size(); i++)
													{
														// A band whose name equals a stored profile's mSN is
														// titled with that profile's name. For example,
														// profile name Runner and band X1 give Runner (X1);
														// otherwise the band name alone is shown.
														if (psSubFrame.mDevices.get(key).mStrName.equals(
																quanotraUserInfo.get(i).mSN))
														{
															item.itemTitle = quanotraUserInfo.get(i).mName +
																	" (" + 
																	psSubFrame.mDevices.get(key).mStrName + 
																	")";
															break;
														}
													}
												}

												// The row content holds the MAC address key of the
												// band.
												item.itemContent = key.toString();
												
												psSubFrame.items.add(item);
											}
											psSubFrame.adapter.updateListView(psSubFrame.items);
										}
									}
								});
							}
						});
					}
					break;
				}
			}
			break;
		}
	}

	@Override
	protected void actionTitleBarFunction2Callback(View v) 
	{
		
	}

	@Override
	protected void actionTitleBarFunction3Callback(View v) 
	{
		
	}

	@Override
	protected void actionTitleBarFunction4Callback(View v) 
	{
		
	}

	/**
	 * A fragment that inflates one of the pages of this frame, chosen by its section number.
	 */
	public static class DummySectionFragment extends Fragment 
	{
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View rootView = null;
			Bundle args = getArguments();
			// The section number set by getItem picks the page; any number other than 0 or 1
			// leaves rootView null.
			int pIndex = args.getInt(ARG_SECTION_NUMBER);
			switch (pIndex)
			{
				case 0:
				{
					rootView = inflater.inflate(R.layout.fragment_index_dummy_profile_settings, 
							container, false);
					// Assigns the outer class's static field, then hands the index view to the
					// frame through psMainFrame.
					mProfileSettingsIndex = 
							(ProfileSettingsIndex) rootView.findViewById(R.id.profileSettingsIndex);
					psMainFrame.setProfileSettingsPage(mProfileSettingsIndex); 
				}
				break;
				
				case 1:
				{
					rootView = inflater.inflate(R.layout.fragment_profile_settings_sub, container, false);
					ProfileSettingsSubFrame profileSettingsSubFrame = (ProfileSettingsSubFrame) 
							rootView.findViewById(R.id.sfProfileSettings);
					psMainFrame.setProfileSettingsSubPage(profileSettingsSubFrame);
				}
				break;
			}
			return rootView;
		}
	}

	/**
	 * A {@link android.support.v4.app.FragmentStatePagerAdapter} that returns a fragment corresponding
	 * to one of the pages.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter 
	{
	    public SectionsPagerAdapter(FragmentManager fm)
	    {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int position)
	    {
	        // getItem is called to instantiate the fragment for the given page.
	        // Return a DummySectionFragment with the page number as its lone argument.
	        Fragment fragment = new DummySectionFragment();

	        // The page index travels as an argument Bundle, which onCreateView reads to pick its
	        // layout.
	        Bundle bundle = new Bundle();
	        bundle.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
	        fragment.setArguments(bundle);
	        return fragment;
	    }

	    @Override
	    public int getCount() 
	    {
	        // Show 2 total pages.
	        return 2;
	    }

	    @Override
	    public CharSequence getPageTitle(int position)
	    {
	        return null;
	    }

		@Override
		public void destroyItem(View collection, int position, Object view) 
		{
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public int getItemPosition(Object object) 
		{
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is
			// how refreshViewPager rebuilds both pages.
			return POSITION_NONE;
		}
	}

	/**
	 * Chooses the title and icons from mainframeNow and subframeNow. It is static and reads only
	 * the static strings and CommonDefine state, plus the profile count from the given context.
	 */
	public static void setActionTitleBars(Context context)
	{
		switch (CommonDefine.mainframeNow)
		{
			case 0:
			{
				// With no profiles, page 0 gets the add-user title and 0 for every icon; the other
				// cases pass the arrow as the home icon.
				if (((MainActivity)context).getExistProfileCount() == 0)
				{
					setActionTitleBar(addNewUserString, 
							0, 
							0, 
							0, 
							0, 
							0);
				}
				else
				{
					if (((MainActivity)context).isAddNewUser == true)
					{
						setActionTitleBar(addNewUserString, 
								R.drawable.ic_navi_arrow_n, 
								0, 
								0, 
								0, 
								0);
					}
					else
					{
						setActionTitleBar(profileAndSettingsString, 
								R.drawable.ic_navi_arrow_n, 
								0, 
								0, 
								0, 
								0);
					}
				}
			}
			break;
			
			case 1:
			{
				switch (CommonDefine.subframeNow)
				{
					case 3:
					{
						setActionTitleBar(deviceInfoString, 
								R.drawable.ic_navi_arrow_n, 
								0, 
								0, 
								0, 
								0);
					}
					break;
					
					case 0:
					{
						setActionTitleBar(tutorialString, 
								R.drawable.ic_navi_arrow_n, 
								0, 
								0, 
								0, 
								0);
					}
					break;
					
					// Sub-pages 1 and 4 share the connect-device title and add the refresh icon as
					// the first function button.
					case 1:
					case 4:
					{
						setActionTitleBar(connectDeviceString, 
								R.drawable.ic_navi_arrow_n, 
								R.drawable.ic_refresh, 
								0, 
								0, 
								0);
					}
					break;
					
					case 5:
					{
						setActionTitleBar("Device Update", 
								R.drawable.ic_navi_arrow_n, 
								0, 
								0, 
								0, 
								0);
					}
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * Shows a MiPicker in a dialog that a tap outside cannot cancel. A metric preference opens
	 * centimetre or kilogram mode, otherwise feet-and-inches or pounds mode, and the chosen value
	 * comes back through ConfirmCallback.
	 */
	private void popPicker(final MiPicker.PickerType type, final int position)
	{
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window content is replaced, so the AlertDialog window
		// already exists when the picker view is set.
		dialog.show();
		Window window = dialog.getWindow();
		MiPicker view = new MiPicker(mContext);

		window.setContentView(view);

        switch (type)
        {
	        case Height:
            {
            	if (((MainActivity)mContext).getUnitPreferences() == 0)
            	{
            		// Metric mode is seeded with the stored height as a single value.
            		view.toHeightMode(((MainActivity)mContext).getNowUserHeight());
            	}
            	else
            	{
            		// Converts centimetres to inches (0.3937 in per cm), then takes the feet of the
            		// rounded inches and the rounded rest. For 180 cm: 70.866 in, 5 ft,
            		// round(10.866) = 11 in; 182 cm gives 71.65 in, 6 ft, round(-0.35) = 0 in.
            		float heightFloat = ((MainActivity)mContext).getNowUserHeight() * CommonDefine.CM_TO_IN;
            		int heightFt = (int) (Math.round(heightFloat) / CommonDefine.FT_TO_IN);
            		int heightIn = Math.round(heightFloat - heightFt * CommonDefine.FT_TO_IN);
            		view.toHeightFTMode(heightFt, heightIn);
            	}
            }
	        break;
	        
	        case Weight:
	        {
	        	if (((MainActivity)mContext).getUnitPreferences() == 0)
	        	{
	        		view.toWeightMode(((MainActivity)mContext).getNowUserWeight());
	        	}
	        	else
	        	{
	        		// Kilograms are multiplied by KG_TO_LBS before seeding the pounds mode.
	        		float weight = ((MainActivity)mContext).getNowUserWeight() * CommonDefine.KG_TO_LBS;
	        		view.toWeightLBSMode(weight);
	        	}
	        }
	        break;
        }
        view.setCallback(new MiPicker.ConfirmCallback() 
        {
            
            @Override
            public void onResult(MiPicker.PickerType type, String result) 
            {
            	// Metric result. The text is parsed with Integer.valueOf, so non-numeric text
            	// throws, and the row shows the text followed by the cm or kg unit string.
            	if (type == MiPicker.PickerType.Height)
            	{
            		((MainActivity)mContext).setNowUserHeight(Integer.valueOf(result));
            		items.get(position).itemContent = result + " " + getResources().getString(R.string.cm);
                    
            	}
            	else if (type == MiPicker.PickerType.Weight)
            	{
            		((MainActivity)mContext).setNowUserWeight(Integer.valueOf(result));
            		items.get(position).itemContent = result + " " + getResources().getString(R.string.kg);
            	}
            	
	            if (((MainActivity)mContext).
	            		getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus()).
	            		equals("STATE_CONNECTED") == true && 
	            		((MainActivity)mContext).isAddNewUser == false)
	            {
	            	Log.v(CommonDefine.logTAG, "Is Connected");

	            	// The band receives the value read back from getNowUserInfo rather than the
	            	// picker text, so it gets whatever the setter stored.
	            	if (type == MiPicker.PickerType.Height)
	            	{
			            ((MainActivity)mContext).changeHeightWithSN(
			            		CommonDefine.selectedDevice.mStrName, 
			            		((MainActivity)mContext).getNowUserInfo().mHeight);
	            	}
	            	else if (type == MiPicker.PickerType.Weight)
	            	{
			            ((MainActivity)mContext).changeWeightWithSN(
			            		CommonDefine.selectedDevice.mStrName, 
			            		((MainActivity)mContext).getNowUserInfo().mWeight);
	            	}

	            	updateProfileAndSettingsToWristBand();
	            }
	            else
	            {
	            	Log.v(CommonDefine.logTAG, "Not Connected or Add New User");
	            }

                adapter.notifyDataSetChanged();
            	// The dialog closes only after the list has been refreshed; onCancel just
            	// dismisses it without saving.
            	dialog.dismiss();
            }
            
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

			@Override
			public void onResultFT(MiPicker.PickerType type, int fIdx, int sIdx) 
			{
	        	// Imperial result. For height, fIdx and sIdx are feet and inches, so 5 and 11 fill
	        	// the row as 5, the ft string, 11 and the in string; for weight only fIdx is used,
	        	// as pounds.
	        	if (type == MiPicker.PickerType.Height)
            	{
            		((MainActivity)mContext).setNowUserHeightFT(fIdx, sIdx);
            		items.get(position).itemContent = 
            			String.format("%d %s %d %s", 
            				fIdx, 
            				getResources().getString(R.string.picker_dialog_ft),
            				sIdx, 
            				getResources().getString(R.string.picker_dialog_in));
            	}
            	else if (type == MiPicker.PickerType.Weight)
            	{
            		((MainActivity)mContext).setNowUserWeightLBS(fIdx);
            		items.get(position).itemContent = 
            			String.format("%d %s", 
            				fIdx,
            				getResources().getString(R.string.picker_dialog_lbs));
            	}
            	
	            if (((MainActivity)mContext).
	            		getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus()).
	            		equals("STATE_CONNECTED") == true && 
	            		((MainActivity)mContext).isAddNewUser == false)
	            {
	            	Log.v(CommonDefine.logTAG, "Is Connected");

	            	if (type == MiPicker.PickerType.Height)
	            	{
			            ((MainActivity)mContext).changeHeightWithSN(
			            		CommonDefine.selectedDevice.mStrName, 
			            		((MainActivity)mContext).getNowUserInfo().mHeight);
	            	}
	            	else if (type == MiPicker.PickerType.Weight)
	            	{
			            ((MainActivity)mContext).changeWeightWithSN(
			            		CommonDefine.selectedDevice.mStrName, 
			            		((MainActivity)mContext).getNowUserInfo().mWeight);
	            	}

	            	updateProfileAndSettingsToWristBand();
	            }
	            else
	            {
	            	Log.v(CommonDefine.logTAG, "Not Connected or Add New User");
	            }

                adapter.notifyDataSetChanged();
            	dialog.dismiss();
			}
        });
	}

	/**
	 * Pushes the current time and the default time zone to the band with the user's format flags:
	 * time format 0 means not 12-hour mode and date format 0 means not DD/MM.
	 */
	public void updateTimeOrDateFormatToWristBand()
	{
		boolean bIs12hrMode = (((MainActivity)mContext).getNowUserTimeFormat() == 0) ? false: true;
		// Always sent as true.
		boolean bIsReset = true;
		boolean bIsDDMM = (((MainActivity)mContext).getNowUserDateFormat() == 0) ? false: true;

		((MainActivity)mContext).
			mApi.updateDateTimeForGoldenEye(
					new Date(), 
					TimeZone.getDefault(), 
					bIs12hrMode,
					bIsReset,
					bIsDDMM,
					new QuanotraSetInfoCallback()
		{
			@Override
			public void didReceiveSetInfoFeedback(Error error) 
			{
				// Failures are only printed; the locally stored settings are not rolled back.
				if (error != null)
				{
					error.printStackTrace();
				}
				else
				{
					Log.v(CommonDefine.logTAG, "Time format / date format has been updated to wrist band");
				}
			}
		});
	}
	
	/**
	 * Sends the age computed from the birthday, plus height, weight and a male flag taken from the
	 * current user info; called after each profile edit made while connected.
	 */
	public void updateProfileAndSettingsToWristBand()
	{
	    int iAge = 
    			MainActivity.getAgeWithBirthdayYear(((MainActivity)mContext).getNowUserBirthday());
	    // Height and weight come from getNowUserInfo as stored, not from the displayed row text.
	    float fHeight = ((MainActivity)mContext).getNowUserInfo().mHeight;
	    float fWeight = ((MainActivity)mContext).getNowUserInfo().mWeight;
	    Log.v(CommonDefine.logTAG, "Gender = " + ((MainActivity)mContext).getNowUserGender());
	    // Any gender other than Male is sent as not male.
	    boolean isMale = (((MainActivity)mContext).getNowUserGender() == GenderTypeEnum.Male) ? true : false;
			
		((MainActivity)mContext).mApi.updateUserProfile(
				iAge, 
				fHeight, 
				fWeight, 
				isMale, 
				new QuanotraSetInfoCallback() 
		{
			@Override
			public void didReceiveSetInfoFeedback(Error error) 
			{
				if (error != null)
				{
					error.printStackTrace();
				}
				else
				{
					Log.v(CommonDefine.logTAG, "Profile and settings has been updated to wrist band");
				}
			}
		});
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) 
	{
		// Each time the window becomes visible, the title bar is shown and the navigation tab
		// hidden; other visibility changes leave both as they are.
		if (visibility == View.VISIBLE)
		{
			setActionTitleBarVisibility(View.VISIBLE);
			((MainActivity) mContext).setNaviBtnTabVisibility(View.GONE);
		}
	}
}
