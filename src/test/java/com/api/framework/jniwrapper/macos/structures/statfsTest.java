/*
 * Sets a scalar, a signed field to -1 and one element in each of two arrays, then expects clear to
 * zero all of them, as a reused structure needs.
 */
package com.api.framework.jniwrapper.macos.structures;

import static org.junit.Assert.assertEquals;

import com.jniwrapper.Char;
import com.jniwrapper.UInt32;

import org.junit.Test;

public class statfsTest
{
	@Test
	public void clearZeroesFieldsAndArraysOfAReusedStructure()
	{
		statfs sf = new statfs();
		sf.f_bsize.setValue(4096);
		sf.f_fsid.setValue(-1);
		((Char) sf.f_mntonname.getElement(89)).setValue('x');
		((UInt32) sf.f_reserved4.getElement(3)).setValue(7);
		sf.clear();
		assertEquals(0, sf.f_bsize.getValue());
		assertEquals(0, sf.f_fsid.getValue());
		assertEquals(0, ((Char) sf.f_mntonname.getElement(89)).getValue());
		assertEquals(0, ((UInt32) sf.f_reserved4.getElement(3)).getValue());
	}
}
