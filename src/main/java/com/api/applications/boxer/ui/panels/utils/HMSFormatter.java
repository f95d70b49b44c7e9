/*
 * Converts a number of seconds to and from h:mm:ss, m:ss or plain-seconds text, showing hundredths
 * only when the value has a fraction. format splits the whole seconds into hours and minutes;
 * parseObject tries the patterns from longest to shortest and sums the parts back into seconds.
 */
package com.api.applications.boxer.ui.panels.utils;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Format a double value in "hours:minutes:seconds.hundredths" format.  Hours and minutes are not printed
 * when they are zero.  If the value has no fractional part, the hundredths are not printed.
 *
 */
public class HMSFormatter extends Format {
   final Pattern hmsPattern = Pattern.compile("(\\d+):(\\d+):([\\d\\.]+)");
   final Pattern msPattern = Pattern.compile("(\\d+):([\\d\\.]+)");
   final Pattern secondsPattern = Pattern.compile("([\\d\\.]+)");

   @Override
   public StringBuffer format(Object arg0, StringBuffer arg1, FieldPosition arg2) {
      Double d = (Double)arg0;
      
      // Example: 3725.5 gives hours 1, minutes 2 and remainingSeconds 5.5, formatted as "
      // 1:02:05.50". %2d pads a one-digit hour with a space.
      int hours = d.intValue() / 3600;
      int minutes = (d.intValue() - hours * 3600) / 60;
      double seconds = d - d.intValue();
      double remainingSeconds = d - (3600 * hours) - (60 * minutes);
      
      DecimalFormat dfZero = new DecimalFormat("##");
      DecimalFormat dfZero2 = new DecimalFormat("00");
      DecimalFormat df = dfZero;
      DecimalFormat df2 = dfZero2;
      // Here seconds is only the fractional part. Any nonzero fraction switches both formats to
      // two decimals, so 90.0 prints " 1:30" and 45.0 prints "45".
      if(seconds != 0) {
         dfZero = new DecimalFormat("##.00");
         dfZero2 = new DecimalFormat("00.00");
         df = dfZero;
         df2 = dfZero2;
      }
      
      StringBuffer sb;
      if(hours > 0)
         sb = arg1.append(String.format("%2d:%02d:%s", hours, minutes, df2.format(remainingSeconds)));
      else if(minutes > 0)
         sb = arg1.append(String.format("%2d:%s", minutes, df2.format(remainingSeconds)));
      else
         sb = arg1.append(df.format(remainingSeconds));
      
      return(sb);
   }

   @Override
   public Object parseObject(String source, ParsePosition pos) {
      int hours = 0;
      int minutes = 0;
      double seconds = 0;
      String janky = null;
      Matcher m;
      
      janky = source.trim();
      try {
      // The longest pattern goes first because a shorter one would also find a match inside
      // "1:02:05". Example: "2:30" fails the first pattern and parses as 150.0.
      if((m = hmsPattern.matcher(janky)).find() && m.groupCount() == 3) {
         hours = Integer.parseInt(m.group(1));
         minutes = Integer.parseInt(m.group(2));
         seconds = Double.parseDouble(m.group(3));
         pos.setIndex(janky.length());
      }
      else if((m = msPattern.matcher(janky)).find() && m.groupCount() == 2) {
         minutes = Integer.parseInt(m.group(1));
         seconds = Double.parseDouble(m.group(2));
         pos.setIndex(janky.length());
      }
      else if((m = secondsPattern.matcher(janky)).find() && m.groupCount() == 1) {
         seconds = Double.parseDouble(m.group(1));
         pos.setIndex(janky.length());
      }
      }
      catch(NumberFormatException e) {
         // A part such as "1.2.3" fits the digits-and-dots group but fails parseDouble, giving
         // null. When no pattern matches, pos is left unchanged and 0.0 is returned.
         pos.setErrorIndex(pos.getIndex());
         return(null);
      }
      return(new Double((double)hours*3600+(double)minutes*60+seconds));
   }

}
