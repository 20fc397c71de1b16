package com.quanotra.micor.fda;

import java.util.Calendar;
import java.util.Date;

/**
 * The user that an exported record belongs to.
 */
public class Profile {
	String name;
	String strGender;
	Date birthday;
	float height;
	float weight;
	String note;

	public Profile(String name, String strGender, Date birthday, float height, float weight, String note) {
		this.name = name;
		this.strGender = strGender;
		this.birthday = birthday;
		this.height = height;
		this.weight = weight;
		this.note = note;
	}

	public String getName() {
		return name;
	}

	public String getStrGender() {
		return strGender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public float getHeight() {
		return height;
	}

	public float getWeight() {
		return weight;
	}

	public String getNote() {
		return note;
	}

	/**
	 * Whole years from the birthday to today: a birthday later in the year than today counts one
	 * year less.
	 */
	public int getAge() {
		Calendar born = Calendar.getInstance();
		born.setTime(birthday);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// Moving the birth date on by the year difference gives this year's birthday; a 29
		// February birthday falls on 28 February in other years.
		born.add(Calendar.YEAR, age);
		// Time of day counts too: someone born at 10:00 is a year younger until that hour on their
		// birthday.
		return born.after(today) ? age - 1 : age;
	}
}
