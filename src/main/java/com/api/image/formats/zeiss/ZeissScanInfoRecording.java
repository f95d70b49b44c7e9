/*
 * Holds the values of one recording entry as a plain mutable record: four lists of child objects
 * (lasers, tracks, timers, markers) plus string, int and double settings that a reader fills in
 * through setters and later reads back through getters. Child objects are created only by the add
 * methods. Each one builds an empty object, appends it to its list and returns it, so the caller
 * fills it in after it is already attached. The list getters return the live Vector fields, so
 * changes a caller makes through them change this record. Nothing is checked or derived, and every
 * value keeps its Java default (null, 0 or 0.0) until its setter runs.
 */
package com.api.image.formats.zeiss;

import java.util.Vector;

public class ZeissScanInfoRecording {

	/**
	 * The four lists are created with the object, so their getters never return null and a fresh
	 * record reports empty lists. Each list keeps the order of the add calls that filled it.
	 */
	private Vector<ZeissLaser> m_Lasers = new Vector<ZeissLaser>();
	private Vector<ZeissTrack> m_Tracks = new Vector<ZeissTrack>();
	private Vector<ZeissTimer> m_Timers = new Vector<ZeissTimer>();
	private Vector<ZeissMarker> m_Markers = new Vector<ZeissMarker>();

	/**
	 * String settings start as null, so reading one that was never set gives null, not an empty
	 * string.
	 */
	private String m_EntryName;
	private String m_EntryObjective;
	private String m_SpecialScanDesc;
	private String m_ScanTypeDesc;
	private String m_ScanModeDesc;
	private String m_StartScanTriggerIn;
	private String m_StartScanTriggerOut;
	private String m_StopScanTriggerIn;
	private String m_StopScanTriggerOut;
	private String m_User;
	
	/**
	 * Int settings start at 0 and double settings (from m_ZoomX on) at 0.0, so an unset value
	 * cannot be told apart from one explicitly set to zero.
	 */
	private int m_StackCount;
	private int m_LinesPerPlane;
	private int m_SamplesPerLine;
	private int m_PlanesPerVolume;
	private int m_ImagesWidth;
	private int m_ImagesHeight;
	private int m_NumPlanes;
	private int m_ImagesNumStacks;
	private int m_ImagesNumChannels;
	private int m_LineScanXY;
	private int m_ScanDirection;
	private int m_TimeSeries;
	private int m_OriginalScanData;
	private int m_StartScanEvent;
	private int m_StopScanEvent;
	private int m_UseROIs;
	private int m_UseReducedMemoryROIs;
	private double m_ZoomX;
	private double m_ZoomY;
	private double m_ZoomZ;
	private double m_Sample0X;
	private double m_Sample0Y;
	private double m_Sample0Z;
	private double m_SampleSpacing;
	private double m_LineSpacing;
	private double m_PlaneSpacing;
	private double m_PlaneWidth;
	private double m_PlaneHeight;
	private double m_VolumeDepth;
	private double m_Rotation;
	private double m_Precession;
	private double m_Sample0Time;
	private double m_StartScanTime;
	private double m_StartScanTime2;
	
	/**
	 * Does nothing; every field gets its starting value from its declaration.
	 */
	public ZeissScanInfoRecording(){
		
	}
	
	/**
	 * Each call adds a new, distinct laser even if an equal one is already present; for example,
	 * three calls leave getLasers().size() at 3 with the newest at index 2. The returned object is
	 * the one held in the list, so setting its values afterwards updates this record.
	 */
	public ZeissLaser addLaser(){
		ZeissLaser laser = new ZeissLaser();
		m_Lasers.add(laser);
		return laser;
	}
	
	/**
	 * Returns the field itself, not a copy; adding to or removing from the result changes the
	 * lasers held here.
	 */
	public Vector<ZeissLaser> getLasers(){
		return m_Lasers;
	}
	
	/**
	 * Works like addLaser: it appends a new empty track at the end and returns that same object.
	 * The track's own child lists and settings are then filled in through the returned reference.
	 */
	public ZeissTrack addTrack(){
		ZeissTrack track = new ZeissTrack();
		m_Tracks.add(track);
		return track;
	}
	
