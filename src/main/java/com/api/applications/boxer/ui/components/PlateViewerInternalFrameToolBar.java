package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.ui.components.userdefined.AcquisitionThumbnailToggleButton;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.interfacedef.IImageViewer;
import com.api.iwl.util.GuiUtil;

/**
 * This toolbar implementation for the top of internal frames contains the
 * conventional buttons for controlling the display of well plates/slides in a
 * plate viewer.
 * 
 */
public class PlateViewerInternalFrameToolBar extends javax.swing.JToolBar
{
	/**
	 * Toolbar above a plate viewer whose zoom-to-ROI and zoom-to-well buttons act as toggles,
	 * shown by swapping each button's icon between its normal and "on" image.
	 */
	private final BoxerAppWindow m_MainFrame;
	private final IPlateViewerUI  m_Parent;
	/**
	 * The component which serves as the background which renders wellplates and zoom/pan controls.
	 */
	private final IImageViewer m_ImageViewer;
	private final PlateViewerPanel m_PlateViewerPanel;

	private final javax.swing.ImageIcon m_ZoomToROIIcon;
	private final javax.swing.ImageIcon m_ZoomToROIOnIcon;
	private final javax.swing.ImageIcon m_ZoomInIcon;
	private final javax.swing.ImageIcon m_ZoomOutIcon;
	private final javax.swing.ImageIcon m_ZoomToWellIcon;
	private final javax.swing.ImageIcon m_ZoomToWellOnIcon;
	private final javax.swing.ImageIcon m_HomeIcon;
	private final javax.swing.ImageIcon m_EraserIcon;

	private ActionButton m_ZoomInRoiButton;
	private ActionButton m_ZoomInButton;
	private ActionButton m_ZoomOutButton;
	private ActionButton m_ZoomToWellButton;
	private ActionButton m_HomeButton;
	private ActionButton m_EraserButton;

	private AcquisitionThumbnailToggleButton m_DisableThumbNailsButton = null;

	private static final int Y_POSITION_OFFSET = 10;
	/**
	 * Operation that was active before a zoom mode began; it is restored when the zoom finishes or
	 * the ROI toggle is turned off. It stays null until a zoom mode is entered.
	 */
	private IPlateViewerUI.OperationStatus m_SavedOperationStatus;

	public PlateViewerInternalFrameToolBar(BoxerAppWindow theFrame, IPlateViewerUI parentIn, IImageViewer theImageViewer)
	{
		m_MainFrame = theFrame;
		m_Parent = parentIn;
		m_ImageViewer = theImageViewer;
		// The viewer passed in must also be a PlateViewerPanel, or this cast throws
		// ClassCastException while the toolbar is being built.
		m_PlateViewerPanel = (PlateViewerPanel)m_ImageViewer;

		m_ZoomToROIIcon = SimpleImageIcon.loadImageIcon("/images/zoom_selection20.png");
		m_ZoomToROIOnIcon = SimpleImageIcon.loadImageIcon("/images/zoom_selection_on20.png");
		m_ZoomInIcon = SimpleImageIcon.loadImageIcon("/images/zoom_in20.png");
		m_ZoomOutIcon = SimpleImageIcon.loadImageIcon("/images/zoom_out20.png");
		m_HomeIcon = SimpleImageIcon.loadImageIcon("/images/home20.png");
		m_ZoomToWellIcon = SimpleImageIcon.loadImageIcon("/images/zoom_to_well20.png");
		m_ZoomToWellOnIcon = SimpleImageIcon.loadImageIcon("/images/zoom_to_well_on20.png");
		m_EraserIcon = SimpleImageIcon.loadImageIcon("/images/eraser20.png");

		// The buttons must exist before listeners are attached, because _addActionListeners
		// dereferences every button field.
		_buildToolBar();
		_addActionListeners();
	}

	public void actionErase()
	{
		// Clear displayed scanned images from Plate Viewer
		BoxerAppWindow.getSharedInstance().clear(true);
	}

	/**
	 * Resets the viewer to its default view and then zooms out one step from that default.
	 */
	public void actionHome()
	{
		m_ImageViewer.resetToDefault();
		actionZoomOut();
	}

	public void actionZoomIn()
	{
		m_ImageViewer.zoomIn();
	}

