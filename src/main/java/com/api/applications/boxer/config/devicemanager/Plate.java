/*
 * Extends Device with plate height, bottom thickness and well volume, each with a display label,
 * plus plate-list version and label fields, and computes the nominal focus depth from the bottom
 * geometry. The constructor passes the protocol to Device and then fills in version "1.0" and
 * display labels for most values, so a new plate shows readable captions before any values are
 * set. Setters for measured values and for the plate-list version call addChangeCode with the
 * field name and the group "Plate/Slide", and only when the new value differs. Label setters just
 * store text. equals and hashCode compare geometry and material fields, both local and inherited,
 * and ignore labels.
 */
package com.api.applications.boxer.config.devicemanager;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

/**
 * Represents in detail information about a Plate.
 * 
 * 
 *
 */
public class Plate extends Device {
	
	
	private double plateHeight_mm;			//Height of plate in millimeters, eg. 14.5
	private String plateHeightLabel;
	private double bottomThickness_um;		//Thickness of the bottom of the plate in micrometers
	private String bottomThicknessLabel;
	private double wellVolume_ul;			//Volume of well in micro-liters
	private String wellVolumeLabel;			//eg. "Well Volume"
	private String plateListVersion; 
	private String plateListLabel;  


	public Plate(AcquisitionProtocol acquisitionProtocol) {
		super(acquisitionProtocol);
		setVersion("1.0");
		setLabel("Name");
		setRowsLabel("Number of wells");
		setPlateHeightLabel("Plate height");
		setBottomThicknessLabel("Bottom thickness");
		setBottomHeightLabel("Bottom height");
		setBottomHeightVariabilityLabel("Bottom height variability");
		setWellVolumeLabel("Well volume");
		setWellParametersShapeLabel("Well shape");
		setWellParametersWidthLabel("Well width");
		setWellParametersHeightLabel("Well height");
		setWellSpacingLabel("Spacing");
		setTopLeftWellCenterOffsetLabel("Top-left well center");
	}
	
	/**
	 * Requires the exact same runtime class, so a DefaultPlate never equals a plain Plate even
	 * with identical values. Doubles are compared through doubleToLongBits, which makes NaN equal
	 * to NaN but 0.0 differ from -0.0. Labels, plateListVersion and plateListLabel are not
	 * compared, and bottom height is checked through the micrometre field only. After the local
	 * checks, super.equals must also agree.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Plate other = (Plate) obj;
		if (Double.doubleToLongBits(bottomHeight_um) != Double
				.doubleToLongBits(other.bottomHeight_um)) {
			return false;
		}
		if (Double.doubleToLongBits(bottomHeightVariability_um) != Double
				.doubleToLongBits(other.bottomHeightVariability_um)) {
			return false;
		}
		if (substrateMaterial == null) {
			if (other.substrateMaterial != null) {
				return false;
			}
		} else if (!substrateMaterial.equals(other.substrateMaterial)) {
			return false;
		}
		if (Double.doubleToLongBits(bottomThickness_um) != Double
				.doubleToLongBits(other.bottomThickness_um)) {
			return false;
		}
		if (columns != other.columns) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (Double.doubleToLongBits(plateHeight_mm) != Double
				.doubleToLongBits(other.plateHeight_mm)) {
			return false;
		}
		if (rows != other.rows) {
			return false;
		}
		if (Double.doubleToLongBits(topLeftWellCenterOffsetHorizontal_MM) != Double
				.doubleToLongBits(other.topLeftWellCenterOffsetHorizontal_MM)) {
			return false;
		}
		if (Double.doubleToLongBits(topLeftWellCenterOffsetVertical_MM) != Double
				.doubleToLongBits(other.topLeftWellCenterOffsetVertical_MM)) {
			return false;
		}
		if (wellParametersShape == null) {
			if (other.wellParametersShape != null) {
				return false;
			}
		} else if (!wellParametersShape.equals(other.wellParametersShape)) {
			return false;
		}
		if (Double.doubleToLongBits(wellParametersWidth_MM) != Double
				.doubleToLongBits(other.wellParametersWidth_MM)) {
			return false;
		}
		if (Double.doubleToLongBits(wellParametersHeight_MM) != Double
				.doubleToLongBits(other.wellParametersHeight_MM)) {
			return false;
		}
		if (Double.doubleToLongBits(wellSpacingHorizontal_MM) != Double
				.doubleToLongBits(other.wellSpacingHorizontal_MM)) {
			return false;
		}
		if (Double.doubleToLongBits(wellSpacingVertical_MM) != Double
				.doubleToLongBits(other.wellSpacingVertical_MM)) {
			return false;
		}
		if (Double.doubleToLongBits(wellVolume_ul) != Double
				.doubleToLongBits(other.wellVolume_ul)) {
			return false;
		}
		if(!super.equals(other))
			return false;
		return true;
	}

	
	/**
	 * Adds the bottom height converted from millimetres to micrometres to the bottom thickness
	 * divided by the refractive index. For the default plate, bottom height 2.7 mm and thickness
	 * 720 um give 2700 + 720/n; if n were 1.5 that is 2700 + 480 = 3180. A zero index yields
	 * Infinity rather than an exception, since this is double arithmetic.
	 */
	public double calculateNominalFocus_um() {
		return (getBottomHeight_mm()*1000  + getBottomThickness_um()/getRefractiveIndex());
	}
	
	/**
	 * The same thickness term as in the focus calculation, without the bottom height.
	 */
	public double getOpticalBottomThickness_um() {
		return getBottomThickness_um()/getRefractiveIndex();
	}

	/**
	 * @return the bottomThickness_um
	 */
	public double getBottomThickness_um() {
		return bottomThickness_um;
	}

