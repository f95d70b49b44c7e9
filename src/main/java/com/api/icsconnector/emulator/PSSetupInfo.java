package com.api.icsconnector.emulator;

/**
 * Holds the whole-run settings as plain fields with accessors. No setter validates its input.
 */
public class PSSetupInfo {

	private int m_PS_INIT;
	/**
	 * The only write path is incrementPS_IMAGE_NONE_counter. No setter or reset exists, so the
	 * count only grows over the object's life.
	 */
	private int m_PS_IMAGE_NONE_counter;
	private int m_PS_MEASURE_TEMPERATURE;
	private int m_PS_LASER_AF_ENABLE;
	private double m_PS_LASER_AF_OFFSET;
	private double m_PS_LASER_AF_PARAMS_Start;
	private double m_PS_LASER_AF_PARAMS_End;
	private double m_PS_LASER_AF_PARAMS_Power;
	private int m_PS_LASER_AF_PARAMS_NumPeaks;
	private int m_PS_LASER_AF_PARAMS_TargetPeak;
	private double m_PS_LASER_AF_PARAMS_MinSeparation;
	private double m_PS_LASER_AF_PARAMS_MaxSeparation;
	private double m_PS_LASER_AF_PARAMS_FallbackSeparation;
	private int m_PS_CAM_Rows;
	private int m_PS_CAM_Columns;
	private int m_PS_CAM_BinningX;
	private int m_PS_CAM_BinningY;
	private int m_PS_BURST;
	private boolean m_PS_MC_ZSTACK;
	
	public PSSetupInfo()
	{
		m_PS_INIT = 0;
		m_PS_IMAGE_NONE_counter = 0;
		m_PS_MEASURE_TEMPERATURE = 0;
		m_PS_LASER_AF_ENABLE = 0;
		m_PS_LASER_AF_OFFSET = 0.0;
		m_PS_LASER_AF_PARAMS_Start = 0.0;
		m_PS_LASER_AF_PARAMS_End = 0.0;
		m_PS_LASER_AF_PARAMS_Power = 0.0;
		m_PS_LASER_AF_PARAMS_NumPeaks = 0;
		m_PS_LASER_AF_PARAMS_TargetPeak = 0;
		m_PS_LASER_AF_PARAMS_MinSeparation = 0.0;
		// MaxSeparation starts at -1 while the other separations start at 0. The constructor is
		// the only place that assigns this -1, and setPS_LASER_AF_PARAMS leaves it alone, so it
		// stays -1 until setPS_LASER_AF_MAX_SEPARATION is called.
		m_PS_LASER_AF_PARAMS_MaxSeparation = -1;
		m_PS_LASER_AF_PARAMS_FallbackSeparation = 0;
		m_PS_CAM_Rows = 0;
		m_PS_CAM_Columns = 0;
		m_PS_CAM_BinningX = 0;
		m_PS_CAM_BinningY = 0;
		// BURST starts at 1, but setPS_BURST accepts any value, including 0 or a negative.
		m_PS_BURST = 1;
		m_PS_MC_ZSTACK = false;
	}

	/**
	 * @return the m_PS_INIT
	 */
	public int getPS_INIT() {
		return m_PS_INIT;
	}
	
	/**
	 * @return the m_PS_IMAGE_NONE_counter
	 */
	public int getPS_IMAGE_NONE_counter() {
		return m_PS_IMAGE_NONE_counter;
	}

	/**
	 * @param m_PS_INIT the m_PS_INIT to set
	 */
	public void setPS_INIT(int m_PS_INIT) {
		this.m_PS_INIT = m_PS_INIT;
	}

	/**
	 * Increments m_PS_IMAGE_NONE_counter by one; the argument is ignored.
	 */
	public void incrementPS_IMAGE_NONE_counter(int value) {
		this.m_PS_IMAGE_NONE_counter += 1;
	}

	/**
	 * @return the m_PS_MEASURE_TEMPERATURE
	 */
	public int getPS_MEASURE_TEMPERATURE() {
		return m_PS_MEASURE_TEMPERATURE;
	}

	/**
	 * @param m_PS_MEASURE_TEMPERATURE the m_PS_MEASURE_TEMPERATURE to set
	 */
	public void setPS_MEASURE_TEMPERATURE(int m_PS_MEASURE_TEMPERATURE) {
		this.m_PS_MEASURE_TEMPERATURE = m_PS_MEASURE_TEMPERATURE;
	}

	/**
	 * @return the m_PS_LASER_AF_ENABLE
	 */
	public int getPS_LASER_AF_ENABLE() {
		return m_PS_LASER_AF_ENABLE;
	}

