package com.api.applications.boxer.ui.datareview.models;

import com.api.image.FiveDImage;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;

/**
 * Channel table of the blended colour display mode: per channel, whether it is shown, its label,
 * the red, green and blue parts of its colour and the colour itself.
 */
@SuppressWarnings("serial")
public class BlendedColorTableModel extends BaseTableModel
{
	public static final String CHANNEL_ENABLED_TITLE = " ";
	public static final String CHANNEL_TITLE =         "   Channel";
	public static final String RED_TITLE =             "   R";
	public static final String GREEN_TITLE =           "   G";
	public static final String BLUE_TITLE =            "   B";
	public static final String COLOR_TITLE =           "   Color";

	private final String[] TITLES =
	{
		CHANNEL_ENABLED_TITLE,
		CHANNEL_TITLE,
		RED_TITLE,
		GREEN_TITLE,
		BLUE_TITLE,
		COLOR_TITLE
	};

	public static final int CHANNEL_ENABLED_COLUMN_INDEX = 0;
	public static final int WAVELENGTH_COLUMN_INDEX = 1;
	public static final int RED_COLUMN_INDEX = 2;
	public static final int GREEN_COLUMN_INDEX = 3;
	public static final int BLUE_COLUMN_INDEX = 4;
	public static final int COLOR_COLUMN_INDEX = 5;

	private static final Class[] COLUMN_CLASSES =
	{
		Boolean.class,
		String.class,
		Integer.class,
		Integer.class,
		Integer.class,
		Color.class
	};

	public void copyFrom(BlendedColorTableModel other)
	{
		setData(other.getData());
	}

	public int getColumnCount()
	{
		return TITLES.length;
	}

	/**
	 * A model with no data yet reports zero rows instead of failing.
	 */
	public int getRowCount()
	{
		return (m_Data != null) ? m_Data.length : 0;
	}

	public String getColumnName(int col)
	{
		return TITLES[col];
	}

	public Object getValueAt(int row, int col)
	{
		return (m_Data != null) ? m_Data[row][col] : null;
	}

	public Class getColumnClass(int col)
	{
		return COLUMN_CLASSES[col];
	}

	/**
	 * Only the channel label column is read-only.
	 */
	public boolean isCellEditable(int row, int col)
	{
		return col != WAVELENGTH_COLUMN_INDEX;
	}

	public void setValueAt(Object value, int row, int col)
	{
		if (row >= 0 && col >= 0)
		{
			m_Data[row][col] = value;

			fireTableCellUpdated(row, col);
		}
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
				newData = new Object[len][cols];
				for (int idx = 0; idx < len; idx++)
				{
					Color color = image.getAssignedChannelColor(idx);
					if (color == null)
					{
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
				m_Data = newData;
			}
		}

		// Guarantees at least one row, so the table never appears empty.
		if (len == 0)
		{
			newData = new Object[1][cols];
			newData[0][CHANNEL_ENABLED_COLUMN_INDEX] = Boolean.FALSE;
			newData[0][WAVELENGTH_COLUMN_INDEX] = "???";
			newData[0][RED_COLUMN_INDEX] = Integer.valueOf(255);
			newData[0][GREEN_COLUMN_INDEX] = Integer.valueOf(255);
			newData[0][BLUE_COLUMN_INDEX] = Integer.valueOf(255);
			newData[0][COLOR_COLUMN_INDEX] = Color.white;
			m_Data = newData;
		}

		fireTableDataChanged();
	}
}
