/*
 * Runs BlueFin's main through ImagerStart against a BlueFin-type emulator, expecting serial
 * bf00001_simulator and 14 objectives listed in the main window.
 */
package com.api.applications.boxer;

import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;

import org.junit.Test;

public class BlueFinStartTest
{
	@Test
	public void mainWindowConnectsToTheEmulatorAndListsItsObjectives() throws Exception
	{
		ImagerStart.assertStarts("IN Cell Analyzer 6500", ICSEmulatorCommandEngineForIncell.m_TypeBlueFin, "bf00001_simulator", 14, () -> BlueFin.main(new String[0]));
	}
}
