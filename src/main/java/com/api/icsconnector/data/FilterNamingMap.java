/*
 * Associates one filter name with a list of alternate names. The list keeps insertion order and
 * accepts duplicates.
 */
package com.api.icsconnector.data;

import java.util.Vector;

public class FilterNamingMap
{
  private String m_FilterName = null;
  private Vector m_AlternateNameList = null;
  
  public FilterNamingMap()
  {
    m_AlternateNameList = new Vector();
  }
  
  public FilterNamingMap(String filterName)
  {
    m_FilterName = filterName;
    m_AlternateNameList = new Vector();
  }
  
  public String getFilterName() {return m_FilterName;}
  public void setFilterName(String filterName) {m_FilterName = filterName;}
  
  /**
   * Returns the Vector this object holds, so changes the caller makes to it change this map.
   */
  public Vector getAlternateNameList() {return m_AlternateNameList;} 
  
  public void addAlternateName(String name) {m_AlternateNameList.addElement(name);}
  
  public void showInfo()
  {
    System.out.println("m_FilterName = " +m_FilterName);
    
    System.out.println("m_AlternateNameList size = " +m_AlternateNameList.size());
    for(int i=0; i<m_AlternateNameList.size(); i++)
    {
      // The cast throws ClassCastException if something other than a String was added through the
      // returned Vector.
      System.out.println((i+1)+ " : " +(String)m_AlternateNameList.elementAt(i));
    }
  }
}
