/*
 * Parses the metadata lines that come with a panel-scan image into typed fields plus a string map,
 * and all the parsing happens in the constructor. Each line that splits into exactly a key and a
 * value either sets a field or goes into the map, and some keys do both. Temperature readings
 * above a configured signal value are stored as "0.0". After the loop the constructor reads the
 * lens Z shift, so the _cc getters can subtract it from the stored _sc Z values. It then marks
 * peak separation valid only when the selected peak matches the target peak. While parsing, an
 * ImageAFMax close to the shared scanner camera's maximum value posts a status-message event.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;

import java.util.HashMap;
import java.util.StringTokenizer;

public class PanelScanResponseMetaInfo {
	private int 	m_ChannelIndex = -1;
	private float	m_LaserAFZ = -1f;					// Z  position from laser autofocus (image coordinates)
	private double	m_ActualPeakSeparation_um = -1f;	// peak separation from laser autofocus (image coordinates)
	private int 	m_TargetPeak = 0;
	private int 	m_SelectedPeak = -1;
	private int  	m_NumExpectedPeaks = 0;
	private int  	m_NumFoundPeaks = 0;
	private boolean m_IsPeakSeparationValid = false;
	private int		m_ZSection		= -1;				// 0,1,2...max. - 1 (returned from scancontroller)
	private float	m_ImageAFMax = -1f;					// Max values (image coordinates)
	private float	m_ImageAFZ = -1f;					// Z position from software autofocus (image coordinates)
	private float	m_AcqZPosition  = -1f;				// Z position at frame acquisition, (image coordinates)
	private int 	m_BinaryArrayLength = -1;			// image array japa.instruments.ICSIF ICSReturnedImageData ReturnedImageData
	private double  m_AcquisitionTime_sec = -1f;		// image acquisition time
	private double  m_TimeStamp_sec = -1f;				// timestamp from ICS
	private String	m_MetaInfo = null;
	private HashMap<String, String> m_MetaInfoMap = new HashMap<String, String>();
	private float 	m_ZShift;
	// margin below the camera's max digital value above which the image is considered saturated
	private final static int IMAGEAFMAXTOLERANCE = 100;
	
	/**
	 * If lines is null, every field keeps its default, m_MetaInfo stays null, m_ZShift stays 0 and
	 * lens is not used. Otherwise lens must be non-null. A value that fails to parse throws
	 * NumberFormatException out of the constructor.
	 */
	public PanelScanResponseMetaInfo (String[] lines, ICLen lens) {
		
		if ( lines != null ) {
			m_MetaInfo = "Meta Data: ";
			
			for ( int i=0; i<lines.length; i++) {
				// Splits on space, colon, backslash, CR and LF, so "Channel: 2" gives the tokens
				// "Channel" and "2". Consecutive delimiters produce no empty tokens.
				StringTokenizer items = new StringTokenizer (lines[i]," :\\\r\n");

				// Every raw line is appended, parsed or not, with "; " after it.
				m_MetaInfo += lines[i] + "; ";

				// Lines with any other token count are skipped apart from the text appended above.
				// For example, "Time: 10:30:00" yields four tokens and sets nothing.
				if ( items.countTokens() == 2 ) {
					String key = items.nextToken();
					String value = items.nextToken();

					// Only LaserAFZ, the peak keys, the temperatures and unrecognised keys reach
					// the map. Channel, ImageAFZ, ImageAFMax, Size, ZSection, Z, AcquisitionTime
					// and TimeStampSecs live only in fields.
					if ( key.trim().equals("LaserAFZ")) {
						m_LaserAFZ = Float.parseFloat(value);
						m_MetaInfoMap.put(key.trim(), value);
						
					} else if (key.trim().equals("Channel")) {
						m_ChannelIndex = Integer.parseInt(value);

					} else if (key.trim().equals("ImageAFZ")) {
						m_ImageAFZ = Float.parseFloat(value);

					} else if (key.trim().equals("ImageAFMax")) {
						m_ImageAFMax = Float.parseFloat(value);
						// detect an image data saturation
						if ( m_ImageAFMax > (ICScanner.getSharedInstance().getCamera().getMaxDigitalValue() - IMAGEAFMAXTOLERANCE ) ) {
							// raise an event to make main frame show a dialog
						 	EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
									 "Possible Autofocus Saturation",
									 "Software AutoFocus may be losing accuracy due to image saturation."
									 );
						}
					} else if (key.trim().equals("Size")) {
						m_BinaryArrayLength = Integer.parseInt(value);

					} else if (key.trim().equals("ZSection")) {
						m_ZSection = Integer.parseInt(value);

					} else if (key.trim().equals("Z")) {
						m_AcqZPosition = Float.parseFloat(value);

					} else if (key.trim().equals("AcquisitionTime")) {
						m_AcquisitionTime_sec = Double.parseDouble(value);

					} else if (key.trim().equals("TimeStampSecs")) {
						m_TimeStamp_sec = Double.parseDouble(value);

					} else if( key.trim().equals("PeakSeparationZ0Z1") ) {
						m_ActualPeakSeparation_um = Double.parseDouble(value);
						m_MetaInfoMap.put(key.trim(),value);

					} else if( key.trim().equals("ExpectedPeaks") ) {
						m_NumExpectedPeaks = Integer.parseInt(value);
						m_MetaInfoMap.put(key.trim(),value);

					} else if( key.trim().equals("FoundPeaks") ) {
						m_NumFoundPeaks = Integer.parseInt(value);
						m_MetaInfoMap.put(key.trim(),value);

					} else if( key.trim().equals("TargetPeak") ) {
						m_TargetPeak = Integer.parseInt(value);
						m_MetaInfoMap.put(key.trim(),value);

					} else if( key.trim().equals("SelectedPeak") ) {
						m_SelectedPeak = Integer.parseInt(value);
						m_MetaInfoMap.put(key.trim(),value);
					} else if ( (key.trim().equals("TempBot")) || (key.trim().equals("TempTop")) ) {
						// support heating power disconnect situation
						// TODO: the SPC should track this
						if ( Double.parseDouble(value) > BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getPlateHeatingSetPointDisconnectedSignal() ) {
							value = "0.0";
						}
						m_MetaInfoMap.put(key.trim(),value);
					} else {
						m_MetaInfoMap.put(key.trim(),value);
					}
				}
			}
			// Read only after all lines are parsed. Every _cc getter subtracts this shift.
			m_ZShift = lens.getZShift();

			// if no peak chosen, then just make target peak the selected peak.
			if (m_SelectedPeak == -1) m_SelectedPeak = m_TargetPeak;
			
			// For example, target 1 and selected 0 mark the separation as invalid.
			if ( m_SelectedPeak == m_TargetPeak ) {
				m_IsPeakSeparationValid = true;
			} else {
				m_IsPeakSeparationValid = false;
			}
		}
	}

	/**
	 * Returns the internal map itself, so changes made by a caller alter this object.
	 */
	public HashMap<String, String> getMetaInfoMap() {
		return m_MetaInfoMap;
	}

	public int getChannelIndex() { return m_ChannelIndex; }
	
	public void setChannelIndex( int channelIndex) { m_ChannelIndex = channelIndex; }
	
	// accessors requiring shift
	public float getLaserAFZ_sc() { return m_LaserAFZ; }
	/**
	 * Example: LaserAFZ 150 and shift 20 give 130. While the field still holds its -1 default, the
	 * result is -1 minus the shift, not -1.
	 */
	public float getLaserAFZ_cc() { return (m_LaserAFZ - m_ZShift); }
	public int getZSectionIndex() { return m_ZSection; }
	public float getImageAFZ_sc() { return m_ImageAFZ; }
	public float getImageAFZ_cc() { return (m_ImageAFZ - m_ZShift); }
	public float getAcquisitionZPosition_sc() { return m_AcqZPosition; }
	public float getAcquisitionZPosition_cc() { return (m_AcqZPosition - m_ZShift); }

	public int getImageArrayLength() { return m_BinaryArrayLength; }
	public double getAcquisitionTime_sec() { return m_AcquisitionTime_sec; }
	public double getTimeStamp_sec() { return m_TimeStamp_sec; }
	public double getPeakSeparation_um() { return m_ActualPeakSeparation_um; }
	public boolean isPeakSeparationValid() { return m_IsPeakSeparationValid; }
	public String getMetaInfo() { return m_MetaInfo; }
	public int getTargetPeak() { return m_TargetPeak; }
	public int getSelectedPeak() { return m_SelectedPeak; }
	public int getNumExpectedPeaks() { return m_NumExpectedPeaks; }
	public int getNumFoundPeaks() { return m_NumFoundPeaks; }
}
