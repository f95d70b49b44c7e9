/*
 * Shows the properties of one configured slide as a read-only, two-column table of label and value
 * text. The constructor builds a SlideTableModel, which looks the slide up by the card's name in
 * PlateConfig.getSlides(), reads the shared application config for a fallback bottom height, and
 * formats thirteen rows once. The table is wrapped in a fixed-size scroll pane in the card's
 * center. The card listens to its model, but the model's one change event fires before the
 * listener is attached, and tableChanged and commit save nothing.
 */
package com.api.applications.boxer.ui.panels.devicemanager;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.framework.util.Debug;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Slide card.
 * 
 */
public class SlideCard extends DeviceCard implements TableModelListener
{
    private static final long serialVersionUID = 1L;
    private final JTable m_SlideTable;
    private final SlideTableModel m_TableModel;
    /**
     * False while the constructor runs, set true as its last step.
     */
    private boolean m_NotifyOtherGuy = false;

    public SlideCard(BoxerAppWindow mainWindow, IDeviceManagerUI parentUI, String name) 
    {
        super(mainWindow, parentUI, name);
        
        // Building the model formats every row at once from the slide named by the card's name, so
        // that slide must be configured.
        m_TableModel = new SlideTableModel(name);
        m_SlideTable = new JTable(m_TableModel);
        m_SlideTable.setColumnSelectionAllowed(false);
        m_SlideTable.setRowSelectionAllowed(true);
        // Whole rows, one at a time; cells stay read-only through isCellEditable.
        m_SlideTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registered after the model's constructor has already fired its data-changed event, so
        // that event never reaches this card.
        m_TableModel.addTableModelListener(this);

        // Put the slide information in a scrollable view.
        JScrollPane scrollPane = new JScrollPane(m_SlideTable, 
                                                 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Equal preferred, minimum and maximum sizes pin the scroll pane to DEFAULT_DIMENSION;
        // content beyond it is reached through the always-shown scroll bars.
        scrollPane.setPreferredSize(DEFAULT_DIMENSION);
        scrollPane.setMinimumSize(DEFAULT_DIMENSION);
        scrollPane.setMaximumSize(DEFAULT_DIMENSION);
        add(scrollPane, BorderLayout.CENTER);      
        
        m_NotifyOtherGuy = true;
    }

    /**
     * Reads the value at the event's first row and column from the source model; the value is not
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

    private void _notifyPlateTypeChanged() 
    {    
    }

    /**
     * Read-only model over a Vector of String pairs: column 0 is the property label, column 1 its
     * formatted value.
     */
    private class SlideTableModel extends AbstractTableModel 
    {
        private final String[ ] m_ColumnNames = { "Property", "Value" };
        /**
         * Must equal the thirteen rows the constructor adds; getRowCount returns this and
         * getValueAt indexes the Vector directly, so an extra row would be hidden and a missing
         * one makes elementAt throw.
         */
        private final int m_Rows = 13;
        private final int m_Cols = 2;
        private final Vector data;
        private HashMap<String, Slide> slides;

        public SlideTableModel(String name) 
        {
            // Always null at this point, so the slides are fetched for each model built; a failure
            // is only logged.
            if (slides == null)
            {
                try
                {
                    slides = PlateConfig.getSlides();
                }
                catch(Exception dummy)
                {
                    Debug.debug("Creating the slide card, failed to get the model");
                }
            }
            // The card's name is the key into the slide map.
            Slide slide = slides.get(name);
            
            data = new Vector();
            // Taken from the shared config engine before any row is built; only the bottom height
            // row reads it.
            BoxerApplicationConfigInfo boxerAppConfigInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
            
            String[] name_row = {slide.getLabel(), slide.getName()};
            data.add(name_row);
            
            String[] slidethickness_row = {slide.getSlideThicknessLabel(), String.format("%.0f %s", slide.getSlideThickness_um(), "\u00b5m")};
            data.add(slidethickness_row);
            
            String[] substratematerial_row = {"Substrate", slide.getSubstrateMaterial()};
            data.add(substratematerial_row);
            
            String[] coverslipthickness_row = {slide.getCoverSlipThicknessLabel(), String.format("%.0f %s", slide.getCoverSlipThickness_um(), "\u00b5m")};
            data.add(coverslipthickness_row);
            
            String[] coverslipposition_row = {slide.getCoverSlipPositionLabel(), slide.getCoverSlipPosition()};
            data.add(coverslipposition_row);
            
            // A null label falls back to "Bottom height". A bottom height of -1 means the slide
            // has no value of its own, and the application config's slide holder bottom height,
            // divided by 1000, is shown in mm instead.
            String[] bottomheight_row = {slide.getBottomHeightLabel()!=null?slide.getBottomHeightLabel():"Bottom height", slide.getBottomHeight_mm()!=-1?String.format("%.2f mm", slide.getBottomHeight_mm()):String.format("%.2f mm", (boxerAppConfigInfo.getSlideHolderBottomHeight()/1000))};
            data.add(bottomheight_row);
            
            // Same -1 rule for variability, but its fallback is a fixed "0.00 µm" rather than a
            // config value; a null label becomes "Bottom height variability".
            String[] bottomheightvar_row = {slide.getBottomHeightVariabilityLabel()!=null?slide.getBottomHeightVariabilityLabel():"Bottom height variability", slide.getBottomHeightVariability_um()!=-1?String.format("%.2f %s", slide.getBottomHeightVariability_um(), "\u00b5m"):String.format("%.2f %s", 0.0, "\u00b5m")};
            data.add(bottomheightvar_row);

            // Well count comes after the height rows here, unlike on the plate card; e.g. 2 rows
            // and 4 columns give "8 (2 x 4)".
            String[] wellcount_row = {slide.getRowsLabel(), String.valueOf(slide.getRows()*slide.getColumns()) + " (" + slide.getRows() + " x " + slide.getColumns() + ")"};
            data.add(wellcount_row);
            
            String[] wellshape_row = {slide.getWellParametersShapeLabel(), slide.getWellParametersShape()};
            data.add(wellshape_row);
            
            String[] wellwidth_row = {slide.getWellParametersWidthLabel(), String.format("%.1f mm", slide.getWellParametersWidth_MM())};
            data.add(wellwidth_row);
            
            String[] wellheight_row = {slide.getWellParametersHeightLabel(), String.format("%.1f mm", slide.getWellParametersHeight_MM())};
            data.add(wellheight_row);          
            
            // Horizontal then vertical in one cell, e.g. 10.50 and 7.25 give "10.50, 7.25 mm".
            String[] topleftcentoff_row = { slide.getTopLeftWellCenterOffsetLabel(), String.format("%.2f, %.2f mm", slide.getTopLeftWellCenterOffsetHorizontal_MM(), slide.getTopLeftWellCenterOffsetVertical_MM())};
            data.add(topleftcentoff_row);
            
            String[] wellspacing_row = { slide.getWellSpacingLabel(), String.format("%.2f, %.2f mm", slide.getWellSpacingHorizontal_MM(), slide.getWellSpacingVertical_MM())};
            data.add(wellspacing_row);
            
            // Fire the data changed event so the UI is refreshed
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
            // No cell is editable, so the table itself never sends edit events to tableChanged.
            return false;
        }
    }
}
