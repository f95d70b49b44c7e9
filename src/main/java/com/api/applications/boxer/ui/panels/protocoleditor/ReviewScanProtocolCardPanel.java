package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.analysis.AnalysisModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.dialogs.ReviewScanProtocolChainViewerDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.panels.AnalysisPanel;
import com.api.applications.boxer.utils.ToolTipHelper;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.formats.ScannerImage;
import com.api.scripting.IJyAnalysis;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ReviewScanProtocolCardPanel extends ProtocolEditorWizardCard implements ActionListener, ImageAcquirationEventListener
{
   private JCheckBox          m_UseReviewScanProtocol;
   private JTextField         m_ReviewScanProtocolField;
   private ActionButton m_ReviewScanProtocolButton;
   private AnalysisPanel      m_AnalysisPanel;
   private JPanel             m_ReviewScanSelectionPanel;
   private JCheckBox          m_UseReviewScanAnalysis;
   private JLabel             m_ReviewScanLabel;
   private ActionButton m_ReviewScanViewChainButton;
   private AnalysisModel      m_AnalysisPanelModel;
   private boolean            m_IsUILocked = false;

   private JCheckBox m_UsePreviewAnalysis;
   private JCheckBox m_UseScanAnalysis;



   //=========================================================
   /**
    * Simple label whose sole additional responsibility is to ensure the
    * correct tool tip text is presented for the review scan protocol path.
    */
   private class _ProtocolLabel extends JLabel
   {
      public _ProtocolLabel(String text)
      {
         super(text);
         ToolTipManager.sharedInstance().registerComponent(this);
         addMouseListener(new _ProtocolMouseAdapter(this));
      }
   };

   private class _ProtocolTextField extends JTextField {

       public _ProtocolTextField() {
           super();
           setHorizontalAlignment(TRAILING);
           ToolTipManager.sharedInstance().registerComponent(this);
           addMouseListener(new _ProtocolMouseAdapter(this));
       }
   }

   private class _ProtocolMouseAdapter extends MouseAdapter {

      private JComponent m_Comp;

      public _ProtocolMouseAdapter(JComponent comp)
      {
         m_Comp = comp;
      }

      @Override
      public void mouseEntered(MouseEvent e)
      {
         m_Comp.setToolTipText(formatToolTip(m_Comp));
      }

      @Override
      public void mouseMoved(MouseEvent e)
      {
         m_Comp.setToolTipText(formatToolTip(m_Comp));
      }

      /**
       * Extends the base tool tip text with dynamic information about where
       * the current relative review scan protocol path resolves to, if the
       * component to which the tool tip should apply is currently enabled.
       *
       * @param comp the object for which the text should be constructed.
       * @return dynamically constructed tool tip text.
       */
      private String formatToolTip(JComponent comp)
      {
         String tip = s_Base;
         if(comp.isEnabled())
         {
            // Only relative paths get the resolution note. An absolute path, or a disabled
            // component, shows just the base text. The field's text is used even when the mouse is
            // over the label.
            Path testPath = Paths.get(m_ReviewScanProtocolField.getText());
            if (!testPath.isAbsolute()) {
               AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
               if (protocol!=null) {
                  String resolvedPath = ReviewScanProtocol.resolveNextProtocolFile(testPath, protocol);
                  if (null!=resolvedPath && !resolvedPath.isEmpty()) {
                     try {
                        // If the path cannot be made canonical, the unresolved path is shown
                        // instead.
                        resolvedPath = new File(resolvedPath).getCanonicalPath();
                     }
                     catch (IOException e) {
                        // do nada
                     }
                     tip += "<BR><BR>The current path resolves to: " + resolvedPath;
                     // The existence check uses the resolved path, so the note warns about the
                     // file that would actually be loaded.
                     if (!Files.exists(Paths.get(resolvedPath))) {
                        tip += "<BR>&nbsp;&nbsp;&nbsp;<B>The file does not exist.";
                     }
                  }
               }
            }
         }
         return tip;
      }
   }

   // Tool tip text
   private static final String s_Base = ToolTipHelper.autoBreakText(
      "<HTML>The name of the review scan protocol that will be used after the current protocol is finished." +
      "<BR><BR><I>Hint:</I> You may specify an absolute or relative path to the review scan protocol." +
      " Relative paths will first be resolved relative to this protocol location. If not found, the path will" +
      " be resolved relative to the standard protocol directory.", 100);

   //=========================================================
   /**
    * @post this JPanel is constructed with appropriate subcomponents.
    */
   public ReviewScanProtocolCardPanel(
      BoxerAppWindow mainFrame, IProtocolEditorWizardUI editor, String name)
   {
      super(mainFrame, editor, name);

      // Initialize Default Text
      m_Description = "Specify an analysis and parameters used to set-up and run a review scan protocol.";

      updateTitleAndDescription();

      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      Border emptyBorder = new EmptyBorder(10, 0, 0, 0);
      panel.setBorder(emptyBorder);
      super.add(panel, BorderLayout.CENTER);

      // Setup Mode Analysis (Setup Images)
      m_UsePreviewAnalysis = new JCheckBox("Analyze Setup Images");
      m_UsePreviewAnalysis.setToolTipText("Analyze images as they are acquired during Setup mode. Present results " +
         "in the Setup viewer, if appropriate.");
      m_UsePreviewAnalysis.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
      m_UsePreviewAnalysis.addActionListener(this);

      // Scan Mode Analysis
      m_UseScanAnalysis = new JCheckBox("Smart Scan");
      m_UseScanAnalysis.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
      m_UseScanAnalysis.addActionListener(this);
      m_UseScanAnalysis.setToolTipText("Use an analysis procedure to process images while running an acquisition protocol." +
         " Use the results to determine which wells or locations to scan next.");


      // Find targets
      m_ReviewScanSelectionPanel = new JPanel();
      m_ReviewScanSelectionPanel.setBorder(new TitledBorder(""));
      m_ReviewScanSelectionPanel.setToolTipText("Setup the review scan protocol and analysis. The protocol below will be run" +
              " after the current protocol has finished scanning. Analysis is optional.");
      m_ReviewScanSelectionPanel.setLayout(new GridBagLayout());

      // - Check Box: Use
      m_UseReviewScanProtocol = new JCheckBox("Use a review scan protocol");
      m_UseReviewScanProtocol.addActionListener(this);
      m_UseReviewScanProtocol.setToolTipText("Enable the use of a review scan protocol. The review scan protocol will be run after the current protocol.");

      // - Check Box: Select wells/points using analysis
      m_UseReviewScanAnalysis = new JCheckBox("Select wells/points using active analysis");
      m_UseReviewScanAnalysis.addActionListener(this);
      m_UseReviewScanAnalysis.setToolTipText("Use the selected analysis procedure to determine which wells/points to " +
         "include within the subsequent review scan. Some procedures are designed to find wells, others are designed to find points.");

      // - Review Scan Protocol
      m_ReviewScanLabel = new _ProtocolLabel("Review Scan Protocol:");

      // - Review Scan Protocol File
      m_ReviewScanProtocolField = new _ProtocolTextField();

      // - Review Scan Protocol File Button
      m_ReviewScanProtocolButton = new ActionButton("...");
      m_ReviewScanProtocolButton.setToolTipText("Browse for a review scan protocol.");
      m_ReviewScanProtocolButton.setPreferredSize(
         new Dimension(20, UIUtility.getDefaultWidgetHeight()));
      m_ReviewScanProtocolButton.addActionListener(this);

      m_ReviewScanLabel.setHorizontalAlignment(SwingConstants.RIGHT);

      // View protocol chain
      m_ReviewScanViewChainButton = new ActionButton("View Protocol Chain");
      m_ReviewScanViewChainButton.addActionListener(this);
      m_ReviewScanViewChainButton.setToolTipText("Display the review scan protocol chain. " +
              "Useful in cases where multiple review scans are linked together.");

      //Layout the controls
      GridBagConstraints gbc = new GridBagConstraints();

      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(2, 4, 2, 4);
      gbc.fill = GridBagConstraints.HORIZONTAL;

      //    Row 1
      //    - Analyze Setup Images
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      m_ReviewScanSelectionPanel.add(m_UsePreviewAnalysis, gbc);

      //    -- Use a review scan protocol
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 2;
      m_ReviewScanSelectionPanel.add(m_UseReviewScanProtocol, gbc);

      //    Row 2
      //    - Smart Scan
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 1.0;
      gbc.gridwidth = 1;
      m_ReviewScanSelectionPanel.add(m_UseScanAnalysis, gbc);

      // Review Scan Protocol label
      gbc.gridx = 1;
      gbc.gridy = 1;
      m_ReviewScanSelectionPanel.add(m_ReviewScanLabel, gbc);

      // Review Scan Filename field
      gbc.gridx = 2;
      gbc.gridy = 1;
      gbc.weightx = 8.0;
      m_ReviewScanSelectionPanel.add(m_ReviewScanProtocolField, gbc);

      // Review Scan Browse Button
      gbc.gridx = 3;
      gbc.gridy = 1;
      gbc.weightx = 0.1;
      gbc.fill = GridBagConstraints.NONE;
      m_ReviewScanSelectionPanel.add(m_ReviewScanProtocolButton, gbc);

      //    Row 3
      //    -- Select wells/points using active analysis
      gbc.gridx = 1;
      gbc.gridy = 2;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(2, 40, 2, 4);
      gbc.gridwidth = 2;
      m_ReviewScanSelectionPanel.add(m_UseReviewScanAnalysis, gbc);

      // View Chain
      gbc.gridx = 2;
      gbc.gridy = 2;
      gbc.gridwidth = 2;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(2, 4, 2, 4);
      gbc.gridwidth = 2;
      m_ReviewScanSelectionPanel.add(m_ReviewScanViewChainButton, gbc);

      // Add the review scan selection panel.
      panel.add(m_ReviewScanSelectionPanel, BorderLayout.NORTH);
      // Putting the chain button first in z-order draws it above the review scan analysis
      // checkbox. Both span columns 2 and 3 of row 2, so they overlap.
      m_ReviewScanSelectionPanel.setComponentZOrder(m_ReviewScanViewChainButton, 0);

      // Create analysis panel model and view
      m_AnalysisPanelModel = ReviewScanManager.getInstance().getAnalysisModel();
      m_AnalysisPanel = new AnalysisPanel(IJyAnalysis.Mode.UI_FOR_REVIEW_SCAN_PAGE,
              m_AnalysisPanelModel, null);

      // Add the analysis panel.
      panel.add(m_AnalysisPanel, BorderLayout.CENTER);

      // Disable the components
      _setEnabled(false, false);

      // The panel registers itself with the shared scan manager for acquisition events. Nothing
      // shown removes it, so it stays registered for the life of the manager.
      ScanManager.getSharedInstance().addImageAcquirationEventListener(this);
   }

   //=========================================================
   /**
    * This method obtains the protocol from the current acquisition protocol by
    * calling ProtocolConfig.getCurrentProtocol() and updates the GUI
    * accordingly.
    */
   @Override
   public void updateGuiInfoFromProtocol()
   {
      // Populate the Panel from a Protocol
      AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
      if (protocol != null) {
         _validationStep(protocol);
         // The fill step calls _setEnabled, which already forces everything off while locked.
         // Locking again also disables the protocol checkbox and enables the chain button
         // according to the selection. If the fill step was queued, this lock may run before it.
         if (m_IsUILocked) {
            // Keep the panel locked after it has been repopulated.
            lockUI();
         }
      }
   }

   //=========================================================
   /**
    * Populates the panel from the review scan settings of the given protocol,
    * on the event dispatch thread.
    */
   private void _validationStep(AcquisitionProtocol protocol)
   {
      class Runner implements Runnable
      {
         private AcquisitionProtocol m_Protocol = null;

         public Runner(AcquisitionProtocol protocol)
         {
            m_Protocol = protocol;
         }

         /**
          * @see java.lang.Runnable#run()
          */
         @Override
         public void run()
         {
            ReviewScanProtocol reviewScan = m_Protocol.getReviewScanProtocol();

            if (reviewScan != null) {
               m_UsePreviewAnalysis.setSelected(reviewScan.isUsePreviewAnalysis());

               // Smart Scan is also selected when review scan analysis is used with a review scan protocol
               m_UseScanAnalysis.setSelected(reviewScan.isUseScanAnalysis() ||
                  (reviewScan.isUseReviewScanAnalysis() && reviewScan.isUseReviewScanProtocol()));

               m_UseReviewScanProtocol.setSelected(reviewScan.isUseReviewScanProtocol());
               m_UseReviewScanAnalysis.setSelected(reviewScan.isUseReviewScanAnalysis());

               _setEnabled(reviewScan.isUseReviewScanProtocol(), useAnalysis());

               m_ReviewScanProtocolField.setText(reviewScan.getNextProtocolFile(true));
               // Move the caret to the end so the file name is in view
               m_ReviewScanProtocolField.getCaret().setDot(999);

               m_AnalysisPanelModel.resetData(reviewScan.getAnalyses(), reviewScan.getActiveAnalyses(), m_Protocol);
            }
            else
            {
               // No review scan. Disable.
               m_UsePreviewAnalysis.setSelected(false);
               m_UseScanAnalysis.setSelected(false);
               m_UseReviewScanProtocol.setSelected(false);
               m_UseReviewScanAnalysis.setSelected(false);
               m_ReviewScanProtocolField.setText("");

               ReviewScanProtocol emptyReviewScan = new ReviewScanProtocol(m_Protocol);
               m_AnalysisPanelModel.resetData(emptyReviewScan.getAnalyses(), emptyReviewScan.getActiveAnalyses(), m_Protocol);

               _setEnabled(false, false);
            }
         }
      };

      // When called on the event thread, the panel is filled in before this method returns. From
      // any other thread the update is queued, so callers cannot rely on the fields being filled
      // afterwards.
      if (SwingUtilities.isEventDispatchThread())
      {
         // We're on event thread, so we can update in-line
         Runner runner = new Runner(protocol);
         runner.run();
      }
      else
      {
         // We're on a background thread, so we'll invoke it on the event thread.
         SwingUtilities.invokeLater(new Runner(protocol));
      }
   }

   //=========================================================
   /**
    * This method obtains the protocol settings from the GUI and updates the
    * current acquisition protocol.
    */
   @Override
   public void retrieveProtocolInfoFromGui()
   {
      m_AnalysisPanel.commit();

      // Update the current protocol.
      if (ProtocolConfig.getCurrentProtocol() != null)
         _updateProtocol();
   }

   //=========================================================
   /**
    * Propagates the visibility to the analysis panel as well.
    */
   @Override
   public void setVisible(boolean isVisible)
   {
      // Propagate the visibility to dependents, beginning with analysis panel.
      m_AnalysisPanel.setVisible(isVisible);

      // The analysis panel is updated first, then this card.
      super.setVisible(isVisible);
   }

   //=========================================================
   /**
    * Locks the panel against user changes.
    */
   @Override
   public void lockUI()
   {
      // Analysis edits are committed before the panel is locked, so changes made just before
      // locking are not lost.
      m_AnalysisPanel.commit();

      Runnable r1 = new Runnable()
      {
         @Override
         public void run()
         {
            m_UseReviewScanProtocol.setEnabled(false);
            _setEnabled(false, false);
            // While locked, the chain viewer stays usable whenever a review scan protocol is
            // selected, so the chain can still be inspected. _setEnabled has just turned it off,
            // so this line must come after that call.
            m_ReviewScanViewChainButton.setEnabled(m_UseReviewScanProtocol.isSelected());
         }
      };

      // The flag is set before r1 runs or is queued, so any _setEnabled or _setChildrenEnabled
      // call made in between already treats the panel as locked.
      m_IsUILocked = true;

      if (!SwingUtilities.isEventDispatchThread())
         SwingUtilities.invokeLater(r1);
      else
         r1.run();
   }

   //=========================================================
   /**
    * Unlocks the panel for user changes.
    */
   @Override
   public void unlockUI()
   {
      Runnable r2 = new Runnable()
      {
         @Override
         public void run()
         {
            m_UsePreviewAnalysis.setEnabled(true);
            m_UseScanAnalysis.setEnabled(true);
            m_UseReviewScanProtocol.setEnabled(true);

            _setEnabled(m_UseReviewScanProtocol.isSelected(), useAnalysis());
         }
      };

      // The flag is cleared before r2 runs, otherwise _setEnabled inside r2 would still force
      // everything off.
      m_IsUILocked = false;

      if (!SwingUtilities.isEventDispatchThread())
         SwingUtilities.invokeLater(r2);
      else
         r2.run();
   }

   //=========================================================
   /**
    * Captures the information from the GUI in the current protocol.
    */
   private void _updateProtocol()
   {
      // Update Protocol from GUI

      AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

      if( protocol != null )
      {
         ReviewScanProtocol reviewScanProtocol = protocol.getReviewScanProtocol();

         // If we don't have one already, embed a review scan protocol inside this
         // protocol.
         if (reviewScanProtocol == null) reviewScanProtocol = new ReviewScanProtocol(protocol);
         // A newly created review scan protocol is attached to the protocol before the analyses
         // are copied in. Setting an existing one again is harmless.
         protocol.setReviewScanProtocol(reviewScanProtocol);

         // copyToProtocol reports when more than one analysis is active. In that case the user is
         // told on the status bar that only the first is kept active, and the save still goes
         // ahead.
         if (m_AnalysisPanelModel.copyToProtocol(protocol) == AnalysisModel.ProtocolCopyStatus.MULTIPLE_ACTIVE)
         {
            String message = "Multiple active analyses detected. Only the first will be marked active in the protocol.";

            Debug.info(message);
            BoxerAppWindow.getSharedInstance().displayStatus(message);
         }

         reviewScanProtocol.setUsePreviewAnalysis(m_UsePreviewAnalysis.isSelected());
         reviewScanProtocol.setUseScanAnalysis(m_UseScanAnalysis.isSelected());
         reviewScanProtocol.setUseReviewScanProtocol(m_UseReviewScanProtocol.isSelected());
         reviewScanProtocol.setUseReviewScanAnalysis(m_UseReviewScanAnalysis.isSelected());
         // The path is stored exactly as typed, whether relative or absolute. It is resolved only
         // when used, as the tool tip shows.
         reviewScanProtocol.setNextProtocolFile(m_ReviewScanProtocolField.getText());
      }
   }

   private boolean _usesDeconQueue() {
      boolean retVal = false;
      AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
      if (protocol != null) {
         List<Wavelength> wvs = protocol.getWavelengths();
         if (wvs != null) {
            for (Wavelength wave : wvs) {
               // Channels in the signal-max or 3D deconvolution image modes count as decon
               // channels. The first match returns true. With no protocol, or no wavelength list,
               // the result is false.
               if( ImageModeConfig.isMatchingAndValid(wave.getImageModeName(), ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX )
                  || ImageModeConfig.isMatchingAndValid(wave.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION ) ) {
                  return true;
               }
            }
         }
      }
      return retVal;
   }


   //=========================================================
   /**
    * Returns true if any analyses have been scheduled or if it is possible that
    * real-time analyses could be scheduled (Setup, Scan, or Review Scan Analysis)
    *
    * @return true if the protocol uses analysis.
    */
   public boolean useAnalysis()
   {
      // Review scan analysis only counts when a review scan protocol is also selected. Setup-image
      // or Smart Scan analysis on its own is enough.
      return (m_UseReviewScanProtocol.isSelected() && m_UseReviewScanAnalysis.isSelected()) ||
         m_UseScanAnalysis.isSelected() || m_UsePreviewAnalysis.isSelected();
   }

   //=========================================================
   /**
    * Processed user input for buttons and boxes found in the Review Scan Page
    * of the Protocol Editor.
    *
    * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
    */
   @Override
   public void actionPerformed(ActionEvent ae)
   {
      if( ae.getSource() == m_UseReviewScanProtocol )
      {
         // Cannot allow review scan checkbox to become selected with any deconvolution channels
          if (m_UseReviewScanProtocol.isSelected() && _usesDeconQueue()) {
              m_UseReviewScanProtocol.setSelected(false);
              m_MainFrame.displayStatus("Review Scan Not Supported",
                      "Review scan is not allowed with protocols that contain Advanced 2D or 3D Deconvolution channels");
          }
         _setEnabled(m_UseReviewScanProtocol.isSelected(), useAnalysis());
      }
      else if (ae.getSource() == m_UsePreviewAnalysis)
      {
          if (m_UsePreviewAnalysis.isSelected() && _usesDeconQueue()) {
              m_UsePreviewAnalysis.setSelected(false);
              m_MainFrame.displayStatus("Preview Analysis Not Supported",
                      "Preview analysis is not allowed with protocols that contain Advanced 2D or 3D Deconvolution channels");
          }
         _setChildrenEnabled(m_AnalysisPanel, useAnalysis());
      }
      else if (ae.getSource() == m_UseScanAnalysis)
      {
         if (m_UseScanAnalysis.isSelected() && _usesDeconQueue()) {
             m_UseScanAnalysis.setSelected(false);
             m_MainFrame.displayStatus("Scan Analysis Not Supported",
                     "Scan analysis is not allowed with protocols that contain Advanced 2D or 3D Deconvolution channels");
         }
         // Turning off Smart Scan also turns off review scan analysis, which depends on it.
         // Turning review scan analysis on turns Smart Scan back on (see below).
         if (!m_UseScanAnalysis.isSelected()) {
            m_UseReviewScanAnalysis.setSelected(false);
         }
         _setChildrenEnabled(m_AnalysisPanel, useAnalysis());
      }
      else if (ae.getSource() == m_UseReviewScanAnalysis) {
        if (m_UseReviewScanAnalysis.isSelected()) m_UseScanAnalysis.setSelected(true);
        _setChildrenEnabled(m_AnalysisPanel, useAnalysis());
      }
      //-------------
      else if( ae.getSource() == m_ReviewScanProtocolButton )
      {
         // Show Protocol Browser
         JFileChooser protocolChooser = m_MainFrame.getReviewScanProtocolFileChooser();

         protocolChooser.setDialogTitle("Select Protocol");
         int returnVal = protocolChooser.showDialog(
            m_MainFrame, "Select Protocol");

         if( returnVal == JFileChooser.APPROVE_OPTION )
         {
            // Display Selected File Directory
            File selectedFile = protocolChooser.getSelectedFile();
            // The chooser's choice is always stored as an absolute path, even though relative
            // paths are accepted when typed by hand.
            m_ReviewScanProtocolField.setText(selectedFile.getAbsolutePath());
         }
      }
      else if (ae.getSource() == m_ReviewScanViewChainButton)
      {
        ReviewScanProtocolChainViewerDialog dialog = ReviewScanProtocolChainViewerDialog.getSharedInstance(m_MainFrame);
        dialog.setVisible(true);
      }
   }

   //=========================================================
   /**
    * Sets the enabled state found in the review panel.
    *
    * @param flag validity of the review scan protocol panel.
    */
   private void _setEnabled(boolean flag, boolean isAnalysisVisible)
   {
      // The chain button follows the protocol flag before the lock check, so this call never turns
      // it off because of the lock. lockUI relies on this by setting the button after calling
      // _setEnabled.
      m_ReviewScanViewChainButton.setEnabled(flag); // default for relaxed condition

      // Both analysis checkboxes are re-enabled every time, and are disabled again below only
      // while locked.
      m_UsePreviewAnalysis.setEnabled(true);
      m_UseScanAnalysis.setEnabled(true);

      // Handle lock-state.
      if (m_IsUILocked)
      {
         flag = false;
         isAnalysisVisible = false;

         m_UsePreviewAnalysis.setEnabled(false);
         m_UseScanAnalysis.setEnabled(false);
      }

      m_ReviewScanLabel.setEnabled(flag);
      m_ReviewScanProtocolField.setEnabled(flag);
      m_ReviewScanProtocolButton.setEnabled(flag);

      m_UseReviewScanAnalysis.setEnabled(flag);

      // Only allow analysis when some analysis is in use
      _setChildrenEnabled(m_AnalysisPanel, isAnalysisVisible);
   }

   //=========================================================
   /**
    * Utility method for enabling the children of a component.  This method is
    * just a simple recursion across all children, enabling each one that is
    * discovered whether or not it is a container.
    *
    * @param component the root of a tree that is the target of the operation.
    * @param enabled the enabled state to set.
    */
   private void _setChildrenEnabled(final Component component, boolean enabled)
   {

      // Do not allow children to be enabled if the UI is supposed to be locked
      if (m_IsUILocked) enabled = false;

      component.setEnabled(enabled);

      // Every component is enabled or disabled, including containers and their nested children,
      // not only the leaf controls.
      if (component instanceof Container)
      {
         Container container = (Container)component;
         for (int i = 0; i < container.getComponentCount(); ++i)
         {
            _setChildrenEnabled(container.getComponent(i), enabled);
         }
      }
   }

   //=========================================================
   /**
    * Copies the review scan settings of this panel into the scan setup info.
    */
   public void updateScanSetupInfoFromGUI( ScanSetupInfo scanSetupInfo)
   {
      // Pass along the information associated with the review scan panel.
      scanSetupInfo.setReviewScanActive(m_AnalysisPanelModel.getActiveAnalyses());
      // The active analyses and the parameter set come from the shared analysis model. The path
      // field is passed as typed, with no resolution.
      scanSetupInfo.setReviewScanAnalyses(m_AnalysisPanelModel.getAnalysesParamSet());
      scanSetupInfo.setUsingReviewScanProtocol(m_UseReviewScanProtocol.isSelected());
      scanSetupInfo.setReviewScanProtocol(m_ReviewScanProtocolField.getText());
   }

   /**
    * @see com.api.icsconnector.events.ImageAcquirationEventListener#imageAcquirationStatusChanged(ImageAcquirationEvent)
    */
   @Override
   public void imageAcquirationStatusChanged(ImageAcquirationEvent iae)
   {
      // Audit - start time
      long time0 = System.currentTimeMillis();

      // Runs only for the panel-image-received event and only when the scan type is neither 3 nor
      // 2. All work is posted to the event thread, because this listener is called from the scan
      // manager and may not be on the Swing thread.
      if( iae.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED &&
         iae.getScanType() != ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN &&
         iae.getScanType() != ImageAcquirationEvent.SCAN_TYPE_PREVIEW_SCAN )
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
             public void run()
            {
               // Update Protocol with any settings from the wizard
               BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();

               // Process analysis
               if (m_UsePreviewAnalysis.isSelected())
               {
                  ScannerImage currentSnapshotImage =
                     ScanManager.getSharedInstance().getScannerImage();
                  m_AnalysisPanelModel.processSnapshot(currentSnapshotImage);
               }
               else
               {
                  // When setup-image analysis is off, results left from an earlier snapshot are
                  // cleared rather than shown against the new image.
                  m_AnalysisPanelModel.clearResults();
               }
            }
         });
      }
      else if( iae.getEventID() == ImageAcquirationEvent.EID_REVIEW_SCAN_START_FAILED )
      {
         // Clear Out Current Active Review Stats Selection for ReviewScanFailed
         BoxerAppWindow.getAnalysisUI().setChainViewerSelection(null);
      }

      // Audit - interval, may be zero
      long timeN = System.currentTimeMillis();
      long deltaTime = timeN - time0;

      // Audit - Show Current, Log
      if( deltaTime > 2 )
      {
         // Only handlers that took more than 2 ms are logged, so fast events leave no trace. The
         // interval can be zero because both readings come from the same millisecond clock.
         Debug.info(this," event "+iae.getEventID()+", dt=" + deltaTime);
      }
   }
}
