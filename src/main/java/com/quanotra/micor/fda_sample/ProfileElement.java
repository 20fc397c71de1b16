/*
 * Turns a user's profile into Simple XML elements; the constructor formats the date and the
 * numbers as strings.
 */
package com.quanotra.micor.fda_sample;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * The user of the record; an empty note is left out.
 */
@Order(elements = {"name", "gender", "birthday", "weight", "height", "note"})
public class ProfileElement {
    // The Order annotation sets the output order, so weight is written before height even though
    // the constructor takes height first.
    @Element
    String name;
    @Element
    String gender;
    @Element
    String birthday;
    @Element
    String weight;
    @Element
    String height;
    @Element(required = false)
    String note;

    public ProfileElement(String name, String gender, Date birthday, float height, float weight, String note) {
        this.name = name;
        this.gender = gender;
        // Four-digit year, two-digit month and day, joined by slashes, in the default time zone.
        this.birthday = new SimpleDateFormat("yyyy/MM/dd").format(birthday);
        // String.valueOf on a float keeps a decimal, so 70 kg is written "70.0".
        this.weight = String.valueOf(weight);
        this.height = String.valueOf(height);
        this.note = (note == null || note.length() == 0) ? null : note;
    }
}
