/*
 * Declares open and close, plus installing the image renderer provider used by a distance window.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;

public interface IMeasureDistanceUI {

    void open();

    void close();

    void setRendererProvider(IImageRendererProvider provider);

}
