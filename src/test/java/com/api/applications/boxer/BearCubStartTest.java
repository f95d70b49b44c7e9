/*
 * Runs BearCub's main through ImagerStart against a BearCub-type emulator, expecting serial
 * bc00001_simulator and 8 objectives listed in the main window.
 */
package com.api.applications.boxer;

import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;

import org.junit.Test;

public class BearCubStartTest
{
	@Test
	public void mainWindowConnectsToTheEmulatorAndListsItsObjectives() throws Exception
	{
		ImagerStart.assertStarts("Cytell Analyzer", ICSEmulatorCommandEngineForIncell.m_TypeBearCub, "bc00001_simulator", 8, () -> BearCub.main(new String[0]));
	}
}
