/*
 * Shows a modal-style warning while plate heaters are below their set point and records how the
 * user dismissed it. The caller fills in the text with setMessage, shows the dialog, then reads
 * getButton. Proceed and Cancel set the choice before hiding, and any other way of hiding the
 * dialog counts as Cancel.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * A dialog to display warning messages when plate heaters are not
 * yet at the set point.
 */
public class PlateHeaterTargetDialog extends JDialog implements ActionListener
{
   public enum Buttons {NONE, PROCEED, CANCEL};
   
   private JLabel  m_Label;
   private JButton m_ProceedButton;
   private JButton m_CancelButton;
   /**
    * The user's choice; NONE until the dialog is dismissed by a button or hidden some other way.
    */
   private Buttons m_Button = Buttons.NONE;

   public PlateHeaterTargetDialog()
   {
      super(BoxerAppWindow.getSharedInstance());
      // init ends with pack, so the width and height used for centring below are the packed size;
      // centring before init would use an unsized window.
      this.init();
    //set our dialog in the center of our main stage window
      GuiUtil.centerWindow(this, this.getWidth(), this.getHeight());
      this.setResizable(false); 
   }

   private void init()
   {
      this.setLayout(new GridBagLayout());
      this.setTitle("Waiting for Heaters to Reach Temperature..."); 
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx=0;
      gbc.gridy=0;
      gbc.gridwidth=1;
      gbc.weightx=0.0;
      gbc.insets=new Insets(5,10,5,5);
      gbc.fill=GridBagConstraints.HORIZONTAL;
      ImageIcon ic = SimpleImageIcon.loadImageIcon("/images/warning.png");
      ic.setImage(ic.getImage().getScaledInstance(32,32,Image.SCALE_FAST));
      this.add(new JLabel(ic),gbc);
      gbc.gridx=1;
      gbc.insets=new Insets(5,20,5,5);
      m_Label=new JLabel(" ");
      // Fixed preferred size keeps the dialog the same size whatever message length is set later.
      m_Label.setPreferredSize(new Dimension(450,200));
      this.add(m_Label,gbc);
      //create the button panel and its buttons
      JPanel itemsPanel = new JPanel();
      itemsPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
      //create proceed button    
      m_ProceedButton = new JButton("Proceed at Current Temp.");
      m_ProceedButton.setToolTipText("Continue with the current scan. "+
                                     "Do not wait for the plate heaters to reach their set points.");
      m_ProceedButton.addActionListener(this);
      itemsPanel.add(m_ProceedButton);
      //create cancel button
      m_CancelButton = new JButton("Cancel");
      m_CancelButton.setToolTipText("Do not proceed with the current scan. Return to the main program.");
      m_CancelButton.addActionListener(this);
      itemsPanel.add(m_CancelButton);
      gbc.gridx=1;
      gbc.gridy=1;
      gbc.gridwidth=1;
      gbc.insets=new Insets(0,0,0,0);
      this.add(itemsPanel,gbc);
      this.pack(); 
   }
   
   public void setMessage(String message)
   {
      m_Label.setText(message);
   }

   public Buttons getButton()
   {
      return m_Button;
   }

   @Override
   public void setVisible(boolean visible)
   {
      // Hiding the dialog without a button choice, for example by closing the window, is recorded
      // as CANCEL so the caller never sees NONE after dismissal.
      if (!visible && m_Button == Buttons.NONE)
      {
         m_Button = Buttons.CANCEL;
      }
      super.setVisible(visible);
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      if ( e.getSource() == m_ProceedButton)
      {
         // The choice is stored before hiding, so the setVisible override sees a non-NONE value
         // and keeps PROCEED.
         m_Button = Buttons.PROCEED;
         this.setVisible(false);
      }
      else if ( e.getSource() == m_CancelButton)
      {
         m_Button = Buttons.CANCEL;
         this.setVisible(false);
      } 
   }
}
