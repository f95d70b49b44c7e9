/*
 * Holds the shared description of a plate or slide: grid size, top-left well offset, well spacing,
 * well size and shape, bottom height, substrate material and three fine-tuned corner positions.
 * Setters store a value only when it differs from the current one, and report most such changes
 * through addChangeCode with the field name and the group "Plate/Slide". Setters for fields that
 * shape the well grid also drop the cached well map. getWellMap then rebuilds that map on demand
 * from the current getters, with one WellInfo per row and column and centres in microns. Sorting
 * goes through four ComparableAttribute methods that compare devices by case-insensitive name.
 */
package com.api.applications.boxer.config.devicemanager;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolMember;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.ComparableAttribute;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.utils.PlateUtility;

import java.util.HashMap;

/**
 * This is the base class for all device objects including Plate and Slide.
 */
public abstract class Device extends ProtocolMember implements IDevice, FineTuneableDevice, ComparableAttribute, Cloneable {
	/**
	 * The only sort attribute the four comparison methods recognise; any other value makes each of
	 * them return false.
	 */
	public static final int SORT_ATTR_NAME = 0;
	
	/**
	 * Affects only toString and isLocal(); equals ignores it, and setLocal reports no change.
	 */
	protected boolean isLocal = false;
	
	// *************************************************************************
	// Plate/Slide Fields
	// *************************************************************************
	protected String fileConfiguration;
	/**
	 * Public, so code that assigns it directly bypasses setName and no change is reported; the
	 * comparison methods need it non-null.
	 */
	public String name;
	protected String label;
	public String version;
	
	/**
	 * Rows and columns bound the loops in getWellMap. Assigning these public fields directly,
	 * unlike calling setRows or setColumns, leaves an already built well map in place.
	 */
	public int rows;
	public int columns;
	protected String rowsLabel;
	
	/**
	 * Writing this public field directly leaves refractive_index at its previous value, because
	 * only setSubstrateMaterial recomputes it.
	 */
	public String substrateMaterial;
	
	/**
	 * Refractive index of the bottom or substrate material. As a default
	 * this is set to plastic.
	 */
	double refractive_index = 1.58;
	
	// Whether the corner positions below have been fine tuned
	protected boolean fineTunedState = false;
	
	/** used to estimate the location of one of the 4 corners of the plate */
	protected double fineTunedUpperLeftX;
	protected double fineTunedUpperLeftY;
	
	/** used to estimate the location of one of the 4 corners of the plate */
	protected double fineTunedUpperRightX;
	protected double fineTunedUpperRightY;
	
	/** used to estimate the location of one of the 4 corners of the plate */
	protected double fineTunedLowerLeftX;
	protected double fineTunedLowerLeftY;
	
	/**
	 * Used to generate well extents. Measured in millimeters. Horizontal distance from the left of the plate to the center of the top left well.
	 */
	public double topLeftWellCenterOffsetHorizontal_MM;
	
	/**
	 * Used to generate well extents.  Measured in millimeters.  Vertical distance from the top of the plate to the center of the top left well.
	 */
	public double topLeftWellCenterOffsetVertical_MM;
	protected String topLeftWellCenterOffsetLabel;
	
	/**
	 * Used to generate well extents. Can be Round or Square.
	 */
	protected String wellParametersShape;
	
	/**
	 * Well radius. Measured in millimeters.
	 */
	protected double wellParametersRadius_MM;
	
	/**
	 * Used to generate wells extents. Measured in millimeters
	 */
	protected double wellParametersWidth_MM;
	
	/**
	 * Used to generate well extents. Measured in millimeters
	 */
	protected double wellParametersHeight_MM;
	protected String wellParametersShapeLabel;
	protected String wellParametersWidthLabel;
	
	/**
	 * distance between wells
	 */
	protected double wellSpacingHorizontal_MM;
	protected double wellSpacingVertical_MM;
	
	protected String wellSpacingLabel;
	
	/**
	 * Bottom height represents the distance from top (the point the plate sits on to be scanned) to the slide (not the well). Value is measured in microns.
	 * Should be converted to millimeters on a need to have basis.
	 */
	public double bottomHeight_um;
	
	/**
	 * Variability of Plate Height
	 */
	public double bottomHeightVariability_um;
	protected String bottomHeightLabel;
	protected String bottomHeightVariabilityLabel;
	
