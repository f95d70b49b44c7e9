package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.MicroscopyCardPanel;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * <p>
 * Renders aperture table cells as an ApertureSpinner, enabled or disabled from the
 * table model's open aperture and UI lock states.
 * </p>
 *
 */
public class ApertureSpinnerRenderer extends ApertureSpinner implements TableCellRenderer {

	private IApertureSpinnerTableSupport m_Model;

	private boolean m_AllowLock = true;

	/**
	 *
	 * @param model
	 * @param value
	 * @param min
	 * @param max
	 * @param increment
	 * @param value_format
	 * @param allowLock
	 */
    public ApertureSpinnerRenderer( IApertureSpinnerTableSupport model, double value,
    					  						      double min, double max,
    											      double increment,
    											      NumberFormatter value_format,
    											      boolean allowLock) {
        super();

        m_Model = model;
        m_AllowLock = allowLock;

        _init(value, min, max, increment, value_format);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		    										boolean hasFocus, int row, int column) {

		// The enabled state comes from the row's open aperture and lock state. Open aperture rows
		// are always disabled.
		if ( !m_Model.isOpenAperture(row) ) {
			setEnabled( !m_AllowLock || !m_Model.isUILocked() );
		} else {
			// don't care if the allowLock is set to false in this case. We do what we think needs to
			// be reflected in the GUI.
			setEnabled( false );
		}

		if ( BoxerAppWindow.getSharedInstance().getCurrentProtocolType() == 1 ) {
			   setEnabled(false);
	  	}

		// Only calls setValue on a change, to avoid snapping and events on every repaint.
		if (value != null && !value.equals(getValue()))
		     setValue(MicroscopyCardPanel.Dbl(value));

		return this;
	}


    private final void _init(final double currentAirDiskUnit,
										final double min, final double max,
										final double step,
										final NumberFormatter value_format) {

    	// -------------------------------------------------------------------------
    	// Constraint: for the spinner model, max must > min. When max <= min, max is
    	// set to min + 0.1. The maximum is also widened past the current value.
    	// -------------------------------------------------------------------------
    	final double minVal = min;
    	final double maxVal = (max <= min) ? min + 0.1 : max;
    	final double currentValue = currentAirDiskUnit;

		final BoxerSpinnerNumberModel spinnerModel =
				new BoxerSpinnerNumberModel(currentValue, minVal,
											Math.max(maxVal,currentValue+Math.ulp(currentValue)), step);
		this.setModel(spinnerModel);
		this.setNumberFormatter(new DefaultFormatterFactory(value_format, value_format, value_format));
    }


    /**
     * Falls back to the excitation filter of a user defined wavelength with that name. Returns -1
     * if the name is null or no filter matches.
     */
    int _getExFilterWavelength(String exFilterName) {
        int wl = -1;

        if (exFilterName != null) {
     		final ICFilterSet       fset = ICScanner.getSharedInstance().getFilterSet();
     		      ICFilter          exFilter = null;

     		exFilter = fset.getExFilterWheel().getFilterByName(exFilterName);

			if (exFilter == null) {
				final UserDefinedWavelength uwl = BoxerConfigEngine
						.getSharedInstance().getUserDefinedWavelengthConfigInfo()
						.getUserDefinedWavelengthByName(exFilterName);

				if (uwl != null) {
					exFilter = fset.getExFilterWheel().getFilterByName( uwl.getExFilterName() );
				}

			}

     		if ( exFilter != null ) wl = (int)exFilter.getWaveLength_nm();
        }

        return wl;
    }

}
