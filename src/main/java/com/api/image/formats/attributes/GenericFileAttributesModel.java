/*
 * Holds the export settings that do not depend on the file format: pixel transform type and
 * scaling method, per-channel display min, max and gamma, photometric interpretation, destination
 * path, color map with its inverted flag, and color blending mode. The constructor sets the
 * defaults, and the getters and setters expose each value. copyGenericAttributes lets a
 * format-specific subclass start from an existing generic model. The three per-channel arrays are
 * fixed at 15 entries, so channel indexes run from 0 to 14.
 */
package com.api.image.formats.attributes;

import com.api.image.FiveDImageConstants;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.awt.Color;

/**
 * Concrete implementation of the root default Generic File Attributes.
 * The View-Model/Container for the generic properties and attributes pertinent 
 * to all/most image file formats.
 */
public class GenericFileAttributesModel implements IGenericFileAttributes {

	// ..(Attributes are always applicable regardless of file format chosen)
	// [-------------------------------------------------------------------------------------------------]

	public GenericFileAttributesModel() {

		// These are the defaults before any caller sets values: unknown photometric
		// interpretation, no transform scaling, unknown pixel type and the keep-color blending
		// mode. Display min and max stay at 0 from array creation.
		setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_UNKNOWN);
		setTransformScalingMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE);
		setTransformPixelType(DataProcessor.DATATYPE_UNKNOWN);
		setColorBlendingMode(PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR);

		// Just update the default Display-Gamma scaling to something positive non-zero
		for (int nChan = 0; nChan < 15; nChan++) {
			// The loop bound of 15 matches the length of m_DisplayGamma; a change to the channel
			// count has to change both.
			m_DisplayGamma[nChan] = 1.0f;
		}
	}

	// [------------------------------------------------------------------------------------------------]

	private int m_TransformPixelType;

	@Override
	public int getTransformPixelType() {
		return m_TransformPixelType;
	}

	@Override
	public void setTransformPixelType(int newType) {
		m_TransformPixelType = newType;
	}

	// [------------------------------------------------------------------------------------------------]
	/**
	 * Transform scaling method to use for pixels. Default to none.
	 */
	private PixelTransform.TransformMethod TransformScalingMethod;

	/**
	 * Retrieve the transform scaling method desired.
	 */
	@Override
	public PixelTransform.TransformMethod getTransformScalingMethod() {
		return TransformScalingMethod;
	}

	/**
	 * Setter
	 */
	@Override
	public void setTransformScalingMethod(PixelTransform.TransformMethod transformMethod) {
		TransformScalingMethod = transformMethod;
	}

	// [------------------------------------------------------------------------------------------------]
	/**
	 * Display window controls, per-channel.
	 */
	private final float[] m_DisplayMin = new float[15];

	@Override
	public float getDisplayMin(int nChan) {
		// An nChan outside 0..14 throws ArrayIndexOutOfBoundsException; neither this accessor nor
		// the other per-channel accessors clamp the index.
		return m_DisplayMin[nChan];
	}

	@Override
	public void setDisplayMin(int nChanIndex, float value) {
		// No ordering between min and max is enforced, so a caller may store a min above the max
		// for the same channel.
		m_DisplayMin[nChanIndex] = value;
	}

	// [------------------------------------------------------------------------------------------------]
	/**
	 * Display window controls, per-channel.
	 */
	private final float[] m_DisplayMax = new float[15];

	@Override
	public float getDisplayMax(int nChan) {
		return m_DisplayMax[nChan];
	}

	@Override
	public void setDisplayMax(int nChanIndex, float value) {
		m_DisplayMax[nChanIndex] = value;
	}

	// [------------------------------------------------------------------------------------------------]
	/**
	 * Display window controls, per-channel.
	 */
	private final float[] m_DisplayGamma = new float[15];

	@Override
	public float getDisplayGamma(int nChan) {
		return m_DisplayGamma[nChan];
	}

	// Setter(s)
	@Override
	public void setDisplayGamma(int nChanIndex, float value) {
		m_DisplayGamma[nChanIndex] = value;
	}

	// [------------------------------------------------------------------------------------------------]
	/**
	 * Photometric Interpretation
	 */
	private FiveDImageConstants.ImagePhotometricInterp m_PhotometricInterpretation;

	@Override
	public FiveDImageConstants.ImagePhotometricInterp getPhotometricInterpretation() {
		return m_PhotometricInterpretation;
	}

	// Setter(s)
	public void setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp newPhotometric) {
		m_PhotometricInterpretation = newPhotometric;
	}

	// [------------------------------------------------------------------------------------------------]

	private String m_DestinationFilePath;

	@Override
	public String getDestinationFilePath() {
		return m_DestinationFilePath;
	}

	@Override
	public void setDestinationFilePath(String destFilePath) {
		m_DestinationFilePath = destFilePath;
	}

	// [------------------------------------------------------------------------------------------------]

	private Color[] m_ColorMap;

	@Override
	public void setColorMap(Color[] csColorMap) {
		// The array is stored by reference, so later changes to csColorMap, or to the array
		// returned by getColorMap, affect this model.
		m_ColorMap = csColorMap;

	}

	@Override
	public void setColorMap(int[] csIntegerMap, int nMaxColors) {
		// A new array of nMaxColors entries replaces any previous map. csIntegerMap must hold at
		// least nMaxColors values or the loop throws, and a negative count throws
		// NegativeArraySizeException.
		m_ColorMap = new Color[nMaxColors];

		// Loop down and initialize all the colors
		for (int nIndex = 0; nIndex < nMaxColors; nIndex++) {
			// Each int is read as packed RGB, with red in bits 16-23, green in bits 8-15 and blue
			// in bits 0-7, and alpha set opaque. For example, 0xFF8000 becomes red 255, green 128,
			// blue 0.
			m_ColorMap[nIndex] = new Color(csIntegerMap[nIndex]);
		}
	}

	@Override
	public Color[] getColorMap() {
		// Returns null until a map is set through one of the setColorMap overloads or copied in by
		// copyGenericAttributes.
		return m_ColorMap;
	}

	// [------------------------------------------------------------------------------------------------]

	private boolean m_IsUsingInvertedColorMap;

	@Override
	public boolean isUsingInvertedColorMap() {
		return m_IsUsingInvertedColorMap;
	}

	@Override
	public void setUsingInvertedColorMap(boolean invertedChecked) {
		this.m_IsUsingInvertedColorMap = invertedChecked;
	}

	// [------------------------------------------------------------------------------------------------]
	/**
	 * Color blending mode
	 */
	private PixelEncoder.ColorBlendingMode m_ColorBlendingMode;

	@Override
	public PixelEncoder.ColorBlendingMode getColorBlendingMode() {
		return m_ColorBlendingMode;
	}

	@Override
	public void setColorBlendingMode(PixelEncoder.ColorBlendingMode colorBlendingTechnique) {
		m_ColorBlendingMode = colorBlendingTechnique;
	}

	// [------------------------------------------------------------------------------------------------]
	/**
	 * Replicate the generic parameters forwarded up.
	 */
	public void copyGenericAttributes(GenericFileAttributesModel fromModel) {
		// Color blending mode is copied along with the other generic attributes.
		this.m_ColorBlendingMode = fromModel.m_ColorBlendingMode;
		// fromModel must not be null. Scalar and enum fields are assigned directly, while the
		// destination path and color map references are shared with fromModel rather than copied.
		this.m_PhotometricInterpretation = fromModel.m_PhotometricInterpretation;
		this.m_TransformPixelType = fromModel.m_TransformPixelType;
		this.TransformScalingMethod = fromModel.TransformScalingMethod;
		this.m_DestinationFilePath = fromModel.m_DestinationFilePath;
		this.m_ColorMap = fromModel.m_ColorMap;
		this.m_IsUsingInvertedColorMap = fromModel.m_IsUsingInvertedColorMap;

		// Replicate per channel arrays
		for (int nIndx = 0; nIndx < 15; nIndx++) {
			// The per-channel arrays are final, so their values are copied element by element.
			// This model keeps its own arrays, and later display changes on fromModel do not reach
			// it.
			m_DisplayMin[nIndx] = fromModel.m_DisplayMin[nIndx];
			m_DisplayMax[nIndx] = fromModel.m_DisplayMax[nIndx];
			m_DisplayGamma[nIndx] = fromModel.m_DisplayGamma[nIndx];
		}
	}

	// [------------------------------------------------------------------------------------------------]
}
