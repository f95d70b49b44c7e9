package com.api.iwl.listener;

import com.api.iwl.event.ImageViewBoundEvent;

/**
 * <pre>
 * <b>Class</b>: ImageViewBoundChangeListener
 * <b>Description</b>: Interface to be implemented by ImageView listeners interested in
 *             changes of the viewing area bound.
 * </pre>
 */
public interface ImageViewBoundChangeListener
{
    /**
     * <pre>
     * <b>Method</b>: imageViewBoundChanged
     * <b>Description</b>: Callback method when the image view bounds have changed
     *             </pre>
     */
    public void imageViewBoundChanged(ImageViewBoundEvent event);
}
