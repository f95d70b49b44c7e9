/*
 * Runs a Data Inspector dialog that computes min, max, mean, sample standard deviation and total
 * of one channel inside a rectangular region of interest at the image's current z-section and time
 * point. It can show the values in a table, export them to CSV, or append one stats row per
 * capture to an open CSV file. Attaching an image or opening the window runs _initEverything,
 * which sizes the region, allocates a one-row buffer and fills the table and stats. ROI, image,
 * channel and mouse listeners all lead into updateTableData, which reads the region row by row
 * into the shared m_LineBuffer. Work happens only while m_Displayed is true.
 */
package com.api.tools;

import com.api.applications.boxer.ui.lookandfeel.IUICheckBoxMenuItem;
import com.api.framework.applications.BaseApplication;
import com.api.framework.file.filters.CSVFilter;
import com.api.framework.geometry.Line5D;
import com.api.framework.geometry.ROIBoxEvent;
import com.api.framework.geometry.ROIBoxListener;
import com.api.framework.geometry.RoiBox;
import com.api.framework.geometry.Shape2D;
import com.api.framework.table.DefaultRowHeaderRenderer;
import com.api.framework.table.UneditableTableModel;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.ui.components.DoubleTextFieldControl;
import com.api.ui.components.FloatTextFieldControl;
import com.api.ui.components.ImageCanvas;
import com.api.ui.components.ShortTextFieldControl;
import com.api.ui.dialogs.FileChooser;
import com.api.ui.panels.ImagePanel;
import com.api.ui.panels.RadioButtonChannelSelectPanel;
import com.api.ui.renderers.ImageOverlayRenderer;
import com.api.ui.windows.ToolDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Doubles as a tool dialog and an overlay renderer: the tool keeps the region state and
 * statistics, and drawOverlay paints the live region and the captured regions onto the image.
 */
public class DataInspectorTool extends ToolDialog implements ImageOverlayRenderer
{
        //this is sent when the region, the channel or the saved boxes change
    public static final int TID_DATAINSPECTOR_CHANGE = 0;
    public static final String TNAME_DATAINSPECTOR_CHANGE =  "DataInspectorChange";

    /**
     * Properties file loaded in the constructor; both keys below are stored in it and saved back
     * with saveToolProperties after each file choice.
     */
    private static final String m_PropName = "DataInspector.properties";
    /**
     * Key holding the parent directory of the last exported table file, used as the start
     * directory of the next export dialog.
     */
    private static final String m_DataInspectorPath = "DataInspectorPath";
    /**
     * Key holding the full path of the last stats file, not just its directory, and passed as the
     * start directory of the next stats file dialog.
     */
    private static final String m_DataInspectorStatsPath = "DataInspectorStatsPath";
    private JCheckBoxMenuItem m_MenuItemShowData;
    private JCheckBoxMenuItem m_MenuItemSaveStats;
    private JMenuItem m_MenuItemExportData;
    private JMenuItem m_MenuItemSetStatsFile;
    private JMenuItem m_MenuItemCaptureStats;
    private JMenuItem m_MenuItemCloseStatsFile;
    private JTable m_DataInspectorTable;
    private UneditableTableModel m_TableModel;
    private TableColumnModel m_TableColumnModel;
    /**
     * Holds the table's column objects for header updates; allocated at image width, but only the
     * first m_ColsSelected entries are filled and used.
     */
    private TableColumn[] m_TableColumns;
    private JScrollPane m_ScrollList;
    private JList m_RowHeader;
    /**
     * Row header model built from m_YOffset and m_RowsSelected, so row labels show absolute image
     * rows rather than table indices.
     */
    private DIListModel m_ListModel;

    private ImageMouseMotionListener m_MMAdapter;
    private ImageMouseListener m_MouseAdapter;

    /**
     * Image panel whose mouse events move the region; the same listeners added here are removed
     * again in removeEventHandlers.
     */
    private final ImagePanel m_EventSource;
    /**
     * Bytes per value of the quantitative processor's output type; every byte offset into
     * m_LineBuffer is a column index times this size.
     */
    private int m_PixelSize;
    private ShortTextFieldControl m_XOffsetField;
    private ShortTextFieldControl m_YOffsetField;
    private ShortTextFieldControl m_ColsSelectedField;
    private ShortTextFieldControl m_RowsSelectedField;
    /**
     * Region origin and size in image pixels, filled by _getRegion from the RoiBox; the region
     * covers columns m_XOffset to m_XOffset + m_ColsSelected - 1 inclusive, and likewise for rows.
     */
    private int m_XOffset;
    private int m_YOffset;
    private int m_RowsSelected;
    private int m_ColsSelected;
    private FloatTextFieldControl m_MinField;
    private FloatTextFieldControl m_MaxField;
    private FloatTextFieldControl m_MeanField;
    private FloatTextFieldControl m_SDField;
    private DoubleTextFieldControl m_TotalField;
    /**
     * Region statistics rebuilt by _updateCellsInTable on each refresh; _generateStatsRecord
     * writes these cached values, so a capture records whatever the last refresh computed.
     */
    private float m_Min;
    private float m_Max;
    private float m_Mean;
    private float m_SD;
    private float m_Sum;
    private final Insets m_TextFieldInsets = new Insets(1, 1, 1, 1);
    /**
     * Channel, z-section and time point that _getSourceData reads; the channel comes from the
     * radio panel, and the other two are copied from the image in updateTableData.
     */
    private int m_CurChannel;
    private int m_CurZSection;
    private int m_CurTimePoint;
    private FiveDImage m_Image;
    /**
     * One full image row of raw bytes, width times m_PixelSize, reused for every row read by
     * stats, table and export code.
     */
    private byte[] m_LineBuffer;
    /**
     * Decodes values out of m_LineBuffer by byte offset, using the processor's output data type.
     */
    private ByteArray m_SrcBuffer;
    private RadioButtonChannelSelectPanel m_ChannelSelect;
    private ROIBoxListener m_ROIBoxListener;
    private ImageListener m_ImageListener;
    private RoiBox m_Roi;
    private JPanel m_WavePanel;
    private JPanel m_RoiPanel;
    private ActionListener m_ChannelListener;
    private BufferedWriter m_BW;
    /**
     * One list of captured RoiBoxes per channel index, 15 slots in all; drawOverlay draws only the
     * list of the current channel, and _closeStatsFile clears them.
     */
    private final Vector[] m_RoiBoxesSaved = new Vector[15];
    private boolean m_ShowData = false;
    private boolean m_CaptureStatsOn = false;
    /**
     * True from a mouse press inside the region, or a press that re-centres it, until release;
     * mouseDragged moves the box only while this is set.
     */
    private boolean m_MovingRoiBox = false;
    /**
     * Set while the dialog is open; set5DImage and the ROI listener skip recomputation and
     * drawOverlay skips painting when it is false.
     */
    private boolean m_Displayed = false;
    /**
     * Bounds used by mouseMoved to choose the move cursor; they are set from the default region
     * and on each mouse release, not on every ROI change.
     */
    private int m_RoiX1;
    private int m_RoiX2;
    private int m_RoiY1;
    private int m_RoiY2;
    private ImageCanvas m_ImageCanvas;
    /**
     * Column headers and cell strings pushed into the table model; both are sized to the RoiBox
     * dimensions, not to the selected counts.
     */
    private Object[] m_Headers;
    private Object[][] m_TableData;

