/*
 * Constants for the ECG graph: zoom bounds, three zoom levels, grid units and the GAIN enum, with
 * no state of its own.
 */
package com.quanotra.micor.component;

public class ECGGraphArgs {

	public static final float MAX_ZOOM_SCALE = 5.5f;
	public static final float MIN_ZOOM_SCALE = 1.0f;

	/**
	 * Parallel by index with the two arrays below: level 2f shows 5 seconds and is labelled "2:1".
	 */
	public static final float[] SCALE_LEVEL = new float[] { 1f, 2f, 5f };
	public static final float[] SCALE_SECS_IN_VIEW = new float[] { 10f, 5f, 2f };
	public static final String[] SCALE_LEVEL_TEXT = new String[] { "1:1", "2:1", "Max" };

	/**
	 * ECG data is 0.04 second per data.
	 */
	public static final float GRID_SEC_UNIT = (float) 1 / (float) 25;

	/**
	 * ECG data is 0.1 mv per div.
	 */
	public static final float GRID_VALUE_UNIT = (float) 1 / (float) 10;

	public static final float MORE_VISIBLE_GRID_UNIT = 0.2f;
	public static final float MORE_VISIBLE_GRID_UNIT_2 = 1f;

	public final static int MAX_TIME_SEC = 30;

	public static final float desSpeed = 0.035f;

	public static enum GAIN {
		GAIN_10(1), GAIN_20(2), GAIN_30(3);
		private int mValue;

		private GAIN(int val) {
			mValue = val;
		}

		public String getString() {
			// GAIN_20 gives "20", which ECGControl shows as "20mm/mv".
			return String.valueOf(mValue * 10);
		}

		public int getValue() {
			return mValue;
		}
	}
}
