/*
 * Shows a 2×2 grid of toggle buttons for choosing one of four corner positions, with a scaled
 * plate image drawn underneath across the same grid. Clicking a button stores the matching corner
 * constant and notifies every registered ChangeListener, and callers read the choice back through
 * getCurrentWellPosition. updateWellInfoList builds a new plate image from the scanner's shared
 * slide and the given well list, then repaints. Until it is first called, no image exists and
 * nothing is drawn. The panel starts at bottom right without firing an event.
 */
package com.api.applications.boxer.ui.panels.plateviewer;

import com.api.applications.boxer.ui.components.userdefined.ToggleActionButton;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.utils.PlateViewerUtil;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.iwl.util.GuiUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CurrentWellPositionPanel extends JPanel {
	/**
	 * The 'current well position' constants.
	 */
	public static final int CURRENT_WELL_POSITION_UP_LEFT = 0;
	public static final int CURRENT_WELL_POSITION_UP_RIGHT = 1;
	public static final int CURRENT_WELL_POSITION_BOTTOM_LEFT = 2;
	public static final int CURRENT_WELL_POSITION_BOTTOM_RIGHT = 3;

	private IPlateViewerUI m_Parent = null;
	private final Vector<ChangeListener> m_Listeners;
	private final ICSlide m_Slide;
	/**
	 * Holds the list most recently passed to updateWellInfoList; it is null before the first call.
	 */
	private Vector m_CurrentWellInfoList = null;
	/**
	 * Stays null until updateWellInfoList runs, and paintComponent skips drawing while it is null.
	 */
	private BufferedImage m_PlateViewerImage = null;
	private PaintingComponent m_PaintingComponent = null;
	/**
	 * Always holds one of the four CURRENT_WELL_POSITION constants; it is set by the button
	 * listeners and by the constructor.
	 */
	private int m_CurrentWellPosition;
	private final ToggleActionButton m_UpperLeftButton;
	private final ToggleActionButton m_UpperRightButton;
	private final ToggleActionButton m_LowerLeftButton;
	private final ToggleActionButton m_LowerRightButton;
	/**
	 * Grouping the four toggle buttons makes them mutually exclusive, so at most one corner is
	 * selected at a time.
	 */
	private final ButtonGroup m_ButtonGroup;
	

	//***********************************************************************
	//***********************************************************************
	//* Methods *************************************************************
	//***********************************************************************
	//***********************************************************************

	/**
	 * CurrentWellPositionPanel.
	 * @param parent IPlateViewerUI
	 */
	public CurrentWellPositionPanel(IPlateViewerUI parent) {
		m_Parent = parent;
		// The slide is fetched once, here; every later image rebuild in updateWellInfoList uses
		// this same slide.
		m_Slide = ICScanner.getSharedInstance().getSlide();
		this.setBorder(GuiUtil.etchedBorder);
		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(291, 200));
		
		m_Listeners = new Vector<ChangeListener>();
		

		m_ButtonGroup = new ButtonGroup();

		//Up left button.
		m_UpperLeftButton = new ToggleActionButton();
		m_UpperLeftButton.setText(null);
		m_UpperLeftButton.setIcon(null);
		m_UpperLeftButton.setToolTipText("Upper left");
		// One Dimension is shared by all four buttons, fixing each at 30×30, because their grid
		// constraints use fill NONE and zero weights.
		Dimension dimension = new Dimension(30, 30);
		m_UpperLeftButton.setSize(dimension);
		m_UpperLeftButton.setPreferredSize(dimension);
		m_UpperLeftButton.setMinimumSize(dimension);
		m_UpperLeftButton.setMaximumSize(dimension);
		m_ButtonGroup.add(m_UpperLeftButton);
		m_UpperLeftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The field is set before the event fires, so a listener that calls
				// getCurrentWellPosition sees the new corner.
				m_CurrentWellPosition = CURRENT_WELL_POSITION_UP_LEFT;
				fireChangeEvent();
			}
		});
		// The four buttons fill cells (0,0), (1,0), (0,1) and (1,1), and each is anchored toward
		// its own corner of the panel.
		this.add(m_UpperLeftButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		
		//Up right button.
		m_UpperRightButton = new ToggleActionButton();
		m_UpperRightButton.setText(null);
		m_UpperRightButton.setIcon(null);
		m_UpperRightButton.setToolTipText("Upper right");
		m_UpperRightButton.setSize(dimension);
		m_UpperRightButton.setPreferredSize(dimension);
		m_UpperRightButton.setMinimumSize(dimension);
		m_UpperRightButton.setMaximumSize(dimension);
		m_ButtonGroup.add(m_UpperRightButton);
		m_UpperRightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_CurrentWellPosition = CURRENT_WELL_POSITION_UP_RIGHT;
				fireChangeEvent();
			}
		});
		this.add(m_UpperRightButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

		//Down left button.
		m_LowerLeftButton = new ToggleActionButton();
		m_LowerLeftButton.setText(null);
		m_LowerLeftButton.setIcon(null);
		m_LowerLeftButton.setToolTipText("Lower left");
		m_LowerLeftButton.setSize(dimension);
		m_LowerLeftButton.setPreferredSize(dimension);
		m_LowerLeftButton.setMinimumSize(dimension);
		m_LowerLeftButton.setMaximumSize(dimension);
		m_ButtonGroup.add(m_LowerLeftButton);
		m_LowerLeftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_CurrentWellPosition = CURRENT_WELL_POSITION_BOTTOM_LEFT;
				fireChangeEvent();
			}
		});
		this.add(m_LowerLeftButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		
		//Down right button.
		m_LowerRightButton = new ToggleActionButton();
		m_LowerRightButton.setText(null);
		m_LowerRightButton.setIcon(null);
		m_LowerRightButton.setToolTipText("Lower right");
		m_LowerRightButton.setSize(dimension);
		m_LowerRightButton.setPreferredSize(dimension);
		m_LowerRightButton.setMinimumSize(dimension);
		m_LowerRightButton.setMaximumSize(dimension);
		m_ButtonGroup.add(m_LowerRightButton);
		m_LowerRightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_CurrentWellPosition = CURRENT_WELL_POSITION_BOTTOM_RIGHT;
				fireChangeEvent();
			}
		});
		this.add(m_LowerRightButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

		//Painting component.
		m_PaintingComponent = new PaintingComponent();
		// The painting component spans the same 2×2 cells with weight 1.0 and fill BOTH, so it
		// takes up the spare space. Because it is added last, Swing paints it before the buttons,
		// leaving the image behind them.
		this.add(m_PaintingComponent, new GridBagConstraints(0, 0, 2, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		
		// setSelected does not fire action events, so the field is set directly below and no
		// change event is sent for the starting state.
		m_LowerRightButton.setSelected(true);
		m_CurrentWellPosition = CURRENT_WELL_POSITION_BOTTOM_RIGHT;
	}

	/**
	 * updateWellInfoList.
	 * @param wellInfoList Vector
	 */
	public void updateWellInfoList(Vector wellInfoList) {
		m_CurrentWellInfoList = wellInfoList;
		// A new PlateViewerUtil is built on each call, and the image it creates replaces the
		// previous one entirely.
		PlateViewerUtil plateViewerUtil = new PlateViewerUtil(m_Slide, m_CurrentWellInfoList);
		m_PlateViewerImage = plateViewerUtil.createPlateViewerBufferedImage();
		m_PaintingComponent.repaint();
	}
    
    /**
     * Get the current well position.
     * @return The current well position.
     */
    public int getCurrentWellPosition() {
    	return m_CurrentWellPosition;
    }
    
    /**
     * Add a change listener.
     * @param changeListener ChangeListener.
     */
    public void addChangeListener(ChangeListener changeListener) {
    	// Duplicates are not checked, so a listener added twice is notified twice per change;
    	// removeChangeListener drops only the first occurrence.
    	m_Listeners.add(changeListener);
    }
    
    /**
     * Remove a change listener.
     * @param changeListener ChangeListener.
     */
    public void removeChangeListener(ChangeListener changeListener) {
    	m_Listeners.remove(changeListener);
    }
    
    /**
     * Get the change listener array.
     * @return ChangeListener array.
     */
    public ChangeListener[] getChangeListeners() {
    	// Returns a copy in an array, so callers that change the result do not alter the
    	// registered listeners.
    	ChangeListener[] result = new ChangeListener[m_Listeners.size()];
    	m_Listeners.toArray(result);
    	return result;
    }
    
    /**
     * Fire a change event.
     */
    private void fireChangeEvent() {
    	if (m_Listeners != null) {
    		for (ChangeListener changeListener : m_Listeners) {
    			// Each listener receives its own ChangeEvent whose source is this panel; listeners
    			// are called in the order they were added.
    			changeListener.stateChanged(new ChangeEvent(this));
    		}
    	}
    }

	/**
	 * A component that paints the plate viewer image, scaled to fit while keeping its aspect ratio.
	 */
	private class PaintingComponent extends JComponent {
		/**
		 * With a gap of zero, the padding added to the panel size and paint offsets below changes
		 * nothing.
		 */
		private final int m_Gap = 0;
		/** The width and height of each current well. */
		private int m_CurrentWellSize = 0;
		
		/**
		 * PaintingComponent.
		 */
		public PaintingComponent() {
		}
		
	    /**
	     * paintComponent.
	     * @param graphics Graphics
	     */
	    @Override
		protected void paintComponent(Graphics graphics) {
	    	Graphics2D graphics2D = (Graphics2D)graphics;
	    	GuiUtil.antiAlias(graphics2D);
			int panelWidth = this.getWidth();
			int panelHeight = this.getHeight();
			// Set to one eighth of the component width on each paint; for example, a width of 240
			// gives 30.
			m_CurrentWellSize = panelWidth / 8;

			panelWidth = panelWidth + m_Gap * 2;
			panelHeight = panelHeight + m_Gap * 2;

			int paintX = 0;
			int paintY = 0;
			int paintWidth = 0;
			int paintHeight = 0;
	    	// Drawing is skipped for a zero-sized component, which keeps a zero height out of the
	    	// ratio division below.
	    	if (panelWidth > 0 && panelHeight > 0) {
	    		if (m_PlateViewerImage != null) {
	    			int imageWidth = m_PlateViewerImage.getWidth();
	    			int imageHeight = m_PlateViewerImage.getHeight();
	    			// Comparing the two aspect ratios decides which side fills the component. For
	    			// a 300×100 panel (ratio 3.0) and an image with ratio 2.0, the height fills:
	    			// width = 200 and x = (300 − 200) / 2 = 50. For a 300×200 panel (1.5) and a
	    			// 400×200 image (2.0), the width fills: height = 150 and y = 25.
	    			float panelRatio = (float)panelWidth / (float)panelHeight;
	    			float imageRatio = (float)imageWidth / (float)imageHeight;
	    			paintX = 0 + (panelRatio >= imageRatio ? (panelWidth - Math.round(panelHeight * imageRatio)) / 2 : 0) + m_Gap;
	    			paintY = 0 + (panelRatio >= imageRatio ? 0 : (panelHeight - Math.round(panelWidth / imageRatio)) / 2) + m_Gap;
	    			paintWidth = (panelRatio >= imageRatio ? Math.round(panelHeight * imageRatio) : panelWidth);
	    			paintHeight = (panelRatio >= imageRatio ? panelHeight : Math.round(panelWidth / imageRatio));
	    			// The component is passed as the ImageObserver, although a BufferedImage is
	    			// already fully loaded.
	    			graphics2D.drawImage(m_PlateViewerImage, paintX, paintY, paintWidth, paintHeight, this);
	    		}
	    	}
	    }
	}
}
