/*
 * Runs Mahi's main through ImagerStart against a Mahi-type emulator, expecting serial
 * mh00001_simulator and 14 objectives listed in the main window.
 */
package com.api.applications.boxer;

import com.api.icsconnector.emulator.ICSEmulatorCommandEngineForIncell;

import org.junit.Test;

public class MahiStartTest
{
	@Test
	public void mainWindowConnectsToTheEmulatorAndListsItsObjectives() throws Exception
	{
		ImagerStart.assertStarts("IN Cell Analyzer 2500", ICSEmulatorCommandEngineForIncell.m_TypeMahi, "mh00001_simulator", 14, () -> Mahi.main(new String[0]));
	}
}
