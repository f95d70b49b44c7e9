/*
 * Checks that Unicode.encode turns a name with file-system characters into printable ASCII that
 * can name a file and decodes back unchanged, and that encoding with false escapes only the
 * illegal characters.
 */
package com.api.applications.boxer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnicodeTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void protocolNameWithFileSystemCharactersBecomesAFileNameAndComesBack() throws Exception
	{
		String name = "Assay 50% A/B: \u00B5m? <x>";
		assertTrue(Unicode.containsIllegalCharacters(name));
		String encoded = Unicode.encode(name);
		assertFalse(Unicode.containsIllegalCharacters(encoded));
		assertTrue(encoded.chars().allMatch(c -> c >= 0x20 && c < 0x7F));
		assertTrue(new File(tmp.getRoot(), encoded + ".xaqp").createNewFile());
		assertEquals(name, Unicode.decode(encoded));
	}

	@Test
	public void encodingOnlyTheIllegalCharactersKeepsOtherLetters()
	{
		// Only '/' is escaped, as % and four hex digits; µ and ° stay; a lone % decodes unchanged.
		assertEquals("\u00B5m%002F\u00B0C", Unicode.encode("\u00B5m/\u00B0C", false));
		assertEquals("100%", Unicode.decode("100%"));
	}
}
