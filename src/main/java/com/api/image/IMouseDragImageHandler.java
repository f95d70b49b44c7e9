/*
 * Lets a drag handler be given a FiveDImage through set5DImage.
 */
package com.api.image;

public interface IMouseDragImageHandler
{
    public void set5DImage(final FiveDImage p_5DImage);
}
