/*
 * Pairs an accepted flag with a text reason for denial, and both constructors set them through the
 * public setters.
 */
package com.api.framework.actions;

public class ActionAcceptanceResult 
{
	private boolean		m_IsAccepted;
	private String		m_DeniedReason;
	
	/**
	 * Starts as not accepted with no reason.
	 */
	public ActionAcceptanceResult()
	{
		setAcceptable(false);
		setDeniedReason(null);
	}
	
	public ActionAcceptanceResult(boolean isAcceptable, String deniedMessage)
	{
		setAcceptable(isAcceptable);
		setDeniedReason(deniedMessage);
	}

	public boolean isAcceptable() 
	{
		return m_IsAccepted;
	}

	public void setAcceptable(boolean isAcceptable) 
	{
		m_IsAccepted = isAcceptable;
	}

	public String getDeniedReason() 
	{
		return m_DeniedReason;
	}

	public void setDeniedReason(String deniedReason) 
	{
		m_DeniedReason = deniedReason;
	}
}
