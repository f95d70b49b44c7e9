/*
 * Builds the main toolbar from the shared BoxerToolBarData buttons and picks the arrangement by
 * the layout option in the application config. Each layout method adds buttons left to right in
 * call order. Struts give fixed gaps, glue pushes groups apart, and hardware and application
 * checks leave out optional buttons. updateUI refreshes the focus finder icon whenever the look
 * and feel is reapplied.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JToolBar;

public class BoxerToolBar
    extends JToolBar
{
    private BoxerToolBarData m_Data = null;
    
    public BoxerToolBar(final BoxerAppWindow parent)
    {
    	m_Data  = BoxerToolBarData.getInstance();
        _buildToolBar();
    }
    
    public void updateUI()
    {
    	// JToolBar's constructor calls updateUI before this constructor's body runs, so m_Data is
    	// still null on that first call; the check avoids a NullPointerException.
    	if (m_Data != null)
    	{
    		if (m_Data.m_FocusFinderButton != null)
    		{
    			m_Data.m_FocusFinderButton.setIcon(IUIResources.filterIcon(BoxerToolData.s_FocusFinderIcon, "IUISwapFilter"));
    		}
    	}
    	super.updateUI();
    }
    
    private void _buildToolBar()
    {
        int layoutOption = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getLayoutOption();
        // The stored integer is used as an ordinal into LayoutOption, so it must lie from 0 to the
        // constant count minus one, or ArrayIndexOutOfBoundsException is thrown.
        BoxerToolBarData.LayoutOption toolBarLayout = BoxerToolBarData.LayoutOption.values()[layoutOption];
        
        setFloatable(false);
        setRollover(true);
        setBorder(GuiUtil.emptyBorder); // else borders abound!
        
        // CLASSIC and BUTTONS_ORIG_POS share one arrangement; a constant without a case leaves the
        // toolbar empty.
        switch (toolBarLayout) 
        {
        	case CLASSIC :
        	case BUTTONS_ORIG_POS :
        		_layoutClassic();
        		break;
        	case RUN_BUTTONS_RIGHT :
        		_layoutRunButtonsRight();
        		break;
        	case MODE_BUTTONS_RIGHT :
        		_layoutModeButtonsRight();
        		break;
	        case BETTER_GROUPING :
	        	_layoutBetterGrouping();
	        	break;
	        case DEMOTE_1 :
	        	_layoutDemote1();
	        	break;
	        case DEMOTE_2 :
	        	_layoutDemote2();
	        	break;
	        default:;
        }
    }
    
    /**
     * Only the acquisition and run groups appear, and the glue pushes the run buttons to the right
     * edge.
     */
    private void _layoutDemote1()
    {
        //Acquisition Modes
        _addAcquisitionButtons();        
        add(Box.createHorizontalGlue());
        
        //Run Buttons
        _addRunButtons();
    }
    
    /**
     * Drops the file, focus and run buttons; after the glue, the optional hardware buttons and the
     * two mode buttons sit at the right edge.
     */
    private void _layoutDemote2()
    {
        //Acquisition Modes
        _addAcquisitionButtons();
        add(Box.createHorizontalGlue());
        
        if (BaseApplication.isBoxer())
        {
            add(m_Data.m_LampButton);
        }
        
        if (ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable())
        {
            add(m_Data.m_LiquidHandlingButton);
        }

        if (BaseApplication.getInstance().mayHaveGasFlowControl() ||
            BaseApplication.getInstance().hasPlateHeater())
        {
            add(m_Data.m_EnvironmentalControlButton);
        }

        //Mode buttons        
        add(m_Data.m_MicroscopeModeButton);
        add(m_Data.m_ServiceModeButton);        
    }
    
    /**
     * Two glues split the leftover width equally, so the run buttons float midway between the mode
     * buttons and the acquisition buttons at the right edge.
     */
    private void _layoutBetterGrouping()
    {
        _addSpace(4);
        add(m_Data.m_NewButton);
        add(m_Data.m_OpenButton);
        add(m_Data.m_SaveButton);
        add(m_Data.m_EjectButton);
        
        _addSpace(50);
        add(m_Data.m_FocusFinderButton);
        if (BaseApplication.getInstance().hasLaserAF())
        {
            add(m_Data.m_LaserAutoFocusButton);
        }
        add(m_Data.m_SoftFocusButton);

        // The optional buttons follow the same tests in every layout: the lamp only for Boxer,
        // liquid handling when the scanner reports that equipment available, and environmental
        // control when gas flow control may exist or a plate heater is present.
        if (BaseApplication.isBoxer())
        {
            add(m_Data.m_LampButton);
        }
        
        if (ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable())
        {
            add(m_Data.m_LiquidHandlingButton);
        }

        if (BaseApplication.getInstance().mayHaveGasFlowControl() ||
            BaseApplication.getInstance().hasPlateHeater())
        {
            add(m_Data.m_EnvironmentalControlButton);
        }
        
        _addSpace(50);
        add(m_Data.m_MicroscopeModeButton);
        add(m_Data.m_ServiceModeButton);        
        add(Box.createHorizontalGlue());
        
        _addRunButtons();
        add(Box.createHorizontalGlue());
        
        _addAcquisitionButtons();
    }
    
    /**
     * Classic order, except the hardware and focus buttons come before the run buttons, which the
     * glue sends to the right edge.
     */
    private void _layoutRunButtonsRight()
    {
        _addSpace(4);
        add(m_Data.m_NewButton);
        add(m_Data.m_OpenButton);
        add(m_Data.m_SaveButton);
        _addAcquisitionButtons();
        _addSpace(5);
        add(m_Data.m_MicroscopeModeButton);
        add(m_Data.m_ServiceModeButton);
        add(m_Data.m_EjectButton);
        _addSpaceWithSeparator(8);
        
        if (BaseApplication.isBoxer())
        {
            add(m_Data.m_LampButton);
        }

        if (ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable())
        {
            add(m_Data.m_LiquidHandlingButton);
        }
        if (BaseApplication.getInstance().mayHaveGasFlowControl() ||
            BaseApplication.getInstance().hasPlateHeater())
        {
            add(m_Data.m_EnvironmentalControlButton);
        }

        add(m_Data.m_FocusFinderButton);
        if (BaseApplication.getInstance().hasLaserAF())
        {
            add(m_Data.m_LaserAutoFocusButton);
        }
        add(m_Data.m_SoftFocusButton);

        add(Box.createHorizontalGlue());
        
        _addRunButtons();
    }
    
    /**
     * Mode and eject buttons sit beside the file buttons, the run buttons follow the separator,
     * and the acquisition buttons end at the right with a 5-pixel margin.
     */
    private void _layoutModeButtonsRight()
    {
        _addSpace(4);
        add(m_Data.m_NewButton);
        add(m_Data.m_OpenButton);
        add(m_Data.m_SaveButton);
        add(m_Data.m_MicroscopeModeButton);
        add(m_Data.m_ServiceModeButton);
        add(m_Data.m_EjectButton);
        _addSpaceWithSeparator(8);
        _addRunButtons();
        
        if (BaseApplication.isBoxer())
        {
            add(m_Data.m_LampButton);
        }

        if (ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable())
        {
            add(m_Data.m_LiquidHandlingButton);
        }
        if (BaseApplication.getInstance().mayHaveGasFlowControl() ||
            BaseApplication.getInstance().hasPlateHeater())
        {
            add(m_Data.m_EnvironmentalControlButton);
        }
        add(m_Data.m_FocusFinderButton);
        if (BaseApplication.getInstance().hasLaserAF())
        {
            add(m_Data.m_LaserAutoFocusButton);
        }
        add(m_Data.m_SoftFocusButton);

        add(Box.createHorizontalGlue());
        
        _addAcquisitionButtons();
        _addSpace(5);
    }
    
    /**
     * No glue is added, so everything packs to the left and any spare width stays empty at the
     * right.
     */
    private void _layoutClassic()
    {
        _addSpace(4);
        add(m_Data.m_NewButton);
        add(m_Data.m_OpenButton);
        add(m_Data.m_SaveButton);
        _addAcquisitionButtons();
        _addSpace(5);
        add(m_Data.m_MicroscopeModeButton);
        add(m_Data.m_ServiceModeButton);
        add(m_Data.m_EjectButton);
        _addSpaceWithSeparator(8);
        _addRunButtons();

        if (BaseApplication.isBoxer())
        {
            add(m_Data.m_LampButton);
        }

        if (ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable())
        {
            add(m_Data.m_LiquidHandlingButton);
        }

        if (BaseApplication.getInstance().mayHaveGasFlowControl() ||
            BaseApplication.getInstance().hasPlateHeater())
        {
            add(m_Data.m_EnvironmentalControlButton);
        }

        add(m_Data.m_FocusFinderButton);
         
        if (BaseApplication.getInstance().hasLaserAF())
        {
            add(m_Data.m_LaserAutoFocusButton);
        }
        add(m_Data.m_SoftFocusButton);
    }
    
    /**
     * Three 5-pixel struts separate the four run buttons, so the group is their widths plus 15
     * pixels.
     */
    private void _addRunButtons()
    {
        add(m_Data.m_PreviewScanButton);
        _addSpace(5);
        add(m_Data.m_ContinuousAcquisitionButton);
        _addSpace(5);
        add(m_Data.m_RunProtocolButton);
        _addSpace(5);
        add(m_Data.m_StopButton);
    }
    
    private void _addAcquisitionButtons()
    {
        //Acquisition Modes
        add(m_Data.m_AssayDevelopmentModeButton);
        _addSpace(5);
        add(m_Data.m_AcquisitionModeButton);
        _addSpace(5);
        add(m_Data.m_DataReviewModeButton);
        _addSpace(5);
        add(m_Data.m_AnalysisModeButton);
    }
    
    private void _addSpaceWithSeparator(final int spaceWidth)
    {
        // Example: width 8 gives an 8-by-2 separator, a default-size separator, then another
        // 8-by-2, so the middle one sits inside a gap.
        addSeparator(new Dimension(spaceWidth, 2));
        addSeparator();
        addSeparator(new Dimension(spaceWidth, 2));
    }
    
    private void _addSpace(final int spaceWidth)
    {
        add(Box.createHorizontalStrut(spaceWidth));
    }
}
