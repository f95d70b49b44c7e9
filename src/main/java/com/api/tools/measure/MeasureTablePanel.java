/*
 * Builds a Swing panel for point measurements over an image, stacked as three grid rows: a control
 * strip (method, units, point labels, an optional Show toggle, line and crosshair colors, font
 * size), a scrolling table over a MeasureModel, and a row of Delete and Export buttons. Control
 * changes are written either to the model or to the MeasureOverlayRenderer, then the ImagePanel is
 * refreshed. Listeners also run the other way: model action events resync the method and unit
 * combos, table-model events turn Delete All and Export on or off, and renderer events resync the
 * Show checkbox. Construction builds all three rows first, then hooks the renderer and copies its
 * current settings into the controls.
 */
package com.api.tools.measure;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.util.Platform;
import com.api.image.FiveDImage;
import com.api.ui.UIUtility;
import com.api.ui.components.CheckBoxControl;
import com.api.ui.components.LineSeparator;
import com.api.ui.panels.ImagePanel;
import com.api.ui.renderers.MeasureOverlayRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The outer panel uses GridBagLayout with one column; only the table row takes extra height.
 */
public class MeasureTablePanel
	extends JPanel
{

    /**
     * Smallest entry in the font-size combo, so index = size − FIRST_FONT_SIZE: sizes 7 to 16 map
     * to indices 0 to 9, e.g. size 12 is index 5.
     */
    private static final int FIRST_FONT_SIZE = 7;
    
    /** Font */
    private static final Font REG_FONT1 = IUIResources.getStandardFont( IUIResources.StandardFont.DEFAULT_M1 );
    private static final Font SMALL_FONT = IUIResources.getStandardFont( IUIResources.StandardFont.DEFAULT_M2 );
    
    /** Color options */
    private static final int COLOR_RED = 0;
    private static final int COLOR_GREEN = 1;
    private static final int COLOR_BLUE = 2;
    private static final int COLOR_YELLOW = 3;
    private static final int COLOR_MAGENTA = 4;
    private static final int COLOR_CYAN = 5;
    private static final int COLOR_BLACK = 6;
    private static final int COLOR_WHITE = 7;
    /**
     * Any selected index at or above this one opens the color chooser in the color handlers
     * instead of mapping to a fixed color.
     */
    private static final int COLOR_CUSTOM = 8;
    
    
    private static final String COLOR_RED_STRING = "Red";
    private static final String COLOR_GREEN_STRING = "Green";
    private static final String COLOR_BLUE_STRING = "Blue";
    private static final String COLOR_YELLOW_STRING = "Yellow";
    private static final String COLOR_MAGENTA_STRING = "Magenta";
    private static final String COLOR_CYAN_STRING = "Cyan";
    private static final String COLOR_BLACK_STRING = "Black";
    private static final String COLOR_WHITE_STRING = "White";
    private static final String COLOR_CUSTOM_STRING = "Custom...";
    
    
    /**
     * Array order must match the COLOR_ index constants, because both color combos are filled from
     * this array and their selected index is read back as one of those constants.
     */
    private static final String[] SUPPORTED_COLORS = {COLOR_RED_STRING, 
    		COLOR_GREEN_STRING, 
    		COLOR_BLUE_STRING,
    		COLOR_YELLOW_STRING,
    		COLOR_MAGENTA_STRING,
    		COLOR_CYAN_STRING,
    		COLOR_BLACK_STRING,
    		COLOR_WHITE_STRING,
    		COLOR_CUSTOM_STRING};
    
    /** The scroll pane */
    private JScrollPane m_ScrollPane;
    
    /** The table model */
    private MeasureModel m_Model;
    /** The table */
    private MeasureTable m_Table;
    /** Delete button */
    private JButton m_DeleteButton;
    /** Delete all button */
    private JButton m_DeleteAllButton;
    /** Export data button */
    private JButton m_ExportButton;
    /** Measurement Methods ComboBox */
    private JComboBox m_MeasureMethodsControl;
    /** Spatial Units ComboBox */
    private JComboBox m_UnitsControl;
    /** Cross hair color */
    private JComboBox m_CrossHairColorControl;
    /** Line color */
    private JComboBox m_LineColorControl;
    
    /** Font size */
    private JComboBox m_FontSizeControl;
    /** Label Points control */
    private CheckBoxControl m_LabelPointsControl;
    /** Show Measurements control */
    private CheckBoxControl m_ShowMeasurements;
    /** Measure overlay renderer */
    private MeasureOverlayRenderer m_MeasureOverlayRenderer;
    /** Image panel */
    private ImagePanel m_ImagePanel;
    /** Currently selected row */
    private int m_SelectedRow;
    /** Enable buttons */
    private boolean m_EnableButtons;
    /** Parent window */
    private Window m_ParentWindow;
    /** Font */
    private Font m_Font;
    /** Label y offset */
    private int m_LabelYOffset;
    /** Label x offset */
    private int m_LabelXOffset;
    /** Flag to disable action handlers */
    private boolean m_DisableHandlers;
    
    
	/** Constructor */
	public MeasureTablePanel(JDialog parent, 
							  MeasureModel measureModel,
							  MeasureOverlayRenderer overlayRenderer,
							  ImagePanel imagePanel,
							  boolean addShowMeasurements)
	{
		super();
		// Both constructors forward here; the JDialog or JFrame parent is kept as a plain Window,
		// which the export handler later passes on.
		_init(parent, measureModel, overlayRenderer, imagePanel, addShowMeasurements);
	}
	
	/** Constructor */
	public MeasureTablePanel(JFrame parent, 
							  MeasureModel measureModel,
							  MeasureOverlayRenderer overlayRenderer,
							  ImagePanel imagePanel,
							  boolean addShowMeasurements)
	{
		super();
		// Same set-up as the dialog constructor; only the parent type differs.
		_init(parent, measureModel, overlayRenderer, imagePanel, addShowMeasurements);
	}
	
	/** Initializes the panel */
	private void _init(Window parent, 
					   MeasureModel measureModel,
					   MeasureOverlayRenderer overlayRenderer,
					   ImagePanel imagePanel,
					   boolean addShowMeasurements)
	{
		// The renderer and image panel may be null; uses of them below either test for null or sit
		// inside such a test.
		m_ParentWindow = parent;
		m_ImagePanel = imagePanel;
		m_Model = measureModel;
		m_MeasureOverlayRenderer = overlayRenderer;
		
		
		/** Create the UI */
		setLayout( new GridBagLayout() );
		
		// Picks the font and label insets per platform: the Y offset becomes the top inset and the
		// X offset the right inset of each text label in the control strip, e.g. on Mac each label
		// sits 6 pixels lower beside its combo box.
		if( Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS )
		{
			m_Font =  REG_FONT1;
			m_LabelYOffset = 2;
			m_LabelXOffset = 0;
		}
		else if(Platform.getPlatform() == Platform.OS_PLATFORM_MAC)
		{
			m_Font =  SMALL_FONT;
			m_LabelYOffset = 6;
			m_LabelXOffset = 0;
		}
		else
		{
			m_Font =  SMALL_FONT;
			m_LabelYOffset = 5;
			m_LabelXOffset = 2;
		}
			
		// Each _add method places its row at the given grid row and returns the next one, giving
		// rows 0, 1 and 2.
		int linePos = 0;
		linePos = _addControlUI(linePos, addShowMeasurements);
		linePos = _addTable(linePos);
		// The table listeners added in _addTable use the buttons created here; they run only on
		// later events, by which time the buttons exist.
		linePos = _addTableControl(linePos);
		
		// These come last because _getDefaults writes into the combo boxes and checkboxes built
		// above.
		_addOverlayRendererHandler();
		_getDefaults();
	}
	
	/**
	 * Swaps in a renderer, registers the display listener on it and reloads the controls from its
	 * settings; with null, only the method and unit combos are resynced from the model.
	 */
	public void setMeasureOverlayRenderer(MeasureOverlayRenderer overlayRenderer)
	{
		m_MeasureOverlayRenderer = overlayRenderer;
		_addOverlayRendererHandler();
		_getDefaults();
	}
	
	/**
	 * Replaces the panel refreshed after each control change; null stops those refreshes.
	 */
	public void setImagePanel(ImagePanel imagePanel)
	{
		m_ImagePanel = imagePanel;
	}
	
	/** Sets the underlying image to use */
	public void set5DImage(FiveDImage fiveDImage)
	{
		// Reference comparison: the model is cleared only when a different image object is given,
		// so passing the same image keeps its points.
		if(m_Model.get5DImage() != fiveDImage)
		{
			m_Model.set5DImage(fiveDImage);
			m_Model.clear();
		}
		
		m_Table.validate();
		
		// Drops the tracked row so Delete Point does not act on a row index from before this call.
		m_SelectedRow = -1;
	}
	
	/** Retrieves the default values and loads UI components with these defaults
	 * if the MeasureOverlayRenderer is available
	 */
	private void _getDefaults()
	{
		// Renderer-backed controls are loaded only when a renderer exists; the method and unit
		// combos below always come from the model.
		if(m_MeasureOverlayRenderer != null)
		{
			int fontSize = m_MeasureOverlayRenderer.getFontSize();
			// Needs a renderer font size from 7 to 16, e.g. 10 selects index 3. Setting the index
			// fires the font-size listener, which writes the same size back and refreshes the
			// image panel.
			m_FontSizeControl.setSelectedIndex(fontSize - FIRST_FONT_SIZE);
			
			boolean drawLabels = m_MeasureOverlayRenderer.isDrawPointLabels();
			m_LabelPointsControl.setSelected(drawLabels);
			
			/** Set the currently active crosshair color */
			m_DisableHandlers = true;
			// m_DisableHandlers was just set so these programmatic selections skip the color
			// listeners; without it a custom color (index 8) would open the color chooser during
			// set-up.
			Color crosshairColor = m_MeasureOverlayRenderer.getCrosshairColor();
			int index = _getIndexFromColor(crosshairColor);
			// Color.green selects index 1, while any unlisted color selects the "Custom..." entry.
			m_CrossHairColorControl.setSelectedIndex(index);
			
			/** Set the currently active line color */
			index = _getIndexFromColor(m_MeasureOverlayRenderer.getLineColor());
			m_LineColorControl.setSelectedIndex(index);
			// Label color follows the crosshair color, as in the crosshair handler.
			m_MeasureOverlayRenderer.setLabelColor(crosshairColor);
			// Cleared right away so later user selections reach the color handlers again.
			m_DisableHandlers = false;
			
			/** Set the display measurements control */
			_updateShowHideControl();
		}
		
		_updateMeasurementMethodControl();
		
		_updateSpatialUnitsControl();
	}
	
	/** Retrieves the color index */
	private int _getIndexFromColor(Color color)
	{
		int index;
		
		// Color.equals compares RGB and alpha exactly: new Color(255, 0, 0) gives COLOR_RED, but a
		// half-transparent red or any other unlisted shade falls through to COLOR_CUSTOM.
		if(color.equals(Color.red))
			index = COLOR_RED;
		else if(color.equals(Color.green))
			index = COLOR_GREEN;
		else if(color.equals(Color.blue))
			index = COLOR_BLUE;
		else if(color.equals(Color.yellow))
			index = COLOR_YELLOW;
		else if(color.equals(Color.magenta))
			index = COLOR_MAGENTA;
		else if(color.equals(Color.cyan))
			index = COLOR_CYAN;
		else if(color.equals(Color.black))
			index = COLOR_BLACK;
		else if(color.equals(Color.white))
			index = COLOR_WHITE;
		else
			index = COLOR_CUSTOM;
		
		return index;
	}
	
	/** Retrieves the color from the index */
	private Color _getColorFromIndex(int index)
	{
		Color color;
		
		// Inverse of _getIndexFromColor for the eight fixed entries; both callers pass only
		// indices below COLOR_CUSTOM, and any other index, including -1, yields red.
		switch(index)
		{
		case COLOR_RED:
			color = Color.red;
			break;
		case COLOR_GREEN:
			color = Color.green;
			break;
		case COLOR_BLUE:
			color = Color.blue;
			break;
		case COLOR_YELLOW:
			color = Color.yellow;
			break;
		case COLOR_MAGENTA:
			color = Color.magenta;
			break;
		case COLOR_CYAN:
			color = Color.cyan;
			break;
		case COLOR_BLACK:
			color = Color.black;
			break;
		case COLOR_WHITE:
			color = Color.white;
			break;
		default:
			color =Color.red;
		}
		
		return color;
	}
	
	/** Adds the components for the Measurement Controls */
	private int _addControlUI(int row, boolean addShowMeasurements)
	{
		// The control strip is its own GridBagLayout panel: row 0 holds method, units and the
		// checkboxes, row 1 holds line color, crosshair color and font size.
		JPanel panel = new JPanel();
		
		panel.setFont(m_Font);
		panel.setLayout( new GridBagLayout() );
		
		JLabel label = new JLabel("Method:");
		label.setFont(m_Font);
		panel.add(label,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHEAST,GridBagConstraints.NONE, new Insets(m_LabelYOffset, 0, 0, m_LabelXOffset), 0, 0) );
				
		
		/** Create the measurement methods */
		m_MeasureMethodsControl = new JComboBox();
		m_MeasureMethodsControl.setFont(m_Font);
		m_MeasureMethodsControl.setToolTipText("Changes the Measurement Method.");
		// Item order defines the index mapping used by the listener below and by
		// _updateMeasurementMethodControl; keep all three in step.
		m_MeasureMethodsControl.addItem(MeasureConstants.METHOD_TWO_POINT_STRING);
		m_MeasureMethodsControl.addItem(MeasureConstants.METHOD_SINGLE_REFERENCE_STRING);
		m_MeasureMethodsControl.addItem(MeasureConstants.METHOD_LEAP_FROG_STRING);
		m_MeasureMethodsControl.addItem(MeasureConstants.METHOD_MULTIPLE_SEGMENT_STRING);

		panel.add(m_MeasureMethodsControl,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0) );
		
		m_MeasureMethodsControl.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JComboBox source = (JComboBox)e.getSource();
				
				// Maps combo position to the model's method constant; an index outside 0 to 3,
				// such as -1, sets nothing, but the image panel is still refreshed.
				switch(source.getSelectedIndex())
				{
				case 0:
					m_Model.setMeasureMethod(MeasureConstants.METHOD_TWO_POINT);
					break;
				case 1:
					m_Model.setMeasureMethod(MeasureConstants.METHOD_SINGLE_REFERENCE);
					break;
				case 2:
					m_Model.setMeasureMethod(MeasureConstants.METHOD_LEAP_FROG);
					break;
				case 3:
					m_Model.setMeasureMethod(MeasureConstants.METHOD_MULTIPLE_SEGMENT);
					break;
				}
				
				_updateImagePanel();
			}
		});
		
		// Spatial Units
		JLabel spatialUnitsLabel = new JLabel("Units:");
		spatialUnitsLabel.setFont(m_Font);
		panel.add(spatialUnitsLabel,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHEAST,GridBagConstraints.NONE, new Insets(m_LabelYOffset, 10, 0, m_LabelXOffset), 0, 0) );
		
		m_UnitsControl = new JComboBox();
		m_UnitsControl.setMinimumSize(new Dimension(85, UIUtility.getDefaultWidgetHeight()));
		m_UnitsControl.setFont(m_Font);
		// Same order contract as the method combo: positions 0 to 3 match the switch below and
		// _updateSpatialUnitsControl.
		m_UnitsControl.addItem(MeasureConstants.SPATIAL_UNIT_PIXELS_STRING);
		m_UnitsControl.addItem(MeasureConstants.SPATIAL_UNIT_NANOMETERS_STRING);
		m_UnitsControl.addItem(MeasureConstants.SPATIAL_UNIT_MICROMETERS_STRING);
		m_UnitsControl.addItem(MeasureConstants.SPATIAL_UNIT_MILLIMETERS_STRING);
		
		panel.add(m_UnitsControl,
				new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0) );
		
		m_UnitsControl.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JComboBox source = (JComboBox)e.getSource();
				
				// Unit changes go to the model only; no image refresh follows here.
				switch(source.getSelectedIndex())
				{
				case 0:
					m_Model.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_PIXELS);
					break;
				case 1:
					m_Model.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_NANOMETERS);
					break;
				case 2:
					m_Model.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_MICROMETERS);
					break;
				case 3:
					m_Model.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_MILLIMETERS);
					break;
				}
			}
		});
		
		
		// Label Control
		m_LabelPointsControl = new CheckBoxControl("Label Points");
		m_LabelPointsControl.setFont(m_Font);
		// Starts cleared; _getDefaults later copies in the renderer's point-label setting.
		m_LabelPointsControl.setSelected( false );
		panel.add(m_LabelPointsControl,
				new GridBagConstraints(4, 0, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0) );
				
		m_LabelPointsControl.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean labelPoints = m_LabelPointsControl.isSelected();
				if(m_MeasureOverlayRenderer != null)
					m_MeasureOverlayRenderer.setDrawPointLabels(labelPoints);
				_updateImagePanel();
			}
		});
		
		// The Show checkbox exists only when requested; otherwise m_ShowMeasurements stays null
		// and _updateShowHideControl does nothing.
		if(addShowMeasurements)
		{
			m_ShowMeasurements = new CheckBoxControl("Show");
			m_ShowMeasurements.setFont(m_Font);
			// Starts checked until _getDefaults reads the renderer's display state.
			m_ShowMeasurements.setSelected(true);
			m_ShowMeasurements.setToolTipText("Show/Hide Measurements");
			
			panel.add(m_ShowMeasurements,
					new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					
			m_ShowMeasurements.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					boolean displayData = m_ShowMeasurements.isSelected();
					
					if( m_MeasureOverlayRenderer != null )
						m_MeasureOverlayRenderer.setDisplayMeasurements(displayData);
						
					_updateImagePanel();
						
				}
			
			});
		}
		
		// Empty label
		JLabel emptyLabel = new JLabel("");
		// Column 7 carries weight 1.0 and takes the spare width, which keeps the row 0 controls
		// packed to the left.
		panel.add( emptyLabel,
				new GridBagConstraints(7, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) );
		
		// Second line
		JLabel lineLabel = new JLabel("Line:");
		lineLabel.setFont(m_Font);
		panel.add(lineLabel, 
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHEAST,GridBagConstraints.NONE, new Insets(m_LabelYOffset, 10, 0, m_LabelXOffset), 0, 0) );
		
		// Add line color control
		m_LineColorControl = new JComboBox();
		m_LineColorControl.setFont(m_Font);
		for(int i= 0; i < SUPPORTED_COLORS.length; i++)
			m_LineColorControl.addItem(SUPPORTED_COLORS[i]);
		// Shows all nine entries without a scrollbar.
		m_LineColorControl.setMaximumRowCount(SUPPORTED_COLORS.length);
		
		panel.add(m_LineColorControl, 
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) );
		
		
		m_LineColorControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Skips the programmatic selections made by _getDefaults.
				if(m_DisableHandlers == false)
				{
					int selectedIndex = m_LineColorControl.getSelectedIndex();
					Color selectedColor = null;
					
					// Index 8 ("Custom...") opens a modal chooser starting at red; cancelling
					// returns null, which leaves the renderer unchanged while the combo still
					// shows "Custom...".
					if(selectedIndex < COLOR_CUSTOM)
					{
						selectedColor = _getColorFromIndex(selectedIndex);
					}
					else
					{
						selectedColor = JColorChooser.showDialog(MeasureTablePanel.this, "Select Custom Color", Color.red);
					}
					
					if(selectedColor != null)
					{
						// Without a renderer the chosen color is dropped and nothing is refreshed.
						if(m_MeasureOverlayRenderer != null)
						{
							m_MeasureOverlayRenderer.setLineColor(selectedColor);
							_updateImagePanel();
						}
					}
				}
			}
		});
		
		// Add cross hair color
		JLabel crosshairLabel = new JLabel("Crosshair:");
		crosshairLabel.setFont(m_Font);
		panel.add(crosshairLabel, 
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHEAST,GridBagConstraints.NONE, new Insets(m_LabelYOffset, 10, 0, m_LabelXOffset), 0, 0) );

		// Add cross hair color control
		m_CrossHairColorControl = new JComboBox();
		m_CrossHairColorControl.setFont(m_Font);
		for(int i= 0; i < SUPPORTED_COLORS.length; i++)
			m_CrossHairColorControl.addItem(SUPPORTED_COLORS[i]);
		m_CrossHairColorControl.setMaximumRowCount(SUPPORTED_COLORS.length);
		
		panel.add(m_CrossHairColorControl, 
				new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) );
		
		
		m_CrossHairColorControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(m_DisableHandlers == false)
				{
					int selectedIndex = m_CrossHairColorControl.getSelectedIndex();
					Color selectedColor = null;
					
					// Same branch as the line-color handler: fixed entries map directly,
					// "Custom..." opens the chooser.
					if(selectedIndex < COLOR_CUSTOM)
					{
						selectedColor = _getColorFromIndex(selectedIndex);
					}
					else
					{
						selectedColor = JColorChooser.showDialog(MeasureTablePanel.this, "Select Custom Color", Color.red);
					}
					
					if(selectedColor != null)
					{
						if(m_MeasureOverlayRenderer != null)
						{
							m_MeasureOverlayRenderer.setCrosshairColor(selectedColor);
							// Crosshair and point labels share one color.
							m_MeasureOverlayRenderer.setLabelColor(selectedColor);
							_updateImagePanel();
						}
					}
				}
			}
		});
		
		// Set up font
		JLabel fontLabel = new JLabel("Font Size:");
		fontLabel.setFont(m_Font);
		panel.add(fontLabel, 
				new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(m_LabelYOffset, 10, 0, m_LabelXOffset), 0, 0) );
		
		
		m_FontSizeControl = new JComboBox();
		m_FontSizeControl.setMinimumSize(new Dimension(45, UIUtility.getDefaultWidgetHeight()));
		m_FontSizeControl.setFont(m_Font);
		m_FontSizeControl.addItem("7");
		m_FontSizeControl.addItem("8");
		m_FontSizeControl.addItem("9");
		m_FontSizeControl.addItem("10");
		m_FontSizeControl.addItem("11");
		m_FontSizeControl.addItem("12");
		m_FontSizeControl.addItem("13");
		m_FontSizeControl.addItem("14");
		m_FontSizeControl.addItem("15");
		m_FontSizeControl.addItem("16");
		
		// Ten sizes, 7 through 16, so the whole list shows at once.
		m_FontSizeControl.setMaximumRowCount(10);
		Dimension dim = new Dimension(70, UIUtility.getDefaultWidgetHeight());
		m_FontSizeControl.setPreferredSize(dim);
		
		// Spans columns 5 to 7 with weight 1.0, so its cell takes row 1's spare width while the
		// combo keeps its preferred 70-pixel width.
		panel.add(m_FontSizeControl, 
				new GridBagConstraints(5, 1, 3, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0) );
		
		
		m_FontSizeControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JComboBox source = (JComboBox)e.getSource();
				
				// Inverse of the mapping in _getDefaults: index 0 gives 7, index 9 gives 16.
				int fontSize = source.getSelectedIndex() + FIRST_FONT_SIZE;
				
				if(m_MeasureOverlayRenderer != null)
					m_MeasureOverlayRenderer.setFontSize(fontSize);
				
				_updateImagePanel();
				
			}
		});
		
		
		// Control strip goes at the given row, stretched horizontally but not vertically.
		this.add(panel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0) );
		row++;
		return row;
	}
	
	/** Updates the Image Panel */
	private void _updateImagePanel()
	{
		// Every handler that changes the overlay ends here; with no image panel set it does
		// nothing.
		if(m_ImagePanel != null)
			m_ImagePanel.refresh(false);
	}
	
	/** Add the scroll pane */
	private int _addTable(int row)
	{
		m_Table = new MeasureTable(m_Model);
		m_Table.setFont(m_Font);
		// Both scrollbars are always shown.
		m_ScrollPane = new JScrollPane(m_Table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		
		// Only this row has weighty 1.0, so the table takes all extra height of the panel.
		add(m_ScrollPane, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0) );
		
		// Table selection handlers
		m_SelectedRow = -1;
		m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				/** Only process the final event of a selection change */
				if(e.getValueIsAdjusting() == false)
				{
					int[] selectedRows = m_Table.getSelectedRows();
					
					if(selectedRows.length > 0)
					{
						// getSelectedRows is ascending, so with several rows selected only the
						// topmost is tracked and deleted.
						m_SelectedRow = selectedRows[0];
						m_DeleteButton.setEnabled(true);
					}
					else
					{
						m_SelectedRow = -1;
						m_DeleteButton.setEnabled(false);
					}
				}
			}
		});
		
		m_Model.addTableModelListener( new TableModelListener() 
		{
			@Override
			public void tableChanged(TableModelEvent event) 
			{
				/** Update button enablement */
				boolean enable = false;
				// Delete All and Export are on exactly when the model has at least one point.
				if(m_Model.getNumberPoints() > 0)
					enable = true;
				
				// m_EnableButtons caches the last state so the buttons are toggled only when it
				// changes.
				if(m_EnableButtons != enable)
				{
					m_EnableButtons = enable;
					m_DeleteAllButton.setEnabled(enable);
					m_ExportButton.setEnabled(enable);
				}
			}
		});
		
		m_Model.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The event ID carries the kind of model change; IDs other than the two below are
				// ignored.
				int action = e.getID();
				
				// 0: measurement method changed, 1: spatial units changed
				if(action == MeasureModel.MEASUREMENT_METHOD_EVENT)
					_updateMeasurementMethodControl();
				else if(action == MeasureModel.SPATIAL_UNIT_EVENT)
					_updateSpatialUnitsControl();
			}
		});
		
		row++;
		return row;
	}
	
	/** Adds the controls for the table */
	private int _addTableControl(int row)
	{
		JPanel panel = new JPanel();
		panel.setLayout( new GridBagLayout() );
		
		// Add Line Separator
		panel.add(new LineSeparator(), 
				new GridBagConstraints(0, 0, 5, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0) );
		
		
		// Add Delete button
		m_DeleteButton = new JButton ( "Delete Point" );
		// Delete Point's cell has weight 1.0 and a south-east anchor, which pushes all three
		// buttons to the right edge.
		panel.add(m_DeleteButton, 
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0) );
		// Turned on only by the selection listener while a row is selected.
		m_DeleteButton.setEnabled(false);
		m_DeleteButton.addActionListener(new ActionListener()
		{
				public void actionPerformed(ActionEvent e)
				{
					// -1 means no row is selected.
					if(m_SelectedRow != -1)
					{
						// Column 1 must hold the one-based point number as a String: a row showing
						// "3" deletes point index 2. A non-numeric value makes Integer.parseInt
						// throw NumberFormatException.
						String indexString = (String)m_Model.getValueAt(m_SelectedRow, 1);
						int index = Integer.parseInt(indexString);
						m_Model.deletePoint(index - 1);
						_updateImagePanel();
					}
				}
		});
		
		// Add Delete All button
		m_DeleteAllButton = new JButton ( "Delete All" );
		panel.add(m_DeleteAllButton, 
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0) );
		m_DeleteAllButton.setEnabled(false);
		m_DeleteAllButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Removes every point, then redraws the overlay.
				m_Model.clear();
				_updateImagePanel();
			}
		});
		
		// Add Export data button
		m_ExportButton = new JButton ("Export Data");
		panel.add(m_ExportButton, 
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0) );
		
		
		this.add(panel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0) );
		
		m_ExportButton.setEnabled(false);
		m_ExportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Delegates the export to MeasurementsExporter with the parent window and the
				// model.
				MeasurementsExporter.exportMeasurementsToCSVFile(m_ParentWindow, m_Model);
			}
		});
		
		// Initially buttons are disabled
		m_EnableButtons = false;
		
		// Set button enablement
		if(m_Model != null)
		{
			if(m_Model.getNumberPoints() > 0)
			{
				m_EnableButtons = true;
			}
			if(m_EnableButtons)
			{
				m_EnableButtons = true;
				m_DeleteAllButton.setEnabled(true);
				m_ExportButton.setEnabled(true);
			}
		}
		
		
		row++;
		return row;
	}
	
	/** Retrieves the measurements table */
	public MeasureTable getMeasurementsTable()
	{
		return m_Table;
	}
	
	/** Retrieves the measurements model */
	public MeasureModel getMeasurementsModel()
	{
		return m_Model;
	}
	
	/** Updates the measurement methods combo box to match the measurement methods property 
	 * of the model
	 */
	private void _updateMeasurementMethodControl()
	{
		// The early test compares the model's constant with the combo position directly; when they
		// differ, setting the index fires the method listener, which writes the same method back
		// to the model and refreshes the image panel.
		int modelMeasureMethods = m_Model.getMeasureMethod();
		
		if(modelMeasureMethods != m_MeasureMethodsControl.getSelectedIndex())
		{
			switch(modelMeasureMethods)
			{
			case MeasureConstants.METHOD_TWO_POINT:
				m_MeasureMethodsControl.setSelectedIndex(0);
				break;
			case MeasureConstants.METHOD_SINGLE_REFERENCE:
				m_MeasureMethodsControl.setSelectedIndex(1);
				break;
			case MeasureConstants.METHOD_LEAP_FROG:
				m_MeasureMethodsControl.setSelectedIndex(2);
				break;
			case MeasureConstants.METHOD_MULTIPLE_SEGMENT:
				m_MeasureMethodsControl.setSelectedIndex(3);
				break;
			}
		}
	}
	
	/** Updates the measurement units combo box to match the measurement units property 
	 * of the model
	 */
	private void _updateSpatialUnitsControl()
	{
		// Same pattern for units: setting the index fires the units listener, which writes the
		// same unit back to the model.
		int spatialUnits = m_Model.getSpatialUnits();
		
		if(spatialUnits != m_UnitsControl.getSelectedIndex())
		{
			switch(spatialUnits)
			{
			case MeasureConstants.SPATIAL_UNIT_PIXELS:
				m_UnitsControl.setSelectedIndex(0);
				break;
			case MeasureConstants.SPATIAL_UNIT_NANOMETERS:
				m_UnitsControl.setSelectedIndex(1);
				break;
			case MeasureConstants.SPATIAL_UNIT_MICROMETERS:
				m_UnitsControl.setSelectedIndex(2);
				break;
			case MeasureConstants.SPATIAL_UNIT_MILLIMETERS:
				m_UnitsControl.setSelectedIndex(3);
				break;
			}
		}
	}
	
	/** Updates UI components */
	private void _updateShowHideControl()
	{
		// The checkbox exists only when the panel was built with addShowMeasurements.
		if(m_ShowMeasurements != null)
		{
			boolean isDisplaying = m_MeasureOverlayRenderer.isDisplayingMeasurements();
			// Writes only when the state differs.
			if(isDisplaying != m_ShowMeasurements.isSelected())
				m_ShowMeasurements.setSelected(isDisplaying);
		}
	}
	
	/**
	 * Only event ID 0 is handled, resyncing the Show checkbox from the current renderer; other IDs
	 * are ignored.
	 */
	private void _addOverlayRendererHandler()
	{
		if(m_MeasureOverlayRenderer != null)
		{
			// Action listener
			m_MeasureOverlayRenderer.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int id = e.getID();
					
					switch(id)
					{
					// Display property changed
					case 0:
						_updateShowHideControl();
						break;
					default:
						break;
					}
				}
			});
		}

	}
}
