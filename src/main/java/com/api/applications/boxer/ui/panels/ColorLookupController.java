/*
 * Handles the lookup table card: listeners on the table's enabled checkbox editor and color map
 * editor push edits into the image canvas, the 5D image's channel enabled states and the setup
 * model's cached per-channel color maps. Checking a channel leaves at most that one channel
 * enabled and applies its color map; unchecking is reverted, so one row stays checked.
 * updateFromImageCanvas sets the canvas and 5D image fields the listeners use and has the setup
 * model rebuild its lookup state, then updateTableModel refills the rows from the cached color
 * maps.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.datareview.models.ColorLookupTableModel;
import com.api.applications.boxer.ui.datareview.models.RGBColorTableModel;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.ui.components.ImageCanvas;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Fields not declared here (m_Table, m_SetupModel, m_ImageCanvas, m_5DImage) come from
 * BaseController.
 */
class ColorLookupController extends BaseController
{
    /**
     * Listeners are attached to the editors JTable returns for row 0; JTable picks an editor by
     * column or column class, not by row, so these hear edits of every row, even in an empty
     * table.
     */
    public ColorLookupController(JTable colorLookupTable, ColorDisplayScalingModel setupModel)
    {
        super(colorLookupTable, setupModel);

        // handle checkbox change
        m_Table.getCellEditor(0, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX).addCellEditorListener
        (
            new CellEditorListener()
            {
                public void editingStopped(ChangeEvent e)
                {
                    // The checkbox editor's value is the new Boolean checked state.
                    boolean enabled = (Boolean)((CellEditor)e.getSource()).getCellEditorValue();
                    // The selected row stands for the edited channel, which relies on the table's
                    // single row selection.
                    int index = m_Table.getSelectedRow();

                    if (index >= 0)
                    {
                        // limit to 1 image channel at a time
                        if (enabled)
                        {
                            // update check state in 5D data model
                            m_ImageCanvas.setImageReady(false);
                            // Every entry of the array returned by getChannelEnabledArray is
                            // cleared, then only the clicked channel is set, and the array is
                            // handed back to the 5D image.
                            boolean[] enabledStates = m_5DImage.getChannelEnabledArray();
                            for (int i = 0; i < enabledStates.length; i++)
                                enabledStates[i] = false;
                            // The chosen channel is enabled only if its file maximum is not NaN; a
                            // NaN maximum leaves every channel disabled.
                            enabledStates[index] = true &
                                !Float.isNaN(m_ImageCanvas.get5DImage().getFileChannelMaxValue(index));
                            m_5DImage.setChannelsEnabled(enabledStates);
                            // Records the chosen channel in the setup model so lookup mode can
                            // restore it.
                            m_SetupModel.setLUTCachedEnabledChannel(index);

                            // select model
                            ColorMapModel colorMapModel = ((ColorLookupTableModel)m_Table.getModel())
                                .getColorMapModelAtRow(index);

                            if (index >= 0)
                                colorMapModel = ColorMapManager.getSharedInstance().getColorMap(
                                    colorMapModel.getName(), m_5DImage.getChannelLabel(index));

                            // The map resolved by name and channel label is applied to the canvas
                            // and cached for that channel only when the lookup finds one.
                            if (colorMapModel != null)
                            {
                                // update color map
                                m_ImageCanvas.setColormap(colorMapModel.getColorMap());
                                (m_SetupModel.getLUTCachedColorMaps())[index] = colorMapModel;
                            }

                            // set ready here so we only do single refresh
                            m_ImageCanvas.setImageReady(true);

                            // update ui from model
                            int numChannels = m_5DImage.getNumChannels();
                            // Writes every channel's final state back to the checkbox column, so
                            // the table also shows the NaN case as unchecked.
                            for (int i = 0; i < numChannels; i++)
                            {
                                m_Table.getModel().setValueAt(new Boolean(enabledStates[i]), i, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
                            }
                        }

                        // always enable
                        else
                        {
                            // Unchecking is undone by writing true back, so the only way to change
                            // channels is to check a different one.
                            m_Table.getModel().setValueAt(new Boolean(true), index, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
                        }
                    }
                }

                public void editingCanceled(ChangeEvent e)
                {
                }
            }
        );

        // handle color map change
        m_Table.getCellEditor(0, ColorLookupTableModel.COLOR_MAP_COLUMN_INDEX).addCellEditorListener
        (
            new CellEditorListener()
            {
                public void editingStopped(ChangeEvent e)
                {
                    // The combo editor's value is the chosen ColorMapModel.
                    ColorMapModel colorMapModel =
                        (ColorMapModel)((CellEditor)e.getSource()).getCellEditorValue();
                    int index = m_Table.getSelectedRow();

                    // Resolves the chosen map again through ColorMapManager by name and the
                    // channel's label.
                    if (index >= 0)
                        colorMapModel = ColorMapManager.getSharedInstance().getColorMap(
                            colorMapModel.getName(), m_5DImage.getChannelLabel(index));

                    // The cache for the row is always updated when a map is found, whether or not
                    // the channel is enabled.
                    if (index >= 0 && colorMapModel != null)
                    {
                        (m_SetupModel.getLUTCachedColorMaps())[index] = colorMapModel;

                        // Only an enabled channel's map is sent to the canvas and redrawn; for a
                        // disabled channel the choice stays cached until it is checked.
                        if (m_5DImage.isChannelEnabled(index))
                        {
                            // pass color map to image canvas
                            int[] colorMap = colorMapModel.getColorMap();
                            m_ImageCanvas.setColormap(colorMap);
                            m_ImageCanvas.refresh(false);
                        }
                    }
                }

                public void editingCanceled(ChangeEvent e)
                {
                }
            }
        );
    }

    //
    // BaseController Overrides
    //

    // update controller
    public void updateFromImageCanvas(ImageCanvas ic, boolean resetColors)
    {
        // Canvas may be null, in which case the 5D image and setup model are left unchanged and
        // only the table is refreshed.
        m_ImageCanvas = ic;

        // Set up lookup table in setup model
        if (m_ImageCanvas != null)
        {
            // Sets the 5D image the checkbox and color map listeners read and write.
            m_5DImage = m_ImageCanvas.get5DImage();

            // configure setup model
            m_SetupModel.updateColorLookupFromImageCanvas(resetColors);
        }

        // update table model
        updateTableModel(m_ImageCanvas);
    }

    // update table model
    public void updateTableModel(ImageCanvas ic)
    {
        ((ColorLookupTableModel)m_Table.getModel()).updateFromImageCanvas(ic,
            m_SetupModel.getLUTCachedColorMaps());
    }

    //
    // Access
    //
    public void setCachedColorMapModel(int row, ColorMapModel model)
    {
        (m_SetupModel.getLUTCachedColorMaps())[row] = model;
    }
}
