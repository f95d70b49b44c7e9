/*
 * Drop-down button whose popup lists an off item and each thumbnail size from
 * PanelDataCacheManager2 for the configured limits clamped to the camera, as check-box items in
 * one ButtonGroup. Picking an item sets that size as PerformanceManager's acquisition thumbnail
 * resolution. The button listens for performance events and checks the item equal to each new
 * resolution. At construction it checks the item for the current resolution, so the menu shows the
 * resolution however it was last set.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.applications.boxer.listeners.PerformancePropertyListener;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.lookandfeel.IUICheckBoxMenuItem;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * This button allows the user to set the acquisition thumbnail resolution.
 */
public class AcquisitionThumbnailToggleButton extends DropDownButton implements PerformancePropertyListener
{
	private _ValueViewPopupMenu m_PopupMenu;
	/**
	 * Static, so the icon is loaded once when the class initializes and is shared by all
	 * instances.
	 */
	private static ImageIcon m_Icon = SimpleImageIcon.loadImageIcon( "/images/plate20b.gif" );
	
	
	public AcquisitionThumbnailToggleButton()
	{
		super( m_Icon );
		
		//set the button properties
		setMargin( new Insets(2,2,2,2) );
		setForeground( Color.gray );
		
		// Shares the combo box's explanation, so both controls describe the setting the same way.
		setToolTipText( AcquisitionThumbnailComboBox.toolTip );
		
		//set up the pop up menu
		m_PopupMenu = new _ValueViewPopupMenu();
		setMenu( m_PopupMenu );
		
		//initializes the popup selection to what's in the performance manager
		m_PopupMenu.setSelected( PerformanceManager.getSharedInstance().getAcquisitionThumbnailResolution() );
		
		//register for event notification for performance changes
		EventNotifier.getInstance().addPropertyListener( EventNotifier.PERFORMANCE_PROPERTY, this );
	}
	
	/**
	 * The menu is also the action listener of each item it adds, turning clicks into
	 * PerformanceManager updates.
	 */
	private class _ValueViewPopupMenu extends JPopupMenu implements ActionListener
	{
		/**
		 * Makes checking one item uncheck the rest, and gives setSelected the set of items to
		 * search.
		 */
		private ButtonGroup m_ButtonGroup = new ButtonGroup();
		
		public _ValueViewPopupMenu()
		{
			BoxerApplicationConfigInfo tmp_BoxerApplicationConfigInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
			int tmp_MinWidth = tmp_BoxerApplicationConfigInfo.getAcqThumbnailMinWidth();
			int tmp_MinHeight = tmp_BoxerApplicationConfigInfo.getAcqThumbnailMinHeight();
			int tmp_MaxWidth = tmp_BoxerApplicationConfigInfo.getAcqThumbnailMaxWidth();
			int tmp_MaxHeight = tmp_BoxerApplicationConfigInfo.getAcqThumbnailMaxHeight();
			
			// clamp the maximum dimensions to the camera size
			int tmp_Rows = ICScanner.getSharedInstance().getCamera().getRows();
			int tmp_Cols = ICScanner.getSharedInstance().getCamera().getColumns();
			// Same clamp as the combo box: either maximum over the camera limit replaces both, so
			// 2048x512 on a sensor of 1000 rows and 1000 columns becomes 1000x1000.
			if (tmp_MaxHeight > tmp_Rows || tmp_MaxWidth > tmp_Cols)
			{
				tmp_MaxHeight = tmp_Rows;
				tmp_MaxWidth = tmp_Cols;
			}
			
			java.util.List tmp_List = PanelDataCacheManager2.getPossibleThumbnailSizes(tmp_MinWidth, tmp_MinHeight, tmp_MaxWidth, tmp_MaxHeight);
			// A 0x0 size; _DimensionItem labels any size with a zero side Off, and a reported 0x0
			// resolution checks this item.
			_addStdItem( new Dimension(), this ); // this adds Thumbnails OFF
			
			Iterator i = tmp_List.iterator();
			while( i.hasNext() )
			{
				Dimension tmp_Dim = (Dimension) i.next();
				_addStdItem( tmp_Dim, this );
			}
		}
		
		//checks the menu item selected
		public void setSelected( Dimension p_Dim )
		{
			// Checks each item whose size equals p_Dim, and the group then unchecks the previous
			// one; without a match, the earlier check stays.
			Enumeration tmp_ButtonEnumeration = m_ButtonGroup.getElements();
			
			while( tmp_ButtonEnumeration.hasMoreElements() )
			{
				AbstractButton tmp_Button = (AbstractButton)tmp_ButtonEnumeration.nextElement();
				if( tmp_Button instanceof _DimensionItem )
				{
					_DimensionItem tmp_Item = (_DimensionItem) tmp_Button;
					if( tmp_Item.m_Dim.equals( p_Dim ) )
					{
						tmp_Button.setSelected( true );
					}
				}
			}
		}
		
		//adds a menu item
		private void _addStdItem( Dimension p_Dim, ActionListener p_ActionListener )
		{
			// Each item is listened to, grouped and appended in call order, so the menu shows off
			// first and then the sizes in list order.
			JCheckBoxMenuItem tmp_Item = new _DimensionItem( p_Dim );
			tmp_Item.addActionListener( p_ActionListener );
			m_ButtonGroup.add( tmp_Item );
			add( tmp_Item );
		}
		
		/**
		 * Only _DimensionItem sources set the resolution; the check mark itself has already moved
		 * through the group.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if( e.getSource() instanceof _DimensionItem )
			{
				_DimensionItem tmp_DimensionItem = (_DimensionItem) e.getSource();
				PerformanceManager.getSharedInstance().setAcquisitionThumbnailResolution(tmp_DimensionItem.m_Dim);
			}
		}
	}
	
	private class _DimensionItem extends IUICheckBoxMenuItem
	{
		/**
		 * Read by setSelected for matching and by actionPerformed as the value handed to
		 * PerformanceManager.
		 */
		public Dimension m_Dim;
		
		public _DimensionItem( Dimension p_Dim )
		{
			// The label is width x height, so 128x96 gives "128x96"; if either side is 0, as for
			// 0x96, it shows a bold HTML "Off".
			super( p_Dim.width!=0  && p_Dim.height!=0?
					String.format( "%dx%d", p_Dim.width, p_Dim.height ) :
						"<HTML><B>Off");
			
			m_Dim = p_Dim;
		}
	}

	// PerformancePropertyListener support
	public void performancePropertyChange( PerformancePropertyEvent perfPropertyChangeEvent)
	{
		// Events for other performance properties, or values that are not a Dimension, are
		// ignored.
		String tmp_Property = perfPropertyChangeEvent.getProperty();
		if( tmp_Property.equals(PerformancePropertyEvent.ACQUISITION_THUMBNAIL_RESOLUTION))
		{
			Object value = perfPropertyChangeEvent.getValue();
			if( value instanceof Dimension )
			{
				Dimension tmp_Dim = (Dimension)value;
				m_PopupMenu.setSelected(tmp_Dim);
			}
		}
	}
}
