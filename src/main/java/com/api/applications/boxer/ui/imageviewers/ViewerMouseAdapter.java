package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.ui.actions.ImageTranslateAction;
import com.api.applications.boxer.ui.actions.ImageZoomAction;
import com.api.applications.boxer.ui.datareview.renderers.AcquisitionByChannelRenderer;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.datareview.renderers.MiniScanCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.ProtocolByChannelRenderer;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Adapts the standard mouse adapter to include popup menu support
 * for right mouse button.
 * Added support for pan, zoom features.
 *
 */
public class ViewerMouseAdapter extends MouseAdapter
{
    /** Multi panel holder to respond to popup menu selections. */
    protected final IMultipleRendererContainer m_MultiPanelHolder;

    /** Current context sensitive popup menu for image panels with PC renderer. */
    protected ViewerPopupMenu m_PopupMenu = null;

    /** Mouse point to pass to popup menu when created. */
    protected Point m_MousePoint = new Point();

    /** Marker for PC renderer tweak. */
    protected boolean isProtocolByChannelRenderer = false;

    /** Marker for AC renderer tweak. */
    protected boolean isAcquisitionByChannelRenderer = false;

    /** Marker for Image Review renderer tweak. */
    protected boolean isDataReviewColorRenderer = false;

    /** Marker for Mini-Scan renderer tweak. */
    protected boolean isMiniScanColorRenderer = false;

    /** Move through the pan area. */
    protected int m_ScrollHorizontalPos;

    /** Change vertical pan location. */
    protected int m_ScrollVerticalPos;

    /** Holder under the pointer at press time; panning applies to it. */
    private ISingleRendererContainer m_PressHolder = null;

    /**
     * Creates a new ViewerMouseAdapter instance.
     *
     * @param multiPanelHolder multi panel holder to respond to popup menu selections
     */
    public ViewerMouseAdapter ( IMultipleRendererContainer multiPanelHolder )
    {
        m_MultiPanelHolder = multiPanelHolder;

        isProtocolByChannelRenderer = multiPanelHolder instanceof ProtocolByChannelRenderer;
        isAcquisitionByChannelRenderer = multiPanelHolder instanceof AcquisitionByChannelRenderer;
        isDataReviewColorRenderer = multiPanelHolder instanceof DataReviewCompositeRenderer;
        isMiniScanColorRenderer = multiPanelHolder instanceof MiniScanCompositeRenderer;
    }

    /**
     * Resets the mouse position stored in this listener.
     *
     * @param pt previous mouse press, or null to reset
     */
    public void setMousePoint (
        Point pt )
    {
        m_MousePoint = pt;
    }

    /**
     * Pops the context-sensitive menu on press.
     *
     * @param me mouse event
     */
    public void mousePressed (
        MouseEvent me )
    {
        ISingleRendererContainer holder;

        // Stored press point is the anchor for the pan distance computed in mouseDragged.
        m_MousePoint = me.getPoint();

        holder = _getHolderAtLocation ( m_MousePoint );
        m_PressHolder = holder;
        if ( holder != null )
        {
            // Scroll offsets captured at press time; mouseDragged pans relative to these, not to
            // the current scroll position, so each drag event sets an absolute position.
            m_ScrollHorizontalPos = holder.getFocusedImagePanel().getHorizontalScrollPosition();
            m_ScrollVerticalPos = holder.getFocusedImagePanel().getVerticalScrollPosition();
        }

        // Popup trigger is tested on both press and release because platforms differ in which
        // event reports it.
        if ( me.isPopupTrigger() && !me.isShiftDown() && !me.isControlDown() )
        {
            if ( m_PopupMenu == null )
                m_PopupMenu = new ViewerPopupMenu ( m_MultiPanelHolder );

            // Holder is looked up again from the pointer so the menu targets the renderer under
            // the cursor at the moment it opens.
            holder = _getHolderAtLocation ( MouseInfo.getPointerInfo().getLocation() );
            if ( holder != null && holder.getDataReviewModel() != null )
                holder.getDataReviewModel().setFocusWindow ( true );

            // Holder may be null here, in which case the menu is shown with no holder.
            m_PopupMenu.setHolder ( holder );
            m_PopupMenu.show( me.getComponent(), me.getX(), me.getY() );
        }
    }

    /**
     * Pops the context-senstive menu on release.
     *
     * @param me mouse event
     */
    public void mouseReleased (
        MouseEvent me )
    {
        // Clearing the press point stops any later drag event from panning until the next press.
        m_MousePoint = null;
        ISingleRendererContainer curHolder = _getHolderAtLocation ( m_MousePoint );
        if ( curHolder != null )
        {
            // Reset happens only when the pointer is still over a renderer at release time.
            m_ScrollHorizontalPos = 0;
            m_ScrollVerticalPos = 0;
        }

        if ( me.isPopupTrigger() && !me.isShiftDown() && !me.isControlDown() )
        {
            if ( m_PopupMenu == null )
                m_PopupMenu = new ViewerPopupMenu ( m_MultiPanelHolder );

            ISingleRendererContainer holder = _getHolderAtLocation ( MouseInfo.getPointerInfo().getLocation() );
            if ( holder != null && holder.getDataReviewModel() != null )
                holder.getDataReviewModel().setFocusWindow( true );

            m_PopupMenu.setHolder ( holder );
            m_PopupMenu.show ( me.getComponent(), me.getX(), me.getY() );
        }
    }

