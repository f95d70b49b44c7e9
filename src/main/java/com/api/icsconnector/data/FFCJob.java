/*
 * Describes one FFC acquisition: a row index, channel and model settings, an optional target well,
 * and a stage scan rectangle centred at (X0,Y0) with limits X1..X2 and Y1..Y2. Either find method
 * fills the rectangle and records which mode produced it. The getStart and getEnd methods return
 * the limits in ascending order whichever way they are stored.
 */
package com.api.icsconnector.data;

public class FFCJob
{
  private int m_RowIndex = -1;
  
  private ChannelSetupInfo  m_Channel = null;
  private FFCModelSetupInfo m_Model   = null;
  
  private WellInfo m_TargetWell = null;
  
  private double m_X0 = 0; // scan centre position
  private double m_X1 = 0; // scan range limit
  private double m_X2 = 0; // scan range limit
  private double m_Y0 = 0;
  private double m_Y1 = 0;
  private double m_Y2 = 0;
  
  private int m_NumDarkImages = 10;
  private int m_NumImages = 16;

  private boolean m_ScanAboutCurrentLocation = false;
  
  public FFCJob(int rowIndex, ChannelSetupInfo channel, FFCModelSetupInfo model)
  {
    m_RowIndex = rowIndex;
    m_Channel = channel;
    m_Model   = model;  
  }
  
  public int getRowIndex() {return m_RowIndex;}
  public ChannelSetupInfo getChannelSetupInfo() {return m_Channel;}
  public FFCModelSetupInfo getModelSetupInfo() {return m_Model;}
  
  public WellInfo getTargetWell() {return m_TargetWell;}
  public void setTargetWell(WellInfo targetWell) {m_TargetWell = targetWell;}
  
  public boolean isScanAboutCurrentLocation() {return m_ScanAboutCurrentLocation;}
  
  /**
   * Centres the range on the given position instead of on the well, and sets the
   * scan-about-current-location flag.
   */
  public void findFFCScanRangeForCurrentLocation(double padding, double nominalcentrePositionX_um, double nominalcentrePositionY_um)
  {
    m_ScanAboutCurrentLocation = true;
    
    double leftX_um_Extention = 10000.0; // 1cm
    double rightX_um_Extention = 10000.0; // 1cm
    
    // The full span is four times the padding, capped at half the well's internal size. For
    // example, padding 500 gives 2000, and a well 3000 µm wide caps this to 1500, so X spans the
    // centre ±750.
    double widthX_um_Extention  = padding*4;
    double heightY_um_Extention = padding*4;

    // limit the scan range to half of the well size
    if(m_TargetWell != null)
    {
      if(widthX_um_Extention > m_TargetWell.getInternalWellWidth_um()/2.0)
      {
        widthX_um_Extention = m_TargetWell.getInternalWellWidth_um()/2.0;
      }

      if(heightY_um_Extention > m_TargetWell.getInternalWellHeight_um()/2.0)
      {
        heightY_um_Extention = m_TargetWell.getInternalWellHeight_um()/2.0;
      }
    }
    
    // A negative padding would give a negative span, so it is clamped to zero and the range
    // collapses to the centre point.
    if(widthX_um_Extention <0)
    {
      widthX_um_Extention = 0;
    }
    
    if(heightY_um_Extention <0)
    {
      heightY_um_Extention = 0;
    }
    
    m_X0 = nominalcentrePositionX_um;
    m_X1 = m_X0 -widthX_um_Extention/2.0;
    m_X2 = m_X0 + widthX_um_Extention/2.0;
    
    m_Y0 = nominalcentrePositionY_um;
    m_Y1 = m_Y0 -heightY_um_Extention/2.0;
    m_Y2 = m_Y0 + heightY_um_Extention/2.0;
  }
  
  /**
   * Without a target well the range keeps its previous values. Note that halfWidth is taken from
   * the well height and halfHeight from the width.
   */
  public void findFFCScanRangeForTargetWell(double padding)
  {
    m_ScanAboutCurrentLocation = false;
    
    if(m_TargetWell != null)
    {
      // With a height of 6000 and a padding of 2000, halfWidth is 1000, so X runs from X0-500 to
      // X0+500.
      double halfWidth  = (m_TargetWell.getInternalWellHeight_um()-padding)/4.0;
      double halfHeight = (m_TargetWell.getInternalWellWidth_um()-padding)/4.0;
      
      // A padding larger than the well makes the value negative, and clamping collapses the range
      // to the well centre.
      if (halfWidth < 0)
      {
        halfWidth = 0;
      }
      
      if(halfHeight < 0)
      {
        halfHeight = 0;
      }
      
      m_X0 = m_TargetWell.getNominalCenterPositionX_um();
      m_X1 = m_X0 -halfWidth/2.0;
      m_X2 = m_X0 +halfWidth/2.0;
      
      m_Y0 = m_TargetWell.getNominalCenterPositionY_um();
      m_Y1 = m_Y0 -halfHeight/2.0;
      m_Y2 = m_Y0 +halfHeight/2.0;
    }
  }
  
  public double getOrigX() {return m_X0;}
  public double getOrigY() {return m_Y0;}
  
  /**
   * Returns the smaller of the two limits. When they are equal, both branches give the same value.
   */
  public double getStartX() 
  {
    if(m_X1 < m_X2)
    {
      return m_X1;
    }
    else
    {
      return m_X2;
    }
  }
  
  public double getStartY() 
  {
    if(m_Y1 < m_Y2)
    {
      return m_Y1;
    }
    else
    {
      return m_Y2;
    }
  }
  
  public double getEndX() 
  {
    if(m_X1 < m_X2)
    {
      return m_X2;
    }
    else
    {
      return m_X1;
    }
  }
  
  public double getEndY()
  {
    if(m_Y1 < m_Y2)
    {
      return m_Y2;
    }
    else
    {
      return m_Y1;
    }
  }
  
  /**
   * No setters are shown, so these stay at 10 and 16 for every job.
   */
  public int getNumDarkImages() {return m_NumDarkImages;}
  public int getNumImages() {return m_NumImages;}
  
  public void showInfo()
  {
    System.out.println("row index = " +m_RowIndex);
    System.out.println("m_X0      = " +m_X0);
    System.out.println("m_X1      = " +m_X1);
    System.out.println("m_X2      = " +m_X2);
    System.out.println("m_Y0      = " +m_Y0);
    System.out.println("m_Y1      = " +m_Y1);
    System.out.println("m_Y2      = " +m_Y2);
    
    if(m_Channel != null)
    {
      m_Channel.showInfo();
    }
    
    if(m_TargetWell != null)
    {
      System.out.println(m_TargetWell.toString());
    }
  }
}
