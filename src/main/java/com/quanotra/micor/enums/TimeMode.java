/*
 * Time ranges, each with an interval count read through getIntervalCount; UNKNOWN carries -1.
 */
package com.quanotra.micor.enums;

public enum TimeMode {
	DAY(12),  // 12 intervals
	WEEK(7),  // 7 intervals
	MONTH(0), // 0 intervals
	YEAR(12),
	UNKNOWN(-1);
	
	private int intervalCount;

	TimeMode(int intervalCount) {
		this.intervalCount = intervalCount;
	}

	public int getIntervalCount() {
		return intervalCount;
	}

}