	/**
	 * @return the bottomThicknessLabel
	 */
	public String getBottomThicknessLabel() {
		return bottomThicknessLabel;
	}

	/**
	 * @return the plateHeightLabel
	 */
	public String getPlateHeightLabel() {
		return plateHeightLabel;
	}

	/**
	 * @return the plateListVersion
	 */
	public String getPlateListVersion() {
		return plateListVersion;
	}

	/**
	 * @return the plateListLabel
	 */
	public String getPlateListLabel() {
		return plateListLabel;
	}

	/**
	 * @return the wellVolume_ul
	 */
	public double getWellVolume_ul() {
		return wellVolume_ul;
	}

	/**
	 * @return the plateHeight_mm
	 */
	public double getPlateHeight_mm() {
		return plateHeight_mm;
	}

	/**
	 * @return the wellVolumeLabel
	 */
	public String getWellVolumeLabel() {
		return wellVolumeLabel;
	}

	/**
	 * @param plateHeight_mm
	 *            the plateHeight_mm to set
	 */
	public void setPlateHeight_mm(double plateHeight_mm) {
		// A value equal to the current one is ignored, so re-setting a value records no change; a
		// fresh plate starts at 0.0, so setting 0.0 records nothing either.
		if (this.plateHeight_mm != plateHeight_mm) {
			this.plateHeight_mm = plateHeight_mm;
			// The field name and the "Plate/Slide" group go to addChangeCode; the other numeric
			// setters here follow the same pattern.
			addChangeCode("plateHeight_mm", "Plate/Slide");
		}
	}

	/**
	 * @param plateHeightLabel
	 *            the plateHeightLabel to set
	 */
	public void setPlateHeightLabel(String plateHeightLabel) {
		// Assigns when going from null to text or when the text differs, including text to null;
		// null to null does nothing. No change code is recorded for labels.
		if ((this.plateHeightLabel == null && plateHeightLabel != null)
				|| (this.plateHeightLabel != null && !this.plateHeightLabel
						.equals(plateHeightLabel))) {
			this.plateHeightLabel = plateHeightLabel;
		}
	}

	/**
	 * @param plateListVersion
	 *            the plateListVersion to set
	 */
	public void setPlateListVersion(String plateListVersion) {
		if ((this.plateListVersion == null && plateListVersion != null)
				|| (this.plateListVersion != null && !this.plateListVersion
						.equals(plateListVersion))) {
			this.plateListVersion = plateListVersion;
			// Unlike the label setters, a new plate-list version is recorded as a change.
			addChangeCode("plateListVersion", "Plate/Slide");
		}
	}

	/**
	 * @param plateListLabel
	 *            the plateListLabel to set
	 */
	public void setPlateListLabel(String plateListLabel) {
		if ((this.plateListLabel == null && plateListLabel != null)
				|| (this.plateListLabel != null && !this.plateListLabel
						.equals(plateListLabel))) {
			this.plateListLabel = plateListLabel;
		}
	}

	/**
	 * @param wellVolume_ul
	 *            the wellVolume_ul to set
	 */
	public void setWellVolume_ul(double wellVolume_ul) {
		if (this.wellVolume_ul != wellVolume_ul) {
			this.wellVolume_ul = wellVolume_ul;
			addChangeCode("wellVolume_ul", "Plate/Slide");
		}
	}

	/**
	 * @param wellVolumeLabel
	 *            the wellVolumeLabel to set
	 */
	public void setWellVolumeLabel(String wellVolumeLabel) {
		if ((this.wellVolumeLabel == null && wellVolumeLabel != null)
				|| (this.wellVolumeLabel != null && !this.wellVolumeLabel
						.equals(wellVolumeLabel))) {
			this.wellVolumeLabel = wellVolumeLabel;
		}
	}

	/**
	 * @param bottomThickness_um
	 *            the bottomThickness_um to set
	 */
	public void setBottomThickness_um(double bottomThickness_um) {
		if (this.bottomThickness_um != bottomThickness_um) {
			this.bottomThickness_um = bottomThickness_um;
			addChangeCode("bottomThickness_um", "Plate/Slide");
		}
	}

	/**
	 * @param bottomThicknessLabel
	 *            the bottomThicknessLabel to set
	 */
	public void setBottomThicknessLabel(String bottomThicknessLabel) {
		if ((this.bottomThicknessLabel == null && bottomThicknessLabel != null)
				|| (this.bottomThicknessLabel != null && !this.bottomThicknessLabel
						.equals(bottomThicknessLabel))) {
			this.bottomThicknessLabel = bottomThicknessLabel;
		}
	}

	/**
	 * Uses only fields that equals also compares, leaving out bottomHeightVariability_um, so equal
	 * plates always hash alike; each field is mixed in with the usual multiply-by-31 step.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(bottomHeight_um);
		// XOR of the upper and lower 32 bits folds the 64-bit double pattern into an int, the same
		// folding Double.hashCode performs.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime
				* result
				+ ((substrateMaterial == null) ? 0 : substrateMaterial
						.hashCode());
		temp = Double.doubleToLongBits(bottomThickness_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + columns;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		temp = Double.doubleToLongBits(plateHeight_mm);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + rows;
		temp = Double.doubleToLongBits(topLeftWellCenterOffsetHorizontal_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(topLeftWellCenterOffsetVertical_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime
				* result
				+ ((wellParametersShape == null) ? 0 : wellParametersShape
						.hashCode());
		temp = Double.doubleToLongBits(wellParametersWidth_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(wellParametersHeight_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(wellSpacingHorizontal_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(wellSpacingVertical_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(wellVolume_ul);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
