/*
 * Writes the band's sleep.csv and starts the app, then waits until the sleep history has arrived.
 * It checks what the sleep screen computes for the last night, for its week and for earlier weeks.
 * It also checks how monthly totals run on across a year boundary.
 */
package com.quanotra.micor.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quanotra.micor.AppTest;
import com.quanotra.micor.R;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class SleepScreenTest extends AppTest {

    @Test
    public void showsTheNightAndTheWeekFromTheStoredSleep() throws Exception {
        storeUser("Ann", "SN0001");
        Calendar end = Calendar.getInstance();
        // The last night ends at 00:30 today and the other exactly seven days earlier, so Previous
        // steps from one to the other.
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 30);
        long today = end.getTimeInMillis();
        end.add(Calendar.DAY_OF_MONTH, -7);
        long lastWeek = end.getTimeInMillis();
        // Each line holds start ms, end ms, bed minutes, latency, awaken count, efficiency and
        // period; the first adds the samples 0011, the second has none.
        write("sleep.csv", (today - 480 * 60000L) + "," + today + ",480,5,12,91,30,0011\n"
                + (lastWeek - 300 * 60000L) + "," + lastWeek + ",300,5,20,70,30\n");
        start();
        // Polls getSleepRecords until it stops returning null.
        waitFor("the sleep history", () -> activity.getSleepRecords(activity.getNowUserInfo().id, new Date()) != null);

        click(R.id.buttonSleep);
        SleepIndex screen = (SleepIndex) activity.findViewById(R.id.sleepIndex);
        assertEquals(activity.getString(R.string.today), ((TextView) activity.findViewById(R.id.tvTimebar)).getText().toString());
        TextView day = (TextView) activity.findViewById(R.id.btnDayDuration);
        assertEquals("the Day tab looks selected", Color.WHITE, day.getCurrentTextColor());
        assertEquals(R.drawable.tab_btn_left_d, shadowOf(day.getBackground()).getCreatedFromResId());
        assertEquals(480, screen.mSleepDayData.totalBedTime);
        assertEquals(12, screen.mSleepDayData.toss);
        assertEquals(91f, screen.mSleepDayData.quality, 0.01f);
        // The four characters of 0011 give a dataEffectiveCount of 4.
        assertEquals(4, screen.mSleepDayData.dataEffectiveCount);

        click(R.id.btnWeekDuration);
        // The week holds only the 480-minute night: 8 h 0 min, with quality 91.
        assertEquals(8, screen.mSleepRangeData.avgSleepHour);
        assertEquals(0, screen.mSleepRangeData.avgSleepMinute);
        assertEquals(91f, screen.mSleepRangeData.avgQuality, 0.01f);
        assertEquals(day(today), day(screen.mSleepRangeData.bestDate.getTime()));

        click(R.id.btnPrevious);
        // 300 / 60 is integer division, 5 hours.
        assertEquals(300 / 60, screen.mSleepRangeData.avgSleepHour);
        click(R.id.btnPrevious);
        // A week with no stored night leaves the range data null, not empty.
        assertNull(screen.mSleepRangeData);

        // Raising the tab count to four shows the Year tab.
        screen.mBtnTab.setTabCountMax(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnYearDuration).getVisibility());
    }

    @Test
    public void monthsCountOnAcrossANewYear() throws Exception {
        storeUser("Ann", "SN0001");
        Calendar night = Calendar.getInstance();
        // Nights fall in November of two years running, so the span from 1 November to 30 November
        // a year later covers 13 months.
        night.set(2023, Calendar.NOVEMBER, 15, 7, 0, 0);
        long first = night.getTimeInMillis();
        night.set(2024, Calendar.NOVEMBER, 15, 7, 0, 0);
        long last = night.getTimeInMillis();
        write("sleep.csv", (first - 480 * 60000L) + "," + first + ",480,5,0,91,30\n"
                + (last - 300 * 60000L) + "," + last + ",300,5,0,70,30\n");
        start();
        night.set(2023, Calendar.NOVEMBER, 1);
        Date from = night.getTime();
        night.set(2024, Calendar.NOVEMBER, 30);
        Date to = night.getTime();
        waitFor("the sleep history", () -> activity.getSleepRecords(activity.getNowUserInfo().id, from, to) != null);

        SleepRangeData months = activity.getSleepRecords(activity.getNowUserInfo().id, from, to);
        // Thirteen monthly slots: the first holds 480 minutes and the last 300.
        assertEquals(13, months.sleepDuration.size());
        assertEquals(480, (int) months.sleepDuration.get(0));
        assertEquals(300, (int) months.sleepDuration.get(12));
    }
}
