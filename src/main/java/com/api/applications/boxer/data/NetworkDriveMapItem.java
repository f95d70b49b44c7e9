/*
 * Plain holder pairing a local and a remote path string with a connected flag. It stores only what
 * callers set and performs no mapping or connection itself; showInfo prints the three fields to
 * standard output.
 */
package com.api.applications.boxer.data;

public class NetworkDriveMapItem
{
	private boolean m_IsConnected = false;
	private String m_Local = null;
	private String m_Remote = null;
	
	public boolean isConnected()
	{
		return m_IsConnected;
	}
	
	public void setConnected(boolean connected)
	{
		m_IsConnected = connected;
	}
	
	public String getLocal()
	{
		return m_Local;
	}
	
	public void setLocal(String local)
	{
		m_Local = local;
	}
	
	public String getRemote()
	{
		return m_Remote;
	}
	
	public void setRemote(String remote)
	{
		m_Remote = remote;
	}
	
	public void showInfo()
	{
		System.out.println("m_IsConnected = " + this.m_IsConnected);
		System.out.println("m_Local       = " + this.m_Local);
		System.out.println("m_Remote      = " + this.m_Remote);
	}
}
