package com.quanotra.micor.fda_sample;

import org.simpleframework.xml.Attribute;

/**
 * An HL7 instance identifier; a null extension is left out.
 */
public class IDElement {
    /**
     * Required: Simple fails to write this element while root is null.
     */
    @Attribute
    String root;
    @Attribute(required = false)
    String extension;

    public IDElement(String root, String extension) {
        this.root = root;
        this.extension = extension;
    }
}
