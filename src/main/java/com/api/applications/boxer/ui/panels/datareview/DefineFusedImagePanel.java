package com.api.applications.boxer.ui.panels.datareview;

import com.api.applications.boxer.data.WavelengthVisualItem;
import com.api.applications.boxer.data.imagestack.FusedDefinition;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.events.WavelengthChooserEvent;
import com.api.applications.boxer.listeners.FusedImageDefinitionListener;
import com.api.applications.boxer.ui.panels.ColorSwatchCellEditor;
import com.api.framework.table.ColorSwatchCellRenderer;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Panel for choosing how channels are fused into one image. The RGB method gives each of up to
 * three rows one of red, green or blue. The blended method gives up to five checked rows any
 * swatch color. Edits are sent to registered FusedImageDefinitionListeners.
 */
public class DefineFusedImagePanel extends JPanel
{
  public static final String EMPTY_TITLE = " ";
  public static final String CHANNEL_TITLE = "Channel";
  public static final String RED_COLOR_TITLE = " R ";
  public static final String GREEN_COLOR_TITLE = " G ";
  public static final String BLUE_COLOR_TITLE = " B ";
  public static final String VISUAL_TITLE = " Visuals ";

  private static final int TABLE_CELL_HEIGHT=22;
  private static final int CHECKBOX_CELL_WIDTH=30;
  private static final int RGB_COLOR_CELL_WIDTH=30;
  private static final int RGB_TEXT_CELL_WIDTH=40;
    
  private final Window m_Parent;

  // mutually exclusive toggle buttons...
  private JRadioButton m_RGBRadioButton;
  private JRadioButton m_BlendedColorRadioButton;
    
  // the listeners for this panel...
  private Vector <FusedImageDefinitionListener> m_EventListeners = null;
    
  // flip between RGB setup and Blended color setup...
  private final String m_RGBColorPanelName = "RGBColorPanelName";
  private final String m_BlendedColorPanelName = "BlendedColorPanelName";
  private CardLayout m_CardLayout = null;
  private JPanel m_Cards = null;
    
  /// table that displays the RGB color setup...
  private JTable m_RGBColorSetupTable;
    
  /// table that displays the BlendedColor setup...
  private JTable m_BlendedColorSetupTable;
  private RGBColorSetupTableModel m_RGBColorSetupTableModel;
  private BlendedColorSetupTableModel m_BlendedColorSetupTableModel;

  /** Controller for the BlendedColor Table...*/
  private BlendedColorController m_BlendedColorController;
    
  /** 
   * Constructor...
   * The parent window is handed to the color swatch editor of the
   * blended color table.
   */
  public DefineFusedImagePanel(final Window parent)
  {
    super(true);
	
    m_Parent = parent;
	
    // The blended controller is built inside _init after both cards exist, because it needs the
    // blended table.
    _init();
  }

  /** Set up layout and content...*/
  private void _init()
  {
    setBorder(GuiUtil.etchedBorder);
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(520,200));
	
    // control buttons to pick one of the two fusion methods...
    ButtonGroup group = new ButtonGroup();
    m_RGBRadioButton = new JRadioButton("RGB       ");
    m_BlendedColorRadioButton = new JRadioButton("Blended Colors");

    // default selection is the RGB method...
    m_RGBRadioButton.setSelected(true);
    
