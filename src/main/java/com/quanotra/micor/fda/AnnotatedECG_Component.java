package com.quanotra.micor.fda;

import com.quanotra.micor.enums.Lead;
import com.quanotra.micor.enums.Unit;

import java.util.ArrayList;

public class AnnotatedECG_Component {
	EffectiveTime effectiveTime;
	ArrayList<SequenceSetComponent> components = null;
	Code code;
	float incrementInSec;
	float origin;
	float scale;
	Unit unit;
	float[] rawData;
	public AnnotatedECG_Component(EffectiveTime effectiveTime,
									float incrementInSec,
									float origin,
									float scale,
									Unit unit,
									float[] rawData)
	{
		this.code = new Code("RHYTHM", "2.16.840.1.113883.5.4", "ActCode", "ECG Rhythm Waveforms");
		// The new EffectiveTime shares the caller's Date objects but not the holder object, so
		// reassigning the caller's fields leaves this copy unchanged.
		this.effectiveTime = new EffectiveTime(effectiveTime);
		this.incrementInSec = incrementInSec;
		this.origin = origin;
		this.scale = scale;
		this.unit = unit;
		this.rawData = rawData;
		
		// In a constructor components is still null here, so a fresh list is always built with
		// exactly three entries.
		if(components == null)
			components = new ArrayList<SequenceSetComponent>();
		components.clear();
		
		components.add(new SequenceSetComponent(this.effectiveTime.startDate, this.incrementInSec));
		components.add(new SequenceSetComponent(Lead.I, this.origin, this.scale, this.rawData, this.unit));
		components.add(new SequenceSetComponent());
		
	}
}
