package com.api.icsconnector.data;

/**
 * Data object holding the x, y (in camera coordinate), laser AFed z, and well id/row/column
 * related the field that performed the laser auto-focus.
 */
public class LaserAutoFocusedFieldInfo
{
  private float m_CameraX_cc = 0.0f;
  private float m_CameraY_cc = 0.0f;
  private float m_LafZ_cc    = 0.0f;
  private float m_AcquisitionZ = 0.0f;
  /**
   * This value is meaningful only when m_IsPeakSeparationValid is true.
   */
  private float m_PeakSeparation_um = 0;
  private boolean m_IsPeakSeparationValid = false;
  /**
   * -1 for the field and the well row and column indexes, together with a null well ID, means the
   * object was made with the no-argument constructor and never set.
   */
  private int   m_FieldIndex = -1;
  private String m_WellID = null;
  private int    m_WellRowIndex = -1;
  private int    m_WellColIndex = -1;
  
  public LaserAutoFocusedFieldInfo()
  {
  }
  
  /**
   * Constructor.
   * @param CameraX_cc X position in camera coordinate.
   * @param CameraY_cc Y position in camera coordinate.
   * @param LafZ_cc    Z position in camera coordinate for laser auto-focus.
   * @param AcquisitionZ Z position in camera coordinate for the image acquisition.
   * @param PeakSeparation_um Peak separation.
   * @param IsPeakSeparationValid If the PeakSeparation is valid.
   * @param FieldIndex	Absolute index of the field.
   * @param wellID	Well ID.
   * @param WellRowIndex Row index of the well.
   * @param WellColIndex	Col index of the well.
   */
  public LaserAutoFocusedFieldInfo(float CameraX_cc, float CameraY_cc, float LafZ_cc, 
      float AcquisitionZ,float PeakSeparation_um, boolean IsPeakSeparationValid, int FieldIndex, 
      String wellID, int WellRowIndex, int WellColIndex)
  {
    m_CameraX_cc   = CameraX_cc;
    m_CameraY_cc   = CameraY_cc;
    m_LafZ_cc      = LafZ_cc;
    m_AcquisitionZ = AcquisitionZ;
    m_PeakSeparation_um = PeakSeparation_um;
    m_IsPeakSeparationValid = IsPeakSeparationValid;
    m_FieldIndex = FieldIndex;
    m_WellID = wellID;
    m_WellRowIndex = WellRowIndex;
    m_WellColIndex = WellColIndex;
  }

  public float getCameraX_cc() {return m_CameraX_cc;}
  public float getCameraY_cc()   {return m_CameraY_cc;}
  public float getLafZ_cc() {return m_LafZ_cc;}
  public float getAcquisitionZ_cc() {return m_AcquisitionZ;}
  public float getPeakSeparation_um() {return m_PeakSeparation_um;}
  public boolean getIsPeakSeparationValid() {return m_IsPeakSeparationValid;}
  public int getFieldIndex() {return m_FieldIndex;}
  public String getWellID() {return m_WellID;}
  public int getWellRowIndex() {return m_WellRowIndex;}
  public int getWellColIndex() {return m_WellColIndex;}
  
  /**
   * The distance is measured from the stored camera X/Y, in camera coordinates.
   */
  public double getDistance_cc(double x, double y)
  {
    double deltaX_cc = x - m_CameraX_cc;
    double deltaY_cc = y - m_CameraY_cc;
    
    return Math.sqrt(deltaX_cc*deltaX_cc + deltaY_cc*deltaY_cc);
  }

  /**
   * Returns the squared distance with no square root, which is enough for comparing nearness and
   * cheaper to compute; do not mix it with the values from getDistance_cc.
   */
  public double getDistance2_cc(double x, double y)
  {
    double deltaX_cc = x - m_CameraX_cc;
    double deltaY_cc = y - m_CameraY_cc;
    
    return (deltaX_cc*deltaX_cc + deltaY_cc*deltaY_cc);
  }
  
  public void showInfo()
  {
    System.out.println("m_X            = " +m_CameraX_cc);
    System.out.println("m_Y            = " +m_CameraY_cc);
    System.out.println("m_LafZ         = " +m_LafZ_cc);
    System.out.println("m_AcquisitionZ = " +m_AcquisitionZ);
    System.out.println("m_PeakSeparation_um = " +m_PeakSeparation_um);
    System.out.println("m_WellID       = " +m_WellID);
    System.out.println("m_WellRowIndex = " +m_WellRowIndex);
    System.out.println("m_WellColIndex = " +m_WellColIndex);
  }
}
