/*
 * Holds the latest readings and on/off states of a bottom plate heater and a top lid heater, plus
 * a separate single current/set-point pair, and turns them into a set-point check, an HTML status
 * table and a short status message. Callers push values in through the status, temperature and
 * on-time setters, then read the derived results; no method changes the readings by itself. The
 * tolerance and the disconnected-signal threshold come from the shared application config object
 * captured at construction, and they are queried again on every check.
 */
package com.api.icsconnector.hardware;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.framework.util.Debug;

import sun.util.calendar.CalendarUtils;

public class ICPlateHeater {
	
	/**
	 * Status codes; PLATE_HEATER_ON_ONLY has the same value 1 as ON, so setStatus treats the two
	 * identically, while the per-heater setters assert only OFF or ON.
	 */
	public static final int PLATE_HEATER_STATUS_OFF = 0;
	public static final int PLATE_HEATER_STATUS_ON  = 1;
	public static final int PLATE_HEATER_STATUS_PLATE_HEATER_ON_ONLY = 1;
	public static final int PLATE_HEATER_STATUS_PLATE_AND_TOP_HEATER_ON = 2;
	
	
	
	/**
	 * Per-heater states; isLidHeaterOn tests the top one and isPlateHeaterOn tests the bottom one
	 * against PLATE_HEATER_STATUS_ON.
	 */
	private int    m_TopStatus;
	private int    m_BottomStatus;
	/**
	 * Single current/set-point pair read by getCurrentTempMessage, not by isAtSetPoints or the
	 * status table, which use the top and bottom pairs below.
	 */
	private float  m_CurrentTemperature;
	private float  m_SetPointTemperature;

	private float  m_TopCurrentTemperature;
	private float  m_TopSetPointTemperature;
	/**
	 * Accumulated on-time in whole seconds, shown as hh:mm:ss by getPlateHeaterStatusTable.
	 */
	private int    m_TopHeaterOnTime_sec;

	private float  m_BottomCurrentTemperature;
	private float  m_BottomSetPointTemperature;
	private int    m_BottomHeaterOnTime_sec;

	// Set whether or not this hardware has both a plate heater and a lid heater
	private boolean m_PlateHeaterOnly;
	
	
	/**
	 * Source of getPlateHeatingTolerance and getPlateHeatingSetPointDisconnectedSignal, obtained
	 * once from the shared config engine.
	 */
	private BoxerApplicationConfigInfo m_AppConfig;
	
	

	public ICPlateHeater ()
	{
		m_TopStatus            = 0;
		m_BottomStatus         = 0;
	    // Temperatures start at -1.0 and on-times at 0 until a caller supplies readings through
	    // the setters.
	    m_CurrentTemperature   = -1.0f;
	    m_SetPointTemperature  = -1.0f;
	    
	    m_TopCurrentTemperature   = -1.0f;
	    m_TopSetPointTemperature  = -1.0f;
	    m_TopHeaterOnTime_sec     = 0;
	    m_BottomCurrentTemperature   = -1.0f;
	    m_BottomSetPointTemperature  = -1.0f;
	    m_BottomHeaterOnTime_sec     = 0;	    
	
	    
		
	    // Assume the plate heaters only
	    m_PlateHeaterOnly = true;
	    
	    
		// Only the config object is kept here; its tolerance and threshold are asked for on each
		// later call rather than copied now.
		m_AppConfig = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
	
	}
	
	
	// Determine whether or not the plate and lid heaters are at their set points.
	public boolean isAtSetPoints() {
		
		// A heater that is off counts as at its set point, so only a heater that is on can make
		// the result false.
		boolean TopIsAtSetPoint    = true;
		boolean BottomIsAtSetPoint = true;

		if (this.isLidHeaterOn())
		{
			// Strict comparison, so a difference exactly equal to the tolerance is not at set
			// point. Example with tolerance 0.5: current 36.8 and set point 37.0 differ by 0.2,
			// which is at set point.
			TopIsAtSetPoint   = Math.abs(this.getTopCurrentTemperature() - this.getTopSetPointTemperature())
									< m_AppConfig.getPlateHeatingTolerance();
		}
		
		if (this.isPlateHeaterOn())
		{
			BottomIsAtSetPoint = Math.abs(this.getBottomCurrentTemperature() - this.getBottomSetPointTemperature())
										< m_AppConfig.getPlateHeatingTolerance();
		}
		Debug.debug("Plate Heater TopIsAtSetPoint = " + TopIsAtSetPoint 
						+ "; BottomIsAtSetPoint = " + BottomIsAtSetPoint);
		
		
		// Both heaters must pass; with both off this returns true.
		return BottomIsAtSetPoint && TopIsAtSetPoint;
	}
	
