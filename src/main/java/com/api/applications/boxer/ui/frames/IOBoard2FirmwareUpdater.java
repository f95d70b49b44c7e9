/*
 * Supplies a second IO board's details to BaseFirmwareUpdater through its overridden hooks: a
 * descriptor, a 30 second expected duration, a required restart, its own remote destination
 * directory and the command that runs the update script there. It differs from the first IO board
 * updater in the directory and in which model names narrow the file filter.
 */
package com.api.applications.boxer.ui.frames;

import javax.swing.filechooser.FileFilter;

/**
 * GUI for updating the IO Board firmware.
 */
public class IOBoard2FirmwareUpdater
        extends BaseFirmwareUpdater {

    public IOBoard2FirmwareUpdater( String product) {
        super(product);
    }

    @Override
    protected String _getDescriptor() {
        return "IO Board";
    }

    @Override
    protected boolean _isRestartNeeded() {
        return true;
    }

    @Override
    protected int _expectedDuration_secs() {
        return 30;
    }

    @Override
    protected String _getFirmwareDestinationDir() {
        return "/usr/local/softWoRx/BlinkIOUpdate/";
    }

    @Override
    protected String _getFirmwareUpdateCommand() {
        // Changes into the destination directory first, so update.py and the firmware file name
        // resolve there; m_FirmwareFile must be non-null when this is called.
        String command = "cd " + _getFirmwareDestinationDir() + "; " +
            "./update.py " + m_FirmwareFile.getName();
        return command;
    }

    @Override
    protected FileFilter _getFirmwareFileFilter() {
        FirmwareFileFilter filter = null;

        // Any of the four listed model names narrows the chooser to files with a fixed name
        // prefix; any other name accepts every .hex file.
        if (m_ProductName.equals("IN Cell Analyzer 6000") ||
            m_ProductName.equals("IN Cell Analyzer 6500") ||
            m_ProductName.equals("IN Cell Analyzer 2200") ||
            m_ProductName.equals("IN Cell Analyzer 2500")) {

            filter = new com.api.applications.boxer.ui.frames.BaseFirmwareUpdater.FirmwareFileFilter("BlinkIO_.*\\.hex$", "BlinkIO*.hex");
        } else {
            filter = new com.api.applications.boxer.ui.frames.BaseFirmwareUpdater.FirmwareFileFilter(".*\\.hex$", "*.hex");
        }

        return filter;
    }

    protected boolean _isUpdateConfirmationResponseKnown() {
        return true;
    }

    protected String _getFirmwareUpdateConfirmation() {
        return "Turn the power off and restart";
    }

    protected String _getCurrentlyInstalledFirmwareCommand() {
        return "get_ioboard_fw_version.sh";
    }

    protected double _getFirmwareRetrievalDelayTime_secs() {
        return 1;
    }

    public static void main( String[] argv) {
        String modelName = null;
        // Takes the model name from the first argument if given; otherwise a default model name is
        // used.
        if( argv.length > 0) {
            modelName = argv[0];
        } else {
            modelName = "IN Cell Analyzer 2200";
        }
        new IOBoard2FirmwareUpdater(modelName).setVisible(true);
    }

}
