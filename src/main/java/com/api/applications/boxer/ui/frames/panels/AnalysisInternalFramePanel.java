/*
 * Swing panel that puts a toolbar above an analysis editor for a previously scanned image stack.
 * The toolbar holds open, save, run-all and save-to-protocol buttons and a name label. The opened
 * stack is held by the AnalysisModel. setCurrentImageStack stores it there, reloads the chain
 * viewer, sets the label and queues retrieveAnalysisInfo on the event thread, which first offers
 * to save pending edits. Toolbar clicks go through actionPerformed to one of three tasks: writing
 * analyses into the stack, running the active analyses, or copying their settings into the current
 * protocol. The user's role and the scanner state decide which buttons are enabled. While the
 * scanner is busy, a JLayer swallows mouse input to the editor.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.data.analysis.AnalysisModel;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.AnalysisProcessImageStackAction;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.DisplayNameLabel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.panels.AnalysisPanel;
import com.api.applications.boxer.ui.panels.ReviewScanChainViewerPanel;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.scripting.IJyAnalysis;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.plaf.LayerUI;

//***************************************************************************************
//  CLASS DEFINITION
//***************************************************************************************

public class AnalysisInternalFramePanel extends javax.swing.JPanel
    implements java.awt.event.ActionListener, IAnalysisUI
{

    // Bookkeeping.

    private BoxerAppWindow m_MainFrame = null;

    // Role-based access state.

    private String m_User = null;
    /**
     * Matches none of the branches in setRolePermissions or unlockUI, so until a role is set
     * unlockUI falls through to the protocol checks; a null role passed to setRolePermissions
     * makes the later equals calls throw NullPointerException.
     */
    private String m_Role = "Default";

    //  Components.

    private com.api.applications.boxer.ui.components.userdefined.ActionButton m_OpenButton;
    private javax.swing.JToolBar m_ToolBar;
    private com.api.applications.boxer.ui.components.userdefined.ActionButton m_RunAllButton;
    /**
     * Its enabled state is written by setRolePermissions, lockUI, unlockUI and setScannerBusy, so
     * the last of these to run wins.
     */
    private com.api.applications.boxer.ui.components.userdefined.ActionButton m_SaveParamsToProtocolButton;
    private ReviewScanChainViewerPanel m_ChainPanel;
    private AnalysisPanel m_AnalysisPanel;
    private ActionButton m_SaveButton;

    // UI model used to provide the UI with state information.

    private AnalysisModel m_AnalysisPanelModel;

    /**
     * The flag in this layer UI is toggled by setScannerBusy and setScannerAvailable; m_Jlayer
     * wraps the analysis panel so its mouse events pass through it.
     */
    private InterceptLayerUI m_LayerUI;
    private JLayer<JPanel> m_Jlayer;

    /**
     * Starts as "No Image Stack"; setCurrentImageStack later replaces it with the stack's name, or
     * with an empty string when no stack file is given.
     */
    private DisplayNameLabel m_DisplayNameLabel;

    //***************************************************************************************
    //  CLASS METHODS
    //***************************************************************************************

    public AnalysisInternalFramePanel(BoxerAppWindow mainFrame)
    {
        super();
        // Assigned before _init because _init passes the main frame to the shared actions and to
        // the chain viewer.
        m_MainFrame = mainFrame;
        _init();
    }

    private void _init()
    {
        // BorderLayout.

        setLayout(new java.awt.BorderLayout());

        // Top-level toolbar - buttons: open, save, run, save to protocol.

        m_ToolBar = new javax.swing.JToolBar();
        // The open button's listener is the shared open-image-stack action, not this panel, so
        // actionPerformed has no branch for it.
        m_OpenButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/open20.png"));
        m_OpenButton.setToolTipText("Open an image stack (XDCE file) from a previous scan...");
        m_ToolBar.add(m_OpenButton);
        m_OpenButton.addActionListener(BoxerActions.getSharedInstance(m_MainFrame).getOpenImageStackFileAction());

        m_SaveButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/save20.png"));
        m_SaveButton.setToolTipText("Save analyses in image stack.");
        m_ToolBar.add(m_SaveButton);
        // Save, run-all and save-to-protocol all report to this panel, and actionPerformed tells
        // them apart by comparing the event source by reference.
        m_SaveButton.addActionListener(this);

        m_ToolBar.addSeparator(new java.awt.Dimension(8, 4));

        m_RunAllButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/run_protocol20.png"));
        m_RunAllButton.setToolTipText("Run all active analyses.");
        m_RunAllButton.addActionListener(this);
        m_ToolBar.add(m_RunAllButton);

        m_SaveParamsToProtocolButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/save_to_protocol20.png"));
        m_SaveParamsToProtocolButton.setToolTipText("Save analysis settings to the current protocol.");
        m_SaveParamsToProtocolButton.addActionListener(this);
        m_ToolBar.add(m_SaveParamsToProtocolButton);

        // An 80-pixel gap separates the buttons from the name label.
        m_ToolBar.add(javax.swing.Box.createHorizontalStrut(80));
        m_DisplayNameLabel = new DisplayNameLabel("No Image Stack",400, 24);
        m_ToolBar.add(m_DisplayNameLabel);
        
        // Add toolbar at the top of this panel.

        add(m_ToolBar,java.awt.BorderLayout.PAGE_START);
        // Added after the label, so this separator sits at the right end of the toolbar.
        m_ToolBar.addSeparator(new java.awt.Dimension(8, 4));

        // AnalysisPanel in center position.

        m_ChainPanel = new ReviewScanChainViewerPanel(m_MainFrame);
        // The one model shared by the analysis panel and this class; getCurrentImageStack and the
        // save, run and copy paths all read it.
        m_AnalysisPanelModel = new AnalysisModel(AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK);
        m_AnalysisPanel = new AnalysisPanel(
            IJyAnalysis.Mode.UI_FOR_ANALYSIS_WINDOW,
            m_AnalysisPanelModel,
            m_ChainPanel);
        m_LayerUI = new InterceptLayerUI();
        // The JLayer, not the analysis panel, is what gets added to the center, so every mouse
        // event bound for the panel reaches InterceptLayerUI first.
        m_Jlayer = new JLayer<>(m_AnalysisPanel, m_LayerUI);

        // Add AnalysisPanel to center position.

        add(m_Jlayer, java.awt.BorderLayout.CENTER);
    }

    //--------------------------------------------------------------------
    //
    // IAnalysisUI interface API.
    //
    //--------------------------------------------------------------------

    // ---------
    // APPEARANCE.
    // ---------

    @Override
    public BoxerAppWindow getMainFrame()
    {
        return m_MainFrame;
    }

    public ActionButton getSaveParamsToProtocolButton()
    {
        return m_SaveParamsToProtocolButton;
    }

    @Override
    public ImageStack getCurrentImageStack()
    {
        // Null until a stack is set or after a null stack is set; _runAll and
        // _saveParamsToProtocol check for that before working.
        return (m_AnalysisPanelModel.getCurrentImageStack());
    }

    // ----------------------------------------------------
    // SPECIALIZED METHODS FOR RUNNING AN ANALYSIS CHAIN.
    // ----------------------------------------------------

    @Override
    public void setChainViewerSelection(String name, boolean appendToSelection)
    {
        m_ChainPanel.setSelection(name, appendToSelection);
    }

    @Override
    public void setChainViewerSelection(String name)
    {
        // Passing false replaces any existing selection instead of adding to it.
        m_ChainPanel.setSelection(name, false);
    }

    @Override
    public int getChainCount()
    {
        return(m_ChainPanel.getProtocolChainCount());
    }

    // --------------------------------------------------
    //  METHODS FOR CHANGING ROLE-BASED ACCESS PRIVILEGES
    // --------------------------------------------------

    @Override
    public void setRolePermissions(String user, String role)
    {
        m_User = user;
        m_Role = role;

        // Only the Analyst role changes anything here. Administrator, Developer, Service and
        // unknown roles leave widgets as they are, and no branch re-enables a button that was
        // disabled earlier.
        if (m_Role.equals("Administrator"))
        {
            // Nothing to do each widget state handles this case.
        }
        else if (m_Role.equals("Analyst"))
        {
            m_SaveParamsToProtocolButton.setEnabled(false);
        }
        else if (m_Role.equals("Developer"))
        {
        }
        else if (m_Role.equals("Service"))
        {
        }
    }

    @Override
    public void lockUI()
    {
        // Only the save-to-protocol button is locked; the other buttons stay as they were.
        m_SaveParamsToProtocolButton.setEnabled(false);
    }

    @Override
    public void unlockUI()
    {
        // The checks run in order, and the button is enabled only when none applies. For example,
        // an Analyst is still refused even with an unlocked protocol, and any role is refused when
        // the protocol type is 1.
        if (m_Role.equals("Analyst"))
        {
            m_SaveParamsToProtocolButton.setEnabled(false);
        }
        else if (m_MainFrame.getCurrentProtocolType() == 1)
        {
            m_SaveParamsToProtocolButton.setEnabled(false);
        }
        else if (m_MainFrame.isProtocolProtectedByPassword()
            && BoxerAppWindow.getProtocolEditorWizardUI().isProtocolEditorLocked())
        {
            m_SaveParamsToProtocolButton.setEnabled(false);
        }
        else
        {
            m_SaveParamsToProtocolButton.setEnabled(true);
        }
    }

    //--------------------------------------------------------------------
    //
    //  APPEARANCE
    //
    //--------------------------------------------------------------------

    @Override
    public void setCurrentImageStack(ImageStack currentImageStack)
    {
        // Ignore image stacks that were created with a reserved protocol.
        //
        if (currentImageStack != null
            && currentImageStack.getProtocol() != null
            && ProtocolConfigConstants.RESERVED_NAMES.contains(
                currentImageStack.getProtocol().getNameP()))
        {
            // Returning here leaves the model, chain viewer and label on the previous stack. A
            // null stack passes this test and clears the view.
            return;
        }

        // Update Scan analyses panels.

        m_AnalysisPanelModel.setCurrentImageStack(currentImageStack);
        // The chain info is reloaded after the model holds the new stack, so it reflects that
        // stack.
        m_ChainPanel.retrieveProtocolChainInfo();

        if (currentImageStack != null && currentImageStack.getFile() != null)
        {
            // Every occurrence of the suffix is removed from the file name; a file named "PlateA"
            // followed by the suffix shows as "PlateA".
            String displayName = currentImageStack.getFile().getName().replace(XDCEManagerConstants.XDCE_SUFFIX, "");

            // This folder is three levels above the stack file, where a review-scan chain file may
            // sit.
            File parentFolder = FileUtility.getGreatGrandparentFolder(currentImageStack.getFile());
            if (parentFolder != null)
            {
                File chainFile = new File(parentFolder.getAbsolutePath() + File.separator + "ReviewScanProtocolChain.xfpc");
                if (chainFile.exists())
                {
                    // When the chain file exists, the folder name is added in parentheses, so
                    // "PlateA" in folder "Run5" shows as "PlateA (Run5)".
                    m_DisplayNameLabel.setText(displayName + " (" + parentFolder.getName() + ")");
                }
                else
                {
                    m_DisplayNameLabel.setText(displayName);
                }
                // Runs only when the great-grandparent folder exists; otherwise neither the label
                // nor the analysis info is updated for this stack. invokeLater postpones the call,
                // and its save prompt, until the current event has finished.
                javax.swing.SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        retrieveAnalysisInfo(false);
                    }
                });
            }
        }
        else
        {
            // Reached when the stack is null or has no file.
            m_DisplayNameLabel.setText("");
        }
    }

    @Override
    public void retrieveAnalysisInfo(boolean force)
    {
        // _doSave runs before the early return, so its unsaved-changes prompt can appear even when
        // retrieval is then skipped.
        _doSave();
        ImageStack image = getCurrentImageStack();
        // Without force, retrieval is skipped when the stack's review-scan protocol has scan
        // analysis turned off. Passing force=true, a null stack or a stack with no protocol always
        // reaches the retrieval.
        if (!force && image != null && image.getProtocol() != null
            && !image.getProtocol().getReviewScanProtocol().isUseScanAnalysis())
        {
            return;
        }
        m_AnalysisPanel.retrieveAnalysisInfo();
        if (image != null)
        {
            // Builds the same suffix-stripped name as the label, so the chain viewer selects the
            // entry for the current stack.
            String displayName = image.getFile().getName().replace(XDCEManagerConstants.XDCE_SUFFIX, "");
            m_ChainPanel.setSelection(displayName, false);
        }
    }

    //--------------------------------------------------------------------
    //
    //  EVENT HANDLING
    //
    //--------------------------------------------------------------------

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
        if (evt.getSource() == m_SaveButton)
        {
            saveToXdce();
        }
        else if (evt.getSource() == m_RunAllButton)
        {
            _runAll();
        }
        else if (evt.getSource() == m_SaveParamsToProtocolButton)
        {
            _saveParamsToProtocol();
        }
    }

    private void _runAll()
    {
        if (getCurrentImageStack() == null)
        {
            javax.swing.JOptionPane.showMessageDialog(this, "Open an image stack before running analyses.");
        }
        else
        {
            // Commit pushes the panel's pending edits into the model, and saveToXdce then writes
            // them, so the run uses the settings on screen.
            m_AnalysisPanel.commit();
            saveToXdce();
            // Nothing runs when the model has no active analysis.
            if (m_AnalysisPanelModel.getActiveAnalyses().size() > 0)
            {

                // Remove previous plate results

                m_AnalysisPanelModel.removeResultsFiles();
                // Previous result files are removed first, so the run starts without old plate
                // results.
                AnalysisProcessImageStackAction.execFromRunAll(m_AnalysisPanelModel);
            }
            else
            {
                javax.swing.JOptionPane.showMessageDialog(this, "You have not defined an active analysis.");
            }
        }
    }

    private void _saveParamsToProtocol()
    {
        if (getCurrentImageStack() == null)
        {
            javax.swing.JOptionPane.showMessageDialog(this, "Open an image stack before saving analyses.");
        }
        else
        {
            // Copy the Scan analysis parameters to the current protocol.

            BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();
            AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
            if (protocol != null)
            {
                StringBuffer warning = new StringBuffer();
                // A failed validation only shows the warning text; the user can still go on to the
                // confirmation and the copy.
                if (!m_AnalysisPanelModel.validate(protocol, warning))
                {
                    javax.swing.JOptionPane.showMessageDialog(this,
                        warning,
                        "Warning detected",
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);
                }
                String imageStackProtocolName
                    = m_AnalysisPanelModel.getCurrentImageStack().getProtocol().getNameP();
                String protocolName = ProtocolConfig.getCurrentProtocol().getNameP();

                int answer;
                // Equal names mean the stack was acquired with the open protocol. Otherwise a
                // mismatch dialog names both protocols.
                if (imageStackProtocolName.equals(protocolName))
                {
                    // Images were acquired with the current protocol.
                    answer = javax.swing.JOptionPane.showConfirmDialog(this,
                        "Update the analysis parameters of protocol "
                        + ProtocolConfig.getCurrentProtocol().getNameP() + "?",
                        "Apply Analysis Parameters",
                        javax.swing.JOptionPane.YES_NO_OPTION);
                }
                else
                {
                    // Mismatch. Confirm that this is correct.

                    answer = javax.swing.JOptionPane.showConfirmDialog(this,
                        "You are about to apply the analysis parameters for protocol "
                        + imageStackProtocolName + " to protocol " + protocolName
                        + ".\n Is this correct? (If not, hit No, and open the desired protocol before applying.)",
                        "Apply Analysis Parameters (Name Mismatch)",
                        javax.swing.JOptionPane.YES_NO_OPTION);
                }
                // Choosing No or closing the dialog returns without copying anything.
                if (answer != javax.swing.JOptionPane.YES_OPTION)
                {
                    return;
                }

                // Apply the current analysis parameters to the protocol.

                AnalysisModel.ProtocolCopyStatus status = m_AnalysisPanelModel.copyToProtocol(protocol);

                // The copy has already happened; this status is only reported, in the debug log
                // and in the main window's status bar.
                if (status == AnalysisModel.ProtocolCopyStatus.MULTIPLE_ACTIVE)
                {
                    String message = "Multiple active analyses detected. Only the first will be marked active in the protocol.";
                    Debug.info(message);
                    BoxerAppWindow.getSharedInstance().displayStatus(message);
                }

                // Update the appearance of the protocol editor.

                BoxerAppWindow.getProtocolEditorWizardUI().updateGUI();
            }
        }
    }

    public void saveToXdce()
    {
        // A null stack goes to the model as well, which reports NO_IMAGE_STACK and triggers the
        // dialog below.
        AnalysisModel.SaveStatus status = m_AnalysisPanelModel.updateXDCE(getCurrentImageStack());
        // The panel's change code is reset whatever the status, including FAILED_TO_WRITE; the
        // model's own change code is not touched here.
        m_AnalysisPanel.setChangeCode(0);

        if (status == AnalysisModel.SaveStatus.NO_IMAGE_STACK)
        {
            javax.swing.JOptionPane.showMessageDialog(this, "Open an image stack before saving the analyses.");
        }
        else if (status == AnalysisModel.SaveStatus.FAILED_TO_WRITE)
        {
            javax.swing.JOptionPane.showMessageDialog(this, "Failed to write the image stack.");
        }
    }

    private void _doSave()
    {
        ImageStack currentImageStack = getCurrentImageStack();
        // Commit comes first so the change codes below include edits not yet pushed to the model.
        m_AnalysisPanel.commit();
        if (currentImageStack != null)
        {
            // Compares protocol objects by reference. The prompt appears only when the model's
            // protocol is a different object from the current stack's.
            if (m_AnalysisPanelModel != null
                && (currentImageStack.getProtocol() != m_AnalysisPanelModel.getProtocol()))
            {
                // Either the model or the panel having a nonzero change code counts as unsaved.
                if (m_AnalysisPanelModel.getChangeCode() != 0
                    || m_AnalysisPanel.getChangeCode() != 0)
                {
                    int result = javax.swing.JOptionPane.showConfirmDialog(this,
                        "The Analysis Manager has unsaved changes. Do you want to save the changes?",
                        "Save changes?",
                        javax.swing.JOptionPane.YES_NO_OPTION);

                    if (result == javax.swing.JOptionPane.YES_OPTION)
                    {
                        saveToXdce();
                    }
                    else
                    {
                        // Answering No drops the edits by zeroing both change codes without
                        // writing anything.
                        m_AnalysisPanelModel.setChangeCode(0);
                        m_AnalysisPanel.setChangeCode(0);
                    }
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    //
    // Called when the owning frame is being disposed. Asks whether to persist unsaved changes,
    // if any.
    //
    //---------------------------------------------------------------------------------------------

    public void saveOnDispose()
    {
        // Same prompt as _doSave, but with no protocol comparison, so any pending edit triggers
        // it.
        m_AnalysisPanel.commit();

        if (m_AnalysisPanelModel != null)
        {
            if (m_AnalysisPanelModel.getChangeCode() != 0
                || m_AnalysisPanel.getChangeCode() != 0)
            {
                int result = javax.swing.JOptionPane.showConfirmDialog(this,
                    "The Analysis Manager has unsaved changes. Do you want to save the changes?",
                    "Save changes?",
                    javax.swing.JOptionPane.YES_NO_OPTION);

                if (result == javax.swing.JOptionPane.YES_OPTION)
                {
                    saveToXdce();
                }
                else
                {
                    m_AnalysisPanelModel.setChangeCode(0);
                    m_AnalysisPanel.setChangeCode(0);
                }
            }
        }
    }

    @Override
    public void open()
    {
        // Nothing to do.
    }

    //--------------------------------------------------------------------
    //
    // SCANNER STATUS METHODS
    //
    //--------------------------------------------------------------------

    @Override
    public void setScannerBusy()
    {

        // All four buttons are disabled, and the layer starts swallowing mouse input to the
        // analysis panel.
        m_RunAllButton.setEnabled(false);
        m_SaveParamsToProtocolButton.setEnabled(false);
        m_SaveButton.setEnabled(false);
        m_OpenButton.setEnabled(false);
        m_LayerUI.consumeEvents(true);
    }

    @Override
    public void setScannerAvailable()
    {
        // While the robotics socket manager is active, everything stays as setScannerBusy left it.
        if (RoboticsServerSocketManager.isActive())
        {
            return;
        }

        m_RunAllButton.setEnabled(true);
        // The button is re-enabled only through the role and protocol checks in unlockUI.
        unlockUI();
        // Save and open are re-enabled without conditions, and the layer stops swallowing events.
        m_SaveButton.setEnabled(true);
        m_OpenButton.setEnabled(true);
        m_LayerUI.consumeEvents(false);
    }

    //----------------------------------------------------
    //
    // BLOCKS MOUSE INPUT TO THE ANALYSIS PANEL WHILE THE SCANNER IS BUSY.
    //
    //----------------------------------------------------

    private class InterceptLayerUI extends LayerUI<JPanel>
    {

        /**
         * Set in installUI and used again in uninstallUI.
         */
        JLayer m_Layer = null;
        boolean m_Consuming = false;

        public InterceptLayerUI()
        {

        }

        public void consumeEvents(boolean consuming)
        {
            // Read on every mouse event, so a change applies from the next event on.
            m_Consuming = consuming;
        }

        @Override
        public void installUI(JComponent comp)
        {
            super.installUI(comp);
            m_Layer = (JLayer) comp;
            // Without this mask the layer is not sent mouse or motion events, so the two process
            // methods below would never run. Key events are not in the mask and still reach the
            // panel.
            m_Layer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        @Override
        public void uninstallUI(JComponent c)
        {
            // Clears the mask before uninstalling, so the layer stops receiving mouse events.
            m_Layer.setLayerEventMask(0);
            super.uninstallUI(m_Layer);
        }

        @Override
        protected void processMouseEvent(MouseEvent e, JLayer l)
        {
            if (m_Consuming)
            {
                // A consumed event is not acted on by the analysis panel's components, so clicks
                // are ignored while the scanner is busy.
                e.consume();
            }
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e, JLayer l)
        {
            if (m_Consuming)
            {
                // Drags and moves are blocked the same way as clicks.
                e.consume();
            }
        }
    }
}