    /**
     * MouseListener implementation.
     *
     * @param me mouse event
     */
    public void mouseClicked (
        MouseEvent me )
    {
    }

    /**
     * Uses the mouse wheel to zoom.
     *
     * @param me mouse wheel event
     */
    public void mouseWheelMoved (
        MouseWheelEvent me )
    {
        // Composite views zoom only the focused renderer; other views zoom all actionable
        // renderers together.
        if ( isMiniScanColorRenderer || isDataReviewColorRenderer )
        {
            ImageZoomAction.exec ( m_MultiPanelHolder.getFocusedRenderer(),
                m_MultiPanelHolder.getFocusedImagePanel().getZoomModel(), ( me.getWheelRotation() > 0 ) );
            return;
        }
        ImageZoomAction.exec ( m_MultiPanelHolder.getActionableRenderers(),
            m_MultiPanelHolder.getFocusedImagePanel().getZoomModel(), ( me.getWheelRotation() > 0 ) );
    }

    /**
     * Drag the image to pan through the view rectangle, or start a drag-and-drop export.
     *
     * @param me mouse event
     */
    public void mouseDragged (
        MouseEvent me )
    {
        Point pt = me.getPoint();

        // For non Protocol-by-Channel views, allow a drag in and drag out to other programs.
        Object transferable = null;
        // Drag export applies only when the event source is itself a single-renderer container,
        // and in that case panning never happens.
        if ( !isProtocolByChannelRenderer && me.getSource() instanceof ISingleRendererContainer )
        {
            if ( transferable == null )
            {
                JComponent c = ( JComponent ) me.getSource();
                // Assumes the source component has a transfer handler installed; a null handler
                // would throw here.
                TransferHandler th = c.getTransferHandler();
                th.exportAsDrag ( c, me, TransferHandler.COPY );
            }
        }
        // Otherwise pan, but only if the mouse has moved by a reasonable distance,
        // so small movements on a click do not trigger it.
        else if ( m_MousePoint != null && m_MousePoint.distance ( pt ) > 5.0 )
        {
            // Example: press at (100,100), drag to (110,95) gives diff (10,-5), so the panel
            // scrolls to (startH-10, startV+5), moving the image with the mouse.
            Point diffPt = new Point ( pt.x - m_MousePoint.x, pt.y - m_MousePoint.y );
            ISingleRendererContainer curHolder = m_PressHolder;
            if ( curHolder != null )
            {
                // Panning is suppressed while the scale bar or an annotation is being dragged, so
                // those tools get the motion instead.
                boolean isMovingThroughBar
                = curHolder.getFocusedImagePanel().getScaleBarTool().isMoving() ||
                  curHolder.getFocusedImagePanel().getAnnotationTool().isMoving();
                // When the ROI tool is enabled the drag belongs to ROI drawing; composite review
                // views check the holder's tool, others the focused renderer's.
                boolean isClickROI = isDataReviewColorRenderer ?
                    curHolder.getImageRoiTool().isEnabled() : m_MultiPanelHolder.getFocusedRenderer().getImageRoiTool().isEnabled();
                if ( curHolder != null && !isClickROI && !isMovingThroughBar )
                    ImageTranslateAction.exec(
                    curHolder.getFocusedImagePanel(),
                    m_ScrollHorizontalPos - diffPt.x,
                    m_ScrollVerticalPos - diffPt.y );
            }
        }
    }

    /**
     * Get this viewer panel popup menu.
     *
     * @return viewer popup menu
     */
    public ViewerPopupMenu getViewerPopupMenu ()
    {
        if ( m_PopupMenu == null )
            m_PopupMenu = new ViewerPopupMenu ( m_MultiPanelHolder );
        return m_PopupMenu;
    }

    /**
     * Finds a renderer associated with the mouse for the pop-up operation.
     *
     * @param mousePoint unused; the current pointer location on screen is tested instead
     * @return relevant renderer
     */
    private ISingleRendererContainer _getHolderAtLocation (
            Point mousePoint )
    {
        // Hit-testing ignores the argument and always uses the live pointer position in screen
        // coordinates, so a null argument (as passed from mouseReleased) still finds a holder. The
        // first showing renderer whose on-screen bounds contain the pointer wins, in
        // getAllRenderers order.
        IDataReviewRenderer[] renderers = m_MultiPanelHolder.getAllRenderers().toArray(new IDataReviewRenderer[0]);
        for ( IDataReviewRenderer renderer : renderers )
        {
            // Every renderer returned here is assumed to be both a JComponent and an
            // ISingleRendererContainer; any other type throws ClassCastException.
            JComponent comp = ( JComponent ) renderer;

            // getLocationOnScreen throws IllegalComponentStateException for components not
            // showing, so hidden renderers must be skipped before it is called.
            if ( comp.isShowing() )
            {
                Rectangle compRect = new Rectangle ( ( int ) comp.getLocationOnScreen().getX(),
                    ( int ) comp.getLocationOnScreen().getY(), comp.getWidth(), comp.getHeight() );
                boolean isMouseInActiveRegion = compRect.contains ( MouseInfo.getPointerInfo().getLocation() );

                if ( isMouseInActiveRegion )
                {
                    ISingleRendererContainer newHolder = ( ISingleRendererContainer ) renderer;
                    return newHolder;
                }
            }
        }
        // Null when the pointer lies over no showing renderer; callers must check for it.
        return null;
    }
}
