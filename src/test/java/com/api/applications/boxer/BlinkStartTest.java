/*
 * Runs Blink's main through ImagerStart against a Blink-type emulator, expecting serial
 * bk00001_simulator and 14 objectives listed in the main window.
 */
package com.api.applications.boxer;

import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;

import org.junit.Test;

public class BlinkStartTest
{
	@Test
	public void mainWindowConnectsToTheEmulatorAndListsItsObjectives() throws Exception
	{
		ImagerStart.assertStarts("IN Cell Analyzer 6000", ICSEmulatorCommandEngineForIncell.m_TypeBlink, "bk00001_simulator", 14, () -> Blink.main(new String[0]));
	}
}
