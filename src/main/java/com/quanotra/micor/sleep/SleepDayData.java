/*
 * Holds one night's sleep record: its time range, bed time, toss count, quality, and bit-packed
 * samples with their valid-bit count.
 */
package com.quanotra.micor.sleep;

import java.util.Date;

public class SleepDayData {
    public Date startDate, endDate;
    public int totalBedTime;
    public int toss;
    public float quality;
    public byte[] sleepData;
    public int dataEffectiveCount;

    public SleepDayData(Date startDate, Date endDate, int totalBedTime, int toss, float quality, byte[] sleepData, int dataEffectiveCount) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.totalBedTime = totalBedTime;
        this.toss = toss;
        this.quality = quality;
        this.sleepData = sleepData;
        this.dataEffectiveCount = dataEffectiveCount;
    }

    /**
     * Both this constructor and copyFrom copy fields by assignment, so the two objects share one
     * sleepData array and the same Date objects.
     */
    public SleepDayData(SleepDayData data) {
        startDate = data.startDate;
        endDate = data.endDate;
        totalBedTime = data.totalBedTime;
        toss = data.toss;
        quality = data.quality;
        sleepData = data.sleepData;
        dataEffectiveCount = data.dataEffectiveCount;
    }

    public void copyFrom(SleepDayData data){
        startDate = data.startDate;
        endDate = data.endDate;
        totalBedTime = data.totalBedTime;
        toss = data.toss;
        quality = data.quality;
        sleepData = data.sleepData;
        dataEffectiveCount = data.dataEffectiveCount;
    }
}
