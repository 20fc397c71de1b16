// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.ble;

import java.util.Date;

public class QuanotraUserInfo {
    public long id;
    public String mName;
    public String mSN;
    public Date mBirthday;
    public GenderTypeEnum mGender;
    public int mTimeFormat;
    public int mDateFormat;
    public int mWaveFilter;
    public Date mRegisterTime;
    public float mHeight;
    public float mWeight;

    public QuanotraUserInfo(long id, String name, String sn, Date birthday, GenderTypeEnum gender, int timeFormat,
            int dateFormat, int waveFilter, Date registerTime, float height, float weight) {
        this.id = id;
        mName = name;
        mSN = sn;
        mBirthday = birthday;
        mGender = gender;
        mTimeFormat = timeFormat;
        mDateFormat = dateFormat;
        mWaveFilter = waveFilter;
        mRegisterTime = registerTime;
        mHeight = height;
        mWeight = weight;
    }
}
