/*
 * Builds one composite m:ImagerStatus SOAP fragment from plate, lamp, plate heater, imager state,
 * last image stack, protocol list and protocol status sections. Most fields are plain values that
 * setters store before calling _createMessage, which joins the section builders in a fixed order
 * into the inherited m_SoapMessage. Two sections do not come from fields: the plate status is read
 * live through Plate.getPlateStatus, and the protocol status comes from the shared
 * RoboticsControlDialog's state machine. Every setter rebuilds the whole string, so each set also
 * repeats those live lookups.
 */
package com.api.applications.boxer.robotics.messages;

import com.api.applications.boxer.robotics.RoboticsControlDialog;
import com.api.framework.applications.BaseApplication;
import com.api.iwl.util.CommonUtil;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.text.NumberFormatter;

public class ImagerStatus extends RoboticsMessage {
  private String m_PlateStatus = PLATE_STATUS_LOADED;
  private String m_LampStatus = LAMP_STATUS_READY;
  private int m_LampSecondsUntilReady = 0;
  private String m_PlateHeaterStatus = PLATE_HEATER_STATUS_OFF;
  private float m_PlateHeaterTargetTemperature = 25;
  private float m_PlateHeaterCurrentTemperature = 10;
  private int m_ImagerState = IMAGER_STATE_IDLE;
  private String m_LastImageStackFolderPath = "unknown";
  private Vector m_ProtocolList = null;
  /**
   * Formats both heater temperatures with at least one integer digit and exactly one decimal
   * place, using the pattern set in the constructor. _createMessage uses it, so the constructor
   * creates it before the first build.
   */
  private NumberFormatter m_TemperatureFormatter = null;
  /**
   * Has no initial value and is overwritten from the robotics dialog on every message build.
   */
  private String m_ProtocolStatus;

  public ImagerStatus() {
    m_TemperatureFormatter = new NumberFormatter(new DecimalFormat("###########0.0"));
    m_TemperatureFormatter.setValueClass(Float.TYPE);
    // Starts empty, so a fresh status message carries an empty m:ProtocolList element.
    m_ProtocolList = new Vector();

    _createMessage();
  }

  /**
   * Does not read m_PlateStatus; it asks the scanner through Plate.getPlateStatus, which takes the
   * focus-finder and scan-access locks.
   */
  public String getPlateStatus() {
    return Plate.getPlateStatus();
  }

  public void setPlateStatus(String status) {
    m_PlateStatus = status;

    _createMessage();
  }

  public String getLampStatus() { return m_LampStatus; }

  public void setLampStatus(String status) {
    m_LampStatus = status;

    _createMessage();
  }

  public int getLampSecondsUntilReady() {
    return m_LampSecondsUntilReady;
  }

  public void setLampSecondsUntilReady(int seconds) {
    m_LampSecondsUntilReady = seconds;

    _createMessage();
  }

  public String getPlateHeaterStatus() {
    return m_PlateHeaterStatus;
  }

  public void setPlateHeaterStatus(String status) {
    m_PlateHeaterStatus = status;

    _createMessage();
  }

  public float getPlateHeaterTargetTemperature() { return m_PlateHeaterTargetTemperature; }

  public void setPlateHeaterTargetTemperature(float temperature) {
    m_PlateHeaterTargetTemperature = temperature;

    _createMessage();
  }

  public float getPlateHeaterCurrentTemperature() { return m_PlateHeaterCurrentTemperature; }

  public void setPlateHeaterCurrentTemperature(float temperature) {
    m_PlateHeaterCurrentTemperature = temperature;

    _createMessage();
  }

  public void setImagerState(int state) {
    m_ImagerState = state;

    _createMessage();
  }

  public int getImagerState() { return m_ImagerState; }

  public void setLastImageStack(String folderPath) {
    m_LastImageStackFolderPath = folderPath;

    _createMessage();
  }

  public String getLastImageStack() { return m_LastImageStackFolderPath; }

  public void setProtocolList(Vector protocolList) {
    m_ProtocolList = protocolList;

    _createMessage();
  }

