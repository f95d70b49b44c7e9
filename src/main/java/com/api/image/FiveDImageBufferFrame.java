/*
 * Pairs a BufferedImage with a FiveDImage, a z section and a timepoint, all held in plain mutable
 * fields. Both constructors route through setAttributes, so any field added there is set by each
 * of them.
 */
package com.api.image;

import java.awt.image.BufferedImage;

public class FiveDImageBufferFrame
{
    private BufferedImage m_BufferedImage;

    private FiveDImage m_5DImage;

    private int m_ZSection;

    private int m_TimePoint;


    public FiveDImageBufferFrame()
    {
        super();

        // The empty frame holds null references and -1 for z section and timepoint until
        // setAttributes is called.
        setAttributes(null, null, -1, -1);
    }


    public FiveDImageBufferFrame(BufferedImage p_BufferedImage,
                                 FiveDImage p_5DImage,
                                 int p_ZSection,
                                 int p_TimePoint)
    {
        super();

        setAttributes(p_BufferedImage, p_5DImage, p_ZSection, p_TimePoint);
    }


    public void setAttributes(BufferedImage p_BufferedImage,
                              FiveDImage p_5DImage,
                              int p_ZSection,
                              int p_TimePoint)
    {
        m_BufferedImage = p_BufferedImage;
        m_5DImage = p_5DImage;
        m_ZSection = p_ZSection;
        m_TimePoint = p_TimePoint;
    }


    public BufferedImage getBufferedImage()
    {
        return m_BufferedImage;
    }


    public void setBufferedImage(BufferedImage p_BufferedImage)
    {
        m_BufferedImage = p_BufferedImage;
    }


    public FiveDImage getFiveDImage()
    {
        return m_5DImage;
    }


    /**
     * Despite its get prefix, this overload stores the passed image in place of the current one.
     */
    public void getFiveDImage(FiveDImage p_5DImage)
    {
        m_5DImage = p_5DImage;
    }


    public int getZSection()
    {
        return m_ZSection;
    }


    public void setZSection(int p_ZSection)
    {
        m_ZSection = p_ZSection;
    }


    public int getTimePoint()
    {
        return m_TimePoint;
    }


    /**
     * Like the image overload above, this replaces the stored timepoint rather than returning it.
     */
    public void getTimePoint(int p_TimePoint)
    {
        m_TimePoint = p_TimePoint;
    }
}
