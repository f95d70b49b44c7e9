package com.api.applications.boxer.ui.analysis;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Table cell editor for whole numbers within a range; an invalid entry asks the user to edit on or
 * revert. The integer form of {@link NumberEditor}.
 */
public class IntegerEditor extends DefaultCellEditor {    
    private JFormattedTextField ftf;
    private NumberFormat integerFormat;
    private Integer minimum;
    private Integer maximum;
    
    private boolean DEBUG = false;

    public IntegerEditor(int min, int max) {
        super(new JFormattedTextField());
        ftf = (JFormattedTextField)getComponent();
        //Set up the editor for the integer cells.
        minimum = Integer.valueOf(min);
        maximum = Integer.valueOf(max);
        integerFormat = NumberFormat.getIntegerInstance();
        // Grouping is off so values show and parse without thousands separators.
        integerFormat.setGroupingUsed(false);
        NumberFormatter integerFormatter = new NumberFormatter(integerFormat);
        integerFormatter.setFormat(integerFormat);
        integerFormatter.setValueClass(Integer.class);
        integerFormatter.setMinimum(minimum);
        integerFormatter.setMaximum(maximum);
        ftf.setFormatterFactory(new DefaultFormatterFactory(integerFormatter));

        ftf.setValue(minimum);
        ftf.setHorizontalAlignment(JTextField.LEADING);
        // PERSIST keeps invalid text on focus loss, so the check happens in stopCellEditing and
        // not by silently reverting.
        ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);

        //React when the user presses Enter while the editor is active.  (Tab is handled as specified by JFormattedTextField's focusLostBehavior property.)
        ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),"check");
        ftf.getActionMap().put("check", new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
            if (!ftf.isEditValid()) { //The text is invalid.
                if (userSaysRevert()) { //reverted
                    ftf.postActionEvent(); //inform the editor
                }
            }
            else {
                try {              //The text is valid,
                    ftf.commitEdit();     //so use it.
                    ftf.postActionEvent(); //stop editing
                } catch (java.text.ParseException exc) { }
            }
            }
        });
    }

    //Override to invoke setValue on the formatted text field.
    public Component getTableCellEditorComponent(JTable table,
        Object value,
        boolean isSelected, int row,
        int column) {
        JFormattedTextField ftf =
            (JFormattedTextField)super.getTableCellEditorComponent(
                table, value, isSelected, row, column);
        ftf.setValue(value);
        return ftf;
    }

    //Override to return any Number as an Integer.
    public Object getCellEditorValue() {
        Object o = ((JFormattedTextField)getComponent()).getValue();
        if(o == null){
            return null;
        }
        
        if (o instanceof Integer) {
            return o;
        }
        if (o instanceof Number) {
            return Integer.valueOf(((Number)o).intValue());
        } else {
            if (DEBUG) {
                System.out.println("getCellEditorValue: o isn't a Number");
            }
            try {
                // Non-Number values are parsed with the same grouping-free format, giving null if
                // they cannot be parsed.
                return Integer.valueOf(((Number)integerFormat.parseObject(o.toString())).intValue());
            } catch (ParseException exc) {
                System.err.println("getCellEditorValue: can't parse o: " + o);
                return null;
            }
        }
    }

    //Override to check whether the edit is valid,
    //setting the value if it is and complaining if
    //it isn't.  If it's OK for the editor to go
    //away, we need to invoke the superclass's version
    //of this method so that everything gets cleaned up.
    public boolean stopCellEditing() {
        JFormattedTextField ftf = (JFormattedTextField)getComponent();
        if (ftf.isEditValid()) {
            try {
                ftf.commitEdit();
            } catch (java.text.ParseException exc) { }
        } else { //text is invalid
            if (!userSaysRevert()) { //user wants to edit
                // Returning false keeps the editor open, so the table does not take the invalid
                // text.
                return false; //don't let the editor go away
            }
        }
        return super.stopCellEditing();
    }

    /**
     * Lets the user know that the text they entered is
     * bad. Returns true if the user elects to revert to
     * the last good value.  Otherwise, returns false,
     * indicating that the user wants to continue editing.
     */
    protected boolean userSaysRevert() {
        Toolkit.getDefaultToolkit().beep();
        ftf.selectAll();
        Object[] options = {"Edit","Revert"};
        int answer = JOptionPane.showOptionDialog(
            SwingUtilities.getWindowAncestor(ftf),
            "The value must be a whole number.\n"
            + "You can either continue editing "
            + "or revert to the last valid value.",
            "Invalid Text Entered",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            options,
            options[1]);

        // Index 1 is "Revert", which is also the default button.
        if (answer == 1) { //Revert!
            // Setting the last committed value again replaces the invalid text with that value.
            ftf.setValue(ftf.getValue());
            return true;
        }
        return false;
    }
}
