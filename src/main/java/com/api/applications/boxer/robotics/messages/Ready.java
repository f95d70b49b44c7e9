/*
 * Builds the fixed, empty m:Ready element once in the constructor; its display name uses the
 * get-ready tag.
 */
package com.api.applications.boxer.robotics.messages;

public class Ready extends RoboticsMessage {
  public Ready() {
    _createMessage();
  }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_GET_READY);
  }

  private void _createMessage() {
    m_SoapMessage =  "<m:Ready/>";
  }
}
