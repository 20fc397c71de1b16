// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.callback;

import com.quanotra.ble.ECGRawInfo;

public interface QuanotraGetECGRawDataCallback {
    void didGetECGRawDataBegin(int total, Error error);

    void didGetECGRawDataReceived(int index, ECGRawInfo info, Error error);

    void didGetECGRawDataFinished(Error error);
}
