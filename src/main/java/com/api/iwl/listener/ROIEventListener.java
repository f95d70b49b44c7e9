package com.api.iwl.listener;

import com.api.iwl.event.ROIEvent;

/**
 * <pre>
 * <b>Class</b>: ROIEventListener
 * <b>Description</b>: Interface for objects interested in ROI change events
 * </pre>
 */
public interface ROIEventListener
{
    /**
     * <pre>
     * <b>Method</b>: ROIChanged
     * <b>Description</b>: Callback method for handling ROI changes
     *
     * @param event ROIEvent instance
     *             </pre>
     */
    public void ROIChanged(ROIEvent event);
}
