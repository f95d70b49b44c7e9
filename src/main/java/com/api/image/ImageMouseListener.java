package com.api.image;

import java.util.EventListener;

/**
 * Interface for receiving image mouse events (press, release, click, enter, and
 * exit) on an image.  For information on how to cause mouse events to be
 * generated, see the <code>DisplayImage</code> component instance.
 * <P>The class which processes imaging operations implements this interface.  To
 * register the class to receive these types of events, invoke the relavant
 * display image's <code>addMouseListener()</code> and/or the <code>addMotionListener()</code>
 * methods.
 * <P>The class that is interested in processing an image mouse event implements this
 * interface, and the object created with that class is registered with a component
 * using the component's <code>addMouseListener()</code> method.  When a mouse event
 * occurs, that object's appropriate trigger method is invoked.
 * <P>Image mouse motion events are delivered to a <code>MouseMotionListener</code>
 * when the display image is paged via the <code>addImageMouseMotionListener()</code>
 * method or when a component is given a mouse motion listener via its
 * <code>addMouseMotionListener()</code> method.
 *
 */
public interface ImageMouseListener extends EventListener
{
    /**
     * Invoked when the mouse has been clicked in the image.
     *
     * @param p_MouseEvent instance of the image mouse event object
     */
    public void mouseClicked(ImageMouseEvent p_MouseEvent);


    /**
     * Invoked when a mouse button has been pressed in the image.
     *
     * @param p_MouseEvent instance of the image mouse event object
     */
    public void mousePressed(ImageMouseEvent p_MouseEvent);


    /**
     * Invoked when a mouse button has been released in the image.
     *
     * @param p_MouseEvent instance of the image mouse event object
     */
    public void mouseReleased(ImageMouseEvent p_MouseEvent);


    /**
     * Invoked when the mouse has entered the image.
     *
     * @param p_MouseEvent instance of the image mouse event object
     */
    public void mouseEntered(ImageMouseEvent p_MouseEvent);


    /**
     * Invoked when the mouse has exited from the image.
     *
     * @param p_MouseEvent instance of the image mouse event object
     */
    public void mouseExited(ImageMouseEvent p_MouseEvent);
}
