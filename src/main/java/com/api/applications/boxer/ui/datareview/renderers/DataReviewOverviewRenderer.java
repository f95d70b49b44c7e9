/*
 * Builds and drives the plate overview panel of data review: a toolbar, a channel and field row, Z
 * and time labels and sliders, and a plate renderer, all bound to one overview model held in
 * m_DrModel. Model property changes, data-review events, image-process events, plate index events
 * and display-scaling events are routed into that model, the plate renderer, the image explorer or
 * a popup field viewer. One display scaling model is cached per map type and swapped in when the
 * map type changes. initImageStackDisplay finds the first image file that exists and pushes its
 * well, field, Z, time and channel into the model and the composite renderer. A single click opens
 * a small field viewer whose thumbnails come from the cache or are generated on demand.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.config.HeatMapConfigEntry;
import com.api.applications.boxer.config.HeatMapConfigList;
import com.api.applications.boxer.data.ScannedWellInfo;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.imagestack.Images;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.PlateIndexEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.listeners.DataReviewListener;
import com.api.applications.boxer.listeners.PlateIndexEventListener;
import com.api.applications.boxer.managers.ImageExplorerNotAvailableException;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.components.DataReviewInternalFrameToolBar;
import com.api.applications.boxer.ui.components.WavelengthDisplayComboBox;
import com.api.applications.boxer.ui.components.datareview.DRFieldSpinner;
import com.api.applications.boxer.ui.components.datareview.DRTimePointSlider;
import com.api.applications.boxer.ui.components.datareview.DRZSectionSlider;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.datareview.models.DataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.DataReviewSyncModel;
import com.api.applications.boxer.ui.datareview.models.DataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.MontageModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.ui.imageviewers.ImageViewerPanel;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.ThumbnailDisplayScalingPanel;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.applications.boxer.utils.ThumbnailUtils;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ControlWellType;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.image.analysis.MinMaxMean;
import com.api.image.formats.TiffImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.TiffImage_RandomAccess;
import com.api.image.formats.codecs.IDecoder;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.PerfUtil;
import com.api.tools.color.ColorMapManager;
import com.api.tools.displayscaling.DisplayScalingEvent;
import com.api.tools.displayscaling.DisplayScalingListener;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.UIUtility;
import com.api.ui.components.RotatedLabel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.MutablePair;

/**
 * Panel that listens to six event sources and keeps the plate view, its labels and its display
 * scaling in step with one overview model.
 */
