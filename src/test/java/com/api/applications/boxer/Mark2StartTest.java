/*
 * Runs Mark2's main through ImagerStart against a Mark2-type emulator, expecting serial
 * mk00001_simulator and 14 objectives listed in the main window.
 */
package com.api.applications.boxer;

import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;

import org.junit.Test;

public class Mark2StartTest
{
	@Test
	public void mainWindowConnectsToTheEmulatorAndListsItsObjectives() throws Exception
	{
		ImagerStart.assertStarts("IN Cell Analyzer 2200", ICSEmulatorCommandEngineForIncell.m_TypeMark2, "mk00001_simulator", 14, () -> Mark2.main(new String[0]));
	}
}
