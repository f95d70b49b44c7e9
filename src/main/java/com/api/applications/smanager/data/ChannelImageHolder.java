/*
 * Collects one channel's panels. The caller fills the float array from getPanelDataBuffer with one
 * panel's values in 0 to 65535. It then calls processThumbnailImage or
 * processThumbnailAndPanelImage, which build a THUMBNAIL_WIDTH thumbnail tagged with the panel
 * position and add the panel's min, max and mean to running sums. getPanelImage contrast-stretches
 * the same array without recording anything. clean() resets the list and sums but keeps the
 * buffers for reuse.
 */
package com.api.applications.smanager.data;

import com.api.image.ImageUtil;

import java.util.Vector;

import javax.media.jai.PlanarImage;

public class ChannelImageHolder
{
	public final static float m_MaxTwoByteValue = 65535.0f;
	public final static int THUMBNAIL_WIDTH = 128;

	private int m_ChannelIndex = -1;
	private float[] m_PanelDataBuffer = null;
	private byte[] m_ByteBuffer = null;
	private short[] m_UShortBuffer = null;
	private int m_PanelWidthInPixel = -1;
	private int m_PanelHeightInPixel = -1;
	private int m_TotalPanelCount = 0;
	private double m_TotalMin = 0.0;
	private double m_TotalMax = 0.0;
	private double m_TotalMean = 0.0;
	private Vector<ThumbnailInfo> m_ThumbnailInfoList = null;

	public ChannelImageHolder(int channelIndex)
	{
		m_ChannelIndex = channelIndex;
		m_ThumbnailInfoList = new Vector<ThumbnailInfo>();
	}

	public int getChannelIndex()
	{
		return m_ChannelIndex;
	}

	public float[] getPanelDataBuffer(int panelWidthInPixel, int panelHeightInPixel)
	{
		// The array is reused while the size is unchanged, so old data stays unless overwritten. A
		// new size allocates a zeroed array and records the dimensions the process methods rely
		// on.
		if (m_PanelDataBuffer == null || m_PanelWidthInPixel != panelWidthInPixel || m_PanelHeightInPixel != panelHeightInPixel)
		{
			int bufSize = panelWidthInPixel * panelHeightInPixel;
			m_PanelDataBuffer = new float[bufSize];
			m_PanelWidthInPixel = panelWidthInPixel;
			m_PanelHeightInPixel = panelHeightInPixel;
		}

		return m_PanelDataBuffer;
	}

