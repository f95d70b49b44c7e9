/*
 * Checked exception that takes no arguments and carries a fixed message about missing surface
 * peaks.
 */
package com.api.icsconnector.exception;

public class LaserAutofocusPeakDetectionException
    extends Exception
{
    public LaserAutofocusPeakDetectionException()
    {
        super("Laser autofocus did not find the expected number of surfaces (i.e. peaks).");
    }
}