	/**
	 * Toggles zoom-to-ROI. Turning it on saves the prior operation, and turning it off restores
	 * that operation.
	 */
	public void actionZoomInRoi()
	{
		// Handle the toggle button functionality.
		if (m_Parent.getCurrentOperation() != IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_ROI)
		{
			// Based upon the current state, determine if we are turning
			// ON zoom to rectangular region-of-interest or turning OFF.
			// In our current implementation, the two states are mutually
			// exclusive.

			// Here we are turning on the ROI zoom action

			// Notify the image viewer in case it needs to know.
			m_ImageViewer.zoomToROIRequired();

			// set the button to the active state
			m_ZoomInRoiButton.setIcon(m_ZoomToROIOnIcon);

			// deactivate the zoom to well operation if active.
			if (m_Parent.getCurrentOperation() != IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_WELL)
			{
				// The prior operation is not saved when switching over from zoom-to-well, so
				// leaving ROI mode returns to the state before well zoom rather than back to well
				// zoom.
				m_SavedOperationStatus = m_Parent.getCurrentOperation();
			}
			m_Parent.setCurrentOperation(IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_ROI);
		}
		else
		{
			// Here we are turning off the ROI Zoom action
			m_ImageViewer.zoomToROICancelled();

			// set the toggle button to the inactive state
			m_ZoomInRoiButton.setIcon(m_ZoomToROIIcon);
			// If ROI mode was entered without passing through the "on" branch,
			// m_SavedOperationStatus may still be null here.
			m_Parent.setCurrentOperation(m_SavedOperationStatus);
		}

		// The toolbar is refreshed first, then the panel is told of the change, so the panel sees
		// the new icon state and the new operation together.
		updateUIWithNewStatus();
		m_PlateViewerPanel.plateSetupStatusChanged();
	}

	public void actionZoomOut()
	{
		m_ImageViewer.zoomOut();
	}

	/**
	 * Zoom-to-well has no toggle-off path. It ends only through zoomToWellFinished or through a
	 * change of operation from elsewhere.
	 */
	public void actionZoomToWell()
	{
		// If the zoom to well button is already in the on position, then it
		// is disabled and needs to not do anything when an attempt is made to
		// click it.
		if (m_Parent.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_WELL)
		{
			// A second click while already in well-zoom mode must not run, or it would overwrite
			// m_SavedOperationStatus with the well-zoom state itself.
			return;
		}

		// Else, indicate that this is the operation that is going to be used
		// for zooming
		m_ZoomToWellButton.setIcon(m_ZoomToWellOnIcon);

		// deactivate the zoom to ROI operation if active.
		if (m_Parent.getCurrentOperation() != IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_ROI)
		{
			// Switching over from ROI mode keeps the operation that was saved before ROI mode, so
			// finishing returns to the original operation.
			m_SavedOperationStatus = m_Parent.getCurrentOperation();
		}
		m_Parent.setCurrentOperation(IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_WELL);

		updateUIWithNewStatus();
		m_PlateViewerPanel.plateSetupStatusChanged();
	}

	/**
	 * This updates the toolbar and internal frame. If you use the toolbar to
	 * set something the corners are updated, then you
	 * should update the internal frame using the setCurrentOperation to update
	 * the corners and set the toolbar to the current state.
	 */
	public void updateUIWithNewStatus()
	{
		// Icon equality stands in for toggle state. Any operation that is not a zoom clears both
		// toggles, and the viewer is told ROI selection is cancelled only if ROI was actually on.
		if ((m_Parent.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_NONE)
			|| (m_Parent.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING))
		{
			// equals on the icon compares against the exact instance this class loaded, so the
			// check relies on setIcon being given only these fields.
			if (m_ZoomInRoiButton.getIcon().equals(m_ZoomToROIOnIcon))
			{
				// set the toggle button to the inactive state
				m_ZoomInRoiButton.setIcon(m_ZoomToROIIcon);
				m_ImageViewer.zoomToROICancelled();
			}

			if (m_ZoomToWellButton.getIcon().equals(m_ZoomToWellOnIcon))
			{
				m_ZoomToWellButton.setIcon(m_ZoomToWellIcon);
			}
		}
		else if ((m_Parent.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_PREVIEW_SETUP))
		{
			if (m_ZoomInRoiButton.getIcon().equals(m_ZoomToROIOnIcon))
			{
				// set the toggle button to the inactive state
				m_ZoomInRoiButton.setIcon(m_ZoomToROIIcon);
				m_ImageViewer.zoomToROICancelled();
			}

			if (m_ZoomToWellButton.getIcon().equals(m_ZoomToWellOnIcon))
			{
				m_ZoomToWellButton.setIcon(m_ZoomToWellIcon);
			}
		}
		else if (m_Parent.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_ROI)
		{
			if (m_ZoomToWellButton.getIcon().equals(m_ZoomToWellOnIcon))
			{
				// set the toggle button to the inactive state
				m_ZoomToWellButton.setIcon(m_ZoomToWellIcon);
			}
		}
		else if (m_Parent.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_WELL)
		{
			if (m_ZoomInRoiButton.getIcon().equals(m_ZoomToROIOnIcon))
			{
				// set the toggle button to the inactive state
				m_ZoomInRoiButton.setIcon(m_ZoomToROIIcon);
				m_ImageViewer.zoomToROICancelled();
			}
		}
	}

