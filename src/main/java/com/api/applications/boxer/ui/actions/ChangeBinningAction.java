package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This action handles the change of binning value.
 *
 */
public class ChangeBinningAction extends Component implements ItemListener {
	/**
	 * The bound property name for the working state of this action.  (Signals the beginning of
	 * a busy/processing state and the end of the state.)  Setting the cursor to show that
	 * something is happening is one big use for this.  Any of the UI components involved who
	 * wish to know when an action is triggered/running/ending can listen for this property
	 * using a property-change listener.
	 */
	public static final String WORKING_PROPERTY = "ChangeBinningAction.working";

	/**
	 * Class call to execute the action for the current protocol.
	 * @param size binning integer value
	 */
	public static void exec(int size) {
		// A new throwaway component is used, so no listeners are attached and the working events
		// fired here reach no one.
		ChangeBinningAction action = new ChangeBinningAction();
		action.execute(size);
	}

	/**
	 * Do the action for the current protocol:  the binning is stored in the protocol's camera
	 * settings and passed on to the scanner.
	 * @param binningValue
	 */
	public void execute(Integer binningValue) {
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		Debug.info("Binning changed to: " + binningValue);
		if (currentProtocol != null) {
			currentProtocol.getCamera().setBinning(binningValue);
			// The scanner gets the protocol's stored binning value rather than the raw input, so
			// any mapping the camera settings apply is what reaches hardware.
			ICScanner.getSharedInstance().setBinning(currentProtocol.getCamera().getBinningValue());
		}
	}

	/**
	 * Do the action - parse the binning value from the selected item's text (the part before
	 * the first space) and apply it.
	 * @param evt
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// WORKING true is always paired with false in the finally block, even if parsing throws.
		firePropertyChange(WORKING_PROPERTY, null, new Boolean(true));
		try {
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				String chosenBinningStr = (String)evt.getItem();
				// The item text must start with the number followed by a space; text with no space
				// makes indexOf return -1 and substring throw.
				int binningSize = Integer.parseInt(chosenBinningStr.substring(0, chosenBinningStr.indexOf(" ")));
				// Zero or negative parsed values are raised to binning 1.
				if(binningSize < 1){
					binningSize =1;
				}
				execute(binningSize);
			}
		} finally {
			firePropertyChange(WORKING_PROPERTY, null, new Boolean(false));
		}
	}
}
