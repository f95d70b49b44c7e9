/*
 * Describes one named wavelength setting: excitation and emission filter names, a list of allowed
 * polychroic names, a laser power percentage, slit rows, a confocal flag and a read-only flag. The
 * polychroic methods check this list against the polychroic of the protocol returned by
 * ProtocolConfig.getCurrentProtocol(), so their answers depend on that shared current protocol at
 * the moment of the call. toPreferenceString writes the main settings as a single pipe-separated
 * line.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.framework.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserDefinedWavelength {
	
	private String            m_Name            = null;
	private String            m_ExFilterName    = null;
	private String            m_EmFilterName    = null;
	private boolean           m_IsOnlyReadable  = false;
	/**
	 * Starts empty rather than null, and setPolychroics refills it in place.
	 */
	private ArrayList<String> m_Polychroics     = new ArrayList<String>();
	/**
	 * Keeps -1 until a power is set.
	 */
	private int               m_LaserPower_pct  = -1;
	private int 			  m_SlitRows        = 3;
	private boolean 		  m_IsConfocal      = false;
	
	public UserDefinedWavelength() {
		super();
	}

	public UserDefinedWavelength( String name, String exFilterName, String emFilterName ) {
		super();
		m_Name = name;
		m_ExFilterName = exFilterName;
		m_EmFilterName = emFilterName;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public String getExFilterName() {
		return m_ExFilterName;
	}

	public void setExFilterName(String exFilterName) {
		m_ExFilterName = exFilterName;
	}

	public String getEmFilterName() {
		return m_EmFilterName;
	}

	public void setEmFilterName(String emFilterName) {
		m_EmFilterName = emFilterName;
	}
	
	public int getLaserPower_pct() {
		return m_LaserPower_pct;
	}

	public void setLaserPower_pct(int laserPower_pct) {
		m_LaserPower_pct = laserPower_pct;
	}
	
	@Override
	public String toString(){
		return m_Name;
	}
	
	/**
	 * Format is name=ex|em|polychroics|power. For example, W1 with filters E1 and M1, polychroics
	 * [P1, P2] and power 50 gives "W1=E1|M1|[P1, P2]|50"; with no polychroics, or a blank first
	 * one, that field becomes a single space: "W1=E1|M1| |50".
	 */
	public String toPreferenceString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append( m_Name+"="+m_ExFilterName+"|"+m_EmFilterName );
		if ( m_Polychroics.size() > 0 && !m_Polychroics.get( 0 ).trim().equals( ""  ) )
			buffer.append( "|"+m_Polychroics );
		else
			buffer.append( "| " );
		buffer.append("|"+m_LaserPower_pct);
		return buffer.toString();
	}
	
	public boolean isOnlyReadable() {
		return m_IsOnlyReadable;
	}

	public void setIsOnlyReadable(boolean isOnlyReadable) {
		m_IsOnlyReadable = isOnlyReadable;
	}
	
	// ================================
	// Polychronic related stuff
	// ================================
	
	public boolean supportsCurrentPolychroic(){
		// No polychroic defined -> return yes
		if (m_Polychroics == null || m_Polychroics.size() == 0)
			return true;

		// Look for currytly selected polychroic
		AcquisitionProtocol actualAcqProtocol = ProtocolConfig
				.getCurrentProtocol();
		// With no current protocol this logs a warning and falls through to false, unlike an empty
		// polychroic list, which returns true before the protocol is looked up.
		if (actualAcqProtocol != null) {
			String polychroicName = "";
			// A protocol without a polychroic leaves the name empty, which counts as supported.
			if (actualAcqProtocol.getPolychroic() != null)
				polychroicName = actualAcqProtocol.getPolychroic().getName();
			// No polychroic selected -> ambiguous, cannot decide.
			if (polychroicName.isEmpty())
				return true;
			if (m_Polychroics.contains(polychroicName))
				return true;
		} else {
			Debug.warn( "No polychroic found. Acq protocol is currently undefined." );
		}
		return false;
	}
	
	/**
	 * @return A polychroic name, or null if none applies or the acquisition protocol is undefined.
	 */
	public String getSelectedPolychroic() {
		// Look for current setting.
		AcquisitionProtocol actualAcqProtocol = ProtocolConfig
				.getCurrentProtocol();

		// No applicable polychroic known -> nothing can be returned.
		if (m_Polychroics.size() == 0)
			return null;

		// Stays null when no protocol is current.
		String polychroicName = null;
		if (actualAcqProtocol != null) {
			polychroicName = "";
			if (actualAcqProtocol.getPolychroic() != null)
				polychroicName = actualAcqProtocol.getPolychroic().getName();
			// A protocol with no polychroic gives "" here, which matches only if the list holds an
			// empty item; otherwise the first listed polychroic is returned.
			if (m_Polychroics.contains(polychroicName)) {
				// Previous_value: Return selected by user.
			} else {
				// User-selected value does not apply: pick up first from set.
				polychroicName = m_Polychroics.get(0);
				Debug.warn( "Multiple polychroics apply. Using "+polychroicName );
			}
		} else {
			Debug.warn( "No polychroic applied to channel. Acq protocol is currently undefined." );
			polychroicName = null;
		}
		return polychroicName;
	}
	
	/**
	 * Returns the internal list itself, so a caller that modifies it changes this wavelength.
	 */
	public List<String> getPolychroics() {
		return m_Polychroics;
	}

	/**
	 * Replaces the whole list; a null argument leaves it empty.
	 */
	public void setPolychroics(String polychroicList) {
		m_Polychroics.clear();
		if ( polychroicList != null ){
			// Splits on commas followed by any whitespace, so "P1, P2,P3" gives [P1, P2, P3]; an
			// empty string yields one empty item, which toPreferenceString treats as no
			// polychroic.
			String [] items = polychroicList.split(",\\s*");
			m_Polychroics.addAll( Arrays.asList( items ) );
		}
	}

	/**
	 * @param slitRows the slitRows to set
	 */
	public void setSlitRows( int slitRows ) {
		m_SlitRows = slitRows;
	}

	/**
	 * @param isConfocal the isConfocal to set
	 */
	public void setConfocal( boolean isConfocal ) {
		m_IsConfocal = isConfocal;
	}

	/**
	 * @return the slitRows
	 */
	public int getSlitRows() {
		return m_SlitRows;
	}

	/**
	 * @return the isConfocal
	 */
	public boolean isConfocal() {
		return m_IsConfocal;
	}

	/**
	 * Prints every field to standard output for debugging.
	 */
	public void showInfo(){
		System.out.println( "m_Name               = "+m_Name );
		System.out.println( "m_ExFilterName       = "+m_ExFilterName );
		System.out.println( "m_EmFilterName       = "+m_EmFilterName );
		System.out.println( "m_SelectedPolychroic = "+m_Polychroics );
		System.out.println( "m_IsOnlyReadable     = "+m_IsOnlyReadable );
		System.out.println( "m_LaserPower_pct     = "+m_LaserPower_pct );
		System.out.println( "m_SlitRows           = "+m_SlitRows );
		System.out.println( "m_IsConfocal         = "+m_IsConfocal );
	}
}
