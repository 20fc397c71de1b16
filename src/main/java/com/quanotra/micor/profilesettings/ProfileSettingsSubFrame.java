/*
 * A settings panel that hosts a non-swipeable pager of sub-pages: tutorial, connect device for a
 * new user, device info, and connect device for an existing user. Each page's fragment reaches
 * back through the static psSubFrame to wire its listeners and to store its view in a static
 * field. CommonDefine.subframeNow holds the shared page index. It decides which page
 * refreshAdapterData restores, and whether a device pick adds a user or rebinds one. Wristband
 * scans fill mDevices, keyed by MAC address, and rebuild items for the connect-device list.
 * Tapping an unbound serial number saves it to the current user through MainActivity.
 */
package com.quanotra.micor.profilesettings;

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
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.callback.QuanotraScanCallback;
import com.quanotra.micor.MainActivity;
import com.quanotra.micor.R;
import com.quanotra.micor.component.CommonDefine;
import com.quanotra.micor.component.CustomViewPager;
import com.quanotra.micor.connectdevice.ConnectDeviceIndex;
import com.quanotra.micor.tutorial.TutorialIndex;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProfileSettingsSubFrame extends RelativeLayout{
	/**
	 * Static so that DummySectionFragment, a static class with no outer instance, can reach the
	 * frame. Whichever frame was constructed last receives every page's wiring.
	 */
	public static ProfileSettingsSubFrame       psSubFrame;
	private Context                             mContext            =null ;
	private View                                mView               =null ;

    SectionsPagerAdapter                        mSectionsPagerAdapter;
    CustomViewPager                             mViewPager;

    ProfileSettingsAdapter                      adapter;
	/**
	 * These page views are static and overwritten by each set… call, so scan results and listeners
	 * always target the most recently created page of each kind.
	 */
	static TutorialIndex                        mTutorialIndex;
    static ConnectDeviceIndex                   mConnectDeviceIndex;
    static EditProfileNameIndex                 mEditProfileNameIndex;
	static DeviceInfoIndex                      mDeviceInfoIndex;
	static DeviceUpdateIndex                    mDeviceUpdateIndex;

	/**
	 * Backs the connect-device list: the click position in setConnectDevice indexes this list, so
	 * it must match the adapter currently shown.
	 */
	ArrayList<ProfileSettingsItem>              items               = new ArrayList<ProfileSettingsItem>();
	Handler                                     handler             = new Handler();
	/**
	 * Keyed by MAC address, so repeated scan reports of one band replace its entry instead of
	 * duplicating it. Entries are not removed in this class, so the list shows every band seen
	 * since construction.
	 */
	HashMap<String, QuanotraBleDevice>             mDevices            = new HashMap<String, QuanotraBleDevice>();
	
	public ProfileSettingsSubFrame(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initLayoutInflater(attrs);
		try {
			psSubFrame=this;
			// The cast requires the hosting context to be a FragmentActivity; if it is not, the
			// exception is caught below and the pager stays unconfigured.
			mSectionsPagerAdapter = new SectionsPagerAdapter(((FragmentActivity)mContext).getSupportFragmentManager());
			mViewPager=(CustomViewPager)findViewById(R.id.pagerProfileSettingsSub);
			// With paging off the user cannot swipe; pages change only through setCurrentPage,
			// setCurrentPageSmooth and scanDevice.
			mViewPager.setPagingEnabled(false);
			mViewPager.setScrollDurationFactor(5);
			// ProfileSettingsMainFrame attaches the adapter, posted, once it holds this frame;
			// attached here, the pager would run its fragment transactions inside the outer
			// pager's.
		}
		catch(Exception e){
			// Failures are only printed, so later calls such as refreshAdapterData would meet a
			// null pager.
			e.printStackTrace();
		}
	}
	
	private void initLayoutInflater(AttributeSet attrs){
		mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sub_frame_profile_settings, this);
		initView();
	}
	
	private void initView(){
		
	}

    /**
     * Attaches the adapter and restores the page held in CommonDefine.subframeNow. Because
     * getItemPosition returns POSITION_NONE, notifyDataSetChanged recreates every page fragment,
     * which re-runs their set… wiring. If the stored page is 1, restoring it also starts a
     * new-user scan.
     */
    public void refreshAdapterData(){
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mSectionsPagerAdapter.notifyDataSetChanged();
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        setCurrentPage(CommonDefine.subframeNow);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps the shared page index in step with the pager whenever it reports a newly
            // selected page.
            CommonDefine.subframeNow = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    public void setCurrentPage(int i){
        CommonDefine.subframeNow = i;
        // false jumps without animation; setCurrentPageSmooth is the animated counterpart.
        mViewPager.setCurrentItem(i, false);
        ProfileSettingsMainFrame.setActionTitleBars(mContext);
        // entering the connect-device page starts a scan for nearby devices
        if (i==1){
            AddNewUserScan();
        }
    }

    /**
     * Unlike setCurrentPage, this never starts a scan, which is why scanDevice starts its own scan
     * after calling it.
     */
    public void setCurrentPageSmooth(int i){
        CommonDefine.subframeNow = i;
        mViewPager.setCurrentItem(i, true);
        ProfileSettingsMainFrame.setActionTitleBars(mContext);

    }

    /*
        User guide Index
     */
    public void setTutorial(TutorialIndex tutorialIndex){
        // Assigns the static field, shared by every frame instance.
        this.mTutorialIndex = tutorialIndex;
        ((MainActivity)mContext).setDrawerEnabled(false);
        mTutorialIndex.btnTutorialNext.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Next moves to page 1; setCurrentPage then starts AddNewUserScan so the device
                // list begins filling.
                CommonDefine.subframeNow = 1;
                setCurrentPage(CommonDefine.subframeNow);
            }
        });
    }

    /*
        Connect device
     */
	public void setConnectDevice(ConnectDeviceIndex connectDeviceIndex){
		this.mConnectDeviceIndex = connectDeviceIndex;
		((MainActivity)mContext).setDrawerEnabled(false);
		mConnectDeviceIndex.lvConnectDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// itemContent holds the MAC key written by the scan callbacks, so this looks up
				// the scanned band's stored copy.
				CommonDefine.selectedDevice = mDevices.get(items.get(position).itemContent);

                // A title differing from the serial means the band is already bound to a profile.
                // For example, an unbound band "SN123" has the title "SN123" and is accepted,
                // while a bound one shows "<name> (SN123)" and gets the refusal dialog.
                if(!items.get(position).itemTitle.equals(CommonDefine.selectedDevice.mStrName)){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    TextView tvMsg = (TextView)dialog
                            .setTitle(getResources().getString(R.string.existent_device))
                            .setMessage(getResources().getString(R.string.please_select_an_item_displaying_the_serial_number_only))
                            .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.dismiss();
                                }
                            })
                            .show().findViewById(android.R.id.message);
                    // The message view can only be found after show(), when the dialog has
                    // inflated it; it is then centred.
                    tvMsg.setGravity(Gravity.CENTER);
                }
                else {
                    String oldSN = "";
                    // A blank current user name is replaced by "Username" before the user is
                    // saved.
                    if(((MainActivity)mContext).getNowUserName().equals("")){
                        ((MainActivity)mContext).setNowUserName("Username");
                    }

                	// The old serial must be read before it is overwritten, since both rebinding
                	// calls below need the old and new serial.
                	oldSN = ((MainActivity)mContext).getNowUserDeviceSN();
                    ((MainActivity)mContext).setNowUserDeviceSN(CommonDefine.selectedDevice.mStrName);

                    // Page 1 is the new-user flow: it stamps a register time and adds the user.
                    // Any other page, here page 4, moves the existing user and their ECG records
                    // from the old serial to the new one.
                    if (CommonDefine.subframeNow==1){
                        ((MainActivity)mContext).setNowUserRegisterTime(new Date());
                        ((MainActivity)mContext).addNewUser(((MainActivity)mContext).getNowUserInfo());
                    }
                    else{
                        ((MainActivity)mContext).changeDeviceWithSN(oldSN,((MainActivity)mContext).getNowUserDeviceSN());
                        ((MainActivity)mContext).updateECGRecordSN(oldSN, ((MainActivity)mContext).getNowUserDeviceSN());
                    }

                    ((MainActivity)mContext).checkDeviceConnectStatus();
                    ((MainActivity)mContext).mApi.stopScan();
                }
            }
		});
	}

    /*
        Edit Profile Name
     */
	public void setEditProfileName(EditProfileNameIndex editProfileNameIndex){
		this.mEditProfileNameIndex = editProfileNameIndex;
	}

	/*
		Device info CheckIndex
	 */
	public void setDeviceInfo(DeviceInfoIndex deviceInfoIndex){
		// The stored page view is static, like the other page fields.
		this.mDeviceInfoIndex = deviceInfoIndex;
		((MainActivity)mContext).setDrawerEnabled(false);
		// Reads CommonDefine.selectedDevice, so a device must already have been chosen, for
		// example by a pick on a connect-device page, before page 3 is created.
		mDeviceInfoIndex.setSNText(CommonDefine.selectedDevice.mStrName);
		mDeviceInfoIndex.setFWVersionText(CommonDefine.selectedDevice.mStrFWVersion);
		mDeviceInfoIndex.setDeviceInfoOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The change-device prompt opens only when the status string is exactly
				// "STATE_CONNECTED"; in any other state the tap does nothing.
				if (((MainActivity)mContext).getConnectStatusStr(((MainActivity)mContext).mApi.getConnectStatus())
						.equals("STATE_CONNECTED")){
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					TextView tvMsg=(TextView)dialog
							.setMessage(getResources().getString(R.string.DEVICE_CHANGE_ALERT))
							.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									dialog.dismiss();
								}
							})
							.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									((MainActivity)mContext).mApi.disconnect(new QuanotraDidDisconnectCallback(){
										@Override
										public void didDisconnectFromWristBand(QuanotraBleDevice device, Error error){
											if(error==null){
												// Page 4 is the connect-device page used when
												// changing the device of an existing user. The
												// band answers on its own thread, the pages live
												// on the UI thread.
												((MainActivity)mContext).runOnUiThread(new Runnable(){
													@Override
													public void run(){
														scanDevice(4);
													}
												});
											}
										}

									});
								}
							})
							.show().findViewById(android.R.id.message);
					tvMsg.setGravity(Gravity.CENTER);
				}
			}
		});
	}

	public void setDeviceUpdate(DeviceUpdateIndex deviceUpdateIndex){
		this.mDeviceUpdateIndex = deviceUpdateIndex;
		((MainActivity)mContext).setDrawerEnabled(false);
	}

	/*
		DummySectionFragment
	 */
    public static class DummySectionFragment extends Fragment {

        /**
         * Argument key under which getItem stores the page position.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView= null;
            // The position comes from the arguments, so a fragment recreated from saved state
            // rebuilds the same page.
            int position = getArguments().getInt(ARG_SECTION_NUMBER);

            switch (position){

                case 0:
                    rootView = inflater.inflate(R.layout.fragment_index_dummy_tutorial, container, false);
                    TutorialIndex tutorialIndex = (TutorialIndex) rootView.findViewById(R.id.tutorialIndex);
                    // Wiring goes through the static frame, which is the most recently constructed
                    // one.
                    psSubFrame.setTutorial(tutorialIndex);
                    break;

                case 1:
                    rootView = inflater.inflate(R.layout.fragment_index_dummy_connect_device, container, false);
                    ConnectDeviceIndex connectDeviceIndex = (ConnectDeviceIndex) rootView.findViewById(R.id.connectDeviceIndex);
                    psSubFrame.setConnectDevice(connectDeviceIndex);
                    break;
                    
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_index_dummy_device_info, container, false);
                    DeviceInfoIndex deviceInfoIndex = (DeviceInfoIndex) rootView.findViewById(R.id.deviceInfoIndex);
                    psSubFrame.setDeviceInfo(deviceInfoIndex);
                    break;
                
                case 4:
                    // Page 4 reuses the page 1 layout. setConnectDevice serves both, and
                    // CommonDefine.subframeNow at click time decides between adding and rebinding.
                    rootView = inflater.inflate(R.layout.fragment_index_dummy_connect_device, container, false);
                    ConnectDeviceIndex connectDeviceIndex2 = (ConnectDeviceIndex) rootView.findViewById(R.id.connectDeviceIndex);
                    psSubFrame.setConnectDevice(connectDeviceIndex2);
                    break;

                case 5:
                	rootView = inflater.inflate(R.layout.fragment_index_dummy_device_update, container, false);
                	DeviceUpdateIndex deviceUpdateIndex = (DeviceUpdateIndex) rootView.findViewById(R.id.deviceUpdateIndex);
                	psSubFrame.setDeviceUpdate(deviceUpdateIndex);
                	break;
            }

            return rootView;
        }
    }

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
            // A fresh fragment is built on each call; the position argument alone determines its
            // page.
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
		}

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged
            // instead of keeping existing fragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Pager positions run from 0 to 4.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
	}
	
	public void scanDevice(int action){
        // The page index is stored before moving, so a device picked on page 4 takes the rebind
        // branch in setConnectDevice.
        CommonDefine.subframeNow = action;
        setCurrentPageSmooth(CommonDefine.subframeNow);

        ((MainActivity)mContext).mApi.scan(new QuanotraScanCallback() {
            @Override
            public void didScanWristBand(QuanotraBleDevice device, Error error) {
                ((MainActivity)mContext).runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        // A failed scan report is only logged; the list keeps its previous
                        // contents.
                        if(error!=null){
                            Log.v(CommonDefine.logTAG, "[Error] "+error.getMessage());
                        }
                        else{
                            // Copies the name, MAC and type into a new object, so the stored entry
                            // does not share the callback's instance.
                            QuanotraBleDevice newDevice=new QuanotraBleDevice(device.mStrName,device.mStrMacAddr,device.mStrType);
                            mDevices.put(device.mStrMacAddr, newDevice);

                            // A new list is built on every report, covering every band in
                            // mDevices, so list positions match the new adapter.
                            items = new ArrayList<ProfileSettingsItem>();
                            for (Object key : mDevices.keySet()) {
                            	ProfileSettingsItem item = new ProfileSettingsItem();
    				        	item.itemViewType = 2;

                                // CommonDefine.userInfoList is looked up by device name (the
                                // serial). A bound band shows "name(SN123)" with no space; an
                                // unbound one shows only "SN123", which passes the serial check on
                                // click.
                                if(CommonDefine.userInfoList.get(mDevices.get(key).mStrName) != null)
                                    item.itemTitle = CommonDefine.userInfoList.get(mDevices.get(key).mStrName).mName
                                            + "(" + mDevices.get(key).mStrName + ")";
                                else
                                    item.itemTitle = mDevices.get(key).mStrName;

                                // The MAC key is stored so a click can look the device up again in
                                // mDevices.
                                item.itemContent = key.toString();
                                items.add(item);
                            }

                            // A new adapter is set on each report, on the static connect-device
                            // view of the latest page 4.
                            adapter = new ProfileSettingsAdapter(mContext,items,null);
                            mConnectDeviceIndex.lvConnectDevice.setAdapter(adapter);
                        }
                    }
                });
            }
        });
    }

    // Scan Device while adding new user
    public void AddNewUserScan(){
        ((MainActivity)mContext).mApi.scan(new QuanotraScanCallback() {
            @Override
            public void didScanWristBand(QuanotraBleDevice device, Error error) {
                ((MainActivity)mContext).runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if(error!=null){
                            Log.v(CommonDefine.logTAG, "[Error] "+error.getMessage());
                        }
                        else{
                            // Same copying and MAC keying as in scanDevice, so both scans share
                            // mDevices.
                            QuanotraBleDevice newDevice=new QuanotraBleDevice(device.mStrName,device.mStrMacAddr,device.mStrType);
                            mDevices.put(device.mStrMacAddr, newDevice);

                            // Unlike scanDevice, this reuses the existing list object and empties
                            // it from the end before refilling it.
                            if (items == null)
                                items = new ArrayList<ProfileSettingsItem>();
                            for (int i=items.size()-1; i>=0; i--) {
                                items.remove(i);
                            }

                            ArrayList<QuanotraUserInfo> quanotraUserInfo = null;
                            // Saved profiles are matched on mSN. The first profile whose serial
                            // equals the band name sets a title like "name (SN123)" with a space.
                            // Bands with no match keep the bare serial, which the click handler
                            // accepts.
                            quanotraUserInfo = ((MainActivity)mContext).getExistProfiles();
                            for (Object key : mDevices.keySet()) {
                                ProfileSettingsItem item = new ProfileSettingsItem();
                                item.itemViewType = 2;
                                item.itemTitle = mDevices.get(key).mStrName;
                                if(quanotraUserInfo != null){
                                    for (int i=0; i<quanotraUserInfo.size(); i++) {
                                        if(mDevices.get(key).mStrName.equals(quanotraUserInfo.get(i).mSN)) {
                                            item.itemTitle = quanotraUserInfo.get(i).mName + " (" + mDevices.get(key).mStrName + ")";
                                            break;
                                        }
                                    }
                                }

                                // The MAC key lets a click find the device in mDevices.
                                item.itemContent = key.toString();
                                items.add(item);
                            }

                            // A new adapter over the refilled list replaces the old one on the
                            // connect-device view.
                            adapter = new ProfileSettingsAdapter(mContext,items,null);
                            mConnectDeviceIndex.lvConnectDevice.setAdapter(adapter);
                        }
                    }
                });
            }
        });
    }
}
