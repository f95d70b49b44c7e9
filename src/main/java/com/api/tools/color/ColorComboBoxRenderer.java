/*
 * Draws each entry of a ColorMapComboBox with one reused panel that holds a name label and an icon
 * label in a GridBagLayout. For every cell it reads the owning box's label and icon flags, then
 * fills or clears the two labels. It sizes the colormap icon from the width and height last given
 * to setPreferredSize. setTextHorizontalOrientation rebuilds the layout so the name sits to the
 * left, to the right, or in the same cell as the icon.
 */
package com.api.tools.color;

import com.api.ui.components.ColormapIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class ColorComboBoxRenderer  extends JPanel implements ListCellRenderer {
	
	/**
	 * Inset in pixels on each side of both labels, also subtracted when sizing the icon.
	 */
	private static final int BORDER = 2;
	
	private final ColorMapComboBox m_ColorMapComboBox;
	private final JLabel m_ColorIconLabel;
	private final JLabel m_ColorNameLabel;
	
	private int m_HorizontalTextOrientation;
	/**
	 * Starts at 160 x 20 until setPreferredSize replaces it, and is read on every render to size
	 * the icon.
	 */
	private int m_Width;
	private int m_Height;
	
	public ColorComboBoxRenderer(ColorMapComboBox colorMapComboBox) {
		m_Width = 160;
		m_Height = 20;
		
		setLayout(new GridBagLayout());
		
		m_ColorMapComboBox = colorMapComboBox;
		
		m_ColorNameLabel = new JLabel();
		m_ColorIconLabel = new JLabel();
		
		// ensure label on the left, icon on the right
		add(m_ColorNameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0));
		// The name cell has weightx 1.0 and this one 0.0, so any extra width goes to the name.
		add(m_ColorIconLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0));
		
		setOpaque(true);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object colorMapObject, int index, boolean isSelected, boolean hasFocus) {
		ColorMapModel v;
		// Six borders come off the width. With the default 160 this leaves 148, halved to 74 when
		// names are shown; after the two further borders below, the icon is 70 x 16.
		int icon_width = m_Width - BORDER - BORDER - BORDER - BORDER - BORDER - BORDER;
		int icon_height = m_Height;
		
		// determine if we're showing label, then adjust icon width
		if (m_ColorMapComboBox.isShowingLabel()) {
			icon_width /= 2;
		}
		
		// The same panel is returned for every row, so its colours are set on each call rather
		// than left over from the previous row.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		
		// Labels are cleared when a flag is off because the panel is shared. A value that is not a
		// ColorMapModel leaves both labels as the previous cell set them.
		if (colorMapObject instanceof ColorMapModel) {
			v = (ColorMapModel) colorMapObject;
			if (m_ColorMapComboBox.isShowingLabel()) {
				m_ColorNameLabel.setText(v.getName());
			}
			else {
				m_ColorNameLabel.setText(null);
			}
			
			if (m_ColorMapComboBox.isShowingColormapIcon()) {
				ColormapIcon ci = v.getColorMapIcon();
				ci.setIconSize(icon_width - BORDER - BORDER, icon_height - BORDER - BORDER, true);
				m_ColorIconLabel.setIcon(ci);
			}
			else {
				m_ColorIconLabel.setIcon(null);
			}
		}
			
		return this;
	}
	
	
	public void setTextHorizontalOrientation(int orientation) {
		// Both labels are removed so they can be re-added in the new order. An orientation other
		// than LEFT, CENTER or RIGHT leaves the panel empty.
		this.removeAll();
		this.invalidate();
		
		m_HorizontalTextOrientation = orientation;
		
		switch (m_HorizontalTextOrientation) {
			case JLabel.LEFT: {
				// place name left, icon right
				add(m_ColorNameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0));
				add(m_ColorIconLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0));
				break;
			}
			case JLabel.CENTER: {
				// center name and icon in each other
				add(m_ColorNameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0));
				// Both labels occupy grid cell (0, 0), so they overlap.
				add(m_ColorIconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0));
				break;
			}
			case JLabel.RIGHT: {
				// place icon left, name on right
				add(m_ColorIconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0));
				add(m_ColorNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0));
				break;
			}
			default:
				break;
		}
		
		validate();
	}
	
	
	/**
	 * Stores the size so the next render sizes the icon from it. ColorMapComboBox forwards its own
	 * preferred size here.
	 */
	public void setPreferredSize(Dimension dim) {
		super.setPreferredSize(dim);
		
		m_Width = dim.width;
		m_Height = dim.height;
	}
}
