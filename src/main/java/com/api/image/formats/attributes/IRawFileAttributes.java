/*
 * Marks raw-format attributes; it adds nothing to the generic contract.
 */
package com.api.image.formats.attributes;

public interface IRawFileAttributes extends IGenericFileAttributes {

	// [------------------------------------------------------------------------------------------]

}
