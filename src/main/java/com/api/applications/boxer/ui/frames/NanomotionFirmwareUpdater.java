package com.api.applications.boxer.ui.frames;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * An internal frame that lets the user specify a file that contains new firmware for the Nanomotion stage and then
 * attepmts to load it into the connected stage.<br>
 */
@SuppressWarnings("serial")
public class NanomotionFirmwareUpdater extends BaseFirmwareUpdater {

	/**
	 * Constructor
	 */
	public NanomotionFirmwareUpdater(String productName) {
		super(productName);
	}
	
	// returns a short device behavior descriptor
	protected String _getDescriptor() {
		return "Nanomotion";
	}
	
	// returns true is this device requires a restart of the system after its firmware has been updated
	protected boolean _isRestartNeeded() {
		return true;
	}
	
	// returns the expected duration of the firmware load operation (in seconds)
	protected int _expectedDuration_secs() {
		return 30;
	}

	// returns the full name of the destination directory for firmware update files 
	protected String _getFirmwareDestinationDir() {
		return "/usr/local/softWoRx/NanoUpdate/";
	}

	// returns the command (as a single long string) that is used to update device firmware
	// from pre-existing files within the _getFirmwareDestinationDir() directory
	protected String _getFirmwareUpdateCommand() {
		// The file name is single-quoted, so characters the shell would treat specially are passed
		// to update.py unchanged.
		return "cd " + _getFirmwareDestinationDir() + "; ./update.py " + _quoteForShell(m_FirmwareFile.getName());
	}

	// wraps a value in single quotes so that the shell passes it as a single literal argument
	private static String _quoteForShell(String value) {
		// Each embedded quote is closed, escaped and reopened. For example, it's.hex becomes
		// 'it'\''s.hex'.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	// returns a FileFilter object to be used in selecting acceptable firmware files. The
	// file format (.ez2, .hex, etc.) will be particular to the device driver being updated.
	protected FileFilter _getFirmwareFileFilter() {
		// This filter matches by extension only. It does not check the file prefix per product the
		// way the Nanomotion3 variant does.
		return new HexFileFilter();
	}
	
	protected boolean _isUpdateConfirmationResponseKnown() {
		return true;
	}
	
	protected String _getFirmwareUpdateConfirmation() {
		// When the confirmation response is known, it is the text expected back from the update,
		// and it differs from the Nanomotion3 text.
		return "The new firmware is installed";
	}
	
	protected String _getCurrentlyInstalledFirmwareCommand() {
		return "get_nano_fw_version.sh";
	}
	
	protected double _getFirmwareRetrievalDelayTime_secs() {
		return 5.;
	}

	// main method for testing
	public static void main(String[] args) {
		new NanomotionFirmwareUpdater(
			(args.length>0?args[0]:"IN Cell Analyzer 2200")).setVisible(true);
	}

	/*
	 * Nested classes
	 --------------------------------------------------------*/
	/**
	 * A FileFilter that can be applied to JFileChooser objects.
	 * This accepts files that end with a .hex extension
	 * and denies all others. Directories are accepted.
	 */
	private class HexFileFilter extends FileFilter {
		// a list of file extensions that are acceptable
		private final String[] okFileExtensions = new String[] {"hex" };
		
		// test to see if the file is one that we will allow
		public boolean accept(File file) {
			// Directories are accepted so that the file chooser can still browse into folders.
			if (file.isDirectory()) {
				return true;
			}
			for(String extension : okFileExtensions) {
				// The comparison is case-insensitive on the name's ending, so FW.HEX matches.
				// Because no dot is required, a name like "firmwarehex" also matches.
				if (file.getName().toLowerCase().endsWith(extension)) {
					return true;
				}
			}
			return false;
		}
		
		// return a descriptor for this type of file
		public String getDescription() {
			return "Firmware Files (*.hex)";
		}
	}
}
