package com.api.applications.boxer;

/**
 * Class for IN-Cell 2000.
 */
public final class Boxer extends Base2X00Application {
    
    /**
     * Creates an instance of the application specifically for 2x00 Imagers.
     *
     * @param args command line arguments associated with the application.
     */
    public Boxer(String[] args) {
        // Passes through Base2X00Application, which supplies initScannerConstants for this
        // application.
        super(BoxerConstants.APP_NAME, BoxerConstants.ROOT_PREFERENCE_NAME);
        m_Args = args;
        // Arguments are parsed before _init runs.
        _parseArgs(m_Args);
        _init();
    }
    
    /**
     * Launches the Boxer application.
     *
     * @param args command line arguments associated with the application.
     */
    public static void main(String[] args) {
        // Startup happens entirely inside the constructor.
        new Boxer(args);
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
        // Kept as the opposite of isINCell.
        return !isINCell();
    }

    /**
     * Identifies whether the application brings up the auto sac dialog.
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
     * @return always <code>true</code>
     */
    @Override
    public boolean hasPolychroicChanger() {
        // Among the applications here, only this one reports a polychroic changer.
        return true;
    }
    
    /**
     * Identifies whether the imager is confocal.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean isConfocal() {
        // Reported as a non-confocal (widefield) imager.
        return false;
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
