/*
 * Base reader that only stores the name it is constructed with and returns it from
 * getDataReaderName.
 */
package com.api.image.processing.readers;

public class DataReader
{

	private String m_Name;

	// ------------------------------------------------------------------------------------------
	public DataReader(String Name)
	{
		m_Name = Name;
	}

	// ------------------------------------------------------------------------------------------
	public String getDataReaderName()
	{
		return m_Name;
	}

}
