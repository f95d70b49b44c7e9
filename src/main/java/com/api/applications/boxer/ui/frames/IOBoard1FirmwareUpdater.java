/*
 * Supplies the IO board details to BaseFirmwareUpdater through its overridden hooks: a descriptor,
 * a 30 second expected duration, a required restart, the remote destination directory and the
 * command that runs the update script there.
 */
package com.api.applications.boxer.ui.frames;

import javax.swing.filechooser.FileFilter;

public class IOBoard1FirmwareUpdater
        extends BaseFirmwareUpdater {

    public IOBoard1FirmwareUpdater(String product) {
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
        return "/usr/local/softWoRx/BoxerIOUpdate/";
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

        // Only one model name narrows the chooser to files with a fixed name prefix; every other
        // name accepts any .hex file.
        if (m_ProductName.equals("IN Cell Analyzer 2000")) {
            filter = new FirmwareFileFilter("BoxerIO_.*\\.hex$", "BoxerIO*.hex");
        } else {
            filter = new FirmwareFileFilter(".*\\.hex$", "*.hex");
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

    /**
     * Takes the model name from the first argument if there is one; otherwise a default model name
     * is used.
     */
    public static void main(String[] argv) {
        String modelName = null;
        if (argv.length > 0) {
            modelName = argv[0];
        } else {

            modelName = "IN Cell Analyzer 2200";
        }
        new IOBoard1FirmwareUpdater(modelName).setVisible(true);
    }

}
