package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.ui.components.ComboBoxItem;

import java.awt.Color;

import javax.swing.UIManager;

class ChannelComboBoxItemWrapper extends ComboBoxItem {
	private Wavelength m_Wv;

	// if the combobox item is disabled, the combobox shows disabled items in light grey.
	// However, if we use html to add color to an item, it will not inherit any properties from the disabled item.
	// we need a mechanism to check whether the item is disabled and adjust accordingly.
	public ChannelComboBoxItemWrapper(Wavelength channel) {
		m_Wv = channel;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests only on the wrapped wavelength, which lets a freshly built wrapper select
		// the matching list entry.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChannelComboBoxItemWrapper other = (ChannelComboBoxItemWrapper) obj;
		if (m_Wv == null) {
			if (other.m_Wv != null)
				return false;
		} else if (!m_Wv.equals(other.m_Wv))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// This fails if the wrapper was built with a null wavelength.
		String wvName = m_Wv.getEmFilterName();

		if (!isEnabled()) {
			Color disabledTextColor = UIManager.getColor("Label[Disabled].textForeground");

			if (disabledTextColor == null) {
				disabledTextColor = Color.gray;
			}

			// The low 24 bits of the RGB give a six-digit hex color, e.g. gray becomes 808080; the
			// alpha byte is dropped.
			wvName = String.format("<HTML><P color=\"%06X\">", 0xffffff & disabledTextColor.getRGB()) + wvName;
		}
		return wvName;
	}

	public Wavelength getWavelength() {
		return m_Wv;
	}

}
