/*
 * Holds class-wide formatters for protocol number fields. Each is built once in the static block
 * from a DecimalFormat pattern, with Double as its value class, so edited text converts to a
 * Double.
 */
package com.api.applications.boxer.ui.panels.utils;

import java.text.DecimalFormat;

import javax.swing.text.InternationalFormatter;
import javax.swing.text.NumberFormatter;

public class ProtocolFormatters {
   public static final NumberFormatter InitialFocusPostionFormatter;
   public static final NumberFormatter ExposureTimeFormatter;
   public static final NumberFormatter LaserPowerFormatter;
   public static final NumberFormatter ZOffsetFormatter;
   public static final NumberFormatter ZSliceFormatter;
   public static final NumberFormatter ZStepFormatter;
   public static final NumberFormatter ZSectionFormatter;
   public static final InternationalFormatter TimePointFormatter;
   public static InternationalFormatter TimePointHMSFormatter;

   static {
      DecimalFormat df;
      // The pattern keeps one decimal place, so 12.34 shows as "12.3"; the exposure-time pattern
      // below keeps four.
      InitialFocusPostionFormatter = new NumberFormatter(new DecimalFormat("#########0.0"));
      InitialFocusPostionFormatter.setValueClass(Double.class);
      df = new DecimalFormat("###########0.0000");
      ExposureTimeFormatter = new NumberFormatter(df);
      ExposureTimeFormatter.setValueClass(Double.class);
      DecimalFormat laserFormatter = new DecimalFormat("0%");
      // A percent pattern normally multiplies by 100. With a multiplier of 1, a stored 50.0 shows
      // as "50%" and "50%" parses back to 50.0.
      laserFormatter.setMultiplier(1);
      LaserPowerFormatter = new NumberFormatter(laserFormatter);
      LaserPowerFormatter.setValueClass(Double.class);
      df = new DecimalFormat("###0.0");
      ZOffsetFormatter = new NumberFormatter(df);
      ZOffsetFormatter.setValueClass(Double.class);
      df = new DecimalFormat("###0");
      ZSliceFormatter = new NumberFormatter(df);
      ZSliceFormatter.setValueClass(Double.class);
      df = new DecimalFormat("###0.0");
      ZStepFormatter = new NumberFormatter(df);
      ZStepFormatter.setValueClass(Double.class);
      df = new DecimalFormat("###0.0");
      ZSectionFormatter = new NumberFormatter(df);
      ZSectionFormatter.setValueClass(Double.class);
      df = new DecimalFormat("###0.00");
      TimePointFormatter = new NumberFormatter(df);
      TimePointFormatter.setValueClass(Double.class);
      // Wraps HMSFormatter so that time points are edited as h:mm:ss text. Double as the value
      // class matches what HMSFormatter formats and parses.
      TimePointHMSFormatter = new InternationalFormatter(new HMSFormatter());
      TimePointHMSFormatter.setValueClass(Double.class);
   }

}
