/*
 * Provides the toolbar of the data review overview: it builds the zoom, open, properties, map
 * type, sync, fused image and montage controls plus a stack name label, and keeps them in step
 * with an IDataReviewOverviewModel through propertyChange. Map type and "Display All Fields"
 * choices flow from the popup menus into the model through actionPerformed, and the model's change
 * events flow back to refresh the button colour, menu selection, fused button state and stack
 * label. The same model state drives exportHeatMapAsCsv, which writes one CSV row per matching
 * image. fuseIntoCompositeImage checks the current stack's fused model, then saves one RGB TIFF
 * per well from the images chosen by each fused definition. The add* methods create the fields
 * that propertyChange and the listeners later use, so they must run before the model fires those
 * properties.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.HeatMapConfigEntry;
import com.api.applications.boxer.config.HeatMapConfigList;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.ScannedWellInfo;
import com.api.applications.boxer.data.imagestack.FusedDefinition;
import com.api.applications.boxer.data.imagestack.FusedImageModel;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageComparator;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.imagestack.Images;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.WavelengthChooserEvent;
import com.api.applications.boxer.listeners.FusedImageDefinitionListener;
import com.api.applications.boxer.ui.actions.OpenImageStackFileAction;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.DisplayNameLabel;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.components.userdefined.SplitToolbarButton;
import com.api.applications.boxer.ui.datareview.models.DataReviewSyncModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewOverviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.dialogs.datareview.ImageStackPropertiesDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.MultiImageMasterToolBar;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUICheckBoxMenuItem;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIToggleActionButton;
import com.api.applications.boxer.ui.panels.DisplayScalingToolbarPanel;
import com.api.applications.boxer.ui.panels.datareview.DefineFusedImagePanel;
import com.api.applications.boxer.ui.panels.datareview.MontagePanel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.framework.file.FileUtility;
import com.api.framework.file.filters.CSVFilter;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.formats.CompositeImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.attributes.FiveDImageCompositeAttributes;
import com.api.image.formats.attributes.TiffFileAttributesModel;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.iwl.util.Cursors;
import com.api.scripting.IJyImageStack;
import com.api.scripting.IJyImageStackImage;
import com.api.scripting.impl_p.JyImageStack;
import com.api.scripting.impl_p.JyImageStackImage;
import com.api.ui.UIUtility;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Instance fields used here but not declared, such as m_ZoomInButton, m_ZoomInRoiButton,
 * m_HomeButton and m_PropertiesButton, are inherited from MultiImageMasterToolBar, and each button
 * is placed through the inherited _addButtonToToolBar.
 */
