package com.api.tools.measure;

/**
 * Class for holding captured measurement data
 * and the filename of the image that the user measured.  
 *
 */
public class CapturedMeasurements 
{
	private final String m_Label;
	private final String m_ImageFilename;
	private final int m_MeasureMethod;
	private final float[] m_DataValues;
	
	//CONSTRUCTORS
	public CapturedMeasurements(String label,String imageFilename,int measureMethod, float[] dataValues)
	{
		m_Label=label;
		m_ImageFilename=imageFilename;
		m_MeasureMethod=measureMethod;
		m_DataValues=dataValues;
	}

	
	//PUBLIC METHODS
	public String getLabel()
	{
		return(m_Label);
	}
	
	public String getImageFilename()
	{
		return(m_ImageFilename);
	}
	
	public int getMeasurementMethod()
	{
		return(m_MeasureMethod);
	}
	
	/**
	 * Returns the same array that was stored, not a copy.
	 */
	public float[] getDataValues()
	{
		return(m_DataValues);
	}
}
