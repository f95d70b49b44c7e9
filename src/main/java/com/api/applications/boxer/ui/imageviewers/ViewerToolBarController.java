package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The ViewerToolBarController is meant to control/correct the buttons on the MultiImageMasterToolBar
 * This thing keeps track of the buttons that are active (or inactive) in the toolbar based on what is being displayed.
 * For example, if there is an annotation in the focused image panel and you click OFF the annotation tool,
 * then the annotation  button on the toolbar is released so that its state is in synch with what is going on locally.
 */
public class ViewerToolBarController implements PropertyChangeListener {

    private IImageRendererProvider m_ViewerImagePanelHolders;
    private MultiImageMasterToolBar m_ToolBar;

    /**
     * Constructor
     * @param theParent
     * @param theToolbar
     */
    public ViewerToolBarController(RendererContainer theParent, MultiImageMasterToolBar theToolbar) {
        m_ToolBar = theToolbar;
        m_ViewerImagePanelHolders = theParent;
    }

    /**
     * Sets the state of the buttons on the toolbar depending on which image
     * panel is currently focused.  If the scalebar, annotation or crosshair
     * tool of the focused image panel is turned on or off, the matching
     * button in the toolbar is set to the same state.
     * @param theEvent
     */
    public void propertyChange(PropertyChangeEvent theEvent) {
        if (theEvent.getPropertyName().equals("ScaleMarkerTool.enabled")) {
            // The toolbar is only synced when there is both a focused renderer and a focused image
            // panel; otherwise the event is dropped and the buttons keep their state.
            if(m_ViewerImagePanelHolders.getFocusedRenderer() != null && m_ViewerImagePanelHolders.getFocusedRenderer().getFocusedImagePanel() != null) {
                // The state is read back from the focused panel's tool rather than from the event,
                // so the button follows the panel that currently has focus.
                m_ToolBar.setScaleBarControlState(m_ViewerImagePanelHolders.getFocusedRenderer().getFocusedImagePanel().getScaleBarTool().isEnabled());
            }
        } else if (theEvent.getPropertyName().equals("AnnotationTool.enabled")) {
            if(m_ViewerImagePanelHolders.getFocusedRenderer() != null && m_ViewerImagePanelHolders.getFocusedRenderer().getFocusedImagePanel() != null) {
                // As above, the annotation button mirrors the annotation tool of the focused panel
                // only.
                m_ToolBar.setAnnotationControlState(m_ViewerImagePanelHolders.getFocusedRenderer().getFocusedImagePanel().getAnnotationTool().isEnabled());
            }
        } else if (theEvent.getPropertyName().equals("CrosshairTool.enabled")) {
            if(m_ViewerImagePanelHolders.getFocusedRenderer() != null && m_ViewerImagePanelHolders.getFocusedRenderer().getFocusedImagePanel() != null) {
                // As above, the crosshair button mirrors the crosshair tool of the focused panel
                // only.
                m_ToolBar.setCrosshairControlState(m_ViewerImagePanelHolders.getFocusedRenderer().getFocusedImagePanel().getCrosshairTool().isEnabled());
            }
        }
    }

} // End ViewerToolBarController class
