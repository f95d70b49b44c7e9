/*
 * Adds to the 4D shape a fixed table of 15 channel on/off flags and maps between raw channel
 * numbers and positions among the enabled channels.
 */
package com.api.framework.geometry;

public class Shape5D extends Shape4D
{
	public static final int DISABLED_CHANNEL = -1;
	
	private final boolean[] m_IsChannelEnabled;
	
	
	/*
	 * Constructor
	 */
	public Shape5D( boolean[] isChannelEnabled )
	{
		super();
		
		// The table is always 15 long: extra input flags are ignored, missing ones stay false, and
		// the caller's array is copied element by element rather than kept.
		m_IsChannelEnabled = new boolean[ 15 ];
		for( int i = 0; i < 15; i++ ) m_IsChannelEnabled[i] = false;
		final int arraysize = ( 15 < isChannelEnabled.length ) ? 15 : isChannelEnabled.length;
		for( int i = 0; i < arraysize; i++ )
			m_IsChannelEnabled[i] = isChannelEnabled[i];
	}
	
	
	/*
	 * Method: getNumEnabledChannels
	 */
	public int getNumEnabledChannels()
	{
		int count = 0;
		for( int i = 0; i < 15; i++ )
			if( m_IsChannelEnabled[i] ) count++;
		return count;
	}


	/*
	 * Method: getMaxEnabledChannel
	 */
	public int getMaxEnabledChannel()
	{
		int num = DISABLED_CHANNEL;
		for( int i = 0; i < 15; i++ ) {
			if( m_IsChannelEnabled[i] ) num = i;
		}
		return num;
	}


	/*
	 * Method: getEnabledImageChannelIndex
	 */
	public int getEnabledImageChannelIndex( int enabledIndex )
	{
		// Returns the raw channel holding the given rank among enabled channels, e.g. enabled
		// {1,4,7} and enabledIndex 1 give 4; a rank past the last enabled channel gives -1.
		int index = DISABLED_CHANNEL;
		int c = 0;
		for( int i = 0; i < 15; i++ ) {
			if( m_IsChannelEnabled[i] ) {
				if( c == enabledIndex ) {
					index = i;
					break;
				}
				c++;
			}
		}
		return index;
	}


	/*
	 * Method: getEnabledIndexFromChannelIndex
	 */
	public int getEnabledIndexFromChannelIndex( int channelIndex )
	{
		int enabledIndex = DISABLED_CHANNEL;
		int index = DISABLED_CHANNEL;
		// Inverse of the rank lookup: starting from -1 and counting enabled channels up to
		// channelIndex inclusive, enabled {0,2,3} and channelIndex 3 give 2. Only the upper bound
		// is checked, so a negative channelIndex throws ArrayIndexOutOfBoundsException.
		if( channelIndex < 15 && m_IsChannelEnabled[channelIndex] ) {
			for( int i = 0; (i <= channelIndex) && (i < 15); i++ ) {
				if( m_IsChannelEnabled[i] ) index++;
			}
			enabledIndex = index;
		}
		return enabledIndex;
	}


	/*
	 * Method: getChannelEnabledArray
	 */
	public boolean[] getChannelEnabledArray()
	{
		// A clone is returned, so callers cannot change the table through it.
		return m_IsChannelEnabled.clone();
	}
	
	
	/*
	 * Method: isChannelEnabled
	 */
	public boolean isChannelEnabled( int channel )
	{
		// A channel outside 0..14 throws ArrayIndexOutOfBoundsException.
		return m_IsChannelEnabled[ channel ];
	}
	
	
	/*
	 * Method: setChannelEnabled
	 */
	public void setChannelEnabled( int channel, boolean isEnabled )
	{
		m_IsChannelEnabled[ channel ] = isEnabled;
	}


	/*
	 * Method: setSingleChannelEnabled
	 */
	public void setSingleChannelEnabled( int channel )
	{
		// A channel outside 0..14 leaves every channel disabled.
		for( int i = 0; i < 15; i++ ) {
			if( i == channel ) m_IsChannelEnabled[i] = true;
			else m_IsChannelEnabled[i] = false;
		}
	}


	/*
	 * Method: getFirstEnabledChannel
	 */
	public int getFirstEnabledChannel()
	{
		int channel = -1;
		for( int i = 0; i < 15; i++ ) {
			if( m_IsChannelEnabled[i] ) {
				channel = i;
				break;
			}
		}
		return channel;
	}


}	// end of Shape5D.java
