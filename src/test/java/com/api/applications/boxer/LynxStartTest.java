/*
 * Runs Lynx's main through ImagerStart against a Lynx-type emulator, expecting serial
 * lx00001_simulator and only 2 objectives listed in the main window.
 */
package com.api.applications.boxer;

import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;

import org.junit.Test;

public class LynxStartTest
{
	@Test
	public void mainWindowConnectsToTheEmulatorAndListsItsObjectives() throws Exception
	{
		ImagerStart.assertStarts("Cytell Utility", ICSEmulatorCommandEngineForIncell.m_TypeLynx, "lx00001_simulator", 2, () -> Lynx.main(new String[0]));
	}
}
