/*
 * Holds the measurements for one region of interest in one channel, Z section and time point,
 * together with the region's rectangle. All values are fixed at construction except the ID, which
 * setID can change later.
 */
package com.api.tools.datainspector;

public class RoiStatistics {

	/**
	 * Not final, unlike the other fields, because setID reassigns it after construction.
	 */
	private int m_ID;

	private final long m_Count;
	
	private final float m_Min;
	
	private final float m_Max;
	
	private final float m_Mean;
	
	private final float m_SD;
	
	private final float m_Total;
	
	/**
	 * Left edge of the region. StatisticsManager tests x against the range from m_RoiX1 up to but
	 * not including m_RoiX1 + m_RoiWidth, so the width edge is exclusive; y uses the same rule
	 * with m_RoiY1 and m_RoiHeight.
	 */
	private final int m_RoiX1;
	
	private final int m_RoiY1;
	
	private final int m_RoiWidth;
	
	private final int m_RoiHeight;
	
	/**
	 * The numeric channel is used when matching and grouping records. m_ChannelIndexLabel is the
	 * text shown in labels instead.
	 */
	private final int m_ChannelIndex;
	
	/**
	 * The Z section and time point indices are zero-based, and DataInspectorUtility adds 1 when it
	 * shows them.
	 */
	private final int m_ZSectionIndex;
	
	private final int m_TimePointIndex;
	
	private final String m_ChannelIndexLabel;

	// Constructor -------------------------------------------------------------
	public RoiStatistics(int id, int channelIndex, String channelIndexLabel, int zSectionIndex, int timePointIndex,
						 int roiX1, int roiY1, int roiWidth, int roiHeight, 
						 long count, float min, float max, float mean, float sd, float total) {
		m_ID = id;
		m_ChannelIndex = channelIndex;
		m_ChannelIndexLabel = channelIndexLabel;
		m_ZSectionIndex = zSectionIndex;
		m_TimePointIndex = timePointIndex;
		m_RoiX1 = roiX1;
		m_RoiY1 = roiY1;
		m_RoiWidth = roiWidth;
		m_RoiHeight = roiHeight;
		m_Count = count;
		m_Min = min;
		m_Max = max;
		m_Mean = mean;
		m_SD = sd;
		m_Total = total;
	}

	// Public Methods ----------------------------------------------------------
	public final int getID() {
		return m_ID;
	}
	
	public final void setID(int id) {
		m_ID = id;
	}

	public final long getCount() {
		return m_Count;
	}				
	
	public final float getMin() {
		return m_Min;
	}				
	
	public final float getMax() {
		return m_Max;
	}				
	
	public final float getMean() {
		return m_Mean;
	}				
	
	public final float getStandardDeviation() {
		return m_SD;
	}				
	
	public final float getTotalIntensity() {
		return m_Total;
	}				
	
	public final int getRoiX1() {
		return m_RoiX1;
	}				
	
	public final int getRoiY1() {
		return m_RoiY1;
	}				
	
	public final int getRoiWidth() {
		return m_RoiWidth;
	}				
	
	public final int getRoiHeight() {
		return m_RoiHeight;
	}				
	
	public final int getChannelIndex() {
		return m_ChannelIndex;
	}								

	public final String getChannelIndexLabel() {
		return m_ChannelIndexLabel;
	}								

	public final int getZSectionIndex() {
		return m_ZSectionIndex;
	}

	public final int getTimePointIndex() {
		return m_TimePointIndex;
	}
}
