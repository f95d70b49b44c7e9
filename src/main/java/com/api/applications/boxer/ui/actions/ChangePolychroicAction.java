package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This action handles the change of polychroic mirror.  The choice is recorded in the protocol
 * and the scanner is notified.
 *
 */
public class ChangePolychroicAction extends Component implements ItemListener {
	/**
	 * The bound property name for the working state of this action.  (Signals the beginning of
	 * a busy/processing state and the end of the state.)  Setting the cursor to show that
	 * something is happening is one big use for this.  Any of the UI components involved who
	 * wish to know when an action is triggered/running/ending can listen for this property
	 * using a property-change listener.
	 */
	public static final String WORKING_PROPERTY = "ChangePolychroicAction.working";

	/**
	 * Class call to execute the action for the given protocol.
	 */
	public static void exec(AcquisitionProtocol ap, ICPolychroicMirror icplymirror) {
		// A throwaway component is used, so the working events it fires are not observed.
		ChangePolychroicAction action = new ChangePolychroicAction();
		action.execute(ap, icplymirror);
	}

	/**
	 * No protocol form of this method, as a convenience
	 */
	public static void exec(ICPolychroicMirror icplymirror) {
		ChangePolychroicAction action = new ChangePolychroicAction();
		action.execute(icplymirror);
	}

	/**
	 * Version of execute() that uses the current protocol, for convenience
	 * @param icplymirror -- the combo box' selected value
	 */
	public void execute(ICPolychroicMirror icplymirror) {
		// Uses whichever protocol is current at call time; with none, neither the protocol nor the
		// scanner changes.
		execute(ProtocolConfig.getCurrentProtocol(), icplymirror);
	}

	/**
	 * Do the action for the given protocol:  the polychroic (or none, for a null mirror) is
	 * recorded in the protocol and passed on to the scanner.
	 * @param ap -- the currently active protocol
	 * @param icplymirror -- the combo box' selected value
	 */
	public void execute(AcquisitionProtocol ap, ICPolychroicMirror icplymirror) {
		if (ap != null) {
			if (icplymirror != null) {
				Debug.info("Polychroic changed to: " + icplymirror.getDisplayedName());
			}
			// A null mirror clears the protocol's polychroic and is still passed to the scanner.
			ap.setPolychroic((icplymirror != null) ? new Polychroic(ap, icplymirror.getDisplayedName(), icplymirror.getName()) : null);
			// The scanner is updated only when a protocol exists, so scanner state follows
			// protocol changes.
			ScanManager.getSharedInstance().setPolychroic(icplymirror);
		}
	}

	/**
	 * Do the action - call setPolychroic() on our scanner as well as record the choice in the
	 * current protocol, if any.
	 * @param evt
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		firePropertyChange(WORKING_PROPERTY, null, new Boolean(true));
		try {
			// Only do something if an item was selected
			if (evt.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			// Combo items must be ICPolychroicMirror or null, otherwise this cast throws.
			execute((ICPolychroicMirror)evt.getItem());
		} finally {
			firePropertyChange(WORKING_PROPERTY, null, new Boolean(false));
		}
	}
}
