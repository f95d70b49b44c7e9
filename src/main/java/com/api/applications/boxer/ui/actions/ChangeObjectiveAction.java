package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 *
 * This action handles the change of objective.  The choice is recorded in the protocol
 * and the scanner is notified.
 *
 */
public class ChangeObjectiveAction extends Component implements ItemListener {
	/**
	 * The bound property name for the working state of this action.  (Signals the beginning of
	 * a busy/processing state and the end of the state.)  Setting the cursor to show that
	 * something is happening is one big use for this.  Any of the UI components involved who
	 * wish to know when an action is triggered/running/ending can listen for this property
	 * using a property-change listener.
	 */
	public static final String WORKING_PROPERTY = "ChangeObjectiveAction.working";

	/**
	 * Property message:  ObjectiveLensInfo object indicating the old objective
	 * This message is fired as a result of a veto event, i.e. the user can't complete an
	 * action because the chosen objective is not valid together with the plate and laser
	 * autofocus.  Listeners can restore the old objective, so that the user's action isn't performed.
	 */
	public static final String VETOED_PROPERTY = "ChangeDeviceAction.vetoed";

	// Set when the last protocol update was vetoed
	private boolean m_Vetoed;

	/**
	 * Class call to execute the action for the given protocol.
	 * @param ap
	 * @param cfgInfo
	 */
	public static void exec(AcquisitionProtocol ap, DeltaVisionObjectiveLensConfigInfo cfgInfo) {
		// Runs on a new component with no listeners, so a veto fired from this path reaches no one
		// and the old objective simply stays in the protocol.
		ChangeObjectiveAction action = new ChangeObjectiveAction();
		action.execute(ap, cfgInfo);
	}

	public static void exec(DeltaVisionObjectiveLensConfigInfo cfgInfo) {
		ChangeObjectiveAction action = new ChangeObjectiveAction();
		action.execute(cfgInfo);
	}

	/**
	 * No-protocol execution of objective change (gets current protocol)
	 * @param cfgInfo
	 */
	public void execute(DeltaVisionObjectiveLensConfigInfo cfgInfo) {
		// When there is no current protocol the protocol is left untouched and the scanner is not
		// told about the lens.
		execute(ProtocolConfig.getCurrentProtocol(), cfgInfo);
	}

	/**
	 * Do the action for the given protocol:  the objective is recorded in the protocol and the
	 * scanner is told which lens to use.
	 * @param ap
	 * @param cfgInfo
	 */
	public void execute(AcquisitionProtocol ap, DeltaVisionObjectiveLensConfigInfo cfgInfo) {
		Debug.info("Objective lens being changed to: " + cfgInfo.getDescription() + "...");

		// The lens description is logged before this null check, so a null cfgInfo throws even
		// without a protocol.
		if (ap != null) {
			if (ap.getObjectiveLensInfo() == null) {
				// An ObjectiveLensInfo must exist before the update below, because that update
				// clones it.
				ap.setObjectiveLensInfo(new ObjectiveLensInfo(ap));
			}

			// Update the correct field within the protocol
			m_Vetoed = false;
			_updateObjectiveInProtocol(ap, cfgInfo);
			// Tell ScanManager (actually, the scanner) what lens we are swapping in
			if (!m_Vetoed) {
				ScanManager.getSharedInstance().setLens(cfgInfo.getId(), true);
			}
		}

		// Logged even when the change was vetoed or when there was no protocol.
		Debug.info("Objective lens changed.");
	}

	/**
	 * Do the action - call setLens() on our scanner as well as record the choice in the
	 * current protocol, if any.
	 * @param evt
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Same start and end pairing of working events as the other change actions.
		firePropertyChange(WORKING_PROPERTY, null, new Boolean(true));
		try {
			// Only do something if an item was selected
			if (evt.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			execute((DeltaVisionObjectiveLensConfigInfo)evt.getItem());
		} finally {
			firePropertyChange(WORKING_PROPERTY, null, new Boolean(false));
		}
	}

	/**
	 * We update just the objective inside the given protocol with the new values.
	 * @param ap -- the protocol to update
	 * @param cfgInfo -- the chosen objective
	 */
	private void _updateObjectiveInProtocol(AcquisitionProtocol ap, DeltaVisionObjectiveLensConfigInfo cfgInfo) {
		// Ids below 1 clear the objective from the protocol, meaning no lens is chosen.
		if (cfgInfo.getId() < 1) {
			ap.setObjectiveLensInfo(null);
			return;
		}
		// Ids not found in the lens map leave the protocol unchanged, without a veto.
		DeltaVisionObjectiveLensConfigInfo lensInfo1 = NonProtocolModel.getInstance().getLensesMap().get(cfgInfo.getId());
		if (lensInfo1 != null) {
			// The clone is validated first, so the stored objective is only replaced when the
			// plate, objective and laser autofocus combination passes.
			ObjectiveLensInfo objectiveLensInfo = (ObjectiveLensInfo)ap.getObjectiveLensInfo().clone();
			objectiveLensInfo.setId(lensInfo1.getId());

			// Now validate that the objective is ok with the current device, if any, and LAF
			if (!BoxerAppWindow.isReady() ||
					(BoxerAppWindow.getSharedInstance().isPlateObjectiveLAFComboValid(ap.getDevice(), objectiveLensInfo, ap.getLaserAutoFocus().isEnabled()))) {
				// Good:  modify the protocol
				ap.setObjectiveLensInfo(objectiveLensInfo);
			} else {
				// Notify listeners by firing a property-change event on the VETOED_PROPERTY
				// with our stored, valid objective object as the payload
				m_Vetoed = true;
				firePropertyChange(VETOED_PROPERTY, null, ap.getObjectiveLensInfo());
			}
		}
	}
}
