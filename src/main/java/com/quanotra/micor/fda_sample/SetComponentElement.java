/*
 * Builds one component of an XML sequence set through Simple XML annotations, with code written
 * before value inside a sequence element. The Date and float constructor makes a time axis: a
 * constant code, a GLIST_TS value, a head stamped to the millisecond and an increment in seconds.
 * The lead constructor makes an SLIST_PQ value with origin 0 and scale 1 in the uV unit's string,
 * and the samples as space-separated digits.
 */
package com.quanotra.micor.fda_sample;

import com.quanotra.micor.enums.Lead;
import com.quanotra.micor.enums.Unit;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * One component of the sequence set: the absolute time axis, a lead's samples in whole
 * microvolts, or an empty component.
 */
@Root(name = "component")
@Order(elements = {"sequence/code", "sequence/value"})
public class SetComponentElement {

    /** A value attribute with an optional unit, as in head, increment, origin and scale. */
    static class Quantity {
        @Attribute
        String value;
        /**
         * Optional, so a null unit, as on the time axis head, writes no unit attribute.
         */
        @Attribute(required = false)
        String unit;

        Quantity(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    // Each constructor fills only its own elements: head and increment for time, or origin, scale
    // and digits for a lead. The optional rest stay null.
    @Order(elements = {"head", "increment", "origin", "scale", "digits"})
    static class Value {
        @Attribute(name = "xsi:type")
        String type;
        @Element(required = false)
        Quantity head;
        @Element(required = false)
        Quantity increment;
        @Element(required = false)
        Quantity origin;
        @Element(required = false)
        Quantity scale;
        @Element(required = false)
        String digits;

        Value(String type) {
            this.type = type;
        }
    }

    @Element(name = "code", required = false)
    @Path("sequence")
    private CodeElement code;
    @Element(required = false)
    @Path("sequence")
    private Value value;

    public SetComponentElement(Date start, float inc) {
        code = new CodeElement(Lead.LEAD_TIME_ABSOLUTE.getString(), "2.16.840.1.113883.5.4", "ActCode", null);
        value = new Value("GLIST_TS");
        value.head = new Quantity(new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(start), null);
        // String.valueOf keeps the float's shortest form, so an inc of 0.004f is written as 0.004.
        value.increment = new Quantity(String.valueOf(inc), "s");
    }

    /**
     * Millivolts are written as rounded microvolts, 1.2345 mV as 1235; other units as they are.
     */
    public SetComponentElement(Lead lead, float[] floats, Unit unit) {
        code = new CodeElement(lead.getString(), "2.16.840.1.113883.6.24", "MDC", null);
        value = new Value("SLIST_PQ");
        value.origin = new Quantity("0.0000", Unit.uV.getString());
        value.scale = new Quantity("1.0000", Unit.uV.getString());
        StringBuilder text = new StringBuilder();
        for (float f : floats) {
            // A space precedes every sample but the first, and an empty array leaves digits empty.
            if (text.length() != 0) {
                text.append(' ');
            }
            if (unit == Unit.mV) {
                // f * 1000 is rounded half up to a whole number, so 0.5 mV is written as 500.
                text.append(new BigDecimal(f * 1000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            } else {
                text.append(f);
            }
        }
        value.digits = text.toString();
    }

    // Leaves code and value null; both are optional.
    public SetComponentElement() {
    }
}
