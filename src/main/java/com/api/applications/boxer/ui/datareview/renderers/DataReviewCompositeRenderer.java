/*
 * Composite renderer for the data-review view that keeps several renderers in step through the
 * shared EventNotifier. When the sync model is on, changes to its own time, z, field or well
 * values are broadcast as sync events. dataReviewRequest applies such events from other renderers
 * to its own model. Every property change also announces the current model as the changed image.
 * An acquired image stack resets the model and locks the toolbar.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ImageStackConfigEvent;
import com.api.applications.boxer.listeners.DataReviewListener;
import com.api.applications.boxer.listeners.ImageStackConfigListener;
import com.api.applications.boxer.ui.datareview.models.DataReviewSyncModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.beans.PropertyChangeEvent;

public class DataReviewCompositeRenderer 
		extends BaseCompositeRenderer
		implements DataReviewListener, ImageStackConfigListener
{
	protected DataReviewCompositeRenderer(BoxerAppWindow appWindow)
	{
		super(appWindow, true, true);

		// Registering for both streams is what makes dataReviewRequest and imageStackConfigChanged
		// get called.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.DATAREVIEW_REQUEST_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.IMAGE_STACK_CONFIG_PROPERTY, this);
	}
	
	public void propertyChange(PropertyChangeEvent pce)
	{
		// The superclass handles every event first; the steps below only add notifications.
		super.propertyChange(pce);
		
		// when synced, broadcast index changes so the other renderers can follow
		if(DataReviewSyncModel.getInstance().isSynced()==true)
		{
			if(pce.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY)==true)
			{
				// The -1 goes in the second slot of each sync event, with the payload taken as the
				// renderer's current value read from its model.
				EventNotifier.getInstance().notifyDataReviewRequest(
						DataReviewEvent.SYNC_TIME_INDEX_CHANGE, 
						-1,
						getDataReviewModel().getDRTimeIndex());
			}
			else if(pce.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY)==true)
			{
				EventNotifier.getInstance().notifyDataReviewRequest(
						DataReviewEvent.SYNC_Z_INDEX_CHANGE, 
						-1,
						getDataReviewModel().getDRZIndex());
			}
			else if(pce.getPropertyName().equals(IDataReviewViewerModel.F_INDEX_PROPERTY)==true)
			{
				EventNotifier.getInstance().notifyDataReviewRequest(
						DataReviewEvent.SYNC_FIELD_INDEX_CHANGE, 
						-1,
						getDataReviewModel().getDRFieldIndex());
			}
			else if(pce.getPropertyName().equals(IDataReviewViewerModel.WELLID_PROPERTY)==true)
			{
				EventNotifier.getInstance().notifyDataReviewRequest(
						DataReviewEvent.SYNC_WELLID_CHANGE, 
						-1,
						getDataReviewModel().getDRWellId());
			}
			
		}
		
		// Sent for every property change, synced or not and whatever its name.
		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.DATA_REVIEW_IMAGE_CHANGED, 
				null,
				getDataReviewModel());
	}
	
	public String getNoImageText()
	{
		return "No Image.\nDouble click or drag-n-drop a field from the\nPlate Overview to display an image.";
	}
	
	/**
	 * The event's first value is cast to Integer for the three index events and to String for the
	 * well event; any other event id is ignored.
	 */
	public void dataReviewRequest(DataReviewEvent event)
	{
		if(event.getId()==DataReviewEvent.SYNC_TIME_INDEX_CHANGE)
		{
			getDataReviewModel().setDRTimeIndex((Integer)event.getValue1());
		}
		else if(event.getId()==DataReviewEvent.SYNC_Z_INDEX_CHANGE)
		{
			getDataReviewModel().setDRZIndex((Integer)event.getValue1());
		}
		else if(event.getId()==DataReviewEvent.SYNC_FIELD_INDEX_CHANGE)
		{
			getDataReviewModel().setDRFieldIndex((Integer)event.getValue1());
		}
		else if(event.getId()==DataReviewEvent.SYNC_WELLID_CHANGE)
		{
			getDataReviewModel().setDRWellId((String)event.getValue1());
		}
	}
	
	public void imageStackConfigChanged(ImageStackConfigEvent event) 
	{
		if(event.getStackKey()==ImageStackConfigEvent.ACQUIRED_STACK)
		{	
			// Only the acquired stack key triggers this; the model gets null, A01 and three -1
			// values before the toolbar is locked.
			getDataReviewModel().setDRIWFZTIndices(null, "A01", -1, -1, -1);
			getToolbar().lockUI();
		}
	}

	
}
