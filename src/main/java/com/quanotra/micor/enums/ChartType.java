/*
 * Kinds of chart, declared as plain constants with no attached data.
 */
package com.quanotra.micor.enums;

public enum ChartType {
	CALORIES, STEPS, ANS_AGE, HEART_RATE, ENERGY, BODYSTRESS
}
