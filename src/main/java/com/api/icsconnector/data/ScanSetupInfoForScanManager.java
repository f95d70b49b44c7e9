package com.api.icsconnector.data;

import com.api.applications.boxer.managers.ConcurrencyManager;

import java.util.Vector;

/**
 * Subclass that sets the selected well list under the shared scan info lock
 *
 */
public class ScanSetupInfoForScanManager extends ScanSetupInfo {

  @Override
  public void setSelectedWellInfoList(Vector<WellInfo> wellInfoList) {
    ConcurrencyManager.s_ScanInfoLock.lock(getClass().getSimpleName() + ".setSelectedWellInfoList");
    m_SelectWellInfoList = wellInfoList;
    ConcurrencyManager.s_ScanInfoLock.unlock(getClass().getSimpleName() + ".setSelectedWellInfoList");
  }
}
