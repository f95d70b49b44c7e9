package com.api.image.processing.dataprocessors;

import com.api.image.FiveDImage;

public class MultiplicationProcessingAttributes extends DataProcessingAttributes {
//-----------------------------------------------------------------------------
// Public Types

	public enum MultiplicationFuncMode {
	MULTI_MODE_NONE,		/* No multiplication selected */
	MULTI_MODE_CONSTANT,	/* Multiplication by a set of per-channel constants */
	MULTI_MODE_IMAGE,		/* Multiply by an image */
	MULTI_MODE_CHANNEL,		/* Multiply one channel by another */
	MULTI_MODE_TIMEPOINT	/* Multiply one time point by another */
	}

//-----------------------------------------------------------------------------
// Private Data

	private float[] m_MultiplicationConstant;
	private FiveDImage m_MultiplicationImage;
	private MultiplicationFuncMode m_MultiplicationMode;
	private int m_MultiplyToChannel;
	private int m_MultiplyThisChannel;

//-----------------------------------------------------------------------------
// Public Methods

	/**
	 * Defines default class constructor.
	 */
	public MultiplicationProcessingAttributes() {
		clear();
	}

	/**
	* Clears all class values.
	*/
	@Override
	public void clear() {
		// The constant table always holds 15 entries, one per channel slot; NaN marks a channel
		// with no constant, so setters and comparisons loop over all 15 regardless of how many
		// were supplied.
		m_MultiplicationConstant = new float[15];
		for (int channel = 0; channel < 15; channel++) {
			m_MultiplicationConstant[channel]= Float.NaN;
		}
		m_MultiplicationMode = MultiplicationFuncMode.MULTI_MODE_NONE;
		m_MultiplicationImage = null;
		m_MultiplyToChannel = -1;
		m_MultiplyThisChannel = -1;
	}

	/**
	 * Returns the Multiplication Mode.
	 *
	 * @return The Multiplication Mode
	 */
	public MultiplicationFuncMode getMultiplicationMode() {
		return m_MultiplicationMode;
	}

	/**
	 * Sets the Multiplication Mode.
	 *
	 * @param multiplicationMode The Multiplication Mode to set
	 */
	public void setMultiplicationMode(MultiplicationFuncMode multiplicationMode) {
		m_MultiplicationMode = multiplicationMode;
	}

	/**
	 * Returns the Multiplication Image.
	 *
	 * @return The Multiplication Image
	 */
	public FiveDImage getMultiplicationImage() {
		return m_MultiplicationImage;
	}

	/**
	 * Sets the Multiplication Image.
	 *
	 * @param multiplicationImage The Multiplication Image to set
	 */
	public void setMultiplicationImage( FiveDImage multiplicationImage) {
		m_MultiplicationImage = multiplicationImage;
	}

	/**
	 * Returns the ChannelA that Channel B is multiplied to.
	 *
	 * @return The ChannelA that Channel B is multiplied to.
	 */
	public int getMultiplyToChannel() {
		return m_MultiplyToChannel;
	}

	/**
	 * Returns the ChannelB that is multiplied by ChannelA.
	 *
	 * @return The ChannelB that is multiplied by ChannelA.
	 */
	public int getMultiplyThisChannel() {
		return m_MultiplyThisChannel;
	}

	/**
	 * Sets the Multiplication Constants. Channels without a provided constant are reset to NaN.
	 *
	 * @param multiplicationConstants The MultiplicationConstants applied to channels.
	 */
	public void setMultiplicationConstants(float[] multiplicationConstants) {
		// Only the first min(15, input length) values are copied; extra input values are ignored
		// and missing ones stay NaN, e.g. a 3-value array sets channels 0 to 2 and leaves 3 to 14
		// as NaN.
		int min = Math.min(m_MultiplicationConstant.length, multiplicationConstants.length);
		for (int channel = 0; channel < 15; channel++) {
			m_MultiplicationConstant[channel]= Float.NaN;
		}
		for (int channel = 0; channel < min; channel++) {
			m_MultiplicationConstant[channel] = multiplicationConstants[channel];
		}
	}

	/**
	 * Sets the Multiplication Channels. Defines the channel B that is multiplied to channel A.
	 *
	 * @param newMultiplyThisChannel The Channel B that is to be multiplied by Channel A
	 * @param newMultiplyToChannel The Channel A that channel B is to be multiplied by
	 */
	public void setMultiplicationChannels(int newMultiplyThisChannel, int newMultiplyToChannel) {
		m_MultiplyThisChannel = newMultiplyThisChannel;
		m_MultiplyToChannel = newMultiplyToChannel;
	}

