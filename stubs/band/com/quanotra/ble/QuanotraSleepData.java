// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.ble;

import com.quanotra.ble.QuanotraAttributes.ETimeZone;

/** One night; times are epoch milliseconds, mSleepData one bit a sample (1 asleep), first bit highest. */
public class QuanotraSleepData {
    public long mSinceSec;
    public long mEndSec;
    public int mTotalBedTime;
    public int mAwakenCount;
    public int mEfficiency;
    public byte[] mSleepData;
    public int mSleepEffectiveCount;
    public ETimeZone eTimeZone;

    /** Latency and period are taken as the band sends them; nothing reads them. */
    public QuanotraSleepData(long since, long end, int totalBedTime, int latency, int awakenCount, int efficiency,
            int period, ETimeZone timeZone, byte[] sleepData, int sleepEffectiveCount) {
        mSinceSec = since;
        mEndSec = end;
        mTotalBedTime = totalBedTime;
        mAwakenCount = awakenCount;
        mEfficiency = efficiency;
        eTimeZone = timeZone;
        mSleepData = sleepData;
        mSleepEffectiveCount = sleepEffectiveCount;
    }
}
