package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.ui.panels.LaserAutoFocusPowerSetupPanel;
import com.api.applications.boxer.utils.LaserAutoFocusSetupUtil;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;

import java.awt.Container;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JDialog;

/**
 * This dialog implements the <code>ICScannerListener</code> and <code>WindowFocusListener</code> interfaces
 * and serves as a container for the <code>LaserAutoFocusPowerSetupPanel</code> object.
 * <p>
 * The <code>LaserAutoFocusPowerSetupPanel</code> object contains the controls for setting the laser auto
 * focus power.  This dialog is shared, meaning that there is only one instance of this dialog for the
 * application.  The purpose is so that the state of the laser auto focus power is displayed correctly no matter
 * when the laser auto focus power changes.  With a shared dialog, no matter when the laser auto focus power
 * is changed, the dialog panel is updated so that the correct state of the power can be determined
 * immediately. 
 * <p>
 * @see ICScannerListener
 * @see WindowFocusListener
 * @see JDialog
 * @see LaserAutoFocusSetupUtil
 * @see LaserAutoFocusPowerSetupPanel

 */

@SuppressWarnings("serial")
public class LaserAutoFocusPowerSetupDialog extends JDialog implements WindowFocusListener, ICScannerListener
{
	/**
	* The shared instance of this class.
	*/
   private static LaserAutoFocusPowerSetupDialog s_Instance = null;
   
   /**
   * Object to delegate state maintenance to.
   */
   private LaserAutoFocusPowerSetupPanel m_LaserAutoFocusPowerSetupPanel = null;
   
   /**
   * The width of this dialog.
   */
   private final int m_DialogWidth = 280;
   
   /**
   * The height of this dialog.
   */
   private final int m_DialogHeight= 180;

  /**
   * Returns an instance of this class. The first time this method is called, it
   * creates a new instance.
   */
   public static synchronized LaserAutoFocusPowerSetupDialog getSharedInstance()
   {
      // Creation is synchronized so concurrent callers cannot build two dialogs.
      if (s_Instance == null)
      {
         s_Instance = new LaserAutoFocusPowerSetupDialog();
      }

      return s_Instance;
   }
   
  /**
   * Constructor is private since class must be singleton.
   */
   private LaserAutoFocusPowerSetupDialog()
   {
      setTitle("Laser Autofocus Power Setup");
      GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
      setResizable(false);

      // add panel
      Container c = getContentPane();
      // No item listener is passed, so the panel reports no selection changes back to a caller.
      m_LaserAutoFocusPowerSetupPanel = new LaserAutoFocusPowerSetupPanel((ItemListener)null);
      c.add(m_LaserAutoFocusPowerSetupPanel);
      
      //add this dialog as a WindowFocus listener
      addWindowFocusListener(this);
      
      
   }
   
  /**
   * Method where event occurs when window gains focus.  Currently no
   * implementation.
   * 
   * @param e The <code>WindowEvent</code> event that happened.
   */
   public void windowGainedFocus(WindowEvent e)
   {
      //ignore
   }
   
  /**
   * Method where event occurs when window loses focus.  Dispose when lost focus.
   * 
   * @param e The <code>WindowEvent</code> event that happened.
   */
   public void windowLostFocus(WindowEvent e)
   {
      // The dialog closes as soon as focus moves to another window, so it acts like a transient
      // popup.
      dispose();
   }
   
  /**
   * Returns the panel object that contains all the components
   * that represent the state of the laser auto focus power.
   * @return The object that contains the components.
   */
   public LaserAutoFocusPowerSetupPanel getLaserAutoFocusPowerSetupPanel()
   {
      return m_LaserAutoFocusPowerSetupPanel;
   }   

  /**
   * React to the scanner status changed.
   * 
   * @param e ICScannerEvent Object.
   */
   public void ScannerStatusChanged(ICScannerEvent e)
   {
	  //if the laser focus power changed then get the new value for the power
      if(e.getEventID() == ICScannerEvent.EID_OBJECTIVE_CHANGED)
      {
         // Both the shared util and the shared dialog's panel get the new power so either view
         // shows the current value.
         ScanManager sm = ScanManager.getSharedInstance();
		 LaserAutoFocusSetupUtil lafsu = LaserAutoFocusSetupUtil.getSharedInstance();
		 
		 //get the new power
         float newPower = sm.getLaserAutoFocusPower_frac();
		 
		 //set the new power in the shared util class
         lafsu.setPower_frac(newPower);
		 
		 //ensure that the shared dialog's panel also has the new power
         LaserAutoFocusPowerSetupDialog.getSharedInstance().getLaserAutoFocusPowerSetupPanel().setPower_frac(newPower);
      }
   }

}
