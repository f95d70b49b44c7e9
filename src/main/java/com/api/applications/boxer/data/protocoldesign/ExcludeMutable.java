/*
 * Adds writers to an exclusion rule; each setter records a change code only when its value
 * differs.
 */
package com.api.applications.boxer.data.protocoldesign;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable version of exclude
 *
 */
public class ExcludeMutable extends Exclude {
  private int m_BaseCode = 6800;
  
  public ExcludeMutable( AcquisitionProtocol acqProtocol ) {
    super(acqProtocol);
  }
  
  /**
   * Returns the backing list itself, so edits made through it record no change code.
   */
  public List<Integer> getFields() { return fields; }
      
  public void setRow(int row) {
    if (this.row != row) {
      this.row = row;
      addChangeCode("row");
    }
  } 
  
  public void setCol( int col ) {
    if (this.col != col) {
      this.col = col;
      addChangeCode("col");
    }
  } 
       
  /**
   * The list is copied, so later edits to the caller's list do not reach this rule; a null list
   * makes the ArrayList copy constructor throw.
   */
  public void setFields( List<Integer> list ) {
    if (!this.fields.equals(list)) {
      fields = new ArrayList<Integer>(list);
      addChangeCode("fields");
    }
  } 
       
}