public class DataReviewOverviewRenderer
	extends BaseRenderer
	implements BoxerImageProcessEventListener, PlateIndexEventListener, IDataReviewRenderer,
			PropertyChangeListener, DataReviewListener, DisplayScalingListener
{
	/**
	 * Wires the controls to a fresh overview model and registers this panel with the plate
	 * renderer, the field viewer, the main frame, the display scaling model, the global AWT event
	 * queue and the event notifier, so it begins receiving events once construction ends.
	 */
	protected DataReviewOverviewRenderer(BoxerAppWindow mainFrame)
	{
		m_MainFrame = mainFrame;
		// Created first because the sliders, combo box, spinner, plate renderer and toolbar all
		// take this model in their constructors.
		m_DrModel = new DataReviewOverviewModel();
		
		setLayout(new BorderLayout());
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		add(topPanel, BorderLayout.CENTER);

		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(new BorderLayout());

		Font boldFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_P2);
		
		m_TimePointSlider = new DRTimePointSlider(m_DrModel);
		m_ZSlider = new DRZSectionSlider(m_DrModel, 1);

		JPanel zSliderPanel = new JPanel();
		zSliderPanel.setLayout(new GridBagLayout());
		m_ZLabel = new RotatedLabel("Z Section");
		m_ZLabel.setFont(boldFont);
		m_ZSlider.setVisible(false);
		m_ZLabel.setVisible(false);
		
		zSliderPanel.add(m_ZLabel, 
				         new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, 
						 GridBagConstraints.WEST,GridBagConstraints.BOTH, 
						 new Insets(1, 1, 1, 1), 0, 0));
		zSliderPanel.add(Box.createVerticalGlue(), 
				         new GridBagConstraints(1, 0, 1, 1, 0.0, 0.1,
						 GridBagConstraints.WEST,GridBagConstraints.BOTH, 
						 new Insets(1, 1, 1, 5), 0, 0));	
		zSliderPanel.add(m_ZSlider,
				         new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, 
						 GridBagConstraints.WEST,GridBagConstraints.NONE, 
						 new Insets(1, 1, 1, 5), 0, 0));
		zSliderPanel.add(Box.createVerticalGlue(), 
				         new GridBagConstraints(1, 2, 1, 1, 0.0, 0.1,
						 GridBagConstraints.WEST,GridBagConstraints.BOTH, 
						 new Insets(1, 1, 1, 5), 0, 0));		
	
		JPanel wlFieldPanel = new JPanel();
		wlFieldPanel.setLayout(new BorderLayout());
		JPanel wlPanel = new JPanel();
		JLabel wlLabel = new JLabel("Channel: ", JLabel.RIGHT);
		wlLabel.setFont(boldFont);
		m_WavelengthComboBox = new WavelengthDisplayComboBox(m_DrModel);
		wlPanel.add(wlLabel);
		wlPanel.add(m_WavelengthComboBox);

		JLabel fieldLabel = new JLabel("   Field: ", JLabel.RIGHT);
		fieldLabel.setFont(boldFont);
		BoxerSpinnerNumberModel model = new BoxerSpinnerNumberModel(1, 1, 100, 1);
		m_FieldSpinner = new DRFieldSpinner(model, m_DrModel);

		wlPanel.add(fieldLabel);
		wlPanel.add(m_FieldSpinner);

		m_TimeLabel = new JLabel("   Time Point:", JLabel.CENTER);
		m_TimeLabel.setFont(boldFont);
		
		JPanel timePointPanel = new JPanel();
		timePointPanel.setLayout(new GridBagLayout());

		timePointPanel.add(m_TimeLabel, 
                 new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, 
		         GridBagConstraints.WEST,GridBagConstraints.BOTH, 
		         new Insets(10, 1, 1, 1), 0, 0));
		timePointPanel.add(Box.createHorizontalGlue(), 
                 new GridBagConstraints(0, 1, 1, 1, .1, 0.0, 
		         GridBagConstraints.WEST,GridBagConstraints.BOTH, 
		         new Insets(1, 1, 1, 1), 0, 0));	
		timePointPanel.add(m_TimePointSlider, 
                 new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
		         GridBagConstraints.CENTER,GridBagConstraints.NONE, 
		         new Insets(1, 1, 1, 1), 0, 0));	
		timePointPanel.add(Box.createHorizontalGlue(), 
                 new GridBagConstraints(2, 1, 1, 1, .1, 0.0, 
		         GridBagConstraints.WEST,GridBagConstraints.BOTH, 
		         new Insets(1, 1, 1, 1), 0, 0));
		
		m_TimePointSlider.setVisible(false);
		m_TimeLabel.setVisible(false);

		wlFieldPanel.add(wlPanel, BorderLayout.NORTH);
		wlFieldPanel.add(timePointPanel, BorderLayout.SOUTH);

		topPanel.add(zSliderPanel, BorderLayout.WEST);
		topPanel.add(wlFieldPanel, BorderLayout.NORTH);

		// Must exist before the first _handleMapTypeChange call below, which rescales this
		// renderer.
		m_PlateOverviewRenderer = new DataReviewPlateOverviewRenderer(m_DrModel);

		centralPanel.add(m_PlateOverviewRenderer, BorderLayout.CENTER);
		topPanel.add(centralPanel, BorderLayout.CENTER);

		m_DataReviewInternalFrameToolBar =
			new DataReviewInternalFrameToolBar(m_MainFrame, null, this, m_DrModel, this, true);
		m_DataReviewInternalFrameToolBar.addOpenImageStackControl();
		m_DataReviewInternalFrameToolBar.addZoomControls(true);
		m_DataReviewInternalFrameToolBar.addExportControls(null, false);
		m_DataReviewInternalFrameToolBar.addFusedImageControl();
		m_DataReviewInternalFrameToolBar.addMapTypeControl();
		
		// At this point m_DisplayScalingModel, m_VisualsPanel and m_VisualsButton are all still
		// null, so the selected channel starts at 0, no panel is updated and the button state is
		// not touched; only the scaling model for the current map type is created and cached.
		_handleMapTypeChange();

		m_VisualsIcon = SimpleImageIcon.loadImageIcon("/images/visuals20.png");
		m_VisualsButton= new DropDownButton(m_VisualsIcon);
		m_VisualsButton.setToolTipText("Adjust contrast of thumbnail images (and other scan results) in the plate/slide view.");
		m_VisualsButton.setMargin(new Insets(0, 5, 0, 6));	
		Dimension size = new Dimension(50, UIUtility.getDefaultButtonHeight());
		m_VisualsButton.setSize(size);
		m_VisualsButton.setPreferredSize(size);
		m_VisualsButton.setMinimumSize(size);
		m_VisualsButton.setMaximumSize(size);
		Point p = new Point(Double.valueOf(size.getWidth()).intValue() , 0);
		m_VisualsButton.setDropDownLocation(p);
		m_VisualsButton.setTriangleSize(5);
		// Starts disabled; the second _handleMapTypeChange call below sets the real state once the
		// button exists.
		m_VisualsButton.setEnabled(false);
		
		m_DisplayScalingModel.setSelectedChannel(0);		
		
		// The panel starts with the current scaling model; each later map-type change hands it the
		// replacement through setDisplayScalingModel.
		m_VisualsPanel = new ThumbnailDisplayScalingPanel(m_DrModel, m_DisplayScalingModel);
		m_VisualsButton.addDialogPopup(m_MainFrame, m_VisualsPanel);
		m_VisualsButton.setAlignmentX(.5f);
		// Called again now that the button and panel exist: the listener is removed from the
		// cached model and added back, the panel gets the same model, and the button is enabled
		// for thumbnails or spectrum heat maps.
		_handleMapTypeChange();
		m_DataReviewInternalFrameToolBar.add(m_VisualsButton);
		
		// Overrides the data-set range written by _getHeatMapDisplayScalingModel with 0 to 1024
		// for the selected channel of the current model only.
		m_DisplayScalingModel.setDisplayMinMax(m_DisplayScalingModel.getSelectedChannel(), 0f, 1024f);
		
		m_DataReviewInternalFrameToolBar.addDnDSupport();
		m_DataReviewInternalFrameToolBar.add(Box.createHorizontalStrut(40));
		
		m_DataReviewInternalFrameToolBar.addSyncControl();
		m_DataReviewInternalFrameToolBar.addMontageControl();
		
		m_DataReviewInternalFrameToolBar.addDisplayName();		

		add(m_DataReviewInternalFrameToolBar, BorderLayout.NORTH);

		// Initialize the field viewer dialog which is displayed when
		// an individual well is single-clicked.
		m_FieldViewerPanel = new ImageViewerPanel(this);
		// getFrameForComponent falls back to the shared root frame when this panel has no Frame
		// ancestor yet, so the popup always gets an owner. The popup has no title bar and a fixed
		// 250 by 250 size.
		m_FieldViewerPopup = new JDialog(JOptionPane.getFrameForComponent(this));
		m_FieldViewerPopup.setUndecorated(true);
		Dimension d = new Dimension(250, 250);
		m_FieldViewerPopup.setPreferredSize(d);
		m_FieldViewerPopup.setMinimumSize(d);
		m_FieldViewerPopup.setMaximumSize(d);
		m_FieldViewerPopup.add(m_FieldViewerPanel);

		// Hides the popup as soon as it loses focus, unless one of the windows it owns is visible,
		// so a dialog opened from the popup does not close it.
		m_FieldViewerPopup.addWindowFocusListener(new WindowAdapter()
		{
			@Override
			public void windowLostFocus(WindowEvent aEvent)
			{
				// Any single visible owned window is enough to keep the popup open.
				boolean bIsOwnedWindow = false;
				Window[] owendWindows = m_FieldViewerPopup.getOwnedWindows();
				for (int i = 0; i < m_FieldViewerPopup.getOwnedWindows().length; i++)
				{
					if (owendWindows[i].isVisible())
					{
						bIsOwnedWindow = true;
					}
				}
				if (m_FieldViewerPopup.isVisible() && !bIsOwnedWindow)
				{
					m_FieldViewerPopup.setVisible(false);
				}
			}
		});

		// Clicking back into the main frame activates it, which also hides the popup.
		m_MainFrame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowActivated(WindowEvent e)
			{
				if (m_FieldViewerPopup.isVisible())
					m_FieldViewerPopup.setVisible(false);
			}
		});

		// This panel receives plate index events from both the plate renderer and the popup field
		// viewer, so clicks in either land in plateIndexEventGenerated.
		m_PlateOverviewRenderer._addPlateIndexEventListener(this);
		m_FieldViewerPanel.addPlateIndexEventListener(this);
		m_MainFrame.addBoxerImageProcessEventListener(this);
		Debug.info("Finished creating InternalFrame " + this.getClass().getName());
		m_DrModel.addPropertyChangeListener(this);
		// With all fields displayed at once the field spinner has nothing to select, so it is
		// disabled.
		m_FieldSpinner.setEnabled(!m_DrModel.isDisplayAllFields());
		
		// model to scale and adjust the display pixels
		m_DisplayScalingModel.addDisplayScalingListener(this);

		// Cancel zoom-to-ROI when escape is released or the mouse leaves this panel
		Toolkit.getDefaultToolkit().addAWTEventListener(
				new AWTEventListener()
				{		
					// Sees every key and mouse event of the application, not only those of this
					// panel. Releasing Escape on any JComponent cancels zoom-to-ROI whatever the
					// current operation; a mouse exit cancels it only when that operation is
					// active, no modifier or button is held, and the pointer is outside this
					// panel's screen bounds.
					@Override
					public void eventDispatched(AWTEvent event)
					{
						if (event instanceof KeyEvent)
						{
							final KeyEvent ke = (KeyEvent) event;

							if (ke.getSource() instanceof JComponent)
							{
								final int id = ke.getID();
								// Only the release of Escape counts, so one key press cancels once
								// rather than on press and release.
								if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
								{
									if (id == KeyEvent.KEY_RELEASED)
									{
										m_PlateOverviewRenderer.zoomToROICancelled();
										m_DataReviewInternalFrameToolBar.zoomToROIFinished();
									}
								}
							}

						}
						else if (event instanceof MouseEvent)
						{
							MouseEvent me = (MouseEvent)event;
							// isShowing is checked first because getLocationOnScreen throws
							// IllegalComponentStateException on a component that is not on screen.
							if (me.getID() == MouseEvent.MOUSE_EXITED && isShowing())
							{
								Rectangle bounds = new Rectangle(getLocationOnScreen(), getSize());

								// A zero modifier mask keeps a drag with a button held from
								// cancelling the zoom when the pointer leaves a child component.
								if (m_DrModel.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_ROI &&
										me.getModifiers() == 0 &&
										(!bounds.contains(me.getLocationOnScreen()))) 
								{
									m_PlateOverviewRenderer.zoomToROICancelled();
									m_DataReviewInternalFrameToolBar.zoomToROIFinished();
								}
							}
						}

					}
				},
				AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		
		// Subscribes this panel to the notifier's data-review request property.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.DATAREVIEW_REQUEST_PROPERTY, this);
	}
	
	public void open()
	{
	}	

	///////////////////////////////////////////////////////////////////////////////
	//  getMinimumSize
	///////////////////////////////////////////////////////////////////////////////
	@Override
	public Dimension getMinimumSize()
	{
		// A zero minimum width lets enclosing layouts shrink the panel horizontally as far as they
		// need; the height never goes below 50.
		return new Dimension(0, 50);
	}

	/**
	 * Provide an initial size for the top level container.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// Width comes from the layout, height is fixed at 1240 whatever the contents.
		Dimension pd = new Dimension(super.getPreferredSize().width, 1240);
		
		return pd;
	}

	public DisplayScalingModel getDisplayScalingModel()
	{
		return m_DisplayScalingModel;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//  propertyChange
	///////////////////////////////////////////////////////////////////////////////
	@Override
	public void propertyChange(PropertyChangeEvent aEvent)
	{
		// A new image stack or a data reset invalidates everything derived from the old data; the
		// other branches each refresh only the label or scaling tied to the property that changed.
		if (aEvent.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)
				|| aEvent.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY))
		{
			// Must run before _handleMapTypeChange so that a new scaling model is built from the
			// new data set's ranges instead of a cached one from the old stack.
			m_DisplayScalingModels.clear();
			_handleMapTypeChange();
			m_DrModel.updateWellInfoList();
			
			PerfUtil.PerfMark m = PerfUtil.getSharedInstance().get(this);
			if (m_DrModel.getDRImageStack() != null && m_DrModel.getDRImageStack().getImagesElement() != null)
			{
				Set<Image> imgList = m_DrModel.getDRImageStack().getImagesElement().getImageSet();
				
				if (imgList != null)
				{
					// The map is only cleared when the new stack has an image set; with no stack
					// the previous entries stay.
					m_ImagesMap.clear();
					
					for (Image p : imgList)
					{
						// Key is column.row.field.time.z, for example column 3, row 2, field 0,
						// time 1, Z 4 gives "3.2.0.1.4". The wave index is not in the key, so
						// images that differ only in channel share a key and the one iterated last
						// is kept.
						String key = "" + p.getWellColNum() + "." + p.getWellRowNum() + "." + p.getFieldIndex() + "." + p.getTimeIndex() + "." + p.getZIndex();
						m_ImagesMap.put(key, p);
					}
				}
			}
			m.forceMark("Mapped images");
			
			// The model's Z index is zero-based and shown one-based with two digits: index 4 gives
			// "Z Section 05". The label is shown only when there is more than one Z section.
			m_ZLabel.setText("Z Section " + String.format("%02d", m_DrModel.getDRZIndex() + 1));
			m_ZLabel.setVisible(m_DrModel.getDRMaxNumberOfZSections() > 1);

			m_TimeLabel.setText(DataReviewViewerModel.formattedTimeLabel(m_DrModel));
			// The time label is hidden unless more than one time point is active.
			m_TimeLabel.setVisible(m_DrModel.getDRNumberOfActiveTimePoints() > 1);
			_setVisualsButtonState();
		}
		else if (aEvent.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY))
		{
			m_ZLabel.setText("Z Section " + String.format("%02d", m_DrModel.getDRZIndex() + 1));
			m_ZLabel.setVisible(m_DrModel.getDRMaxNumberOfZSections() > 1);
		}
		else if (aEvent.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY))
		{
			m_TimeLabel.setText(DataReviewViewerModel.formattedTimeLabel(m_DrModel));
			m_TimeLabel.setVisible(m_DrModel.getDRNumberOfActiveTimePoints() > 1);
		}
		else if (aEvent.getPropertyName().equals(IDataReviewOverviewModel.MAP_TYPE_PROPERTY))
		{
			_handleMapTypeChange();
		}
		else if (aEvent.getPropertyName().equals(IDataReviewViewerModel.WELLINFO_PROPERTY))
		{
			ImageStack isdm = m_DrModel.getDRImageStack();
			if (isdm != null && isdm.getProtocol() == null)
			{
				ArrayList exlist = ICScanner.getSharedInstance().getExFilterNameList();
				ArrayList emlist = ICScanner.getSharedInstance().getEmFilterNameList();
				String[] filterNames = new String[3];
				for (int i = 0; i < filterNames.length; i++)
				{
					filterNames[i] = (String) exlist.get(i) + " | " + (String) emlist.get(i);
				}
			}
		}
		else if (aEvent.getPropertyName().equals(IDataReviewViewerModel.WV_INDEX_PROPERTY))
		{
			// A channel change recomputes both labels from the model, as after a new stack, but
			// leaves the scaling models and image map alone.
			m_ZLabel.setText("Z Section " + String.format("%02d", m_DrModel.getDRZIndex() + 1));
			m_ZLabel.setVisible(m_DrModel.getDRMaxNumberOfZSections() > 1);
			m_TimeLabel.setText(DataReviewViewerModel.formattedTimeLabel(m_DrModel));
			m_TimeLabel.setVisible(m_DrModel.getDRNumberOfActiveTimePoints() > 1);
		}
	}

	@Override
	public void dataReviewRequest(final DataReviewEvent aEvent)
	{
		// On first display the plate view goes back to its default state and is zoomed fully out.
		if (aEvent.getId() == DataReviewEvent.DATA_REVIEW_FIRST_DISPLAY)
		{
			m_PlateOverviewRenderer.resetToDefault();
			m_PlateOverviewRenderer.zoomOut();
		}
		else if (aEvent.getId() == DataReviewEvent.DISPLAY_RENDERER)
		{
			// The redraw is queued on the event dispatch thread rather than done inside this call.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					m_PlateOverviewRenderer.redrawImage();
				}
			});
		}
		else if (aEvent.getId() == DataReviewEvent.SYNC_TIME_INDEX_CHANGE)
		{
			// The event's first value must be an Integer; any other type throws ClassCastException
			// here.
			Integer tvalue = (Integer) aEvent.getValue1();
			getDataReviewModel().setDRTimeIndex(tvalue.intValue());
		}
		else if (aEvent.getId() == DataReviewEvent.SYNC_Z_INDEX_CHANGE)
		{
			Integer zvalue = (Integer) aEvent.getValue1();

			// The Z index is only synced when the stack has a protocol with a wavelength list and
			// the current channel index lies inside that list; otherwise the event is ignored.
			if (getDataReviewModel().getDRImageStack() != null &&
					getDataReviewModel().getDRImageStack().getProtocol() != null &&
					getDataReviewModel().getDRImageStack().getProtocol().getWavelengths() != null)
			{
				int c = getDataReviewModel().getDRChannelIndex();
				ArrayList wavelengthList = getDataReviewModel().getDRImageStack().getProtocol().getWavelengths();
				if (c < 0 || wavelengthList.size() <= c)
				{
					return;
				}

				Wavelength crtWv = (Wavelength)wavelengthList.get(c);
				// Out-of-range Z values are dropped, not clamped: with 5 Z sections, 4 is applied
				// and 5 is ignored.
				if (zvalue.intValue() < getDataReviewModel().getDRMaxNumberOfZSections())
				{
					getDataReviewModel().setDRZIndex(zvalue);
				}

			}
		}
		else if (aEvent.getId() == DataReviewEvent.SYNC_FIELD_INDEX_CHANGE)
		{
			Integer fvalue = (Integer) aEvent.getValue1();
			getDataReviewModel().setDRFieldIndex(fvalue.intValue());
		}
		else if (aEvent.getId() == DataReviewEvent.SYNC_WELLID_CHANGE)
		{
			// The first value must be a String well id.
			String wvalue = (String) aEvent.getValue1();
			getDataReviewModel().setDRWellId(wvalue);
		}
		else if (aEvent.getId() == DataReviewEvent.MONTAGE_WELL_SCALE_X
				|| aEvent.getId() == DataReviewEvent.MONTAGE_WELL_SCALE_Y
				|| aEvent.getId() == DataReviewEvent.MONTAGE_FIELD_SCALE_X
				|| aEvent.getId() == DataReviewEvent.MONTAGE_FIELD_SCALE_Y 
				|| aEvent.getId() == DataReviewEvent.MONTAGE_WELL_OUTLINE
				|| aEvent.getId() == DataReviewEvent.MONTAGE_EMPTY_FIELD
				|| aEvent.getId() == DataReviewEvent.MONTAGE_RESET)
		{
			// Each montage layout setting change, and a reset, only needs the plate image redrawn.
			m_PlateOverviewRenderer.redrawImage();
		}
		else if (aEvent.getId() == DataReviewEvent.MONTAGE_AUTO_SPACE_DONE)
		{
			m_PlateOverviewRenderer.redrawImage();
		}
		else if (aEvent.getId() == DataReviewEvent.MONTAGE_AUTO_SPACE_CALC)
		{
			// Gathers the geometry auto-spacing works from: panel bounds at zero spacing, the raw
			// horizontal and vertical well spacings, and offset bounds with and without spacing.
			// MontageModel does the placement; the separate done event is handled above by a
			// redraw.
			Rectangle2D imageBounds_zeroSpacing = m_PlateOverviewRenderer.getPanelBounds(PlateOverviewRenderer.BoundsType.PANEL_ZERO_SPACING, 1.0);
			double wellSpacingHorizontal_Raw = m_PlateOverviewRenderer.getWellSpacingHorizontal_Raw();
			double wellSpacingVertical_Raw = m_PlateOverviewRenderer.getWellSpacingVertical_Raw();

			Rectangle2D offsetBounds_withSpacing = m_PlateOverviewRenderer.getPanelBounds(PlateOverviewRenderer.BoundsType.OFFSETS_WITH_SPACING, 0.0);
			Rectangle2D offsetBounds_zeroSpacing = m_PlateOverviewRenderer.getPanelBounds(PlateOverviewRenderer.BoundsType.OFFSETS_ZERO_SPACING, 1.0);
			
			// Spacings are narrowed from double to float for autoPlace.
			MontageModel.getInstance().autoPlace(imageBounds_zeroSpacing,
					(float) wellSpacingHorizontal_Raw, (float) wellSpacingVertical_Raw,
					offsetBounds_withSpacing, offsetBounds_zeroSpacing);
		}
		else if(aEvent.getId() == DataReviewEvent.DATA_REVIEW_IMAGE_CHANGED)
		{
			m_PlateOverviewRenderer.redrawImage();
		}
	}

	/**
	 * Updates the model's image stack from processed image events
	 * while the main frame is in data review mode.
	 */
	@Override
	public void boxerImageProcessed(BoxerImageProcessEvent aEvent)
	{
		// Only saved or copied image events that carry a stack are applied, and only while the
		// main frame is in data review mode; the event value must be an Image.
		if ((aEvent.getEventID() == BoxerImageProcessEvent.EID_TIFF_IMAGE_FILE_SAVED_SUCCESS ||
				aEvent.getEventID() == BoxerImageProcessEvent.EID_REMOTE_IMAGE_COPIED) &&
				aEvent.getImageStack() != null &&
				m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW)
		{
			switch (aEvent.getEventID())
			{
				case BoxerImageProcessEvent.EID_TIFF_IMAGE_FILE_SAVED_SUCCESS:
					
					// A locally saved file is applied only when no network-drive save task is
					// attached to the event.
					if(aEvent.getSavingToNetworkDriveTask() == null)
					{
						m_DrModel.updateImageStack(aEvent.getImageStack(), (Image) aEvent.getValue(), false);
					}
					break;
				case BoxerImageProcessEvent.EID_REMOTE_IMAGE_COPIED:
					// A copied remote image is always applied, with true as the final argument.
					m_DrModel.updateImageStack(aEvent.getImageStack(), (Image) aEvent.getValue(), true);
					break;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	// initializeImageStackDisplay
	///////////////////////////////////////////////////////////////////////
	public void initImageStackDisplay()
	{
		// Searches the sorted images for the first file that exists, then makes that well, field,
		// Z, time and channel current in the model and in the composite renderer. The finally
		// block clears the cursor on every exit, including the early returns and a null stack.
		try
		{
			ImageStack isdm = null;

			// check for container image stack
			isdm = m_DrModel.getDRImageStack();

			if (isdm != null)
			{
				m_DrModel.updateWellInfoList();				
				
				// Refreshes the stack's map before any lookups below read from it.
				isdm.refreshMap();
				
				PerfUtil.PerfMark z = PerfUtil.getSharedInstance().get(this);
				Images imges = isdm.getImagesElement();
				
				// Path of the image directory; it is null when the stack has no images element.
				String iPath = imges != null ? imges.getPath() : null;

				HashSet availFiles = null;
				
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Searching images...", true);
				
				List<Image> sImgList = isdm.getImagesElement().getSortedImages();
				
				String foundW = "";
				int foundF = -1;
				int foundT = -1;
				int foundZ = -1;
				int foundWv = -1;
				
				ControlWellType control = null;
				int crtWv = -1;
				int crtF = -1;
				int crtT = -1;
				String crtW = "";
				
				// When the performance setting enables it, the directory is listed once and the
				// set is passed to every doesFileExist call; otherwise null is passed.
				if (PerformanceManager.getSharedInstance().isUseFileExists())
				{
					availFiles = FileUtility.listFilesInDir(iPath);
				}
				
				// The search starts at the largest middle Z over all wavelengths and walks down,
				// so a middle plane is preferred over the bottom one.
				int maxMidZ = isdm.findLargestMidZOfAllWavelengths();
				
				// How Z planes line up between channels decides which Z is actually checked for
				// each channel below.
				ImageStack.ChannelConsistency consistError = isdm.hasConsistentChannels();
				
				// Only the first image of each run sharing wave, time, field and well is probed,
				// because the inner loop walks Z itself. This relies on the sorted order keeping
				// those runs adjacent: for well A1, wave 0, time 0, field 0 with Z 0 to 4, the
				// first image starts a probe and the next four are skipped.
				outer:
				for (Image curr : sImgList)
				{
					boolean changes = false;
					
					
					if (curr.getWaveIndex() != crtWv)
					{
						crtWv = curr.getWaveIndex();
						changes = true;
					}
					
					if (curr.getTimeIndex() != crtT)
					{
						crtT = curr.getTimeIndex();
						changes = true;
					}
					
					if (curr.getFieldIndex() != crtF)
					{
						changes = true;
						crtF = curr.getFieldIndex();
					}
					
					if (!crtW.equals(curr.getWellLabel()))
					{
						changes = true;
						crtW = curr.getWellLabel();
					}
					
					// An image whose wave, time, field and well all match the previous one adds
					// nothing new to probe.
					if (!changes)
					{
						continue;
					}
							
					
					// The first existing file ends both loops through the outer label, so at most
					// one position is found.
					for (int currZ = maxMidZ; currZ >= 0; currZ--)// start from the middle of the stack and move down
					{
						int zForCheck = currZ;
						// With consistent channels zForCheck stays currZ. With inconsistent
						// channels the offset from the shared middle is applied around this
						// channel's own middle: maxMidZ 5 and numz 3 give zForCheck 1 at currZ 5
						// and 0 at currZ 4. With mixed channels a single-plane channel is always
						// checked at 0.
						if (consistError == ImageStack.ChannelConsistency.INCONSISTENT ||
							consistError == ImageStack.ChannelConsistency.MIXED_CONSISTENT)
						{
							Wavelength wv = isdm.getProtocol().getWavelengths().get(crtWv);
							
							int currentOffsetZ = currZ - maxMidZ;
							int numz = wv.getNumZ_steps(true);
							
							if (consistError == ImageStack.ChannelConsistency.INCONSISTENT)
							{
								zForCheck = currentOffsetZ + (numz/2);
							}
							else if (consistError == ImageStack.ChannelConsistency.MIXED_CONSISTENT)
							{
								if (numz == 1)
								{
									zForCheck = 0;
								}
							}
						}
						
						if (isdm.doesFileExist(crtWv, crtF, crtT, zForCheck, crtW, availFiles))
						{
							foundWv = crtWv;
							foundF = crtF;
							foundT = crtT;
							// The stack-wide currZ is recorded, not the per-channel zForCheck used
							// for the file test.
							foundZ = currZ;
							// The label is converted to a well id because the control map and the
							// model are keyed by id.
							foundW = WellInfo.wellLabelToWellId(crtW);
							control = isdm.getProtocol().getPlateMap().getControlMap().getControlWells().get(foundW);
							break outer;
						}
					}
				}
				
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Searching images...Done", true);
				z.forceMark("Found initial images");				
				// When no file was found the model is left untouched; the finally block still
				// resets the cursor.
				if (foundF < 0 || foundT < 0 || foundZ < 0 || foundWv < 0)
				{
					return;
				}
				
				// When windows are synced, Z is clamped to the found channel's last plane: numZ 3
				// and foundZ 5 give 2.
				if (DataReviewSyncModel.getInstance().isSynced())
				{
					int numZ = m_DrModel.getDRImageStack().getProtocol().getWavelengths().get(foundWv).getNumZ_steps();
					if (foundZ > numZ - 1)
					{
						foundZ = numZ - 1;
					}					
				}
				
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Processing overview information...", true);
				ScannedWellInfo wi = new ScannedWellInfo();
				wi.setCurrentSelectedFieldIndex(foundF);
				wi.setCurrentSelectedTimePoint(foundT);
				wi.setCurrentSelectedZSession(foundZ);
				wi.setWellId(foundW);
				wi.setContolWellType(control);
				
				// A synthetic double-click event carries the found position, so the composite
				// renderer is updated the same way as after a user double-click.
				PlateIndexEvent pie = new PlateIndexEvent(this, PlateIndexEvent.EID_WELL_DOUBLE_CLICKED, wi);
				// Storing the current stack as saved means a later explore or double-click on the
				// same stack does not force a new explorer window.
				m_DrModel.setSavedImageStack(m_DrModel.getDRImageStack());
				// Argument order is well, field, Z, time, matching the calls in
				// _updateCompositeRenderer and _handleFChange.
				m_DrModel.setDRIWFZTIndices(m_DrModel.getDRImageStack(), foundW, foundF, foundZ, foundT);
				m_DrModel.setDRChannelIndex(foundWv,
						(m_DrModel.getDRImageStack().getProtocol().getWavelengths().get(foundWv))
						.wavelengthPairAsStrings());
				
				DataReviewCompositeRenderer cm = (DataReviewCompositeRenderer) ComponentRepository.getSharedInstance().get(
						ComponentRepository.COMPONENT_DATAREVIEW_RENDERER);
				
				// Each renderer held by the composite view is switched to its color main renderer
				// before the found position is pushed to the composite.
				for (ISingleRendererContainer t : cm.getAllRenderers())
				{
					if (t instanceof ISingleRendererContainer)
					{
						((CompositeViewer) t).setColorMainRenderer();
					}
				}
				
				_updateCompositeRenderer(pie);
				EventNotifier.getInstance()
				.notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Processing overview information...Done", true);
			}
		}
		finally
		{
			// Passing a null cursor to the main frame ends the wait cursor.
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
		}
	}

	@Override
	public void plateIndexEventGenerated(PlateIndexEvent aEvent)
	{
		// Explore and double-click events need a new explorer window when none is active, when it
		// has no panel or 5D image, or when the stack has changed since the last such event;
		// otherwise only the current explorer's indices are updated.
		if (aEvent.getEventID() == PlateIndexEvent.EID_EXPLORE_IMAGE ||
				aEvent.getEventID() == PlateIndexEvent.EID_EXPLORE_IMAGE_BY_CHANNEL ||
				aEvent.getEventID() == PlateIndexEvent.EID_WELL_DOUBLE_CLICKED)
		{
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
			try
			{
				// If the current image explorer window does not have an image stack assigned to it, then create the 
				// image.
				boolean createImageExplorerWin = false;
				DataReviewCompositeRenderer activeImageExplorer = m_MainFrame.getActiveImageExplorer();
				if (activeImageExplorer == null ||
						activeImageExplorer.getImageExplorerPanel(null) == null ||
						activeImageExplorer.getImageExplorerPanel(null).get5DImage() == null ||
						m_DrModel.getSavedImageStack() != m_DrModel.getDRImageStack())
				{
					createImageExplorerWin = true;
				}

				// Must run after the comparison above, so the next event compares against this
				// stack.
				m_DrModel.setSavedImageStack(m_DrModel.getDRImageStack());
				
				// When a new window is needed, this call first asks the main frame to display the
				// explorer with null, then regenerates thumbnails if the model is in thumbnail
				// mode.
				_updateByChannelRenderer(aEvent, createImageExplorerWin);
				if(createImageExplorerWin)
				{
					_updateCompositeRenderer(aEvent);
				}
				else 
				{
					//if not new window created, just update the current z stack image
					_handleFChange(aEvent);
				}
				// Only explore events request a viewer, by-channel or color; a double-click
				// updates the explorer without one.
				if(aEvent.getEventID() == PlateIndexEvent.EID_EXPLORE_IMAGE_BY_CHANNEL)
				{
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.DISPLAY_IMAGE_VIEWER,
						"ByChannelNoUpdate", m_DrModel);
				}
				else if(aEvent.getEventID() == PlateIndexEvent.EID_EXPLORE_IMAGE)
				{
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.DISPLAY_IMAGE_VIEWER,
						"Color", m_DrModel);
				}
				
			}
			finally
			{
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
			}
		}
		else if (aEvent.getEventID() == PlateIndexEvent.EID_WELL_ZT_CHANGED)
		{
			// A Z or time change regenerates thumbnails without opening a window, then moves the
			// explorer.
			_updateByChannelRenderer(aEvent, false);
			_handleZTChange(aEvent);
		}
		else if (aEvent.getEventID() == PlateIndexEvent.EID_WELL_SINGLE_CLICK)
		{
			_handleSingleClick2(aEvent);
		}
		else if (aEvent.getEventID() == PlateIndexEvent.EID_WELL_MOUSE_MOVE)
		{
			// Builds an HTML tooltip; the field is shown one-based and a negative field index
			// means no field. Well B3, field index 0 and value "12.5" give "Well: B3; Field:
			// 1<BR>12.5".
			if (aEvent.getScannedWellInfo() != null)
			{
				String wid = aEvent.getScannedWellInfo().getWellId();
				int cv = aEvent.getScannedWellInfo().getCurrentSelectedFieldIndex();

				String value = m_PlateOverviewRenderer.getFormattedWellValue(wid, cv);
				ControlWellType controlType = aEvent.getScannedWellInfo().getControlWellType();

				String toolTip = "";
				
				// The four cases cover every combination of having a formatted value and having a
				// field.
				if (value != null && cv >= 0)
				{
					toolTip = String.format("<HTML>Well: %s; Field: %d<BR>%s", wid, cv + 1, value);
				}
				else if (value != null)
				{
					toolTip = String.format("<HTML>Well: %s<BR>%s", wid, value);
				}
				else if (cv >= 0)
				{
					toolTip = String.format("<HTML>Well: %s; Field: %d", wid, cv + 1);
				}
				else
				{
					toolTip = String.format("<HTML>Well: %s", wid);
				}

				// A control well adds its control type name on a new line after whichever form was
				// chosen.
				if (controlType != null)
				{
					toolTip = String.format("%s<BR>Control Well: %s", toolTip, controlType.m_Name);
				}
				m_PlateOverviewRenderer.setToolTipText(toolTip);
			}
			else
			{
				// With no well under the pointer the tooltip is removed.
				m_PlateOverviewRenderer.setToolTipText(null);
			}
		}
		else if (aEvent.getEventID() == PlateIndexEvent.EID_WELLS_SELECTED_FOR_FUSING ||
				aEvent.getEventID() == PlateIndexEvent.EID_WELLS_DESELECTED)
		{
			// Clear the status bar
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "", "");
		}
		else if(aEvent.getEventID() == PlateIndexEvent.EID_SAVE_FUSED_IMAGE)
		{
			Debug.debug(" EID_SAVE_FUSED_IMAGE = " + m_DrModel.getDRImageStack().getFusedImageModel().getFusableWells().size());
			// The fused image definition is written into the stack before fusing, so
			// fuseIntoCompositeImage works from the panel's current selection.
			m_DataReviewInternalFrameToolBar.getDefineFusedImagePanel().updateImageStackWithFusedImageDefinition(m_DrModel.getDRImageStack());
			
			m_DataReviewInternalFrameToolBar.fuseIntoCompositeImage();
			
		}
		else if (aEvent.getEventID() == PlateIndexEvent.EID_EXPORT_HEATMAP_AS_CSV)
		{
			Debug.debug(" EID_EXPORT_HEATMAP_AS_CSV = " + m_DrModel.getDRImageStack().getFusedImageModel().getFusableWells().size());
			m_DataReviewInternalFrameToolBar.exportHeatMapAsCsv();
		}
		else if (aEvent.getEventID() == PlateIndexEvent.EID_DISPLAY_TIME_SERIES_POINT_CHART)
		{
			String selectedWell = aEvent.getScannedWellInfo().getWellId();
			int selectedField = aEvent.getScannedWellInfo().getCurrentSelectedFieldIndex();
		}
	}

	@Override
	public void handleDisplayScalingEvent(DisplayScalingEvent aEvent)
	{
		// Only min, max and gamma changes, a new selected channel and colour map changes affect
		// the plate view; other scaling events are ignored.
		if (aEvent.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_CHANGE ||
				aEvent.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_NEW_SELECTED_CHANNEL ||
				aEvent.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_COLORMAP_CHANGE)
		{
			double min = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
			double max = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());
			
			// Thumbnails take integer limits rounded half up for non-negative values: min 99.6
			// becomes 100 and max 1023.4 becomes 1023.
			if (m_DrModel.getMapType().equals("Thumbnails"))
			{
				m_PlateOverviewRenderer.rescaleThumbnails((int)(min+.5), (int)(max + .5));
			}
			else
			{
				
				// On a colour map change the cached thumbnail model adopts the new map only while
				// it still uses the channel-highlighted default, so a map chosen explicitly for
				// thumbnails is kept.
				if (aEvent.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_COLORMAP_CHANGE)
				{
					DisplayScalingModel ds = m_DisplayScalingModels.get("Thumbnails");
					if (ds != null && ds.getColorMapModel().getName().startsWith(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP))
					{
						ds.setColorMapModel(m_DisplayScalingModel.getColorMapModel());
					}
				}
				m_PlateOverviewRenderer.rescaleHeatMap(min, max);
			}
		}
	}

	public DataReviewInternalFrameToolBar getDataReviewInternalFrameToolBar()
	{
		return m_DataReviewInternalFrameToolBar;
	}

	@Override
	public IDataReviewViewerModel getDataReviewModel()
	{
		return m_DrModel;
	}

	public void setDataReviewImageViewerInternalFrame(AcquisitionByChannelRenderer compositeViewer)
	{

	}

	public BoxerAppWindow getMainFrame()
	{
		return m_MainFrame;
	}

	public PlateOverviewRenderer getPlateIndexPanel()
	{
		return m_PlateOverviewRenderer;
	}

	@Override
	public void transferObject(Object aSource, Object aTarget)
	{

	}

	/**
	 * Declared as the base type but always holds the inner DataReviewPlateOverviewRenderer built
	 * in the constructor.
	 */
	private final PlateOverviewRenderer m_PlateOverviewRenderer;
	/**
	 * The flag true means a new explorer window is needed; thumbnails are generated only when the
	 * event carries well info and the model is in thumbnail mode.
	 */
	private void _updateByChannelRenderer(PlateIndexEvent currentPlateIndexEvent, boolean e5DImageIsNull)
	{
		// Opening the explorer comes before thumbnail generation.
		if (e5DImageIsNull)
		{
			m_MainFrame.displayDataReviewImageExplorer(null);
		}

		if (currentPlateIndexEvent.getScannedWellInfo() != null)
		{
			String selectedWell = currentPlateIndexEvent.getScannedWellInfo().getWellId();
			int fieldIndex = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedFieldIndex();
			if (currentPlateIndexEvent.getEventID() == PlateIndexEvent.EID_EXPLORE_IMAGE_BY_CHANNEL)
			{
				fieldIndex = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedFieldIndex();
			}
			int timePoint = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedTimePoint();
			int zSession = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedZIndex();
			int channel = m_DrModel.getDRChannelIndex();
			// A negative channel index, meaning none selected, falls back to channel 0.
			if(channel < 0) channel = 0;
			
			Debug.info("Toolbar WELL | F | Z | T | WV = " + selectedWell + " | " + fieldIndex + " | " + zSession
					+ " | " + timePoint + " | " + channel);
			// Thumbnails use the event's field, time and Z with the model's channel.
			if (m_DrModel.isThumbnails())
			{
				Debug.debug("toggling for C|well|F|T|Z = " + channel + "|" + selectedWell + "|" + fieldIndex  + "|" + timePoint + "|" + zSession);
				// Generate thumbnails for the given well & field index.
				m_DrModel.generateThumbnails(channel, fieldIndex, timePoint, zSession);
			}
		}
	}

	///////////////////////////////////////////////////////////////////
	//  _updateCompositeRenderer
	///////////////////////////////////////////////////////////////////
	private void _updateCompositeRenderer(PlateIndexEvent aEvent)
	{
		// Pushes the stack into the composite renderer's model, then moves its focused renderer to
		// the event's position. Each missing piece (stack or well info, composite renderer,
		// focused renderer) only logs a warning.
		ImageStack isdm = m_DrModel.getDRImageStack();
		if (isdm != null && aEvent.getScannedWellInfo() != null)
		{
			String selectedWell = aEvent.getScannedWellInfo().getWellId();
			int fieldIndex = aEvent.getScannedWellInfo().getCurrentSelectedFieldIndex();
			int zSession = aEvent.getScannedWellInfo().getCurrentSelectedZIndex();
			int timePoint = aEvent.getScannedWellInfo().getCurrentSelectedTimePoint();
			
			DataReviewCompositeRenderer cm = (DataReviewCompositeRenderer) ComponentRepository.getSharedInstance().get(
					ComponentRepository.COMPONENT_DATAREVIEW_RENDERER);
			if (cm != null)
			{
				cm.getDataReviewModel().setDRImageStack(isdm);
				// The indices are set only when the focused renderer's model reports itself as the
				// focus window.
				ISingleRendererContainer fr = cm.getFocusedRenderer();
				if (fr != null)
				{
					IDataReviewViewerModel model = fr.getDataReviewModel();
					if (model != null && model.isFocusWindow())
					{
						// The slaved flag is cleared for the index update and then restored, so
						// the model ends with the setting it had before.
						boolean slaved = model.isSlaved();
						model.setSlaved(false);
	
						model.setDRIWFZTIndices(isdm, selectedWell, fieldIndex, zSession, timePoint);
						
						model.setFocusWindow(false);
						model.setFocusWindow(true);
						
						model.setSlaved(slaved);
					}
				}
				else
					Debug.warn(this, "handle() - No focus window");
			}
			else
				Debug.warn(this, "handle() - Incorrect target window type");
		}
		else
			Debug.warn(this, "handle() - Attempted to open image with a null image stack");
	}
	
	/**
	 * Uses the model's current stack.
	 */
	private String _generateThumbnailForGuid(String pImagePath, final String pImageGuid)
	{
		return _generateThumbnailForGuid(m_DrModel.getDRImageStack(), pImagePath, pImageGuid);
	}

	/**
	 * Returns the cached thumbnail path for the GUID when there is one; otherwise builds a
	 * thumbnail from the image file. On any failure it returns whatever the cache lookup gave.
	 */
	private String _generateThumbnailForGuid(ImageStack aImageStack, 
					String pImagePath, final String pImageGuid)
	{
		String thumbnailFileName = null;
		Image p = aImageStack.findImageByGuid(pImageGuid);
		Debug.debug("Generating thumbnail for " + p.getFilename());
	
		// Check to see if the thumbnail has already been generated or not
		
		thumbnailFileName = PanelDataCacheManager2.getSharedInstance().getThumbnailImage(pImageGuid, false);
		// A non-empty cached path short-circuits all file work.
		if (thumbnailFileName != null && thumbnailFileName.length() > 0)
		{
			return thumbnailFileName;
		}
		 
		long totalTime = -1;
		long startTime = -1;
		long stopTime = -1;
		
		///////////////////
		FiveDImage l_5DImage = null;
		
		if (p != null && pImagePath != null && pImagePath.length() > 0)
		{
			try
			{
				File file = new File(pImagePath);
				// Each pass sleeps a second before testing the counter, so the loop sleeps at most
				// twelve times before going on with a missing or empty file.
				int numberWaitTimes = 0;
				while (!file.exists() || file.length() == 0) // wait about ten seconds for the file,
				{// then go on anyway.
					Thread.sleep(1000);
					if (numberWaitTimes > 10)
					{
						break;
					}
					numberWaitTimes++;
				}

				// The random-access TIFF reader is created with multi-file images turned off, then
				// opened through the URI decoder.
				l_5DImage = new TiffImage_RandomAccess();
				
				if (l_5DImage instanceof TiffImage)
				{
					((TiffImage)l_5DImage).setMultiFileImagesSupported(false);
				}
					
				l_5DImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, pImagePath);

				TiffImage_RandomAccess rndimg = (TiffImage_RandomAccess) l_5DImage;
				// Metadata must be read before the tag lookup below, which reads the IFD array of
				// frame 0, 0, 0.
				rndimg.readMetaData();

				////////////////
				// A TiffImage can have Field Channel Total Min, Max, and Mean values
				// stored in the Tiff Tag 65400, or they can be computed. Check to
				// see if the file contains one of these tags, and if not then compute
				// the values.
				if (((TiffImage)l_5DImage).findTag(TiffImageConstants.TIFF_TAG_API_CHANNEL_MEAN_VALUE,
						((TiffImage)l_5DImage).getTiffFrame(0, 0, 0).getIFDArray()) == null)
				{
					// Statistics are computed only when the mean-value tag is missing, and only
					// channel 0's min, max and mean are written.
					startTime = System.currentTimeMillis();
			
			        MinMaxMean minMaxMeanComputer = new MinMaxMean(1,1,1);
			        minMaxMeanComputer.computeMinMaxMeanValues(l_5DImage);
			        
			        stopTime = System.currentTimeMillis();
			        totalTime = stopTime-startTime;
			        Debug.debug("\ngenerateThumbnailForGuid :: minMaxMean compute time =  " + totalTime + " ms.");
			        l_5DImage.setFileChannelMinValue(0, minMaxMeanComputer.getChannelMin(0));
			        l_5DImage.setFileChannelMaxValue(0, minMaxMeanComputer.getChannelMax(0));
			        l_5DImage.setFileChannelMeanValue(0, minMaxMeanComputer.getChannelMean(0));
				}
					
				// Labels channel 0 with the protocol's label for this image's wave index.
				l_5DImage.setChannelLabel(0, aImageStack.getProtocol().getChannelLabel(p.getWaveIndex()));
				
				// Thumbnail size comes from the performance settings.
				Dimension thumbResDim = PerformanceManager.getSharedInstance().getAcquisitionThumbnailResolution();
				
				// On success the path of the GUID's cache entry is returned; otherwise
				// thumbnailFileName keeps the cache lookup result.
				if (ThumbnailUtils.generateThumbnail(thumbResDim.width, thumbResDim.height, l_5DImage,
						p.getPath(), p.getFilename(), pImageGuid, true))
					thumbnailFileName = PanelDataCacheManager2.getThumbnailCachePath(pImageGuid);
			
				
			}
			catch (Exception e)
			{
				// Any exception during reading or generation is logged, and the method still
				// returns.
				Debug.warn("Exception creating a 5DImage from the .tif from ImageStack", e);		
			}
			finally
			{
				if (l_5DImage != null)
				{
					// The reader is closed whether generation succeeded or failed.
					l_5DImage.close();
				}
			}
		}
		
		// The newly generated thumbnail path is returned, or the cache lookup result when
		// nothing was generated.
		return thumbnailFileName;
	}	

	/**
	 * Gets or creates the active explorer from the pool. If the explorer is not on screen the
	 * position is saved for later; otherwise the composite renderer's model is moved to the
	 * event's well, field, Z and time.
	 */
	private void _handleFChange(PlateIndexEvent currentPlateIndexEvent)
	{
		try
		{
			DataReviewCompositeRenderer currentImageExplorer = null;
			ImageStack isdm = m_DrModel.getDRImageStack();
			if (isdm != null && currentPlateIndexEvent.getScannedWellInfo() != null)
			{
				currentImageExplorer = m_MainFrame.getActiveImageExplorer();
				if (currentImageExplorer == null)
				{
					currentImageExplorer = m_MainFrame.getImageExplorerPoolManager().getImageExplorerInstance(m_MainFrame);
					m_MainFrame.setActiveImageExplorer(currentImageExplorer);
				}
				
				String selectedWellId = currentPlateIndexEvent.getScannedWellInfo().getWellId();
				int fieldIndex = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedFieldIndex();
				int zSessionIndex = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedZIndex();
				int timePoint = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedTimePoint();
				
				// A hidden explorer only has the position stored and receives no model update now.
				if(!currentImageExplorer.isShowing())
				{
					DataReviewRendererUtils.saveExplorerData(currentImageExplorer, selectedWellId, fieldIndex, zSessionIndex, timePoint, isdm);
					return;
				}
				
				DataReviewCompositeRenderer cm = (DataReviewCompositeRenderer) ComponentRepository.getSharedInstance().get(
						ComponentRepository.COMPONENT_DATAREVIEW_RENDERER);
				if (cm != null)
				{
					IDataReviewViewerModel model = cm.getDataReviewModel();
					model.setDRIWFZTIndices(isdm, selectedWellId, fieldIndex, zSessionIndex, timePoint);
				}
			}
			else
				Debug.warn(m_MainFrame, "handle() - Attempted to open image with a null image stack");
		}
		catch (ImageExplorerNotAvailableException e)
		{
			// Raised when the pool has no free explorer; the user is told and nothing else
			// changes.
			JOptionPane.showMessageDialog(null, "All Image Explorer windows are in use...",
					"Image Explorer not available", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Works like _handleFChange but sets indices on the explorer's own model and needs no stack
	 * check. Any exception, including a full explorer pool, ends the method with no message.
	 */
	private void _handleZTChange(PlateIndexEvent currentPlateIndexEvent)
	{
		try
		{
			DataReviewCompositeRenderer currentImageExplorer = m_MainFrame.getActiveImageExplorer();
			if (currentImageExplorer == null)
			{
				currentImageExplorer = m_MainFrame.getImageExplorerPoolManager().getImageExplorerInstance(m_MainFrame);
				m_MainFrame.setActiveImageExplorer(currentImageExplorer);
			}
			
			String selectedWellId = currentPlateIndexEvent.getScannedWellInfo().getWellId();
			int fieldIndex = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedFieldIndex();
			int zSessionIndex = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedZIndex();
			int timePoint = currentPlateIndexEvent.getScannedWellInfo().getCurrentSelectedTimePoint();			
			ImageStack isdm = m_DrModel.getDRImageStack();
			
			// A hidden explorer only has the position stored.
			if(!currentImageExplorer.isShowing())
			{
				DataReviewRendererUtils.saveExplorerData(currentImageExplorer, selectedWellId, fieldIndex, zSessionIndex, timePoint, isdm);
				return;
			}
			
			// Z and T are passed as they are, the same as in _handleFChange.
			currentImageExplorer.getDataReviewModel(null).setDRIWFZTIndices(isdm, selectedWellId, fieldIndex,
					zSessionIndex, timePoint);

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Viewer panel inside the popup; it also sends plate index events back to this panel.
	 */
	private final ImageViewerPanel m_FieldViewerPanel;
	/**
	 * Undecorated popup shown next to a single-clicked well.
	 */
	private final JDialog m_FieldViewerPopup;
	/**
	 * Places the popup beside the clicked well and fills it with one thumbnail per field of that
	 * well, for the model's current channel, time and Z. Thumbnails come from the cache or are
	 * generated from the full image.
	 */
	private void _handleSingleClick2(PlateIndexEvent aPlateIndexEvent)
	{
		Debug.info("SINGLE CLICK in the MAIN FRAME opening Field Viewer Dialog.. ");
		PanelDataCacheManager2 imageCache = PanelDataCacheManager2.getSharedInstance();

		// now make sure the field viewer dialog is located near the
		// well that was single clicked.
		Point location = new Point(0, 0);
		// When the plate renderer is hidden the popup is placed from the origin.
		if (m_PlateOverviewRenderer.isVisible())
		{
			location = m_PlateOverviewRenderer._getClickedWellPosition(8);
			SwingUtilities.convertPointToScreen(location, m_PlateOverviewRenderer);
		}

		// now set the location right next to the single-clicked well.
		location.y -= m_FieldViewerPopup.getHeight() / 2;
		// The y shift centres the popup vertically on the well: with a height of 250 the popup
		// moves up 125 pixels.
		m_FieldViewerPopup.setLocation(location);

		// Field, time, Z and channel come from the model, not from the clicked well.
		int crtFieldIndex = m_DrModel.getDRFieldIndex();
		int crtTimeIndex = m_DrModel.getDRTimeIndex();
		int crtZIndex = m_DrModel.getDRZIndex();
		int crtWaveIndex = m_DrModel.getDRChannelIndex();
		// A negative channel index falls back to channel 0.
		if(crtWaveIndex < 0) crtWaveIndex = 0;
		
		ScannedWellInfo source = aPlateIndexEvent.getScannedWellInfo();

		// The viewer works on a clone of the event's well info.
		ScannedWellInfo scannedWellInfo =  (ScannedWellInfo)source.clone();
		
		m_FieldViewerPanel.setScannedWellInfo(scannedWellInfo);
		Vector wi = m_DrModel.getWellInfoList();
		WellInfo selectedWellInfo = _findSelectedWellInfo(wi, scannedWellInfo.getWellId());
		m_FieldViewerPanel.setCurrentWellInfo(selectedWellInfo);

		ImageStack currentImageStack = m_DrModel.getDRImageStack();
		// One slot per field of the well; a slot stays null when no thumbnail is found.
		String[] imageList = new String[scannedWellInfo.getNumberOfFields()];
		
		// Looks up the image GUIDs of this well at the model's channel, field, time and Z, up to
		// the well's field count.
		String[] guids  = currentImageStack.findAllGuidByTZC(crtWaveIndex, crtFieldIndex, 
				crtTimeIndex, crtZIndex, scannedWellInfo.getWellLabel(), scannedWellInfo.getNumberOfFields());
		
		if(guids != null && guids.length > 0)
		{
		    for (int i = 0; i < guids.length; i++)
		    {
		    	String guidString = guids[i];
		 
		        // Each GUID tries the cached thumbnail, then the full cached image to generate
		        // one, and otherwise leaves the slot empty.
		        if (guidString != null)
		        {
			        String imagePath = imageCache.getThumbnailImage(guidString);
			        
			        if(imagePath != null && imagePath.length() > 0)
			        {
			            imageList[i] = imagePath;                	
			        }
			        else
			        {          
			            // Falls back to the full image only when no thumbnail is cached.
			            imagePath = imageCache.getImage(guidString);
			            if(imagePath != null && imagePath.length() > 0)
			            {
			                String thumbNailFilePath = _generateThumbnailForGuid(imagePath, guidString);
			                if (thumbNailFilePath!= null && thumbNailFilePath.length() > 0)
			                {
			                	imageList[i] = thumbNailFilePath;
			                }				
			            }
			            else // image is missing
			            {
			            	Debug.info("image is not in the stack.. nothing to generate ... image and thumbnail missing");
			            }
			            
			        }
		        }
		        
		    }
		}
		else
		{
			Debug.info("Image is not in the stack");
		}
		
		

		// The length is the well's field count, so the popup opens whenever the well has fields,
		// even if every slot stayed null.
		if (imageList.length > 0)
		{
			ScannedWellInfo wellInfo = m_FieldViewerPanel.getScannedWellInfo();
			if (wellInfo != null)
			{
				// Each field with a non-empty thumbnail path is marked as scanned with 1.
				int[] scannedFields = wellInfo.getScannedFields();
				for (int i = 0; i < imageList.length; i++)
				{
					if (imageList[i] != null)
						if (imageList[i].length() > 0)
							scannedFields[i] = 1;
				}
			}

			m_FieldViewerPanel.setPanelInfo(imageList);
			m_FieldViewerPopup.setVisible(true);
		}
		else
		{
			Debug.warn("Could not set field index thumbnails, because none were available ...");
		}
	}

	/**
	 * Moves this panel's listener from the old scaling model to the one for the current map type
	 * and keeps the selected channel across the switch. It then updates the visuals panel and
	 * button and rescales the plate with the new model's range.
	 */
	private void _handleMapTypeChange()
	{
		// Channel 0 is used on the first call, when no model exists yet.
		int selectedChannel = 0;
		if (m_DisplayScalingModel != null)
		{
			// Removing the listener first keeps this panel from hearing events from a model that
			// is no longer shown.
			m_DisplayScalingModel.removeDisplayScalingListener(this);
			selectedChannel = m_DisplayScalingModel.getSelectedChannel();
		}
		
		// Cached per map type, so switching back restores that map type's earlier settings.
		m_DisplayScalingModel = _getHeatMapDisplayScalingModel();
		m_DisplayScalingModel.setSelectedChannel(selectedChannel);
		m_DisplayScalingModel.addDisplayScalingListener(this);
		
		if (m_VisualsPanel != null)
		{
			m_VisualsPanel.setDisplayScalingModel(m_DisplayScalingModel);
		}
		_setVisualsButtonState();
		
		double min = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
		double max = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());
		
		// Thumbnails take integer limits rounded half up for non-negative values; heat maps take
		// the raw doubles.
		if (m_DrModel.getMapType().equals("Thumbnails"))
		{
			m_PlateOverviewRenderer.rescaleThumbnails((int)(min+.5), (int)(max + .5));
		}
		else
		{
			m_PlateOverviewRenderer.rescaleHeatMap(min, max);
		}
	}

	/**
	 * Linear search by well id that returns the first match, or null when the list is null, empty
	 * or has no match.
	 */
	private WellInfo _findSelectedWellInfo(Vector<WellInfo> aWellInfoList, String aWellId)
	{
		WellInfo selectedWellInfo = null;
		if (aWellInfoList != null && aWellInfoList.size() > 0)
		{
			for (int i = 0; i < aWellInfoList.size(); i++)
			{
				WellInfo wellInfo = aWellInfoList.elementAt(i);
				if (wellInfo.getWellID().equals(aWellId))
				{
					return wellInfo;
				}
			}
		}
		return selectedWellInfo;
	}

	// One display scaling model is kept per map type.
	private DisplayScalingModel _getHeatMapDisplayScalingModel()
	{
		// The cache key is the model's map type string, so the cache holds one model per distinct
		// map type until propertyChange clears it.
		String mapType = m_DrModel.getMapType();
		if (!m_DisplayScalingModels.containsKey(mapType))
		{
			// Created on first use for a map type, named after it, for example
			// "DataReviewOverview_Thumbnails".
			DisplayScalingModel ds = new DisplayScalingModel("DataReviewOverview_" + mapType);
			ds.setSelectedChannel(m_DrModel.getDRChannelIndex());
			
			// Each channel's display and UI ranges both start at the model's data-set range; the
			// pair values must be Doubles or the casts fail.
			for (int i = 0; i < m_DrModel.getDRNumberOfChannels(); i++)
			{
				MutablePair range = ((DataReviewOverviewModel) m_DrModel).getDataSetRange(i);
				m_PlateOverviewRenderer.rescaleHeatMap(null, null);
				ds.setDisplayMinMax(i, ((Double) range.left).floatValue(), ((Double) range.right).floatValue());
				ds.setUIMinMax(i, ((Double) range.left).floatValue(), ((Double) range.right).floatValue());
			}
			
			// New models start with the channel-highlighted colour map for the current channel,
			// which handleDisplayScalingEvent checks by name.
			ds.setColorMapModel(ColorMapManager.getSharedInstance().getColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP, m_DrModel.getDRChannel()));
			m_DisplayScalingModels.put(mapType, ds);
		}
		return m_DisplayScalingModels.get(mapType);
	}

	/**
	 * The button is enabled for thumbnails or for a heat map whose config entry is of type
	 * "Spectrum"; it is disabled for any map type with no config entry.
	 */
	private void _setVisualsButtonState()
	{
		String mapType = m_DrModel.getMapType();
		HeatMapConfigEntry entry = HeatMapConfigList.getInfo(mapType);
		if (m_VisualsButton != null)
		{
			// && binds tighter than ||, so this reads thumbnails or (entry present and spectrum).
			m_VisualsButton.setEnabled(mapType.equals("Thumbnails") || entry != null && entry.getType().equals("Spectrum"));
		}
	}
	
	
	private DRZSectionSlider m_ZSlider;
	private DRTimePointSlider m_TimePointSlider;
	
	private WavelengthDisplayComboBox m_WavelengthComboBox;
	private DRFieldSpinner m_FieldSpinner;
	/**
	 * Keyed by map type; cleared when a new stack or a data reset arrives.
	 */
	private Map<String, DisplayScalingModel> m_DisplayScalingModels = new HashMap<>();
	/**
	 * The model currently shown; it is always one of the values in m_DisplayScalingModels.
	 */
	private DisplayScalingModel m_DisplayScalingModel;
	private ImageIcon m_VisualsIcon;
	private DropDownButton m_VisualsButton;
	private ThumbnailDisplayScalingPanel m_VisualsPanel;
	private JLabel m_TimeLabel;
	private DataReviewInternalFrameToolBar m_DataReviewInternalFrameToolBar;
	
	/**
	 * The overview model shared by every control and child renderer of this panel.
	 */
	IDataReviewOverviewModel m_DrModel = null;
	private BoxerAppWindow m_MainFrame = null;

	/**
	 * Images of the current stack keyed by column, row, field, time and Z; rebuilt when the stack
	 * changes.
	 */
	private HashMap<String, com.api.applications.boxer.data.imagestack.Image> m_ImagesMap = 
			new HashMap<String, com.api.applications.boxer.data.imagestack.Image>();
	private RotatedLabel m_ZLabel;
	
	/**
	 * Plate renderer that skips the refresh rate for stacks other than the acquired one and
	 * broadcasts the zoomed well id when windows are synced.
	 */
	private class DataReviewPlateOverviewRenderer extends PlateOverviewRenderer
	{

		DataReviewPlateOverviewRenderer(IDataReviewOverviewModel aDataReviewModel)
		{
			super(aDataReviewModel);
		}
		
		/**
		 * Returns true when the current stack is not the acquired image stack.
		 */
		@Override
		public boolean ignoreRefreshRate()
		{
			boolean ignore = false;
			
			if(!ImageStackConfig.isCurrentImageStackAcquiredImageStack())
			{
				ignore = true;
			}
			
			return ignore;
		}

		/**
		 * Zooms to the given well and, when the data review windows are
		 * synced, broadcasts the well id to them.
		 */
		@Override
		protected void _zoomToWell(_PlateBaseWell aWell)
		{
			super._zoomToWell(aWell);
			if(DataReviewSyncModel.getInstance().isSynced())
			{
				EventNotifier.getInstance().notifyDataReviewRequest(DataReviewEvent.SYNC_WELLID_CHANGE, -1, aWell.getWellId());
			}
		}
	}
}
