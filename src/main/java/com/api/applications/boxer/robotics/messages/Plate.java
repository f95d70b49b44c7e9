/*
 * Reports whether a plate is loaded by querying the scanner. It does this both through a static
 * getPlateStatus, which ImagerStatus also calls, and through its own m:Plate fragment. The query
 * takes the focus-finder lock and then the scan-access lock, sends a load-status command, and maps
 * the door state read from ICScanner to a status string.
 */
package com.api.applications.boxer.robotics.messages;

import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.exception.ErrorMessageException;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.io.IOException;

public class Plate extends RoboticsMessage {
  private static final int UNKNOWN = -1;
  private static final int UNLOADED = 0;
  private static final int  LOADED = 1;

  private String m_PlateStatus = PLATE_STATUS_UNKNOWN;

  public Plate() {
    _createMessage();
  }

  public static String getPlateStatus() {
    String status = PLATE_STATUS_UNKNOWN;
    ScanManager scanManager =
      BoxerAppWindow.getSharedInstance().getScanManager();

    try {
      ConcurrencyManager.s_FocusFinderLock.lock(Plate.class.getSimpleName() + ".getPlateStatus");
      ConcurrencyManager.s_ScanAccessLock.lock(Plate.class.getSimpleName() + ".getPlateStatus");

      scanManager.getICCommands().loadStatus(false, true,
          scanManager.isHighPerformanceThreading());

      // An open door maps to UNLOADED (0), and a closed door maps to LOADED (1).
      switch (ICScanner.getSharedInstance().getLoadStatus().isDoorOpen() ? 0
          : 1) {
      case UNKNOWN:
        status = PLATE_STATUS_UNKNOWN;
        break;
      case UNLOADED:
        status = PLATE_STATUS_UNLOADED;
        break;
      case LOADED:
        status = PLATE_STATUS_LOADED;
        break;
      }
    } catch (IOException | SocketConnectionLostException | ErrorMessageException exc) {
      // A communication error returns the unknown status, and the finally block still releases
      // both locks in reverse order.
      return status;
    } finally {
      ConcurrencyManager.s_ScanAccessLock.unlock(Plate.class.getSimpleName() + ".getPlateStatus");
      ConcurrencyManager.s_FocusFinderLock.unlock(Plate.class.getSimpleName() + ".getPlateStatus");
    }

    return status;
  }

  public void setPlateStatus(String status) {
    m_PlateStatus = status;

    _createMessage();
  }

  @Override
  public String toString() {
    return getMessageNameFromTag(SOAP_MESSAGE_TAG_PLATE);
  }

  private void _createMessage() {
    m_SoapMessage = _createPlateSoapMessage();
  }

  private String _createPlateSoapMessage() {
    // The message uses the live query result, not m_PlateStatus.
    String message = "<m:Plate>";
    message += "<m:Status>" +
    getPlateStatus() + "</m:Status" +
    ">";
    message += "</m:Plate>";

    return message;
  }
}
