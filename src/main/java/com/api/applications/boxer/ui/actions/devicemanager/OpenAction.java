/*
 * Lets the user pick a device file, works out whether it is a plate or a slide holder, and puts it
 * into the user repository and the device tree. actionPerformed shows the chooser and calls
 * _readDevice first, which stores the type in m_Device and the parsed object in m_Plate or
 * m_Slide. _copyFileToRepository then writes that parsed object out again as XML, so it depends on
 * those fields being set by the read step. After the copy, the tree is refreshed and the new node
 * is selected by name. A selection event is fired, the tree scrolls to the node, and EditAction
 * opens on it.
 */
package com.api.applications.boxer.ui.actions.devicemanager;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.utils.WellPlatelFileChooserFilter;
import com.api.framework.util.Debug;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileSystemView;

public class OpenAction extends AbstractAction
{
    /**
     * Type string compared with the result of PlateConfig.whatIsIt: exactly in actionPerformed,
     * and ignoring case in the helper methods.
     */
    private static final String SUBNODE_PLATES = "Plates";
    private static final String SUBNODE_SLIDES = "Slide Holders";
    private final IDeviceManagerUI m_DeviceManagerUI;
    
    /**
     * Parsed device from the last file read by _readDevice. The copy step writes this object, not
     * the original file's bytes, so the read must run first.
     */
    private Plate m_Plate = null;
    private Slide m_Slide = null;
    /**
     * Device type of the last file read, or null when it could not be classified. A null or empty
     * value makes _copyFileToRepository write no file.
     */
    private String m_Device = null;
    
    public OpenAction(IDeviceManagerUI deviceManagerUI)
    {
        m_DeviceManagerUI = deviceManagerUI;
    }
        
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // The chooser opens in the user repository when that folder exists, and otherwise in the
        // platform's default directory.
        String startDir = PlateConfig.getUserRepositoryPath();
        File startFile = new File(startDir);
        boolean foundExisting = false;
        
        JFileChooser fileChooser = new BugFixFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(startFile.exists() ? startFile : FileSystemView.getFileSystemView().getDefaultDirectory());
        
        WellPlatelFileChooserFilter filter = new WellPlatelFileChooserFilter();
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        fileChooser.setMultiSelectionEnabled(false);
        
        if ((fileChooser.showOpenDialog((Component) m_DeviceManagerUI) == JFileChooser.APPROVE_OPTION) &&
            (fileChooser.getSelectedFile() != null))
        {
            File selectedDevice = fileChooser.getSelectedFile();
            Debug.info(this, "FILE selected to be opened = " + selectedDevice);
            
            // Reading comes before the copy step because the copy writes out the m_Plate or
            // m_Slide parsed here.
            m_Device = _readDevice(selectedDevice);
            
            // A file counts as already in the repository only when it is a direct child and
            // File.equals matches it, which compares abstract pathnames. Files in subfolders, or
            // the same file reached by a different path form, go through the copy.
            if (startFile.isDirectory())
            {
                File[] files = startFile.listFiles();

                for (int i=0; i<files.length; i++)
                    if (files[i].equals(selectedDevice))
                        foundExisting = true;
            }
                
            if (!foundExisting)
            {
                // From here on, selectedDevice is the repository copy, or the source file if the
                // user declined to overwrite.
                selectedDevice = _copyFileToRepository(selectedDevice);
            }

            // The type is read again from the file now in use, and the tree gets an add event. The
            // node is then selected by the device name read from that same file.
            try
            {
                if (PlateConfig.whatIsIt(selectedDevice).equals(SUBNODE_PLATES))
                {
                    m_DeviceManagerUI.refresh(selectedDevice, DeviceManagerEvent.DME_PLATE_ADDED);
                    m_DeviceManagerUI.getDeviceManagerTreePanel().setSelectedNodeByName(PlateConfig.readPlate(selectedDevice).getName());
                }
                else
                {
                    m_DeviceManagerUI.refresh(selectedDevice, DeviceManagerEvent.DME_SLIDE_ADDED);
                    m_DeviceManagerUI.getDeviceManagerTreePanel().setSelectedNodeByName(PlateConfig.readSlide(selectedDevice).getName());
                }
            }
            catch (Exception readE)
            {
                // Returning here also skips the selection event, EditAction and the chooser
                // cleanup below.
                Debug.warn("LOG:: Exception selecting new device in tree...");
                return;
            }
            
            // valueChanged is called by hand so the panel reacts to the selection made by name.
            // The tree then scrolls to the selected path and the editor opens on it.
            m_DeviceManagerUI.getDeviceManagerTreePanel().valueChanged(
                    new TreeSelectionEvent(m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree(),
                                           m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getSelectionPath(),
                                           true, null, null));
            m_DeviceManagerUI.getDeviceManagerTreePanel().scrollRectToVisible(
                    m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getPathBounds(m_DeviceManagerUI.getDeviceManagerTreePanel().getM_Tree().getSelectionPath()));
            
            (new EditAction(m_DeviceManagerUI)).actionPerformed(evt);

        }

