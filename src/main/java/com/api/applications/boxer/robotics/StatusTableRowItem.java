package com.api.applications.boxer.robotics;

import com.api.applications.boxer.robotics.messages.RoboticsMessage;
import com.api.iwl.util.CommonUtil;

/*
 * This is a a status row item definition
 */
public class StatusTableRowItem {
	
	// Type of message
	public static final String INFO_SOURCE_TYPE_NONE = "none";
	/**
	 * Only these two values make getObjectList fill a message column. Any other type leaves both
	 * message columns blank.
	 */
	public static final String INFO_SOURCE_TYPE_Robot = "Robot";
	public static final String INFO_SOURCE_TYPE_Imager = "Imager";
	/**
	 * The pattern gives a four-digit year, month and day separated by dots, then 24-hour time with
	 * milliseconds.
	 */
	public final static String DATE_PATTERN = "yyyy.MM.dd HH:mm:ss.SSS";
	
	// State members
	private String m_InfoSourceType = null;
    private String m_DateString = null;
    private String m_StateDescription = "";
    
    private String m_RoboticsMessage = null;
    
    
    /**
     * Constructor
     * @param infoSourceType
     */
    public StatusTableRowItem(String infoSourceType) {
    	m_InfoSourceType = infoSourceType;
    	// The timestamp is fixed when the row is created, not when a message is set later.
    	m_DateString = CommonUtil.getCurrentDateString(DATE_PATTERN);
    }

    /**
     * Gets the current state description
     */
    private String getStateDescription() {
    	return m_StateDescription;
    }
    
    /**
     * Sets the state description
     */
    public void setStateDescription(String stateDescription) {
    	m_StateDescription = stateDescription;
    }

    /**
     * Gets the source type 
     * @return
     */
    public String getInfoSourceType() {
    	return m_InfoSourceType;
    }
    
    /**
     * Sets the robotics message
     */
    public void setRoboticsMessage(RoboticsMessage roboticsMessage) {
    	// Only the message's display name is stored here, not its SOAP text.
    	m_RoboticsMessage = roboticsMessage.toString();
    }
    
    /**
     * This method returns the proper list of data according to
     * the information source
     * @return
     */
    public Object[] getObjectList() {
    	Object[] objectList = null;
    	
    	// The columns are 0 timestamp, 1 received message, 2 sent message and 3 state description.
    	objectList = new Object[4];
    	
    	objectList[0] = m_DateString;
    	
		// Robot rows fill the received column and Imager rows fill the sent column. Without a
		// message, both columns stay empty.
		if(m_InfoSourceType.equals(INFO_SOURCE_TYPE_Robot) && (m_RoboticsMessage != null)) {
	    	objectList[1] = m_RoboticsMessage; // The receive message column has the description
	    	objectList[2] = "";
		}
    	else if(m_InfoSourceType.equals(INFO_SOURCE_TYPE_Imager) && (m_RoboticsMessage != null)) {
	    	objectList[1] = ""; 
	    	objectList[2] = m_RoboticsMessage; // the send message column has the description
    	}
    	else {
	       	objectList[1] = "";
	    	objectList[2] = "";
    	}
    	
    	objectList[3] = m_StateDescription;
    	
    	return objectList;
    }
}
