package com.api.applications.boxer.ui.frames;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * An internal frame that lets the user specify a file that contains new firmware for the PtGrey camera and then
 * attepmts to load it into the connected camera.<br>
 */
@SuppressWarnings("serial")
public class PtGreyFirmwareUpdater extends BaseFirmwareUpdater {

	/**
	 * Constructor
	 */
	public PtGreyFirmwareUpdater(String productName) {
		super(productName);
	}
	
	// returns a short device behavior descriptor
	protected String _getDescriptor() {
		return "Camera";
	}
	
	// returns true is this device requires a restart of the system after its firmware has been updated
	protected boolean _isRestartNeeded() {
		return true;
	}
	
	// returns the expected duration of the firmware load operation (in seconds)
	protected int _expectedDuration_secs() {
		return 120;
	}

	// returns the full name of the destination directory for firmware update files 
	protected String _getFirmwareDestinationDir() {
		return "/usr/local/softWoRx/ptgrey_update/";
	}

	// returns the command (as a single long string) that is used to update device firmware
	// from pre-existing files within the _getFirmwareDestinationDir() directory
	protected String _getFirmwareUpdateCommand() {
		// The quoted file name comes before the literal flag -N0.
		return "cd " + _getFirmwareDestinationDir() + "; ./UpdatorGUI2 " + _quoteForShell(m_FirmwareFile.getName()) + " -N0";
	}

	// wraps a value in single quotes so that the shell passes it as a single literal argument
	private static String _quoteForShell(String value) {
		// Single-quotes the value and splits out embedded quotes. For example, a'b becomes
		// 'a'\''b'.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	// returns a FileFilter object to be used in selecting acceptable firmware files. The
	// file format (.ez2, .hex, etc.) will be particular to the device driver being updated.
	protected FileFilter _getFirmwareFileFilter() {
		// This filter is extension-only, so any name ending in ez2 is accepted, in any case.
		return new Ez2FileFilter();
	}
	
	/**
	 * Returns false, so the placeholder confirmation string is described as not known.
	 */
	protected boolean _isUpdateConfirmationResponseKnown() {
		return false;
	}
	
	protected String _getFirmwareUpdateConfirmation() {
		return "THIS STRING NEEDS TO BE DETERMINED";
	}
	
	protected String _getCurrentlyInstalledFirmwareCommand() {
		return "get_camera_fw_version.sh";
	}
	
	protected double _getFirmwareRetrievalDelayTime_secs() {
		return 2.;
	}

	// main method for testing
	public static void main(String[] args) {
		// By default this runs with the product name "Cytell Utility", unlike the other updaters.
		new PtGreyFirmwareUpdater(
			(args.length>0?args[0]:"Cytell Utility")).setVisible(true);
	}
	
	/*
	 * Nested classes
	 --------------------------------------------------------*/
	/**
	 * A FileFilter that can be applied to JFileChooser objects.
	 * This accepts files that end with a .ez2 extension
	 * and denies all others. Directories are accepted.
	 */
	private class Ez2FileFilter extends FileFilter {
		// a list of file extensions that are acceptable
		private final String[] okFileExtensions = new String[] {"ez2" };
		
		// test to see if the file is one that we will allow
		public boolean accept(File file) {
			// Directories pass the filter so that the chooser can navigate into them.
			if (file.isDirectory()) {
				return true;
			}
			for(String extension : okFileExtensions) {
				// The name is lowercased before the suffix test, and no dot is required before
				// "ez2".
				if (file.getName().toLowerCase().endsWith(extension)) {
					return true;
				}
			}
			return false;
		}
		
		// return a descriptor for this type of file
		public String getDescription() {
			return "Firmware Files (*.ez2)";
		}
	}
}