	/**
	 * This is built lazily by getWellMap and is cleared when the geometry setters change
	 * values.
	 */
	private HashMap<String, WellInfo> m_WellMap = null;
	/**
	 * Private, unlike the other label fields, so subclasses reach it only through its getter and
	 * setter.
	 */
	private String wellParametersHeightLabel;
	
	/**
	 * calculates the refractive index for given Bottom material
	 * @param substrateMaterial Bottom or substrate material
	 * @return refractive index of the material
	 */
	public static double getRefractiveIndexByMaterial(String substrateMaterial)
	{
		// Null input and unrecognised materials both fall through to this plastic default of 1.58.
		double refractive_index = 1.58;
		 // The nested if has no braces, so it holds only the material chain, and the return below
		 // runs for null input too. Matching ignores case and surrounding whitespace, so " Glass "
		 // gives 1.515.
		 if((substrateMaterial!= null))
			if(substrateMaterial.toLowerCase().trim().equals("plastic")){
				refractive_index = 1.58;
			} else if(substrateMaterial.toLowerCase().trim().equals("polystyrene")){
				refractive_index = 1.5914;
			}else if(substrateMaterial.toLowerCase().trim().equals("glass")){
				refractive_index = 1.515;
			}else if(substrateMaterial.toLowerCase().trim().equals("cycloolefin")){
				refractive_index = 1.533;
			}else if(substrateMaterial.toLowerCase().trim().equals("polycarbonate")){
				refractive_index = 1.5849;
			}else if(substrateMaterial.toLowerCase().trim().equals("pmma")){
				refractive_index = 1.4914;
			}
		 return refractive_index;
		
	}


	/**
	 * Every field keeps its declared default until a setter or direct assignment changes it, so
	 * refractive_index starts at 1.58 even when no substrate material is set.
	 */
	public Device(AcquisitionProtocol protocol) {
		super(protocol);
	}

	/**
	 * Delegates to the superclass clone; if cloning is refused, the caller gets null instead of an
	 * exception, so callers must check the result.
	 */
	public Object clone() {
	    try {
	        return super.clone();
	    }
	    catch (CloneNotSupportedException e) {
	        return null;
	    }

	}

	public String getBottomHeightLabel() {
		return bottomHeightLabel;
	}

	public String getBottomHeightVariabilityLabel() {
		return bottomHeightVariabilityLabel;
	}
	public double getBottomHeight_mm() {
		// Converts on every call by dividing the stored micron value by 1000, e.g. 1200 µm gives
		// 1.2 mm.
		return bottomHeight_um/1000;
	}
	public double getBottomHeight_um() {
		return bottomHeight_um;
	}
	public double getBottomHeightVariability_um() {
		return bottomHeightVariability_um;
	}
	public int getColumns() {
		return columns;
	}
	public String getFileConfiguration() {
		return fileConfiguration;
	}
	public boolean getFineTunedState() {
		return fineTunedState;
	}
	public double getFineTunedLowerLeftX() {
		return fineTunedLowerLeftX;
	}
	public double getFineTunedLowerLeftY() {
		return fineTunedLowerLeftY;
	}
	public double getFineTunedUpperLeftX() {
		return fineTunedUpperLeftX;
	}
	public double getFineTunedUpperLeftY() {
		return fineTunedUpperLeftY;
	}
	public double getFineTunedUpperRightX() {
		return fineTunedUpperRightX;
	}
	public double getFineTunedUpperRightY() {
		return fineTunedUpperRightY;
	}
	
	public String getSubstrateMaterial()
	{
		return substrateMaterial;
	}
	
	/**
	 * Returns the refractive index of the material used (substrate material)
	 * @return refractive index of the material used
	 */
	public double getRefractiveIndex()
	{
		// Returns the value cached by setSubstrateMaterial rather than recomputing it from
		// substrateMaterial.
		return refractive_index;
	}
	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public int getRows() {
		return rows;
	}
	public String getRowsLabel() {
		return rowsLabel;
	}
	public double getTopLeftWellCenterOffsetHorizontal_MM() {
		return topLeftWellCenterOffsetHorizontal_MM;
	}
	public String getTopLeftWellCenterOffsetLabel() {
		return topLeftWellCenterOffsetLabel;
	}

