/*
 * Keeps one process-wide store of display min, max and gamma values for copying and pasting: a
 * single-channel slot and a multi-channel slot of up to 15 channels. getSharedInstance creates the
 * one instance on first use. Setters fill a slot and mark it set. Getters read without checking
 * the flags. The reset methods refill NaN and clear the flags, so callers test
 * isSingleChannelClipboardSet or isMultiChannelClipboardSet before trusting a read.
 */
package com.api.image.processing;

/**
* The singleton object for shared use between the DisplayScaling widget and the IImage
* object for copying and pasting between and within images
*/
public class DisplayScalingClipboardManager
{
	/**
	 * Fixed capacity of each per-channel array; setMultiChannelClipboardValues drops any channels
	 * beyond it.
	 */
	private	static final int	MAX_CHANNELS	= 15;	// Number of channels held on the clipboard

	private float	m_MinValue;
	private float 	m_MaxValue;
	private float 	m_GammaValue;	// Display min, max, & gamma values
	private float[] m_ChannelMinValues	= new float[MAX_CHANNELS];
	private float[] m_ChannelMaxValues	= new float[MAX_CHANNELS];
	private float[] m_ChannelGammaValues	= new float[MAX_CHANNELS];


	private	boolean						m_IsSingleChannelClipboardSet	= false;
	private	boolean						m_IsMultiChannelClipboardSet	= false;
	/**
	 * How many leading entries of the per-channel arrays hold copied values; 0 after a reset.
	 */
	private	int							m_NumMultiChannelsSet			= 0;
	private	static DisplayScalingClipboardManager	s_Instance				= null;

	// Constructor
	private DisplayScalingClipboardManager()
	{
		// Both slots start unset with NaN values, so a read before any copy returns NaN.
		resetSingleChannelValues();
		resetMultiChannelChannelValues();
	}

	/**
	* DisplayScalingClipboardManager::getSharedInstance()
	**/
	public static synchronized DisplayScalingClipboardManager getSharedInstance()
	{
		// The method is synchronized, so two first calls cannot each create an instance.
		if (s_Instance == null)
		{
			s_Instance = new DisplayScalingClipboardManager();
		}

		return s_Instance;
	}

	/**
	* DisplayScalingClipboardManager::getSingleChannelClipboardMin()
	**/
	public float getSingleChannelClipboardMin()
	{
		return m_MinValue;
	}

	/**
	* DisplayScalingClipboardManager::getSingleChannelClipboardMax()
	**/
	public float getSingleChannelClipboardMax()
	{
		return m_MaxValue;
	}

	/**
	* DisplayScalingClipboardManager::getSingleChannelClipboardGamma()
	**/
	public float getSingleChannelClipboardGamma()
	{
		return m_GammaValue;
	}

	/**
	* DisplayScalingClipboardManager::getMultiChannelClipboardMin()
	**/
	public float getMultiChannelClipboardMin(int channel)
	{
		// channel must be 0 to 14 or the array access throws; indices at or past
		// getNumMultiChannelsSet return NaN.
		return m_ChannelMinValues[channel];
	}

	/**
	* DisplayScalingClipboardManager::getMultiChannelClipboardMax()
	**/
	public float getMultiChannelClipboardMax(int channel)
	{
		return m_ChannelMaxValues[channel];
	}

	/**
	* DisplayScalingClipboardManager::getMultiChannelClipboardGamma()
	**/
	public float getMultiChannelClipboardGamma(int channel)
	{
		return m_ChannelGammaValues[channel];
	}

	/**
	 * DisplayScalingClipboardManager::setSingleChannelClipboardValues()
	 *
	 * @param minValue float
	 * @param maxValue float
	 * @param gammaValue float
	 */
	public void setSingleChannelClipboardValues(float minValue, float maxValue, float gammaValue)
	{
		m_MinValue			= minValue;
		m_MaxValue			= maxValue;
		m_GammaValue		= gammaValue;
		// The flag is set even when the stored values are NaN.
		m_IsSingleChannelClipboardSet	= true;
	}

	/**
	 * DisplayScalingClipboardManager::setMultiChannelClipboardValues()
	 *
	 * @param numChannels int
	 * @param minValues float[]
	 * @param maxValues float[]
 	 * @param gammaValues float[]
	 */
	public void setMultiChannelClipboardValues(int numChannels, float[] minValues, float[] maxValues, float[] gammaValues)
	{
		// Copying 20 channels stores only the first 15; each input array needs at least the
		// clamped count of entries.
		numChannels = Math.min(numChannels, MAX_CHANNELS);
		m_NumMultiChannelsSet = numChannels;

		for (int i=0; i<MAX_CHANNELS; i++)
		{
			if (i < numChannels)
			{
				m_ChannelMinValues[i]		= minValues[i];
				m_ChannelMaxValues[i]		= maxValues[i];
				m_ChannelGammaValues[i]		= gammaValues[i];
			}
			else
			{
				// Overwriting the tail with NaN stops an earlier, longer copy from showing
				// through. Copying 4 channels and then 2 leaves channels 2 and 3 as NaN.
				m_ChannelMinValues[i]		= Float.NaN;
				m_ChannelMaxValues[i]		= Float.NaN;
				m_ChannelGammaValues[i]	= Float.NaN;
			}
		}
		m_IsMultiChannelClipboardSet = true;
	}


	/**
	* DisplayScalingClipboardManager::isSingleChannelClipboardSet()
	**/
	public boolean isSingleChannelClipboardSet()
	{
		return m_IsSingleChannelClipboardSet;
	}

	/**
	 * DisplayScalingClipboardManager::isMultiChannelClipboardSet()
	 */
	public boolean isMultiChannelClipboardSet()
	{
		return m_IsMultiChannelClipboardSet;
	}


	/**
	 * DisplayScalingClipboardManager::getNumMultiChannelsSet()
	 */
	public int getNumMultiChannelsSet()
	{
		return m_NumMultiChannelsSet;
	}



	/**
	* DisplayScalingClipboardManager::resetSingleChannelValues()
	**/
	public void resetSingleChannelValues()
	{
		m_MinValue			= Float.NaN;
		m_MaxValue			= Float.NaN;
		m_GammaValue		= Float.NaN;
		m_IsSingleChannelClipboardSet	= false;
	}

	/**
	 * DisplayScalingClipboardManager::resetMultiChannelChannelValues()
	 */
	public void resetMultiChannelChannelValues()
	{
		// All 15 entries are cleared, not just the count last set.
		for (int i=0; i<MAX_CHANNELS; i++)
		{
			m_ChannelMinValues[i]		= Float.NaN;
			m_ChannelMaxValues[i]		= Float.NaN;
			m_ChannelGammaValues[i]	= Float.NaN;
		}
		m_IsMultiChannelClipboardSet = false;
		m_NumMultiChannelsSet = 0;
	}
}
