package com.api.framework.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Vector;

public class SwingUtil
{
    private static final Toolkit m_Toolkit = Toolkit.getDefaultToolkit();



	/**
	 *  Centers a window rectangle on another rectangle.
	 *
	 */
	public static void centerWindowInWindow(Window referenceWindow, Window windowToCenter)
	{
		// The result may place the window at negative coordinates when it is larger than the
		// reference window.
		Point location = referenceWindow.getLocation();
		Dimension referenceSize = referenceWindow.getSize();
		Dimension componentSize = windowToCenter.getSize();

		int widthDiff = (int)(referenceSize.getWidth() - componentSize.getWidth());
		int heightDiff = (int)(referenceSize.getHeight() - componentSize.getHeight());

		windowToCenter.setLocation((widthDiff/2) + location.x, (heightDiff/2) + location.y);
	}


	/**
	 * Centres on the whole default screen; a window larger than the screen gets a negative origin.
	 */
	public static void centerWindow(Window win) {
		// Get the size of the screen
		Dimension screenSize = m_Toolkit.getScreenSize();
 		// Determine the new location of the window
		int x = (int)(screenSize.getWidth()-win.getWidth()) / 2;
		int y = (int)(screenSize.getHeight()-win.getHeight()) / 2;
		// Move the window
		win.setLocation(x, y);
	}

	public static int getScreenWidth() {
		return (int)m_Toolkit.getScreenSize().getWidth();
	}

	public static int getScreenHeight() {
		return (int)m_Toolkit.getScreenSize().getHeight();
	}

	/**
	 * Get a list of child components of a specific class type.
	 * 
	 * @param vChildren ret array of child components, of a specific type.
	 */
	public static void findChildCtrls(Component comp, Class class_type, Vector vChildren)
	    {
	    if (comp instanceof Container)
	        {
	        Component[] children = ((Container)comp).getComponents();
	        for (int i = 0; i < children.length; i++)
	            {
	            findChildCtrls(children[i], class_type, vChildren);
	            }
	        }
	    if (class_type.isInstance(comp))
	        {
	        vChildren.add(comp);
	        }
	    }
}
