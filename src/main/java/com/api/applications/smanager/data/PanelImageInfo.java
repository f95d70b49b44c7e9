/*
 * Plain per-panel record of channel, time point and z-session indices, X/Y/Z position, and min,
 * max and mean values, with only getters and setters. ChannelImageHolder copies the positions into
 * a ThumbnailInfo and adds the statistics to channel-wide sums.
 */
package com.api.applications.smanager.data;

public class PanelImageInfo
{
	 /**
	  * Indices start at -1, and positions and statistics at 0.0, until a setter runs.
	  */
	 private int m_ChannelIndex = -1;
     private int m_TimePointIndex = -1;
     private int m_ZSessionIndex = -1;
     private double m_PositionX = 0.0;
     private double m_PositionY = 0.0;
     private double m_PositionZ = 0.0;
     private double m_Min = 0.0;
	 private double m_Max = 0.0;
	 private double m_Mean = 0.0;

	 public int getChannelIndex()
     {
     	return m_ChannelIndex;
     }

     public void setChannelIndex(int channelIndex)
     {
     	m_ChannelIndex = channelIndex;
     }

     public int getTimePointIndex()
     {
     	return m_TimePointIndex;
     }

     public void setTimePointIndex(int timePointIndex)
     {
     	m_TimePointIndex = timePointIndex;
     }

     public int getZSessionIndex()
     {
     	return m_ZSessionIndex;
     }

     public void setZSessionIndex(int zsessionIndex)
     {
     	m_ZSessionIndex = zsessionIndex;
     }

     public double getPositionX()
     {
     	return m_PositionX;
     }

     public void setPositionX(double positionX)
     {
     	m_PositionX = positionX;
     }

     public double getPositionY()
     {
     	return m_PositionY;
     }

     public void setPositionY(double positionY)
     {
     	m_PositionY = positionY;
     }

     public double getPositionZ()
     {
     	return m_PositionZ;
     }

     public void setPositionZ(double positionZ)
     {
     	m_PositionZ = positionZ;
     }

     /**
      * The statistics are stored as given; averaging over panels happens in ChannelImageHolder.
      */
     public double getMin()
     {
     	return m_Min;
     }

     public void setMin(double value)
     {
     	m_Min = value;
     }

	 public double getMax()
	 {
	 	return m_Max;
	 }

     public void setMax(double value)
	 {
	 	m_Max = value;
	 }

	 public double getMean()
     {
     	return m_Mean;
     }

     public void setMean(double value)
	 {
	 	m_Mean = value;
	 }
}
