/*
 * Renders a vector of protocol names as an m:ProtocolList element, with one XML-encoded m:Protocol
 * child per entry. The constructor and setProtocolList rebuild the inherited m_SoapMessage.
 */
package com.api.applications.boxer.robotics.messages;

import java.util.Vector;

public class ProtocolList extends RoboticsMessage {
  private Vector m_ProtocolList = null;

  public ProtocolList() {
    m_ProtocolList = new Vector();

    _createMessage();
  }

  public void setProtocolList(Vector protocolList) {
    m_ProtocolList = protocolList;

    _createMessage();
  }

  public Vector getProtocolList() {
    return m_ProtocolList;
  }

  @Override
  public String toString() {
    return getMessageNameFromTag(
        SOAP_MESSAGE_TAG_PROTOCOL_LIST);
  }

  private void _createMessage() {
    m_SoapMessage =  "<m:ProtocolList>";

    // A null or empty list gives an empty list element. Each entry must be a String, and each is
    // followed by a newline.
    if ((m_ProtocolList != null) && (m_ProtocolList.size() > 0))
      for (int idx = 0; idx < m_ProtocolList.size(); idx++) {
        String protocol = (String)m_ProtocolList.elementAt(idx);

        m_SoapMessage += "<m:Protocol" +
          ">" + _xmlEncode(protocol) + "</" +
          SOAP_MESSAGE_TAG_PROTOCOL + ">\n";
      }

    m_SoapMessage +=
      "</m:ProtocolList>";
  }
}
