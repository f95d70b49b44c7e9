/*
 * Saves a copy of the selected plate or slide holder under a new file name. actionPerformed clones
 * the selected device and shows a save chooser preset to the user form of its current file.
 * Illegal characters in the base name are encoded, and the device extension is added when the
 * filter does not accept the name. The clone is renamed from the decoded file name and written as
 * XML. Only when the file lands directly in the user repository is it added to the tree, selected
 * and opened in EditAction. writeDevice is a separate entry point that writes a given device into
 * the repository under a free numbered name.
 */
package com.api.applications.boxer.ui.actions.devicemanager;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.utils.Unicode;
import com.api.applications.boxer.utils.WellPlatelFileChooserFilter;
import com.api.framework.util.Debug;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;

public class SaveAsAction extends AbstractAction
{
    private final IDeviceManagerUI m_DeviceManagerUI;

    /**
     * Compared with the parent tree node's user object to tell plates from slide holders.
     */
    private static final String SUBNODE_PLATES = "Plates";
    private static final String SUBNODE_SLIDES = "Slide Holders";

    public SaveAsAction(IDeviceManagerUI deviceManagerUI)
    {
        m_DeviceManagerUI = deviceManagerUI;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        Plate plateToSave = new Plate(null);
        Slide slideToSave = new Slide(null);
        String nodeName = null;
        File outputFile = null;
        File originFile = null;
        boolean created = false;

        DefaultMutableTreeNode selectedNode = m_DeviceManagerUI.getDeviceManagerTreePanel().getM_CurrentSelectedNode();
        File userRepositoryDir = new File(PlateConfig.getUserRepositoryPath());
        
        // A selected leaf is required; otherwise only a warning and a status message are produced.
        if (selectedNode != null && selectedNode.isLeaf())
        {
            if (selectedNode.isLeaf())
            {
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selectedNode.getParent();
                nodeName = (String)selectedNode.getUserObject();
    
                if (parentNode.getUserObject().equals(SUBNODE_PLATES))
                {
                    // The selected device is cloned, and its configured file becomes originFile,
                    // which later presets the save target.
                    plateToSave = (Plate)(m_DeviceManagerUI.findSelectedPlateByName(nodeName)).clone();
                    originFile = new File(plateToSave.getFileConfiguration());
                    slideToSave = null;
                }
                else
                {
                    if (parentNode.getUserObject().equals(SUBNODE_SLIDES))
                    {
                        slideToSave = (Slide)(m_DeviceManagerUI.findSelectedSlideByName(nodeName)).clone();
                        originFile = new File(slideToSave.getFileConfiguration());
                        plateToSave = null;
                    }
                }
            }
    
            // The chooser starts in the user repository when it exists, or else in the platform
            // default directory.
            JFileChooser fileChooser = new BugFixFileChooser(
                    userRepositoryDir.exists() ? userRepositoryDir : FileSystemView.getFileSystemView().getDefaultDirectory(),
                    FileSystemView.getFileSystemView());    
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setDialogTitle("Save As");
            WellPlatelFileChooserFilter filter = new WellPlatelFileChooserFilter();
            fileChooser.addChoosableFileFilter(filter);
            fileChooser.setFileFilter(filter);
            // The suggested target is the user-repository form of the device's current file.
            fileChooser.setSelectedFile(PlateConfig.asUserFile(originFile));
            filter = null;
    
            if (fileChooser.showSaveDialog((Component) m_DeviceManagerUI) == JFileChooser.APPROVE_OPTION)
            {
                if (fileChooser.getSelectedFile() != null)
                {
                    File chosenNewFile = fileChooser.getSelectedFile();
                    String fileNewFilePath = null;
    
                    // When Unicode.containsIllegalCharacters flags the base name, only that name
                    // is encoded; the folder and extension stay as chosen.
                    if (Unicode.containsIllegalCharacters(_name(chosenNewFile)))
                    {
                        fileNewFilePath = _encodeFileName(chosenNewFile.getPath());
                    }
                    else
                    {
                        fileNewFilePath = chosenNewFile.getPath();
                    }
    
                    File newFile = new File(fileNewFilePath);
                    Debug.info(this, "FILE before extension appended = " + newFile);
                    // The extension is checked against the encoded path, so the encoded name is
                    // what the filter sees.
                    outputFile = _appendExtension(newFile, fileChooser);
                    Debug.info(this, "FILE after  extension appended = " + outputFile);
    
                    // Only a file that does not exist yet is written; choosing an existing file
                    // just logs the fact and saves nothing.
                    if (!outputFile.exists())
                    {
                        try
                        {
                            created = outputFile.createNewFile();
                        }
                        catch (IOException ioexcept)
                        {
                            Debug.warn("Could not create temporary plate flie for rename action");
                        }
                        finally
                        {
                            // The write sits in finally but is guarded by created. That flag is
                            // true only when createNewFile made a new file, so nothing is written
                            // after an IOException.
                            if (created)
                            {
                                try
                                {
                                    if (plateToSave != null)
                                    {
                                        // The clone is renamed to the decoded base name of the
                                        // output file, keeping its old name if decoding gives
                                        // null. For example, <dir>/Copy.ext names the clone Copy.
                                        String nameDecodedFile = Unicode.decode(_name(outputFile));
                                        plateToSave.setName((nameDecodedFile != null) ? nameDecodedFile : plateToSave.getName());
                                        plateToSave.setFileConfiguration(outputFile.getPath());
                                        _writeDevice(plateToSave, outputFile);
    
                                        // Only saves directly into the user repository are added
                                        // to the tree and selected; saves elsewhere just write the
                                        // file.
                                        if (outputFile.getParent().equals(userRepositoryDir.getPath()))
                                        {
                                            m_DeviceManagerUI.refresh(outputFile, DeviceManagerEvent.DME_PLATE_ADDED);
                                            m_DeviceManagerUI.getDeviceManagerTreePanel().setSelectedNodeByName(plateToSave.getName());
                                        }
                                    }
                                    else if (slideToSave != null )
                                    {
                                        String nameDecodedFile = Unicode.decode(_name(outputFile));
                                        slideToSave.setName((nameDecodedFile != null) ? nameDecodedFile : slideToSave.getName());
                                        slideToSave.setFileConfiguration(outputFile.getPath());
                                        _writeDevice(slideToSave, outputFile);
                                        if (outputFile.getParent().equals(userRepositoryDir.getPath()))
                                        {
                                            m_DeviceManagerUI.refresh(outputFile, DeviceManagerEvent.DME_SLIDE_ADDED);
                                            m_DeviceManagerUI.getDeviceManagerTreePanel().setSelectedNodeByName(slideToSave.getName());
                                        }
                                    }
        
                                    // For repository saves, a selection event is fired by hand,
                                    // the tree scrolls to the new node and the editor opens on it.
                                    if (outputFile.getParent().equals(userRepositoryDir.getPath()))   
                                    {
                                        m_DeviceManagerUI.getDeviceManagerTreePanel().valueChanged(
                                                new TreeSelectionEvent(m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree(),
                                                                       m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getSelectionPath(),
                                                                       true, null, null));
                                        m_DeviceManagerUI.getDeviceManagerTreePanel().scrollRectToVisible(
                                                m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getPathBounds(m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getSelectionPath()));
                                        
                                        (new EditAction(m_DeviceManagerUI)).actionPerformed(evt);
                                    }
                                    
                                }
                                catch (Exception e)
                                {
                                    Debug.info(this,"Exception writing new file...");
                                }
                                
                            }
                            
                        }
                    
                    }
                    else
                    {
                        Debug.info(this, "Saving a file that already exists");
                    }
                    
                }

                Debug.info(this,"The saved file is " + outputFile.getPath());

            }
            
        }
        else
        {
            Debug.warn("A plate or slide must be selected before saving.");
            BoxerAppWindow.getSharedInstance().displayStatus("Select a plate/slide before saving.");
        }
        
    }

    
    /**
     * Encodes only the base name between the last separator and the last dot. For example, <dir>/A
     * B.ext becomes <dir>/ + Unicode.encode("A B", false) + .ext. Returns null when the path
     * contains no File.separator.
     */
    private String _encodeFileName(String path)
    {
        String encodedName = null;
        String encodedFileName = null;
        String ext = "";
        String parentPath = null;
        String name = null;
        
        int lastPathSeparator = path.lastIndexOf(File.separator);
        
        if (lastPathSeparator > -1)
        {
            parentPath = path.substring(0, lastPathSeparator);
            String filename = path.substring(lastPathSeparator+1, path.length());

            int  lastDotPathSeparator = filename.lastIndexOf(".");
            
            if (lastDotPathSeparator > -1)
            {
                ext  = filename.substring(lastDotPathSeparator, filename.length());
                name = filename.substring(0, lastDotPathSeparator);
            }
            else
            {
                name = filename.substring(0, filename.length());
            }

            encodedName = Unicode.encode(name,false);
            encodedFileName = parentPath + File.separator + encodedName + ext;
        }
        
        return encodedFileName;
        
    }

    
    /**
     * Writes d into the user repository as its name plus "." and ProtocolConfigConstants.XPLT,
     * encoded as in _encodeFileName. While that path exists, a counter is appended to the whole
     * path, giving <path>0, then <path>1 and so on. Once the counter reaches 100, nothing is
     * written.
     */
    public void writeDevice(IDevice d)
    {
        File repositoryDir = new File(PlateConfig.getUserRepositoryPath());
        String filename = d.getName() + "." + ProtocolConfigConstants.XPLT;
        String repositoryFilePath = _encodeFileName(repositoryDir.getAbsolutePath() + File.separator + filename);
        String uniquePath = repositoryFilePath;
        File newDeviceFile = new File(repositoryFilePath);
        int i = 0;
        for(i = 0; i < 100 && newDeviceFile.exists(); ++i)
        {
            uniquePath = repositoryFilePath + String.format("%d", i);
            newDeviceFile = new File(uniquePath);
        }
        
        if (i >= 100)
        {
            return;
        }
        
        _writeDevice(d, newDeviceFile);
    }

