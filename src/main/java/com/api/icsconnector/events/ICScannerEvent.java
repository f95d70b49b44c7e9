/*
 * Describes a change in scanner state for ICScannerListener implementations. It holds an event ID
 * taken from the EID constants, fixed at construction, plus an optional source object and a
 * payload whose meaning depends on the ID. Three constructors let senders omit the source or
 * payload, which then stay null. Excitation and emission filter names are attached through setters
 * after construction, since no constructor accepts them.
 */
package com.api.icsconnector.events;

public class ICScannerEvent {
	
	/**
	 * IDs run consecutively from 0 through 0x10 (16), giving 17 distinct event kinds.
	 */
	public final static int EID_CAMERA_POSITION_CHANGED             = 0x00000000;
	public final static int EID_LAMP_STATUS_CHANGED                 = 0x00000001;
	public final static int EID_SCAN_GETREADYTIME_INFO_RECEIVED     = 0x00000002;
	public final static int EID_OBJECTIVE_CHANGED                   = 0x00000003;
	public final static int EID_POLYCHROIC_MIRROR_CHANGED           = 0x00000004;
	public final static int EID_PLATE_HEATER_STATUS_CHANGED         = 0x00000005;
	public final static int EID_PLATE_HEATER_TIME_ON_CHANGED        = 0x00000006;
	public final static int EID_CO2_STATUS_CHANGED                  = 0x00000007;
	public final static int EID_FILTER_SET_CHANGED                  = 0x00000008;
	public final static int EID_BINNING_SET                         = 0x00000009;
	public final static int EID_OBJECTIVE_CORRECTION_COLLAR_CHANGED = 0x0000000a;
	public final static int EID_LIQUID_HANDLING_VALUE_CHANGED       = 0x0000000b;
	public final static int EID_LASER_POWER_CHANGED                 = 0x0000000c;
	public final static int EID_EXPOSURE_SET                        = 0x0000000d;
	public final static int EID_SHUTTER_ROWS_SET                    = 0x0000000e;
	public final static int EID_LOAD_STATUS_CHANGED                 = 0x0000000f;
	public final static int EID_EDGE_CONFOCAL_MODE_SET              = 0x00000010;

	
	
	//--------------------------------------------------
	// Member variables
	//--------------------------------------------------	
	private Object         m_SourceObject   = null;
	/**
	 * Final and without a default, so every constructor must assign it; the other fields may
	 * remain null.
	 */
	private final int            m_EventID;
	private Object         m_Value          = null;
	private String         m_ExFilterName   = null;
	private String         m_EmFilterName   = null;

	public ICScannerEvent (int eventID) {
		m_EventID       = eventID;		
	}
	
	/**
	 * The value stays null with this constructor.
	 */
	public ICScannerEvent (int eventID, Object sourceObject) {
		m_EventID       = eventID;
		m_SourceObject  = sourceObject;
	}
	
	
	
	public ICScannerEvent (int eventID, Object sourceObject, Object value) {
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

	
	public String getExFilterName () {
		return m_ExFilterName;
	}
	public void setExFilterName (String ex) {
		m_ExFilterName = ex;
	}

	public String getEmFilterName () {
		return m_EmFilterName;
	}
	public void setEmFilterName (String em) {
		m_EmFilterName = em;
	}
	
	/**
	 * Prints only the source, ID and value; the filter names are not included.
	 */
	public void showInfo () {
		System.out.println(" m_SourceObject = " + m_SourceObject);
		System.out.println(" m_EventID      = " + m_EventID);
		System.out.println(" m_Value        = " + m_Value);
	}
}
