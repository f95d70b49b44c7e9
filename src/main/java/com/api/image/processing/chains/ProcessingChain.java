package com.api.image.processing.chains;

import com.api.framework.util.Debug;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.util.Vector;

/**
 * This is really a simple ordered list of processing stages.
 *
 */
public abstract class ProcessingChain implements Cloneable {

    /**
     * Listeners notified by stateChanged; that method iterates over a copy of this vector, so
     * listeners may add or remove themselves during delivery.
     */
    private Vector<ProcessingChainListener> m_Listeners =
        new Vector<ProcessingChainListener>();

    /**
     * Position in this vector is the chain order; each stage's predecessor is the element one
     * index earlier.
     */
    private Vector<ProcessingStage> m_Stages =
        new Vector<ProcessingStage>();

    // Needed to remove listeners properly from elements
    // in the m_Stages array. This allows us to remove
    // or add a element anywhere in the m_Stages array and
    // the corresponding listener will still be connected to the
    // appropriate stage in the m_StageListeners array when
    // you want to remove it from there. If we did not do this
    // we would lose track as to which listener is associated
    // which stage in the Vector when trying to remove
    // a listener.
    private Vector<ProcessingStageListener> m_StageListeners =
        new Vector<ProcessingStageListener>();

    private String m_Name;

    private String m_DataSetKey;

    /**
     * Registers one anonymous listener on the stage and returns it, so the caller can store it at
     * the stage's index and later remove exactly that instance.
     */
    private ProcessingStageListener _addProcessingStageListener(
        ProcessingStage stage) {
        ProcessingStageListener stageListener = null;

        stage.addProcessingStageListener(stageListener =
            new ProcessingStageListener() {
                public void handleProcessingStageEvent(ProcessingStageEvent e) {
                    ProcessingStage ps = e.getSource();
                    switch (e.getID()) {
                    // Event id 0 only clears cached data of the stages after the source stage; id
                    // 1 also reinitializes from the source stage onward.
                    case 0: // Stage initialized
                        if (ps != null) {
                            // Clears data for the source stage's own data set key, not the chain's
                            // key, so the two can differ if set separately.
                            clearDownStreamData(ps, ps.getDataSetKeyID());
                        }

                        break;
                    case 1: // Stage reinitialized
                        if (ps != null) {
                            clearDownStreamData(ps, ps.getDataSetKeyID());

                            // Reinitialize this stage and all stages that
                            // follow so everything gets reprocessed.
                            reinitializeProcessingChain(ps);
                        }

                        break;
                    // Any other event id is ignored by the chain.
                    default:
                        break;
                    }
                }
            });

        return stageListener;
    }

    private void _removeStageListener(ProcessingStage stage,
        ProcessingStageListener stageListener) {
        stage.removeProcessingStageListener(stageListener);
    }

    /**
     * Constructor requiring a descriptive name for the chain.
     *
     * @param name  Descriptive name for the chain.
     */
    public ProcessingChain(String name) {
        m_Name = name;
    }

    /**
     * Create a new processing stage with the given name and
     * add it to the chain.
     *
     * @param name          The name of the processing stage.
     * @return              The processing stage.
     */
    public synchronized ProcessingStage createAndAddProcessingStage(
        String name) {
        // Are there any processing stages already in chain?
        ProcessingStage lastProcessingStage = null;

        // On an empty chain the new stage gets a null predecessor and becomes the first stage.
        if (m_Stages.size() > 0) {
            lastProcessingStage = m_Stages.lastElement();
        }

        // Create a new processing stage
        ProcessingStage newProcessingStage = new ProcessingStage(
            name, lastProcessingStage);

        m_Stages.add(newProcessingStage);
        m_StageListeners.add(_addProcessingStageListener(
                newProcessingStage));

        return newProcessingStage;
    }

    /**
     * Create a new processing stage with the given name and
     * insert it into the chain.
     *
     * @param name          The name of the processing stage.
     * @param index         The index within the chain.
     * @return              The processing stage.
     */
    public synchronized ProcessingStage createAndInsertProcessingStage(String name,
        int index) {
        ProcessingStage newProcessingStage = null;
        ProcessingStage stagePriorToInsertionIndex = null;
        ProcessingStage stageAfterInsertionIndex = null;

        int arraySize = m_Stages.size();

        // Index may equal the size, which appends; anything larger only logs a warning and returns
        // null. A negative index is not checked here and reaches insertElementAt.
        if (index <= arraySize) {
            if (index > 0) {
                stagePriorToInsertionIndex = m_Stages.elementAt(index -
                        1);
            }

            // Only set when inserting in front of an existing stage; appending leaves this null so
            // no relinking of a follower is done.
            if (arraySize > index) {
                stageAfterInsertionIndex = m_Stages.elementAt(index);
            }

            newProcessingStage = new ProcessingStage(name,
                    stagePriorToInsertionIndex);
            // Stage and its listener go in at the same index to keep the two vectors aligned.
            m_Stages.insertElementAt(newProcessingStage, index);
            m_StageListeners.insertElementAt(_addProcessingStageListener(
                    newProcessingStage), index);

            // If we are inserting in the middle we want to
            // make sure we properly set the linked lists of
            // the predecessor/successor chain.
            if (stageAfterInsertionIndex != null) {
                // Set new predecessor to new stage
                stageAfterInsertionIndex.setPredecessor(newProcessingStage);

                // Link to the new predecessor
                stageAfterInsertionIndex.linkToStage(newProcessingStage);
            }
        } else {
            // Null is returned in this case, so callers must check the result.
            Debug.warn(this,
                "createProcessingStage() - Attemping to insert index beyond array limits.");
        }

        return newProcessingStage;
    }

