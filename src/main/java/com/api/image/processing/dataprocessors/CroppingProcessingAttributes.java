package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;

// ==============================================================================================
public class CroppingProcessingAttributes extends DataProcessingAttributes implements Cloneable {
    private int m_CropX1;
    private int m_CropX2;
    private int m_CropY1;
    private int m_CropY2;
    
	// === PUBLIC METHODS =========================================================================
    /**
     * Creates a <code>CroppingProcessingAttributes</code> object.
     * 
     */
    // ------------------------------------------------------------------------------------------
    public CroppingProcessingAttributes() {
        
        clear();
        
    }
    
	// === PUBLIC METHODS =========================================================================
    /**
     * Sets the cropping points.
     * 
     * @param x0 x0 position
     * @param y0 y0 position
     * @param x1 x1 position
     * @param y1 y1 position
     */
    // ------------------------------------------------------------------------------------------
    public void setCroppingPoints(int x0, int y0, int x1, int y1) {
        m_CropX1 = x0;
        m_CropX2 = x1;
        m_CropY1 = y0;
        m_CropY2 = y1;
    }
       
	// === PUBLIC METHODS =========================================================================
    /**
     * Returns the x1 position.
     * 
     * @return x1
     */
    // ------------------------------------------------------------------------------------------
    public int getCropX1() {
        return m_CropX1;
    }
    
	// === PUBLIC METHODS =========================================================================
    /**
     * Returns the x2 position.
     * 
     * @return x2
     */
    // ------------------------------------------------------------------------------------------
    public int getCropX2() {
        return m_CropX2;
    }

	// === PUBLIC METHODS =========================================================================
    /**
     * Returns the y1 position.
     * 
     * @return y1
     */
    // ------------------------------------------------------------------------------------------
    public int getCropY1() {
        return m_CropY1;
    }
    
	// === PUBLIC METHODS =========================================================================
    /**
     * Returns the y2 position.
     * 
     * @return y2
     */
    // ------------------------------------------------------------------------------------------
    public int getCropY2() {
        return m_CropY2;
    }

    // === PUBLIC METHODS =========================================================================
    /**
     * Clears all the cropping attributes.
     * 
     * @see com.api.image.processing.dataprocessors.DataProcessingAttributes#clear()
     */
    // ------------------------------------------------------------------------------------------
    public void clear() {
        
        // -1 means unset; isConfiguredForProcessing needs all four coordinates to differ from -1.
        m_CropX1 = -1;
        m_CropX2 = -1;
        m_CropY1 = -1;
        m_CropY2 = -1;
        
    }
                
    // === PUBLIC METHODS =========================================================================
    /**
     * Determines if the specified <code>CroppingProcessingAttributes</code> attributes 
     * are equal to these.
     * 
     * @param dpa object to compare to
     * @return <code>true</code> if the attributes are equal  
     * 
     * @see com.api.image.processing.dataprocessors.DataProcessingAttributes#isEqual(com.api.image.processing.dataprocessors.DataProcessingAttributes)
     */
    // ------------------------------------------------------------------------------------------
    public boolean isEqual(DataProcessingAttributes dpa) {
        CroppingProcessingAttributes spa;
        boolean equalObjects = false;
        
        // This compares names by reference, not content, so equal names held in different String
        // objects do not match; when the names are the same object, the cast assumes dpa is a
        // CroppingProcessingAttributes.
        if (getDataProcessorName() == dpa.getDataProcessorName()) {
            
            spa = (CroppingProcessingAttributes)dpa;

            if (m_CropX1 == spa.m_CropX1 && 
                m_CropX2 == spa.m_CropX2 &&
                m_CropY1 == spa.m_CropY1 &&
                m_CropY2 == spa.m_CropY2)
                equalObjects = true;
        }
        
        return equalObjects;
    }
    
    // === PUBLIC METHODS =========================================================================
    /**
     * Determines if enough data is contained for the attributes to define a valid processing
     * state.
     * 
     * @return <code>true</code> if the attributes are configured for processing
     * 
     * @see com.api.image.processing.dataprocessors.DataProcessingAttributes#isConfiguredForProcessing()
     */
    // ------------------------------------------------------------------------------------------
    public boolean isConfiguredForProcessing() {
        boolean configured = false;
        
        // Any coordinate still at -1 leaves the crop unconfigured; other negative values are
        // accepted.
        if (m_CropX1 != -1 && 
            m_CropX2 != -1 &&
            m_CropY1 != -1 &&
            m_CropY2 != -1)
            configured = true;
        
        return configured;
    }
    
	// === PUBLIC METHODS =========================================================================
    /**
     * Clones the attribute instance.
     * 
     * @return cloned instance of these attributes
     * 
     * @see java.lang.Object#clone()
     */
    // ------------------------------------------------------------------------------------------
    public Object clone() {
        Object clonedObj = null;
        
        try { 
            // The copy is shallow, which is enough because every field is a primitive int; on
            // failure null is returned after a warning.
            clonedObj = super.clone(); 
        } catch(Exception e) { 
            Debug.warn(this, "clone() - Exception cloning data processor.", e);
        }

        return clonedObj;
    }
}
