package com.api.image.processing.dataprocessors;

/**
 * This is the base class that stores processing parameters for data processor, using
 * information obtained from a source 5D image.  Subclasses can add more attributes required
 * by their processing algorithm.  This class contains a timestamp property that indicates the time
 * that the 5D image on which it is based was last modified.  This allows all source data processors
 * to determine whether or not their attributes are still valid based on the current time stamp of a given
 * 5D image.
 */
public class FiveDImageProcessingAttributes extends DataProcessingAttributes
{
	/**
	 * The time that a 5D image was last modified that these attributes are based on.
	 * This can be used to determine if these attributes are still valid.  If they are
	 * not still valid, they should be recalculated since the source 5D image data has 
	 * changed.
	 */
	private long m_LastModified;
	
	/**
	 * Constructor that initializes the last modified property to 0.
	 */
	public FiveDImageProcessingAttributes()
	{
		// A last modified value of zero marks the attributes as unconfigured; see
		// isConfiguredForProcessing.
		clear();
	}
	
	/**
	 * Constructor that allows specifying the last modified property.
	 * @param lastModified the last modified property value.
	 */
	public FiveDImageProcessingAttributes(long lastModified)
	{
		// Passing zero here produces attributes that report as unconfigured.
		m_LastModified = lastModified;
	}
	
	/**
	 * Set the last modified property.
	 * @param lastModified the last modified property value.
	 */
	public void setLastModified(long lastModified)
	{
		m_LastModified = lastModified;
	}
	
	/**
	 * Get the last modified property.
	 * @return the last modified property value.
	 */
	public long getLastModified()
	{
		return m_LastModified;
	}
	
	/**
	 * Clear the attributes.  This resets the last modified property to 0.
	 */
	public void clear()
	{
		// Resetting to zero makes isConfiguredForProcessing return false until a nonzero time is
		// set.
		m_LastModified = 0;
	}

	/**
	 * Method to determine if two sets of data processing attributes are equal.
	 * This method checks data processor name and the last modified time stamp.
	 * @param attributes the attributes object.
	 * @return true if the attribute objects are equal.
	 */
	public boolean isEqual(DataProcessingAttributes attributes)
	{
		boolean isEqual = false;
		
		//  Check for matching data processor names.
		if(getDataProcessorName() == attributes.getDataProcessorName())
		{
			//  Cast to this attributes class.
			FiveDImageProcessingAttributes attr = (FiveDImageProcessingAttributes)attributes;
			
			//  Compare the last modified times.
			if(m_LastModified == attr.m_LastModified)
			{
				// Equal means the same processor name and the same source timestamp. No other
				// attribute is compared.
				isEqual = true;
			}
		}
		
		return isEqual;
	}

	/**
	 * Method to determine if the data processing attributes are configured for processing.
	 * When the clear() method is called, these attributes are treated as unconfigured for
	 * processing.
	 * @return true if the attributes are configured for processing.
	 */
	public boolean isConfiguredForProcessing()
	{
		boolean configuredForProcessing= false;
		
		//  If the attributes have not been configured, they have a 0 value for last modified.
		if(m_LastModified != 0)
		{
			configuredForProcessing = true;
		}
		
		return configuredForProcessing;
	}
}
