/*
 * Holds a confocal aperture in Airy disk units but snaps every value to a whole number of sensor
 * rows. Callers set the numerical aperture, wavelength, pixel size and row bounds; setNA and
 * setWavelength recompute the Airy disk unit, and the conversions return -1 until the unit and
 * pixel size are both known. setValue and the arrow and wheel steps convert a value to rows, clamp
 * or step the rows, and convert back. The static methods do the same conversion from lens, camera
 * and filter data, so protocol rows can be converted without a spinner.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.MicroscopyCardPanel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SpinnerNumberModel;

/**
 * <p>
 * A number spinner for the aperture, expressed in Airy disk units and stepped
 * by whole sensor rows.
 * </p>
 *
 */

public class ApertureSpinner extends BoxerNumberSpinner
{

	public static final int INCREMENT = 1;
	public static final int DECREMENT = -1;

    /**
     * Each -1 marks a value as not yet set; the conversions check for it rather than producing a
     * row count.
     */
    private double numericalAperture = -1.0;

    private int    wavelength = -1;

    private double pixelSize = -1.0;

    /**
     * In nm, as 1.22·λ/NA. Both setters recompute it, so setNA and setWavelength may be called in
     * either order; it is reset to -1 while either input is not positive.
     */
    private double airyDiskUnit = -1.0;

    /**
     * Row bounds used by setValue to clamp and by the arrow steps to cap.
     */
    private int    minRows = -1, maxRows = -1;

    private boolean open = true;

