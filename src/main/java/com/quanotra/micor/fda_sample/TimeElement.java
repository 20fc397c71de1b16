package com.quanotra.micor.fda_sample;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;

/**
 * One end of a time interval, in the same format as the XStream export writes.
 */
public class TimeElement {
    @Attribute
    String value;
    @Attribute
    String inclusive;

    /**
     * The value has the form 20241202090000.000 in the default time zone, and inclusive is "true"
     * or "false".
     */
    public TimeElement(Date date, boolean inclusive) {
        this.value = new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(date);
        this.inclusive = String.valueOf(inclusive);
    }
}
