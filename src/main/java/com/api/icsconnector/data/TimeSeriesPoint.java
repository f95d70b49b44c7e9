/*
 * Holds one planned time point of a series: its number, planned acquisition time in seconds, an
 * optional liquid handling operation name, per-channel on/off flags with matching channel names
 * and indices, a selection flag and three time estimates. The status and name arrays are read
 * together by index to list the enabled channels, and the flags alone decide whether any image
 * acquisition happens, while a non-blank operation name marks liquid handling. Four comparison
 * methods let a sorter order points either by number or by planned time, chosen with the SORT_ATTR
 * constants, while equals and hashCode look only at the planned time.
 */
package com.api.icsconnector.data;

import com.api.framework.util.ComparableAttribute;

public class TimeSeriesPoint implements ComparableAttribute{
	
	/**
	 * Sort key for the comparison methods that compares by time point number.
	 */
	public static final int SORT_ATTR_INDEX = 0;
	
	/**
	 * Sort key for the comparison methods that compares by planned acquisition time in seconds;
	 * any key other than these two makes all four comparisons return false.
	 */
	public static final int SORT_ATTR_MS = 1;
	
	// Begin class attributes declaration.
	// ----------------------------------
	private int                 m_TimePointNumber                 = 0;
	private double              m_PlannedAcqTime_sec              = 0.0;
	private String              m_LiquidHandlingOperationName     = null;
	/**
	 * One flag per channel, where entry i says whether channel i is acquired at this point and
	 * pairs with entry i of the name list.
	 */
	private Boolean[]           m_ChannelStatusList               = null;
    /**
     * Channel names in the same order as the status flags; the parameterised constructor does not
     * set them, so this stays null until setChannelNameList is called.
     */
    private String []           m_ChannelNameList                 = null;
    private int []              m_ChannelIndicesList              = null;
    /**
     * Points start out selected.
     */
    private boolean             m_IsSelected                      = true;
    private double              m_EstimatedTimeUsed               = 0.0;
    private double              m_EstimateAcquirationTime         = 0.0;
    private double              m_EstimateLiquidHandlingTime      = 0.0;
	// --------------------------------
	// End class attributes declaration.	
	
	public TimeSeriesPoint() {
		super();
	}

	/**
	 * Stores the arrays as given, without copying them, so later changes made by the caller to
	 * those arrays show up in this point; the channel name list is left null.
	 */
	public TimeSeriesPoint(int                 timePointNumber, 
			               double              plannedAcqTime_sec, 
			               String              liquidHandlingOperationName, 
			               Boolean []          channelStatusList, 
			               int []              channelIndicesList) {
		super();
		m_TimePointNumber             = timePointNumber;
		m_PlannedAcqTime_sec          = plannedAcqTime_sec;
		m_LiquidHandlingOperationName = liquidHandlingOperationName;
		m_ChannelStatusList           = channelStatusList;
		m_ChannelIndicesList          = channelIndicesList;
	}

	public double getPlannedAcqTime_sec() {
		return m_PlannedAcqTime_sec;
	}

	public void setPlannedAcqTime_sec(double acqTime_sec) {
		m_PlannedAcqTime_sec = acqTime_sec;
	}

	public int getTimePointNumber() {
		return m_TimePointNumber;
	}

	public void setTimePointNumber(int timePointNumber) {
		m_TimePointNumber = timePointNumber;
	}
	
	public String getLiquidHandlingOperationName() {
		return m_LiquidHandlingOperationName;
	}

	public void setChannelStatusList(Boolean[] statusList) {
		m_ChannelStatusList = statusList;
	}

	public void setLiquidHandlingOperationName(String liquidHandlingOperationName) {
		m_LiquidHandlingOperationName = liquidHandlingOperationName;
	}

	public Boolean [] getChannelStatusList() {		
		return m_ChannelStatusList;
	}

	public String[] getChannelNameList() {
		return m_ChannelNameList;
	}

	public void setChannelNameList( String[] channelNameList ) {
		m_ChannelNameList = channelNameList;
	}
	
	public boolean isSelected() {
		return m_IsSelected;
	}

	public void setSelected( boolean isSelected ) {
		m_IsSelected = isSelected;
	}

	public int[] getChannelIndicesList() {
		return m_ChannelIndicesList;
	}

	public void setChannelIndicesList( int[] channelIndicesList ) {
		m_ChannelIndicesList = channelIndicesList;
	}
	
