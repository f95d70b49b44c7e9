/*
 * Lets the user pick a visuals file with the chooser the main window supplies, copies it into the
 * user visuals directory named in the preferences when it was picked from another folder, and then
 * loads the resulting file through VisualsConfig. Copying runs "cmd.exe /c copy" as a child
 * process and waits for it to end. When a file with the same name already sits in the visuals
 * directory, a new name is built from the highest numeric suffix already in use. If the copy
 * throws, the source path is loaded instead, and a failed load is reported in a dialog.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.visuals.VisualsConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Open a new visuals configuration
 */
public class OpenVisualFileAction extends AbstractAction
{
    /** the main window where this action has been triggered from */
    private final BoxerAppWindow m_MainFrame;

    public OpenVisualFileAction(BoxerAppWindow appFrame) {
        m_MainFrame = appFrame;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        JFileChooser chooser = m_MainFrame.getVisualFileChooser();
        chooser.setDialogTitle("Open Visual File");
        // showDialog blocks until the dialog closes; cancel or error leaves the method without
        // copying or loading anything.
        int returnValue = chooser.showDialog(m_MainFrame, "Open");
        if (returnValue == JFileChooser.APPROVE_OPTION)
        {
            // The returned file is the copy in the visuals directory, an existing file there with
            // the same name, or the source itself when no copy was made.
            File visualFilePath = _copyToDirectory(chooser.getSelectedFile(), chooser);

            try
            {
                VisualsConfig.loadFile(visualFilePath);
            }
            catch (Exception e)
            {
                // Any load failure ends the action here, after the user is told the name of the
                // file that was tried.
                JOptionPane.showMessageDialog(m_MainFrame,
                        "Exception loading colormap " + visualFilePath.getName(),
                        "Visuals", JOptionPane.INFORMATION_MESSAGE);
                e.printStackTrace();
            }
        }
    }

