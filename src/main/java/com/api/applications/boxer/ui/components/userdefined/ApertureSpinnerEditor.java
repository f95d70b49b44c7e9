package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.MicroscopyCardPanel;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICFilterWheel;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;


/**
 * Table cell editor that hosts an ApertureSpinner and writes each change back to the model's
 * selected row.
 */
public class ApertureSpinnerEditor extends AbstractCellEditor implements TableCellEditor
{
    private IApertureSpinnerTableSupport m_Model;

    private ApertureSpinner spinner;

    private boolean m_AllowLock = true;

	/**
	 *
	 * @param model
	 * @param currentValue
	 * @param min
	 * @param max
	 * @param step
	 * @param value_format
	 * @param allowLock  If this is true, the cell cannot be edited while the model's UI is locked.
	 */
    public ApertureSpinnerEditor( final IApertureSpinnerTableSupport model, final double currentValue,
            									final double min, final double max, final double step,
            									final NumberFormatter value_format, boolean allowLock ) {
        super();

        m_Model = model;
        m_AllowLock = allowLock;

        _init(currentValue, min, max, step, value_format);

    }

    private final void _init(final double currentValue,
								final double min, final double max, final double step,
								final NumberFormatter value_format) {
    	// -------------------------------------------------------------------------
    	// Constraint: for the spinner model, max must > min. When max <= min, max is
    	// set to min + 0.1. The maximum is also widened to hold the current value.
    	// -------------------------------------------------------------------------
    	final double minVal = min;
    	// Example: min 1.0, max 0.5 and current 2.0 give a max of 2.0, because the model rejects a
    	// current value above its maximum.
    	final double maxVal = Math.max((max <= min) ? min + 0.1 : max, currentValue);

  		spinner = new ApertureSpinner();

		final BoxerSpinnerNumberModel spinnerModel =
				new BoxerSpinnerNumberModel(currentValue, minVal, maxVal, step);
		spinner.setModel(spinnerModel);
		spinner.setNumberFormatter(new DefaultFormatterFactory(value_format, value_format, value_format));
		// --
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Without a selected row (-1), the change is not written back.
				int r = m_Model.getSelectedRow();

				if (r != -1) {
					final Object obj = ((JSpinner) e.getSource()).getValue();

					// The value is stored rounded to two decimals, matching what setValue shows.
					m_Model.setAperture(r,
						BoxerUtil.round(MicroscopyCardPanel.Dbl(obj), 2) );
				}
			}
		});


		((BoxerSpinnerNumberEditor) spinner.getEditor()).getTextField().addFocusListener(
				new FocusListener() {
					public void focusGained(FocusEvent e) { }
					public void focusLost(final FocusEvent e) {
						// Stop editing only when focus is lost by something other than focus traversal.
						if (!e.getCause().equals(FocusEvent.Cause.TRAVERSAL)
								&& !e.getCause().equals(
										FocusEvent.Cause.TRAVERSAL_UP)
								&& !e.getCause().equals(
										FocusEvent.Cause.TRAVERSAL_DOWN)
								&& !e.getCause().equals(
										FocusEvent.Cause.TRAVERSAL_FORWARD)
								&& !e.getCause().equals(
										FocusEvent.Cause.TRAVERSAL_BACKWARD)) {

							ApertureSpinnerEditor.this.stopCellEditing();
							// --
							Debug.info(this, "JFormattedTextField.focusLost() - stopCellEditing" );
						}
					}
				}
			);

    }

    public Component getTableCellEditorComponent( final JTable table, final Object value,
												  final boolean isSelected, final int row, final int column ) {

    	// Select the edited cell so the model's selected row follows it.
        try { table.changeSelection(row, column, false, false); Thread.sleep(10); }  catch(InterruptedException e) { e.printStackTrace(); }

        // -----------------------------------------------------------------------------------
        // Set some of this spinner's properties, specific to the table client we are running.
        // All updates made here are external to the value set for this spinner's model.
        // -----------------------------------------------------------------------------------
    	final int wl = ICFilterWheel.getFilterWavelength_nm(m_Model.getExFilterName(row), true);

    	// The wavelength must be set before setValue so that snapping to rows uses the row's
    	// filter.
    	spinner.setWavelength(wl);

    	final Boolean b = m_Model.isOpenAperture(row);

    	spinner.setOpenAperture(b.booleanValue());

    	// Without a value, fall back to the aperture of the maximum row count.
    	double dvalue = (value == null) ? spinner.getAiryDisk( spinner.getMaxRows() )
    								    : MicroscopyCardPanel.Dbl(value).doubleValue();

    	spinner.setValue( dvalue );

        return this.spinner;
    }

    public boolean isCellEditable(final EventObject anEvent) {
    	boolean res = false;
    	// --
		if ( BoxerAppWindow.getSharedInstance().getCurrentProtocolType() == 1 ) {
			res = false;
	  	} else {
	  	    res = (m_AllowLock && m_Model.isUILocked()) ? false : true;
	  	}
    	// --
        return res;
    }

    public Object getCellEditorValue() {
        return  this.spinner.getValue();
    }

	/**
	 * Commits the text typed in the spinner's editor before ending the edit.
	 */
	public boolean stopCellEditing() {
	        ((BoxerSpinnerNumberEditor) spinner.getEditor()).commitValue(
	        		((BoxerSpinnerNumberEditor) spinner.getEditor()).getTextField().getText().trim() );
	        return super.stopCellEditing();
	}


	public void setNA(double na) {
		spinner.setNA(na);
	}
	public void setOpenAperture(boolean b ) {
		spinner.setOpenAperture(b);
	}
	public void setWavelength(int wl) {
		spinner.setWavelength(wl);
	}
	public void setPixelSize(double pxsize) {
		spinner.setPixelSize(pxsize);
	}
	public void setMinRows(int minr) {
		spinner.setMinRows(minr);
	}
	public void setMaxRows(int maxr) {
		spinner.setMaxRows(maxr);
	}
	public void setRowsValue(int rows) {
		spinner.setRowsValue(rows);
	}


}
