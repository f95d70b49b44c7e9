/*
 * Loads a text file saying which polychroic items apply to each pair of excitation and emission
 * filters, and keeps the result in one lazily created shared instance. Reading fills two ordered
 * title lists and a Hashtable of PolychroicMap objects keyed by row (the emission title's
 * position) and column (the excitation title's position). Each map line is placed using the title
 * lists as read so far, so the two name-list lines must come before the map lines. Lookup resolves
 * filter names on the shared scanner's filter wheels and matches their wavelength/bandpass text
 * against the titles.
 */
package com.api.icsconnector.data;

import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICScanner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PolychroicMappingTable {
  //==========================================================================
  // Static Definitions
  private static PolychroicMappingTable s_Instance = null;

  //==========================================================================
  // Data Definitions
  private Hashtable m_PolychroicMappingTable = null;
  /**
   * A title's position in this list is its column index; the emission list below gives row indexes
   * the same way.
   */
  private Vector m_ExFilterTitleList = null;
  private Vector m_EmFilterTitleList = null;
  
  //==========================================================================
  // Static Methods 
  public static synchronized PolychroicMappingTable getSharedInstance() {
    if (s_Instance == null) {
      s_Instance = new PolychroicMappingTable();
    }
    return s_Instance;
  }

  //==========================================================================
  // Con/Destructor
  private PolychroicMappingTable() {
  }
  
  //==========================================================================
  // Public Methods
  public void retrievePolychroicMappingInfo(String filename) throws Exception {
    // Every call starts from fresh collections, so a reload discards all earlier titles and maps.
    m_PolychroicMappingTable = new Hashtable();
    m_ExFilterTitleList = new Vector();
    m_EmFilterTitleList = new Vector();
    
    BufferedReader reader = new BufferedReader(new FileReader(filename));
    try {
      String aLine;
      while ((aLine = reader.readLine()) != null) {
        if (aLine.startsWith("ExFilterNameList")) {
          _parseFilterNameListString(aLine, m_ExFilterTitleList);
        }
        else if (aLine.startsWith("EmFilterNameList")) {
          _parseFilterNameListString(aLine, m_EmFilterTitleList);
        }
        else if (aLine.startsWith("ExFilterName=")) {
          _parsePolychroicMapString(aLine);
        }
      }
    } finally {
      // Runs whether parsing finishes or throws.
      reader.close();
    }
  }
  
  //==========================================================================
  // Private Methods
  private void _parseFilterNameListString(String str, Vector filterTitleList) {
    // Expects "Title=a@b@c": the right side is cut at '@' into trimmed titles, appended in order.
    // A line with an empty value or a second '=' does not give exactly two tokens, so it adds
    // nothing.
    StringTokenizer st = new StringTokenizer(str, "=");
    if (st.countTokens() == 2) {
      // skip the title
      st.nextToken();
      String nameListString = st.nextToken();
      st = new StringTokenizer(nameListString, "@");
      while (st.hasMoreTokens()) {
        filterTitleList.addElement(st.nextToken().trim());
      }
    }
  }

  /**
   * Parses a line like "ExFilterName=X@EmFilterName=Y@Level=1:OptimizeStatus=ok:Items=3
   * 4;Level=2:Items=5" into one PolychroicMap; a line without exactly three '@' parts is skipped.
   */
  private void _parsePolychroicMapString(String str) {
    StringTokenizer st = new StringTokenizer(str, "@");
    if (st.countTokens() == 3) {
      String exFilterPart = st.nextToken();
      String emFilterPart = st.nextToken();
      String polychromicListPart = st.nextToken();
      
      StringTokenizer st1;
      // ex filter
      String exFilterName = null;
      st1 = new StringTokenizer(exFilterPart, "=");
      // A part that isn't a single name=value pair leaves the name null.
      if (st1.countTokens() == 2) {
        st1.nextToken();
        exFilterName = st1.nextToken().trim();
      }
      
      // em filter
      String emFilterName = null;
      st1 = new StringTokenizer(emFilterPart, "=");
      if (st1.countTokens() == 2) {
        st1.nextToken();
        emFilterName = st1.nextToken().trim();
      }
      
      // polychromic list parsing...
      Vector polychromicList = new Vector();
      // Each ';'-separated context becomes one PolychroicItem, in order; inside it, ':' separates
      // name=value entries, and unknown names are ignored.
      st1 = new StringTokenizer(polychromicListPart, ";");
      while (st1.hasMoreTokens()) {
        String polychromic_context = st1.nextToken();
        StringTokenizer st2 = new StringTokenizer(polychromic_context, ":");
        // If a context has no Level entry this stays null, and parseInt then throws
        // NumberFormatException out of retrievePolychroicMappingInfo.
        String levelString = null;
        String optiStatusString = null;
        String itemListString = null;
        while (st2.hasMoreTokens()) {
          String token = st2.nextToken();
          StringTokenizer st3 = new StringTokenizer(token, "=");
          if (st3.countTokens() == 2) {
            String entryName = st3.nextToken().trim();
            String value = st3.nextToken().trim();
            
            if (entryName.equals("Level")) {
              levelString = value;
            }
            else if (entryName.equals("OptimizeStatus")) {
              optiStatusString = value;
            }
            
            if (entryName.equals("Items")) {
              itemListString = value;
            }
          }
        }
        
        // get level
        int p_level = Integer.parseInt(levelString);
        
        // get status
        int p_state = -1;
        // "warn" gives 1 and "ok" gives 0; any other or missing status gives -1.
        if (optiStatusString != null && optiStatusString.equals("warn")) {
          p_state = 1;
        } 
        else if (optiStatusString != null && optiStatusString.equals("ok")) {
          p_state = 0;
        }
        
        // get item list
        Vector p_item_list = new Vector();
        // A missing or blank Items entry gives an empty list; "3 4" gives ["3", "4"].
        if (itemListString != null && !itemListString.trim().equals("")) {
          st2 = new StringTokenizer(itemListString, " ");
          while (st2.hasMoreTokens()) {
            String itemno = st2.nextToken();
            p_item_list.addElement(itemno.trim());
          }
        }
        
        PolychroicItem p_item = new PolychroicItem(p_level, p_state, p_item_list);
        
        polychromicList.addElement(p_item);
      }
      
      // create map and store it into table
      int rowIndex = _getRowIndex(emFilterName);
      // Exact match on the trimmed name; a name not in its list gives -1.
      int colIndex = _getColIndex(exFilterName);
      PolychroicMap map = new PolychroicMap(rowIndex, colIndex, exFilterName, emFilterName, polychromicList);
      String tableKey = _getKey(rowIndex, colIndex);
      // A later line for the same filter pair replaces the earlier map.
      m_PolychroicMappingTable.put(tableKey, map);
    }
  }
  
  /**
   * Returns null and logs a warning when either name is unknown to the filter wheels or no map is
   * stored at the matched cell. It reads the title lists, so a file must have been loaded first.
   */
  public PolychroicMap getPolychroicMapByFilterName(String exFilterName, String emFilterName) {
    PolychroicMap map = null;

  	ICScanner scanner = ICScanner.getSharedInstance();
  	ICFilterWheel emFW = scanner.getFilterSet().getEmFilterWheel();
  	
    ICFilter exFilter = scanner.getFilterSet().getExFilterWheel().getFilterByName(exFilterName);
    ICFilter emFilter = emFW.getFilterByName(emFilterName);
    
    if(exFilter != null && emFilter != null) {
      
      // The casts truncate: a 488.7 nm filter with a 20.0 nm bandpass gives "488/20".
      String wavebandpassEx = (int)exFilter.getWaveLength_nm()+"/"+(int)exFilter.getBandPass_nm();
    	String wavebandpassEm = (int)emFilter.getWaveLength_nm()+"/"+(int)emFilter.getBandPass_nm();

    	// Unlike parsing, which needs an exact name, lookup takes the first title that contains
    	// this text.
    	int rowIdx = _getFilterTitleListIndex(m_EmFilterTitleList, wavebandpassEm);
    	int colIdx = _getFilterTitleListIndex(m_ExFilterTitleList, wavebandpassEx);
    	
    	String key = _getKey(rowIdx, colIdx);
    	Object value = m_PolychroicMappingTable.get(key);
    	if (value != null) {
    		map = (PolychroicMap)value;
    	}
    }
    if(map == null) {
    	Debug.warn(this, "Failed to find PolychroicMap for " + exFilterName + " / " + emFilterName);
    }
    
    return map;
  }

  /**
   * Returns -1 when the list is empty, the name is absent, or the name is null, since equals(null)
   * is false.
   */
  private int _getRowIndex(String emFilterName) {
    int row_index = -1;
    
    if (m_EmFilterTitleList != null && m_EmFilterTitleList.size() > 0) {
      for (int i=0;i<m_EmFilterTitleList.size(); i++) {
        String filterTitle = (String)m_EmFilterTitleList.elementAt(i);
        if (filterTitle.equals(emFilterName)) {
          row_index = i;
          break;
        }
      }
    }
    return row_index;
  }

  private int _getColIndex(String exFilterName) {
    int col_index = -1;
    
    if (m_ExFilterTitleList != null && m_ExFilterTitleList.size() > 0) {
      for (int i=0;i<m_ExFilterTitleList.size(); i++) {
        String filterTitle = (String)m_ExFilterTitleList.elementAt(i);
        if (filterTitle.equals(exFilterName)) {
          col_index = i;
          break;
        }
      }
    }
    return col_index;
  }
  
  /**
   * Uses indexOf, so "488/20" also matches a title "488/200" if that title comes first.
   */
  private int _getFilterTitleListIndex(Vector filterNameList, String searchString) {
  	int idx = -1;
  	for(int i=0; i<filterNameList.size(); i++) {
  		if(((String)filterNameList.elementAt(i)).indexOf(searchString) != -1) {
  			idx = i;
  			break;
  		}
  	}
  	
  	return idx;
  }
  
  /**
   * Row 2 and column 5 give "row_2_col_5"; parsing and lookup both build keys here, so their keys
   * agree.
   */
  private String _getKey(int row, int col) {
    StringBuffer sb = new StringBuffer();
    sb.append("row_").append(row);
    sb.append("_");
    sb.append("col_").append(col);
    
    return sb.toString();
  }
  
  public void showInfo() {
    if (m_ExFilterTitleList != null) {
      System.out.println("EX Filter Titles : " + m_ExFilterTitleList.size());
      for (int i=0; i<m_ExFilterTitleList.size(); i++) {
        String title = (String)m_ExFilterTitleList.elementAt(i);
        System.out.print(title + " ");
      }
      System.out.println("\n");
    }

    if (m_EmFilterTitleList != null) {
      System.out.println("EM Filter Titles : " + m_EmFilterTitleList.size());
      for (int i=0; i<m_EmFilterTitleList.size(); i++) {
        String title = (String)m_EmFilterTitleList.elementAt(i);
        System.out.print(title + " ");
      }
      System.out.println();
    }

    if (m_PolychroicMappingTable != null) {
      // Visits every title pair and prints only the cells that hold a map.
      for (int i=0; i<m_EmFilterTitleList.size(); i++) {
        for (int j=0; j<m_ExFilterTitleList.size(); j++) {
          String key = _getKey(i, j);
          Object value = m_PolychroicMappingTable.get(key);
          if (value != null) {
            PolychroicMap map = (PolychroicMap)value;
            map.showInfo();
            System.out.println();
          }
        }
      }
    }
  }
}
