/*
 * Keeps a password string and rebuilds an m:Password element around its XML-encoded value whenever
 * it is set. The default before any set is "unknown".
 */
package com.api.applications.boxer.robotics.messages;

public class Password extends RoboticsMessage {
  private String m_Password = "unknown";

  public Password() {
    _createMessage();
  }

  public void setPassword(String password) {
    m_Password = password;

    _createMessage();
  }

  public String getPassword() { return m_Password; }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_PASSWORD);
  }

  public void _createMessage() {
    m_SoapMessage =  "<m:Password" +
      ">";
    m_SoapMessage += _xmlEncode(m_Password);
    m_SoapMessage += "</m:Password" +
      ">";
  }
}
