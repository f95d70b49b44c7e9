/*
 * Carries a source object and a view rectangle, both set once by the constructor and exposed
 * unchanged through getters.
 */
package com.api.iwl.event;

import java.awt.Rectangle;

public class ImageViewBoundEvent
{
private Object m_Source = null;
private Rectangle m_ViewBound = null;
	
	
public ImageViewBoundEvent(Object source,
						   Rectangle viewBound)
{
	m_Source = source;
	m_ViewBound = viewBound;
}

public Object getSource()
{
	return m_Source;
}

public Rectangle getViewBound()
{
	return m_ViewBound;
}		
}
