// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.ble;

/** A band seen by a scan: its name is its serial number. */
public class QuanotraBleDevice {
    public String mStrName;
    public String mStrMacAddr;
    public String mStrType;
    public String mStrFWVersion;

    public QuanotraBleDevice(String name, String macAddr, String type) {
        mStrName = name;
        mStrMacAddr = macAddr;
        mStrType = type;
    }
}
