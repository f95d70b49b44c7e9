/*
 * Holds one channel's settings as plain fields that start at fixed defaults and are read and
 * written through paired accessors. Most setters store their argument as given, but the
 * excitation, emission and averaging setters clamp low values first, so reading a value back can
 * differ from what was passed. The three z-stack values are written together by one setter and
 * read back as one three-element array in a fixed order. showInfo prints every field to standard
 * output.
 */
package com.api.icsconnector.emulator;

public class PSChannelSetupInfo {

	
	private int m_PS_SH;
	private double m_PS_EXPOSURE;
	private double m_PS_ZOFFSET;
	/**
	 * Kept at zero or above by the constructor and by setPS_EX.
	 */
	private int m_PS_EX;
	private int m_PS_EM;
	/**
	 * Kept at one or above, since the constructor starts it at 1 and setPS_AVG raises anything
	 * lower to 1.
	 */
	private int m_PS_AVG;
	private double m_PS_IMAGE_AF_EXPOSURE;
	private int m_PS_IMAGE_AF_XBIN;
	private int m_PS_IMAGE_AF_YBIN;
	private double m_PS_IMAGE_AF_ZSTEP;
	private double m_PS_IMAGE_AF_MAXZSTEP;
	private double m_PS_IMAGE_AF_ZRANGE;
	private double m_PS_LASER_POWER;
	private int m_PS_SHUTTER_ROWS;
	private double m_PS_SUBTRACTION_OFFSET;
	private int m_PS_IMAGE_Type;
	private double m_PS_IMAGE_ZSTACK_ZStep;
	private int m_PS_IMAGE_ZSTACK_ZSlices;
	private int m_PS_IMAGE_ZSTACK_ZStartSlice;
	
	public PSChannelSetupInfo()
	{
		m_PS_SH=0;
		m_PS_EXPOSURE=0.0;
		m_PS_ZOFFSET=0.0;
		m_PS_EX=0;
		m_PS_EM=0;
		// Averaging starts at 1, the same lower bound setPS_AVG enforces, while the other numeric
		// fields start at zero.
		m_PS_AVG=1;
		m_PS_IMAGE_AF_EXPOSURE=0.0;
		m_PS_IMAGE_AF_XBIN=0;
		m_PS_IMAGE_AF_YBIN=0;
		m_PS_IMAGE_AF_ZSTEP=0.0;
		m_PS_IMAGE_AF_MAXZSTEP=0.0;
		m_PS_IMAGE_AF_ZRANGE=0.0;
		m_PS_LASER_POWER=0.0;
		m_PS_SHUTTER_ROWS=0;
		// The int literal 0 is widened to the double 0.0.
		m_PS_SUBTRACTION_OFFSET=0;
		m_PS_IMAGE_Type=0;
		m_PS_IMAGE_ZSTACK_ZStep=0.0;
		m_PS_IMAGE_ZSTACK_ZSlices=0;
		m_PS_IMAGE_ZSTACK_ZStartSlice=0;
	}

	public int getPS_SH() {
		return m_PS_SH;
	}

	public void setPS_SH(int m_PS_SH) {
		this.m_PS_SH = m_PS_SH;
	}

	public double getPS_EXPOSURE() {
		return m_PS_EXPOSURE;
	}

	public void setPS_EXPOSURE(double m_PS_EXPOSURE) {
		this.m_PS_EXPOSURE = m_PS_EXPOSURE;
	}

	public double getPS_ZOFFSET() {
		return m_PS_ZOFFSET;
	}

	public void setPS_ZOFFSET(double m_PS_ZOFFSET) {
		this.m_PS_ZOFFSET = m_PS_ZOFFSET;
	}

	public int getPS_EX() {
		return m_PS_EX;
	}

	public void setPS_EX(int m_PS_EX)
	{
		// Check for out of bounds
		if(m_PS_EX < 0)
		{
			// Negative values become 0, so -3 is stored as 0, while 0 and above pass through
			// unchanged.
			m_PS_EX = 0;
		}
		
		// The parameter shadows the field, so the possibly clamped local value is what gets stored
		// here.
		this.m_PS_EX = m_PS_EX;
	}