	/**
	 * Maps one combined code onto both heater states: OFF turns both off, ON (and
	 * PLATE_HEATER_ON_ONLY, the same value) turns only the bottom on and the top off, and
	 * PLATE_AND_TOP turns both on. Any other value logs a warning and leaves both states
	 * unchanged; the assert runs only when assertions are enabled.
	 */
	public void setStatus (int Status)
	{
		assert(Status == PLATE_HEATER_STATUS_OFF    || 
                  Status == PLATE_HEATER_STATUS_ON    || 
                  Status == PLATE_HEATER_STATUS_PLATE_HEATER_ON_ONLY ||
                  Status == PLATE_HEATER_STATUS_PLATE_AND_TOP_HEATER_ON);

         if (Status == PLATE_HEATER_STATUS_OFF) 
		   {
		   	  m_TopStatus = PLATE_HEATER_STATUS_OFF;
		   	  m_BottomStatus = PLATE_HEATER_STATUS_OFF;
		   }
		   else
		   if (Status == PLATE_HEATER_STATUS_ON)
		   {
		   	  m_TopStatus = PLATE_HEATER_STATUS_OFF;
		   	  m_BottomStatus = PLATE_HEATER_STATUS_ON;
		   }
		   else
		   if (Status == PLATE_HEATER_STATUS_PLATE_AND_TOP_HEATER_ON)
		   {
		   	  m_TopStatus = PLATE_HEATER_STATUS_ON;
		   	  m_BottomStatus = PLATE_HEATER_STATUS_ON;		   	
		   }
		   else
		   { Debug.warn("Unknown plate status"); }

	}
	
	
	public int getTopStatus() {
		return m_TopStatus;
	}

	/**
	 * The assert runs only when assertions are enabled; otherwise any int is stored, and only the
	 * value ON makes isLidHeaterOn return true.
	 */
	public void setTopStatus(int topStatus) {
		assert(topStatus == PLATE_HEATER_STATUS_OFF ||
				topStatus == PLATE_HEATER_STATUS_ON);

		m_TopStatus = topStatus;
		
	}

	public int getBottomStatus() {
		return m_BottomStatus;
	}
	
	public void setBottomStatus(int bottomStatus) {
		assert(bottomStatus == PLATE_HEATER_STATUS_OFF ||
				bottomStatus == PLATE_HEATER_STATUS_ON);
		
		m_BottomStatus = bottomStatus;
	}
	
	public float getCurrentTemperature() {
		return m_CurrentTemperature;
	}

	public void setCurrentTemperature(float currentTemperature) {
		m_CurrentTemperature = currentTemperature;
	}

	public void setTopCurrentTemperature(float m_TopCurrentTemperature) {
		this.m_TopCurrentTemperature = m_TopCurrentTemperature;
	}


	public float getTopCurrentTemperature() {
		return m_TopCurrentTemperature;
	}


	public void setBottomCurrentTemperature(float m_BottomCurrentTemperature) {
		this.m_BottomCurrentTemperature = m_BottomCurrentTemperature;
	}


