package com.api.iwl.util;

/**
 * An interface that all queue consumers must implement.
 *
 */
public interface IQueueConsumer {
    /**
     * Implement this method to process the item from a queue.
     *
     * @param o object from thread-safe queue.
     * @throws Exception thrown when internal error has occurred.
     */
    void process(Object o) throws Exception;
}
