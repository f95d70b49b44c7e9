/*
 * Builds the fixed, empty m:PlateInserted element once in the constructor; it has no fields or
 * setters.
 */
package com.api.applications.boxer.robotics.messages;

public class PlateInserted extends RoboticsMessage {
  public PlateInserted() {
    _createMessage();
  }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_PLATE_INSERTED);
  }

  private void _createMessage() {
    m_SoapMessage =  "<m:PlateInserted" +
      "/>";
  }
}