    /**
     * Adds a new processing stage to this chain.
     *
     * @param processingStage       New processing stage to add.
     */
    public synchronized void addProcessingStage(ProcessingStage processingStage) {
        // Are there any processing stages already in chain?
        ProcessingStage lastProcessingStage = null;

        if (m_Stages.size() > 0) {
            lastProcessingStage = m_Stages.lastElement();
        }

        // Finally add stage to the Vector and listen for stage events
        // ALWAYS MAKE SURE THE ADD TO THE m_Stages FIRST, THEN
        // PROCEED TO ADD THE LISTENERS OTHERWISE THE LISTENER
        // ARRAY WILL BE DIFFERENT LENGTH THEN THE m_Stages
        // ARRAY AND CAUSE PROBLEMS WHEN TRYING TO REMOVE
        // FROM THE LIST.
        m_Stages.add(processingStage);
        // Predecessor is set even when lastProcessingStage is null, which clears any predecessor
        // the stage carried from elsewhere.
        processingStage.setPredecessor(lastProcessingStage);
        m_StageListeners.add(_addProcessingStageListener(processingStage));

        // Finally add a link to previous stage
        if (lastProcessingStage != null) {
            // A link is only made when there is an earlier stage; the first stage has no source to
            // link to.
            processingStage.linkToStage(lastProcessingStage);
        }
    }

    /**
     * Inserts a new processing stage to this chain.
     *
     * @param processingStage       New processing stage to insert.
     * @param index          The index within the chain.
     */
    public synchronized void insertProcessingStage(
        ProcessingStage processingStage, int index) {
        ProcessingStage stagePriorToInsertionIndex = null;
        ProcessingStage stageAfterInsertionIndex = null;
        int arraySize = m_Stages.size();

        // Same bounds rule as createAndInsertProcessingStage: index equal to the size appends,
        // larger only warns and inserts nothing.
        if (index <= arraySize) {
            if (index > 0) {
                stagePriorToInsertionIndex = m_Stages.elementAt(index -
                        1);
            }

            if (arraySize > index) {
                stageAfterInsertionIndex = m_Stages.elementAt(index);
            }

            m_Stages.insertElementAt(processingStage, index);
            // Predecessor is null when inserting at index 0, making this stage the new head.
            processingStage.setPredecessor(stagePriorToInsertionIndex);
            m_StageListeners.insertElementAt(_addProcessingStageListener(
                    processingStage), index);

            // If there is a predecessor then make sure this
            // stage is a successor and stores a link to the predecessor
            if (stagePriorToInsertionIndex != null) {
                // Linking happens after the predecessor is set so the stage links to its real
                // neighbour.
                processingStage.linkToStage(stagePriorToInsertionIndex);
            }

            // If we are inserting in the middle we want to
            // make sure we properly set the linked lists of
            // the predecessor/successor chain.
            if (stageAfterInsertionIndex != null) {
                // Set new predecessor to new stage
                stageAfterInsertionIndex.setPredecessor(processingStage);

                // Link to the new predecessor
                stageAfterInsertionIndex.linkToStage(processingStage);
            }
        } else {
            Debug.warn(this,
                "insertProcessingStage() - Attemping to insert index beyond array limits.");
        }
    }

    /**
     * Gets all processing stages that make up
     * this chain.
     *
     * @return  The processing stages for this chain.
     */
    public synchronized Vector<ProcessingStage> getProcessingStages() {
        // Returns the live internal vector, not a copy; changes through it bypass the listener
        // bookkeeping and break the index alignment with m_StageListeners.
        return m_Stages;
    }

    /**
     * Look up a processing stage within the chain
     * with the given name.
     *
     * @param stageName       Name of stage to look for
     * @return                If found the processing stage
     *                        otherwise null.
     */
    public synchronized ProcessingStage getProcessingStage(String stageName) {
        int arraySize = m_Stages.size();
        ProcessingStage stage = null;
        ProcessingStage processingStage = null;

        // Use this as a stop flag ro determine whether
        // we found it and break out.
        boolean found = false;

        // Returns the first stage whose name matches; later stages with the same name are never
        // found. A null stageName throws NullPointerException.
        for (int i = 0; i < arraySize && !found; i++) {
            stage = m_Stages.elementAt(i);

            if (stageName.compareTo(stage.getStageName()) == 0) {
                processingStage = stage;
                found = true;
            }
        }

        return processingStage;
    }

