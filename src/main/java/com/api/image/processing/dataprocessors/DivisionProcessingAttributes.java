/*
 * Holds the settings of a division step: the mode, up to 15 per-channel constants where NaN marks
 * an unset slot, a divisor image and a pair of channel indices. clear puts every setting in its
 * empty state. isEqual compares only the settings that matter for the current mode.
 * isConfiguredForProcessing reports whether the mode has enough settings to change any data, and
 * copySettings copies another instance's settings into this one.
 */
package com.api.image.processing.dataprocessors;

import com.api.image.FiveDImage;

public class DivisionProcessingAttributes extends DataProcessingAttributes {
  /**
   * Fixed 15 slots, one per channel; NaN means no constant for that channel.
   */
  private float[] m_DivisionConstant;
  private FiveDImage             m_DivisionImage;
  private DivisionFuncMode              m_DivisionMode;
  /**
   * -1 in either channel field means unset.
   */
  private int                     m_DivideToChannel;
  private int                     m_DivideThisChannel;
  
  public static enum DivisionFuncMode {
    DIV_MODE_NONE,
    DIV_MODE_CONSTANT,
    DIV_MODE_IMAGE,
    DIV_MODE_CHANNEL,
    DIV_MODE_TIMEPOINT
  }
  
  public DivisionProcessingAttributes() {
    super();
    clear();
  }
  
  @Override
  public void clear() {
    // one constant per channel
    m_DivisionConstant          = new float[15];
    
    for (int i = 0; i < 15; i++)
      m_DivisionConstant[i] = Float.NaN;
    
    m_DivisionMode             = DivisionFuncMode.DIV_MODE_NONE;
    m_DivisionImage            = null;
    m_DivideToChannel          = -1;
    m_DivideThisChannel        = -1;
  }
  
  
  public DivisionFuncMode getDivisionMode() {
    return(m_DivisionMode);
  }
  
  public void setDivisionMode(DivisionFuncMode mode) {
    m_DivisionMode = mode;
  }
  
  
  public FiveDImage getDivisionImage() {
    return(m_DivisionImage);
  }
  
  public void setDivisionImage(FiveDImage divImage) {
    m_DivisionImage = divImage;
  }
  
  public int getDivideToChannel() {
    return(m_DivideToChannel);
  }
  
  public int getDivideThisChannel() {
    return(m_DivideThisChannel);
  }
  
  public void setDivisionConstants (float[] constants) {
    // All slots are reset to NaN, then up to 15 values are copied: three constants fill slots 0-2
    // and leave 3-14 NaN, and entries past the 15th are dropped.
    int constantLength = Math.min(m_DivisionConstant.length, constants.length);
    
    for (int i = 0; i < 15; i++)
      m_DivisionConstant[i] = Float.NaN;
    
    for (int i = 0; i < constantLength; i++)
      m_DivisionConstant[i] = constants[i];
  }
  
  public void setDivisionChannels (int divideThisChannel, int divideToChannel) {
    m_DivideThisChannel = divideThisChannel;
    m_DivideToChannel   = divideToChannel;
  }
  
  /**
   * Returns the internal array itself, so writes by the caller change these settings.
   */
  public float[] getDivisionConstants() {
    return(m_DivisionConstant);
  }
  

  @Override
  public boolean isEqual(DataProcessingAttributes attributes) {
    boolean ret = false;

    if (attributes instanceof DivisionProcessingAttributes) {
      DivisionProcessingAttributes ba = (DivisionProcessingAttributes)attributes;

      DivisionFuncMode divMode = getDivisionMode();
      if (divMode == ba.getDivisionMode()) {
        switch(divMode) {
          case DIV_MODE_NONE:
            ret = true;
            break;
          case DIV_MODE_CONSTANT:
            {
              ret = true;
              float[] const1 = getDivisionConstants();
              float[] const2 = ba.getDivisionConstants();
              for (int i = 0; i < 15; i++) {
                // Two unset (NaN) constants count as equal.
                if (const1[i] != const2[i] && !(Float.isNaN(const1[i]) && Float.isNaN(const2[i]))) {
                  ret = false;
                  break;
                }
              }
            }
            break;
          case DIV_MODE_CHANNEL:
            if ((getDivideToChannel() == ba.getDivideToChannel()) &&
                (getDivideThisChannel() == ba.getDivideThisChannel()))
              ret = true;
            break;
          case DIV_MODE_TIMEPOINT:
            break;
        }
      }
    }
    
    return(ret);
  }
  
  
  @Override
  public boolean isConfiguredForProcessing() {
    boolean ret = false;

    DivisionFuncMode divMode = getDivisionMode();
    
    switch(divMode) {
      case DIV_MODE_NONE:
        break;
      case DIV_MODE_CONSTANT:
      {
        float[] const1 = getDivisionConstants();
        
        for (int i = 0; i < 15; i++) {
          if (Float.isNaN(const1[i]))
            continue;
          // Constants of 0 and 1 are skipped like unset ones, so {1, 0, NaN, ...} leaves the
          // result false while any other value such as 2 makes it true.
          if ((const1[i] == 0) || (const1[i] == 1.0f))
            continue;
          
          ret = true;
          break;
        }
      }
      break;
      case DIV_MODE_CHANNEL:
        if ((getDivideToChannel() != -1) &&
            (getDivideThisChannel() != -1))
          ret = true;
      break;
      case DIV_MODE_IMAGE:
        if (getDivisionImage() != null)
          ret = true;
      break;
      // DIV_MODE_TIMEPOINT never counts as configured.
      case DIV_MODE_TIMEPOINT:
        break;
    }
    
    return(ret);
  }
  
  /**
   * Takes the image reference as is but copies the constants element by element into this
   * instance's own array, so later edits to the other instance's constants do not reach this one.
   * Arguments of other attribute types are ignored.
   */
  public void copySettings(DataProcessingAttributes attributes) {

    if (attributes instanceof DivisionProcessingAttributes) {
      DivisionProcessingAttributes dpa = (DivisionProcessingAttributes)attributes;
      
      m_DivisionMode          = dpa.getDivisionMode();
      m_DivisionImage         = dpa.getDivisionImage();
      m_DivideToChannel       = dpa.getDivideToChannel();
      m_DivideThisChannel     = dpa.getDivideThisChannel();

      float[] division_constants = dpa.getDivisionConstants();
      
      for (int i = 0; i < 15; i++)
        m_DivisionConstant[i] = division_constants[i];
    }
  }
}
