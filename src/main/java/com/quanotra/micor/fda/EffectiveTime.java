/*
 * Start and end of a recording. The copy constructor shares the same Date instances, so mutating a
 * Date through one holder shows in the other.
 */
package com.quanotra.micor.fda;

import java.util.Date;

public class EffectiveTime 
{
	Date startDate;
	Date endDate;
	public EffectiveTime(Date startDate, Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
	}
	public EffectiveTime(EffectiveTime effectiveTime)
	{
		this.startDate = effectiveTime.startDate;
		this.endDate = effectiveTime.endDate;
	}
}