    /**
     * Look up a data processor within the chain
     * processors with the given type id.
     *
     * @param typeID          Name in data processors typeid
     * @return                If found the data processor
     *                        otherwise null.
     */
    public synchronized DataProcessor getProcessingStageWithDataProcessorTypeName(String typeID) {
        int arraySize = m_Stages.size();
        ProcessingStage stage = null;
        Vector dataProcessors = null;
        DataProcessor matchedDataProcessor = null;

        // Use this as a stop flag ro determine whether
        // we found it and break out.
        boolean found = false;

        // Search runs in chain order and stops at the first processor whose type name matches,
        // returning the processor rather than its stage.
        for (int i = 0; i < arraySize && !found; i++) {
            stage = m_Stages.elementAt(i);
            dataProcessors = stage.getDataProcessors();

            int numberDataProcessors = dataProcessors.size();

            for (int j = 0; j < numberDataProcessors && !found; j++) {
                DataProcessor dp = (DataProcessor) dataProcessors.elementAt(j);

                if (typeID.compareTo(dp.getProcessorTypeName()) == 0) {
                    matchedDataProcessor = dp;
                    found = true;
                }
            }
        }

        return matchedDataProcessor;
    }

    /**
     * Looks up a processing stage within the chain
     * using the given index. If greater than the
     * size of the collection of stages then null
     * is returned.
     *
     * @param index       Zero based index into stages.
     * @return            If found the processing stage
     *                    otherwise null is returned.
     */
    public synchronized ProcessingStage getProcessingStage(int index) {
        ProcessingStage processingStage = null;

        // Negative or out-of-range indexes give null instead of throwing.
        if ((index >= 0) && (index < m_Stages.size())) {
            processingStage = m_Stages.elementAt(index);
        }

        return processingStage;
    }

    /**
     * Returns the last stage in the chain or null
     * if none match.
     *
     * @return           Last stage in chain or null
     *                   if it doesn't exist.
     */
    public synchronized ProcessingStage getLastStage() {
        ProcessingStage stage = null;

        if (m_Stages != null) {
            int arraySize = m_Stages.size();

            if (arraySize > 0) {
                stage = m_Stages.elementAt(arraySize - 1);
            }
        }

        return stage;
    }

    /**
     * Returns the number of stages in this
     * chain.
     *
     * @return  Number of processging stages in this
     *          chain.
     */
    public synchronized int getNumberStages() {
        return m_Stages.size();
    }

    /**
     * Look up the index position within the chain
     * of a given processing stage. If not found then
     * -1 is returned.
     *
     * @param processingStage   The processing stage to search for.
     * @return                  The index position within the chain of
     *                          the processing stage or -1 if not found.
     */
    public synchronized int findIndexOfStage(ProcessingStage processingStage) {
        int index = -1;
        ProcessingStage stage = null;
        int arraySize = m_Stages.size();

        for (int i = 0; i < arraySize; i++) {
            stage = m_Stages.elementAt(i);

            // Matches by identity, not equals, so an equal but distinct stage is not found.
            if (stage == processingStage) {
                index = i;

                break;
            }
        }

        return index;
    }

    /**
     * Remove a given processing stage from the chain.
     *
     * @param stageName          The stage name to remove.
     */
    public synchronized void removeStage(String stageName) {
        ProcessingStage stage = null;

        int index = -1;
        int arraySize = m_Stages.size();

        // Look up element in Stages vector
        for (int i = 0; i < arraySize; i++) {
            stage = m_Stages.elementAt(i);

            // Only the first stage with this name is removed.
            if (stageName.compareTo(stage.getStageName()) == 0) {
                index = i;

                break;
            }
        }

        // Found processing stage in the array?
        if (index != -1) {
            removeStageAt(index);
        }
    }

    /**
     * Removes all data processors for a given stage.
     *
     * @param stageName       Stage name to use as key
     *                        to remove processors for.
     */
    public synchronized void removeStageDataProcessors(String stageName) {
        ProcessingStage stage = null;

        boolean found = false;

        int arraySize = m_Stages.size();

        // Look up element in Stages vector
        for (int i = 0; i < arraySize && !found; i++) {
            stage = m_Stages.elementAt(i);

            if (stageName.compareTo(stage.getStageName()) == 0) {
                found = true;
                removeStageDataProcessors(stage);
            }
        }
    }

    /**
     * Removes all data processors for a given stage.
     *
     * @param stage           Processing stage with
     *                        list of processors to remove.
     */
    public synchronized void removeStageDataProcessors(ProcessingStage stage) {
        if (stage == null) {
            return;
        }

        ProcessingStage detectorStage = null;
        Vector stageDataProcessors = stage.getDataProcessors();

        // Every other stage in the chain is scanned, not just the following one, because any
        // processor may use a processor of this stage as a source.
        int detectorStageArraySize = m_Stages.size();

        // Look up element in Stages vector
        for (int i = 0; i < detectorStageArraySize; i++) {
            detectorStage = m_Stages.elementAt(i);

            // Don't mess with this stage yet, we do this last
            if (detectorStage == stage) {
                // The target stage is skipped here; its own processors are cleared in one step
                // after all outside links are removed.
                continue;
            }

            Vector detectorProcessors = detectorStage.getDataProcessors();
            int numProcessors = detectorProcessors.size();

            // Next step is to remove all source connections
            // between a detector processor and the stage processors.

            // Let's step through all processors in detector stage
            for (int j = 0; j < numProcessors; j++) {
                DataProcessor currentDetectorProcessor = (DataProcessor) detectorProcessors.elementAt(j);
                Vector sourceProcessors = currentDetectorProcessor.getSourceProcessors();
                int numSources = sourceProcessors.size();

                // Now let's look at all the source processors in the current detector
                for (int k = 0; k < numSources; k++) {
                    DataProcessor currentSource = (DataProcessor) sourceProcessors.elementAt(k);

                    // OK, what we're looking for is a matching connection
                    // between what our current source is in the detector
                    // and some processor in the stage we are removing
                    // processors for.
                    boolean removed = false;
                    int numberStageProcessors = stageDataProcessors.size();

                    // Once one stage processor matches, the inner loop stops since a source can
                    // equal only one processor.
                    for (int z = 0; z < numberStageProcessors && !removed;
                            z++) {
                        // Check for match connection
                        if ((DataProcessor) stageDataProcessors.elementAt(z) == currentSource) {
                            // Found a match for this source
                            // to a processor in the one we are removing;
                            // remove this connection before we remove
                            // the stage processors.
                            currentDetectorProcessor.removeSourceProcessor(currentSource);
                            removed = true;
                        }
                    }
                }
            }
        }

        // Now just remove all data processors directly
        stage.removeAllDataProcessors();
    }

