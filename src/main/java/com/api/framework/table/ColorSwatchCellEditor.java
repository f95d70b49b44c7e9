package com.api.framework.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Color cell with a clickable swatch; a press lowers the bevel, a release may open a modal
 * chooser and always ends editing.
 */
public class ColorSwatchCellEditor extends AbstractCellEditor implements TableCellEditor
{
	// Bevel borders we use
	private static final Border RAISED_BORDER = new BevelBorder(BevelBorder.RAISED);
	private static final Border LOWERED_BORDER = new BevelBorder(BevelBorder.LOWERED);

	private Color m_CurrentColor;
	private JLabel m_Label;
	private boolean m_ShowColorChooserOnSelect;

	public ColorSwatchCellEditor()
	{
		_init(true);
	}

	/**
	 * Pass false when the caller sets the colour itself, so a click only ends editing.
	 */
	public ColorSwatchCellEditor(boolean bShowColorChooserOnSelect)
	{
		_init(bShowColorChooserOnSelect);
	}

	private void _init(boolean bShowColorChooserOnSelect)
	{
		// Create the swatch
		m_Label = new JLabel();
		m_Label.setOpaque(true);
		m_Label.setBorder(RAISED_BORDER);

		m_ShowColorChooserOnSelect = bShowColorChooserOnSelect;

		// Listen for mouse clicks
		m_Label.addMouseListener(new MouseAdapter()
			{
			public void mousePressed(MouseEvent e)
				{
				// Change the border to a lowered border
				m_Label.setBorder(LOWERED_BORDER);
				}

			public void mouseReleased(MouseEvent e)
				{
				if (m_ShowColorChooserOnSelect == true) // Don't show the dialog if the caller already choose the color.
					{
					// Create a color chooser
					JColorChooser chooser = new JColorChooser();
					// A null current colour is handed to the chooser unchanged.
					chooser.setColor(m_CurrentColor);

					// And a dialog to host it
					JDialog dialog = JColorChooser.createDialog(m_Label,
						"Choose a Color",
						true, // Make it modal
						chooser,
						null,
						null);

					// Display the dialog
					dialog.setVisible(true);

					// Store the new color
					m_CurrentColor = chooser.getColor();
					}

				// Change the border to a raised border
				m_Label.setBorder(RAISED_BORDER);

				// Stop editing the cell
				fireEditingStopped();
				}
			});

	}

	public Object getCellEditorValue()
	{
		// Return the current color
		return m_CurrentColor;
	}

	public Component getTableCellEditorComponent(JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column)
	{
		// Save the current color so we can update it if it changes
		m_CurrentColor = (Color)value;

		// Set the backround of the swatch
		m_Label.setBackground(m_CurrentColor);

		// And return the swatch as the editor
		return m_Label;
	}
}
