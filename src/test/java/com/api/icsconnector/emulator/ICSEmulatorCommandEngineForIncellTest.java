package com.api.icsconnector.emulator;

import static org.junit.Assert.assertEquals;

import com.api.iwl.util.CommonUtil;

import org.junit.Test;

public class ICSEmulatorCommandEngineForIncellTest
{
	/** The IN Cell 2000 lists its polychroic mirrors as the client reads them: count, then names. */
	@Test
	public void boxerPolychroicsAnswerInTheClientsForm()
	{
		String response = new ICSEmulatorCommandEngineForIncell(ICSEmulatorCommandEngineForIncell.m_TypeBoxer).getResponse("GET_POLYCHROICS", "");
		String[] tokens = CommonUtil.getResponseTokens(response, ",;");
		// First token is the count, then that many names: 3,a,b,c gives 4 tokens.
		assertEquals(Integer.parseInt(tokens[0]) + 1, tokens.length);
	}
}