   public ApertureSpinner() {
       super();

       // Attach a listener to the arrow button
       setIncrementActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
					setValue( getNextValue() );
				} catch (IllegalArgumentException e) {
					// if value is illegal, leave it the way it is instead of throwing an exception.
				}
            }
        });
       setDecrementActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
					setValue( getPreviousValue() );
				} catch (IllegalArgumentException e) {
					// if value is illegal, leave it the way it is instead of throwing an exception.
				}
            }
        });
       setMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent event) {
                try {
					// A negative rotation steps up and a positive one steps down; zero rotation
					// changes nothing.
					if (event.getWheelRotation() < 0) {
					    setValue( getNextValue() );
					}  else  if (event.getWheelRotation() > 0) {
					    setValue( getPreviousValue() );
					}
				} catch (IllegalArgumentException e) {
					// if value is illegal, leave it the way it is instead of throwing an exception.
				}
            }
        });
    }

   public void setNA( double na) {
       numericalAperture = BoxerUtil.round(na,2);

       // Example: a wavelength of 500 nm and NA 1.22 give a unit of 1.22·500/1.22 = 500 nm.
       if (wavelength > 0 && numericalAperture > 0.0)
         airyDiskUnit = 1.22*(double)wavelength/numericalAperture; // nm
       else airyDiskUnit = -1.0;
    }

   public void setWavelength(int wl) {
      this.wavelength = wl; // nm
      if (wavelength > 0 && numericalAperture > 0.0)
        airyDiskUnit = 1.22 * (double)wavelength/numericalAperture; // nm
      else airyDiskUnit = -1.0;
   }

   public void setOpenAperture(boolean b) {
     this.open=b;
   }

   public double getPixelSize() {
     return(pixelSize);
   }

   public void setPixelSize(double pxsize) {
      // Pixel size is in µm; the conversions multiply it by 1000 to get nm, matching the
      // wavelength.
      this.pixelSize = BoxerUtil.round(pxsize,5);  // requires um units
   }

   public int getRowsValue() {
      return(getRowsValue(MicroscopyCardPanel.Dbl(getValue()).doubleValue()));
   }

   public int getRowsValue(double air_diskVal) {
     int res=-1;

     // Example: unit 500 nm and pixel 0.1 µm (100 nm) turn 1.0 Airy disk into 1.0·500/100 = 5
     // rows.
     if (airyDiskUnit != -1.0 && pixelSize != -1.0)
        res= (int)Math.round(air_diskVal*airyDiskUnit/(pixelSize*1000.0));

     return(res);
   }

   public void setRowsValue(int rows) {

       // A row count outside the bounds falls back to 3.0 Airy disks, which setValue then snaps to
       // rows.
       if (rows >= getMinRows() && rows <= getMaxRows() ) {
          setValue( getAiryDisk(rows) );
       } else {
          setValue(3.0);
       }
   }

   public void setValue(Object val) {
        Double dval = MicroscopyCardPanel.Dbl(val);

        if (dval != null) {
             // We need to ensure we don't set an aperture that
             // belongs to a row value below minimum or above maximum.
             int r = getRowsValue(dval.doubleValue());

             // A row count of zero or less means the conversion is unavailable or gave no rows, so
             // the value is stored only rounded to 2 decimals, without snapping.
             if (r > 0) {
                  int minr = getMinRows();
                  int maxr = getMaxRows();

                  if (r < minr) r = minr;
                  else
                  if (r > maxr) r = maxr;

                  // Converting the clamped rows back puts the value on a row boundary: 1.1 with
                  // the numbers above gives 5.5, rounded to 6 rows, which is 1.2.
                  Double d = getAiryDisk(r);

                  // The model is only called when the rounded value differs from the current one.
                  if (d > 0.0 && !getValue().equals(BoxerUtil.round(d,2)))
                      super.setValue(BoxerUtil.round(d,2));
             } else  super.setValue(BoxerUtil.round(dval,2));
       }
   }

   public void setDirectValue(Double d) { super.setValue(d);  }

   public Object getNextValue() {
       Object res = null;
       // Steps one row up, capped at maxRows. While rows are unknown (-1), irows is not positive
       // and the current value is returned, so the arrow does nothing.
       int irows = Math.min(getMaxRows(),getRowsValue() + 1);

       if (irows > 0) {
          Double dval = new Double( (double)irows*(pixelSize*1000.0)/airyDiskUnit  );

          double maxv =
                  ((Double) ((SpinnerNumberModel)getModel()).getMaximum()).doubleValue();

          // If the next row's aperture is above the model maximum, the result stays null.
          if (dval.doubleValue() <= maxv) res = dval;
       } else res = (Double) getValue();

       return(res);
   }

   public Object getPreviousValue() {
       Object res = null;
       // Mirrors getNextValue: one row down, floored at minRows, and null below the model minimum.
       int irows = Math.max(getMinRows(),getRowsValue() - 1);

       if (irows > 0 ) {
         Double dval =  new Double( (double)irows*(pixelSize*1000.0)/airyDiskUnit  );

         double minv =
                ((Double) ((SpinnerNumberModel) getModel()).getMinimum()).doubleValue();

         if (dval.doubleValue() >= minv) res = dval;
       } else res = (Double) getValue();


       return(res);
   }


   public double getAiryDiskUnit() { return( airyDiskUnit );   }

   /**
    * Inverse of getRowsValue: 6 rows with the numbers above give 6·100/500 = 1.2.
    */
   public double getAiryDisk(int rows) {
       double val = -1.0;

       if (pixelSize > 0.0 && airyDiskUnit > 0.0)
          val = (double)rows * (pixelSize * 1000.0) / airyDiskUnit;

       return(val);
   }

	public int getMinRows() {
		return minRows;
	}

	public void setMinRows(int minr) {
		this.minRows = minr;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxr) {
		this.maxRows = maxr;
	}

	/**
	 * Same formula, taking the wavelength, NA and pixel size as arguments instead of the instance
	 * fields.
	 */
	public final static double getAiryDisk(int wl, double na, double pxsize,
			int rows) {
		double val = -1.0;

		if (wl > 0 && na > 0.0 && pxsize > 0.0)
			val = (double) rows * (pxsize * 1000.0) / (1.22 * (double) wl / na);

		return (val);
	}

	public final static Double
			rowsToAperture(String wlId, int lensId, int rows) {
	    // A negative lens id means the lens selected in the objective panel.
	    if (lensId < 0) {
	      lensId = BoxerAppWindow.getProtocolEditorWizardUI()
	              .getObjectiveCardPanel().getSelectedLensId();
	    }

		Double res = Double.valueOf(3.0);

		LensIdMap lensMap = ScanManager.getSharedInstance()
				.getLensIdMapList().get(lensId);

		ICScanner hardware = ICScanner.getSharedInstance();
		ICLen    hwlen     = hardware.getICLenList().getLensById(lensId);
		int wl   = ICFilterWheel.getFilterWavelength_nm(wlId,true);

		// With no lens map, or when rows equal the configured open-aperture count, the default of
		// 3.0 is returned; otherwise the rows are clamped to the lens's confocal range.
		if (lensMap != null &&
			rows != BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo()
					.getOpenApertureNumRows()) {

			if (rows < lensMap.getLineConfocalRowsMin())
				rows = lensMap.getLineConfocalRowsMin();
			else if (rows > lensMap.getLineConfocalRowsMax())
				rows = lensMap.getLineConfocalRowsMax();

			// The pixel size at the sample is the camera pixel divided by magnification, for
			// example 6.5 µm / 65 = 0.1 µm.
			res = Double.valueOf(ApertureSpinner.getAiryDisk(wl,
					hwlen.getNA(),
					(hardware.getCamera().getCCDPixelSizeX_um() / hwlen.getMagnification()),
					rows));
		}

		return (res);
	}


   /**
    * Static inverse of getAiryDisk, rounded to the nearest whole row.
    */
   public static int getRowsValue(int wl, double NA, double pixelSize,
		  												double airyDisk) {
      int res = -1;

	  if (wl > 0 && NA > 0.0 && pixelSize > 0.0)
		res = (int) Math.round(airyDisk * (1.22 * (double) wl / NA)
				/ (pixelSize * 1000.0));

      return(res);
   }


   /***************************************************************
    * Converts an aperture in Airy disk units to a number of rows for the given
    * wavelength and lens. Brightfield always gives 0 rows.
    */
   public final static int
    apertureToRows(boolean openAperture, String wavelengthId, int lensId, Double airyDisk) {

    	// Exclude Brightfield since it has no ID although there is a name for it in filters
    	// and in wavelengths.
    	if (wavelengthId != null) {
    		// yes, we need minimal verification for user defined wavelengths since these can defined
    		// by the user and they equal brightfield -- OK it's a rare case but might be reality one time.
    		final UserDefinedWavelength uwl = BoxerConfigEngine.getSharedInstance()
    				.getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthByName(wavelengthId);
    		// Brightfield, named directly or through a user-defined wavelength whose excitation
    		// filter is Brightfield, returns 0 before any lens lookup.
    		if (wavelengthId.equals("Brightfield") ||
    			(uwl != null && uwl.getExFilterName().equals("Brightfield")))
    			return 0;
    	}

        int rows = 0;

        if (lensId < 0) {
          lensId = BoxerAppWindow.getProtocolEditorWizardUI()
                  .getObjectiveCardPanel().getSelectedLensId();
        }

        // If no lens can be resolved, the result stays 0.
        if (lensId != -1) {
	        ICScanner hardware = ICScanner.getSharedInstance();
			ICLen     hwlen    = hardware.getICLenList().getLensById(lensId);
			// An open aperture ignores airyDisk and uses the configured open-aperture row count.
			if (openAperture)
				rows = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows();
			else
				rows = getRowsValue(ICFilterWheel.getFilterWavelength_nm(wavelengthId,true), hwlen.getNA(),
							(hardware.getCamera().getCCDPixelSizeX_um() / hwlen.getMagnification()),
							airyDisk.doubleValue());
        }

        return (rows);
    }

    public final static int apertureToRows(boolean openAperture, String wavelengthId, Double airyDisk) {
        // Passes -1 so the lens selected in the objective panel is used.
        return apertureToRows(openAperture, wavelengthId, -1, airyDisk);
    }
}