	public float getBottomCurrentTemperature() {
		return m_BottomCurrentTemperature;
	}


	
	public float getSetPointTemperature() {
		return m_SetPointTemperature;
	}

	public void setSetPointTemperature(float setPointTemperature) {
		m_SetPointTemperature = setPointTemperature;
	}
	
	
	public float getTopSetPointTemperature() {
		return m_TopSetPointTemperature;
	}


	public void setTopSetPointTemperature(float m_TopSetPointTemperature) {
		this.m_TopSetPointTemperature = m_TopSetPointTemperature;
	}


	public float getBottomSetPointTemperature() {
		return m_BottomSetPointTemperature;
	}


	public void setBottomSetPointTemperature(float m_BottomSetPointTemperature) {
		this.m_BottomSetPointTemperature = m_BottomSetPointTemperature;
	}


	
	public boolean isPlateHeaterOnly() {
		return m_PlateHeaterOnly;
	}

	public void setPlateHeaterOnly(boolean m_PlateHeaterOnly) {
		this.m_PlateHeaterOnly = m_PlateHeaterOnly;
	}

	/**
	 * True only when the bottom state equals ON; any other stored value counts as off.
	 * isLidHeaterOn applies the same test to the top state.
	 */
	public boolean isPlateHeaterOn() {
		
		boolean IsOn;
			
		if (m_BottomStatus == PLATE_HEATER_STATUS_ON)
		{
			IsOn = true;
		}
		else
		{
			IsOn = false;
		}
		
		return IsOn;
	}
	

	public boolean isLidHeaterOn() {
		
		boolean IsOn;
			
		if (m_TopStatus == PLATE_HEATER_STATUS_ON)
		{
			IsOn = true;
		}
		else
		{
			IsOn = false;
		}
		
		return IsOn;
	}
	public int getTopHeaterOnTime_sec() {
		return m_TopHeaterOnTime_sec;
	}


	public void setTopHeaterOnTime_sec(int m_TopHeaterOnTimeDate_sec) {
		this.m_TopHeaterOnTime_sec = m_TopHeaterOnTimeDate_sec;
	}


	public int getBottomHeaterOnTime_sec() {
		return m_BottomHeaterOnTime_sec;
	}


	public void setBottomHeaterOnTime_sec(int m_BottomHeaterOnTimeDate_sec) {
		this.m_BottomHeaterOnTime_sec = m_BottomHeaterOnTimeDate_sec;
	}


