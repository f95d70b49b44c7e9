/*
 * Plain mutable holder for a polychroic's name and optimize status, with no checks on either. The
 * status starts at POLYCHROIC_OPTIMIZE_STATUS_NORMAL and the name is null until set; showInfo
 * prints both to standard output.
 */
package com.api.icsconnector.data;

import com.api.icsconnector.ICScannerConstants;

public class PolychroicNode {

  private int m_OptimizeStatus = ICScannerConstants.POLYCHROIC_OPTIMIZE_STATUS_NORMAL;
  private String m_PolychroicName = null;
  
  public PolychroicNode() {
  }
  
  public int getOptimizeStatus() {
    return m_OptimizeStatus;
  }

  public void setOptimizeStatus(int optimizeStatus) {
    m_OptimizeStatus = optimizeStatus;
  }

  public String getPolychroicName() {
    return m_PolychroicName;
  }

  public void setPolychroicName(String polychroicName) {
    m_PolychroicName = polychroicName;
  }

  public void showInfo() {
    System.out.println("m_OptimizeStatus = " + m_OptimizeStatus);
    System.out.println("m_PolychroicName = " + m_PolychroicName);
  }
}
