/*
 * A fixed-size "AF" button that starts an autofocus acquisition on the current channel and keeps
 * its enabled state in step with the current protocol. Protocol, channel, hardware-autofocus and
 * software-autofocus events all lead into setAF. setAF works out enablement from the protocol's
 * autofocus flags, its channel list, the current wavelength and the scanner-availability flag.
 * setScannerBusy and setScannerAvailable change that flag and then call setState, which runs setAF
 * only once the main window reports ready. A click maps the current wavelength to a channel index
 * and passes it to the autofocus card panel to digitize.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.HwafEvent;
import com.api.applications.boxer.events.SwafEvent;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.HwafListener;
import com.api.applications.boxer.listeners.SwafListener;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class AutofocusButton
   extends JButton
   implements CurrentProtocolListener, CurrentChannelListener, ActionListener, HwafListener, SwafListener
{
   
   final Font s_Font = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD);
   /**
    * Cleared by setScannerBusy and set again by setScannerAvailable; while it is false, setAF
    * disables the button whatever the protocol says.
    */
   private boolean m_ScannerAvailable = true;
   
   public AutofocusButton()
   {
      super("AF");
      // Preferred, minimum and maximum are all the same 50 x 28 size, so layouts can neither
      // stretch nor shrink the button.
      Dimension preferredSize = new Dimension(50, 28);
      this.setPreferredSize(preferredSize);
      this.setMinimumSize(preferredSize);
      this.setMaximumSize(preferredSize);
      this.setFont(s_Font);
      this.setToolTipText("Acquire an image using the current channel, the dashboard's "
       + "autofocus settings and the current offset.");
      // The button listens to its own clicks; actionPerformed does the acquisition.
      this.addActionListener(this);
      // Each of these four registrations sends its event to a listener method that only calls
      // setAF.
      EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
      EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
      EventNotifier.getInstance().addPropertyListener(EventNotifier.SWAF_PROPERTY, this);
      EventNotifier.getInstance().addPropertyListener(EventNotifier.HWAF_PROPERTY, this);
   }
   
   /* (non-Javadoc)
    * @see javax.swing.JComponent#setEnabled(boolean)
    */
   @Override
   public void setEnabled(boolean b)
   {
      super.setEnabled(b);
      // Refreshing the UI runs the overridden updateUI, so the foreground from
      // IUIResources.getLinkColor is looked up again each time the enabled state is set.
      this.updateUI();
   }
   
   /* (non-Javadoc)
    * @see com.api.applications.boxer.listeners.SwafListener#swafChanged(com.api.applications.boxer.events.SwafEvent)
    */
   @Override
   public void swafChanged(SwafEvent swe)
   {
      setAF();
   }
   
   /* (non-Javadoc)
    * @see com.api.applications.boxer.listeners.HwafListener#hwafChanged(com.api.applications.boxer.events.HwafEvent)
    */
   @Override
   public void hwafChanged(HwafEvent hwe)
   {
      setAF();
   }
   
   /* (non-Javadoc)
    * @see com.api.applications.boxer.listeners.HwafListener#hwafOffsetEnabled(com.api.applications.boxer.events.HwafEvent)
    */
   @Override
   public void hwafOffsetEnabled(HwafEvent hwe)
   {
      setAF();
   }
   
   /* (non-Javadoc)
    * @see com.api.applications.boxer.listeners.CurrentChannelListener#currentChannelChange(com.api.applications.boxer.events.CurrentChannelEvent)
    */
   @Override
   public void currentChannelChange(CurrentChannelEvent cce)
   {
      setAF();
   }
   
   /* (non-Javadoc)
    * @see com.api.applications.boxer.listeners.CurrentProtocolListener#protocolChange(com.api.applications.boxer.events.CurrentProtocolEvent)
    */
   @Override
   public void protocolChange(CurrentProtocolEvent cpe)
   {
      setAF();
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see
    * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
    * )
    */
   @Override
   public void actionPerformed(ActionEvent evt)
   {
      AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
      if (protocol != null)
      {
         // get the current channel by getting the current wavelength
         int cc = protocol.getWavelengthIndex(
          NonProtocolModel.getInstance().getCurrentWavelength());
         // A negative index means the current wavelength is not one of the protocol's channels, so
         // nothing is digitized.
         if (cc >= 0)
         {
            // digitize this channel
            BoxerAppWindow.getProtocolEditorWizardUI().getAutofocusCardPanel().digitize(cc);
         }
      }
   }

	/**
	 * Works out enablement; with no current protocol it returns without changing anything. With
	 * channels defined and the scanner available, hardware autofocus on enables the button
	 * whatever software autofocus is. Software autofocus alone enables it unless its focus channel
	 * is FOCUS_FIRST_CHANNEL and the current channel index is not 0. Neither on disables it. For
	 * example, software-only autofocus restricted to the first channel, with the current
	 * wavelength at index 2, gives setEnabled(false).
	 */
	public void setAF()
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

		if (protocol != null)
		{
			boolean hwaf = protocol.getLaserAutoFocus().isEnabled();
			boolean swaf = protocol.getSoftwareAutofocus().isEnabled();

			// disable button if there are no channels defined
			boolean enable = ProtocolConfig.getCurrentProtocol()
					.getWavelengths()
					.size() != 0;

			if (enable && m_ScannerAvailable)
			{
				if (hwaf && swaf)
				{
					// enable
					setEnabled(true);
				}
				else if (hwaf && !swaf)
				{
					// enable
					setEnabled(true);
				}
				else if (!hwaf && swaf)
				{
					// check which channel we are in if the focus_channel is
					// first
					if (protocol
							.getSoftwareAutofocus()
							.getFocus_channel()
							.equals(ProtocolConfigConstants.FOCUS_FIRST_CHANNEL))
					{
						// check if current channel is the first channel
						int channel = protocol.getWavelengthIndex(
								NonProtocolModel.getInstance().getCurrentWavelength());
						if (channel == 0)
						{
							// current channel is first channel; enable
							setEnabled(true);
						}
						else
						{
							// current channel is not first channel, disable
							setEnabled(false);
						}
					}
					else
					{
						// focus channel is not restricted to the first one, enable
						setEnabled(true);
					}
				}
				else if (!hwaf && !swaf)
				{
					setEnabled(false);
				}
			}
			else
			{
				// no channels defined or scanner busy. Disable
				setEnabled(false);
			}
		}
	}

   public void setScannerBusy()
   {
      m_ScannerAvailable = false;
      setState();
   }
   
   public void setScannerAvailable()
   {
      // While RoboticsServerSocketManager reports active the call is ignored, so the flag keeps
      // whatever value it had.
      if (RoboticsServerSocketManager.isActive())
         return;
      m_ScannerAvailable = true;
      setState();
   }
   
   public void setState()
   {
      // Before the main window is ready the availability flag is still stored, but the button is
      // not re-evaluated until a later event or call reaches setAF.
      if (BoxerAppWindow.isReady() == false)
         return;
      setAF();
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.JComponent#updateUI()
    */
   @Override
   public void updateUI()
   {
      // Runs both from setEnabled and on look-and-feel refreshes, so the link colour is set again
      // in both cases.
      setForeground(IUIResources.getLinkColor(this));
      super.updateUI();
   }
   
}
