/*
 * Keeps a panel thumbnail as raw unsigned bytes together with its size and X/Y/Z position.
 * setThumbnail takes the bytes from ImageUtil.retrieveInvertYDataFromByteImage. getThumbnail
 * rebuilds a PlanarImage on every call, and getRescaledThumbnail stretches a copy, leaving the
 * stored bytes unchanged.
 */
package com.api.applications.smanager.data;

import com.api.image.ImageUtil;

import javax.media.jai.PlanarImage;

public class ThumbnailInfo
{
	public final static float MAX_VALUE_FOR_UNSIGNED_ONE_BYTE_IMAGE = 255.0f;
	private byte[] m_ByteBuffer = null;
	private int m_ThumbnailWidth = 0;
	private int m_ThumbnailHeight = 0;
	private double m_PositionX = 0.0;
	private double m_PositionY = 0.0;
	private double m_PositionZ = 0.0;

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
	
	public int getThumbnailWidth()
	{
		return m_ThumbnailWidth;
	}
	
	public int getThumbnailHeight()
	{
		return m_ThumbnailHeight;
	}
	
	public PlanarImage getThumbnail()
	{
		PlanarImage ui = null;
		
		try 
		{
			ui = ImageUtil.createByteTypeImage(m_ByteBuffer, m_ThumbnailWidth, m_ThumbnailHeight);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ui;
	}
	
	public PlanarImage getRescaledThumbnail(int lower, int upper)
	{
		int lowerValue = lower;
		int upperValue = upper;
		// Equal bounds are widened by one, upward below 255 and downward at 255 or above, so the
		// divisor is never zero. A lower bound above the upper one is not swapped and gives a
		// negative scale.
		if (upper == lower)
		{
			if (upper < MAX_VALUE_FOR_UNSIGNED_ONE_BYTE_IMAGE)	
			{
				upperValue = upper + 1;
			}
			else
			{
				lowerValue = lower - 1;
			}
		}
		// Maps lower to 0 and upper to 255. With 50..100 the scale is 5.1 and the offset -255, so
		// a stored 75 becomes 127.
		float scale = MAX_VALUE_FOR_UNSIGNED_ONE_BYTE_IMAGE / (upperValue - lowerValue);
		float offset = -scale * lowerValue;		
		PlanarImage ui = null;
		
		try
		{
			// Before setThumbnail the buffer is null, so the exception is printed and null is
			// returned.
			byte[] byteBuf = new byte[m_ByteBuffer.length];
			// process planar image
			for (int i = 0; i < m_ByteBuffer.length; i ++)
			{
				int arrayValue = (int) ((m_ByteBuffer[i] & 0xFF) * scale + offset);
				// check upper bound
				if (arrayValue > 255)
				{
					arrayValue = 255;
				}
				// check lower bound
				else if (arrayValue < 0)
				{
					arrayValue = 0;
				}
				
				// cast value to byte.
				byteBuf[i] = (byte)(arrayValue & 0xFF);
			}
			// create a byte type image.
			ui = ImageUtil.createByteTypeImage(byteBuf, m_ThumbnailWidth, m_ThumbnailHeight);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ui;
	}
	
	public void setThumbnail(PlanarImage image)
	{
		m_ThumbnailWidth = image.getWidth();
		m_ThumbnailHeight = image.getHeight();
		// set the byte
		m_ByteBuffer = ImageUtil.retrieveInvertYDataFromByteImage(image);
	}

}
