/*
 * Holds the settings of one dispense step: volume, flow rate, delay, dispense height, contact
 * dispensing, mixing cycles and volume, and an off-center flag. The height reported to callers is
 * not always the stored value. Without contact dispensing it is derived from the plate of the
 * current ProtocolConfig protocol, when that protocol's device is a Plate. cloneEvent copies every
 * field, so operations can be duplicated independently.
 */
package com.api.applications.boxer.data;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;

public class LiquidHandlingDispenseEvent extends LiquidHandlingEvent
{	
	private int m_Volume_ul = 10;
	private int m_FlowRate = 50;
	private int m_Delay_sec = 0;	
	
	private int m_DispenseHeight_MM = 0;
	private boolean m_IsContactDispensingSelected = false;
	private boolean m_IsMixingSelected = false;
	
	private int m_MixingCycles = 3;
	private boolean m_ApplyOffCenter = false;
	
	private int m_MixingVolume = 10;
	
	public LiquidHandlingDispenseEvent()
	{
		super(LiquidHandlingEvent.EVENT_NAME_DISPENSE);
	}
	
	/**
	 * Each field must be listed here; one left out would take its default value in the copy.
	 */
	public LiquidHandlingEvent cloneEvent()
	{
		LiquidHandlingDispenseEvent clone = new LiquidHandlingDispenseEvent();
		clone.m_Volume_ul = this.m_Volume_ul;
		clone.m_FlowRate  = this.m_FlowRate;
		clone.m_Delay_sec = this.m_Delay_sec;
		
		clone.m_DispenseHeight_MM = this.m_DispenseHeight_MM;
		clone.m_IsContactDispensingSelected = this.m_IsContactDispensingSelected;
		clone.m_ApplyOffCenter = this.m_ApplyOffCenter;
		clone.m_IsMixingSelected = this.m_IsMixingSelected;
		clone.m_MixingCycles = this.m_MixingCycles;
		clone.m_MixingVolume = this.m_MixingVolume;
		return clone;
	}

	public int getDelay_sec()
	{
		return m_Delay_sec;
	}

	/**
	 * The stored height applies only when contact dispensing is selected or no plate depth can be
	 * derived. For a non-contact dispense on a plate protocol, setDispenseHeight_MM therefore has
	 * no visible effect.
	 */
	public int getDispenseHeight_MM()
	{
		if(!this.isContactDispensingSelected())
		{
			int wellBasedDepth = this._getDefaultDispenseDepthWithoutContact_MM();
			if(wellBasedDepth != -1)
				return wellBasedDepth;
		}
		return m_DispenseHeight_MM;
	}
	
	public int getFlowRate()
	{
		return m_FlowRate;
	}

	public int getMixingCycles()
	{
		return m_MixingCycles;
	}
	
	public int getMixingVolume_ul()
	{
		return m_MixingVolume;
	}
	
	public int getVolume_ul()
	{
		return m_Volume_ul;
	}
	
	public boolean isContactDispensingSelected()
	{
		return m_IsContactDispensingSelected;
	}
	
	public boolean isMixingSelected()
	{
		return m_IsMixingSelected;
	}

	public void setApplyOffCenter(boolean m_ApplyOffCenter)
	{
		this.m_ApplyOffCenter = m_ApplyOffCenter;
	}
	
	public void setContactDispensingSelected(boolean state)
	{
		m_IsContactDispensingSelected = state;
	}
	
	public void setDelay_sec(int delay)
	{
		m_Delay_sec = delay;
	}

	public void setDispenseHeight_MM(int m_DispenseHeight_MM)
	{
		this.m_DispenseHeight_MM = m_DispenseHeight_MM;
	}

	public void setFlowRate(int flow)
	{
		m_FlowRate = flow;
	}

	public void setMixingCycles(int m_MixingCycles)
	{
		this.m_MixingCycles = m_MixingCycles;
	}

	public void setMixingVolume_ul(int m_MixingVolume)
	{
		this.m_MixingVolume = m_MixingVolume;
	}
	
	public void setMixingSelected(boolean state)
	{
		m_IsMixingSelected = state;
	}
	
	public void setVolume_ul(int volume)
	{
		m_Volume_ul = volume;
	}

	public boolean shouldApplyOffCenter()
	{
		return m_ApplyOffCenter;
	}
	
	/**
	 * Returns -1 when there is no current protocol or its device is not a Plate, which tells
	 * getDispenseHeight_MM to use the stored height.
	 */
	private int _getDefaultDispenseDepthWithoutContact_MM()
	{
		int wellBasedDepth = -1;
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		if(currentProtocol != null)
		{
			IDevice device = currentProtocol.getDevice();
			if(device != null && device instanceof Plate)
			{
				Plate plate = (Plate)currentProtocol.getDevice();
				// Plate height minus bottom thickness (micrometres converted to mm), minus bottom
				// height, minus a further 1 mm, rounded to whole millimetres: for example, 14.35 -
				// 0.17 - 2.5 - 1.0 = 10.68, which rounds to 11.
				wellBasedDepth = Math.round(
						(float)(plate.getPlateHeight_mm() 
						    - plate.getBottomThickness_um()/1000.00
						    - plate.getBottomHeight_mm() - 1.00));
			}
		}
		return wellBasedDepth;
	}
	
	/**
	 * Prints the stored height, not the derived value that getDispenseHeight_MM may return.
	 */
	public void showInfo()
	{
		System.out.println("m_Volume_ul                   = " + this.m_Volume_ul); 
		System.out.println("m_FlowRate                    = " + this.m_FlowRate);
		System.out.println("m_Delay_sec                   = " + this.m_Delay_sec);
		System.out.println("m_DispenseHeight_MM           = " + this.m_DispenseHeight_MM);
		System.out.println("m_IsContactDispensingSelected = " + this.m_IsContactDispensingSelected);
		System.out.println("m_IsMixingSelected            = " + this.m_IsMixingSelected);
		System.out.println("m_MixingCycles                = " + this.m_MixingCycles);
		System.out.println("m_MixingVolume                = " + this.m_MixingVolume);
		System.out.println("m_ApplyOffCenter              = " + this.m_ApplyOffCenter);
	}
}
