/*
 * Pairs a look-and-feel class name with a label looked up once from INCellLookAndFeel, so the
 * entry shows its label as text and compares equal only when both name and label match.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.ui.lookandfeel.INCellLookAndFeel;

public class ColorSchemeEntry {

	// model
    private String		m_Label = "Missing";
    private String		m_ClassName = "";

	public ColorSchemeEntry(String className) {
		super();
		m_ClassName = className;
		// The label is fixed here, which keeps hashCode and equals stable for the entry's
		// lifetime.
		m_Label =  INCellLookAndFeel.getLabel(m_ClassName);
	}
	
	public String getClassName() {
		return m_ClassName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields add 0, matching equals, which treats two nulls as equal.
		result = prime * result + ((m_ClassName == null) ? 0 : m_ClassName.hashCode());
		result =  prime * result + ((m_Label == null) ? 0 : m_Label.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ColorSchemeEntry other = (ColorSchemeEntry) obj;
		if (m_ClassName == null) {
			if (other.m_ClassName != null)
				return false;
		} else if (!m_ClassName.equals(other.m_ClassName))
			return false;
		if (m_Label == null) {
			if (other.m_Label != null)
				return false;
		} else if (!m_Label.equals(other.m_Label))
			return false;
		return true;
	}

	public String toString() {
		return m_Label;
	}
}
