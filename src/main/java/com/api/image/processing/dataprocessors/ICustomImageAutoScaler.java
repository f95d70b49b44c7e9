package com.api.image.processing.dataprocessors;

import com.api.image.FiveDImage;

/**
 * All plugins that implement a custom image auto scaler must implement this
 * interface.   A custom image auto scaler provides a means for a plugin writer to
 * configure the display of image channel data.  This is not typically needed.
 */
public interface ICustomImageAutoScaler
{
	 /**
     * Get the image auto scaling minimum for the specified channel.
     * @param processed5DImage the processed 5D image.
     * @param channelIndex the channel index in the range of 0 to 14.
     * @return the image auto scaling minimum for the specified channel.
     */
    public float getScalingMin(FiveDImage processed5DImage, int channelIndex);
	
	 /**
     * Get the image auto scaling maximum for the specified channel.
     * @param processed5DImage the processed 5D image.
     * @param channelIndex the channel index in the range of 0 to 14.
     * @return the image auto scaling maximum for the specified channel.
     */
    public float getScalingMax(FiveDImage processed5DImage, int channelIndex);

    /**
     * Get the image auto scaling gamma for the specified channel.
     * @param processed5DImage the processed 5D image.
     * @param channelIndex the channel index in the range of 0 to 14.
     * @return the image auto scaling gamma for the specified channel.
     */
    public float getScalingGamma(FiveDImage processed5DImage, int channelIndex);

}