	public double getTopLeftWellCenterOffsetVertical_MM() {
		return topLeftWellCenterOffsetVertical_MM;
	}
	public String getVersion() {
		return version;
	}
	public String getWellParametersShape() {
		return wellParametersShape;
	}
	
	public String getWellParametersShapeLabel() {
		return wellParametersShapeLabel;
	}

	public double getWellParametersWidth_MM() {
		return wellParametersWidth_MM;
	}

	public double getWellParametersHeight_MM() {
		return wellParametersHeight_MM;
	}

	public String getWellParametersWidthLabel() {
		return wellParametersWidthLabel;
	}

	public String getWellParametersHeightLabel() {
		return wellParametersHeightLabel;
	}
	
	public double getWellSpacingHorizontal_MM() {
		return wellSpacingHorizontal_MM;
	}

	public String getWellSpacingLabel() {
		return wellSpacingLabel;
	}
	
	public double getWellSpacingVertical_MM() {
		return wellSpacingVertical_MM;
	}

	/**
	 * @see com.api.framework.util.ComparableAttribute#greaterThanOrEqual(int, java.lang.Object, java.lang.Object)
	 */
	public boolean greaterThanOrEqual(int sortAttr, Object o1, Object o2) {
		boolean result = false;

		// Both arguments are cast to Device, so any other type raises ClassCastException.
		Device p1 = (Device)o1;
		Device p2 = (Device)o2;

		switch (sortAttr) {
			case SORT_ATTR_NAME:
				// Names are lowercased before compareTo, so "apple" ranks below "Banana" here,
				// although plain compareTo would put the uppercase B first.
				if (p1.name.toLowerCase().compareTo(p2.name.toLowerCase()) >= 0)
					result = true;
				break;
		}
		
		return result;
	}

	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * @see com.api.framework.util.ComparableAttribute#lessThan(int, java.lang.Object, java.lang.Object)
	 */
	public boolean lessThan(int sortAttr, Object o1, Object o2) {
		boolean result = false;

		Device p1 = (Device)o1;
		Device p2 = (Device)o2;

		switch (sortAttr) {
			case SORT_ATTR_NAME:
				// Same rule with a strict less-than. For names that differ only in case, such as
				// "Well" and "well", this and moreThan return false, while both or-equal methods
				// return true.
				if (p1.name.toLowerCase().compareTo(p2.name.toLowerCase()) < 0)
					result = true;
				break;
		}
		
		return result;
	}

	/**
	 * @see com.api.framework.util.ComparableAttribute#lessThanOrEqual(int, java.lang.Object, java.lang.Object)
	 */
	public boolean lessThanOrEqual(int sortAttr, Object o1, Object o2) {
		boolean result = false;

		Device p1 = (Device)o1;
		Device p2 = (Device)o2;

		switch (sortAttr) {
			case SORT_ATTR_NAME:
				if (p1.name.toLowerCase().compareTo(p2.name.toLowerCase()) <= 0)
					result = true;
				break;
		}

		return result;
	}

	/**
	 * @see com.api.framework.util.ComparableAttribute#moreThan(int, java.lang.Object, java.lang.Object)
	 */
	public boolean moreThan(int sortAttr, Object o1, Object o2) {
		boolean result = false;

		Device p1 = (Device)o1;
		Device p2 = (Device)o2;

		switch (sortAttr) {
			case SORT_ATTR_NAME:
				if (p1.name.toLowerCase().compareTo(p2.name.toLowerCase()) > 0)
					result = true;
				break;
		}

		return result;
	}



	public void setBottomHeightLabel(String bottomHeightLabel) {
		// Null-safe change test: assigns only when exactly one side is null or the strings differ.
		// Label setters never call addChangeCode.
		if ((this.bottomHeightLabel == null && bottomHeightLabel != null) ||
				(this.bottomHeightLabel != null && !this.bottomHeightLabel.equals(bottomHeightLabel))) {
			this.bottomHeightLabel = bottomHeightLabel;
		}
	}
	public void setBottomHeightVariabilityLabel(String bottomHeightVariabilityLabel) {
		if ((this.bottomHeightVariabilityLabel == null && bottomHeightVariabilityLabel != null) ||
				(this.bottomHeightVariabilityLabel != null && !this.bottomHeightVariabilityLabel.equals(bottomHeightVariabilityLabel))) {
			this.bottomHeightVariabilityLabel = bottomHeightVariabilityLabel;
		}
	}

