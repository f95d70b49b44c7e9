/*
 * Mouse interaction over segmentations: the handler is given an image, its display panel and
 * segmentation results, and is switched on and off with start and end calls.
 */
package com.api.tools.cellcounting;

import com.api.image.FiveDImage;
import com.api.ui.panels.ImagePanel;

public interface ISegmentationMouseHandler
{
  //--------------------------------------------------------------------------
  // Public Methods
  //--------------------------------------------------------------------------
  public void set5DImage(FiveDImage fiveDImage);
  
  public void startMouseHandling();
  public void endMouseHandling();
  
  public void setImagePanel(ImagePanel imagePanel);
  
  public void setSegmentationResults(ISegmentationResult segResults);
  
}
