/*
 * Holds an HL7 coded value that Simple XML writes as up to four attributes of one element.
 */
package com.quanotra.micor.fda_sample;

import org.simpleframework.xml.Attribute;

/**
 * An HL7 coded value; each null part is left out.
 */
public class CodeElement {
    /**
     * With required = false, Simple XML leaves the attribute out when the field is null.
     */
    @Attribute(required = false)
    String code;
    @Attribute(required = false)
    String codeSystem;
    @Attribute(required = false)
    String codeSystemName;
    @Attribute(required = false)
    String displayName;

    public CodeElement(String code, String codeSystem, String codeSystemName, String displayName) {
        this.code = code;
        this.codeSystem = codeSystem;
        this.codeSystemName = codeSystemName;
        this.displayName = displayName;
    }
}
