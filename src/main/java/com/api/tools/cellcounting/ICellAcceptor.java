/*
 * Filter that decides whether a single segmentation is accepted as a counted cell.
 */
package com.api.tools.cellcounting;

public interface ICellAcceptor
{
  //--------------------------------------------------------------------------
  // Public Methods
  //--------------------------------------------------------------------------
  public boolean isCellAcceptable(Segmentation segmentation);
  
}