    /**
     * Removes the stage at the given index
     *
     * @param index       Zero based index in stages collection
     *                    to remove.
     */
    public synchronized void removeStageAt(int index) {
        // Remove element from array
        int arraySize = m_Stages.size();

        // Negative indexes are not checked; an index at or past the size does nothing.
        if (index < arraySize) {
            ProcessingStage stage = m_Stages.elementAt(index);
            ProcessingStageListener stageListener = m_StageListeners.elementAt(index);

            // Before we remove make sure we re-hook things
            // up before removing from the array. If we are not
            // removing the last stage we must re-hook up the links
            // before removing otherwise if we remove first
            // stage then the next stage looses it's reference
            // to its predecessor cause we removed it already.
            if (arraySize > (index + 1)) {
                // Clear the predecessor of the following stage
                ProcessingStage stageInFrontOfOneToRemove = m_Stages.elementAt(index +
                        1);
                // Removing the first stage leaves the follower as the new head with no
                // predecessor.
                stageInFrontOfOneToRemove.setPredecessor(null);

                // If not removing first stage then the stage
                // behind this one becomes the new predecessor
                if (index != 0) {
                    ProcessingStage stageBehindOfOneToRemove = m_Stages.elementAt(index -
                            1);
                    // Example: A,B,C removing index 1 makes C's predecessor A and links C
                    // to A.
                    stageInFrontOfOneToRemove.setPredecessor(stageBehindOfOneToRemove);
                    stageInFrontOfOneToRemove.linkToStage(stageBehindOfOneToRemove);
                }
            }

            // The stored listener is detached from the stage so a removed stage no longer triggers
            // clearing or reinitializing in this chain.
            _removeStageListener(stage, stageListener);

            // Both vectors are shrunk at the same index to keep them aligned.
            m_StageListeners.removeElementAt(index);
            m_Stages.removeElementAt(index);
        }
    }

    /**
     * Clears all cached data for all
     * processing stages after the given DataProcessor.
     *
     * @param processor       Data processor
     * @param dataSetKey      Data set key to clean matching
     *                        cached data values for.
     */
    public synchronized void clearDownStreamData(DataProcessor processor,
        Object dataSetKey) {
        // Let's navigate on down stream starting at given stage
        // converting the processing to the stage
        boolean found = false;
        // Clears only stages after the one holding the processor; the holding stage itself and
        // earlier stages keep their cache. If the processor is in no stage, nothing is cleared.
        int arraySize = m_Stages.size();

        for (int i = 0; i < arraySize; i++) {
            ProcessingStage stage = m_Stages.elementAt(i);

            // Have we found processor yet
            if (!found) {
                // Look for processor
                Vector stagesDataProcessors = stage.getDataProcessors();
                int arraySize2 = stagesDataProcessors.size();

                // Does this stage contain processor we are looking for?
                for (int k = 0; k < arraySize2; k++) {
                    DataProcessor dataProcessor = (DataProcessor) stagesDataProcessors.elementAt(k);

                    if (dataProcessor == processor) {
                        found = true;

                        break;
                    }
                }
            } else // Found processor already
            {
                // so now go and clear the stages
                // cached data.
                stage.clearDataCache(dataSetKey);
            }
        }
    }

    /**
     * Clears all cached data for all
     * processing stages AFTER the given stage.
     * This does not clear cached data for stage
     * given that is now clean and up to date.
     *
     * @param processingStage       Processing stage to
     *                              clear down stream data
     *                              beginning at.
     * @param dataSetKey            Data set key to clean matching
     *                              cached data values for.
     */
    public synchronized void clearDownStreamData(ProcessingStage processingStage,
        Object dataSetKey) {
        // Let's navigate on down stream starting at given stage
        // converting the processing to the stage
        int arraySize = m_Stages.size();

        // Use this local variable as a flip-flop to
        // say we found it started cleaning of data
        // at every following stage.
        boolean found = false;

        for (int i = 0; i < arraySize; i++) {
            ProcessingStage stage = m_Stages.elementAt(i);

            // Have we found processor yet
            if (!found) {
                // Stages are compared by identity; a stage not in the chain clears nothing.
                if (stage == processingStage) {
                    // Switching flag to true will cause
                    // all follow stages, but not current, data to be 
                    // cleared and properly be reprocessed.
                    found = true;
                }
            } else // Found processor already
            {
                // so now go and clear the stages
                // cached data.
                stage.clearDataCache(dataSetKey);
            }
        }
    }

