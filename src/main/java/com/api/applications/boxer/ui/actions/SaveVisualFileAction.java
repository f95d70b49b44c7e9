package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.ui.dialogs.DisplayScalingInternalFrame;
import com.api.applications.boxer.ui.dialogs.IDisplayScalingUI;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.tools.color.ColorMapModel;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveVisualFileAction extends AbstractAction {

  /**
   * owning UI
   */
  private IDisplayScalingUI m_UI = null;

  public SaveVisualFileAction() {
    
  }
  
  public SaveVisualFileAction(IDisplayScalingUI ui) {
    
    m_UI = ui;
    
  } //-- end ctor()

  /**
   * Writes the color information from <code>DisplayScalingPanel</code> to a
   * file .vis 
   * 
   * @param event   approve action
   */
  public void actionPerformed(ActionEvent event) {

    // Falls back to the dialog registered as current when no UI was given, as with the no-argument
    // constructor.
    IDisplayScalingUI ui = m_UI;
      
    if (ui == null) {
      ui = DisplayScalingInternalFrame.getCurrentDisplayScalingDialog();
    }
    
    if (ui != null) {
      int[] colorMap = ui.getDisplayScalingPanel().getCurrentImageColorMap();
      // A null map means the panel has no image colors, so no file chooser is shown.
      if (colorMap != null) {
        
        BoxerAppWindow mainFrame = BoxerAppWindow.getSharedInstance();
        JFileChooser fileChooser = mainFrame.getVisualFileChooser();
        fileChooser.setDialogTitle("Save Visual File");
        if (fileChooser.showDialog(mainFrame, "Save")
            == JFileChooser.APPROVE_OPTION) {
          // Appends the extension only when the chosen filter rejects the name, so "cells" becomes
          // "cells.vis" but a name the filter accepts is kept.
          File file = _appendExtension(fileChooser.getSelectedFile(), fileChooser);
          // The visual name is the file name without its last extension, so "cells.vis" is written
          // as "cells".
          _writeVisualFile(_name(file), colorMap, file);
          
          // let user know whether file was saved
          if (file.exists() && file.length() > 0) {
            // Success is judged only by a non-empty file on disk; writing throws nothing checked
            // here.
            JOptionPane.showMessageDialog(mainFrame, "Saved colormaps \n", "Visuals", JOptionPane.INFORMATION_MESSAGE);
          } else {
            JOptionPane.showMessageDialog(mainFrame, "Failed to save colormaps \n", "Visuals", JOptionPane.INFORMATION_MESSAGE);
          }
          
        }
          
      }
    }
    
  }
  
  /**
   * Append the .vis extension to file name if the selected file filter
   * does not accept the file as entered
   * 
   * @param selectedFile        name of file
   * @param fileChooser         <code>JFileChooser</code> owner of the filter used to verify the type
   * @return                    <code>File</code> that use user entry 
   */
  private File _appendExtension(File selectedFile, JFileChooser fileChooser) {
    
    String fileName = selectedFile.getPath();
    // Relies on the chooser always having a filter set; a null filter would throw.
    if ( !fileChooser.getFileFilter().accept(selectedFile)) {
      
      //TODO: get ext from filter
      fileName += ".vis";
    }
    return new File(fileName);
    
  } //-- end _appendExtension()
  
  /**
   * Visuals are written to file in the order they appear in the array. It is 
   * assumed that this is their correct imzap order.
   * 
   * @param   name - to be included in vis file
   * @param   colorMap
   * @param   file
   */
  private void _writeVisualFile(String name, int[] colorMap, File file) {

    // if name and colorMap are valid, write out file
    if ( name == null || name.length() <= 0 || colorMap == null || colorMap.length <= 0) {

      Debug.warn(this, "_writeVisualFile() - Failed to write Visuals colormap");
      
    } else {
      XmlWriter writer = new XmlWriter();
      writer.element("colormap")
      .attribute("name", name);
      // Each array index becomes one inflection point numbered by that index, in array order.
      for (int i=0;i<colorMap.length;i++) {
        int red = ColorMapModel.getRedAtIndex(i, colorMap);
        int green = ColorMapModel.getGreenAtIndex(i, colorMap);
        int blue = ColorMapModel.getBlueAtIndex(i, colorMap);
        writer.element("inflection_point")
            .attribute("point", String.valueOf(i))
            .attribute("red", String.valueOf(red))
            .attribute("green", String.valueOf(green))
            .attribute("blue", String.valueOf(blue))
            .end();
      }
      // Closes the outer colormap element opened before the loop; every element call needs a
      // matching end.
      writer.end();
      writer.write(file);
      
    } // end if-else
      
  } //-- end _writeVisualFile()
  
  /**
   * Utility to parse Visual name from file entered by user
   * @param   file  input file of visual
   * @return  name of visual
   */
  private String _name(File file) {
    
  //  eliminates extension if entered by user
    String fileName = file.getName();
   
    // Only the last dot is removed, so "a.b.vis" gives "a.b"; a leading-dot name like ".vis" gives
    // an empty name, which the writer rejects.
    int idx = fileName.lastIndexOf(".");
    if ( idx != -1) {
      fileName = fileName.substring(0, idx);
      Debug.debug("result = " + fileName + "|");
    }
    
    return fileName;
    
  } //-- end _name()
  
} //-- end public class SaveVisualFileAction extends AbstractAction
