/*
 * Lists the kinds of identity document a capture can be, each with a stored key and a readable
 * label, and maps a stored key back to its constant.
 */
package com.qualevik.daonlab.model.picture_doc_data;

public enum DocumentType {
	PASSPORT("PASSPORT", "Passport"), ID_CARD("ID_CARD", "Id card"), DRIVING_LICENSE("DRIVING_LICENSE", "Driving license"), OTHER("OTHER", "Other");
	
	private String name;
	private String displayName;
	
	private DocumentType(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Compares the input with each key ignoring case, so "passport" gives PASSPORT; null input or
	 * an unknown key gives null.
	 */
	public static DocumentType fromString(String name) {
		if (name != null) {
			for (DocumentType documentType : DocumentType.values()) {
				if (name.equalsIgnoreCase(documentType.getName())) {
					 return documentType;
				}
			}
		}

		return null;
	}
}
