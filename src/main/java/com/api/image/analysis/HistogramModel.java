package com.api.image.analysis;

/**
 *
 * <p>Description: Class HistogramModel provides access to the Histogram data generated for a two dimensional
 * image. The calling object provides the number of bins and the bin width in the constructor.
 * </p>
 * <p>The object is populated with histogram data provided by the calling object. The calling
 * object can access the following information:</p>
 * <code>
 *   1. The number of bin intervals.<br>
 *   2. The width of the bin intervals.<br>
 *   3. The histogram bin data.<br>
 *   4. The array containing the accumulated values for each bin.<br>
 *   5. The bin holding the most pixels given a provided range of bins.<br>
 *   6. The average bin value for a provided range of bins.<br>
 *   7. The bin associated with a specific value.
 * </code>
 */
public class HistogramModel {
  private final int[] m_HistogramData;
  private final double[] m_Accumulator;
  private final int m_NumBins;
  private final float m_BinWidth;

  /**
   * Bin counts start at zero and accumulators at 0.0; numBins must be non-negative or array
   * creation throws.
   */
  public HistogramModel(int numBins, float binWidth) {
    m_NumBins = numBins;
    m_BinWidth = binWidth;
    m_HistogramData = new int[m_NumBins];

    for (int i = 0; i < numBins; ++i) {
      m_HistogramData[i] = 0;
    }

    m_Accumulator = new double[m_NumBins];
  }

  public int getNumBins() {
    return (m_NumBins);
  }

  public float getBinWidth() {
    return (m_BinWidth);
  }

  public int getHistogramData(int index) {
    return (m_HistogramData[index]);
  }

  public int[] getHistogramData() {
    // Returns the live array, so changes by the caller alter this model.
    return (m_HistogramData);
  }

  public double[] getAccumulator() {
    return (m_Accumulator);
  }

  /**
   * Bins are inclusive at both ends. Ties keep the lowest bin, and if every bin is empty the
   * result is 0, even when startBin is greater than 0.
   */
  public int getMaxBin(int startBin, int endBin) {
    int numPixels;
    int maxPixels = 0;
    int maxBin = 0;

    for (int i = startBin; i <= endBin; ++i) {
      numPixels = m_HistogramData[i];

      if (numPixels > maxPixels) {
        maxPixels = numPixels;
        maxBin = i;
      }
    }

    return (maxBin);
  }

  /**
   * When startBin is greater than endBin, nothing is scanned and 0 is returned.
   */
  public int getMinBin(int startBin, int endBin) {
    int numPixels;
    int minPixels = Integer.MAX_VALUE;
    int minBin = 0;

    for (int i = startBin; i <= endBin; ++i) {
      numPixels = m_HistogramData[i];

      if (numPixels < minPixels) {
        minPixels = numPixels;
        minBin = i;
      }
    }

    return (minBin);
  }

  /**
   * Returns total accumulated value divided by pixel count, so empty ranges give 0. For example,
   * bins holding 2 and 3 pixels with sums 10 and 20 give 30/5 = 6.
   */
  public float getAverageBinValues(int startBin, int endBin) {
    float binValue = 0;
    int numPixels = 0;
    float totalBinValue = 0;

    for (int i = startBin; i <= endBin; ++i) {
      numPixels += m_HistogramData[i];
      totalBinValue += m_Accumulator[i];
    }

    if (numPixels > 0) {
      binValue = (totalBinValue / numPixels);
    }

    return (binValue);
  }

  public float getAverageDeviationBinValue(int startBin, int endBin) {
    float avgDevBinValue = 0;

    float avgBinValue = getAverageBinValues(startBin, endBin);
    double avgPixelValue;

    //  Measure the average deviation from the average of all
    //  of the bin values.
    for (int i = startBin; i <= endBin; ++i) {

      if (m_HistogramData[i] > 0) {
        avgPixelValue = m_Accumulator[i] / m_HistogramData[i];
      }
      else {
        avgPixelValue = (double)0;
      }

      avgDevBinValue += Math.abs(avgPixelValue - avgBinValue);
    }

    avgDevBinValue = avgDevBinValue / (endBin - startBin + 1);

    return (avgDevBinValue);
  }

  public int getBinWithValue(float pixelValue) {
    // Rounds to the nearest bin. With width 2, a value of 2.9 gives (int)(1.45+0.5) = 1, and 3.0
    // gives 2.
    int binNum = (int) (pixelValue / m_BinWidth + .5f);

    return (binNum);
  }

  public int getCount(int startBin, int endBin) {
    int numPixels = 0;
    for (int i = startBin; i <= endBin; ++i) {
      numPixels += m_HistogramData[i];
    }
    return(numPixels);
  }
}
