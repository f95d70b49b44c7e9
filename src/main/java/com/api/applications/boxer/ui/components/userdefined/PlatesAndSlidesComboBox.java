package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.devicemanager.DeviceWrapper;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.ui.actions.ChangeDeviceAction;
import com.api.ui.components.ComboBoxItem;
import com.api.ui.components.ComboBoxItemModel;
import com.api.ui.renderers.ComboBoxListRenderer;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Plate/slide type selector kept in step with the device of the current protocol. The list holds
 * a "Plates" header followed by the defined plates and a "Slides" header followed by the defined
 * slides; the headers cannot be selected. User picks go through ChangeDeviceAction, protocol
 * driven selections bypass it.
 */
@SuppressWarnings("serial")
public class PlatesAndSlidesComboBox extends JComboBox<Object>
	implements PropertyChangeListener, CurrentProtocolListener, DeviceListener
{
	public static final String PLATES_HEADER = "Plates";
	public static final String SLIDES_HEADER = "Slides";

	private final ChangeDeviceAction m_ChangeDeviceAction;

	/**
	 * False while ChangeDeviceAction is working, so the events it triggers do not re-select the
	 * combo.
	 */
	private boolean m_IsListening = true;

	@SuppressWarnings("unchecked")
	public PlatesAndSlidesComboBox()
	{
		// The ComboBoxItemModel refuses selection of the disabled header items.
		super(new ComboBoxItemModel());
		setRenderer(new ComboBoxListRenderer());

		m_ChangeDeviceAction = new ChangeDeviceAction();
		m_ChangeDeviceAction.addPropertyChangeListener(this);

		updatePlateComboBox();

		addItemListener(m_ChangeDeviceAction);

		// A non-null tooltip registers the box with the tooltip manager so
		// getToolTipText(MouseEvent) is consulted.
		setToolTipText(" ");

		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.DEVICE_PROPERTY, this);
	}

	/**
	 * Rebuilds the list from the defined plates and slides and selects the device of the current
	 * protocol. Called when the plate/slide definitions change.
	 */
	@SuppressWarnings("unchecked")
	public void updatePlateComboBox()
	{
		// The item listener is off during the rebuild, so clearing the model and re-selecting the
		// protocol's device start no ChangeDeviceAction; the finally puts it back even when a step
		// throws.
		removeItemListener(m_ChangeDeviceAction);
		try
		{
			// The cast holds only because the constructor installs a ComboBoxItemModel; another
			// model type makes it throw.
			DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();

			model.removeAllElements();

			// Header items go in with false so they are listed but cannot be selected.
			model.addElement(new ComboBoxItem(PLATES_HEADER, false));
			for (Plate plate : PlateConfig.getSortedPlates())
			{
				model.addElement(new DeviceWrapper(plate));
			}
			model.addElement(new ComboBoxItem(SLIDES_HEADER, false));
			for (Slide slide : PlateConfig.getSortedSlides())
			{
				model.addElement(new DeviceWrapper(slide));
			}

			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
			IDevice device = (protocol != null) ? protocol.getDevice() : null;
			_setSelection(device);
			// A negative index means getIndexOf found no listed wrapper equal to the protocol's
			// device, and the selection was cleared.
			if ((getSelectedIndex() < 0) && (device != null))
			{
				// The protocol still holds the old definition of a device just edited: select its
				// new one.
				_setSelection((device instanceof Slide) ? PlateConfig.getSlides().get(device.getName()) : PlateConfig.getPlates().get(device.getName()));
			}
		}
		finally
		{
			addItemListener(m_ChangeDeviceAction);
		}
	}

	@Override
	public String getToolTipText(MouseEvent evt)
	{
		Object selected = getModel().getSelectedItem();

		// Nothing selected gives an empty tooltip text rather than null.
		return (selected == null) ? "" : selected.toString().trim();
	}

	@Override
	public void protocolChange(CurrentProtocolEvent event)
	{
		// Events from the action's own work are skipped, so the combo does not re-select while the
		// action runs; events from other protocols never move the selection.
		if (m_IsListening && event.isFromCurrentProtocol())
		{
			_setSelectionQuietly(event.getProtocol().getDevice());
		}
	}

	@Override
	public void deviceChanged(DeviceEvent event)
	{
		if (m_IsListening && event.isFromCurrentProtocol())
		{
			_setSelectionQuietly(event.getNewDevice());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getPropertyName().equals(ChangeDeviceAction.WORKING_PROPERTY))
		{
			// The action reports true while it starts its work and false when done.
			m_IsListening = !((Boolean)event.getNewValue()).booleanValue();
		}
		else if (event.getPropertyName().equals(ChangeDeviceAction.VETOED_PROPERTY))
		{
			// On a veto the combo returns to the device carried by the event.
			_setSelectionQuietly((IDevice)event.getNewValue());
		}
	}

	/**
	 * Selects the device without starting another ChangeDeviceAction.
	 */
	private void _setSelectionQuietly(IDevice device)
	{
		removeItemListener(m_ChangeDeviceAction);
		try
		{
			_setSelection(device);
		}
		finally
		{
			addItemListener(m_ChangeDeviceAction);
		}
	}

	private void _setSelection(IDevice device)
	{
		// An unknown or missing device clears the selection.
		setSelectedIndex((device == null) ? -1 : ((DefaultComboBoxModel)getModel()).getIndexOf(new DeviceWrapper(device)));
	}
}
