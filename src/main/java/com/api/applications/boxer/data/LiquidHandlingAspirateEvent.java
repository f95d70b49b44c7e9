/*
 * Holds the settings of one aspirate step: volume in microlitres, flow rate, delay in seconds and
 * the compound source. The defaults are 50, 50 and 0, with the compound plate selected. cloneEvent
 * copies every field into a new instance, so LiquidHandlingOperation.cloneOperation can duplicate
 * an operation without sharing event objects. A field added here must also be copied there and
 * printed by showInfo.
 */
package com.api.applications.boxer.data;

public class LiquidHandlingAspirateEvent extends LiquidHandlingEvent
{
	private int m_Volume_ul = 50;
	private int m_FlowRate = 50;
	private int m_Delay_sec = 0;	
	
	/**
	 * Plate and bottle selection are stored independently; nothing here keeps them mutually
	 * exclusive.
	 */
	private boolean m_IsCompoundPlateSelected = true;
	private boolean m_IsCompoundBottlSelected = false;
	/**
	 * Null until set; cloneEvent copies this reference into the new instance.
	 */
	private String m_CompoundPlateName = null;
	
	public LiquidHandlingAspirateEvent()
	{
		super(LiquidHandlingEvent.EVENT_NAME_ASPIRATE);
	}
	
	public int getVolume_ul()
	{
		return m_Volume_ul;
	}
	
	public void setVolume_ul(int volume)
	{
		m_Volume_ul = volume;
	}
	
	public int getFlowRate()
	{
		return m_FlowRate;
	}
	
	public void setFlowRate(int flow)
	{
		m_FlowRate = flow;
	}
	
	public int getDelay_sec()
	{
		return m_Delay_sec;
	}
	
	public void setDelay_sec(int delay)
	{
		m_Delay_sec = delay;
	}

	public boolean isCompoundPlateSelected()
	{
		return m_IsCompoundPlateSelected;
	}

	public void setCompoundPlateSelected(boolean state)
	{
		m_IsCompoundPlateSelected = state;
	}
	
	public boolean isCompoundBottlSelected()
	{
		return m_IsCompoundBottlSelected;
	}

	public void setCompoundBottlSelected(boolean state)
	{
		m_IsCompoundBottlSelected = state;
	}
	
	public String getCompoundPlateName()
	{
		return m_CompoundPlateName;
	}

	public void setCompoundPlateName(String name)
	{
		m_CompoundPlateName = name;
	}
	
	public LiquidHandlingEvent cloneEvent()
	{
		LiquidHandlingAspirateEvent clone = new LiquidHandlingAspirateEvent();
		clone.m_Volume_ul = this.m_Volume_ul;
		clone.m_FlowRate = this.m_FlowRate;
		clone.m_Delay_sec = this.m_Delay_sec;
		
		clone.m_IsCompoundPlateSelected = this.m_IsCompoundPlateSelected;
		clone.m_IsCompoundBottlSelected = this.m_IsCompoundBottlSelected;
		clone.m_CompoundPlateName       = this.m_CompoundPlateName;
		return clone;
	}
	
	/**
	 * Writes each field to standard output, one per line.
	 */
	public void showInfo()
	{
		System.out.println("m_Volume_ul               = " + this.m_Volume_ul); 
		System.out.println("m_FlowRate                = " + this.m_FlowRate);
		System.out.println("m_Delay_sec               = " + this.m_Delay_sec);
		System.out.println("m_IsCompoundPlateSelected = " + this.m_IsCompoundPlateSelected);
		System.out.println("m_IsCompoundBottlSelected = " + this.m_IsCompoundBottlSelected);
		System.out.println("m_CompoundPlateName       = " + this.m_CompoundPlateName);
	}
}
