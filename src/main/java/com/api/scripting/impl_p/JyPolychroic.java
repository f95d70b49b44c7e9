/*
 * Holds a polychroic name given at construction and prints it as one self-closing tag through
 * Debug.
 */
package com.api.scripting.impl_p;

import com.api.framework.util.Debug;
import com.api.scripting.IJyPolychroic;

public class JyPolychroic implements IJyPolychroic {
	private String m_Name;

	// Methods

	public JyPolychroic(String name) {
		m_Name = name;
	}

	// API

	@Override
	public String getName() {
		return m_Name;
	}

	@Override
	public void print(int tab) {
		Debug.info("<Polychroic Name=\"" + getName() + "\"/>");
	}
}
