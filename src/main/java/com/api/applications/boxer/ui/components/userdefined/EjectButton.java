package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.ui.actions.EjectAction;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.hardware.ICLoadStatus;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import javax.swing.ImageIcon;

/**
 * The eject button at the top of the GUI. It changes its icon and tooltip 
 * (the text it displays if the mouse hovers over it) if the door is open 
 * (or closed). Clicking it runs an EjectAction.
 * 
 */
public class EjectButton extends IUIActionButton implements ICScannerListener
{
	/**
	 * Icons are loaded once when the class loads and shared by all buttons.
	 */
	public static final ImageIcon EJECT_ICON = SimpleImageIcon.loadImageIcon("/images/r_eject20.png");
	public static final ImageIcon LOAD_ICON = SimpleImageIcon.loadImageIcon("/images/r_load20.png");
	
	public static final String SCANNER_DOOR_IS_OPEN = "Load the plate/slide";
	public static final String SCANNER_DOOR_IS_CLOSED = "Eject the plate/slide";
	
	
	public EjectButton() 
	{
		super(EJECT_ICON);
		ICScanner scanner = ICScanner.getSharedInstance();
		scanner.addScannerEventListener(this);
		EjectAction doLoad = new EjectAction();
		addActionListener(doLoad);
		
		// Requests the current load status so the first _update shows the real door state.
		ScanManager.getSharedInstance().loadStatus();
		_update();
	}
	
	public void ScannerStatusChanged(ICScannerEvent e) 
	{
		// event 15 reports a change of the load status
		if(e.getEventID() == ICScannerEvent.EID_LOAD_STATUS_CHANGED)
		{
			_update();
		}
	}
	
	private void _update()
	{
		ICLoadStatus status = ICScanner.getSharedInstance().getLoadStatus();
		// Only two states come out of this mapping; the lock state is not read here.
		BoxerConfigConstants.DoorState currentState = (status.isDoorOpen() ? BoxerConfigConstants.DoorState.DOOR_OPEN_UNLOCKED : BoxerConfigConstants.DoorState.DOOR_CLOSED_UNLOCKED);
		
		// Open door offers loading; closed door offers ejecting.
		switch(currentState)
		{
			case DOOR_OPEN_UNLOCKED:
				setToolTipText( SCANNER_DOOR_IS_OPEN );
				setIcon(IUIActionButton.applyFilters(LOAD_ICON));
				break;
			case DOOR_CLOSED_UNLOCKED:
				// Fall Through
			case DOOR_CLOSED_LOCKED:
				setToolTipText( SCANNER_DOOR_IS_CLOSED );
				setIcon(IUIActionButton.applyFilters(EJECT_ICON));
				break;
		}
	}
}
