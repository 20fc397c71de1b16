/*
 * Top-level annotated ECG record that holds the id, procedure code, optional description, time
 * span, profile and one rhythm series built from a single lead's samples. getXMLString serializes
 * it with XStream through AnnotatedConverter under the root element AnnotatedECG. saveToXmlFile
 * writes that text to a file named from the start time and the profile name.
 */
package com.quanotra.micor.fda;

import com.quanotra.micor.enums.Unit;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnnotatedECG 
{
	UID uid;
	Profile profile;
	Code code;
	String description;
	EffectiveTime effectiveTime;
	AnnotatedECG_Component ecgComponent;
	public AnnotatedECG(		String strUUID,
								Profile profile,
								Date startDate,
								Date endDate,
								String description,
								float[] rawData,
								float incrementInSec,
								float scale,
								Unit unit
								)
	{
		// The UID is built without an extension, so only its root attribute is written.
		this.uid = new UID(strUUID, null);
		this.profile = profile;
		this.code = new Code("93000","2.16.840.1.113883.6.12",null,null);
		this.description = description;
		this.effectiveTime = new EffectiveTime(startDate, endDate);
		// Origin is fixed at 0, and the series keeps its own copy of the time span.
		this.ecgComponent = new AnnotatedECG_Component(effectiveTime,incrementInSec,0,scale,unit,rawData); 
				
	}
	public String getXMLString()
	{				
		XStream xstream = new XStream();
		xstream.registerConverter(new AnnotatedConverter());
		xstream.alias("AnnotatedECG", AnnotatedECG.class);
		return xstream.toXML(this);
	}
	
	public String saveToXmlFile(String folderPath)
	{
		String saveFilePath = null;
		String strXMLString = getXMLString();
		if(		strXMLString != null && strXMLString.length() !=0 )
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			// folderPath is concatenated as given, so it needs a trailing separator. For example,
			// "dir/" gives "dir/" + start time as yyyy-MM-dd_HHmmss + " " + name + ".xml".
			saveFilePath = folderPath + formatter.format(effectiveTime.startDate) + " " + 
					        profile.name + 
							".xml";
			
			File file = new File(saveFilePath);
			File parent = new File(file.getParent());
			// mkdir creates only the last folder level, not missing parents above it.
			if(!parent.exists())
				parent.mkdir();
			
	        FileOutputStream fos = null;
	        try {
	            fos = new FileOutputStream(file);
	            fos.write(strXMLString.getBytes());
	        } catch (Exception e) {
	            e.printStackTrace();
	            // A write failure returns null instead of the path; null is also returned when
	            // serialization yields an empty string.
	            saveFilePath = null;
	        } finally {
	            if (fos != null) {
	                try {
	                    fos.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
			
		}
				
		return saveFilePath;		
	}
}
