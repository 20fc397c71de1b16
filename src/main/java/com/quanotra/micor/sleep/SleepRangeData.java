/*
 * Holds the aggregate for a week, month or year: the best date and its label, average sleep as
 * hours plus minutes, average quality, and per-period sleep and awake duration lists that
 * SleepIndex hands to its chart.
 */
package com.quanotra.micor.sleep;

import java.util.ArrayList;
import java.util.Date;

public class SleepRangeData {
    public Date bestDate;
    public String best;
    public int avgSleepHour;
    public int avgSleepMinute;
    public float avgQuality;

    public ArrayList<Integer> sleepDuration;
    public ArrayList<Integer> awakeDuration;

    /**
     * Leaves bestDate and best null; only the two lists are created.
     */
    public SleepRangeData() {
        sleepDuration = new ArrayList<>();
        awakeDuration = new ArrayList<>();
    }

    public SleepRangeData(Date bestDate, int avgSleepHour, int avgSleepMinute, float avgQuality) {
        this.bestDate = bestDate;
        this.avgSleepHour = avgSleepHour;
        this.avgSleepMinute = avgSleepMinute;
        this.avgQuality = avgQuality;

        sleepDuration = new ArrayList<>();
        awakeDuration = new ArrayList<>();
    }

    /**
     * This constructor and copyFrom both share the source's two lists rather than copying them, so
     * later changes to one object's lists show in the other.
     */
    public SleepRangeData(SleepRangeData sleepRangeData) {
        bestDate = sleepRangeData.bestDate;
        best = sleepRangeData.best;
        avgSleepHour = sleepRangeData.avgSleepHour;
        avgSleepMinute = sleepRangeData.avgSleepMinute;
        avgQuality = sleepRangeData.avgQuality;
        sleepDuration = sleepRangeData.sleepDuration;
        awakeDuration = sleepRangeData.awakeDuration;
    }

    public void copyFrom(SleepRangeData sleepRangeData) {
        bestDate = sleepRangeData.bestDate;
        best = sleepRangeData.best;
        avgSleepHour = sleepRangeData.avgSleepHour;
        avgSleepMinute = sleepRangeData.avgSleepMinute;
        avgQuality = sleepRangeData.avgQuality;
        sleepDuration = sleepRangeData.sleepDuration;
        awakeDuration = sleepRangeData.awakeDuration;
    }
}
