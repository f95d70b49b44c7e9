/*
 * Holds one exclusion rule: a row, a column and a list of field numbers, exposed read-only here
 * while ExcludeMutable adds the setters. clone gives the copy its own field list, and equals,
 * hashCode and toString use all three values.
 */
package com.api.applications.boxer.data.protocoldesign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents an exclusion rule.  Fields are exposed here as an immutable list;
 * ExcludeMutable should be used for writing data.
 **/
public class Exclude extends ProtocolMember implements IProtocolParameter	{
  protected int row, col;
  protected ArrayList<Integer> fields;
    
  public Exclude( AcquisitionProtocol acqProtocol ) {
    super(acqProtocol);
    // The list starts empty and is never null after construction, though equals and hashCode still
    // handle a null list.
    this.fields = new ArrayList<Integer>();
  }
    
  @Override
   public Object clone()	{
    Exclude copy = null;
    try {
      copy = (Exclude)super.clone();
    } catch (CloneNotSupportedException e) { throw new InternalError(e.toString()); }
    
    copy.row = row;
    copy.col = col;
    // Copying the list keeps field edits on the copy from reaching the original; the Integer
    // values themselves are immutable.
    copy.fields = new ArrayList<Integer>(fields);
    return copy;
  }
  
  public int getRow() { return row; }
  
  public int getCol() { return col; }
  
  /**
   * The returned view rejects changes but reflects later changes to the backing list, for instance
   * those made through ExcludeMutable.
   */
  public List<Integer> getImmutableFields() { return Collections.unmodifiableList(fields); }
  
  @Override
  public String toString() {
    // Row 2, column 3 and fields [1, 4] print as "(2,3: [1, 4])".
    return String.format("(%d,%d: %s)", this.row, this.col, this.fields.toString());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + col;
    result = prime * result + ((fields == null) ? 0 : fields.hashCode());
    result = prime * result + row;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Exclude other = (Exclude) obj;
    if (col != other.col)
      return false;
    if (fields == null) {
      if (other.fields != null)
        return false;
    } else if (!fields.equals(other.fields))
      return false;
    if (row != other.row)
      return false;
    return true;
  }
}