    m_RGBRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e)
      {
        _imageRendererMethodChanged();
      }
    });

    m_BlendedColorRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e)
      {
        _imageRendererMethodChanged();
      }
    });

    group.add(m_RGBRadioButton);
    group.add(m_BlendedColorRadioButton);        

    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    contentPanel.add(m_RGBRadioButton);
    contentPanel.add(m_BlendedColorRadioButton);
	
    // add the two toggle radio buttons at top of the panel...
    add(contentPanel,BorderLayout.NORTH);
	
    // card-flip layout for RGB and BlendedColor setup panels...
    m_CardLayout = new CardLayout();
    m_Cards = new JPanel();
    m_Cards.setBorder(GuiUtil.loweredbevelBorder);
    m_Cards.setLayout(m_CardLayout);
    add(m_Cards,BorderLayout.CENTER);
		
    // cards for RGB setup and blended color setup
    m_Cards.add(m_RGBColorPanelName, createRGBPanel());
    m_Cards.add(m_BlendedColorPanelName, createBlendedPanel());

    // controller for the blended color table...
    m_BlendedColorController = new BlendedColorController(m_BlendedColorSetupTable);
	
    // init the event listeners...
    m_EventListeners = new Vector<FusedImageDefinitionListener>();
  }
   
  /**
   * Create the RGB panel...
   */
  private JPanel createRGBPanel()
  {
    // setup RGB color setup table...
    m_RGBColorSetupTableModel = new RGBColorSetupTableModel();
    m_RGBColorSetupTable = new JTable( m_RGBColorSetupTableModel );
    m_RGBColorSetupTable.setRowHeight(TABLE_CELL_HEIGHT);
    m_RGBColorSetupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_RGBColorSetupTable.setDefaultRenderer(Color.class, new LabelColorRenderer());
    m_RGBColorSetupTable.setDefaultEditor(Color.class, new LabelColorEditor());

    // checkbox column is fixed size..
    TableColumn fColumn = m_RGBColorSetupTable.getColumnModel().getColumn(0);
    fColumn.setPreferredWidth(CHECKBOX_CELL_WIDTH);
    fColumn.setMinWidth(CHECKBOX_CELL_WIDTH);
    fColumn.setMaxWidth(CHECKBOX_CELL_WIDTH);

    // the RGB color column is fixed size..
    TableColumn cColumn = m_RGBColorSetupTable.getColumnModel().getColumn(2);
    cColumn.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
    cColumn.setMinWidth(RGB_COLOR_CELL_WIDTH);
    cColumn.setMaxWidth(RGB_COLOR_CELL_WIDTH);

    // the RGB color column is fixed size..
    TableColumn cColumn2= m_RGBColorSetupTable.getColumnModel().getColumn(3);
    cColumn2.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
    cColumn2.setMinWidth(RGB_COLOR_CELL_WIDTH);
    cColumn2.setMaxWidth(RGB_COLOR_CELL_WIDTH);

    // the RGB color column is fixed size..
    TableColumn cColumn3= m_RGBColorSetupTable.getColumnModel().getColumn(4);
    cColumn3.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
    cColumn3.setMinWidth(RGB_COLOR_CELL_WIDTH);
    cColumn3.setMaxWidth(RGB_COLOR_CELL_WIDTH);

    // construct table panel..
    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add((new JScrollPane(m_RGBColorSetupTable)),BorderLayout.CENTER);

    return tablePanel;
  }
 
  /**
   * Create the Blended Color panel...
   */
  private JPanel createBlendedPanel()
  {
    // setup BlendedColor Blended table...
    m_BlendedColorSetupTableModel = new BlendedColorSetupTableModel();
    m_BlendedColorSetupTable = new JTable( m_BlendedColorSetupTableModel );
    m_BlendedColorSetupTable.setRowHeight(TABLE_CELL_HEIGHT);
    m_BlendedColorSetupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_BlendedColorSetupTable.setRowSelectionAllowed(true);
    m_BlendedColorSetupTable.setColumnSelectionAllowed(false);
    m_BlendedColorSetupTable.setDefaultRenderer(Color.class, new ColorSwatchCellRenderer());
    m_BlendedColorSetupTable.setDefaultEditor(Color.class, new ColorSwatchCellEditor( m_Parent ));

    // checkbox column is fixed size..
    TableColumn fColumn = m_BlendedColorSetupTable.getColumnModel().getColumn(0);
    fColumn.setPreferredWidth(CHECKBOX_CELL_WIDTH);
    fColumn.setMinWidth(CHECKBOX_CELL_WIDTH);
    fColumn.setMaxWidth(CHECKBOX_CELL_WIDTH);

    // the RGB color column is fixed size..
    TableColumn cColumn = m_BlendedColorSetupTable.getColumnModel().getColumn(2);
    cColumn.setPreferredWidth(RGB_TEXT_CELL_WIDTH);
    cColumn.setMinWidth(RGB_TEXT_CELL_WIDTH);
    cColumn.setMaxWidth(RGB_TEXT_CELL_WIDTH);

    // the RGB color column is fixed size..
    TableColumn cColumn2 = m_BlendedColorSetupTable.getColumnModel().getColumn(3);
    cColumn2.setPreferredWidth(RGB_TEXT_CELL_WIDTH);
    cColumn2.setMinWidth(RGB_TEXT_CELL_WIDTH);
    cColumn2.setMaxWidth(RGB_TEXT_CELL_WIDTH);

    // the RGB color column is fixed size..
    TableColumn cColumn3 = m_BlendedColorSetupTable.getColumnModel().getColumn(4);
    cColumn3.setPreferredWidth(RGB_TEXT_CELL_WIDTH);
    cColumn3.setMinWidth(RGB_TEXT_CELL_WIDTH);
    cColumn3.setMaxWidth(RGB_TEXT_CELL_WIDTH);
    
    // swatch column is also fixed size...
    TableColumn sColumn = m_BlendedColorSetupTable.getColumnModel().getColumn(5);
    sColumn.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
    sColumn.setMinWidth(RGB_COLOR_CELL_WIDTH);
    sColumn.setMaxWidth(RGB_COLOR_CELL_WIDTH);

    // construct table panel..
    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add((new JScrollPane(m_BlendedColorSetupTable)),BorderLayout.CENTER);

    return tablePanel;
  }

  /**
   * Update the filterset information... this method gets called from 
   * outside whenever the filterset changes.
   */
  public void updateFilterSetInfo(final String[] filters)
  {
    // RGB setup
    m_RGBColorSetupTableModel.updateTable(filters != null ? filters : new String[0]);
   
    // Blended Color setup
    ICFilterWheel fWheel = ICScanner.getSharedInstance().getFilterSet().getExFilterWheel();
    ICFilter filter;
    
    Color[] colors = null;
    
    // A null or empty array skips the lookup, and the default-palette update is used.
    if ( (filters != null) && (filters.length > 0) )
    {
      colors = new Color[filters.length];
      for (int i=0; i<filters.length; i++)
      {
        String[] fInfo = filters[i].split("\\|");
        if (fInfo != null && fInfo.length == 2)
        {
          filter = fWheel.getFilterByName( fInfo[0].trim() );
          if (filter != null)
            colors[i] = FiveDImage.wavelength2RGB((int)(filter.getWaveLength_nm()));
        }
      }
     
      // if any of the colors are null, then a filter could not be
      // resolved and the default colors are used instead
      boolean hasNull = false;
      // One unresolved filter makes the whole table fall back to the default palette. Wavelength
      // colors are never mixed with default colors.
      for (int i=0; i<colors.length; i++){
        if (colors[i] == null)
        {
          hasNull = true;
          break;
        }
      }

      if (hasNull)
        m_BlendedColorSetupTableModel.updateTable(filters);
      else
        m_BlendedColorSetupTableModel.updateTable(filters, colors);
    }
    else
      m_BlendedColorSetupTableModel.updateTable(filters != null ? filters : new String[0]);

    // show the setup panel of the selected method...
    _imageRendererMethodChanged();
  }

  /**
   * Retrieve the wavelength data from the Blended Table...
   */
  private Vector <WavelengthVisualItem> grabDataFromBlendedTable()
  {
    WavelengthVisualItem visObj = null;
    Vector<WavelengthVisualItem> dataV = new Vector<WavelengthVisualItem>();
    for (int i=0; i < m_BlendedColorSetupTable.getRowCount(); i++)
    {
      // fill out the visobj...
      visObj = new WavelengthVisualItem();
      visObj.setIndex(i);
      visObj.setWavelengthLabel( (String)(m_BlendedColorSetupTable.getModel().getValueAt(i, 1)) );
      visObj.setSelected( ((Boolean)(m_BlendedColorSetupTable.getModel().getValueAt(i, 0))).booleanValue() );
      visObj.setColor((Color)(m_BlendedColorSetupTable.getModel().getValueAt(i, 5)));
	
      dataV.addElement(visObj);
    }
    return dataV;
  }

  /**
   * Retrieve the wavlength data from the RGB Table...
   */
  private Vector <WavelengthVisualItem> grabDataFromRGBTable()
  {
    WavelengthVisualItem visObj = null;
    Vector<WavelengthVisualItem> dataV = new Vector<WavelengthVisualItem>();
    for (int i=0; i < m_RGBColorSetupTableModel.getRowCount(); i++)
    {
      // fill out the visobj...
      visObj = new WavelengthVisualItem();
      visObj.setIndex(i);
      visObj.setWavelengthLabel( (String)(m_RGBColorSetupTable.getModel().getValueAt(i, 1)) );
      boolean selected = ((Boolean)(m_RGBColorSetupTable.getModel().getValueAt(i, 0))).booleanValue();
      visObj.setSelected(selected);
      Color tmpColor = null;
      Color tmpColor1 = (Color)(m_RGBColorSetupTable.getModel().getValueAt(i, 2));
      Color tmpColor2 = (Color)(m_RGBColorSetupTable.getModel().getValueAt(i, 3));
      Color tmpColor3 = (Color)(m_RGBColorSetupTable.getModel().getValueAt(i, 4));
      // This compares references. The models store the Color.WHITE constant itself for unassigned
      // cells, so those cells match here.
      if ( tmpColor1 != Color.WHITE)
        tmpColor = tmpColor1;
      else if (tmpColor2 != Color.WHITE)
        tmpColor = tmpColor2;
      else if (tmpColor3 != Color.WHITE)
        tmpColor = tmpColor3;
      else
        tmpColor = Color.RED; // no color assigned to this row
      visObj.setColor( (tmpColor) );
	
      dataV.addElement(visObj);
    }
    return dataV;
  }

  /**
   * Notify listeners of an event that has occurred...
   */
  private void _notifyEvent(final WavelengthChooserEvent evt)
  {
    // Make the list of listeners...
    Vector <FusedImageDefinitionListener> listeners;
    synchronized(this) 
    {
      // The copy is taken under the same lock used by add and remove. A listener can then add or
      // remove listeners during dispatch without disturbing this loop.
      listeners = (Vector)m_EventListeners.clone();
    }
	
    // Fire the event...
    for (int i=0; i<listeners.size(); i++)
    {
      (listeners.elementAt(i)).fusedImageDefinitionChanged(evt);
    }
  }

  /** 
   * Update the ImageStack with the public information from this this panel...
   */
  public void updateImageStackWithFusedImageDefinition(final ImageStack theStack)
  {
    if (theStack == null)
      return;

    Debug.info(this,"RGB table setup..."+m_RGBColorSetupTableModel.getRowCount());
	
    // copy contents of the selected table into ImageStack FusedImageModel...
    Vector <FusedDefinition> bgDef = theStack.getFusedImageModel().getFusedDefinition();
	
    // blow everything away and re-create anew...
    bgDef.removeAllElements();
    
    // which fusion method is selected???
    if ( m_BlendedColorRadioButton.isSelected() ) 
    {
      BlendedColorSetupTableModel theTable = (BlendedColorSetupTableModel)m_BlendedColorSetupTable.getModel();
      for(int i=0;i<theTable.getRowCount();i++){
        if (((Boolean)(theTable.getValueAt(i, 0))).booleanValue() == true) {
          // build FusedDefinition instance and add to vector...
          FusedDefinition bgDef1 = new FusedDefinition();
          bgDef1.setFusableWavelngth((String)(theTable.getValueAt(i, 1)));
          bgDef1.setIndex(i);
          bgDef1.setColor(  (Color)(theTable.getValueAt(i, 5))  );
			
          bgDef.add(bgDef1);
        }
      }
    }
    else if ( m_RGBRadioButton.isSelected() )
    {
      RGBColorSetupTableModel theTable = (RGBColorSetupTableModel)m_RGBColorSetupTable.getModel();
      for(int i=0;i<theTable.getRowCount();i++){
        if (((Boolean)(theTable.getValueAt(i, 0))).booleanValue() == true) {
          // build FusedDefinition instance and add to vector...
          FusedDefinition bgDef2 = new FusedDefinition();
          bgDef2.setFusableWavelngth((String)(theTable.getValueAt(i, 1)));
          bgDef2.setIndex(i);
			
          Color color1 = (Color)(theTable.getValueAt(i, 2));
          Color color2 = (Color)(theTable.getValueAt(i, 3));
          Color color3 = (Color)(theTable.getValueAt(i, 4));
          // Unlike grabDataFromRGBTable, this uses equals. A checked row whose three cells are all
          // white is still added, but with no color set. The first non-white of R, G, B wins.
          if (color1.equals(Color.WHITE) == true) {
            if (color2.equals(Color.WHITE) == true) {
              if (color3.equals(Color.WHITE) == true)
                Debug.warn(this, "All colors cannot be white. At least one color must be non-white...");
              else {
                bgDef2.setColor(color3);
                Debug.info(this,"Applying color4...");
              }
            }
            else {
              bgDef2.setColor(color2);
              Debug.info(this,"Applying color3...");
            }
          }
          else {
            bgDef2.setColor(color1);
            Debug.info(this,"Applying color2...");
          }
			
          bgDef.add(bgDef2);
        }
      }
    }
    else
      Debug.warn(this, "One of the radio buttons should have been selected.");

    Debug.info("LOG: sanity check  ...." + theStack.getFusedImageModel().getFusedDefinition().size());
  }
   
  /**
   * Add a listener for fused image definition events...
   */
  public synchronized void addFusedImageDefinitionListener(final FusedImageDefinitionListener l)
  {
    m_EventListeners.addElement(l);
  }

  /**
   * Remove a listener for fused image definition events...
   */
  public synchronized void removeFusedImageDefinitionListener(final FusedImageDefinitionListener l)
  {
    m_EventListeners.removeElement(l);
  }

  /**
   * The fusion setup method has changed. Show the
   * setup panel of the selected method.
   */
  private void _imageRendererMethodChanged()
  {
    if ( m_RGBRadioButton.isSelected() )
      _displayRGBColorSetupPanel();
    else
      _displayBlendedColorSetupPanel();
  }

  /**
   * Display the RGB Color setup panel...
   */
  private void _displayRGBColorSetupPanel()
  {
    m_CardLayout.show(m_Cards,m_RGBColorPanelName);
  }

  /**
   * Display the blended color setup panel...
   */
  private void _displayBlendedColorSetupPanel()
  {
    m_CardLayout.show(m_Cards, m_BlendedColorPanelName);
  }
      
  /*-------------------------------------------------------------------------*/
  /*                  ---Table Model and controller classes,                 */
  /*-------------------------------------------------------------------------*/
  /** 
   * Table model for the BlendedColor Blended Method table...
   */
  private class BlendedColorSetupTableModel extends AbstractTableModel
  {
    /** Table column names...*/
    private final String TITLES[]= { " ", CHANNEL_TITLE, RED_COLOR_TITLE,
                                     GREEN_COLOR_TITLE, BLUE_COLOR_TITLE, EMPTY_TITLE };
      
    /** Table data...*/
    private Object m_Data[][] = null;
		
    /**
     * Constructs a BlendedColorSetupTableModel with default values...
     */
    public BlendedColorSetupTableModel()
    {
      // default data for the table...
      int D_NUM = 15;
      String[] dTable = new String[D_NUM];
      for (int i=0;i<D_NUM;i++)
        dTable[i] = "DAPI - DAPI";
			
      // create the table from default values...
      updateTable(dTable);
    }

    /**
     * Size of the table columns...this method is derived from AbstractTableModel
     */
    @Override
      public int getColumnCount()
      {
        return TITLES.length;
      }

    /**
     * Size of the table rows...this method is derived from AbstractTableModel
     */
    @Override
      public int getRowCount()
      {
        return m_Data.length;
      }
      
    /**
     * Internal method for returning the names of the columns...this method 
     * is derived from/overrides AbstractTableModel
     */
    @Override
      public String getColumnName(int column)
      {
        return TITLES[column];
      }

    /**
     * Returns the value stored in the given cell.
     */
    @Override
      public Object getValueAt(final int row, final int col)
      {
        return m_Data [row][col];
      }

    /**
     * Returns the class of the first row's value in the given column.
     */
    @Override
      public Class getColumnClass(final int col)
      {
        return getValueAt(0,col).getClass();
      }
       
    /**
     * This method returns true if the given cell is editable.
     * All cells are editable.
     */
    @Override
      public boolean isCellEditable(final int row, final int col)
      {
        return true;
      }
		
    /**
     * Initialize the table...
     */
    public void updateTable(final String[] fInfo)
    {
      int numFilters = fInfo.length;
      m_Data = new Object[numFilters][getColumnCount()];
      for (int i=0; i<numFilters; i++)
      {
        m_Data[i][0]= new Boolean(false);
        m_Data[i][1]= fInfo[i];
        m_Data[i][2] = new String("255");
        m_Data[i][3] = new String("255");
        m_Data[i][4] = new String("255");
        m_Data[i][5] = Color.WHITE;
      }
      Color[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.ORANGE, Color.MAGENTA};
		// !!! set hardcoded colors here for first 5 channels !!!
      for (int i=0; ( (i < numFilters) && (i < colors.length) ); i++)
      {
        m_Data[i][0]= new Boolean(true);
        m_Data[i][2] = colors[i].getRed();
        m_Data[i][3] = colors[i].getGreen();
        m_Data[i][4] = colors[i].getBlue();
        m_Data[i][5] = colors[i];
      }
      fireTableDataChanged();
    }
		
    /**
     * Initialize the table...
     */
    public void updateTable(final String[] fInfo, final Color[] colors)
    {
      int numFilters = fInfo.length;
      m_Data = new Object[numFilters][getColumnCount()];
      for (int i=0; i<numFilters; i++)
      {
        m_Data[i][0]= new Boolean(false);
        m_Data[i][1]= fInfo[i];
        m_Data[i][2] = new String("255");
        m_Data[i][3] = new String("255");
        m_Data[i][4] = new String("255");
        m_Data[i][5] = Color.WHITE;
      }
      for (int i=0; ( (i < numFilters) && (i < colors.length) ); i++)
      {
        // by default, set the first five channels...
        if (i < 5)
          m_Data[i][0]= new Boolean(true);
        else
          m_Data[i][0]= new Boolean(false);
				
        m_Data[i][2] = colors[i].getRed();
        m_Data[i][3] = colors[i].getGreen();
        m_Data[i][4] = colors[i].getBlue();
        m_Data[i][5] = colors[i];
      }

      // update the table view with the intializations...
      fireTableDataChanged();
    }

    /**
     * This method overrides/implement superclass. Gets called
     * anytime somebody updates the table.
     */
    @Override
      public void setValueAt(final Object value, final int row, final int col)
      {
        // Check box rules: at least one row stays checked and at most five are checked. A rejected
        // change leaves the data untouched, but listeners are still notified below.
        if (col == 0) { // then we are dealing with the checkbox...
				
          boolean hasChecks = ((Boolean)value).booleanValue();
				
          // we don't let the user uncheck if everything else is unchecked...
          if (hasChecks == false)
          {
            boolean valOK = true;
            for (int i=0; i<getRowCount(); i++)
            {
              if (i != row)
              {
                if (((Boolean)m_Data[i][0]).booleanValue() == true )
                {
                  // another row is still checked, so unchecking is allowed..
                  valOK = false;
						
                  break;
                }
              }
            }
            // valOK stays true only when no other row is checked, which means this is the last
            // checked row. The uncheck is refused, and the repaint shows the box still checked.
            if (valOK == false)
            {
              m_Data[row][col] = value;
              fireTableCellUpdated(row, col);
            }
            else
            {
              // redraw the table so the checkbox stays checked...
              m_BlendedColorSetupTable.repaint();
            }
          }
          else
          {
            // Stops at five other checked rows. With four others checked, checking this row makes
            // five and is allowed.
            int count = 0;
            boolean valOK = true;
            for (int i=0; i<getRowCount(); i++)
            {
              if (i != row)
              {
                if (((Boolean)m_Data[i][0]).booleanValue() == true )
                {
                  count++;
						
                  // if count reaches 5 then we can no longer check the box...
                  if (count >= 5)
                  {
                    valOK = false;
                    break;
                  }
                }
              }
            }
            if (valOK == true)
            {
              m_Data[row][col] = value;
              fireTableCellUpdated(row, col);
            }
          }
        }
        else { // not dealing with the checkboxes...
				
          m_Data[row][col] = value;
          fireTableCellUpdated(row, col);
        }
        // Every edit, accepted or not, sends the full blended table contents.
        WavelengthChooserEvent evt = new WavelengthChooserEvent(WavelengthChooserEvent.FUSED_BLENDED_SELECTION_CHANGED,grabDataFromBlendedTable());
        _notifyEvent(evt);
      }
  }
	
  /**
   * The BlendedColorController just listens to the color chooser widget, 
   * whenever a color is selected, update the appropriate table text field
   * so the channel is accurately represented in the table!
   */
  private class BlendedColorController
  {
    // ---------------------------------------------------------/
    // class attributes...
    // the table representing the BlendedColor setup table...
    protected JTable m_Table = null;
	
    // the model for the table...
    protected TableModel m_Model = null;
	
    // ---------------------------------------------------------/
    // constructor...
    /**
     * Constructs a new BlendedColorController for the BlendedColor setup table...
     */
    public BlendedColorController (final JTable theTable)
    {
      m_Table = theTable;
      m_Model = m_Table.getModel();
	    
      // init everything...
      _init();
    }

    //----------------------------------------------------------/
    // initialize references and listeners...
    private void _init()
    {
      m_Table.getCellEditor(0, 5).addCellEditorListener( new CellEditorListener()
          {
            public void editingStopped(ChangeEvent changeEvent)
            {
              CellEditor editor = (CellEditor)changeEvent.getSource();

              // update the associated fields in the table with RGB values from 
              // the color selected by the user...
              Color selectedColor = (Color)editor.getCellEditorValue();
              // The edited row is taken from the selection, and the selection mode is single. The
              // four setValueAt calls each notify listeners, so one color pick sends four events.
              int row = m_Table.getSelectedRow();
              // Columns 2 to 4 get Integer components of the chosen color, so the text cells agree
              // with the swatch in column 5.
              m_Model.setValueAt( new Integer(selectedColor.getRed()), row, 2 );
              m_Model.setValueAt( new Integer(selectedColor.getGreen()), row, 3 );
              m_Model.setValueAt( new Integer(selectedColor.getBlue()), row, 4 );
              m_Model.setValueAt( selectedColor, row, 5 );
            }
            public void editingCanceled(ChangeEvent arg0)
            {
            }
          } );  
    }
  }
	
  /**
   * Table model for the RGB table...
   */
  private class RGBColorSetupTableModel extends AbstractTableModel
  {
    /** Table column names...*/
    private final String TITLES[]= { " ", CHANNEL_TITLE, RED_COLOR_TITLE, GREEN_COLOR_TITLE, BLUE_COLOR_TITLE };
      
    /** Table data...*/
    private Object m_Data[][] = null;
    
    // row assigned to each of the red, green and blue colors (-1 if none)
    private final int[] m_rgbRow = { -1, -1, -1 };
		
    /**
     * Constructs a RGBColorSetupTableModel with default values...
     */
    public RGBColorSetupTableModel()
    {
      // default data for the table...
      int D_NUM = 15;
      String[] dTable = new String[D_NUM];
      for (int i=0;i<D_NUM;i++)
        dTable[i] = "N/A";
			
      // create the table from default values...
      updateTable(dTable);
    }

    /**
     * Size of the table columns...this method is derived from AbstractTableModel
     */
    @Override
      public int getColumnCount()
      {
        return TITLES.length;
      }

    /**
     * Size of the table rows...this method is derived from AbstractTableModel
     */
    @Override
      public int getRowCount()
      {
        return m_Data.length;
      }
      
    /**
     * Internal method for returning the names of the columns...this method 
     * is derived from/overrides AbstractTableModel
     */
    @Override
      public String getColumnName(int column)
      {
        return TITLES[column];
      }

    /**
     * Returns the value stored in the given cell.
     */
    @Override
      public Object getValueAt(final int row, final int col)
      {
        return m_Data [row][col];
      }

    /**
     * Returns the class of the first row's value in the given column.
     */
    @Override
      public Class getColumnClass(final int col)
      {
        return getValueAt(0,col).getClass();
      }
       
    /**
     * This method returns true if the given cell is editable.
     * All cells are editable.
     */
    @Override
      public boolean isCellEditable(final int row, final int col)
      {
        return true;
      }

    /**
     * Returns the number of rows that have color assigned
     * to them.
     */
    private int numSelectedRows() {
      int counter = 0;
      for (int i=0; i<3; ++i) {
        if (m_rgbRow[i] >= 0)
          ++counter;
      }
      return counter;
    }
 
    /**
     * Assigns an unused color to the given row, if there is one.
     */
    private void setRow(final int row) {
      // do we have an unused color?
      for (int i=0; i<3; ++i) {
        if (m_rgbRow[i] < 0 && row < getRowCount())
          setRow(row, i);
      }
    }

    /**
     * Sets the given row with the specified color.
     */
    private void setRow(final int row, final int color) {
      unsetRow(row);

      // see if this color was set to another row
      int old = m_rgbRow[color];
           
      // set the color programatically -- just check the row
      // all the mouse interaction is processed in setValueAt()
      m_Data[row][0] = new Boolean(true);
      if (color == 0)
        m_Data[row][2] = Color.RED;
      else if (color == 1)
        m_Data[row][3] = Color.GREEN;
      else if (color == 2)
        m_Data[row][4] = Color.BLUE;
        
      // update the grid
      m_rgbRow[color] = row;

      // if it was assigned, give the previous row an unused color
      if (old >= 0)
        setRow(old);
    }
    
    /**
     * Out-of-range rows are ignored. Only the first slot that points at this row is freed.
     */
    private void unsetRow(final int row) {
      if (row < getRowCount()) {
        // clear the check and the colors of the row
        m_Data[row][0] = new Boolean(false);
        m_Data[row][2] = Color.WHITE;
        m_Data[row][3] = Color.WHITE;
        m_Data[row][4] = Color.WHITE;
        for (int i=0; i<3; ++i) {
          if (m_rgbRow[i] == row) {
            m_rgbRow[i] = -1;
            break;
          }
        }
      }
    }

    /**
     * Initialize the table...
     */
    public void updateTable(final String[] fInfo)
    {
      // Resets every row to unchecked white, clears nothing in m_rgbRow first, then gives rows 0,
      // 1 and 2 red, green and blue when they exist. setRow replaces any earlier owner of each
      // color.
      int numFilters = fInfo.length;
      m_Data = new Object[numFilters][getColumnCount()];
      for (int i=0; i<numFilters; i++)
      {
        m_Data[i][0]= new Boolean(false);
        m_Data[i][1]= fInfo[i];
        m_Data[i][2] = Color.WHITE;
        m_Data[i][3] = Color.WHITE;
        m_Data[i][4] = Color.WHITE;
      }
      
      // set the first 3 channels by default, if they exist
      if (numFilters > 0)
        setRow(0, 0);
      if (numFilters > 1)
        setRow(1, 1);
      if (numFilters > 2)
        setRow(2, 2);

      // update the table view with the intializations...
      fireTableDataChanged();
    }

    /**
     * This method overrides/implement superclass. Gets called
     * anytime somebody updates the table.
     */
    @Override
      public void setValueAt(final Object value, final int row, final int col)
      {
        // process the checkbox specially
        // if you unset a checkbox, then the color is also unset
        // if you select a checkbox, then an unused color is assigned
        if (col == 0) {
          if ( ((Boolean)value).booleanValue() ) {
            // give the row an unused color
            setRow(row);
          } else {
            // only unset while some row still holds a color
            if (this.numSelectedRows() > 0)
              // unset the row to null values
              unsetRow(row);
          }
        } else if (col == 1) {
          // the channel name is stored as entered
          m_Data[row][col] = value;
        } else {
          // if the row is unchecked, do nothing, otherwise assign
          // the color of the edited column to this row
          if ( ((Boolean)m_Data[row][0]).booleanValue() )
            setRow(row, (col-2));
        }

        // show the newly set colors
        fireTableDataChanged();

        // send the changes
        WavelengthChooserEvent evt = new WavelengthChooserEvent(WavelengthChooserEvent.FUSED_RGB_SELECTION_CHANGED, grabDataFromRGBTable());
        _notifyEvent(evt);
      }
  }

  /**
   * A LabelColorRenderer viewer for the ColorEditor
   */
  public class LabelColorRenderer extends JLabel implements TableCellRenderer
  {
    public LabelColorRenderer()
    {
      super();
			
      // set an opaque "look"...
      setOpaque(true);
      setBorder(new BevelBorder(BevelBorder.RAISED));
    }
      
    /**
     * The cell value must be a Color. It is shown as the label background.
     */
    public Component getTableCellRendererComponent(final JTable table, final Object color, 
                                                   final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
      setBackground((Color)color);
      return this;
    }
  }

  /**
   * A custom look for the newly updated Editor
   */
  private class LabelColorEditor extends AbstractCellEditor implements TableCellEditor
  {
    private Color m_CurrentColor = null;
    private JLabel m_EditorLabel = null;
      
    public LabelColorEditor()
    {
      m_EditorLabel = new JLabel();
      m_EditorLabel.setOpaque(true);
      BevelBorder border = new BevelBorder(BevelBorder.RAISED);
      m_EditorLabel.setBorder(border);
			
      m_EditorLabel.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) { }
        public void mousePressed(MouseEvent e) { }
        // A mouse release on the label ends editing at once. The value comes from the selected
        // column, not from the cell's current color.
        public void mouseReleased(MouseEvent e) {
          _updateInfo();
          fireEditingStopped();
        }
      });
    }
	    
    /**
     * Picks the color that belongs to the selected column.
     */
    private void _updateInfo()
    {
      // determine the index of the editable color...
      // must be based on order in the model
      int index = m_RGBColorSetupTable.getSelectedColumn();
      if (index == 2)
        m_CurrentColor = Color.RED;
      else if (index == 3)
        m_CurrentColor = Color.GREEN;
      else if (index == 4)
        m_CurrentColor = Color.BLUE;
    }
	    
    public Object getCellEditorValue() 
    {
      return m_CurrentColor;
    }
    public Component getTableCellEditorComponent(final JTable table, 
                                                 final Object value, final boolean isSelected, final int row, final int column)
    {
      m_CurrentColor = (Color)value;
      return m_EditorLabel;
    }
  }
}
