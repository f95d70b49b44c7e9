package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.devicemanager.DeviceWrapper;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 *
 * This action handles the change of device.  The new device is set in the current protocol
 * unless the combination with the objective and laser autofocus is not valid.
 *
 */
public class ChangeDeviceAction extends Component implements ItemListener {
	/**
	 * The bound property name for the working state of this action.  (Signals the beginning of
	 * a busy/processing state and the end of the state.)  Setting the cursor to show that
	 * something is happening is one big use for this.  Any of the UI components involved who
	 * wish to know when an action is triggered/running/ending can listen for this property
	 * using a property-change listener.
	 */
	public static final String WORKING_PROPERTY = "ChangeDeviceAction.working";

	/**
	 * Property message:  IDevice object indicating the old device object
	 * This message is fired as a result of a veto event, i.e. the user can't complete an
	 * action because the chosen plate is not valid together with the objective and laser
	 * autofocus, or no device was chosen.  Listeners can restore the old plate type, so that
	 * the user's action isn't performed.
	 */
	public static final String VETOED_PROPERTY = "ChangeDeviceAction.vetoed";

	/**
	 * Set the given device in the current protocol, or fire a veto if the device is not valid
	 * with the current objective and laser autofocus setting.
	 *
	 */
	public void execute(IDevice dev) {
		// With no protocol, or before the main window is ready, validation is skipped; with no
		// protocol nothing is stored either.
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		// Only do it if this doesn't cause an error
		if (currentProtocol == null || !BoxerAppWindow.isReady() ||
				BoxerAppWindow.getSharedInstance().isPlateObjectiveLAFComboValid(dev, currentProtocol.getObjectiveLensInfo(), currentProtocol.getLaserAutoFocus().isEnabled())) {
			// This check is needed because the condition above also passes when the protocol is
			// null.
			if (currentProtocol != null) {
				currentProtocol.setPlate(dev);
			}
		} else {
			// Notify listeners by firing a property-change event on the VETOED_PROPERTY
			// with our stored, valid device object as the payload
			firePropertyChange(VETOED_PROPERTY, null, currentProtocol.getDevice());
		}
	}

	/**
	 * Do the action - based on the type of object chosen, do the correct action.  If the
	 * object does not derive from DeviceWrapper then we know that we're dealing with the
	 * blank item, so we fire a veto with the current protocol's device.
	 * @param evt
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Deselection events return early, but the finally block still fires the working false
		// event.
		firePropertyChange(WORKING_PROPERTY, null, new Boolean(true));
		Object item = null;
		try {
			// Only do something if an item was selected - get the selected device
			if (evt.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			// Now do the right thing for the selected object.
			item = evt.getItem();
			// Any item that is not a DeviceWrapper, such as the blank entry, is never stored; a
			// veto asks listeners to restore the current device.
			if (item instanceof DeviceWrapper) {
				execute(((DeviceWrapper)item).getDevice());
			} else {
				// The blank item
				AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
				// With no current protocol, the blank selection is ignored silently, since there
				// is no device to restore.
				if (currentProtocol != null) {
					// Notify listeners by firing a property-change event on the VETOED_PROPERTY
					// so that the previous device can be restored
					firePropertyChange(VETOED_PROPERTY, null, currentProtocol.getDevice());
				}
			}
		} finally {
			firePropertyChange(WORKING_PROPERTY, null, new Boolean(false));
		}
	}
}
