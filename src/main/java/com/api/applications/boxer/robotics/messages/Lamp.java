/*
 * Reports the scanner lamp's status and warm-up time as an m:Lamp SOAP fragment. The message
 * values come from live queries, not the stored fields: _createMessage calls getLampStatus and
 * getLampSecondsUntilReady, which send commands through the shared scan manager and read the
 * results back from the ICScanner lamp. Both queries take the focus-finder lock and then the
 * scan-access lock. Constructing or updating the message therefore needs BoxerAppWindow and
 * ICScanner to be available.
 */
package com.api.applications.boxer.robotics.messages;

import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.exception.ErrorMessageException;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.io.IOException;

public class Lamp extends RoboticsMessage {
  private String m_LampStatus = LAMP_STATUS_READY;
  private int m_LampSecondsUntilReady = 0;

  /**
   * Lamp status codes that the switch matches against the scanner lamp's getLampStatus value.
   */
  private static final int LAMP_UNKNOWN = -1;
  private static final int LAMP_OFF = 0;
  private static final int LAMP_ON = 1;

  public Lamp() {
    _createMessage();
  }

  public String getLampStatus() {
    String status = LAMP_STATUS_UNKNOWN;
    ScanManager scanManager =
      BoxerAppWindow.getSharedInstance().getScanManager();
    ICCommands icCommands = scanManager.getICCommands();

    // When the scanner has no lamp object, this returns the unknown status before any lock is
    // taken.
    if (ICScanner.getSharedInstance().getLamp() == null) {
      return status;
    }
    try {
      ConcurrencyManager.s_FocusFinderLock.lock(getClass().getSimpleName() + ".getLampStatus");
      ConcurrencyManager.s_ScanAccessLock.lock(getClass().getSimpleName() + ".getLampStatus");

      // This command refreshes the lamp state that the switch then reads from the ICScanner lamp.
      // A code other than -1, 0 or 1 leaves the status unknown.
      icCommands.getLampStatus(false,
          scanManager.isHighPerformanceThreading());

      switch (ICScanner.getSharedInstance().getLamp().getLampStatus()) {
      case LAMP_UNKNOWN:
        status = LAMP_STATUS_UNKNOWN;
        break;
      case LAMP_OFF:
        status = LAMP_STATUS_OFF;
        break;
      case LAMP_ON:
        // For a lit lamp the ready time is refreshed as well. Any seconds above zero mean warming,
        // and zero or less mean ready.
        icCommands.getScanGetReadyTime(
            scanManager.isHighPerformanceThreading());
        if (ICScanner.getSharedInstance().getLamp().getSecondsUntilReady() > 0) {
          status = LAMP_STATUS_WARMING;
        } else {
          status = LAMP_STATUS_READY;
        }
        break;
      }
    } catch (IOException | SocketConnectionLostException | ErrorMessageException | UnknownResponseException exc) {
      // On a communication error the status keeps the value it had so far, which is unknown if
      // either command failed. The finally block still releases both locks, scan-access first.
      return status;
    } finally {
      ConcurrencyManager.s_ScanAccessLock.unlock(getClass().getSimpleName() + ".getLampStatus");
      ConcurrencyManager.s_FocusFinderLock.unlock(getClass().getSimpleName() + ".getLampStatus");
    }

    return status;
  }

  public void setLampStatus(String status) {
    m_LampStatus = status;

    _createMessage();
  }

  public int getLampSecondsUntilReady() {
    ICCommands icCommands   = BoxerAppWindow.getSharedInstance().getScanManager().getICCommands();
    // Starts at -1, which is returned if the ready-time command fails. With no lamp object the
    // result is 0.
    int        secondsUntilReady = -1;

    try {
      ConcurrencyManager.s_FocusFinderLock.lock(getClass().getSimpleName() + ".getLampSecondsUntilReady");
      ConcurrencyManager.s_ScanAccessLock.lock(getClass().getSimpleName() + ".getLampSecondsUntilReady");

      if (ICScanner.getSharedInstance().getLamp() != null) {
        // Passes true directly, where getLampStatus passes the scan manager's threading setting.
        icCommands.getScanGetReadyTime(true);
        secondsUntilReady = ICScanner.getSharedInstance().getLamp().getSecondsUntilReady();
      } else {
        secondsUntilReady = 0;
      }
    } catch (IOException | SocketConnectionLostException | ErrorMessageException | UnknownResponseException exc) {
      return secondsUntilReady;
    } finally {
      ConcurrencyManager.s_ScanAccessLock.unlock(getClass().getSimpleName() + ".getLampSecondsUntilReady");
      ConcurrencyManager.s_FocusFinderLock.unlock();
    }

    return secondsUntilReady;
  }

  public void setLampSecondsUntilReady(int seconds) {
    m_LampSecondsUntilReady = seconds;

    _createMessage();
  }

  @Override
  public String toString() {
    return getMessageNameFromTag(
        SOAP_MESSAGE_TAG_LAMP);
  }

  private void _createMessage() {
    m_SoapMessage = _createLampSoapMessage();
  }

  private String _createLampSoapMessage() {
    String message = "<m:Lamp>";
    message += "<m:Status>" +
    getLampStatus() + "</m:Status" +
    ">";
    message += "<m:SecondsUntilReady>" +
    getLampSecondsUntilReady() + "</m:SecondsUntilReady" +
    ">";
    message += "</m:Lamp>";

    return message;
  }
}
