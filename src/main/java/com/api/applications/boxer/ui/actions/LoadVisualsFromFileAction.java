/*
 * Asks the user for an .xvis XML file and applies each of its Channel elements to a
 * DisplayScalingModel as display min, max and gamma. All instances share one file chooser, which
 * the first constructor call builds from the user's visuals directory. setDestinationModels must
 * be called before actionPerformed. The data review model is optional and is used only to check
 * the channel count. Any error while reading or applying the file is printed and stops the
 * remaining channels; channels applied before the error keep their new values.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.file.filters.XVISFilter;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * LoadVisualsFromFileAction is XVIS File choosing wrapper for the Data Review Viewer
 */
public class LoadVisualsFromFileAction implements ActionListener {

    /**
     * Receives the min, max and gamma values read from the file.
     */
    private DisplayScalingModel m_DsModel;
    /**
     * May be null, in which case the image is assumed to have one channel.
     */
    private IDataReviewViewerModel m_DrModel;

    // The file chooser
    private static BugFixFileChooser s_VisualFileChooser = null;

    /**
     * Constructor
     */
    public LoadVisualsFromFileAction() {
        // Get default dir for visuals and build file chooser
        if (s_VisualFileChooser == null) {
            // Runs only while the shared chooser is null, so later instances reuse the chooser and
            // its last directory.
            PreferenceConfigInfo prefs = PreferenceConfigInfo.getSharedInstance();
            String visualDir = prefs.getUserVisualsDir();

            s_VisualFileChooser = new BugFixFileChooser("Load Visual Settings from File");
            s_VisualFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            s_VisualFileChooser.setCurrentDirectory(new File(visualDir));
            XVISFilter spf = new XVISFilter();
            s_VisualFileChooser.addChoosableFileFilter(spf);
            // Adds the XVIS filter to the list and also makes it the selected one.
            s_VisualFileChooser.setFileFilter(spf);
        }
    }

    public void setDestinationModels(IDataReviewViewerModel drModel, DisplayScalingModel dsModel) {
        this.m_DrModel = drModel;
        this.m_DsModel = dsModel;
    }

    /**
     * {@inheritDoc}
     *
     * Prompt for the XVIS file and apply settings from file to current review viewer settings.
     */
    public void actionPerformed(ActionEvent e) {
        // Checked only when assertions are enabled; otherwise a null model is caught below and
        // nothing is read.
        assert(m_DsModel != null);
        if (s_VisualFileChooser.showDialog(null, "Load") == JFileChooser.APPROVE_OPTION) {

            // Get the path of the file to load from
            String fileName = s_VisualFileChooser.getSelectedFile().getAbsolutePath();
            // The check is case-sensitive: "run1" becomes "run1.xvis", but "run1.XVIS" becomes
            // "run1.XVIS.xvis".
            if (!fileName.endsWith(".xvis")) {
                fileName += ".xvis";
            }

            try {

                if (fileName == null || m_DsModel == null) {
                    return;
                }

                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities or DTDs from the file
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                // A missing or malformed file throws here and ends in the catch block below.
                Document xmlDoc = builder.parse(new File(fileName));

                XPathFactory factory = XPathFactory.newInstance();
                XPath xpath = factory.newXPath();

                // iterate over the channel elements
                NodeList channelNodeList = (NodeList) xpath.evaluate("//Channel", xmlDoc, XPathConstants.NODESET);

                // Confirm visual settings and data are a match
                int numChannels = 1;
                // For example, a file with 3 Channel elements and a 2-channel image triggers the
                // confirmation dialog.
                if (m_DrModel != null)
                    numChannels = m_DrModel.getDRNumberOfChannels();

                if (channelNodeList.getLength() != numChannels) {
                    int response = JOptionPane
                                            .showConfirmDialog(null,
                                                               "<HTML>The visuals settings file contains settings for " + channelNodeList.getLength()
                                                                       + " channel(s), but the current image has " + numChannels + " channel(s)." +
                                                                       "<BR>The resulting image may not have the expected contrast settings."
                                                                       + "<BR><BR>Apply the visual settings?", "Channel Mismatch", JOptionPane.OK_CANCEL_OPTION);
                    // Only Cancel aborts; OK or closing the dialog (CLOSED_OPTION) goes on and
                    // applies the settings.
                    if (response == JOptionPane.CANCEL_OPTION) {
                        return;
                    }
                }
                if (channelNodeList != null && channelNodeList.getLength() > 0) {
                    for (int j = 0; j < channelNodeList.getLength(); j++) {

                        // iterate over the attributes of the current channel element
                        Node channelNode = channelNodeList.item(j);
                        // A missing attribute evaluates to an empty string, which makes parseInt
                        // or parseFloat throw.
                        Integer index = Integer.parseInt((String) xpath.evaluate("@index", channelNode, XPathConstants.STRING));
                        Float min = Float.parseFloat((String) xpath.evaluate("@min", channelNode, XPathConstants.STRING));
                        Float max = Float.parseFloat((String) xpath.evaluate("@max", channelNode, XPathConstants.STRING));
                        Float gamma = Float.parseFloat((String) xpath.evaluate("@gamma", channelNode, XPathConstants.STRING));
                        // The channel index is taken from the file's index attribute, not from the
                        // loop counter, so the order of the elements does not matter.
                        m_DsModel.setDisplayMinMaxGamma(index, min, max, gamma);
                    }
                }

            } catch (Exception ex) {
                // The user is not notified of the failure.
                ex.printStackTrace();
            }
        }
    }
}
