// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.callback;

public interface QuanotraSetInfoCallback {
    void didReceiveSetInfoFeedback(Error error);
}
