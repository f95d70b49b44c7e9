/*
 * Lays out a one-row zoom toolbar: small symbol, zoom control and large symbol, plus an optional
 * 100% check box and pan thumbnail added on request. The zoom control drives whatever image panel
 * triggerImageUpdate last accepted. Each zoom change sets that panel's scale and refreshes the
 * thumbnail. triggerImageUpdate in turn moves the slider to the canvas's current scale. setEnabled
 * and setOpaque pass their flag to each child that exists.
 */
package com.api.ui.panels;

import com.api.ui.UIUtility;
import com.api.ui.components.ImageCanvas;
import com.api.ui.components.ImageZoomControl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomControlPanel
		extends JPanel {

	/**
	 * Grid columns, left to right. The optional controls take the two end columns, so adding them
	 * later leaves the fixed ones in place.
	 */
	private static final int POS_100_PERCENT = 0;
	private static final int POS_SMALL_SYMBOL = 1;
	private static final int POS_ZOOM_CTRL = 2;
	private static final int POS_BIG_SYMBOL = 3;
	private static final int POS_PAN_CTRL = 4;

	private final ZoomSymbol m_SmallSymbol;
	private final ZoomSymbol m_BigSymbol;
	private ImagePanControl m_ImagePanControl;
	private ImagePanel m_ImagePanel;
	private ImageCanvas m_ImageCanvas;
	private final ImageZoomControl m_ImageZoomControl;
	private JCheckBox m_Use100PercentCtrl;
	private JPanel m_Use100PercentPanel;

	public ZoomControlPanel() {
		setLayout(new GridBagLayout());

		/* Add the small symbol */
		m_SmallSymbol = new ZoomSymbol(10, Color.white);
		m_SmallSymbol.setToolTipText("Smaller Zoom");
		this.add(m_SmallSymbol,
				 new GridBagConstraints(
						POS_SMALL_SYMBOL, 0, 1, 1, 0, 0,
						GridBagConstraints.EAST,
						10,
						new Insets(0, 0, 0, 0),
						0, 0));
		/* Add zoom slider */
		m_ImageZoomControl = new ImageZoomControl();
		// Starts at "100%" and is replaced by the control's zoom string on each zoom change.
		m_ImageZoomControl.setToolTipText("100%");
		// Fixed 120-pixel width at the default widget height.
		Dimension dim = new Dimension(120, UIUtility.getDefaultWidgetHeight());
		m_ImageZoomControl.setOpaque(false);
		m_ImageZoomControl.setPreferredSize(dim);
		m_ImageZoomControl.setMinimumSize(dim);
		m_ImageZoomControl.setMaximumSize(dim);
		this.add(m_ImageZoomControl,
				 new GridBagConstraints(
						POS_ZOOM_CTRL, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0),
						0, 0));
		m_ImageZoomControl.addZoomChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				m_ImageZoomControl.setToolTipText(m_ImageZoomControl.getZoomValueAsString());
				// Zoom changes made before a panel is supplied only update the tooltip.
				if (m_ImagePanel != null) {
					int zoom = m_ImageZoomControl.getZoom();
					if (m_ImagePanel != null) {
						m_ImagePanel.setScale(zoom);
						// The thumbnail is refreshed after rescaling so it reflects the new scale.
						if (m_ImagePanControl != null)
							m_ImagePanControl.updateImageThumbnail();
					}
				}
			}
		});
		/* Add big symbol */
		m_BigSymbol = new ZoomSymbol(16, Color.white);
		m_BigSymbol.setToolTipText("Bigger Zoom");
		this.add(m_BigSymbol,
				 new GridBagConstraints(
						POS_BIG_SYMBOL, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						10,
						new Insets(0, 0, 0, 0),
						0, 0));
	}

	/**
	 * Places the pan thumbnail in the rightmost column. It only receives an image panel on the
	 * next triggerImageUpdate call.
	 */
	public void showImagePanControl() {
		m_ImagePanControl = new ImagePanControl(50, 30, Color.white);
		m_ImagePanControl.setToolTipText("Pans the zoomed image");
		this.add(m_ImagePanControl,
				 new GridBagConstraints(
						POS_PAN_CTRL, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						10,
						new Insets(1, 5, 1, 0),
						0, 0));
	}

	/**
	 * Stacks the label above the check box in a small panel placed in the leftmost column.
	 */
	public void show100PercentControl() {
		/* Add 100 percent check box */
		m_Use100PercentPanel = new JPanel();
		m_Use100PercentPanel.setLayout(new GridBagLayout());
		JLabel label = new JLabel("100%");
		label.setToolTipText("Show images at 100% zoom instead of full screen");
		label.setForeground(Color.white);
		m_Use100PercentPanel.add(label,
								 new GridBagConstraints(
										0, 0, 1, 1, 1.0, 0,
										GridBagConstraints.NORTH,
										10,
										new Insets(0, 0, 0, 0),
										0, 0));

		m_Use100PercentCtrl = new JCheckBox();
		m_Use100PercentCtrl.setToolTipText("Show images at 100% zoom instead of full screen");
		m_Use100PercentCtrl.setSelected(false);
		m_Use100PercentCtrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only ticking acts; unticking leaves the zoom as it is. This uses m_ImagePanel,
				// so triggerImageUpdate must have supplied a panel first.
				if (m_Use100PercentCtrl.isSelected()) {
					m_ImagePanel.setImageAbsoluteCenter();
					m_ImageZoomControl.setZoom(100);
				}
			}
		});

		m_Use100PercentPanel.add(m_Use100PercentCtrl,
								 new GridBagConstraints(
										0, 1, 1, 1, 0, 1.0,
										GridBagConstraints.NORTH,
										10,
										new Insets(0, 0, 0, 0),
										0, 0));

		this.add(m_Use100PercentPanel,
				 new GridBagConstraints(
						POS_100_PERCENT, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						10,
						new Insets(1, 5, 1, 5),
						0, 0));
	}

	public boolean isUsing100PercentZoom() {
		boolean imageZoomFlag = false;
		// False when show100PercentControl has never created the check box.
		if (m_Use100PercentCtrl != null)
			imageZoomFlag = m_Use100PercentCtrl.isSelected();
		return imageZoomFlag;
	}

	public void triggerImageUpdate(ImagePanel imagePanel) {
		m_ImagePanel = imagePanel;
		if (m_ImagePanel != null) {
			m_ImageCanvas = m_ImagePanel.getImageCanvas();
			if (m_ImageCanvas != null) {
				// The canvas scale is a fraction. For example, 1.5 becomes slider position 150,
				// and the cast drops any fraction of a percent.
				float f = m_ImageCanvas.getScaleFactor();
				m_ImageZoomControl.setSliderZoomPosition((int) (f * 100.0));
				// Tooltip, pan panel, thumbnail, validate and repaint are only handled when a pan
				// control exists.
				if (m_ImagePanControl != null) {
					m_ImageZoomControl.setToolTipText(m_ImageZoomControl.getZoomValueAsString());
					m_ImagePanControl.setImagePanel(m_ImagePanel);
					m_ImagePanControl.updateImageThumbnail();
					validate();
					repaint();
				}
			} else {
				// A panel without a canvas is dropped, so later zoom changes do not touch it.
				m_ImagePanel = null;
			}
		} else {
			// For a null panel only the canvas is cleared; the slider keeps its last position.
			m_ImageCanvas = null;
		}

	}

	public ImageZoomControl getImageZoomControl() {
		return m_ImageZoomControl;
	}

	@Override
	public void setEnabled(boolean flag) {
		// Swing does not pass enabled state on to children, so each child is set here. The
		// optional ones are null until their show methods run.
		super.setEnabled(flag);
		if (m_Use100PercentCtrl != null)
			m_Use100PercentCtrl.setEnabled(flag);
		if (m_Use100PercentPanel != null)
			m_Use100PercentPanel.setEnabled(flag);
		if (m_SmallSymbol != null)
			m_SmallSymbol.setEnabled(flag);
		if (m_ImageZoomControl != null)
			m_ImageZoomControl.setEnabled(flag);
		if (m_BigSymbol != null)
			m_BigSymbol.setEnabled(flag);
		if (m_ImagePanControl != null)
			m_ImagePanControl.setEnabled(flag);
	}

	@Override
	public void setOpaque(boolean flag) {
		// The null checks also cover the JPanel constructor's look-and-feel setup, which can call
		// setOpaque before these final fields are assigned.
		super.setOpaque(flag);
		if (m_Use100PercentCtrl != null)
			m_Use100PercentCtrl.setOpaque(flag);
		if (m_Use100PercentPanel != null)
			m_Use100PercentPanel.setOpaque(flag);
		if (m_SmallSymbol != null)
			m_SmallSymbol.setOpaque(flag);
		if (m_ImageZoomControl != null)
			m_ImageZoomControl.setOpaque(flag);
		if (m_BigSymbol != null)
			m_BigSymbol.setOpaque(flag);
		if (m_ImagePanControl != null)
			m_ImagePanControl.setOpaque(flag);
	}

}
