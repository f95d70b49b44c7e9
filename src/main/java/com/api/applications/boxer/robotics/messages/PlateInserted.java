package com.api.applications.boxer.robotics.messages;

/**
 * Fixed empty element; no state.
 */
public class PlateInserted extends RoboticsMessage {
  public PlateInserted() {
    _createMessage();
  }

  @Override
  public String toString() {
    return getMessageNameFromTag("m:PlateInserted");
  }

  private void _createMessage() {
    m_SoapMessage =  "<m:PlateInserted" +
      "/>";
  }
}