    /**
     * Builds the menus and widgets, registers the C key and creates one saved-box list per slot,
     * but adds no listeners to the image here; those are added by addEventHandlers or set5DImage
     * once an image exists.
     */
    public DataInspectorTool( JFrame parent, ImagePanel evtSource)
    {
        super(parent, 300, 200, "Data Inspector", false, false);

        m_EventSource = evtSource;

        // Loaded before anything else so the stored start paths are available to the file dialogs.
        loadToolProperties(m_PropName);

        _addMenus();
        // Routes a released C key to this tool through handleKeyStroke, which captures a record
        // while capture is on.
        addAppDispatchedKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0, true));
        _addDisplayComponents();
        // Every slot must hold a list before drawOverlay or _closeStatsFile index into
        // m_RoiBoxesSaved.
        for(int i = 0; i < 15; i++)
            m_RoiBoxesSaved[i] = new Vector(); 
        _initListeners();

        BaseApplication.getInstance().getHelpManager().enableHelpKey(this,"tools.DataInspectorTool");
    }
    
    /**
     * Stores the canvas that supplies both the image and the quantitative data processor, then
     * re-attaches its image; passing null detaches the image.
     */
    public void setImageCanvas(ImageCanvas canvas)
	{
		m_ImageCanvas = canvas;
		if(m_ImageCanvas != null)
			set5DImage(m_ImageCanvas.get5DImage());
		else
			set5DImage(null);
	}

	/**
	 * Re-reads the canvas image and re-runs set5DImage, which rebuilds the region and statistics
	 * for it.
	 */
	public void performCanvasUpdates()
	{
		if(m_ImageCanvas != null)
			set5DImage(m_ImageCanvas.get5DImage());
		else
			set5DImage(null);
	}

    /**
     * Switches the tool to a new image, or to none when null. An open stats file is closed first
     * because its header names the old file, then a fresh default ROI is taken from the image.
     */
    public void set5DImage(FiveDImage image)
    {
        super.set5DImage(image);

        if(m_CaptureStatsOn)
        {
            _closeStatsFile();
            _setCaptureMenu(false);
        }

        // Only replaces m_Roi when the image is non-null; with null the old box is kept.
        _getNewRoi();

        m_ChannelSelect.set5DImage(image);

        // Rebuilding is skipped when the dialog is hidden; performOpeningWindowActions does it
        // later when the window opens.
        if(image != null && m_Displayed)
        {
            // The listener sits on the previous RoiBox; removing it stops that box from driving
            // updates after the switch.
            if(m_Roi != null && m_ROIBoxListener != null)
                m_Roi.removeRoiBoxListener(m_ROIBoxListener);

            // Resets to the first channel before _initEverything reads any data for the new image.
            m_CurChannel = 0;
            _initEverything();
            _addImageListeners();
            _addROIBoxHandlers();
        }
    }

    /**
     * Builds the File, View and Capture Stats menus. Capture items start disabled and are toggled
     * together by _setCaptureMenu once a stats file is opened or closed.
     */
    private void _addMenus()
    {
        JMenuBar mb = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenu viewMenu = new JMenu("View");
        JMenu capMenu = new JMenu("Capture Stats");
        m_MenuItemSaveStats = new IUICheckBoxMenuItem("Capture On");
        m_MenuItemSaveStats.setEnabled(false);
        m_MenuItemExportData = new JMenuItem("Export Table Data");
        m_MenuItemShowData = new IUICheckBoxMenuItem("Show Table Data");
        m_MenuItemSetStatsFile = new JMenuItem("Create Stats File");
        m_MenuItemCloseStatsFile = new JMenuItem("Close Stats File");
        m_MenuItemCloseStatsFile.setEnabled(false);
        m_MenuItemCaptureStats = new JMenuItem("Capture a Record");
        // Same key as the dispatched keystroke in the constructor; the item's action also captures
        // only while capture is on.
        m_MenuItemCaptureStats.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0));
        m_MenuItemCaptureStats.setEnabled(false);
        fileMenu.add(m_MenuItemExportData);
        viewMenu.add(m_MenuItemShowData);

        capMenu.add(m_MenuItemSetStatsFile);
        capMenu.add(m_MenuItemCloseStatsFile);
        capMenu.add(m_MenuItemCaptureStats);

        mb.add(fileMenu);
        mb.add(viewMenu);
        mb.add(capMenu);

        setJMenuBar(mb);

        m_MenuItemSaveStats.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem)evt.getSource();
                try
                {
                    if(m_CaptureStatsOn = mi.getState())
                        m_MenuItemCaptureStats.setEnabled(true);
                    else
                        m_MenuItemCaptureStats.setEnabled(false);
                }
                catch(Exception e)
                {
                }
            }
        });

        // Shows or hides the value table in row 2 of the container and makes the dialog resizable
        // only while the table is visible.
        m_MenuItemShowData.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem)evt.getSource();
                m_ShowData = mi.isSelected();
                if(!m_ShowData)
                    m_Container.remove(m_ScrollList);
                else
                {
                    // Table arrays are rebuilt before the pane is added because the cells are only
                    // filled while m_ShowData is true.
                    updateTableData(true);
                    m_Container.add(m_ScrollList, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                                                                         GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                         new Insets(0, 5, 5, 5), 0, 0));
                }
                // pack recomputes the dialog size after the table pane is added or removed.
                setResizable(m_ShowData);
                pack();
            }
        });

        m_MenuItemExportData.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _saveData();
            }
        });

        m_MenuItemCloseStatsFile.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    _closeStatsFile();
                    _setCaptureMenu(false);
                }
                catch(Exception exc)
                {
                }
            }
        });

        // Opens a stats CSV file chosen by the user, writes its header and turns capture on. Any
        // failure, including a cancelled dialog with no selected file, is swallowed and leaves the
        // menu state unchanged.
        m_MenuItemSetStatsFile.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FileChooser fc = new FileChooser();
                    String startPath = getToolProperty(m_DataInspectorStatsPath);

                    if(startPath != null)
                        fc.setCurrentDirectory(new File(startPath));

                    fc.setFileFilter(new CSVFilter());
                    fc.showSaveDialog(null);
                    String saveFile = fc.getSelectedFile().getAbsolutePath();
                    // Appends the extension only when ".csv" appears nowhere in the path, so
                    // "run1" becomes "run1.csv".
                    if(saveFile.lastIndexOf(".csv") == -1)
                        saveFile += ".csv";
                    // An already open stats file is closed first, which also clears the captured
                    // boxes, before the new writer replaces m_BW.
                    if(m_CaptureStatsOn)
                    {
                        _closeStatsFile();
                        m_BW = new BufferedWriter(new FileWriter(saveFile));
                        setToolProperty(m_DataInspectorStatsPath, saveFile);
                        saveToolProperties();
                        _genStatsFileHeader();
                    }
                    else
                    {
                        m_BW = new BufferedWriter(new FileWriter(saveFile));
                        setToolProperty(m_DataInspectorStatsPath, saveFile);
                        saveToolProperties();
                        _genStatsFileHeader();
                    }
                    // Turning capture on disables Create and enables Close and Capture, so only
                    // one stats file is open at a time.
                    _setCaptureMenu(true);
                }
                catch(Exception exc)
                {
                }
            }
        });

        m_MenuItemCaptureStats.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(m_CaptureStatsOn)
                    _CaptureStats();
            }
        });
    }

    public void setCanvasScale(float f)
    {
    }

    public Object clone()
    {
        //do not clone this tool
        return null;
    }

    /**
     * Closes the stats writer, clears the captured boxes of every channel of the current image and
     * notifies listeners so the overlay drops them. An exception from any step skips the remaining
     * steps.
     */
    private void _closeStatsFile()
	{
		try
		{
			m_BW.close();
	
			for(int i=0; i < get5DImage().getNumChannels(); i++)
				m_RoiBoxesSaved[i].clear();
			notifyToolChanged(TID_DATAINSPECTOR_CHANGE, TNAME_DATAINSPECTOR_CHANGE);
		}
		catch(Exception e){}
	}

    /**
     * Keeps the capture flag and the three menu items in step: Create is enabled exactly when
     * Close and Capture are not.
     */
    private void _setCaptureMenu(boolean captureState)
	{
		m_CaptureStatsOn = captureState;
		m_MenuItemCloseStatsFile.setEnabled(captureState);
		m_MenuItemSetStatsFile.setEnabled(!captureState);
		m_MenuItemCaptureStats.setEnabled(captureState);
	}

    /**
     * Takes the image's default RoiBox; the ROI listener is not re-added here, since set5DImage
     * does that afterwards.
     */
    private void _getNewRoi()
	{
        FiveDImage image = get5DImage();

		if(image != null)
			m_Roi = image.createDefaultRoi();
	}

    /**
     * Shrinks a ROI that covers the whole image to a 20 by 20 box at its centre and sizes the
     * table arrays. For a 512 by 512 ROI, top-left is 256 - 10 + 1 = 247 and bottom-right is 256 +
     * 10 = 266, so both ends inclusive give 20 pixels.
     */
    private void _addDefaultRoi()
	{
        int baseSize = 20;
        FiveDImage image = get5DImage();

        // Any ROI smaller than the image in either direction is kept as it is, and only the table
        // arrays are resized.
        if(m_Roi.getHeight() >= image.getImageHeight() &&
           m_Roi.getWidth() >= image.getImageWidth())
        {
            Point topLeft = new Point();
            Point bottomRight = new Point();
            topLeft.x = (m_Roi.getWidth() / 2 - baseSize / 2) + 1;
            topLeft.y = (m_Roi.getHeight() / 2 - baseSize / 2) + 1;
            bottomRight.x = m_Roi.getWidth() / 2 + baseSize / 2;
            bottomRight.y = m_Roi.getHeight() / 2 + baseSize / 2;
            m_Roi.setTopLeft(topLeft.x, topLeft.y);
            m_Roi.setBottomRight(bottomRight.x, bottomRight.y);
            m_RoiX1 = topLeft.x;
            m_RoiY1 = topLeft.y;
            m_RoiX2 = bottomRight.x;
            m_RoiY2 = bottomRight.y;
        }

        //do this again here
        m_TableData = new Object[m_Roi.getHeight()][m_Roi.getWidth()];
        // The table arrays are sized after any shrinking, so they match the final box: one header
        // per ROI column and one row per ROI row.
        m_Headers = new Object[m_Roi.getWidth()];
	}

    public void setRoi(RoiBox roiBox)
    {
    }

    
    /**
     * The first opening performs the full initialisation that set5DImage skipped while hidden,
     * then notifies listeners and refreshes the canvas so the region overlay appears.
     */
    protected void performOpeningWindowActions()
    {
        if(!m_Displayed)
        {
            m_Displayed = true;

            if(get5DImage() != null)
                _initEverything();

            notifyToolChanged(TID_DATAINSPECTOR_CHANGE, TNAME_DATAINSPECTOR_CHANGE);
            pack();
            
            if(m_ImageCanvas != null)
            	m_ImageCanvas.refresh(false);
        }
    }

    /**
     * The order matters: capture is switched off, the default region fixes the table sizes,
     * _initImageVariables allocates the line buffer, and only then can the fields and table read
     * pixel data.
     */
    private void _initEverything()
    {
        _setCaptureMenu(false);
        _addDefaultRoi();
        _initImageVariables();
        _initDisplay();
        _initDataInspectionTable();
    }

    /**
     * Lays out the container as ROI panel in row 0 and statistics in row 1; the table pane is only
     * added to row 2 when table display is on.
     */
    private void _addDisplayComponents()
    {
        _addRoiFields();
        _addStatsFields();
        _addDataInspectionTable();
        pack();
    }

    /**
     * Copies the RoiBox bounds into the region fields and then shows region and statistics values
     * together.
     */
    private void _initDisplay()
    {
        _getRegion(m_Roi);
        _setFields();
    }

    /**
     * Only text is set here; the count fields' maxima are adjusted separately in _getRegion.
     */
    private void _setRegionFields()
    {
        m_XOffsetField.setText(Integer.toString(m_XOffset));
        m_YOffsetField.setText(Integer.toString(m_YOffset));
        m_ColsSelectedField.setText(Integer.toString(m_ColsSelected));
        m_RowsSelectedField.setText(Integer.toString(m_RowsSelected));
    }

    private void _setStatsFields()
    {
        m_MinField.setValue(m_Min);
        m_MaxField.setValue(m_Max);
        m_MeanField.setValue(m_Mean);
        m_SDField.setValue(m_SD);
        m_TotalField.setValue(m_Sum);
    }

    private void _setFields()
    {
        _setRegionFields();
        _setStatsFields();
    }

    /**
     * Puts the offset and size labels and fields on one grid row, advancing xPos once per
     * component. The offset fields accept 0 to 10000 and the count fields 1 to 10000.
     */
    private void _addRegionSelection()
    {
        int xPos = 0;
        int yPos = 0;
        JLabel xLabel = new JLabel("X-Offset");
        JLabel yLabel = new JLabel("Y-Offset");
        JLabel colLabel = new JLabel("# Cols");
        JLabel rowLabel = new JLabel("# Rows");
        JPanel roiPanel = new JPanel();
        roiPanel.setLayout(new GridBagLayout());

        xLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        roiPanel.add(xLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                            m_TextFieldInsets, 0, 0));
        m_XOffsetField = new ShortTextFieldControl(3,
                                                   (short)0, (short)10000, (short)10);
        m_XOffsetField.setColumns(5);
        roiPanel.add(m_XOffsetField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             m_TextFieldInsets, 0, 0));
        yLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        roiPanel.add(yLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                            m_TextFieldInsets, 0, 0));
        m_YOffsetField = new ShortTextFieldControl(3,
                                                   (short)0, (short)10000, (short)10);
        m_YOffsetField.setColumns(5);
        roiPanel.add(m_YOffsetField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             m_TextFieldInsets, 0, 0));
        colLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        roiPanel.add(colLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                            m_TextFieldInsets, 0, 0));
        m_ColsSelectedField = new ShortTextFieldControl(3,
                                                        (short)1, (short)10000, (short)50);
        m_ColsSelectedField.setColumns(5);
        roiPanel.add(m_ColsSelectedField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             m_TextFieldInsets, 0, 0));
        rowLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        roiPanel.add(rowLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                            m_TextFieldInsets, 0, 0));
        m_RowsSelectedField = new ShortTextFieldControl(3,
                                                        (short)1, (short)10000, (short)50);
        m_RowsSelectedField.setColumns(5);
        roiPanel.add(m_RowsSelectedField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             m_TextFieldInsets, 0, 0));
        // Row 1 of the ROI panel, directly below the channel selector that _addWaves places in row
        // 0.
        m_RoiPanel.add(roiPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Builds the titled Statistics row of label and field pairs for min, max, mean, SD and total;
     * the fields are only written by _setStatsFields.
     */
    private void _addStatsFields()
    {
        int xPos = 0;
        int yPos = 0;
        JLabel minLabel = new JLabel("Min");
        JLabel maxLabel = new JLabel("Max");
        JLabel meanLabel = new JLabel("Mean");
        JLabel sdLabel = new JLabel("SD");
        JLabel totalLabel = new JLabel("Total");
        JPanel statsPanel = new JPanel();
        statsPanel.setLayout(new GridBagLayout());
        statsPanel.setBorder(BorderFactory.createTitledBorder("Statistics"));
        minLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        statsPanel.add(minLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             m_TextFieldInsets, 0, 0));
        // Bounds span the whole float range so that any data value, including negative ones, can
        // be shown.
        m_MinField = new FloatTextFieldControl(-Float.MAX_VALUE, Float.MAX_VALUE, 0);
        m_MinField.setColumns(8);
        statsPanel.add(m_MinField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               m_TextFieldInsets, 0, 0));
        maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        statsPanel.add(maxLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             m_TextFieldInsets, 0, 0));
        m_MaxField = new FloatTextFieldControl(-Float.MAX_VALUE, Float.MAX_VALUE, 0);
        m_MaxField.setColumns(8);
        statsPanel.add(m_MaxField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               m_TextFieldInsets, 0, 0));
        meanLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        statsPanel.add(meanLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                              m_TextFieldInsets, 0, 0));
        m_MeanField = new FloatTextFieldControl(-Float.MAX_VALUE, Float.MAX_VALUE, 0);
        m_MeanField.setColumns(8);
        statsPanel.add(m_MeanField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                m_TextFieldInsets, 0, 0));
        sdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        statsPanel.add(sdLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                            m_TextFieldInsets, 0, 0));
        m_SDField = new FloatTextFieldControl(-Float.MAX_VALUE, Float.MAX_VALUE, 0);
        m_SDField.setColumns(8);
        statsPanel.add(m_SDField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                              m_TextFieldInsets, 0, 0));
        totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        statsPanel.add(totalLabel, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               m_TextFieldInsets, 0, 0));
        // The total uses a double field and a wider column because sums of many values outgrow the
        // float fields' widths.
        m_TotalField = new DoubleTextFieldControl(-Double.MAX_VALUE, Double.MAX_VALUE, 0);
        m_TotalField.setColumns(10);
        statsPanel.add(m_TotalField, new GridBagConstraints(xPos++, yPos, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                 m_TextFieldInsets, 0, 0));
        m_Container.add(statsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Creates the ROI panel before _addWaves and _addRegionSelection add into it, so this panel
     * must exist first.
     */
    private void _addRoiFields()
    {
        m_RoiPanel = new JPanel();
        m_RoiPanel.setLayout(new GridBagLayout());
        m_RoiPanel.setBorder(BorderFactory.createTitledBorder("Region of Interest"));

        _addWaves();
        _addRegionSelection();

        m_Container.add(m_RoiPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Wraps the channel radio buttons in their own panel; their selection sets m_CurChannel
     * through m_ChannelListener once _addChannelListener has run.
     */
    private void _addWaves()
    {
        m_WavePanel = new JPanel();
        m_WavePanel.setLayout(new GridBagLayout());

        m_ChannelSelect = new RadioButtonChannelSelectPanel(get5DImage());
        m_WavePanel.add(m_ChannelSelect, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                             GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                             new Insets(0, 0, 0, 0), 0, 0));

        m_RoiPanel.add(m_WavePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                              new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Rereads the region from the current RoiBox without touching any displayed field.
     */
    private void _resetDefaults()
    {
        _getRegion(m_Roi);
    }

    /**
     * Requires m_ImageCanvas and an image to be set: the buffer is sized from the image width and
     * the processor's output type.
     */
    private void _initImageVariables()
    {
        DataProcessor dp = m_ImageCanvas.getActiveProcessingChain().getQuantitativeDataProcessor();
        // For example, a 2-byte output type on a 512-pixel-wide image gives a 1024-byte line
        // buffer.
        m_PixelSize = dp.getActiveDestinationDataTypeByteSize();

        m_LineBuffer = new byte[get5DImage().getImageWidth() * m_PixelSize];

        m_SrcBuffer = new ByteArray(m_LineBuffer, dp.getActiveDestinationDataType(), m_PixelSize);

        // Region values are refreshed last so that the first read uses the current RoiBox bounds.
        _resetDefaults();
    }

    /**
     * Fills m_LineBuffer with image row y, in absolute image coordinates, for the current channel,
     * z-section and time point; callers then index it by byte offset.
     */
    private void _getSourceData(int y)
    {
        m_ImageCanvas.getQuantitativeDataProcessor().getDataAtDomain(new Line5D(m_CurChannel, m_CurZSection, m_CurTimePoint, y),
                                                                      m_LineBuffer);
    }

    /**
     * Creates a fresh row header list labelled from m_YOffset with one entry per selected row;
     * each cell is kept to the table row height so labels line up with rows.
     */
    private void _setRowHeaders()
    {
        m_ListModel = new DIListModel(m_YOffset, m_RowsSelected);
        m_RowHeader = new JList(m_ListModel);
        m_RowHeader.setFixedCellWidth(50);
        m_RowHeader.setFixedCellHeight(m_DataInspectorTable.getRowHeight());
        m_RowHeader.setCellRenderer(new DefaultRowHeaderRenderer());
        m_ScrollList.setRowHeaderView(m_RowHeader);
    }

    /**
     * Pushes the filled cell and header arrays into the model in one step.
     */
    private void _setTableData()
    {
        m_TableModel.setDataVector(m_TableData, m_Headers);
    }

    /**
     * Reuses the existing list model and only relabels it for the new offset and row count.
     */
    private void _updateRowHeaders()
    {
        m_ListModel.setElements(m_YOffset, m_RowsSelected);
        m_RowHeader.setModel(m_ListModel);
        m_ScrollList.setRowHeaderView(m_RowHeader);
    }

    /**
     * Labels each visible column with its absolute image column, for example column 0 with offset
     * 247 is headed "247".
     */
    private void _setColHeaderValues()
    {
        for(int i = 0; i < m_ColsSelected; i++)
        {
            m_TableColumns[i].setHeaderValue(String.valueOf(i + m_XOffset));
            m_TableColumns[i].setWidth(35);
            m_TableColumns[i].setMinWidth(35);
        }
    }

    /**
     * Resizes the model to the selected rows and columns and caches the column objects so headers
     * can be relabelled later without rebuilding the model.
     */
    private void _setTableAndColHeaders()
    {
        /*set the table size and the column headers*/
        m_TableModel.setNumRows(m_RowsSelected);
        m_TableModel.setColumnCount(m_ColsSelected);
        m_TableColumns = new TableColumn[get5DImage().getImageWidth()];
        for(int i = 0; i < m_ColsSelected; i++)
            m_TableColumns[i] = m_TableColumnModel.getColumn(i);

        _setColHeaderValues();
    }

    /**
     * Reads image row y and folds the selected columns into the running sum, min and max. Table
     * cells are indexed by y - m_YOffset and hold the value truncated to an int.
     */
    private void _loadTableData(int y)
    {
        _getSourceData(y);
        for(int i = 0; i < m_ColsSelected; i++)
        {
            // Byte offset of image column i + m_XOffset; with 2-byte values and offset 247, column
            // 0 starts at byte 494.
            int pos = (i + m_XOffset) * m_PixelSize;
            float pixel = m_SrcBuffer.getPixelValue(pos);

            m_Sum += pixel;
            if(pixel < m_Min)
                m_Min = pixel;
            if(pixel > m_Max)
                m_Max = pixel;
            if(m_ShowData)
                m_TableData[y - m_YOffset][i] = String.valueOf((int)pixel);
        }
    }

    /**
     * Header strings go into m_Headers, which _setTableData hands to the model with the cells.
     */
    private void _setColHeaders()
    {
        for(int i = 0; i < m_ColsSelected; i++)
            m_Headers[i] = String.valueOf(i + m_XOffset);
    }

    /**
     * Sample standard deviation in a second pass: each row is read again and the squared
     * deviations from m_Mean are summed in double. It must run after the mean is set.
     */
    private void calcSD()
    {
        double sum = 0.0;
        m_SD = 0;

        // An empty region leaves SD at 0 without reading any rows.
        if(m_RowsSelected * m_ColsSelected < 1)
            return;

        for(int y = 0; y < m_RowsSelected; y++)
        {
            _getSourceData(y + m_YOffset);

            for(int x = 0; x < m_ColsSelected; x++)
            {
                int pos = (x + m_XOffset) * m_PixelSize;
                float temp = m_SrcBuffer.getPixelValue(pos) - m_Mean;

                sum += (double)(temp * temp);
            }
        }

        // Divides by n - 1, so a single pixel keeps SD 0; for example 4 values with squared
        // deviations summing to 12 give sqrt(12 / 3) = 2.
        if(m_RowsSelected * m_ColsSelected > 1)
            m_SD = (float)Math.sqrt(sum/(double)(m_RowsSelected*m_ColsSelected - 1));
    }

    /**
     * Recomputes every statistic for the current region, filling table cells as well when the
     * table is shown. Min and max start at opposite extremes so the first value sets both.
     */
    private void _updateCellsInTable()
    {
        m_Min = Float.MAX_VALUE;
        m_Max = -Float.MAX_VALUE;
		m_Sum = 0.0f;

        if(m_ShowData)
            _setColHeaders();

        for(int y = 0; y < m_RowsSelected; y++)
            _loadTableData(y + m_YOffset);

        if(m_ShowData)
            _setTableData();

        // The mean is the sum over the pixel count, for example 4000 over a 20 by 20 region gives
        // 10; an empty region gives a mean of 0.
        if(m_RowsSelected * m_ColsSelected > 0)
            m_Mean = m_Sum/(m_RowsSelected * m_ColsSelected);
        else
            m_Mean = 0;
        calcSD();
        _setStatsFields();
    }

    /**
     * Refreshes from the image's current z-section and time point. A full update reallocates the
     * table arrays and rebuilds columns and row headers for a new size; a partial one only
     * relabels them for a moved region of the same size.
     */
    private void updateTableData(boolean full)
    {
        m_Image = get5DImage();
        m_CurZSection = m_Image.getCurrentZSection();
        m_CurTimePoint = m_Image.getCurrentTimePoint();

        if(full)
        {
            if(m_ShowData)
            {
                // Arrays follow the RoiBox size so that every cell index y - m_YOffset and i stays
                // within them.
                m_TableData = new Object[m_Roi.getHeight()][m_Roi.getWidth()];
                m_Headers = new Object[m_Roi.getWidth()];
                _setTableAndColHeaders();
                _setRowHeaders();
            }
            _updateCellsInTable();
        }
        else
        {
            if(m_ShowData)
            {
                _setColHeaderValues();
                _updateRowHeaders();
            }
            _updateCellsInTable();
        }
    }

    /**
     * Column model is fetched once here and used by _setTableAndColHeaders to pick out the resized
     * columns.
     */
    private void _initDataInspectionTable()
    {
        m_TableColumnModel = m_DataInspectorTable.getColumnModel();
        updateTableData(true);
    }

    /**
     * Creates the table model, table and scroll pane once; the pane is only placed in the
     * container when table display is already on.
     */
    private void _addDataInspectionTable()
    {
        m_TableModel = new UneditableTableModel();

                // set up data vectors with arbitrary numbers that aren't used.
                // need to be bigger or equal to the bounds of the data field
        String[] nullheader = new String[100];
        String[][] nulldata = new String[1][100];

        // Placeholder data gives the model an initial shape; real sizes are set later by
        // _setTableAndColHeaders.
        m_TableModel.setDataVector(nulldata, nullheader);
        m_DataInspectorTable = new JTable(m_TableModel);
        // Auto-resize is off so every column keeps its fixed 35-pixel width and the horizontal
        // scroll bar is used instead.
        m_DataInspectorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        m_DataInspectorTable.setRowSelectionAllowed(true);
        m_DataInspectorTable.setColumnSelectionAllowed(true);
        m_DataInspectorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        m_ScrollList = new JScrollPane(m_DataInspectorTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        m_ScrollList.setPreferredSize(new Dimension(500, 500));
        if(m_ShowData)
            m_Container.add(m_ScrollList, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                                                                 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                 new Insets(0, 5, 5, 5), 0, 0));
    }

    /**
     * Adds every listener only when an image is present, since the ROI and image listeners attach
     * to objects taken from it.
     */
    protected void addEventHandlers()
    {
        if(get5DImage() != null)
        {
            _addUIHandlers();
            _addROIBoxHandlers();
            _addImageListeners();
            _addChannelListener();
        }
    }

    /**
     * Marks the tool hidden so later events skip recomputation, closes an open stats file, and
     * refreshes the canvas so the overlay is no longer drawn.
     */
    protected void performClosingWindowActions()
    {
        m_Displayed = false;

        if(m_CaptureStatsOn)
            _closeStatsFile();

        if(m_ImageCanvas != null)
        	m_ImageCanvas.refresh(false);

    }

    /**
     * Detaches the image, ROI and mouse listeners added by addEventHandlers; the ROI must be
     * non-null here.
     */
    public void removeEventHandlers()
    {
        if(get5DImage() != null)
            get5DImage().removeImageListener(m_ImageListener);

        m_Roi.removeRoiBoxListener(m_ROIBoxListener);
        m_EventSource.removeImageMouseMotionListener(m_MMAdapter);
        m_EventSource.removeImageMouseListener(m_MouseAdapter);
    }

    private void _addImageListeners()
    {
        get5DImage().addImageListener(m_ImageListener);
    }

    /**
     * Derives the region from the box's inclusive bounds and caps the count fields so the region
     * cannot run past the image edge. For min 247 and max 266 on a 512-wide image, 20 columns are
     * selected and at most 512 - 247 = 265 are allowed.
     */
    private void _getRegion(RoiBox r)
    {
        int maxX = r.getMaxX();
        int maxY = r.getMaxY();
        m_XOffset = r.getMinX();
        m_YOffset = r.getMinY();

        m_RowsSelected = maxY - m_YOffset + 1; 
        m_ColsSelected = maxX - m_XOffset + 1;

        m_ColsSelectedField.setMax((short)(get5DImage().getImageWidth() - m_XOffset));
        m_RowsSelectedField.setMax((short)(get5DImage().getImageHeight() - m_YOffset));
    }

    /**
     * Every change to the box rereads the region; when the dialog is shown it updates the text
     * fields and recomputes, with a full rebuild only for event ID 1.
     */
    private void _addROIBoxHandlers()
    {
        m_Roi.addRoiBoxListener(m_ROIBoxListener = new ROIBoxListener()
        {
            public void ROIBoxChanged(ROIBoxEvent e)
            {
                RoiBox r = e.getRoiBox();
                // Event ID 1 causes a full table rebuild; any other ID reuses the current table
                // size and only recomputes values.
                boolean full = (e.getID() == 1);
                _getRegion(r);
                if(m_Displayed)
                {
                    _setRegionFields();
                    updateTableData(full);
                }
            }
        });

    }

    /**
     * Builds the channel and image listeners once in the constructor, so the same instances can be
     * removed again later.
     */
    private void _initListeners()
    {
        //add handler for channelSelect
        m_ChannelListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                RadioButtonChannelSelectPanel panel = (RadioButtonChannelSelectPanel)ae.getSource();
                m_CurChannel = panel.getSelected();
                // Partial update is enough because a channel change keeps the region size;
                // listeners are then told so the overlay shows that channel's captured boxes.
                updateTableData(false);
                notifyToolChanged(TID_DATAINSPECTOR_CHANGE, TNAME_DATAINSPECTOR_CHANGE);
            }
        };

        m_ImageListener = new ImageListener()
        {
            public void imageChanged(ImageEvent e)
            {
                // Plane and intensity changes refresh the values in place; closing the image
                // detaches it through set5DImage(null).
                switch(e.getID())
                {
                    case ImageEvent.IE_Z_SECTION_CHANGE:
                    case ImageEvent.IE_TIME_POINT_CHANGE:
                    case ImageEvent.IE_FILE_CHANNEL_MIN_MAX_MEAN_CHANGE:
                        updateTableData(false);
                        break;
                    case ImageEvent.IE_OBJECT_CLOSED:
                        set5DImage(null);
                        break;
                }
            }
        };
    }

    private void _addChannelListener()
    {
        m_ChannelSelect.addActionListener(m_ChannelListener);
    }

    /**
     * The count fields resize the box by moving its bottom-right corner; the box's change event,
     * not this handler, recomputes the data.
     */
    private void _addUIHandlers()
    {
        m_ColsSelectedField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ShortTextFieldControl t = (ShortTextFieldControl)e.getSource();
                m_ColsSelected = t.getValue();
                // Keeps the top-left fixed: with offset 247 and 30 columns, the new right edge is
                // 247 + 30 - 1 = 276.
                m_Roi.setBottomRight(m_XOffset + m_ColsSelected - 1, m_YOffset + m_RowsSelected - 1);
                notifyToolChanged(TID_DATAINSPECTOR_CHANGE, TNAME_DATAINSPECTOR_CHANGE);
            }
        });

        m_RowsSelectedField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ShortTextFieldControl t = (ShortTextFieldControl)e.getSource();
                m_RowsSelected = t.getValue();
                m_Roi.setBottomRight(m_XOffset + m_ColsSelected - 1, m_YOffset + m_RowsSelected - 1);
                notifyToolChanged(TID_DATAINSPECTOR_CHANGE, TNAME_DATAINSPECTOR_CHANGE);
            }
        });

        // A press inside the box starts a move; a press outside first re-centres the box on the
        // press point, keeping its size within the image, and then also starts a move.
        m_EventSource.addImageMouseListener(m_MouseAdapter = new ImageMouseListener()
        {
            public void mouseClicked(ImageMouseEvent e){}
            public void mouseEntered(ImageMouseEvent e){}
            public void mouseExited(ImageMouseEvent e){}

            public void mousePressed(ImageMouseEvent e)
            {
                int x = e.getConstrainedImageX();
                int y = e.getConstrainedImageY();
                // The upper bounds allow one pixel past the maximum, so a press on the far edge of
                // the box still counts as inside.
                if(x >= m_Roi.getMinX() && x <= m_Roi.getMaxX() + 1 &&
                   y >= m_Roi.getMinY() && y <= m_Roi.getMaxY() + 1)
                {
                    m_MovingRoiBox = true;
                }

                if(!m_MovingRoiBox)
                {
                    m_Roi.setCenterKeepSize(e.getConstrainedImageX(), e.getConstrainedImageY(), get5DImage().getImageWidth(), get5DImage().getImageHeight());

                    m_MovingRoiBox = true;
                    m_EventSource.refresh(false);
                }
            }

            public void mouseReleased(ImageMouseEvent e)
            {
                if(m_MovingRoiBox)
                {
                    // On release the bounds are copied from the box's shape at the current time
                    // point and z-section, with one added to each maximum, to update the cursor
                    // hit area.
                    Shape2D orthoShape = m_Roi.get3DShapeAtTimepoint(get5DImage().getCurrentTimePoint()).get2DShapeAtZSection(get5DImage().getCurrentZSection());
                    m_RoiX1 = orthoShape.getMinX();
                    m_RoiY1 = orthoShape.getMinY();
                    m_RoiX2 = orthoShape.getMaxX() + 1;
                    m_RoiY2 = orthoShape.getMaxY() + 1;
                }

                m_EventSource.refresh(false);
                m_MovingRoiBox = false;
            }

        });

        // Shows the move cursor over the last settled box bounds and the crosshair elsewhere;
        // while dragging, the box follows the pointer but keeps its size.
        m_EventSource.addImageMouseMotionListener(m_MMAdapter = new ImageMouseMotionListener()
        {
            public void mouseMoved(ImageMouseEvent e)
            {
                int x = e.getConstrainedImageX();
                int y = e.getConstrainedImageY();
                boolean in = false;

                // Bounds are inclusive on all four sides.
                if(x >= m_RoiX1 && x <= m_RoiX2 && y >= m_RoiY1 && y <= m_RoiY2)
                    in = true;

                if(in)
                    m_EventSource.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                else
                    m_EventSource.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }

            public void mouseDragged(ImageMouseEvent e)
            {
                if(m_MovingRoiBox)
                {
                    m_Roi.setCenterKeepSize(e.getConstrainedImageX(), e.getConstrainedImageY(), get5DImage().getImageWidth(), get5DImage().getImageHeight());

                    m_EventSource.refresh(false);
                }
            }
        });

    }

    /**
     * Paints the live region in orange for the given plane, then the current channel's captured
     * regions in cyan with a dashed stroke. Nothing is drawn when no image is set or the dialog is
     * hidden.
     */
    public void drawOverlay(Graphics2D g2d,
                            Rectangle destRect,
                            Rectangle imageRect,
                            Rectangle updateRect,
                            double scale,
                            int zSection,
                            int timePoint)
    {
        FiveDImage image = get5DImage();
        
        if((updateRect != null) && (image != null) && m_Displayed)
        {
            //Get the individual plane
            Shape2D orthoShape = m_Roi.get3DShapeAtTimepoint(timePoint).get2DShapeAtZSection(zSection);
            m_Roi.paintRoiBox(g2d, imageRect.x, imageRect.y, imageRect.width, imageRect.height, scale, Color.orange, new BasicStroke(2.0f), orthoShape, false);

            //draw saved regions
            int count = m_RoiBoxesSaved[m_CurChannel].size();
            for(int i = 0; i < count; i++)
            {
                RoiBox r = (RoiBox)m_RoiBoxesSaved[m_CurChannel].elementAt(i);
                // A captured box is pinned to a single plane, so it is drawn only on the z-section
                // and time point where it was captured.
                if(r.getMinZ() == zSection && r.getMinTime() == timePoint)
                {
                    orthoShape = r.get3DShapeAtTimepoint(timePoint).get2DShapeAtZSection(zSection);
                    r.paintRoiBox(g2d, imageRect.x, imageRect.y, imageRect.width, imageRect.height, scale, Color.cyan, new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 15.0f, new float[]{2.0f, 4.0f}, 0.0F), orthoShape, false);
                }
            }

        }
    }

    /**
     * Writes one stats row from the cached statistics, then keeps a copy of the box pinned to the
     * current z-section and time point so it can be redrawn on that plane.
     */
    private void _CaptureStats()
    {
        RoiBox rs = new RoiBox(m_Roi);

        FiveDImage image = get5DImage();
        rs.setMinTime(image.getCurrentTimePoint());
        rs.setMaxTime(image.getCurrentTimePoint());
        rs.setMinZ(image.getCurrentZSection());
        rs.setMaxZ(image.getCurrentZSection());

        _saveStatsRecord();
        m_RoiBoxesSaved[m_CurChannel].addElement(rs);

        notifyToolChanged(TID_DATAINSPECTOR_CHANGE, TNAME_DATAINSPECTOR_CHANGE);
    }

    /**
     * A C key press captures a record only while a stats file is open; the method returns false in
     * every case.
     */
    public boolean handleKeyStroke(KeyStroke keyStroke)
    {
        boolean handled = false;

        if(keyStroke.getKeyCode() == KeyEvent.VK_C)
            if(m_CaptureStatsOn)
                _CaptureStats();

        return handled;
    }

    /**
     * Writes the image file name, the current date and time, a blank line, the column titles and
     * another blank line, each ended with CR LF.
     */
    private void _genStatsFileHeader()
    {
        char[] cr_lf = new char[2];
        cr_lf[0] = '\r';
        cr_lf[1] = '\n';

        try
        {
            m_BW.write("File:" + get5DImage().getFullFilename() + String.valueOf(cr_lf));
            SimpleDateFormat df = new SimpleDateFormat("MMMMM dd yyyy 'at' hh:mm:ss aaa");
            String dateTime = df.format(new Date());
            m_BW.write("Date:" + dateTime + String.valueOf(cr_lf));
            m_BW.write(cr_lf, 0, 2);
            // Column order here must match the field order appended in _generateStatsRecord.
            m_BW.write("wave,x,y,z,t,width,height,#points,min,max,mean,total,SD" + String.valueOf(cr_lf));
            m_BW.write(cr_lf, 0, 2);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Appends one record followed by CR LF; a write error is ignored and the capture still goes
     * ahead.
     */
    private void _saveStatsRecord()
    {
        char[] cr_lf = new char[2];
        cr_lf[0] = '\r';
        cr_lf[1] = '\n';

        try
        {
            m_BW.write(_generateStatsRecord());
            m_BW.write(cr_lf, 0, 2);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Builds one comma-separated row in header order: channel label, box centre, plane, size,
     * pixel count and the cached statistics.
     */
    private String _generateStatsRecord()
    {
        int xDist;
        int yDist;
        StringBuffer sb = new StringBuffer();
        // add wave
        sb.append(get5DImage().getChannelLabel(m_ChannelSelect.getSelected()));
        sb.append(",");

        // The centre uses integer division, for example min 247 and max 266 give 247 + 19 / 2 =
        // 256.
        xDist = (m_Roi.getMaxX() - m_Roi.getMinX()) / 2;
        sb.append(m_Roi.getMinX() + xDist);
        sb.append(",");
        yDist = (m_Roi.getMaxY() - m_Roi.getMinY()) / 2;
        sb.append(m_Roi.getMinY() + yDist);
        sb.append(",");
        sb.append(get5DImage().getCurrentZSection());
        sb.append(",");
        sb.append(get5DImage().getCurrentTimePoint());
        sb.append(",");
        sb.append(m_Roi.getWidth());
        sb.append(",");
        sb.append(m_Roi.getHeight());
        sb.append(",");
        // Pixel count is the full box area, which matches the region whose statistics were
        // computed.
        sb.append(m_Roi.getHeight() * m_Roi.getWidth());
        sb.append(",");
        sb.append(m_Min);
        sb.append(",");
        sb.append(m_Max);
        sb.append(",");
        sb.append(m_Mean);
        sb.append(",");
        sb.append(m_Sum);
        sb.append(",");
        sb.append(m_SD);

        return sb.toString();
    }

    /**
     * Asks for a CSV file for the region values, starting from the last export directory, and
     * writes it only when the dialog was approved and a file chosen.
     */
    private void _saveData()
    {
        FileChooser fc = new FileChooser();

        try
        {
            String tp = getToolProperty(m_DataInspectorPath);
            if(tp != null)
                fc.setCurrentDirectory(new File(tp));
        }
        catch(Exception e)
        {
        }

        fc.setFileFilter(new CSVFilter());

        int returnVal = fc.showSaveDialog(null);
        File singleFileSelected = fc.getSelectedFile();

        if( (singleFileSelected != null) && (returnVal == JFileChooser.APPROVE_OPTION) )
            _writeCSVFile(singleFileSelected);
    }

    /**
     * Writes the file name and date lines, then a header row of absolute column numbers, then one
     * line per region row starting with its absolute row number. Rows are re-read from the image,
     * so the export needs no visible table.
     */
    private void _writeCSVFile(File saveFile)
    {
        String csvFileName = null;
        char[] cr_lf = new char[2];
        cr_lf[0] = '\r';
        cr_lf[1] = '\n';

        try
        {
            csvFileName = saveFile.getAbsolutePath();
            // Appends ".csv" only when that string is absent, so "data" becomes "data.csv".
            if(csvFileName.lastIndexOf(".csv") == -1)
                csvFileName += ".csv";
            // Stores the chosen file's parent directory, not the full path, as the next start
            // directory.
            setToolProperty(m_DataInspectorPath, saveFile.getParent());
            saveToolProperties();
            BufferedWriter writeBuff = new BufferedWriter(new FileWriter(csvFileName));
            writeBuff.write("File:" + get5DImage().getFullFilename() + String.valueOf(cr_lf));
            SimpleDateFormat df = new SimpleDateFormat("MMMMM dd yyyy 'at' hh:mm:ss aaa");
            String dateTime = df.format(new Date());
            writeBuff.write("Date:" + dateTime + String.valueOf(cr_lf));
            // Leaves the first header cell blank to sit above the column of row numbers.
            writeBuff.write(" ,");

            for(int x = 0; x < m_ColsSelected; x++)
            {
                writeBuff.write(Integer.toString(x + m_XOffset));
                if(x < m_ColsSelected - 1)
                    writeBuff.write(",");
            }
            writeBuff.write(cr_lf, 0, 2);

            for(int y = 0; y < m_RowsSelected; y++)
            {
                writeBuff.write(Integer.toString(y + m_YOffset) + " ,");
                _getSourceData(y + m_YOffset);
                for(int x = 0; x < m_ColsSelected; x++)
                {
                    int pos = (x + m_XOffset) * m_PixelSize;
                    // Values are written in full float form, unlike the table, which truncates
                    // them to integers.
                    writeBuff.write(Float.toString(m_SrcBuffer.getPixelValue(pos)));
                    if(x < m_ColsSelected - 1)
                        writeBuff.write(",");
                }
                writeBuff.write(cr_lf, 0, 2);
            }
            writeBuff.close();
        }
        catch(Exception e)
        {
            // Any failure, from opening the file to writing a row, is reported once and the export
            // stops at that point.
            Debug.warn("Failed to save file", e);
        }
    }
}
