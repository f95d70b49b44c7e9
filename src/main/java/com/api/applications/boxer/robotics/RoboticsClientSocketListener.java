package com.api.applications.boxer.robotics;

/**
 * RoboticsClientSocketListener is the listener interface for receiving
 * RoboticsClientSocket events. The class that is interested in processing
 * a RoboticsClientSocket event implements this interface.
 * 
 */
public interface RoboticsClientSocketListener
{
    /**
     * A new character has been received from the remote control client.
     * @param newCharacter The character received
     */
    public abstract void newCharacterReceived(char newCharacter);

    /**
     * Indicates that the connection has been closed.
     */
    public abstract void clientSocketConnectionClosed();

} // end RoboticsClientSocketListener
