/*
 * Writes one record into a temporary folder through each of the two exporters, then parses the XML
 * back. One set of XPath checks covers both: the file name, the HL7 aECG header and interval, the
 * profile and the rhythm series. Each test adds one check of its own: the note text for
 * AnnotatedECG, and no startDate in FDAXml's output.
 */
package com.quanotra.micor.fda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quanotra.micor.enums.Unit;
import com.quanotra.micor.fda_sample.FDAXml;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * Both exports, AnnotatedECG through XStream and FDAXml through Simple XML, write the same HL7
 * aECG document for one record.
 */
@RunWith(RobolectricTestRunner.class)
public class AecgExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The two times are 30 s apart and carry 250 ms, so the .SSS part of the HL7 timestamps is
     * exercised.
     */
    private final Date start = new Date(1709541000250L);
    private final Date end = new Date(1709541030250L);
    /**
     * Samples in millivolts are written as whole microvolts: 1.2345 becomes 1235 and -0.5 becomes
     * -500.
     */
    private final float[] samples = {1.2345f, -0.5f, 0f};
    private final Profile profile = new Profile("Ann", "Female", new Date(328000000000L), 160, 55.5f, "felt dizzy");

    private static String xpath(Document doc, String path) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(path, doc);
    }

    private static Document read(String path) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
    }

    private void assertDocument(String path) throws Exception {
        SimpleDateFormat hl7 = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
        // The file name is the local start time as yyyy-MM-dd_HHmmss, a space, the profile name
        // and .xml.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(start) + " Ann.xml", new File(path).getName());
        Document doc = read(path);
        assertEquals("AnnotatedECG", doc.getDocumentElement().getNodeName());
        assertEquals("SN-1", xpath(doc, "/AnnotatedECG/id/@root"));
        // evaluate returns an empty string for a missing attribute as well as an empty one, so
        // this check does not tell them apart.
        assertEquals("", xpath(doc, "/AnnotatedECG/id/@extension"));
        assertEquals("93000", xpath(doc, "/AnnotatedECG/code/@code"));
        assertEquals(hl7.format(start), xpath(doc, "/AnnotatedECG/effectiveTime/low/@value"));
        // The interval is half-open: the low bound is inclusive, the high one exclusive.
        assertEquals("true", xpath(doc, "/AnnotatedECG/effectiveTime/low/@inclusive"));
        assertEquals(hl7.format(end), xpath(doc, "/AnnotatedECG/effectiveTime/high/@value"));
        assertEquals("false", xpath(doc, "/AnnotatedECG/effectiveTime/high/@inclusive"));
        assertEquals("Ann", xpath(doc, "/AnnotatedECG/profile/name"));
        assertEquals("55.5", xpath(doc, "/AnnotatedECG/profile/weight"));
        assertEquals("RHYTHM", xpath(doc, "/AnnotatedECG/component/series/code/@code"));
        String set = "/AnnotatedECG/component/series/component/sequenceSet/component";
        assertEquals("TIME_ABSOLUTE", xpath(doc, set + "[1]/sequence/code/@code"));
        assertEquals(hl7.format(start), xpath(doc, set + "[1]/sequence/value/head/@value"));
        // The increment is the sample period passed in, 0.004 s, which is 250 samples a second.
        assertEquals("0.004", xpath(doc, set + "[1]/sequence/value/increment/@value"));
        assertEquals("MDC_ECG_LEAD_I", xpath(doc, set + "[2]/sequence/code/@code"));
        assertEquals("uV", xpath(doc, set + "[2]/sequence/value/scale/@unit"));
        assertEquals("1235 -500 0", xpath(doc, set + "[2]/sequence/value/digits"));
        // count() is also 0 when the third component is missing altogether.
        assertEquals("0", xpath(doc, "count(" + set + "[3]/sequence/*)"));
    }

    @Test
    public void xstreamExportWritesTheDocument() throws Exception {
        // AnnotatedECG takes an extra 1f before the unit, which FDAXml's constructor does not.
        AnnotatedECG ecg = new AnnotatedECG("SN-1", profile, start, end, "felt dizzy", samples, 0.004f, 1f, Unit.mV);
        String path = ecg.saveToXmlFile(tmp.getRoot().getPath() + File.separator);
        assertDocument(path);
        assertEquals("felt dizzy", xpath(read(path), "/AnnotatedECG/text"));
    }

    @Test
    public void simpleXmlExportWritesTheSameDocument() throws Exception {
        FDAXml xml = new FDAXml("SN-1", profile, start, end, "felt dizzy", samples, 0.004f, Unit.mV);
        String path = xml.saveFile(tmp.getRoot().getPath() + File.separator);
        assertDocument(path);
        assertFalse(new String(Files.readAllBytes(new File(path).toPath())).contains("startDate"));
    }
}