	/**
	 * Live list, as with getLasers: removing a track from the result removes it from this record.
	 */
	public Vector<ZeissTrack> getTracks(){
		return m_Tracks;
	}
	
	/**
	 * Appends a new empty timer and returns it for the caller to fill; repeated calls never merge
	 * entries.
	 */
	public ZeissTimer addTimer(){
		ZeissTimer timer = new ZeissTimer();
		m_Timers.add(timer);
		return timer;
	}
	
	/**
	 * Returns the stored list itself, so its order matches the order of addTimer calls.
	 */
	public Vector<ZeissTimer> getTimers(){
		return m_Timers;
	}
	
	/**
	 * Appends a new empty marker at the end and returns it; the marker count grows by one per
	 * call.
	 */
	public ZeissMarker addMarker(){
		ZeissMarker marker = new ZeissMarker();
		m_Markers.add(marker);
		return marker;
	}
	
	/**
	 * Live list of markers, shared with the caller rather than copied.
	 */
	public Vector<ZeissMarker> getMarkers(){
		return m_Markers;
	}
	
	/**
	 * Sets the scan info entry name
	 * 
	 * @param m_EntryName	the scan info entry name
	 */
	public void setName(String m_EntryName) {
		// The this. prefix is needed because the parameter shares the field's name; without it the
		// assignment would only change the parameter. The same pattern holds in every setter
		// below, and a null argument is stored as given.
		this.m_EntryName = m_EntryName;
	}
	
	/**
	 * Returns the scan info entry name
	 * 
	 * @return	scan info entry name
	 */
	public String getName() {
		return m_EntryName;
	}

	/**
	 * Sets the entry objective
	 * 
	 * @param m_EntryObjective	the entry objective
	 */
	public void setEntryObjective(String m_EntryObjective) {
		this.m_EntryObjective = m_EntryObjective;
	}
	
	/**
	 * Returns the entry objective
	 * 
	 * @return	the entry objective
	 */
	public String getEntryObjective() {
		return m_EntryObjective;
	}

	/**
	 * Sets the special scan description
	 * 
	 * @param m_SpecialScanDesc	the special scan description
	 */
	public void setSpecialScanDescription(String m_SpecialScanDesc) {
		this.m_SpecialScanDesc = m_SpecialScanDesc;
	}
	
	/**
	 * Returns the special scan description
	 * 
	 * @return	the special scan description
	 */
	public String getSpecialScanDescription() {
		return m_SpecialScanDesc;
	}
	
	/**
	 * Sets the scan type description
	 * 
	 * @param m_ScanTypeDesc	the scan type description
	 */
	public void setScanTypeDescription(String m_ScanTypeDesc) {
		this.m_ScanTypeDesc = m_ScanTypeDesc;
	}
	
	/**
	 * Returns the scan type description
	 * 
	 * @return	the scan type description
	 */
	public String getScanTypeDescription() {
		return m_ScanTypeDesc;
	}

	/**
	 * Stored as given like the other strings, and null until set.
	 */
	public void setScanModeDescription(String m_ScanModeDesc) {
		this.m_ScanModeDesc = m_ScanModeDesc;
	}
	public String getScanModeDescription() {
		return m_ScanModeDesc;
	}

	/**
	 * Int counts are stored unchecked, so zero or negative values are kept as passed.
	 */
	public void setStackCount(int m_StackCount) {
		this.m_StackCount = m_StackCount;
	}
	public int getStackCount() {
		return m_StackCount;
	}

	public void setLinesPerPlane(int m_LinesPerPlane) {
		this.m_LinesPerPlane = m_LinesPerPlane;
	}
	public int getLinesPerPlane() {
		return m_LinesPerPlane;
	}

	public void setSamplesPerLine(int m_SamplesPerLine) {
		this.m_SamplesPerLine = m_SamplesPerLine;
	}
	public int getSamplesPerLine() {
		return m_SamplesPerLine;
	}

	public void setPlanesPerVolume(int m_PlanesPerVolume) {
		this.m_PlanesPerVolume = m_PlanesPerVolume;
	}
	public int getPlanesPerVolume() {
		return m_PlanesPerVolume;
	}

