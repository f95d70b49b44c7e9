/*
 * Saves per-channel display scaling values (min, max, gamma) from a viewer's display scaling model
 * to an XML file the user picks. Each constructor stores the model to read. For a composite viewer
 * it also stores the data review model that supplies the channel count; a single-channel viewer
 * leaves that null. All instances share one file chooser, built on first construction, so its
 * current directory carries over between saves.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.datareview.renderers.SingleChannelViewer;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.file.filters.XVISFilter;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public class SendVisualsToFileAction implements ActionListener {

  IDataReviewViewerModel m_DrModel = null;
  DisplayScalingModel m_DsModel = null;

  private static BugFixFileChooser s_VisualFileChooser = null;
  
  public SendVisualsToFileAction(CompositeViewer cv) {
    
    _init();
    m_DrModel = cv.getDataReviewModel();
    m_DsModel = cv.getColorDisplayScalingModel();
    
  } //-- ctor()
  
  public SendVisualsToFileAction(SingleChannelViewer scv) {
    
    _init();
    // Null makes actionPerformed write a single channel, index 0.
    m_DrModel = null;
    m_DsModel = scv.getFocusedImagePanel().getDisplayScalingModel();
    
  } //-- ctor()
  
  private void _init() {
    // Must run before actionPerformed, which uses the chooser directly; both constructors call it
    // first. Only the first call builds the chooser, which starts in the user's visuals directory
    // with the .xvis filter selected.
    if ( s_VisualFileChooser == null) {
      String visualsPath 
        = PreferenceConfigInfo.getSharedInstance().getUserVisualsDir();
      s_VisualFileChooser = new BugFixFileChooser("Save Visual Settings to File");
      s_VisualFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      s_VisualFileChooser.setCurrentDirectory(new File(visualsPath));
      
      XVISFilter filter = new XVISFilter();
      s_VisualFileChooser.addChoosableFileFilter(filter);
      s_VisualFileChooser.setFileFilter(filter);
    }
  }
  
  public void actionPerformed(ActionEvent event) {

    if ( s_VisualFileChooser.showDialog(null, "Save") == JFileChooser.APPROVE_OPTION ) {
      String path = s_VisualFileChooser.getSelectedFile().getAbsolutePath();
      // Adds the extension when it is missing, e.g. a selection of "run1" becomes "run1.xvis",
      // while "run1.xvis" stays unchanged.
      if ( !path.endsWith(".xvis") ) {
        path += ".xvis";
      }
      try {
        
        if ( path != null && m_DsModel != null ) {
          
          XmlWriter xw = new XmlWriter();
          xw.element("VisualSettings");
          // The channel count is re-read on each loop test. With no data review model the bound is
          // 1, so only channel 0 is saved.
          for( int i=0; i<((m_DrModel != null) ? m_DrModel.getDRNumberOfChannels() : 1); i++ ) {
            double min = m_DsModel.getDisplayMin(i);
            double max = m_DsModel.getDisplayMax(i);
            double gamma = m_DsModel.getDisplayGamma(i);
            m_DsModel.getScalingAlgorithm();
            xw.element("Channel")
              .attribute("index", String.valueOf(i))
              .attribute("min", String.valueOf(min))
              .attribute("max", String.valueOf(max))
              .attribute("gamma", String.valueOf(gamma))
              .end();
          }
          xw.end();
          // Any failure while building or writing is printed and otherwise swallowed; the user
          // gets no message.
          xw.write(new File(path));
        }      
      } catch(Exception e){e.printStackTrace();}
      
    }
    
  } //-- end actionPerformed()
  
} //-- end public class SendVisualsToFileAction implements ActionListener
