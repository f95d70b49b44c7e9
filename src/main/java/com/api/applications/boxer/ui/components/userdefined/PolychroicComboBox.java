package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PolychroicEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.PolychroicListener;
import com.api.applications.boxer.ui.actions.ChangePolychroicAction;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Polychroic mirror selector listing the mirrors of the polychroic changer, kept in step with the
 * polychroic of the current protocol. User picks go through ChangePolychroicAction; protocol
 * driven selections bypass it.
 */
@SuppressWarnings("serial")
public class PolychroicComboBox extends JComboBox<ICPolychroicMirror>
	implements PropertyChangeListener, CurrentProtocolListener, PolychroicListener
{
	private final ChangePolychroicAction m_ChangePolychroicAction;

	/**
	 * False while ChangePolychroicAction is working, so the events it triggers do not re-select
	 * the combo.
	 */
	private boolean m_IsListening = true;

	public PolychroicComboBox()
	{
		// The mirror list is read once here; nothing in this class rebuilds the model later.
		super(new DefaultComboBoxModel<ICPolychroicMirror>(ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorList()));

		m_ChangePolychroicAction = new ChangePolychroicAction();
		m_ChangePolychroicAction.addPropertyChangeListener(this);
		// From here on every selection change, user or programmatic, reaches the action unless the
		// listener is removed first.
		addItemListener(m_ChangePolychroicAction);

		// A non-null tooltip registers the box with the tooltip manager so
		// getToolTipText(MouseEvent) is consulted.
		setToolTipText(" ");

		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.POLYCHROIC_PROPERTY, this);
	}

	@Override
	public String getToolTipText(MouseEvent evt)
	{
		ICPolychroicMirror mirror = (ICPolychroicMirror)getSelectedItem();

		return (mirror == null) ? "The current position of the polychroic changer." : mirror.getHtmlToolTipsString();
	}

	@Override
	public void protocolChange(CurrentProtocolEvent event)
	{
		// Events triggered by the action's own work are skipped, and only the current protocol
		// moves the selection.
		if (m_IsListening && event.isFromCurrentProtocol())
		{
			_setSelection(event.getProtocol());
		}
	}

	@Override
	public void polychroicChange(PolychroicEvent event)
	{
		if (m_IsListening && event.isFromCurrentProtocol())
		{
			_setSelection(event.getProtocol());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getPropertyName().equals(ChangePolychroicAction.WORKING_PROPERTY))
		{
			// The action reports true while it starts its work and false when done.
			m_IsListening = !((Boolean)event.getNewValue()).booleanValue();
		}
	}

	/**
	 * Selects the mirror recorded in the protocol, by its displayed name, without starting
	 * another ChangePolychroicAction. A protocol without polychroic clears the selection.
	 */
	private void _setSelection(AcquisitionProtocol protocol)
	{
		Polychroic polychroic = (protocol != null) ? protocol.getPolychroic() : null;
		// The mirror is looked up by its displayed name, so it must match the polychroic's name
		// exactly.
		ICPolychroicMirror mirror = (polychroic != null)
			? ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorByDisplayedName(polychroic.getName())
			: null;

		// The listener is removed so this selection does not start another ChangePolychroicAction;
		// the finally restores it.
		removeItemListener(m_ChangePolychroicAction);
		try
		{
			// A null mirror clears the selection; a mirror that is not in the list leaves the
			// previous selection in place, as the box is not editable.
			setSelectedItem(mirror);
		}
		finally
		{
			addItemListener(m_ChangePolychroicAction);
		}
	}
}