	public int getPS_EM() {
		return m_PS_EM;
	}

	public void setPS_EM(int m_PS_EM)
	{
		// Check for out of bounds
		if(m_PS_EM < 0)
		{
			// Same clamp as setPS_EX: a negative argument such as -1 is stored as 0.
			m_PS_EM = 0;
		}
		
		this.m_PS_EM = m_PS_EM;
	}

	public int getPS_AVG() {
		return m_PS_AVG;
	}

	public void setPS_AVG(int m_PS_AVG)
	{
		// Check for out of bounds
		if(m_PS_AVG < 1)
		{
			// Values below 1 become 1, so an argument of 0 or -5 stores 1 and the count never
			// drops to zero.
			m_PS_AVG = 1;
		}
		
		this.m_PS_AVG = m_PS_AVG;
	}

	public double getPS_IMAGE_AF_EXPOSURE() {
		return m_PS_IMAGE_AF_EXPOSURE;
	}

	public void setPS_IMAGE_AF_EXPOSURE(double m_PS_IMAGE_AF_EXPOSURE) {
		this.m_PS_IMAGE_AF_EXPOSURE = m_PS_IMAGE_AF_EXPOSURE;
	}

	public int getPS_IMAGE_AF_XBIN() {
		return m_PS_IMAGE_AF_XBIN;
	}

	public void setPS_IMAGE_AF_XBIN(int m_PS_IMAGE_AF_XBIN) {
		this.m_PS_IMAGE_AF_XBIN = m_PS_IMAGE_AF_XBIN;
	}

	public int getPS_IMAGE_AF_YBIN() {
		return m_PS_IMAGE_AF_YBIN;
	}

	public void setPS_IMAGE_AF_YBIN(int m_PS_IMAGE_AF_YBIN) {
		this.m_PS_IMAGE_AF_YBIN = m_PS_IMAGE_AF_YBIN;
	}

	public double getPS_IMAGE_AF_ZSTEP() {
		return m_PS_IMAGE_AF_ZSTEP;
	}

	public void setPS_IMAGE_AF_ZSTEP(double m_PS_IMAGE_AF_ZSTEP) {
		this.m_PS_IMAGE_AF_ZSTEP = m_PS_IMAGE_AF_ZSTEP;
	}

	public double getPS_IMAGE_AF_MAXZSTEP() {
		return m_PS_IMAGE_AF_MAXZSTEP;
	}

	public void setPS_IMAGE_AF_MAXZSTEP(double m_PS_IMAGE_AF_MAXZSTEP) {
		this.m_PS_IMAGE_AF_MAXZSTEP = m_PS_IMAGE_AF_MAXZSTEP;
	}

	public double getPS_IMAGE_AF_ZRANGE() {
		return m_PS_IMAGE_AF_ZRANGE;
	}

	public void setPS_IMAGE_AF_ZRANGE(double m_PS_IMAGE_AF_ZRANGE) {
		this.m_PS_IMAGE_AF_ZRANGE = m_PS_IMAGE_AF_ZRANGE;
	}

	public double getPS_LASER_POWER() {
		return m_PS_LASER_POWER;
	}

	public void setPS_LASER_POWER(double m_PS_LASER_POWER) {
		this.m_PS_LASER_POWER = m_PS_LASER_POWER;
	}

	public int getPS_SHUTTER_ROWS() {
		return m_PS_SHUTTER_ROWS;
	}

	public void setPS_SHUTTER_ROWS(int m_PS_SHUTTER_ROWS) {
		this.m_PS_SHUTTER_ROWS = m_PS_SHUTTER_ROWS;
	}

	public double getPS_SUBTRACTION_OFFSET() {
		return m_PS_SUBTRACTION_OFFSET;
	}

	public void setPS_SUBTRACTION_OFFSET(double m_PS_SUBTRACTION_OFFSET) {
		this.m_PS_SUBTRACTION_OFFSET = m_PS_SUBTRACTION_OFFSET;
	}

