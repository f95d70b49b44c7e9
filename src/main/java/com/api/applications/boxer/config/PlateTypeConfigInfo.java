package com.api.applications.boxer.config;

/**
 * Holds one plate or slide definition read from the plate definitions file. The *_TAG constants
 * are the element and attribute names used there. All lengths are in micrometres.
 */
public class PlateTypeConfigInfo {
   public static final String CONFIG_FILE_NAME = "plates.xml";        // Defines the name of the INCell plate definitions file.
   public static final String PLATE_TAG = "plate";
   public static final String PLATE_TYPE_TAG = "plate_type";
   public static final String PLATE_TYPE_PLATE_NAME_TAG = "plate_name";
   public static final String PLATE_TYPE_TYPE_ID_TAG = "type_id";
   public static final String PLATE_TYPE_WELL_SHAPE_TAG = "well_shape";
   public static final String PLATE_TYPE_ORIGIN_TAG = "origin";
   /**
    * The x and y names are reused under origin, size and spacing. They are only unique together
    * with their parent tag.
    */
   public static final String PLATE_TYPE_ORIGIN_X_TAG = "x";
   public static final String PLATE_TYPE_ORIGIN_Y_TAG = "y";
   public static final String PLATE_TYPE_SIZE_TAG = "size";
   public static final String PLATE_TYPE_SIZE_X_TAG = "x";
   public static final String PLATE_TYPE_SIZE_Y_TAG = "y";
   public static final String PLATE_TYPE_SPACING_TAG = "spacing";
   public static final String PLATE_TYPE_SPACING_X_TAG = "x";
   public static final String PLATE_TYPE_SPACING_Y_TAG = "y";
   public static final String PLATE_TYPE_COLUMNS_TAG = "columns";
   public static final String PLATE_TYPE_ROWS_TAG = "rows";
   public static final String PLATE_TYPE_SHOW_LABEL_TAG = "show_label";
   public static final String PLATE_TYPE_IS_DEFAULT_PLATE_TAG = "is_default_plate_type";
               
   /**
    * These strings are the accepted well_shape values. isCirculorWell compares against "round"
    * ignoring case, so "Round" also counts as circular.
    */
   public static final String PLATE_SHAPE_CIRCULAR_STRING = "round";
   public static final String PLATE_SHAPE_SQUARE_STRING = "square";
   
   public static final String PLATE_TYPE_PLATE_STRING = "plate";
   public static final String PLATE_TYPE_SLIDE_STRING = "slide";

   // Default values for fields
   private String m_PlateName = null;
   /**
    * Unlike the other fields, the plate type has no default and stays null until it is set.
    */
   private String m_PlateType;
   private String m_PlateShape = null;
   private float m_WellOriginX_um = 0f;
   private float m_WellOriginY_um = 0f;
   private float m_WellSizeX_um = 0f;
   private float m_WellSizeY_um = 0f;
   private float m_WellSpacingX_um = 0f;
   private float m_WellSpacingY_um = 0f;
   private int m_Columns = 0;
   private int m_Rows = 0;
   /**
    * Labels are shown by default. Only a value equal to "true", ignoring case, shows them; null or
    * any other text hides them.
    */
   private String m_ShowLabel = "true";
   /**
    * This type id is used when the definition does not set one.
    */
   private String m_TypeId ="API1000";

