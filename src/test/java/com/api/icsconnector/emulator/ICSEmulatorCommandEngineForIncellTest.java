package com.api.icsconnector.emulator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The IN Cell 2000 engine's polychroic list in the form the client (ICCommands.getPolychroicsPositionList)
 * parses: the count, then one name per mirror, comma separated.
 */
public class ICSEmulatorCommandEngineForIncellTest
{
	@Test
	public void boxerPolychroicListStartsWithTheMirrorCount()
	{
		ICSEmulatorCommandEngineForIncell engine = new ICSEmulatorCommandEngineForIncell(ICSEmulatorCommandEngineForIncell.m_TypeBoxer);
		String[] tokens = engine.getResponse("GET_POLYCHROICS", "").split(",");
		assertEquals(tokens.length - 1, Integer.parseInt(tokens[0]));
	}
}
