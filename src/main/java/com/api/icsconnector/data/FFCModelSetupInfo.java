/*
 * Holds the FFC model parameters, namely flatness, x and y shift, and the dark image intensity
 * offset, with a plain getter and setter for each.
 */
package com.api.icsconnector.data;

public class FFCModelSetupInfo
{
  /**
   * The only constructor overwrites all four initial values, so these defaults never take effect.
   */
  private double m_Flatness = 1.0;
  private int    m_XShift = 0;
  private int    m_YShift = 0;
  private double m_DarkImgIntenOffset = 100.0;

  public FFCModelSetupInfo(double flatness, int xShift, int yShift, double darkImgIntenOffset)
  {
    m_Flatness = flatness;
    m_XShift = xShift;
    m_YShift = yShift;
    m_DarkImgIntenOffset = darkImgIntenOffset;
  }

  public double getFlatness() {return m_Flatness;}
  public void setFlatness(double flatness) {m_Flatness = flatness;}

  public int getXShift() {return m_XShift;}
  public void setXShift(int xShift) {m_XShift = xShift;}

  public int getYShift() {return m_YShift;}
  public void setYShift(int yShift) {m_YShift = yShift;}

  public double getIntenOffset() {return m_DarkImgIntenOffset;}
  public void setIntenOffset(double offset) {m_DarkImgIntenOffset = offset;}
}
