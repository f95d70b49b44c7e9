/*
 * Builds the top toolbar from a plate directional control, a Z position spinner, a Z step spinner
 * and a button that stores the camera's current Z in the current protocol's software autofocus
 * initial focus. The toolbar registers itself with the shared EventNotifier for lock state,
 * current protocol, UI mode and objective lens events. Each of those events, and the
 * busy/available calls from outside, enables or disables the controls. Whenever the controls are
 * enabled, the save button is then narrowed again by _setLockState, using the access state, the
 * stored role and the protocol type.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.UIModeEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.UIModeListener;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.PlateDirectionalControl;
import com.api.applications.boxer.ui.components.userdefined.PlatesAndSlidesComboBox;
import com.api.applications.boxer.ui.components.userdefined.ZSpinner;
import com.api.applications.boxer.ui.components.userdefined.ZStepSpinner;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.interfacedef.IImageViewer;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import javax.swing.Box;

/**
 * The top toolbar containing controls for the currently selected microscope
 * objective and the current Z position.
 * 
 */
public class PlateViewerInternalFrameToolBar3 extends javax.swing.JToolBar implements CurrentProtocolListener,
	LockStateModifiedListener, UIModeListener, ObjectiveListener
{
	private final BoxerAppWindow m_MainFrame;
	private final PlateViewerPanel m_PlateViewerPanel;

	private final javax.swing.ImageIcon m_SaveProtocolIcon;

	private PlatesAndSlidesComboBox m_PlatesAndSlides = null;
	private ActionButton m_SaveProtocolButton;
	private ZSpinner m_ZSpinner;
	private ZStepSpinner m_ZStepSpinner;
	private javax.swing.JLabel m_ZLabel;
	private javax.swing.JLabel m_ZStepLabel;

	private PlateDirectionalControl m_PlateDirectionalControl;

	/**
	 * Set by setScannerBusy and cleared by setScannerAvailable; uiModeChange reads it so that a UI
	 * mode event cannot re-enable controls while the scanner is busy.
	 */
	private boolean m_ScannerBusy = false;

	/**
	 * This is the user role that determines user interface access.
	 */
	private String m_Role = "Default";

	public PlateViewerInternalFrameToolBar3(BoxerAppWindow theMainFrame, java.awt.Container oDock,
		IImageViewer parentIn)
	{
		m_MainFrame = theMainFrame;
		// The viewer passed in must be a PlateViewerPanel, or this cast throws ClassCastException.
		m_PlateViewerPanel = (PlateViewerPanel)parentIn;

		m_SaveProtocolIcon = SimpleImageIcon.loadImageIcon("/images/save_to_protocol20.png");

		_buildToolBar();

		// Listeners are registered only after _buildToolBar has created the components, because
		// the callbacks, uiModeChange above all, use them without null checks.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.LOCK_STATE_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.UIMODE_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
	}

	/**
	 * This method adds the toolbar component and any other components to the tool
	 * dock.
	 *
	 * @see: Constructor
	 */
	private void _buildToolBar()
	{
		this.setFloatable(false);
		this.setRollover(true);
		this.setBorder(GuiUtil.emptyBorder);

		add(m_PlateDirectionalControl = new PlateDirectionalControl());

		add(javax.swing.Box.createHorizontalStrut(15));
		m_ZLabel = new javax.swing.JLabel("Z:");
		m_ZLabel.setToolTipText("Current Z position in um");
		add(m_ZLabel);
		add(m_ZSpinner = new ZSpinner());

		add(javax.swing.Box.createHorizontalStrut(5));
		m_ZStepLabel = new javax.swing.JLabel("Z Step:");
		m_ZStepLabel.setToolTipText("The distance to move in um when the Z position is adjusted. " +
			"Resets to the depth-of-field whenever the objective lens is changed.");
		add(m_ZStepLabel);
		add(m_ZStepSpinner = new ZStepSpinner());

		setMargin(new java.awt.Insets(0, 2, 4, 2));
		// The spinners' preferred heights are each reduced by 2 pixels and written back through
		// setPreferredSize, so the reduction takes effect.
		java.awt.Dimension size = m_ZSpinner.getPreferredSize();
		size.height -= 2;
		m_ZSpinner.setPreferredSize(size);
		size = m_ZStepSpinner.getPreferredSize();
		size.height -= 2;
		m_ZStepSpinner.setPreferredSize(size);

		add(Box.createHorizontalStrut(2));

		m_SaveProtocolButton = new IUIActionButton(m_SaveProtocolIcon);
		m_SaveProtocolButton.setToolTipText("<HTML>Save the current Z position to the protocol " +
			"<I>Z<sub>0</sub></I>.</HTML>");
		m_SaveProtocolButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				// The Z is read from the shared scanner's camera at click time; when there is no
				// current protocol the click has no effect.
				double currentZ = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
				if (protocol != null)
				{
					protocol.getSoftwareAutofocus().setInitFocus_cc(currentZ);
				}
			}
		});
		add(m_SaveProtocolButton);

		addSpacer(50);
	}

	/**
	 * Defines a "use-case" clause as a function
	 * of the "current role".
	 *
	 * @param: DISH   / SLIDE
	 * @param: Default / Administrator / Analyst
	 */
	public void setRolePermissions(String theControlMode, String theRole)
	{
		// The role is stored before any check because setScannerAvailable and _setLockState read
		// it later; a null role throws NullPointerException at the first equals call.
		m_Role = theRole;

		if (theRole.equals("Administrator"))
		{
			// NOOP - Admin always has authority
		}
		else if (theRole.equals("Analyst"))
		{
			// Only Analyst disables anything here; the other listed roles and any unknown string
			// leave the controls as they are and re-enable nothing.
			if (m_PlatesAndSlides != null)
			{
				m_PlatesAndSlides.setEnabled(false);
			}
			if (m_SaveProtocolButton != null)
			{
				m_SaveProtocolButton.setEnabled(false);
			}
		}
		else if (theRole.equals("Developer"))
		{;
		}
		else if (theRole.equals("Service"))
		{;
		}
		else if (theRole.equals("Default"))
		{;
		}
	}

	/**
	 * This updates the plate/slide combo box
	 */
	public void updatePlateComboBox()
	{
		if (m_PlatesAndSlides != null)
		{
			m_PlatesAndSlides.updatePlateComboBox();
		}
	}

	/**
	 * Disables every control and locks the directional control, and sets the busy flag so that a
	 * later UI mode event keeps them disabled.
	 */
	public void setScannerBusy()
	{
		m_ScannerBusy = true;
		if (m_PlatesAndSlides != null)
		{
			m_PlatesAndSlides.setEnabled(false);
		}
		if (m_SaveProtocolButton != null)
		{
			m_SaveProtocolButton.setEnabled(false);
		}
		if (m_ZStepSpinner != null)
		{
			m_ZStepSpinner.setEnabled(false);
		}
		if (m_ZSpinner != null)
		{
			m_ZSpinner.setEnabled(false);
		}
		if (m_ZLabel != null)
		{
			m_ZLabel.setEnabled(false);
		}
		if (m_ZStepLabel != null)
		{
			m_ZStepLabel.setEnabled(false);
		}
		if (m_PlateDirectionalControl != null)
		{
			m_PlateDirectionalControl.lockUI();
		}
	}

	public void setScannerAvailable()
	{
		// While the robotics server is active this returns at once, so the busy flag stays set and
		// every control stays disabled.
		if (RoboticsServerSocketManager.isActive())
		{
			return; // do not override lock
		}
		m_ScannerBusy = false;

		if (m_Role.equals("Analyst"))
		{
			if (m_PlatesAndSlides != null)
			{
				m_PlatesAndSlides.setEnabled(false);
			}
			if (m_SaveProtocolButton != null)
			{
				m_SaveProtocolButton.setEnabled(false);
			}
		}
		else
		{
			// Protocol type 1 disables the combo box and save button just as the Analyst role
			// does.
			if (m_MainFrame.getCurrentProtocolType() == 1)
			{
				if (m_PlatesAndSlides != null)
				{
					m_PlatesAndSlides.setEnabled(false);
				}
				if (m_SaveProtocolButton != null)
				{
					m_SaveProtocolButton.setEnabled(false);
				}
			}
			else
			{
				if (m_PlatesAndSlides != null)
				{
					m_PlatesAndSlides.setEnabled(true);
				}
				if (m_SaveProtocolButton != null)
				{
					m_SaveProtocolButton.setEnabled(true);
				}
			}
		}
		if (m_ZStepSpinner != null)
		{
			m_ZStepSpinner.setEnabled(true);
		}
		if (m_ZSpinner != null)
		{
			m_ZSpinner.setEnabled(true);
		}
		if (m_ZLabel != null)
		{
			m_ZLabel.setEnabled(true);
		}
		if (m_ZStepLabel != null)
		{
			m_ZStepLabel.setEnabled(true);
		}
		if (m_PlateDirectionalControl != null)
		{
			m_PlateDirectionalControl.unlockUI();
		}

		// Runs last so that the save button enabled above is narrowed again by access state, role
		// and protocol type.
		_setLockState();
	}

	/**
	 * Shows or hides the toolbar. Extended in this way so that
	 * its parent frame can hide the toolbars when it hides the
	 * tool dock.
	 */
	@Override
	public void setVisible(boolean theState)
	{
		// Applies theState to each child control in turn.
		if (m_PlatesAndSlides != null)
		{
			m_PlatesAndSlides.setVisible(theState);
		}
		if (m_SaveProtocolButton != null)
		{
			m_SaveProtocolButton.setVisible(theState);
		}
		if (m_ZStepSpinner != null)
		{
			m_ZStepSpinner.setVisible(theState);
		}
		if (m_ZSpinner != null)
		{
			m_ZSpinner.setVisible(theState);
		}
		if (m_ZLabel != null)
		{
			m_ZLabel.setVisible(theState);
		}
		if (m_ZStepLabel != null)
		{
			m_ZStepLabel.setVisible(theState);
		}
		if (m_PlateDirectionalControl != null)
		{
			m_PlateDirectionalControl.setVisible(theState);
		}
	}

	/**
	 * Adds a label whose text is all spaces, so its width comes from that text and the font.
	 */
	public void addSpacer(int theSpacerSize)
	{
		javax.swing.JLabel theSpacer = new javax.swing.JLabel("              ");
		java.awt.Dimension size = new java.awt.Dimension(theSpacerSize, UIUtility.getDefaultWidgetHeight());
		this.add(theSpacer);
	}



	//**********************************
	//      OBJECTIVE LISTENER
	//**********************************
	@Override
	public void objectiveChange(ObjectiveEvent theEvent)
	{
		if (m_ZStepSpinner != null)
		{
			// The lens is looked up by the id carried in the event; when no lens matches, the
			// spinner's maximum and value are left unchanged.
			ICLen objLens = ICScanner.getSharedInstance().getICLenList()
				.getLensById(theEvent.getObjectiveLensInfo().getId());
			if (objLens != null)
			{
				// The step can go no higher than half the working distance, for example 2000 um
				// gives a maximum of 1000 um.
				double max = objLens.getWorkingDistance_um() / 2.0;
				m_ZStepSpinner.setMaximum(max);
				// round down to a multiple of half a micron (0.5)
				double doubleDof = objLens.getDepthOfField_um(0.0, 0.0) * 2.0;
				// Doubling, truncating and halving rounds the depth of field down to a multiple of
				// 0.5 um: a depth of field of 1.3 gives 2.6, then 2, then a 1.0 um step.
				double zStep = ((int)doubleDof) * 0.5;
				m_ZStepSpinner.setValue(zStep);
			}
		}
	}

	@Override
	public void protocolChange(CurrentProtocolEvent event)
	{
		// A new current protocol can bring a different access state or protocol type, so the save
		// button is recomputed.
		_setLockState();
	}

	@Override
	public void lockStateModified(LockStateModifiedEvent event)
	{
		// Lock changes to protocols other than the current one are ignored.
		if (event.isFromCurrentProtocol())
		{
			_setLockState();
		}
	}

	//**********************************
	//      UIMODE LISTENER
	//**********************************

	@Override
	public void uiModeChange(UIModeEvent event)
	{
		// Controls start enabled only when the scanner is not busy, and point list setup mode
		// forces them all off.
		boolean state = !m_ScannerBusy;
		if (event.getUIMode() == UIModeListener.UIMode.POINTLIST_SETUP_ON)
		{
			state = false;
		}
		// These controls are all enabled or disabled together; the save button is then limited
		// by the access state, role and protocol type.
		m_ZSpinner.setEnabled(state);
		m_ZStepSpinner.setEnabled(state);
		m_ZLabel.setEnabled(state);
		m_ZStepLabel.setEnabled(state);
		m_PlateDirectionalControl.setEnabled(state);
		m_SaveProtocolButton.setEnabled(state);
		// _setLockState is skipped when the controls are disabled, because it could otherwise
		// re-enable the save button.
		if (state)
		{
			_setLockState();
		}
	}

	private void _setLockState()
	{
		AccessState state = m_MainFrame.getAccessState();
		// All three conditions must hold: with unrestricted access, role Default and protocol type
		// 0 the button is enabled, while the Analyst role or protocol type 1 keeps it disabled
		// whatever the access state.
		m_SaveProtocolButton.setEnabled(state.isUnrestricted() && !m_Role.equals("Analyst")
			&& m_MainFrame.getCurrentProtocolType() != 1);
	}
}
// end class PlateViewerInternalFrameToolBar3
