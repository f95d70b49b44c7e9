/*
 * Builds a panel where the user picks one of three color display modes for an image canvas (RGB,
 * blended colors or a color lookup table), with one table per mode stacked as cards. The radio
 * buttons only write the mode into the shared ColorDisplayScalingModel; once setModel has
 * registered this panel as a listener, the model's REFRESH_PROPERTY event selects the matching
 * button, shows the card and has that mode's controller reload from the canvas. The three tables
 * and controllers all share the one model, so setModel rebinds them together before refreshing.
 * Outside listeners hear of changes through MODEL_CHANGED_PROPERTY, and release frees the lookup
 * table's renderer and editor.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.datareview.models.BlendedColorTableModel;
import com.api.applications.boxer.ui.datareview.models.ColorLookupTableModel;
import com.api.applications.boxer.ui.datareview.models.RGBColorTableModel;
import com.api.framework.table.ColorSwatchCellRenderer;
import com.api.iwl.util.GuiUtil;
import com.api.tools.color.ColorMapComboBox;
import com.api.tools.color.ColorMapComboBoxCellEditor;
import com.api.tools.color.ColorMapComboBoxTableCellRenderer;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

// <code>ColorImageWavelengthColorMapSetupPanel</code> is a component that provides blended or
// rgb colors or lookup table controller.
public class ColorImageWavelengthColorMapSetupPanel extends JPanel implements PropertyChangeListener
{
    // property constants
    public static final String MODEL_CHANGED_PROPERTY =
        "ColorImageWavelengthColorMapSetup.mode_changed";

    /**
     * Card keys for m_Cards; the strings passed to CardLayout.show in propertyChange must match
     * these.
     */
    protected static final String RGB_COLOR_PANEL_NAME = "RGBColorPanel";
    protected static final String BLENDED_COLOR_PANEL_NAME = "BlendedColorPanel";
    protected static final String LOOKUP_TABLE_PANEL_NAME = "LookupTablePanel";

    // Control layout constants
    protected static final int TABLE_CELL_HEIGHT = 22;
    /**
     * Each width is set as preferred, minimum and maximum width of its column, so those columns
     * keep a fixed pixel width and columns given no width share the remaining space.
     */
    protected static final int CHECKBOX_CELL_WIDTH = 30;
    protected static final int RGB_COLOR_CELL_WIDTH = 30;
    protected static final int RGB_TEXT_CELL_WIDTH = 40;

    /**
     * Width of the color map combo box column in the lookup table.
     */
    protected static final int VISUAL_CELL_WIDTH = 180;

    // ui
    private JRadioButton m_RGBRadioButton;
    /**
     * Members of one ButtonGroup, so selecting one in propertyChange clears the other two.
     */
    private JRadioButton m_BlendedColorRadioButton;
    private JRadioButton m_LookupTableRadioButton;
    /**
     * CardLayout.show is called on this only in the REFRESH_PROPERTY branch of propertyChange, so
     * the visible card follows model refreshes rather than button clicks.
     */
    private CardLayout m_CardLayout;
    private JPanel m_Cards; //a panel that uses CardLayout

    // table
    private JTable m_BlendedColorTable;
    /**
     * Created in the _create...Panel methods; setModel swaps in the new model's table models.
     */
    private JTable m_ColorLookupTableTable;
    private JTable m_RGBColorTable;

    // internal
    private final Window m_ParentWindow;
    /**
     * Kept as fields because release must free them; both are assigned inline in
     * _createColorLookupTablePanel.
     */
    protected ColorMapComboBoxTableCellRenderer m_ColorMapRenderer;
    protected ColorMapComboBoxCellEditor m_ColorMapEditor;

    // model
    protected ColorDisplayScalingModel m_Model = new ColorDisplayScalingModel("Empty", true);

    /**
     * Each controller is created with its table in the matching _create...Panel method and bound
     * to the default model; setModel rebinds all three.
     */
    protected BlendedColorController m_BlendedColorController;
    protected RGBColorController m_RGBColorController;
    protected ColorLookupController m_ColorLookupTableController;



    // Constructor
    public ColorImageWavelengthColorMapSetupPanel(Window parentWindow)
    {
        // Stored before _init because _createBlendedColorPanel passes it to that table's color
        // swatch editor.
        m_ParentWindow = parentWindow;
        _init();
    }

    // sets up ui
    private void _init()
    {
        // panel setup
        setEnabled(true);
        setFocusable(true);

        // A BorderLayout lets the radio button strip sit NORTH and the card panel fill CENTER.
        setBorder(GuiUtil.etchedBorder);
        setLayout(new BorderLayout());

        // top panel
        Dimension topPanelSize = new Dimension(-1, 40);
        // The -1 width leaves the width to BorderLayout, which stretches a NORTH component across
        // the panel and uses only its 40 px preferred height.
        JPanel topPanel = new JPanel();
        topPanel.setPreferredSize(topPanelSize);
        topPanel.setLayout(new GridBagLayout());

        ButtonGroup buttonGroup = new ButtonGroup();

        // RGB
        m_RGBRadioButton = new JRadioButton("RGB");
        // All three buttons start disabled and are enabled only when the model fires
        // UI_ENABLED_STATE_PROPERTY with true, through _setUIEnabledState.
        m_RGBRadioButton.setEnabled(false);
        m_RGBRadioButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only updates the model's mode; the button state and visible card are synced
                    // when the model reports back through propertyChange.
                    setMode(ColorDisplayScalingModel.MODE.RGB_MODE);
                }
            }
        );
        buttonGroup.add(m_RGBRadioButton);
        // Cells 0, 1 and 2 of one row with equal weights; only the left insets (30, 25, 10) vary,
        // to space the buttons.
        topPanel.add(
            m_RGBRadioButton,
            new GridBagConstraints(
                //gridX, gridY, gridwidth, gridheight, weightX, weightY
                0, 0, 1, 1, 1.0, 1.0,

                //anchor, fill
                GridBagConstraints.WEST, GridBagConstraints.NONE,

                //Insets, ipadX, ipadY
                new Insets(2, 30, 2, 0), 0 ,0));

        // Blended Colors
        m_BlendedColorRadioButton = new JRadioButton("Blended Colors");
        m_BlendedColorRadioButton.setEnabled(false);
        m_BlendedColorRadioButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setMode(ColorDisplayScalingModel.MODE.BLENDED_MODE);
                }
            }
        );

        buttonGroup.add(m_BlendedColorRadioButton);
        topPanel.add(
            m_BlendedColorRadioButton,
            new GridBagConstraints(
                //gridX, gridY, gridwidth, gridheight, weightX, weightY
                1, 0, 1, 1, 1.0, 1.0,

                //anchor, fill
                GridBagConstraints.WEST, GridBagConstraints.NONE,

                //Insets, ipadX, ipadY
                new Insets(2, 25, 2, 0), 0 ,0));


        // Lookup Table
        m_LookupTableRadioButton = new JRadioButton("Lookup Table");
        m_LookupTableRadioButton.setEnabled(false);
        m_LookupTableRadioButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setMode(ColorDisplayScalingModel.MODE.LUT_MODE);
                }
            }
        );

        buttonGroup.add(m_LookupTableRadioButton);
        topPanel.add(
            m_LookupTableRadioButton,
            new GridBagConstraints(
                //gridX, gridY, gridwidth, gridheight, weightX, weightY
                2, 0, 1, 1, 1.0, 1.0,

                //anchor, fill
                GridBagConstraints.WEST, GridBagConstraints.NONE,

                //Insets, ipadX, ipadY
                new Insets(2, 10, 2, 10), 0 ,0));

        // add to main panel
        add(topPanel, BorderLayout.NORTH);

        // default to blended colors
        m_CardLayout = new CardLayout();
        // Cards are added RGB, blended, lookup table; CardLayout initially shows the first one
        // added until show picks another.
        m_Cards = new JPanel();
        m_Cards.setLayout(m_CardLayout);

        // RGB
        JPanel rgbColorPanel = _createRGBColorPanel();
        m_Cards.add(RGB_COLOR_PANEL_NAME, rgbColorPanel);

        // blended colors
        JPanel blandedPanel = _createBlendedColorPanel();
        m_Cards.add(BLENDED_COLOR_PANEL_NAME, blandedPanel);

        // lookup table
        JPanel lookupTablePanel = _createColorLookupTablePanel();
        m_Cards.add(LOOKUP_TABLE_PANEL_NAME, lookupTablePanel);

        add(m_Cards, BorderLayout.CENTER);
        // This only records the mode in the default model, to which the panel is not yet a
        // listener, so no card switch happens here.
        setMode(ColorDisplayScalingModel.MODE.BLENDED_MODE);
    }

    // set the model
    public void setModel(ColorDisplayScalingModel model)
    {
        // Detaches from the previous model so its events stop reaching this panel.
        if (m_Model != null)
            m_Model.removePropertyChangeListener(this);

        m_Model = model;
        // The new model must not be null, since addPropertyChangeListener is called on it
        // directly.
        m_Model.addPropertyChangeListener(this);

        // update controllers
        m_BlendedColorController.setSetupModel(m_Model);
        // Controllers are rebound before the table models are swapped, so both point at the same
        // new model.
        m_RGBColorController.setSetupModel(m_Model);
        m_ColorLookupTableController.setSetupModel(m_Model);

        // set table models
        m_BlendedColorTable.setModel(m_Model.getBlendedColorTableModel());
        m_RGBColorTable.setModel(m_Model.getRGBColorTableModel());
        m_ColorLookupTableTable.setModel(m_Model.getColorLookupTableModel());

        // Reapplies the incoming model's own mode now that this panel listens to it, so any event
        // the model fires reaches propertyChange.
        setMode(model.getMode());

        // after setting table models
        m_Model.refresh();
    }

    // get display mode
    public ColorDisplayScalingModel.MODE getMode()
    {
        // Reads from the model, so after setModel it reports the new model's mode.
        return m_Model.getMode();
    }

    // set display mode
    public void setMode(ColorDisplayScalingModel.MODE newMode)
    {
        // No card switch happens here; the model must fire REFRESH_PROPERTY for propertyChange to
        // sync the button and card.
        m_Model.setMode(newMode);
    }

    // set flag to reset colors
    public void setResetColors(boolean reset)
    {
        m_Model.setResetColors(reset);
    }

    // set the image canvas
    public void setImageCanvas(ImageCanvas ic)
    {
        m_Model.setImageCanvas(ic);
    }

    //
    // PropertyChangeListener implementation
    //
    public void propertyChange(PropertyChangeEvent e)
    {
        // handle change to enabled state
        if (e.getPropertyName().equals(ColorDisplayScalingModel.UI_ENABLED_STATE_PROPERTY))
            _setUIEnabledState((Boolean)e.getNewValue());

        // updated changed color map...
        else if (e.getPropertyName().equals(ColorDisplayScalingModel.COLOR_MAP_CHANGED_PROPERTY))
        {
            // unless changed was done programmatically by changing image channel enabled state
            boolean doUpdate = true;
            // The event's new value is the lookup table row whose color map changed.
            int row = (Integer)e.getNewValue();

            // check to be sure we have a valid change
            ColorMapModel newColorMapModel = m_Model.getColorLookupTableModel()
                .getColorMapModelAtRow(row);
            // A null model for that row skips the comparison and falls through to a full table
            // reload.
            if (newColorMapModel != null)
            {
                // compare to image canvas color map.
                ColorMapManager cmMgr = ColorMapManager.getSharedInstance();
                // Name of the color map currently on the canvas, used to tell a real user choice
                // from one the canvas already shows.
                String cmName = cmMgr.getImageCanvasColorMapName(m_Model.getImageCanvas(), false);
                // Matching names mean the canvas already shows this map; e.g. row map "A" and
                // canvas map "A" leave the cache and table untouched.
                if (newColorMapModel.getName().compareTo(cmName) == 0)
                {
                    doUpdate = false;
                }
                else
                {
                    // update cached color map
                    ColorMapModel colorMapModelFromName = cmMgr.getColorMap(cmName);
                    // The cache entry for the row is set to the canvas's current map, looked up by
                    // name, and then the table is rebuilt from the cache below.
                    m_ColorLookupTableController.setCachedColorMapModel(row,
                        colorMapModelFromName);
                }
            }

            // update table if necessary
            if (doUpdate)
                m_ColorLookupTableController.updateTableModel(m_Model.getImageCanvas());
        }

        else if (e.getPropertyName().equals(ColorDisplayScalingModel.REFRESH_PROPERTY))
        {
            // The refresh event carries the model itself as its new value, and the mode is read
            // from it.
            ColorDisplayScalingModel.MODE newMode = ((ColorDisplayScalingModel)e.getNewValue()).getMode();
            switch (newMode)
            {
                // Every case runs the same order: select the radio button, show the card, reload
                // the controller from the canvas with the mode's reset flag, then clear that flag
                // so the reset applies only to this one refresh.
                case RGB_MODE:
                {
                    // set selected state radio button
                    if (!m_RGBRadioButton.isSelected())
                        m_RGBRadioButton.setSelected(true);

                    // raise panel
                    m_CardLayout.show(m_Cards, RGB_COLOR_PANEL_NAME);

                    // update colors
                    m_RGBColorController.updateFromImageCanvas(m_Model.getImageCanvas(),
                        m_Model.isResetRGBColor());

                    // reset RGB colors flag
                    m_Model.setResetRGBColor(false);
                }
                break;

                case BLENDED_MODE:
                {
                    // set selected state radio button
                    if (!m_BlendedColorRadioButton.isSelected())
                        m_BlendedColorRadioButton.setSelected(true);

                    // raise panel
                    m_CardLayout.show(m_Cards, BLENDED_COLOR_PANEL_NAME);

                    // update colors
                    m_BlendedColorController.updateFromImageCanvas(m_Model.getImageCanvas(),
                        m_Model.isResetBlendedColor());

                    // reset blended colors flag
                    m_Model.setResetBlendedColor(false);
                }
                break;

                // Besides the common steps, this case sets LUT_MODE on the model again after the
                // lookup controller has reloaded.
                case LUT_MODE:
                {
                    // set selected state radio button
                    if (!m_LookupTableRadioButton.isSelected())
                        m_LookupTableRadioButton.setSelected(true);

                    // raise
                    m_CardLayout.show(m_Cards, LOOKUP_TABLE_PANEL_NAME);

                    // update colors
                    m_ColorLookupTableController.updateFromImageCanvas(m_Model.getImageCanvas(),
                        m_Model.isResetColorLookup());

                    // reset lookup table flag
                    m_Model.setResetColorLookup(false);

                    // reapply lookup table mode
                    m_Model.setMode(ColorDisplayScalingModel.MODE.LUT_MODE);
                }
                break;
            }

            // notify parent of change
            firePropertyChange(MODEL_CHANGED_PROPERTY, null, m_Model);
        }
        else if (e.getPropertyName().equals(
            ColorDisplayScalingModel.REFRESH_PROPERTY) ||
            e.getPropertyName().equals(ColorDisplayScalingModel.TABLE_CHANGED_PROPERTY))
            firePropertyChange(MODEL_CHANGED_PROPERTY, null, m_Model);
    }

    //
    // Implementation
    //

    // release resources
    public void release()
    {
        // renderer does resource cleanup
        m_ColorMapRenderer.release();

        // editor does resource cleanup
        m_ColorMapEditor.release();
    }

    // creates rgb color panel
    private JPanel _createRGBColorPanel()
    {
        // table
        m_RGBColorTable = new JTable(m_Model.getRGBColorTableModel());
        m_RGBColorTable.setRowHeight(TABLE_CELL_HEIGHT);
        // Single row selection matters because the controllers treat getSelectedRow as the row
        // being edited.
        m_RGBColorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_RGBColorTable.setRowSelectionAllowed(true);
        m_RGBColorTable.setColumnSelectionAllowed(false);

        // renders colors as swatches
        m_RGBColorTable.setDefaultRenderer(Color.class, new ColorSwatchCellRenderer());

        // edits colors as swatches
        m_RGBColorTable.setDefaultEditor(Color.class,
            new com.api.framework.table.ColorSwatchCellEditor(false));

        // column 0 is for color swatch
        TableColumn column = m_RGBColorTable.getColumnModel().getColumn(RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
        // Each fixed column is pinned to 30 px by equal preferred, minimum and maximum widths.
        column.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
        column.setMinWidth(RGB_COLOR_CELL_WIDTH);
        column.setMaxWidth(RGB_COLOR_CELL_WIDTH);

        // column 1 is for label

        // column 2 is for red luminance
        column = m_RGBColorTable.getColumnModel().getColumn(RGBColorTableModel.BLUE_COLOR_COLUMN_INDEX);
        column.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
        column.setMinWidth(RGB_COLOR_CELL_WIDTH);
        column.setMaxWidth(RGB_COLOR_CELL_WIDTH);

        // column 3 is for green luminance
        column = m_RGBColorTable.getColumnModel().getColumn(RGBColorTableModel.GREEN_COLOR_COLUMN_INDEX);
        column.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
        column.setMinWidth(RGB_COLOR_CELL_WIDTH);
        column.setMaxWidth(RGB_COLOR_CELL_WIDTH);

        // column 4 is for blue luminance
        column = m_RGBColorTable.getColumnModel().getColumn(RGBColorTableModel.RED_COLOR_COLUMN_INDEX);
        column.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
        column.setMinWidth(RGB_COLOR_CELL_WIDTH);
        column.setMaxWidth(RGB_COLOR_CELL_WIDTH);

        // Created only after the table is set up; the constructor runs this before setModel can be
        // called, so setModel always finds a controller.
        m_RGBColorController = new RGBColorController(m_RGBColorTable, m_Model);

        // layout
        SizedPanel extent = new SizedPanel(m_RGBColorTable);
        // SizedPanel caps the preferred height so the scroll pane scrolls instead of the panel
        // growing with the row count.
        extent.setLayout(new BorderLayout());
        extent.add(new JScrollPane(m_RGBColorTable), BorderLayout.CENTER);
        return extent;
    }

    // creates blended color panel
    private JPanel _createBlendedColorPanel()
    {
        // table
        m_BlendedColorTable = new JTable(m_Model.getBlendedColorTableModel());
        m_BlendedColorTable.setRowHeight(TABLE_CELL_HEIGHT);
        // Single selection, as in the RGB table, keeps getSelectedRow meaningful for
        // BlendedColorController.
        m_BlendedColorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_BlendedColorTable.setRowSelectionAllowed(true);
        m_BlendedColorTable.setColumnSelectionAllowed(false);

        // renders colors as swatches
        m_BlendedColorTable.setDefaultRenderer(Color.class, new ColorSwatchCellRenderer());

        // edits colors as swatches
        m_BlendedColorTable.setDefaultEditor(Color.class,
            new ColorSwatchCellEditor(m_ParentWindow));

        // column 0 is for color swatch
        TableColumn column = m_BlendedColorTable.getColumnModel().getColumn(RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
        // The first column is fixed at 30 px; the red, green and blue text columns below get 40
        // px.
        column.setPreferredWidth(RGB_COLOR_CELL_WIDTH);
        column.setMinWidth(RGB_COLOR_CELL_WIDTH);
        column.setMaxWidth(RGB_COLOR_CELL_WIDTH);

        // column 1 is for label

        // column 2 is for red luminance
        column = m_BlendedColorTable.getColumnModel().getColumn(BlendedColorTableModel.RED_COLUMN_INDEX);
        column.setPreferredWidth(RGB_TEXT_CELL_WIDTH);
        column.setMinWidth(RGB_TEXT_CELL_WIDTH);
        column.setMaxWidth(RGB_TEXT_CELL_WIDTH);

        // column 3 is for green luminance
        column = m_BlendedColorTable.getColumnModel().getColumn(BlendedColorTableModel.GREEN_COLUMN_INDEX);
        column.setPreferredWidth(RGB_TEXT_CELL_WIDTH);
        column.setMinWidth(RGB_TEXT_CELL_WIDTH);
        column.setMaxWidth(RGB_TEXT_CELL_WIDTH);

        // column 4 is for blue luminance
        column = m_BlendedColorTable.getColumnModel().getColumn(BlendedColorTableModel.BLUE_COLUMN_INDEX);
        column.setPreferredWidth(RGB_TEXT_CELL_WIDTH);
        column.setMinWidth(RGB_TEXT_CELL_WIDTH);
        column.setMaxWidth(RGB_TEXT_CELL_WIDTH);

        // column 5 is for checkbox
        column = m_BlendedColorTable.getColumnModel().getColumn(BlendedColorTableModel.COLOR_COLUMN_INDEX);
        // Fixed at the 30 px checkbox width.
        column.setPreferredWidth(CHECKBOX_CELL_WIDTH);
        column.setMinWidth(CHECKBOX_CELL_WIDTH);
        column.setMaxWidth(CHECKBOX_CELL_WIDTH);

        // set up controller
        m_BlendedColorController = new BlendedColorController(m_BlendedColorTable, m_Model);

        // layout
        SizedPanel extent = new SizedPanel(m_BlendedColorTable);
        // Same height-capped wrapper as the RGB panel.
        extent.setLayout(new BorderLayout());
        extent.add(new JScrollPane(m_BlendedColorTable), BorderLayout.CENTER);
        return extent;
    }


    // creates colormap panel
    private JPanel _createColorLookupTablePanel()
    {
        // table
        m_ColorLookupTableTable = new JTable(m_Model.getColorLookupTableModel());
        m_ColorLookupTableTable.setRowHeight(TABLE_CELL_HEIGHT);
        // Single selection is needed by ColorLookupController, whose editor listeners take
        // getSelectedRow as the edited channel index.
        m_ColorLookupTableTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_ColorLookupTableTable.setRowSelectionAllowed(true);
        // The renderer and editor set next are stored in fields while being assigned, so release
        // can free them later.
        m_ColorLookupTableTable.setColumnSelectionAllowed(false);

        // shows color map combobox in table cell
        m_ColorLookupTableTable.setDefaultRenderer(ColorMapComboBox.class,
            m_ColorMapRenderer = new ColorMapComboBoxTableCellRenderer());

        // edits color map combobox in table cell
        m_ColorLookupTableTable.setDefaultEditor(ColorMapComboBox.class,
            m_ColorMapEditor = new ColorMapComboBoxCellEditor());

        // column 0 is for checkbox
        TableColumn column = m_ColorLookupTableTable.getColumnModel().getColumn(RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
        // The enabled checkbox column is pinned to 30 px.
        column.setPreferredWidth(CHECKBOX_CELL_WIDTH);
        column.setMinWidth(CHECKBOX_CELL_WIDTH);
        column.setMaxWidth(CHECKBOX_CELL_WIDTH);

        // column 1 is for label

        // column 2 is for color map
        column = m_ColorLookupTableTable.getColumnModel().getColumn(ColorLookupTableModel.COLOR_MAP_COLUMN_INDEX);
        // The color map combo column is pinned to 180 px so the map preview keeps a constant size.
        column.setPreferredWidth(VISUAL_CELL_WIDTH);
        column.setMinWidth(VISUAL_CELL_WIDTH);
        column.setMaxWidth(VISUAL_CELL_WIDTH);

        // controller
        m_ColorLookupTableController = new ColorLookupController(m_ColorLookupTableTable, m_Model);

        // layout
        SizedPanel extent = new SizedPanel(m_ColorLookupTableTable);
        // Same height-capped scrolling wrapper as the other two cards.
        extent.setLayout(new BorderLayout());
        extent.add(new JScrollPane(m_ColorLookupTableTable), BorderLayout.CENTER);

        // Returned panel becomes the lookup table card in _init.
        return extent;
    }

    // set enabled state of the radio buttons
    private void _setUIEnabledState(boolean enabled)
    {
        // Only the three radio buttons change state; the tables and their editors stay as they
        // are.
        m_RGBRadioButton.setEnabled(enabled);
        m_BlendedColorRadioButton.setEnabled(enabled);
        m_LookupTableRadioButton.setEnabled(enabled);
    }


    //
    // Utility Class
    //

    // encourage panel not to grow with table data (just scroll)
    private class SizedPanel extends JPanel
    {
        /**
         * Table whose row count drives the preferred height.
         */
        JTable m_Table;

        public SizedPanel(JTable table)
        {
            m_Table = table;
        }

        /**
         * Height is 22 px per shown row plus one header row plus 50; rows are capped at 4, and a
         * null table counts as 1 row. Example: 3 rows give 22 * 4 + 50 = 138; 10 rows are capped
         * to 4, giving 160; 0 rows give 72; a null table gives 94.
         */
        public Dimension getPreferredSize()
        {
            int rows = 1;
            if (m_Table != null)
                rows = Math.min(4, m_Table.getRowCount());

            int height = TABLE_CELL_HEIGHT * (rows + 1) + 50;
            // Width is fixed at 450 whatever the table holds.
            return new Dimension(450, height);
        }
    }
}
