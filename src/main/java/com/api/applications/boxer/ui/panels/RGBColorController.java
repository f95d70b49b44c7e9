package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.datareview.models.ColorImageWavelengthColorMapSetupCachedState;
import com.api.applications.boxer.ui.datareview.models.RGBColorTableModel;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Pushes edits of the RGB channel table into the setup model: the enable cell switches a channel
 * on or off, a colour cell gives the channel that primary colour. Each primary belongs to one
 * channel at most, so a channel taking a primary takes it from the channel that had it.
 */
class RGBColorController extends BaseController {
    public RGBColorController(JTable a_Table, ColorDisplayScalingModel a_Model) {
        super(a_Table, a_Model);

        // enable
        m_Table.getCellEditor(0, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent a_Event) {
                boolean l_Enable = (Boolean) ((CellEditor) (a_Event.getSource())).getCellEditorValue();
                // The edit is applied to the selected row, not to a row taken from the event.
                int l_Row = m_Table.getSelectedRow();
                // A negative row means nothing is selected, so the edit is dropped.
                if (l_Row >= 0 && _cachedState(l_Row) != null) {
                    // Only the flag changes; the channel keeps its colour.
                    _cachedState(l_Row).setEnabled(l_Enable);
                    m_SetupModel.refresh();
                }
            }

            @Override
            public void editingCanceled(ChangeEvent a_Event) {
            }
        });

        // colors
        _addColorListener(RGBColorTableModel.RED_COLOR_COLUMN_INDEX, Color.red);
        _addColorListener(RGBColorTableModel.GREEN_COLOR_COLUMN_INDEX, Color.green);
        _addColorListener(RGBColorTableModel.BLUE_COLOR_COLUMN_INDEX, Color.blue);
    }

    private ColorImageWavelengthColorMapSetupCachedState _cachedState(int a_Row) {
        ColorImageWavelengthColorMapSetupCachedState[] l_States = m_SetupModel.getRGBCachedState();
        // A missing state array or a row beyond it gives null, which the listeners treat as
        // nothing to do.
        return (l_States != null && a_Row < l_States.length) ? l_States[a_Row] : null;
    }

    /**
     * An edit of the column's colour cell gives the selected channel the column's primary and
     * enables it; the channel that had the primary is switched off.
     */
    private void _addColorListener(final int a_Column, final Color a_Primary) {
        // Looked up at row 0: JTable returns the column's editor or its class default, the same
        // for every row, so one listener serves the whole column.
        m_Table.getCellEditor(0, a_Column).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent a_Event) {
                int l_Row = m_Table.getSelectedRow();
                ColorImageWavelengthColorMapSetupCachedState[] l_States = m_SetupModel.getRGBCachedState();
                if (l_Row < 0 || l_States == null || l_Row >= l_States.length || l_States[l_Row] == null) {
                    return;
                }
                // The primary is freed before it is given: e.g. if row 1 is enabled in red and row
                // 0 picks red, row 1 becomes white and off.
                for (int i = 0; i < l_States.length; i++) {
                    // Disabled channels keep the primary as their colour; only enabled holders are
                    // cleared.
                    if (i != l_Row && l_States[i] != null && l_States[i].getEnabled() && a_Primary.equals(l_States[i].getColor())) {
                        l_States[i].setEnabled(false);
                        l_States[i].setColor(Color.white);
                    }
                }
                l_States[l_Row].setColor(a_Primary);
                // The picked channel is switched on even if it was off, so the primary is shown.
                l_States[l_Row].setEnabled(true);
                // One refresh after all states change, so no display shows two enabled channels in
                // the same primary.
                m_SetupModel.refresh();
            }

            @Override
            public void editingCanceled(ChangeEvent a_Event) {
            }
        });
    }

    //
    // updates
    //

    @Override
    public void updateFromImageCanvas(ImageCanvas a_ImageCanvas, boolean a_Refresh) {
        m_ImageCanvas = a_ImageCanvas;
        // A null canvas skips the image and setup model update but still resets the table.
        if (m_ImageCanvas != null) {
            m_5DImage = m_ImageCanvas.get5DImage();
            m_SetupModel.updateRGBFromImageCanvas(a_Refresh);
        }
        updateTableModel(a_ImageCanvas);
    }

    @Override
    public void updateTableModel(ImageCanvas a_ImageCanvas) {
        ((RGBColorTableModel) m_Table.getModel()).updateFromImageCanvas(a_ImageCanvas);
    }
}
