/*
 * Holds one cell of the polychroic mapping grid: a row and column index, the excitation and
 * emission filter names, and a list of PolychroicItem objects. The list either comes from a
 * newline-separated text value that the first constructor splits, or arrives ready-made through
 * the second constructor, which PolychroicMappingTable uses after its own parsing.
 */
package com.api.icsconnector.data;

import java.util.StringTokenizer;
import java.util.Vector;

public class PolychroicMap {
  //==========================================================================
  // Variables
  private int m_RowIndex = -1;
  private int m_ColIndex = -1;

  private String m_ExFilterName = null;
  private String m_EmFilterName = null;
  private String m_MapValue = null;

  /**
   * Each element is a PolychroicItem. The first constructor creates the list empty before parsing
   * fills it; the second constructor and the setter store the caller's Vector itself.
   */
  private Vector m_PolychroicMapItemList = null;

  public PolychroicMap(int row, int col,
      String exFilterName, String emFilterName, String mapValue) {
    m_RowIndex = row;
    m_ColIndex = col;
    m_ExFilterName = exFilterName;
    m_EmFilterName = emFilterName;
    m_MapValue = mapValue;
    m_PolychroicMapItemList = new Vector();
  
    // Must run after the list is created above, since parsing appends to it.
    _parsePolychroicMappingValue();
  }

  public PolychroicMap(int row, int col,
      String exFilterName, String emFilterName, Vector polychholist) {
    m_RowIndex = row;
    m_ColIndex = col;
    m_ExFilterName = exFilterName;
    m_EmFilterName = emFilterName;
    m_PolychroicMapItemList = polychholist;
  }
  public Vector getPolychroicMapItemList() {
    return m_PolychroicMapItemList;
  }
  public void setPolychroicMapItemList(Vector polychroicMapItemList) {
    m_PolychroicMapItemList = polychroicMapItemList;
  }
  
  //==========================================================================
  // Parsing
  public void _parsePolychroicMappingValue() {
    if (m_MapValue != null) {
      // Each line of the value becomes one item, in order: "a\nb" gives two items, and consecutive
      // newlines add no empty item because StringTokenizer skips empty tokens.
      StringTokenizer st = new StringTokenizer(m_MapValue, "\n");
      int count = st.countTokens();
      for (int i=0; i<count; i++) {
        String token = st.nextToken();
        PolychroicItem item = new PolychroicItem(token);
        m_PolychroicMapItemList.addElement(item);
      }
    }
  }

  public void showInfo() {
    System.out.println("\n=============================");
    System.out.println("m_RowIndex     = " + m_RowIndex);
    System.out.println("m_ColIndex     = " + m_ColIndex);
    System.out.println("m_ExFilterName = " + m_ExFilterName);
    System.out.println("m_EmFilterName = " + m_EmFilterName);
    System.out.println("m_MapValue     = " + m_MapValue);
    System.out.println();
    for (int i=0; i<m_PolychroicMapItemList.size();i++) {
      PolychroicItem item = 
        (PolychroicItem)m_PolychroicMapItemList.elementAt(i);
      item.showInfo();
      System.out.println();
    }

    System.out.println("--------------------------------");
  }
  
}
