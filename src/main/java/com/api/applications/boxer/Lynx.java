package com.api.applications.boxer;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.framework.applications.BaseApplication;

/**
 * Class for the Cytell Utility.
 */
public final class Lynx extends BaseApplication {

    /**
     * Creates an instance of the application specifically for Cytell.
     *
     * @param args command line arguments associated with the application.
     */
    public Lynx(String[] args) {
        // Name and preference root are literals here rather than a constants interface; they must
        // match the strings in IncellStateRecorder.
        super("Cytell Utility", "cytell_utility");
        m_Args = args;
        // Arguments are parsed before _init runs.
        _parseArgs(m_Args);
        _init();
    }

    /**
     * Launches the Lynx application.
     *
     * @param args command line arguments associated with the application.
     */
    public static void main(String[] args) {
        // Startup happens entirely inside the constructor.
        new Lynx(args);
    }

    /**
     * Initializes the configuration of the scanner's properties.
     * <p>This implementation initializes the "image modes".
     * </p>
     */
    @Override
    protected void initScannerConstants() {
        // Image modes are registered for this instance.
        ImageModeConfig.registerImageModes(this);
    }

    /**
     * Identifies whether the application supports instruments beyond Cytell
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean isINCell() {
        // A Cytell-only application, so every capability below is reported as false.
        return false;
    }
    
    /**
     * Identifies whether the application is for Cytell.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean isCytell() {
        // Kept as the opposite of isINCell.
        return !isINCell();
    }

    /**
     * Identifies whether the application brings up the auto sac dialog.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasAutoSAC() {
        // Disables the auto SAC dialog.
        return false;
    }

    /**
     * Identifies whether the application support polychroic changers.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasPolychroicChanger() {
        // No polychroic changer is reported.
        return false;
    }

    /**
     * Identifies whether the imager is confocal.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean isConfocal() {
        // Reported as a non-confocal imager.
        return false;
    }

    /**
     * Identifies whether the application supports auto-focusing using a laser.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasLaserAF() {
        // No laser autofocus is reported.
        return false;
    }
    
    /**
     * Identifies whether the application includes a sensor to determine the type of plate used.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasPlateSensor() {
        // No plate sensor is reported.
        return false;
    }
    
    /**
     * Identifies whether the application can potentially control the flow of various gases during acquisition.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean mayHaveGasFlowControl() {
        // No gas flow control is reported.
        return false;
    }
    
    /**
     * Identifies whether the application can potentially handle liquids.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean mayHaveLiquidHandling() {
        // No liquid handling is reported.
        return false;
    }
    
    /**
     * Identifies whether the application uses a heater to regulate the temperature of the plate.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasPlateHeater() {
        // No plate heater is reported.
        return false;
    }
}
