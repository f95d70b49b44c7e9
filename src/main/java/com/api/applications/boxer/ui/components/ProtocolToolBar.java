/*
 * Builds the main window's non-floating toolbar from shared button instances held by
 * BoxerToolBarData, choosing its content from the layout option stored in the application
 * configuration. Only the two DEMOTE layouts add buttons: file buttons, then focus and microscope
 * buttons, then hardware buttons that appear only when the application or scanner reports the
 * matching capability. DEMOTE_2 also adds run controls at the far end. Any other layout leaves the
 * bar empty but styled.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;

import javax.swing.Box;
import javax.swing.JToolBar;

public class ProtocolToolBar extends JToolBar
{
    private BoxerToolBarData m_Data = null;

    public ProtocolToolBar(final BoxerAppWindow appWindow)
    {
        m_Data = BoxerToolBarData.getInstance();
        _buildToolBar();
    }

    private void _buildToolBar()
    {
        int option = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getLayoutOption();
        // The stored integer is used as an ordinal into LayoutOption, so a value outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException while the toolbar is being
        // built.
        BoxerToolBarData.LayoutOption layoutOption = BoxerToolBarData.LayoutOption.values()[option];
        setFloatable(false);
        setRollover(true);
        setBorder(GuiUtil.emptyBorder);
        if (layoutOption == BoxerToolBarData.LayoutOption.DEMOTE_1 ||
            layoutOption == BoxerToolBarData.LayoutOption.DEMOTE_2)
        {
            _addSpace(4);
            this.add(m_Data.m_NewButton);
            this.add(m_Data.m_OpenButton);
            this.add(m_Data.m_SaveButton);
            this.add(m_Data.m_EjectButton);

            _addSpace(50);
            this.add(m_Data.m_FocusFinderButton);
            if (BaseApplication.getInstance().hasLaserAF()) {
                this.add(m_Data.m_LaserAutoFocusButton);
            }
            this.add(m_Data.m_SoftFocusButton);
            this.add(m_Data.m_MicroscopeModeButton);

            _addSpace(50);
            if (BaseApplication.isBoxer()) {
                this.add(m_Data.m_LampButton);
            }
            if (ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable()) {
                this.add(m_Data.m_LiquidHandlingButton);
            }
            if (BaseApplication.getInstance().mayHaveGasFlowControl() ||
                    BaseApplication.getInstance().hasPlateHeater()) {
                this.add(m_Data.m_EnvironmentalControlButton);
            }
            if (layoutOption == BoxerToolBarData.LayoutOption.DEMOTE_2) {
                // The glue takes all spare width in the toolbar's horizontal box layout, which
                // pushes the run buttons that follow to the right edge.
                this.add(Box.createHorizontalGlue());
                _addRunButtons();
            }
        }
    }

    private void _addRunButtons()
    {
        this.add(m_Data.m_PreviewScanButton);
        _addSpace(5);
        this.add(m_Data.m_ContinuousAcquisitionButton);
        _addSpace(5);
        this.add(m_Data.m_RunProtocolButton);
        _addSpace(5);
        this.add(m_Data.m_StopButton);
    }

    /**
     * Adds a fixed-width invisible strut, measured in pixels, to separate one button group from
     * the next.
     */
    private void _addSpace(final int spaceBetweenComponents)
    {
        this.add(Box.createHorizontalStrut(spaceBetweenComponents));
    }
}
