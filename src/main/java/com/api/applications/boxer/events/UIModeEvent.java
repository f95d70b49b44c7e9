/*
 * Announces a switch of UI mode, with a Boolean true source and no protocol.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.listeners.UIModeListener;

public class UIModeEvent extends ProtocolPropertyEvent 
{
	private UIModeListener.UIMode m_UIMode;
	
	public UIModeEvent (UIModeListener.UIMode mode)
	{
		// A null protocol makes isFromCurrentProtocol() true only when no current protocol exists.
		super (new Boolean(true), null);
		m_UIMode = mode;
	}

	/**
	 * @return the m_UIMode
	 */
	public UIModeListener.UIMode getUIMode() 
	{
		return m_UIMode;
	}

}