public class DataReviewInternalFrameToolBar extends MultiImageMasterToolBar
												implements FusedImageDefinitionListener, ActionListener, PropertyChangeListener
{
	private final static String s_MapTypeString 			= "Choose the type of scan results that are displayed in the plate/slide view.";

	private final static String s_SaveFusedImageString 		= "Save fused images to file...";
	private final static String s_OpenImageStackString 			= "Open an image stack (XDCE file) from a previous scan...";
	private final static String s_ZoomToWellString 			= "Zoom to Well. Position the cursor over the well of interest and then press the left mouse button.";

	/**
	 * The off and on icons double as state: _updateUIWithNewStatus compares the button's current
	 * icon with s_ZoomToWellOnIcon to decide whether zoom to well is active.
	 */
	private final static ImageIcon s_ZoomToWellOffIcon			= SimpleImageIcon.loadImageIcon("/images/zoom_to_well20.png");
	private final static ImageIcon s_ZoomToWellOnIcon			= SimpleImageIcon.loadImageIcon("/images/zoom_to_well_on20.png");

	private final static ImageIcon s_OpenImageStackIcon			= SimpleImageIcon.loadImageIcon("/images/open20.png");

	private final static ImageIcon s_SaveFusedImageIcon  		= SimpleImageIcon.loadImageIcon("/images/save_fused_images20.png");
	private final static ImageIcon s_MapTypeIcon 				= SimpleImageIcon.loadImageIcon("/images/plate20b.gif");
	private final static ImageIcon s_SyncIcon					= SimpleImageIcon.loadImageIcon("/images/sync20.png");
	private static       ImageIcon s_MontageIcon				= SimpleImageIcon.loadImageIcon("/images/move_fields_on20.png");

	/**
	 * Vertical pixel gap between the properties button and its dialog; a button at screen point
	 * (400, 80) puts the dialog at (400, 90).
	 */
	private static final int      Y_POSITION_OFFSET  			= 10;

	private final BoxerAppWindow m_MainFrame;

	/**
	 * Set from the constructor's Container argument; its plate index panel receives every zoom
	 * request from this toolbar.
	 */
	private final DataReviewOverviewRenderer m_Parent;

	/**
	 * Owner frame for the properties dialog and the fused image definition popup.
	 */
	private final Frame 		m_ParentFrame;

	/**
	 * Starts with s_ZoomToWellOffIcon; swapped to the on icon when clicked and back by
	 * zoomToWellFinished or _updateUIWithNewStatus.
	 */
	private ActionButton 		m_ZoomToWellButton;

	private ActionButton		m_OpenButton;
	private SplitToolbarButton	m_FusedImageButton;

	/**
	 * Undecorated dialog that stands in for the fused button's drop-down; it is hidden when it
	 * loses focus or when the main window is activated.
	 */
	private JDialog m_FusedImageDefinitionPopup;
	private DefineFusedImagePanel	m_DefineFusedImagePanel;

	private DropDownButton m_MapTypeButton;
	/**
	 * Rebuilt on every _validate call and shown by fuseIntoCompositeImage when validation fails.
	 */
	private StringBuffer   m_Report;

	/**
	 * Set through setFusedFromFieldIndexDialog and reset to false at the end of every
	 * fuseIntoCompositeImage call, so it affects only the next fusion.
	 */
	private boolean	isFusedFromFieldThumbnailViewer 		= false;

	// Pop up menu for Map Type button
	private _ValueViewPopupMenu m_PopupMenu;
	/**
	 * Created lazily by _getExportHeatMapFileChooser and cleared by _updateImageStackInstance, so
	 * a new stack gets a chooser that opens in its own directory.
	 */
	private BugFixFileChooser  m_ExportHeatMapFileChooser;
	/**
	 * Package-private; every index, channel, map type and stack this toolbar reads comes from this
	 * model.
	 */
	IDataReviewOverviewModel m_Model;

	private DisplayScalingToolbarPanel m_ContrastSliderPanel;
	private JToggleButton m_SyncToggleButton;

    private MontagePanel		    m_MontagePanel;
    private DropDownButton          m_MontageButton;

    /**
     * Kept so _refreshPopupMenu can also look for the current map type among the diagnostics items
     * it built.
     */
    private _PopupListener m_PopupListener;

    /**
     * Shows the loaded stack name; created by addDisplayName and required by
     * _updateImageStackInstance.
     */
    private JLabel m_ImageStackLabelTextField;

    /**
     * Returns the number of z-slices to use for the given wavelength.
     * Single-plane image modes always return 1, as does a wavelength without a z-step count.
     * @param  wavelengthIndex the index of the wavelength in the protocol
     * @param  ringSourceProtocol the protocol that contains the wavelength being examined
     * @return the number of z-slices, or 1 for special cases
     */
    public static int findZSliceByWavlengthIndex (final int wavelengthIndex, AcquisitionProtocol ringSourceProtocol)
        {
	    	// -1 marks "no count found" and is turned into 1 below.
	    	int zslice = -1;

	    	// retrieve the target wavelength
			if  ((ringSourceProtocol.getWavelengths() != null) &&
				 (ringSourceProtocol.getWavelengths().size() > 0))
			    {
					// An index outside 0 to size-1 leaves zslice at -1, which becomes 1.
					List wlVec = ringSourceProtocol.getWavelengths();
					if  ((wlVec != null) &&
						 (wlVec.size() > 0) &&
						 (wavelengthIndex >= 0) && (wavelengthIndex < wlVec.size()))
					    {
							Wavelength target = (Wavelength) wlVec.get(wavelengthIndex);
							Integer zSteps = target.getNumZ_steps();
							if  (zSteps != null)
							    { zslice = zSteps.intValue(); }
							    // Single-plane modes override any z-step count: a wavelength with
							    // 5 z-steps in the 2D mode yields 1, while 7 z-steps in a mode not
							    // listed here yields 7.
							    if ((ImageModeConfig.isMatchingAndValid (target.getImageModeName(), ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX)) ||
									(ImageModeConfig.isMatchingAndValid (target.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2D)) ||
									(ImageModeConfig.isMatchingAndValid (target.getImageModeName(), ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY))	|| // single-plane image modes have only 1 z index
									(ImageModeConfig.isMatchingAndValid (target.getImageModeName(), ImageModeConfig.IMAGE_TYPE_FLAT_PHASE)) 	||
									(ImageModeConfig.isMatchingAndValid (target.getImageModeName(), ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST)) ||
									(ImageModeConfig.isMatchingAndValid (target.getImageModeName(), ImageModeConfig.IMAGE_TYPE_DIC)))
							    { zslice = 1; }
					    }
			    }

	    	// no z-step count was found
			if (zslice == -1)
			    { zslice = 1; Debug.info ("Z spinner defaulted to " + zslice); }

			// Always at least 1 unless the protocol stores a zero or negative z-step count for a
			// multi-plane mode.
			return zslice;
        }

    /**
     * Builds the toolbar for the data review overview.
     * @param mainFrame the main window of the application
     * @param displayPanel the container of the renderers
     * @param renderer the data review renderer
     * @param model the data review overview model this toolbar listens to
     * @param parent the data review overview renderer that owns this toolbar
     * @param dockable unused
	 */
	public DataReviewInternalFrameToolBar(BoxerAppWindow mainFrame, IMultipleRendererContainer displayPanel, IDataReviewRenderer renderer, IDataReviewOverviewModel model,
											Container parent, boolean dockable)
		{
			// The two trailing arguments are passed as null.
			super(mainFrame, displayPanel, renderer, null, null);

			// The parent must be a DataReviewOverviewRenderer, or this cast throws
			// ClassCastException.
			m_Parent 	 = (DataReviewOverviewRenderer) parent;
			// getFrameForComponent returns the Frame that contains the parent, or the shared root
			// frame when there is none.
			m_ParentFrame = JOptionPane.getFrameForComponent(parent);
			m_MainFrame  = mainFrame;
			m_Model		 = model;

			// From here on every model property change reaches propertyChange, which uses
			// m_FusedImageButton, m_PopupMenu, m_MapTypeButton and the stack label, so those
			// controls must already be built when the model fires.
			m_Model.addPropertyChangeListener(this);
		}

	/**
	 * Called when the L&F is changed to update the UI of components in this toolbar.
	 */
	@Override
	public void updateUI()
		{
			// updateUI can run before addMapTypeControl or addSyncControl have created these
			// buttons, so each is checked for null before its icon is refiltered for the new look
			// and feel.
			if (m_MapTypeButton != null)
				{ m_MapTypeButton.setIcon (IUIResources.filterIcon(s_MapTypeIcon, "IUISwapFilter")); }

			if (m_SyncToggleButton != null)
				{ m_SyncToggleButton.setIcon(IUIResources.filterIcon(s_SyncIcon, "IUISwapFilter")); }

			super.updateUI();
		}

	/**
	 * Handles action when a heat map is selected from the popup menu.
	 * @param  event the action event
	 */
	@Override
	public void actionPerformed (ActionEvent event)
		{
			// The "Display All Fields" check item toggles the all-fields mode; every other item is
			// a map type choice.
			if (event.getActionCommand() == "Display All Fields")
			{
				m_Model.setDisplayAllFields(((JCheckBoxMenuItem) event.getSource()).isSelected());
			}
			else
			{
				// A menu item's action command defaults to its text, so map type names equal the
				// menu labels, for example "Mean Intensity".
				m_Model.setMapType(((JMenuItem) event.getSource()).getActionCommand());
			}
		}

	/**
	 * Adds a control for adjusting the image contrast and brightness.
	 */
	@Override
	public void addContrastControl()
		{
			// The contrast panel is built without an image panel provider.
			m_ContrastSliderPanel = new DisplayScalingToolbarPanel ((IViewerImagePanelProvider) null);
			add (m_ContrastSliderPanel);
		}

	/**
     * Builds the properties button. Will display the properties of the current image stack.
     * @param imageRenderer connection to the image display component
     */
    @Override
    public void addExportControls(IImageRendererProvider imageRenderer, boolean isCompositeRenderer)
		{
			// Replaces the inherited properties button with one that shows the properties of the
			// data review stack.
			m_PropertiesButton = new ActionButton();
			m_PropertiesButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0)
				{
					// The renderer is looked up in the shared ComponentRepository at click time,
					// so the dialog always reflects the stack loaded when the button is pressed.
					DataReviewOverviewRenderer dataReviewOverviewRenderer = (DataReviewOverviewRenderer)
																ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW);
					ImageStack drImageStack = dataReviewOverviewRenderer.getDataReviewModel().getDRImageStack();

					if(drImageStack != null)
					{
						if(drImageStack.getFile() != null)
						{
							// A new dialog is built and filled on each click; it opens only for a
							// stack that has a backing file.
							ImageStackPropertiesDialog dialog = new ImageStackPropertiesDialog (m_ParentFrame);
							dialog.refresh(drImageStack);

		        			Point parentButtonXY = m_PropertiesButton.getLocationOnScreen();
		        			if (parentButtonXY != null)
		        			{
		        				// Places the dialog at the button's left edge, Y_POSITION_OFFSET
		        				// pixels below its top.
		        				dialog.setLocation ((int) parentButtonXY.getX(), (int) parentButtonXY.getY() + Y_POSITION_OFFSET);
		        			}

		    				dialog.setVisible(true);
						}
						else
						{
							Debug.warn( this, "LOG:: image stack file could not be found....");
						}
					}
					else
					{
						Debug.warn( this, "LOG:: image stack is null");
					}

				}
			});
			// The button is labelled "Show image properties..." and uses the inherited
			// s_PropertiesIcon.
			_addButtonToToolBar (this, m_PropertiesButton, s_PropertiesIcon, "Show image properties...");
		}

	/**
	 * Adds an additional control to save composite image
	 */
	public void addFusedImageControl()
	{
		// A split button: its main part runs fuseIntoCompositeImage and its drop-down part opens
		// the fused image definition popup.
		m_FusedImageButton = new SplitToolbarButton(s_SaveFusedImageIcon);
		m_FusedImageButton.setToolTipText(s_SaveFusedImageString);

		// Control the size of button to be consistent throughout the view
		Dimension buttonDim = new Dimension(50, UIUtility.getDefaultButtonHeight());
		m_FusedImageButton.setDropDownSize(5);
		m_FusedImageButton.setPreferredSize(buttonDim);
		m_FusedImageButton.setMaximumSize(buttonDim);
		m_FusedImageButton.setMinimumSize(buttonDim);
		// Fusing works on one field, so the button is disabled while all fields are shown;
		// propertyChange keeps this in step with the model.
		m_FusedImageButton.setEnabled(!m_Model.isDisplayAllFields());

		// The drop-down anchor sits directly below the button, at y equal to the button height.
		m_FusedImageButton.setDropDownLocation(new Point(0, Double.valueOf (buttonDim.getHeight()).intValue()));

		m_FusedImageDefinitionPopup = new JDialog(m_ParentFrame);
		m_FusedImageDefinitionPopup.setUndecorated(true);

		m_DefineFusedImagePanel =new DefineFusedImagePanel(m_FusedImageDefinitionPopup);
		m_FusedImageDefinitionPopup.add(m_DefineFusedImagePanel);
		// The popup takes the definition panel's preferred size.
		m_FusedImageDefinitionPopup.setSize(m_DefineFusedImagePanel.getPreferredSize());

		m_FusedImageDefinitionPopup.setFocusable(true);
		m_FusedImageDefinitionPopup.setEnabled(true);

		// Drops the button's own drop-down handler so the listener below is the only one that
		// reacts to the drop-down arrow.
		m_FusedImageButton.removeDropDownActionListener(m_FusedImageButton);
		m_FusedImageButton.addDropDownActionListener (new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only opens the popup when it is hidden, so repeated clicks do not move an open
				// popup.
				if (m_FusedImageDefinitionPopup != null && !m_FusedImageDefinitionPopup.isVisible())
				{
					// Shows the popup right under the button in screen coordinates.
					m_FusedImageDefinitionPopup.setLocation (m_FusedImageButton.getLocationOnScreen().x, m_FusedImageButton.getLocationOnScreen().y + m_FusedImageButton.getHeight());

					m_FusedImageDefinitionPopup.setVisible(true);
				}
			}
        });

		// Handle the Fuse button
		m_FusedImageButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The main part of the button fuses using whatever definition the stack currently
				// holds.
				fuseIntoCompositeImage();
			}
		});

		// Losing focus closes the popup and writes the panel's definition into the model's stack,
		// unless a window owned by the popup is visible, since opening such a window also takes
		// focus away.
		m_FusedImageDefinitionPopup.addWindowFocusListener(new WindowAdapter() {
			public void windowLostFocus (WindowEvent e)
			{
				boolean isFormSetupOwnedWindowOpened = false;
				Window[] ownedWindows = m_FusedImageDefinitionPopup.getOwnedWindows();
				for(int i = 0; i < m_FusedImageDefinitionPopup.getOwnedWindows().length; i++)
				{
					if(ownedWindows[i].isVisible())
					{
						isFormSetupOwnedWindowOpened = true;
					}
				}
				if(m_FusedImageDefinitionPopup.isVisible() && !isFormSetupOwnedWindowOpened)
				{
					m_FusedImageDefinitionPopup.setVisible(false);
					// Closing is the point where edits in the panel are committed to the stack.
					m_DefineFusedImagePanel.updateImageStackWithFusedImageDefinition(m_Model.getDRImageStack());
				}
			}
		});

		//close the pop-up dialog box when the main window is clicked anywhere
		m_MainFrame.addWindowListener(new WindowAdapter()
		{
		    // Activating the main window means the user clicked outside the popup, so it is closed
		    // and its definition committed, as on focus loss.
		    public void windowActivated(WindowEvent e)
		    {
		    	if(m_FusedImageDefinitionPopup.isVisible())
		    	{
		    		m_FusedImageDefinitionPopup.setVisible(false);
		    		m_DefineFusedImagePanel.updateImageStackWithFusedImageDefinition(m_Model.getDRImageStack());
		    	}
		    }
		});

		add(m_FusedImageButton);
	}

	/**
	 * Builds a drop-down button whose menu holds a MontagePanel; the popup menu listener reacts to
	 * no event.
	 */
	public void addMontageControl()
	{
        m_MontageButton = new DropDownButton(s_MontageIcon);
        m_MontageButton.setText(null);
        m_MontageButton.setMargin (new Insets (0, 6, 0, 6));
        m_MontageButton.setToolTipText("Create a montage");
        Dimension buttonDim = new Dimension(50, UIUtility.getDefaultButtonHeight());
        m_MontageButton.setPreferredSize(buttonDim);
		m_MontageButton.setMaximumSize(buttonDim);
		m_MontageButton.setMinimumSize(buttonDim);
		// The menu opens directly below the button.
		m_MontageButton.setDropDownLocation(new Point(0, Double.valueOf (buttonDim.getHeight()).intValue()));

		m_MontageButton.setTriangleSize (5);
		m_MontagePanel = new MontagePanel();
		// The whole montage panel is the content of the drop-down menu.
		m_MontageButton.getMenu().add (m_MontagePanel);
		m_MontageButton.getMenu().addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e ) {}
			@Override
			public void popupMenuWillBecomeInvisible ( PopupMenuEvent e ) {}
			@Override
			public void popupMenuWillBecomeVisible ( PopupMenuEvent e ) {}	
		});
		add( m_MontageButton );
	}

	/**
	 * Adds the map type button with its popup menu
	 */
	public void addMapTypeControl ()
	{
		// Drop-down for choosing which scan result the plate view shows.
		m_MapTypeButton = new DropDownButton (s_MapTypeIcon);
		m_MapTypeButton.setMargin (new Insets (2, 2, 2, 2));

		// Starts gray; _refreshHeatMap switches it to the link colour for thumbnails and back to
		// gray for known map types.
		m_MapTypeButton.setForeground(Color.gray);

		// Attach a popup menu to the visInfo map type button
		m_PopupMenu = new _ValueViewPopupMenu (this);

		// The mouse listener rebuilds the Diagnostics submenu for the current field, z and time on
		// each press before showing the menu.
		m_PopupListener = new _PopupListener();
		m_MapTypeButton.addMouseListener(m_PopupListener);

		// Show the popup menu when the button is pressed, standard dropdown behavior
		m_MapTypeButton.setMenu (m_PopupMenu);
		// The button also takes the plain map type icon and tooltip.
		_addButtonToToolBar (this, m_MapTypeButton, s_MapTypeIcon, s_MapTypeString);
	}

	public void addSyncControl()
	{
		// Starts unselected, so plate and panel views begin unsynced.
		m_SyncToggleButton = new IUIToggleActionButton();
		m_SyncToggleButton.setSelected(false);
		m_SyncToggleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed (ActionEvent e ) {
				// The sync flag lives in the DataReviewSyncModel singleton and is shared with
				// other views.
				DataReviewSyncModel.getInstance().setSynced(m_SyncToggleButton.isSelected());
			}
		});
		_addButtonToToolBar( this, m_SyncToggleButton, s_SyncIcon,
				"When on, changes to the Field, Time or Z controls in the plate view will update the current image in the panel view. Similarly, changes to the WFTZ image selector will change the plate view." );
	}

	/**
     * Builds the button that opens an image stack from a previous scan.
     */
	public void addOpenImageStackControl()
		{
			// Uses a look-and-feel action button like the zoom buttons.
			m_OpenButton = new IUIActionButton();
			// Opening a stack is delegated to OpenImageStackFileAction with the main window and
			// the owning renderer.
			m_OpenButton.addActionListener(new OpenImageStackFileAction(m_MainFrame, m_Parent));
			_addButtonToToolBar (this, m_OpenButton, s_OpenImageStackIcon, s_OpenImageStackString);
		}

	/**
     * Adds the zoom in, zoom out, zoom to selection, zoom to well and reset buttons.
     * The zoom to selection button is a toggle: click once to turn on and click again
     * to bring it back to off
     * @param isCompositeRenderer unused
     */
    @Override
    public void addZoomControls (boolean isCompositeRenderer)
		{
			// All five zoom buttons are created anew on each call, replacing any earlier ones.
			m_ZoomInButton     	= new IUIActionButton();
			m_ZoomOutButton    	= new IUIActionButton();
			m_ZoomInRoiButton  	= new IUIActionButton();
			m_ZoomToWellButton  = new IUIActionButton();
			m_HomeButton 		= new IUIActionButton();
			// Zoom to selection toggles on the model's current operation rather than on button
			// state: the first click starts ROI mode, a click while it is active ends it through
			// zoomToROIFinished.
			m_ZoomInRoiButton.addActionListener(new ActionListener()
			{
				public void actionPerformed (ActionEvent e)
				{
					if (m_Model.getCurrentOperation() != IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_ROI)
					{
						// Tells the plate panel to wait for a drawn box before the icon and model
						// switch to ROI mode.
						m_Parent.getPlateIndexPanel().zoomToROIRequired();
					    m_ZoomInRoiButton.setIcon(s_ZoomToROIOnIcon);

					    m_Model.setCurrentOperation(IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_ROI);
					}
					else
					{
						zoomToROIFinished();
					}
				}
			});

			 // Zoom to well only switches on here; it is switched off by zoomToWellFinished after
			 // the well is chosen, or by _updateUIWithNewStatus.
			 m_ZoomToWellButton.addActionListener(new ActionListener()
				{
					public void actionPerformed (ActionEvent e)
					{
					    m_ZoomToWellButton.setIcon(s_ZoomToWellOnIcon);
					    m_Model.setCurrentOperation(IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_WELL);
					}
				});

			m_ZoomInButton.addActionListener(new ActionListener()
			{
				public void actionPerformed (ActionEvent e)
				{
					m_Parent.getPlateIndexPanel().zoomIn();
				}
			});

			m_ZoomOutButton.addActionListener(new ActionListener()
			{
				public void actionPerformed (ActionEvent e) 
				{
					m_Parent.getPlateIndexPanel().zoomOut();
				}
			});

			m_HomeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed (ActionEvent e)
				{
					// Reset is followed by zoomOut on the plate panel.
					m_Parent.getPlateIndexPanel().resetToDefault();
					m_Parent.getPlateIndexPanel().zoomOut();
				}
			});

			// Buttons appear on the toolbar in the order of these calls.
			_addButtonToToolBar (this, m_ZoomInButton, s_ZoomInIcon, "Zoom In");
			_addButtonToToolBar (this, m_ZoomOutButton, s_ZoomOutIcon, "Zoom Out");
			_addButtonToToolBar (this, m_ZoomInRoiButton, s_ZoomToROIOffIcon,
					"Zoom In to Selection. Use the mouse to draw a box around the region-of-interest while pressing the left mouse.");
			_addButtonToToolBar (this, m_ZoomToWellButton, s_ZoomToWellOffIcon, s_ZoomToWellString);
			_addButtonToToolBar (this, m_HomeButton, s_HomeIcon, "Reset the plate view zoom level and recenter.");
		}

	/**
     * Adds the image stack name label
     */

	public void addDisplayName()
	{

		// 80-pixel gap separates the stack name from the buttons before it.
		this.add (Box.createHorizontalStrut(80));
		// Shows placeholder text until _updateImageStackInstance sets the real name.
		m_ImageStackLabelTextField = new DisplayNameLabel ("No Image Stack", 200, 24);
		this.add(m_ImageStackLabelTextField);
	}

	/**
	 * Export heat map to file
	 */
	public void exportHeatMapAsCsv()
	{
			// Without a loaded stack there is nothing to export and no dialog opens.
			if (m_Model.getDRImageStack() == null)
				{ return; }

			// Model indices are zero-based; the file name below adds 1 to each.
			int zIndex = m_Model.getDRZIndex();
			int fieldIndex = m_Model.getDRFieldIndex();
			int timeIndex = m_Model.getDRTimeIndex();
			String channel = m_Model.getDRChannel();

			// The config entry for the map type supplies the value format, the spectrum type and
			// the meta info key used below.
			HeatMapConfigEntry elem = HeatMapConfigList.getInfo(m_Model.getMapType());

			m_ExportHeatMapFileChooser = _getExportHeatMapFileChooser();

			String filename = new String();
			if(m_Model.isDisplayAllFields())
			{
				// With map type "Mean Intensity", protocol "P1", channel "DAPI | DAPI", field 1,
				// time 0 and z 0, the suggested name is "Mean
				// Intensity_P1_DAPI_DAPI_fld2_t1_z1.csv"; the all-fields form uses "allFields" in
				// place of the field part.
				filename = String.format("%s_%s_%s_allFields_t%d_z%d.csv",
						m_Model.getMapType(), m_Model.getDRImageStack().getProtocol().getNameP(), channel.replace(" | ", "_"), timeIndex+1, zIndex+1);
			}
			else
			{
				filename = String.format("%s_%s_%s_fld%d_t%d_z%d.csv",
						m_Model.getMapType(), m_Model.getDRImageStack().getProtocol().getNameP(), channel.replace(" | ", "_"), fieldIndex+1, timeIndex+1, zIndex+1);
			}

			m_ExportHeatMapFileChooser.setSelectedFile(new File(filename));

			String absoluteFilePath = new String();

			// Nothing is written unless the user approves a file.
			int fileChooserChoice = m_ExportHeatMapFileChooser.showSaveDialog (null);
			File selectedFile = m_ExportHeatMapFileChooser.getSelectedFile();

			if (selectedFile != null && fileChooserChoice == m_ExportHeatMapFileChooser.APPROVE_OPTION)
			{
				absoluteFilePath = selectedFile.getAbsolutePath();
				// ".csv" is appended only when it appears nowhere in the path: "out" becomes
				// "out.csv".
				if (absoluteFilePath.lastIndexOf (".csv") == -1)
					{ absoluteFilePath += (".csv"); }

				BufferedWriter outputFile;
				try {
					outputFile = new BufferedWriter(new FileWriter(absoluteFilePath));

					// Rows are written only when an image stack is loaded.
					if(m_Model.getDRImageStack() != null)
					{
						// The stack's map is refreshed before its images are read.
						m_Model.getDRImageStack().refreshMap();
						Images images = m_Model.getDRImageStack().getImagesElement();

						String filePath = null;
						if (images != null) {
							// The set of files in the stack's image directory lets the Acquisition
							// State check test presence without a disk lookup per row; it stays
							// empty when the path is unknown.
							filePath = images.getPath();
						}
						HashSet<String> allFilepaths = new HashSet<String>();
						if(filePath != null) {
							allFilepaths = FileUtility.listFilesInDir(filePath);
						}

						// The scripting wrapper pairs each image with its well for the row ID.
						IJyImageStack imgStk = new JyImageStack(m_Model.getDRImageStack()); // Get a handle in terms of JyImageStack

						// Write to file...
						// Print header line including the map type
						if(m_Model.isDisplayAllFields())
						{
							// With all fields the header carries a Field column, for example "Well
							// ID, Field,Mean Intensity".
							String header = "Well ID, Field," + m_Model.getMapType() + "\n";
							outputFile.write(header);
						}
						else
						{
							String header = "Well ID, " + m_Model.getMapType() + "\n";
							outputFile.write(header);
						}

						Image img;
						// The first image visited, matching or not, sets the zero point for Time
						// Stamp values; the -1E30 sentinel is below 0, so the first pass replaces
						// it.
						Double referenceTimestamp_sec = -1E30;
						for(IJyImageStackImage imgStkImage : imgStk.getImages())
						{
							img = ((JyImageStackImage)imgStkImage).getImage();
							if(referenceTimestamp_sec < 0)
							{
								referenceTimestamp_sec = img.getTimestamp_sec();
							}

							if(img != null)
							{
								// Builds the channel in the same "excitation | emission" form as
								// the model's channel, so the two can be compared as strings.
								String imgStkImageChannel = img.getExFilterName() + " | " + img.getEmFilterName();
								// A row is written only for the selected z, time and channel, and
								// for the selected field unless all fields are shown.
								if (img.getZIndex() == zIndex &&
									img.getTimeIndex() == timeIndex &&
									imgStkImageChannel.equals(channel) &&
									(m_Model.isDisplayAllFields() || (img.getFieldIndex() == fieldIndex)))
								{
									String outputText = imgStkImage.getWell().getID()+ ",";
									if(m_Model.isDisplayAllFields())
									{
										// Field info
										outputText += (img.getFieldIndex() + 1) + ",";
									}
									// Acquisition State rows hold "Imaged" or "Missing" depending
									// on whether the image file for that well and index set is
									// present.
									if(m_Model.getMapType().equals("Acquisition State"))
									{
										int channelIndex = m_Model.getDRChannelIndex();
										// In all-fields mode each image's own field is checked;
										// otherwise the selected field.
										int field_index = m_Model.isDisplayAllFields() ? img.getFieldIndex() : fieldIndex;
										boolean fileExists = m_Model.getDRImageStack().doesFileExist(channelIndex, field_index, timeIndex, zIndex, imgStkImage.getWell().getLabel(), allFilepaths);
										String status = fileExists ? "Imaged" : "Missing";
										// Status
										outputText += status + "\n";

										// Write the output to file
										outputFile.write(outputText);
									}
									else
									{
										// "Spectrum" entries are written as decimals; other
										// entries are read from meta info as integers.
										if(elem.getType().equals("Spectrum"))
										{
											// Value
											Double value = Double.MAX_VALUE;
											// Six map types are computed from the image or its
											// statistics; any other type reads a meta info value
											// under the entry's key, and Double.MAX_VALUE is
											// written when the key is absent.
											if(m_Model.getMapType().equals("Minimum Intensity"))
											{
												value = imgStkImage.getMinimum();
											}
											else if(m_Model.getMapType().equals("Maximum Intensity"))
											{
												value = imgStkImage.getMaximum();
											}
											else if(m_Model.getMapType().equals("Mean Intensity"))
											{
												value = imgStkImage.getMean();
											}
											else if(m_Model.getMapType().equals("Z Focus Position"))
											{
												value = img.getFocusPosition_cc_um();
											}
											else if(m_Model.getMapType().equals("Cell Count"))
											{
												value = (double)img.getCell_count();
											}
											else if(m_Model.getMapType().equals("Time Stamp"))
											{
												// Time Stamp is relative to the reference: an image
												// at 1090 s with a reference of 1000 s gives 90.
												value = img.getTimestamp_sec() - referenceTimestamp_sec;
											}
											else
											{
												HashMap<String, String> metaInfoMap = img.getMetaInfoMap();
												if(metaInfoMap != null)
												{
													String af_data_tag = null;
													// Look up the meta info tag of this heat map by using the value for elem.getKey()...
													af_data_tag = elem.getKey();

													if(metaInfoMap.containsKey(af_data_tag))
													{
														String key = af_data_tag;
														// A non-numeric meta value throws here, and the
														// handler below ends the export with a status
														// message.
														value = Double.parseDouble(metaInfoMap.get(key));
													}
												}
											}

											String valStr = null;
											// The entry's format is used when present, otherwise
											// two decimals: 12.345 becomes "12.35".
											if (null != elem && null != elem.getFormat()) {
												valStr = String.format(elem.getFormat(), value);
											} else {
												valStr = String.format("%.2f", value);
											}

											// Status
											outputText += valStr + "\n";

											// Write the output to file
											outputFile.write(outputText);
										}
										else
										{
											// Value
											Integer value = Integer.MAX_VALUE;
											// In this branch a row is written only when the image
											// has a meta info map; a missing key writes
											// Integer.MAX_VALUE.
											HashMap<String, String> metaInfoMap = img.getMetaInfoMap();

											if(metaInfoMap != null) {
												String af_data_tag = null;
												// Look up the meta info tag of this heat map by using the value for elem.getKey()...
												af_data_tag = elem.getKey();

												if (metaInfoMap.containsKey(af_data_tag)) {
													String key = af_data_tag;
													value = Integer.parseInt(metaInfoMap.get(key));
												}
												// Value
												String valStr = null;
												if (null != elem && null != elem.getFormat()) {
													valStr = String.format(elem.getFormat(), value);
												} else {
													// Without a configured format the integer is written
													// plainly, for example "42".
													valStr = String.format("%d", value);
												}

												// Status
												outputText += valStr + "\n";

												// Write the output to file
												outputFile.write(outputText);
											}
										}
									}
								}
							}
						}
						// The file is closed only on this path.
						outputFile.close();
					}
				} catch (Exception e) {
					// Any failure during the write is logged and shown on the status bar with the
					// target path.
					String errString = "Failed to write heat map export file " + absoluteFilePath;
					Debug.info(errString);
					Debug.info(e.getMessage());
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, errString, new Boolean (true));
				}
			}
	}

	/**
	 * Response to selection change in fused definition tree
	 */
	@Override
	public void fusedImageDefinitionChanged (WavelengthChooserEvent event)
		{
			// Both recognised selection events are only logged.
			if (event == null) { return; }
			if (event.getEventID() == WavelengthChooserEvent.FUSED_BLENDED_SELECTION_CHANGED)
			{
				Debug.info("event: FUSED_BLENDED_SELECTION_CHANGED");
			}
			else if (event.getEventID() == WavelengthChooserEvent.FUSED_RGB_SELECTION_CHANGED)
			{
				Debug.info("event: FUSED_RGB_SELECTION_CHANGED");
			}
		}

	/**
	 * Fuse selected images into composite.
	 */
	public void fuseIntoCompositeImage()
	{
		try {
			// Shows the wait cursor; the finally block restores the default cursor even when
			// fusion throws.
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);

			// The stack comes from ImageStackConfig, not from the overview model.
			ImageStack stack = ImageStackConfig.getCurrentImageStack();

			// _validate also fills m_Report, which is shown if the stack is not ready for fusion.
			boolean isValid = _validate (stack);

			if (isValid)
			{
				FusedImageModel fusedImageModel = stack.getFusedImageModel();
				Vector <FusedDefinition> fusedDefinitionVec = fusedImageModel.getFusedDefinition();

				// When requested from the field thumbnail viewer, only the single well held by the
				// fused model is fused, at that well's own selected field and time point.
				if(isFusedFromFieldThumbnailViewer)
					{
					ScannedWellInfo fusionField = fusedImageModel.getSingleFieldToFuse();
					if(fusionField != null)
					    {
						_saveFusedImages(stack, fusionField, fusedDefinitionVec, fusionField.getCurrentSelectedFieldIndex(), fusionField.getCurrentSelectedTimePoint());
					    }
				}
				else
				{
					Vector<ScannedWellInfo> fusableWells = fusedImageModel.getFusableWells();
					// fuse image based on current field index
					int fieldIndex = this.m_Model.getDRFieldIndex();
					for (int wellCntr = 0; wellCntr < fusableWells.size(); wellCntr++)
					    {
						// for each well: in turn, for each fused definition run the filter + composite
						ScannedWellInfo scannedWellInfo = fusableWells.elementAt (wellCntr);
						_saveFusedImages(stack, scannedWellInfo, fusedDefinitionVec, fieldIndex, scannedWellInfo.getCurrentSelectedTimePoint());
					}
				}
			}
			else
			{
				// The report explains which of the definitions or well selections is missing.
				JOptionPane.showMessageDialog(null, m_Report.toString(), "Invalid Protocol"	, JOptionPane.INFORMATION_MESSAGE);
				EventNotifier.getInstance().notifyMainFrameRequest (MainFrameEvent.STATUS_MESSAGE_REQUEST, "", "");
			}
			// The single-field selection is cleared whether or not fusion ran, so the next fusion
			// defaults to the plate-wide case.
			if (stack != null && stack.getFusedImageModel() != null)
			{
				stack.getFusedImageModel().clearSingleFieldToFuse();
			}

			isFusedFromFieldThumbnailViewer = false;		// reset
		} finally {
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
		}
	}

	public DefineFusedImagePanel getDefineFusedImagePanel()
	{
		return m_DefineFusedImagePanel;
	}

	/**
	 * React to property changes from model.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		if(pce.getPropertyName().equals(IDataReviewOverviewModel.DISPLAY_ALL_FIELDS_PROPERTY))
		{
			_refreshHeatMap();
			m_FusedImageButton.setEnabled(!m_Model.isDisplayAllFields()); 	// Turn fused-image button on or off.
		}
		else if(pce.getPropertyName().equals(IDataReviewOverviewModel.MAP_TYPE_PROPERTY))
		{
			_refreshPopupMenu();
			_refreshHeatMap();
		}
		else if(pce.getPropertyName().equals(IDataReviewOverviewModel.CURRENT_STATUS_PROPERTY))
		{
			_updateUIWithNewStatus();
		}
		else if(pce.getPropertyName().equals(IDataReviewViewerModel.WELLINFO_PROPERTY))
		{
			// Update the filter set items in fused image defn
			final ImageStack stack = m_Model.getDRImageStack();

			if(stack != null)
			{
				_updateImageStackInstance (stack);

				// update the available filters in the fused image defn
				AcquisitionProtocol protocol = stack.getProtocol();
				if (protocol != null)
				{
					String [] emptyWavelengthNameList = WavelengthDisplayComboBox.getFilterPairNameList(protocol);
					getDefineFusedImagePanel().updateFilterSetInfo(emptyWavelengthNameList);
				}
				else
				{
					m_MainFrame.setParsingTime(0L);
					// without a protocol, take the filter set from the scanner
					ArrayList exFilterNameList = ICScanner.getSharedInstance().getExFilterNameList();
					ArrayList emFilterNameList = ICScanner.getSharedInstance().getEmFilterNameList();
					String [] wavelengthNameList = new String[3];
					for (int i = 0; i < wavelengthNameList.length; i++)
					{
						wavelengthNameList[i] = (String) exFilterNameList.get(i) + " | " + (String) emFilterNameList.get(i);
					}
					getDefineFusedImagePanel().updateFilterSetInfo(wavelengthNameList);
				}
			}
		}
	}

	/**
	 * Used to save fused image definition for the entire plate using the specified fused model;
	 * or just for the selected well from the well map.
	 */
	public void setFusedFromFieldIndexDialog (boolean singleFusedProtocol)
	{
		// true makes the next fuseIntoCompositeImage fuse only the fused model's single field.
		isFusedFromFieldThumbnailViewer = singleFusedProtocol;
	}

	/**
	 * Called after a ROI selection is bounded.
	 */
	public void zoomToROIFinished()
	{
		// Ends ROI mode by restoring the off icon and setting the model back to no operation.
		m_ZoomInRoiButton.setIcon(s_ZoomToROIOffIcon);
		m_Model.setCurrentOperation((IPlateViewerUI.OperationStatus.OPERATION_NONE));
	}

	/**
	 * Called after a zoom to well selection is made.
	 */
	public void zoomToWellFinished()
	{
		m_ZoomToWellButton.setIcon(s_ZoomToWellOffIcon);
		// After zoom to well the model returns to point selection when the field setup is a point
		// list, otherwise to no operation.
		m_Model.setCurrentOperation(FieldSetupModel.getInstance().isPointList() ?
				IPlateViewerUI.OperationStatus.OPERATION_POINTLIST_POINT_SELECTION :
				IPlateViewerUI.OperationStatus.OPERATION_NONE);
	}


	/**
	 * Retrieve FileChooser configured for exporting heat maps.
	 * @return FileChooser configured for use in heat map export
	 */
	private BugFixFileChooser _getExportHeatMapFileChooser() {
		// Built once per stack; its start directory is the folder of the stack file, and any
		// failure there, such as no stack or no file, leaves the chooser's default directory.
		if (null == m_ExportHeatMapFileChooser) {
			String currentDirectory = "";
			m_ExportHeatMapFileChooser = new BugFixFileChooser ();
			try {
				currentDirectory = m_Model.getDRImageStack().getFile().getParentFile().getAbsolutePath();
				if (null != currentDirectory) {
					m_ExportHeatMapFileChooser.setCurrentDirectory (new File (currentDirectory));
				}
			} catch (Exception e) {
				//don't set a directory
			}
		}
		// Filter out non-csv files.
		m_ExportHeatMapFileChooser.setFileFilter (new CSVFilter());
		// The CSV filter is set on every call, including on a reused chooser.
		return m_ExportHeatMapFileChooser;
	}

	/**
	 * Checks whether any image at the given field, z and time index
	 * has the @param key in its meta info map.
	 */
	private boolean _imageStackHasAFInfo(int fieldIndex, int zIndex, int timeIndex, String key)
	{
	    // Each link of the chain may be null, in which case the answer is false.
	    if(m_Model.getDRImageStack() != null && m_Model.getDRImageStack().getImagesElement() != null && m_Model.getDRImageStack().getImagesElement().getImageSet() != null)
	    {
	    	for(Image image : m_Model.getDRImageStack().getImagesElement().getImageSet())
	    	{
	    		if(image.getFieldIndex() == fieldIndex &&
	    				image.getZIndex() == zIndex &&
	    				image.getTimeIndex() == timeIndex &&
	    				image.getMetaInfoMap() != null &&
	    				image.getMetaInfoMap().containsKey(key))
	    		{
	    			// Stops at the first image of the given field, z and time that carries the
	    			// key.
	    			return true;
	    		}
	    	}
	    }

		return false;
	}

	/**
	 * Create and return the file name for a fused composite image
	 * Here is some example file names that we want to generate:
	 * 	  no time : wellXX(fld NN Fused Image).tif
	 *    with time : wellXX(fld NN Fused Image - time N - N ms).tif
	 *
	 * Note: All field and time indices should be zero based, but we'll add 1 to them here
	 * 		 so that the file is not zero based.
	 */
	private String _makeFusedFileName (String wellLabel, int fieldIndex, int zIndex, int timeIndex, String timeMs, boolean isFusedFile, boolean hasTimeSchedule)
		{
			// Well "A01", field 0, time index 1 and timeMs "60000" give "A01(fld 1 Fused Image -
			// time 2 - 60000 ms).tif"; with null timeMs the result is "A01(fld 1 Fused
			// Image).tif".
			StringBuffer fileName = new StringBuffer();

			fileName.append (wellLabel);
			fileName.append("(");

			fileName.append ("fld " + (fieldIndex + 1));
			fileName.append (" Fused Image");

			// The time part appears only when a time value is supplied.
			if(timeMs != null)
			{
				fileName.append (" - time " + (timeIndex + 1) + " - " + timeMs + " ms");
			}

			fileName.append(")");

			fileName.append(".tif");

			return fileName.toString();
		}

	/**
	 * Builds one composite from the images that the fused definitions select for a well, field and
	 * time point, and saves it as an RGB TIFF in the stack's image directory.
	 */
	private void _saveFusedImages (ImageStack stack, ScannedWellInfo scannedWellInfo, Vector <FusedDefinition> fusedDefinitionVec, int selectedFieldIndex, int selectedTimeIndex)
		{
			CompositeImage compositeImage;
			String wellId = scannedWellInfo.getWellId();
			Image [] fusableImageFiles = null;

			if (stack != null)
			    {
					// Candidate images for this well, field and time are sorted with
					// ImageComparator so the per-wavelength pick below is repeatable.
					fusableImageFiles = stack.findFilePathsByWellFieldTime(wellId, selectedFieldIndex, selectedTimeIndex, fusedDefinitionVec);
					Debug.info("\n Using the extreme filtering ....");
					Arrays.sort(fusableImageFiles, new ImageComparator());
			    }

			try
			    {
			    	// create the composite image
					compositeImage = new CompositeImage();
					// Images of different sizes are allowed; the width is passed as -1 and the
					// height is the stack's regular image height.
					compositeImage.setSupportingUnequalImageSizes (true);
					compositeImage.setImageWidth (-1);
					compositeImage.setImageHeight (stack.findRegularImageHeight());
					compositeImage.initializeDecoder(IDecoder.DECODER_TYPE.MEMORY_DECODER, null);
					boolean isValid = true;

					if ((fusableImageFiles != null) && (fusableImageFiles.length > 0))
					    {
							// Each definition becomes one composite channel whose channel index is
							// its position in the definition list.
							for(int index = 0; index < fusedDefinitionVec.size(); index ++ )
							    {
									FusedDefinition fusedDefinition = fusedDefinitionVec.elementAt (index);
									int wavelengthIndex = fusedDefinition.getIndex();
									Image imageFile = null;
									// pick the first sorted candidate with the wavelength of this definition
									for(int fileIndex = 0; fileIndex < fusableImageFiles.length; fileIndex ++)
									    {
											// The first sorted candidate with the definition's
											// wavelength is used.
											if(fusableImageFiles[fileIndex].getWaveIndex() == wavelengthIndex)
										    {
												imageFile = fusableImageFiles[fileIndex];
												break;
										    }
									    }
									if(imageFile != null)
									    {
											FiveDImageCompositeAttributes attributes = new FiveDImageCompositeAttributes (null, index, 0, 0);
											FiveDImage fImageFile = compositeImage.addImage (imageFile.getPath(), attributes, true);
											Debug.info(this, "Added image is:"+fImageFile.getFullFilename ());
											// The channel is enabled and labelled with its
											// wavelength name, and coloured below with the
											// definition's colour.
											compositeImage.setChannelEnabled (index, true);
											compositeImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Z, stack.findZPixSizeByWavlengthIndex(wavelengthIndex));
											compositeImage.setChannelLabel (index, stack.findWavelengthLabelByWavelengthIndex (wavelengthIndex));
											compositeImage.setAssignedChannelColor (index, fusedDefinition.getColor());
									    }
									else
									    {
											Debug.warn(this, "fuseIntoCompositeImage() - Exception finding correct image frame to save");
											// One definition without a matching image aborts the
											// whole well, and nothing is saved for it.
											isValid = false;
											break;
									    }
							    }
					    }
					else
					    {
							isValid = false;
							String msg = "No images available for fusion";
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST,
																   msg, "");
					    }

					if(isValid)
					    {
							// With the time schedule enabled, the planned acquisition time of the
							// selected time point becomes part of the file name.
							TimeSchedule timeSchedule = stack.getProtocol().getPlateMap().getTimeSchedule();
							String timeMs = null;
							if (timeSchedule.isEnabled()) {
								timeMs = Long.toString(timeSchedule.getTimes().getTimePoints()[selectedTimeIndex].getPlannedAcqTime_ms());
							}
							String fName = _makeFusedFileName(scannedWellInfo.getWellLabel(), selectedFieldIndex, 0, selectedTimeIndex, timeMs, true, true);
							// The fused file goes next to the stack's own image files.
							String imageSavePath = stack.getImagesElement().getPath() + File.separator + fName;

							Debug.info(this,  "Fused image saving path is " + imageSavePath);


							TiffImage tiffImage = new TiffImage ();

							tiffImage.copy(compositeImage);
							TiffFileAttributesModel tiffModel = new TiffFileAttributesModel();

							// The saved TIFF is converted to unsigned bytes with RGB photometric
							// interpretation.
							tiffModel.setTransformPixelType(DataProcessor.DATATYPE_UBYTE);
							tiffModel.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);

							tiffImage.save5DImage (compositeImage, compositeImage.createDefaultRoi(), imageSavePath, tiffModel);

							File fusedImageFile = new File(imageSavePath);
							// Success is judged by the file existing after the save.
							if (fusedImageFile.exists()) {
								String savedMessage = String.format("Saved fused image %s", imageSavePath);
								Debug.info(savedMessage);
								EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, savedMessage, "");
								EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, savedMessage,(Object) new Boolean(true));
							}
							else {
								String savedMessage = String.format("Failed to save fused image %s", imageSavePath);
								Debug.info(savedMessage);
								EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, savedMessage,(Object) new Boolean(true));
							}
					    }
					else
					    {
							String msg = "No images available for fusion";
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST,
																   msg, "");
					    }
			    }
			catch (Exception exc)
			    {
					// Any exception, such as a null stack, is logged and reported on the status
					// bar instead of propagating.
					Debug.warn (this, "Exception while creating composite image", exc);
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST,
															   String.format("Error creating composite image. See log for details."), null);
			    }
		}

	private void _updateImageStackInstance (final ImageStack stack)
		{
			// Reset the export heat map file chooser so it picks up the directory of the new stack
		    m_ExportHeatMapFileChooser = null;

			// The label shows the stack file name with the XDCE suffix removed, or nothing when no
			// file is loaded.
			if(m_Model.getDRImageStack() != null && m_Model.getDRImageStack().getFile() != null)
			{
    			String imageStackName = m_Model.getDRImageStack().getFile().getName().replace(XDCEManagerConstants.XDCE_SUFFIX, "");
   				m_ImageStackLabelTextField.setText(imageStackName);
			}
			else
			{
   				m_ImageStackLabelTextField.setText("");
			}
		}

	/**
	 * Called when the status changes to make sure the UI is updated.
	 */
	private void _updateUIWithNewStatus()
	{
		// For any active operation other than selecting a well for scanning, the zoom buttons that
		// do not match the new operation are switched off.
		if (m_Model.getCurrentOperation() != IPlateViewerUI.OperationStatus.OPERATION_NONE &&
				m_Model.getCurrentOperation() != IPlateViewerUI.OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING	)
		{
			// Preview setup cancels both modes; an active ROI mode is also cancelled on the plate
			// panel.
			if (m_Model.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_PREVIEW_SETUP)
			{
				if(m_ZoomInRoiButton.getIcon().equals(s_ZoomToROIOnIcon))
				{
					m_ZoomInRoiButton.setIcon(s_ZoomToROIOffIcon);
					m_Parent.getPlateIndexPanel().zoomToROICancelled();
				}
				if(m_ZoomToWellButton.getIcon().equals(s_ZoomToWellOnIcon))
				{
					m_ZoomToWellButton.setIcon(s_ZoomToWellOffIcon);
				}
			}
			else if (m_Model.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_ROI)
			{
				// Entering ROI mode turns the zoom-to-well indicator off.
				if(m_ZoomToWellButton.getIcon().equals(s_ZoomToWellOnIcon))
				{
					m_ZoomToWellButton.setIcon(s_ZoomToWellOffIcon);
				}
			}
			else if (m_Model.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_WELL)
			{
				// Entering zoom to well cancels an active ROI selection.
				if(m_ZoomInRoiButton.getIcon().equals(s_ZoomToROIOnIcon))
				{
					m_ZoomInRoiButton.setIcon(s_ZoomToROIOffIcon);
					m_Parent.getPlateIndexPanel().zoomToROICancelled();
				}
			}
		}
		else
		{
			// With no operation, or well selection for scanning, both indicators go off and an
			// active ROI selection is cancelled.
			if(m_ZoomInRoiButton.getIcon().equals(s_ZoomToROIOnIcon))
			{
				m_ZoomInRoiButton.setIcon(s_ZoomToROIOffIcon);
				m_Parent.getPlateIndexPanel().zoomToROICancelled();
			}
			if(m_ZoomToWellButton.getIcon().equals(s_ZoomToWellOnIcon))
				m_ZoomToWellButton.setIcon(s_ZoomToWellOffIcon);
		}
	}

	/**
	 * Check for missing information and collect a report of anything missing
	 * @param imageStack content model for the analysis data
	 * @return true if there are fused definitions and fusable wells
	 */
	private boolean _validate (ImageStack imageStack)
		{
			// Each call starts a fresh report.
			m_Report = new StringBuffer();

			boolean isValid 						= false;
			FusedImageModel fusedImageModel = null;

			// A null stack yields false with an empty report.
			if (imageStack != null)
				{ fusedImageModel = imageStack.getFusedImageModel(); }

			if (fusedImageModel != null)
			    {
					Vector <FusedDefinition> fusedDefinitionVec = fusedImageModel.getFusedDefinition();
					Vector <ScannedWellInfo> fusableWells 	  	= fusedImageModel.getFusableWells();

					// Valid only when the fused model has at least one definition and at least one
					// fusable well; each other combination adds its own message.
					if((fusedDefinitionVec != null) && (fusedDefinitionVec.size() > 0))
					    {
							if((fusableWells != null) && (fusableWells.size() > 0))
							    {
									// Valid
									isValid = true;
							    }
							else
							    {
									m_Report.append("No fusable wells were selected. Ctrl-click in Data Review Overview to select wells.");
									isValid = false;
							    }
					    }
					else
					    {
							if((fusableWells != null) && (fusableWells.size() > 0))
							    {
									m_Report.append("Fusable wells selected, but no fused definition.");
									isValid = false;
							    }
							else
							    {
									m_Report.append("No fusable wells were selected and no fused definition. ");
									isValid = false;
							    }

					    }
			    }
			else if (imageStack != null)
			    {
					m_Report.append("No fused model defined: no definition, no well selection ...");
					isValid = false;
			    }

			return isValid;
		}

	/**
	 * Selects the popup menu item of the current map type.
	 */
	void _refreshPopupMenu()
	{
		// The fixed items are searched first; the diagnostics items are checked only when no fixed
		// item matches.
		if(!m_PopupMenu.refresh()) {
			m_PopupListener.refresh();
		}
	}

	/**
	 * Updates the map type button color for the current map type.
	 */
	void _refreshHeatMap()
	{
		// The button is shown in the link color while thumbnails are displayed
		if(m_Model.isThumbnails()) {
			// Thumbnails take the link colour; Acquisition State leaves the colour as it is.
			m_MapTypeButton.setForeground(IUIResources.getLinkColor(m_MapTypeButton));
		}
		else if(!m_Model.getMapType().equals("Acquisition State")) {
			{
				// First check to see if this map type is a standard map type
				boolean standardMapType = false;
				// A map type counts as standard when the heat map config lists it or it is one of
				// the six built-in types.
				List<HeatMapConfigEntry> heatMaps = BoxerConfigEngine.getSharedInstance().getHeatMapConfigInfo().getHeatMapConfig();
				for(HeatMapConfigEntry elem : heatMaps) {
					if(elem.getDisplayName().equals(m_Model.getMapType())) {
						standardMapType = true;
						break;
					}
				}
				if(m_Model.getMapType().equals("Minimum Intensity")
						|| m_Model.getMapType().equals("Maximum Intensity")
						|| m_Model.getMapType().equals("Mean Intensity")
						|| m_Model.getMapType().equals("Z Focus Position")
						|| m_Model.getMapType().equals("Cell Count")
						|| m_Model.getMapType().equals("Time Stamp")	)
				{
					standardMapType = true;
				}

				// Only a standard type with a loaded stack resets the button to gray; otherwise
				// the colour is left unchanged.
				if(standardMapType && m_Model.getDRImageStack() != null) {
					// A known map type is shown for a loaded stack, so reset the button color
					m_MapTypeButton.setForeground(Color.gray);
				}
			}
		}
	}

	/***************************************************************************************************************************************************************************
	 *
	 * Popup menu
	 *
	 */

	/**
	 * Popup menu for Map Type (heat map) button
	 */
	private class _ValueViewPopupMenu extends JPopupMenu {
		/**
		 * Makes the map type items mutually exclusive; diagnostics items are added to the same
		 * group.
		 */
		private ButtonGroup m_ButtonGroup = new ButtonGroup();
		/**
		 * Holds only the fixed map type items; diagnostics items are tracked by _PopupListener.
		 */
		private List<JCheckBoxMenuItem> m_Items = new ArrayList<JCheckBoxMenuItem>();

		public _ValueViewPopupMenu(ActionListener actionListener) {
			// This check item is not in the button group, so it toggles independently of the map
			// type.
			JMenuItem fieldItem = new IUICheckBoxMenuItem("Display All Fields");
			fieldItem.setSelected(m_Model.isDisplayAllFields());
			fieldItem.addActionListener(actionListener);

			add(fieldItem);

			addSeparator();
			addSeparator();
			_addStdItem("Acquisition State", actionListener);
			_addStdItem("Thumbnails", actionListener);

			addSeparator();
			_addStdItem("Minimum Intensity", actionListener);
			_addStdItem("Maximum Intensity", actionListener);
			_addStdItem("Mean Intensity", actionListener);

			_addStdItem("Z Focus Position", actionListener);

			addSeparator();
			_addStdItem("Cell Count", actionListener);
			_addStdItem("Time Stamp", actionListener);
			addSeparator();

		}

		/**
		 * If the same popupMenu is used after reloading a new stack,
		 * this will identify which item is currently selected.
		 */
		public boolean refresh() {
			// Returns false when the current map type is not a fixed item, such as a diagnostics
			// entry.
			String mapType = m_Model.getMapType();
			boolean found = false;
			for(JMenuItem item : m_Items) {
				if(item.getText().equals(mapType)) {
					item.setSelected(true);
					found = true;
					break;
				}
			}
			return found;
		}

		private void _addStdItem(String displayString, ActionListener actionListener) {
			JCheckBoxMenuItem item = new IUICheckBoxMenuItem(displayString);
			item.addActionListener(actionListener);
			m_ButtonGroup.add(item);
			// An item starts selected when it names the model's current map type.
			if(m_Model.getMapType().equals(displayString)) {
				item.setSelected(true);
			}
			add(item);
			m_Items.add(item);
		}
	}
	/**
	 * Handle pop-up menu for heat map control.
	 * Before showing the menu, a Diagnostics submenu is rebuilt with the heat maps
	 * the current image stack has meta info for.
	 */
	private class _PopupListener extends MouseAdapter {

		/**
		 * Created on demand and dropped again when no diagnostics item applies.
		 */
		private JMenu m_DiagnosticsMenu;
		private ArrayList<JMenuItem> m_ExtraItems = new ArrayList();

		@Override
		public void mousePressed(MouseEvent e) {

			if(m_DiagnosticsMenu == null) {
				m_DiagnosticsMenu = new JMenu("Diagnostics");
			}

			// Adding the same submenu again moves it to the end of the popup rather than adding a
			// second copy.
			m_PopupMenu.add(m_DiagnosticsMenu);

			// Items from the previous press are detached from their listeners, the submenu and the
			// button group, so stale items cannot hold the group selection.
			for(JMenuItem item : m_ExtraItems) {
				ActionListener[] listeners = item.getActionListeners();
				final int n = listeners.length;
				for(int i = 0; i < n; i++) {
					item.removeActionListener(listeners[i]);
				}
				m_DiagnosticsMenu.remove(item);
				m_PopupMenu.m_ButtonGroup.remove(item);
			}

			m_ExtraItems.clear();
			m_DiagnosticsMenu.removeAll();

			// The current field, z and time decide which diagnostics entries are offered.
			int zIndex = m_Model.getDRZIndex();
			int fieldIndex = m_Model.getDRFieldIndex();
			int timeIndex = m_Model.getDRTimeIndex();

			List<HeatMapConfigEntry> afFieldslist = BoxerConfigEngine.getSharedInstance().getHeatMapConfigInfo().getHeatMapConfig();
			for(HeatMapConfigEntry elem : afFieldslist) {
				String key = elem.getKey();
				// Config entries with the key "_separator_" become separators in the submenu.
				if(key.equals("_separator_"))
				{
					//Put the separator in the menu
					m_DiagnosticsMenu.addSeparator();
				}
				else
				{
					// Only populate the menu item if the value exists in the stack
					boolean afTagValueHasCameraInfo = _imageStackHasAFInfo(fieldIndex, zIndex, timeIndex, key);
					// An entry is offered only when some image at the current field, z and time
					// carries its meta info key.
					if(afTagValueHasCameraInfo)
					{
						_addDiagItem(elem.getDisplayName(), DataReviewInternalFrameToolBar.this);
					}
				}
			}

			// Separators alone do not keep the submenu; with no items it is removed and rebuilt on
			// the next press.
			if(m_ExtraItems.size() == 0) {
				m_PopupMenu.remove(m_DiagnosticsMenu);
				m_DiagnosticsMenu = null;
			}

			// The menu opens at the point where the button was pressed.
			m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());
		}

		/**
		 * If the same popupMenu is used after reloading a new stack,
		 * this will identify which item is currently selected.
		 */
		public boolean refresh() {
			// Selects the diagnostics item matching the model's map type; only items from the last
			// rebuild are searched.
			String mapType = m_Model.getMapType();
			boolean found = false;
			for(JMenuItem item : m_ExtraItems) {
				if(item.getText().equals(mapType)) {
					item.setSelected(true);
					found = true;
					break;
				}
			}
			return found;
		}

		private void _addDiagItem(String displayString, ActionListener actionListener) {
			JCheckBoxMenuItem item = new IUICheckBoxMenuItem(displayString);
			item.addActionListener(actionListener);
			// Sharing the popup's button group means choosing a diagnostics item deselects any
			// fixed map type item.
			m_PopupMenu.m_ButtonGroup.add(item);
			if(m_Model.getMapType().equals(displayString)) {
				item.setSelected(true);
			}
			m_DiagnosticsMenu.add(item);
			m_ExtraItems.add(item);
		}
	}
}
