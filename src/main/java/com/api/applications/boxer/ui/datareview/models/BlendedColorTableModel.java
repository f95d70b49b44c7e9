package com.api.applications.boxer.ui.datareview.models;

import com.api.image.FiveDImage;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;

/**
 * Channel table of the blended colour display mode: per channel, whether it is shown, its label,
 * the red, green and blue parts of its colour and the colour itself. The rows, cells and editing
 * are those of {@link RGBColorTableModel}; only the columns and their filling differ.
 */
@SuppressWarnings("serial")
public class BlendedColorTableModel extends RGBColorTableModel
{
	public static final String RED_TITLE =             "   R";
	public static final String GREEN_TITLE =           "   G";
	public static final String BLUE_TITLE =            "   B";
	public static final String COLOR_TITLE =           "   Color";

	/**
	 * Columns 0 and 1 hold the enabled flag and the channel label, as the title order of the
	 * constructor shows.
	 */
	public static final int RED_COLUMN_INDEX = 2;
	public static final int GREEN_COLUMN_INDEX = 3;
	public static final int BLUE_COLUMN_INDEX = 4;
	public static final int COLOR_COLUMN_INDEX = 5;

	private final String[] m_Titles;
	private final Class[] m_ColumnClasses;

	public BlendedColorTableModel()
	{
		this(new String[] { CHANNEL_ENABLED_TITLE, CHANNEL_TITLE, RED_TITLE, GREEN_TITLE, BLUE_TITLE, COLOR_TITLE },
			new Class[] { Boolean.class, String.class, Integer.class, Integer.class, Integer.class, Color.class });
	}

	/**
	 * A channel table with other columns after the enabled and channel label columns.
	 */
	protected BlendedColorTableModel(String[] titles, Class[] columnClasses)
	{
		// Titles and classes are kept as given and must match in length and order; the column
		// count is taken from the titles alone.
		m_Titles = titles;
		m_ColumnClasses = columnClasses;
	}

	public int getColumnCount()
	{
		return m_Titles.length;
	}

	public String getColumnName(int col)
	{
		return m_Titles[col];
	}

	public Class getColumnClass(int col)
	{
		return m_ColumnClasses[col];
	}

	/**
	 * Rebuilds one row per channel from the canvas image; a missing canvas, missing image or zero
	 * channels yields a single placeholder row.
	 */
	public void updateFromImageCanvas(ImageCanvas canvas)
	{
		int len = 0;
		int cols = getColumnCount();
		Object newData[][] = null;

		if (canvas != null)
		{
			FiveDImage image = canvas.get5DImage();
			if (image != null)
			{
				len = image.getNumChannels();
				// Rows are sized to this model's column count, while the colour cells below need
				// at least six columns.
				newData = new Object[len][cols];
				for (int idx = 0; idx < len; idx++)
				{
					Color color = image.getAssignedChannelColor(idx);
					if (color == null)
					{
						// A channel without an assigned colour shows white, like the placeholder
						// row.
						color = Color.white;
					}
					newData[idx][CHANNEL_ENABLED_COLUMN_INDEX] = Boolean.valueOf(image.isChannelEnabled(idx));

					String label = image.getChannelLabel(idx);
					// Missing or empty labels show as "???" so the row always has text.
					newData[idx][WAVELENGTH_COLUMN_INDEX] = ((label == null) || (label.length() == 0)) ? "???" : label;

					newData[idx][RED_COLUMN_INDEX] = Integer.valueOf(color.getRed());
					newData[idx][GREEN_COLUMN_INDEX] = Integer.valueOf(color.getGreen());
					newData[idx][BLUE_COLUMN_INDEX] = Integer.valueOf(color.getBlue());
					newData[idx][COLOR_COLUMN_INDEX] = color;
				}
				// Set only when an image exists; an image with zero channels leaves an empty
				// array, which the placeholder below replaces.
				m_Data = newData;
			}
		}

		// Guarantees at least one row, so the table never appears empty.
		if (len == 0)
		{
			newData = new Object[1][cols];
			newData[0][CHANNEL_ENABLED_COLUMN_INDEX] = Boolean.FALSE;
			newData[0][WAVELENGTH_COLUMN_INDEX] = "???";
			// The placeholder colour is white, 255 in each part.
			newData[0][RED_COLUMN_INDEX] = Integer.valueOf(255);
			newData[0][GREEN_COLUMN_INDEX] = Integer.valueOf(255);
			newData[0][BLUE_COLUMN_INDEX] = Integer.valueOf(255);
			newData[0][COLOR_COLUMN_INDEX] = Color.white;
			m_Data = newData;
		}

		// Listeners are told in every case, the placeholder included.
		fireTableDataChanged();
	}
}
