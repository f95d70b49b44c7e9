package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;

/**
 * Provides control of ImageViewers
 * 
 * 
 */
public class ViewerControls{

    /**
     * Property names for current Z and T changes.
     */
    public static final String CURRENT_Z_PROPERTY = "ViewerControls.Current_Z";
    public static final String CURRENT_T_PROPERTY = "ViewerControls.Current_T";

    /**
     * Scrolling is synchronized across panels by default.
     */
    private boolean m_IsSynchronizeScroll = true;
    
    /**
     * Neither argument is stored.
     */
    public ViewerControls(IMultipleRendererContainer frame, IViewerImagePanelProvider viewerImagePanelProvider) {
    }

    /**
     * Flag indicating if panels synchronize scroll with key mouse wheel.
     * 
     * @return True if synchronize scroll
     */
    public boolean isSynchronizeScroll() {
        return this.m_IsSynchronizeScroll;
    }

    public void setSynchronizeScroll(boolean isSynchronizeScroll) {
        this.m_IsSynchronizeScroll = isSynchronizeScroll;
    }

}