   /**
    * A shape that is null or anything other than "round", including "square", is treated as
    * non-circular.
    */
   public boolean isCirculorWell(){
	   if (m_PlateShape != null){
		   if (m_PlateShape.equalsIgnoreCase(PLATE_SHAPE_CIRCULAR_STRING)){
			   return true; 
		   }
	   }
	   return false; 
   }
   /**
    * Return TRUE if show label is needed
    * @return - show label
    */
   public boolean shouldShowLable(){
	   // This is checked before the comparison because setShowLabelTagValue accepts null.
	   if (m_ShowLabel != null){
		   if (m_ShowLabel.equalsIgnoreCase("true")){
			   return true; 
		   }
	   }
	   return false; 
   }
   /**
    * Indicates whether label should be shown or not
    * @return - shoe label
    */
   public String getShowLabelTagValue() {
      // This returns the raw text, which may differ from shouldShowLable. For example, "yes" is
      // returned here unchanged but means no label.
      return m_ShowLabel;
   }
   /**
    * Sets if we should show label or not
    * @param showLabel - to show or not
    */
   public void setShowLabelTagValue(String showLabel) {
      m_ShowLabel = showLabel;
   }
   
   
   public String getPlateName() {
      return m_PlateName;
   }
   /**
    * Sets the plates name
    * @param plateName - plate name
    */
   public void setPlateName(String plateName) {
      m_PlateName = plateName;
   }
   /**
    * Returns the plate type - either plate or slide as defined by the constants in this class.
    * @return
    */
   public String getPlateType() {
      return m_PlateType;
   }
   /**
    * Sets the plate type 
    * @param plateType
    */
   public void setPlateType(String plateType) {
      m_PlateType = plateType;
   }
   /**
    * Returns the plate shape - one of the shape constants in this class
    * @return
    */
   public String getPlateShape() {
      return m_PlateShape;
   }
   /**
    * Sets the plate shape  - one of the shape constants in this class
    * @param plateShape
    */
   public void setPlateShape(String plateShape) {
      m_PlateShape = plateShape;
   }
   /**
    * Returns the X origin at top left of first pattern 
    * @return
    */
   public float getWellOriginX_um() {
      return m_WellOriginX_um;
   }
   /**
    * Sets the X origin at top left of first pattern
    * @param wellOriginX_um
    */
   public void setWellOriginX_um(float wellOriginX_um) {
      m_WellOriginX_um = wellOriginX_um;
   }
   /**
    * Returns Y origin at top left of first pattern 
    * @return
    */
   public float getWellOriginY_um() {
      return m_WellOriginY_um;
   }
   /**
    * Sets the Y origin at top left of first pattern
    * @param wellOriginY_um
    */
   public void setWellOriginY_um(float wellOriginY_um) {
      m_WellOriginY_um = wellOriginY_um;
   }
   /**
    * Well size in X 
    * @return
    */
   public float getWellSizeX_um() {
      return m_WellSizeX_um;
   }
   /**
    * Set well size in X
    * @param wellSizeX_um - size in X
    */
   public void setWellSizeX_um(float wellSizeX_um) {
      m_WellSizeX_um = wellSizeX_um;
   }
   /**
    * Get the well size in Y
    * @return
    */
   public float getWellSizeY_um() {
      return m_WellSizeY_um;
   }
   /**
    * Sets the well size in Y
    * @param wellSizeY_um
    */
   public void setWellSizeY_um(float wellSizeY_um) {
      m_WellSizeY_um = wellSizeY_um;
   }
   /**
    * Space between circuler or squar wells in X direction
    * @return - space in um 
    */
   public float getWellSpacingX_um() {
      return m_WellSpacingX_um;
   }
   /**
    * Set the well spacing in X direction
    * @param wellSpacingX_um - number of um seperating circuler wells
    */
   public void setWellSpacingX_um(float wellSpacingX_um) {
      m_WellSpacingX_um = wellSpacingX_um;
   }
   /**
    * Get the number of um separating circular wells in Y direction
    * @return  - number if um 
    */
   public float getWellSpacingY_um() {
      return m_WellSpacingY_um;
   }
   /**
    * Sets the number of um separating circular wells in Y direction
    * @param wellSpacingY_um
    */
   public void setWellSpacingY_um(float wellSpacingY_um) {
      m_WellSpacingY_um = wellSpacingY_um;
   }
   /**
    * Returns the number of wells in X direction
    * @return
    */
   public int getColumns() {
      return m_Columns;
   }
   /**
    * Sets the number of columns
    * @param columns
    */
   public void setColumns(int columns) {
      m_Columns = columns;
   }
   /**
    * Returns the number of rows 
    * @return
    */
   public int getRows() {
      return m_Rows;
   }
   /**
    * Set rows
    * @param rows
    */
   public void setRows(int rows) {
      m_Rows = rows;
   }
	
	public String getTypeId() {
		return m_TypeId;
	}
	
	public void setTypeId(String inId) {
		m_TypeId = inId;
	}


   @Override
   public String toString() {
      // The name is what lists and combo boxes display. It is null until setPlateName is called.
      return m_PlateName;
   }

   /**
    * Debugging - shows values of all attrubites
    */
   public void showInfo() {
      // This prints to standard output, not to the application's debug log.
      System.out.println("m_PlateName       = " + m_PlateName);
      System.out.println("m_PlateType       = " + m_PlateType);
      System.out.println("m_PlateShape      = " + m_PlateShape);
      System.out.println("m_WellOriginX_um  = " + m_WellOriginX_um);
      System.out.println("m_WellOriginY_um  = " + m_WellOriginY_um);
      System.out.println("m_WellSizeX_um    = " + m_WellSizeX_um);
      System.out.println("m_WellSizeY_um    = " + m_WellSizeY_um);
      System.out.println("m_WellSpacingX_um = " + m_WellSpacingX_um);
      System.out.println("m_WellSpacingY_um = " + m_WellSpacingY_um);
      System.out.println("m_Columns         = " + m_Columns);
      System.out.println("m_Rows            = " + m_Rows);
      System.out.println("m_TypeId          = " + m_TypeId);
   }
}
