/*
 * Holds one lens record parsed from the objective file, exposing every field both directly as a
 * public field and through a getter and setter pair. Numeric fields default to 0 and text fields
 * to the empty string until the lens engine sets them.
 */
package com.api.applications.boxer.config;

/**
 * This is a container that stores the data defined in the DeltaVision objective file.
 */
public class DeltaVisionObjectiveLensConfigInfo
{
	public int id                  = 0;
	public String description      = "";
	public float numericalAperture = 0;
	public float magnification     = 0;
	public float focalLength_mm    = 0;
	public float workingDistance_mm= 0;
	public String type             = "";
	public String manufacturerPN   = "";
	public String apiPN            = "";

	public int getId()
	{
		return id;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public float getNumericalAperture()
	{
		return numericalAperture;
	}
	
	public float getMagnification()
	{
		return magnification;
	}
	
	public float getFocalLength_mm()
	{
		return focalLength_mm;
	}
	
	public float getWorkingDistance_mm()
	{
		return workingDistance_mm;
	}
	
	/**
	 * Maps the immersion type case-insensitively: air 1.0, oil 1.515, water 1.35, glycerol 1.47;
	 * any other type, "glycerine" included, gives 1.0. The type must not be null, since
	 * equalsIgnoreCase is called on it.
	 */
	public double getRefractiveIndex()
	{
        double refractiveIndexStandard = 1.0;
        if( type.equalsIgnoreCase( "air" ) )
        {
        	refractiveIndexStandard = 1.0;
        }
        else if( type.equalsIgnoreCase( "oil" ) )
        {
        	refractiveIndexStandard = 1.515;
        }
        else if( type.equalsIgnoreCase( "water" ) )
        {
        	refractiveIndexStandard = 1.35;
        }
        else if( type.equalsIgnoreCase( "glycerol" ) )
        {
        	refractiveIndexStandard = 1.47;
        }
        return( refractiveIndexStandard );
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getManufacturerPN()
	{
		return manufacturerPN;
	}
	
	public String getApiPN()
	{
		return apiPN;
	}
	
	public void setId( final int pId )
	{
		id = pId;
	}
	
	public void setDescription( final String pDescription )
	{
		description = pDescription;
	}
	
	public void setNumericalAperture( final float pNumericalAperture )
	{
		numericalAperture = pNumericalAperture;
	}
	
	public void setMagnification( final float pMagnification )
	{
		magnification = pMagnification;
	}
	
	public void setFocalLength_mm( final float pFocalLength )
	{
		focalLength_mm = pFocalLength;
	}
	
	public void setWorkingDistance_mm( final float pWorkingDistance )
	{
		workingDistance_mm = pWorkingDistance;
	}
	
	public void setType( final String pType )
	{
		type = pType;
	}
	
	public void setManufacturerPN( final String pPN )
	{
		manufacturerPN = pPN;
	}
	
	public void setApiPN( final String pApiPN )
	{
		apiPN = pApiPN;
	}
	
	/**
	 * Returns the description, so any view that renders a record through toString shows the lens
	 * name, or a blank for an empty description.
	 */
	@Override
	public String toString()
	{
		return description;
	}
}
