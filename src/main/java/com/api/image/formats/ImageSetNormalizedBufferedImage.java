package com.api.image.formats;

import java.awt.image.BufferedImage;

/**
 * ImageSetNormalizedBufferedImage, class to hold image as buffered image
 */
public class ImageSetNormalizedBufferedImage {
    /**
     * BufferedImage
     */
    public BufferedImage m_BufferedImage;
    /**
     * String containing full file path
     */
    public String m_Path;
    /**
     * Minimum and maximum values of stack
     */
    public int[] m_ImageSetMinMax;


    /**
     * ImageSetNormalizedBufferedImage constructor
     *
     * @param bufferedImage BufferedImage
     * @param path String containing full file path
     * @param imageSetMinMax Buffer for image set min/max
     */
    public ImageSetNormalizedBufferedImage(final BufferedImage bufferedImage,
                                         final String path,
                                         final int[] imageSetMinMax) {
        // All three references are stored as given, without copying, so the caller and this holder
        // share the image and the min/max array.
        m_BufferedImage = bufferedImage;
        m_Path = path;
        m_ImageSetMinMax = imageSetMinMax;
    }
}
