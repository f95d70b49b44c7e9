/*
 * Offers a choice of acquisition thumbnail size: an off entry followed by each size that
 * PanelDataCacheManager2 returns for the configured minimum and maximum, with the maximum cut down
 * to the camera size. Unless the constructor flag blocks it, a user selection is pushed to
 * PerformanceManager as the new resolution. The box also listens for performance events and
 * reselects the entry matching any new acquisition thumbnail resolution, so it follows changes
 * made elsewhere.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.applications.boxer.listeners.PerformancePropertyListener;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

public class AcquisitionThumbnailComboBox extends JComboBox implements PerformancePropertyListener
{
	public static final String toolTip = "<HTML>By default, the plate view displays thumbnails of the images collected" +
			"<BR>during acquisition. In some cases, the resources needed to generate the thumbnails can slow the acquisition." +
			"<BR>Lower the resolution of the thumbnails or turn them off to display a default black box instead of the image" +
			"<BR>thumbnails during acquisition";
	
	public enum Configuration {DATA_REVIEW, ACQUISITION}
	
	/**
	 * When p_BlockPerformanceUpdating is true, no item listener is added, so user choices never
	 * reach PerformanceManager, though incoming performance events still move the selection.
	 */
	public AcquisitionThumbnailComboBox(boolean p_BlockPerformanceUpdating)
	{
		super();
		
		setToolTipText(toolTip);
		BoxerApplicationConfigInfo tmp_BoxerApplicationConfigInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		int tmp_MinWidth = tmp_BoxerApplicationConfigInfo.getAcqThumbnailMinWidth();
		int tmp_MinHeight = tmp_BoxerApplicationConfigInfo.getAcqThumbnailMinHeight();
		int tmp_MaxWidth = tmp_BoxerApplicationConfigInfo.getAcqThumbnailMaxWidth();
		int tmp_MaxHeight = tmp_BoxerApplicationConfigInfo.getAcqThumbnailMaxHeight();

		// clamp the maximum dimensions to the camera size
		int tmp_Rows = ICScanner.getSharedInstance().getCamera().getRows();
		int tmp_Cols = ICScanner.getSharedInstance().getCamera().getColumns();
		// If either configured maximum exceeds the sensor, both are replaced by the camera size;
		// for example, a 512x2048 maximum on a camera of 1000 rows and 1000 columns becomes
		// 1000x1000, so the width grows from 512.
		if (tmp_MaxHeight > tmp_Rows || tmp_MaxWidth > tmp_Cols)
		{
			tmp_MaxHeight = tmp_Rows;
			tmp_MaxWidth = tmp_Cols;
		}
		
		java.util.List tmp_List = PanelDataCacheManager2.getPossibleThumbnailSizes(tmp_MinWidth, tmp_MinHeight, tmp_MaxWidth, tmp_MaxHeight);
		
		// Added first, so it sits at the top; the first item added to an empty combo box also
		// becomes its initial selection.
		addItem(new DimensionComboBoxWrapper(PerformanceManager.THUMBNAILS_OFF));
		
		for(Iterator i = tmp_List.iterator(); i.hasNext();)
		{
			Dimension tmp_Dim = (Dimension)i.next();
			addItem(new DimensionComboBoxWrapper(tmp_Dim));
		}
		
		if(p_BlockPerformanceUpdating==false)
		{
			addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						// A selection change sends a DESELECTED event for the old item and a
						// SELECTED one for the new item; only the latter is acted on, so the
						// manager is set once per change.
						if(e.getStateChange()==ItemEvent.SELECTED)
						{
							Object tmp_Item = e.getItem();

							if (tmp_Item instanceof DimensionComboBoxWrapper)
							{
								DimensionComboBoxWrapper tmp_Wrapper = (DimensionComboBoxWrapper)tmp_Item;
								
								PerformanceManager.getSharedInstance().setAcquisitionThumbnailResolution(tmp_Wrapper.m_Dim);
							}
						}
					}
				});
		}
		
		// Registration covers all performance properties; performancePropertyChange filters for
		// the thumbnail resolution.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PERFORMANCE_PROPERTY, this);
	}
	
	/**
	 * Every item is a DimensionComboBoxWrapper, and the off entry guarantees a selection once
	 * built, so the cast reads the chosen size.
	 */
	public Dimension getSelectedValue()
	{
		return ((DimensionComboBoxWrapper)getSelectedItem()).m_Dim;
	}
	
	public void setSelectedValue(Dimension p_Dimension)
	{
		// JComboBox matches the new wrapper against the list with equals; on this uneditable box a
		// size that is not in the list leaves the current selection unchanged.
		setSelectedItem(new DimensionComboBoxWrapper(p_Dimension));
	}
	
	//event notification......................................................
	public void performancePropertyChange(PerformancePropertyEvent p_PerformancePropertyEvent)
	{
		String tmp_Property = p_PerformancePropertyEvent.getProperty();
		
		if (tmp_Property.equals(PerformancePropertyEvent.ACQUISITION_THUMBNAIL_RESOLUTION))
		{
			Object tmp_Value = p_PerformancePropertyEvent.getValue();
			
			if (tmp_Value instanceof Dimension)
			{
				// The raw Dimension is wrapped here, so it matches a list entry through
				// wrapper equality.
				setSelectedValue((Dimension)tmp_Value);
			}
		}
	}
}
