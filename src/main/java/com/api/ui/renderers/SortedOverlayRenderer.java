package com.api.ui.renderers;

import com.api.ui.components.ImageCanvas;

/**
 * Helper class for managing an overlay renderer for the image canvas.
 */
public class SortedOverlayRenderer
{
    // MEMBERS

    // The priority tells where relative to other renderers this renderer will
    // be rendered.
    private final ImageCanvas.CanvasOverlayRendererPriority m_Priority;

    // The renderer that draws the overlay.
    private final ImageOverlayRenderer m_OverlayRenderer;


    // METHODS

    /**
     * Constructor.
     * 
     * @param overlayRenderer The renderer that draws the overlay.
     * @param priority The priority tells where relative to other renderers this renderer will be rendered.
     */
    public SortedOverlayRenderer(
        ImageOverlayRenderer overlayRenderer,
        ImageCanvas.CanvasOverlayRendererPriority priority)
    {
        m_OverlayRenderer = overlayRenderer;
        m_Priority = priority;
    }


    /**
     * Returns the priority which determines where relative to other renderers this renderer
     * will be rendered.
     * 
     * @return The priority which tells where relative to other renderers this renderer will be rendered.
     */
    public ImageCanvas.CanvasOverlayRendererPriority getPriority()
    {
        return m_Priority;
    }


    /**
     * The renderer that draws the overlay.
     * @return The renderer ojbejct.
     */
    public ImageOverlayRenderer getOverlayRenderer()
    {
        return m_OverlayRenderer;
    }

}
