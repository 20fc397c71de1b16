/*
 * Holds an interval's start and end dates along with the low and high time elements that Simple
 * XML writes, low first, as children of an effective-time element.
 */
package com.quanotra.micor.fda_sample;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Order(elements = {"low","high"})
public class EffectiveTimeElement {

    @Element
    TimeElement low;
    @Element
    TimeElement high;
    // These dates carry no annotation, so Simple XML does not write them; callers read them to
    // name the saved file and to seed the first sequence.
    Date startDate,endDate;

    public EffectiveTimeElement(Date start, Date end) {
        startDate=start;
        endDate=end;
        low = new TimeElement(start,true);
        high = new TimeElement(end,false);
    }
    // Reuses the other instance's low and high elements rather than building new ones.
    public EffectiveTimeElement(EffectiveTimeElement other){
        this.low=other.getLow();
        this.high=other.getHigh();
    }

    public TimeElement getLow() {
        return low;
    }

    public TimeElement getHigh() {
        return high;
    }

    public Date getStartDate(){ return startDate;}

    public Date getEndDate(){ return endDate;}
}
