/*
 * Holds a slide's scan bounds along X, Y and Z plus fixed slide dimensions, with a setter and
 * getters for each bound. Each "_cc" getter subtracts the given objective's shift on that axis
 * from the stored "_sc" bound, and returns the stored bound unchanged when the objective is null.
 * ICScanner reads the "_sc" bounds for inclusive range checks of the camera or a requested
 * position. Bounds start at zero until their setters are called, and no setter checks that min
 * stays at or below max.
 */
package com.api.icsconnector.hardware;

public class ICSlide
{
    public boolean isSlideLoaded()
    {
        return m_IsLoaded;
    }
    
    public float getSlideWidth_um()
    {
        return s_SlideWidth_um;
    }
    
    public float getSlideHeight_um()
    {
        return s_SlideHeight_um;
    }
    
    public float getScanBoundMinX_sc()
    {
        return m_ScanBoundMinX_sc;
    }
    
    /**
     * For example, a stored min of 1000 with an objective X shift of 50 gives 950; a negative
     * shift moves the bound the other way.
     */
    public float getScanBoundMinX_cc(ICLen objective)
    {
        if (objective == null) {
            return m_ScanBoundMinX_sc;
        }
        return m_ScanBoundMinX_sc - objective.getXShift();
    }
    
    public void setScanBoundMinX_sc(float minX)
    {
        m_ScanBoundMinX_sc = minX;
    }
    
    public float getScanBoundMaxX_sc()
    {
        return m_ScanBoundMaxX_sc;
    }
    
    public float getScanBoundMaxX_cc(ICLen objective)
    {        
        if (objective == null) {
            return m_ScanBoundMaxX_sc;
        }
        return m_ScanBoundMaxX_sc - objective.getXShift();
    }
    
    public void setScanBoundMaxX_sc(float maxX)
    {
        m_ScanBoundMaxX_sc = maxX;
    }
    
    public float getScanBoundMinY_sc()
    {
        return m_ScanBoundMinY_sc;
    }
    
    /**
     * Same derivation as the X getters but uses the objective's Y shift, so X and Y bounds can
     * move by different amounts for one objective.
     */
    public float getScanBoundMinY_cc(ICLen objective)
    {
        if (objective == null) {
            return m_ScanBoundMinY_sc;
        }
        return m_ScanBoundMinY_sc - objective.getYShift();
    }
    
    public void setScanBoundMinY_sc(float minY)
    {
        m_ScanBoundMinY_sc = minY;
    }
    
    public float getScanBoundMaxY_sc()
    {
        return m_ScanBoundMaxY_sc;
    }
    
    public float getScanBoundMaxY_cc(ICLen objective)
    {
        if (objective == null) {
            return m_ScanBoundMaxY_sc;
        }
        return m_ScanBoundMaxY_sc - objective.getYShift();
    }
    
    public void setScanBoundMaxY_sc(float maxY)
    {
        m_ScanBoundMaxY_sc = maxY;
    }
    
    public float getScanBoundMinZ_sc()
    {
        return m_ScanBoundMinZ_sc;
    }
    
    /**
     * Uses the Z shift, which changes the bound but not the distance between min and max.
     */
    public float getScanBoundMinZ_cc(ICLen objective)
    {
        if (objective == null) {
            return m_ScanBoundMinZ_sc;
        }
        return m_ScanBoundMinZ_sc - objective.getZShift();
    }
    
    public void setScanBoundMinZ_sc(float minZ)
    {
        m_ScanBoundMinZ_sc = minZ;
    }
    
    public float getScanBoundMaxZ_sc()
    {
        return m_ScanBoundMaxZ_sc;
    }
    
    public float getScanBoundMaxZ_cc(ICLen objective)
    {
        if (objective == null) {
            return m_ScanBoundMaxZ_sc;
        }
        return m_ScanBoundMaxZ_sc - objective.getZShift();
    }
    
    public void setScanBoundMaxZ_sc(float maxZ)
    {
        m_ScanBoundMaxZ_sc = maxZ;
    }
    
    /**
     * Math.abs makes the range independent of which bound is larger, so min 200 and max 50 still
     * give 150; the float difference is widened to double.
     */
    public double getScanRangeZ_um()
    {
		return Math.abs(m_ScanBoundMaxZ_sc - m_ScanBoundMinZ_sc);
    }
    
    /**
     * Prints the current field values to standard output without changing any state.
     */
    public void showInfo()
    {
        System.out.println("\n---------------- Slide Info ----------------------");
        System.out.println(" m_IsLoaded      = " + m_IsLoaded);
        System.out.println(" m_SlideWidth    = " + s_SlideWidth_um);
        System.out.println(" m_SlideHeight   = " + s_SlideHeight_um);
        System.out.println(" m_ScanBoundMinX = " + m_ScanBoundMinX_sc);
        System.out.println(" m_ScanBoundMaxX = " + m_ScanBoundMaxX_sc);
        System.out.println(" m_ScanBoundMinY = " + m_ScanBoundMinY_sc);
        System.out.println(" m_ScanBoundMaxY = " + m_ScanBoundMaxY_sc);
        System.out.println(" m_ScanBoundMinZ = " + m_ScanBoundMinZ_sc);
        System.out.println(" m_ScanBoundMaxZ = " + m_ScanBoundMaxZ_sc);
    }

    /**
     * Static constants shared by every instance, so they never depend on the bounds set on a
     * particular slide.
     */
    public static final float s_SlideWidth_um          = 127760.f;
    public static final float s_SlideHeight_um         = 85480.f;
            
    private boolean           m_IsLoaded               = false;
    /**
     * The six bounds default to 0 and are read as stored, so callers should set them before
     * relying on any getter.
     */
    private float             m_ScanBoundMinX_sc;
    private float             m_ScanBoundMaxX_sc;
    private float             m_ScanBoundMinY_sc;
    private float             m_ScanBoundMaxY_sc;
    private float             m_ScanBoundMinZ_sc;
    private float             m_ScanBoundMaxZ_sc;
}
