package com.api.image.formats.attributes;

/**
 * Interface for OME image format specific file attributes.
 */
public interface IOmeFileAttributes extends IGenericFileAttributes {

    // [-------------------------------------------------------------------------------------------------------]

}
