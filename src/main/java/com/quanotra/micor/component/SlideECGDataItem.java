/*
 * One ECG record row: its time, heart rate, record file name and serial, and whether the info icon
 * shows. getContentString builds the row text.
 */
package com.quanotra.micor.component;

import android.content.Context;

import com.quanotra.micor.DateHelper;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class SlideECGDataItem extends SlideViewItemModel {
    private long timeStamp;
    private int heartRate;
    private String recordFileName;
    private String recordSN;
    private boolean showIcon;

    public SlideECGDataItem(long ts, int hr, String rfn, String rSN, boolean icon) {
        timeStamp = ts;
        heartRate = hr;
        recordFileName = rfn;
        recordSN = rSN;
        showIcon = icon;
    }


    /**
     * The stored time is in milliseconds. The text is the date as "yyyy/MM/dd", the two strings
     * from DateHelper.getTimeString, then the rate, so a rate of 72 ends in "72bpm".
     */
    public String getContentString(Context ctx) {
        Timestamp ts = new Timestamp(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String[] szTime = DateHelper.getTimeString(ctx, ts);

        return String.format("%s %s %s %dbpm",
                sdf.format(ts), szTime[0], szTime[1], heartRate);
    }


    public String getRecordFileName() {
        return recordFileName;
    }


    public String getRecordSN() {
        return recordSN;
    }


    public boolean isShowIcon() {
        return showIcon;
    }
}
