/*
 * Describes a glass slide used as a sample holder. It adds slide thickness, cover-slip thickness,
 * cover-slip position and a holder type to the inherited device geometry, and keeps UI label
 * strings for several of these values. The constructor fills the labels and the holder type. Data
 * setters assign only when the value differs and then report the field through addChangeCode,
 * while label setters assign without reporting. getBottomThickness_um picks either the slide or
 * the cover-slip thickness from the cover-slip position, and both focus methods divide that
 * thickness by getRefractiveIndex.
 */
package com.api.applications.boxer.config.devicemanager;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

/**
 *
 * Hold information such as thickness of the slide 
 * width,number of wells in the slide etc  
 * 
 */

public class Slide extends  Device
{
	/**
	 * In micrometres; it becomes the bottom thickness only when the cover slip position is "top",
	 * as decided in getBottomThickness_um.
	 */
	public double m_SlideThickness_um; //the thickness of the glass slide
	/**
	 * Used as the bottom thickness whenever the cover slip position is anything other than "top",
	 * ignoring case.
	 */
	public double m_CoverSlipThickness_um; //the thickness of the cover slip
	/**
	 * Has no default in this class, so it must be set before getBottomThickness_um or either focus
	 * method is called.
	 */
	public String m_CoverSlipPosition; //top, or bottom
	
	//labels used to show the name of each value in the UI
	private String slideThicknessLabel;
	/**
	 * Label fields take part in neither equals nor hashCode, and their setters record no change
	 * code.
	 */
	private String m_CoverSlipPositionLabel;
	private String coverSlipThicknessLabel;
	
	//determines what kind of sample holder we use
	public String sampleHolderType;

	/**
	 * Constructor
	 * 
	 */
	public Slide (AcquisitionProtocol acquisitionProtocol)
	{
		super(acquisitionProtocol);
		
		this.setVersion("1.0");
		this.setLabel("Name"); //used by the UI
		this.setRowsLabel("Number of sampling areas"); //used by the UI
		// Goes through the setter, so a change code for sampleHolderType is recorded whenever this
		// differs from the value already held.
		this.setSampleHolderType("Slide Holder");
		this.setSlideThicknessLabel("Slide thickness");	
		this.setBottomHeightLabel("Bottom height");
		this.setBottomHeightVariabilityLabel("Bottom height variability");
		this.setWellParametersShapeLabel("Sampling area shape");
		this.setWellParametersWidthLabel("Sampling area width");
		this.setWellParametersHeightLabel("Sampling area height");
		this.setWellSpacingLabel("Spacing"); //used by the UI
		this.setTopLeftWellCenterOffsetLabel("Top-left sample area center"); //used by the UI
		this.setCoverSlipPositionLabel("Cover slip position");
		this.setCoverSlipThicknessLabel("Cover slip thickness");
	}
	

	/**
	 * Two slides are equal only when they are of the same class, match on every local and
	 * inherited geometry, material, holder and cover-slip field listed below, and also pass the
	 * superclass check. Labels are ignored. Doubles compared through doubleToLongBits treat NaN as
	 * equal to NaN and 0.0 as different from -0.0.
	 */
	@Override
	public boolean equals (Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass () != obj.getClass ())
		{
			return false;
		}
		
		Slide other = (Slide) obj;
		
