/*
 * Adds nothing to the generic attributes; all defaults come from the GenericFileAttributesModel
 * constructor.
 */
package com.api.image.formats.attributes;

public class OmeFileAttributesModel extends GenericFileAttributesModel implements IOmeFileAttributes {

	// [-------------------------------------------------------------------------------------------------]

	public OmeFileAttributesModel() {

	}

	// [-------------------------------------------------------------------------------------------------------]

}