	/**
	 * Builds a two-row HTML table (bottom heater, lid heater) showing set point, current reading
	 * and on-time. A reading above the config's disconnected-signal value marks that heater
	 * disconnected: its current cell reads Disconnected and its on-time shows as zero. Rows for
	 * heaters that are off or disconnected are greyed; otherwise the current cell is green within
	 * tolerance and red outside it.
	 */
	public String getPlateHeaterStatusTable() {
		
		String ErrorStyle 			 = "style=\"background:#FF7777\"";			// (RED)
		String OkStyle  			 = "style=\"background:#77FF77\"";			// (GREEN)
		String DisabledStyle 		 = "style=\"color:#888888\"";				// (GRAY)
		
		
		int BottomIsOnTime_sec;
    	int TopIsOnTime_sec;
    	float TopCurrent;
    	float BottomCurrent;
    	float TopSetPoint;
    	float BottomSetPoint;

    	String TopStyle;
    	String BottomStyle;
    	String TopBackground;
    	String BottomBackground;

    	boolean BottomIsOutOfRange = false;
    	boolean TopIsOutOfRange    = false;
    	
    	String TopCurrentTempString="";
    	String BottomCurrentTempString="";
    	String BottomIsOnTimeString  ="";
    	String TopIsOnTimeString     ="";
    	
    	String PlateHeaterTable;

    	// Get current plate heater status
    	TopSetPoint   = this.getTopSetPointTemperature();
    	BottomSetPoint = this.getBottomSetPointTemperature();
    	TopCurrent   = this.getTopCurrentTemperature();
    	BottomCurrent = this.getBottomCurrentTemperature();
    	
    	// check against disconnected signal value
    	if (BottomCurrent > m_AppConfig.getPlateHeatingSetPointDisconnectedSignal())
    	{
    		// A reading exactly equal to the threshold is not flagged as disconnected.
    		BottomIsOutOfRange = true;
    	}
    	if (TopCurrent > m_AppConfig.getPlateHeatingSetPointDisconnectedSignal())
    	{
    		TopIsOutOfRange = true;
    	}

    	// Set up strings for top and bottom current temperatures
    	TopCurrentTempString = String.format("%.1f", TopCurrent);
    	// The lid cell shows --- whenever the lid heater is off, even when also disconnected; the
    	// bottom cell below keeps its number while the plate heater is off and is replaced only
    	// when disconnected.
    	if (this.isLidHeaterOn() == false)
    	{
    		TopCurrentTempString = "---";
    	}
    	else
    	{
    		if (TopIsOutOfRange)
    		{
    			TopCurrentTempString = "<I>Disconnected</I>";
    		}
    	}
        BottomCurrentTempString = String.format("%.1f", BottomCurrent);
    	if (BottomIsOutOfRange)
    	{
    		BottomCurrentTempString = "<I>Disconnected</I>";
    	}
        
    	// Set up strings for top and bottom on times
    	BottomIsOnTime_sec = this.getBottomHeaterOnTime_sec();
    	TopIsOnTime_sec    = this.getTopHeaterOnTime_sec();
    	
       	// Zeroing here changes only the displayed on-time, not the stored fields.
       	if (BottomIsOutOfRange)
    	{
       		BottomIsOnTime_sec = 0;
    	}
       	
    	if (TopIsOutOfRange)
    	{
    		TopIsOnTime_sec = 0;
    	}
       	
    	
    	// Splits seconds into hours, minutes and seconds: 3725 gives 3725/3600 = 1, mod(3725,3600)
    	// = 125 and 125/60 = 2, and mod(3725,60) = 5, so 01:02:05. Hours are not capped, so %02d
    	// grows to three digits past 99 hours.
    	BottomIsOnTimeString = String.format("%02d:%02d:%02d", 
											  (BottomIsOnTime_sec/3600), 
					  						  (CalendarUtils.mod(BottomIsOnTime_sec,3600)/60), 
					  						  (CalendarUtils.mod(BottomIsOnTime_sec,60)));
    	TopIsOnTimeString = String.format("%02d:%02d:%02d", 
											  (TopIsOnTime_sec/3600), 
					  						  (CalendarUtils.mod(TopIsOnTime_sec,3600)/60), 
					  						  (CalendarUtils.mod(TopIsOnTime_sec,60)));
    	
    	// Save the plate heating tolerance locally
    	double Tolerance = m_AppConfig.getPlateHeatingTolerance();
		
    	// Determine whether or not the current plate and lid heater temperatures are outside the tolerance values
    	boolean BottomIsAtSetPoint = (Math.abs(BottomSetPoint - BottomCurrent) < Tolerance);
    	// Both flags are computed whatever the heater states; they only pick the colour when the
    	// row is enabled.
    	boolean TopIsAtSetPoint    = (Math.abs(TopSetPoint - TopCurrent) < Tolerance);
    	
    	// Set the formatting for this entry (depends on whether at set point value)
    	if (this.isPlateHeaterOn() == false || BottomIsOutOfRange == true)
    	{
        	BottomStyle = DisabledStyle;			
    		BottomBackground = "";
    	}
    	else
    	{
    		BottomStyle = "";
    		if (BottomIsAtSetPoint)
    		{
    			BottomBackground = OkStyle;
        	}
    		else
    		{
    			BottomBackground = ErrorStyle;
    		}
 
    	}
    	
    	// The lid row is greyed when the plate heater is off as well, so with only the lid heater
    	// on it shows neither green nor red.
    	if ( this.isPlateHeaterOn() == false || this.isLidHeaterOn() == false || TopIsOutOfRange == true)
    	{
        	TopStyle = DisabledStyle;			

    		TopBackground = "";
    	}
    	else
    	{
    		TopStyle = "";
    		if (TopIsAtSetPoint)
    		{
    			TopBackground = OkStyle;
        	}
    		else
    		{
    			TopBackground = ErrorStyle;
    		}
    	}

    	
    	// Set points are always printed to one decimal, even for greyed or disconnected rows; the
    	// style strings are inserted as-is into the TR and TD tags.
    	PlateHeaterTable = ("<TABLE border=\"1\" width=\"400\"><COL WIDTH=\"30&#37;\"><COL WIDTH=\"30&#37;\"><COL WIDTH=\"30&#37;\"><COL WIDTH=\"30&#37;\"><TR><TH></TH><TH>Set Point (&#x00b0;C)</TH><TH>Current (&#x00b0;C)</TH><TH>On Time<BR> (hh:mm:ss)</TH></TR>" +
    			String.format("<TR %s><TD>Bottom Heater</FONT></TD><TD align=\"right\">%.1f</TD><TD align=\"right\" %s>%s</TD><TD align=\"right\">%s</TD>" +
    					      "</TR>",
    					      BottomStyle, BottomSetPoint, BottomBackground, BottomCurrentTempString,BottomIsOnTimeString) +
    			String.format("<TR %s><TD>Lid Heater</FONT></TD><TD align=\"right\">%.1f</TD><TD align=\"right\" %s>%s</TD><TD align=\"right\">%s</TD>" +
    						  "</TR>",
    						  TopStyle, TopSetPoint, TopBackground, TopCurrentTempString, TopIsOnTimeString) +
    		"</TABLE>");
    		return PlateHeaterTable;

	}


