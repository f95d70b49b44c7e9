package com.api.applications.boxer;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.framework.applications.BaseApplication;

/**
 * Common base for the 2x00 imager applications; it registers image modes the same way as the other
 * applications.
 */
public class Base2X00Application extends BaseApplication {

    /**
     * Creates an instance of Base2X00Application for use by others.
     *
     * @param appName the user readable name of the application.
     * @param rootPreferenceName used as a part of the "root" of the application's preference space.
     */
    public Base2X00Application(String appName, String rootPreferenceName) {
        // All application setup is left to the base constructor.
        super(appName, rootPreferenceName);
    }

    /**
     * Initializes the configuration of the scanner's properties.
     * <p>This implementation initializes the "image modes".
     * </p>
     */
    @Override
    protected void initScannerConstants() {
        // Called by the base class during scanner setup; image modes are registered against this
        // application instance.
        ImageModeConfig.registerImageModes(this);
    }
}
