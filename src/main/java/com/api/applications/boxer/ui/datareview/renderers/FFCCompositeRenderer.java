/*
 * Shows FFC images in a composite renderer built with both base flags false. The constructor
 * unlocks the master toolbar and points the visuals dialog at the colour renderer of the viewer
 * keyed "KEY | 0".
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

/**
 * Composite renderer used to display the FFC images.
 */
@SuppressWarnings("serial")
public class FFCCompositeRenderer extends BaseCompositeRenderer
{
   protected FFCCompositeRenderer(BoxerAppWindow mainFrame) {
      super(mainFrame, false, false);

      m_MasterToolBar.unlockUI();
      m_VisualsDialog.setViewerPanel(((CompositeViewer) m_RendererContainer.get("KEY | 0")).getColorRenderer());
   }
}
