package com.quanotra.micor.fda;

/**
 * An HL7 coded value; each empty part is left out of the XML.
 */
public class Code {
	String code;
	String codeSystem;
	String codeSystemName;
	String displayName;

	/**
	 * Parts are kept as given; a part not wanted is passed as null.
	 */
	public Code(String code, String codeSystem, String codeSystemName, String displayName) {
		this.code = code;
		this.codeSystem = codeSystem;
		this.codeSystemName = codeSystemName;
		this.displayName = displayName;
	}
}
