/*
 * Checks that a newly built SystemInfo reports fixed memory figures: zero percent in use,
 * 1073741824 bytes (1024 MB) physical available and free, and zero virtual.
 */
package com.api.framework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemInfoTest
{
	@Test
	public void withoutNativeBridgeMemoryFiguresKeepTheirDefaults()
	{
		SystemInfo info = new SystemInfo();
		assertEquals(0, info.getPercentMemoryInUse());
		assertEquals(1073741824L, info.getAvailablePhysicalMemory());
		assertEquals(1024, info.getAvailablePhysicalMemoryMB());
		assertEquals(1073741824L, info.getFreePhysicalMemory());
		assertEquals(0, info.getAvailableVirtualMemory());
	}
}
