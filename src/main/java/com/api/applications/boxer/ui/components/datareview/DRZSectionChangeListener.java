/*
 * Turns a change on a spinner or slider, which shows z sections counted from 1, into a 0-based z
 * index on the data review model. Each change first requests a wait cursor from the main frame,
 * then reads the control and writes the model only if the index differs. It broadcasts the new
 * index to other viewers when DataReviewSyncModel reports that they are synced. The finally block
 * restores the normal cursor on every path, including the early return during a slider drag.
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

public class DRZSectionChangeListener implements ChangeListener 
{
    Object field;
    IDataReviewViewerModel m_Model = null;

    
    /** Constructor
     */
    public DRZSectionChangeListener(Object field, IDataReviewViewerModel model)
    {
        this.field = field;
        m_Model = model;
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e)
    {
    	// indicate we're busy
    	EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
    	try
    	{	        
	        int currentZIndex = m_Model.getDRZIndex();
	        int newzIndex = 0;
	        
	        if (field instanceof JSpinner)
	        {
	            // The cast relies on the spinner model holding an Integer; a spinner showing 1
	            // gives z index 0.
	            newzIndex = ((Integer)((JSpinner)field).getModel().getValue()).intValue() - 1;
	        }
	        else if (field instanceof JSlider)
	        {
	            // ignore changes from adjusting the slider
	            if (((JSlider)field).getValueIsAdjusting()) return;
	            // A slider released at 5 maps to z index 4; intermediate drag positions never
	            // reach the model.
	            newzIndex = ((JSlider)field).getValue() - 1;
	        }
	        
	        // set the z-index in the model
	        if (currentZIndex != newzIndex)
	        {
	            // set the new zindex
	            m_Model.setDRZIndex(newzIndex);
	            // Only an actual change gets here, so a value the model pushes back into a slider
	            // or spinner is not broadcast again.
	            if (DataReviewSyncModel.getInstance().isSynced())
	            {
	                // notify the synced viewers
	                EventNotifier.getInstance().notifyDataReviewRequest(DataReviewEvent.SYNC_Z_INDEX_CHANGE, -1, new Integer(newzIndex));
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
