package com.api.image.processing.chains;

import com.api.framework.util.Debug;
import com.api.image.FiveDImageBuffer;
import com.api.image.processing.dataprocessors.DataProcessingEvent;
import com.api.image.processing.dataprocessors.DataProcessingListener;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.util.Vector;

// === class ProcessingStage ====================================================================
/**
 * A <code>ProcessingStage</code> object is a set of related image processing functions 
 * implemented by various <code>DataProcessor</code> objects.   Since there may be multiple 
 * specific implementations of a particular image processing functionality, but only one will be 
 * used at any given time, the <code>ProcessingStage</code> object stores the instances of each 
 * of these processing routines.  It also manages each of the steps required to implement a particular 
 * processing step such as linking the input of the processor to the original input image and 
 * handling the management of changing image data sources.<p>
 * Note that none of this functionality is actually executed on the host computers -- these objects 
 * are for definition and management of the processing chains actually executing at any given time.<p>
 * A <code>ProcessingStage</code> object is really the base container for the <code>DataProcessor</code>
 * objects which are the actual implementations of filters, deconvolution algos, etc.
 * 
 */
// ==============================================================================================
public class ProcessingStage implements Cloneable {
    private String               m_Name;
    private Vector<DataProcessor>          m_DataProcessors;
    private ProcessingStage      m_Predecessor;
    private Vector<ProcessingStageListener> m_Listeners;
    private Vector<DataProcessingListener>  m_DataProcessorListeners;
    private String               m_DataSetKey;
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Creates a <code>ProcessingStage</code> using the given name as an identifier.
     * 
     * @param name name of this stage
     */
    // ------------------------------------------------------------------------------------------
    public ProcessingStage(String name) {
        _init(name, null);
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Creates a <code>ProcessingStage</code> object using the given name and with a predecessor.
     * 
     * @param name name of this stage
     * @param p stage which is the predecessor to this one
     */
    // ------------------------------------------------------------------------------------------
    public ProcessingStage(String name, ProcessingStage p) {
        _init(name, p);
    }
    
    // === PRIVATE METHODS ========================================================================
    /**
     * Performs initialization.
     * 
     * @param name name of stage
     * @param p the predecessor of this stage
     */
    // ------------------------------------------------------------------------------------------
    private void _init(String name, ProcessingStage p) {
        m_Listeners = new Vector<ProcessingStageListener>();
        m_DataProcessors = new Vector<DataProcessor>();
        m_DataProcessorListeners = new Vector<DataProcessingListener>();
        m_Name = name;
        m_Predecessor = p;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Sets the predecessor stage to this one.
     * 
     * @param p the new predecessor to this stage
     */
    // ------------------------------------------------------------------------------------------
    public void setPredecessor(ProcessingStage p) {
        m_Predecessor = p;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Returns the predecessor to this stage.
     * 
     * @return predecessor to this stage or <code>null</code> if there is no predecessor
     */
    // ------------------------------------------------------------------------------------------
    public ProcessingStage getPredecessor() {
        return m_Predecessor;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Returns the name of this stage object.
     * 
     * @return name of stage
     */
    // ------------------------------------------------------------------------------------------
    public String getStageName() {
        return m_Name;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Returns the vector of <code>DataProcessor</code> references associated with this stage.
     * 
     * @return <code>Vector</code> of <code>DataProcessor</code> references
     */
    // ------------------------------------------------------------------------------------------
    public synchronized Vector<DataProcessor> getDataProcessors() {
        return m_DataProcessors;
    }

    // === PUBLIC METHODS =========================================================================
    /**
     * Returns the vector of <code>DataProcessingListener</code> references associated with this stage.
     * 
     * @return <code>Vector</code> of <code>DataProcessingListener</code> references
     */
    // ------------------------------------------------------------------------------------------
    public synchronized Vector<DataProcessingListener> getDataProcessorListeners() {
        return m_DataProcessorListeners;
    }

    // === PUBLIC METHODS =========================================================================
    /**
     * Inserts a <code>DataProcessor</code> reference to this processing stage at the specified 
     * position in the processor vector.
     * 
     * @param dp <code>DataProcessor</code> reference to be inserted
     * @param pos insertion position in the array
     */
    // ------------------------------------------------------------------------------------------
    public synchronized void insertDataProcessor(DataProcessor dp, int pos) {
        // The check allows pos equal to size, which appends at the end; a negative pos still
        // reaches insertElementAt and throws.
        if (pos <= m_DataProcessors.size()) {
            // insert the data processor at the specified position
            m_DataProcessors.insertElementAt(dp, pos);
            // The listener vector is kept index-aligned with the processor vector so
            // removeAllDataProcessors can detach each listener from its own processor.
            m_DataProcessorListeners.insertElementAt(_addSourceDataProcessorListener(dp), pos);
        } else {
            Debug.warn(this, "insertDataProcessor() - Attemping to insert index beyond array limits.");
        }
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Adds a <code>DataProcessor</code> reference to this processing stage.
     * 
     * @param dp <code>DataProcessor</code> reference to be added
     */
    // ------------------------------------------------------------------------------------------
    public synchronized void addDataProcessor(DataProcessor dp) {
        DataProcessor subProc;
        if (dp != null) {
            m_DataProcessors.add(dp);
            m_DataProcessorListeners.add(_addSourceDataProcessorListener(dp));
        
            // if there is a predecessor stage with processors, then link this one to the same base
            if (m_Predecessor != null) {
                // Only the predecessor's first processor is used as the source; if the predecessor
                // has none, getDataProcessor(0) yields null and null is what gets added as the
                // source.
                subProc = m_Predecessor.getDataProcessor(0);
                // Clearing existing sources first means the processor ends up with exactly one
                // source, the predecessor's first processor.
                dp.removeAllSourceProcessors();
                dp.addSourceProcessor(subProc);
            }
        }
    }

    // === PUBLIC METHODS =========================================================================
    /**
     * Returns a <code>DataProcessor</code> reference from this stage by index.
     * 
     * @param idx index of data processor to retrieve
     * @return DataProcessor reference at indexed location or <code>null</code> if index is out of bounds
     */
    // ------------------------------------------------------------------------------------------
    public synchronized DataProcessor getDataProcessor(int idx) {
        DataProcessor dp = null;

        // Only the upper bound is checked, so a negative idx throws rather than returning null.
        if (idx < m_DataProcessors.size())
            dp = m_DataProcessors.elementAt(idx);
        
        return dp;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Returns a <code>DataProcessor</code> reference from this stage by the class of the object 
     * to retrieve.
     * 
     * @param dpClass class of <code>DataProcessor</code> to retrieve
     * @return matching DataProcessor reference or <code>null</code> if none is found
     */
    // ------------------------------------------------------------------------------------------
    public synchronized DataProcessor getDataProcessor(Class dpClass) {
        DataProcessor dp = null, subDP;
        int i, numProcs;
        
        numProcs = m_DataProcessors.size();
        for (i = 0; i < numProcs; i++) {
            subDP = m_DataProcessors.elementAt(i);
            // This is an exact class match, so a subclass of dpClass is not found; the first match
            // in insertion order wins.
            if (dpClass == subDP.getClass()) {
                dp = subDP;
                break;
            }
        }
        
        return dp;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Returns a <code>DataProcessor</code> reference from this stage by the name of the processing 
     * functionality that the processor implements.
     * 
     * @param dpName name of <code>DataProcessor</code> to retrieve
     * @return matching DataProcessor reference or <code>null</code> if none is found
     * 
     * @see com.api.image.processing.dataprocessors.DataProcessor#getProcessorName()
     */
    // ------------------------------------------------------------------------------------------
    public synchronized DataProcessor getDataProcessor(String dpName) {
        DataProcessor dp = null, subDP;
        int i, numProcs;
        
        numProcs = m_DataProcessors.size();
        for (i = 0; i < numProcs; i++) {
            subDP = m_DataProcessors.elementAt(i);
            // dpName must not be null, since compareTo is called on it; a processor with a null
            // name would also throw here.
            if (dpName.compareTo(subDP.getProcessorName()) == 0) {
                dp = subDP;
                break;
            }
        }
        
        return dp;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Removes all <code>DataProcessor</code> references from the vector.  It also removes 
     * the connected <code>DataProcessingListener</code> object so future garbage collection 
     * is not impacted.
     */
    // ------------------------------------------------------------------------------------------
    public synchronized void removeAllDataProcessors() {
        int i, numProc;
        
        numProc = m_DataProcessors.size();
        for (i = 0; i < numProc; i++) {
            (m_DataProcessors.elementAt(i)).removeDataProcessingListener(m_DataProcessorListeners.elementAt(i));
        }
        
        m_DataProcessors.removeAllElements();
        m_DataProcessorListeners.removeAllElements();
    }

    // === PUBLIC METHODS =========================================================================
    /**
     * Iterates through the data processors in this stage clearing their respective data caches.
     * 
     * @param mType type of memory to clear
     */
    // ------------------------------------------------------------------------------------------
    public synchronized void clearDataCache(Object mType) {
        int i, numProc;
        
        numProc = m_DataProcessors.size();
        
        for (i = 0; i < numProc; i++)
            (m_DataProcessors.elementAt(i)).clearDataCache(mType);
    }

    // === PUBLIC METHODS =========================================================================
    /**
     * Sets the data set key identifier used to identify data in the buffers.  It iterates through
     * the <code>DataProcessor</code> objects and updates the key in each of them.
     * 
     * @param dsKey new data set key identifier
     */
    // ------------------------------------------------------------------------------------------
    public synchronized void setDataSetKeyID(String dsKey) {
        int numProcs, i;
        
        // The key is stored before the loop so processors added later can be given the same key by
        // the caller through getDataSetKeyID.
        m_DataSetKey = dsKey;
        
        numProcs = m_DataProcessors.size();
        for (i = 0; i < numProcs; i++)
            (m_DataProcessors.elementAt(i)).setDataSetKeyID(m_DataSetKey);
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Returns the data set key ID used to identify specific data stored in the buffers.
     * 
     * @return dataset key ID string
     */
    // ------------------------------------------------------------------------------------------
    public String getDataSetKeyID() {
        return m_DataSetKey;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Sets the initialize flag on all of the <code>DataProcessor</code> objects associated with 
     * this <code>ProcessingStage</code> object.
     * 
     * @param initRawData raw data for initialization flag
     * @return <code>true</code> if initialization was successful
     */
    // ------------------------------------------------------------------------------------------
    public boolean initializeStage(boolean initRawData) {
        boolean initialized = true;
        int i, numItems;
        
        numItems = m_DataProcessors.size();
        for (i = 0; i < numItems; i++)
            initialized &= m_DataProcessors.elementAt(i).initializeFromSource(initRawData);

        return initialized;
    }

    // === PUBLIC METHODS =========================================================================
    /**
     * Reinitializes all of the <code>DataProcessor</code> objects associated with 
     * this <code>ProcessingStage</code> object from their sources.
     * 
     * @return <code>true</code> if reinitialization was successful
     */
    // ------------------------------------------------------------------------------------------
    public boolean reinitializeStage() {
        boolean reinitialized = true;
        int i, numItems;
        
        numItems = m_DataProcessors.size();
        for (i = 0; i < numItems; i++)
            reinitialized &= m_DataProcessors.elementAt(i).reinitializeFromSource();

        return reinitialized;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Links the data processors of the specified processing stage to this one by setting their inputs
     * to the outputs of the those in the specified stage.  It actually only uses the first output of
     * the processors in the specified stage.
     * 
     * @param ps <code>ProcessingStage</code> object whose outputs will be linked to the inputs of the 
     * <code>DataProcessor</code> objects in this stage
     */
    // ------------------------------------------------------------------------------------------
    public synchronized void linkToStage(ProcessingStage ps) {
        // Every processor in this stage is fed from the first processor of ps only; if ps is
        // empty, each processor gets a null source.
        DataProcessor subProc = ps.getDataProcessor(0);
        DataProcessor dp;
        int i, numItems;
        
        numItems = m_DataProcessors.size();
        for (i = 0; i < numItems; i++) {
            dp = m_DataProcessors.elementAt(i);
            dp.removeAllSourceProcessors();
            dp.addSourceProcessor(subProc);
        }
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Removes all the base data processors for all the routines in this stage.
     */
    // ------------------------------------------------------------------------------------------
    public void unlinkAllDataProcessors() {
        int i, numItems;
        
        numItems = m_DataProcessors.size();
        for (i = 0; i < numItems; i++)
            (m_DataProcessors.elementAt(i)).removeAllSourceProcessors();
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Performs a semi-deep copy (as full as it can, based on the super <code>clone</code> functionality)
     * of this object.
     * 
     * @see java.lang.Object#clone()
     */
    // ------------------------------------------------------------------------------------------
    public Object clone() {
        ProcessingStage clonedStage = null;
        Vector dataProcs;
        DataProcessor dp, clonedDP;
        
        try {
            // CloneNotSupportedException cannot occur because this class implements Cloneable; the
            // fields are then replaced so the copy shares no collections with the original.
            clonedStage = (ProcessingStage)super.clone();
        } catch (Exception e) {}

        clonedStage.m_Name = new String(m_Name);
        clonedStage.m_DataSetKey = (m_DataSetKey != null) ? new String(m_DataSetKey) : null;
        // The predecessor is cleared before processors are added, so addDataProcessor does not
        // relink the cloned processors to any predecessor stage.
        clonedStage.m_Predecessor = null;
        clonedStage.m_Listeners = new Vector<ProcessingStageListener>();
        clonedStage.m_DataProcessors = new Vector<DataProcessor>();
        clonedStage.m_DataProcessorListeners = new Vector<DataProcessingListener>();
        
        dataProcs = getDataProcessors();
        int i, numProcs = dataProcs.size();
        for (i = 0; i < numProcs; i++) {
            dp = (DataProcessor)dataProcs.elementAt(i);
            clonedDP = (DataProcessor)dp.clone();
            // Going through addDataProcessor registers a fresh stage listener on each cloned
            // processor, which keeps the listener vector aligned with the processor vector.
            clonedStage.addDataProcessor(clonedDP);
        }
                
        return clonedStage;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Performs a semi-deep copy (as full as it can, based on the super <code>clone</code> functionality)
     * of this object.
     * 
     * @param dim0 starting dimension range
     * @param dim1 ending dimension range
     * @see java.lang.Object#clone()
     */
    // ------------------------------------------------------------------------------------------
    public Object clone(int dim0, int dim1) {
        ProcessingStage clonedStage = null;
        Vector dataProcs;
        DataProcessor dp;
        
        try {
            clonedStage = (ProcessingStage)super.clone();
        } catch (Exception e) {}

        clonedStage.m_Name = new String(m_Name);
        clonedStage.m_DataSetKey = (m_DataSetKey != null) ? new String(m_DataSetKey) : null;
        clonedStage.m_Predecessor = null;
        clonedStage.m_Listeners = new Vector<ProcessingStageListener>();
        clonedStage.m_DataProcessors = new Vector<DataProcessor>();
        clonedStage.m_DataProcessorListeners = new Vector<DataProcessingListener>();
        
        dataProcs = getDataProcessors();
        int i, numProcs = dataProcs.size();
        for (i = 0; i < numProcs; i++) {
            dp = (DataProcessor)dataProcs.elementAt(i);

            // Only FiveDImageBuffer processors are cloned over the dim0..dim1 range; all others
            // get a full clone.
            if (dp instanceof FiveDImageBuffer)
                dp = (DataProcessor)((FiveDImageBuffer)dp).clone(dim0, dim1);
            else dp = (DataProcessor)dp.clone();
            
            clonedStage.addDataProcessor(dp);
        }
                
        return clonedStage;
    }
    
    // === PRIVATE METHODS ========================================================================
    /**
     * Adds listeners for the processing event generated by the referenced <code>DataProcessor</code>
     * object to these stage events.  This allows the joining of the events generated by the 
     * outputs of several <code>DataProcessor</code> objects within the stage.
     *   
     * @param dp reference to the data processing object  
     * @return the listener registered with the data processor
     */
    // ------------------------------------------------------------------------------------------
    private DataProcessingListener _addSourceDataProcessorListener(DataProcessor dp) {
        DataProcessingListener dplRef = null;
        
        // The listener is assigned inside the call so the same instance that was registered is
        // returned and can be removed later.
        dp.addDataProcessingListener(
            dplRef = new DataProcessingListener() {
                public void handleDataProcessingEvent(DataProcessingEvent dpe) {
                    // These case labels are the numeric IDs of the processor events; each is
                    // mapped to its named stage event, and any other ID is dropped silently.
                    switch (dpe.getID()) {

                        // translate data processing event IDs to generic stage events
                        // and pass on to registered listeners
                        case DataProcessingEvent.BEGIN_STATE_CHANGE_EVENT:
                            generateStageEvent(ProcessingStageEvent.STAGE_DP_BEGIN_STATE_CHANGE_EVENT, dpe.getSource());
                            break;
                        
                        case DataProcessingEvent.END_STATE_CHANGE_EVENT:
                            generateStageEvent(ProcessingStageEvent.STAGE_DP_END_STATE_CHANGE_EVENT, dpe.getSource());
                            break;
                        
                        case DataProcessingEvent.ATTRIBUTE_CHANGE_EVENT:
                            generateStageEvent(ProcessingStageEvent.STAGE_DP_ATTRIBUTE_CHANGE_EVENT, dpe.getSource());
                            break;
                            
                        case DataProcessingEvent.PROCESSING_START_EVENT:
                            generateStageEvent(ProcessingStageEvent.STAGE_DP_PROCESSING_START_EVENT, dpe.getSource());
                            break;
                            
                        case DataProcessingEvent.PROCESSING_END_EVENT:
                            generateStageEvent(ProcessingStageEvent.STAGE_DP_PROCESSING_END_EVENT, dpe.getSource());
                            break;
                            
                        case DataProcessingEvent.SPATIAL_CHANGE_EVENT:
                            generateStageEvent(ProcessingStageEvent.STAGE_DP_SPATIAL_CHANGE_EVENT, dpe.getSource());
                            break;
                    }
                }
        });
        
        return dplRef;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Registers an <code>ProcessingStageListener</code> object with the stage event handler.
     * Listeners receive events when state changes occur within the stage, such as when processing 
     * is occurring. 
     * 
     * @param psl <code>ProcessingStageListener</code> reference to be added
     */
    // ------------------------------------------------------------------------------------------
    public synchronized void addProcessingStageListener(ProcessingStageListener psl) {
        m_Listeners.addElement(psl);
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Unregisters an <code>ProcessingStageListener</code> object with the stage event handler.
     * Listeners receive events when state changes occur within the stage, such as when processing 
     * is occurring. 
     * 
     * @param psl <code>ProcessingStageListener</code> reference to be removed
     */
    // ------------------------------------------------------------------------------------------
    public synchronized void removeProcessingStageListener(ProcessingStageListener psl) {
        m_Listeners.removeElement(psl);
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Generates an event with the specified ID.
     * 
     * @param id of event to generate
     * @param dp <code>DataProcessor</code> reference to include in the generated event
     */
    // ------------------------------------------------------------------------------------------
    public void generateStageEvent(int id, DataProcessor dp) {
        ProcessingStageEvent stageEvent = new ProcessingStageEvent(this, dp, id);
        Vector listeners;
        
        synchronized(this) {
            // Listeners are called on a snapshot taken under the lock, so they can add or remove
            // listeners during dispatch without concurrent modification and without holding the
            // stage lock.
            listeners = (Vector)m_Listeners.clone();
        }
        
        int i, numListeners = listeners.size();
        for (i = 0; i < numListeners; i++)
            ((ProcessingStageListener)listeners.elementAt(i)).handleProcessingStageEvent(stageEvent);
    }
}
