/*
 * Declares two ways to fill a byte buffer for a domain object: a plain one, and one that goes
 * through an encoder and plane index.
 */
package com.api.image.processing.readers;

import com.api.image.processing.dataprocessors.IDataEncoder;

public interface IDataReader
{
	// -----------------------------------------------------------------------------------
	boolean getDataAtDomain(Object dataBlockDomain,
							byte buffer[]);

	// -----------------------------------------------------------------------------------
	boolean getDataAtDomain(Object dataBlockDomain,
							IDataEncoder dataEncoder,
							int planeIndex,
							byte buffer[]);

}
