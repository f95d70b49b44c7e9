package com.api.image.processing.chains;

import com.api.image.processing.dataprocessors.DataProcessor;

/**
 * Event sent by a processing chain to its listeners when it is initialized or reinitialized.
 */
public class ProcessingChainEvent {
    /**
     * An chain event denoting an chain has been initialized by
     * calling chain.initializeProcessingChain()
     */
    public static final int PROCESSING_CHAIN_INITIALIZED = 0; // Chain initialized method was called

    /**
     * An chain event denoting an chain has been re-initialized by
     * calling chain.reinitializeProcessingChain()
     */
    public static final int PROCESSING_CHAIN_REINITIALIZED = 1; // Chain reinitialized method was called

    /**
     * Order in EVENT_DESCRPITIONS must match the id values, since the id is used as the array
     * index.
     */
    private static final String PROCESSING_CHAIN_INITIALIZED_STR =
        "Chain Initialized Event";
    private static final String PROCESSING_CHAIN_REINITIALIZED_STR =
        "Chain Reinitialized Event";

    // Used for converting id value to string value
    private static final String[] EVENT_DESCRPITIONS = {
            PROCESSING_CHAIN_INITIALIZED_STR,
            PROCESSING_CHAIN_REINITIALIZED_STR
        };
    private int m_EventId;
    private ProcessingChain m_ProcessingChain;
    /**
     * Never assigned by the shown constructor, so getDataProcessor returns null for events built
     * here.
     */
    private DataProcessor m_DataProcessor;

    /**
     * Constructs a processing chain event using the given
     * processing chain and event id type.
     *
     * @param sourceProcessingChain       Chain applying to event.
     * @param eventId                     Id of event fired
     */
    public ProcessingChainEvent(ProcessingChain sourceProcessingChain,
        int eventId) {
        m_ProcessingChain = sourceProcessingChain;
        m_EventId = eventId;
    }

    /**
     * Gets the event id of this processing chain event.
     *
     * @return  The event id of this processing chain event
     */
    public int getID() {
        return m_EventId;
    }

    /**
     * Gets the event id description of this ProcessingChainEvent.
     *
     * @return Value will be PROCESSING_CHAIN_INITIALIZED_STR or
     *         PROCESSING_CHAIN_REINITIALIZED_STR
     */
    public String getIdStringValue() {
        String id = null;

        // Ids outside 0..1 give null instead of indexing past the array.
        if ((m_EventId >= PROCESSING_CHAIN_INITIALIZED) &&
                (m_EventId <= PROCESSING_CHAIN_REINITIALIZED)) {
            id = EVENT_DESCRPITIONS[m_EventId];
        }

        return id;
    }

    /**
     * Gets the processing chain which generated this event.
     *
     * @return The processing chain which generated this event
     */
    public ProcessingChain getSource() {
        return m_ProcessingChain;
    }

    /**
     * Gets the processor which generated this event.
     *
     * @return The processor which generated this event
     */
    public DataProcessor getDataProcessor() {
        return m_DataProcessor;
    }
}
