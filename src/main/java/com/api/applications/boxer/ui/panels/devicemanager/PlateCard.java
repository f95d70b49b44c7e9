/*
 * Shows the properties of one configured plate as a read-only, two-column table of label and value
 * text. The constructor builds a PlateTableModel, which looks the plate up by the card's name in
 * PlateConfig.getPlates() and formats thirteen rows once. The table is then wrapped in a
 * fixed-size scroll pane placed in the card's center. The card listens to its own model, but the
 * model's only change event fires inside the model's constructor, before any listener is attached,
 * and tableChanged and commit save nothing.
 */
package com.api.applications.boxer.ui.panels.devicemanager;

import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.framework.util.Debug;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Plate information card
 * 
 */
public class PlateCard extends DeviceCard implements TableModelListener
{
    private static final long serialVersionUID = 1L;
    private final JTable m_PlateTable;
    private final PlateTableModel m_TableModel;
    private JTextField m_Field;
    /**
     * False while the constructor runs, set true as its last step.
     */
    private boolean m_NotifyOtherGuy = false;
    

    public PlateCard(BoxerAppWindow mainWindow, IDeviceManagerUI parentUI, String name) 
    {
        super(mainWindow, parentUI, name);
        
        // Build the plate table
        m_TableModel = new PlateTableModel(name);
        m_PlateTable = new JTable(m_TableModel);
        m_PlateTable.setColumnSelectionAllowed(false);
        m_PlateTable.setRowSelectionAllowed(true);
        // Whole rows are selected one at a time; cells are never edited, since isCellEditable
        // returns false for all of them.
        m_PlateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Attached after the model is built, so the fireTableDataChanged call in the model's
        // constructor never reaches this card.
        m_TableModel.addTableModelListener(this);

        // Put the plate information in a scrollable view.
        JScrollPane scrollPane = new JScrollPane(m_PlateTable, 
                                                 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Giving preferred, minimum and maximum the same DEFAULT_DIMENSION keeps the scroll pane
        // one fixed size whatever the layout offers; wider or longer content is reached through
        // the always-shown scroll bars.
        scrollPane.setPreferredSize(DEFAULT_DIMENSION);
        scrollPane.setMinimumSize(DEFAULT_DIMENSION);
        scrollPane.setMaximumSize(DEFAULT_DIMENSION);
        add(scrollPane, BorderLayout.CENTER);
        
        m_NotifyOtherGuy = true;
    }

    /**
     * Reads the value at the event's first row and column from its source model; the value is not
     * used further.
     */
    public void tableChanged(TableModelEvent event) 
    {
        int row = event.getFirstRow();
        int column = event.getColumn();
        TableModel model = (TableModel)event.getSource();
        Object data = model.getValueAt(row, column);
        ;
    }

    /**
     * Nothing is saved, as the table cannot be edited.
     */
    public void commit() 
    {
        ;
    }

    /**
     * Read-only model over a Vector of String pairs, one per row, with column 0 holding the
     * property label and column 1 its formatted value.
     */
    private class PlateTableModel extends AbstractTableModel 
    {
        private final String[ ] m_ColumnNames = { "Property", "Value" };
        /**
         * Must equal the number of rows the constructor adds, thirteen, because getRowCount
         * returns it and getValueAt indexes the Vector directly; adding a row without raising this
         * hides it, removing one makes elementAt throw.
         */
        private final int m_Rows = 13;
        private final int m_Cols = 2;
        private final Vector data;
        private HashMap<String, Plate> plates;

        public PlateTableModel(String name) 
        {
            // The field is still null when the constructor runs, so the configured plates are
            // fetched for each model built; a failure is only logged.
            if (plates == null)
            {
                try
                {
                    plates = PlateConfig.getPlates();
                }
                catch(Exception dummy)
                {
                    Debug.debug("Creating the plate card, failed to get the configured plates.");
                }
            }
            // The card's name is the key into the plate map.
            Plate plate = plates.get(name);
            
            data = new Vector();

            String[] name_row = {plate.getLabel(), plate.getName()};
            data.add(name_row);
            
            // Well count is rows times columns followed by the grid, e.g. 8 rows and 12 columns
            // give "96 (8 x 12)".
            String[ ] wellcount_row = { plate.getRowsLabel(), String.valueOf(plate.getRows()*plate.getColumns()) + " (" + plate.getRows() + " x " + plate.getColumns() + ")"};
            data.add(wellcount_row);

            // Decimal places vary by row: %.2f for millimetre heights (14.35 shows "14.35 mm"),
            // %.0f for micrometre and volume values, %.1f for well width and height.
            String[ ] plateheight_row = { plate.getPlateHeightLabel(), String.format("%.2f mm", plate.getPlateHeight_mm())};
            data.add(plateheight_row);

            String[ ] bottomthickness_row = { plate.getBottomThicknessLabel(), String.format("%.0f %s", plate.getBottomThickness_um(), "\u00b5m")};
            data.add(bottomthickness_row);
            
            String[ ] substratematerial_row = { "Substrate", plate.getSubstrateMaterial()};
            data.add(substratematerial_row);
            
            String[ ] bttmztheight_row = { plate.getBottomHeightLabel(), String.format("%.2f mm", plate.getBottomHeight_mm())};
            data.add(bttmztheight_row);
            
            String[ ] bttmztvar_row = { plate.getBottomHeightVariabilityLabel(), String.format("%.2f %s", plate.getBottomHeightVariability_um(), "\u00b5m")};
            data.add(bttmztvar_row);
            

            String[ ] wellvolume_row = { plate.getWellVolumeLabel(), String.format("%.0f %s", plate.getWellVolume_ul(), "\u00b5l")};
            data.add(wellvolume_row);
            
            String[ ] wellshape_row = { plate.getWellParametersShapeLabel(), plate.getWellParametersShape()};
            data.add(wellshape_row);
            
            String[ ] wellwidth_row = { plate.getWellParametersWidthLabel(), String.format("%.1f mm", plate.getWellParametersWidth_MM())};
            data.add(wellwidth_row);
            
            String[ ] wellheight_row = { plate.getWellParametersHeightLabel(), String.format("%.1f mm", plate.getWellParametersHeight_MM())};
            data.add(wellheight_row);

            // Offset and spacing rows hold horizontal then vertical in one cell, e.g. 14.38 and
            // 11.24 give "14.38, 11.24 mm".
            String[ ] topleftcentoff_row = { plate.getTopLeftWellCenterOffsetLabel(), String.format("%.2f, %.2f mm", plate.getTopLeftWellCenterOffsetHorizontal_MM(), plate.getTopLeftWellCenterOffsetVertical_MM())};
            data.add(topleftcentoff_row);
            
            String[ ] wellspacing_row = { plate.getWellSpacingLabel(), String.format("%.2f, %.2f mm", plate.getWellSpacingHorizontal_MM(), plate.getWellSpacingVertical_MM())};
            data.add(wellspacing_row);
            
            // Fired before the JTable exists or the card registers, so no listener receives it.
            fireTableDataChanged();
        }

        public int getColumnCount() 
        {
            return m_Cols;
        }

        public int getRowCount() 
        {
            return m_Rows;
        }

        public String getColumnName(int col) 
        {
            // Gives null for every column, so no column title is supplied to the header.
            return null; 
        }

        public String getValueAt(int row, int col) 
        {
            // Casts the stored row back to String[] and picks index 0 for the label or 1 for the
            // value.
            return ((String[]) data.elementAt(row))[col];
        }

        public Class<?> getColumnClass(int col) 
        {
            return String.class;
        }

        public boolean isCellEditable(int row, int col) 
        {
            // No cell can be edited, so the table itself never produces edit events for
            // tableChanged.
            return false;
        }
    }
}
