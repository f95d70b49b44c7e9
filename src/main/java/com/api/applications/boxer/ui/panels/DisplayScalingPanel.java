package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.ImageAutoContrastAction;
import com.api.applications.boxer.ui.components.VisualsMenu;
import com.api.applications.boxer.ui.components.userdefined.DisplayScalingZoomAllButton;
import com.api.applications.boxer.ui.dialogs.IDisplayScalingUI;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;
import com.api.image.processing.dataprocessors.ICustomImageAutoScaler;
import com.api.iwl.util.GuiUtil;
import com.api.tools.color.ColorMapEvent;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapManagerListener;
import com.api.tools.color.ColorMapModel;
import com.api.tools.color.ColormapUtility;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.tools.displayscaling.DisplayScalingControl;
import com.api.tools.displayscaling.DisplayScalingCurveRenderer;
import com.api.tools.displayscaling.DisplayScalingEvent;
import com.api.tools.displayscaling.DisplayScalingListener;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.UIUtility;
import com.api.ui.components.ColormapIcon;
import com.api.ui.components.Histogram;
import com.api.ui.components.ImageCanvas;
import com.api.ui.panels.ImagePanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Display scaling panel that holds the control tool bar at the top and the
 * scaling UI component below it.
 * 
 */
public class DisplayScalingPanel extends JPanel implements
		DisplayScalingListener, PropertyChangeListener {

	/**
	 * Share of the outer span kept by one zoom step; ZOOM_IN_FACTOR is its complement, so each
	 * step moves the outer bounds by 20% of the gap between them and the display range.
	 */
	private static final float SCALE_FACTOR = 0.8F;

	/**
	 * Fraction of the outer range removed or added by one zoom step.
	 */
	private static final float ZOOM_IN_FACTOR = 1.0F - SCALE_FACTOR;

	/**
	 * serializable version identifier
	 */
	private static final long serialVersionUID = -7463135905736119598L;
	
	private static final Font REG_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);

	/**
	 * The channel selector (when shown).
	 */
	private JComboBox<ChannelMapping> m_ChannelSelector;

	/**
	 * The UI of the display scale control.
	 */
	private _DisplayScalingUI m_DisplayScalingUI;

	/**
	 * The tool bar for the display scale control.
	 */
	private DisplayScalingToolBar m_DisplayScalingToolBar;
	
	/**
	 * The data model.
	 */
	private DisplayScalingModel m_DisplayScalingModel;

	/**
	 * A channel mapping string saying that the results are not available
	 */
	private ChannelMapping m_EmptyChannel;
	
	/**
	 * Channel selection listener (when shown).
	 */
	private ActionListener m_ChannelSelectionListener;

	/**
	 * The Image Canvas associated with the thumbnail panel.  This canvas is being 
	 * referenced in order to listen for its action events.
	 */
	private ImageCanvas m_ImageCanvas;
	
	private ActionListener m_CanvasActionListener;
	
	private ImageListener m_ImageListener;

	/**
	 * Flag saying that the controls for the UI panel associated with the
	 * display auto scale functionality are to be displayed.
	 */
	private boolean m_DisplayAutoScaleControl = true;		
	
	/**
	 * Flag saying that the controls for the UI panel associated with the
	 * histogram control are to be displayed.
	 */
	private boolean m_DisplayHistogramControl = true;	
	
	/**
	 * Flag saying that the controls for the UI panel associated with the
	 * look up table control to be displayed.
	 */
	private boolean m_DisplayLookUpTableControl = true;
	
	/**
	 * Flag saying that the control for the Channel selector of a Color Series
	 * image is to be displayed.
	 */
	private boolean m_DisplayChannelSelectorControl = true;
	
	/**
	 * Flag saying that the color map load, save and export menu is to be 
	 * displayed.
	 */
	private boolean m_DisplayColorMapSaveControl = true;
	
	/**
	 * Flag saying that the UI display of the intensity histogram is to be
	 * turned on or off.
	 */
	private boolean m_ShowHistogramA = true;
	
	/**
	 * The tool bar panel to add the status label to the north position of the 
	 * panel and the tool bar to the center position. 
	 */
	private JPanel m_ToolBarPanel;
	
	/**
	 * Flag saying that the look up table selector is shown in the tool bar.
	 * When set, the RGB, blended and single channel entries are left out of
	 * the selector.
	 */
	private boolean m_ShowLookUpTableControl = false;
	
	/**
	 * Push buttons to control the Zoom In/Out of the Display Range.
	 *  
	 */
	private JButton m_ZoomInButton, m_ZoomOutButton;
	
	/**
	 * A pull down menu to pick the color map
	 */
	private JComboBox<String> m_ColorMapComboBox;
	
	/**
	 * The nominal constructor that displays all optional controls.
	 * 
	 * @param source Reference for the parent container.
	 * @param background Background color for the controls.
	 * @param addToolBar Flag saying that the tool bar is to be added.
	 * @param model Display scaling model to be associated with this panel.
	 */
	public DisplayScalingPanel(Container source, Color background,
			boolean addToolBar, DisplayScalingModel model) {
		super();
		
		_init(source, background, addToolBar, model, 450, 300);
		
	}
	
	/**
	 * The nominal constructor that displays all optional controls.
	 * 
	 * @param source Reference for the parent container.
	 * @param background Background color for the controls.
	 * @param addToolBar Flag saying that the tool bar is to be added.
	 * @param model Display scaling model to be associated with this panel.
	 * @param showLookUpTableControl Flag saying that the look up table control
	 * should be displayed.
	 */
	public DisplayScalingPanel(Container source, Color background,
			boolean addToolBar, DisplayScalingModel model,
			boolean showLookUpTableControl) {
		super();
		
		m_ShowLookUpTableControl  = showLookUpTableControl;	
		_init(source, background, addToolBar, model, 450, 300);
	}
	
	/**
	 * The full optional constructor.
	 * 
	 * @param source Reference for the parent container.
	 * @param background Background color for the controls.
	 * @param addToolBar Flag saying that the tool bar is to be added.
	 * @param model Display scaling model to be associated with this panel.
	 * @param displayAutoScaleControl Flag saying that the auto scale 
	 * functionality of the control is to be included. 
	 * @param displayHistogramControl Flag saying that the histogram display 
	 * functionality of the control is to be included.
	 * @param displayLookUpTableControl Flag saying that the look up table 
	 * function is to be included.
	 * @param displayChannelSelectorControl Flag saying that the channel 
	 * selector function is to be included.  This function is including for 
	 * color series/RGB images.
	 * @param displayColorMapSaveControl Flag saying that the color map load, 
	 * save and export menu is to be displayed.
	 * @param componentWidth The preferred width of the component.
	 * @param componentHeight The preferred height of the component. 
	 */
	public DisplayScalingPanel(Container source, Color background,
			boolean addToolBar, DisplayScalingModel model,
			boolean displayAutoScaleControl, boolean displayHistogramControl, 
			boolean displayLookUpTableControl, 
			boolean displayChannelSelectorControl, 
			boolean displayColorMapSaveControl, 
			int componentWidth, int componentHeight) {
		super();
		
		m_DisplayAutoScaleControl = displayAutoScaleControl;
		m_DisplayHistogramControl = displayHistogramControl; 
		m_DisplayLookUpTableControl = displayLookUpTableControl;
		m_DisplayChannelSelectorControl = displayChannelSelectorControl;
		m_DisplayColorMapSaveControl = displayColorMapSaveControl;
		_init(source, background, addToolBar, model, componentWidth, 
				componentHeight);
	}
	
	/**
	 * Set up the DisplayScalingPanel for use in the pane for editing Thumbnail 
	 * Contrast settings. 
	 */
	public void configureForThumbnails() {
		
		// customize the UI to be used for plate graphics - Displays slider
		// control points.
		JLabel statusLabel = new JLabel(
				"<HTML>&nbsp;&nbsp;&nbsp;Slide the blue control points to " +
				"adjust contrast");
		// Requires a tool bar: m_ToolBarPanel exists only when the panel was built with addToolBar
		// set.
		m_ToolBarPanel.add(statusLabel, BorderLayout.CENTER);

		m_DisplayScalingUI.configureForThumbnails();
		
		// track Color Map changes as selected from the combo box pull-down
		JPanel colorMapPanel = new JPanel();
		colorMapPanel.setBorder(new EmptyBorder(5,5,5,5));
		colorMapPanel.setLayout(new BorderLayout());
		colorMapPanel.add(new JLabel("Color Map:"), BorderLayout.WEST);
		m_ColorMapComboBox = new JComboBox<String>();
		Collection<ColorMapModel> colorMaps = ColorMapManager.getSharedInstance()
				.getColorMaps();
		for (ColorMapModel colorMap : colorMaps) {
			// Names containing "[" are skipped, so only general maps are offered. The
			// channel-specific variant is resolved by channel label when one is applied.
			if (colorMap.getName().contains("[")) // skip over channel-specific color maps 
				continue;
			
			m_ColorMapComboBox.addItem(colorMap.getDisplayName());
		}	
		m_ColorMapComboBox.setSelectedItem(ColorMapManager.getDefaultColorMap().getDisplayName());
		colorMapPanel.add(m_ColorMapComboBox, BorderLayout.CENTER);
		m_ColorMapComboBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FiveDImage image = m_DisplayScalingModel.get5DImage();
					if (image != null) {
		    			String channelName = image.getChannelLabel(
		    					m_DisplayScalingModel.getSelectedChannel());
		    			String displayName = (String)m_ColorMapComboBox.getSelectedItem();    			
		    			// check if a channel specific color map in use
		    			ColorMapModel cm = 
		    					ColorMapManager.getSharedInstance().getColorMap
		    					(displayName, channelName);
		    			m_DisplayScalingModel.setColorMapModel(cm);
					}
				}
	    });
		
		add(colorMapPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Get the current color map associated with the canvas.
	 * @return A 256 value colormap.
	 */
	public int[] getCurrentImageColorMap() {
	
		int[] map = null;
		// Returns null until a canvas is attached. It copies the first 256 entries, so the canvas
		// colormap must hold at least 256.
		if (m_ImageCanvas != null) {
			map = new int[256];
			System.arraycopy(
					m_ImageCanvas.getColormap(), 0, map, 0, 
					256);
		}
		
		return map;	
	}
	
	/**
	 * Get the current display scaling model.
	 * @return The DisplayScalingModel associated with this DisplayScalingPanel.
	 */
	public DisplayScalingModel getDisplayScalingModel() {
		return m_DisplayScalingModel;
	}

	/**
	 * event handler for the display scaling panel
	 */
	public void handleDisplayScalingEvent(DisplayScalingEvent e) {
		if (m_DisplayScalingModel == null) {
			return;
		}
		
		DisplayScalingEvent.DisplayScalingEventType eventType;
		eventType = e.getEventType();
		
		ImageCanvas canvas = m_DisplayScalingModel.getImageCanvas();
		
	    switch (eventType) {
			case EVENT_AUTO_SCALING_CHANGE:
				m_DisplayScalingToolBar.updateAutoScalingControl();
		    	break;
		    case EVENT_NEW_IMAGE:
		    case EVENT_IMAGE_Z_OR_T_CHANGED:
		    	// Reapply the color map picked in the combo box for the
		    	// current channel.
		    	if (m_ColorMapComboBox != null) {
		    		// An empty channel label is passed when there is no image, letting the manager
		    		// fall back to a non-channel-specific map.
		    		String channelString = "";
	    			if (m_DisplayScalingModel.get5DImage() != null) {
	    				channelString = m_DisplayScalingModel.get5DImage().getChannelLabel(
	    								m_DisplayScalingModel.getSelectedChannel());
	    			}
	    			String selectedItemValue = (String)m_ColorMapComboBox.getSelectedItem();
	    			
	    			// check if a channel specific color map in use
	    			ColorMapModel cm = 
	    					ColorMapManager.getSharedInstance().getColorMap
	    					(selectedItemValue, channelString);
	    			m_DisplayScalingModel.setColorMapModel(cm);
		    	}
		    	
		    	// Channel-selector updates are guarded because m_ChannelSelector exists only when
		    	// that control is shown.
		    	if (m_DisplayChannelSelectorControl) _updateChannelSelector();
		    	_updateAllFromModel();
		    	break;
		    case EVENT_SCALING_MIN_MAX_GAMMA_AND_ALGORITHM_CHANGE:
		    case EVENT_SCALING_MIN_MAX_GAMMA_CHANGE:
		    case EVENT_SCALING_ALGORITHM_CHANGE:
		    	_updateAllFromModel();
		    	break;
		    case EVENT_NEW_SELECTED_CHANNEL:
		    	// The UI is refreshed before the selector is re-synced. Syncing does not fire a
		    	// selection, because the listener is detached during it.
		    	_updateAllFromModel();
		    	_updateChannelSelectorToModel();
		    	break;
		    case EVENT_MODEL_CHANGED:
		    	if (m_DisplayChannelSelectorControl) _updateChannelSelector();
		    	_updateAllFromModel();
		    	break;
			// No break here, so this case falls into default, which only breaks.
			case EVENT_MODE_CHANGED:
		    	if (m_DisplayLookUpTableControl) {
		    		m_DisplayScalingToolBar.updateFromModel();
		    	}
			default:
				break;
	    }
	}

	@Override 
	public void propertyChange(PropertyChangeEvent evt) {
		
		// Property names are matched as exact strings. Changes to these three refresh everything,
		// but only when the model reports itself actionable.
		if (evt.getPropertyName().equals("ColorImageWavelengthColorMapSetupModel.refresh")
				|| evt.getPropertyName().equals("ColorImageWavelengthColorMapSetupModel.table_changed")
				|| evt.getPropertyName().equals(DisplayScalingModel.MODEL_CHANGED_PROPERTY)) {
			// The short-circuit order matters: the null test must come first, because release()
			// nulls the model.
			if (m_DisplayScalingModel == null || m_DisplayScalingModel.isActionable() == false) {
				return;
			}
	    	_updateAllFromModel();
		} else if (evt.getPropertyName().equals(DisplayScalingModel.COLOR_MAP_UPDATE)) {
    		m_DisplayScalingToolBar._updateSelectedColorMap();
		}
	}
	
	/**
	 * Resets the display settings to default values.
	 */
	public void reinit() {
		m_DisplayScalingModel.reinit();
	}
	
	/**
	 * Release the resources and container references on this panel.
	 */
	public void release() {
		// After release the panel holds no model, and most handlers that reach the model will
		// fail, so release must be the last call.
		_stopCanvasListener();
		_setDisplayScalingModel(null);
		m_DisplayScalingToolBar.release();
		m_DisplayScalingToolBar = null;
		
		m_DisplayScalingModel = null;
		m_ImageCanvas = null;
	}
	
	/**
	 * Set the Auto Scale selection box.
	 * 
	 * @param selected True if checked is to be selected, false if it is 
	 * to be deselected.
	 */
	public void setAutoScaleSelected(boolean selected) {
		m_DisplayScalingToolBar.setAutoScaleSelected(selected);
	}
	
	/**
	 * Set the minimum and maximum range in memory values for the horizontal
	 * axis of the histogram display 
	 * 
	 * @param min The lowest memory value.
	 * @param max The maximum memory value.
	 */
	public void setIntensityRange(float min, float max) {
		m_DisplayScalingUI.setIntensityRange(min, max);
	}
	
	/**
	 * Set the Image Panel
	 * @param imagePanel The Image Panel viewer being displayed
	 * @param model The display scaling model to use, or null to keep the current one
	 */
	public void setImagePanel(ImagePanel imagePanel, DisplayScalingModel model) {
		// Remove listeners on the old Image Canvas
		_stopCanvasListener();
		
		if (imagePanel != null) {
			// Update
			if (model != null) {
				_setDisplayScalingModel(model);
			}
			// Without any model the canvas is not adopted, and m_ImageCanvas keeps its old value.
			if (m_DisplayScalingModel != null) {
				m_ImageCanvas = imagePanel.getImageCanvas();
				_addCanvasListener();
				
				m_DisplayScalingModel.setImageCanvas(m_ImageCanvas);			
				_updateAllFromModel();			
			}
		}
	}
	
	/**
	 * Set the Multimedia Viewer Panel.
	 * @param viewerPanel The viewer panel supplying the model and canvas
	 */
	public void setViewerPanel(ViewerImagePanel viewerPanel) {
		// Remove listeners on the old Image Canvas
		_stopCanvasListener();
		
		if (viewerPanel != null) {
			// Update
			DisplayScalingModel dsModel;
			dsModel = viewerPanel.getDisplayScalingModel();
			if (dsModel != null) {
				_setDisplayScalingModel(dsModel);
			}
			if (m_DisplayScalingModel != null) {
				m_ImageCanvas = viewerPanel.getImageCanvas();
				_addCanvasListener();
				m_DisplayScalingModel.setImageCanvas(m_ImageCanvas);			
				_updateAllFromModel();
			}
		}
	}
	
	/**
	 * Show the histogram.
	 */
	public void showHistogram() {
		m_DisplayScalingToolBar.showHistogram2(m_ShowHistogramA);
		m_DisplayScalingUI.showHistogram(m_ShowHistogramA); 
	}
	
	/**
	 * Show or hide the histogram.
	 * 
	 * @param showHistogram If set True, then the histogram is displayed.
	 */
	public void showHistogram(boolean showHistogram) {
		m_ShowHistogramA = showHistogram;
		m_DisplayScalingToolBar.showHistogram2(m_ShowHistogramA);
		m_DisplayScalingUI.showHistogram(m_ShowHistogramA); 
	}
	
	/**
	 * Programs the canvas action listener.
	 */
	private void _addCanvasListener() {
		
        m_ImageCanvas.addActionListener(
    		m_CanvasActionListener = new ActionListener() {
		        
		    	public void actionPerformed(ActionEvent e) {
			    	
					int id = e.getID();
			 
			    	// Event IDs are compared to bare numbers: 9 rebuilds the channel list and 10
			    	// resyncs the look-up table selection.
			    	switch(id) {
			    		case 9:
			    			// Update the Channel Information.
			    	    	if (m_DisplayChannelSelectorControl) 
			    	    		_updateChannelSelector();
			    			break;
			    		case 10:
			    			// Update the colormap selection in the toolbar. 
			    			m_DisplayScalingToolBar.updateFromColorMapChange();
							break;
					}
				}
				
			});
 		
    }
	
	/**
	 * Called when the image is changed to attach a listener to the image
	 * to reload the channel mapping if something significant in the image has
	 * changed.
	 */
	private void _addImageListener() {
		// Detaches any earlier listener first, so repeated calls leave at most one listener on the
		// image.
		_removeImageListener();
		
		if (m_DisplayScalingModel.get5DImage() != null) {
			m_DisplayScalingModel.get5DImage().addImageListener(
				m_ImageListener = new ImageListener() {
			        public void imageChanged(ImageEvent e) {
				    	
						int id = e.getID();
				 
				    	// Only image event ID 20 triggers a channel list rebuild.
				    	switch(id) {
				    		case ImageEvent.IE_CHANNEL_ACTIVATION:
				    			_updateChannelSelector();
								break;
						}
					}
					
				});
		}
	}
	
	/**
	 * Get the current selected channel
	 * 
	 * @return The channel index. For a color model in LUT mode the LUT cached
	 * enabled channel is used, and a channel that is not enabled is replaced
	 * by the first enabled channel of the image.
	 */
	private int _getChannel() {
		int channelIndex = m_DisplayScalingModel.getSelectedChannel();
		
		// In LUT_MODE the LUT cached channel is used instead, which is the
		// channel used for the color map settings.
		
		if (m_DisplayScalingModel instanceof ColorDisplayScalingModel) {
			ColorDisplayScalingModel colorModel = (ColorDisplayScalingModel) m_DisplayScalingModel;
			// In LUT mode the channel whose colour map is cached is shown instead of the model's
			// selection.
			if (colorModel.getMode() == ColorDisplayScalingModel.MODE.LUT_MODE) {
				channelIndex = colorModel.getLUTCachedEnabledChannel();
			}
			// Falls back to the first enabled channel when the chosen one is disabled, so the
			// selector's highlight always exists among the listed items. The color-model path
			// assumes an image is loaded.
			if (colorModel.get5DImage().isChannelEnabled(channelIndex) == false) {
				channelIndex = colorModel.get5DImage().getFirstEnabledChannel();
			}
		}

		return channelIndex;
	}
	
	private void _init(Container source, Color background, boolean addToolBar, 
			DisplayScalingModel model, int componentWidth, int componentHeight) {
		
		this.setLayout(new BorderLayout());

        // Placeholder entry shown when no channel is available.
        m_EmptyChannel = new ChannelMapping("N/A", -1);
		
		Color panelBackground = getBackground();
		if (background != null) {
			panelBackground = background;
		}
		this.setBackground(panelBackground);
		
		// Get a reference to the main UI with the histogram thumbnail.
		m_DisplayScalingUI = new _DisplayScalingUI(this, model, componentWidth,
				componentHeight);
		
		// Get a reference to the toolbar above the main UI.
		m_DisplayScalingToolBar = new DisplayScalingToolBar(source, panelBackground,
				model, m_DisplayAutoScaleControl, m_DisplayHistogramControl, 
				m_DisplayLookUpTableControl, m_DisplayColorMapSaveControl);
		
        // Add the toolbar if requested.
		if (addToolBar) {
			m_ToolBarPanel = new JPanel();
			m_ToolBarPanel.setBackground(panelBackground);
			m_ToolBarPanel.setLayout(new BorderLayout());
			
			// Add the tool bar to the top panel.
			m_ToolBarPanel.add(m_DisplayScalingToolBar, BorderLayout.NORTH);
			
	        // Add a separator beneath the tool bar.
	        m_ToolBarPanel.add(new JSeparator(JSeparator.HORIZONTAL),
	        		BorderLayout.CENTER);
			add(m_ToolBarPanel, BorderLayout.NORTH);
		}
		
	    // Add the channel selector if requested.
		if (m_DisplayChannelSelectorControl) {
	        // Add the current channel selection pull down menu.
	        IUIStatusLabel channelLabel = new IUIStatusLabel("Channel:", 
	        		SwingConstants.LEFT);
            // Fixed 180 px width at the default widget height.
            Dimension dim = new Dimension(100+80, UIUtility.getDefaultWidgetHeight());
	        m_ChannelSelector = new JComboBox<ChannelMapping>();
	        m_ChannelSelector.setPreferredSize(dim);
	        m_ChannelSelector.setForeground(IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));
	        m_ChannelSelector.addItem(m_EmptyChannel); 
	        m_ChannelSelectionListener = new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
					ChannelMapping channelMapping = 
							(ChannelMapping) m_ChannelSelector.getSelectedItem();
					
					if (channelMapping != null) {
						int channel = channelMapping.getChannelIndex();
						if (channel >= 0) {
							m_DisplayScalingModel.setSelectedChannel(channel);
						}
					}
	        	}
	        };
	        
	        // Create a panel for the channel selector.
	        JPanel panel = new JPanel();
	        panel.setBackground(panelBackground);
	    	panel.setBorder(new EmptyBorder(8,5,2,5));
	    	
	        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	        panel.add(channelLabel);
	        panel.add(m_ChannelSelector);
	        add(panel, BorderLayout.SOUTH);
		}
		
		
		JPanel panelContainer = new JPanel();
		panelContainer.setBackground(panelBackground);
		panelContainer.setLayout(new BorderLayout());
		panelContainer.setBorder(GuiUtil.loweredbevelBorder);
		panelContainer.add(m_DisplayScalingUI, BorderLayout.CENTER);
		add(panelContainer, BorderLayout.CENTER);
		
		// The model is attached after both children exist, because _setDisplayScalingModel pushes
		// it into each.
		_setDisplayScalingModel(model);

		// Turn on all listeners
		if (m_DisplayChannelSelectorControl) {
	        // The selector listener is added last, so filling the selector during setup does not
	        // fire channel changes.
	        m_ChannelSelector.addActionListener(m_ChannelSelectionListener);
		}
		
		// Set to true by default.
        showHistogram(true);    
	}
	
	private void _removeImageListener() {
		if (m_DisplayScalingModel.get5DImage() != null) {
			if (m_ImageListener != null) {
				m_DisplayScalingModel.get5DImage().removeImageListener(
					m_ImageListener);
				m_ImageListener = null;
			}
		}
	}
	
	/**
	 * Update the pointer map with a new image
	 * @param newModel
	 */
	private void _setDisplayScalingModel(DisplayScalingModel newModel) {
		
		// Old registrations are removed before the swap, so events from a previous model never
		// reach this panel.
		if (m_DisplayScalingModel != null) {
			m_DisplayScalingModel.removeDisplayScalingListener(this);
			m_DisplayScalingModel.removePropertyChangeListener(this);
			m_DisplayScalingModel = null;
		}
		m_DisplayScalingModel = newModel;
		m_DisplayScalingToolBar.setDisplayScalingModel(m_DisplayScalingModel);
		m_DisplayScalingUI.setDisplayScalingModel(m_DisplayScalingModel);
		
		if (m_DisplayScalingModel != null) {
			m_DisplayScalingModel.addDisplayScalingListener(this);
			m_DisplayScalingModel.addPropertyChangeListener(this);
		}
	}
	
	/**
	 * Releases the canvas action listener.
	 */
	private void _stopCanvasListener() {
		
		if (m_ImageCanvas != null &&
				m_CanvasActionListener != null) {
			m_ImageCanvas.removeActionListener(m_CanvasActionListener);
	        m_CanvasActionListener = null;
		}
    }
	
	private void _updateAllFromModel() {
		if (m_DisplayLookUpTableControl) {
			m_DisplayScalingToolBar.updateFromModel();
		}
		
    	if (m_DisplayChannelSelectorControl) {
    		_updateChannelSelector();
    	}
    	m_DisplayScalingUI.updateFromModel();
    	m_DisplayScalingUI.repaint();
	}
	
	/**
	 * Updates the channel selector drop down list based on the current model.
	 */
	private void _updateChannelSelector() { 
		
		// Leave the selector untouched while a scan is running or robotics
		// control is active.
		if (ScanManager.getSharedInstance().isScanInProcess() || RoboticsServerSocketManager.isActive()) {
			return;
		}
		
		int selectedIndex = 0;
		int numEnabledChannels = 0;
		boolean noChannelSelected = true;
		
		// The listener is detached while the list is rebuilt. Otherwise removing and adding items
		// would fire selection changes back into the model.
		m_ChannelSelector.removeActionListener(m_ChannelSelectionListener);
		m_ChannelSelector.removeAllItems();
		if (m_DisplayScalingModel.getImageCanvas() != null) {
			FiveDImage image = m_DisplayScalingModel.get5DImage();
			if (image != null) {
				numEnabledChannels = image.getNumEnabledChannels();
				if (numEnabledChannels > 0) {
					noChannelSelected = false;
					
			        int activeChannelIdx = _getChannel();
		        	if (image != null) {
		        		int j = 0; // enabled channel index
		        		// Only channel indices 0 to 14 are scanned; enabled channels beyond 14 are
		        		// not listed.
		        		for (int i = 0; i < 15;
		        				i++) {
		        			if (image.isChannelEnabled(i)) {
		        				if (i == activeChannelIdx) {
		        					// Selected index counts only enabled channels. With channels
		        					// 0, 2 and 5 enabled and 5 active, it becomes 2.
		        					selectedIndex = j;
		        				}
			        			ChannelMapping channelMap = new ChannelMapping(image.getChannelLabel(i), i);
			        			m_ChannelSelector.addItem(channelMap);
			        			j++;
		        			}
		        		}
		        		
		        		ColorDisplayScalingModel colorModel = null;
		        		if (m_DisplayScalingModel instanceof ColorDisplayScalingModel) {
		        			colorModel = (ColorDisplayScalingModel) m_DisplayScalingModel;
		        		}
		        		if (colorModel != null) {
		        			ColorDisplayScalingModel.MODE mode = colorModel.getMode();
		        			// Channel choice is editable only in blended or RGB mode with more
		        			// than one enabled channel. A plain model never changes enabled state
		        			// here.
		        			if ((mode == ColorDisplayScalingModel.MODE.BLENDED_MODE || mode == ColorDisplayScalingModel.MODE.RGB_MODE) && numEnabledChannels > 1) {
				        		m_ChannelSelector.setEnabled(true);
			        		}
			        		else {
				        		m_ChannelSelector.setEnabled(false);
			        		}
		        		}
		        		// Re-attached before the selection is set, so setting the index pushes
		        		// that channel into the model.
		        		m_ChannelSelector.addActionListener(m_ChannelSelectionListener);
	
		        		m_ChannelSelector.setSelectedIndex(selectedIndex);
		        	}
				}
			}
		} 
		// With no canvas, image or enabled channel, the list holds only the disabled "N/A" entry.
		// The listener stays detached in that case.
		if (noChannelSelected) {
		    m_ChannelSelector.addItem(m_EmptyChannel); 
		    m_ChannelSelector.setEnabled(false);
		    m_ChannelSelector.setSelectedIndex(selectedIndex);
		}
		
        m_ChannelSelector.revalidate();
	}
	
	/**
	 * Update the channel selector from the current channel setting in 
	 * the model.
	 */
	private void _updateChannelSelectorToModel() {
		
		if (m_ChannelSelector == null) {
			return;
		}
		
		// Detached so matching the model's channel does not echo back a setSelectedChannel call.
		m_ChannelSelector.removeActionListener(m_ChannelSelectionListener);
		int activeChannelIdx = m_DisplayScalingModel.getSelectedChannel();
		// No change is made if the model's channel isn't listed, for example a disabled one.
		for (int i = 0; i < m_ChannelSelector.getItemCount(); i++) {
			if (m_ChannelSelector.getItemAt(i) instanceof ChannelMapping) {
				if (m_ChannelSelector.getItemAt(i).getChannelIndex() == activeChannelIdx) {
					m_ChannelSelector.setSelectedIndex(i);
					break;
				}
			}
		}
		m_ChannelSelector.addActionListener(m_ChannelSelectionListener);
	}
	
	/**
	 * The class that provides the UI with the range bar and histogram.
	 *
	 */
	class _DisplayScalingUI extends JComponent implements MouseListener,
			MouseMotionListener, DisplayScalingControl, DisplayScalingListener {

		/**
		 * Serializable class identifier.
		 */
		private static final long serialVersionUID = 4269187102557930425L;

		/**
		 * Constant indicating that neither maximum or minimum display setting
		 * are on.
		 */
		public static final int STATUS_NONE = 0;

		/**
		 * Constant indicating that the minimum display setting is on.
		 */
		public static final int STATUS_MIN_DISPLAY_SET_UP = 1;

		/**
		 * Constant indicating that the maximum display setting is on.
		 */
		public static final int STATUS_MAX_DISPLAY_SET_UP = 2;

		/**
		 * Constant indicating that the minimum and maximum display settings are
		 * on.
		 */
		public static final int STATUS_MIN_MAX_DISPLAY_SET_UP = 3;

		/**
		 * The thickness of the display bar.
		 */
		private static final int DISPLAY_BAR_SIZE = 8;

		/**
		 * The amount of space around the histogram thumbnail.
		 */
		private static final int MARGIN = 30;
		
		/**
		 * The size of the major tick mark.
		 */
		private static final int MAJOR_TICK_MARK_SIZE = 8;

		/**
		 * The thickness of both the minor and major tick marks.
		 */
		private static final int TICK_MARK_THICKNESS = 2;

		/**
		 * The color used to render the range bar.
		 */
		private final Color m_RangeAreaColor;

		/**
		 * The color used to render the frame rect.
		 */
		private final Color m_FrameColor;

		/**
		 * The line stroke for rendering the curve.
		 */
		private final Stroke m_LineStroke;

		/**
		 * The font used to draw range labels 
		 */
		private final Font m_LabelFont;
		
		/**
		 * Size of the round control point on the quality curve.
		 */
		private final int m_CircleSize = 6;
		
		/**
		 * Size of the area around a control point the cursor must hover in order
		 * to start dragging the control.
		 */
		private final int m_PointRangeSize = 10;
		
		/**
		 * The current mouse coordinates.
		 */
		private int m_MousePressX, m_MousePressY;

		/**
		 * The current center area start x.
		 */
		private final int m_CenterAreaStartX;

		/**
		 * The current center area height.
		 */
		private final int m_CenterAreaHeight;

		/**
		 * The current center area width.
		 */
		private final int m_CenterAreaWidth;

		/**
		 * The current component width.
		 */
		private final int m_ComponentWidth;

		/**
		 * The current component height.
		 */
		private final int m_ComponentHeight;

		/**
		 * Variables used to workout the start drawing points for the range bar.
		 */
		private float m_RangeBarStartX, m_RangeBarStartY, m_RangeBarWidth;
		private final int m_RangeBarHeight;

		/**
		 * Display min and max for use when dragging the entire display range
		 * left or right.
		 */
		private float m_InitDisplayMin, m_InitDisplayMax;

		/**
		 * Display max and min values.
		 */
		private float m_DisplayMin, m_DisplayMax;

		/**
		 * Intensity range shown along the horizontal axis of the histogram.
		 */
		private float m_MaxIntensityValue, m_MinIntensityValue;

		/**
		 * Indicates which control, if any, was pressed by the mouse.
		 */
		private int m_MouseStatus = STATUS_NONE;

		/**
		 * The user model. Used to manipulate the image display algorithms.
		 */
		private DisplayScalingModel m_DisplayScalingModel;
		
		/**
		 * Curve render.
		 */
		private final DisplayScalingCurveRenderer m_DisplayScalingCurveRenderer;

		/**
		 * Control points for the curve editor. [0] is pStart, [1] is pCenter and
		 * [2] is pEnd.
		 */
		private final Point[] m_Control = new Point[3];

		/**
		 * The FiveDImage source data 
		 */
		private FiveDImage m_SrcImage;
		
		private final ColormapIcon m_DefaultGreyscaleIcon;
		
		/**
		 * The Histogram render.
		 */
		private final Histogram m_Histogram;

		/**
		 * The display scaling panel associated with the UI panel.
		 */
		private final DisplayScalingPanel m_DisplayScalingPanel;
		
		/**
		 * Flag saying that the axis labels originally drawn on the 
		 * histogram display are to be displayed.
		 */
		private boolean m_DisplayAxisLabels = true;

		/**
		 * Constructor.
		 * 
		 * @param displayScalingPanel
		 *            The panel that is holding the UI and toolbar.
		 * 
		 * @param model
		 *            the display scaling model
		 *            
		 * @param componentWidth The preferred width of the component.
		 *            
		 * @param componentHeight The preferred height of the component.
		 */
		public _DisplayScalingUI(DisplayScalingPanel displayScalingPanel,
				DisplayScalingModel model, int componentWidth, int componentHeight) {
			
			m_ComponentWidth = componentWidth;
			m_ComponentHeight = componentHeight;
			Dimension dim = new Dimension(m_ComponentWidth, m_ComponentHeight);
			
			m_DisplayScalingPanel = displayScalingPanel;

			// Update the image from the model.
			setDisplayScalingModel(model);

			// Create the line stroke for drawing the curve.
			m_LineStroke = new BasicStroke(1f);

			// Create control points for the curve editor. [0]=pStart,
			// [1]=pCenter and [2]=pEnd.
			m_Control[0] = new Point();
			m_Control[1] = new Point();
			m_Control[2] = new Point();

			// Get the image canvas.
			ImageCanvas canvas = null;
			if (m_DisplayScalingModel != null) {
				canvas = m_DisplayScalingModel.getImageCanvas();
			}
			
			// Create the curve editor.
			m_DisplayScalingCurveRenderer = new DisplayScalingCurveRenderer(canvas);
			m_DisplayScalingCurveRenderer.setLineColor(new Color(128, 0, 0));
			m_DisplayScalingCurveRenderer.setLineStroke(m_LineStroke);
			m_DisplayScalingCurveRenderer.setIsDrawingCenterControlPoint(false);
			m_DisplayScalingCurveRenderer.setIsControlPointFilled(false);
			m_DisplayScalingCurveRenderer.setControlPointSize(m_CircleSize);
			m_DisplayScalingCurveRenderer.setIsControlPointRectangle(false);

			// Create colours for drawing.
			m_RangeAreaColor = new Color(128, 0, 0);
			m_FrameColor = Color.GRAY;

			// Create miscellaneous fonts.
			m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M3);

			// Calculate where to start the drawing area for the thumbnail.
			m_CenterAreaStartX = 8 + MARGIN;
			// The default 450 x 300 component gives a 382 px wide, 232 px high centre area, with
			// 30 px margins and an 8 px bar.
			m_CenterAreaWidth = m_ComponentWidth - MARGIN -
					MARGIN - DISPLAY_BAR_SIZE;
			m_RangeBarHeight = DISPLAY_BAR_SIZE;
			m_CenterAreaHeight = m_ComponentHeight - MARGIN -
					MARGIN - m_RangeBarHeight;

			m_Histogram = new Histogram(m_CenterAreaWidth,
					m_CenterAreaHeight, m_CenterAreaStartX, MARGIN);

			// Set initial colours for the histogram.
			Color color = UIManager.getColor(IUIResources.UIPROPERTY_PLATE_GRAPHICS_COLOR);
			// Without a look-and-feel background key, fixed fallback colours are used. With one,
			// bins take the generic foreground colour.
			m_Histogram.setBackgroundColor(color != null ? color : new Color(163, 98, 10));
			m_Histogram.setBinColor(color != null ? UIManager.getColor("foreground") : new Color(240, 230, 0));
			

			// Default greyscale bar used when the canvas has no palette.
			int gray[] = new int[2];
			// Two anchors, black at 0 and white at 255, interpolated into the default ramp.
			gray[0] = 0;
			gray[1] = 255;
			Color grayC[] = new Color[2];
			grayC[0] = Color.black;
			grayC[1] = Color.white;
			int[] greyscaleColors = ColormapUtility.
				createColorMap(gray, grayC, ColormapUtility.RAMP_TYPE_LINEAR);
			m_DefaultGreyscaleIcon = new ColormapIcon(greyscaleColors);

			// setup UI properties
			this.setPreferredSize(dim);
			this.setMinimumSize(dim);
			this.setMaximumSize(dim);

			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}

		/**
		 * Set the minimum and maximum range in memory values for the horizontal
		 * axis of the histogram display 
		 * 
		 * @param min The lowest memory value.
		 * @param max The maximum memory value.
		 */
		public void setIntensityRange(float min, float max) {
			m_MinIntensityValue = min;
			m_MaxIntensityValue = max;
			// Turning off auto-ranging and clearing the cache forces the histogram to rebin over
			// exactly this range.
			m_Histogram.setHistogramRange(m_MinIntensityValue, m_MaxIntensityValue);
			m_Histogram.setAutoRangeToImageMinMax(false);
			m_Histogram.clearCachedHistogramValues();
			m_Histogram.updateHistogram();

			// Update the panel.
			_updateRangeBar();
			this.repaint();
		}
		
		/**
		 * Get the display min value in the range bar.
		 * 
		 * @return the display min value in pixels
		 */
		public float getDisplayMin() {
			return m_DisplayMin;
		}

		/**
		 * Get the display max value in the range bar.
		 * 
		 * @return the display max value in pixels
		 */
		public float getDisplayMax() {
			return m_DisplayMax;
		}

		/**
		 * Set the display min and max value in the range bar and the model.
		 * 
		 * @param displayMin
		 *            display min in pixels
		 * @param displayMax
		 *           display max value in pixels
		 */
		public void setDisplayRange(float displayMin, float displayMax) {
			m_DisplayMin = displayMin;
			m_DisplayMax = displayMax;
			// Writes through to the model for the selected channel and then forces manual mode.
			// Otherwise auto scaling could overwrite the values just set.
			m_DisplayScalingModel.setDisplayMinMax(m_DisplayScalingModel.getSelectedChannel(),
					displayMin, displayMax);
			// Since manual ranging at this point is desired.
			m_DisplayScalingPanel.setAutoScaleSelected(false);
		}
		
		/**
		 * Get memory minimum value for the horizontal axis of the histogram.
		 * 
		 * @return The minimum memory value.
		 */
		public float getMinIntensityValue() {
			return m_MinIntensityValue;
		}
		
		/**
		 * Get memory maximum value for the horizontal axis of the histogram.
		 * 
		 * @return The maximum memory value.
		 */
		public float getMaxIntensityValue() {
			return m_MaxIntensityValue;
		}

		/**
		 * Configure this UI for thumbnails - thicker curve and larger, filled
		 * control points.
		 */
		public void configureForThumbnails() {
			m_DisplayScalingCurveRenderer.setLineStroke(new BasicStroke(2f));			
			m_DisplayScalingCurveRenderer.setIsDrawingCenterControlPoint(false);
			m_DisplayScalingCurveRenderer.setControlPointSize(8);
			m_DisplayScalingCurveRenderer.setIsControlPointRectangle(false);
			m_DisplayScalingCurveRenderer.setControlPointColor(
					IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));
			m_DisplayScalingCurveRenderer.setIsControlPointFilled(true);
		}

		/**
		 * Updates the histogram and range bar from display scaling events.
		 */
		public void handleDisplayScalingEvent(DisplayScalingEvent e) {
			
			DisplayScalingEvent.DisplayScalingEventType eventType;
			eventType = e.getEventType();
			
		    switch (eventType) {
		    	case EVENT_NEW_IMAGE:
		    		m_SrcImage = m_DisplayScalingModel.get5DImage();
		    		
		    		if (m_SrcImage != null) {
		    			float prevMin = m_MinIntensityValue, prevMax = m_MaxIntensityValue;
						m_MaxIntensityValue = m_SrcImage.getEnabledChannelsFileMaxValue();
						m_MinIntensityValue = m_SrcImage.getEnabledChannelsFileMinValue();
						// In manual mode the range only ever widens to take in the old range and
						// the current display limits, so the user's handles stay on the axis
						// across images. In auto mode it follows the new file min and max.
						if (!m_DisplayScalingModel.isAutoScaling()) {
							// Keep the previous range and the current display range
							// inside the intensity range.
							m_MinIntensityValue = Math.min(prevMin, m_MinIntensityValue);
							m_MaxIntensityValue = Math.max(prevMax, m_MaxIntensityValue);
							
							m_MinIntensityValue = Math.min(m_MinIntensityValue, m_DisplayMin);
							m_MaxIntensityValue = Math.max(m_MaxIntensityValue, m_DisplayMax);
						}
						
						// Limit the maximum intensity to what the current camera
						// can deliver.
						int maxDigitalValue = ICScanner.getSharedInstance()
								.getCamera().getMaxDigitalValue();
						m_MaxIntensityValue = Math.min(m_MaxIntensityValue, maxDigitalValue);						
		    			
						// Keeps the range at least one value wide so the canvas mapping never
						// divides by zero. The camera clamp above can push max below min.
						if (m_MinIntensityValue >= m_MaxIntensityValue) {
							m_MinIntensityValue = m_MaxIntensityValue - 1;
						}
		    		}

					m_Histogram.setHistogramRange(m_MinIntensityValue, m_MaxIntensityValue);
					m_Histogram.setAutoRangeToImageMinMax(false);
					m_Histogram.setActiveChannel(m_DisplayScalingModel.getSelectedChannel());
					m_Histogram.setDataProcessor(m_SrcImage);
					// Display the histogram based on the new image
					if (m_DisplayScalingPanel.isShowing()) {
						m_Histogram.updateHistogram();
						repaint();
					}
		    		break;
				case EVENT_IMAGE_Z_OR_T_CHANGED:
					_updateRangeBar();
					
					// Recompute and refresh the histogram based on the new
					// current plane.
					m_Histogram.updateHistogram();
					repaint();
					break;
				case EVENT_SCALING_MIN_MAX_GAMMA_AND_ALGORITHM_CHANGE:
				case EVENT_SCALING_MIN_MAX_GAMMA_CHANGE:	
				case EVENT_SCALING_ALGORITHM_CHANGE:
				case EVENT_MODEL_CHANGED:
					{
						float fMax = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());
						float fMin = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
						
						// Widen the histogram range when the display range falls outside it.
						if (fMax > m_MaxIntensityValue || fMin < m_MinIntensityValue) {
							m_MinIntensityValue = fMin;
							m_MaxIntensityValue = fMax;
			
							m_Histogram.setHistogramRange(m_MinIntensityValue, m_MaxIntensityValue);
							m_Histogram.setAutoRangeToImageMinMax(false);
							m_Histogram.setActiveChannel(m_DisplayScalingModel.getSelectedChannel());
							m_Histogram.setDataProcessor(m_SrcImage);
					
							// Recompute and refresh the histogram based on the new current plane.
							m_Histogram.updateHistogram();
						}
						// The range bar is recomputed only when the model's values differ, which
						// avoids redundant repaints during drags that already went through the
						// model.
						if (m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel()) != m_DisplayMin
							|| m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel()) != m_DisplayMax) {
							m_DisplayMin = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
							m_DisplayMax = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());
		
							_updateRangeBar();
							repaint();
						}
					}
					break;
				case EVENT_NEW_SELECTED_CHANNEL:
					m_DisplayMin = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
					m_DisplayMax = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());

					_updateRangeBar();
					
					m_Histogram.setActiveChannel(m_DisplayScalingModel.getSelectedChannel());
					
					// Recompute and refresh the histogram based on the new
					// current plane.
					m_Histogram.updateHistogram();
					repaint();
					break;

				default:
					break;
		    }

		}
		
		/**
		 * Handler for dealing with mouse clicks. Not used.
		 * 
		 * @param event Reference to the mouse event.
		 */
		public void mouseClicked(MouseEvent event) {
		}

		/**
		 * Handler for dealing with mouse drags. Mouse drags are only active when
		 * a press has occurred on either control point or the range bar.
		 * 
		 * @param event
		 *            Reference to the mouse event.
		 */
		public void mouseDragged(MouseEvent event) {

			// Check for which control point.
			if (m_MouseStatus == STATUS_MAX_DISPLAY_SET_UP) {
				// Calc and set the new max value.
				int maxValue = _canvasXToRangeX(event.getX());

				// Verify the setting of the max range will not be too large or
				// too small.
				if (maxValue >= m_MinIntensityValue && 
					maxValue <= m_MaxIntensityValue && maxValue >= m_DisplayMin) {
					m_DisplayScalingModel.setDisplayMax(m_DisplayScalingModel.getSelectedChannel(), maxValue);
					
					// Since manual ranging at this point is desired.
					m_DisplayScalingPanel.setAutoScaleSelected(false);
				}
			} else if (m_MouseStatus == STATUS_MIN_DISPLAY_SET_UP) {
				// Calc and set the new min value.
				int minValue = _canvasXToRangeX(event.getX());

				// Verify the setting of the min range will not be too large or
				// too small.
				if (minValue >= m_MinIntensityValue && minValue <= m_DisplayMax && minValue <= m_MaxIntensityValue) {

					m_DisplayScalingModel.setDisplayMin(m_DisplayScalingModel.getSelectedChannel(), minValue);
					
					// Since manual ranging at this point is desired.
					m_DisplayScalingPanel.setAutoScaleSelected(false);
				}
				
			} else if (m_MouseStatus == STATUS_MIN_MAX_DISPLAY_SET_UP) {							
				// calculate the min and max after the delta change in display
				// range
				float deltaValues = m_MaxIntensityValue - m_MinIntensityValue;
				int deltaDirection = event.getX() - m_MousePressX;
				// Converts the pixel offset from the press point into an intensity offset.
				// Dragging 38 px with a 0..4095 range over 382 px shifts the range by about 407.
				// The shift is rounded to a whole value.
				int delta = Math.round(deltaValues * deltaDirection / m_CenterAreaWidth);
	
				float deltaMin = m_InitDisplayMin + delta;
				float deltaMax = m_InitDisplayMax + delta;
				// The whole range moves only if both ends stay inside the intensity range. Past an
				// edge the drag stops rather than compressing the range.
				if (deltaMin >= m_MinIntensityValue && deltaMin <= m_MaxIntensityValue && deltaMax >= m_MinIntensityValue && deltaMax <= m_MaxIntensityValue) {
					m_DisplayScalingModel.setDisplayMinMax(m_DisplayScalingModel.getSelectedChannel(), deltaMin, deltaMax);

					// Since manual ranging at this point is desired.
					m_DisplayScalingPanel.setAutoScaleSelected(false);
				}
			}
		}

		/**
		 * Handler for dealing with the mouse entering the display area. Not
		 * implemented but required by derived classes.
		 * 
		 * @param event
		 *            Reference to the mouse event.
		 */
		public void mouseEntered(MouseEvent event) {
		}

		/**
		 * Handler for dealing with the mouse exiting the display area. Not
		 * implemented but required by derived classes.
		 * 
		 * @param event
		 *            Reference to the mouse event.
		 */
		public void mouseExited(MouseEvent event) {
		}

		/**
		 * Handler for dealing with the mouse moving over the display area. Not
		 * implemented but required by derived classes.
		 * 
		 * @param event
		 *            Reference to the mouse event.
		 */
		public void mouseMoved(MouseEvent event) {
		}

		/**
		 * Handler for dealing with the mouse press events. Determines which
		 * control, if any, has been pressed.
		 * 
		 * @param event
		 *            Reference to the mouse event.
		 */
		public void mousePressed(MouseEvent event) {

			// Presses are ignored until an image exists, so drags never act without data to scale.
			if (m_SrcImage != null) {
				
					// Set the mouse pressed location.
					m_MousePressX = event.getX();
					m_MousePressY = event.getY();
		
					// See if the control points are to be processed.
					Rectangle2D.Float pStart = new Rectangle2D.Float(m_Control[0].x - m_PointRangeSize/2, m_Control[0].y - m_PointRangeSize/2, m_PointRangeSize, m_PointRangeSize);
					Rectangle2D.Float pStop = new Rectangle2D.Float(m_Control[2].x - m_PointRangeSize/2, m_Control[2].y - m_PointRangeSize/2, m_PointRangeSize, m_PointRangeSize);
					Rectangle2D.Float rect = new Rectangle2D.Float(m_RangeBarStartX, m_RangeBarStartY, m_RangeBarWidth, m_RangeBarHeight);
					
					// Check the ends.
					if (pStop.contains(m_MousePressX, m_MousePressY)) {
						// Max control point has been pressed.
						m_MouseStatus = STATUS_MAX_DISPLAY_SET_UP;
					} else if (pStart.contains(m_MousePressX, m_MousePressY)) {
						// Min control point has been pressed.
						m_MouseStatus = STATUS_MIN_DISPLAY_SET_UP;
					} else if (rect.contains(m_MousePressX, m_MousePressY)){
						// The range bar has been pressed.
						m_MouseStatus = STATUS_MIN_MAX_DISPLAY_SET_UP;
						// Captures the range at press time. Drags offset from these values rather
						// than accumulating, which avoids rounding drift.
						m_InitDisplayMin = m_DisplayMin;
						m_InitDisplayMax = m_DisplayMax;
					} else {
						// The control points were not pressed.
						m_MouseStatus = STATUS_NONE;
					}
			}
		}

		/**
		 * Handler for dealing with the mouse released events.
		 * 
		 * @param event
		 *            Reference to the mouse event.
		 */
		public void mouseReleased(MouseEvent event) {
			m_MouseStatus = STATUS_NONE;
		}

		/**
		 * Set up the UI to draw from a different owner.
		 * 
		 * @param model
		 *            Reference to a new user model.
		 */
		public void setDisplayScalingModel(DisplayScalingModel model) {
			if (m_DisplayScalingModel != null) {
				m_DisplayScalingModel.removeDisplayScalingListener(this);
				m_DisplayScalingModel = null;
			}
			// m_DisplayScalingModel was just cleared above, so this renderer update never runs.
			// The renderer gets its canvas in updateFromModel instead.
			if (m_DisplayScalingModel != null) {
				m_DisplayScalingCurveRenderer.setImageCanvas(
						m_DisplayScalingModel.getImageCanvas());
			}
			m_DisplayScalingModel = model;
			if (m_DisplayScalingModel != null) {
				m_DisplayScalingModel.addDisplayScalingListener(this);
			}
		
			if (m_DisplayScalingModel != null) {
				m_SrcImage = m_DisplayScalingModel.get5DImage();
			}
		}

		/**
		 * Turn the histogram display on or off.
		 * 
		 * @param showHistogram If set True, then the histogram is displayed.
		 */
		public void showHistogram(boolean showHistogram) {
			m_Histogram.setRenderingHistogram(showHistogram, true);
			this.repaint();
		}

		/**
		 * Updates the rendered image and status from the model.
		 */
		public void updateFromModel() {
			m_DisplayScalingCurveRenderer.setImageCanvas(m_DisplayScalingModel.getImageCanvas());

			m_DisplayMin = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
			m_DisplayMax = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());
			
			_updateRangeBar();
			repaint();
		}

		/**
		 * Calculate the range of intensity values from the given canvas location
		 * (x direction).
		 * 
		 * @param canvasX
		 *            The x value a range point will be drawn on the canvas.
		 * @return The calculated range value.
		 */
		private int _canvasXToRangeX(float canvasX) {
			
			// The range value to return.
			int rangeValue = 0;

			// This maps a canvas x to an intensity, the inverse of _rangeXToCanvasX. With a width
			// of 382, a 0..4095 range and x = 38 + 191, it gives about 2048. An x left of the
			// centre area gives a value below min, which the drag checks then reject.
			rangeValue = Math.round((((canvasX - m_CenterAreaStartX) *
					(m_MaxIntensityValue - m_MinIntensityValue) /
					m_CenterAreaWidth) + m_MinIntensityValue));
			
			return rangeValue;
		}

		/**
		 * Calculate the canvas x location from the given point in the display
		 * range.
		 * 
		 * @param rangeValue
		 *            Point requiring a canvas location.
		 * @return A canvas location.
		 */
		private int _rangeXToCanvasX(float rangeValue) {
			
			// The pixel value to return.
			int pixelValue = 0;

			// Equal min and max intensities make this divide by zero. The float result then
			// becomes infinite or NaN, and Math.round clamps or zeroes it. The NEW_IMAGE handler
			// keeps min at least 1 below max for this reason.
			pixelValue = Math.round((m_CenterAreaWidth *
					(rangeValue - m_MinIntensityValue) /
					(m_MaxIntensityValue - m_MinIntensityValue))) +
					m_CenterAreaStartX;
			
			return pixelValue;
		}

		/**
		 * Render the horizontal axis. The axis is drawn under the
		 * display area.
		 * 
		 * @param g2d
		 *            Reference to a graphics object to render into.
		 * @param canvasWidth
		 *            The width of the canvas (pixels).
		 * @param imageValueMax
		 *            The maximum image value for the scale.
		 */
		private void _renderHorizontalScale(Graphics2D g2d, int canvasWidth,
				int imageValueMax) {

			// Get the font context for evaluating text into a layout.
			FontRenderContext context = g2d.getFontRenderContext();
			TextLayout text = null;
			String str;
			double width = 0;
			double height = 0;

			// The tick spacing is a power of two derived from the value span.
			int TICKS_ROUGH_LABEL_DISPLAY = 1;
			// Dividing by 1 leaves the span unchanged, so the rough tick value is the span itself.
			int ticksRoughValue = Math.round(imageValueMax / TICKS_ROUGH_LABEL_DISPLAY);
			// Tick spacing is the power of two nearest the span, divided by 8, with the span
			// floored at 64. For a span of 4095: log2 rounds to 12, so ticks fall every 2^9 = 512
			// values, about 8 ticks. Any span of 64 or less gives a spacing of 8.
			int tickValue = (int) Math.round(Math.pow(2, (int) Math.round(Math.log(Math.max(64, ticksRoughValue)) / Math.log(2)) - 3));
			// This ratio is always 1 while the caller passes the span as imageValueMax, so labels
			// show i + min.
			double imageValPerTick = (m_MaxIntensityValue - m_MinIntensityValue)  /  imageValueMax;
			float canvasWidthPerTick = canvasWidth / (float) imageValueMax;

			// Draw along the base.
			int xPos;
			int yPos = m_ComponentHeight - MARGIN + 1;

			int yTickStart = yPos;
			
			// A span of zero draws no ticks. A negative span (max below min) also draws none,
			// because the loop never runs.
			for (int i = 0; i < imageValueMax; i += tickValue) {

				// Calculate which particular canvas point to draw the tick mark
				// at.
				xPos = (int) (m_CenterAreaStartX + i * canvasWidthPerTick);

				// Draw the large tick mark along the bottom scale.
				g2d.fillRect(xPos, yTickStart, TICK_MARK_THICKNESS, MAJOR_TICK_MARK_SIZE);

				// Evaluate the large tick mark label.
				str = String.valueOf((int) ((i + m_MinIntensityValue) * imageValPerTick));
				text = new TextLayout(str, m_LabelFont, context);

				width = text.getBounds().getWidth();
				height = text.getBounds().getHeight();

				// Draw the text centered under the tick mark
				xPos = (int) (xPos - (width - 1) / 2);
				yPos = (int) (yTickStart + (height + MAJOR_TICK_MARK_SIZE + 1));
				
				if (m_DisplayAxisLabels) {				
					g2d.drawString(str, xPos, yPos);
				}
			}
		}

		/**
		 * Update the range that's between the two ends.
		 */
		private void _updateRangeBar() {
			// Create temporary points for evaluating the current extremities of
			// the range bar.
			Point pEnd = new Point(_rangeXToCanvasX(m_DisplayMax), MARGIN);
			// The end point's y is unused; only the x positions set where the range bar starts and
			// how wide it is. A max below min gives a negative width.
			Point pStart = new Point(_rangeXToCanvasX(m_DisplayMin), m_ComponentHeight - MARGIN - m_RangeBarHeight);

			// Calculate the canvas location to draw the range bar at.
			m_RangeBarStartX = pStart.x;
			m_RangeBarStartY = pStart.y;
			m_RangeBarWidth = pEnd.x - pStart.x;
		}

		/* (non-Javadoc)
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		@Override
		protected void paintComponent(Graphics g) {

			Graphics2D g2 = (Graphics2D) g;
			GuiUtil.antiAlias(g2);

			// Placement of the vertical color bar.
			int xPos = MARGIN;
			int yPos = MARGIN;
			int width = DISPLAY_BAR_SIZE;
			int height = m_ComponentHeight - MARGIN - MARGIN
					- m_RangeBarHeight;

			// Placement of the curve area and of the range bar frame.
			int curveStartX = MARGIN + DISPLAY_BAR_SIZE;
			int curveStartY = MARGIN;
			int curveCanvasWidth = m_ComponentWidth - MARGIN - MARGIN
					- DISPLAY_BAR_SIZE;
			int rangeBarFrameY = m_ComponentHeight - MARGIN - DISPLAY_BAR_SIZE;

			// Set up the default stroke for drawing the tick marks.
			g2.setStroke(m_LineStroke);

			// Set the font for the tick mark labels.
			g2.setFont(m_LabelFont);
			g2.setColor(UIManager.getColor("foreground"));	
			if (m_SrcImage != null) {
				// The scale is passed the span, not the maximum, so ticks count from zero and
				// labels add the minimum back.
				_renderHorizontalScale(g2, curveCanvasWidth, (int)
						(m_MaxIntensityValue - m_MinIntensityValue));
			}
			// Draw the outline of the gray scale bar.
			g2.setColor(m_FrameColor);
			g2.drawRect(xPos, yPos, width, height);

			// Render the histogram onto the graphics.
			m_Histogram.paintComponent(g2);

			boolean renderDefaultGreyscale = true;
			// get the colormapped bar if there is one defined
			if (m_DisplayScalingModel != null) {
				ImageCanvas imageCanvas = m_DisplayScalingModel.getImageCanvas();
				if (imageCanvas != null) {
					ImageCanvas.ImageCanvasPhotometricInterp photometricInterp =
						imageCanvas.getPhotometricInterpretation();
					// The palette from the canvas is drawn only for palette interpretation.
					// Otherwise a black-to-white ramp is drawn.
					if (photometricInterp == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE) {
						int[] colors = imageCanvas.getColormap();
						if (colors != null) {
							ColormapIcon colormapIcon = new ColormapIcon(colors);
							colormapIcon.setIconSize(width, height, false);
							colormapIcon.paintIcon(this, g2, xPos, yPos);
							renderDefaultGreyscale = false;
						}
					}
				}
			}
			
			if (renderDefaultGreyscale) {
				m_DefaultGreyscaleIcon.setIconSize(width, height, false);
				m_DefaultGreyscaleIcon.paintIcon(this, g2, xPos, yPos);
			}
				
			// Render the range bar.
			g2.setColor(m_RangeAreaColor);
			g2.fill3DRect((int) m_RangeBarStartX, (int) m_RangeBarStartY,
					(int) m_RangeBarWidth, m_RangeBarHeight, true);
			g2.setColor(m_FrameColor);
			g2.drawRect(curveStartX, rangeBarFrameY, curveCanvasWidth, DISPLAY_BAR_SIZE);		
			
			// Render the curve editor.
			if (m_SrcImage != null) {
				m_DisplayScalingCurveRenderer.render(g2,
						m_DisplayScalingModel.getSelectedChannel(),
						curveStartX, curveStartY, curveCanvasWidth, 
						m_CenterAreaHeight, m_MinIntensityValue, m_MaxIntensityValue, 
						DISPLAY_BAR_SIZE/2, m_Control);
			}
		}
	}

	/**
	 * Tool bar used with the thumbnail slider.
	 */
	class DisplayScalingToolBar extends JToolBar {
		
		private static final String SINGLE_CHANNEL_ITEM = "<HTML><B>Single Channel";
		private static final String BLENDED_COLOR_ITEM = "<HTML><B>Blended Colors";
		private static final String RGB_COLOR_ITEM = "<HTML><B>RGB Colors";
		
		// For Color Chooser popup window.
    	private static final int Y_POSITION_OFFSET = 10;

		/**
		 * The strings for the mapping function.
		 */
		private static final String MAPPING_LINEAR_STR = "Linear";
		private static final String MAPPING_HYPERBOLIC_STR = "Hyperbolic";
		private static final String MAPPING_LOGARITHMIC_STR = "Logarithmic";
		private static final String MAPPING_EXPONENTIAL_STR = "Exponential";
		
		/**
		 * Constants used as gamma setting rather than an algorithm.
		 */
		private static final float LINEAR_GAMMA = 1.0f;
		private static final float HYPERBOLIC_GAMMA = 1.0f;
		private static final float LOGARITHMIC_GAMMA = 0.4f;
		private static final float EXPONENTIAL_GAMMA = 2.0f;
		
		/**
		 * Icons used by the tool bar buttons.
		 */
		private ImageIcon m_AutoContrastIcon;
		private ImageIcon m_HistogramOffIcon;
		private ImageIcon m_HistogramOnIcon;
		private ImageIcon m_BelowContrastColorIcon;
		private ImageIcon m_AboveContrastColorIcon;

		/**
		 * Buttons and other controls associated with the thumbnail control.
		 */
		private JButton m_AutoContrastButton;
		private JButton m_HistogramButton;
		private JButton m_BelowContrastColorButton;
		private JButton m_AboveContrastColorButton;

		/**
		 * Combo box for displaying the current look up table.
		 */
		private JComboBox<String> m_LookUpTableComboBox;

		/**
		 * Combo box for displaying the current mapping function.
		 */
		private JComboBox<String> m_MappingFunctionComboBox;

		// For Color Chooser popup window.
		private JColorChooser m_BelowContrastColorChooser;
		private JColorChooser m_AboveContrastColorChooser;

		// For Color Chooser popup window.
		private ColorChooserDialog m_BelowContrastColorChooserDialog;
		private ColorChooserDialog m_AboveContrastColorChooserDialog;

		/**
		 * The data model.
		 */
		private DisplayScalingModel m_DisplayScalingModel;

		/**
		 * The Auto Scale control box.
		 */
		private JCheckBox m_AutoScaleControl;

		/**
		 * The listener to listen for look up table changes.
		 */
		private ActionListener m_LookUpTableListener;

		/**
		 * Flag saying that this tool bar is currently making a change to the
		 * color map.
		 */
		private boolean m_MakingColorMapChange;
		
		/**
		 * The last display gamma shown in the mapping function selector.
		 */
		private float m_LastDisplayGamma = -1000;

		/**
		 * Flag saying that the mapping function selector is being set from
		 * the model.
		 */
		private boolean m_UpdatingMappingFunction;

		/**
		 * The last display algorithm used.
		 */
		private DisplayScalingModel.ScalingAlgorithm m_LastDisplayAlgorithm = DisplayScalingModel.ScalingAlgorithm.ALGORITHM_GAMMA;

		/**
		 * The last color map name or null if no color map setting (loaded).
		 */
		private String m_LastColorMapName = "unknown";
		
		/**
		 * Flag saying that the controls for the UI panel associated with the
		 * display auto scale functionality are to be displayed.
		 */
		private boolean m_DisplayAutoScaleControl = true;		
		
		/**
		 * Flag saying that the controls for the UI panel associated with the
		 * histogram control are to be displayed.
		 */
		private boolean m_DisplayHistogramControl = true;	
		
		/**
		 * Flag saying that the controls for the UI panel associated with the
		 * look up table control to be displayed.
		 */
		private boolean m_DisplayLookUpTableControl = true;
		
		/**
		 * Flag saying that the color map load, save and export menu is to be 
		 * displayed.
		 */
		private boolean m_DisplayColorMapSaveControl = true;
		
		/**
		 * Listener for color maps added to or deleted from the color map
		 * manager.
		 */
		private ColorMapManagerListener m_ColorMapListener;

		// For Color Chooser popup window.
		private ChangeListener m_BelowContrastListener;			
		private ChangeListener m_AboveContrastListener;

		/**
		 * Menu bar holding the color map file menu.
		 */
		private JMenuBar m_ColorMapSaveMenu;

		/**
		 * A pointer to the the component that created this JToolBar
		 */
		private Container m_Parent;
		
		/**
		 * Flag saying that the UI display of the intensity histogram is to be
		 * turned on or off.
		 */
		private boolean m_ShowHistogramB = true;
		
        /**
         * Button that resets the intensity range to the full camera range.
         */
        private DisplayScalingZoomAllButton m_ZoomAllButton;

		/**
		 * Constructor.
		 * 
		 * @param source
		 *            Reference for the parent container.
		 * @param background
		 *            Background color for the controls.
		 * @param model
		 *            Display scaling model to be associated with this panel.
		 */
		public DisplayScalingToolBar(Container source, Color background,
				DisplayScalingModel model) {
					
			_init(source, background, model);
		}
		
		/**
		 * Constructor.
		 * 
		 * @param source
		 *            Reference for the parent container.
		 * @param background
		 *            Background color for the controls.
		 * @param model
		 *            Display scaling model to be associated with this panel.
		 * @param displayAutoScaleControl Flag saying that the auto scale 
		 * functionality of the control is to be included. 
		 * @param displayHistogramControl Flag saying that the histogram display 
		 * functionality of the control is to be included.
		 * @param displayLookUpTableControl Flag saying that the look up table 
		 * function is to be included.
		 * @param displayColorMapSaveControl Flag saying that the color map load, 
		 * save and export menu is to be displayed.
		 */
		public DisplayScalingToolBar(Container source, Color background,
				DisplayScalingModel model,
				boolean displayAutoScaleControl, boolean displayHistogramControl, 
				boolean displayLookUpTableControl, 
				boolean displayColorMapSaveControl) {
					
			m_DisplayAutoScaleControl = displayAutoScaleControl;
			m_DisplayHistogramControl = displayHistogramControl; 
			m_DisplayLookUpTableControl = displayLookUpTableControl;
			m_DisplayColorMapSaveControl = displayColorMapSaveControl;
			_init(source, background, model);
		}

		/**
		 * Make sure all listeners are released.
		 */
		public void release() {
			
			setDisplayScalingModel(null);
			
			if (m_ColorMapListener != null) {
				ColorMapManager.getSharedInstance()
						.removeColorMapManagerListener(m_ColorMapListener);
			}
			
			m_ColorMapListener = null;
			
			// For Color Chooser popup window.
			if (m_AboveContrastListener != null) {
				m_AboveContrastColorChooser.getSelectionModel()
						.removeChangeListener(m_AboveContrastListener);
			}
			
			m_AboveContrastListener = null;
			
			// For Color Chooser popup window.
			if (m_BelowContrastListener != null) {
				m_BelowContrastColorChooser.getSelectionModel()
						.removeChangeListener(m_BelowContrastListener);
			}
			
			m_BelowContrastListener = null;
		}
		
		/**
		 * Set the Auto Scale selection box.
		 * 
		 * @param selected True if checked is to be selected, false if it is 
		 * to be deselected.
		 */
		public void setAutoScaleSelected(boolean selected) {
			if (m_DisplayScalingModel != null) {
				m_AutoScaleControl.setSelected(selected);
				m_DisplayScalingModel.setAutoScaling(selected);
			}			
		}
		
		/**
		 * Update the pointer map with a new image
		 * @param newModel
		 */
		public void setDisplayScalingModel(DisplayScalingModel newModel) {
			m_DisplayScalingModel = newModel;
			updateAutoScalingControl();
		}

		/**
		 * Turn the histogram display on or off.
		 * 
		 * @param showHistogram If set True, then the histogram is displayed.
		 */
		public void showHistogram2(boolean showHistogram) {
			m_ShowHistogramB = showHistogram;
			if (m_HistogramButton != null) {
				if (m_ShowHistogramB){
					m_HistogramButton.setIcon(m_HistogramOnIcon);
				}
				else {
					m_HistogramButton.setIcon(m_HistogramOffIcon);
				}
			}

			if (m_DisplayScalingUI != null) {
				m_DisplayScalingUI.showHistogram(m_ShowHistogramB); 
			}
		}
		
		/**
		 * Apply the current histogram on/off setting to the UI.
		 */
		public void showHistogram3() {

			if (m_DisplayScalingUI != null) {
				m_DisplayScalingUI.showHistogram(m_ShowHistogramB); 
			}
		}
		
		/**
		 * Update the Auto Scaling Control
		 */
		public void updateAutoScalingControl() {
			if (m_DisplayScalingModel != null && m_AutoScaleControl != null) {
				m_AutoScaleControl.setSelected(m_DisplayScalingModel.isAutoScaling());
			}
		}
		
		/**
		 * Update the look up table selection.
		 */
		public void updateFromColorMapChange() {
			if (m_DisplayScalingModel == null || m_LookUpTableComboBox == null) {
				return;
			}
			
			// Skips the change that _updateSelectedColorMap itself triggers, avoiding a loop
			// between canvas event 10 and the combo box.
			if (m_MakingColorMapChange) { // ignore, since this was a result of a _updateSelectedColorMap
				return;
			}
			
			ImageCanvas canvas = m_DisplayScalingModel.getImageCanvas();
			ColorDisplayScalingModel colorModel = null;
    		if (m_DisplayScalingModel instanceof ColorDisplayScalingModel) {
    			colorModel = (ColorDisplayScalingModel) m_DisplayScalingModel;
    		}
			if (canvas != null && colorModel != null) {
	    		ColorDisplayScalingModel.MODE mode = colorModel.getMode();
	    		if (mode == ColorDisplayScalingModel.MODE.RGB_MODE) {
	    			m_LookUpTableComboBox.setSelectedItem(RGB_COLOR_ITEM);
		    		return;
	    		}
	    		
	    		if (mode == ColorDisplayScalingModel.MODE.BLENDED_MODE || mode == ColorDisplayScalingModel.MODE.UNKNOWN_MODE) {
	    			m_LookUpTableComboBox.setSelectedItem(BLENDED_COLOR_ITEM);
		    		return;
	    		}
	    		
	    		String displayName = ColorMapManager.getSharedInstance().
	    				getImageCanvasColorMapName(canvas, true);
	    		// Items carry a three-space indent, so comparisons trim and selection re-adds "
	    		// ".
	    		String selectedColorName = ((String) m_LookUpTableComboBox.getSelectedItem()).trim();
	    		if (displayName == null) {
	    			m_LookUpTableComboBox.setSelectedIndex(0);
	    		} else {
	    			// "Auto Color HDR" is re-selected even when the names match.
	    			if (selectedColorName != null && (selectedColorName.compareTo(displayName) != 0 || selectedColorName.equals(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP))) { // handle special case Auto Color HDR
	    				m_LookUpTableComboBox.setSelectedItem("   " + displayName);
	    			}
	    		}
			} 
			else if (canvas != null && m_DisplayScalingModel != null) {	    
	    		String displayName = ColorMapManager.getSharedInstance().
	    				getImageCanvasColorMapName(canvas, true);
	    		String selectedColorName = ((String) m_LookUpTableComboBox.getSelectedItem()).trim();
	    		if (displayName == null) {
	    			m_LookUpTableComboBox.setSelectedIndex(0);
	    		} else {			
		    		if (selectedColorName != null && (selectedColorName.compareTo(displayName) != 0 ||  selectedColorName.equals(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP))) { // handle special case Auto Color HDR
	    				m_LookUpTableComboBox.setSelectedItem("   " + displayName);
	    			}
	    		}
	    	}
		}
		
		/**
		 * Add the zoom in and out controls to the GUI.
		 */
		private void _addZoomControls() {
			
			m_ZoomInButton = new JButton(
					SimpleImageIcon.loadImageIcon("/images/zoom_in20.png"));
			m_ZoomInButton.setPreferredSize(new Dimension(22, 22));
			m_ZoomInButton.setToolTipText("Zoom In on the current active range");
			add(m_ZoomInButton);

			m_ZoomOutButton = new JButton(
					SimpleImageIcon.loadImageIcon("/images/zoom_out20.png"));
			m_ZoomOutButton.setPreferredSize(new Dimension(22, 22));
			m_ZoomOutButton.setToolTipText(
					"Zoom Out from the current active range");
			add(m_ZoomOutButton);
	
	        // add reset button
	        m_ZoomAllButton = new DisplayScalingZoomAllButton(
	        		DisplayScalingPanel.this.m_DisplayScalingUI, 
	        		new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							float maxValue = 
									ICScanner.getSharedInstance().
									getCamera().getMaxDigitalValue();
	        		    	
							DisplayScalingPanel.this.m_DisplayScalingUI.
									setIntensityRange(0, maxValue);
							}
	        			});
	        add(m_ZoomAllButton);		
		}

		/**
		 * Update the mapping function and look up table selection.
		 */
		public void updateFromModel() {

			// The mapping combo box is touched only when the algorithm or gamma changes, so
			// setting it does not refire the model setter on every event.
			if (m_LastDisplayAlgorithm != m_DisplayScalingModel.getScalingAlgorithm() ||
					m_LastDisplayGamma != m_DisplayScalingModel.getDisplayGamma(m_DisplayScalingModel.getSelectedChannel())) {
				
				m_LastDisplayAlgorithm = m_DisplayScalingModel.getScalingAlgorithm();
				m_LastDisplayGamma = m_DisplayScalingModel.getDisplayGamma(m_DisplayScalingModel.getSelectedChannel());

				switch (m_LastDisplayAlgorithm) {
					case ALGORITHM_GAMMA:
						// Gamma values map back to labels by exact float equality. Any other gamma
						// shows as Linear, and the hyperbolic algorithm leaves the box unchanged.
						m_UpdatingMappingFunction = true;
						if (m_LastDisplayGamma == LOGARITHMIC_GAMMA) {
							m_MappingFunctionComboBox.setSelectedItem(MAPPING_LOGARITHMIC_STR);
						} else if (m_LastDisplayGamma == EXPONENTIAL_GAMMA) {
							m_MappingFunctionComboBox.setSelectedItem(MAPPING_EXPONENTIAL_STR);
						} else {
							m_MappingFunctionComboBox.setSelectedItem(MAPPING_LINEAR_STR);
						}
						m_UpdatingMappingFunction = false;
							
						break;
						
					default:
						break;
				}
			}
			
		
			ImageCanvas canvas = m_DisplayScalingModel.getImageCanvas();
			ColorDisplayScalingModel colorModel = null;
    		if (m_DisplayScalingModel instanceof ColorDisplayScalingModel) {
    			colorModel = (ColorDisplayScalingModel) m_DisplayScalingModel;
    		}
			if (colorModel != null) {
	    		ColorDisplayScalingModel.MODE mode = colorModel.getMode();
	    		if (mode == ColorDisplayScalingModel.MODE.RGB_MODE) {
	    			m_LookUpTableComboBox.setSelectedItem(RGB_COLOR_ITEM);
		    		return;
	    		}
	    		if (mode == ColorDisplayScalingModel.MODE.BLENDED_MODE || mode == ColorDisplayScalingModel.MODE.UNKNOWN_MODE) {
	    			m_LookUpTableComboBox.setSelectedItem(BLENDED_COLOR_ITEM);
		    		return;
	    		}
	    		String strColorName = ColorMapManager.getSharedInstance().
	    				getImageCanvasColorMapName(canvas, true);
	    		// m_LastColorMapName starts as "unknown" so the first call always syncs; a null
	    		// map name ends further syncing on the color path.
	    		if (m_LastColorMapName != null) {
			    	if (!m_LastColorMapName.equals(strColorName)) {
			    		m_LastColorMapName = ColorMapManager.getSharedInstance().
			    				getImageCanvasColorMapName(canvas, true);
			    		if (m_LastColorMapName != null) {
			    			m_LookUpTableComboBox.setSelectedItem("   " + m_LastColorMapName);
			    		}
			    		else {
			    			m_LookUpTableComboBox.setSelectedItem("   " +
			    					ColorMapManager.getDefaultColorMap().getDisplayName());
			    		}
	    	    	}
	    		}
			} else {
				String strColorName = ColorMapManager.getSharedInstance().
	    				getImageCanvasColorMapName(canvas, true);
				if (strColorName != null) {
					strColorName = strColorName.trim();
				} 
		    	if (m_LastColorMapName != null && strColorName != null) {
			    	if (!m_LastColorMapName.equals(strColorName)) {
			    		m_LastColorMapName = ColorMapManager.getSharedInstance().
			    				getImageCanvasColorMapName(canvas, true);
			    		if (m_LastColorMapName != null) {
			    			m_LookUpTableComboBox.setSelectedItem("   " + m_LastColorMapName);
			    		}
			    		else {
			    			m_LookUpTableComboBox.setSelectedItem("   " + ColorMapManager.getDefaultColorMap().getDisplayName());
			    		}
	    	    	}
		    	}
			}
		}

		/**
		 * Adds the listeners to the various objects associated with the tool
		 * bar.
		 */
		private void _addListeners() {

			if (m_DisplayAutoScaleControl) {
				// auto scale button listener
				m_AutoScaleControl.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (m_DisplayScalingModel!= null) {
							m_DisplayScalingModel.setAutoScaling(m_AutoScaleControl.isSelected());
							
							// Turning auto scaling on resets the display range of every
							// channel, using the canvas' custom scaler when there is one
							// and the file min/max values otherwise.
							if (m_AutoScaleControl.isSelected()) {
								FiveDImage image = m_DisplayScalingModel.get5DImage();
								if (image != null) {
									// Scaling for each channel.
									for (int i = 0; i < 15; i++) {	
										ICustomImageAutoScaler customImageScaler = m_DisplayScalingModel.getImageCanvas().getCustomImageScaler();
										if (customImageScaler != null) {
											m_DisplayScalingModel.setDisplayMinMax(i, customImageScaler.getScalingMin(image, i),
													customImageScaler.getScalingMax(image, i));
											m_DisplayScalingModel.setDisplayGamma(i, customImageScaler.getScalingGamma(image, i));
										} else {
											m_DisplayScalingModel.setDisplayMinMax(i, image.getFileChannelMinValue(i), 
													image.getFileChannelMaxValue(i));
										}
									}

								}
							}
						}
					}
				});

				// Listener for the auto contrast button.
				m_AutoContrastButton.addActionListener(new ActionListener() {
	
					@Override
					public void actionPerformed(ActionEvent arg0) {
						if (m_DisplayScalingModel != null) {
							ImageAutoContrastAction.exec(m_DisplayScalingModel);
						}
					}
				});
			}

			if (m_DisplayHistogramControl) {
				// Add the histogram on/off toggle.
				m_HistogramButton.addActionListener(new ActionListener() {
		
					public void actionPerformed(ActionEvent e) {
		
						// The toggle state is read from which icon is showing, so both icons must
						// be distinct objects.
						if (m_HistogramButton.getIcon().equals(m_HistogramOffIcon)) {
							// Activate the histogram.
							m_ShowHistogramB = true;
							m_HistogramButton.setIcon(m_HistogramOnIcon);
						} else {
							// Deactivate the histogram.
							m_ShowHistogramB = false;
							m_HistogramButton.setIcon(m_HistogramOffIcon);
						} 
						
						// Enable or disable histogram display.
						if (DisplayScalingPanel.this.m_DisplayScalingUI != null) {
							DisplayScalingPanel.this.m_DisplayScalingUI.showHistogram(m_ShowHistogramB);
						}
					}
				});
			}

			if (m_DisplayLookUpTableControl) {
				// Add the look up table listener.
				_addLUTEventListener();
	
				// Add the action listener for the Mapping look up table.
				m_MappingFunctionComboBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
		
						if (m_UpdatingMappingFunction) {
							return;
						}
						String strItem = (String) m_MappingFunctionComboBox.getSelectedItem();
		
						// Convert the selected item into the corresponding gamma
						// and set the display range with it.
						if (strItem.equals(MAPPING_LINEAR_STR)) {
							m_DisplayScalingModel.setScalingAlgorithm(DisplayScalingModel.ScalingAlgorithm.ALGORITHM_GAMMA, LINEAR_GAMMA);
						} else if (strItem.equals(MAPPING_LOGARITHMIC_STR)) {
							m_DisplayScalingModel.setScalingAlgorithm(DisplayScalingModel.ScalingAlgorithm.ALGORITHM_GAMMA, LOGARITHMIC_GAMMA);
						} else if (strItem.equals(MAPPING_EXPONENTIAL_STR)) {
							m_DisplayScalingModel.setScalingAlgorithm(DisplayScalingModel.ScalingAlgorithm.ALGORITHM_GAMMA, EXPONENTIAL_GAMMA);
						} else if (strItem.equals(MAPPING_HYPERBOLIC_STR)) {
							m_DisplayScalingModel.setScalingAlgorithm(DisplayScalingModel.ScalingAlgorithm.ALGORITHM_HYPERBOLIC, HYPERBOLIC_GAMMA);
						} 
					}																																		
				});

				// Action to push the color button for above/below contrast
				// colors.
				m_BelowContrastColorButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Show the color chooser dialog just below the button.
		    			Point point;
		    			point = m_BelowContrastColorButton.getLocationOnScreen();
		    			if (point != null) {
			    			m_BelowContrastColorChooserDialog.setLocation(point.x, point.y+Y_POSITION_OFFSET);
		    			}
			    		m_BelowContrastColorChooserDialog.setVisible(true);
					}
				});
				
				// Action to push the color button for above/below contrast
				// colors.
				m_AboveContrastColorButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						// Show the color chooser dialog just below the button.
		    			Point point;
		    			point = m_AboveContrastColorButton.getLocationOnScreen();
		    			if (point != null) 
		    			{
			    			m_AboveContrastColorChooserDialog.setLocation(point.x, point.y + Y_POSITION_OFFSET);
		    			}
			    		m_AboveContrastColorChooserDialog.setVisible(true);
					}
				});

				
				// Set up the color selection listeners so map can be updated in
				// real time, as the colors selection changes.
				if (m_BelowContrastListener != null)  {
					m_BelowContrastColorChooser.getSelectionModel().removeChangeListener(m_BelowContrastListener);
				}
				m_BelowContrastColorChooser.getSelectionModel()
						.addChangeListener(m_BelowContrastListener = new ChangeListener() {
										
							// Called when the underlying color model
							// changes on a color chooser.
							public void stateChanged(ChangeEvent e) {
								Color color = m_BelowContrastColorChooser.getColor();
								
								ColorMapModel mapModel = ColorMapManager.getSharedInstance()
										.getColorMap(ColorMapManager.CUSTOM_COLOR_MAP);
								
								if (mapModel != null) {	
									// Below-contrast and above-contrast colours go into entries 0
									// and 255 of the shared "Custom" map, which is then pushed to
									// the current canvas.
									mapModel.setColorAtIndex(0, color);
									ImageCanvas canvas =
											m_DisplayScalingModel.getCurrentImageCanvas();
									canvas.setColormap(mapModel.getColorMap());
									canvas.refresh(true);
									_refreshFromColormap();
								}
							}
						});
				
				// Set up the color selection listeners so map can be updated in
				// real time, as the colors selection changes.
				if (m_AboveContrastListener != null) 
				{
					m_AboveContrastColorChooser.getSelectionModel().
						removeChangeListener(m_AboveContrastListener);
				}
				m_AboveContrastColorChooser.getSelectionModel()
						.addChangeListener(m_AboveContrastListener = new ChangeListener() 
						{
										
							// Called when the underlying color model
							// changes on a color chooser.
							public void stateChanged(ChangeEvent e) 
							{
								Color color = m_AboveContrastColorChooser.getColor();
								
								ColorMapModel mapModel = ColorMapManager.getSharedInstance()
										.getColorMap(ColorMapManager.CUSTOM_COLOR_MAP);
								
								if (mapModel != null) 
								{	
									mapModel.setColorAtIndex(255, color);
									ImageCanvas canvas =
											m_DisplayScalingModel.getCurrentImageCanvas();
									canvas.setColormap(mapModel.getColorMap());
									canvas.refresh(true);
									_refreshFromColormap();
								}
							}
						});
				
				// Listener for changes to the color map changes. This will
				// populate the combo box with look up table names when the
				// color map for the application changes.
				if (m_ColorMapListener != null) {
					ColorMapManager.getSharedInstance().removeColorMapManagerListener(m_ColorMapListener);
				}
				
				ColorMapManager.getSharedInstance()
					.addColorMapManagerListener(m_ColorMapListener =
						new ColorMapManagerListener() {
					
							public void handleColorMapManagerStateChange(
									ColorMapEvent evt) {
								
								int id = evt.getEventID();
								switch (id) {
									// Event IDs 0 and 1 (map list changes) rebuild the look-up
									// table list. The list is cloned so iteration is unaffected by
									// concurrent edits.
									case ColorMapEvent.CME_ADDED_COLORMAP:
									case ColorMapEvent.CME_EDITED_COLORMAP:
										
										// Clone the current set of look up tables.
										@SuppressWarnings("unchecked")
										Vector<ColorMapModel> colorMaps = (Vector<ColorMapModel>)
												ColorMapManager.getSharedInstance().
												getColorMaps().clone();
										if (m_LookUpTableComboBox != null) {
											
											// Remember the current selected color table.
											String selectedColorName = 
												(String) m_LookUpTableComboBox.getSelectedItem();
								
											// Re-add the combo options with the latest set of look up tables.
											_removeLUTEventListener();
											m_LookUpTableComboBox.removeAllItems();
											
											// Add the options for selecting color tables as blended instead of single.
											int size = colorMaps.size();
											// Mode entries come first when shown, so index 0 is
											// the RGB item; updateFromColorMapChange selects index
											// 0 when the canvas map has no name.
											if (!m_ShowLookUpTableControl) {
												m_LookUpTableComboBox.addItem(RGB_COLOR_ITEM);
												m_LookUpTableComboBox.addItem(BLENDED_COLOR_ITEM);
												m_LookUpTableComboBox.addItem(SINGLE_CHANNEL_ITEM);
											}
											for (int i = 0; i < size; i++) {
												ColorMapModel colorMap = colorMaps.elementAt(i);
												if (!colorMap.getName().contains("[")) {
													m_LookUpTableComboBox.addItem("   " + colorMap.getName());
												}
											}
											
											// Reset what was the previous setting.
											if (selectedColorName != null) {
												m_LookUpTableComboBox.setSelectedItem(selectedColorName);
											}
											
											// Re-add the listener.
											_addLUTEventListener();
										}
										
										break;
									default:
										break;
								}
							}
						});
			}
			
        	// zoom in on current range
			m_ZoomInButton.addActionListener(
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							_DisplayScalingUI ui = 
								DisplayScalingPanel.this.m_DisplayScalingUI;
			        
							// Zoom in moves each outer bound 20% closer to the display range but
							// never past it. With range 0..4000 and display 1000..2000, the new
							// range is 200..3600.
							float deltaMin = ui.m_DisplayMin - 
									ui.m_MinIntensityValue;
			        		float deltaMax = ui.m_MaxIntensityValue - 
			        				ui.m_DisplayMax;
			        		
			        		float newIntensityRangeMin = 
			        				Math.min(
			        						ui.m_DisplayMin, 
			        						ui.m_MinIntensityValue + 
			        						ZOOM_IN_FACTOR * deltaMin);
			        		float newIntensityRangeMax = 
			        				Math.max(
			        						ui.m_DisplayMax, 
			        						ui.m_MaxIntensityValue - 
			        						ZOOM_IN_FACTOR * deltaMax);
			        		
							ui.setIntensityRange(
									newIntensityRangeMin, 
									newIntensityRangeMax);
			        	}
					});

        	// zoom out from current range
			m_ZoomOutButton.addActionListener(
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
		    		    	float maxValue = ICScanner.getSharedInstance().
		    		    			getCamera().getMaxDigitalValue();
		    		    	
		    		    	_DisplayScalingUI ui = 
		    						DisplayScalingPanel.this.m_DisplayScalingUI;
							
		    		    	// for zoom out, use the smaller of the display min and the data plot width
		    		    	float deltaMin = 
		    		    			Math.min(ui.m_DisplayMin, ui.m_MaxIntensityValue - ui.m_MinIntensityValue);
			        		float deltaMax = 
			        				Math.min(maxValue - ui.m_DisplayMax, ui.m_MaxIntensityValue - ui.m_MinIntensityValue);
			        		
			        		float newIntensityRangeMin = 
			        				Math.max(0, ui.m_MinIntensityValue - ZOOM_IN_FACTOR * deltaMin);
			        		float newIntensityRangeMax = 
			        				Math.min(maxValue, ui.m_MaxIntensityValue + ZOOM_IN_FACTOR * deltaMax);
			        		
			        		ui.setIntensityRange(
			        				newIntensityRangeMin, 
			        				newIntensityRangeMax);
						}
				}
			);
		}

		/**
		 * Adds the look up table listener to the look up table combo box.
		 */
		private void _addLUTEventListener() {
			
			// Add the action listener for the look up table.
			m_LookUpTableComboBox.addActionListener(
				m_LookUpTableListener = new ActionListener() {
							
					// Called after a new look up table has been selected.
					public synchronized void actionPerformed(ActionEvent e) {
						_updateSelectedColorMap();
					}
				});
		}

		/**
		 * Add a space to the tool bar. Intended to space items from each other.
		 * 
		 * @param width
		 *            The width of the space required. Height is fixed to 2
		 *            pixels.
		 */
		private void _addSpace(int width) {
			addSeparator(new Dimension(width, 2));
		}

		/**
		 * Create the components of the tool bar.
		 */
		private void _buildToolBar() {

			// Extra changes to the default tool bar.
			setFloatable(false);
			setRollover(true);
			setBorder(GuiUtil.emptyBorder);

			// Add the default space after the left edge of the tool bar.
			_addSpace(4);

			if (m_DisplayAutoScaleControl) {
				// Add the auto scale feature, on by default.
				m_AutoScaleControl = new JCheckBox("Auto", true);
				m_AutoScaleControl.setToolTipText("Toggle Auto/Manual Display Contrast");
				add(m_AutoScaleControl);
				
				// Add the auto contrast button to the tool bar.
				m_AutoContrastButton = new JButton();
				m_AutoContrastButton.setIcon(m_AutoContrastIcon);
				m_AutoContrastButton.setToolTipText("Auto Contrast");
				add(m_AutoContrastButton);
	
				// Add spacing before other features.
				_addSpace(6);
			}
			
			// Add the zoom in and out controls to the GUI.
			_addZoomControls();
			
			if (m_DisplayHistogramControl) {
				// Add the histogram on/off toggle.
				m_HistogramButton = new JButton("Histogram");
				m_HistogramButton.setIcon(m_HistogramOnIcon);
				m_HistogramButton.setText(null);
				m_HistogramButton.setToolTipText("Toggle histogram display on/off...");
				add(m_HistogramButton);
			}
			
			if (m_DisplayColorMapSaveControl) {
				// Add the Load, Save and Export menu.
				m_ColorMapSaveMenu = new JMenuBar();
				if (m_Parent instanceof IDisplayScalingUI) {
					m_ColorMapSaveMenu.add(new VisualsMenu("File",
							(IDisplayScalingUI) m_Parent));
				}
				
				add(m_ColorMapSaveMenu);
			}

			if (m_DisplayLookUpTableControl) {
				// Set the dimension of the other combo boxes.
				Dimension dim = new Dimension(120, UIUtility.getDefaultWidgetHeight());
	
				m_LookUpTableComboBox = new JComboBox<String>();
				m_LookUpTableComboBox.setFont(REG_FONT);				
				m_LookUpTableComboBox.setMaximumRowCount(15);
	
				// Add the look up tables to the drop down list.
				@SuppressWarnings("unchecked")
				Vector<ColorMapModel> colorMaps = 
						ColorMapManager.getSharedInstance().getColorMaps();
				int size = colorMaps.size();
				if (!m_ShowLookUpTableControl) {
					m_LookUpTableComboBox.addItem(RGB_COLOR_ITEM);
					m_LookUpTableComboBox.addItem(BLENDED_COLOR_ITEM);
					m_LookUpTableComboBox.addItem(SINGLE_CHANNEL_ITEM);
				}
				for (int i = 0; i < size; i++) {
					ColorMapModel colorMap = colorMaps.elementAt(i);
					String name = colorMap.getName();
					if (name != null && name.length() > 0 && 
							!name.contains("[")) {
						m_LookUpTableComboBox.addItem("   " + colorMap.getName());
					}
					else if (!name.contains("[")) {
						Debug.warn(this, 
								"_buildToolBar() - Attempted to add colormap with no name");
					}
				}
				
				m_LookUpTableComboBox.setToolTipText("Look-up Table Selector");
				m_LookUpTableComboBox.setMaximumSize(dim);
				m_LookUpTableComboBox.setMinimumSize(dim);
				m_LookUpTableComboBox.setPreferredSize(dim);
				// Add the look up table combo box to the tool bar (add spacing
				// first).
				if (m_ShowLookUpTableControl) {
					_addSpace(2);
					add(m_LookUpTableComboBox);
				}
	
				// Create a mapping function combo box (size is same as look up
				// table).
				m_MappingFunctionComboBox = new JComboBox<String>();
				m_MappingFunctionComboBox.setFont(REG_FONT);				
				
				// Add the algorithms.
				m_MappingFunctionComboBox.addItem(MAPPING_LINEAR_STR);
				m_MappingFunctionComboBox.addItem(MAPPING_LOGARITHMIC_STR);
				m_MappingFunctionComboBox.addItem(MAPPING_EXPONENTIAL_STR);
	
				m_MappingFunctionComboBox.setToolTipText("Mapping Function");
				m_MappingFunctionComboBox.setMaximumSize(dim);
				m_MappingFunctionComboBox.setMinimumSize(dim);
				m_MappingFunctionComboBox.setPreferredSize(dim);
				_addSpace(2);
				add(m_MappingFunctionComboBox);
	
				// Add the Below Contrast and Above Contrast Color Buttons.
				_addSpace(2);
				m_BelowContrastColorButton = new JButton("Below Contrast Color");
				m_BelowContrastColorButton.setIcon(m_BelowContrastColorIcon);
				m_BelowContrastColorButton.setText(null);
				m_BelowContrastColorButton.setToolTipText("Below Contrast Color...");
				m_BelowContrastColorButton.setEnabled(false);		
				add(m_BelowContrastColorButton);
	
				_addSpace(2);
				m_AboveContrastColorButton = new JButton("Above Contrast Color");
				m_AboveContrastColorButton.setIcon(m_AboveContrastColorIcon);
				m_AboveContrastColorButton.setText(null);
				m_AboveContrastColorButton.setToolTipText("Above Contrast Color...");
				m_AboveContrastColorButton.setEnabled(false);		
				add(m_AboveContrastColorButton);						
			}
		}

		/**
		 * Associate the data model with the tool bar.
		 * 
		 * @param source
		 *            Reference for the parent container.
		 * @param background
		 *            Background color for the controls.
		 * @param model
		 *            Display scaling model to be associated with this panel.
		 */
		private void _init(Container source, Color background,
				DisplayScalingModel model) {
			
			m_Parent = source;
			
			Color panelBackground = getBackground();
			if (background != null) {
				panelBackground = background;
			}
			setBackground(panelBackground);

			// Create a list of icons to use with the tool bar.
			m_AutoContrastIcon = SimpleImageIcon.loadImageIcon("/images/auto_contrast2.gif");
			m_HistogramOffIcon = SimpleImageIcon.loadImageIcon("/images/histogram2.gif");
			m_HistogramOnIcon = SimpleImageIcon.loadImageIcon("/images/histogram_on2.gif");
			m_BelowContrastColorIcon = SimpleImageIcon.loadImageIcon("/images/below_contrast20.png");
			m_AboveContrastColorIcon = SimpleImageIcon.loadImageIcon("/images/above_contrast20.png");

			// For Color Chooser popup window.
			m_BelowContrastColorChooser = new JColorChooser(Color.BLACK);
			
			// For Color Chooser popup window.
			m_AboveContrastColorChooser = new JColorChooser(Color.WHITE);
			
			// Get a reference to the user model.
			setDisplayScalingModel(model);
			
			// For Color Chooser popup window.
			if (source != null && source instanceof Window) {				
				Window parent = (Window) source;
				m_BelowContrastColorChooserDialog = new ColorChooserDialog(parent, 
						m_BelowContrastColorChooser, "Choose Below Contrast Color");
				m_AboveContrastColorChooserDialog = new ColorChooserDialog(parent, 
						m_AboveContrastColorChooser, "Choose Above Contrast Color");			
			}
			else {				
				m_BelowContrastColorChooserDialog = new ColorChooserDialog( 
						m_BelowContrastColorChooser, "Choose Below Contrast Color");
				m_AboveContrastColorChooserDialog = new ColorChooserDialog(
						m_AboveContrastColorChooser, "Choose Above Contrast Color");			
			}

			// Create and add the items to the tool bar.
			_buildToolBar();

			// Add the listeners (some require components that don't exist at
			// tool bar construction).
			_addListeners();
		}
		
		/**
		 * Refresh the image files as the colormap has changed.
		 */
		private void _refreshFromColormap() {			
			if (m_DisplayScalingModel != null) {
				m_DisplayScalingModel.getImageCanvas().refresh(false);
			}
			
			if (DisplayScalingPanel.this.m_DisplayScalingUI != null) {
				DisplayScalingPanel.this.m_DisplayScalingUI.invalidate();

				// Painting is deferred to after pending events, so the repaint shows the canvas
				// refreshed above.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						DisplayScalingPanel.this.m_DisplayScalingUI.paintImmediately(0, 0,
								DisplayScalingPanel.this.m_DisplayScalingUI.getWidth(), DisplayScalingPanel.this.m_DisplayScalingUI.getHeight());
					}
				});
			}
		}

		/**
		 * Removes the look up table listener from the look up table combo box.
		 */
		private void _removeLUTEventListener() {
			if (m_LookUpTableListener != null &&
					m_LookUpTableComboBox != null) {
				m_LookUpTableComboBox.removeActionListener(m_LookUpTableListener);
				m_LookUpTableListener = null;
			}
		}
		
		/**
		 * Updates the selected color map and sets it in the display ranging 
		 * model.
		 */
		protected void _updateSelectedColorMap() {
			
			if (m_LookUpTableComboBox == null || m_LookUpTableComboBox.getSelectedItem() == null)
				return;

			// The flag brackets the change so canvas colormap events raised during it are ignored
			// by updateFromColorMapChange.
			m_MakingColorMapChange = true;
			String colorMapName = ((String) m_LookUpTableComboBox.getSelectedItem()).trim();
			
			ColorDisplayScalingModel colorModel = null;
    		if (m_DisplayScalingModel instanceof ColorDisplayScalingModel) {
    			colorModel = (ColorDisplayScalingModel) m_DisplayScalingModel;
    		}
			if (colorModel != null) {
				// "Single Channel" resolves to the current mode's item, or to the model's own map
				// name in LUT mode, so choosing it never leaves the mode unset.
				if (colorMapName.equals(SINGLE_CHANNEL_ITEM)) {
	        		ColorDisplayScalingModel.MODE mode = colorModel.getMode();
	        		if (mode == ColorDisplayScalingModel.MODE.RGB_MODE) {
	        			colorMapName = RGB_COLOR_ITEM;
	        		}
	        		else if (mode == ColorDisplayScalingModel.MODE.BLENDED_MODE || mode == ColorDisplayScalingModel.MODE.UNKNOWN_MODE) {
	        			colorMapName = BLENDED_COLOR_ITEM;
	        		} else {
	        			// Needs a colour map already set on the model in LUT mode.
	        			colorMapName = m_DisplayScalingModel.getColorMapModel().getName();
	        		}
				}
				if (colorMapName.equals(RGB_COLOR_ITEM)) {
					colorModel.setMode(ColorDisplayScalingModel.MODE.RGB_MODE);
					m_BelowContrastColorButton.setEnabled(true);
					m_AboveContrastColorButton.setEnabled(true);
				} else if (colorMapName.trim().equals(BLENDED_COLOR_ITEM)) {
					colorModel.setMode(ColorDisplayScalingModel.MODE.BLENDED_MODE);
					m_BelowContrastColorButton.setEnabled(true);
					m_AboveContrastColorButton.setEnabled(true);
				} else {
	        		colorModel.setMode(ColorDisplayScalingModel.MODE.LUT_MODE);
	        		ColorMapManager colorManager = ColorMapManager.getSharedInstance();
		        	String channelName = "";
	        		if (m_DisplayScalingModel.get5DImage() != null) {
		        		channelName = m_DisplayScalingModel.get5DImage().getChannelLabel(
				        			colorModel.getLUTCachedEnabledChannel());
		        	}
		        	// The map is looked up per the cached LUT channel's label, so channel-specific
		        	// variants win over general ones.
		        	ColorMapModel cm = colorManager.getColorMap(colorMapName, channelName);
	    			if (cm != null) {
	    				m_DisplayScalingModel.setColorMapModel(cm);
	    				m_BelowContrastColorButton.setEnabled(true);
						m_AboveContrastColorButton.setEnabled(true);
	    			}
	    		} 
    		}
			else if (m_DisplayScalingModel != null) {
				ColorMapManager colorManager = ColorMapManager.getSharedInstance();
	        	ColorMapModel cm = colorManager.getColorMap(colorMapName, m_DisplayScalingModel);
    			if (cm != null) {
    				m_DisplayScalingModel.setColorMapModel(cm);
    				m_BelowContrastColorButton.setEnabled(true);
					m_AboveContrastColorButton.setEnabled(true);
    			}
			} 
			
			_refreshFromColormap();
			
			m_MakingColorMapChange = false;
		}
		
	}

	/**
	 * Class for drawing color choices for above and below contrast color.
	 *
	 */
	class ColorChooserDialog extends JDialog {
		
		/**
		 * Serial version identifier.
		 */
		private static final long serialVersionUID = -4184088993395051569L;

		/**
		 * The dimensions of the dialog.
		 */
		private static final int DIALOG_WIDTH = 450;
		private static final int DIALOG_HEIGHT = 380;					
		
		/**
		 * Default Constructor.
		 * 
		 * @param chooser
		 * 			Reference to a JColorChooser object.
		 * 
		 * @param title
		 *            the default title
		 */
		public ColorChooserDialog(JColorChooser chooser, String title) {
			_init(chooser, title);
		}
		
		/**
		 * Main Constructor.
		 * 
		 * @param parent
		 *            the owner window of the dialog
		 *            
		 * @param chooser
		 * 			Reference to a JColorChooser object.
		 * 
		 * @param title
		 *            the default title
		 */
		public ColorChooserDialog(Window parent, JColorChooser chooser, String title) {
			super(parent);
			_init(chooser, title);			
		}
		
		// Performs basic component initialization.
		private void _init(JColorChooser chooser, String title) {
			// Set the window title.
			setTitle(title);
			// Both dialogs use the below-contrast icon.
			setIconImage(SimpleImageIcon.loadImageIcon("/images/below_contrast.gif").getImage());
			
			// Allocate the space needed for the dialog.
			UIUtility.sizeAndCenterWindow(this, DIALOG_WIDTH, DIALOG_HEIGHT);
			
			// Create a container for all the components to be added to the panel.
			JPanel panel = new JPanel();
			panel.setBorder(GuiUtil.etchedBorder);
			panel.setLayout(new BorderLayout());
			getContentPane().add(panel, BorderLayout.CENTER);
			
			// Add the color chooser.
			panel.add(chooser, BorderLayout.CENTER);		
		}		
	}
	
	class ChannelMapping {
		private final String m_ChannelName;
		private final int m_ChannelIndex;
		
		ChannelMapping(String channelName, int channelIndex) {
			m_ChannelName = channelName;
			m_ChannelIndex = channelIndex;
		}
		
		public int getChannelIndex() {
			return m_ChannelIndex;
		}
		
		public String getChannelName() {
			return m_ChannelName;
		}
		
		/**
		 * Method for easily being able to put objects of this class into a JComboBox directly.
		 * 
		 * @return the channel name
		 */
		@Override
		public String toString() {
			// The combo box shows this text, so a channel's label is what users see and pick.
			return m_ChannelName;
		}
	}
}
