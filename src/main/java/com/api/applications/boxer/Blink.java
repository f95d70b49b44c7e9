package com.api.applications.boxer;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.framework.applications.BaseApplication;

/**
 * Class for IN-Cell 6000.
 */
public final class Blink extends BaseApplication {

    /**
     * Creates an instance of the application specifically for 600x Imagers.
     *
     * @param args command line arguments associated with the application.
     */
    public Blink(String[] args) {
        // Name and preference root come from BlinkConstants.
        super(BlinkConstants.APP_NAME, BlinkConstants.ROOT_PREFERENCE_NAME);
        m_Args = args;
        // Arguments are parsed before _init runs.
        _parseArgs(m_Args);
        _init();
    }

    /**
     * Launches the Blink application.
     *
     * @param args command line arguments associated with the application.
     */
    public static void main(String[] args) {
        // Startup happens entirely inside the constructor.
        new Blink(args);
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
     * @return always <code>true</code>
     */
    @Override
    public boolean isINCell() {
        // An IN Cell imager, so isCytell is false.
        return true;
    }
    
    /**
     * Identifies whether the application is for Cytell.
     *
     * @return always <code>true</code> if not {@link #isINCell()}
     */
    @Override
    public boolean isCytell() {
        // Kept as the opposite of isINCell rather than a separate literal.
        return !isINCell();
    }
    
    /**
     * Identifies whether the application bring up the auto sac dialog.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean hasAutoSAC() {
        // This application shows the auto SAC dialog.
        return true;
    }

    
    /**
     * Identifies whether the application support polychroic changers.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasPolychroicChanger() {
        // Unlike the 2000, this imager reports no polychroic changer.
        return false;
    }

    /**
     * Identifies whether the imager is confocal.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean isConfocal() {
        // Reported as a confocal imager.
        return true;
    }

    /**
     * Identifies whether the application supports auto-focusing using a laser.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean hasLaserAF() {
        // Supports laser autofocus.
        return true;
    }

    /**
     * Identifies whether the application includes a sensor to determine the type of plate used.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean hasPlateSensor() {
        // Has a plate sensor.
        return true;
    }

    /**
     * Identifies whether the application can potentially control the flow of various gases during acquisition.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean mayHaveGasFlowControl() {
        // Gas flow control may be present.
        return true;
    }

    /**
     * Identifies whether the application can potentially handle liquids.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean mayHaveLiquidHandling() {
        // Liquid handling may be present.
        return true;
    }

    /**
     * Identifies whether the application uses a heater to regulate the temperature of the plate.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean hasPlateHeater() {
        // Has a plate heater.
        return true;
    }
}
