package com.api.image;

//======================================================================
/**
 * An adapter class for recieving image mouse events.  The methods
 * in this class are empty; this class is provided as a convenience for
 * easily creating listeners by extending this class and overridding only the
 * methods you are interested in.
 * <P>Create a listener object using the extended class and then register it
 * with a <code>DisplayImage</code> component using the component's
 * <code>addImageMouseListener()</code> method.  When an image mouse event
 * occurs (if the event is of the kind specified by the listener) the relavent
 * listener method (<code>mousePressed()</code>, <code>mouseReleased()</code>,
 * etc) is invoked, and the <code>ImageMouseEvent</code> is passed to it.
 *
 */
public class ImageMouseAdapter implements ImageMouseListener
{
    /**
     * Invoked when the mouse has been clicked in the image.
     *
     * @param p_MouseEvent image mouse event. Instance of
     *                     extended <code>MouseEvent</code>.
     */
    public void mouseClicked(ImageMouseEvent p_MouseEvent)
    {
        // Do nothing.
    }


    /**
     * Invoked when a mouse button has been pressed in the image.
     *
     * @param p_MouseEvent image mouse event. Instance of
     *                     extended <code>MouseEvent</code>.
     */
    public void mousePressed(ImageMouseEvent p_MouseEvent)
    {
        // Do nothing.
    }


    /**
     * Invoked when a mouse button has been released in the image.
     *
     * @param p_MouseEvent Image mouse event. Instance of
     *                     extended <code>MouseEvent</code>.
     */
    public void mouseReleased(ImageMouseEvent p_MouseEvent)
    {
        // Do nothing.
    }


    /**
     * Invoked when the mouse has entered the image.
     *
     * @param p_MouseEvent Image mouse event. Instance of
     *                     extended <code>MouseEvent</code>.
     */
    public void mouseEntered(ImageMouseEvent p_MouseEvent)
    {
        // Do nothing.
    }


    /**
     * Invoked when the mouse has exited from the image.
     *
     * @param p_MouseEvent Image mouse event. Instance of
     *                     extended <code>MouseEvent</code>.
     */
    public void mouseExited(ImageMouseEvent p_MouseEvent)
    {
        // Do nothing.
    }
}
