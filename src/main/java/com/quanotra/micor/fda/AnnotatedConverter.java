/*
 * XStream converter that turns an AnnotatedECG and the objects it holds into HL7 v3 annotated ECG
 * XML. marshal dispatches on the exact runtime class and writes each object's attributes or child
 * nodes. It hands nested objects to context.convertAnother, which routes them back here because
 * canConvert accepts them. Element names for nested objects come from the caller, which opens the
 * node before converting and closes it afterwards. Series entries go through a private overload
 * that writes either a time axis or one lead's samples.
 */
package com.quanotra.micor.fda;

import com.quanotra.micor.enums.Lead;
import com.quanotra.micor.enums.Unit;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class AnnotatedConverter implements Converter{

	@Override
	public boolean canConvert(Class clazz) {
		// Classes are compared exactly, so subclasses of these types are not accepted by this
		// converter.
		if(	clazz.equals(AnnotatedECG.class) ||
			clazz.equals(UID.class) ||
			clazz.equals(Code.class) ||
			clazz.equals(Profile.class) ||
			clazz.equals(EffectiveTime.class) ||
			clazz.equals(AnnotatedECG_Component.class) ||
			clazz.equals(SequenceSetComponent.class))
		{
			return true;
		}
		return false;
	}
	@Override
	public void marshal(Object originalObj, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		if(originalObj.getClass().equals(AnnotatedECG.class))
		{			
			AnnotatedECG annotatedECG = (AnnotatedECG)originalObj;
			// Attributes must be written before any child node on the writer. The root element's
			// name comes from the alias that AnnotatedECG registers; here only the namespace
			// declarations and observation attributes are added.
			writer.addAttribute("xmlns", "urn:hl7-org:v3");
			writer.addAttribute("xmlns:voc", "urn:hl7-org:v3/voc");
			writer.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			writer.addAttribute("xsi:schemaLocation", "urn:hl7-org:v3 /HL7/aECG/2003-12/schema/PORT_MT020001.xsd");
			writer.addAttribute("type", "Observation");
			writer.addAttribute("classCode", "OBS");
			
			writer.startNode("id");
			context.convertAnother(annotatedECG.uid);
			writer.endNode();
			
			writer.startNode("code");
			context.convertAnother(annotatedECG.code);
			writer.endNode();
			
			// The text element is optional and is left out for a null or empty description.
			if(annotatedECG.description != null && annotatedECG.description.length()!=0)
			{
				writer.startNode("text");
				writer.setValue(annotatedECG.description);
				writer.endNode();
			}		

			writer.startNode("effectiveTime");
			context.convertAnother(annotatedECG.effectiveTime);
			writer.endNode();

			writer.startNode("profile");
			context.convertAnother(annotatedECG.profile);
			writer.endNode();
			
			// Only the series wrapper is opened here; the AnnotatedECG_Component branch writes the
			// series contents.
			writer.startNode("component");
			{
				writer.startNode("series");
				{
					context.convertAnother(annotatedECG.ecgComponent);				
				}
				writer.endNode();
			}
			writer.endNode();
		
		}
		else if(originalObj.getClass().equals(UID.class))
		{
			UID uid = (UID)originalObj;
			// AnnotatedECG builds its UID with a null extension, so only root is written for it.
			writer.addAttribute("root", uid.root);
			if(uid.extension != null && uid.extension.length()!=0)
			{
				writer.addAttribute("extension", uid.extension);
			}
		}
		else if(originalObj.getClass().equals(Profile.class))
		{
			// The birthday is written as a four-digit year, month and day separated by slashes,
			// using a new formatter on each call.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			
			Profile profile = (Profile)originalObj;
			writer.startNode("name");
			writer.setValue(profile.name);
			writer.endNode();
			
			writer.startNode("gender");
			writer.setValue(profile.strGender);
			writer.endNode();
			
			writer.startNode("birthday");
			writer.setValue(formatter.format(profile.birthday));
			writer.endNode();
			
			writer.startNode("weight");
			writer.setValue(String.valueOf(profile.weight));
			writer.endNode();
			
			writer.startNode("height");
			writer.setValue(String.valueOf(profile.height));
			writer.endNode();
			
			if(profile.note != null && profile.note.length()!=0)
			{
				writer.startNode("note");
				writer.setValue(profile.note);
				writer.endNode();			
			}
		}
		else if(originalObj.getClass().equals(Code.class))
		{
			Code code = (Code)originalObj;
			if(code.code != null && code.code.length() != 0)
				writer.addAttribute("code", code.code);
			if(code.codeSystem != null && code.codeSystem.length() != 0)
				writer.addAttribute("codeSystem",code.codeSystem);
			if(code.codeSystemName != null && code.codeSystemName.length()!= 0)
				writer.addAttribute("codeSystemName",code.codeSystemName);
			if(code.displayName != null && code.displayName.length() != 0)
				writer.addAttribute("displayName",code.displayName);			
		}
		else if(originalObj.getClass().equals(EffectiveTime.class))
		{
			// Timestamps run from year to millisecond with no separators. Start is marked
			// inclusive and end exclusive, giving a half-open span.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
			
			EffectiveTime effectiveTime = (EffectiveTime)originalObj;
			writer.startNode("low");
			writer.addAttribute("value", formatter.format(effectiveTime.startDate));
			writer.addAttribute("inclusive","true");
			writer.endNode();
			
			writer.startNode("high");
			writer.addAttribute("value", formatter.format(effectiveTime.endDate));
			writer.addAttribute("inclusive","false");
			writer.endNode();
		}
		else if(originalObj.getClass().equals(AnnotatedECG_Component.class))
		{				
			AnnotatedECG_Component annotatedECG_component = (AnnotatedECG_Component)originalObj;
			writer.startNode("code");
			context.convertAnother(annotatedECG_component.code);
			writer.endNode();
			
			writer.startNode("effectiveTime");
			context.convertAnother(annotatedECG_component.effectiveTime);
			writer.endNode();
			
			writer.startNode("component");
			{					
				writer.startNode("sequenceSet");
				// A null component list yields an empty sequenceSet element rather than an
				// exception.
				if(annotatedECG_component.components != null)
				{				
					for(SequenceSetComponent component:annotatedECG_component.components)
					{
		 				writer.startNode("component");
		 				context.convertAnother(component);
		 				writer.endNode();
					}
				}
				writer.endNode();
			}
			writer.endNode();
		}		
		else if(originalObj.getClass().equals(SequenceSetComponent.class))
		{
			// sc has the static type SequenceSetComponent, so this call resolves to the private
			// overload below rather than back to this Object method.
			SequenceSetComponent sc = (SequenceSetComponent)originalObj;		
			writer.startNode("sequence");
			marshal(sc, writer, context);
			writer.endNode();
		}
	}



	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{		
		return null;
	}
	
	/**
	 * The absolute time axis becomes a GLIST_TS holding the start time and the per-sample
	 * increment in seconds. Any lead other than the two time axes becomes an SLIST_PQ of samples.
	 * LEAD_TIME_RELATIVE writes nothing inside its sequence node.
	 */
	private void marshal(SequenceSetComponent originalObj, HierarchicalStreamWriter writer, MarshallingContext context) 
	{	
		if(originalObj.getLead() == Lead.LEAD_TIME_ABSOLUTE)
		{
			writer.startNode("code");
			context.convertAnother(originalObj.getCode());
			writer.endNode();
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
			writer.startNode("value");
			{
				writer.addAttribute("xsi:type","GLIST_TS");
				writer.startNode("head");
				writer.addAttribute("value", formatter.format(originalObj.getStartDate()));
				writer.endNode();
				
				writer.startNode("increment");
				writer.addAttribute("value", String.valueOf(originalObj.getIncrementInSec()));
				writer.addAttribute("unit", "s");
				writer.endNode();					
			}
			writer.endNode();
		}
		else if(originalObj.getLead() != Lead.LEAD_TIME_ABSOLUTE && originalObj.getLead() != Lead.LEAD_TIME_RELATIVE)
		{
			writer.startNode("code");
			context.convertAnother(originalObj.getCode());
			writer.endNode();
			
			writer.startNode("value");
			{
				writer.addAttribute("xsi:type","SLIST_PQ");
				
				writer.startNode("origin");
				// An origin of 0 and a scale of 1 in microvolts declare each digit as a plain
				// microvolt value.
				writer.addAttribute("value", "0.0000");
				writer.addAttribute("unit", Unit.uV.getString());
				writer.endNode();
				
				writer.startNode("scale");
				{
					writer.addAttribute("value", "1.0000");
					writer.addAttribute("unit", Unit.uV.getString());
				}
				writer.endNode();
				
				// Samples are joined with single spaces; with null data the digits element is
				// written empty.
				String strData = "";
				if(originalObj.getData() != null)
				{
					// mV samples are multiplied by 1000 and rounded half up to whole microvolts.
					// For example, 0.0625 mV becomes 62.5 and then 63, and -0.0625 becomes -63
					// because half up rounds away from zero.
					if(originalObj.getUnit() == Unit.mV)
					{
						for(float f : originalObj.getData())
						{
							float floatNum = f * 1000;
							int intNum = (new BigDecimal(floatNum)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
							if(strData.length()==0)
								strData = String.valueOf(intNum);
							else
								strData = strData + " " + String.valueOf(intNum);
						}
					}
					else
					{
						// Samples in any other unit are written unscaled in Java float text, such
						// as 12.5.
						for(float f : originalObj.getData())
						{
							if(strData.length()==0)
								strData = String.valueOf(f);
							else
								strData = strData + " " + String.valueOf(f);
						}
					}
				}
				
				writer.startNode("digits");
				writer.setValue(strData);
				writer.endNode();
			}
			writer.endNode();
		}	
	}

}
