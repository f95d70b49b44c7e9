package com.api.image.formats.attributes;

/**
 * Interface for all Photoshop PSD Image Resource types.
 */
public interface IPhotoshopFileAttributes {

	// [-------------------------------------------------------------------------------------------]

}
