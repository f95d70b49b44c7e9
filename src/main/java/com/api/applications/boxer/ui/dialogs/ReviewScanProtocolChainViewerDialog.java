/*
 * Modal singleton dialog that lists the chain of review-scan protocols starting from the current
 * protocol. Each time the window is activated it pushes the editor's fields into the protocol,
 * then follows each protocol's next-protocol file while review scan is enabled, collecting names
 * for ReviewScanChainPanel. A repeated file path ends the walk with a circular-chain message.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.ReviewScanChainPanel;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;

@SuppressWarnings("serial")
public class ReviewScanProtocolChainViewerDialog extends JDialog
{
   private static ReviewScanProtocolChainViewerDialog s_Instance = null;

   private BoxerAppWindow   m_MainFrame = null;   
   private JTree            m_ProtocolTree;
       
   private ReviewScanChainPanel m_WorkingPanel;
   
   final Icon m_AnalysisIcon = SimpleImageIcon.loadImageIcon("/images/analysis.png");
   
   /**
    * Builds the dialog on the first call only; later calls return the same instance and ignore the
    * frame argument, which is why the Close button can pass null.
    */
   public static synchronized ReviewScanProtocolChainViewerDialog getSharedInstance(BoxerAppWindow mainFrame)
   {
      if (s_Instance == null)
      {
         s_Instance = new ReviewScanProtocolChainViewerDialog(mainFrame);
      }
      return s_Instance;
   }

   private ReviewScanProtocolChainViewerDialog(BoxerAppWindow mainFrame)
   {
      super(mainFrame);
      this.setModal(true);
      setTitle("Protocol Chain Viewer");
      this.setPreferredSize(new Dimension(500,300));
      GuiUtil.centerWindow(this, 500, 300);
      m_MainFrame = mainFrame;
                 
      m_WorkingPanel = new ReviewScanChainPanel();
      this.add(m_WorkingPanel,BorderLayout.CENTER);
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      ActionButton okButton = new ActionButton("Close");
      okButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            ReviewScanProtocolChainViewerDialog.getSharedInstance(null).setVisible(false);
         }
       });
      buttonPanel.add(okButton);
      this.add(buttonPanel,BorderLayout.SOUTH);
      this.pack();
   }
   
   @Override
   protected void processWindowEvent(WindowEvent event)
   {
      // The chain is rebuilt on every activation, so it reflects edits made since the dialog was
      // last shown.
      if (event.getID() == WindowEvent.WINDOW_ACTIVATED)
      {
         HashSet<String> usedProtocols = new HashSet<String>();	  
         // Copies the editor's current values into the protocol first, so the walk sees unsaved
         // changes.
         BoxerAppWindow.getProtocolEditorWizardUI().getReviewScanProtocolCardPanel().retrieveProtocolInfoFromGui();
          
         try
         {
             AcquisitionProtocol   protocol = ProtocolConfig.getCurrentProtocol();
             Vector<String>        displayStrings = new Vector<String>();
             
             // The walk ends when review scan is off, the next file is null or empty, or loading
             // yields null. For A pointing to B and B pointing back to A, the list is A, B, A and
             // then a circular message naming A, because only followed paths are recorded in the
             // set.
             while ( protocol != null )
             {
              String protocolInfoString = protocol.getNameP();
              if ( (protocolInfoString == null) || (protocolInfoString.isEmpty()) ) 
              {
            	  // Protocols without a name are still listed, under a placeholder, so the chain
            	  // keeps its length.
            	  protocolInfoString = "<Unnamed>";
              }
              
              displayStrings.add(protocolInfoString);
              ReviewScanProtocol rsp = protocol.getReviewScanProtocol();
                  String acquisitionProtocol = rsp.getNextProtocolFile();
              if(rsp.isUseReviewScanProtocol() && (acquisitionProtocol != null) && ( !acquisitionProtocol.isEmpty() ))
              {
                     if ( usedProtocols.contains(acquisitionProtocol) )
                     {
                       displayStrings.add( new String("Circular Review Scan Protocol Chain Detected! (") + protocol.getNameP() + new String(")") );
                       break;
                     }
                     
                     // The path is recorded before loading, so a second reference to the same file
                     // is caught on the next pass.
                     usedProtocols.add(acquisitionProtocol);
                     File   protocolFile = new File(acquisitionProtocol);
                     if ( rsp.isUseReviewScanProtocol() && (protocolFile != null) )
                     {
                        protocol = ProtocolConfig.loadFile(protocolFile, false);
                     }                  
              }
              else
              {
            	  protocol = null;
              } 
             }

             m_WorkingPanel.refresh(displayStrings, true);
         }
         catch (Exception e)
         {
            // On any failure the stack trace is printed and the panel keeps its previous contents,
            // since refresh is skipped.
            e.printStackTrace();
         }
      }
      
      // Every event, activation included, still goes through normal window handling after the
      // chain is rebuilt.
      super.processWindowEvent(event);
   }
}
