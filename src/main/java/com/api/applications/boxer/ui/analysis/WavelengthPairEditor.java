/*
 * Adapts one WavelengthPairEditorPanel into a Swing cell editor for both JTable and JTree. Each
 * get...EditorComponent call pushes the cell value into the panel through the delegate and returns
 * that same shared panel. When editing stops, the table or tree reads the result through
 * getCellEditorValue, which asks the panel to rebuild its parameter from the two combo boxes.
 * Every CellEditor method forwards to the delegate, whose stop and cancel calls fire the listener
 * events inherited from AbstractCellEditor.
 */
package com.api.applications.boxer.ui.analysis;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public class WavelengthPairEditor
    extends AbstractCellEditor
    implements TableCellEditor, TreeCellEditor
{
    private JComponent editorComponent;
    private WavelengthPairEditorDelegate delegate;
    /**
     * Number of clicks a mouse event needs before isCellEditable lets editing begin; non-mouse
     * events ignore it.
     */
    private int clickCountToStart = 1;
    
    public WavelengthPairEditor(final WavelengthPairEditorPanel editorPanel)
    {
        editorComponent = editorPanel;
        delegate = new WavelengthPairEditorDelegate() {
            public void setValue(Object value) {
                editorPanel.setSelectedItem(value);
            }
            
            public Object getCellEditorValue() {
                return editorPanel.getSelectedItem();
            }
            
            // Drag events return false so dragging over the table does not change the cell
            // selection; presses, releases and non-mouse events still select.
            public boolean shouldSelectCell(EventObject anEvent) {
                if (anEvent instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent)anEvent;
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }
            
            public boolean stopCellEditing() {
                if (editorPanel.isEditable()) {
                    
                }
                return super.stopCellEditing();
            }
        };
        
        // Focus lives in the panel's combo boxes, so focus leaving either of them for a component
        // outside the panel stops editing, which commits the current combo choices to the model.
        editorPanel.getExComboBox().addFocusListener(delegate);
        editorPanel.getEmComboBox().addFocusListener(delegate);
    }
    
    public Component getComponent() {
        return editorComponent;
    }
    
    /**
     * Takes effect on the next isCellEditable check: 2 requires a double click, while 0 or less
     * lets any mouse event start editing.
     */
    public void setClickCountToStart(int count) {
        clickCountToStart = count;
    }
    
    public int getClickCountToStart() {
        return clickCountToStart;
    }
    
    //
    //  Implementing the CellEditor Interface
    //
    @Override
    public Object getCellEditorValue() {
        // The table calls this after editingStopped fires, so the value always reflects the combo
        // choices at that moment.
        return delegate.getCellEditorValue();
    }
    
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return delegate.isCellEditable(anEvent);
    }
    
    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return delegate.shouldSelectCell(anEvent);
    }
    
    @Override
    public boolean stopCellEditing() {
        return delegate.stopCellEditing();
    }
    
    @Override
    public void cancelCellEditing() {
        delegate.cancelCellEditing();
    }
    
    //
    //  Implementing the TreeCellEditor Interface
    //
    @Override
    public Component getTreeCellEditorComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded,
                                                final boolean leaf, final int row)
    {
        // The tree cell value is handed to the panel directly, since the panel ignores anything that
        // is not a JyWavelengthParameter, such as the cell's display text.
        final String         stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, false);
        delegate.setValue(value);
        return editorComponent;
    }
    
    //
    //  Implementing the TableCellEditor Interface
    //
    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
                                                 final int column)
    {
        // One panel serves every row, so each edit overwrites the selections left by the previous
        // one; values that are not JyWavelengthParameter leave the panel as it was.
        delegate.setValue(value);
        return editorComponent;
    }
    
    protected class WavelengthPairEditorDelegate
        implements ActionListener, FocusListener, Serializable
    {
        private Object value;
        public Object getCellEditorValue() { return value; }
        
        public void setValue(Object value) { this.value = value; }
        
        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent ) { 
                // Example: with clickCountToStart 2, a first click (count 1) returns false and the
                // second click of a double click (count 2) returns true.
                return ( (MouseEvent)anEvent).getClickCount() >= clickCountToStart;
            }
            return true;
        }
        
        public boolean shouldSelectCell(EventObject anEvent) { return true; }
        public boolean startCellEditing(EventObject anEvent) { return true; }
        
        public boolean stopCellEditing() {
            // For a JTable this makes it read getCellEditorValue, store it in the model and remove
            // the panel.
            fireEditingStopped();
            return true;
        }
        
        public void cancelCellEditing() { fireEditingCanceled(); }
        
        /**
         * Goes through the outer editor, which lands back in the active delegate, so an action and
         * a focus loss end the edit the same way.
         */
        public void actionPerformed(ActionEvent e) { WavelengthPairEditor.this.stopCellEditing(); }
        public void focusGained(FocusEvent e) { }
        public void focusLost(FocusEvent e) {
            // Focus moving between the panel's own combo boxes keeps the edit going.
            if (!editorComponent.isAncestorOf(e.getOppositeComponent())) {
                // A null opposite component, as when the whole window loses focus, fails
                // isAncestorOf, so that also ends the edit.
                WavelengthPairEditor.this.stopCellEditing();
            }
        }
    } // End of WavelengthPairEditor.WavelengthPairEditorDelegate class
}
