/*
 * Holds the outcome of an action as a success flag plus an optional failure reason. The
 * no-argument constructor starts unsuccessful with a null reason, and both values can be changed
 * later through the setters.
 */
package com.api.icsconnector.data.result;

public class ActionResult
{
	private boolean m_IsSuccessful;
	private String m_FailedReason;

	public ActionResult()
	{
		setSuccessful(false);
		setFailedReason(null);
	}

	public ActionResult(boolean successful, String failedReason)
	{
		setSuccessful(successful);
		setFailedReason(failedReason);
	}

	public boolean isSuccessful()
	{
		return m_IsSuccessful;
	}

	public void setSuccessful(boolean isSuccessful)
	{
		m_IsSuccessful = isSuccessful;
	}

	public String getFailedReason()
	{
		return m_FailedReason;
	}

	public void setFailedReason(String failedReason)
	{
		m_FailedReason = failedReason;
	}

}
