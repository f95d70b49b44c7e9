package com.api.applications.boxer;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.framework.applications.BaseApplication;

/**
 * Class for Cytell.
 */
public final class BearCub extends BaseApplication {
    
    /**
     * Creates an instance of the application specifically for Cytell.
     *
     * @param args command line arguments associated with the application.
     */
    public BearCub(String[] args) {
        // Name and preference root come from BearCubConstants, so stored preferences go under
        // "cytell_analyzer".
        super(BearCubConstants.APP_NAME, BearCubConstants.ROOT_PREFERENCE_NAME);
        m_Args = args;
        // Arguments are parsed before _init, so init-time behaviour can depend on them.
        _parseArgs(m_Args);
        _init();
    }

    /**
     * Launches the BearCub application.
     *
     * @param args command line arguments associated with the application.
     */
    public static void main(String[] args) {
        // The constructor does all startup work; the instance itself is not kept.
        new BearCub(args);
    }
    
    /**
     * Initializes the configuration of the scanner's properties.
     * <p>This implementation initializes the "image modes".
     * </p>
     */
    @Override
    protected void initScannerConstants() {
        // Image modes are registered against this instance during scanner setup.
        ImageModeConfig.registerImageModes(this);
    }
    
    /**
     * Identifies whether the application supports instruments beyond Cytell
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean isINCell() {
        // A Cytell-only application, so every optional instrument capability below is reported as
        // false.
        return false;
    }
    
    /**
     * Identifies whether the application is for Cytell.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean isCytell() {
        // Derived from isINCell, so the two flags always stay opposite.
        return !isINCell();
    }

    /**
     * Identifies whether the application brings up the auto sac dialog.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasAutoSAC() {
        // Disables the auto SAC dialog for this application.
        return false;
    }

    
    /**
     * Identifies whether the application support polychroic changers.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasPolychroicChanger() {
        // This application reports no polychroic changer.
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
        // No laser autofocus is reported for this application.
        return false;
    }
    
    /**
     * Identifies whether the application includes a sensor to determine the type of plate used.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean hasPlateSensor() {
        // No plate sensor is reported, so the plate type is not detected.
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