    /**
     * Simply adds a new data processor to the processing
     * stage with the given name.
     *
     * @param processor       New processor to add to chain.
     * @param stageName       Name of stage to add to.
     * @return                Flag reflecting if new processor
     *                        was added to the given stage. If
     *                        false possible the stage name was
     *                        not found.
     */
    public synchronized boolean addDataProcessor(DataProcessor processor,
        String stageName) {
        boolean dataProcessorAdded = false;

        ProcessingStage stage = getProcessingStage(stageName);

        if (stage != null) {
            // Returns false only when no stage has this name; the processor is then not added
            // anywhere.
            addDataProcessor(processor, stage);

            // Only return true if found stage to add to
            dataProcessorAdded = true;
        }

        return dataProcessorAdded;
    }

    /**
     * Simply adds a new data processor to the processing
     * stage given.
     *
     * @param processor       New processor to add to chain.
     * @param processingStage Stage to add to.
     */
    public synchronized void addDataProcessor(DataProcessor processor,
        ProcessingStage processingStage) {
        // After adding, the stage whose predecessor is this one is relinked so it sees the new
        // processor; adding to the last stage relinks nothing.
        processingStage.addDataProcessor(processor);

        // Relink the stage that follows the given stage so it
        // reflects the new processor.
        int arraySize = m_Stages.size();

        for (int i = 0; i < arraySize; i++) {
            ProcessingStage processStage = m_Stages.elementAt(i);

            if (processStage.getPredecessor() == processingStage) {
                processStage.linkToStage(processingStage);

                break;
            }
        }
    }

    /**
     * Inserts a new data processor to the processing
     * stage with the given name.
     *
     * @param processor       New processor to insert at index.
     * @param index           Zero based index to insert processor.
     * @param stageName       Name of stage to insert processor.
     * @return                True if inserted processor into
     *                        stage.
     */
    public synchronized boolean insertDataProcessorAt(DataProcessor processor,
        int index, String stageName) {
        boolean dataProcessorAdded = false;

        int arraySize = m_Stages.size();

        // Look up the stage by name and insert into it.
        for (int i = 0; i < arraySize; i++) {
            ProcessingStage stage = m_Stages.elementAt(i);

            if (stageName.compareTo(stage.getStageName()) == 0) {
                // Unlike addDataProcessor, inserting does not relink the following stage.
                stage.insertDataProcessor(processor, index);
                dataProcessorAdded = true;

                break;
            }
        }

        return dataProcessorAdded;
    }

    /**
     * Inserts a new data processor to the processing
     * stage provided.
     *
     * @param processor       New processor to insert at index.
     * @param index           Zero based index to insert processor.
     * @param processingStage Processing stage to insert processor.
     */
    public synchronized void insertDataProcessorAt(DataProcessor processor,
        int index, ProcessingStage processingStage) {
        // The stage is not checked to belong to this chain and no following stage is relinked.
        processingStage.insertDataProcessor(processor, index);
    }

    /**
     * Sets the DataSet key for this chain and all its stages.
     *
     * @param dataSetKey        Set data key id for the chain.
     */
    public void setDataSetKeyID(String dataSetKey) {
        // Only stages present now receive the key; stages added later keep their own key until
        // this is called again.
        m_DataSetKey = dataSetKey;

        int arraySize = m_Stages.size();

        ProcessingStage currentStage = null;

        for (int i = 0; i < arraySize; i++) {
            currentStage = m_Stages.elementAt(i);
            currentStage.setDataSetKeyID(m_DataSetKey);
        }
    }

    /**
     * Gets the DataSet key for this chain.
     *
     * @return Current data key id for the chain.
     */
    public String getDataSetKeyID() {
        return m_DataSetKey;
    }

    /**
     * Initializes processing chain by initializing each stage.
     *
     * @param force If processing chain is already initialized then this will force re-initialization
     * of all processing stages.
     *
     * @return Success value, True if all stage initialization is successful for all the chain else
     * false if any fail.
     */
    public boolean initializeProcessingChain(boolean force) {
        // Set initialization flag to true, any chain
        // stage failure will result in this returning false.
        boolean result = true;

        int arraySize = m_Stages.size();

        ProcessingStage currentStage = null;

        for (int i = 0; i < arraySize; i++) {
            // If initialization fails for any stage reflect that in the result.
            currentStage = m_Stages.elementAt(i);
            // Every stage is still initialized after a failure; the result is false if any one
            // returned false.
            result &= currentStage.initializeStage(force);
        }

        // The initialized event is sent even when some stage failed.
        stateChanged(ProcessingChainEvent.PROCESSING_CHAIN_INITIALIZED);

        return result;
    }

