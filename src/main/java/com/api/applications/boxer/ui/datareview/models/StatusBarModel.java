/*
 * Holds the pointer position and current image for a status bar and tells PropertyChangeListeners
 * when either changes. Each event carries the model itself as its new value, so listeners read the
 * state back through the getters.
 */
package com.api.applications.boxer.ui.datareview.models;

import com.api.image.FiveDImage;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class StatusBarModel
{
	public static final String POSITION_CHANGED_PROPERTY = "StatusBarModel.position_changed";
	public static final String IMAGE_CHANGED_PROPERTY = "StatusBarModel.image_changed";
	private final	PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	
	private int 		m_X = 0;
	private int			m_Y = 0;
	private FiveDImage 	m_5DImage = null;
	
	public FiveDImage get5DImage() {
		return m_5DImage;
	}

	public void set5DImage(FiveDImage image) {
		m_5DImage = image;
		// With a null old value PropertyChangeSupport delivers the event even when the same image
		// is set again.
		pcs.firePropertyChange(IMAGE_CHANGED_PROPERTY, null, this);
	}

	public StatusBarModel()
	{
		
	}
	
	public void setPos(int x, int y)
	{
		// An event is sent only when x or y actually differs.
		if(m_X != x || m_Y != y)
		{
			m_X = x;
			m_Y = y;
			
			pcs.firePropertyChange(POSITION_CHANGED_PROPERTY, null, this);
		}
	}
		
	public int getX()
	{
		return m_X;
	}
	
	public int getY()
	{
		return m_Y;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.removePropertyChangeListener(listener);
	}

}
