/*
 * Shows one wavelength pair as two side-by-side combo boxes, excitation on the left and emission
 * on the right, filled from the non-empty filter names of the given WavelengthPair entries.
 * setSelectedItem loads a JyWavelengthParameter and points both boxes at its pair's filters, and
 * getSelectedItem writes the boxes' current choices back into that same pair and returns the
 * parameter.
 */
package com.api.applications.boxer.ui.analysis;

import com.api.applications.boxer.data.analysis.WavelengthPair;
import com.api.scripting.impl.JyWavelengthParameter;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class WavelengthPairEditorPanel
    extends JPanel
{
    private JComboBox m_ExComboBox = new JComboBox();
    private JComboBox m_EmComboBox = new JComboBox();
    private JyWavelengthParameter m_SelectedItem = new JyWavelengthParameter(null);
    
    public WavelengthPairEditorPanel(final Vector<Object> wavelengthPairs)
    {
	super(new GridLayout(1, 2));
	
	// Sets the Swing combo UI's table-editor client property on both boxes, because they live
	// inside a table cell.
	m_ExComboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
	m_EmComboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
	
	// Other entry types are skipped, and names are added as they come, so a filter shared by two
	// pairs appears twice.
	for(Object nextItem : wavelengthPairs)
	{
	    if (nextItem instanceof WavelengthPair)
	    {
		WavelengthPair nextPair = (WavelengthPair) nextItem;
		if (!nextPair.getExFilter().isEmpty())
		{
		    m_ExComboBox.addItem(nextPair.getExFilter());
		}
		if (!nextPair.getEmFilter().isEmpty())
		{
		    m_EmComboBox.addItem(nextPair.getEmFilter());
		}
	    }
	}
	// Requires at least one name in each box; an empty box has no index 0, and setSelectedIndex
	// throws.
	m_ExComboBox.setSelectedIndex(0);
	m_EmComboBox.setSelectedIndex(0);
	
	add(m_ExComboBox);
	add(m_EmComboBox);
	JyWavelengthParameter currentChoice = new JyWavelengthParameter(null);
	currentChoice.setCurrentChoice(new WavelengthPair(m_ExComboBox.getSelectedItem().toString(), m_EmComboBox.getSelectedItem().toString()));
	m_SelectedItem = currentChoice;
    }

    public JComboBox getExComboBox()
    {
        return m_ExComboBox;
    }

    public void setExComboBox(final JComboBox exComboBox)
    {
        this.m_ExComboBox = exComboBox;
    }

    public JComboBox getEmComboBox()
    {
        return m_EmComboBox;
    }

    public void setEmComboBox(final JComboBox emComboBox)
    {
        this.m_EmComboBox = emComboBox;
    }
    
    public void setSelectedItem(final Object anObject)
    {
	if (anObject instanceof JyWavelengthParameter)
	{
	    m_SelectedItem = (JyWavelengthParameter) anObject;
	    // The boxes are not editable, so a filter name missing from a list leaves that box
	    // unchanged; the current choice must be a WavelengthPair or the cast throws.
	    m_ExComboBox.setSelectedItem(((WavelengthPair) m_SelectedItem.getCurrentChoice()).getExFilter());
	    m_EmComboBox.setSelectedItem(((WavelengthPair) m_SelectedItem.getCurrentChoice()).getEmFilter());
	}
    }
    
    public Object getSelectedItem()
    {
	if (m_SelectedItem.getCurrentChoice() instanceof WavelengthPair)
	{
	    WavelengthPair newPair = (WavelengthPair) m_SelectedItem.getCurrentChoice();
	    // The pair is changed in place, so the object a caller passed to setSelectedItem also sees
	    // these choices.
	    newPair.setExFilter(m_ExComboBox.getSelectedItem().toString());
	    newPair.setEmFilter(m_EmComboBox.getSelectedItem().toString());
	    m_SelectedItem.setCurrentChoice(newPair);
	}
	return m_SelectedItem;
    }
    
    public boolean isEditable()
    {
	return true;
    }
    
    public void addActionListener(final ActionListener listener)
    {
	m_ExComboBox.addActionListener(listener);
	m_EmComboBox.addActionListener(listener);
    }
}
