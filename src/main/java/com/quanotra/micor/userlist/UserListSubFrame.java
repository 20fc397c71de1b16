/*
 * Hosts a three-page ECG screen: a list of recorded ECG sessions, the details of one record, and a
 * note editor for that record. Page switches happen only in code, never by swiping. Each page
 * fragment, when its view is created, hands its view object to the static current instance, which
 * wires listeners and fills data. Opening the list while a device is connected starts a chain of
 * device calls: user profile, then firmware version, then date/time, then sleep history, then the
 * raw ECG download, then seven-day activity data. Each call starts the next from its callback, and
 * the progress bar and status text advance along the way. rawInfo and items are kept in the same
 * order, so one row position indexes both lists; selectedECGPosition carries the chosen record
 * from the list to the other two pages.
 */
package com.quanotra.micor.userlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.ble.ECGRawInfo;
import com.quanotra.ble.GenderTypeEnum;
import com.quanotra.ble.QuanotraActivityData;
import com.quanotra.ble.QuanotraSleepData;
import com.quanotra.callback.QuanotraFWVersionCallback;
import com.quanotra.callback.QuanotraGetECGRawDataCallback;
import com.quanotra.callback.QuanotraHistorySleepCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.callback.QuanotraSevenDaysActivityCallback;
import com.quanotra.micor.FileMgnr;
import com.quanotra.micor.MainActivity;
import com.quanotra.micor.R;
import com.quanotra.micor.component.ActionTitleBar;
import com.quanotra.micor.component.CommonDefine;
import com.quanotra.micor.component.CustomViewPager;
import com.quanotra.micor.component.ECGControl;
import com.quanotra.micor.component.EditSlideAdapter;
import com.quanotra.micor.component.RecordListAdapter;
import com.quanotra.micor.component.SlideDeleteCallback;
import com.quanotra.micor.component.SlideECGDataItem;
import com.quanotra.micor.ecgdatalist.ECGDataListIndex;
import com.quanotra.micor.ecgdetails.ECGDetailsIndex;
import com.quanotra.micor.ecgdetailsnote.ECGDetailsNoteIndex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UserListSubFrame extends RelativeLayout {

	SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Paging is disabled in the constructor, so the visible page changes only through
	 * setCurrentPage.
	 */
	CustomViewPager mViewPager;
	ActionTitleBar actionTitleBar;
	RecordListAdapter adapter;
	EditSlideAdapter editAdapter;
	private Context mContext = null;
	private View mView = null;
	/**
	 * Record count announced by the device when a raw download begins; it becomes the progress
	 * maximum and the "N of total" status text.
	 */
	int totalECGDataCount;
	/**
	 * One past the zero-based index of the last record received, so after index 4 it holds 5.
	 */
	int receivedECGDataCount;
	/**
	 * True from a download Begin that announced at least one record until the Finished callback;
	 * onPageSelected replays this state to the listener.
	 */
	boolean bECGRawDataBegin = false;

	Handler handler = new Handler();

	/**
	 * The most recently constructed instance; page fragments reach the frame only through this
	 * field, so it must be set before the pager creates any fragment.
	 */
	public static UserListSubFrame ulSubFrame;
	/**
	 * Page views stored when each page's fragment creates its view; they stay null until that page
	 * has been built once.
	 */
	static ECGDataListIndex mEcgDataListIndex;
	static ECGDetailsIndex mEcgDetailsIndex;
	static ECGDetailsNoteIndex mEcgDetailsNoteIndex;
	public SlideDeleteCallback mDeleteRecordCallback = null;
	/**
	 * List rows built by createListDatas in the same order as rawInfo, so a row position can index
	 * rawInfo directly.
	 */
	ArrayList<SlideECGDataItem> items;
	ArrayList<ECGRawInfo> rawInfo = null;
	/**
	 * Only the records received in the current download; emptied at every Begin callback.
	 */
	ArrayList<ECGRawInfo> receiveRawInfos = new ArrayList<ECGRawInfo>();
	/**
	 * Row positions checked in edit mode, held as Integer values; recreated empty each time the
	 * list is set up.
	 */
	List<Integer> mSelectedECGDataPositions;
	/**
	 * Index into rawInfo of the record shown on the details and note pages, set when a list row is
	 * tapped.
	 */
	int selectedECGPosition = 0;
	/**
	 * Latest text in the note editor, updated on every edit.
	 */
	String noteEditNow = "";
	/**
	 * When false, connecting through the list-page setup only shows the connected device name and
	 * skips the device sync chain.
	 */
	protected boolean mbSyncTime = true;

	public UserListSubFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayoutInflater(attrs);
		try {
			// Set before the adapter exists, because the fragments it creates call back through
			// ulSubFrame.
			ulSubFrame = this;
			// The context must be a FragmentActivity here, and a MainActivity for the rest of the
			// class.
			mSectionsPagerAdapter = new SectionsPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager());
			mViewPager = (CustomViewPager) findViewById(R.id.pagerUserListSub);
			mViewPager.setPagingEnabled(false);
			// Lengthens page transitions; with paging off, they appear only on animated page
			// changes.
			mViewPager.setScrollDurationFactor(5);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			// Deferred, so the adapter is attached only after construction returns.
			refreshAdapterData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSelectedECGPosition() {
		return selectedECGPosition;
	}

	private void initLayoutInflater(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this frame as root attaches the layout, so findViewById in the
		// constructor can find the pager.
		mView = inflater.inflate(R.layout.sub_frame_user_list, this);

		initView();

		mDeleteRecordCallback = new SlideDeleteCallback() {

			@Override
			public void onDeleteRecord(final int nPosition) {
				// Asks for confirmation before the record is deleted; No just closes the dialog.
				new AlertDialog.Builder(mContext).setMessage(R.string.are_you_sure_to_delete_the_item)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((MainActivity) mContext).deleteECGRecord(rawInfo.get(nPosition));
								refreshAdapterData();
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}

			@Override
			public void onDeleteUser(int position) {
			}
		};

	}

	private void initView() {
	}

	public void enableSyncTime(boolean bSyncTime) {
		mbSyncTime = bSyncTime;
	}

	public void refreshAdapterData() {
		// new Handler() binds to the calling thread's looper, and post runs the pager refresh
		// after the current work on that thread returns.
		new Handler().post(refreshViewPager);
	}

	public void setCurrentPage(int page) {
		// The shared page index is set before the title bars refresh, so they reflect the new
		// page.
		CommonDefine.subframeNow = page;
		// false jumps straight to the page without a scroll animation.
		mViewPager.setCurrentItem(page, false);
		UserListMainFrame.setActionTitleBars();
	}

	public void refreshConnect() {
		new Handler().post(refreshViewConnect);
	}

	Runnable refreshViewConnect = new Runnable() {
		@Override
		public void run() {
			setECGDataList();
		}
	};

	Runnable refreshViewPager = new Runnable() {
		@Override
		public void run() {
			// Setting the adapter again, together with getItemPosition returning POSITION_NONE,
			// discards and recreates all three fragments. Their onCreateView calls then re-run the
			// page setup methods.
			mViewPager.setAdapter(mSectionsPagerAdapter);
			mSectionsPagerAdapter.notifyDataSetChanged();
			UserListMainFrame.setActionTitleBars();
		}
	};

	/**
	 * Registered by the list-page setup; on each BLE connection it reloads the list and starts the
	 * sync chain on the UI thread.
	 */
	private MainActivity.BLEConnectCallback mConnectCallback = new MainActivity.BLEConnectCallback() {
		@Override
		public void onConnected(boolean bSyncTime) {
			((MainActivity) mContext).runOnUiThread(refreshViewConnect);
		}
	};

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Log.d(this.getClass().getSimpleName(), "onWindowVisibilityChanged: " + visibility);
		// Returning to view refreshes whichever list adapters exist, so rows reflect changes made
		// elsewhere.
		if (visibility == View.VISIBLE) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				UserListMainFrame.setActionTitleBars();
			}
			if (editAdapter != null) {
				editAdapter.notifyDataSetChanged();
				UserListMainFrame.setActionTitleBars();
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Rebuilds the list using the stored list view, and does nothing until the list page has been
	 * created. Unlike the overload below, it neither checks mbSyncTime nor registers the connect
	 * callback: when connected, it always starts the sync chain.
	 */
	public void setECGDataList() {
		if (mEcgDataListIndex != null) {
			Log.e(CommonDefine.logTAG, "setECGDataList_new()");
			UserListMainFrame.operationTypeNow = 0;
			((MainActivity) mContext).refreshDrawer();
			((MainActivity) mContext).setDrawerEnabled(true);
			items = new ArrayList<SlideECGDataItem>();
			mSelectedECGDataPositions = new ArrayList<Integer>();
			// Without a current user, the list is empty.
			if (((MainActivity) mContext).nowUserInfo != null)
				rawInfo = ((MainActivity) mContext).getECGDataWithSN(((MainActivity) mContext).getNowUserDeviceSN());
			else {
				rawInfo = new ArrayList<ECGRawInfo>();
			}
			setECGListViewData(((MainActivity) mContext).mECGDataListSortType);
			adapter = new RecordListAdapter(mContext, items, mDeleteRecordCallback);
			// Connection is detected by comparing the status name string.
			if (((MainActivity) mContext).getConnectStatusStr(((MainActivity) mContext).mApi.getConnectStatus())
					.equals("STATE_CONNECTED")) {
				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// A maximum of 4 covers the setup steps: profile sets 1, firmware sets 2,
						// date/time sets 3. A download Begin later replaces the maximum with the
						// record count.
						mEcgDataListIndex.pbStatus.setMax(4);
						mEcgDataListIndex.pbStatus.setProgress(0);
						mEcgDataListIndex.tvConnectStatus.setText("");
					}
				});
				// The new adapter is attached to the list later, in didGetECGRawDataFinished at
				// the end of the chain.
				setUserProfile();
			} else {

				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						mEcgDataListIndex.lvECGDataList.setAdapter(adapter);
						mEcgDataListIndex.tvConnectStatus.setText(getResources().getString(R.string.no_device_is_connect));
						mEcgDataListIndex.tvConnectStatus.setBackgroundResource(R.drawable.ic_progressbar_bg);
					}
				});
			}
			mEcgDataListIndex.lvECGDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Mode 0 opens a record's details; mode 1 is multi-select editing.
					switch (UserListMainFrame.operationTypeNow) {
					case 0:
						selectedECGPosition = position;
						// The details page is shown first, then filled on the UI thread with the
						// tapped record.
						setCurrentPage(1);
						final String selectedECGString = items.get(position).getRecordFileName();
						Log.v(CommonDefine.logTAG, selectedECGString);
						((MainActivity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String rootPath = FileMgnr.getShareInstance(mContext)
										.getFolderPathForUserRawData(((MainActivity) mContext).getNowUserInfo().id);
								// Loads the record from the user's raw-data folder by file name,
								// filtering the wave when the user's wave-filter setting is 1, and
								// passes the record's mean heart rate.
								mEcgDetailsIndex.ecgControl.setData(rootPath, selectedECGString,
										(1 == ((MainActivity) mContext).getNowUserWaveFilter()),
										rawInfo.get(position).mEcgMeanHR);
								mEcgDetailsIndex.etECGDetails.setText(rawInfo.get(position).mEcgNoteMsg);
								UserListMainFrame.setActionTitleBars();
							}
						});
						break;
					case 1:
						CheckedTextView ctv = null;
						// A row can be the CheckedTextView itself or a layout that contains one
						// with id ctvEdit; rows with neither are ignored.
						if (view.getClass() == android.widget.CheckedTextView.class) {
							ctv = (CheckedTextView) view;
						} else {
							ctv = (CheckedTextView) view.findViewById(R.id.ctvEdit);
						}
						if (ctv != null) {
							ctv.toggle();
							if (ctv.isChecked()) {
								mSelectedECGDataPositions.add(position);
							} else {
								// The Integer cast selects remove(Object). With [5] selected,
								// untapping row 5 removes the value 5 rather than trying to remove
								// index 5.
								mSelectedECGDataPositions.remove((Integer) position);
							}
							UserListMainFrame.setActionTitleBars();
						}
						break;
					}
				}
			});
		}
	}

	/**
	 * Called when the list page's fragment creates its view: it stores that view, registers the
	 * BLE connect callback, loads this user's records and picks the status display from connection
	 * state and mbSyncTime.
	 */
	public void setECGDataList(ECGDataListIndex ecgDataListIndex) {
		mEcgDataListIndex = ecgDataListIndex;
		Log.e(CommonDefine.logTAG, "setECGDataList()");
		Log.e(CommonDefine.logTAG, "UserListMainFrame.operationTypeNow = " + UserListMainFrame.operationTypeNow);
		UserListMainFrame.operationTypeNow = 0;
		((MainActivity) mContext).refreshDrawer();
		((MainActivity) mContext).setDrawerEnabled(true);
		((MainActivity) mContext).setBLEConnectCallBack(mConnectCallback);
		items = new ArrayList<SlideECGDataItem>();
		mSelectedECGDataPositions = new ArrayList<Integer>();
		if (((MainActivity) mContext).nowUserInfo != null)
			rawInfo = ((MainActivity) mContext).getECGDataWithSN(((MainActivity) mContext).getNowUserDeviceSN());
		else {
			rawInfo = new ArrayList<ECGRawInfo>();
		}
		setECGListViewData(((MainActivity) mContext).mECGDataListSortType);
		adapter = new RecordListAdapter(mContext, items, mDeleteRecordCallback);
		if (((MainActivity) mContext).getConnectStatusStr(((MainActivity) mContext).mApi.getConnectStatus())
				.equals("STATE_CONNECTED")) {
			((MainActivity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEcgDataListIndex.lvECGDataList.setAdapter(adapter);
				}
			});
			// Connected with sync enabled: reset the progress bar and start the profile, firmware,
			// date/time, sleep and download chain.
			if (mbSyncTime) {
				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						mEcgDataListIndex.pbStatus.setMax(4);
						mEcgDataListIndex.pbStatus.setProgress(0);
						mEcgDataListIndex.tvConnectStatus.setText("");
					}
				});
				setUserProfile();
			} else {

				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						mEcgDataListIndex.lvECGDataList.setAdapter(adapter);
						mEcgDataListIndex.tvConnectStatus
								.setText("(" + CommonDefine.selectedDevice.mStrName + ") " + getResources().getString(R.string.is_connected));
						mEcgDataListIndex.tvConnectStatus.setBackgroundResource(R.drawable.ic_progressbar_color);

					}
				});
			}
		} else {
			((MainActivity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {

					mEcgDataListIndex.lvECGDataList.setAdapter(adapter);
					mEcgDataListIndex.tvConnectStatus.setText(getResources().getString(R.string.no_device_is_connect));
					mEcgDataListIndex.tvConnectStatus.setBackgroundResource(R.drawable.ic_progressbar_bg);
				}
			});
		}
		// Same tap handling as in setECGDataList(): open the details page or toggle the selection.
		mEcgDataListIndex.lvECGDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (UserListMainFrame.operationTypeNow) {
				case 0:
					selectedECGPosition = position;
					setCurrentPage(1);
					final String selectedECGString = items.get(position).getRecordFileName();
					Log.v(CommonDefine.logTAG, selectedECGString);
					((MainActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String rootPath = FileMgnr.getShareInstance(mContext)
									.getFolderPathForUserRawData(((MainActivity) mContext).getNowUserInfo().id);
							mEcgDetailsIndex.ecgControl.setData(rootPath, selectedECGString,
									(1 == ((MainActivity) mContext).getNowUserWaveFilter()),
									rawInfo.get(position).mEcgMeanHR);
							mEcgDetailsIndex.etECGDetails.setText(rawInfo.get(position).mEcgNoteMsg);
							UserListMainFrame.setActionTitleBars();
						}
					});
					break;
				case 1:
					CheckedTextView ctv = null;
					if (view.getClass() == android.widget.CheckedTextView.class) {
						ctv = (CheckedTextView) view;
					} else {
						ctv = (CheckedTextView) view.findViewById(R.id.ctvEdit);
					}
					if (ctv != null) {
						ctv.toggle();
						if (ctv.isChecked()) {
							mSelectedECGDataPositions.add(position);
						} else {
							mSelectedECGDataPositions.remove((Integer) position);
						}
						UserListMainFrame.setActionTitleBars();
					}
					break;
				}
			}
		});
	}

	/**
	 * Sorts rawInfo in place and rebuilds items from it. A sort type other than 0, 1 or 2 leaves
	 * both lists as they were.
	 */
	public void setECGListViewData(int mECGDataListSortType) {
		switch (mECGDataListSortType) {
		case 0:
			setECGListViewDataSortByDate();
			break;
		case 1:
			setECGListViewDataSortByMaxHR();
			break;
		case 2:
			setECGListViewDataSortByMinHR();
			break;
		}
	}

	/**
	 * Rebuilds items from rawInfo in place, so the adapter that holds this same list sees the new
	 * rows after notifyDataSetChanged.
	 */
	private void createListDatas() {
		// prepare the array list of data
		for (int i = items.size() - 1; i >= 0; i--) {
			items.remove(i);
		}

		for (int i = 0; i < rawInfo.size(); i++) {
			long timestamp = rawInfo.get(i).mEcgStartTime;
			int heartRate = rawInfo.get(i).mEcgMeanHR;
			String ecgResultFileName = rawInfo.get(i).mEcgResultFileName;
			// Keeps the text between the last "/" and the last ".", then drops everything from
			// "_ECG_RESULT" on; "dir/A1_ECG_RESULT.txt" yields "A1".
			String recordFileName = ecgResultFileName
					.substring(ecgResultFileName.lastIndexOf("/") + 1, ecgResultFileName.lastIndexOf(".")).split("_ECG_RESULT")[0];
			String recordSN = rawInfo.get(i).mRecordSN;
			// A row shows a note marker only when the note text is non-empty.
			boolean hasNote = !(rawInfo.get(i).mEcgNoteMsg.equals("")) ? true : false;
			SlideECGDataItem item = new SlideECGDataItem(timestamp, heartRate, recordFileName, recordSN, hasNote);
			items.add(item);
		}
	}

	public void setECGListViewDataSortByDate() {
		// The comparator sorts by start time ascending and reverseOrder flips it, so start times
		// 100, 300, 200 become 300, 200, 100: newest first.
		Collections.sort(rawInfo, java.util.Collections.reverseOrder(new Comparator<ECGRawInfo>() {
			@Override
			public int compare(ECGRawInfo object1, ECGRawInfo object2) {
				int ret = 0;
				if (object1.mEcgStartTime < object2.mEcgStartTime) {
					ret = -1;
				} else if (object1.mEcgStartTime > object2.mEcgStartTime) {
					ret = 1;
				} else {
					ret = 0;
				}
				return ret;
			}
		}));
		createListDatas();
	}

	public void setECGListViewDataSortByMaxHR() {
		// Reverses an ascending mean-HR order, so rates 70, 90, 80 become 90, 80, 70: highest
		// first.
		Collections.sort(rawInfo, java.util.Collections.reverseOrder(new Comparator<ECGRawInfo>() {
			@Override
			public int compare(ECGRawInfo object1, ECGRawInfo object2) {
				return object1.mEcgMeanHR - object2.mEcgMeanHR;
			}
		}));
		createListDatas();
	}

	public void setECGListViewDataSortByMinHR() {
		// Reverses a descending comparator, which gives ascending order: 70, 90, 80 become 70, 80,
		// 90, lowest first.
		Collections.sort(rawInfo, java.util.Collections.reverseOrder(new Comparator<ECGRawInfo>() {
			@Override
			public int compare(ECGRawInfo object1, ECGRawInfo object2) {
				return object2.mEcgMeanHR - object1.mEcgMeanHR;
			}
		}));
		createListDatas();
	}

	/**
	 * Called when the details page's fragment creates its view. The drawer is disabled while this
	 * page is shown, and the note preview is filled only when records exist.
	 */
	public void setECGDetails(ECGDetailsIndex ecgDetailsIndex) {
		mEcgDetailsIndex = ecgDetailsIndex;
		((MainActivity) mContext).setDrawerEnabled(false);

		if (rawInfo.size() > 0) {
			mEcgDetailsIndex.etECGDetails.setText(rawInfo.get(selectedECGPosition).mEcgNoteMsg);
		}
		// Touching the note preview copies its text into the editor page and switches to it.
		// Returning false lets the touch continue to the field's own handling.
		mEcgDetailsIndex.etECGDetails.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String msg = mEcgDetailsIndex.etECGDetails.getText().toString();
				mEcgDetailsNoteIndex.etECGDetailsNote.setText(msg);
				setCurrentPage(2);
				return false;
			}
		});
		// A filter toggle is saved for the current device's serial number and as the current
		// user's setting, so the next record opened uses it.
		mEcgDetailsIndex.ecgControl.setFilterChangeListener(new ECGControl.FilterChangeListener() {
			@Override
			public void onChange(boolean filter) {
				((MainActivity) mContext).changeWaveFilterWithSN(filter,
						((MainActivity) mContext).getNowUserDeviceSN());
				((MainActivity) mContext).setNowUserWaveFilter(filter ? 1 : 0);
			}
		});
	}

	/**
	 * Called when the note page's fragment creates its view. It starts noteEditNow from the
	 * selected record's stored note.
	 */
	public void setECGDetailsNote(ECGDetailsNoteIndex ecgDetailsNoteIndex) {
		mEcgDetailsNoteIndex = ecgDetailsNoteIndex;
		((MainActivity) mContext).setDrawerEnabled(false);
		noteEditNow = rawInfo.get(selectedECGPosition).mEcgNoteMsg;
		if (rawInfo.size() > 0) {
			mEcgDetailsNoteIndex.etECGDetailsNote.setText(rawInfo.get(selectedECGPosition).mEcgNoteMsg);
		}
		// Hides the soft keyboard on any focus change, whether the field gains or loses focus.
		mEcgDetailsNoteIndex.etECGDetailsNote.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEcgDetailsNoteIndex.etECGDetailsNote.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mEcgDetailsNoteIndex.etECGDetailsNote.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				noteEditNow = s.toString();
			}
		});
	}

	/**
	 * Downloads raw ECG records from the device through three callbacks: Begin announces the
	 * count, Received delivers one record at a time, Finished closes the download. View updates
	 * are run on the UI thread through runOnUiThread.
	 */
	public void requestECGRaw() {
		((MainActivity) mContext).mApi.requestECGRaw(new QuanotraGetECGRawDataCallback() {
			// Add latest data to the list one by one.
			@Override
			public void didGetECGRawDataReceived(final int lastCallbackIndex, ECGRawInfo ecgRawInfo, final Error error) {
				// Each received record is stamped with the current user's name and device serial,
				// appended to rawInfo, and saved by the activity. The list rows are rebuilt only
				// when the download finishes.
				if (ecgRawInfo != null) {
					ecgRawInfo.mName = ((MainActivity) mContext).getNowUserName();
					ecgRawInfo.mSN = ((MainActivity) mContext).getNowUserDeviceSN();
					ecgRawInfo.mRecordSN = ((MainActivity) mContext).getNowUserDeviceSN();
					rawInfo.add(ecgRawInfo);
					receiveRawInfos.add(ecgRawInfo);
					receivedECGDataCount = lastCallbackIndex + 1;
					((MainActivity) mContext).addNewECGRecord(ecgRawInfo);
				}
				((MainActivity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (error == null) {
							mEcgDataListIndex.pbStatus.setProgress(lastCallbackIndex + 1);
							mEcgDataListIndex.tvConnectStatus.setBackgroundResource(0);
							// lastCallbackIndex is zero-based, so the third of five records shows
							// "3 of 5".
							mEcgDataListIndex.tvConnectStatus.setText((lastCallbackIndex + 1) + " of " + totalECGDataCount);
						} else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
							// The message TextView is looked up after show(), because the dialog
							// builds its views only when shown; this lets the text be centered.
							TextView errorContent = (TextView) dialog
									.setTitle(getResources().getString(R.string.error_ecg_data_title, 1))
									.setMessage(getResources().getString(R.string.error_ecg_data_content))
									.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show().findViewById(android.R.id.message);
							errorContent.setGravity(Gravity.CENTER);
						}
					}
				});
			}

			// Refresh list adapter data and UI.
			@Override
			public void didGetECGRawDataFinished(final Error error) {

				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Formats the update time with a 12-hour clock and an AM/PM marker.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
						mEcgDataListIndex.lvECGDataList.setAdapter(adapter);
						mEcgDataListIndex.pbStatus.setProgress(totalECGDataCount);
						mEcgDataListIndex.tvConnectStatus.setBackgroundResource(R.drawable.ic_progressbar_color);
						mEcgDataListIndex.tvConnectStatus.setText(getResources().getString(R.string.STATUS_BAR_UPDATED, sdf.format(new Date())));
						// Re-sorting rebuilds items, so records appended during the download
						// appear in their sorted place.
						setECGListViewData(((MainActivity) mContext).mECGDataListSortType);
						adapter.notifyDataSetChanged();
						bECGRawDataBegin = false;
						if (listener != null) {
							listener.onGetECGRawDataFinished();
						}
						UserListMainFrame.setActionTitleBars();
						if (error == null) {
							Log.w(CommonDefine.logTAG, "didGetECGRawDataFinished: ok");
						} else {
							Log.w(CommonDefine.logTAG, "didGetECGRawDataFinished: " + error.getMessage());
						}
					}
				});
				// Requested after every download finish, with or without an error.
				getSevenDaysActivityData();
			}

			// If error is nil, prepare for delivering ECGRawInfo objects.
			@Override
			public void didGetECGRawDataBegin(final int totalNumber, final Error error) {
				Log.v(CommonDefine.logTAG, "didGetECGRawDataBegin = " + String.valueOf(totalNumber));
				// Emptied from the end, so receiveRawInfos holds only this download's records.
				for (int i = receiveRawInfos.size() - 1; i >= 0; i--) {
					receiveRawInfos.remove(i);
				}

				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							totalECGDataCount = totalNumber;
							// A count of zero sets up no progress and leaves the flag false, so
							// the listener is not told that a download began.
							if (totalECGDataCount > 0) {
								mEcgDataListIndex.pbStatus.setMax(totalNumber);
								mEcgDataListIndex.pbStatus.setProgress(0);
								mEcgDataListIndex.tvConnectStatus.setBackgroundResource(0);
								mEcgDataListIndex.tvConnectStatus.setText("0 of " + totalECGDataCount);
								bECGRawDataBegin = true;
								if (listener != null) {
									listener.onGetECGRawDataBegin();
								}
							}
						} else {
							// Show up communication failed alert and jump to
							// device storage setting page.
							AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
							// On a Begin error, this dialog offers a jump to the device storage
							// settings; Done just closes it.
							TextView errorContent = (TextView) dialog.setTitle(getResources().getString(R.string.storage_title))
									.setMessage(getResources().getString(R.string.storage_content))
									.setPositiveButton(getResources().getString(R.string.action_settings),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													Log.v(CommonDefine.logTAG, "Disconnected");
													dialog.dismiss();
													((MainActivity) mContext).goToStorageSetting();
												}
											})
									.setNegativeButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show().findViewById(android.R.id.message);
							errorContent.setGravity(Gravity.CENTER);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns the calendar year of the date in the default time zone.
	 */
	public int getYear(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		return cal.get(Calendar.YEAR);
	}

	public void setUserProfile() {
		Date thisYear = new Date();
		Date birthday = ((MainActivity) mContext).getNowUserBirthday();
		// Age counts calendar years only: born in December 2000, on a date in January 2020 it
		// gives 20.
		int iAge = getYear(thisYear) - getYear(birthday);

		float fHeight = ((MainActivity) mContext).getNowUserHeight();
		float fWeight = ((MainActivity) mContext).getNowUserWeight();

		boolean bIsMale = (((MainActivity) mContext).getNowUserGender() == GenderTypeEnum.Male) ? true : false;

		((MainActivity) mContext).mApi.updateUserProfile(iAge, fHeight, fWeight, bIsMale, new QuanotraSetInfoCallback() {
			@Override
			public void didReceiveSetInfoFeedback(Error error) {
				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v(CommonDefine.logTAG, "setProgress(1)");
						// Step 1 of 4 is marked whether or not the profile update failed, and the
						// chain continues to the firmware query.
						mEcgDataListIndex.pbStatus.setProgress(1);
					}
				});
				if (error == null) {
					Log.w(CommonDefine.logTAG, "didUpdateUserProfile: ok");
				} else {
					Log.w(CommonDefine.logTAG, "didUpdateUserProfile: " + error.getMessage());
				}
				getFWVersion();
			}
		});
	}

	public void getSleepData() {
		((MainActivity) mContext).mApi.requestHistorySleepData(new QuanotraHistorySleepCallback() {
			@Override
			public void didReceiveHistorySleep(QuanotraSleepData[] sleepData, Error error) {
				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v(CommonDefine.logTAG, "setProgress(final)");
						// Sleep history is the last setup step, so the status now shows the device
						// as connected.
						mEcgDataListIndex.tvConnectStatus
								.setText("(" + CommonDefine.selectedDevice.mStrName + ") " + getResources().getString(R.string.is_connected));
						mEcgDataListIndex.tvConnectStatus.setBackgroundResource(R.drawable.ic_progressbar_color);
						Log.v(CommonDefine.logTAG, "setProgress(final)");
					}
				});
				// Each sleep record is stored under the current user's id.
				if (sleepData != null) {
					for (QuanotraSleepData data : sleepData) {
						long id = ((MainActivity) mContext).getNowUserInfo().id;
						Log.w(CommonDefine.logTAG, id + "\t" + data.mSinceSec + "\t" + data.mEndSec + "\t" + data.eTimeZone.toString());
						((MainActivity) mContext).addSleepRecord(id, data);
					}
				}
				if (error != null) {
					Log.w(CommonDefine.logTAG, "didReceiveHistorySleep: " + error.getMessage());
				}
				// The raw ECG download follows, even when the sleep request reported an error.
				requestECGRaw();
			}
		});
	}

	public void getFWVersion() {
		((MainActivity) mContext).mApi.requestFirmwareVersionForGoldenEye(new QuanotraFWVersionCallback() {
			@Override
			public void didReceiveFirmwareVersion(String strFirmwareVersion, Error error) {
				((MainActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v(CommonDefine.logTAG, "setProgress(2)");
						// Step 2 of 4 is marked whether or not the query failed.
						mEcgDataListIndex.pbStatus.setProgress(2);
					}
				});
				if (error == null) {
					// The firmware version is stored on the selected device only on success.
					CommonDefine.selectedDevice.mStrFWVersion = strFirmwareVersion;
					Log.w(CommonDefine.logTAG, "didReceiveFirmwareVersion: ok");
				} else {
					Log.w(CommonDefine.logTAG, "didReceiveFirmwareVersion: " + error.getMessage());
				}
				// The chain continues to the date/time update regardless of the firmware result.
				updateDateTime();
			}
		});
	}

	public void updateDateTime() {
		// A stored format of 0 means 24-hour time and non-US date order; any other value selects
		// 12-hour time or US date order.
		boolean bIs12hrMode = (((MainActivity) mContext).getNowUserTimeFormat() == 0) ? false : true;
		boolean bIsReset = true;
		boolean bIsUSMode = (((MainActivity) mContext).getNowUserDateFormat() == 0) ? false : true;

		((MainActivity) mContext).mApi.updateDateTimeForGoldenEye(new Date(), TimeZone.getDefault(), bIs12hrMode, bIsReset, bIsUSMode,
				new QuanotraSetInfoCallback() {
					@Override
					public void didReceiveSetInfoFeedback(Error error) {
						if (error == null) {
							((MainActivity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.v(CommonDefine.logTAG, "setProgress(3)");
									mEcgDataListIndex.pbStatus.setProgress(3);
								}
							});
							Log.v(CommonDefine.logTAG, "requestFirmwareVersionForGoldenEye");
						}
						if (error == null) {
							Log.w(CommonDefine.logTAG, "didReceiveSetInfoFeedback: ok");
							// The chain goes on only on success; on an error it stops here, so
							// sleep data, the ECG download and the later list adapter attach do
							// not happen.
							getSleepData();
						} else {
							Log.w(CommonDefine.logTAG, "didReceiveSetInfoFeedback: " + error.getMessage());
						}
					}
				});

	}

	/**
	 * Told when a raw download starts and finishes, and again on page switches, so the listener's
	 * display can follow the download state.
	 */
	public interface OnGetECGRawDataListener {
		public void onGetECGRawDataBegin();

		public void onGetECGRawDataFinished();
	}

	public void setCallback(OnGetECGRawDataListener listener) {
		this.listener = listener;
	}

	OnGetECGRawDataListener listener = null;

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int p) {
			// The shared page index is updated on every page change, including those from
			// setCurrentPage.
			CommonDefine.subframeNow = p;
			// On the list page the listener gets the current download state; the other pages
			// always report finished.
			if (p == 0) {
				// list
				if (listener != null) {
					if (bECGRawDataBegin) {
						listener.onGetECGRawDataBegin();
					} else {
						listener.onGetECGRawDataFinished();
					}
				}
			} else {
				if (listener != null) {
					listener.onGetECGRawDataFinished();
				}
			}
		}
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// forces pages to be recreated whenever the data set changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a fresh fragment that carries only its index; the index picks its
			// layout in onCreateView.
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Three fixed pages: list, details, note.
			return 3;
		}

	}

	/**
	 * Each page fragment inflates its layout for its index and passes the page's view to
	 * ulSubFrame. Any page can therefore be rebuilt only after a UserListSubFrame has been
	 * constructed.
	 */
	public static class DummySectionFragment extends Fragment {

		public static final String ARG_SECTION_NUMBER = "section_number";

		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = null;
			// The index comes from the arguments set in getItem; a value outside 0 to 2 returns a
			// null view.
			int pIndex = getArguments().getInt(ARG_SECTION_NUMBER);
			switch (pIndex) {
			case 0:
				rootView = inflater.inflate(R.layout.fragment_index_dummy_ecg_data_list, container, false);
				ECGDataListIndex ecgDataListIndex = (ECGDataListIndex) rootView.findViewById(R.id.ecgDataListIndex);
				ulSubFrame.setECGDataList(ecgDataListIndex);
				break;
			case 1:
				rootView = inflater.inflate(R.layout.fragment_index_dummy_ecg_details, container, false);
				ECGDetailsIndex ecgDetailsIndex = (ECGDetailsIndex) rootView.findViewById(R.id.ecgDetailsIndex);
				ulSubFrame.setECGDetails(ecgDetailsIndex);
				break;
			case 2:
				rootView = inflater.inflate(R.layout.fragment_index_dummy_ecg_details_note, container, false);
				ECGDetailsNoteIndex ecgDetailsNoteIndex = (ECGDetailsNoteIndex) rootView.findViewById(R.id.ecgDetailsNoteIndex);
				ulSubFrame.setECGDetailsNote(ecgDetailsNoteIndex);
				break;
			}
			return rootView;
		}
	}

	/**
	 * Requests the last seven days of activity from the device; the callback only logs when a list
	 * arrives and does not store it.
	 */
	public void getSevenDaysActivityData() {
		((MainActivity) mContext).mApi.requestSevenDaysActivityData(new QuanotraSevenDaysActivityCallback() {
			@Override
			public void didReceiveSevenDaysActivityData(QuanotraActivityData[] activityDataList, Error error) {
				if (activityDataList != null) {
					Log.w(CommonDefine.logTAG, "didReceiveSevenDaysActivityData: ok");
				}
			}
		});
	}
}
