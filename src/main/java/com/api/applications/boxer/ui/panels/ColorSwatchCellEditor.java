package com.api.applications.boxer.ui.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor that shows the cell color as a beveled swatch and opens an undecorated color chooser
 * beside it when the swatch is clicked.
 */
public class ColorSwatchCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final Border RAISED_BORDER = new BevelBorder(BevelBorder.RAISED);
	private static final Border LOWERED_BORDER = new BevelBorder(BevelBorder.LOWERED);
	private final Window m_ParentWindow;
	
	private JLabel m_Label;
	private JColorChooser m_ColorChooser; 
	private JDialog m_ColorChooserPopup;
	
	private Color m_CurrentColor;
	
	
	public ColorSwatchCellEditor(Window aParentWindow)
	{
		m_ParentWindow = aParentWindow;
		_init();
	}
	
	private void _init()
	{
		m_Label = new JLabel();
		m_ColorChooser = new JColorChooser();
		m_ColorChooserPopup = new JDialog(m_ParentWindow); 
		m_ColorChooserPopup.setUndecorated(true);
		m_ColorChooserPopup.add(m_ColorChooser);
		m_ColorChooserPopup.setSize(m_ColorChooser.getPreferredSize());
		m_ColorChooserPopup.setFocusable(true);
		m_ColorChooserPopup.setEnabled(true);
		
		
		m_Label.setOpaque(true);
		m_Label.setBorder(RAISED_BORDER);
		
		m_Label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				m_Label.setBorder(LOWERED_BORDER);
			}
			
			@Override
			public void mouseReleased(MouseEvent e)
			{
				//- height of the color chooser, used to center the popup vertically
				
				int chooserHeight = m_ColorChooser.getPreferredSize().height;
				// The chooser has zero height until the popup has been laid out once, so the
				// preferred height is used on the first open.
				if(m_ColorChooser.getHeight() != 0)
					chooserHeight = m_ColorChooser.getHeight();
				
				
				//- temporarily remove all listeners from the color chooser's
				//- default sample model

				final ChangeListener listeners[] = ((DefaultColorSelectionModel)m_ColorChooser.getSelectionModel()).getChangeListeners();
				// Every listener is detached before setColor below, so reloading the swatch color
				// does not fire stateChanged and end the edit early; they are re-attached after
				// the popup is shown.
				for(int i= 0 ; i < listeners.length ; i++)
					m_ColorChooser.getSelectionModel().removeChangeListener(listeners[i]);
				
				//- set the color chooser color back to the relevant
				//- swatch color

				m_ColorChooser.setColor(m_Label.getBackground());

				//- relocate the popup
				
				m_ColorChooserPopup.setLocation(new Point(m_Label.getLocationOnScreen().x+m_Label.getWidth(), m_Label.getLocationOnScreen().y-chooserHeight/2));
				m_ColorChooserPopup.setVisible(true);
				
				//- re-add the color chooser listeners
				
				for(int i = 0 ; i < listeners.length ; i++)
					m_ColorChooser.getSelectionModel().addChangeListener(listeners[i]);
				
			}
		});
		
		m_ColorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) 
			{
				// Every color change in the chooser is recorded; there is no OK step, so the
				// table gets the latest value when the popup is dismissed.
				m_CurrentColor = m_ColorChooser.getColor();
				m_Label.setBackground(m_CurrentColor);
			}
		});
		
		m_ColorChooserPopup.addWindowFocusListener(new WindowFocusListener() 
		{
			@Override
			public void windowGainedFocus(WindowEvent e) 
			{
			}
			@Override
			public void windowLostFocus(WindowEvent e) 
			{
				// Losing focus hides the popup, so clicking anywhere outside it dismisses the
				// chooser and commits the last selected color.
				if(m_ColorChooserPopup.isVisible())
				{
					m_ColorChooserPopup.setVisible(false);
					//- tell the table that editing has finished
					fireEditingStopped();
				}
			}
		});
	}
	
	/**************************************************************************************************
	 * Return the current color.
	 * 
	 * @see javax.swing.table.TableCellEditor#getCellEditorValue()
	 **************************************************************************************************/

	public Object getCellEditorValue() 
	{
		return m_CurrentColor;
	}

	/**********************************************************************************
	 * Return a label with a background of the current color.
	 *  
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 *********************************************************************************/
	
	public Component getTableCellEditorComponent(JTable aTable, Object aColor, boolean isSelected, int row, int column) 
	{
		// The cell value must be a Color or null; any other type throws ClassCastException here.
		m_CurrentColor = (Color)aColor;
		m_Label.setBackground(m_CurrentColor);
		return m_Label;
	}
}
