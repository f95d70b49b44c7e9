/*
 * Contract for a model that reads raw byte intensity data of a given width and height, optionally
 * flipped or transposed, into a float grid. It then counts cells and reports their number, mean
 * area and area standard deviation. Cell acceptance can be delegated to an ICellAcceptor, and
 * registered listeners receive model events.
 */
package com.api.tools.cellcounting;

import java.util.ArrayList;

public interface ICellCountingModel
{
  //--------------------------------------------------------------------------
  // Public methods
  //--------------------------------------------------------------------------
  public float[][] readIntensityData(byte[] intensityData, int width, 
    int height, boolean flipLeftRight, boolean flipUpDown, boolean transpose);

  public int countCells();
  public int getNumCountedCells();
  public float getCountedCellsAreaAvg();
  public float getCountedCellsAreaSD();
  public ArrayList<Segmentation> getCountedCells();
  
  public void setCellAcceptorHandler(ICellAcceptor cellAcceptorHandler);
  public int getGeometricScalingValue();
  
  // Segmentation-based capabilities
  public Segmentation getSegmentationAtLocation(int x, int y);
  public int deleteSelectedSegmentations();
  
  public void addCellCountingModelListener(CellCountingModelListener l);
  public void removeCellCountingModelListener(CellCountingModelListener l);
  
}
