package com.api.framework.cmdprocessor;

/**
 * This class defines a CommandRequest that is processed by the CommandProcessor
 * @see com.api.framework.cmdprocessor.CommandProcessor
 */
public class CommandRequest implements Cloneable {

	private int m_UniqueID;
	private int m_CommandID;
	private Object m_CommandObject;
	private static int s_UniqueID = 0;

	/**
	 * Constructor for class
	 * 
	 * @param commandID
	 * @param commandObject
	 */
	public CommandRequest(int commandID, Object commandObject) {
		m_CommandID = commandID;
		m_CommandObject = commandObject;
		// The counter is static and is not synchronized, so IDs come from one sequence across all
		// requests, 0, 1, 2 and so on.
		m_UniqueID = s_UniqueID++;
	}

	/**
	 * Returns a copy of this CommandRequest with the same UniqueID.
	 * 
	 * @return the copy
	 */
	public final Object clone() {
		CommandRequest cloned = new CommandRequest(m_CommandID,	m_CommandObject);
		// The copy keeps the original ID, so CommandProcessor treats it as the same request when
		// it clears the pending slot.
		cloned.m_UniqueID = m_UniqueID;
		return cloned;
	}

	/**
	 * Returns the UniqueID for the CommandRequest object
	 * @return int
	 */
	public int getUniqueID() { 
		return m_UniqueID; 
	}
	
	/**
	 * Returns the CommandID 
	 * @return int
	 */
	public int getCommandID() { 
		return m_CommandID; 
	}
	
	/**
	 * Set the CommandID for the CommandRequest object
	 * 
	 * @param commandID int
	 */
	public void setCommandID(int commandID) {
		m_CommandID = commandID;
	}
	
	/**
	 * Returns the CommandObject
	 */
	public Object getCommandObject() { 
		return m_CommandObject; 
	}
	
	/**
	 * Set the CommandObject for the CommandRequest object
	 * 
	 * @param commandObject Object
	 */
	public void setCommandObject(Object commandObject) {
		m_CommandObject = commandObject;
	}
}
