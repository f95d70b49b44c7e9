/*
 * Describes one thumbnail panel: its source image and size, a display-scaled copy with the color
 * map name and display range it was made with, and the panel's row, column, size, X/Y/Z position,
 * well id and channel mean. Two static helpers turn a 16-bit raster into a displayable image.
 * getColorModel builds an indexed color model that maps a display range onto 256 levels of a color
 * map or of grey, and caches only the last model it built. getRescaledThumbnail pairs such a model
 * with a raster. scaleEqual lets callers check whether the stored scaled copy already matches the
 * wanted map and range.
 */
package com.api.applications.boxer.data;

import com.api.tools.color.ColorMapModel;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.Serializable;

public class ThumbnailInfo implements Serializable
{	
	/* cache for rescaling: keep last color map and scaling limits */
	private static String m_LastColorMapName = "";
	/**
	 * The last color map name, display range and model form a single-entry cache shared by every
	 * instance; a request with other settings replaces it.
	 */
	private static int m_LastDisplayMin = 0;
	private static int m_LastDisplayMax = 0;
	private static ColorModel m_LastColorModel = null;

	private BufferedImage
		  m_Thumbnail			= null
		, m_ScaledThumbnail		= null
		;

	private String
		  m_ScaledColorMapName
		;

	private int
		  m_ScaledDisplayMin
		, m_ScaledDisplayMax
		;
	
	private int
	      m_ThumbnailWidth		= 0
	    , m_ThumbnailHeight		= 0
		;
	
	private double
		  m_channelMean         		= 0           
		;

	private int
		  m_row            		
		, m_column
		;

	private double
		  m_PanelWidth			= 0f
	    , m_PanelHeight			= 0f
	    , m_PositionX			= 0f
	    , m_PositionY			= 0f
	    , m_PositionZ			= 0f
		;

	private String
		  m_WellId	             = null
		;

	public ThumbnailInfo()
	{
	}

	public double getPositionX()
	{
		return m_PositionX;
	}

	public void setPositionX(double positionX)
	{
		m_PositionX = positionX;
	}

	public double getPositionY()
	{
		return m_PositionY;
	}

	public void setPositionY(double positionY)
	{
		m_PositionY = positionY;
	}

	public double getPositionZ()
	{
		return m_PositionZ;
	}

	public void setPositionZ(double positionZ)
	{
		m_PositionZ = positionZ;
	}

	public double getPanelWidth()
	{
		return m_PanelWidth;
	}

	public double getPanelHeight()
	{
		return m_PanelHeight;
	}

	public void setPanelWidth(double width)
	{
		m_PanelWidth = width;
	}

	public void setPanelHeight(double height)
	{
		m_PanelHeight = height;
	}

	public double getChannelMean()
	{
		return m_channelMean;
	}

	public void setChannelMean(double channelMean)
	{
		m_channelMean = channelMean;
	}

	public int getRow()
	{
		return m_row;
	}

	public void setRow(int row)
	{
		m_row = row;
	}

	public int getColumn()
	{
		return m_column;
	}

	public void setColumn(int column)
	{
		m_column = column;
	}

	public int getThumbnailWidth()
	{
		return m_ThumbnailWidth;
	}
	
	public int getThumbnailHeight()
	{
		return m_ThumbnailHeight;
	}
	
	public String getWellId()
	{
		return m_WellId;
	}

	public void setWellId(String wellId)
	{
		m_WellId = wellId;
	}

	public BufferedImage getThumbnail()
	{
		return m_Thumbnail;
	}

	public void setThumbnail(BufferedImage thumbnail)
	{
		// Width and height are read from the image, so a null thumbnail throws here, and the size
		// getters stay 0 until an image is set.
		m_ThumbnailWidth = thumbnail.getWidth();
		m_ThumbnailHeight = thumbnail.getHeight();
		m_Thumbnail = thumbnail;
	}

	public BufferedImage getScaledThumbnail()
	{
		return m_ScaledThumbnail;
	}

