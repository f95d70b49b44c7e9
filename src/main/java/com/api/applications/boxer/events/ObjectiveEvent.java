/*
 * Tells listeners that a protocol's objective changed. It carries the lens info and a reason that
 * says whether a new objective was chosen or a new correction-collar setting was made.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;

public class ObjectiveEvent extends ProtocolPropertyEvent
{
	public enum Reason
	{
		NEW_OBJECTIVE,
		NEW_SAC_COLLAR
	};
	
	private ObjectiveLensInfo m_Objective = null;
	/**
	 * No default is set here, so the reason is whatever the caller passed, including null.
	 */
	private Reason m_Reason;
	
	
	public ObjectiveEvent (Object source, AcquisitionProtocol protocol, ObjectiveLensInfo objective, Reason reason)
	{
		super (source, protocol);
		m_Objective = objective;
		m_Reason    = reason;
	}

	/**
	 * @return the m_Objective
	 */
	public ObjectiveLensInfo getObjectiveLensInfo() 
	{
		return m_Objective;
	}

	/**
	 * @return the m_Reason
	 */
	public Reason getReason() 
	{
		return m_Reason;
	}

}