    /**
     * Initializes processing chain by initializing each stage
     * beginning at the given start index.
     *
     * @param startIndex         Processing stage to begin
     *                           initialization at.
     * @param force              Flag to force re-init.
     * @return                   True if initialzed, otherwise false.
     */
    public boolean initializeProcessingChain(int startIndex, boolean force) {
        // Set initialization flag to true, any chain
        // stage failure will result in this returning false.
        boolean result = true;

        int arraySize = m_Stages.size();

        ProcessingStage currentStage = null;

        // A startIndex past the end initializes nothing but still sends the event; a negative one
        // throws.
        for (int i = startIndex; i < arraySize; i++) {
            // If initialization fails for any stage reflect that in the result.
            currentStage = m_Stages.elementAt(i);
            result &= currentStage.initializeStage(force);
        }

        stateChanged(ProcessingChainEvent.PROCESSING_CHAIN_INITIALIZED);

        return result;
    }

    /**
     * Initializes processing chain by initializing each stage
     * beginning at the given stage.
     *
     * @param firstStage         Processing stage to begin
     *                           initialization at.
     * @param force              Flag to force re-init.
     */
    public boolean initializeProcessingChain(ProcessingStage firstStage,
        boolean force) {
        // Set initialization flag to true, any chain
        // stage failure will result in this returning false.
        boolean result = true;

        // Use this flag to say we found it and begin
        // intialization of follow links.
        boolean foundStage = false;

        int arraySize = m_Stages.size();

        for (int i = 0; i < arraySize; i++) {
            ProcessingStage currentStage = m_Stages.elementAt(i);

            // See if we found it or already have
            if (!foundStage && (currentStage == firstStage)) {
                foundStage = true;
            }

            if (foundStage) {
                result &= currentStage.initializeStage(force);
            }
        }

        stateChanged(ProcessingChainEvent.PROCESSING_CHAIN_INITIALIZED);

        return result;
    }

    /**
     * Reinitializes processing chain beginning at given
     * processing stage. A ProcessingChainEvent will be
     * emitted when complete.
     *
     * @param firstStage       First processing stage to begin
     *                           reinitialization at.
     *
     */
    public boolean reinitializeProcessingChain(ProcessingStage firstStage) {
        // Set initialization flag to true, any chain
        // stage failure will result in this returning false.
        boolean result = true;

        // Use this flag to say we found it and begin
        // reinitialization of follow links.
        boolean foundStage = false;

        int arraySize = m_Stages.size();

        for (int i = 0; i < arraySize; i++) {
            ProcessingStage currentStage = m_Stages.elementAt(i);

            // See if we found it or already have
            if (foundStage == false && currentStage == firstStage) {
                foundStage = true;
            }

            if (foundStage) {
                result &= currentStage.reinitializeStage();
            }
        }

        stateChanged(ProcessingChainEvent.PROCESSING_CHAIN_REINITIALIZED);

        return result;
    }

    /**
     * Reinitializes processing chain beginning at given
     * processing stage. A ProcessingChainEvent will be
     * emitted when complete.
     *
     * @param firstStageName       First processing stage to begin
     *                           reinitialization at. Stage name is used
     *                           to lookup actual stage
     *
     */
    public boolean reinitializeProcessingChain(String firstStageName) {
        // Set initialization flag to true, any chain
        // stage failure will result in this returning false.
        boolean result = true;

        // An unknown name returns true without firing any event.
        ProcessingStage processingStage = getProcessingStage(firstStageName);

        if (processingStage != null) {
            result = reinitializeProcessingChain(processingStage);
        }

        return result;
    }

    /**
     * Reinitializes all stages of the processing chain.
     * A ProcessingChainEvent will be emitted when complete.
     *
     * @return True if all processing stages were re-initialized
     *         successfully, else false.
     */
    public boolean reinitializeProcessingChain() {
        // Set initialization flag to true, any chain
        // stage failure will result in this returning false.
        boolean result = true;

        int arraySize = m_Stages.size();

        ProcessingStage currentStage = null;

        for (int i = 0; i < arraySize; i++) {
            currentStage = m_Stages.elementAt(i);
            // Continues past failing stages and combines results, so one failure makes the whole
            // result false.
            result &= currentStage.reinitializeStage();
        }

        stateChanged(ProcessingChainEvent.PROCESSING_CHAIN_REINITIALIZED);

        return result;
    }

    /**
     * Name of the processing chain.
     *
     * @return Chain name.
     */
    public String getName() {
        return m_Name;
    }

    /**
     * Gets a vector of all DataProcessor objects for a given
     * stage name.
     *
     * @param stageName       Name of stage to get vector of
     *                        data processors for.
     * @return Vector of data processors for given stage.
     */
    public Vector getDataProcessors(String stageName) {
        // Returns null when no stage has this name.
        Vector dataProcessors = null;

        int arraySize = m_Stages.size();

        ProcessingStage currentStage = null;

        for (int i = 0; i < arraySize; i++) {
            currentStage = m_Stages.elementAt(i);

            if (stageName.compareTo(currentStage.getStageName()) == 0) {
                dataProcessors = currentStage.getDataProcessors();

                break;
            }
        }

        return dataProcessors;
    }

    /**
     * Gets a vector of all DataProcessor objects for a given
     * stage.
     *
     * @param stage       The stage to get processors for.
     * @return            Vector of data processors for given stage.
     */
    public Vector getDataProcessors(ProcessingStage stage) {
        return stage.getDataProcessors();
    }

