package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Action that moves the stage by an amount "across" plate wells
 * 
 */
public class MoveStageAction extends AbstractAction implements ActionListener
{
	/**
	 * Replaced by the constructor argument, so this default only matters before construction
	 * completes.
	 */
	private MoveDirection m_MoveDirection = MoveDirection.LEFT;

	/**
	 * Moves the stage in the given direction by a move of the given type.
	 * 
	 * @param direction
	 * @param type
	 */
	public static void exec(MoveDirection direction, MoveType type)
	{
		// A fresh action is built per call, so the scanner and scan manager are looked up again
		// each time.
		new MoveStageAction(direction).execute(type);
	}

	private ScanManager m_ScanManager = null;
	private ICScanner m_Scanner = null;

	/**
	 * @param moveDirection
	 */
	public MoveStageAction(MoveDirection moveDirection) {
		super();
		m_MoveDirection = moveDirection;			
	}
	
	public enum MoveDirection {
		LEFT, UP, DOWN, RIGHT
	}
	
	public enum MoveType {
		NORMAL, LARGE, SMALL
	}
	
	/**
	 * Moves the stage (through the scan manager) in this action's direction and then takes
	 * a snapshot on the current wavelength.
	 * This is the main execution method outside of actionPerformed().
	 * 
	 * @param moveType - type of move in {NORMAL, LARGE, SMALL}
	 */
	public void execute(MoveType moveType) {
		// The shared scan manager and scanner are fetched lazily on first use and then reused by
		// this instance.
		if ( m_ScanManager == null) {
			m_ScanManager = ScanManager.getSharedInstance();
		}
		if ( m_Scanner == null) {
			m_Scanner = ICScanner.getSharedInstance();
		}
		// No move is made while a scan runs or while the robotics server is active, and the
		// request is dropped without any message.
		if (m_ScanManager.isScanInProcess() == true) {
			return;
		}

		if (RoboticsServerSocketManager.isActive() == true) {
			return;
		}

		try {
			ICCamera camera = m_Scanner.getCamera();
			double x_cc = camera.getCameraPositionX_cc();
			double y_cc = camera.getCameraPositionY_cc();
			
			// A normal move is one camera panel, so consecutive normal moves tile the view edge to
			// edge.
			double fov_stage_xaxis_um = camera.getPanelWidth_um();
			double fov_stage_yaxis_um = camera.getPanelHeight_um();
			
			if (moveType == MoveType.LARGE) {
				/* the large move is the well spacing for the current protocol */
				AcquisitionProtocol prot = ProtocolConfig.getCurrentProtocol();
				// With no current protocol, or a device that is neither Plate nor Slide, a large
				// move falls back to one panel size.
				if (prot != null) {
					IDevice device = prot.getDevice();
					if (device instanceof Plate) {
						Plate plate = (Plate)device;
						// Well spacing is given in millimetres and the stage works in micrometres;
						// a 9 mm spacing gives a 9000 um step.
						fov_stage_xaxis_um = plate.getWellSpacingHorizontal_MM() * 1000.0;
						fov_stage_yaxis_um = plate.getWellSpacingVertical_MM()   * 1000.0;
					}
					else if (device instanceof Slide) {
						Slide slide = (Slide)device;
						fov_stage_xaxis_um = slide.getWellSpacingHorizontal_MM() * 1000.0;
						fov_stage_yaxis_um = slide.getWellSpacingVertical_MM()   * 1000.0;						
					}
				}
			}
			else if (moveType == MoveType.SMALL) {
				/* the small move is 10% of a normal move */
				fov_stage_xaxis_um *= 0.1;
				fov_stage_yaxis_um *= 0.1;
			}
			
			// Left and up subtract, right and down add, so y grows downward in camera coordinates.
			switch (m_MoveDirection) {
				case LEFT: x_cc -= fov_stage_xaxis_um; break;
				case RIGHT: x_cc += fov_stage_xaxis_um; break;
				case UP: y_cc -= fov_stage_yaxis_um; break;
				case DOWN: y_cc += fov_stage_yaxis_um; break;
			}
			
			// The target is checked before any hardware command, so a rejected move leaves the
			// stage and stored camera position unchanged.
			if ((m_Scanner.isInScannableArea(x_cc, y_cc)) == true) {
				m_ScanManager.getICCommands().loadPlate();
				m_ScanManager.getICCommands().moveXYTo(x_cc, y_cc);
				// The stored camera position is updated only after moveXYTo returns, keeping it in
				// step with the stage.
				camera.setCameraPosition_cc(x_cc, y_cc);
				AcquisitionProtocol currentProt = ProtocolConfig.getCurrentProtocol();
				if (currentProt != null) {
					Wavelength w = NonProtocolModel.getInstance().getCurrentWavelength();
					SnapshotChannelAction.exec(currentProt.getWavelengthIndex(w));
				}
			}
			else {
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Plate/slide position", "Cannot move outside the scannable area");
			}
		} catch (Exception z_Exception) {
			// Any failure in the move or snapshot is logged and handed to the scan manager to
			// recover.
			Debug.warn(this, "Snapshot failed", z_Exception);
			m_ScanManager.recoverFromException(z_Exception);
		}		
	}
	
	/**
	 * Determines the move type from the event's modifier keys and executes the move.
	 * 
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {

		int modifiers = event.getModifiers();
	    MoveType moveType = MoveType.NORMAL;
	    // Ctrl alone gives a large move, Ctrl+Shift a small one, and Shift alone is ignored.
	    if ((modifiers & ActionEvent.CTRL_MASK) != 0){
	    	if ((modifiers & ActionEvent.SHIFT_MASK) != 0) {
	    		moveType = MoveType.SMALL;
	    	}
	    	else {
	    		moveType = MoveType.LARGE;
	    	}
	    }
		execute(moveType);
	}
	
}
