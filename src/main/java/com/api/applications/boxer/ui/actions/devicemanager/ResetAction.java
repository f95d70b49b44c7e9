/*
 * Resets a customised plate or slide holder by deleting its copy in the user repository, so the
 * application's own file applies again. It works on the selected leaf of the device tree. The
 * parent group node decides whether the device is looked up as a plate or a slide, and the
 * device's configured file is mapped to its user and application forms. Only after a successful
 * delete is the tree refreshed from the application file and the previous selection restored.
 */
package com.api.applications.boxer.ui.actions.devicemanager;

import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ResetAction extends AbstractAction
{
    
    private static final long serialVersionUID = 1L;
    private final IDeviceManagerUI m_DeviceManagerUI;

    private static final String SUBNODE_PLATES = "Plates";
    private static final String SUBNODE_SLIDES = "Slide Holders";

    public ResetAction(IDeviceManagerUI deviceManagerUI)
    {
        m_DeviceManagerUI = deviceManagerUI;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        Plate resetPlate = new Plate(null);
        Slide resetSlide = new Slide(null);

        String filename = null;
        boolean isReset = false;
        
        // The selection path is captured before the refresh so the same node can be reselected
        // once the tree reloads.
        TreePath selectedPath = m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getSelectionPath();
        DefaultMutableTreeNode selectedNode = m_DeviceManagerUI.getDeviceManagerTreePanel().getM_CurrentSelectedNode();

        // Only leaves are devices; group nodes and an empty selection do nothing.
        if ((selectedNode != null) &&
            (selectedNode.isLeaf()) )
        {
            String nodeName = (String) selectedNode.getUserObject();
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selectedNode.getParent();

            if (parentNode.getUserObject().equals(SUBNODE_PLATES))
            {
                // The clone is used only to read the device's configured file path.
                resetPlate = (Plate) (m_DeviceManagerUI.findSelectedPlateByName(nodeName)).clone();
                resetSlide = null;
                filename = resetPlate.getFileConfiguration();
            }
            else
            {
                if (parentNode.getUserObject().equals(SUBNODE_SLIDES))
                {
                    resetSlide = (Slide) (m_DeviceManagerUI.findSelectedSlideByName(nodeName)).clone();
                    resetPlate = null;
                    filename = resetSlide.getFileConfiguration();
                }
            }
            
            // If the parent is neither group, filename stays null and there is nothing to reset.
            if (filename == null)
                return;
            File fileToReset = new File(filename);
            // PlateConfig maps the configured file to its user-repository and application forms;
            // reset removes only the user form.
            File userFile = PlateConfig.asUserFile(fileToReset);
            File appFile = PlateConfig.asApplicationFile(fileToReset);
            
            if (! userFile.exists())
            {
                Debug.info("The file to delete no longer exists.. can't delete....");
            }
            else
            {
                // isReset stays false when the user file is missing or the delete fails, and then
                // the tree is left as it is.
                isReset = userFile.delete();
            }
            Debug.warn("Plate ResetAction: reset = " + isReset);
            
            if (isReset)
            {
                // The refresh is skipped when no application file exists, and it sends the
                // plate-edited event for slides as well.
                if (appFile.exists())
                    m_DeviceManagerUI.refresh(appFile, DeviceManagerEvent.DME_PLATE_EDITED);
                
                // Restoring the saved path and firing valueChanged makes the panel reload the
                // selected device after the refresh.
                m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().setSelectionPath(selectedPath);
                
                m_DeviceManagerUI.getDeviceManagerTreePanel().valueChanged(new TreeSelectionEvent(
                                                                           m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree(),
                                                                           m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getSelectionPath(),
                                                                           true, null, null));
            }
            
        }
        
    }

    
}