	/**
	 * Builds the names of the enabled channels, each followed by a comma and a space. For example,
	 * names {A, B, C} with flags {true, false, true} give "A, C, ", and an empty string comes back
	 * if either array is null or empty.
	 */
	public String getSelectedWavelengthNameList(){
		StringBuffer buffer = new StringBuffer();
		if( m_ChannelStatusList != null && m_ChannelStatusList.length > 0 && 
		    m_ChannelNameList != null && m_ChannelNameList.length > 0 ){
			// Walks the name list but skips indices past the end of the status array, so a shorter
			// flag array simply leaves the later channels out.
			for( int i = 0; i < m_ChannelNameList.length; i++ )
				if ( i < m_ChannelStatusList.length ) 
					if( m_ChannelStatusList[i].booleanValue() )
						buffer.append( m_ChannelNameList[i] + ", " );					
		}
		return buffer.toString();
	}
	
	/**
	 * Two lists match when both are null or empty, or when they have the same length and equal
	 * names at every index; order matters, so {A, B} and {B, A} do not match.
	 */
	public boolean isSameChannelNameList( String [] otherChannelNames ){
		boolean isSameChannelNameList = false;
		// No wavelengths on either side.
		if ( (m_ChannelNameList == null || m_ChannelNameList.length == 0 ) 
			&& ( otherChannelNames == null || otherChannelNames.length == 0 ) ) {
			isSameChannelNameList = true;
		} else {
			// 1. - Missing list or different sizes.
			if ( m_ChannelNameList == null || otherChannelNames == null ||
				 m_ChannelNameList.length != otherChannelNames.length )
				isSameChannelNameList = false;
			else {
				// 2. - both are same size. Check names values.
				boolean isSame = true;
				for( int i = 0; i < m_ChannelNameList.length; i++ ){
					// The first differing name ends the scan and leaves the result false.
					if ( !(m_ChannelNameList[i].equals( otherChannelNames[i] )) ){
						isSame = false;
						break;
					}
				}
				if ( isSame )
					isSameChannelNameList = true;
			}
		}
		return isSameChannelNameList;
	}

	public double getEstimatedTimeUsed() {
		return m_EstimatedTimeUsed;
	}

	public void setEstimatedTimeUsed(double estimatedTimeUsed) {
		m_EstimatedTimeUsed = estimatedTimeUsed;
	}

	public double getEstimateAcquirationTime() {
		return m_EstimateAcquirationTime;
	}

	public void setEstimatedAcquirationTime(double estimateAcquirationTime) {
		m_EstimateAcquirationTime = estimateAcquirationTime;
	}

	public double getEstimateLiquidHandlingTime() {
		return m_EstimateLiquidHandlingTime;
	}

	public void setEstimatedLiquidHandlingTime(double estimateLiquidHandlingTime) {
		m_EstimateLiquidHandlingTime = estimateLiquidHandlingTime;
	}
	
	/**
	 * Returns true as soon as one channel flag is true; a null or empty flag array means no image
	 * acquisition.
	 */
	public boolean containsImageAcquisitionOperation(){
		boolean containsImageAcquisitionOperation = false;
		if( m_ChannelStatusList != null && m_ChannelStatusList.length > 0 )
			for( int i = 0; i < m_ChannelStatusList.length; i++ )
				if ( m_ChannelStatusList[i] ) {
					containsImageAcquisitionOperation = true;
					break;
				}
		return containsImageAcquisitionOperation;
	}
	
	public boolean containsLiquidHandlingOperation(){
		boolean containsLiquidHandlingOperation = false;
		// A blank name such as "  " counts as no liquid handling, the same as null.
		if ( m_LiquidHandlingOperationName != null && 
			 !m_LiquidHandlingOperationName.trim().equals("") )
			containsLiquidHandlingOperation = true;
		return containsLiquidHandlingOperation;
	}
	
