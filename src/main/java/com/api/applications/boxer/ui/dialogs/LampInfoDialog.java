package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICLamp;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * This dialog serves as a container for lamp info. Use this dialog to indicate
 * when the lamp needs to be replaced so that the odometer-like counter that keeps
 * track of the number of hours the lamp has been used can be reset.
 * 
 * @see BoxerAppWindow
 * @see ICScanner
 * @see ICLamp
 */
@SuppressWarnings("serial")
public class LampInfoDialog extends JDialog 
{
   private final int m_DialogWidth = 300;
   private final int m_DialogHeight= 200;

   private BoxerAppWindow m_MainFrame = null;   // parent frame
   private static LampInfoDialog s_Instance = null; //this object is singleton

   private JEditorPane m_InfoArea = null;       // displays lamp info
   private JButton m_ResetButton = null;        // resets lamp info
   private JButton m_CloseButton = null;        // closes this dialog

  /**
   * Returns an instance of this object. If this is the first time this method was
   * called, it creates a new object. This dialog is singleton.
   */
   public static synchronized LampInfoDialog getSharedInstance(BoxerAppWindow mainframe)
   {
      // The mainframe argument is used only on the first call; later calls return the existing
      // dialog with its original parent frame.
      if (s_Instance == null)
      {
         s_Instance = new LampInfoDialog(mainframe);
      }

      return s_Instance;
   }

  /**
   * Constructor
   * @param app_window The main application window.
   */
   public LampInfoDialog(BoxerAppWindow app_window)
   {
      // Passing the main window makes it the owner, so the dialog stays above it and closes with
      // it.
      super(app_window);

      m_MainFrame = app_window;

      setTitle("Lamp");
      GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
      setResizable(false);
      
      Container c = getContentPane();
      
      // set up main panel
      JPanel main_panel = new JPanel();
      main_panel.setBorder(GuiUtil.etchedBorder);
      main_panel.setLayout(new BorderLayout());
      
      c.add(main_panel,BorderLayout.CENTER);
      
        // add info area
         m_InfoArea = new JEditorPane("text/html", "");
         m_InfoArea.setEditable(false);
         // Matching the panel background makes the read-only HTML pane look like a label rather
         // than a text field.
         m_InfoArea.setBackground(main_panel.getBackground());      
         m_InfoArea.setText( _getHtmlMessage() );
         main_panel.add(m_InfoArea, BorderLayout.CENTER);
      
        // add buttons
         JPanel button_panel = new JPanel();
         button_panel.setLayout(new BorderLayout());
         
            // add separator between components
            JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
            button_panel.add(sep, BorderLayout.NORTH);
            
            // add buttons
            JPanel bp = new JPanel();
            bp.setLayout(new FlowLayout(FlowLayout.RIGHT));
               
               m_ResetButton = new JButton("Reset Lamp Age");
               m_ResetButton.addActionListener( new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     // A result of 0 is the Yes option; No or closing the confirmation leaves the
                     // lamp age untouched.
                     if(JOptionPane.showConfirmDialog(LampInfoDialog.this, "You should only reset the lamp age if you have just replaced the lamp.\nAre you sure you want to reset the lamp age?", "Reset Lamp Age Confirmation", JOptionPane.YES_NO_OPTION)==0)
                     {
                        // The reset is refused while a scan runs or the robotics socket is active,
                        // so lamp commands never interleave with instrument work.
                        if ( !m_MainFrame.getScanManager().isScanInProcess() && RoboticsServerSocketManager.isActive()!=true )
                        {
                           try
                           {
                              // After the new-bulb command, age and change date are read back so
                              // the shared lamp object holds the values shown next.
                              m_MainFrame.getScanManager().getICCommands().lampNewBulb(); 
                              m_MainFrame.getScanManager().getICCommands().getLampAge_hours(); 
                              m_MainFrame.getScanManager().getICCommands().getLampChangeDate();
                              // The text is only rebuilt on success; after a failure the old
                              // values stay on screen.
                              m_InfoArea.setText(  _getHtmlMessage()  );
                           }
                           catch (Exception ex)
                           {
                              // Failures are both shown to the user in the status area and logged
                              // with the exception.
                              m_MainFrame.displayStatus("Error", "Failed to reset lamp age");
                              Debug.warn(this, "Failed to reset lamp age", ex);
                           }
                        }
                        else
                        {
                           m_MainFrame.displayStatus("System busy", "Cannot reset lamp age");
                        }
                     }
                  }
               });
               
               m_CloseButton = new JButton("Close");
               m_CloseButton.addActionListener( new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     // Disposing keeps the singleton object, so a later call to the shared
                     // instance can show it again.
                     dispose();
                  }
               });
               
            bp.add(m_ResetButton);
            bp.add(m_CloseButton);
            
            button_panel.add(bp, BorderLayout.CENTER);
          
          main_panel.add(button_panel, BorderLayout.SOUTH);
   }

  /**
   * Retrieves lamp info from the instrument and refreshes the display.
   */
   public void refresh()
   {
      //get lamp info from instrument if we're not busy, otherwise just show last known values
      if ( !m_MainFrame.getScanManager().isScanInProcess() && RoboticsServerSocketManager.isActive()!=true)
      {
         try
         {
            // These reads refresh the shared lamp object that the HTML message is built from; the
            // returned values are not used here.
            m_MainFrame.getScanManager().getICCommands().getLampAge_hours(); 
            m_MainFrame.getScanManager().getICCommands().getLampChangeDate();
         }
         catch(Exception ex)
         {
            Debug.warn(this, "Unable to retrieve lamp info", ex);
         }
      }
      else
      {
         Debug.info(this, "Unable to retrieve lamp info. Instrument is busy.");
      }

      // The display is rebuilt even when the instrument is busy or the reads failed, showing the
      // last known values.
      m_InfoArea.setText(  _getHtmlMessage()  );
   }

  /**
   * Returns a properly formatted html message suitable for display.
   * @return The html message.
   */
   private String _getHtmlMessage()
   {
      // Values come from the scanner's shared lamp object, not from the command results, so this
      // only reflects what was last read.
      ICLamp lamp = ICScanner.getSharedInstance().getLamp();
      
      String msg = "<HTML> <CENTER><TABLE> ";
      msg += "<TR><TD><B>Age:</B></TD><TD>";
      // Example: an age of 1200 shows as "1200 hours".
      msg += lamp.getBulbAge_hours() + " hours ";
      msg += "</TD></TR>";
      msg += "<TR><TD><B>Last Changed:</B></TD><TD>";
      msg += lamp.getLastChangedDate() ;
      msg += "</TD></TR>";
      msg += "</TABLE></CENTER></HTML>";
      
      return msg;
   }

}
