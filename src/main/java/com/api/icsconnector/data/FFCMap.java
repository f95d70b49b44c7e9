/*
 * Pairs an excitation and an emission filter name with a well id, and turns ids of the form
 * "row-col" into a compact form with a two-digit column.
 */
package com.api.icsconnector.data;

import java.util.StringTokenizer;

public class FFCMap
{
  private String m_ExFilterName = null;
  private String m_EmFilterName = null;
  
  private String m_WellId  = null;
  
  public FFCMap()
  {  
  }
  
  public String getExFilterName() {return m_ExFilterName;}
  public void   setExFilterName(String filterName) {m_ExFilterName = filterName;}
  
  public String getEmFilterName() {return m_EmFilterName;}
  public void   setEmFilterName(String filterName) {m_EmFilterName = filterName;}
  
  public String getWellId() {return m_WellId;}
  public void setWellId(String wellId) {m_WellId = wellId;}
  
  /**
   * "B-3" becomes "B03" and "B-12" becomes "B12". A null id, or any id that does not split into
   * exactly two parts, gives null.
   */
  public String getBoxerWellId()
  {
    String boxerWellId = null;
    
    if(m_WellId != null)
    {
      // StringTokenizer skips empty tokens, so "B--3" still yields two parts, while "B3" or
      // "B-3-1" give null.
      StringTokenizer st = new StringTokenizer(m_WellId, "-");
      if(st.countTokens() == 2)
      {
        String rowId = st.nextToken().trim(); 
        String colId = st.nextToken().trim();
        
        if(colId.length() == 1)
        {
          boxerWellId = rowId + "0" + colId;
        }
        else
        {
          boxerWellId = rowId + colId;
        }
      }
    }
    
    return boxerWellId;
  }
  
  public void showInfo()
  {
    System.out.println(" m_ExFilterName = " +m_ExFilterName);
    System.out.println(" m_EmFilterName = " +m_EmFilterName);
    System.out.println(" m_WellId       = " +m_WellId);
    System.out.println(" well id  = " +getBoxerWellId());
  }
}
