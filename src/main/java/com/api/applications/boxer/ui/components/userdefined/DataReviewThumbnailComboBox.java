package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.applications.boxer.listeners.PerformancePropertyListener;
import com.api.applications.boxer.managers.PerformanceManager;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * A combo box GUI component for selecting the resolution of the data review 
 * thumbnails.
 * 
 */
public class DataReviewThumbnailComboBox extends JComboBox<DimensionComboBoxWrapper> implements PerformancePropertyListener
{
	public static final String toolTip = "<HTML>By default, during acquisition, image thumbnails are created and stored for later<BR>" +
									     "use in Data Review Mode. In some cases, the resources needed to generate the thumbnails can slow the acquisition.<BR>" +
									     "If you turn this option off, the thumbnails will not be stored during acqusition. If needed, the thumbnails will be<BR>" +
									     "generated if you choose to view them in Data Review. The generation process may be slow at that point.";
	/**
	 * Default thumbnail size read from the application config; it decides the second list entry.
	 */
	private Dimension m_DefDimension;
	

	public DataReviewThumbnailComboBox(boolean suppressListener)
	{
		setToolTipText(toolTip);
		/**
		 * Take the default value from the application configuration.
		 * Changes will be made by the performance manager as the user changes the 
		 * selections. That will call our overridden performancePropertyChange() 
		 * to update our GUI.
		 */
		BoxerApplicationConfigInfo appConfig = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		// A width or height of zero shows as "Off" in the list, because
		// DimensionComboBoxWrapper.toString checks for either being zero.
		m_DefDimension =  new Dimension(appConfig.getDrThumbnailDefWidth(),appConfig.getDrThumbnailDefHeight());
		
		/** 
		 * The "Off" entry is always first. The default dimension is only added
		 * if it differs from "Off"; otherwise the fallback dimension is added,
		 * so the list never holds two "Off" entries.
		 */
		this.addItem(new DimensionComboBoxWrapper(PerformanceManager.THUMBNAILS_OFF));
		if(!m_DefDimension.equals(PerformanceManager.THUMBNAILS_OFF))
		{
			this.addItem(new DimensionComboBoxWrapper(m_DefDimension));
		}
		else
		{
			// Add the fall back dimension
			this.addItem(new DimensionComboBoxWrapper(PerformanceManager.THUMBNAIL_FALLBACK));
		}
		
		// With suppressListener set, picking an entry does not reach the PerformanceManager; the
		// box only shows a value and is read back through getSelectedValue().
		if (!suppressListener)
		{
			this.addItemListener( new ItemListener() 
			{
	            public void itemStateChanged(ItemEvent e) 
	            {
	            	// Only take action if the state of the item changes to selected
	            	// when the user selects a new item from the list, 2 events occur.
	            	// 1st: the currently selected item gets DESELECTED
	            	// 2nd: the new item gets SELECTED
	            	if (e.getStateChange() == ItemEvent.SELECTED)
					{
	            		Object item = e.getItem();
	            		// The check keeps the cast below from throwing if an item of another type
	            		// reaches the listener.
	            		if (item instanceof DimensionComboBoxWrapper)
	            		{
		            		DimensionComboBoxWrapper dimItem = (DimensionComboBoxWrapper)item;
		            		PerformanceManager.getSharedInstance().setDataReviewThumbnailResolution(dimItem.m_Dim);
	            		}
					}
	            }
	        });
		}
		// Register for performance change events
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PERFORMANCE_PROPERTY, this);
	}

	
	/**
	 * Returns the wrapped Dimension of the current entry. It throws NullPointerException if
	 * nothing is selected.
	 */
	public Dimension getSelectedValue()
	{
		DimensionComboBoxWrapper selectedItem = (DimensionComboBoxWrapper) getSelectedItem();
		return selectedItem.m_Dim;
	}
	
	
	/**
	 * Selection matches by value through DimensionComboBoxWrapper.equals, so a fresh wrapper finds
	 * the listed entry. A size that is not in the list leaves the selection as it was.
	 */
	public void setSelectedValue(Dimension thumbNailResolution)
	{
		DimensionComboBoxWrapper selectedItem = new DimensionComboBoxWrapper(thumbNailResolution);
		this.setSelectedItem(selectedItem);
	}
	
	
	/**
	 * Reacts only to the "dr_thumbnails" property, and only when the event value passes the type
	 * checks below.
	 */
	@Override
	public void performancePropertyChange(PerformancePropertyEvent e)
	{
		if(e.getProperty().equals(PerformancePropertyEvent.DATAREVIEW_THUMBNAIL_RESOLUTION) && 
				e.getValue() instanceof Dimension)
		{	
			this.setSelectedValue((Dimension) e.getValue());
		}
	}
}
