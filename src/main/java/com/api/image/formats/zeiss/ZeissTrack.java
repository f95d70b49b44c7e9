/*
 * Holds one track's settings plus four ordered lists of child objects: detection channels, beam
 * splitters, illumination channels and data channels. As in the recording class, children are
 * created only by the add methods, which append a new empty object and return it for the caller to
 * fill. The getters hand out the live lists rather than copies. Scalar values are stored by the
 * setters without checks and read back by the getters, and they stay null, 0 or 0.0 until set.
 */
package com.api.image.formats.zeiss;

import java.util.Vector;

public class ZeissTrack {

	/**
	 * The lists are created per track, so each track owns its own children and two tracks never
	 * share a list.
	 */
	private Vector<ZeissDetectionChannel> m_DetectionChannels = new Vector<ZeissDetectionChannel>(); 
	private Vector<ZeissBeamSplitter> m_BeamSplitters = new Vector<ZeissBeamSplitter>();
	private Vector<ZeissIlluminationChannel> m_IlluminationChannels = new Vector<ZeissIlluminationChannel>();
	private Vector<ZeissDataChannel> m_DataChannels = new Vector<ZeissDataChannel>();

	private String m_Name;
	private String m_Collimator1Name;
	private String m_TriggerIn;
	private String m_TriggerOut;

	private int m_MultiplexType;
	private int m_MultiplexOrder;
	private int m_SamplingMode;
	private int m_SamplingMethod;
	private int m_SamplingNumber;
	private int m_EntryAcquire;
	private int m_Collimator1Position;
	private int m_Collimator2Position;
	private int m_BleachTrack;
	private int m_BleachAfterScanNumber;
	private int m_BleachScanNumber;
	private int m_RatioTrack;
	private int m_BleachCount;

	private double m_ObservationTime;
	private double m_TimeBetweenStacks;

	/**
	 * Empty; all fields take their starting values from their declarations.
	 */
	public ZeissTrack(){
		
	}
	/**
	 * Each call appends a distinct new channel at the end and returns it, so the channel can be
	 * filled in after it is already part of this track. For example, two calls give a list of size
	 * 2 with the later channel at index 1.
	 */
	public ZeissDetectionChannel addDetectionChannel(){
		ZeissDetectionChannel channel = new ZeissDetectionChannel();
		m_DetectionChannels.add(channel);
		return channel;
	}
	/**
	 * Returns the field itself; changes made through the result change this track's detection
	 * channels.
	 */
	public Vector<ZeissDetectionChannel> getDetectionChannels(){
		return m_DetectionChannels;
	}
	/**
	 * Appends a new empty beam splitter and returns it; calls never merge with an existing entry.
	 */
	public ZeissBeamSplitter addBeamSplitter(){
		ZeissBeamSplitter splitter = new ZeissBeamSplitter();
		m_BeamSplitters.add(splitter);
		return splitter;
	}
	public Vector<ZeissBeamSplitter> getBeamSplitters(){
		return m_BeamSplitters;
	}
	/**
	 * Same pattern as addDetectionChannel, but for the separate illumination list.
	 */
	public ZeissIlluminationChannel addIlluminationChannel(){
		ZeissIlluminationChannel channel = new ZeissIlluminationChannel();
		m_IlluminationChannels.add(channel);
		return channel;
	}
	public Vector<ZeissIlluminationChannel> getIlluminationChannels(){
		return m_IlluminationChannels;
	}
	/**
	 * Data channels are kept apart from detection channels, so adding to one list never changes
	 * the other and their sizes can differ.
	 */
	public ZeissDataChannel addDataChannel(){
		ZeissDataChannel channel = new ZeissDataChannel();
		m_DataChannels.add(channel);
		return channel;
	}
	/**
	 * Live list in add-call order, not a copy.
	 */
	public Vector<ZeissDataChannel> getDataChannels(){
		return m_DataChannels;
	}
	
	public void setName(String m_Name) {
		this.m_Name = m_Name;
	}
	public String getName() {
		return m_Name;
	}

