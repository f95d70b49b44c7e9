/*
 * Wraps a single folder path in an m:LastImageStack element and rebuilds the inherited
 * m_SoapMessage in the constructor and on each set. Until a path is set, the value is the literal
 * "unknown".
 */
package com.api.applications.boxer.robotics.messages;

/**
 * Sends the folder path of the last image stack, XML encoded.
 */
public class LastImageStack extends RoboticsMessage {
  private String m_LastImageStackFolderPath = "unknown";

  public LastImageStack() {
    _createMessage();
  }

  public void setLastImageStack(String folderPath) {
    m_LastImageStackFolderPath = folderPath;

    _createMessage();
  }

  public String getLastImageStack() { return m_LastImageStackFolderPath; }

  @Override
  public String toString() {
    return getMessageNameFromTag(
        SOAP_MESSAGE_TAG_LAST_IMAGE_STACK);
  }

  private void _createMessage() {
    m_SoapMessage =  "<m:LastImageStack" +
      ">";
    m_SoapMessage += _xmlEncode(m_LastImageStackFolderPath);
    m_SoapMessage += "</m:LastImageStack" +
      ">";
  }
}
