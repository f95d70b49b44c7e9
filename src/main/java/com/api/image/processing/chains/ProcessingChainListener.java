/*
 * Callback that ProcessingChain.stateChanged invokes after each chain initialization or
 * reinitialization pass.
 */
package com.api.image.processing.chains;

public interface ProcessingChainListener {
    /**
     * Called on a snapshot of the listener list, so adding or removing listeners here is allowed.
     */
    public void handleEvent(ProcessingChainEvent cpe);
}
