// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.ble;

import com.quanotra.ble.QuanotraAttributes.ETimeZone;

/** One 30 s ECG record; the file names are full paths. */
public class ECGRawInfo {
    public String mName;
    public String mSN;
    public long mEcgStartTime;
    public long mEcgEndTime;
    public String mEcgRawFileName;
    public String mEcgResultFileName;
    public String mEcgResultOptFileName;
    public String mEcgNoteMsg;
    public int mEcgMeanHR;
    public ETimeZone mTimeZone;
    public String mRecordSN;

    /** The app passes 0 for reserved; nothing reads it. */
    public ECGRawInfo(String name, String sn, long startTime, long endTime, String rawFileName, String resultFileName,
            String resultOptFileName, String noteMsg, int meanHR, int reserved, ETimeZone timeZone, String recordSN) {
        mName = name;
        mSN = sn;
        mEcgStartTime = startTime;
        mEcgEndTime = endTime;
        mEcgRawFileName = rawFileName;
        mEcgResultFileName = resultFileName;
        mEcgResultOptFileName = resultOptFileName;
        mEcgNoteMsg = noteMsg;
        mEcgMeanHR = meanHR;
        mTimeZone = timeZone;
        mRecordSN = recordSN;
    }
}