	/**
	 * Returns the Multiplication Constants.
	 *
	 * @return The Multiplication Constants applied to channels
	 */
	public float[] getMultiplicationConstants() {
		// Returns the internal array itself, so a caller writing into it changes these attributes
		// directly.
		return m_MultiplicationConstant;
	}

	/**
	 * Performs equality check on provided processing attributes.
	 * @param dataProcessingAttributes Data processing attributes to use for equality check.
	 * @return True if provided attributes are equal. False is returned otherwise.
	 */
	@Override
	public boolean isEqual( DataProcessingAttributes dataProcessingAttributes) {
		boolean isEqual = false;

		if ( dataProcessingAttributes instanceof MultiplicationProcessingAttributes ) {
			MultiplicationProcessingAttributes cropAttributes = (MultiplicationProcessingAttributes)dataProcessingAttributes;
			MultiplicationFuncMode multiplicationMode = getMultiplicationMode();
			if (multiplicationMode==cropAttributes.getMultiplicationMode()) {
				// MULTI_MODE_IMAGE and MULTI_MODE_TIMEPOINT have no case here, so two attributes
				// in either mode never compare equal even when every field matches.
				switch (multiplicationMode) {
				case MULTI_MODE_CHANNEL:
					if ((getMultiplyToChannel() == cropAttributes.getMultiplyToChannel()) &&
							(getMultiplyThisChannel() == cropAttributes.getMultiplyThisChannel()))  {
						isEqual = true;
					}
					break;
				case MULTI_MODE_CONSTANT:
					isEqual = true;
					float[] multiConstants = getMultiplicationConstants();
					float[] cropMultiConstants = cropAttributes.getMultiplicationConstants();
					for (int channel = 0; channel<15; channel++ ) {
						// Float != treats NaN as unequal to NaN, so unset channels (NaN in both
						// tables) are treated as matching explicitly.
						if (multiConstants[channel] != cropMultiConstants[channel] &&
								!(Float.isNaN(multiConstants[channel]) && Float.isNaN(cropMultiConstants[channel]))) {
							isEqual = false;
							break;
						}
					}
					break;
				case MULTI_MODE_NONE:
					isEqual = true;
					break;
				}
			}
		}

		return isEqual;
	}

	/**
	 * Only channel and constant modes can report ready; MULTI_MODE_NONE and every unlisted mode
	 * return false.
	 */
	@Override
	public boolean isConfiguredForProcessing() {
		boolean isConfiguredForProcessing = false;

		MultiplicationFuncMode multiplicationMode = getMultiplicationMode();
		switch (multiplicationMode) {
		case MULTI_MODE_CHANNEL:
			if ((getMultiplyToChannel() != -1) &&
				(getMultiplyThisChannel()!=-1)) {
				isConfiguredForProcessing = true;
			}
			break;
		case MULTI_MODE_CONSTANT:
			float[] multiConstants = getMultiplicationConstants();
			for (int channel = 0; channel<15; channel++ ) {
				// A constant of 0 or 1 alone does not count as configured; at least one channel
				// needs a set value other than those, e.g. {1, 1, 2.5} is configured but {1, 0,
				// NaN} is not.
				if (!Float.isNaN(multiConstants[channel]) && (multiConstants[channel] != 0.0f && multiConstants[channel] != 1.0f)) {
					isConfiguredForProcessing = true;
					break;
				}
			}
			break;
		case MULTI_MODE_NONE:
			break;
		}

		return isConfiguredForProcessing;
	}

	public void copySettings(DataProcessingAttributes dataProcessingAttributes) {
		if ( dataProcessingAttributes instanceof MultiplicationProcessingAttributes ) {
			MultiplicationProcessingAttributes multplicationAttributes = (MultiplicationProcessingAttributes)dataProcessingAttributes;
			m_MultiplicationMode = multplicationAttributes.getMultiplicationMode();
			// The image reference is shared with the source attributes, while the constants are
			// copied value by value into this object's own array.
			m_MultiplicationImage = multplicationAttributes.getMultiplicationImage();
			m_MultiplyToChannel = multplicationAttributes.getMultiplyToChannel();
			m_MultiplyThisChannel = multplicationAttributes.getMultiplyThisChannel();
			float[] multiConstants = multplicationAttributes.getMultiplicationConstants();
			for (int channel = 0; channel<15; channel++ ) {
				m_MultiplicationConstant[channel] = multiConstants[channel];
			}
		}
	}
}
