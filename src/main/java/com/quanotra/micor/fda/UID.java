package com.quanotra.micor.fda;

/**
 * An HL7 instance identifier; an empty extension is left out of the XML.
 */
public class UID {
	/**
	 * Both parts are stored as given; nothing here checks them.
	 */
	String root;
	String extension;

	public UID(String root, String extension) {
		this.root = root;
		this.extension = extension;
	}
}
