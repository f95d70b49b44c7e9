/*
 * Holds an imager state number and an optional message ID, and keeps the inherited m_SoapMessage
 * rebuilt as an m:ImagerState element. The constructor and each setter regenerate it, so the
 * string always matches the current fields.
 */
package com.api.applications.boxer.robotics.messages;

public class ImagerState extends RoboticsMessage {
  private int m_ImagerState = IMAGER_STATE_IDLE;
  private String m_MessageID = null;

  public ImagerState() {
    _createMessage();
  }

  public void setImagerState(int imagerState) {
    m_ImagerState = imagerState;

    _createMessage();
  }

  public int getImagerState() { return m_ImagerState; }

  public void setMessageID(String messageID) {
    m_MessageID = messageID;
    _createMessage();
  }

  public String getMessageID() { return m_MessageID; }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_IMAGER_STATE) + " (" +
      m_ImagerState + ")";
  }

  /**
   * With state 3 and ID "a1" this builds
   * <m:ImagerState><m:Number>3</m:Number><MessageID>a1</MessageID></m:ImagerState>, and the
   * MessageID element has no m: prefix. A null ID leaves the MessageID element out.
   */
  private void _createMessage() {
    if (m_MessageID != null) {
      m_SoapMessage =  "<m:ImagerState>";
      m_SoapMessage += "<m:Number>" +
      m_ImagerState + "</m:Number" +
      ">";
      m_SoapMessage += "<MessageID" +
      ">" + m_MessageID + "</" +
      "MessageID" + ">";
      m_SoapMessage += "</m:ImagerState" +
      ">";
    }
    else {
      m_SoapMessage =  "<m:ImagerState>";
      m_SoapMessage += "<m:Number>" +
      m_ImagerState + "</m:Number" +
      ">";
      m_SoapMessage += "</m:ImagerState" +
      ">";
    }
  }
}
