package com.api.applications.boxer.ui.analysis;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Table cell editor for whole numbers within a range; an invalid entry asks the user to edit on or
 * revert. The integer form of {@link NumberEditor}, whose Enter key, focus and stop handling it keeps.
 */
public class IntegerEditor extends NumberEditor {    
    private NumberFormat integerFormat;

    /**
     * Only values from min to max inclusive are accepted. The field starts at min, so it holds a
     * valid value before any cell is edited.
     */
    public IntegerEditor(int min, int max) {
        super(min, max);
        JFormattedTextField ftf = (JFormattedTextField)getComponent();
        //Set up the editor for the integer cells.
        integerFormat = NumberFormat.getIntegerInstance();
        // Grouping is off so values show and parse without thousands separators.
        integerFormat.setGroupingUsed(false);
        NumberFormatter integerFormatter = new NumberFormatter(integerFormat);
        integerFormatter.setFormat(integerFormat);
        // An integer format parses to Long; setting the value class makes the formatter hand back
        // Integer values instead.
        integerFormatter.setValueClass(Integer.class);
        integerFormatter.setMinimum(Integer.valueOf(min));
        integerFormatter.setMaximum(Integer.valueOf(max));
        ftf.setFormatterFactory(new DefaultFormatterFactory(integerFormatter));
        ftf.setValue(Integer.valueOf(min));
    }

    //Override to return any Number as an Integer.
    public Object getCellEditorValue() {
        // Committed values usually arrive as Integer. Other Number types are cut to int with
        // intValue, so a Long beyond the int range wraps round.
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
            try {
                // Non-Number values are parsed with the same grouping-free format, giving null if
                // they cannot be parsed.
                return Integer.valueOf(((Number)integerFormat.parseObject(o.toString())).intValue());
            } catch (ParseException exc) {
                // The editor then yields null, as it does for an empty value.
                System.err.println("getCellEditorValue: can't parse o: " + o);
                return null;
            }
        }
    }

    /**
     * Lets the user know that the text is not a whole number. Returns true if the user elects to
     * revert to the last good value, false to continue editing.
     */
    protected boolean userSaysRevert() {
        JFormattedTextField ftf = (JFormattedTextField)getComponent();
        Toolkit.getDefaultToolkit().beep();
        ftf.selectAll();
        Object[] options = {"Edit","Revert"};
        // Closing the dialog returns -1, which keeps the user editing just as "Edit" does.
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
