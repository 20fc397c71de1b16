/*
 * Drives the user-list screen: a two-page pager whose page 0 lists stored user profiles grouped
 * under first-letter headers and whose page 1 hosts a UserListSubFrame showing ECG records and
 * their details. Static state ties the parts together: CommonDefine.mainframeNow holds the pager
 * page, CommonDefine.subframeNow the page inside the sub frame, and operationTypeNow whether the
 * current list is in normal mode (0) or selection/edit mode (1). Each title-bar button handler
 * branches on these three values, and setActionTitleBars redraws the bar from them alone. Pages
 * are built by fragments that call back into the static ulMainFrame, which receives the inflated
 * views and wires their adapters and listeners. Connection changes arrive through a MainActivity
 * callback and re-mark which user row is connected.
 */
package com.quanotra.micor.userlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotra.ble.GenderTypeEnum;
import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.micor.FileMgnr;
import com.quanotra.micor.MainActivity;
import com.quanotra.micor.R;
import com.quanotra.micor.component.CharIndexSideBar;
import com.quanotra.micor.component.CharacterParser;
import com.quanotra.micor.component.CommonDefine;
import com.quanotra.micor.component.CustomViewPager;
import com.quanotra.micor.component.ECGControl;
import com.quanotra.micor.component.ECGGraphArgs;
import com.quanotra.micor.component.EditAdapter;
import com.quanotra.micor.component.EditSlideAdapter;
import com.quanotra.micor.component.MPdfDocument;
import com.quanotra.micor.component.MainFrame;
import com.quanotra.micor.component.PinyinComparator;
import com.quanotra.micor.component.RecordListAdapter;
import com.quanotra.micor.component.SlideDeleteCallback;
import com.quanotra.micor.component.SortModel;
import com.quanotra.micor.component.UserListAdapter;
import com.quanotra.micor.fda.Profile;
import com.quanotra.micor.profilesettings.ProfileSettingsItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserListMainFrame extends MainFrame {
	private static final String TAG = "GoldenEye";
	private View mView = null;
	CustomViewPager mViewPager;
	SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Set by setUserListPage when the page-0 fragment inflates; read by the item click, side bar
	 * and title-bar handlers.
	 */
	static UserListIndex mUserListIndex;
	/**
	 * Static so the static setActionTitleBars can read the sub frame's selections and items;
	 * replaced each time the page-1 fragment is created.
	 */
	static UserListSubFrame ulSubFrame;
	/**
	 * Static so setActionTitleBars can cast it to MainActivity without an instance; each new frame
	 * overwrites it.
	 */
	private static Context mContext = null;
	/**
	 * The fragments hand their views back through this reference, so it must be set before the
	 * pager creates any page.
	 */
	public static UserListMainFrame ulMainFrame;
	/**
	 * 0 is normal browsing and 1 is selection/edit mode; shared by every title-bar handler and
	 * reset to 0 whenever the user list page is rebuilt.
	 */
	public static int operationTypeNow = 0;
	/**
	 * Cached from resources in getResourceString so the static setActionTitleBars can use them
	 * without a View.
	 */
	static String userListString;
	static String noteString;
	private static String ecgDetailsTitle;
	
	/**
	 * Given to the sub frame in setUserListSubPage; disables the title bar while raw ECG data
	 * loads and re-enables it when loading ends, so the buttons cannot act on a half-loaded
	 * record.
	 */
	private static UserListSubFrame.OnGetECGRawDataListener listener = new UserListSubFrame.OnGetECGRawDataListener() {
		
		@Override
		public void onGetECGRawDataFinished() {
			setActionTitleBarEnabled(true);
		}
		
		@Override
		public void onGetECGRawDataBegin() {
			setActionTitleBarEnabled(false);
		}
	};
	
	
	/**
	 * Page fragment whose only argument is the page number; it inflates the matching layout and
	 * passes the inner view to ulMainFrame, so the frame's setup runs again each time the pager
	 * recreates the page.
	 */
	public static class DummySectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Any position other than 0 or 1 returns a null view.
			int pIndex = getArguments().getInt(ARG_SECTION_NUMBER);
			View rootView = null;
			switch (pIndex) {	
			case 0:
				rootView = inflater.inflate(R.layout.fragment_index_dummy_user_list, container, false);
				UserListIndex userListIndex = (UserListIndex) rootView.findViewById(R.id.userListIndex);
				UserListMainFrame.ulMainFrame.setUserListPage(userListIndex);
				break;
			case 1:
				rootView = inflater.inflate(R.layout.fragment_user_list_sub, container, false);
				UserListSubFrame userListSubFrame = (UserListSubFrame) rootView.findViewById(R.id.sfUserList);
				UserListMainFrame.ulMainFrame.setUserListSubPage(userListSubFrame);
				break;
			default:
				break;
			}
			return rootView;
		}
		
	}
	
	/**
	 * Supplies the pager's two pages as DummySectionFragment instances, with no page titles.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a DummySectionFragment (defined as a static inner class
			// above) with the page number as its lone argument.
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
		
		/**
		 * Removes the page's view from the pager directly, without calling the superclass.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE for every page makes notifyDataSetChanged destroy and
			// recreate both fragments, which is how refreshViewPager rebuilds the list and the sub
			// frame from fresh profile data.
			return POSITION_NONE;
		}
	}
	
	/** The character parser. */
	public CharacterParser characterParser;
	
	/** The sort adapter. */
	public UserListAdapter sortAdapter;
	
	/** The data list for sort. */
	public List<SortModel> dataListForSort;
	
	/** The data list for set. */
	public List<SortModel> dataListForSet;
	
	/** The pinyin comparator. */
	@SuppressWarnings("rawtypes")
	public PinyinComparator pinyinComparator;
	
	/** The edit adapter. */
	public EditAdapter editAdapter;
	
	/** The m selected user positions. */
	private List<Integer> mSelectedUserPositions;
	
	ArrayList<ProfileSettingsItem> items;
	
	/**
	 * Row-swipe delete callback given to each UserListAdapter; built in initLayoutInflater.
	 */
	private SlideDeleteCallback mCallback = null;
	
	String[] demoUserNames = {"Albert", "Andrew", "Cindy", "Cathy", "Debbie", "Frank", "Ken", "Nicky", "Paul", "Rex"};
	
	/**
	 * Instantiates a new user list main frame.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public UserListMainFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflation and the connect-callback registration run outside the try, so a failure there
		// propagates; failures in the rest are printed and swallowed, which can leave the pager
		// without an adapter.
		initLayoutInflater(attrs);
		try {
			getResourceString();
			// Must come before the adapter is made and the refresh is posted, because the
			// fragments those lead to call back through ulMainFrame.
			ulMainFrame = this;
			// The context must be a FragmentActivity here, and the rest of the class also casts it
			// to MainActivity.
			mSectionsPagerAdapter = new SectionsPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager());
			mViewPager = (CustomViewPager) findViewById(R.id.pagerUserList);
			// Swiping is turned off; pages change only through the setCurrentItem calls in this
			// class.
			mViewPager.setPagingEnabled(false);
			mViewPager.setScrollDurationFactor(5);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			// Posts the adapter attachment instead of running it now, so it happens after the
			// constructor has returned.
			refreshAdapterData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getResourceString() {
		userListString = getResources().getString(R.string.user_list);
		noteString = getResources().getString(R.string.note);
	}
	
	private void initLayoutInflater(AttributeSet attrs) {
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.main_frame_user_list, this);
		initView();
		mCallback = new SlideDeleteCallback() {
			
			// Asks for confirmation, then deletes the profile at the given position in
			// MainActivity's profile list, using the position directly as that list's index. On
			// yes the device is disconnected even when the profile list is null.
			@Override
			public void onDeleteUser(final int position) {
				new AlertDialog.Builder(mContext)
				.setMessage(R.string.are_you_sure_to_delete_the_item)
				.setPositiveButton(R.string.yes, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<QuanotraUserInfo> quanotraUserInfo = ((MainActivity) mContext).getExistProfiles();
						if (quanotraUserInfo != null) {
							ArrayList<QuanotraUserInfo> deleteECGUserInfos = new ArrayList<QuanotraUserInfo>();
							deleteECGUserInfos.add(quanotraUserInfo.get(position));
							((MainActivity) mContext).deleteECGUserInfo(deleteECGUserInfos);
						}
						((MainActivity) mContext).disconnectDevice();
						
					}
				})
				.setNegativeButton(R.string.no, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			
			// Record deletion is not handled on this screen.
			@Override
			public void onDeleteRecord(int position) {
			}
		};
	}
	
	/**
	 * Registers mConnectCallback with MainActivity; field initializers run before the constructor
	 * body, so the callback is already non-null when this is called.
	 */
	private void initView() {
		setActionTitleBar(getResources().getString(R.string.user_list), R.drawable.ic_menu, R.drawable.ic_edit, 0, 0, 0);
		((MainActivity) mContext).setBLEConnectCallBackForUserMainFrame(mConnectCallback);
	}

	/**
	 * Re-enables the title bar and, only when page 0 is showing, re-marks which user row is
	 * connected.
	 */
	Runnable refreshViewConnect = new Runnable() {
		
		@Override
		public void run() {
			setActionTitleBarEnabled(true);
			if (CommonDefine.mainframeNow == 0) {
				refreshConnectStatus();
			}
		}
	};
	
	/**
	 * The refresh goes through runOnUiThread so list updates happen on the UI thread whichever
	 * thread delivers onConnected; bSyncTime is not used here.
	 */
	private MainActivity.BLEConnectCallback mConnectCallback = new MainActivity.BLEConnectCallback() {
		
		@Override
		public void onConnected(boolean bSyncTime) {
			((MainActivity) mContext).runOnUiThread(refreshViewConnect);
		}
	};
	
	/**
	 * Refresh connect.
	 */
	public void refreshConnect() {
		// Handler() binds to the calling thread's looper, so this must be called from a looper
		// thread, normally the UI thread; the refresh runs on a later pass of that loop.
		new Handler().post(refreshViewConnect);
	}
	
	/** The handler. */
	Handler handler = new Handler();
	
	/**
	 * Reattaches the adapter so both pages are rebuilt, then picks the page to show. Unless the
	 * user is already on page 1 with sub page 0, one stored profile jumps straight to page 1 and
	 * any other count shows the list on page 0; e.g. three profiles while on a record's details go
	 * back to page 0. The bottom navigation tabs are hidden on the list page and shown on the
	 * record page.
	 */
	Runnable refreshViewPager = new Runnable() {
		
		@Override
		public void run() {
			mViewPager.setAdapter(mSectionsPagerAdapter);
			mSectionsPagerAdapter.notifyDataSetChanged();
			
			if (CommonDefine.mainframeNow != 1 || CommonDefine.subframeNow != 0) {
				if (((MainActivity) mContext).getExistProfileCount() == 1) {
					CommonDefine.mainframeNow = 1;
				} else {
					CommonDefine.mainframeNow = 0;
				}
			}
			// false skips the scroll animation.
			mViewPager.setCurrentItem(CommonDefine.mainframeNow, false);
			((MainActivity) mContext).setNaviBtnTabVisibility((CommonDefine.mainframeNow == 0) ? View.GONE : View.VISIBLE);
			
		}
	};
	
	/**
	 * Refresh adapter data.
	 */
	public void refreshAdapterData() {
		new Handler().post(refreshViewPager);
	}
	
	/**
	 * Enable sync time.
	 * 
	 * @param bSyncTime
	 *            the b sync time
	 */
	public void enableSyncTime(boolean bSyncTime) {
		// Only setUserListSubPage passes this flag on, so a later change reaches the sub frame
		// only after its page is recreated.
		mbSyncTime = bSyncTime;
	};
	
	/**
	 * Marks at most one user row as connected. When MainActivity reports STATE_CONNECTED, the
	 * first item row (viewType 1) whose bindSN equals the current device serial gets true and
	 * every other item row false; e.g. item serials X, Y, Y with device Y give false, true, false.
	 * Otherwise every row, headers included, is set false. Does nothing until setUserListPage has
	 * built the list and adapter, which happens only with more than one profile.
	 */
	private void refreshConnectStatus() {
		if (dataListForSet != null && sortAdapter != null) {
			if (((MainActivity) mContext).getConnectStatusStr(((MainActivity) mContext).mApi.getConnectStatus()).equals("STATE_CONNECTED")) {
				SortModel sortModel;
				boolean isFind = false;
				Log.e(TAG, "dataListForSet != null && mUserListIndex != null");
				for (int i = 0; i < dataListForSet.size(); i++) {
					sortModel = dataListForSet.get(i);
					if (sortModel.viewType == 1) {
						if (isFind) {
							sortModel.connected = false;
						} else {
							isFind = ((MainActivity) mContext).getNowUserDeviceSN().equals(sortModel.bindSN);
							if (isFind) {
								Log.e(TAG, "isFind = true1 i = " + i);
							}
							sortModel.connected = isFind;
						}
					}
				}
			} else {
				for (int i = 0; i < dataListForSet.size(); i++) {
					SortModel sortModel = dataListForSet.get(i);
					sortModel.connected = false;
				}
			}
			
			Log.e(TAG, "dataListForSet.size() = " + dataListForSet.size());
			sortAdapter.updateListView(dataListForSet);
		}
	}
	
	/**
	 * Sets the user list page.
	 * 
	 * @param userListIndex
	 *            the new user list page
	 */
	public void setUserListPage(UserListIndex userListIndex) {
		// Called by the page-0 fragment each time it is created. Resets to normal mode and enables
		// the drawer, then builds the sorted, sectioned list only when more than one profile
		// exists; with one or none the list is left unbuilt, matching refreshViewPager sending a
		// single profile straight to page 1.
		mUserListIndex = userListIndex;
		operationTypeNow = 0;
		((MainActivity) mContext).refreshDrawer();
		((MainActivity) mContext).setDrawerEnabled(true);
		if (((MainActivity) mContext).getExistProfileCount() > 1) {
			// Selections start empty on every rebuild.
			mSelectedUserPositions = new ArrayList<Integer>();
			characterParser = CharacterParser.getInstance();
			pinyinComparator = new PinyinComparator();
			mUserListIndex.lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (operationTypeNow) {
					case 0:
						// Rows whose data string is null are ignored; section header rows are
						// never given one in this class.
						if (((SortModel) sortAdapter.getItem(position)).getDataString() != null) {
							// pos is the index the row had in MainActivity's profile list when it
							// was built. When a user is already current and the tapped profile's
							// serial differs, the device is disconnected first and syncNow runs
							// only in the disconnect callback, on the UI thread; the page switch
							// below does not wait for it.
							if (((MainActivity) mContext).getNowUserInfo() != null && !((MainActivity) mContext).getNowUserDeviceSN().equals(((MainActivity) mContext).getExistProfiles().get(((SortModel) sortAdapter.getItem(position)).pos).mSN)) {
								((MainActivity) mContext).setNowUserInfo(((MainActivity) mContext).getExistProfiles().get(((SortModel) sortAdapter.getItem(position)).pos));
								((MainActivity) mContext).mApi.disconnect(new QuanotraDidDisconnectCallback() {
									@Override
									public void didDisconnectFromWristBand(QuanotraBleDevice device, Error error) {
										((MainActivity) mContext).runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												((MainActivity) mContext).syncNow();
												
											}
										});
									}
								});
								// Shows page 1 with its record list (sub page 0) and reloads it
								// for the newly chosen user.
								mViewPager.setCurrentItem(1);
								ulSubFrame.setCurrentPage(0);
								ulSubFrame.refreshAdapterData();
							} else {
								((MainActivity) mContext).setNowUserInfo(((MainActivity) mContext).getExistProfiles().get(((SortModel) sortAdapter.getItem(position)).pos));
								// Same user or no current user: the profile is set and a sync
								// starts only if not already connected.
								if (!((MainActivity) mContext).getConnectStatusStr(((MainActivity) mContext).mApi.getConnectStatus()).equals("STATE_CONNECTED")) {
									((MainActivity) mContext).syncNow();
								}
								mViewPager.setCurrentItem(1);
								ulSubFrame.setCurrentPage(0);
								ulSubFrame.refreshAdapterData();
							}
						}
						break;
					
					case 1:
						if (((SortModel) sortAdapter.getItem(position)).getDataString() != null) {
							// In selection mode a tap toggles the row's check box and records or
							// drops its list position.
							CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.ctvEdit);
							ctv.toggle();
							
							if (ctv.isChecked()) {
								mSelectedUserPositions.add(position);
							} else {
								// The Integer cast selects remove(Object), so the position value
								// is removed rather than the element at that index.
								mSelectedUserPositions.remove((Integer) position);
							}
						}
						break;
					default:
						break;
					}
				}
			});
			// Builds item rows, sorts them with pinyinComparator, then interleaves header rows;
			// setSectionCharIntoDataList also fills dataListForSet, which the adapter created next
			// displays.
			dataListForSort = addDataIntoDataListForSort(((MainActivity) mContext).getExistProfiles());
			Collections.sort(dataListForSort, pinyinComparator);
			ArrayList<String> firstCharList = setSectionCharIntoDataList(dataListForSort);
			sortAdapter = new UserListAdapter(mContext, dataListForSet, mCallback);
			mUserListIndex.lvUserList.setAdapter(sortAdapter);
			// The side bar offers only the letters that actually occur in the list.
			mUserListIndex.sideBar.setFirstCharIndex(firstCharList);
			mUserListIndex.sideBar.setChoseCharTextView(mUserListIndex.tvChoseChar);
			mUserListIndex.sideBar.setOnTouchCharChangedListener(new CharIndexSideBar.OnTouchCharChangedListener() {
				
				@Override
				public void onTouchCharChanged(String s) {
					// 该字母首次出现的位置
					int position = sortAdapter.getPositionForSection(s.charAt(0));
					// -1 means no row starts with that letter, so the list is not moved.
					if (position != -1) {
						mUserListIndex.lvUserList.setSelection(position);
					}
				}
			});
			
			new Handler().post(setUserListItem);
		}
		
	}
	
	/**
	 * Adds the data into data list for sort.
	 * 
	 * @param existProfiles
	 *            the exist profiles
	 * @return the list
	 */
	private List<SortModel> addDataIntoDataListForSort(ArrayList<QuanotraUserInfo> existProfiles) {
		// Makes one item row per profile, labelled name(serial), carrying the profile index i, its
		// serial in bindSN and its index letter. The connected flag goes to the first profile
		// whose serial matches the current device while MainActivity reports STATE_CONNECTED:
		// isFind starts true when disconnected so no row is flagged, and stays true after the
		// first match so later duplicates are not. Example: serials A, B, B with device B give
		// false, true, false.
		List<SortModel> dataListForSort = new ArrayList<SortModel>();
		boolean isFind = false;
		SortModel sortModel;
		if (!((MainActivity) mContext).getConnectStatusStr(((MainActivity) mContext).mApi.getConnectStatus()).equals("STATE_CONNECTED")) {
			isFind = true;
		}
		for (int i = 0; i < existProfiles.size(); i++) {
			sortModel = new SortModel();
			if (isFind) {
				sortModel.setDataString(existProfiles.get(i).mName + "(" + existProfiles.get(i).mSN + ")", i, false);
			} else {
				isFind = ((MainActivity) mContext).getNowUserDeviceSN().equals(existProfiles.get(i).mSN);
				if (isFind) {
					Log.e(TAG, "sortModel.setDataString = " + existProfiles.get(i).mSN);
				}
				sortModel.setDataString(existProfiles.get(i).mName + "(" + existProfiles.get(i).mSN + ")", i, isFind);
			}
			
			sortModel.bindSN = existProfiles.get(i).mSN;
			// Takes the first character of the getSpelling result for the name, upper-cased.
			// Anything outside A-Z goes under "#". An empty name would make substring(0, 1) throw.
			String firstChar = characterParser.getSpelling(existProfiles.get(i).mName).substring(0, 1).toUpperCase();
			if (firstChar.matches("[A-Z]")) {
				sortModel.setFirstChar(firstChar.toUpperCase());
			} else {
				sortModel.setFirstChar("#");
			}
			dataListForSort.add(sortModel);
		}
		return dataListForSort;
	}
	
	/**
	 * Sets the section char into data list.
	 * 
	 * @param sortedDataList
	 *            the sorted data list
	 * @return the array list
	 */
	private ArrayList<String> setSectionCharIntoDataList(List<SortModel> sortedDataList) {
		// Rebuilds dataListForSet by putting a header row (viewType 0, letter only) before each
		// run of equal first letters, and returns those letters in order. Example: letters A, A, C
		// give header A, row, row, header C, row and return [A, C]. At least one row is needed
		// since get(0) is read with no size check; a null list gives an empty dataListForSet and
		// an empty result.
		dataListForSet = new ArrayList<SortModel>();
		SortModel sortModel;
		ArrayList<String> firstCharList = new ArrayList<String>();
		if (sortedDataList != null) {
			String nowChar = sortedDataList.get(0).getFirstChar();
			sortModel = new SortModel();
			sortModel.viewType = 0;
			sortModel.setFirstChar(nowChar);
			dataListForSet.add(sortModel);
			// The row added here is the same object as in dataListForSort, so setting viewType here
			// also changes the sorted list.
			sortModel = sortedDataList.get(0);
			sortModel.viewType = 1;
			dataListForSet.add(sortModel);
			firstCharList.add(sortedDataList.get(0).getFirstChar());
			// Each row is compared only with the current run's letter, so rows sharing a letter
			// must be adjacent, which the earlier sort provides.
			for (int i = 1; i < sortedDataList.size(); i++) {
				if (!nowChar.equals(sortedDataList.get(i).getFirstChar())) {
					nowChar = sortedDataList.get(i).getFirstChar();
					sortModel = new SortModel();
					sortModel.viewType = 0;
					sortModel.setFirstChar(nowChar);
					dataListForSet.add(sortModel);
					sortModel = sortedDataList.get(i);
					sortModel.viewType = 1;
					dataListForSet.add(sortModel);
					firstCharList.add(sortedDataList.get(i).getFirstChar());
				} else {
					sortModel = sortedDataList.get(i);
					sortModel.viewType = 1;
					dataListForSet.add(sortModel);
				}
			}
		}
		
		return firstCharList;
	}
	
	/**
	 * Sets the user list sub page.
	 * 
	 * @param userListSubFrame
	 *            the new user list sub page
	 */
	public void setUserListSubPage(UserListSubFrame userListSubFrame) {
		// Called by the page-1 fragment whenever it is created; the sync-time flag is passed on
		// before the sub frame reloads.
		ulSubFrame = userListSubFrame;
		ulSubFrame.enableSyncTime(mbSyncTime);
		new Handler().post(refreshSubFrameViewPager);
		// The reload was only posted, so this listener is already in place when it runs.
		ulSubFrame.setCallback(listener);
	}
	
	Runnable setUserListItem = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	Runnable refreshSubFrameViewPager = new Runnable() {
		
		@Override
		public void run() {
			ulSubFrame.refreshAdapterData();
		}
	};
	
	/**
	 * Receives generated files. For the two email modes the subject is the first file's name
	 * without folder or extension, e.g. /x/y/rec01.pdf gives rec01, and every path is attached;
	 * print uses only the first file. A null or empty array does nothing.
	 */
	private ECGControl.GeneratePDFCallback callback = new ECGControl.GeneratePDFCallback() {
		
		@Override
		public void onFinish(String[] filePath, ECGControl.ACTION mode) {
			if (filePath != null && filePath.length > 0) {
				if (mode == ECGControl.ACTION.EMAIL_PDF || mode == ECGControl.ACTION.EMAIL_XML) {
					String subject = filePath[0].substring(filePath[0].lastIndexOf("/") + 1, filePath[0].lastIndexOf("."));
					MPdfDocument.sendEmail(getContext(), null, subject, "", filePath, mode);
				} else if (mode == ECGControl.ACTION.PRINT) {
					MPdfDocument.print(getContext(), filePath[0]);
				}
				
			}
		}
	};
	
	/**
	 * Left-button handler; any running scan is stopped first on every press. The first switch
	 * covers the user list page: normal mode toggles the drawer, selection mode drops the
	 * selections and restores the plain adapter and bar. Any mainframeNow other than 0 or 1
	 * returns early; otherwise the second switch reacts to subframeNow and sees operationTypeNow
	 * as the first switch left it.
	 */
	@Override
	protected void actionTitleBarHomeCallback() {
		((MainActivity) mContext).mApi.stopScan();
		switch (CommonDefine.mainframeNow) {
		case 0:
			switch (CommonDefine.subframeNow) {
			case 0:
				switch (operationTypeNow) {
				case 0:
					((MainActivity) mContext).toggleDrawerMenu();
					break;
				
				case 1:
					for (int i = mSelectedUserPositions.size() - 1; i >= 0; i--) {
						mSelectedUserPositions.remove(i);
					}
					mSelectedUserPositions = new ArrayList<Integer>();
					// A fresh UserListAdapter replaces the EditAdapter, which is what leaves
					// selection mode on screen.
					sortAdapter = new UserListAdapter(mContext, dataListForSet, mCallback);
					mUserListIndex.lvUserList.setAdapter(sortAdapter);
					operationTypeNow = 0;
					setActionTitleBar(getResources().getString(R.string.user_list), R.drawable.ic_menu, R.drawable.ic_edit, 0, 0, 0);
					break;
				}
				
				break;
			
			default:
				break;
			}
			
			break;
		case 1:
			break;
		
		default:
			return;
		}
		
		// Runs for both the user list page and the ECG sub page.
		switch (CommonDefine.subframeNow) {
		case 0:
			switch (operationTypeNow) {
			case 0:
				// From the record list, returns to the user list when several profiles exist,
				// resetting the selected record to 0; with one profile the list page is never
				// built, so the drawer opens instead.
				if (((MainActivity) mContext).getExistProfileCount() > 1) {
					ulSubFrame.selectedECGPosition = 0;
					mViewPager.setCurrentItem(0);
				} else {
					((MainActivity) mContext).toggleDrawerMenu();
				}
				
				break;
			
			case 1:
				// Leaves record selection mode: selections are cleared and the plain
				// RecordListAdapter is restored over the same items.
				for (int i = ulSubFrame.mSelectedECGDataPositions.size() - 1; i >= 0; i--) {
					ulSubFrame.mSelectedECGDataPositions.remove(i);
				}
				ulSubFrame.mSelectedECGDataPositions = new ArrayList<Integer>();
				ulSubFrame.adapter = new RecordListAdapter(mContext, ulSubFrame.items, ulSubFrame.mDeleteRecordCallback);
				ulSubFrame.mEcgDataListIndex.lvECGDataList.setAdapter(ulSubFrame.adapter);
				operationTypeNow = 0;
				setActionTitleBars();
				break;
			
			}
			
			break;
		case 1:
			switch (operationTypeNow) {
			case 0:
				// From a record's details, returns to the record list.
				mViewPager.setCurrentItem(1);
				ulSubFrame.setCurrentPage(0);
				break;
			
			case 1:
				// Details in edit mode simply drop back to normal mode and its bar.
				operationTypeNow = 0;
				setActionTitleBars();
				break;
			
			}
			break;
		// Sub page 2 edits a note: the text is saved against the selected record's result file and
		// copied into the details view before returning to details (sub page 1).
		case 2:
			((MainActivity) mContext).updateECGRecordNote(ulSubFrame.rawInfo.get(ulSubFrame.selectedECGPosition).mEcgResultFileName, ulSubFrame.noteEditNow);
			ulSubFrame.mEcgDetailsIndex.etECGDetails.setText(ulSubFrame.noteEditNow);
			mViewPager.setCurrentItem(1);
			ulSubFrame.setCurrentPage(1);
			break;
		
		}
		
	}
	
	/**
	 * First function button. On the user list it enters selection mode, or in selection mode
	 * selects every item row. On the record list it opens the sort dialog or selects every record;
	 * on details it enters edit mode or confirms deleting the shown record; on the note page it
	 * saves the note and toggles the soft keyboard.
	 */
	@Override
	protected void actionTitleBarFunction1Callback(View v) {
		switch (CommonDefine.mainframeNow) {
		case 0:
			switch (CommonDefine.subframeNow) {
			case 0:
				switch (operationTypeNow) {
				case 0:
					// Selection mode swaps in an EditAdapter over the same rows and the selection
					// list, and changes the bar to back, select all and delete.
					editAdapter = new EditAdapter(mContext, dataListForSet, mSelectedUserPositions);
					mUserListIndex.lvUserList.setAdapter(editAdapter);
					operationTypeNow = 1;
					setActionTitleBar(getResources().getString(R.string.user_list), R.drawable.ic_navi_arrow_n, R.drawable.ic_select_all, R.drawable.ic_delete, 0, 0);
					break;
				
				case 1:
					mSelectedUserPositions = new ArrayList<Integer>();
					// Only item rows (viewType 1) are selected, header rows are skipped. The
					// stored values are indices into dataListForSet, which is what the delete in
					// actionTitleBarFunction2Callback looks up.
					for (int i = 0; i < dataListForSet.size(); i++) {
						if (dataListForSet.get(i).viewType == 1) {
							mSelectedUserPositions.add(i);
						}
					}
					editAdapter = new EditAdapter(mContext, dataListForSet, mSelectedUserPositions);
					mUserListIndex.lvUserList.setAdapter(editAdapter);
					break;
				}
				
				break;
			
			default:
				break;
			}
			
			break;
		case 1:
			switch (CommonDefine.subframeNow) {
			case 0:
				switch (operationTypeNow) {
				case 0:
					// The dialog preselects the stored sort type; picking one saves it, re-sorts
					// the sub frame's list and refreshes its adapter.
					int selected = ((MainActivity) mContext).mECGDataListSortType;
					
					new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.sorting_by))
					.setSingleChoiceItems(R.array.menu_ecg_data_list_sort_type,
						selected,
						new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							((MainActivity) mContext).setSortPreferences(which);
							ulSubFrame.setECGListViewData(which);
							ulSubFrame.adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					}
					)
					.show();
					
					break;
				
				case 1:
					ulSubFrame.mSelectedECGDataPositions = new ArrayList<Integer>();
					for (int i = 0; i < ulSubFrame.items.size(); i++) {
						ulSubFrame.mSelectedECGDataPositions.add(i);
					}
					ulSubFrame.editAdapter = new EditSlideAdapter(mContext, ulSubFrame.items, ulSubFrame.mSelectedECGDataPositions);
					ulSubFrame.mEcgDataListIndex.lvECGDataList.setAdapter(ulSubFrame.editAdapter);
					// Mail and print buttons appear only with exactly one selection, because
					// emailing and printing from the list use the first selected record.
					if (ulSubFrame.mSelectedECGDataPositions.size() == 1) {
						setActionTitleBar(ecgDetailsTitle, R.drawable.ic_navi_arrow_n, R.drawable.ic_select_all, R.drawable.ic_delete, R.drawable.ic_mail, R.drawable.ic_print);
					} else {
						setActionTitleBar(ecgDetailsTitle, R.drawable.ic_navi_arrow_n, R.drawable.ic_select_all, R.drawable.ic_delete, 0, 0);
					}
					
					break;
				
				}
				
				break;
			
			case 1:
				switch (operationTypeNow) {
				case 0:
					// Edit mode on the details page offers delete, mail and print.
					operationTypeNow = 1;
					setActionTitleBar(ecgDetailsTitle, R.drawable.ic_navi_arrow_n, R.drawable.ic_delete, R.drawable.ic_mail, R.drawable.ic_print, 0);
					break;
				
				case 1:
					new AlertDialog.Builder(mContext)
					.setMessage(R.string.are_you_sure_to_delete_the_item)
					.setPositiveButton(R.string.yes, new AlertDialog.OnClickListener() {
						
						// Deletes the record at selectedECGPosition, then returns to normal mode
						// and to the reloaded record list.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainActivity) mContext).deleteECGRecord(ulSubFrame.rawInfo.get(ulSubFrame.selectedECGPosition));
							operationTypeNow = 0;
							ulSubFrame.refreshAdapterData();
							ulSubFrame.setCurrentPage(0);
						}
					})
					.setNegativeButton(R.string.no, new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					break;
				
				}
				break;
			case 2:
				((MainActivity) mContext).updateECGRecordNote(ulSubFrame.rawInfo.get(ulSubFrame.selectedECGPosition).mEcgResultFileName, ulSubFrame.noteEditNow);
				ulSubFrame.mEcgDetailsIndex.etECGDetails.setText(ulSubFrame.noteEditNow);
				// After saving, toggleSoftInput flips the keyboard's visibility.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				
				break;
			
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Second function button. On the user list in selection mode it confirms and deletes the
	 * selected profiles; on the record list it enters selection mode or deletes the selected
	 * records; on details in edit mode it opens the mail menu.
	 */
	@Override
	protected void actionTitleBarFunction2Callback(View v) {
		
		switch (CommonDefine.mainframeNow) {
		case 0:
			switch (CommonDefine.subframeNow) {
			case 0:
				switch (operationTypeNow) {
				case 1:
					// Nothing happens with an empty selection.
					if (mSelectedUserPositions != null && mSelectedUserPositions.size() > 0) {
						new AlertDialog.Builder(mContext)
						.setMessage(R.string.are_you_sure_to_delete_the_item)
						.setPositiveButton(R.string.yes, new AlertDialog.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ArrayList<QuanotraUserInfo> quanotraUserInfo = ((MainActivity) mContext).getExistProfiles();
								if (quanotraUserInfo != null) {
									ArrayList<QuanotraUserInfo> deleteECGUserInfos = new ArrayList<QuanotraUserInfo>();
									for (int i = 0; i < mSelectedUserPositions.size(); i++) {
										for (int j = 0; j < quanotraUserInfo.size(); j++) {
											// Each selected row is mapped to its profile through
											// bindSN, taking the first profile with that serial.
											if (quanotraUserInfo.get(j).mSN.equals(dataListForSet.get(mSelectedUserPositions.get(i)).bindSN)) {
												deleteECGUserInfos.add(quanotraUserInfo.get(j));
												break;
											}
										}
									}
									((MainActivity) mContext).deleteECGUserInfo(deleteECGUserInfos);
								}
								// The adapter drops the selected rows before the selection list is
								// emptied and replaced; the device is then disconnected.
								editAdapter.removeSelected(mSelectedUserPositions);
								for (int i = mSelectedUserPositions.size() - 1; i >= 0; i--) {
									mSelectedUserPositions.remove(i);
								}
								mSelectedUserPositions = new ArrayList<Integer>();
								
								((MainActivity) mContext).disconnectDevice();
								
							}
						})
						.setNegativeButton(R.string.no, new AlertDialog.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
					break;
				
				default:
					break;
				}
				
				break;
			
			default:
				break;
			}
			break;
		case 1:
			switch (CommonDefine.subframeNow) {
			case 0:
				
				switch (operationTypeNow) {
				case 0:
					switch (operationTypeNow) {
					case 0:
						// Enters record selection mode with an EditSlideAdapter over the current
						// record selections.
						ulSubFrame.editAdapter = new EditSlideAdapter(mContext, ulSubFrame.items, ulSubFrame.mSelectedECGDataPositions);
						ulSubFrame.mEcgDataListIndex.lvECGDataList.setAdapter(ulSubFrame.editAdapter);
						operationTypeNow = 1;
						setActionTitleBars();
						break;
					
					case 1:
						ulSubFrame.mSelectedECGDataPositions = new ArrayList<Integer>();
						for (int i = 0; i < ulSubFrame.items.size(); i++) {
							ulSubFrame.mSelectedECGDataPositions.add(i);
						}
						ulSubFrame.editAdapter = new EditSlideAdapter(mContext, ulSubFrame.items, ulSubFrame.mSelectedECGDataPositions);
						ulSubFrame.mEcgDataListIndex.lvECGDataList.setAdapter(ulSubFrame.editAdapter);
						setActionTitleBars();
						break;
					
					}
					break;
				
				case 1:
					// Requires a non-null, non-empty selection.
					if (ulSubFrame.mSelectedECGDataPositions != null && ulSubFrame.mSelectedECGDataPositions.size() > 0) {
						new AlertDialog.Builder(mContext)
						.setMessage(R.string.are_you_sure_to_delete_the_item)
						.setPositiveButton(R.string.yes, new AlertDialog.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The adapter removes the rows first, then each selected index is
								// deleted from rawInfo through MainActivity; the selection is
								// cleared afterwards and the bar redrawn for the new count.
								ulSubFrame.editAdapter.removeSelected(ulSubFrame.mSelectedECGDataPositions);
								for (int i = 0; i < ulSubFrame.mSelectedECGDataPositions.size(); i++) {
									((MainActivity) mContext).deleteECGRecord(ulSubFrame.rawInfo.get(ulSubFrame.mSelectedECGDataPositions.get(i)));
								}
								for (int i = ulSubFrame.mSelectedECGDataPositions.size() - 1; i >= 0; i--) {
									ulSubFrame.mSelectedECGDataPositions.remove(i);
								}
								ulSubFrame.mSelectedECGDataPositions = new ArrayList<Integer>();
								ulSubFrame.editAdapter.notifyDataSetChanged();
								setActionTitleBars();
								
							}
						})
						.setNegativeButton(R.string.no, new AlertDialog.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
					break;
				
				}
				
				break;
			
			case 1:
				switch (operationTypeNow) {
				case 1:
					// false means the mail is for the record shown in details, not the list
					// selection.
					doEmail(false, v);
					
					break;
				
				}
				break;
			
			default:
				break;
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Third function button: in record selection mode it opens the mail menu for the first
	 * selected record; on the details page in edit mode it prints the shown record. The user list
	 * page has no action for it.
	 */
	@Override
	protected void actionTitleBarFunction3Callback(View v) {
		switch (CommonDefine.mainframeNow) {
		case 0:
			switch (CommonDefine.subframeNow) {
			case 0:
				switch (operationTypeNow) {
				}
				
				break;
			
			default:
				break;
			}
			break;
		case 1:
			switch (CommonDefine.subframeNow) {
			case 0:
				switch (operationTypeNow) {
				case 1:
					doEmail(true, v);
					break;
				}
				break;
			case 1:
				switch (operationTypeNow) {
				case 1:
					doPrint(false);
					break;
				}
				break;
			
			default:
				break;
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fourth function button: in record selection mode it prints the first selected record; the
	 * bar shows this button only when exactly one record is selected.
	 */
	@Override
	protected void actionTitleBarFunction4Callback(View v) {
		
		switch (CommonDefine.mainframeNow) {
		case 1:
			switch (CommonDefine.subframeNow) {
			case 0:
				switch (operationTypeNow) {
				case 1:
					doPrint(true);
					break;
				}
				break;
			}
			break;
		}
	}
	
	/** The m mail dropdown menu. */
	MailDropdownMenu mMailDropdownMenu;
	
	/**
	 * Popup for choosing PDF or XML mail; bShowInList holds whether the request came from the
	 * record list or the details page, and is read when an item is tapped.
	 */
	public class MailDropdownMenu extends PopupWindow {
		
		/** The b show in list. */
		public boolean bShowInList = false;
		
		/**
		 * Instantiates a new mail dropdown menu.
		 *
		 * @param contentView
		 *            the content view
		 * @param width
		 *            the width
		 * @param height
		 *            the height
		 * @param focusable
		 *            the focusable
		 */
		public MailDropdownMenu(View contentView, int width, int height, boolean focusable) {
			super(contentView, width, height, focusable);
		}
	}
	
	/**
	 * Builds a Profile from the current user's details and the record's note, then asks the
	 * details view's ECGControl to write a PDF into the user's PDF folder and print it through
	 * callback. From the list it uses the first selected index and passes filtering (on when the
	 * user's wave filter setting is 0), GAIN_10 and 1; from details it uses the selected record
	 * and the shorter overload. rawInfo and items are read at the same position, so they must stay
	 * aligned.
	 */
	private void doPrint(boolean fromList) {
		if (fromList) {
			int position = ulSubFrame.mSelectedECGDataPositions.get(0);
			// Timestamp reads the stored start and end times as milliseconds since the epoch.
			Timestamp tsStart = new Timestamp(ulSubFrame.rawInfo.get(position).mEcgStartTime);
			Timestamp tsEnd = new Timestamp(ulSubFrame.rawInfo.get(position).mEcgEndTime);
			Profile profile = new Profile(((MainActivity) mContext).getNowUserName(),
										((MainActivity) mContext).getNowUserGender() == GenderTypeEnum.Male ?
										mContext.getString(R.string.male) : mContext.getString(R.string.female),
										((MainActivity) mContext).getNowUserBirthday(),
										((MainActivity) mContext).getNowUserHeight(),
										((MainActivity) mContext).getNowUserWeight(),
										ulSubFrame.rawInfo.get(position).mEcgNoteMsg);
			ulSubFrame.mEcgDetailsIndex.ecgControl.generatePDFDocument(FileMgnr.getShareInstance(mContext).getFolderPathForUserPDF(((MainActivity) mContext).getNowUserInfo().id),
																		profile, ulSubFrame.items.get(position).getRecordSN(),
																		((MainActivity) mContext).getNowUserWaveFilter() == 0 ? true : false,
																		ECGGraphArgs.GAIN.GAIN_10, 1,
																		new MPdfDocument.RecordInfo(FileMgnr.getShareInstance(mContext).getFolderPathForUserRawData(((MainActivity) mContext).getNowUserInfo().id),
																									ulSubFrame.items.get(position).getRecordFileName(),
																									tsStart, tsEnd, ulSubFrame.rawInfo.get(position).mEcgNoteMsg,
																									ulSubFrame.rawInfo.get(position).mEcgMeanHR), callback, ECGControl.ACTION.PRINT);
		} else {
			int position = ulSubFrame.getSelectedECGPosition();
			Timestamp tsStart = new Timestamp(ulSubFrame.rawInfo.get(position).mEcgStartTime);
			Timestamp tsEnd = new Timestamp(ulSubFrame.rawInfo.get(position).mEcgEndTime);
			Profile profile = new Profile(((MainActivity) mContext).getNowUserName(),
										((MainActivity) mContext).getNowUserGender() == GenderTypeEnum.Male ?
										mContext.getString(R.string.male) : mContext.getString(R.string.female),
										((MainActivity) mContext).getNowUserBirthday(),
										((MainActivity) mContext).getNowUserHeight(),
										((MainActivity) mContext).getNowUserWeight(),
										ulSubFrame.rawInfo.get(position).mEcgNoteMsg);
			ulSubFrame.mEcgDetailsIndex.ecgControl.generatePDFDocument(FileMgnr.getShareInstance(mContext).getFolderPathForUserPDF(((MainActivity) mContext).getNowUserInfo().id),
																		profile,
																		ulSubFrame.items.get(position).getRecordSN(),
																		new MPdfDocument.RecordInfo(FileMgnr.getShareInstance(mContext).getFolderPathForUserRawData(((MainActivity) mContext).getNowUserInfo().id),
																									ulSubFrame.items.get(position).getRecordFileName(),
																									tsStart, tsEnd, ulSubFrame.rawInfo.get(position).mEcgNoteMsg,
																									ulSubFrame.rawInfo.get(position).mEcgMeanHR), callback, ECGControl.ACTION.PRINT);
		}
	}
	
	/**
	 * Same document setup as doPrint, but the mode picked in the mail menu, EMAIL_PDF or
	 * EMAIL_XML, is passed on, so callback mails the resulting files.
	 */
	private void emailFile(boolean fromList, ECGControl.ACTION mode) {
		if (fromList) {
			int position = ulSubFrame.mSelectedECGDataPositions.get(0);
			Timestamp tsStart = new Timestamp(ulSubFrame.rawInfo.get(position).mEcgStartTime);
			Timestamp tsEnd = new Timestamp(ulSubFrame.rawInfo.get(position).mEcgEndTime);
			Profile profile = new Profile(((MainActivity) mContext).getNowUserName(),
										((MainActivity) mContext).getNowUserGender() == GenderTypeEnum.Male ?
										mContext.getString(R.string.male) : mContext.getString(R.string.female),
										((MainActivity) mContext).getNowUserBirthday(),
										((MainActivity) mContext).getNowUserHeight(),
										((MainActivity) mContext).getNowUserWeight(),
										ulSubFrame.rawInfo.get(position).mEcgNoteMsg);
			ulSubFrame.mEcgDetailsIndex.ecgControl.generatePDFDocument(FileMgnr.getShareInstance(mContext).getFolderPathForUserPDF(((MainActivity) mContext).getNowUserInfo().id),
																		profile, ulSubFrame.items.get(position).getRecordSN(),
																		((MainActivity) mContext).getNowUserWaveFilter() == 0 ? true : false, ECGGraphArgs.GAIN.GAIN_10, 1,
																		new MPdfDocument.RecordInfo(FileMgnr.getShareInstance(mContext).getFolderPathForUserRawData(((MainActivity) mContext).getNowUserInfo().id),
																									ulSubFrame.items.get(position).getRecordFileName(),
																									tsStart, tsEnd, ulSubFrame.rawInfo.get(position).mEcgNoteMsg,
																									ulSubFrame.rawInfo.get(position).mEcgMeanHR), callback, mode);
		} else {
			int position = ulSubFrame.getSelectedECGPosition();
			Timestamp tsStart = new Timestamp(ulSubFrame.rawInfo.get(position).mEcgStartTime);
			Timestamp tsEnd = new Timestamp(ulSubFrame.rawInfo.get(position).mEcgEndTime);
			Profile profile = new Profile(((MainActivity) mContext).getNowUserName(),
										((MainActivity) mContext).getNowUserGender() == GenderTypeEnum.Male ?
										mContext.getString(R.string.male) : mContext.getString(R.string.female),
										((MainActivity) mContext).getNowUserBirthday(),
										((MainActivity) mContext).getNowUserHeight(),
										((MainActivity) mContext).getNowUserWeight(),
										ulSubFrame.rawInfo.get(position).mEcgNoteMsg);
			ulSubFrame.mEcgDetailsIndex.ecgControl.generatePDFDocument(FileMgnr.getShareInstance(mContext).getFolderPathForUserPDF(((MainActivity) mContext).getNowUserInfo().id),
																		profile, ulSubFrame.items.get(position).getRecordSN(),
																		new MPdfDocument.RecordInfo(FileMgnr.getShareInstance(mContext).getFolderPathForUserRawData(((MainActivity) mContext).getNowUserInfo().id),
																									ulSubFrame.items.get(position).getRecordFileName(),
																									tsStart, tsEnd, ulSubFrame.rawInfo.get(position).mEcgNoteMsg,
																									ulSubFrame.rawInfo.get(position).mEcgMeanHR), callback, mode);
		}
	}
	
	/**
	 * Creates the popup once and reuses it. Its listeners read bShowInList when tapped, so
	 * updating it on each call aims the shared listeners at the list selection or the shown
	 * record. Exceptions are printed and swallowed.
	 */
	private void doEmail(boolean fromList, View view) {
		try {
			if (mMailDropdownMenu == null) {
				LayoutInflater mILayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = mILayoutInflater.inflate(R.layout.menu_mail, null);
				// measure(0, 0) measures with unspecified size, giving the layout its natural size
				// before display.
				layout.measure(0, 0);
				
				mMailDropdownMenu = new MailDropdownMenu(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				Drawable background = getResources().getDrawable(android.R.color.white);
				mMailDropdownMenu.setBackgroundDrawable(background);
				
				TextView itemPDF = (TextView) layout.findViewById(R.id.ItemPDF);
				if (itemPDF != null) {
					itemPDF.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.d(TAG, "PDF select.");
							emailFile(mMailDropdownMenu.bShowInList, ECGControl.ACTION.EMAIL_PDF);
							mMailDropdownMenu.dismiss();
						}
					});
				}
				TextView itemXML = (TextView) layout.findViewById(R.id.ItemXML);
				if (itemXML != null) {
					itemXML.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.d(TAG, "XML select.");
							emailFile(mMailDropdownMenu.bShowInList, ECGControl.ACTION.EMAIL_XML);
							mMailDropdownMenu.dismiss();
						}
					});
				}
			}
			mMailDropdownMenu.bShowInList = fromList;
			// Shown under the pressed button, shifted 15 pixels left and 5 pixels down.
			mMailDropdownMenu.showAsDropDown(view, -15, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the action title bars.
	 */
	public static void setActionTitleBars() {
		// Static so the sub frame and listeners can redraw the bar from the shared state alone.
		// Page 0 always shows the user list bar. On page 1 the record list shows the user's name
		// with back (several profiles) or menu (one profile) plus sorting and edit, or in
		// selection mode select all and delete, adding mail and print for a single selection;
		// details use the record's content as title; the note page shows save.
		switch (CommonDefine.mainframeNow) {
		case 0:
			setActionTitleBar(userListString, R.drawable.ic_menu, R.drawable.ic_edit, 0, 0, 0);
			break;
		
		case 1:
			switch (CommonDefine.subframeNow) {
			case 0:
				switch (operationTypeNow) {
				case 0:
					if (((MainActivity) mContext).getExistProfileCount() > 1) {
						setActionTitleBar(((MainActivity) mContext).getNowUserName(), R.drawable.ic_navi_arrow_n, R.drawable.ic_sorting, R.drawable.ic_edit, 0, 0);
					} else {
						setActionTitleBar(((MainActivity) mContext).getNowUserName(), R.drawable.ic_menu, R.drawable.ic_sorting, R.drawable.ic_edit, 0, 0);
					}
					break;
				
				case 1:
					if (ulSubFrame.mSelectedECGDataPositions.size() == 1) {
						setActionTitleBar(ecgDetailsTitle, R.drawable.ic_navi_arrow_n, R.drawable.ic_select_all, R.drawable.ic_delete, R.drawable.ic_mail, R.drawable.ic_print);
					} else {
						setActionTitleBar(ecgDetailsTitle, R.drawable.ic_navi_arrow_n, R.drawable.ic_select_all, R.drawable.ic_delete, 0, 0);
					}
					break;
				}
				((MainActivity) mContext).setNaviBtnTabVisibility(View.VISIBLE);
				break;
			case 1:
				operationTypeNow = operationTypeNow;
				// The details title is replaced only in normal mode with a non-empty item list;
				// otherwise the bar is left as it was.
				if (ulSubFrame.items != null && ulSubFrame.items.size() > 0 && operationTypeNow == 0) {
					setActionTitleBar(ulSubFrame.items.get(ulSubFrame.selectedECGPosition).getContentString(mContext), R.drawable.ic_navi_arrow_n, R.drawable.ic_edit, 0, 0, 0);
				}
				((MainActivity) mContext).setNaviBtnTabVisibility(View.GONE);
				break;
			case 2:
				setActionTitleBar(noteString, R.drawable.ic_navi_arrow_n, R.drawable.ic_save, 0, 0, 0);
				((MainActivity) mContext).setNaviBtnTabVisibility(View.GONE);
				break;
			
			}
			break;
		
		default:
			break;
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onWindowVisibilityChanged(int)
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		
		// When shown, the bar becomes visible and the tabs follow the page, hidden on the user
		// list. When hidden while on the user list page, the tabs are shown only if subframeNow is
		// 0.
		if (visibility == View.VISIBLE) {
			setActionTitleBarVisibility(View.VISIBLE);
			((MainActivity) mContext).setNaviBtnTabVisibility((CommonDefine.mainframeNow == 0) ? View.GONE : View.VISIBLE);
		} else {
			if (CommonDefine.mainframeNow == 0) {
				((MainActivity) mContext).setNaviBtnTabVisibility((CommonDefine.subframeNow == 0) ? View.VISIBLE : View.GONE);
			}
			
		}
	}
	
	/**
	 * Updates the title bar and navigation tabs when the page changes.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			// The page is recorded before setActionTitleBars runs, since that method reads
			// mainframeNow to choose the bar.
			CommonDefine.fragmentNow = 0;
			CommonDefine.mainframeNow = position;
			setActionTitleBars();
			((MainActivity) mContext).setNaviBtnTabVisibility((position == 0) ? View.GONE : View.VISIBLE);
			if (position == 0) {
				// Returning to the user list re-marks the connected row.
				refreshConnectStatus();
			}
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}
	
	
}
