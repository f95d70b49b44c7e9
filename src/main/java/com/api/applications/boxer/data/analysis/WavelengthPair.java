/*
 * Holds an excitation and an emission filter name, parsed from and printed as text of the form "ex
 * | em". Two pairs are equal only when both names match as strings.
 */
package com.api.applications.boxer.data.analysis;

/**
 * Encapsulates an Excitation / Emission wavelength filter pair.
 *
 */
public class WavelengthPair {

	private String	m_ExFilter	= "";
	private String	m_EmFilter	= "";

	public WavelengthPair(){}

	public WavelengthPair( String wavelengthPair ){

		// Splits at the first '|' and trims both sides, so "FITC | TRITC" gives "FITC" and
		// "TRITC". Text without a '|' leaves both names empty.
		int delimIndex = wavelengthPair.indexOf( '|' );

		if(( delimIndex > -1 ) &&
		   ( wavelengthPair.length() > 1 ))
		{
			m_ExFilter	= wavelengthPair.substring( 0, delimIndex ).trim();
			m_EmFilter	= wavelengthPair.substring( delimIndex + 1 ).trim();
		}

		return;
	}
	
	public WavelengthPair( String exFilter , String emFilter ){

		m_ExFilter	= exFilter;
		m_EmFilter	= emFilter;
		
		return;
	}
	
	public String getExFilter(){
		return m_ExFilter;
	}
	
	public void setExFilter( String exFilter ){
		m_ExFilter = exFilter;
	}

	public String getEmFilter(){
		return m_EmFilter;
	}
	
	public void setEmFilter( String emFilter ){
		m_EmFilter = emFilter;
	}
	
	@Override
	public boolean equals( Object rhs ){
		
		if( rhs == this ) return true;

		if(( rhs == null ) ||
		   !( rhs instanceof WavelengthPair ))  return false;

		WavelengthPair rhsWavelengthPair = (WavelengthPair)rhs;

		if(( m_ExFilter.equals( rhsWavelengthPair.getExFilter())) &&
		   ( m_EmFilter.equals( rhsWavelengthPair.getEmFilter())))
						return true;
		
		return false;
	}
	
	@Override
	public String toString(){

		// When one side is empty only the other is printed, so a pair parsed from "DAPI|" prints
		// as "DAPI".
		if( m_EmFilter.isEmpty() ) return m_ExFilter;
		if( m_ExFilter.isEmpty() ) return m_EmFilter;
		
		return m_ExFilter + " | " + m_EmFilter;
	}
}
