package com.api.tools.cellcounting;

/**
 * Interface between automatic thresholding calculator and client class.
 */
public interface  ISegmentationAutoThresholder
{
  //--------------------------------------------------------------------------
  // Public Methods
  //--------------------------------------------------------------------------
  float calculateThreshold();
  
}
