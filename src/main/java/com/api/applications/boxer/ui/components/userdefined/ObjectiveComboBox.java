/*
 * Lists the configured objective lenses and keeps the selection in step with the current
 * protocol's objective. User selections reach a ChangeObjectiveAction item listener. That action
 * reports by property change whether it is working, which mutes this box's protocol and objective
 * handlers, and whether a change was vetoed, which restores the given lens. Selections made in
 * code go through _setObjectiveComboBoxSelection, which detaches the item listener while
 * selecting. When any focus offset is nonzero, it then asks whether to reset all offsets to zero.
 * cleanup undoes the registrations made in the constructor and the build.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.ui.actions.ChangeObjectiveAction;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ObjectiveComboBox extends JComboBox<DeltaVisionObjectiveLensConfigInfo>
	implements PropertyChangeListener, ICScannerListener, CurrentProtocolListener, ObjectiveListener
{
	/**
	 * Created in _buildComboBox; cleanup casts it back to ChangeObjectiveAction to remove this box
	 * as its listener.
	 */
	private ItemListener 	m_ComboBoxListener;
	/**
	 * False while ChangeObjectiveAction reports it is working, so events from the change it makes
	 * are ignored.
	 */
	private boolean 		m_IsListening = true;
	/**
	 * Cleared only during protocolChange, so loading a protocol's own objective does not prompt
	 * about offsets.
	 */
	private boolean			m_CheckOffsets = true;
	
	public ObjectiveComboBox(IProtocolEditorWizardUI protocolEditorWizardUI)
	{
		super(new DefaultComboBoxModel());

		_buildComboBox(protocolEditorWizardUI);

		// Any non-null tooltip registers the box with Swing's tooltip manager, which then calls
		// the getToolTipText(MouseEvent) override to show the selected lens.
		setToolTipText(" ");

		EventNotifier.getInstance().addPropertyChangeListener(this);

		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);		
	}
	
	@Override
	public String getToolTipText(MouseEvent evt)
	{
		String toolTip;

		if((getModel() == null) || (getModel().getSelectedItem() == null))
		{
			toolTip = "";
		} else 
		{
			toolTip = getModel().getSelectedItem().toString();
		}

		return toolTip;
	}

	public void cleanup()
	{
		EventNotifier.getInstance().removePropertyChangeListener(this);

		EventNotifier.getInstance().removePropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().removePropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);

		((ChangeObjectiveAction)m_ComboBoxListener).removePropertyChangeListener(this);
	}

	private void _buildComboBox(IProtocolEditorWizardUI protocolEditorWizardUI)
	{
		setMaximumSize(new Dimension(1000, UIUtility.getDefaultWidgetHeight()));

		DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();

		Object selectedObjective = model.getSelectedItem();

		model.removeAllElements();

		for(DeltaVisionObjectiveLensConfigInfo curObjectiveInfo : NonProtocolModel.getInstance().getLenses()) 
		{
			model.addElement(curObjectiveInfo);
		}

		// If the earlier selection is missing from the rebuilt list, index 1 is selected;
		// otherwise the earlier item is selected again, which is null on the first build from an
		// empty model.
		if((selectedObjective != null) && (model.getIndexOf(selectedObjective) < 0))
		{
			setSelectedIndex(1);
		} else
		{
			setSelectedItem(selectedObjective);
		}

		m_ComboBoxListener = new ChangeObjectiveAction();

		((ChangeObjectiveAction)m_ComboBoxListener).addPropertyChangeListener(this);
		
		// The item listener is attached only after the initial selection, so building the list
		// does not trigger an objective change.
		addItemListener(m_ComboBoxListener);
	}

	@Override
	public void ScannerStatusChanged(ICScannerEvent ICScannerEvent)
	{
	}
	
	@Override
	public void protocolChange(CurrentProtocolEvent event)
	{
		if(m_IsListening && event.isFromCurrentProtocol())
		{
			m_CheckOffsets = false;
			
			ObjectiveLensInfo obj = event.getProtocol().getObjectiveLensInfo();
			_setObjectiveComboBoxSelection(obj);
			
			m_CheckOffsets = true;
		}
	}
	
	@Override
	public void objectiveChange(ObjectiveEvent event)
	{
		// Only NEW_OBJECTIVE events for the current protocol move the selection; other reasons are
		// ignored.
		if(m_IsListening && event.isFromCurrentProtocol() && (event.getReason() == ObjectiveEvent.Reason.NEW_OBJECTIVE))
		{
			_setObjectiveComboBoxSelection(event.getObjectiveLensInfo());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("ChangeObjectiveAction.working"))
		{
			// A working value of true stops listening, and false restores it.
			m_IsListening = !((Boolean)event.getNewValue()).booleanValue();
		} else if(event.getPropertyName().equals("ChangeDeviceAction.vetoed"))
		{
			_setObjectiveComboBoxSelection((ObjectiveLensInfo)event.getNewValue());
		}
	}

	private void _setObjectiveComboBoxSelection(ObjectiveLensInfo obj)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();

		// obj must be non-null, and its id is looked up in the lens map to find the matching list
		// entry.
		int id = obj.getId();

		DeltaVisionObjectiveLensConfigInfo info = NonProtocolModel.getInstance().getLensesMap().get(id);

		// Detaching the listener keeps this selection made in code from running
		// ChangeObjectiveAction again.
		removeItemListener(m_ComboBoxListener);
		setSelectedIndex(model.getIndexOf(info));
		addItemListener(m_ComboBoxListener);
		
		// Reset AF offsets if we changed the objective lens AND if there are pre-existing
		// non-0 offsets
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		// The prompt follows vetoed restores and NEW_OBJECTIVE events too; only protocolChange
		// turns it off.
		if(m_CheckOffsets && AutoOffsetButton.nonZeroOffsets(p))
        {
			if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog
					(
						null, 
						"<HTML>The objective lens has been changed. The current auto focus offsets may now be incorrect.<BR>It is recommended that you remove the offsets.<BR><BR>Reset the auto channel offsets to 0?",
						"Remove Auto-Offsets", 
						JOptionPane.YES_NO_OPTION
					)
			)
			{
                // Every wavelength is zeroed before a single channels-changed notification is
                // sent.
                for(Wavelength w : p.getWavelengths())
                	w.setFocusOffset_um(0.0);
                
                EventNotifier.getInstance().notifyChannelsChanged();
			}
        }
		
	}
	
	// Outside of layout, reports at least the preferred width so the popup can be wider than the box itself.
	//
	private boolean layingOut;

	@Override
	public void doLayout()
	{
		try
		{
			layingOut = true;
			super.doLayout();
		}
		finally
		{
			// Cleared in finally, so getSize returns to widened reporting even if layout throws.
			layingOut = false;
		}
	}

	@Override
	public Dimension getSize()
	{
		Dimension dim = super.getSize();

		// For example, a box laid out 80 wide with a preferred width of 140 reports 140 here but
		// 80 during layout.
		if (!layingOut)
			dim.width = Math.max(dim.width, getPreferredSize().width);

		return dim;
	}
	
}
