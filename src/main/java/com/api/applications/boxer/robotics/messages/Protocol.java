/*
 * Holds a protocol name and renders it XML-encoded inside an m:XAQP element within m:Protocol. The
 * constructor and each set rebuild the inherited m_SoapMessage.
 */
package com.api.applications.boxer.robotics.messages;

import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;

public class Protocol extends RoboticsMessage {
  private String m_ProtocolName = "unknown";

  public Protocol() {
    _createMessage();
  }

  public void setProtocolName(String protocolName) {
    // Make sure the protocol name carries the protocol file extension
    if(protocolName.endsWith(ProtocolConfigConstants.XAQP_SUFFIX)) {
      m_ProtocolName = protocolName;
    }
    else {
      m_ProtocolName = protocolName + ProtocolConfigConstants.XAQP_SUFFIX;
    }

    _createMessage();
  }

  public String getProtocolName() { return m_ProtocolName; }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_PROTOCOL);
  }

  private void _createMessage() {
    m_SoapMessage =  "<m:Protocol>";
    m_SoapMessage += "<m:XAQP" +
      ">" + _xmlEncode(m_ProtocolName) + "</" +
      SOAP_MESSAGE_TAG_XAQP +
      ">";
    m_SoapMessage += "</m:Protocol" +
      ">";
  }
}
