/*
 * Stores whether liquid handling is available and the initial and current volumes, in microliters,
 * of a wash bottle and a reagent bottle. Every value starts at false or zero and changes only
 * through its setter, which stores the given value as is; nothing here computes a remaining share
 * or keeps the current volume below the initial one.
 */
package com.api.icsconnector.hardware;

public class ICLiquidHandlingEquipment
{
	// Source constants:
	public static final int LIQUID_HANDLING_SOURCE_WASH_BOTTLE = 0;
	/**
	 * Integer codes for the two liquid sources, wash bottle 0 and reagent bottle 1, matching the
	 * two pairs of volume fields.
	 */
	public static final int LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE = 1;
	
	/**
	 * False until setAvailable(true); the volume fields are kept and reported whatever this flag
	 * says.
	 */
	private boolean m_LiquidHandlingAvailable;
	
	/**
	 * Volumes are whole microliters in an int, so 1.5 ml is stored as 1500.
	 */
	private int m_WashBottleInitialVol_ul;
	private int m_WashBottleCurrentVol_ul;
	private int m_ReagentBottleInitialVol_ul;
	private int m_ReagentBottleCurrentVol_ul;

	public ICLiquidHandlingEquipment()
	{
		m_LiquidHandlingAvailable = false;
		
		m_WashBottleInitialVol_ul = 0;
		m_WashBottleCurrentVol_ul = 0;
		m_ReagentBottleInitialVol_ul = 0;
		m_ReagentBottleCurrentVol_ul = 0;
	}

	public int getWashBottleInitialVol_ul()
	{
		return m_WashBottleInitialVol_ul;
	}

	public void setWashBottleInitialVol_ul( int washBottleInitialVol_ul )
	{
		m_WashBottleInitialVol_ul = washBottleInitialVol_ul;
	}

	public int getWashBottleCurrentVol_ul()
	{
		return m_WashBottleCurrentVol_ul;
	}

	public void setWashBottleCurrentVol_ul( int washBottleCurrentVol_ul )
	{
		m_WashBottleCurrentVol_ul = washBottleCurrentVol_ul;
	}

	public int getReagentBottleInitialVol_ul()
	{
		return m_ReagentBottleInitialVol_ul;
	}

	public void setReagentBottleInitialVol_ul( int reagentBottleInitialVol_ul )
	{
		m_ReagentBottleInitialVol_ul = reagentBottleInitialVol_ul;
	}

	public int getReagentBottleCurrentVol_ul()
	{
		return m_ReagentBottleCurrentVol_ul;
	}

	public void setReagentBottleCurrentVol_ul( int reagentBottleCurrentVol_ul )
	{
		m_ReagentBottleCurrentVol_ul = reagentBottleCurrentVol_ul;
	}

	public boolean isAvailable()
	{
		return m_LiquidHandlingAvailable;
	}

	public void setAvailable( boolean liquidHandlingAvailable )
	{
		m_LiquidHandlingAvailable = liquidHandlingAvailable;
	}

	// -------------------------------------------------------------
	public void showInfo()
	{
		System.out.println( "m_WashBottleInitialVol_ul    = "
				+ m_WashBottleInitialVol_ul );
		System.out.println( "m_WashBottleCurrentVol_ul    = "
				+ m_WashBottleCurrentVol_ul );
		System.out.println( "m_ReagentBottleInitialVol_ul = "
				+ m_ReagentBottleInitialVol_ul );
		System.out.println( "m_ReagentBottleCurrentVol_ul = "
				+ m_ReagentBottleCurrentVol_ul );
		System.out.println( "m_LiquidHandlingAvailable    = "
				+ m_LiquidHandlingAvailable );
	}
}
