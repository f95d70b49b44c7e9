/*
 * Receives a ColorMapEvent from the manager whenever a color map is added or edited.
 */
package com.api.tools.color;

public interface ColorMapManagerListener{
    void handleColorMapManagerStateChange(ColorMapEvent event);
}
