/*
 * Keeps a list of user objects for a menu item. Each constructor and setUserObject store a
 * one-element array, and setUserObjects replaces it with a copy of several values. Getters return
 * null instead of failing when no object exists at the requested position.
 */
package com.api.ui.components;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/*
 * The UserMenuItem is a helper clsss that allows for multiple user objects to be associated with a menu item
 */
public class UserMenuItem extends JMenuItem {
	private Object[] m_UserObject;

	public UserMenuItem() {
		_init(null);
	}

	public UserMenuItem(Object userObject) {
		_init(userObject);
	}

	public UserMenuItem(String text, Object userObject) {
		super(text);
		_init(userObject);
	}

	public UserMenuItem(String text, Icon icon, Object userObject) {
		super(text, icon);
		_init(userObject);
	}
	
	private void _init(Object userObject) {
		m_UserObject = new Object[1];
		m_UserObject[0] = userObject;
		setUserObject(userObject);
	}
	
	public Object getUserObject() {
		Object obj = null;
		if (m_UserObject != null) {
			if (m_UserObject.length > 0) {
				obj = m_UserObject[0];
			}
		}
		return(obj);
	}

	public Object getUserObject(int index) {
		Object obj = null;
		if (m_UserObject != null) {
			// An index at or beyond the array length yields null, so asking for index 2 when one
			// object is stored returns null.
			if (m_UserObject.length > index) {
				obj = m_UserObject[index];
			}
		}
		return(obj);
	}

	public void setUserObject(Object userObject) {
		m_UserObject = new Object[1];
		m_UserObject[0] = userObject;
	}	
	
	public void setUserObjects(Object... userObject) {
		// A null or empty argument leaves the stored objects unchanged. Otherwise the values are
		// copied into a fresh array, so later changes to the caller's array are not seen here.
		if (userObject != null) {
			int size = userObject.length;
			if (userObject.length > 0) {
				m_UserObject = new Object[size];
				for (int i=0; i<size; i++) {
					m_UserObject[i] = userObject[i];
				}
			}
		}
	}	
}