	public void setObservationTime(double m_ObservationTime) {
		this.m_ObservationTime = m_ObservationTime;
	}
	public double getObservationTime() {
		return m_ObservationTime;
	}

	public void setTimeBetweenStacks(double m_TimeBetweenStacks) {
		this.m_TimeBetweenStacks = m_TimeBetweenStacks;
	}
	public double getTimeBetweenStacks() {
		return m_TimeBetweenStacks;
	}

	/**
	 * Multiplex and sampling values are plain ints stored as passed, with no range check.
	 */
	public void setMultiplexType(int m_MultiplexType) {
		this.m_MultiplexType = m_MultiplexType;
	}
	public int getMultiplexType() {
		return m_MultiplexType;
	}

	public void setMultiplexOrder(int m_MultiplexOrder) {
		this.m_MultiplexOrder = m_MultiplexOrder;
	}
	public int getMultiplexOrder() {
		return m_MultiplexOrder;
	}

	public void setSamplingMode(int m_SamplingMode){
		this.m_SamplingMode = m_SamplingMode;
	}
	public int getSamplingMode() {
		return m_SamplingMode;
	}

	public void setSamplingMethod(int m_SamplingMethod){
		this.m_SamplingMethod = m_SamplingMethod;
	}
	public int getSamplingMethod() {
		return m_SamplingMethod;
	}

	public void setSamplingNumber(int m_SamplingNumber){
		this.m_SamplingNumber = m_SamplingNumber;
	}
	public int getSamplingNumber() {
		return m_SamplingNumber;
	}

	public void setEntryAcquire(int m_EntryAcquire) {
		this.m_EntryAcquire = m_EntryAcquire;
	}
	public int getEntryAcquire() {
		return m_EntryAcquire;
	}

	/**
	 * Collimator 1 has both a position and a name (m_Collimator1Name), while collimator 2 has only
	 * a position here.
	 */
	public void setCollimator1Position(int m_Collimator1Position){
		this.m_Collimator1Position = m_Collimator1Position;
	}
	public int getCollimator1Position() {
		return m_Collimator1Position;
	}

	public void setCollimator2Position(int m_Collimator2Position){
		this.m_Collimator2Position = m_Collimator2Position;
	}
	public int getCollimator2Position() {
		return m_Collimator2Position;
	}

	public void setCollimator1Name(String m_Collimator1Name) {
		this.m_Collimator1Name = m_Collimator1Name;
	}
	public String getCollimator1Name() {
		return m_Collimator1Name;
	}

	public void setBleachTrack(int m_BleachTrack){
		this.m_BleachTrack = m_BleachTrack;
	}
	public int getBleachTrack() {
		return m_BleachTrack;
	}

	/**
	 * The three bleach counters (after-scan number, scan number and m_BleachCount) are independent
	 * fields; setting one never updates another.
	 */
	public void setBleachAfterScanNumber(int m_BleachAfterScanNumber){
		this.m_BleachAfterScanNumber = m_BleachAfterScanNumber;
	}
	public int getBleachAfterScanNumber() {
		return m_BleachAfterScanNumber;
	}

	public void setBleachScanNumber(int m_BleachScanNumber){
		this.m_BleachScanNumber = m_BleachScanNumber;
	}
	public int getBleachScanNumber() {
		return m_BleachScanNumber;
	}

	public void setTriggerIn(String m_TriggerIn) {
		this.m_TriggerIn = m_TriggerIn;
	}
	public String getTriggerIn() {
		return m_TriggerIn;
	}

	public void setTriggerOut(String m_TriggerOut) {
		this.m_TriggerOut = m_TriggerOut;
	}
	public String getTriggerOut() {
		return m_TriggerOut;
	}


	/**
	 * Despite the name, this stores and returns the int field m_RatioTrack, and any int value is
	 * kept as given.
	 */
	public void setIsRatioTrack(int m_RatioTrack) {
		this.m_RatioTrack = m_RatioTrack;
	}
	public int getIsRatioTrack() {
		return m_RatioTrack;
	}

	public void setBleachCount(int m_BleachCount) {
		this.m_BleachCount = m_BleachCount;
	}
	public int getBleachCount() {
		return m_BleachCount;
	}

}