  public Vector getProtocolList() {
    return m_ProtocolList;
  }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_IMAGER_STATUS) + " (" + m_ImagerState + ")";
  }

  private void _createMessage() {
    m_SoapMessage = "<m:ImagerStatus>";
    m_SoapMessage += _createPlateSoapMessage();

    // The lamp section is added only when BaseApplication.isBoxer() is true. Otherwise the message
    // goes straight from the plate section to the plate heater section.
    if(BaseApplication.isBoxer()) {
      m_SoapMessage += _createLampSoapMessage();
    }

    m_SoapMessage += _createPlateHeaterSoapMessage();
    m_SoapMessage += _createImagerStateSoapMessage();
    m_SoapMessage += _createLastImageStackSoapMessage();
    m_SoapMessage += _createProtocolListSoapMessage();
    m_SoapMessage += _createProtocolStatusMessage();
    m_SoapMessage += "</m:ImagerStatus>";
  }

  private String _createPlateSoapMessage() {
    String message =  "<m:Plate>";
    // getPlateStatus runs a load-status command on the scanner under the concurrency locks, so
    // building this section does more than join strings.
    message += "<m:Status>" +
    getPlateStatus() + "</m:Status" +
    ">";
    message += "</m:Plate>";

    return message;
  }

  private String _createImagerStateSoapMessage() {
    String message =  "<m:ImagerState>";
    message += "<m:Number>" +
    m_ImagerState + "</m:Number" +
    ">";
    message += "</m:ImagerState>";

    return message;
  }

  private String _createLastImageStackSoapMessage() {
    String message =  "<m:LastImageStack>";
    // The folder path is inserted with _xmlEncode, like the protocol names below.
    message += _xmlEncode(m_LastImageStackFolderPath);
    message += "</m:LastImageStack>";

    return message;
  }

  private String _createLampSoapMessage() {
    String message =  "<m:Lamp>";
    message += "<m:Status>" +
    m_LampStatus + "</m:Status" +
    ">";
    message += "<m:SecondsUntilReady>" +
    m_LampSecondsUntilReady + "</m:SecondsUntilReady" +
    ">";
    message += "</m:Lamp>";

    return message;
  }

  private String _createPlateHeaterSoapMessage() {
    // Wraps the heater status and both temperatures, each formatted through CommonUtil with
    // m_TemperatureFormatter. The closing target tag comes from
    // SOAP_MESSAGE_TAG_TARGET_TEMPERATURE, while the other tags are written as literals.
    String message =  "<m:PlateHeater"
      + ">" + "<m:Status" + ">"
      + m_PlateHeaterStatus + "</m:Status" + ">"
      + "<m:TargetTemperature" + ">"
      + CommonUtil.getRequiredFloatFormatString(m_PlateHeaterTargetTemperature, m_TemperatureFormatter) + "</"
      + SOAP_MESSAGE_TAG_TARGET_TEMPERATURE + ">"
      + "<m:CurrentTemperature"
      + ">"
      + CommonUtil.getRequiredFloatFormatString(m_PlateHeaterCurrentTemperature,
          m_TemperatureFormatter) + "</m:CurrentTemperature"
          + ">" + "</m:PlateHeater"
          + ">";

    return message;
  }

  private String _createProtocolListSoapMessage() {
    String message =  "<m:ProtocolList>";

    // A null or empty list still yields an empty <m:ProtocolList></m:ProtocolList> pair. Each
    // element is cast to String, so a non-String entry throws ClassCastException, and each name
    // passes through _xmlEncode.
    if ((m_ProtocolList != null) && (m_ProtocolList.size() > 0))
      for (int idx = 0; idx < m_ProtocolList.size(); idx++) {
        String protocol = (String)m_ProtocolList.elementAt(idx);
        message += "<m:Protocol>" +
          _xmlEncode(protocol) + "</" +
          SOAP_MESSAGE_TAG_PROTOCOL + ">";
      }

    message += "</m:ProtocolList>";

    return message;
  }

  /**
   * Prints the fields to standard output, with the temperatures formatted the same way as in the
   * message.
   */
  public void showInfo()
  {
    System.out.println("m_PlateStatus                   = " + m_PlateStatus);
    System.out.println("m_LampStatus                    = " + m_LampStatus);
    System.out.println("m_LampSecondsUntilReady         = " + m_LampSecondsUntilReady);
    System.out.println("m_PlateHeaterStatus             = " + m_PlateHeaterStatus);
    System.out.println("m_PlateHeaterTargetTemperature  = " + CommonUtil.getRequiredFloatFormatString(m_PlateHeaterTargetTemperature, m_TemperatureFormatter));
    System.out.println("m_PlateHeaterCurrentTemperature = " + CommonUtil.getRequiredFloatFormatString(m_PlateHeaterCurrentTemperature, m_TemperatureFormatter));
    System.out.println("m_ImagerState                   = " + m_ImagerState);
    System.out.println("m_LastImageStackFolderPath      = " + m_LastImageStackFolderPath);
    System.out.println("m_ProtocolList :");
    String  protocolPath;

    // This loop has no null check, so it expects a non-null protocol list, unlike the message
    // builder.
    for(int i = 0; i < m_ProtocolList.size(); i++)
    {
      protocolPath  = (String)m_ProtocolList.elementAt(i);
      System.out.println(protocolPath);
    }
  }

  public String getProtocolStatus() {
    return m_ProtocolStatus;
  }

  /**
   * Only stores the value and does not rebuild the message, and the next
   * _createProtocolStatusMessage call replaces it.
   */
  public void setProtocolStatus(String protocolStatus) {
    m_ProtocolStatus = protocolStatus;
  }
  private String _createProtocolStatusMessage() {
    RoboticsControlDialog roboticsControlDialog = RoboticsControlDialog.getRoboticsControlDialog();
    // When the dialog exists, the status is "true" or "false" from the state machine's
    // isProtocolValid. Without a dialog it is "false".
    if (roboticsControlDialog != null) {
      m_ProtocolStatus = String.valueOf((roboticsControlDialog.getRoboticsStateMachine().isProtocolValid()));
    } else {
      m_ProtocolStatus = String.valueOf((false));
    }
    String message = "<m:Protocol>" +
        "<m:Status>" +
        m_ProtocolStatus + "</m:Status" +
        ">";
    message += "</m:Protocol>";

    return message;
  }



}
