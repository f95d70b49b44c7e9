package com.api.applications.boxer.ui.datareview.models;

import com.api.image.FiveDImage;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.ui.components.ImageCanvas;

/**
 * Channel table of the single channel (colour lookup) display mode: per channel, whether it is
 * the one shown, its label and the colour map it is shown with.
 */
@SuppressWarnings("serial")
public class ColorLookupTableModel extends BlendedColorTableModel
{
	public static final String COLOR_MAP_TITLE =       "   Color Map";

	/**
	 * Index 2 is the blended model's red column; here the rows hold only three cells.
	 */
	public static final int COLOR_MAP_COLUMN_INDEX = 2;

	public ColorLookupTableModel()
	{
		super(new String[] { CHANNEL_ENABLED_TITLE, CHANNEL_TITLE, COLOR_MAP_TITLE },
			new Class[] { Boolean.class, String.class, ColorMapModel.class });
	}

	/**
	 * @return the colour map of the channel of the row
	 */
	public ColorMapModel getColorMapModelAtRow(int row)
	{
		return (ColorMapModel)getValueAt(row, COLOR_MAP_COLUMN_INDEX);
	}

	/**
	 * Fills the colour map column, not the blended colour columns: as with no cached colour maps.
	 */
	public void updateFromImageCanvas(ImageCanvas canvas)
	{
		// Replaces the inherited filling, whose colour cells at indexes 3 to 5 would lie past this
		// model's three columns.
		updateFromImageCanvas(canvas, null);
	}

	/**
	 * Rebuilds one row per channel from the canvas image, with the cached colour map of each
	 * channel (the first colour map where none is cached). A channel without label is labelled
	 * with its index; a missing canvas, missing image or zero channels yields one placeholder row.
	 */
	public void updateFromImageCanvas(ImageCanvas canvas, ColorMapModel[] cachedColorMaps)
	{
		int len = 0;
		int cols = getColumnCount();
		Object newData[][] = null;
		// Looked up once; it fills every row without a cached map, and the placeholder row.
		ColorMapModel defaultColorMap = ColorMapManager.getSharedInstance().getColorMapAtIndex(0);

		if (canvas != null)
		{
			FiveDImage image = canvas.get5DImage();
			if (image != null)
			{
				len = image.getNumChannels();
				newData = new Object[len][cols];
				for (int idx = 0; idx < len; idx++)
				{
					newData[idx][CHANNEL_ENABLED_COLUMN_INDEX] = Boolean.valueOf(image.isChannelEnabled(idx));

					String label = image.getChannelLabel(idx);
					// Unlike the "???" of the blended table, the fallback label is the channel
					// index, e.g. "2" for the third channel.
					newData[idx][WAVELENGTH_COLUMN_INDEX] = ((label == null) || (label.length() == 0)) ? String.valueOf(idx) : label;

					ColorMapModel colorMap = null;
					// The cache may be shorter than the channel list or hold null entries; both
					// fall back to the default map.
					if ((cachedColorMaps != null) && (idx < cachedColorMaps.length))
					{
						colorMap = cachedColorMaps[idx];
					}
					newData[idx][COLOR_MAP_COLUMN_INDEX] = (colorMap != null) ? colorMap : defaultColorMap;
				}
				m_Data = newData;
			}
		}

		// Guarantees at least one row, so the table never appears empty.
		if (len == 0)
		{
			newData = new Object[1][cols];
			newData[0][CHANNEL_ENABLED_COLUMN_INDEX] = Boolean.FALSE;
			newData[0][WAVELENGTH_COLUMN_INDEX] = String.valueOf(0);
			newData[0][COLOR_MAP_COLUMN_INDEX] = defaultColorMap;
			m_Data = newData;
		}

		fireTableDataChanged();
	}
}