	/**
	 * @param m_PS_LASER_AF_ENABLE the m_PS_LASER_AF_ENABLE to set
	 */
	public void setPS_LASER_AF_ENABLE(int m_PS_LASER_AF_ENABLE) {
		this.m_PS_LASER_AF_ENABLE = m_PS_LASER_AF_ENABLE;
	}

	/**
	 * @return the m_PS_LASER_AF_OFFSET
	 */
	public double getPS_LASER_AF_OFFSET() {
		return m_PS_LASER_AF_OFFSET;
	}

	/**
	 * @param m_PS_LASER_AF_OFFSET the m_PS_LASER_AF_OFFSET to set
	 */
	public void setPS_LASER_AF_OFFSET(double m_PS_LASER_AF_OFFSET) {
		this.m_PS_LASER_AF_OFFSET = m_PS_LASER_AF_OFFSET;
	}
	
	/**
	 * @return the m_PS_LASER_AF_PARAMS_NumPeaks
	 */
	public int getPS_LASER_AF_NUM_PEAKS() {
		return m_PS_LASER_AF_PARAMS_NumPeaks;
	}
	
	/**
	 * @return the m_PS_LASER_AF_PARAMS_TargetPeak
	 */
	public int getPS_LASER_AF_TARGET_PEAK() {
		return m_PS_LASER_AF_PARAMS_TargetPeak;
	}

	/**
	 * @param m_PS_LASER_AF_PARAMS_Start the m_PS_LASER_AF_PARAMS_Start to set
	 * @param m_PS_LASER_AF_PARAMS_End the m_PS_LASER_AF_PARAMS_End to set
	 * @param m_PS_LASER_AF_PARAMS_Power the m_PS_LASER_AF_PARAMS_Power to set
	 * @param m_PS_LASER_AF_PARAMS_NumPeaks the m_PS_LASER_AF_PARAMS_NumPeaks to set
	 * @param m_PS_LASER_AF_PARAMS_TargetPeak the m_PS_LASER_AF_PARAMS_TargetPeak to set
	 * @param m_PS_LASER_AF_PARAMS_MinSeparation the m_PS_LASER_AF_PARAMS_MinSeparation to set
	 */
	public void setPS_LASER_AF_PARAMS(double m_PS_LASER_AF_PARAMS_Start, double m_PS_LASER_AF_PARAMS_End, double m_PS_LASER_AF_PARAMS_Power, int m_PS_LASER_AF_PARAMS_NumPeaks, int m_PS_LASER_AF_PARAMS_TargetPeak, double m_PS_LASER_AF_PARAMS_MinSeparation) {
		this.m_PS_LASER_AF_PARAMS_Start = m_PS_LASER_AF_PARAMS_Start;
		this.m_PS_LASER_AF_PARAMS_End = m_PS_LASER_AF_PARAMS_End;
		this.m_PS_LASER_AF_PARAMS_Power = m_PS_LASER_AF_PARAMS_Power;
		this.m_PS_LASER_AF_PARAMS_NumPeaks = m_PS_LASER_AF_PARAMS_NumPeaks;
		this.m_PS_LASER_AF_PARAMS_TargetPeak = m_PS_LASER_AF_PARAMS_TargetPeak;
		this.m_PS_LASER_AF_PARAMS_MinSeparation = m_PS_LASER_AF_PARAMS_MinSeparation;
		// Max and fallback separation are set separately
	}
	
	/**
	 * @param m_PS_BURST the m_PS_BURST to set
	 */
	public void setPS_BURST(int m_PS_BURST) {
		this.m_PS_BURST = m_PS_BURST;
	}
	
	/**
	 * @return the m_PS_BURST
	 */
	public int getPS_BURST() {
		return m_PS_BURST;
	}
	
	
	/**
	 * @param m_PS_MC_ZSTACK the m_PS_MC_ZSTACK to set
	 */
	public void setPS_MC_ZSTACK(boolean m_PS_MC_ZSTACK) {
		this.m_PS_MC_ZSTACK = m_PS_MC_ZSTACK;
	}
	
	/**
	 * @return the m_PS_MC_ZSTACK
	 */
	public boolean getPS_MC_ZSTACK() {
		return m_PS_MC_ZSTACK;
	}