	/**
	 * The map name and range are stored with the scaled image so that scaleEqual can compare them
	 * later.
	 */
	public void setScaledThumbnail(BufferedImage scaledThumbnail, String scaledColorMapName, int scaledDisplayMin, int scaledDisplayMax)
	{
		m_ScaledThumbnail = scaledThumbnail;
		m_ScaledColorMapName = scaledColorMapName;
		m_ScaledDisplayMin = scaledDisplayMin;
		m_ScaledDisplayMax = scaledDisplayMax;
	}

	public boolean scaleEqual(String colorMapName, int displayMin, int displayMax)
	{
		// The stored map name is dereferenced here, so setScaledThumbnail must have been called
		// before this method.
		return
			   (m_ScaledColorMapName.equals(colorMapName))
			&& (m_ScaledDisplayMin == displayMin)
			&& (m_ScaledDisplayMax == displayMax)
			;
	}

    /**
     * Returns an indexed color model for 16-bit pixel values. The cache is keyed by map name, not
     * by the ColorMapModel object, and a null model is keyed as "null".
     */
    public static ColorModel getColorModel(ColorMapModel colorMapModel, int displayMin, int displayMax)
	{
    	/* is the required color model the last used one? */
    	String colorMapName = (colorMapModel == null) ? "null" : colorMapModel.getName();
    	if (
    		   (m_LastColorModel != null)
	    	&& (m_LastColorMapName.equals(colorMapName))
	    	 && (m_LastDisplayMin == displayMin)
	    	 && (m_LastDisplayMax == displayMax)
	    	)
    	{
	    	/* it is, return it */
    		return m_LastColorModel;
    	}
    	
    	/* it is not, make the required color model */
    	
		int NUM_24BIT_COLORS = 65535;	// highest 16-bit grey value
		int byteSize = 255;

		// scale maps the display range onto 0..255, and adder moves displayMin to 0 and adds 0.5
		// for rounding. For a range of 0..1000, the value 500 gives 500*0.255+0.5 = 128, and the
		// value 1000 gives 255.5, which truncates to 255.
		float scale = (255f) / (displayMax-displayMin);
		float adder = -scale * displayMin + 0.5f;

        int[] cmap = null;
        if (colorMapModel != null)
        {
            cmap = colorMapModel.getColorMap();
        }

		int[] rgb = new int[NUM_24BIT_COLORS + 2];

		for (int i=0; i<NUM_24BIT_COLORS + 2; i++)
		{
			// 16-bit: only applies the scaling at the index level
			int index = (int)(i * scale + adder);
			// Values below displayMin clamp to 0 and values above displayMax clamp to 255, so
			// every 16-bit value gets a color.
			if (index > byteSize) index = byteSize;
			   else if (index < 0) index = 0;
            if (colorMapModel != null)
			{
			    // The color map must hold at least 256 entries, because index can reach 255.
			    rgb[i] = cmap[index];
			}
			else
            {
			    // 24-bit (8-bit RGB) with greyscale 8-bit (256)
                rgb[i] = (index<<16) | (index<<8) | index;
			}
		}

		// memorise
		m_LastColorMapName = colorMapName;
		m_LastDisplayMin = displayMin;
		m_LastDisplayMax = displayMax;
		// 16 bits with 65536 entries cover every unsigned short value. The false argument means no
		// alpha, and -1 means no transparent pixel.
		m_LastColorModel = new IndexColorModel(16, NUM_24BIT_COLORS+1, rgb, 0, false, -1, DataBuffer.TYPE_USHORT);
		return m_LastColorModel;
	}
    
    public static BufferedImage getRescaledThumbnail(ColorModel cm, WritableRaster raster)
    {
    	BufferedImage thumbnailImage = null;
    	
    	
    	assert (cm != null);
    	
        try
        {
        	// The BufferedImage wraps the given raster rather than copying its pixels. If the
        	// raster does not fit the color model, the constructor throws; the exception is
        	// printed and null is returned. The assert above runs only when assertions are
        	// enabled.
        	thumbnailImage = new BufferedImage(cm, raster, false, null);
		}
        catch (Exception e)
        {
        	e.printStackTrace();
        }
		
        return thumbnailImage;
    }
}
