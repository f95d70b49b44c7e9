package com.api.image;

import java.util.EventListener;

/*************************************************************************************************
 * Interface for receiving image mouse motion events (drags and moves) on an image.  For
 * information on how to cause mouse motion events to be generated, see the <code>DisplayImage</code>
 * component instance.
 * <P>The class which processes imaging operations implements this interface.  To register the class
 * to receive these types of events, invoke the relavant display image object's
 * <code>addMouseMotionListener()</code> method.
 * <P>The class that is interested in processing an image mouse motion event implements this
 * interface, and the object created with that class is registered with a component using the
 * component's <code>addMotionListener()</code> method.  When a mouse motion event occurs, that
 * object's appropriate trigger method is invoked.
 * <P>Image mouse motion events are delivered to a <code>MouseMotionListener</code> when the
 * display image is paged via
 * the <code>addMouseMotionListener()</code> method or when a component is given a mouse motion
 * listener via its <code>addMotionListener()</code> method.
 *
 *
 **************************************************************************************************/
public interface ImageMouseMotionListener extends EventListener
{
    /*********************************************************************************************
     * Invoked when a mouse button is pressed on an image and then dragged.  Image mouse drag
     * events will continue to be delivered to the image where the first originated until the
     * mouse button is released (regardless of whether the mouse position is within the bounds of
     * the display image.)
     *
     * @param p_ImageMouseEvent image mouse event instance
     *
     *******************************************************************************************/
    public void mouseDragged(ImageMouseEvent p_ImageMouseEvent);


    /*********************************************************************************************
     * Invoked when the mouse cursor has been moved onto an image but no buttons have been
     * pushed.
     *
     * @param p_ImageMouseEvent image mouse event instance
     *
     *******************************************************************************************/
    public void mouseMoved(ImageMouseEvent p_ImageMouseEvent);
}
