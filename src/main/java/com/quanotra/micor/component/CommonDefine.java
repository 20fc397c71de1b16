/*
 * Process-wide static state: a Context, unit-conversion factors, a log tag, current and return-to
 * fragment and frame numbers, a user-info map and the selected device with its UUID. InitData
 * resets all of it including the Context, while ClearData resets the same fields but leaves the
 * Context set.
 */
package com.quanotra.micor.component;

import android.content.Context;

import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraUserInfo;

import java.util.HashMap;

public class CommonDefine {
    
    public static Context context = null;  
    
    /**
     * Factors per unit: 2.2 lbs per kg, 0.3937 in per cm and 12 in per ft, e.g. 180 cm times
     * 0.3937 is about 70.9 in.
     */
    public static final float KG_TO_LBS = 2.2f;
    public static final float CM_TO_IN = 0.3937f;
    public static final float FT_TO_IN = 12.0f;
    
    //for log
    public static String logTAG = "GoldenEye";
    
    public static int fragmentNow;
    public static int fragmentBackTo; 
    
    public static int mainframeNow;  
    public static int subframeNow; 
    public static int mainframeBackTo;
    public static int subframeBackTo; 
    
    public static HashMap<String, QuanotraUserInfo> userInfoList = null;    
    public static QuanotraBleDevice selectedDevice = null;
    public static String selectedDeviceUUID;
      
    public static void InitData() {
        
        context = null;          
        
        fragmentNow = 0;
        fragmentBackTo = 0;
        
        mainframeNow = 0;  
        subframeNow = 0; 
        mainframeBackTo = 0;
        subframeBackTo = 0;
        
        userInfoList = null;
        selectedDevice = null;
        // Reset to an empty string rather than null, so calling equals on the UUID after a reset
        // cannot throw.
        selectedDeviceUUID = "";        
    }    
    public static void ClearData() {
        
        fragmentNow = 0;
        fragmentBackTo = 0;
        
        mainframeNow = 0;  
        subframeNow = 0; 
        mainframeBackTo = 0;
        subframeBackTo = 0;
        
        userInfoList = null;
        selectedDevice = null;
        selectedDeviceUUID = "";        
    } 
}
