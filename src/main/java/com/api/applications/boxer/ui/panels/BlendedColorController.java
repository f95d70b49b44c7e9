/*
 * Links a blended-color channel table to an image canvas through cell-editor listeners. An edit to
 * a row's enabled flag, color or one RGB component is written to the setup model's cached blended
 * state, the image, or both. The canvas is then redrawn, and the row's RGB and color cells are
 * rewritten to match. The listeners are attached to the editors returned for row 0 and take the
 * edited row from the table selection. Color and RGB edits use m_5DImage and m_ImageCanvas, which
 * are set only in updateFromImageCanvas.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.datareview.models.BlendedColorTableModel;
import com.api.applications.boxer.ui.datareview.models.RGBColorTableModel;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

class BlendedColorController extends BaseController {
    public BlendedColorController(JTable a_Table, ColorDisplayScalingModel a_Model) {
        super(a_Table, a_Model);

        // enable
        m_Table.getCellEditor(0, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent a_Event) {
                boolean l_Enable = (Boolean) ((CellEditor) (a_Event.getSource())).getCellEditorValue();
                int l_Row = m_Table.getSelectedRow();
                // The selected row is -1 when nothing is selected, and indexing the cached state
                // with it would fail.
                if (l_Row >= 0) {
                    // Only the cached state changes here; the setup model's refresh carries the
                    // change on from there.
                    m_SetupModel.getBlendedCachedState()[l_Row].setEnabled(l_Enable);
                    m_SetupModel.refresh();
                }
            }

            @Override
            public void editingCanceled(ChangeEvent a_Event) {
            }
        });

        // color
        m_Table.getCellEditor(0, BlendedColorTableModel.COLOR_COLUMN_INDEX).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent a_Event) {
                Color l_Color = (Color) ((CellEditor) (a_Event.getSource())).getCellEditorValue();
                int l_Row = m_Table.getSelectedRow();
                // The chosen color goes both to the cached blended state and to the image's
                // assigned channel color.
                m_SetupModel.getBlendedCachedState()[l_Row].setColor(l_Color);
                m_5DImage.setAssignedChannelColor(l_Row, l_Color);
                m_5DImage.triggerChannelColorChange();
                m_ImageCanvas.refresh(false);

                // Rewriting the red, green and blue cells keeps the numeric columns consistent
                // with the swatch picked in the color editor.
                m_Table.getModel().setValueAt(l_Color.getRed(), l_Row, BlendedColorTableModel.RED_COLUMN_INDEX);
                m_Table.getModel().setValueAt(l_Color.getGreen(), l_Row, BlendedColorTableModel.GREEN_COLUMN_INDEX);
                m_Table.getModel().setValueAt(l_Color.getBlue(), l_Row, BlendedColorTableModel.BLUE_COLUMN_INDEX);
                m_Table.getModel().setValueAt(l_Color, l_Row, BlendedColorTableModel.COLOR_COLUMN_INDEX);
            }

            @Override
            public void editingCanceled(ChangeEvent a_Event) {
            }
        });

        // rgb
        m_Table.getCellEditor(0, BlendedColorTableModel.RED_COLUMN_INDEX).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent a_Event) {
                int l_Value = (Integer) ((CellEditor) (a_Event.getSource())).getCellEditorValue();
                // Clamps to 0..255, the range the Color constructor accepts. Example: 300 becomes
                // 255 and -4 becomes 0.
                if (l_Value < 0) {
                    l_Value = 0;
                }
                if (l_Value > 255) {
                    l_Value = 255;
                }

                int l_Row = m_Table.getSelectedRow();
                int l_Column = m_Table.getSelectedColumn();
                // Starting from the current color keeps the two components that were not edited.
                // Example: current (10,20,30) with green edited to 200 gives (10,200,30).
                Color l_Current = m_5DImage.getAssignedChannelColor(l_Row);
                int l_R, l_G, l_B;
                l_R = l_Current.getRed();
                l_G = l_Current.getGreen();
                l_B = l_Current.getBlue();
                // The selected column decides which component the edited value replaces. Any other
                // column leaves the color unchanged.
                switch (l_Column) {
                    case BlendedColorTableModel.RED_COLUMN_INDEX:
                        m_Table.getModel().setValueAt(new Integer(l_Value), l_Row, BlendedColorTableModel.RED_COLUMN_INDEX);
                        l_R = l_Value;
                        break;
                    case BlendedColorTableModel.GREEN_COLUMN_INDEX:
                        m_Table.getModel().setValueAt(new Integer(l_Value), l_Row, BlendedColorTableModel.GREEN_COLUMN_INDEX);
                        l_G = l_Value;
                        break;
                    case BlendedColorTableModel.BLUE_COLUMN_INDEX:
                        m_Table.getModel().setValueAt(new Integer(l_Value), l_Row, BlendedColorTableModel.BLUE_COLUMN_INDEX);
                        l_B = l_Value;
                        break;
                }

                Color l_Color = new Color(l_R, l_G, l_B);
                m_5DImage.setAssignedChannelColor(l_Row, l_Color);
                m_5DImage.triggerChannelColorChange();
                m_ImageCanvas.refresh(false);

                // The cells are written from the built Color so every column shows the clamped
                // values.
                m_Table.getModel().setValueAt(l_Color.getRed(), l_Row, BlendedColorTableModel.RED_COLUMN_INDEX);
                m_Table.getModel().setValueAt(l_Color.getGreen(), l_Row, BlendedColorTableModel.GREEN_COLUMN_INDEX);
                m_Table.getModel().setValueAt(l_Color.getBlue(), l_Row, BlendedColorTableModel.BLUE_COLUMN_INDEX);
                m_Table.getModel().setValueAt(l_Color, l_Row, BlendedColorTableModel.COLOR_COLUMN_INDEX);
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
        // With a null canvas the image and setup model are left untouched, but the table model is
        // still updated with null.
        m_ImageCanvas = a_ImageCanvas;
        if (m_ImageCanvas != null) {
            m_5DImage = m_ImageCanvas.get5DImage();
            // a_Refresh is passed through, so the setup model decides whether to refresh its
            // blended state.
            m_SetupModel.updateBlendedFromImageCanvas(a_Refresh);
        }
        updateTableModel(a_ImageCanvas);
    }

    /**
     * Delegates to the table model, which reads the canvas itself. The cast requires the table's
     * model to be a BlendedColorTableModel.
     */
    @Override
    public void updateTableModel(ImageCanvas a_ImageCanvas) {
        ((BlendedColorTableModel) m_Table.getModel()).updateFromImageCanvas(a_ImageCanvas);
    }
}
