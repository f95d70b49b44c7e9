package com.api.applications.boxer.config.devicemanager;

/**
 * Encapsulates a Device for display in a list.
 *
 */
public class DeviceWrapper {
	/**
	 * May be null. equals and toString have to allow for that.
	 */
	IDevice m_Device;
	
	public DeviceWrapper(IDevice device) {
		m_Device = device;
	}
	
	
	/**
	 * toString() method will place three spaces at the beginning of the text
	 * to offset the device from the list headers.
	 */
	public String toString() {
		// The three leading spaces are part of the display text, so code that matches on this
		// string has to allow for them. A null device is shown as "null".
		return "   " + String.valueOf(m_Device);
		
	}
	
	public IDevice getDevice() {
		return m_Device;
	}
	
	public void setDevice(IDevice device) {
		m_Device = device;
	}
	
	/**
	 * Equality goes by the wrapped device only. No hashCode is defined next to it, so wrappers
	 * that are equal may still hash differently.
	 */
	public boolean equals(Object o) {
		//if you are not an instance of DeviceWrapper Class
		//there is no way you could ever be equal to 'this'
		if(o!=null && o instanceof DeviceWrapper) {
			
			//if we got here we know that the input param
			//is an object and is of type DeviceWrapper
			//now just compare the enwrapped Device objects
			//of course be careful not to get null references
			if(m_Device==null)
				return (m_Device == ((DeviceWrapper)o).getDevice());
			
			else
				return m_Device.equals(((DeviceWrapper)o).getDevice());
			
		}
		return false;
	}
	
}