	/**
	 * Set Max Separation
	 */
	public void setPS_LASER_AF_MAX_SEPARATION(double sep)
	{
		this.m_PS_LASER_AF_PARAMS_MaxSeparation = sep;
	}
	/**
	 * Return Max Separation
	 */
	public double getPS_LASER_AF_MAX_SEPARATION()
	{
		return m_PS_LASER_AF_PARAMS_MaxSeparation;
	}
	/**
	 * Set Fallback Separation
	 */
	public void setPS_LASER_AF_FALLBACK_SEPARATION(double sep)
	{
		this.m_PS_LASER_AF_PARAMS_FallbackSeparation = sep;
	}
	/**
	 * Return Fallback Separation
	 */
	public double getPS_LASER_AF_FALLBACK_SEPARATION()
	{
		return m_PS_LASER_AF_PARAMS_FallbackSeparation;
	}
	
	
	
	
	
	
	/**
	 * @return the m_PS_LASER_AF_PARAMS_Start
	 */
	public double getPS_LASER_AF_START() {
		return m_PS_LASER_AF_PARAMS_Start;
	}
	/**
	 * @return the m_PS_LASER_AF_PARAMS_End
	 */
	public double getPS_LASER_AF_END() {
		return m_PS_LASER_AF_PARAMS_End;
	}
	
	
	/**
	 * @return the m_PS_CAM_Columns,m_PS_CAM_Rows,m_PS_CAM_BinningX,m_PS_CAM_BinningY
	 */
	public Object[] getPS_CAM(){
		Object[] imageCAMInfo = new Object[4];

		// Set the fields into the object
		imageCAMInfo[0] = m_PS_CAM_Columns;
		imageCAMInfo[1] = m_PS_CAM_Rows;
		imageCAMInfo[2] = m_PS_CAM_BinningX;
		imageCAMInfo[3] = m_PS_CAM_BinningY;
		
		return imageCAMInfo;
	}
	/**
	 * @param m_PS_CAM_Columns the m_PS_CAM_Columns to set
	 * @param m_PS_CAM_Rows the m_PS_CAM_Rows to set
	 * @param m_PS_CAM_BinningX the m_PS_CAM_BinningX to set
	 * @param m_PS_CAM_BinningY the m_PS_CAM_BinningY to set
	 */
	public void setPS_CAM(int m_PS_CAM_Columns, int m_PS_CAM_Rows, int m_PS_CAM_BinningX, int m_PS_CAM_BinningY) {
		this.m_PS_CAM_Rows = m_PS_CAM_Rows;
		this.m_PS_CAM_Columns = m_PS_CAM_Columns;
		this.m_PS_CAM_BinningX = m_PS_CAM_BinningX;
		this.m_PS_CAM_BinningY = m_PS_CAM_BinningY;
	}
	
	
	
	/**
	 * Prints only part of the state. INIT, the IMAGE_NONE counter, BURST and MC_ZSTACK are left
	 * out.
	 */
	public void showInfo()
	{
		System.out.println("m_PS_MEASURE_TEMPERATURE = " + m_PS_MEASURE_TEMPERATURE );
		System.out.println("m_PS_LASER_AF_ENABLE = " + m_PS_LASER_AF_ENABLE );
		System.out.println("m_PS_LASER_AF_OFFSET = " + m_PS_LASER_AF_OFFSET);
		System.out.println("m_PS_LASER_AF_PARAMS_Start = " + m_PS_LASER_AF_PARAMS_Start);
		System.out.println("m_PS_LASER_AF_PARAMS_End = " + m_PS_LASER_AF_PARAMS_End);
		System.out.println("m_PS_LASER_AF_PARAMS_Power = " + m_PS_LASER_AF_PARAMS_Power);
		System.out.println("m_PS_LASER_AF_PARAMS_NumPeaks = " + m_PS_LASER_AF_PARAMS_NumPeaks);
		System.out.println("m_PS_LASER_AF_PARAMS_TargetPeak = " + m_PS_LASER_AF_PARAMS_TargetPeak);
		System.out.println("m_PS_LASER_AF_PARAMS_MinSeparation = " + m_PS_LASER_AF_PARAMS_MinSeparation);
		System.out.println("m_PS_LASER_AF_PARAMS_MaxSeparation = " + m_PS_LASER_AF_PARAMS_MaxSeparation);
		System.out.println("m_PS_LASER_AF_PARAMS_FallbackSeparation = " + m_PS_LASER_AF_PARAMS_FallbackSeparation);
		System.out.println("m_PS_CAM_Rows     = " + m_PS_CAM_Rows);
		System.out.println("m_PS_CAM_Columns  = " + m_PS_CAM_Columns);
		System.out.println("m_PS_CAM_BinningX = " + m_PS_CAM_BinningX);
		System.out.println("m_PS_CAM_BinningY = " + m_PS_CAM_BinningY);
	}
	
	
}