	/**
	 * Prints the fields and derived flags to standard output for debugging; the channel name and
	 * status lines appear only when those arrays are non-empty.
	 */
	public void showInfo(){
		System.out.println( "m_PlannedAcqTime_sec          = "+m_PlannedAcqTime_sec );
		System.out.println( "m_IsSelected                  = "+m_IsSelected );
		System.out.println( "m_EstimatedTimeUsed           = "+m_EstimatedTimeUsed );
		System.out.println( "m_EstimateAcquirationTime     = "+m_EstimateAcquirationTime );
		System.out.println( "m_EstimateLiquidHandlingTime  = "+m_EstimateLiquidHandlingTime );
		System.out.println( "m_LiquidHandlingOperationName = "+m_LiquidHandlingOperationName );
		System.out.println( "containsImageAcquisitionOperation = "+containsImageAcquisitionOperation() );
		System.out.println( "containsLiquidHandlingOperation   = "+containsLiquidHandlingOperation() );
		if( m_ChannelNameList != null && m_ChannelNameList.length > 0 ){
			System.out.print( "Channels : "  );
			for( int i = 0; i < m_ChannelNameList.length; i++ )
				System.out.print( m_ChannelNameList[i]+"; " );
			System.out.println();
		}
		if ( m_ChannelStatusList != null && m_ChannelStatusList.length > 0 ){
			System.out.print( "Channels Status : "  );
			for( int i = 0; i < m_ChannelStatusList.length; i++ )
				System.out.print( m_ChannelStatusList[i]+"; " );
			System.out.println( );
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see com.api.framework.util.ComparableAttribute#lessThan(int, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean lessThan(int sortAttribute, Object object, Object object2) {
		// Compares the two arguments, not this instance, so any TimeSeriesPoint can act as the
		// comparator; both arguments must be TimeSeriesPoint objects or the casts throw
		// ClassCastException.
		boolean status = false;
		TimeSeriesPoint tp1 = (TimeSeriesPoint)object;
		TimeSeriesPoint tp2 = (TimeSeriesPoint)object2;		
		switch ( sortAttribute ) {
			case SORT_ATTR_INDEX:
				if ( tp1.m_TimePointNumber < tp2.m_TimePointNumber )
					status = true;
				break;
			case SORT_ATTR_MS:
				if ( tp1.m_PlannedAcqTime_sec < tp2.m_PlannedAcqTime_sec )
					status = true;
				break;
			default:
				break;
		}
		return status;
	}

	/* (non-Javadoc)
	 * @see com.api.framework.util.ComparableAttribute#moreThan(int, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean moreThan(int sortAttribute, Object object, Object object2) {
		// Same pattern as lessThan with a strict greater-than test; equal values and unknown keys
		// give false.
		boolean status = false;
		TimeSeriesPoint tp1 = (TimeSeriesPoint)object;
		TimeSeriesPoint tp2 = (TimeSeriesPoint)object2;		
		switch ( sortAttribute ) {
			case SORT_ATTR_INDEX:
				if ( tp1.m_TimePointNumber > tp2.m_TimePointNumber )
					status = true;
				break;
			case SORT_ATTR_MS:
				if ( tp1.m_PlannedAcqTime_sec > tp2.m_PlannedAcqTime_sec )
					status = true;
				break;
			default:
				break;
		}
		return status;
	}

	/* (non-Javadoc)
	 * @see com.api.framework.util.ComparableAttribute#lessThanOrEqual(int, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean lessThanOrEqual(int sortAttribute, Object object,
			Object object2) {
		// Same pattern as lessThan but true on equal values as well.
		boolean status = false;
		TimeSeriesPoint tp1 = (TimeSeriesPoint)object;
		TimeSeriesPoint tp2 = (TimeSeriesPoint)object2;		
		switch ( sortAttribute ) {
			case SORT_ATTR_INDEX:
				if ( tp1.m_TimePointNumber <= tp2.m_TimePointNumber )
					status = true;
				break;
			case SORT_ATTR_MS:
				if ( tp1.m_PlannedAcqTime_sec <= tp2.m_PlannedAcqTime_sec )
					status = true;
				break;
			default:
				break;
		}
		return status;
	}

	/* (non-Javadoc)
	 * @see com.api.framework.util.ComparableAttribute#greaterThanOrEqual(int, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean greaterThanOrEqual(int sortAttribute, Object object,
			Object object2) {
		// Same pattern as moreThan but true on equal values as well.
		boolean status = false;
		TimeSeriesPoint tp1 = (TimeSeriesPoint)object;
		TimeSeriesPoint tp2 = (TimeSeriesPoint)object2;		
		switch ( sortAttribute ) {
			case SORT_ATTR_INDEX:
				if ( tp1.m_TimePointNumber >= tp2.m_TimePointNumber )
					status = true;
				break;
			case SORT_ATTR_MS:
				if ( tp1.m_PlannedAcqTime_sec >= tp2.m_PlannedAcqTime_sec )
					status = true;
				break;
			default:
				break;
		}
		return status;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes only the planned acquisition time, matching equals, so points with equal times
		// always share a hash.
		final int prime = 31;
		int result = 1;
		long temp;
		// Folds the 64-bit pattern into 32 bits by XOR of its two halves, the same mix that
		// Double.hashCode applies.
		temp = Double.doubleToLongBits(m_PlannedAcqTime_sec);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeSeriesPoint other = (TimeSeriesPoint) obj;
		// Compare only acquisition time.
		if (Double.doubleToLongBits(m_PlannedAcqTime_sec) != Double
				.doubleToLongBits(other.m_PlannedAcqTime_sec))
			return false;
		// Points with different numbers, channels or operations are therefore equal when their
		// planned times match; comparing bit patterns also makes NaN equal to NaN and keeps 0.0
		// apart from -0.0.
		return true;
	}
}
