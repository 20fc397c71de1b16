// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.ble;

import java.util.TimeZone;

public class QuanotraAttributes {
    /** The time zone a band reports its records in. */
    public enum ETimeZone {
        /** The band names no zone: its times are in the phone's own zone. */
        TimeZone_UNKNOWN,
        TimeZone_TST;

        /** An id that java.util.TimeZone.getTimeZone understands. */
        public String getFormat() {
            return this == TimeZone_TST ? "GMT+08:00" : TimeZone.getDefault().getID();
        }
    }
}