	public void setImagesWidth(int m_ImagesWidth) {
		this.m_ImagesWidth = m_ImagesWidth;
	}
	public int getImagesWidth() {
		return m_ImagesWidth;
	}

	public void setImagesHeight(int m_ImagesHeight) {
		this.m_ImagesHeight = m_ImagesHeight;
	}
	public int getImagesHeight() {
		return m_ImagesHeight;
	}

	/**
	 * m_NumPlanes is kept separately from m_PlanesPerVolume; the class never compares the two or
	 * derives one from the other.
	 */
	public void setNumberPlanes(int m_NumPlanes) {
		this.m_NumPlanes = m_NumPlanes;
	}
	public int getNumberPlanes() {
		return m_NumPlanes;
	}

	public void setImagesNumberStacks(int m_ImagesNumStacks) {
		this.m_ImagesNumStacks = m_ImagesNumStacks;
	}
	public int getImagesNumberStacks() {
		return m_ImagesNumStacks;
	}

	/**
	 * The channel count is stored as passed and is not derived from the channel lists of the
	 * tracks in getTracks.
	 */
	public void setImagesNumberChannels(int m_ImagesNumChannels){
		this.m_ImagesNumChannels = m_ImagesNumChannels;
	}
	public int getImagesNumberChannels() {
		return m_ImagesNumChannels;
	}

	public void setLineScanXY(int m_LineScanXY) {
		this.m_LineScanXY = m_LineScanXY;
	}
	public int getLineScanXY() {
		return m_LineScanXY;
	}

	public void setScanDirection(int m_ScanDirection) {
		this.m_ScanDirection = m_ScanDirection;
	}
	public int getScanDirection() {
		return m_ScanDirection;
	}

	public void setTimeSeries(int m_TimeSeries) {
		this.m_TimeSeries = m_TimeSeries;
	}
	public int getTimeSeries() {
		return m_TimeSeries;
	}

	public void setOriginalScanData(int m_OriginalScanData) {
		this.m_OriginalScanData = m_OriginalScanData;
	}
	public int getOriginalScanData() {
		return m_OriginalScanData;
	}

	/**
	 * Zoom values are plain doubles stored without range checks; NaN or negative values are kept
	 * as passed.
	 */
	public void setZoomX(double m_ZoomX) {
		this.m_ZoomX = m_ZoomX;
	}
	public double getZoomX() {
		return m_ZoomX;
	}

	public void setZoomY(double m_ZoomY) {
		this.m_ZoomY = m_ZoomY;
	}
	public double getZoomY() {
		return m_ZoomY;
	}

	public void setZoomZ(double m_ZoomZ) {
		this.m_ZoomZ = m_ZoomZ;
	}
	public double getZoomZ() {
		return m_ZoomZ;
	}

	/**
	 * The three Sample0 coordinates are independent fields; setting one leaves the other two
	 * unchanged.
	 */
	public void setSample0X(double m_Sample0X) {
		this.m_Sample0X = m_Sample0X;
	}
	public double getSample0X() {
		return m_Sample0X;
	}

	public void setSample0Y(double m_Sample0Y) {
		this.m_Sample0Y = m_Sample0Y;
	}
	public double getSample0Y() {
		return m_Sample0Y;
	}

	public void setSample0Z(double m_Sample0Z) {
		this.m_Sample0Z = m_Sample0Z;
	}
	public double getSample0Z() {
		return m_Sample0Z;
	}

	/**
	 * Sample, line and plane spacing are stored separately; the plane width, height and volume
	 * depth below are not computed from them.
	 */
	public void setSampleSpacing(double m_SampleSpacing) {
		this.m_SampleSpacing = m_SampleSpacing;
	}
	public double getSampleSpacing() {
		return m_SampleSpacing;
	}

	public void setLineSpacing(double m_LineSpacing) {
		this.m_LineSpacing = m_LineSpacing;
	}
	public double getLineSpacing() {
		return m_LineSpacing;
	}

	public void setPlaneSpacing(double m_PlaneSpacing) {
		this.m_PlaneSpacing = m_PlaneSpacing;
	}
	public double getPlaneSpacing() {
		return m_PlaneSpacing;
	}

