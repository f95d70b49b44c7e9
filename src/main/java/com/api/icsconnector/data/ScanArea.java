/*
 * Fixed rectangle of a scanned region, given as origin X and Y plus width and height in doubles.
 * The constructor sets all four once; there are no setters and no checks on sign or size.
 */
package com.api.icsconnector.data;

public class ScanArea {
  private double m_ScannedOriginX = 0.0;
  private double m_ScannedOriginY = 0.0;
  private double m_ScannedWidth   = 0.0;
  private double m_ScannedHeight  = 0.0;
  
  public ScanArea(double originX, double originY, double width, double height) {
    m_ScannedOriginX = originX;
    m_ScannedOriginY = originY;
    m_ScannedWidth   = width; 
    m_ScannedHeight  = height;
  }

  public double getScannedOriginX() {
    return m_ScannedOriginX;
  }

  public double getScannedOriginY() {
    return m_ScannedOriginY;
  }

  public double getScannedWidth() {
    return m_ScannedWidth;
  }

  public double getScannedHeight() {
    return m_ScannedHeight;
  }
  
  /**
   * Prints the four values to standard output, one per line.
   */
  public void showInfo() {
    System.out.println("m_ScannedOriginX = " + m_ScannedOriginX);
    System.out.println("m_ScannedOriginY = " + m_ScannedOriginY);
    System.out.println("m_ScannedWidth   = " + m_ScannedWidth);
    System.out.println("m_ScannedHeight  = " + m_ScannedHeight);
  }
}
