/*
 * A mutable event holding an int id, an optional value and an optional description. Each
 * constructor sets any field it does not receive to null. showInfo prints all three fields.
 */
package com.api.applications.boxer.events;

public class FlatFieldCorrectionRefreshEvent {
	
	/**
	 * The only id defined; the constructors accept any int without checking.
	 */
	public static final int EID_FFC_REFRESHED = 0;
	  
	private final int m_EventID;
	/**
	 * Unlike the id, value and description can be changed after construction, and every holder of
	 * the same event sees the change.
	 */
	private Object m_Value;
	private String m_Description;

	public FlatFieldCorrectionRefreshEvent(int eventID) {
		super();
	  
		m_EventID = eventID;
		m_Value = null;
		m_Description = null;
	}

	public FlatFieldCorrectionRefreshEvent(int eventID, Object value) {
		  super();
		  m_EventID = eventID;
		  m_Value = value;
		  m_Description = null;
	}	
	  
	public FlatFieldCorrectionRefreshEvent(int eventID, Object value, String description) {
		  super();
		  m_EventID = eventID;
		  m_Value = value;
		  m_Description = description;
	}
  
	public int getEventID() { return m_EventID; }
	public Object getValue(){ return m_Value; }
	public void setValue(Object value) { m_Value = value;}	
	public String getDescription(){ return m_Description; }
	public void setDescription(String description){m_Description = description;}      
	
	/**
	 * Writes to standard output, one line per field.
	 */
	public void showInfo(){         
		System.out.println(" m_EventID                  = " + m_EventID);
	    System.out.println(" m_Value                    = " + m_Value);
	    System.out.println(" m_Description              = " + m_Description);	    
	}	
 
}