	public void setPlaneWidth(double m_PlaneWidth) {
		this.m_PlaneWidth = m_PlaneWidth;
	}
	public double getPlaneWidth() {
		return m_PlaneWidth;
	}

	public void setPlaneHeight(double m_PlaneHeight) {
		this.m_PlaneHeight = m_PlaneHeight;
	}
	public double getPlaneHeight() {
		return m_PlaneHeight;
	}

	public void setVolumeDepth(double m_VolumeDepth) {
		this.m_VolumeDepth = m_VolumeDepth;
	}
	public double getVolumeDepth() {
		return m_VolumeDepth;
	}

	public void setRotation(double m_Rotation) {
		this.m_Rotation = m_Rotation;
	}
	public double getRotation() {
		return m_Rotation;
	}

	public void setPrecession(double m_Precession) {
		this.m_Precession = m_Precession;
	}
	public double getPrecession() {
		return m_Precession;
	}

	public void setSample0Time(double m_Sample0Time) {
		this.m_Sample0Time = m_Sample0Time;
	}
	public double getSample0Time() {
		return m_Sample0Time;
	}

	public void setStartScanTriggerIn(String m_StartScanTriggerIn) {
		this.m_StartScanTriggerIn = m_StartScanTriggerIn;
	}
	public String getStartScanTriggerIn() {
		return m_StartScanTriggerIn;
	}

	public void setStartScanTriggerOut(String m_StartScanTriggerOut) {
		this.m_StartScanTriggerOut = m_StartScanTriggerOut;
	}
	public String getStartScanTriggerOut() {
		return m_StartScanTriggerOut;
	}

	/**
	 * The event value is an int kept apart from the start trigger strings; none of these setters
	 * updates another.
	 */
	public void setStartScanEvent(int m_StartScanEvent){
		this.m_StartScanEvent = m_StartScanEvent;
	}
	public int getStartScanEvent() {
		return m_StartScanEvent;
	}

	/**
	 * m_StartScanTime and m_StartScanTime2 are independent fields, and setting one does not touch
	 * the other.
	 */
	public void setStartScanTime(double m_StartScanTime) {
		this.m_StartScanTime = m_StartScanTime;
	}
	public double getStartScanTime() {
		return m_StartScanTime;
	}

	public void setStopScanTriggerIn(String m_StopScanTriggerIn) {
		this.m_StopScanTriggerIn = m_StopScanTriggerIn;
	}
	public String getStopScanTriggerIn() {
		return m_StopScanTriggerIn;
	}

	public void setStopScanTriggerOut(String m_StopScanTriggerOut) {
		this.m_StopScanTriggerOut = m_StopScanTriggerOut;
	}
	public String getStopScanTriggerOut() {
		return m_StopScanTriggerOut;
	}

	public void setStopScanEvent(int m_StopScanEvent) {
		this.m_StopScanEvent = m_StopScanEvent;
	}
	public int getStopScanEvent() {
		return m_StopScanEvent;
	}

	public void setStartScanTime2(double m_StartScanTime2){
		this.m_StartScanTime2 = m_StartScanTime2;
	}
	public double getStartScanTime2() {
		return m_StartScanTime2;
	}

	/**
	 * Stored as an int; no check limits it to particular values.
	 */
	public void setUseROIs(int m_UseROIs) {
		this.m_UseROIs = m_UseROIs;
	}
	public int getUseROIs() {
		return m_UseROIs;
	}

	public void setUseReducedMemoryROIs(int m_UseReducedMemoryROIs) {
		this.m_UseReducedMemoryROIs = m_UseReducedMemoryROIs;
	}
	public int getUseReducedMemoryROIs() {
		return m_UseReducedMemoryROIs;
	}

	/**
	 * Sets the user
	 * 
	 * @param m_User	the user
	 */
	public void setUser(String m_User) {
		// Stored as given, so passing null clears a previously set user.
		this.m_User = m_User;
	}
	
	/**
	 * Returns the user
	 * 
	 * @return	the user
	 */
	public String getUser() {
		return m_User;
	}
}
