/*
 * Holds the table, canvas, image and setup model that a channel-table controller shares with its
 * subclass, and applies a channel's enabled-checkbox change to the image's enabled-channel array.
 * Subclasses set m_5DImage and m_ImageCanvas through updateFromImageCanvas, so that must run
 * before changeEnabledChannels is called.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.datareview.models.RGBColorTableModel;
import com.api.image.FiveDImage;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.ui.components.ImageCanvas;

import javax.swing.JTable;

abstract class BaseController {
    protected JTable m_Table;
    protected ImageCanvas m_ImageCanvas;
    protected FiveDImage m_5DImage;
    protected ColorDisplayScalingModel m_SetupModel;

    public BaseController(JTable a_Table, ColorDisplayScalingModel a_Model) {
        m_Table = a_Table;
        m_SetupModel = a_Model;
    }

    public void setSetupModel(ColorDisplayScalingModel a_Model) {
        m_SetupModel = a_Model;
    }

    /**
     * Returns true only when a new enabled array was written to the image, meaning the caller
     * should refresh. A negative row means no selection and changes nothing. Example: with five
     * channels enabled, enabling row 6 first unchecks the first enabled channel, then enables row
     * 6.
     */
    protected boolean changeEnabledChannels(int a_Row, boolean a_Enabled) {
        if (a_Row < 0) return false;

        boolean l_Refresh = false;
        boolean[] l_Enabled = m_5DImage.getChannelEnabledArray();
        int l_NumEnabled = m_5DImage.getNumEnabledChannels();

        // if disabling the last enabled channel, re-enable it again.
        if (l_NumEnabled < 2 && !a_Enabled) {
            // Puts the checkbox back in the table instead of writing to the image, so at least one
            // channel stays enabled.
            m_Table.getModel().setValueAt(new Boolean(true), a_Row, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);

            // if at the max number, disable one first
        } else {
            if (a_Enabled && l_NumEnabled == 5) {
                int l_RowToDisable = m_5DImage.getFirstEnabledChannel();
                m_Table.getModel().setValueAt(new Boolean(false), l_RowToDisable, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
                l_Enabled[l_RowToDisable] = false;
            }

            // A channel whose file maximum is NaN stays disabled even when asked to enable.
            l_Enabled[a_Row] = a_Enabled & !Float.isNaN(m_5DImage.getFileChannelMaxValue(a_Row));

            m_5DImage.setChannelsEnabled(l_Enabled);
            l_Refresh = true;
        }

        return l_Refresh;
    }


    //
    // updates
    //

    public abstract void updateFromImageCanvas(ImageCanvas a_ImageCanvas, boolean a_Refresh);

    public abstract void updateTableModel(ImageCanvas a_ImageCanvas);
}
