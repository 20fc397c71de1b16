// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.callback;

import com.quanotra.ble.QuanotraSleepData;

public interface QuanotraHistorySleepCallback {
    void didReceiveHistorySleep(QuanotraSleepData[] sleepData, Error error);
}
