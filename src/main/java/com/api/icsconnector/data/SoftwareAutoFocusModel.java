/*
 * Holds the selected software autofocus range and notifies registered listeners when it changes.
 * The range chooses which of three adaptive values, one set for the first channel and one for the
 * other channels, is read from the shared application configuration on each call. Before each
 * notification, listeners are copied under the object lock, so callbacks run outside the lock on
 * the thread that called setRange.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.icsconnector.events.SoftwareAutoFocusEvent;
import com.api.icsconnector.events.SoftwareAutoFocusListener;

import java.util.Vector;

public class SoftwareAutoFocusModel {

  public static enum AutoFocusRange {RangeSmall, RangeMedium, RangeLarge};
  /**
   * Starts at RangeSmall, so a new model reads the small ranges.
   */
  private AutoFocusRange m_Range = AutoFocusRange.RangeSmall;
  private final Vector<SoftwareAutoFocusListener> m_EventListeners = new Vector<SoftwareAutoFocusListener>();
  
  public SoftwareAutoFocusModel() {
  }

  public AutoFocusRange getRange() {
    return m_Range;
  }
  
  /**
   * Fires only on a real change: setting RangeMedium twice sends one event, which carries the new
   * range.
   */
  public void setRange(AutoFocusRange range) {
    AutoFocusRange oldRange = m_Range;
    m_Range = range;
    if (oldRange != m_Range) {
      _generateEvent(m_Range);
    }
  }
  
  /**
   * Reads the configuration on every call rather than caching it, so the result follows the
   * current configuration.
   */
  public float getAdaptiveFirstChannelRange() {
    float range = Float.NaN;

    BoxerApplicationConfigInfo appInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
    switch (m_Range) {
    case RangeSmall :
      range = appInfo.getAdaptiveSmallFirstChannelRange();
      break;
    case RangeMedium :
      range = appInfo.getAdaptiveMediumFirstChannelRange();
      break;
    case RangeLarge :
      range = appInfo.getAdaptiveLargeFirstChannelRange();
      break;
    }
    
    return range;
  }
  
  /**
   * Same selection as above, for every channel after the first.
   */
  public float getAdaptiveOtherChannelRange() {
    float range = Float.NaN;

    BoxerApplicationConfigInfo appInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
    switch (m_Range) {
    case RangeSmall :
      range = appInfo.getAdaptiveSmallOtherChannelRange();
      break;
    case RangeMedium :
      range = appInfo.getAdaptiveMediumOtherChannelRange();
      break;
    case RangeLarge :
      range = appInfo.getAdaptiveLargeOtherChannelRange();
      break;
    }
    
    return range;
  }
  
  //=========================================================
  //Event Listener Methods
  public synchronized void addSoftwareAutoFocusListener(SoftwareAutoFocusListener l) {
    // Vector allows duplicates, so a listener added twice is called twice per change, and one
    // remove drops only one copy.
    m_EventListeners.addElement(l);
  }

  public synchronized void removeSoftwareAutoFocusListener(SoftwareAutoFocusListener l) {
    m_EventListeners.removeElement(l);
  }
  
  private void _generateEvent(AutoFocusRange range) {
    SoftwareAutoFocusEvent e = new SoftwareAutoFocusEvent(SoftwareAutoFocusEvent.SAF_METHOD_CHANGED, this, range);

    Vector<SoftwareAutoFocusListener> v;

    // copy the listeners into a local ready to iterate
    synchronized(this) {
      // With the snapshot, listeners can add or remove listeners during dispatch without
      // disturbing this loop; a listener removed mid-dispatch still gets the current event.
      v = (Vector<SoftwareAutoFocusListener>) m_EventListeners.clone();
    }
    // Loop through the listeners
    for(int i=0;i<v.size();i++){
      SoftwareAutoFocusListener sc = 
        v.elementAt(i);
      sc.softwareAutoFocusHandler(e);
    }
  }
}