		if (Double.doubleToLongBits (bottomHeight_um) != Double.doubleToLongBits (other.bottomHeight_um))
		{
			return false;
		}
		if (Double.doubleToLongBits (bottomHeightVariability_um) != Double.doubleToLongBits (other.bottomHeightVariability_um))
		{
			return false;
		}
		if (columns != other.columns)
		{
			return false;
		}
		if (m_CoverSlipPosition == null)
		{
			if (other.m_CoverSlipPosition != null)
			{
				return false;
			}
		}
		else if ( !m_CoverSlipPosition.equals (other.m_CoverSlipPosition))
		{
			return false;
		}
		if (m_CoverSlipThickness_um != other.m_CoverSlipThickness_um)
		{
			return false;
		}
		if (name == null)
		{
			if (other.name != null)
			{
				return false;
			}
		}
		else if ( !name.equals (other.name))
		{
			return false;
		}
		if (rows != other.rows)
		{
			return false;
		}
		if (wellParametersShape == null)
		{
			if (other.wellParametersShape != null)
			{
				return false;
			}
		}
		else if ( !wellParametersShape.equals (other.wellParametersShape))
		{
			return false;
		}
		if (Double.doubleToLongBits (wellParametersWidth_MM) != Double.doubleToLongBits (other.wellParametersWidth_MM))
		{
			return false;
		}
		if (Double.doubleToLongBits (wellParametersHeight_MM) != Double.doubleToLongBits (other.wellParametersHeight_MM))
		{
			return false;
		}
		if (Double.doubleToLongBits (wellSpacingHorizontal_MM) != Double.doubleToLongBits (other.wellSpacingHorizontal_MM))
		{
			return false;
		}
		if (Double.doubleToLongBits (wellSpacingVertical_MM) != Double.doubleToLongBits (other.wellSpacingVertical_MM))
		{
			return false;
		}
		if (sampleHolderType == null)
		{
			if (other.sampleHolderType != null)
			{
				return false;
			}
		}
		else if ( !sampleHolderType.equals (other.sampleHolderType))
		{
			return false;
		}
		if (substrateMaterial == null)
		{
			if (other.substrateMaterial != null)
			{
				return false;
			}
		}
		else if ( !substrateMaterial.equals (other.substrateMaterial))
		{
			return false;
		}
		if (Double.doubleToLongBits (m_SlideThickness_um) != Double.doubleToLongBits (other.m_SlideThickness_um))
		{
			return false;
		}
		if (Double.doubleToLongBits (topLeftWellCenterOffsetHorizontal_MM) != Double.doubleToLongBits (other.topLeftWellCenterOffsetHorizontal_MM))
		{
			return false;
		}
		if (Double.doubleToLongBits (topLeftWellCenterOffsetVertical_MM) != Double.doubleToLongBits (other.topLeftWellCenterOffsetVertical_MM))
		{
			return false;
		}
		// The superclass comparison runs only after every local field has matched.
		if ( !super.equals (obj))
		{
			return false;
		}
		return true;
	
	}
	
	//see superclass for definition
	@Override
	public double calculateNominalFocus_um ()
	{
		//if the protocol didnt specify a bottom height (-1), use the
		//slide holder bottom height from the application configuration
		double bottomHeight_mm = this.getBottomHeight_mm();
		// -1 marks a bottom height the protocol did not give. The application config value is
		// divided by 1000 so that it sits on the same millimetre scale as getBottomHeight_mm.
		if (bottomHeight_mm == -1)
		{
			bottomHeight_mm = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getSlideHolderBottomHeight()/1000.0;		
		}

		// Result in micrometres: the bottom height converted back from mm, plus the bottom
		// thickness divided by the refractive index. For example, 1.2 mm, 170 um and an index of
		// 1.5 give 1200 + 113.33 = 1313.33.
		return (bottomHeight_mm*1000.0 + this.getBottomThickness_um() / getRefractiveIndex());
	}

	//see parent for definition
	@Override
	public double getOpticalBottomThickness_um()
	{
		// Same optical term that calculateNominalFocus_um adds to the bottom height; for example,
		// 170 um / 1.5 = 113.33 um.
		return this.getBottomThickness_um() / getRefractiveIndex();
	}
	
	public String getCoverSlipPosition ()
	{
		return m_CoverSlipPosition;
	}

	public String getCoverSlipPositionLabel ()
	{
		return m_CoverSlipPositionLabel;
	}

	public double getCoverSlipThickness_um ()
	{
		return m_CoverSlipThickness_um;
	}

	public String getCoverSlipThicknessLabel ()
	{
		return coverSlipThicknessLabel;
	}

	public String getSampleHolderType ()
	{
		return sampleHolderType;
	}

	public String getSlideThicknessLabel ()
	{
		return slideThicknessLabel;
	}

	public double getSlideThickness_um ()
	{
		return m_SlideThickness_um;
	}

	/**
	 * Only "top", in any letter case, selects the slide thickness; "bottom" or any other string
	 * selects the cover slip thickness. A null position throws NullPointerException here.
	 */
	@Override
	public double getBottomThickness_um()
	{
		//cover slip on top: the slide forms the bottom
		if (m_CoverSlipPosition.equalsIgnoreCase("top"))
		{
			return m_SlideThickness_um;
		}
		//otherwise the cover slip forms the bottom
		else
		{
			return m_CoverSlipThickness_um;			
		}	
	}

	
	/**
	 * Combines the same local fields that equals compares, using the 31-multiplier scheme. Each
	 * double's 64 bits are folded into 32 by XOR of the high and low halves. The superclass equals
	 * check has no counterpart here, but equal slides still get equal hashes.
	 */
	@Override
	public int hashCode ()
	{
		final int prime = 31;
		int result = 1;
		long temp;	
		temp = Double.doubleToLongBits (bottomHeight_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + columns;
		result = prime * result + ((m_CoverSlipPosition == null) ? 0 : m_CoverSlipPosition.hashCode ());
		temp = Double.doubleToLongBits (m_CoverSlipThickness_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode ());
		result = prime * result + rows;
		result = prime * result + ((wellParametersShape == null) ? 0 : wellParametersShape.hashCode ());
		temp = Double.doubleToLongBits (wellParametersWidth_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits (wellParametersHeight_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits (wellSpacingHorizontal_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits (wellSpacingVertical_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((sampleHolderType == null) ? 0 : sampleHolderType.hashCode ());
		result = prime * result + ((substrateMaterial == null) ? 0 : substrateMaterial.hashCode ());
		temp = Double.doubleToLongBits (m_SlideThickness_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits (topLeftWellCenterOffsetHorizontal_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits (topLeftWellCenterOffsetVertical_MM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	
	
	/**
	 * Null-safe change test: assigns and records a change code when going from null to a value,
	 * from a value to null, or between different strings. Passing the current value again does
	 * nothing.
	 */
	public void setCoverSlipPosition (String coverSlipPosition)
	{
		if ( (this.m_CoverSlipPosition == null) && (coverSlipPosition != null) || 
			 (this.m_CoverSlipPosition != null) && ( !this.m_CoverSlipPosition.equals (coverSlipPosition)))
		{
			this.m_CoverSlipPosition = coverSlipPosition;
			addChangeCode ("m_CoverSlipPosition", "Plate/Slide");
		}
	}
	
	

	/**
	 * Uses the same change test as the data setters, but labels record no change code.
	 */
	public void setCoverSlipPositionLabel (String coverSlipPositionLabel)
	{
		if ( (this.m_CoverSlipPositionLabel == null) && (coverSlipPositionLabel != null) ||
			 (this.m_CoverSlipPositionLabel != null) && ( !this.m_CoverSlipPositionLabel.equals (coverSlipPositionLabel)))
		{
			this.m_CoverSlipPositionLabel = coverSlipPositionLabel;
		} 
	}
	
	

	public void setCoverSlipThickness_um (double coverSlipThickness_um)
	{
		// Plain != comparison, so a NaN argument always counts as a change and records a change
		// code.
		if (this.m_CoverSlipThickness_um != coverSlipThickness_um)
		{
			this.m_CoverSlipThickness_um = coverSlipThickness_um;			
			addChangeCode ("m_CoverSlipThickness_um", "Plate/Slide");
		}
	}



	public void setCoverSlipThicknessLabel (String coverSlipThicknessLabel)
	{
		if ( (this.coverSlipThicknessLabel == null) && (coverSlipThicknessLabel != null) ||
			 (this.coverSlipThicknessLabel != null) && ( !this.coverSlipThicknessLabel.equals (coverSlipThicknessLabel)))
		{
			this.coverSlipThicknessLabel = coverSlipThicknessLabel;
		}
	}


	/**
	 * Same null-safe change test as setCoverSlipPosition, recorded under the field name
	 * "sampleHolderType".
	 */
	public void setSampleHolderType (String sampleHolderType)
	{
		if ( (this.sampleHolderType == null) && (sampleHolderType != null) ||
			 (this.sampleHolderType != null) && ( !this.sampleHolderType.equals ((sampleHolderType))))
		{
			this.sampleHolderType = sampleHolderType;	
			addChangeCode ("sampleHolderType", "Plate/Slide");
		}
	}
	
	

	public void setSlideThicknessLabel (String slideThicknessLabel)
	{
		if ( (this.slideThicknessLabel == null) && (slideThicknessLabel != null) ||
			 (this.slideThicknessLabel != null) && ( !this.slideThicknessLabel.equals (slideThicknessLabel)))
		{
			this.slideThicknessLabel = slideThicknessLabel;
		}
	}


	/**
	 * Like setCoverSlipThickness_um, a NaN argument always counts as a change.
	 */
	public void setSlideThickness_um (double slideThickness_um)
	{
		if (this.m_SlideThickness_um != slideThickness_um)
		{
			this.m_SlideThickness_um = slideThickness_um;
			addChangeCode ("m_SlideThickness_um", "Plate/Slide");
		}
	}
}
