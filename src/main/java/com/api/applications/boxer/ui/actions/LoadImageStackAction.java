/*
 * Lets the user pick an image stack file and loads it through ImageStackConfig, timing the load
 * and reporting the outcome. Both exec entry points and actionPerformed go through _doAction: it
 * creates the chooser if needed, shows it, and on approval stores the chosen file and hands it to
 * _execute. _execute clears the opened stack on read errors, only reports a cancelled load, and
 * resets the main window cursor on every path.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.events.CallbackEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.file.filters.SuffixAwareFilter;
import com.api.framework.file.filters.XDCEFileFilter;
import com.api.framework.util.Debug;
import com.api.ui.dialogs.FileChooserDialogInterface;
import com.api.ui.dialogs.impl.ImageFileChooserImpl;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.xml.xpath.XPathExpressionException;

public class LoadImageStackAction
extends AbstractAction
implements CallbackEvent {
    private final BoxerAppWindow m_MainFrame = BoxerAppWindow.getSharedInstance();

    private FileChooserDialogInterface m_FileChooser;
    private File m_File = null;
    private long elapsed;

    public static void exec() {
        new LoadImageStackAction().actionPerformed(null);
    }

    /**
     * Returns the chooser result, such as JFileChooser.APPROVE_OPTION, so callers can tell whether
     * a load was attempted; useCache is passed through to ImageStackConfig.loadFile.
     */
    public static int exec(boolean useCache) {
        return new LoadImageStackAction()._doAction(useCache);
    }

    private FileChooserDialogInterface _getFileChooser() {
        // The chooser is built once per action instance and then reused; if construction throws,
        // the field stays null.
        if (m_FileChooser == null) {
            try {
                m_FileChooser = new ImageFileChooserImpl(BoxerAppWindow.getSharedInstance());
            } catch (Exception x) {
                Debug.warn(this, "_getFileChooser() - Failed to open file chooser.");
                m_FileChooser = null;
            }
        }

        return m_FileChooser;
    }

    private int _showOpenChooser() {
        // Starts as CANCEL_OPTION so that a missing chooser counts as a cancelled dialog rather
        // than a failure.
        int showChooserResult = JFileChooser.CANCEL_OPTION;
        if (m_FileChooser != null) {
            // Only the XDCE filter is offered.
            SuffixAwareFilter[] filters = new SuffixAwareFilter[] { new XDCEFileFilter() };
            showChooserResult = m_FileChooser.showLoadDialog(BoxerAppWindow.getSharedInstance(),
                                                             "Open Image Stack File",
                                                             1,
                                                             filters);
        }

        return showChooserResult;
    }

    public void actionPerformed(ActionEvent a) {
        _doAction(false);
    }

    private int _doAction(boolean useCache) {
        FileChooserDialogInterface fileChooser = _getFileChooser();
        int showChooserResult = _showOpenChooser();
        // Because _showOpenChooser reports CANCEL_OPTION when no chooser exists, fileChooser is
        // only used here when it is non-null.
        if (showChooserResult == JFileChooser.APPROVE_OPTION) {
            m_File = fileChooser.getSelectedFile();

            _execute(useCache);
        }

        return showChooserResult;
    }

    private void _execute(boolean useCache) {
        try {
            long start = System.currentTimeMillis();
            // valid file choice, load image stack defined by file
            ImageStackConfig.loadFile(m_File, useCache);
            // Elapsed time covers only the loadFile call, not the dialog.
            elapsed = System.currentTimeMillis() - start;

            Debug.info("Loaded XDCE file: " + m_File.getAbsolutePath() +
                         " in " + elapsed + " ms.\n");
        } catch (XPathExpressionException xpe) {
            Debug.warn("XPath evaluation expression " + xpe.getMessage());
            ImageStackConfig.setOpenedImageStack(null);
            m_MainFrame.displayStatus("Error reading image stack file", "Invalid");
        } catch (InterruptedException cancel) {
            m_MainFrame.displayStatus("Image Stack load", "canceled");
            Debug.info(this, "Image Stack load canceled");
        } catch (Throwable t) {
            Debug.warn("Exception reading image stack file", t);
            ImageStackConfig.setOpenedImageStack(null);
            m_MainFrame.displayStatus("Error reading image stack file", t.getMessage());
        } finally {
            // Runs after success, cancel and failure alike.
            m_MainFrame.resetCurrentCursor();
        }
    }

    /* (non-Javadoc)
     * @see com.api.applications.boxer.events.CallbackEvent#invoke()
     */
    public void invoke() {

    }
}
