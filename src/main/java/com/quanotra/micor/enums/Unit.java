/*
 * Voltage units with the text labels written into XML unit attributes.
 */
package com.quanotra.micor.enums;

public enum Unit {
	uV("uV"),
	mV("mV");
	
	private String val;

	Unit(String strVal) {
		this.val = strVal;
	}

	public String getString() {
		return val;
	}
}
