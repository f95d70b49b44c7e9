/*
 * Mutable statistics for one cell. NaN min, max, mean and sum mark them unset; the count starts at
 * zero.
 */
package com.api.image.analysis;

class MinMaxMeanValues {
  public float m_Min;
  public float m_Max;
  public float m_Mean;
  public double m_Sum;
  public long m_Count;
  public double m_SBR;

  MinMaxMeanValues() {
    m_Min = Float.NaN;
    m_Max = Float.NaN;
    m_Mean = Float.NaN;
    m_Sum = Double.NaN;
    m_Count = 0;
    m_SBR = 0.0;
  }
}
