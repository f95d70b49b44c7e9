package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains the common interface for all objects that contain image
 * viewer panels, such as the IMultipleRendererContainer.
 * 
 */


public interface IImageRendererProvider
{
   /**
    * Renderers keyed by name, for example "KEY | 0".
    */
   Set<Map.Entry<String, ISingleRendererContainer>> getEntrySet();

   ISingleRendererContainer getRenderer(String selected);

   ISingleRendererContainer getFocusedRenderer();

   /**
    * Subset of getAllRenderers that respond to shared actions.
    */
   List<ISingleRendererContainer> getActionableRenderers();

   List<ISingleRendererContainer> getAllRenderers();

   ViewerImagePanel getFocusedImagePanel();
}
