/*
 * Models the root AnnotatedECG document and writes it to disk with Simple XML. The constructor
 * builds every child from one recording: the id, a fixed code, the interval text, the effective
 * time, the patient profile, and the waveform component. The component reuses the same
 * effective-time object. saveFile adds the start time and profile name to a path prefix and
 * creates the parent folder if it is missing. It then serializes this object into the file and
 * returns the full path, or null on failure.
 */
package com.quanotra.micor.fda_sample;

import android.util.Log;

import com.quanotra.micor.enums.Unit;
import com.quanotra.micor.fda.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The order annotation fixes how attributes and elements appear in the output; the namespace
 * declarations are written as ordinary attributes with fixed values.
 */
@Root(name = "AnnotatedECG")
@Order(attributes = {"xmlns","xmlns:voc","xmlns:xsi","xsi:schemaLocation","type","classCode"},
        elements = {"id","code","text","effectiveTime","profile","component"})
@Default
public class FDAXml {
    @Attribute
    private String xmlns = "urn:hl7-org:v3";
    @Attribute(name="xmlns:voc")
    private String xmlns_voc = "urn:hl7-org:v3/voc";
    @Attribute(name="xmlns:xsi")
    private String xmlns_xsi = "http://www.w3.org/2001/XMLSchema-instance";
    @Attribute(name="xsi:schemaLocation")
    private String xsi_schemaLocation = "urn:hl7-org:v3 /HL7/aECG/2003-12/schema/PORT_MT020001.xsd";
    @Attribute
    private String type = "Observation";
    @Attribute
    private String classCode = "OBS";

    @Element(name="id")
    private IDElement idElement;

    @Element(name="code")
    private CodeElement codeElement;
    @Element(name="text")
    private String text;
    @Element(name="effectiveTime")
    private EffectiveTimeElement effectiveTimeElement;
    @Element(name="profile")
    private ProfileElement profileElement;
    // Marked optional so the element may be absent when reading, though the constructor always
    // sets it.
    @Element(name="component",required = false)
    private FDAComponentElement fdaComponentElement;

    public FDAXml(String UUID, Profile profile, Date start, Date end,
                  String interval, float[] floats, float inc, Unit unit){
        idElement=new IDElement(UUID,null);
        codeElement=new CodeElement("93000","2.16.840.1.113883.6.12",null,null);
        text=interval;
        effectiveTimeElement=new EffectiveTimeElement(start,end);
        profileElement=new ProfileElement(profile.getName(),profile.getStrGender(),
                profile.getBirthday(), profile.getHeight(),profile.getWeight(),profile.getNote());
        // Passing the same effective-time object keeps the series time equal to the document time.
        fdaComponentElement=new FDAComponentElement(effectiveTimeElement,floats,inc,unit);
    }

    public IDElement getIdElement(){
        return idElement;
    }
    public CodeElement getCodeElement(){
        return codeElement;
    }
    public String getDescription(){
        return text;
    }
    public EffectiveTimeElement getEffectiveTimeElement(){
        return effectiveTimeElement;
    }
    public ProfileElement getProfileElement(){
        return profileElement;
    }
    public FDAComponentElement getFdaComponentElement(){
        return fdaComponentElement;
    }

    // The argument is a prefix, not a folder: no separator is added. For example, prefix dir/ and
    // profile name X give dir/ followed by the start time as yyyy-MM-dd_HHmmss, a space, X and
    // .xml.
    public String saveFile(String path){
        Log.d(getClass().getSimpleName(),">>>>> File save begin...");
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        path+=sdf.format(effectiveTimeElement.startDate)+" "+profileElement.name+".xml";
        File xmlFile=new File(path);
        File directory=new File(xmlFile.getParent());
        if (!directory.exists()) {
            // mkdir creates only the last folder level; if it fails, opening the stream throws and
            // the catch below returns null.
            directory.mkdir();
        }
        FileOutputStream fos=null;
        try {
            fos = new FileOutputStream(xmlFile);
            Serializer serializer = new Persister();
            // Persister writes this object according to its annotations.
            serializer.write(this, fos);
        }
        catch (Exception ex){
            ex.printStackTrace();
            // A null return tells the caller the save failed; the closing log line still runs.
            path=null;
        }
        finally {
            // The stream is null when opening the file itself threw.
            if(fos!=null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        Log.d(getClass().getSimpleName(),"File save end <<<<<");
        return path;
    }
}