    // copy the specified source file to the user visuals directory
    private File _copyToDirectory(File srcFile, JFileChooser chooser) {
        // Every branch below assigns result, so the method never returns this initial null.
        File result = null; 
        File curFilePath = srcFile;
 
        File userCurDir = chooser.getCurrentDirectory();  // user selected dir 
        PreferenceConfigInfo prefConfigInfo = PreferenceConfigInfo.getSharedInstance();

        String sUserVisualDirPath = prefConfigInfo.getUserVisualsDir();
        File userVisualDirFile = new File(sUserVisualDirPath);
        // Takes the base name before the last dot, so "SampleVisual.vis" gives "SampleVisual"; a
        // selected name with no dot is used whole.
        String sPurename = curFilePath.getName().lastIndexOf(".") < 0 ? curFilePath.getName()
                : curFilePath.getName().substring(0, curFilePath.getName().lastIndexOf("."));

        // The comparison is on plain strings, so a preference value in another form, such as one
        // with a trailing separator, counts as a different directory and leads to a copy.
        if (!userCurDir.getAbsolutePath().equals(sUserVisualDirPath))
        {
            result = new File(sUserVisualDirPath + File.separator + curFilePath.getName());
            // No clash on the plain name, so the copy keeps the source file's name.
            if(!result.exists())
            {
                String[] cmds = {"cmd.exe","/c","copy",curFilePath.getAbsolutePath(), result.getAbsolutePath()};
                Process child = null;
                BufferedReader br = null;
                try 
                {
                    child = Runtime.getRuntime().exec(cmds);
                    // waitFor blocks the calling thread until the copy process ends.
                    child.waitFor();
                } 
                catch (IOException e) 
                {
                    if(child!= null)
                    {
                        InputStream is =child.getErrorStream();
                        br = new BufferedReader(new InputStreamReader(is));
                    }
                    Debug.warn("IOException happened during copying file");
                    // The copy did not run, so the source file is loaded from where it is.
                    result = curFilePath;
                } 
                catch (InterruptedException e) 
                {
                    Debug.warn("InterruptedException happened during copying file");
                    result = curFilePath;
                }         
            }
            else
            {
                // for the same pure file name xx.vis, we first find the max value of its numbers.
                // for example, if it has SampleVisual.vis, SampleVisual_1.vis, SampleVisual_2.vis, SampleVisual_3.vis
                // we will think 3 is the max value and the result filename will be old name plus _4.vis
                // what's more, we may encounter some weird files such as SampleVisual_8a87a64a.vis
                // we just skip them since they cannot be parsed to number
                int iIndexMax = -1;
                ArrayList<String> allPureFiles = null;
                // listFiles returns null when the directory is missing or cannot be read, and the
                // scan below is then skipped.
                File[] allVisualfiles = userVisualDirFile.listFiles();

                if(allVisualfiles != null && allVisualfiles.length > 0)
                {
                    for(int i = 0; i < allVisualfiles.length; i++)
                    {
                        String sFileName = allVisualfiles[i].getName();
                        // This is a prefix test, so "SampleVisualX_2.vis" also passes; its
                        // remainder "X_2" fails the digit check below and is ignored.
                        if(sFileName.startsWith(sPurename))
                        {
                            String sVisualPureName = sFileName.lastIndexOf(".") < 0 ? sFileName
                                    : sFileName.substring(0, sFileName.lastIndexOf("."));
                            if(sVisualPureName.equals(sPurename))
                            {
                                // An exact base-name match makes 0 the floor, so the next suffix
                                // is at least 1. Numbered matches are only collected here, so the
                                // order of the listing does not matter.
                                iIndexMax = 0;
                            }
                            else
                            {
                                // For "SampleVisual_12.vis" the remainder is "_12", and it becomes
                                // "12" once one leading underscore is dropped. "SampleVisual2.vis"
                                // also counts, as 2.
                                String sPureIndex = sVisualPureName.substring(sPurename.length(), sVisualPureName.length());
                                if(sPureIndex.startsWith("_"))
                                {
                                    sPureIndex = sPureIndex.substring(1, sPureIndex.length());
                                }

                                if(sPureIndex.matches("[0-9]+"))
                                {
                                    if(allPureFiles == null)
                                    {
                                        allPureFiles = new ArrayList();
                                    }
                                    allPureFiles.add(sPureIndex);
                                }
                            }
                        }
                    }
                }

                if(allPureFiles!= null && allPureFiles.size()> 0)
                {
                    for(int i = 0; i < allPureFiles.size(); i++)
                    {
                        String sTempIndex = allPureFiles.get(i);
                        // A run of digits beyond int range makes parseInt throw
                        // NumberFormatException, which nothing in this class catches.
                        int iTempIndex = Integer.parseInt(sTempIndex);
                        if(iIndexMax < iTempIndex)
                        {
                            iIndexMax = iTempIndex;
                        }
                    }
                }
       
                // With SampleVisual.vis, SampleVisual_1.vis and SampleVisual_3.vis present, the
                // max is 3 and the target is SampleVisual_4.vis. The ".vis" extension is used
                // whatever the source extension was.
                int currend =iIndexMax + 1;
                // currend is 0 only when no name matched, for example when listFiles returned
                // null. No copy is made then, and result stays the clashing file set above.
                if(currend > 0)
                {
                    result = new File(sUserVisualDirPath + File.separator + sPurename + "_" +currend+".vis");
                    String[] cmds = {"cmd.exe","/c","copy",curFilePath.getAbsolutePath(), result.getAbsolutePath()};
                    Process child = null;
                    BufferedReader br =null;
                    try 
                    {
                        child = Runtime.getRuntime().exec(cmds);
                        child.waitFor();
                    } 
                    catch (IOException e) 
                    {
                        if(child!= null)
                        {
                            InputStream is = child.getErrorStream();
                            br = new BufferedReader(new InputStreamReader(is));
                        }
                        Debug.warn("IOException happened during copying an indexed file");
                        result = curFilePath;
                    } 
                    catch (InterruptedException e) 
                    {
                        Debug.warn("InterruptedException happened during copying an indexed file");
                        result = curFilePath;
                    }       
       
                }           
            }
        }
        else
        {
            // The file was picked from the visuals directory itself, so it is loaded in place.
            result = curFilePath;  // just set the result to the source path
        }
        return result;
    }
}
