/*
 * Holds the layout of one well: its nominal and current centre, the spacing between wells, its
 * internal size, row and column index and labels, ROI shape, CCD panels and excluded field
 * numbers. Setting a nominal centre coordinate also overwrites the current centre on that axis, so
 * any adjusted centre must be set after the nominal one. Two static helpers convert between a "row
 * - col" label such as "B - 7" and a padded id such as "B07". clone makes deep copies of the panel
 * and exclusion lists, and equals and hashCode both cover every field except the well shape's
 * meaning.
 */
package com.api.icsconnector.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WellInfo {

	/**
	 * Coordinates and sizes start at -1.0 until a setter is called; the constructor assigns these
	 * same defaults again.
	 */
	private double  m_NominalCenterPositionX_um = -1.0;
	private double  m_NominalCenterPositionY_um = -1.0;
	
	/**
	 * The current centre starts as a copy of the nominal centre through the nominal setters, and
	 * can then be moved on its own through setCenterPositionX_um and setCenterPositionY_um.
	 */
	private double  m_CenterPositionX_um = -1.0;
	private double  m_CenterPositionY_um = -1.0;
	/**
	 * isInsideWell uses the spacing as the full width and height of the box around the nominal
	 * centre.
	 */
	private double  m_SpacingX_um   = -1.0;
	private double  m_SpacingY_um   = -1.0;
	private double  m_InternalWellWidth_um = -1.0;
	private double  m_InternalWellHeight_um = -1.0;
	private String  m_WellColLabel = "";
	private String  m_WellRowLabel = "";
	/**
	 * Index values; the label methods add 1 to the column, so column 0 shows as "01".
	 */
	private int     m_WellRow = -1;
	private int     m_WellCol = -1;
	
	public static final int WELL_SHAPE_CIRCULAR = 0;
	public static final int WELL_SHAPE_SQUARE = 1;
	
	/**
	 * Only copied, hashed and compared here; isInsideWell always tests a rectangle whatever this
	 * value is.
	 */
	private int     m_WellShape = WELL_SHAPE_CIRCULAR; //This is the shape of the Well ROI (either Circular or Square)
	/**
	 * The constructor replaces this null with an empty vector, so a new instance always has a
	 * panel list until setCCDPanelVector is called.
	 */
	private Vector<CCDPanelInfo> m_CCDPanelVector = null;
	/**
	 * Defaults to false as a field, but the constructor sets it to true.
	 */
	private boolean m_Enabled;
	/**
	 * Panel grid counts default to 1 and are only stored, printed, copied and compared in this
	 * class.
	 */
	private int m_NumberOfCCDRows = 1;
	private int m_NumberOfCCDCols = 1;
	private double m_PanelSpaceX = 0;
	private double m_PanelSpaceY = 0;
	/**
	 * A null list, which setExcludedFields allows, is read by isFieldSelected and
	 * hasSelectedFields as "nothing excluded".
	 */
	private List<Integer>	m_ExcludedFields = new ArrayList<Integer>();
	private ControlWellType m_ControlWellType = null;
	
	public ControlWellType getControlWellType() {
		return m_ControlWellType;
	}

	public void setControlWellType(ControlWellType m_ControlWellType) {
		this.m_ControlWellType = m_ControlWellType;
	}
	
	public boolean isEnabled() {
		return m_Enabled;
	}

	public void setEnabled(boolean enabled) {
		this.m_Enabled = enabled;
	}

	/**
	 * The default constructor marks the well enabled and gives it an empty panel vector; all other
	 * values keep their -1, empty or 0 defaults.
	 */
	public WellInfo(){
		m_NominalCenterPositionX_um = -1.0;
		m_NominalCenterPositionY_um = -1.0;
		
		m_CenterPositionX_um = -1.0;
		m_CenterPositionY_um = -1.0;
		m_SpacingX_um = -1.0;
		m_SpacingY_um = -1.0;
		m_InternalWellWidth_um = -1.0;
		m_InternalWellHeight_um = -1.0;		
		m_WellColLabel = "";
		m_WellRowLabel = "";	
		m_WellRow = -1;
		m_WellCol = -1;		
		m_PanelSpaceX = 0;
		m_PanelSpaceY = 0;
		m_Enabled = true;
		m_CCDPanelVector = new Vector<CCDPanelInfo>();
	}
	
	public double getNominalCenterPositionX_um() {
		return m_NominalCenterPositionX_um;
	}

	/**
	 * Also resets the current X centre, so calling this after setCenterPositionX_um discards that
	 * adjusted value.
	 */
	public void setNominalCenterPositionX_um(double nominalCenterPositionX_um) {
		m_NominalCenterPositionX_um = nominalCenterPositionX_um;
		m_CenterPositionX_um = nominalCenterPositionX_um;
	}

	public double getNominalCenterPositionY_um() {
		return m_NominalCenterPositionY_um;
	}

	/**
	 * Like the X setter, this overwrites the current Y centre as well.
	 */
	public void setNominalCenterPositionY_um(double nominalCenterPositionY_um) {
		m_NominalCenterPositionY_um = nominalCenterPositionY_um;
		m_CenterPositionY_um = nominalCenterPositionY_um;

	}

	public void setCenterPositionY_um(double centerPositionY_um) {
		m_CenterPositionY_um = centerPositionY_um;
	}

	public double getCenterPositionX_um() {
		return m_CenterPositionX_um;
	}
	
	public void setCenterPositionX_um(double centerPositionX_um) {
		m_CenterPositionX_um = centerPositionX_um;
	}
	
	public double getCenterPositionY_um() {
		return m_CenterPositionY_um;
	}
	
	public double getWellSpacingX_um() {
		return m_SpacingX_um;
	}
	
	public void setWellSpacingX_um(double spacingX_um) {
		m_SpacingX_um = spacingX_um;
	}
	
	public double getWellSpacingY_um() {
		return m_SpacingY_um;
	}

	public void setWellSpacingY_um(double spacingY_um) {
		m_SpacingY_um = spacingY_um;
	}

	public String getWellColLabel() {
		return m_WellColLabel;
	}

	
	public int getWellRow() {
		return m_WellRow;
	}

	public void setWellRow(int wellRow) {
		m_WellRow = wellRow;
	}

	public int getWellCol() {
		return m_WellCol;
	}

	public void setWellCol(int wellCol) {
		this.m_WellCol = wellCol;
	}

	public void setWellColLabel(String wellColLabel) {
		m_WellColLabel = wellColLabel;
	}
	
	public String getWellRowLabel() {
		return m_WellRowLabel;
	}

	public void setWellRowLabel(String wellRowLabel) {
		m_WellRowLabel = wellRowLabel;
	}

	/**
	 * Joins the two labels with no separator, for example row "B" and column label "7" give "B7";
	 * the numeric column index is not used.
	 */
	public String getWellID(){
		return m_WellRowLabel+m_WellColLabel;
	}
	
	/**
	 * Uses the zero-based column index plus one, for example row label "B" with column 6 gives "B
	 * - 7".
	 */
	public String getGEWellLabel(){
		return m_WellRowLabel+" - "+(m_WellCol+1);
	}
	
	/**
	 * %02d pads the one-based column to two digits, so "B" with column 6 gives "B07"; columns of
	 * 100 or more print unpadded.
	 */
	public String getStdWellLabel(){
		return String.format("%s%02d", m_WellRowLabel, m_WellCol+1);
	}
	
	/**
	 * Splits at the first '-' and trims both sides, so "B - 7" becomes "B07". A label with no '-'
	 * makes substring(0, -1) throw StringIndexOutOfBoundsException, and a non-numeric column
	 * throws NumberFormatException.
	 */
	public static String wellLabelToWellId(String wellLabel){
		String wellRow = wellLabel.substring(0,wellLabel.indexOf('-')).trim();
		int wellCol = Integer.parseInt(wellLabel.substring(wellLabel.indexOf('-')+1).trim());
		return String.format("%s%02d", wellRow, wellCol);
	}
	
	/**
	 * Removing all letters leaves the column digits and removing all digits leaves the row, so
	 * "B07" becomes "B - 7" because Integer.valueOf drops the leading zero. A null or empty id
	 * returns "NULL Well ID", and an id without digits makes Integer.valueOf("") throw
	 * NumberFormatException.
	 */
	public static String wellIdToWellLabel(String wellID){
		String retString = "NULL Well ID";
		if((wellID != null) && !wellID.isEmpty()){
			Integer wellcol = Integer.valueOf(wellID.replaceAll("[A-Za-z]*", ""));
			String wellLabel = wellID.replaceAll("\\d*", "")+" - "+wellcol;
			retString = wellLabel;
		}
		return retString;
	}
	
	public boolean hasExcludedFields(){
		return (m_ExcludedFields != null) && (m_ExcludedFields.size() > 0);
	}
	
	/**
	 * Compares counts only: with 4 panels, 3 exclusions give true and 4 give false. The field
	 * numbers are not matched to the panels, so a repeated number counts twice.
	 */
	public boolean hasSelectedFields(){
		return (m_ExcludedFields == null) || m_ExcludedFields.size() < getCCDPanelVector().size();
	}
	
	public List<Integer> getExcludedFields() {
		return m_ExcludedFields;
	}

	public void setExcludedFields(List<Integer> excludedFields) {
		m_ExcludedFields = excludedFields;
	}
	
	/**
	 * Linear scan using equals, so Integer values are compared by value rather than by identity.
	 */
	public boolean isFieldSelected(Integer fieldNumber){
		if(m_ExcludedFields == null){
			return true;
		}
		
		for(Integer field : m_ExcludedFields){
			if(fieldNumber.equals(field)){
				return false;
			}
		}
		
		return true;
	}	
	
	/**
	 * Writes one "name = value" line per field. The well shape, enabled flag, excluded fields and
	 * panel list are not printed.
	 */
	@Override
	public String toString(){
		String objectString = "";
		objectString += "m_NominalCenterPositionX_mm = "+m_NominalCenterPositionX_um+"\n";
		objectString += "m_NominalCenterPositionY_mm = "+m_NominalCenterPositionY_um+"\n";
		objectString += "m_CenterPositionX_mm        = "+m_CenterPositionX_um+"\n";
		objectString += "m_CenterPositionY_mm        = "+m_CenterPositionY_um+"\n";
		objectString += "m_SpacingX_mm               = "+m_SpacingX_um+"\n";
		objectString += "m_SpacingY_mm               = "+m_SpacingY_um+"\n";
		objectString += "m_InternalWellWidth_mm      = "+m_InternalWellWidth_um+"\n";
		objectString += "m_InternalWellHeight_mm     = "+m_InternalWellHeight_um+"\n";
		objectString += "m_WellColLabel              = "+m_WellColLabel+"\n";
		objectString += "m_WellRowLabel              = "+m_WellRowLabel+"\n";
		objectString += "m_WellCol                   = "+m_WellCol+"\n";
		objectString += "m_WellRow                   = "+m_WellRow+"\n";
		objectString += "m_NumberOfCCDRows           = "+m_NumberOfCCDRows+"\n";
		objectString += "m_NumberOfCCDCols           = "+m_NumberOfCCDCols+"\n";
		objectString += "m_ControlWellFunction       = "+m_ControlWellType+"\n";
		objectString += "m_PanelSpaceX               = "+m_PanelSpaceX+"\n";
		objectString += "m_PanelSpaceY               = "+m_PanelSpaceY+"\n";
		
		return objectString;
	}

	/**
	 * Returns the live vector, so changes made by the caller alter this well, including its equals
	 * and hashCode results.
	 */
	public Vector<CCDPanelInfo> getCCDPanelVector() {
		return m_CCDPanelVector;
	}

	public void setCCDPanelVector(Vector<CCDPanelInfo> m_CCDPanelVector) {
		this.m_CCDPanelVector = m_CCDPanelVector;
	}

	public int getWellShape() {
		return m_WellShape;
	}

	public void setWellShape(int m_WellShape) {
		this.m_WellShape = m_WellShape;
	}
	
	/**
	 * Inclusive box of the spacing's size centred on the nominal centre, not the current one. With
	 * centre 4500 and spacing 9000, x is accepted from 0 to 9000. With the -1 defaults, minX is
	 * -0.5 and maxX is -1.5, so no point is inside.
	 */
	public boolean isInsideWell(double x, double y){
		boolean retValue = false;
		
		double minX = m_NominalCenterPositionX_um - m_SpacingX_um/2.0;
		double maxX = m_NominalCenterPositionX_um + m_SpacingX_um/2.0;
		
		double minY = m_NominalCenterPositionY_um - m_SpacingY_um/2.0;
		double maxY = m_NominalCenterPositionY_um + m_SpacingY_um/2.0;
		
		if( (x >= minX) && (x <= maxX) && (y >= minY) && (y<=maxY) ){
			retValue = true;
		}
		
		return retValue;
	}

	public int getNumberOfCCDRows() {
		return m_NumberOfCCDRows;
	}

	public void setNumberOfCCDRows(int m_NumberOfCCDRows) {
		this.m_NumberOfCCDRows = m_NumberOfCCDRows;
	}

	public int getNumberOfCCDCols() {
		return m_NumberOfCCDCols;
	}

	public void setNumberOfCCDCols(int m_NumberOfCCDCols) {
		this.m_NumberOfCCDCols = m_NumberOfCCDCols;
	}

	public double getInternalWellWidth_um() {
		return m_InternalWellWidth_um;
	}

	public void setInternalWellWidth_um(double internalWellWidth_um) {
		this.m_InternalWellWidth_um = internalWellWidth_um;
	}

	public double getInternalWellHeight_um() {
		return m_InternalWellHeight_um;
	}
	
	public void setInternalWellHeight_um(double internalWellHeight_um) {
		this.m_InternalWellHeight_um = internalWellHeight_um;
	}

	public double getPanelSpaceX() {
		return m_PanelSpaceX;
	}

	public void setPanelSpaceX(double panelSpaceX) {
		this.m_PanelSpaceX = panelSpaceX;
	}

	public double getPanelSpaceY() {
		return m_PanelSpaceY;
	}

	public void setPanelSpaceY(double panelSpaceY) {
		this.m_PanelSpaceY = panelSpaceY;
	}
	
	// m_Enabled is copied along with the other fields
	@Override
	public WellInfo clone(){
		// Primitive fields and String labels are copied by value or shared. The control well type
		// is shared by reference, which keeps equals, with its reference test, true between the
		// copy and the original.
		WellInfo clonedWellInfo = new WellInfo();
		clonedWellInfo.m_NominalCenterPositionX_um = m_NominalCenterPositionX_um;
		clonedWellInfo.m_NominalCenterPositionY_um = m_NominalCenterPositionY_um;
		clonedWellInfo.m_CenterPositionX_um        = m_CenterPositionX_um;
		clonedWellInfo.m_CenterPositionY_um        = m_CenterPositionY_um;
		clonedWellInfo.m_SpacingX_um               = m_SpacingX_um;
		clonedWellInfo.m_SpacingY_um               = m_SpacingY_um;
		clonedWellInfo.m_InternalWellWidth_um      = m_InternalWellWidth_um;
		clonedWellInfo.m_InternalWellHeight_um     = m_InternalWellHeight_um;
		clonedWellInfo.m_WellColLabel              = m_WellColLabel;
		clonedWellInfo.m_WellRowLabel              = m_WellRowLabel;
		clonedWellInfo.m_WellRow                   = m_WellRow;
		clonedWellInfo.m_WellCol                   = m_WellCol;
		clonedWellInfo.m_ControlWellType            = m_ControlWellType;
		clonedWellInfo.m_WellShape                 = m_WellShape;
		clonedWellInfo.m_Enabled                   = m_Enabled;
		clonedWellInfo.m_NumberOfCCDRows           = m_NumberOfCCDRows;
		clonedWellInfo.m_NumberOfCCDCols           = m_NumberOfCCDCols;
		clonedWellInfo.m_PanelSpaceX               = m_PanelSpaceX;
		clonedWellInfo.m_PanelSpaceY               = m_PanelSpaceY;	
		
		// Copies each excluded number into a new list. If the source list is null, the copy keeps
		// the empty list from its field initializer, so the two are then not equal.
		if(m_ExcludedFields != null){
			clonedWellInfo.m_ExcludedFields = new ArrayList<Integer>();
			for(Integer i : m_ExcludedFields){
				clonedWellInfo.m_ExcludedFields.add(new Integer(i.intValue()));
			}			
		}
		
		// Each panel is copied with CCDPanelInfo.clone. A null source vector leaves the copy with
		// the constructor's empty vector instead of null.
		if(m_CCDPanelVector != null){
			clonedWellInfo.m_CCDPanelVector = new Vector<CCDPanelInfo>();
			for(int i=0; i< m_CCDPanelVector.size(); i++){
				CCDPanelInfo ccdPanelInfo = m_CCDPanelVector.elementAt(i).clone();
				clonedWellInfo.m_CCDPanelVector.addElement(ccdPanelInfo);
			}
		}
		
		return clonedWellInfo;
	}
	
	/**
	 * Combines the same fields that equals tests, multiplying by 31 at each step. A double adds
	 * its bit pattern with the high and low halves XORed together, and a boolean adds 1231 or
	 * 1237. A control well type adds the ordinal of its m_Function, which is the same for the same
	 * object, so equal objects get equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((m_CCDPanelVector == null) ? 0 : m_CCDPanelVector.hashCode());
		long temp;
		temp = Double.doubleToLongBits(m_CenterPositionX_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_CenterPositionY_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (m_Enabled ? 1231 : 1237);
		result = prime
				* result
				+ ((m_ExcludedFields == null) ? 0 : m_ExcludedFields.hashCode());
		temp = Double.doubleToLongBits(m_InternalWellHeight_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_InternalWellWidth_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((m_ControlWellType == null) ? 0 : m_ControlWellType.m_Function.ordinal());
		temp = Double.doubleToLongBits(m_NominalCenterPositionX_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_NominalCenterPositionY_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + m_NumberOfCCDCols;
		result = prime * result + m_NumberOfCCDRows;
		temp = Double.doubleToLongBits(m_PanelSpaceX);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_PanelSpaceY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_SpacingX_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_SpacingY_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + m_WellCol;
		result = prime * result
				+ ((m_WellColLabel == null) ? 0 : m_WellColLabel.hashCode());
		result = prime * result + m_WellRow;
		result = prime * result
				+ ((m_WellRowLabel == null) ? 0 : m_WellRowLabel.hashCode());
		result = prime * result + m_WellShape;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so an instance of a subclass is never equal to a plain
		// WellInfo.
		if (getClass() != obj.getClass())
			return false;
		WellInfo other = (WellInfo) obj;
		// Vector.equals compares the panels in order using CCDPanelInfo.equals.
		if (m_CCDPanelVector == null) {
			if (other.m_CCDPanelVector != null)
				return false;
		} else if (!m_CCDPanelVector.equals(other.m_CCDPanelVector))
			return false;
		// Doubles are compared by bit pattern, so NaN equals NaN, but 0.0 and -0.0 differ.
		// hashCode follows the same rule.
		if (Double.doubleToLongBits(m_CenterPositionX_um) != Double
				.doubleToLongBits(other.m_CenterPositionX_um))
			return false;
		if (Double.doubleToLongBits(m_CenterPositionY_um) != Double
				.doubleToLongBits(other.m_CenterPositionY_um))
			return false;
		if (m_Enabled != other.m_Enabled)
			return false;
		if (m_ExcludedFields == null) {
			if (other.m_ExcludedFields != null)
				return false;
		} else if (!m_ExcludedFields.equals(other.m_ExcludedFields))
			return false;
		if (Double.doubleToLongBits(m_InternalWellHeight_um) != Double
				.doubleToLongBits(other.m_InternalWellHeight_um))
			return false;
		if (Double.doubleToLongBits(m_InternalWellWidth_um) != Double
				.doubleToLongBits(other.m_InternalWellWidth_um))
			return false;
		// The control well type is compared by reference, not with equals.
		if (m_ControlWellType != other.m_ControlWellType)
			return false;
		if (Double.doubleToLongBits(m_NominalCenterPositionX_um) != Double
				.doubleToLongBits(other.m_NominalCenterPositionX_um))
			return false;
		if (Double.doubleToLongBits(m_NominalCenterPositionY_um) != Double
				.doubleToLongBits(other.m_NominalCenterPositionY_um))
			return false;
		if (m_NumberOfCCDCols != other.m_NumberOfCCDCols)
			return false;
		if (m_NumberOfCCDRows != other.m_NumberOfCCDRows)
			return false;
		if (Double.doubleToLongBits(m_PanelSpaceX) != Double
				.doubleToLongBits(other.m_PanelSpaceX))
			return false;
		if (Double.doubleToLongBits(m_PanelSpaceY) != Double
				.doubleToLongBits(other.m_PanelSpaceY))
			return false;
		if (Double.doubleToLongBits(m_SpacingX_um) != Double
				.doubleToLongBits(other.m_SpacingX_um))
			return false;
		if (Double.doubleToLongBits(m_SpacingY_um) != Double
				.doubleToLongBits(other.m_SpacingY_um))
			return false;
		if (m_WellCol != other.m_WellCol)
			return false;
		if (m_WellColLabel == null) {
			if (other.m_WellColLabel != null)
				return false;
		} else if (!m_WellColLabel.equals(other.m_WellColLabel))
			return false;
		if (m_WellRow != other.m_WellRow)
			return false;
		if (m_WellRowLabel == null) {
			if (other.m_WellRowLabel != null)
				return false;
		} else if (!m_WellRowLabel.equals(other.m_WellRowLabel))
			return false;
		if (m_WellShape != other.m_WellShape)
			return false;
		return true;
	}
	
	
}