	public void setBottomHeight_mm(double bottomHeight_mm){
		// Converts millimetres to microns before the tolerance check in setBottomHeight_um, so 1.2
		// mm is stored as 1200 µm.
		setBottomHeight_um(bottomHeight_mm*1000);
	}

	public void setBottomHeight_um(double bottomHeight_um) {
		// Differences of 0.001 µm or less are ignored: moving from 1000.0 to 1000.0005 keeps the
		// old value and reports nothing. Bottom height does not feed getWellMap, so the cache is
		// kept.
		if ((Math.abs(this.bottomHeight_um-bottomHeight_um)>0.001)) {
			this.bottomHeight_um = bottomHeight_um;

			addChangeCode("bottomHeight_um", "Plate/Slide");
		}
		return;
	}
	public void setBottomHeightVariability_um(double bottomHeightVariability_um) {
		// Uses a tighter tolerance of 0.0001 µm than the bottom height setter.
		if ((Math.abs(this.bottomHeightVariability_um-bottomHeightVariability_um)>0.0001)) {
			this.bottomHeightVariability_um = bottomHeightVariability_um;

			addChangeCode("bottomHeightVariability_um", "Plate/Slide");
		}
		return;
	}
	public void setColumns(int columns) {
		if (this.columns != columns) {
			this.columns = columns;
			// Columns set the inner loop bound in getWellMap, so the cached map is dropped and
			// rebuilt on the next request.
			m_WellMap = null;

			addChangeCode("columns", "Plate/Slide");
		}
		return;
	}
	public void setFileConfiguration(String fileConfiguration) {
		// Configuration changes are reported, but equals does not compare this field and the well
		// map does not use it.
		if ((this.fileConfiguration == null && fileConfiguration != null) ||
				(this.fileConfiguration != null && !this.fileConfiguration.equals(fileConfiguration))) {
			this.fileConfiguration = fileConfiguration;
	
			addChangeCode("fileConfiguration", "Plate/Slide");
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// The getClass check below requires the exact same runtime class, so a Plate never equals
		// a Slide, even with identical geometry.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// isLocal, fileConfiguration, refractive_index, the cached well map and any superclass
		// state are not compared.
		Device other = (Device) obj;
		if (bottomHeightLabel == null) {
			if (other.bottomHeightLabel != null)
				return false;
		} else if (!bottomHeightLabel.equals(other.bottomHeightLabel))
			return false;
		if (bottomHeightVariabilityLabel == null) {
			if (other.bottomHeightVariabilityLabel != null)
				return false;
		} else if (!bottomHeightVariabilityLabel.equals(other.bottomHeightVariabilityLabel))
			return false;
		// Doubles are compared by bit pattern with no tolerance, so two NaN values count as equal
		// while 0.0 and -0.0 do not.
		if (Double.doubleToLongBits(bottomHeightVariability_um) != Double.doubleToLongBits(other.bottomHeightVariability_um))
			return false;
		if (Double.doubleToLongBits(bottomHeight_um) != Double.doubleToLongBits(other.bottomHeight_um))
			return false;
		if (columns != other.columns)
			return false;
		if (Double.doubleToLongBits(fineTunedLowerLeftX) != Double.doubleToLongBits(other.fineTunedLowerLeftX))
			return false;
		if (Double.doubleToLongBits(fineTunedLowerLeftY) != Double.doubleToLongBits(other.fineTunedLowerLeftY))
			return false;
		if (fineTunedState != other.fineTunedState)
			return false;
		if (Double.doubleToLongBits(fineTunedUpperLeftX) != Double.doubleToLongBits(other.fineTunedUpperLeftX))
			return false;
		if (Double.doubleToLongBits(fineTunedUpperLeftY) != Double.doubleToLongBits(other.fineTunedUpperLeftY))
			return false;
		if (Double.doubleToLongBits(fineTunedUpperRightX) != Double.doubleToLongBits(other.fineTunedUpperRightX))
			return false;
		if (Double.doubleToLongBits(fineTunedUpperRightY) != Double.doubleToLongBits(other.fineTunedUpperRightY))
			return false;
		if (substrateMaterial == null) {
			if (other.substrateMaterial != null)
				return false;
		} else if (!substrateMaterial.equals(other.substrateMaterial))
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (rows != other.rows)
			return false;
		if (rowsLabel == null) {
			if (other.rowsLabel != null)
				return false;
		} else if (!rowsLabel.equals(other.rowsLabel))
			return false;
		if (Double.doubleToLongBits(topLeftWellCenterOffsetHorizontal_MM) != Double.doubleToLongBits(other.topLeftWellCenterOffsetHorizontal_MM))
			return false;
		if (topLeftWellCenterOffsetLabel == null) {
			if (other.topLeftWellCenterOffsetLabel != null)
				return false;
		} else if (!topLeftWellCenterOffsetLabel.equals(other.topLeftWellCenterOffsetLabel))
			return false;
		if (Double.doubleToLongBits(topLeftWellCenterOffsetVertical_MM) != Double.doubleToLongBits(other.topLeftWellCenterOffsetVertical_MM))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		if (wellParametersHeightLabel == null) {
			if (other.wellParametersHeightLabel != null)
				return false;
		} else if (!wellParametersHeightLabel.equals(other.wellParametersHeightLabel))
			return false;
		if (Double.doubleToLongBits(wellParametersHeight_MM) != Double.doubleToLongBits(other.wellParametersHeight_MM))
			return false;
		if (Double.doubleToLongBits(wellParametersRadius_MM) != Double.doubleToLongBits(other.wellParametersRadius_MM))
			return false;
		if (wellParametersShape == null) {
			if (other.wellParametersShape != null)
				return false;
		} else if (!wellParametersShape.equals(other.wellParametersShape))
			return false;
		if (wellParametersShapeLabel == null) {
			if (other.wellParametersShapeLabel != null)
				return false;
		} else if (!wellParametersShapeLabel.equals(other.wellParametersShapeLabel))
			return false;
		if (wellParametersWidthLabel == null) {
			if (other.wellParametersWidthLabel != null)
				return false;
		} else if (!wellParametersWidthLabel.equals(other.wellParametersWidthLabel))
			return false;
		if (Double.doubleToLongBits(wellParametersWidth_MM) != Double.doubleToLongBits(other.wellParametersWidth_MM))
			return false;
		if (Double.doubleToLongBits(wellSpacingHorizontal_MM) != Double.doubleToLongBits(other.wellSpacingHorizontal_MM))
			return false;
		if (wellSpacingLabel == null) {
			if (other.wellSpacingLabel != null)
				return false;
		} else if (!wellSpacingLabel.equals(other.wellSpacingLabel))
			return false;
		if (Double.doubleToLongBits(wellSpacingVertical_MM) != Double.doubleToLongBits(other.wellSpacingVertical_MM))
			return false;
		return true;
	}


	public void setFineTunedState(boolean fineTunedState) {
		// Reported like a geometry change, but the well map is kept, because getWellMap does not
		// read the fine-tuned corners.
		if (this.fineTunedState != fineTunedState) {
			this.fineTunedState = fineTunedState;
	
			addChangeCode("fineTunedState", "Plate/Slide");
		}
		return;
	}
	public void setFineTunedLowerLeftX(double fineTunedLowerLeftX) {
		// Exact double comparison, unlike the bottom height setters, so any nonzero difference is
		// stored and reported.
		if (this.fineTunedLowerLeftX != fineTunedLowerLeftX) {
			this.fineTunedLowerLeftX = fineTunedLowerLeftX;
	
			addChangeCode("fineTunedLowerLeftX", "Plate/Slide");
		}
		return;
	}
	public void setFineTunedLowerLeftY(double fineTunedLowerLeftY) {
		if (this.fineTunedLowerLeftY != fineTunedLowerLeftY) {
			this.fineTunedLowerLeftY = fineTunedLowerLeftY;

			addChangeCode("fineTunedLowerLeftY", "Plate/Slide");
		}
		return;
	}

	public void setFineTunedUpperLeftX(double fineTunedUpperLeftX) {
		if (this.fineTunedUpperLeftX != fineTunedUpperLeftX) {
			this.fineTunedUpperLeftX = fineTunedUpperLeftX;

			addChangeCode("fineTunedUpperLeftX", "Plate/Slide");
		}
		return;
	}

	public void setFineTunedUpperLeftY(double fineTunedUpperLeftY) {
		if (this.fineTunedUpperLeftY != fineTunedUpperLeftY) {
			this.fineTunedUpperLeftY = fineTunedUpperLeftY;

			addChangeCode("fineTunedUpperLeftY", "Plate/Slide");
		}
		return;
	}

	public void setFineTunedUpperRightX(double fineTunedUpperRightX) {
		if (this.fineTunedUpperRightX != fineTunedUpperRightX) {
			this.fineTunedUpperRightX = fineTunedUpperRightX;

			addChangeCode("fineTunedUpperRightX", "Plate/Slide");
		}
		return;
	}

	public void setFineTunedUpperRightY(double fineTunedUpperRightY) {
		if (this.fineTunedUpperRightY != fineTunedUpperRightY) {
			this.fineTunedUpperRightY = fineTunedUpperRightY;

			addChangeCode("fineTunedUpperRightY", "Plate/Slide");
		}
		return;
	}
	
	public void setSubstrateMaterial(String substrateMaterial)
	{
		if ((this.substrateMaterial == null && substrateMaterial != null) ||
				(this.substrateMaterial != null && !this.substrateMaterial.equals(substrateMaterial))) {
			this.substrateMaterial = substrateMaterial;
			// Recomputed right after the material is stored so that getRefractiveIndex matches the
			// new material; setting null resets it to 1.58.
			this.refractive_index = getRefractiveIndexByMaterial(this.substrateMaterial);
			addChangeCode("substrateMaterial", "Plate/Slide");
			
		}
	}
	public void setLabel(String label) {
		// Not reported through addChangeCode, unlike name, although equals compares it.
		if ((this.label == null && label != null) ||
				(this.label != null && !this.label.equals(label))) {
			this.label = label;
		}
	}

	public void setLocal(boolean isLocal) {
		// Assigned without a change test and not reported.
		this.isLocal = isLocal;
	}

	public void setName(String name) {
		// Reported, since name drives the comparison methods and toString.
		if ((this.name == null && name != null) ||
				(this.name != null && !this.name.equals(name))) {
			this.name = name;

			addChangeCode("name", "Plate/Slide");
		}
	}

	public void setRows(int rows) {
		if (this.rows != rows) {
			this.rows = rows;
			// Rows bound the outer loop in getWellMap, so the cached map is dropped.
			m_WellMap = null;

			addChangeCode("rows", "Plate/Slide");
		}
		return;
	}
	
	public void setRowsLabel(String rowsLabel) {
		if ((this.rowsLabel == null && rowsLabel != null) ||
				(this.rowsLabel != null && !this.rowsLabel.equals(rowsLabel))) {
			this.rowsLabel = rowsLabel;
		}
	}

	public void setTopLeftWellCenterOffsetHorizontal_MM(double topLeftWellCenterOffsetHorizontal_MM) {
		// Either offset moves every well centre, so the cache is dropped.
		if (this.topLeftWellCenterOffsetHorizontal_MM != topLeftWellCenterOffsetHorizontal_MM) {
			this.topLeftWellCenterOffsetHorizontal_MM = topLeftWellCenterOffsetHorizontal_MM;
			m_WellMap = null;

			addChangeCode("topLeftWellCenterOffsetHorizontal_MM", "Plate/Slide");
		}
		return;
	}

	public void setTopLeftWellCenterOffsetLabel(String topLeftWellCenterOffsetLabel) {
		// Assigns without the null-safe test used by the other label setters. The effect is the
		// same, because label setters report nothing either way.
		this.topLeftWellCenterOffsetLabel = topLeftWellCenterOffsetLabel;
	}

	public void setTopLeftWellCenterOffsetVertical_MM(double topLeftWellCenterOffsetVertical_MM) {
		if (this.topLeftWellCenterOffsetVertical_MM != topLeftWellCenterOffsetVertical_MM) {
			this.topLeftWellCenterOffsetVertical_MM = topLeftWellCenterOffsetVertical_MM;
			m_WellMap = null;

			addChangeCode("topLeftWellCenterOffsetVertical_MM", "Plate/Slide");
		}
		return;
	}

	public void setVersion(String version) {
		// Not reported through addChangeCode, although equals compares it.
		if ((this.version == null && version != null) ||
				(this.version != null && !this.version.equals(version))) {
			this.version = version;
		}
	}

	public void setWellParametersShape(String wellParametersShape) {
		if ((this.wellParametersShape == null && wellParametersShape != null) ||
				(this.wellParametersShape != null && !this.wellParametersShape.equals(wellParametersShape))) {
			this.wellParametersShape = wellParametersShape;
			// The shape is copied into every WellInfo, so a change clears the cache.
			m_WellMap = null;
	
			addChangeCode("wellParametersShape", "Plate/Slide");
		}
	}

	public void setWellParametersShapeLabel(String wellParametersShapeLabel) {
		if ((this.wellParametersShapeLabel == null && wellParametersShapeLabel != null) ||
				(this.wellParametersShapeLabel != null && !this.wellParametersShapeLabel.equals(wellParametersShapeLabel))) {
			this.wellParametersShapeLabel = wellParametersShapeLabel;
		}
	}

	public void setWellParametersWidth_MM(double wellParametersWidth_MM) {
		// Width is also the horizontal fallback spacing in getWellMap, so a change clears the
		// cache even when spacing is set.
		if (this.wellParametersWidth_MM != wellParametersWidth_MM) {
			this.wellParametersWidth_MM = wellParametersWidth_MM;
			m_WellMap = null;

			addChangeCode("wellParametersWidth_MM", "Plate/Slide");
		}
		return;
	}

	public void setWellParametersHeight_MM(double wellParametersHeight_MM) {
		// Height is the vertical fallback spacing as well as the internal well height.
		if (this.wellParametersHeight_MM != wellParametersHeight_MM) {
			this.wellParametersHeight_MM = wellParametersHeight_MM;
			m_WellMap = null;

			addChangeCode("wellParametersHeight_MM", "Plate/Slide");
		}
		return;
	}

	public void setWellParametersWidthLabel(String wellParametersWidthLabel) {
		if ((this.wellParametersWidthLabel == null && wellParametersWidthLabel != null) ||
				(this.wellParametersWidthLabel != null && !this.wellParametersWidthLabel.equals(wellParametersWidthLabel))) {
			this.wellParametersWidthLabel = wellParametersWidthLabel;
		}
	}

	public void setWellParametersHeightLabel(String wellParametersHeightLabel) {
		if ((this.wellParametersHeightLabel == null && wellParametersHeightLabel != null) ||
				(this.wellParametersHeightLabel != null && !this.wellParametersHeightLabel.equals(wellParametersHeightLabel))) {
			this.wellParametersHeightLabel = wellParametersHeightLabel;
		}
	}

	public void setWellSpacingHorizontal_MM(double wellSpacingHorizontal_MM) {
		if (this.wellSpacingHorizontal_MM != wellSpacingHorizontal_MM) {
			this.wellSpacingHorizontal_MM = wellSpacingHorizontal_MM;
			m_WellMap = null;

			addChangeCode("wellSpacingHorizontal_MM", "Plate/Slide");
		}
		return;
	}

	public void setWellSpacingLabel(String wellSpacingLabel) {
		// Assigned without a change test and not reported.
		this.wellSpacingLabel = wellSpacingLabel;
	}

	public void setWellSpacingVertical_MM(double wellSpacingVertical_MM) {
		if (this.wellSpacingVertical_MM != wellSpacingVertical_MM) {
			this.wellSpacingVertical_MM = wellSpacingVertical_MM;
			m_WellMap = null;

			addChangeCode("wellSpacingVertical_MM", "Plate/Slide");
		}
		return;
	}

	@Override
	/**
	 * Local should be appended for any local devices
	 */
	public String toString() {
		// With a null name, string concatenation yields "null (Local)" here and "null" below.
		if (isLocal) {
			return name+" (Local)";
		}

		return name;
	}
	
	/**
	 * @return the wellMap
	 */
	public HashMap<String, WellInfo> getWellMap() {
		if(m_WellMap != null && m_WellMap.isEmpty() == false)
		{
			return m_WellMap;
		}
		// The map is built once and cached until a geometry setter clears it. An empty map is rebuilt on every
		// call, so a device with zero rows or columns recomputes each time.
		m_WellMap = new HashMap<String, WellInfo>();
		// The axis direction is read from the application's shared window only while building. A
		// later flip does not rebuild a cached map, because the cache check ignores it and no
		// setter here clears it for that.
		boolean invertedYAxis = BoxerAppWindow.getSharedInstance().isYAxisInverted();
		int numRows = getRows();
		int numCols = getColumns();
		double topLeftWellOffsetX_um = 	getTopLeftWellCenterOffsetHorizontal_MM()*1000;
		double topLeftWellOffsetY_um = 	getTopLeftWellCenterOffsetVertical_MM()*1000;
		// Only plates flip the origin. With a non-inverted axis, Y is measured from the bottom,
		// e.g. plate height 85.48 mm and offset 11.24 mm give 74240 µm. Other devices keep the raw
		// offset even then.
		if (!invertedYAxis && this instanceof Plate)
			topLeftWellOffsetY_um = ((Plate)this).getPlateHeight_mm()*1000 - getTopLeftWellCenterOffsetVertical_MM()*1000;
		double wellSpacingX_um = getWellSpacingHorizontal_MM()*1000;
		double wellSpacingY_um = getWellSpacingVertical_MM()*1000;
		// If either spacing is zero, both are replaced by the well size, so a nonzero horizontal
		// spacing is discarded when only the vertical one is missing.
		if (wellSpacingX_um == 0 || wellSpacingY_um == 0)
		{
			// no spacing configured, fall back to the well size
			wellSpacingX_um = getWellParametersWidth_MM()*1000;
			wellSpacingY_um = getWellParametersHeight_MM()*1000;
		}
		double wellWidth_um = getWellParametersWidth_MM()*1000;
		double wellHeight_um = getWellParametersHeight_MM()*1000;
		// 0 = round, 1 = square
		int wellShape = WellInfo.WELL_SHAPE_CIRCULAR;
		// getWellParametersShape must be non-null here. Any value other than exactly "Round" or
		// "Square", matched case-sensitively, keeps the circular default.
		if (getWellParametersShape().equals("Round"))
		{
			wellShape = WellInfo.WELL_SHAPE_CIRCULAR;
		}
		else if (getWellParametersShape().equals("Square"))
		{
			wellShape = WellInfo.WELL_SHAPE_SQUARE;

		}

		double currentWellCenterY = topLeftWellOffsetY_um;

		for (int currentRow = 0; currentRow < numRows; currentRow++)
		{
			// Each row restarts at the left offset, e.g. offset 14.38 mm and spacing 9 mm give
			// column centres of 14380, 23380 and 32380 µm.
			double currentWellCenterX = topLeftWellOffsetX_um;
			for (int currentCol = 0; currentCol < numCols; currentCol++)
			{
				WellInfo wellInfo = new WellInfo();
				wellInfo.setNominalCenterPositionX_um(currentWellCenterX);
				wellInfo.setNominalCenterPositionY_um(currentWellCenterY);
				wellInfo.setWellColLabel(PlateUtility.getPlateColumnLabel(currentCol));
				wellInfo.setWellRowLabel(PlateUtility.getPlateRowLabel(currentRow));
				wellInfo.setWellCol(currentCol);
				wellInfo.setWellRow(currentRow);		
				wellInfo.setWellSpacingY_um(wellSpacingY_um);
				wellInfo.setWellSpacingX_um(wellSpacingX_um);
				wellInfo.setInternalWellWidth_um(wellWidth_um);
				wellInfo.setInternalWellHeight_um(wellHeight_um);
				wellInfo.setWellShape(wellShape);
				
				// Keys come from WellInfo.getWellID; an entry whose ID repeats replaces the
				// earlier one.
				m_WellMap.put(wellInfo.getWellID(), wellInfo);
				
				// advance by one horizontal well spacing
				currentWellCenterX = currentWellCenterX + wellSpacingX_um;
			}
			
			// The row step follows the axis direction: down-positive coordinates add the spacing,
			// and bottom-based coordinates subtract it. Like the column step, it uses the
			// effective vertical spacing, including the fallback value.
			if (invertedYAxis)
				currentWellCenterY = currentWellCenterY + wellSpacingY_um;
			else
				currentWellCenterY = currentWellCenterY - wellSpacingY_um;
		}
		// The cached map itself is returned, so changes a caller makes to it persist until a
		// geometry setter clears it.
		return m_WellMap;
	}
	
	
}
