// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.ble;

/** A day of activity; the app only passes it on. */
public class QuanotraActivityData {
}
