/*
 * Builds the Visuals menu with Open and Save items for .VIS visual settings files. Open always
 * uses the shared application action. Save uses the shared action in live mode, or a
 * SaveVisualFileAction bound to a display scaling UI when one is passed in.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.actions.SaveVisualFileAction;
import com.api.applications.boxer.ui.dialogs.IDisplayScalingUI;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class VisualsMenu extends JMenu {
  IDisplayScalingUI m_UI = null;     // used in Data Review
  private JMenuItem m_VisualsSaveAsMenuItem;
  public VisualsMenu(String s) {
    super(s);
    _init();
  }

  public VisualsMenu(String s, IDisplayScalingUI ui) {
    super(s);
    m_UI = ui;
    // _init reads m_UI, so the field has to be assigned before this call for the Save item to get
    // the data review action.
    _init();
  }

  private void _init() {
    setMnemonic(KeyEvent.VK_V);
    BoxerActions boxerActions = BoxerActions.getSharedInstance(null);
    JMenuItem menuItem = null;

    menuItem = new JMenuItem("Open");
    menuItem.addActionListener(boxerActions.getOpenVisualFileAction());
    menuItem.setToolTipText("Open an existing visual settings (.VIS) file.");
    add(menuItem);
    addSeparator();

    m_VisualsSaveAsMenuItem = new JMenuItem("Save...");
    m_VisualsSaveAsMenuItem.setToolTipText("Save the current visual settings in a .VIS file.");
    m_VisualsSaveAsMenuItem.setEnabled(true);
    if (m_UI == null) {  // Live mode 
      m_VisualsSaveAsMenuItem.addActionListener(boxerActions.getSaveVisualFileAction());
    }
    else {  // Data Review mode 
      // A new action is made for each menu, so each menu saves through the UI it was built with.
      m_VisualsSaveAsMenuItem.addActionListener(new SaveVisualFileAction(m_UI));    
    }
    add(m_VisualsSaveAsMenuItem);
  }
  
  public JMenuItem getVisualsSaveAsMenuItem() {
    return m_VisualsSaveAsMenuItem;
  }
  
}
