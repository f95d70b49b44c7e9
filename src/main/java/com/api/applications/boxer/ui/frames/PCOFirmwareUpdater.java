package com.api.applications.boxer.ui.frames;

import javax.swing.filechooser.FileFilter;

/**
 * An internal frame that lets the user specify a file that contains new firmware for the PCO camera and then
 * attepmts to load it into the connected camera.<br>
 * Here are the default file extensions for the firmware files for various machines:
 * 		ICA 6000		002*.ppg
 * 		ICA 6500		001*.ppg
 */
@SuppressWarnings("serial")
public class PCOFirmwareUpdater extends BaseFirmwareUpdater {

	/**
	 * Constructor
	 */
	public PCOFirmwareUpdater(String productName) {
		super(productName);
	}
	
	// returns a short device behavior descriptor
	protected String _getDescriptor() {
		return "sCMOS Camera";
	}
	
	// returns true is this device requires a restart of the system after its firmware has been updated
	protected boolean _isRestartNeeded() {
		return false;
	}
	
	// returns the expected duration of the firmware load operation (in seconds)
	protected int _expectedDuration_secs() {
		// At 600 s, this is the longest expected load of the updaters here.
		return 600;
	}

	// returns the full name of the destination directory for firmware update files 
	protected String _getFirmwareDestinationDir() {
		return "/usr/local/softWoRx/pco_update/";
	}

	// returns the command (as a single long string) that is used to update device firmware
	// from pre-existing files within the _getFirmwareDestinationDir() directory
	protected String _getFirmwareUpdateCommand() {
		// The quoted file name is the first argument, and the literal " 1" follows as a second
		// argument.
		return "cd " + _getFirmwareDestinationDir() + "; ./pco_programmer " + _quoteForShell(m_FirmwareFile.getName()) + " 1";
	}

	// wraps a value in single quotes so that the shell passes it as a single literal argument
	private static String _quoteForShell(String value) {
		// The value is single-quoted so the shell keeps it as one literal argument. For example,
		// x'y becomes 'x'\''y'.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	// returns a FileFilter object to be used in selecting acceptable firmware files. The
	// file format (.ez2, .hex, etc.) will be particular to the device driver being updated.
	protected FileFilter _getFirmwareFileFilter() {
		FileFilter fileFilter = null;
		// For each product, use a pattern that will match only the right file
		if(m_ProductName.equals("IN Cell Analyzer 6000"))
			fileFilter = new FirmwareFileFilter("002.*\\.ppg$","002*.ppg");
		else if(m_ProductName.equals("IN Cell Analyzer 6500"))
			fileFilter = new FirmwareFileFilter("001.*\\.ppg$","001*.ppg");
		else if(m_ProductName.equals("IN Cell Analyzer 2200"))
			fileFilter = new FirmwareFileFilter("001.*\\.ppg$","001*.ppg");
		else if(m_ProductName.equals("IN Cell Analyzer 2500"))
			fileFilter = new FirmwareFileFilter("001.*\\.ppg$","001*.ppg");
		else
			fileFilter = new FirmwareFileFilter(".*\\.ppg$","*.ppg");
		return fileFilter;
	}
	
	/**
	 * Returns false, so the placeholder confirmation text below is described as unknown.
	 */
	protected boolean _isUpdateConfirmationResponseKnown() {
		return false;
	}
	
	protected String _getFirmwareUpdateConfirmation() {
		return "THIS STRING NEEDS TO BE DETERMINED";
	}
	
	protected double _getFirmwareRetrievalDelayTime_secs() {
		return 2;
	}
	
	protected String _getCurrentlyInstalledFirmwareCommand() {
		return "get_camera_fw_version.sh";
	}
	
	// main method for testing
	public static void main(String[] args) {
		new PCOFirmwareUpdater(
			(args.length>0?args[0]:"IN Cell Analyzer 2200")).setVisible(true);
	}
}