        fileChooser.setSelectedFile(null);
        fileChooser.setCurrentDirectory(null);
        fileChooser.resetChoosableFileFilters();

    }

    /**
     * Re-serialises the parsed device into the repository under the source's file name, so
     * dir/Name.ext becomes <repository>/Name.ext. Returns null when the path has no
     * File.separator, or when the parent is not a directory or is the repository itself. Returns
     * the source file unchanged when the user declines to overwrite.
     */
    private File _copyFileToRepository(File fileToCopy)
    {
        File      userRepositoryDir = new File(PlateConfig.getUserRepositoryPath());
        String    fileParentPath;
        File      newFile = null;

        String path = fileToCopy.getPath();
        
        int lastPathSeparator = path.lastIndexOf(File.separator);
        
        if (lastPathSeparator > -1)
        {
            fileParentPath = path.substring(0, lastPathSeparator);
            File fileParent = new File(fileParentPath);
            
            if (fileParent.isDirectory() && !fileParent.equals(userRepositoryDir))
            {
                String filename = path.substring(lastPathSeparator+1, path.length());
                
                newFile = new File(userRepositoryDir + File.separator + filename);
                // An existing target with the same name needs the user's confirmation before it is
                // replaced.
                if (newFile.exists())
                {
                    Debug.info(this,"FILE Exists.. overwrite it");
                    if (JOptionPane.showConfirmDialog((Component) m_DeviceManagerUI,
                            "File " + fileToCopy.getPath()+ " exists! Overwite it?",
                            "Overwrite existing file", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        Debug.info(this,"Chose to overwrite");
                        // With no readable device type the old file is kept and no
                        // replacement is written.
                        if ((m_Device != null) && (m_Device.length() > 0))
                        {
                            // The existing repository file is deleted before the new one is written.
                            _cleanup(newFile);
                            try
                            {
                                newFile.createNewFile();
                                if (m_Device.equalsIgnoreCase(SUBNODE_PLATES))
                                {
                                    _writeDevice(m_Plate, newFile);
                                }
                                else if (m_Device.equalsIgnoreCase(SUBNODE_SLIDES))
                                {
                                    _writeDevice(m_Slide, newFile);
                                }
                            }
                            catch (IOException e)
                            {
                                Debug.info(this,"IOEXCEPTION copying file to repository");
                            }
                        }
                        
                    }
                    else
                    {
                        Debug.info(this,"Choose to NOT overwrite");
                        // Declining leaves the repository untouched and hands back the source, so
                        // the tree is refreshed from its original location.
                        newFile = fileToCopy;
                    }
                    
                }
                else
                {
                    Debug.info(this,"File does not exist in repository, copy it ");
                    // A new target file is created and filled only when the read step found a
                    // device type.
                    if ((m_Device != null) && (m_Device.length() > 0))
                    {
                        try
                        {
                            newFile.createNewFile();
                            if (m_Device.equalsIgnoreCase(SUBNODE_PLATES))
                            {
                                _writeDevice(m_Plate, newFile);
                            }
                            else if (m_Device.equalsIgnoreCase(SUBNODE_SLIDES))
                            {
                                _writeDevice(m_Slide, newFile);
                            }
                        }
                        catch (IOException e)
                        {
                            Debug.info(this,"IOEXCEPTION copying file to repository");
                        }
                    }
                    
                }
                    
            }

        }
        
        return newFile;
        
    }
    
    private void _cleanup(File file) 
    {
        if (file != null)
            file.delete();
    }
    
    
    /**
     * Classifies the file with PlateConfig.whatIsIt and parses it into m_Plate or m_Slide,
     * matching the type ignoring case. Any exception clears the result and both parsed fields, so
     * the copy step writes nothing. A null file yields null without reading.
     */
    private String _readDevice(File fileToRead)
    {
        String result = null;
        if (fileToRead != null)
        {
            try
            {
                result = PlateConfig.whatIsIt(fileToRead);
                Debug.info(this, "Result of PlateConfig.whatIsIt...");
                if ((result != null) && (result.length() > 0))
                {
                    if (result.equalsIgnoreCase(SUBNODE_PLATES))
                    {
                        m_Plate = PlateConfig.readPlate(fileToRead);
                        Debug.info(this, "Read a plate....");
                    }
                    else if (result.equalsIgnoreCase(SUBNODE_SLIDES))
                    {
                        m_Slide = PlateConfig.readSlide(fileToRead);
                        Debug.info(this, "Read a slide....");
                    }
                }
            }
            catch (Exception e)
            {
                Debug.info(this,"Error reading the device type");
                result = null;
                m_Plate = null;
                m_Slide = null;
            }
            
        }
        return result;
        
    }

    /**
     * Wraps the single device in a PlateList root with version "1.0" and writes it to outputFile.
     */
    private void _writeDevice(IDevice device, File outputFile)
    {
        XmlWriter xmlWriter = new XmlWriter();
        xmlWriter.element("PlateList").attribute("version", "1.0").elementPlate(device, false).end();
        xmlWriter.write(outputFile);
    }
    
}
