/*
 * Splits an IN Cell-style image name into well, field, channel, Z index, channel index and suffix,
 * and rejects a name without the parenthesised part.
 */
package com.api.image.formats.tiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The first step of the IncellTiffFilename tool: a scan image name split into its parts.
 */
public class IncellTiffFilenameTest
{
	@Test
	public void splitsWellFieldChannelZAndChannelIndex()
	{
		// Traced: "B - 2" before the parenthesis is the well, fld 3 the field, wv "DAPI - DAPI"
		// the channel label, z 2 the Z index, wix 1 the channel index, and tif the suffix.
		IncellTiffFilename name = new IncellTiffFilename("B - 2(fld 3 wv DAPI - DAPI z 2 wix 1).tif");

		assertTrue(name.isValid());
		assertEquals("B - 2", name.getWellIndexLabel());
		assertEquals(3, name.getFieldIndex());
		assertEquals("DAPI - DAPI", name.getChannelLabel());
		assertEquals(2, name.getZIndex());
		assertEquals(1, name.getChannelIndex());
		assertEquals("tif", name.getSuffix());
	}

	@Test
	public void nameWithoutParenthesesIsNotValid()
	{
		// A name with no parentheses has no part to split, so it is not valid.
		assertFalse(new IncellTiffFilename("plain_image.tif").isValid());
	}
}
