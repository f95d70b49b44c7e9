package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 *
 * This action handles plate loading and ejection.  With the door open, the plate is loaded
 * at the center of well A01; otherwise ScanManager's eject() method is called.  This action
 * assumes that ScanManager has been primed with the correct model and other data.
 *
 */
public class EjectAction extends AbstractAction {
	/**
	 * The door state decides the operation: an open door loads the plate at the center of well
	 * A01, a closed door ejects it.
	 */
	public void execute() throws Exception {
		BoxerConfigConstants.DoorState newState = ICScanner.getSharedInstance().getLoadStatus().isDoorOpen() ? BoxerConfigConstants.DoorState.DOOR_OPEN_UNLOCKED : BoxerConfigConstants.DoorState.DOOR_CLOSED_UNLOCKED;
		switch(newState) {
		case DOOR_OPEN_UNLOCKED:
			// Needs a current protocol with a device; when the well map has no A01 entry, nothing
			// is loaded.
			WellInfo wI = ProtocolConfig.getCurrentProtocol().getDevice().getWellMap().get("A01");
			if(wI!=null){
				double x = wI.getCenterPositionX_um();
				double y = wI.getCenterPositionY_um();
				// The load height is the slide's minimum scan bound in z.
				double z = ICScanner.getSharedInstance().getSlide().getScanBoundMinZ_sc();
				
				ScanManager.getSharedInstance().load(x, y, z);
				// Laser autofocus is run after loading only on systems that have it.
				if (BaseApplication.getInstance().hasLaserAF())
					ScanManager.getSharedInstance().performLaserAutoFocus(ProtocolConfig.getCurrentProtocol(), true);
			}
			break;
		case DOOR_CLOSED_LOCKED:
		case DOOR_CLOSED_UNLOCKED:
			ScanManager.getSharedInstance().eject();
			break;
		default:
			break;
		}

	}

	/**
	 * Do the action - called from a GUI event, so it's in the EDT.  Immediately launch a SwingWorker
	 * that does nothing but perform a single load or eject operation on the hardware.  Otherwise, we
	 * could block for a while.
	 * @param evt
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Request 2: status message
		if (ICScanner.getSharedInstance().getLoadStatus().isDoorOpen()) {
			// The status text is chosen from the door state before the worker runs, so it matches
			// the branch execute() will take unless the door changes in between.
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Loading plate/slide...", null);
		} else {
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Ejecting plate/slide...", null);
		}
		// Request 1: cursor change
		EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
		// Hardware calls run off the event thread so the UI stays responsive; every UI update is
		// posted back with invokeLater.
		final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			boolean failed = false;

			@Override
			protected Void doInBackground() throws Exception {
				Thread.currentThread().setName("EjectBThread");
				try {
					EjectAction.this.execute();
				} catch(final Exception e) {
					// Set on the worker thread and read in done(); it is what keeps the success
					// message from showing after an error.
					failed = true;	// We'll use this downstream
					SwingUtilities.invokeLater(new RunnableWithArgs(e) {
						@Override
						public void run() {
							Exception exc = (Exception)getArgs()[0];
							String problemStr = "Unable to load or eject plate/slide";
							String subStr = exc.getMessage();
							Debug.warn(this, problemStr, exc);
							// The error is shown in the status line, then in a dialog, and only
							// afterwards is the recovery call made.
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, problemStr + " : " + subStr, null);
							// Request 4: show the error to the user
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.ERROR_MESSAGE_REQUEST, problemStr + "\n" + subStr, null);

							// Now call the ScanManager recovery call
							ScanManager.getSharedInstance().recoverFromException(exc);
						}
					});
				}
				return null;
			}

			// Runs for both success and failure, so the wait cursor is always restored.
			@Override
			protected void done() {
				// Restore the cursor and report success on the EDT
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
						if (!failed) {
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Load/unload completed.", null);
						}
					}
				});
			}
		};
		worker.execute();
	}
}
