// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.callback;

import com.quanotra.ble.QuanotraActivityData;

public interface QuanotraSevenDaysActivityCallback {
    void didReceiveSevenDaysActivityData(QuanotraActivityData[] activityData, Error error);
}
