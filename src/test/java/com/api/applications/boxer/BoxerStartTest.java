/*
 * Runs Boxer's main through ImagerStart against a Boxer-type emulator, expecting serial
 * bx00001_simulator and 14 objectives listed in the main window.
 */
package com.api.applications.boxer;

import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;

import org.junit.Test;

public class BoxerStartTest
{
	@Test
	public void mainWindowConnectsToTheEmulatorAndListsItsObjectives() throws Exception
	{
		ImagerStart.assertStarts("IN Cell Analyzer 2000", ICSEmulatorCommandEngineForIncell.m_TypeBoxer, "bx00001_simulator", 14, () -> Boxer.main(new String[0]));
	}
}
