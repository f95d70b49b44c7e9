/*
 * Holds a plate heater status with target and current temperatures and renders them as an
 * m:PlateHeater element. The constructor and each setter rebuild the inherited m_SoapMessage.
 * Temperatures pass through CommonUtil.getRequiredFloatFormatString with a one-decimal formatter,
 * and they default to 25 for the target and 10 for the current value.
 */
package com.api.applications.boxer.robotics.messages;

import com.api.iwl.util.CommonUtil;

import java.text.DecimalFormat;

import javax.swing.text.NumberFormatter;

public class PlateHeater extends RoboticsMessage {
  private String m_PlateHeaterStatus = PLATE_HEATER_STATUS_OFF;
  private float m_TargetTemperature = 25;
  private float m_CurrentTemperature = 10;
  private NumberFormatter m_TemperatureFormatter = null;

  public PlateHeater() {
    // The formatter must exist before _createMessage uses it. Its pattern gives at least one
    // integer digit and one decimal place.
    m_TemperatureFormatter = new NumberFormatter(new DecimalFormat("###########0.0"));
    m_TemperatureFormatter.setValueClass(Float.TYPE);
    _createMessage();
  }

  public String getPlateHeaterStatus() {
    return m_PlateHeaterStatus;
  }

  public void setPlateHeaterStatus(String status) {
    m_PlateHeaterStatus = status;

    _createMessage();
  }

  public float getTargetTemperature() { return m_TargetTemperature; }

  public void setTargetTemperature(float temperature) {
    m_TargetTemperature = temperature;

    _createMessage();
  }

  public float getCurrentTemperature() { return m_CurrentTemperature; }

  public void setCurrentTemperature(float temperature) {
    m_CurrentTemperature = temperature;

    _createMessage();
  }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_PLATE_HEATER);
  }

  private void _createMessage() {
    // Tags up to the opening target temperature tag are written as literals. The later tag names
    // come from the SOAP_MESSAGE_TAG constants.
    m_SoapMessage = "<m:PlateHeater>"
      + "<m:Status>"
      + m_PlateHeaterStatus + "</m:Status"
      + ">" + "<m:TargetTemperature>"
      + CommonUtil.getRequiredFloatFormatString(m_TargetTemperature,
          m_TemperatureFormatter) + "</"
      + SOAP_MESSAGE_TAG_TARGET_TEMPERATURE + ">" + "<"
      + SOAP_MESSAGE_TAG_CURRENT_TEMPERATURE + ">"
      + CommonUtil.getRequiredFloatFormatString(
          m_CurrentTemperature, m_TemperatureFormatter) + "</"
      + SOAP_MESSAGE_TAG_CURRENT_TEMPERATURE + ">" + "</"
      + SOAP_MESSAGE_TAG_PLATE_HEATER + ">";
  }
}
