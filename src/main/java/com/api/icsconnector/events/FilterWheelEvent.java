/*
 * Carries a filter wheel notification to FilterWheelEventListener implementations. It holds an
 * event ID taken from the EID constants and an optional source and payload, which can only be set
 * through the constructor. It also holds three mutable names (a user-defined wavelength, an
 * excitation filter and an emission filter) that are filled in afterwards through setters. Because
 * those names are not constructor arguments, a sender must call the setters before dispatching, or
 * listeners read null.
 */
package com.api.icsconnector.events;

public class FilterWheelEvent {
	
	public final static int EID_NEW_FILTER_SELECTED                 = 0x00000000;
	public final static int EID_USER_DEFINED_WAVELENGTH_CREATED     = 0x00000001;
	public final static int EID_USER_DEFINED_WAVELENGTH_DELETED     = 0x00000002;
	public final static int EID_USER_DEFINED_WAVELENGTH_MOIDFIED    = 0x00000003;
	
	
	//--------------------------------------------------
	// Member variables
	//--------------------------------------------------	
	private Object         m_SourceObject   = null;
	private int            m_EventID        = 0x00000000;
	private Object         m_Value          = null;
	/**
	 * Stays null unless setUserDefinedWavelengthName is called.
	 */
	private String         m_UserDefinedWavelengthName = null;
	private String         m_ExFilterName   = null;
	private String         m_EmFilterName   = null;
	
	
	
	/**
	 * Leaves the source object and value null; only the ID is set.
	 */
	public FilterWheelEvent (int eventID) {
		m_EventID       = eventID;		
	}
	
	public FilterWheelEvent (int eventID, Object sourceObject, Object value) {
		m_EventID       = eventID;
		m_SourceObject  = sourceObject;
		m_Value         = value;
	}
	
	public Object getSourceObject () {
		return m_SourceObject;
	}	

	public int getEventID () {
		return m_EventID;
	}

	public Object getValue () {
		return m_Value;
	}
	
	public String getUserDefinedWavelengthName () {
		return m_UserDefinedWavelengthName;
	}
	public void setUserDefinedWavelengthName (String name) {
		m_UserDefinedWavelengthName = name;
	}
	
	public String getExFilterName () {
		return m_ExFilterName;
	}
	public void setExFilterName (String exFilterName) {
		m_ExFilterName = exFilterName;
	}
	
	public String getEmFilterName () {
		return m_EmFilterName;
	}
	public void setEmFilterName (String emFilterName) {
		m_EmFilterName = emFilterName;
	}
	
	/**
	 * Dumps every field to standard output for debugging; null fields print as "null".
	 */
	public void showInfo () {
		System.out.println (" m_SourceObject              = " + m_SourceObject);
		System.out.println (" m_EventID                   = " + m_EventID);
		System.out.println (" m_Value                     = " + m_Value);
		System.out.println (" m_UserDefinedWavelengthName = " + m_UserDefinedWavelengthName);
		System.out.println (" m_ExFilterName              = " + m_ExFilterName);
		System.out.println (" m_EmFilterName              = " + m_EmFilterName);
	}
}
