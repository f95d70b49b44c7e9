/*
 * Holds one shared set of device manager actions bound to a single IDeviceManagerUI. The Open,
 * SaveAs, Edit, Delete and Reset actions are created once in the constructor and returned on every
 * request. Each of the three NewAction getters instead builds a fresh NewAction that carries its
 * own plate or slide-holder settings.
 */
package com.api.applications.boxer.ui.actions.devicemanager;

import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;

/**
 *
 * This singleton class implement Action design pattern by providing factory
 * functions that return specific Action class instance associated with the
 * owner JInternalFrame (IDeviceManagerUI).
 *
 */

public class DeviceManagerActions {

	public static enum SlideHolderOrientation {
		HORIZONTAL,
		VERTICAL
	}

	// singleton class
	private static DeviceManagerActions s_Instance = null;
	/**
	 * The ui argument is used only on the first call; later calls return the existing instance
	 * even if a different ui is passed. The synchronized modifier keeps two threads from each
	 * creating an instance.
	 */
	synchronized public static DeviceManagerActions getSharedInstance(final IDeviceManagerUI ui) {
		if (s_Instance == null) {
			s_Instance = new DeviceManagerActions(ui);
		}
		return s_Instance;
	}

	/**
	 * Field initializers run before this constructor body, so the null defaults declared below do
	 * not overwrite these assignments.
	 */
	private DeviceManagerActions(final IDeviceManagerUI ui) {
		m_DeviceManagerInternalFrame = ui;
		m_OpenAction = new OpenAction(m_DeviceManagerInternalFrame);
		m_SaveAsAction = new SaveAsAction(m_DeviceManagerInternalFrame);
		m_EditAction = new EditAction(m_DeviceManagerInternalFrame);
		m_DeleteAction = new DeleteAction(m_DeviceManagerInternalFrame);
		m_ResetAction = new ResetAction(m_DeviceManagerInternalFrame);
	}

	private IDeviceManagerUI m_DeviceManagerInternalFrame = null;

	// Action objects out there
	private OpenAction m_OpenAction = null;
	private SaveAsAction m_SaveAsAction = null;
	private EditAction m_EditAction = null;
	private DeleteAction m_DeleteAction = null;
	private ResetAction m_ResetAction = null;

	// factory functions
	public NewAction getNewAction() {
		return new NewAction(m_DeviceManagerInternalFrame);
	}

	/**
	 * Passes on the exception that NewAction throws when no template plate exists for numWells.
	 */
	public NewAction getNewPlateAction(final int numWells) throws Exception {
		return new NewAction(m_DeviceManagerInternalFrame, numWells);
	}

	public NewAction getNewSlideAction(final int numHolders, final SlideHolderOrientation orient) {
		return new NewAction(m_DeviceManagerInternalFrame, numHolders, orient);
	}

	public OpenAction getOpenAction() {
		return m_OpenAction;
	}

	public SaveAsAction getSaveAsAction() {
		return m_SaveAsAction;
	}

	public EditAction getEditAction() {
		return m_EditAction;
	}

	public DeleteAction getDeleteAction() {
		return m_DeleteAction;
	}

	public ResetAction getResetAction() {
		return m_ResetAction;
	}
}
