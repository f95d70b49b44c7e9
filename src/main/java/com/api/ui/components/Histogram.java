package com.api.ui.components;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.geometry.Region5D;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDImage;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidPixelResultException;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Swing component that draws an intensity histogram for the current channel, z-section and time
 * point of a five-dimensional image, with optional axis values in margins around the plot.
 */
public class Histogram extends JComponent
{
	private static final Font SMALL_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M2);

	/** Width between tick mark and value for x-axis values. */
	private static final int TICKMARK_TO_VALUES_SPACING = 2;
	/** Spacing between the values and the bottom of the histogram. */
	private static final int BELOW_VALUES_SPACING = 5;

	private int m_Histogram[];
	/**
	 * Indexed [channel][z-section][time point]; the last level holds the bins, or null until that
	 * slice has been calculated.
	 */
	private int m_CachedHistogramValues[][][][];	// channel, z-section, time point
	private int m_CachedMaxValue[][][];				// channel, z-section, time point
	protected int m_ActiveChannel;
	/** Image being displayed */
	protected FiveDImage m_5DImage;

	protected int m_HistogramWidth;
	protected int m_HistogramHeight;

	protected int m_LeftXOffset;
	protected int m_RightXOffset;
	protected int m_TopYOffset;
	protected int m_BottomYOffset;

	private int m_FullWidth;
	private int m_FullHeight;

	private boolean m_DisplaySqrtValues;

	private long    m_MaxCountValue;

	private boolean m_RenderHistogram;

	// m_IsShowingXAxisValues: All actual x values are read from the img file.
	protected boolean m_IsShowingXAxisValues;
	// m_IsShowingYAxisValues: Shows the maximum bin count.
	protected boolean m_IsShowingYAxisValues;

	protected float m_MinImgInten;
	protected float m_MaxImgInten;

	private Color m_BackgroundColor;
	private Color m_BinColor;

	private Object m_UserObject;

	protected boolean m_Enabled;

	/** Data processor object. */
	private FiveDImageDataProcessor m_DataProcessor;

	private Font m_ValuesFont;

	protected int m_XOffset;
	protected int m_YOffset;
	protected float m_HistogramRangeMin;
	protected float m_HistogramRangeMax;
	private boolean m_IsAutoRangingHistogram;
	private int m_ValuesTickMarkSize;

	public Histogram()
	{
		// Default plot area of 256 by 100 pixels with no drawing offset.
		_init(256, 100, 0, 0);
	}

	public Histogram(int width, int height)
	{
		_init(width, height, 0, 0);
	}

	public Histogram(int width, int height, int xOffset, int yOffset)
	{
		_init(width, height, xOffset, yOffset);
	}

	private void _init(int width, int height, int xOffset, int yOffset)
	{
		// Runs before any image is known, so this clears the image and intensity range; the
		// channel is still 0 at this point.
		setDataProcessor(null);
		m_Enabled = true;
		m_MinImgInten = 0;
		m_MaxImgInten = 0;

		m_DisplaySqrtValues = true;

		m_MaxCountValue = 0;

		m_HistogramWidth = width;
		m_HistogramHeight = height;

		m_LeftXOffset = 0;
		m_BottomYOffset = 0;

		m_ValuesTickMarkSize = 7;

		m_RenderHistogram = true;

		m_ValuesFont = SMALL_FONT;
		setBackgroundColor(Color.blue);
		m_BinColor = Color.yellow;

		m_XOffset = xOffset;
		m_YOffset = yOffset;

		setShowingXAxisValues(false);
		setShowingYAxisValues(false);

		// Covers the full unsigned 16-bit range until an image supplies its own, since auto
		// ranging is switched on next.
		setHistogramRange(0, 65535);
		setAutoRangeToImageMinMax(true);

		// Sizes the component from the margins the two axis flags chose above.
		calculateSize();
	}

	public void setHistogramRange(float rangeMin, float rangeMax)
	{
		m_HistogramRangeMin = rangeMin;
		m_HistogramRangeMax = rangeMax;
		clearCachedHistogramValues();
	}

	public void setAutoRangeToImageMinMax(boolean isAutoRange)
	{
		m_IsAutoRangingHistogram = isAutoRange;
	}

	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		m_Enabled = enable;
	}

	/**
	 * A processor that is itself a FiveDImage is used directly; any other processor supplies its
	 * destination image. A new image reallocates the caches, discarding every histogram calculated
	 * so far.
	 */
	public void setDataProcessor(FiveDImageDataProcessor dataProcessor)
	{
		m_DataProcessor = dataProcessor;

		if (m_DataProcessor != null)
		{
			if (m_DataProcessor instanceof FiveDImage)
			{
				m_5DImage = (FiveDImage)m_DataProcessor;
			} else
			{
				m_5DImage = m_DataProcessor.getDestinationImage();
			}

			if (m_5DImage != null)
			{
				_allocateCachedArrays();

				// Range is read for the channel currently active, which may exceed the new image's
				// channel count until updateHistogram() resets it.
				m_MinImgInten = m_5DImage.getFileChannelMinValue(m_ActiveChannel);
				m_MaxImgInten = m_5DImage.getFileChannelMaxValue(m_ActiveChannel);

				if (m_IsAutoRangingHistogram)
				{
					m_HistogramRangeMin = m_MinImgInten;
					m_HistogramRangeMax = m_MaxImgInten;
				}
			} else
			{
				// No image to show
				m_5DImage = null;
				m_MinImgInten = 0;
				m_MaxImgInten = 0;
			}
		} else
		{
			// No image to show
			m_5DImage = null;
			m_MinImgInten = 0;
			m_MaxImgInten = 0;
		}
	}

	public FiveDImageDataProcessor getDataProcessor()
	{
		return m_DataProcessor;
	}

	/**
	 * Negative channels map to 0. With auto ranging on, the histogram range follows the channel's
	 * file min and max, and 0 to 0 when there is no image. Cached histograms are not cleared.
	 */
	public void setActiveChannel(int channel)
	{
		if (channel < 0)
		{
			// No channels, use global channel
			channel = 0;
		}

		m_ActiveChannel = channel;
		if (m_5DImage != null)
		{
			m_MinImgInten = m_5DImage.getFileChannelMinValue(m_ActiveChannel);
			m_MaxImgInten = m_5DImage.getFileChannelMaxValue(m_ActiveChannel);
		} else
		{
			m_MinImgInten = 0;
			m_MaxImgInten = 0;
		}

		if (m_IsAutoRangingHistogram)
		{
			m_HistogramRangeMin = m_MinImgInten;
			m_HistogramRangeMax = m_MaxImgInten;
		}
	}

	public int getActiveChannel()
	{
		return m_ActiveChannel;
	}

	protected void calculateSize()
	{
		calculateOffsets();

		// Full size is the plot area plus the axis margins; min, max and preferred size are all
		// pinned to it, so layouts cannot resize the component.
		m_FullWidth = m_HistogramWidth + m_LeftXOffset + m_RightXOffset;
		m_FullHeight = m_HistogramHeight + m_TopYOffset + m_BottomYOffset;

		Dimension dimension = new Dimension(m_FullWidth, m_FullHeight);
		setPreferredSize(dimension);
		setMaximumSize(dimension);
		setMinimumSize(dimension);

		validate();
	}

	/** Calculate the margins around the histogram that are needed to show the axis values. */
	protected void calculateOffsets()
	{
		if (m_IsShowingXAxisValues)
		{
			m_LeftXOffset = 0;
			m_RightXOffset = 50;
			m_TopYOffset = 0;
			// Room below the plot for the tick, the gap, one line of text and the bottom spacing;
			// the right margin leaves space for the max label drawn at the right edge.
			m_BottomYOffset = m_ValuesFont.getSize() + m_ValuesTickMarkSize +
				TICKMARK_TO_VALUES_SPACING + BELOW_VALUES_SPACING;
		} else
		{
			m_LeftXOffset = 0;
			m_RightXOffset = 0;
			m_TopYOffset = 0;
			m_BottomYOffset = 0;
		}

		if (m_IsShowingYAxisValues)
		{
			// Left margin holds the max bin count text drawn at x = 10.
			m_LeftXOffset += 50;
		}
	}

	public void setShowingXAxisValues(boolean show)
	{
		m_IsShowingXAxisValues = show;
		calculateSize();
	}

	public boolean isShowingXAxisValues()
	{
		return m_IsShowingXAxisValues;
	}

	public void setShowingYAxisValues(boolean show)
	{
		m_IsShowingYAxisValues = show;
		calculateSize();
	}

	public boolean isShowingYAxisValues()
	{
		return m_IsShowingYAxisValues;
	}

	/**
	 * Exceptions from the update are logged and not passed to the caller.
	 */
	public void setRenderingHistogram(boolean render, boolean update)
	{
		m_RenderHistogram = render;
		if (update)
		{
			try
			{
				updateHistogram();
			} catch (Exception excp)
			{
				Debug.warn(this, "setRenderHistogram() - Exception in rendering histogram.",
					excp);
			}
		}
	}

	public boolean isRenderingHistogram()
	{
		return m_RenderHistogram;
	}

	public void setBackgroundColor(Color color)
	{
		m_BackgroundColor = color;
	}

	public Color getBackgroundColor()
	{
		return m_BackgroundColor;
	}

	public void setBinColor(Color color)
	{
		m_BinColor = color;
	}

	public Color getBinColor()
	{
		return m_BinColor;
	}

	/** User defined object associated with the histogram. It is not used by the histogram.
	
		@param obj User defined object.
	*/
	public void setUserObject(Object obj)
	{
		m_UserObject = obj;
	}

	/** Return the user defined object.
	
		@return Object
	*/
	public Object getUserObject()
	{
		return m_UserObject;
	}

	/**
	 * Cached bins were scaled with the old mode, so they are dropped before recalculating.
	 */
	public void setDisplayingSquareRootValues(boolean display) throws IOException, FailedToAllocateMemoryException,
		ErrorProcessingFileException
	{
		if (display != m_DisplaySqrtValues)
		{
			m_DisplaySqrtValues = display;
			clearCachedHistogramValues();

			updateHistogram();
		}
	}

	public boolean isDisplayingSqrtValues()
	{
		return m_DisplaySqrtValues;
	}

	/** Clear any values in the cached histogram values. */
	public void clearCachedHistogramValues()
	{
		if (m_5DImage != null)
		{
			_allocateCachedArrays();
		} else
		{
			m_CachedHistogramValues = null;
			m_CachedMaxValue = null;
		}
	}

	/**
	 * Sizes come from the image at call time; a later change to its dimensions needs another call,
	 * or cache indexing can go out of bounds.
	 */
	private void _allocateCachedArrays()
	{
		if (m_5DImage != null)
		{
			int zSections = m_5DImage.getNumZSections();
			int timePoints = m_5DImage.getNumTimePoints();
			int channels = m_5DImage.getNumChannels();

			m_CachedHistogramValues = new int[channels][zSections][timePoints][];
			m_CachedMaxValue = new int[channels][zSections][timePoints];
		}
	}

	/** Update the histogram based on the current z-section, time point and channel. Calculated
		histograms are cached per channel, z-section and time point. Errors while calculating
		are logged and leave no histogram to draw.
	*/
	public void updateHistogram()
	{
		if (m_RenderHistogram)
		{
			if (m_5DImage != null)
			{
				if (m_ActiveChannel >= 0)
				{
					int z = m_5DImage.getCurrentZSection();
					int t = m_5DImage.getCurrentTimePoint();

					// A channel past the image's count falls back to channel 0, refreshing the
					// intensity range.
					if (m_ActiveChannel >= m_5DImage.getNumChannels())
					{
						setActiveChannel(0);
					}

					int channelNum = m_ActiveChannel;

					// Calculated once per slice; later calls reuse the cached bins and max count
					// until the cache is cleared.
					if (m_CachedHistogramValues[channelNum][z][t] == null)
					{
						int[] bins;

						try
						{
							// One entry per pixel of width, as paintComponent() reads
							// m_HistogramWidth entries.
							bins = new int[m_HistogramWidth];
							int tempMaxCount = _createScaledHistogram(channelNum, z, t, m_HistogramWidth, m_HistogramHeight, bins, m_DisplaySqrtValues);

							m_CachedHistogramValues[channelNum][z][t] = bins;
							m_CachedMaxValue[channelNum][z][t] = tempMaxCount;

							m_Histogram = bins;
							m_MaxCountValue = tempMaxCount;
						} catch (Exception excp)
						{
							m_Histogram = null;
							m_MaxCountValue = 0;

							Debug.warn(this, "Exception in updateHistogram() calculating the histogram.");
						}
					} else
					{
						m_Histogram = m_CachedHistogramValues[channelNum][z][t];
						m_MaxCountValue = m_CachedMaxValue[channelNum][z][t];
					}
				}
			}
		}

		repaint();
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(m_FullWidth, m_FullHeight);
	}

	//-------------------------------------------------------------------------------
	/** Calculate the scaled histogram of the data processor's destination data. Short, unsigned
		short and float data are supported; other types leave the bins empty.
	
		@param channelNum Channel of the data.
		@param zSection Z-section of the data.
		@param timePoint Time point of the data.
		@param width Width of the histogram in pixels.
		@param height Height of the histogram in pixels, used to scale the bins.
		@param bins Array to store the scaled values, one per pixel of the width.
		@param doSQRT Scale the square root of the bin counts instead of the counts.
		@return int The max bin count of the histogram before scaling
		@throws IOException Error reading the data.
	*/
	private int _createScaledHistogram(int channelNum, int zSection, int timePoint, int width, int height, int bins[],
		boolean doSQRT) throws IOException, FailedToAllocateMemoryException, ErrorProcessingFileException, InvalidPixelResultException
	{
		int max = 0;

		if (m_RenderHistogram && (m_DataProcessor != null))
		{
			int minVal = (int)m_HistogramRangeMin;
			int maxVal = (int)m_HistogramRangeMax;

			// calculate increments to space out data values to width in bins
			int startValue = 0;
			int endValue = maxVal - minVal;
			int BYTES_PER_DATA_PIXEL = 4;
			int PIXELS_BETWEEN_DATA_POINTS = 16;

			// Each bin covers 4 pixels, e.g. a width of 256 gives 64 bins.
			int numBins = width / BYTES_PER_DATA_PIXEL;

			Object dataArray;
			int type = m_DataProcessor.getActiveDestinationDataType();
			int byteSize = m_DataProcessor.getActiveDestinationDataTypeByteSize();
			InterfaceByteArrayIO memOps = m_5DImage.getByteArrayIOObject();

			// Only every 16th pixel is sampled, stepping over the byte array by 16 * byteSize
			// bytes.
			int inc = PIXELS_BETWEEN_DATA_POINTS * byteSize;
			Region5D r5d = new Region5D(channelNum, zSection, timePoint, 0, m_DataProcessor.getActiveDestinationNumDataRows()-1);

			int endByte = m_DataProcessor.getActiveDestinationNumDataColumns() * m_DataProcessor.getActiveDestinationNumDataRows();
			endByte *= byteSize;

			// Values per bin, at least 1. With range 0 to 65535 and 64 bins this is 1023, so value
			// 65535 gives index 64 and is clamped into the last bin.
			int binRange = (endValue - startValue) / numBins;
			if (binRange < 1)
			{
				binRange = 1;
			}
			int binIndex;
			int binVal;
			byte dayta[];
			for (int i = 0; i < numBins; i++)
			{
				bins[i] = 0;
			}

			dayta = new byte[m_DataProcessor.getActiveDestinationNumDataColumns() * m_DataProcessor.getActiveDestinationNumDataRows()
				* byteSize];

			m_DataProcessor.getDataAtDomain(r5d, dayta);

			switch (type)
			{
				case DataProcessor.DATATYPE_USHORT :
					// unsigned short data
					for (int y = 0; y < endByte; y += inc)
					{
						binVal = memOps.readUShort(y, dayta);
						// Values outside the range are clamped into the first or last bin, so
						// those bins collect everything outside it.
						binIndex = (binVal - minVal) / binRange;

						if (binIndex < 0)
						{
							binIndex = 0;
						} else if (binIndex >= numBins)
						{
							binIndex = numBins - 1;
						}

						bins[binIndex]++;
					}
					break;
				case DataProcessor.DATATYPE_SSHORT :
					// short data
					for (int y = 0; y < endByte; y += inc)
					{
						binVal = memOps.readShort(y, dayta);
						binIndex = (binVal - minVal) / binRange;

						if (binIndex < 0)
						{
							binIndex = 0;
						} else if (binIndex >= numBins)
						{
							binIndex = numBins - 1;
						}

						bins[binIndex]++;
					}
					break;
				case DataProcessor.DATATYPE_FLOAT :
					// float data
					for (int y = 0; y < endByte; y += inc)
					{
						binIndex = (int)(memOps.readFloat(y, dayta) - minVal) / binRange;

						if (binIndex < 0)
						{
							binIndex = 0;
						} else if (binIndex >= numBins)
						{
							binIndex = numBins - 1;
						}

						bins[binIndex]++;
					}
					break;
				default :
					// Not supported, so just leave it with NOthing in the array.
			}

			dataArray = null;

			// First find the max value, then calculate the bin data
			max = 0;
			for (int i = 0; i < numBins; i++)
			{
				if (max < bins[i])
				{
					max = bins[i];
				}
			}

			if (doSQRT)
			{
				// Scales so the fullest bin reaches the full height; e.g. max 400 and height 100
				// gives mult 5, so a count of 100 draws 50 pixels high.
				float mult = (float)(height / Math.sqrt(max));
				for (int i = 0; i < numBins; i++)
				{
					bins[i] = (int)(mult * Math.sqrt(bins[i]));
				}
			} else
			{
				// round the height so we completely fill the space
				// This could result in round off errors.
				float mult = (float)height / max;
				for (int i = 0; i < numBins; i++)
				{
					bins[i] = (int)(bins[i] * mult);
				}
			}

			// Spread each bin over BYTES_PER_DATA_PIXEL pixels of the width
			int index;
			// Runs from the last bin down so bin i is read before its slot is overwritten by the
			// spread of a lower bin; bin 0 spreads over itself last.
			for (int i = numBins - 1; i > -1; i--)
			{
				index = i * BYTES_PER_DATA_PIXEL;
				for (int j = 0; j < BYTES_PER_DATA_PIXEL; j++)
				{
					bins[index + j] = bins[i];
				}
			}
		} // end if(m_RenderHistogram)
		else
		{
			Debug.warn(this, "_createScaledHistogram() - Cannot calculate histogram because of invalid object attributes. Render Histogram:" + m_RenderHistogram + " Data Processor:" + m_DataProcessor);
		}

		return (max);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Plot area starts past the caller's offset and the top and left margins; bars grow up
		// from yEnd.
		int yStart = m_YOffset + m_TopYOffset;
		int yEnd = m_HistogramHeight + yStart;
		int xStart = m_LeftXOffset + m_XOffset;
		int valueTextSize = m_ValuesFont.getSize();

		if (isOpaque())
		{
			// Draw the background color for the drawing region
			g.setColor(getBackground());
			g.fillRect(0, 0, m_FullWidth, m_FullHeight);
		}

		if (m_Enabled)
		{
			g.setColor(m_BackgroundColor);
		} else
		{
			g.setColor(Color.gray);
		}
		g.fillRect(xStart, yStart, m_HistogramWidth, m_HistogramHeight);

		if ((m_5DImage != null) && m_Enabled)
		{
			if (m_RenderHistogram)
			{
				if (m_Histogram != null)
				{
					g.setColor(m_BinColor);
					for (int i = 0; i < m_HistogramWidth; i++)
					{
						g.drawLine(i + xStart, yEnd, i + xStart, yEnd - m_Histogram[i]);
					}
				}
			}

			if (m_IsShowingXAxisValues)
			{
				g.setColor(Color.black);
				g.setFont(m_ValuesFont);

				// Draw the x-axis with tick marks and values
				int minLineXStart = xStart;
				int minLineXEnd = xStart;
				int minLineYStart = yEnd;
				int minLineYEnd = yEnd + m_ValuesTickMarkSize;
				int maxLineXStart = xStart + m_HistogramWidth;
				int maxLineXEnd = xStart + m_HistogramWidth;
				int maxLineYStart = yEnd;
				int maxLineYEnd = yEnd + m_ValuesTickMarkSize;
				int midLineXStart = xStart + m_HistogramWidth / 2;
				int midLineXEnd = xStart + m_HistogramWidth / 2;
				int midLineYStart = yEnd;
				int midLineYEnd = yEnd + m_ValuesTickMarkSize;
				int quarterLineXStart = xStart + m_HistogramWidth / 4;
				int quarterLineXEnd = xStart + m_HistogramWidth / 4;
				int quarterLineYStart = yEnd;
				int quarterLineYEnd = yEnd + m_ValuesTickMarkSize;
				int threeQuarterLineXStart = xStart + 3 * (m_HistogramWidth / 4);
				int threeQuarterLineXEnd = xStart + 3 * (m_HistogramWidth / 4);
				int threeQuarterLineYStart = yEnd;
				int threeQuarterLineYEnd = yEnd + m_ValuesTickMarkSize;
				int minTextXStart = minLineXStart;
				int minTextYStart = minLineYEnd + valueTextSize + TICKMARK_TO_VALUES_SPACING;
				int midTextXStart = midLineXStart;
				int midTextYStart = midLineYEnd + valueTextSize + TICKMARK_TO_VALUES_SPACING;
				int quarterTextXStart = quarterLineXStart;
				int quarterTextYStart = quarterLineYEnd + valueTextSize + TICKMARK_TO_VALUES_SPACING;
				int threeQuarterTextXStart = threeQuarterLineXStart;
				int threeQuarterTextYStart = threeQuarterLineYEnd + valueTextSize + TICKMARK_TO_VALUES_SPACING;
				int maxTextXStart = maxLineXStart;
				int maxTextYStart = maxLineYEnd + valueTextSize + TICKMARK_TO_VALUES_SPACING;

				// Tick labels follow the image's channel intensity range, not the histogram range,
				// so they match the bins only while auto ranging is on.
				float quarterValue = m_MinImgInten + (m_MaxImgInten - m_MinImgInten) / 4;
				float midValue = m_MinImgInten + (m_MaxImgInten - m_MinImgInten) / 2;
				float threeQuarterValue = m_MinImgInten + (3 * ((m_MaxImgInten - m_MinImgInten) / 4));

				g.drawLine(minLineXStart, minLineYStart, maxLineXStart, maxLineYStart);

				// Draw min value
				g.drawLine(minLineXStart, minLineYStart, minLineXEnd, minLineYEnd);
				g.drawString(String.valueOf((int)m_MinImgInten), minTextXStart, minTextYStart);

				// Draw quarter value
				g.drawLine(quarterLineXStart, quarterLineYStart, quarterLineXEnd, quarterLineYEnd);
				g.drawString(String.valueOf((int)quarterValue), quarterTextXStart, quarterTextYStart);

				// Draw mid value
				g.drawLine(midLineXStart, midLineYStart, midLineXEnd, midLineYEnd);
				g.drawString(String.valueOf((int)midValue), midTextXStart, midTextYStart);

				// Draw 3/4 value
				g.drawLine(threeQuarterLineXStart, threeQuarterLineYStart, threeQuarterLineXEnd, threeQuarterLineYEnd);
				g.drawString(String.valueOf((int)threeQuarterValue), threeQuarterTextXStart, threeQuarterTextYStart);

				// Draw max value
				g.drawLine(maxLineXStart, maxLineYStart, maxLineXEnd, maxLineYEnd);
				g.drawString(String.valueOf((int)m_MaxImgInten), maxTextXStart, maxTextYStart);
			}

			if (m_IsShowingYAxisValues)
			{
				g.setColor(Color.black);
				g.setFont(m_ValuesFont);
				// Draw y-axis values
				int leftTextXStart = 10;
				int leftTextYStart = yStart + valueTextSize;
				// Shows the unscaled max bin count, even when bars use square-root scaling.
				g.drawString(String.valueOf(m_MaxCountValue), leftTextXStart, leftTextYStart);
			}
		}
	}
}
