package com.api.image.processing.chains;

// ==============================================================================================
public interface ProcessingStageListener {
	
	// === PUBLIC METHODS =========================================================================
    /**
     * Handles the event.
     * 
     * @param stageEvent event which has occurred
     */
    // ------------------------------------------------------------------------------------------
	public abstract void handleProcessingStageEvent(ProcessingStageEvent stageEvent);
}
