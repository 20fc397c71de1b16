/*
 * Builds the series part of the ECG document: a fixed rhythm code, the recording's effective time,
 * and an inline list of sequence-set components placed under series/component/sequenceSet. The
 * parent document passes in its own effective-time object, so both levels share one instance.
 */
package com.quanotra.micor.fda_sample;

import com.quanotra.micor.enums.Lead;
import com.quanotra.micor.enums.Unit;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Path;

@Default
@Order(elements = {"series/code","series/effectiveTime"})
public class FDAComponentElement {

    @Element(name="code")
    @Path("series")
    private CodeElement codeElement=new CodeElement("RHYTHM","2.16.840.1.113883.5.4","ActCode","ECG Rhythm Waveforms");

    @Element(name="effectiveTime")
    @Path("series")
    private EffectiveTimeElement effectiveTimeElement;
    // Inline mode writes each entry straight under sequenceSet with no wrapping list element.
    @ElementList(inline=true)
    @Path("series/component/sequenceSet")
    private List<SetComponentElement> list;

    public FDAComponentElement(EffectiveTimeElement effectiveTime,
                               float[] floats, float inc, Unit unit){
        this.effectiveTimeElement=effectiveTime;
        list = new ArrayList<>();
        addSetComponent(new SetComponentElement(effectiveTime.getStartDate(),inc));
        addSetComponent(new SetComponentElement(Lead.I,floats,unit));
        SetComponentElement ii=new SetComponentElement();
        addSetComponent(ii);
    }

    // Appends to the list, so components added later come after the three built in the
    // constructor.
    public void addSetComponent(SetComponentElement setComponentElement){
        list.add(setComponentElement);
    }
}
