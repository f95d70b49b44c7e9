/*
 * Declares the settings shared by every export format, mostly as get and set pairs. The
 * per-channel display min, max and gamma take a channel index, and the color map can be given
 * either as Color objects or as packed integers. GenericFileAttributesModel implements it, and the
 * format-specific interfaces extend it.
 */
package com.api.image.formats.attributes;

import com.api.image.FiveDImageConstants;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.PixelTransform;

import java.awt.Color;

/**
 * Interface for all variants of the Generic file attributes.
 */
public interface IGenericFileAttributes {

	// [-------------------------------------------------------------------------------------------------]

	public int getTransformPixelType();
	
	
	/**
	 * The pixel type is a plain int code, which GenericFileAttributesModel starts at
	 * DataProcessor.DATATYPE_UNKNOWN.
	 */
	public void setTransformPixelType(int newType);

	// [-------------------------------------------------------------------------------------------------]

	public PixelTransform.TransformMethod getTransformScalingMethod();
	
	public void setTransformScalingMethod(PixelTransform.TransformMethod transformMethod);

	// [-------------------------------------------------------------------------------------------------]

	public float getDisplayMin(int nChan);
	
	/**
	 * In GenericFileAttributesModel the channel index must lie in 0..14, the length of its
	 * per-channel arrays.
	 */
	public void setDisplayMin(int nChanIndex, float value);

	// [-------------------------------------------------------------------------------------------------]

	public float getDisplayMax(int nChan);
	
	public void setDisplayMax(int nChanIndex, float value);

	// [-------------------------------------------------------------------------------------------------]

	public float getDisplayGamma(int nChan);
	
	public void setDisplayGamma(int nChanIndex, float value);

	// [-------------------------------------------------------------------------------------------------]

	public FiveDImageConstants.ImagePhotometricInterp getPhotometricInterpretation();

	// [-------------------------------------------------------------------------------------------------]

	public String getDestinationFilePath();
	
	public void setDestinationFilePath(String destFilePath);

	// [-------------------------------------------------------------------------------------------------]

	public void setColorMap(Color[] csColorMap);
	
	public void setColorMap(int[] csIntegerMap, int nMaxColors);
	
	/**
	 * The int overload needs at least nMaxColors entries in the array, and both overloads replace
	 * the whole map.
	 */
	public Color[] getColorMap();

	// [-------------------------------------------------------------------------------------------------]

	public boolean isUsingInvertedColorMap();
	
	/**
	 * The flag is stored alongside the map; GenericFileAttributesModel does not reorder the map
	 * when the flag is set.
	 */
	public void setUsingInvertedColorMap(boolean inverted);

	// [-------------------------------------------------------------------------------------------------]

	public PixelEncoder.ColorBlendingMode getColorBlendingMode();
	
	/**
	 * GenericFileAttributesModel defaults the mode to COLORMODE_RGB_COLORBLENDING_KEEP_COLOR, and
	 * copyGenericAttributes carries it over.
	 */
	public void setColorBlendingMode(PixelEncoder.ColorBlendingMode colorBlendingTechnique);

	// [-------------------------------------------------------------------------------------------------]
	
}