	public int getPS_IMAGE_Type() {
		return m_PS_IMAGE_Type;
	}

	public void setPS_IMAGE_Type(int m_PS_IMAGE_Type) {
		this.m_PS_IMAGE_Type = m_PS_IMAGE_Type;
	}

	public Object[] getPS_IMAGE_ZSTACK()
	{
		// A new array is built on each call, so writing into it does not change the fields. Index
		// 0 holds the step as a boxed Double, while indexes 1 and 2 hold the slice count and start
		// slice as boxed Integers, so callers must cast by position.
		Object[] imageZStackInfo = new Object[3];

		// Set the fields into the object
		imageZStackInfo[0] = m_PS_IMAGE_ZSTACK_ZStep;
		imageZStackInfo[1] = m_PS_IMAGE_ZSTACK_ZSlices;
		imageZStackInfo[2] = m_PS_IMAGE_ZSTACK_ZStartSlice;
		
		return imageZStackInfo;
	}
	/**
	 * All three z-stack values are replaced together with no range check. Unlike the excitation,
	 * emission and averaging setters, negative or zero values are kept as given.
	 */
	public void setPS_IMAGE_ZSTACK(double m_PS_IMAGE_ZSTACK_ZStep, int m_PS_IMAGE_ZSTACK_ZSlices, int m_PS_IMAGE_ZSTACK_ZStartSlice) {
		this.m_PS_IMAGE_ZSTACK_ZStep = m_PS_IMAGE_ZSTACK_ZStep;
		this.m_PS_IMAGE_ZSTACK_ZSlices = m_PS_IMAGE_ZSTACK_ZSlices;
		this.m_PS_IMAGE_ZSTACK_ZStartSlice = m_PS_IMAGE_ZSTACK_ZStartSlice;
	}
	
	/**
	 * Prints one "name = value" line per field to System.out, in declaration order. Doubles print
	 * in Java's default form, so 0.0 appears as "0.0".
	 */
	public void showInfo()
	{
		System.out.println("m_PS_SH = " + m_PS_SH );
		System.out.println("m_PS_EXPOSURE = " + m_PS_EXPOSURE );
		System.out.println("m_PS_ZOFFSET = " + m_PS_ZOFFSET );
		System.out.println("m_PS_EX = " + m_PS_EX );
		System.out.println("m_PS_EM = " + m_PS_EM );
		System.out.println("m_PS_AVG = " + m_PS_AVG );
		System.out.println("m_PS_IMAGE_AF_EXPOSURE = " + m_PS_IMAGE_AF_EXPOSURE);
		System.out.println("m_PS_IMAGE_AF_XBIN = " + m_PS_IMAGE_AF_XBIN);
		System.out.println("m_PS_IMAGE_AF_YBIN = " + m_PS_IMAGE_AF_YBIN);
		System.out.println("m_PS_IMAGE_AF_ZSTEP = " + m_PS_IMAGE_AF_ZSTEP);
		System.out.println("m_PS_IMAGE_AF_MAXZSTEP = " + m_PS_IMAGE_AF_MAXZSTEP);
		System.out.println("m_PS_IMAGE_AF_ZRANGE = " + m_PS_IMAGE_AF_ZRANGE);
		System.out.println("m_PS_LASER_POWER = " + m_PS_LASER_POWER);
		System.out.println("m_PS_SHUTTER_ROWS = " + m_PS_SHUTTER_ROWS);
		System.out.println("m_PS_SUBTRACTION_OFFSET = " + m_PS_SUBTRACTION_OFFSET);
		System.out.println("m_PS_IMAGE_Type = " + m_PS_IMAGE_Type);
		System.out.println("m_PS_IMAGE_ZSTACK_ZStep = " + m_PS_IMAGE_ZSTACK_ZStep);
		System.out.println("m_PS_IMAGE_ZSTACK_ZSlices = " + m_PS_IMAGE_ZSTACK_ZSlices);
		System.out.println("m_PS_IMAGE_ZSTACK_ZStartSlice = " + m_PS_IMAGE_ZSTACK_ZStartSlice);
	}

}
