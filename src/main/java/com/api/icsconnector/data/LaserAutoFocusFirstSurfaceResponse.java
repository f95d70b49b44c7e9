/*
 * Carries the result of a laser auto-focus first-surface search, namely whether a surface was
 * found, the target z, the z at the largest peak and that peak's height, all as public fields set
 * by the constructor.
 */
package com.api.icsconnector.data;

public class LaserAutoFocusFirstSurfaceResponse
{
  public boolean m_FirstSurfaceFound;
  public double m_ZDestination;
  public double m_ZAtMaxPeak;
  public int    m_HeightAtMaxPeak;
  
  public LaserAutoFocusFirstSurfaceResponse(boolean firstSurfaceFound, double zDestination, double zAtMaxPeak, int heightAtMaxPeak)
  {
    m_FirstSurfaceFound = firstSurfaceFound;
    m_ZDestination = zDestination;
    m_ZAtMaxPeak = zAtMaxPeak;
    m_HeightAtMaxPeak = heightAtMaxPeak;
  }
}
