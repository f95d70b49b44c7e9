/*
 * Per-frame statistics: pixel count and frame size are kept as plain fields. Min, max, mean and
 * SBR live in a single-cell MinMaxMean at index (0,0,0), so the object returned by getMinMaxMean
 * holds the same values the frame accessors read and write.
 */
package com.api.image.analysis;

public class FrameInfo {
  private long m_PixelCount;
  private long m_FrameSize;
  private MinMaxMean m_MinMaxMean;

  public FrameInfo() {
    // One cell is enough because every frame accessor below uses index (0,0,0).
    m_MinMaxMean = new MinMaxMean(1,1,1);
  }

  public void setPixelCount(long pixelCount) {
    m_PixelCount = pixelCount;
  }

  public long getPixelCount() {
    return(m_PixelCount);
  }

  public void setFrameSize(long frameSize) {
    m_FrameSize = frameSize;
  }

  public long getFrameSize() {
    return(m_FrameSize);
  }

  public MinMaxMean getMinMaxMean() {
    return(m_MinMaxMean);
  }

  public void setFrameMin(float frameMin) {
    m_MinMaxMean.setFrameMin(0, 0, 0, frameMin);
  }

  public float getFrameMin() {
    return(m_MinMaxMean.getFrameMin(0, 0, 0));
  }

  public void setFrameMax(float frameMax) {
    m_MinMaxMean.setFrameMax(0, 0, 0, frameMax);
  }

  public float getFrameMax() {
    return(m_MinMaxMean.getFrameMax(0, 0, 0));
  }

  public void setFrameMean(float frameMean) {
    m_MinMaxMean.setFrameMean(0, 0, 0, frameMean);
  }

  public float getFrameMean() {
    return(m_MinMaxMean.getFrameMean(0, 0, 0));
  }

  public void setFrameSBR(double frameSBR) {
    m_MinMaxMean.setFrameSBR(0, 0, 0, frameSBR);
  }

  public double getFrameSBR() {
    return(m_MinMaxMean.getFrameSBR(0, 0, 0));
  }

}
