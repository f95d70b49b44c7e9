/*
 * Keeps a FieldSetupModel in step with the current protocol. It subscribes to pixel size,
 * protocol, device, objective, plate map and camera ROI notifications, and ignores all except
 * protocol switches when they come from another protocol. Each handler first refreshes the model's
 * current well and fixed-spacing mode through _updateLocalModelInfo. It then regenerates or
 * adjusts field positions according to the model's FieldSpacingType: FIXED layouts go through
 * resetCCDPanelPositions, POINTLIST layouts are rebuilt from absolute coordinates, and other types
 * have their offsets rescaled when the device's well pitch changes.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.CameraRoiEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.PixelSizeEvent;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.listeners.CameraRoiListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.PixelSizeListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;

import java.util.Iterator;
import java.util.Vector;

/**
 * Listens for events related to changes in the ProtocolConfig object and 
 * attempts to update the FieldSetupModel in reaction to those events. The
 * FieldSetupModel is responsible for sending update events to the 
 * various UI elements that visually manipulate field settings for acquisition. 
 */
public class FieldSetupModelController implements CurrentProtocolListener, PixelSizeListener, DeviceListener, ObjectiveListener, PlateMapListener, CameraRoiListener {
    
    private FieldSetupModel m_Model; 

    /**
     * Subscribes to six kinds of notification, each handled by the matching listener method below.
     */
    public FieldSetupModelController(FieldSetupModel model)
    {
        m_Model = model;
        
        EventNotifier.getInstance().addPropertyListener(EventNotifier.PIXEL_SIZE_PROPERTY, this); 
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this); 
        EventNotifier.getInstance().addPropertyListener(EventNotifier.DEVICE_PROPERTY, this); 
        EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this); 
        EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this); 
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CAMERAROI_PROPERTY, this); 
    }
    
    @Override
    public void plateMapChanged(PlateMapEvent e) 
    {
        if (!e.isFromCurrentProtocol())
            return;
        
        // Changes to field counts or spacing regenerate positions with true for every spacing
        // type. Pattern changes regenerate with false, and only for FIXED.
        if (e.getReason() == PlateMapEvent.Reason.NUMBER_OF_FIELDS_CHANGED 
                || e.getReason() == PlateMapEvent.Reason.NUMBER_OF_FIELD_ROWS_OR_COLUMNS_CHANGED 
                || e.getReason() == PlateMapEvent.Reason.FIELD_SPACING_X_CHANGED 
                || e.getReason() == PlateMapEvent.Reason.FIELD_SPACING_Y_CHANGED)
        {
            m_Model.resetCCDPanelPositions(true);
        }
        else if (e.getReason() == PlateMapEvent.Reason.FIELD_ACQUISITION_PATTERN_CHANGED)
        {
            if (m_Model.getType() == FieldSetupModel.FieldSpacingType.FIXED){
	            m_Model.resetCCDPanelPositions(false);
            }
            
        }
        
        else if(e.getReason() == PlateMapEvent.Reason.NEW_ACQUISITION_MODE &&
                m_Model.getType() == FieldSetupModel.FieldSpacingType.POINTLIST)
        {
        	// For point lists, the current fields are read out in absolute coordinates and fed
        	// back, so the list is rebuilt for the new acquisition mode.
        	m_Model.rebuildPointList(m_Model.getFieldsInAbsoluteCoordinates());
        }
    }

    @Override
    public void objectiveChange(ObjectiveEvent e) 
    {
        if (!e.isFromCurrentProtocol())
            return;
        //updates the local model
        _updateLocalModelInfo();
        
        // Only FIXED layouts are regenerated after the refresh; other types keep their stored
        // positions.
        if (m_Model.getType() == FieldSetupModel.FieldSpacingType.FIXED)
        {
            m_Model.resetCCDPanelPositions(false); 
        }
        
    }

    @Override
    public void deviceChanged(DeviceEvent e) {
        if (!e.isFromCurrentProtocol())
            return;
        
        // save the original ccd panel positions
        Vector<CCDPanelInfo> oldOffsetPositions = m_Model.getPanelInfoList();
        
        // save a copy of the current well.
        WellInfo oldCurrWell = null;
        // The clone keeps the pre-change well spacing for the scale ratio below, since
        // _updateLocalModelInfo moves the model to the new device's current well.
        if(m_Model.getCurrentUsedWell() != null) {
        	oldCurrWell = m_Model.getCurrentUsedWell().clone();
        }        
        //updates the local model to the new well
               
        _updateLocalModelInfo();
        
        if(m_Model.getType() == FieldSetupModel.FieldSpacingType.POINTLIST)
        {
        	Vector<WellInfo> oldWellList = null; 
        	WellInfo oldWell = null;
        	PlateTypeConfigInfo oldPlateInfo  = null;
        	// With no old device, both the plate info and the well list stay null when passed
        	// below.
        	if(e.getOldDevice() != null)
        	{
        		oldWellList = new Vector<WellInfo>();
        		oldPlateInfo = ProtocolConfig.mapDeviceToPlateTypeConfigInfo(e.getOldDevice());
        	    // Copies every well of the old device, with center X and Y set explicitly, to give
        	    // the absolute-coordinate lookup the old geometry.
        	    Iterator wellMapIt = e.getOldDevice().getWellMap().values().iterator();
        	    while(wellMapIt.hasNext())
        	    {
        	        oldWell = (WellInfo)wellMapIt.next();
        	        WellInfo newWell = oldWell.clone();
        	        newWell.setCenterPositionX_um(oldWell.getCenterPositionX_um());
        	        newWell.setCenterPositionY_um(oldWell.getCenterPositionY_um());
        	        oldWellList.add(newWell);
        	    }
        	} 
        	
        	// Fields are placed in absolute coordinates using the old plate and wells, then
        	// rebuilt against the model's already-updated current well. Another refresh follows
        	// the rebuild.
        	m_Model.rebuildPointList(m_Model.getFieldsInAbsoluteCoordinates(oldPlateInfo, oldWellList));
        	
        	_updateLocalModelInfo();
        }
        else 
        {
        	// rescale CCD panel points according to the new well size
        	if (m_Model.getType() != FieldSetupModel.FieldSpacingType.FIXED && oldCurrWell != null){
	            // If there was no current well before the change, there is no old spacing to
	            // scale from and the offsets are kept. For example, a pitch going from 9000 to
	            // 4500 um scales every offset by 0.5.
	            _rescaleOffsetPointsForNewWellSize(oldOffsetPositions, m_Model.getCurrentUsedWell().getWellSpacingX_um() / oldCurrWell.getWellSpacingX_um());
        		// Refreshes again after the offsets are rescaled.
        		_updateLocalModelInfo();
        	}
        }
    }   

    @Override
    public void cameraRoiChange(CameraRoiEvent e) {

        if (!e.isFromCurrentProtocol())
            return;
        
        //updates the local model
        _updateLocalModelInfo();
        
        // As with objective changes, only FIXED layouts are regenerated after a camera ROI change.
        if (m_Model.getType() == FieldSetupModel.FieldSpacingType.FIXED)
        {
            m_Model.resetCCDPanelPositions(false); 
        }   
    }
    
    @Override
    public void pixelSizeChanged(PixelSizeEvent e) {
        if (!e.isFromCurrentProtocol())
            return;        

        // update the local model
        _updateLocalModelInfo();
        
        // recompute the ccd panel positions for fixed spacing
        if (m_Model.getType() == FieldSetupModel.FieldSpacingType.FIXED)
        {
            // After a pixel size change, only FIXED layouts are regenerated; point lists and other
            // types are not touched.
            m_Model.resetCCDPanelPositions(false); 
        }
        
    }

    /**
     * Not filtered by isFromCurrentProtocol, because this event is the switch to a new current
     * protocol.
     */
    @Override
    public void protocolChange(CurrentProtocolEvent e) 
    {        
        // make sure FieldSetupModel gets the new ProtocolConfig object
        _updateLocalModelInfo(); 
    }
    
    /**
     * Ensures that the UI elements of the FieldSetupModel have data that is current. 
     */
    private void _updateLocalModelInfo()
    {
        m_Model.updateCurrentWell();
        
        double fixedSpacingValue = m_Model.getFixedSpacingOverlap();
        // The overlap value alone decides the mode: the -Double.MAX_VALUE value selects XY, and
        // any other value, including 0, selects OVERLAP.
        if (fixedSpacingValue == -Double.MAX_VALUE)
            m_Model.setFixedSpacingType(FieldSetupModel.FixedSpacingType.FIXED_SPACING_XY);
        else
            m_Model.setFixedSpacingType(FieldSetupModel.FixedSpacingType.FIXED_SPACING_OVERLAP);           
    }   
    
    
    /**
     * Multiplies every panel center and the model's shift by one factor, then stores the list back
     * in the model. With scale 0.5, a center at (1200, -600) becomes (600, -300).
     */
    private void _rescaleOffsetPointsForNewWellSize(Vector<CCDPanelInfo> positions, double scale)
    {
        Iterator iter = positions.iterator(); 
        CCDPanelInfo info = null;
        double currentValue = 0; 
        
        while(iter.hasNext())
        {
            info = (CCDPanelInfo) iter.next(); 
            
            currentValue = info.getPanelCenterPositionX(); 
            info.setPanelCenterPositionX(currentValue*scale);
            
            // Y is scaled by the same factor as X, which the caller derives from the X well
            // spacing only.
            currentValue = info.getPanelCenterPositionY();
            info.setPanelCenterPositionY(currentValue*scale); 
        }
        
        // The shift is scaled with the panel centers so that the whole layout keeps its shape.
        currentValue = m_Model.getShiftPositionX(); 
        m_Model.setShiftPositionX(currentValue*scale);  
        
        currentValue = m_Model.getShiftPositionY(); 
        m_Model.setShiftPositionY(currentValue*scale); 
        
        // The mutated list is handed back to the model, so the new positions reach it through its
        // own setter.
        m_Model.setPanelInfoList(positions); 
    }

   
}
