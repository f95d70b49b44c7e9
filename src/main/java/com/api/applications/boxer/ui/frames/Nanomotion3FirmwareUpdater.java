package com.api.applications.boxer.ui.frames;

import javax.swing.filechooser.FileFilter;

/**
 * An internal frame that lets the user specify a file that contains new firmware for the Nanomotion stage and then
 * attepmts to load it into the connected stage.
 */
@SuppressWarnings("serial")
public class Nanomotion3FirmwareUpdater extends BaseFirmwareUpdater {

	/**
	 * Constructor
	 */
	public Nanomotion3FirmwareUpdater(String productName) {
		super(productName);
	}
	
	// returns a short device behavior descriptor
	protected String _getDescriptor() {
		return "Nanomotion";
	}
	
	// returns true is this device requires a restart of the system after its firmware has been updated
	protected boolean _isRestartNeeded() {
		// The same restart flag as the other Nanomotion updater, with a longer expected duration
		// of 120 s.
		return true;
	}
	
	// returns the expected duration of the firmware load operation (in seconds)
	protected int _expectedDuration_secs() {
		return 120;
	}

	// returns the full name of the destination directory for firmware update files 
	protected String _getFirmwareDestinationDir() {
		return "/usr/local/softWoRx/Nano3Update/";
	}

	// returns the command (as a single long string) that is used to update device firmware
	// from pre-existing files within the _getFirmwareDestinationDir() directory
	protected String _getFirmwareUpdateCommand() {
		// The file name is quoted, so spaces or shell metacharacters in it reach update.py as one
		// literal argument.
		return "cd " + _getFirmwareDestinationDir() + "; ./update.py " + _quoteForShell(m_FirmwareFile.getName());
	}

	// wraps a value in single quotes so that the shell passes it as a single literal argument
	private static String _quoteForShell(String value) {
		// Each embedded quote becomes '\'' (close the quote, add an escaped quote, reopen). For
		// example, a'b becomes 'a'\''b'.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	// returns a FileFilter object to be used in selecting acceptable firmware files. The
	// file format (.ez2, .hex, etc.) will be particular to the device driver being updated.
	protected FileFilter _getFirmwareFileFilter() {
		FileFilter fileFilter = null;
		// the N3Box filter is only valid for ICA machines
		if(m_ProductName.equals("IN Cell Analyzer 2000") ||
				m_ProductName.equals("IN Cell Analyzer 2200") ||
				m_ProductName.equals("IN Cell Analyzer 2500") ||
				m_ProductName.equals("IN Cell Analyzer 6000") ||
				m_ProductName.equals("IN Cell Analyzer 6500")){
			// Only the listed product names get a filter that requires the N3Box prefix; every
			// other name falls through to the generic filter.
			fileFilter = new FirmwareFileFilter("N3Box.*\\.hex$","N3Box*.hex");
		} else {
			fileFilter = new FirmwareFileFilter(".*\\.hex$","*.hex");
		}
		return fileFilter;
	}
	
	
	protected boolean _isUpdateConfirmationResponseKnown() {
		return true;
	}
	
	protected String _getFirmwareUpdateConfirmation() {
		return "Turn the power off and restart";
	}
	
	protected String _getCurrentlyInstalledFirmwareCommand() {
		return "get_nano_fw_version.sh";
	}
	
	protected double _getFirmwareRetrievalDelayTime_secs() {
		return 5.;
	}

	// main method for testing
	public static void main(String[] args) {
		// With no argument, the updater is shown for a default product of "IN Cell Analyzer 2200",
		// which takes the N3Box filter branch.
		new Nanomotion3FirmwareUpdater(
			(args.length>0?args[0]:"IN Cell Analyzer 2200")).setVisible(true);
	}
}
