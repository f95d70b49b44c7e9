/*
 * Builds the fixed, empty m:Loaded element once in the constructor; it carries no data.
 */
package com.api.applications.boxer.robotics.messages;

public class Loaded extends RoboticsMessage {
  public Loaded() {
    _createMessage();
  }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_LOADED);
  }

  private void _createMessage() {
    m_SoapMessage =  "<m:Loaded/>";
  }
}