	/**
	 * Compares the single current temperature with its set point using inclusive bounds: with
	 * tolerance 0.5 and set point 37.0, 37.6 gives Above, 36.4 gives Below, and 37.5 or 36.5 give
	 * At Set Point.
	 */
	public String getCurrentTempMessage() {
		
		String CurrentTemperatureMsg;
			
		// Save the plate heating tolerance
		double Tolerance = m_AppConfig.getPlateHeatingTolerance();
			
		float temp = this.getCurrentTemperature()-this.getSetPointTemperature();
		if (temp > Tolerance)
		{
			CurrentTemperatureMsg = "Above Set Point";
		}
		else if (temp < -Tolerance)
		{
			CurrentTemperatureMsg = "Below Set Point";
		}
		else
		{
			CurrentTemperatureMsg = "At Set Point";
		}
		
		return CurrentTemperatureMsg;
	}

	/**
	 * Prints every field except the config object to standard output, one per line.
	 */
	public void showInfo ()
	{
		System.out.println ("m_BottomStatus        = " + m_BottomStatus);
		System.out.println ("m_TopStatus           = " + m_TopStatus);
		System.out.println ("m_CurrentTemperature  = " + m_CurrentTemperature);
		System.out.println ("m_SetPointTemperature = " + m_SetPointTemperature);
		System.out.println ("m_TopCurrentTemperature  = " + m_TopCurrentTemperature);
		System.out.println ("m_TopSetPointTemperature = " + m_TopSetPointTemperature);
		System.out.println ("m_TopHeaterOnTime_sec    = " + m_TopHeaterOnTime_sec);
		System.out.println ("m_BottomCurrentTemperature  = " + m_BottomCurrentTemperature);
		System.out.println ("m_BottomSetPointTemperature = " + m_BottomSetPointTemperature);
		System.out.println ("m_BottomHeaterOnTime_sec    = " + m_BottomHeaterOnTime_sec);
		System.out.println ("m_PlateHeaterOnly     = " + m_PlateHeaterOnly);
		
	}
}
