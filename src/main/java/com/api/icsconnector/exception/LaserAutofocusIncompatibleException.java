/*
 * Checked exception that takes no arguments and carries a fixed laser-autofocus incompatibility
 * message.
 */
package com.api.icsconnector.exception;

public class LaserAutofocusIncompatibleException
    extends Exception
{
    public LaserAutofocusIncompatibleException()
    {
        super("Laser Autofocus is not compatible with the selected plate/slide and objective.");
    }
}
