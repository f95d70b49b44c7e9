/*
 * Tracks whether the door is open and whether load status is supported at all; both are plain
 * flags set from outside and printed by showInfo.
 */
package com.api.icsconnector.hardware;

public class ICLoadStatus
{
	private boolean m_IsDoorOpen;
	private boolean m_IsLoadStatusSupported;
	
	public ICLoadStatus()
	{
		m_IsDoorOpen = false;
		// Support is assumed until set false, while the door starts closed, so a fresh object
		// reports a supported, closed door.
		m_IsLoadStatusSupported = true;
	}
	
	public boolean isDoorOpen()
	{
		return m_IsDoorOpen;
	}

	public void setIsDoorOpen( boolean isDoorOpen )
	{
		m_IsDoorOpen = isDoorOpen;
	}
	
	public boolean isLoadStatusSupported()
	{
		return m_IsLoadStatusSupported;
	}

	public void setIsLoadStatusSupported( boolean isLoadStatusSupported )
	{
		m_IsLoadStatusSupported = isLoadStatusSupported;
	}
	
	// -------------------------------------------------------------
	public void showInfo()
	{
		System.out.println( "\n---------------- Load Status Info ----------------------" );
		System.out.println( "m_IsDoorOpen              = " + m_IsDoorOpen );
		System.out.println( "m_IsLoadStatusSupported   = " + m_IsLoadStatusSupported );
	}
}
