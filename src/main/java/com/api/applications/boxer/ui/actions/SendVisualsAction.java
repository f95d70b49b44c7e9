/*
 * Copies display scaling settings from one composite viewer's color renderer into another's
 * whenever the action fires; both viewers are fixed at construction.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SendVisualsAction implements ActionListener {

  CompositeViewer m_Src, m_Dest;
  
  
  public SendVisualsAction(CompositeViewer src, CompositeViewer dest) {
    
    m_Src = src;
    m_Dest = dest;
    
  } //-- end ctor()
  
  public void actionPerformed(ActionEvent event) {

    // Only the destination model changes; the source model is only read.
    m_Dest.getColorRenderer().getDisplayScalingModel().copyFrom(m_Src.getColorRenderer().getDisplayScalingModel(),true);
    
  }
  
} //-- end public class SendVisualsAction implements ActionListener
