// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.callback;

import com.quanotra.ble.QuanotraBleDevice;

public interface QuanotraDidConnectCallback {
    void didConnectToWristBand(QuanotraBleDevice device, Error error);
}