	public void processThumbnailImage(PanelImageInfo panelImageInfo)
	{
		try
		{
			// Needs a prior getPanelDataBuffer call. Otherwise the null data buffer throws, the
			// exception is printed and nothing is recorded.
			int bufSize = m_PanelWidthInPixel * m_PanelHeightInPixel;
			byte[] byteBuf = _getByteBuffer(bufSize);
			// scale data to byte
			for (int i = 0; i < bufSize; i++)
			{
				// Maps 0..65535 onto 0..255, so 32768 gives 127. Values are not clamped: 70000
				// gives 272, which wraps to 16 in the byte cast.
				byteBuf[i] = (byte)(255 * m_PanelDataBuffer[i] / m_MaxTwoByteValue);
			}
			PlanarImage byteImage = ImageUtil.createByteTypeImage(byteBuf, m_PanelWidthInPixel, m_PanelHeightInPixel);
			PlanarImage scaledImage = ImageUtil.scaleTo(byteImage, THUMBNAIL_WIDTH);

			// store the panel info
			ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
			thumbnailInfo.setPositionX(panelImageInfo.getPositionX());
			thumbnailInfo.setPositionY(panelImageInfo.getPositionY());
			thumbnailInfo.setPositionZ(panelImageInfo.getPositionZ());
			thumbnailInfo.setThumbnail(scaledImage);

			// add the thumbnailinfo to the list
			m_ThumbnailInfoList.addElement(thumbnailInfo);

			m_TotalPanelCount += 1;
			m_TotalMin += panelImageInfo.getMin();
			m_TotalMax += panelImageInfo.getMax();
			m_TotalMean += panelImageInfo.getMean();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public PlanarImage processThumbnailAndPanelImage(PanelImageInfo panelImageInfo, int min, int max)
	{
		int lowerValue = 0;
		int upperValue = 0;
		// Reversed bounds are swapped, so (3000, 1000) acts like (1000, 3000).
		if (max > min)
		{
			lowerValue = min;
			upperValue = max;
		}
		else
		{
			lowerValue = max;
			upperValue = min;
		}
		// calculate contrast scale
		float scale = 0;
		float offset = 0;
		// With equal bounds the scale is 0, so every pixel becomes 0 when the bound is 0 and 65535
		// otherwise.
		if (lowerValue == upperValue)
		{
			scale = 0;
			offset = lowerValue == 0 ? 0 : m_MaxTwoByteValue;
		}
		else
		{
			// Maps lower to 0 and upper to 65535. With 1000..3000 the scale is 32.7675 and the
			// offset -32767.5, so a pixel of 2000 becomes 32767.
			scale = m_MaxTwoByteValue / (upperValue - lowerValue);
			offset = -scale * lowerValue;
		}

		PlanarImage twoByteImage = null;
		try
		{
			int bufSize = m_PanelWidthInPixel * m_PanelHeightInPixel;
			byte[] byteBuf = _getByteBuffer(bufSize);
			short[] shortBuf = _getUShortBuffer(bufSize);

			float val = 0;
			// process planar image
			for (int i = 0; i < bufSize; i++)
			{
				// scale thumbnail data
				byteBuf[i] = (byte)(255 * m_PanelDataBuffer[i] / m_MaxTwoByteValue);
				// set new min and max
				val = m_PanelDataBuffer[i] * scale + offset;
				// set max
				if (val > m_MaxTwoByteValue)
				{
					val = m_MaxTwoByteValue;
				}
				// set min
				if (val < 0)
				{
					val = 0;
				}
				
				// After clamping, the float narrows through int to short, so 65535 is stored as
				// -1, the same bits read unsigned.
				shortBuf[i] = (short) val;
			}

			// create the panel_image and thumbnail
			PlanarImage byteImage = ImageUtil.createByteTypeImage(byteBuf, m_PanelWidthInPixel, m_PanelHeightInPixel);
			PlanarImage scaledImage = ImageUtil.scaleTo(byteImage, THUMBNAIL_WIDTH);

			// create the thumbnial info
			ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
			thumbnailInfo.setPositionX(panelImageInfo.getPositionX());
			thumbnailInfo.setPositionY(panelImageInfo.getPositionY());
			thumbnailInfo.setPositionZ(panelImageInfo.getPositionZ());
			thumbnailInfo.setThumbnail(scaledImage);

			m_ThumbnailInfoList.addElement(thumbnailInfo);

			m_TotalPanelCount += 1;
			m_TotalMin += panelImageInfo.getMin();
			m_TotalMax += panelImageInfo.getMax();
			m_TotalMean += panelImageInfo.getMean();

			// create the two byte image & return
			twoByteImage = ImageUtil.createTwoByteUShortImage(shortBuf, m_PanelWidthInPixel,
						m_PanelHeightInPixel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return twoByteImage;		
	}
	
	public PlanarImage getPanelImage(int min, int max)
	{
		int lowerValue = 0;
		int upperValue = 0;
		if (max > min)
		{
			lowerValue = min;
			upperValue = max;
		}
		else
		{
			lowerValue = max;
			upperValue = min;
		}
		// calculate contrast scale
		float scale = 0;
		float offset = 0;
		if (lowerValue == upperValue)
		{
			scale = 0;
			offset = lowerValue == 0 ? 0 : m_MaxTwoByteValue;
		}
		else
		{
			scale = m_MaxTwoByteValue / (upperValue - lowerValue);
			offset = -scale * lowerValue;
		}

		PlanarImage twoByteImage = null;
		try
		{
			int bufSize = m_PanelWidthInPixel * m_PanelHeightInPixel;
			// A fresh array is used on every call, and no thumbnail or statistics are recorded.
			short[] shortBuf = new short[bufSize];

			float val = 0;
			// process planar image
			for (int i = 0; i < bufSize; i++)
			{
				// set new min and max
				val = m_PanelDataBuffer[i] * scale + offset;
				// set max
				if (val > m_MaxTwoByteValue)
				{
					val = m_MaxTwoByteValue;
				}
				// set min
				if (val < 0)
				{
					val = 0;
				}
				
				shortBuf[i] = (short) val;
			}
			

			// create the two byte image & return
			twoByteImage = ImageUtil.createTwoByteUShortImage(shortBuf, m_PanelWidthInPixel,
						m_PanelHeightInPixel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return twoByteImage;		
	}
	
	/**
	 * Returns the internal Vector itself, so clean() also empties the list that callers hold.
	 */
	public Vector<ThumbnailInfo> getThumbnailInfoList()
	{
		return m_ThumbnailInfoList;
	}

	public void clean()
	{
		m_ThumbnailInfoList.removeAllElements();

		m_TotalPanelCount = 0;
		m_TotalMin = 0.0;
		m_TotalMax = 0.0;
		m_TotalMean = 0.0;
	}

	/**
	 * Averages the per-panel minima; for example, panels with minima 10 and 30 give 20. With no
	 * panels it returns 0.0 instead of dividing by zero.
	 */
	public double getChannelImageMin()
	{
		double min = 0.0;
		if (m_TotalPanelCount != 0)
		{
			min = m_TotalMin / m_TotalPanelCount;
		}
		return min;
	}

	public double getChannelImageMax()
	{
		double max = 0.0;
		if (m_TotalPanelCount != 0)
		{
			max = m_TotalMax / m_TotalPanelCount;
		}
		return max;
	}

	public double getChannelImageMean()
	{
		double mean = 0.0;
		if (m_TotalPanelCount != 0)
		{
			mean = m_TotalMean / m_TotalPanelCount;
		}
		return mean;
	}

	/**
	 * The scratch buffers are reallocated only when the pixel count changes, so panels of one size
	 * share them.
	 */
	private byte[] _getByteBuffer(int size)
	{
		if (m_ByteBuffer == null || m_ByteBuffer.length != size)
		{
			m_ByteBuffer = new byte[size];
		}

		return m_ByteBuffer;
	}
	
	private short[] _getUShortBuffer(int size)
	{
		if (m_UShortBuffer == null || m_UShortBuffer.length != size)
		{
			m_UShortBuffer = new short[size];
		}

		return m_UShortBuffer;
	}
}