	/**
	 * Clears the ROI toggle without changing the current operation. It does nothing if the toggle
	 * is already off.
	 */
	public void zoomToROICancelled()
	{
		if (m_ZoomInRoiButton.getIcon().equals(m_ZoomToROIOnIcon))
		{
			// set the toggle button to the inactive state
			m_ZoomInRoiButton.setIcon(m_ZoomToROIIcon);
			m_ImageViewer.zoomToROICancelled();
		}
	}

	/**
	 * This informs the internal frame that the zoomInToROI operation has
	 * been completed so the corners can be turned on.
	 */
	public void zoomToROIFinished()
	{
		// Unlike zoomToROICancelled, this does not notify the viewer; it only resets the icon and
		// restores the saved operation.
		m_ZoomInRoiButton.setIcon(m_ZoomToROIIcon);
		m_Parent.setCurrentOperation(m_SavedOperationStatus);
		updateUIWithNewStatus();
		m_PlateViewerPanel.plateSetupStatusChanged();
	}

	/**
	 * This informs the internal frame that the zoomInToWell operation has
	 * been completed so the corners can be turned on.
	 */
	public void zoomToWellFinished()
	{
		m_ZoomToWellButton.setIcon(m_ZoomToWellIcon);
		m_Parent.setCurrentOperation(m_SavedOperationStatus);
		updateUIWithNewStatus();
		m_PlateViewerPanel.plateSetupStatusChanged();
	}

	private void _addActionListeners()
	{
		m_ZoomInRoiButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				actionZoomInRoi();
			}
		});

		m_ZoomToWellButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				actionZoomToWell();
			}
		});

		m_ZoomInButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				actionZoomIn();
			}
		});

		m_ZoomOutButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				actionZoomOut();
			}
		});

		m_HomeButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				actionHome();
			}
		});

		m_EraserButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				actionErase();
			}
		});
	}

	private void _addSpace(int xDim)
	{
		this.addSeparator(new java.awt.Dimension(xDim, 2));
	}

	private void _buildToolBar()
	{
		this.setFloatable(false);
		this.setRollover(true);
		this.setBorder(GuiUtil.emptyBorder);

		_addSpace(6);

		// Only the zoom-in button gets an explicit size of 32x24; the toolbar layout may still
		// override it with the preferred size.
		m_ZoomInButton = new IUIActionButton(m_ZoomInIcon);
		m_ZoomInButton.setSize(new java.awt.Dimension(32, 24));
		m_ZoomInButton.setToolTipText("Zoom in at the current XY location.");
		this.add(m_ZoomInButton);

		m_ZoomOutButton = new IUIActionButton(m_ZoomOutIcon);
		m_ZoomOutButton.setToolTipText("Zoom out at the current XY location.");
		this.add(m_ZoomOutButton);

		m_ZoomInRoiButton = new IUIActionButton(m_ZoomToROIIcon);
		m_ZoomInRoiButton.setToolTipText("Zoom to Selection. Use the mouse to draw a box around the region-of-interest while pressing the left mouse button.");
		this.add(m_ZoomInRoiButton);

		m_ZoomToWellButton = new IUIActionButton(m_ZoomToWellIcon);
		m_ZoomToWellButton.setToolTipText("Zoom to Well. Position the cursor over the well of interest and then press the left mouse button.");
		this.add(m_ZoomToWellButton);

		m_HomeButton = new IUIActionButton(m_HomeIcon);
		m_HomeButton.setToolTipText("Reset the zoom in order to view the entire plate/slide.");
		this.add(m_HomeButton);

		m_EraserButton = new IUIActionButton(m_EraserIcon);
		m_EraserButton.setToolTipText("Clear thumbnail images in Plate/Slide View");
		this.add(m_EraserButton);

		// This toggle gets no listener here, so it handles its own clicks.
		m_DisableThumbNailsButton = new AcquisitionThumbnailToggleButton();
		this.add(m_DisableThumbNailsButton);
	}
}
// end class PlateViewerInternalFrameToolBar