    /**
     * Writes the device inside a PlateList root with version "1.0", the same format OpenAction
     * writes.
     */
    private void _writeDevice(IDevice d, File outputFile)
    {
        XmlWriter xmlWriter = new XmlWriter();
        xmlWriter.element("PlateList").attribute("version", "1.0").elementPlate(d, false).end();
        xmlWriter.write(outputFile);
    }
    
    /**
     * Adds XPLT_SUFFIX unless the chooser's current filter already accepts the file, so a name the
     * filter accepts keeps its form.
     */
    private File _appendExtension(File output, JFileChooser chooser)
    {
        String fileName = output.getPath();
        if (!chooser.getFileFilter().accept(output))
        {
            fileName = fileName + ProtocolConfigConstants.XPLT_SUFFIX;
        }

        return (new File(fileName));
    }

    /**
     * Returns the last path element without its last extension, so /dir/Plate.v1.ext gives
     * Plate.v1. Returns null when the path has no File.separator.
     */
    private String _name(File file)
    {
        String name = null;
        String fileName = file.getPath();
        
        int lastPathSeparator = fileName.lastIndexOf(File.separator);

        if (lastPathSeparator > -1) 
        {
            name = fileName.substring(lastPathSeparator+1, fileName.length());
            int lastDotSeparator = name.lastIndexOf(".");
            if (lastDotSeparator > -1)
            {
                name = name.substring(0, lastDotSeparator);
            }
            else
            {
                name = name.substring(0, name.length());
            }
        }
        
        return name;
    }
    
    
    /**
     * Deletes the file at filepath and ignores the boolean result of delete.
     */
    private void _cleanup(String filepath)
    {
         File f= new File(filepath);
         f.delete();
    }
    
    
    
}
