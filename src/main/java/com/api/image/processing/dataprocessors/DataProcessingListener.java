package com.api.image.processing.dataprocessors;

/**
 * The DataProcessingListener interface defines the method that is called to report
 * progress during data processing operations.
 */
public interface DataProcessingListener
{
    /**
     * This method is called to report that data processing events have occured.
     * 
     * @param dpe The DataProcessingEvent that describes the processing state that has occured.
     */
    public void handleDataProcessingEvent(DataProcessingEvent dpe);
}
