/*
 * Keeps an ordered Vector of polychroic mirrors and looks them up by code name, display name,
 * object or position. Each search scans from the start and returns the first match, or -1 or null
 * when nothing matches. The index-returning searches trim both sides and compare case-sensitively,
 * while the object-returning searches compare case-insensitively without trimming, so the two
 * kinds can disagree for the same input.
 */
package com.api.icsconnector.hardware;

import java.util.Vector;

public class ICPolychroicMirrorList {
    
    /**
     * Created empty in the constructor; getPolychroicMirrorList returns this same vector, and
     * setPolychroicMirrorList swaps in the caller's vector, after which add and remove act on it.
     */
    private Vector<ICPolychroicMirror> m_PolychroicMirrorList = null;

    public ICPolychroicMirrorList() {
        m_PolychroicMirrorList = new Vector<ICPolychroicMirror>();            
    }      

    public void addPolychroicMirror (ICPolychroicMirror polychrome) {
        m_PolychroicMirrorList.addElement(polychrome);
    }

    /**
     * Removes the first element equal to the argument; ICPolychroicMirror as shown does not
     * override equals, so only that same object is removed.
     */
    public void removePolychroicMirror (ICPolychroicMirror polychrome) {
        m_PolychroicMirrorList.removeElement(polychrome);
    }
    
    public void cleanPolychroicMirrorList(){
        m_PolychroicMirrorList.removeAllElements();
    }      
    
    public Vector<ICPolychroicMirror> getPolychroicMirrorList() {
        return(m_PolychroicMirrorList);
    }      
    
    public void setPolychroicMirrorList(Vector<ICPolychroicMirror> polychromeList) {
        m_PolychroicMirrorList = polychromeList;
    }      
    
    /**
     * Both the argument and every scanned element's name must be non-null, since both sides are
     * trimmed.
     */
    public int getPolychroicMirrorIndexByName (String name){
        int index=-1;
    
        for (int i=0; i<m_PolychroicMirrorList.size(); i++){
            if (m_PolychroicMirrorList.elementAt(i).getName().trim().equals(name.trim())) {
              index = i;
              break;
            }
        }
    
        return(index);
    }

    public int getPolychroicMirrorIndexByDisplayedName (String name){
        int index=-1;
    
        for (int i=0; i<m_PolychroicMirrorList.size(); i++){
            if (m_PolychroicMirrorList.elementAt(i).getDisplayedName().trim().equals(name.trim())) {
              index = i;
              break;
            }
        }
    
        return(index);
    }
    
    /**
     * Skips the scan when the vector is null or empty; each scanned element's display name must be
     * non-null.
     */
    public ICPolychroicMirror getPolychroicMirrorByDisplayedName (String displayedName){
        ICPolychroicMirror polychrom = null;
        
        if ((m_PolychroicMirrorList != null) && (m_PolychroicMirrorList.size() > 0)){
          for (int i=0; i<m_PolychroicMirrorList.size(); i++){
              ICPolychroicMirror polychromItem = m_PolychroicMirrorList.get(i);
              
              if (polychromItem.getDisplayedName().equalsIgnoreCase(displayedName)){
                  polychrom = polychromItem;
                  break;
              }
          }
        }
        
       return (polychrom);
    }             

    public ICPolychroicMirror getPolychroicMirrorByName (String name){
        ICPolychroicMirror polychrom = null;
        
        if ((m_PolychroicMirrorList != null) && (m_PolychroicMirrorList.size() > 0)){
          for (int i=0; i<m_PolychroicMirrorList.size(); i++){
              ICPolychroicMirror polychromItem = m_PolychroicMirrorList.get(i);
              
              if (polychromItem.getName().equalsIgnoreCase(name)){
                  polychrom = polychromItem;
                  break;
              }
          }
        }
        
       return (polychrom);
    }
    
    /**
     * Matches by trimmed name rather than by object, so a different mirror with the same code name
     * returns that entry's position.
     */
    public int getPolychroicMirrorPosition (ICPolychroicMirror mirror){
        int index=-1;
                            
        for (int i=0; i<m_PolychroicMirrorList.size(); i++){
            if (m_PolychroicMirrorList.elementAt(i).getName().trim().equals(mirror.getName().trim())) {
              index = i;
              break;
            }
        }

        return index;
    }
    
    /**
     * Returns null for -1 or any position at or beyond the size; a valid position returns the
     * stored element itself.
     */
    public ICPolychroicMirror getPolychroicMirrorAt (int position){
        ICPolychroicMirror mirror = null;
        
        if ((position != -1) && 
            (m_PolychroicMirrorList != null) && 
            (m_PolychroicMirrorList.size() > position)) 
        {
          mirror = m_PolychroicMirrorList.elementAt(position);        
        }
        
       return (mirror);
    }                

    /**
     * Prints each mirror's fields followed by a blank line.
     */
    public void showInfo () {
        
        for (int i=0; i<m_PolychroicMirrorList.size(); i++) {
        	
        	m_PolychroicMirrorList.elementAt(i).showInfo();
        	System.out.println ();
         }
    }
    
}
