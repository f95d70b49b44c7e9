/*
 * Read and edit access to segmentation output: the full list, the counted-cell total, lookup by
 * column and row, segmentations inside a rectangle, and deletion of selected ones.
 */
package com.api.tools.cellcounting;

import java.util.ArrayList;
import java.util.List;

public interface ISegmentationResult
{
  //--------------------------------------------------------------------------
  // Public methods
  //--------------------------------------------------------------------------
  public List<? extends Segmentation> getSegmentations();
  public int getNumCountedCells();
  public Segmentation getSegmentationAtLocation(int iCol, int iRow);
  public ArrayList<Segmentation> getSegmentationsWithinBounds(int iX, int iY, int width, int height);
  public int deleteSelectedSegmentations();

}
