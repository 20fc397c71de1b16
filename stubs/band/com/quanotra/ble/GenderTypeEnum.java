// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.ble;

public enum GenderTypeEnum {
    Male, Female
}
