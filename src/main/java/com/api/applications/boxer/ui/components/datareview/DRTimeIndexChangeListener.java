/*
 * Turns a change on a spinner or slider, which shows time points counted from 1, into a 0-based
 * time index on the data review model. On each change it asks the main frame for a wait cursor,
 * reads the control's value, and writes it to the model only when it differs from the model's
 * current index. When viewers are synced it also broadcasts the new index so the other viewers
 * follow. The finally block restores the normal cursor on every path, including the early return
 * while a slider is still being dragged.
 */
package com.api.applications.boxer.ui.components.datareview;

import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.datareview.models.DataReviewSyncModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.iwl.util.Cursors;

import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DRTimeIndexChangeListener implements ChangeListener
{
    /**
     * The watched control; only JSpinner and JSlider are read, so for any other type the new index
     * stays 0.
     */
    Object field;
    IDataReviewViewerModel m_Model = null;
    
    
    /** Constructor
     */
    public DRTimeIndexChangeListener(Object field, IDataReviewViewerModel model)
    {
        this.field = field;
        m_Model = model;
    }

    
    /* 
     * (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e)
    {
    	// indicate we're busy
    	EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
    	try
    	{
	        int newTimeIndex = 0;
	        int currentTimeIndex;
	        
	        currentTimeIndex = m_Model.getDRTimeIndex();
	        if (field instanceof JSpinner)
	        {
	            // Spinner values are 1-based, so a spinner showing 3 sets time index 2; the cast
	            // relies on the spinner model holding an Integer.
	            newTimeIndex = ((Integer)((JSpinner)field).getModel().getValue()).intValue() - 1;
	        }
	        else if (field instanceof JSlider)
	        {
	            // do nothing if we are moving the slider
	            if (((JSlider)field).getValueIsAdjusting()) return;
	            newTimeIndex = ((JSlider)field).getValue() - 1;
	        }
	        int currentChannelIndex = m_Model.getDRChannelIndex();
	        if (currentChannelIndex < 0) currentChannelIndex = 0;
	        // Equal values are skipped, so when a model update is echoed back into a slider or
	        // spinner, it is not written or broadcast a second time.
	        if (currentTimeIndex != newTimeIndex)
	        {
		        // set the time index in the model
	            m_Model.setDRTimeIndex(newTimeIndex);
		        if (DataReviewSyncModel.getInstance().isSynced())
		        {
		            EventNotifier.getInstance().notifyDataReviewRequest(DataReviewEvent.SYNC_TIME_INDEX_CHANGE, -1, new Integer(newTimeIndex));
		        }
	        }	        
    	}
    	finally
    	{
    		// normal cursor
    		EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
    	}
    }
    
}
