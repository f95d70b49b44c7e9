package com.api.ui.components;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/* 
 * Add userObject to JButton for User Object support 
 * 
 * Note:
 * 	The class subclasses JButton with an additional data field (an Object) and the appropriate getter and setter.
 */
public class UserButton extends JButton {
	private static final long serialVersionUID = -2475259421791401070L;
	private Object m_UserObject;
	
	public UserButton() {
		super();
	}

	public UserButton(Action a) {
		super(a);
	}

	public UserButton(Icon icon) {
		super(icon);
	}

	public UserButton(String text) {
		super(text);
	}

	public UserButton(String text, Icon icon) {
		super(text, icon);
	}
	
	public void setUserObject(Object userObject) {
		m_UserObject = userObject;
	}
	
	public Object getUserObject() {
		return(m_UserObject);
	}
}
