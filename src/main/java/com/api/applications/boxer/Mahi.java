/*
 * Launches the IN Cell Analyzer 2500 application. The constructor passes the display name and
 * preference node from MahiConstants to the base class, stores and parses the command-line
 * arguments, then initialises. The capability methods each return a fixed answer for this product.
 */
package com.api.applications.boxer;

public final class Mahi extends Base2X00Application
{
	public Mahi(String[] args)
	{
		super(MahiConstants.APP_NAME,MahiConstants.ROOT_PREFERENCE_NAME);
		m_Args = args;
		_parseArgs(args);
		_init();
	}

	public boolean isINCell()           { return(true); }
	/**
	 * Always false, because isINCell is fixed to true.
	 */
	public boolean isCytell()           { return(!isINCell()); }
	public boolean hasAutoSAC()         { return(true); }
	public boolean hasPolychroicChanger(){ return(true);}
	public boolean isConfocal()          { return(false);}
	public boolean hasLaserAF() { return(true);}
	public boolean hasPlateSensor() { return(true);}
	public boolean mayHaveGasFlowControl() {return(true);}
	public boolean mayHaveLiquidHandling() {return(true);}
	public boolean hasPlateHeater(){ return(true);}
	public boolean usesIncellECStandalone() { return(true);}

	public static void main(String[] args)
	{
		// The constructor does all the start-up work, so the instance is not kept.
		new Mahi(args);
	}
}
