/*
 * Holds the app's shared state and routes every screen, store and band action through it. onCreate
 * sets up the BLE API, the database in the folder FileMgnr gives and the preferences. It then
 * either opens a blank new user or picks the saved current user and runs checkDeviceConnectStatus.
 * The setNowUser* methods change only the in-memory nowUserInfo, while the change...WithSN methods
 * write the database, and neither calls the other. Each band action disconnects, then connects,
 * then posts a Runnable to the UI thread that opens the user list or fires the registered connect
 * callbacks.
 */
package com.quanotra.micor;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quanotra.ble.ECGRawInfo;
import com.quanotra.ble.GenderTypeEnum;
import com.quanotra.ble.QuanotraBleApi;
import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraSleepData;
import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.callback.QuanotraDidConnectCallback;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.micor.component.ActionTitleBar;
import com.quanotra.micor.component.CommonDefine;
import com.quanotra.micor.component.NaviBtnTab;
import com.quanotra.micor.db.DBHelper;
import com.quanotra.micor.sleep.SleepDayData;
import com.quanotra.micor.sleep.SleepRangeData;
import com.quanotra.micor.userlist.UserListMainFrame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The app's one activity: the title bar, the side menu, the ECG and sleep tabs, and the frame
 * that switchFragment shows. It keeps the current user, the stored data and the band.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * USERLIST and USERLIST_NO_SETTIME inflate the same user list layout and differ only in
	 * whether its time sync is turned on.
	 */
	public enum TYPE {
		USERLIST, USERLIST_NO_SETTIME, PROFILE_SETTINGS, SLEEP, UNITS
	}

	/**
	 * notifyConnected always passes true for bSyncTime.
	 */
	public interface BLEConnectCallback {
		void onConnected(boolean bSyncTime);
	}

	/**
	 * Created once in onCreate; refreshDrawer and isNowUserBandConnected read the connection
	 * status from it.
	 */
	public QuanotraBleApi mApi;
	public QuanotraUserInfo nowUserInfo;
	/**
	 * Set only by the drawer's add-new-user item and cleared by checkDeviceConnectStatus.
	 */
	public boolean isAddNewUser = false;
	/**
	 * Loaded from the "sort" preference in onCreate and kept equal to it by setSortPreferences.
	 */
	public int mECGDataListSortType = 0;

	/**
	 * Assigned only when the drawer starts a new user, so restoreKeepUser returns null before
	 * that.
	 */
	private QuanotraUserInfo keepUserInfo;
	private DBHelper mDBHelper;
	private SharedPreferences mPreferences;
	private ActionTitleBar mActionTitleBar;
	private NaviBtnTab mNaviBtnTab;
	private ListView mDrawer;
	/**
	 * While false, toggleDrawerMenu does nothing.
	 */
	private boolean mDrawerEnabled = true;
	/**
	 * notifyConnected fires the user main frame's callback before this one; either may be unset.
	 */
	private BLEConnectCallback mBLEConnectCallback;
	private BLEConnectCallback mBLEConnectCallbackForUserMainFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Shared definitions are initialised before any page or lookup below reads CommonDefine.
		CommonDefine.InitData();
		mApi = new QuanotraBleApi();
		// FileMgnr creates the database folder before returning its path.
		mDBHelper = new DBHelper(this, FileMgnr.getShareInstance(this).getFolderPathForDB());
		mPreferences = getSharedPreferences("micor", MODE_PRIVATE);
		// Sort type 0 is used when nothing is stored.
		mECGDataListSortType = mPreferences.getInt("sort", 0);
		mActionTitleBar = (ActionTitleBar) findViewById(R.id.actionTitleBar);
		mNaviBtnTab = (NaviBtnTab) findViewById(R.id.NaviBtnTab);
		mNaviBtnTab.setOnClickListener(new NaviBtnTab.IListener() {
			@Override
			public void onClick(NaviBtnTab.TYPE type) {
				// The sleep tab opens the sleep page; any other tab opens the user list without
				// time sync.
				switchFragment(type == NaviBtnTab.TYPE.SLEEP ? TYPE.SLEEP : TYPE.USERLIST_NO_SETTIME);
			}
		});
		mDrawer = (ListView) findViewById(R.id.lvDrawer);
		mDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item's display string is all that onDrawerItemClick matches on.
				onDrawerItemClick((String) parent.getItemAtPosition(position));
			}
		});

		// This call also refills CommonDefine.userInfoList, which the lookup below reads.
		ArrayList<QuanotraUserInfo> profiles = getExistProfiles();
		// With no stored user the app opens straight on the new-user page and leaves the band
		// alone.
		if (profiles.isEmpty()) {
			addNewUserPage();
		} else {
			// The saved key is a serial number; when it matches no stored user, the first stored
			// user is taken instead.
			nowUserInfo = CommonDefine.userInfoList.get(mPreferences.getString("user", ""));
			if (nowUserInfo == null) {
				nowUserInfo = profiles.get(0);
			}
			// Saves the chosen user, connects to their band and then opens the list.
			checkDeviceConnectStatus();
		}
	}

	@Override
	protected void onDestroy() {
		// The database is closed before the activity goes.
		mDBHelper.close();
		super.onDestroy();
	}

	/**
	 * Whole years between the birthday's year and this year.
	 */
	public static int getAgeWithBirthdayYear(Date birthday) {
		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		cal.setTime(birthday);
		// Counts calendar years only, so before this year's birthday it is one more than
		// Profile.getAge gives.
		return thisYear - cal.get(Calendar.YEAR);
	}

	/* Screens */

	public ActionTitleBar getActionTitleBarNew() {
		return mActionTitleBar;
	}

	public void setNaviBtnTabVisibility(int visibility) {
		mNaviBtnTab.setVisibility(visibility);
	}

	/**
	 * Shows one frame in the content area in place of the one before.
	 */
	public void switchFragment(TYPE type) {
		// Hides the drawer so a menu choice never leaves it open over the new page.
		mDrawer.setVisibility(View.GONE);
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		// Only one page lives in the frame: the old views are dropped, not kept.
		content.removeAllViews();
		switch (type) {
		case USERLIST:
		case USERLIST_NO_SETTIME:
			// Only the user-list types change the tab selection; the other pages leave it as it
			// was.
			mNaviBtnTab.setSelect(NaviBtnTab.TYPE.ECG);
			// Inflating into content attaches the layout, so the user list frame is found inside
			// it and told to sync time only for USERLIST.
			getLayoutInflater().inflate(R.layout.fragment_user_list, content);
			((UserListMainFrame) content.findViewById(R.id.mfUserList)).enableSyncTime(type == TYPE.USERLIST);
			break;
		case PROFILE_SETTINGS:
			// Both frame indexes go back to 0 before the settings page is built.
			CommonDefine.mainframeNow = 0;
			CommonDefine.subframeNow = 0;
			getLayoutInflater().inflate(R.layout.fragment_profile_settings, content);
			break;
		case SLEEP:
			getLayoutInflater().inflate(R.layout.fragment_sleep, content);
			break;
		case UNITS:
			getLayoutInflater().inflate(R.layout.fragment_units, content);
			break;
		}
	}

	/**
	 * Fills the side menu by the band's state and the number of users.
	 */
	public void refreshDrawer() {
		int menu;
		// Connected wins over the user count. Disconnected with more than one stored user gets the
		// multi-user menu, and getExistProfileCount rereads the database for this.
		if (getConnectStatusStr(mApi.getConnectStatus()).equals("STATE_CONNECTED")) {
			menu = R.array.menu_string_connect;
		} else if (getExistProfileCount() > 1) {
			menu = R.array.menu_string_multiuser_disconnect;
		} else {
			menu = R.array.menu_string_disconnect;
		}
		// A new adapter is built on each call, so the menu matches the state at that moment.
		mDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.item_drawer_list, R.id.tvDrawerItemString,
				getResources().getStringArray(menu)));
	}

	private void onDrawerItemClick(String item) {
		mDrawer.setVisibility(View.GONE);
		// Items are matched against localized strings, so the menu arrays' texts must equal these
		// resources; an unmatched item only hides the drawer.
		if (item.equals(getString(R.string.sync_now))) {
			syncNow();
		} else if (item.equals(getString(R.string.add_new_user))) {
			// Keeps the current user so restoreKeepUser can bring it back.
			keepUserInfo = nowUserInfo;
			isAddNewUser = true;
			addNewUserPage();
		} else if (item.equals(getString(R.string.user_list))) {
			CommonDefine.mainframeNow = 0;
			CommonDefine.subframeNow = 0;
			switchFragment(TYPE.USERLIST_NO_SETTIME);
		} else if (item.equals(getString(R.string.profile_and_settings))) {
			switchFragment(TYPE.PROFILE_SETTINGS);
		} else if (item.equals(getString(R.string.device_units_title))) {
			switchFragment(TYPE.UNITS);
		} else if (item.equals(getString(R.string.disconnect))) {
			disconnectDevice();
		}
	}

	/**
	 * Profile & Settings on a blank user, who is stored once a band is picked for them.
	 */
	private void addNewUserPage() {
		Calendar birthday = Calendar.getInstance();
		// Only year, month and day are set, so the blank user's birthday keeps the current time of
		// day.
		birthday.set(1980, Calendar.JANUARY, 1);
		// The blank user has id -1, empty name and serial number, 170 cm and 70 kg.
		nowUserInfo = new QuanotraUserInfo(-1, "", "", birthday.getTime(), GenderTypeEnum.Male, 0, 0, 1, null, 170, 70);
		// The blank user is not stored here.
		switchFragment(TYPE.PROFILE_SETTINGS);
	}

	public void setDrawerEnabled(boolean enabled) {
		mDrawerEnabled = enabled;
		// Disabling also hides an open drawer; enabling does not show it.
		if (!enabled) {
			mDrawer.setVisibility(View.GONE);
		}
	}

	public void toggleDrawerMenu() {
		if (mDrawerEnabled) {
			// Any state other than VISIBLE, including INVISIBLE, is treated as hidden and becomes
			// visible.
			mDrawer.setVisibility(mDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	public void goToStorageSetting() {
		startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
	}

	/* The current user */

	public QuanotraUserInfo getNowUserInfo() {
		return nowUserInfo;
	}

	/**
	 * The user chosen here is the one the app opens with next time.
	 */
	public void setNowUserInfo(QuanotraUserInfo userInfo) {
		nowUserInfo = userInfo;
		// The user is remembered by serial number, the key that onCreate looks up in userInfoList;
		// commit writes synchronously.
		mPreferences.edit().putString("user", userInfo.mSN).commit();
	}

	/**
	 * Gives back the user that was current before a new user was begun.
	 */
	public void restoreKeepUser() {
		nowUserInfo = keepUserInfo;
	}

	public String getNowUserDeviceSN() {
		return nowUserInfo.mSN;
	}

	public void setNowUserDeviceSN(String sn) {
		nowUserInfo.mSN = sn;
	}

	public String getNowUserName() {
		return nowUserInfo.mName;
	}

	public void setNowUserName(String name) {
		nowUserInfo.mName = name;
	}

	public GenderTypeEnum getNowUserGender() {
		return nowUserInfo.mGender;
	}

	public void setNowUserGender(GenderTypeEnum gender) {
		nowUserInfo.mGender = gender;
	}

	public Date getNowUserBirthday() {
		return nowUserInfo.mBirthday;
	}

	public void setNowUserBirthday(Date birthday) {
		nowUserInfo.mBirthday = birthday;
	}

	public void setNowUserRegisterTime(Date registerTime) {
		nowUserInfo.mRegisterTime = registerTime;
	}

	/** In whole centimetres. */
	public int getNowUserHeight() {
		// mHeight is a float, so heights set in feet and inches are rounded to whole centimetres
		// here.
		return Math.round(nowUserInfo.mHeight);
	}

	public void setNowUserHeight(int cm) {
		// Stores whole centimetres, whereas setNowUserHeightFT can store a fraction.
		nowUserInfo.mHeight = cm;
	}

	/** In kilograms. */
	public float getNowUserWeight() {
		return nowUserInfo.mWeight;
	}

	public void setNowUserWeight(int kg) {
		nowUserInfo.mWeight = kg;
	}

	public String getNowUserHeightCM() {
		return getNowUserHeight() + " " + getString(R.string.cm);
	}

	/**
	 * Split the same way as the height picker, e.g. 170 cm is 66.9 in, shown "5 ft 7 in".
	 */
	public String getNowUserHeightFT() {
		float inches = nowUserInfo.mHeight * CommonDefine.CM_TO_IN;
		// Feet come from the rounded inches and the remainder from the unrounded ones, so 71.6 in
		// gives 6 ft and round(-0.4) = 0 in, never 5 ft 12 in.
		int feet = (int) (Math.round(inches) / CommonDefine.FT_TO_IN);
		return String.format("%d %s %d %s", feet, getString(R.string.picker_dialog_ft),
				Math.round(inches - feet * CommonDefine.FT_TO_IN), getString(R.string.picker_dialog_in));
	}

	public void setNowUserHeightFT(int feet, int inches) {
		// Converts back and keeps the fraction, e.g. 5 ft 7 in is 67 in, about 170.2 cm.
		nowUserInfo.mHeight = (feet * CommonDefine.FT_TO_IN + inches) / CommonDefine.CM_TO_IN;
	}

	public String getNowUserWeightKG() {
		// Shows weight rounded to whole kilograms.
		return Math.round(nowUserInfo.mWeight) + " " + getString(R.string.kg);
	}

	public String getNowUserWeightLBS() {
		return Math.round(nowUserInfo.mWeight * CommonDefine.KG_TO_LBS) + " " + getString(R.string.picker_dialog_lbs);
	}

	public void setNowUserWeightLBS(int lbs) {
		// Keeps the exact kilogram value, e.g. 154 lbs is about 69.85 kg, so the lbs display
		// rounds back to 154.
		nowUserInfo.mWeight = lbs / CommonDefine.KG_TO_LBS;
	}

	public int getNowUserTimeFormat() {
		return nowUserInfo.mTimeFormat;
	}

	public void setNowUserTimeFormat(int timeFormat) {
		nowUserInfo.mTimeFormat = timeFormat;
	}

	public int getNowUserDateFormat() {
		return nowUserInfo.mDateFormat;
	}

	public void setNowUserDateFormat(int dateFormat) {
		nowUserInfo.mDateFormat = dateFormat;
	}

	public int getNowUserWaveFilter() {
		return nowUserInfo.mWaveFilter;
	}

	public void setNowUserWaveFilter(int waveFilter) {
		nowUserInfo.mWaveFilter = waveFilter;
	}

	/* Stored data */

	/**
	 * Also refreshes CommonDefine.userInfoList, the same users by serial number.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<QuanotraUserInfo> getExistProfiles() {
		// DBHelper's list is cast unchecked to user records.
		ArrayList<QuanotraUserInfo> profiles = (ArrayList<QuanotraUserInfo>) mDBHelper.getECGUserInfo();
		// A new map on each call means users deleted from the database drop out. Users sharing a
		// serial number keep only the last one read.
		CommonDefine.userInfoList = new HashMap<String, QuanotraUserInfo>();
		for (QuanotraUserInfo info : profiles) {
			CommonDefine.userInfoList.put(info.mSN, info);
		}
		return profiles;
	}

	public int getExistProfileCount() {
		return getExistProfiles().size();
	}

	public void addNewUser(QuanotraUserInfo userInfo) {
		mDBHelper.addNewUser(userInfo);
		// Rereads the users so CommonDefine.userInfoList includes the new one.
		getExistProfiles();
	}

	/**
	 * When the current user is among them, the first user left becomes current.
	 */
	public void deleteECGUserInfo(ArrayList<QuanotraUserInfo> userInfos) {
		for (QuanotraUserInfo info : userInfos) {
			mDBHelper.deleteECGUserInfo(info);
			// Users are matched by serial number, not by object identity.
			if (nowUserInfo != null && info.mSN.equals(nowUserInfo.mSN)) {
				nowUserInfo = null;
			}
		}
		ArrayList<QuanotraUserInfo> profiles = getExistProfiles();
		// When no user is left, nowUserInfo stays null.
		if (nowUserInfo == null && !profiles.isEmpty()) {
			// Goes through setNowUserInfo so the new choice is also saved for the next start.
			setNowUserInfo(profiles.get(0));
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ECGRawInfo> getECGDataWithSN(String sn) {
		return (ArrayList<ECGRawInfo>) mDBHelper.getECGDataWithSN(sn);
	}

	public void addNewECGRecord(ECGRawInfo ecgRawInfo) {
		mDBHelper.addNewECGRecord(ecgRawInfo);
	}

	public void deleteECGRecord(ECGRawInfo ecgRawInfo) {
		mDBHelper.deleteECGRecord(ecgRawInfo);
	}

	public void updateECGRecordNote(String ecgResultFilePath, String note) {
		mDBHelper.updateECGRecordNote(ecgResultFilePath, note);
	}

	public void updateECGRecordSN(String oldSN, String newSN) {
		mDBHelper.updateECGRecordSN(oldSN, newSN);
	}

	public void changeDeviceWithSN(String oldSN, String newSN) {
		mDBHelper.changeDeviceWithSN(oldSN, newSN);
	}

	public void changeUserNameWithSN(String sn, String name) {
		mDBHelper.changeUserNameWithSN(sn, name);
	}

	public void changeBirthdayWithSN(String sn, Date birthday) {
		mDBHelper.changeBirthdayWithSN(sn, birthday);
	}

	public void changeGenderWithSN(String sn, GenderTypeEnum gender) {
		mDBHelper.changeGenderWithSN(sn, gender);
	}

	public void changeHeightWithSN(String sn, float height) {
		mDBHelper.changeHeightWithSN(sn, height);
	}

	public void changeWeightWithSN(String sn, float weight) {
		mDBHelper.changeWeightWithSN(sn, weight);
	}

	public void changeTimeFormatWithSN(String sn, int timeFormat) {
		mDBHelper.changeTimeFormatWithSN(sn, timeFormat);
	}

	public void changeDateFormatWithSN(String sn, int dateFormat) {
		mDBHelper.changeDateFormatWithSN(sn, dateFormat);
	}

	/**
	 * Stored as 1 with the filter on, as the ECG details page keeps it.
	 */
	public void changeWaveFilterWithSN(boolean filter, String sn) {
		mDBHelper.changeWaveFilterWithSN(filter ? 1 : 0, sn);
	}

	public void addSleepRecord(long userId, QuanotraSleepData sleepData) {
		mDBHelper.addSleepRecord(userId, sleepData);
	}

	public SleepDayData getSleepRecords(long userId, Date date) {
		return mDBHelper.getSleepRecords(userId, date);
	}

	public SleepRangeData getSleepRecords(long userId, Date startDate, Date endDate) {
		return mDBHelper.getSleepRecords(userId, startDate, endDate);
	}

	/* Preferences */

	/** 0 metric, 1 imperial. */
	public int getUnitPreferences() {
		// A missing preference means metric.
		return mPreferences.getInt("unit", 0);
	}

	public void setUnitPreferences(int unit) {
		mPreferences.edit().putInt("unit", unit).commit();
	}

	public void setSortPreferences(int sortType) {
		mECGDataListSortType = sortType;
		// The field changes at once and the preference is written synchronously.
		mPreferences.edit().putInt("sort", sortType).commit();
	}

	/* The band */

	public String getConnectStatusStr(int status) {
		switch (status) {
		// Any other status value maps to STATE_DISCONNECTED.
		case BluetoothProfile.STATE_CONNECTED:
			return "STATE_CONNECTED";
		case BluetoothProfile.STATE_CONNECTING:
			return "STATE_CONNECTING";
		case BluetoothProfile.STATE_DISCONNECTING:
			return "STATE_DISCONNECTING";
		default:
			return "STATE_DISCONNECTED";
		}
	}

	/** The ECG list's callback. */
	public void setBLEConnectCallBack(BLEConnectCallback callback) {
		mBLEConnectCallback = callback;
	}

	public void setBLEConnectCallBackForUserMainFrame(BLEConnectCallback callback) {
		mBLEConnectCallbackForUserMainFrame = callback;
	}

	private boolean isNowUserBandConnected() {
		// Being connected is not enough: the band's name must equal the current user's serial
		// number, so another user's band counts as not connected.
		return getConnectStatusStr(mApi.getConnectStatus()).equals("STATE_CONNECTED") && CommonDefine.selectedDevice != null
				&& CommonDefine.selectedDevice.mStrName.equals(getNowUserDeviceSN());
	}

	/**
	 * Connects to the current user's band, leaving any other band first, then runs afterwards on
	 * the UI thread whether or not the band answered.
	 */
	private void connectNowUserBand(final Runnable afterwards) {
		// Read before disconnecting, so the band connected to is the one the user had when the
		// call began.
		final String sn = getNowUserDeviceSN();
		// Connect starts only from the disconnect callback, so the two never overlap; neither
		// callback checks its error.
		mApi.disconnect(new QuanotraDidDisconnectCallback() {
			@Override
			public void didDisconnectFromWristBand(QuanotraBleDevice device, Error error) {
				mApi.connect(sn, new QuanotraDidConnectCallback() {
					@Override
					public void didConnectToWristBand(final QuanotraBleDevice device, Error error) {
						// Known before posting: a page built meanwhile may start the sync chain,
						// which reads the connected band.
						if (device != null) {
							CommonDefine.selectedDevice = device;
							// The band writes the records it sends into the user's folder.
							mApi.setECGRawDataFolder(FileMgnr.getShareInstance(MainActivity.this)
									.getFolderPathForUserRawData(nowUserInfo.id));
						}
						// afterwards is posted to the UI thread, where it may change views.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								afterwards.run();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Syncs with the current user's band, connecting to it first when needed: the ECG list's
	 * callback runs the sync.
	 */
	public void syncNow() {
		// Already on the right band, so the callbacks fire at once.
		if (isNowUserBandConnected()) {
			notifyConnected();
		} else {
			connectNowUserBand(new Runnable() {
				@Override
				public void run() {
					// Checked again because the connect may have failed or reached another band;
					// then nothing runs and nothing is shown.
					if (isNowUserBandConnected()) {
						notifyConnected();
					}
				}
			});
		}
	}

	private void notifyConnected() {
		// The drawer switches to the connected menu before the pages hear of the connection.
		refreshDrawer();
		if (mBLEConnectCallbackForUserMainFrame != null) {
			mBLEConnectCallbackForUserMainFrame.onConnected(true);
		}
		if (mBLEConnectCallback != null) {
			mBLEConnectCallback.onConnected(true);
		}
	}

	/**
	 * After a user is stored or changes band, and at the start: connects to the current user's
	 * band and opens the user list, which syncs once it finds the band connected.
	 */
	public void checkDeviceConnectStatus() {
		isAddNewUser = false;
		setNowUserInfo(nowUserInfo);
		// Resets the frame indexes and opens the list with time sync turned on.
		final Runnable openUserList = new Runnable() {
			@Override
			public void run() {
				CommonDefine.mainframeNow = 0;
				CommonDefine.subframeNow = 0;
				switchFragment(TYPE.USERLIST);
			}
		};
		// With the band already connected the list opens at once; otherwise it opens after the
		// connect attempt, whatever its result.
		if (isNowUserBandConnected()) {
			openUserList.run();
		} else {
			connectNowUserBand(openUserList);
		}
	}

	/**
	 * Leaves the band and shows the users that are left, or the new-user page when none is.
	 */
	public void disconnectDevice() {
		mApi.disconnect(new QuanotraDidDisconnectCallback() {
			@Override
			public void didDisconnectFromWristBand(QuanotraBleDevice device, Error error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// selectedDevice is cleared only once the disconnect is reported, on the
						// UI thread.
						CommonDefine.selectedDevice = null;
						// Counts users from the database, so after every user is deleted the
						// new-user page opens.
						if (getExistProfileCount() == 0) {
							addNewUserPage();
						} else {
							CommonDefine.mainframeNow = 0;
							CommonDefine.subframeNow = 0;
							switchFragment(TYPE.USERLIST_NO_SETTIME);
						}
					}
				});
			}
		});
	}
}
