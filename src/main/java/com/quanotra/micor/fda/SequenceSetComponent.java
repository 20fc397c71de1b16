package com.quanotra.micor.fda;

import com.quanotra.micor.enums.Lead;
import com.quanotra.micor.enums.Unit;

import java.util.Date;

/**
 * One sequence of a sequence set: the absolute time axis, a lead's samples, or an empty one.
 */
public class SequenceSetComponent {
	private Lead lead;
	private Date startDate;
	/**
	 * In seconds; sampling at 500 Hz gives 0.002.
	 */
	private float incrementInSec;
	private float[] data;
	private Unit unit;

	/**
	 * The time axis: samples start at startDate and follow every incrementInSec seconds.
	 */
	public SequenceSetComponent(Date startDate, float incrementInSec) {
		// A time axis has no samples and no unit, so those getters return null.
		this.lead = Lead.LEAD_TIME_ABSOLUTE;
		this.startDate = startDate;
		this.incrementInSec = incrementInSec;
	}

	/**
	 * A lead's samples in the given unit. The XML always writes origin 0 and scale 1 in
	 * microvolts, so origin and scale are not kept.
	 */
	public SequenceSetComponent(Lead lead, float origin, float scale, float[] data, Unit unit) {
		this.lead = lead;
		// The array is held, not copied, so later writes to it show in the export.
		this.data = data;
		this.unit = unit;
	}

	/**
	 * A relative time axis with nothing in it, written as an empty sequence.
	 */
	public SequenceSetComponent() {
		this.lead = Lead.LEAD_TIME_RELATIVE;
	}

	public Lead getLead() {
		return lead;
	}

	/**
	 * Time axes are coded in HL7's ActCode system, leads in the MDC system.
	 */
	public Code getCode() {
		// Both the absolute and the relative time axis are coded in ActCode.
		if (lead == Lead.LEAD_TIME_ABSOLUTE || lead == Lead.LEAD_TIME_RELATIVE) {
			// displayName is null, so it is left out of the XML.
			return new Code(lead.getString(), "2.16.840.1.113883.5.4", "ActCode", null);
		}
		return new Code(lead.getString(), "2.16.840.1.113883.6.24", "MDC", null);
	}

	public Date getStartDate() {
		return startDate;
	}

	public float getIncrementInSec() {
		return incrementInSec;
	}

	public float[] getData() {
		return data;
	}

	public Unit getUnit() {
		return unit;
	}
}
