package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This action handles the change of camera Region Of Interest.
 *
 */
public class ChangeCameraRoiAction  extends Component implements ItemListener {
	/**
	 * The bound property name for the working state of this action.  (Signals the beginning of
	 * a busy/processing state and the end of the state.)  Setting the cursor to show that
	 * something is happening is one big use for this.  Any of the UI components involved who
	 * wish to know when an action is triggered/running/ending can listen for this property
	 * using a property-change listener.
	 */
	public static final String WORKING_PROPERTY = "ChangeRoiAction.working";

	/**
	 * Class call to execute the action for the current protocol.
	 *
	 */
	public static void exec(CameraRoiSettings cameraRoiSettings) {
		// A fresh component with no listeners, so working events from this path go unobserved.
		ChangeCameraRoiAction action = new ChangeCameraRoiAction();
		action.execute(cameraRoiSettings);
	}

	/**
	 * Do the action for the current protocol:  the ROI is passed to the scanner's camera and
	 * stored in the protocol's camera settings.
	 *
	 * @param cameraRoiSettings passed from dropdown
	 */
	public void execute(CameraRoiSettings cameraRoiSettings) {
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		// A null ROI fails here on toString before the protocol check is reached.
		Debug.info("Image size changed to: " + cameraRoiSettings.toString());
		if (currentProtocol != null) {
			// The scanner camera is updated before the protocol, so a failure in the protocol
			// update leaves the hardware already changed.
			ICScanner.getSharedInstance().getCamera().setProtocolRoi(cameraRoiSettings);
			currentProtocol.getCamera().setRoiValue(cameraRoiSettings);
		}
	}

	/**
	 * Do the action - apply the selected ROI settings.
	 * @param evt
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		firePropertyChange(WORKING_PROPERTY, null, new Boolean(true));
		try {
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				// The combo items must be CameraRoiSettings objects, otherwise this cast throws;
				// the finally block still clears the working state.
				CameraRoiSettings cameraRoiSettings = (CameraRoiSettings)evt.getItem();
				execute(cameraRoiSettings);
			}
		} finally {
			firePropertyChange(WORKING_PROPERTY, null, new Boolean(false));
		}
	}
}
