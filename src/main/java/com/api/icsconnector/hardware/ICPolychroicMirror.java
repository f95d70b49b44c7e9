/*
 * Describes one polychroic mirror: a code name, index, level and optimize status set by callers,
 * plus a display name and filter tooltip derived from the code name. The constructor fills a
 * code-to-display-name map chosen by platform, and setName looks the trimmed code up in that map
 * and picks a fixed tooltip text, so setName has to run before the display name or tooltip is
 * read. toString returns the display name, so any text rendering of the object shows it.
 */
package com.api.icsconnector.hardware;

import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.ICScannerConstants;

import java.util.HashMap;

public class ICPolychroicMirror {
    
      private String  m_Name = null;
      private int     m_Index = -1;
      private String  m_DisplayedName = null;
      
      private String   m_ToolTipsString = null;
      /**
       * Starts as the unknown-status constant until a caller sets it.
       */
      private int     m_PolychroOptimizeStatus = ICScannerConstants.POLYCHROIC_OPTIMIZE_STATUS_UNKNOWN;
      
      private int m_Level = -1;

      /**
       * Filled only in the constructor; getPolychroicNameMap hands out this same map, so changes
       * made through it affect later setName calls.
       */
      private final HashMap<String,String> m_PolychroicNameMap = new HashMap<String,String>();
          
      public ICPolychroicMirror ()
      {
    	  // BlueFin or Mahi builds get three codes (Y, X, Z); every other build gets five, adding
    	  // A and M.
    	  if (BaseApplication.isBlueFin() || BaseApplication.isMahi()){
        	m_PolychroicNameMap.put("Y", "BGOFR_1");
            m_PolychroicNameMap.put("X", "BGRFR_2");
            m_PolychroicNameMap.put("Z", "CYRFR_3");
    	  }else{
            m_PolychroicNameMap.put("Y", "QUAD1");
            m_PolychroicNameMap.put("X", "QUAD2");
            m_PolychroicNameMap.put("Z", "QUAD3");
            m_PolychroicNameMap.put("A", "QUAD4");
            m_PolychroicNameMap.put("M", "QUAD5");
    	  }
      }
      
      public String getName() {
        return m_Name;
      }

      
      /**
       * Matches on the trimmed code but stores the name untrimmed. A null name is stored while the
       * display name and tooltip keep their old values. For A or M where the map lacks those keys,
       * get returns null and the display name becomes null; an unrecognised code uses the name
       * itself as display name.
       */
      public void setName(String name) {
        m_Name = name;
        if (m_Name != null){
            if(m_Name.trim().equals("Y")) {
                m_DisplayedName = m_PolychroicNameMap.get("Y");
                m_ToolTipsString="<HTML>Optimized for filters:<BR>Excitation: 350/50, 490/20, 543/22, 645/30<BR>Emission:   455/50, 525/36, 605/64, 705/72";
            }else if (this.m_Name.trim().equals("X")){
                m_DisplayedName = m_PolychroicNameMap.get("X");
                m_ToolTipsString="<HTML>Optimized for filters:<BR>Excitation: 350/50, 490/20, 579/24, 645/30<BR>Emission:   455/50, 525/36, 624/40, 705/72";
            }else if (this.m_Name.trim().equals("Z")){
              m_DisplayedName = m_PolychroicNameMap.get("Z");
              m_ToolTipsString="<HTML>Optimized for filters:<BR>Excitation: 430/24, 500/20, 555/25, 645/30<BR>Emission:   470/24, 535/30, 605/52, 705/72";
            }else if (this.m_Name.trim().equals("A")){
              m_DisplayedName = m_PolychroicNameMap.get("A");
              m_ToolTipsString="<HTML>Optimized for filters:<BR>Excitation; 350/50, 490/20, 555/25, 645/30<BR>Emission;   455/50, 525/36, 605/64, 705/72";
          }else if (this.m_Name.trim().equals("M")){
                  m_DisplayedName = m_PolychroicNameMap.get("M");
                  m_ToolTipsString="<HTML>Optimized for filters:<BR>Excitation; 485/20, 579/24, 645/30<BR>Emission;   525/48, 624/40, 705/72";
            }else{
                m_DisplayedName = m_Name; 
                m_ToolTipsString="<HTML>Unrecognized polychroic mirror.<BR>";
            }
        }
      }
      
      
      public int getIndex() {
        return(m_Index);
      }
      
      public void setIndex(int index) {
        m_Index = index;
      }



    public int getPolychroOptimizeStatus() {
        return(m_PolychroOptimizeStatus);
    }


    public void setPolychroOptimizeStatus(int m_PolychroOptimizeStatus) {
        this.m_PolychroOptimizeStatus = m_PolychroOptimizeStatus;
    }
      
      
      public int getLevel () {
    	  return m_Level;
      }
      
      public void setLevel (int Level) {
              m_Level = Level;
      }
 
      public String getHtmlToolTipsString ()
      {
    	  return m_ToolTipsString;
      }
      
      /**
       * Plain-text form of the tooltip: removes <HTML> and turns each <BR> into a newline. The
       * tooltip is null until setName has run with a non-null name, and calling this before then
       * throws NullPointerException.
       */
      public String getToolTipsString ()
      {
    	  return m_ToolTipsString.replace("<HTML>","").replace("<BR>", "\n");
      }
      
      public String getDisplayedName() {
          return m_DisplayedName;
      }
      

      public HashMap<String,String> getPolychroicNameMap() {
        return (m_PolychroicNameMap);
      }
      
      public void showInfo () {
        
        System.out.println("m_Name                   = " + m_Name);
        System.out.println("m_Index                  = " + m_Index);
        System.out.println("m_Level                  = " + m_Level);
        System.out.println("m_DisplayedName          = " + m_DisplayedName);
        System.out.println("m_ToolTipsString         = " + m_ToolTipsString);
        System.out.println("m_PolychroOptimizeStatus = " + m_PolychroOptimizeStatus);
      }

      /**
       * Overrides the name derived by setName; a later setName replaces it again.
       */
      public void setDisplayedName(String displayedName) {
          this.m_DisplayedName= displayedName;
      }
      
      public String toString() {
          return this.m_DisplayedName;
      }              
}
