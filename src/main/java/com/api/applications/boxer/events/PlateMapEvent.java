/*
 * Notifies listeners that part of a protocol's plate map changed. The Reason value tells them
 * which setting moved, so they can refresh only what depends on it.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;

public class PlateMapEvent extends ProtocolPropertyEvent 
{
	/**
	 * Listeners switch on these constants. Adding one means checking every switch that handles
	 * this enum.
	 */
	public enum Reason
	{
		NEW_TIME_SCHEDULE,
		NEW_ACQUISITION_MODE,
		NEW_CONTROL_MAP,
		NEW_ACQUISITION_MAP,
		EXCLUDES_CHANGED,
		NEW_FIELD_OFFSETS,
		NEW_FIELD_OFFSETS_SET,
		NUMBER_OF_FIELDS_CHANGED, 
        NUMBER_OF_FIELD_ROWS_OR_COLUMNS_CHANGED,
        FIELD_SPACING_OVERLAP_CHANGED,
		FIELD_SPACING_X_CHANGED,
		FIELD_SPACING_Y_CHANGED,
		FIELD_SHIFT_CHANGED,
		FIELD_SPACING_MODE_CHANGED,
		FIELD_ACQUISITION_PATTERN_CHANGED,
		FIELD_EXCLUSION_SIZE_CHANGED,
		FIELD_EXCLUSION_TYPE_CHANGED,
                ALLOW_FIELD_SELECTION_CHANGED
	}
	
	private Reason m_Reason;
	
	public PlateMapEvent (Object source, AcquisitionProtocol protocol, Reason reason)
	{
		super (source, protocol);
		m_Reason = reason;
		
	}

	/**
	 * @return the m_Reason
	 */
	public Reason getReason() 
	{
		return m_Reason;
	}
	
	/*
	 * @see com.api.applications.boxer.events.ProtocolPropertyEvent#isFromCurrentProtocol()
	 */
	@Override
	public boolean isFromCurrentProtocol()
	{
		// Compares identity, not equality. It returns true only when this protocol is the same
		// object the config currently holds, so an event created before another protocol was
		// loaded reports false.
		return m_Protocol == ProtocolConfig.getCurrentProtocol ();
	}

}