    /**
     * Returns the stage index and processor index of a given data
     * processor within the processing chain. If not found then null
     * is returned.
     *
     * @param dataProcessor     Data processor in chain to search for.
     * @return             2 size index array containing
     *                     0 = stage index, 1 = processor index; null
     *                     if not found.
     */
    public int[] getIndexOfDataProcessor(DataProcessor dataProcessor) {
        // Get all stages in this processing chain
        Vector processingStages = this.getProcessingStages();

        int[] foundIndexArray = null;

        int stageArraySize = processingStages.size();

        int currentStageIndex = stageArraySize - 1;

        boolean found = false;

        // Searches from the last stage backwards; if a processor appears in several stages, the
        // latest one wins.
        while (!found && (currentStageIndex >= 0)) {
            ProcessingStage currentStage = (ProcessingStage) processingStages.elementAt(currentStageIndex);
            Vector processors = currentStage.getDataProcessors();
            int processorsArraySize = processors.size();

            for (int i = 0; i < processorsArraySize; i++) {
                DataProcessor currentDataProcessor = (DataProcessor) processors.elementAt(i);

                if (currentDataProcessor == dataProcessor) {
                    // Found best to stop now.
                    found = true;
                    foundIndexArray = new int[2];

                    // Example: processor found as the third processor of stage 1 gives {1, 2}.
                    foundIndexArray[0] = currentStageIndex;
                    foundIndexArray[1] = i;

                    break;
                }
            }

            // Bump stage index back one for next step
            currentStageIndex--;
        }

        return foundIndexArray;
    }

    /**
     * Unlink all stages for this processing chain by unlinking
     * the data processors of every stage.
     */
    public void unlinkAllStages() {
        // Get all stages in this processing chain
        Vector processingStages = this.getProcessingStages();

        int stageArraySize = processingStages.size();

        // Step list in reverse order
        for (int i = stageArraySize - 1; i >= 0; i--) {
            ProcessingStage currentStage = (ProcessingStage) processingStages.elementAt(i);
            currentStage.unlinkAllDataProcessors();
        }
    }

    /**
     * Sets up cloned m_Stages in self to properly reflect data
     * processor linkages.
     *
     * @param chain         Chain with clone stages.
     */
    protected void relinkClonedStages(ProcessingChain chain) {
        // Get all stages in this processing chain
        Vector processingStages = this.getProcessingStages();

        int stageArraySize = processingStages.size();

        // Start working from the end of the list
        // to beginning, wiring up the cloned processors'
        // source links to match those of this chain.

        // Unlink all stages in the new cloned processing chain.
        chain.unlinkAllStages();

        for (int i = stageArraySize - 1; i >= 0; i--) {
            ProcessingStage currentStage = (ProcessingStage) processingStages.elementAt(i);
            // Assumes the clone has stages at the same indexes, as built by cloneStages.
            ProcessingStage lClonedCurrentStage = chain.getProcessingStage(i);

            // Start stepping through its source and output links.
            Vector currentStageDataProcessors = currentStage.getDataProcessors();

            int currentDataProcessorArraySize = currentStageDataProcessors.size();

            for (int j = 0; j < currentDataProcessorArraySize; j++) {
                // At this point we are looking at a data processor
                // stepping through a processor's source processor(s).
                DataProcessor currentDataProcessor = (DataProcessor) currentStageDataProcessors.elementAt(j);

                // If so we want to link our cloned data processor
                // to our corresponding data processor
                // in our source processing stage.
                DataProcessor lClonedCurrentDataProcessor = lClonedCurrentStage.getDataProcessor(j);

                // Now look at the current data processor's source processors
                // and make corresponding rows with the cloned processors.
                Vector currentProcessorSources = currentDataProcessor.getSourceProcessors();
                int currentProcessorSourcesArraySize = currentProcessorSources.size();

                for (int z = 0; z < currentProcessorSourcesArraySize; z++) {
                    DataProcessor sourceDataProcessor = currentDataProcessor.getSourceProcessor(z);

                    // Find match in our source for this clones source.
                    int[] indexOfSourceDataProcessor = this.getIndexOfDataProcessor(sourceDataProcessor);

                    // Found a match!
                    if (indexOfSourceDataProcessor != null) {
                        ProcessingStage correspondingClonedSourceStage = chain.getProcessingStage(indexOfSourceDataProcessor[0]);

                        if (correspondingClonedSourceStage != null) {
                            DataProcessor lClonedSourceDataProcessor = correspondingClonedSourceStage.getDataProcessor(indexOfSourceDataProcessor[1]);

                            lClonedCurrentDataProcessor.addSourceProcessor(lClonedSourceDataProcessor);
                        }
                    }
                }
            }
        }

        // Finally init and re-init all stages built!
        // Init stages without forcing.
        chain.initializeProcessingChain(false);

        // Reinit all stages.
        chain.reinitializeProcessingChain();
    }

