/*
 * Lists the colormaps from the shared ColorMapManager, skipping any whose name contains a square
 * bracket, and draws them through a ColorComboBoxRenderer that reads the label and icon flags kept
 * here. Each constructor ends in _init, which installs the renderer and registers this box as a
 * manager listener; release undoes that registration. When the manager reports an added or edited
 * colormap, the whole list is rebuilt with the same filter.
 */
package com.api.tools.color;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ColorMapComboBox extends JComboBox implements ColorMapManagerListener {
	
	private boolean m_IsShowingLabels;
	private boolean m_IsShowingColormapIcon;
	
	private int m_HorizontalTextOrientation;
	private ColorComboBoxRenderer m_ColorComboBoxRenderer;
	
	
	/**
	 * Unlike the other constructors, this one uses the given items as they are, without the
	 * square-bracket filter.
	 */
	public ColorMapComboBox(Vector<ColorMapModel> items) {
		super(items);
		// The icon flag passed here is applied, so m_IsShowingColormapIcon starts true; use
		// setShowingColormapIcon to change it.
		_init(true, true);
	}
	
	public ColorMapComboBox() {
		super(_filter(ColorMapManager.getSharedInstance().getColorMaps()));
		_init(true, true);
	}
	
	public ColorMapComboBox(boolean isShowingLabels) {
		super(_filter(ColorMapManager.getSharedInstance().getColorMaps()));
		_init(isShowingLabels, true);
	}
	
	
	/**
	 * Builds a new vector and leaves the given one unchanged. For example, names "Gray" and "Gray
	 * [1]" yield only "Gray".
	 */
	private static Vector<ColorMapModel> _filter(Vector<ColorMapModel> colormaps) {
		Vector<ColorMapModel> results = new Vector<ColorMapModel>();
		
		String name;
		for (ColorMapModel colormap : colormaps) {
			name = colormap.getName();
			
			// filter all names with square brackets "["
			if (name.contains("[") == false) {
				results.add(colormap);
			}
		}
		
		return results;
	}
	
	
	public ColorMapComboBox(boolean isShowingLabels, boolean isShowingColormapIcon) {
		super(_filter(ColorMapManager.getSharedInstance().getColorMaps()));
		_init(isShowingLabels, isShowingColormapIcon);
	}
	
	private void _init(boolean isShowingLabels, boolean isShowingColormapIcon) {
		// The renderer reads the flags on each render, so later calls to setShowingLabel or
		// setShowingColormapIcon affect cells drawn afterwards.
		m_ColorComboBoxRenderer = new ColorComboBoxRenderer(this);
		setRenderer(m_ColorComboBoxRenderer);
		
		// Up to 15 entries show in the popup before it scrolls.
		setMaximumRowCount(15);
		
		m_HorizontalTextOrientation = JLabel.LEFT;
		
		setShowingLabel(isShowingLabels);
		setShowingColormapIcon(isShowingColormapIcon);
		
		ColorMapManager.getSharedInstance().addColorMapManagerListener(this);
	}
	
	
	public void setShowingLabel(boolean isShowingLabels) {
		m_IsShowingLabels = isShowingLabels;
	}
	
	public boolean isShowingLabel() {
		return m_IsShowingLabels;
	}
	
	
	public void setShowingColormapIcon(boolean isShowingColormapIcon) {
		m_IsShowingColormapIcon = isShowingColormapIcon;
	}
	
	public boolean isShowingColormapIcon() {
		return m_IsShowingColormapIcon;
	}
	
	
	/**
	 * Forwards the size to the renderer, which uses it to size the colormap icons.
	 */
	public void setPreferredSize(Dimension dim) {
		super.setPreferredSize(dim);
		
		m_ColorComboBoxRenderer.setPreferredSize(dim);
	}
	
	
	public void setTextHorizontalOrientation(int orientation) {
		m_HorizontalTextOrientation = orientation;
		m_ColorComboBoxRenderer.setTextHorizontalOrientation(m_HorizontalTextOrientation);
	}
	
	public int getTextHorizontalOrientation() {
		return m_HorizontalTextOrientation;
	}
	
	@Override
	public void handleColorMapManagerStateChange(ColorMapEvent event) {
		// Other event IDs are ignored. The replacement model is built from the freshly filtered
		// manager list, so the selection comes from the new model rather than the old one.
		switch (event.getEventID()) {
			case ColorMapEvent.CME_ADDED_COLORMAP:
			case ColorMapEvent.CME_EDITED_COLORMAP: {
				Vector<ColorMapModel> colormaps = _filter(ColorMapManager.getSharedInstance().getColorMaps());
				
				DefaultComboBoxModel cbmodel = new DefaultComboBoxModel(colormaps);
				setModel(cbmodel);
				
				break;
			}
		}
	}
	
	
	/**
	 * Selects the first entry whose name matches exactly and case-sensitively; null or no match
	 * leaves the selection as it was. The cast relies on a DefaultComboBoxModel, which every
	 * constructor and the event handler here supply.
	 */
	public void setSelectedColorMapByName(String cmName) {
		if (cmName == null) {
			return;
		}
		
		DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
		int num_models = model.getSize();
				
		ColorMapModel v;
		for (int i = 0; i < num_models; ++i) {
			v = (ColorMapModel) model.getElementAt(i);
			if (cmName.compareTo(v.getName()) == 0) {
				setSelectedItem(v);
				return;
			}
		}
	}
	
	
	/**
	 * Call this when the box is discarded, to undo the listener registration made in _init.
	 */
	public void release() {
		ColorMapManager.getSharedInstance().removeColorMapManagerListener(this);
	}
}
