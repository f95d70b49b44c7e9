package com.api.image;

/**
 * This interface defines methods used by objects who are to be
 * notified of image changes.  Object implementing this interface
 * should call the <code>addImageListener()</code> method located
 * within the <code>FiveDImage</code> object to register for image
 * event notification.
 *
 * @see com.api.image.FiveDImage
 */

public interface ImageListener
{
    /**
     * Handles image change events.
     *
     * @param p_ImageEvent image change event object
     */
    public void imageChanged(ImageEvent p_ImageEvent);
}