    /**
     * Clones stages in this but does not link up anything.
     * In other words this method only makes the array but
     * linkages in the cloned dataprocessor
     * arrays are not present.
     *
     * @param chain     Chain to place clone stages in.
     */
    protected void cloneStages(ProcessingChain chain) {
        // Get all stages in this processing chain
        Vector<ProcessingStage> processingStages = this.getProcessingStages();

        int stageArraySize = processingStages.size();

        // Step through self and clone all m_Stages
        // along with each of their data processors
        // into the new chain.
        for (int i = 0; i < stageArraySize; i++) {
            // Get current stage
            ProcessingStage currentStage = processingStages.elementAt(i);

            // Make stand alone clone of current stage
            ProcessingStage lClonedCurrentStage = (ProcessingStage) currentStage.clone();

            // addProcessingStage sets each clone's predecessor to the previous clone and registers
            // a chain listener on it.
            chain.addProcessingStage(lClonedCurrentStage);
        }
    }

    /**
     * Clones stages in this but does not link up anything.
     * The given start and end values are passed on to
     * each stage's clone.
     *
     * @param chain     Chain to place clone stages in.
     * @param sStage    Start value passed to each stage clone.
     * @param eStage    End value passed to each stage clone.
     *
     */
    protected void cloneStages(ProcessingChain chain,
        int sStage, int eStage) {
        // Get all stages in this processing chain
        Vector<ProcessingStage> processingStages = this.getProcessingStages();

        int stageArraySize = processingStages.size();

        // Step through self and clone all m_Stages
        // along with each of their data processors
        // into the new chain.
        for (int i = 0; i < stageArraySize; i++) {
            // Get current stage
            ProcessingStage currentStage = processingStages.elementAt(i);

            // Make stand alone clone of current stage
            ProcessingStage lClonedCurrentStage = (ProcessingStage) currentStage.clone(sStage,
                    eStage);

            chain.addProcessingStage(lClonedCurrentStage);
        }
    }

    /**
     * Makes a copy of this processing chain. The
     * stages and their data processors are cloned
     * and relinked in the copy.
     *
     * @return Cloned processing chain.
     */
    public Object clone() {
        ProcessingChain lClonedChain = null;

        try {
            // super.clone copies fields shallowly, so the vectors below are replaced to keep the
            // clone from sharing stages and listeners with this chain.
            lClonedChain = (ProcessingChain) super.clone();
            lClonedChain.m_DataSetKey = (m_DataSetKey == null) ? null : new String(m_DataSetKey);
            lClonedChain.m_Name = (m_Name == null) ? null : new String(m_Name);
            // Chain listeners are not copied; the clone starts with none.
            lClonedChain.m_Listeners = new Vector<ProcessingChainListener>();
            lClonedChain.m_Stages = new Vector<ProcessingStage>();
            lClonedChain.m_StageListeners = new Vector<ProcessingStageListener>();

            // Now clone the stages in the new chain
            cloneStages(lClonedChain);

            // Points to cloned parents!
            relinkClonedStages(lClonedChain);
        }catch (Exception e) {
        }

        return lClonedChain;
    }

    /**
     * Makes a copy of this processing chain, passing the
     * given start and end values on to each stage's clone.
     *
     * @param sStage    Start value passed to each stage clone.
     * @param eStage    End value passed to each stage clone.
     *
     */
    public Object clone(int sStage, int eStage) {
        ProcessingChain clonedChain = null;

        try {
            clonedChain = (ProcessingChain) super.clone();
            clonedChain.m_DataSetKey = (m_DataSetKey == null) ? null : new String(m_DataSetKey);
            clonedChain.m_Name = (m_Name == null) ? null : new String(m_Name);
            clonedChain.m_Listeners = new Vector<ProcessingChainListener>();
            clonedChain.m_Stages = new Vector<ProcessingStage>();
            clonedChain.m_StageListeners = new Vector<ProcessingStageListener>();

            // Now clone the stages in the new chain
            cloneStages(clonedChain, sStage, eStage);

            // Points to cloned parents!
            relinkClonedStages(clonedChain);
        } catch (Exception e) {
        }

        return clonedChain;
    }

    /**
     * Register for notification when processing
     * chain state changes.
     *
     * @param listener         Listener to notify when a
     *                         chain state change occurs.
     */
    public synchronized void addProcessingChainListener(
        ProcessingChainListener listener) {
        m_Listeners.addElement(listener);
    }

    /**
     * Unregister from notification when processing
     * chain state changes.
     *
     * @param listener         Listener to notify when a
     *                         chain state change occurs.
     */
    public synchronized void removeProcessingChainListener(
        ProcessingChainListener listener) {
        m_Listeners.removeElement(listener);
    }

    /**
     * Allows subclasses to notify the processing chain
     * listeners when a chain state change occurs. For example
     * if a chain is initialized or re-initialized.
     *
     * @param state           State value to notify listeners.
     */
    protected void stateChanged(int state) {
        ProcessingChainEvent pce = new ProcessingChainEvent(this, state);

        // Notify a copy of the listener list so listeners
        // may be added or removed while events are delivered.
        Vector listenerListCopy = null;

        // Only the copy is made under the lock, so listeners run without holding it and can call
        // back into the chain.
        synchronized (this) // grab local to reduce process time
         {
            listenerListCopy = (Vector) m_Listeners.clone();
        }

        int arraySize = listenerListCopy.size();

        for (int i = 0; i < arraySize; i++) {
            ((ProcessingChainListener) listenerListCopy.elementAt(i)).handleEvent(pce);
        }
    }
}
