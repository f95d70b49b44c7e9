package com.api.applications.boxer.robotics;

/**
 * The listener interface for receiving RoboticsClientSocket messages events.
 * All messages (complete messages) are passed to the classes implementing
 * this interface.
 *
 */
public interface RoboticsClientMessageListener
{
    /**
     * Message being passed back to the listener.
     * @param message The message.
     */
    abstract void messageReceived(String message);

} // end RoboticsClientMessageListener
