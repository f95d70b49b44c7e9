package com.api.framework.jniwrapper.win32.structures;

import static org.junit.Assert.assertEquals;

import com.jniwrapper.UInt8;

import org.junit.Test;

public class ASTATTest
{
	@Test
	public void cloneCopiesTheAdapterStatusIntoAnIndependentStructure()
	{
		ASTAT astat = new ASTAT();
		((UInt8) astat.adapt.adapter_address.getElement(5)).setValue(0xAB);
		astat.adapt.name_count.setValue(3);
		ASTAT copy = (ASTAT) astat.clone();
		astat.adapt.clear();
		assertEquals(0xAB, ((UInt8) copy.adapt.adapter_address.getElement(5)).getValue());
		assertEquals(3, copy.adapt.name_count.getValue());
	}
}
