package com.api.applications.boxer.config;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Utility to retrieve optional limits from config file
*/
public class OptionalLimitsMap  extends HashMap<String,String>{
	
	public static final String MAX_TIME_PTS_WARN_AT_TAG      = "number_of_time_points_warn_at"; 
	public static final String SCALE_BAR_MAX_FONT_SIZE_TAG   = "scale_bar_max_font_size";
	public static final String SCALE_BAR_MAX_LENGTH_UM_TAG   = "scale_bar_max_length_um";
	public static final String SCALE_BAR_MAX_THICKNESS_TAG  = "scale_bar_max_thickness";
	/**
	 * Returns the tagged value as an integer
	 * @param tag - tag to look up
	 * @param defaultVal - value used if the tag is missing or not a number
	 * @return the tagged value or defaultVal
	 */
	public Integer getAsInteger(String tag, Integer defaultVal){
		String tagValAsStr = this.get(tag); 
		Integer intVal = defaultVal;
		if (tagValAsStr != null){
			try {
				// Text that is not an integer, such as "12.5" or " 7", is ignored, and defaultVal
				// is returned.
				intVal = Integer.parseInt(tagValAsStr);
			}
			catch (Exception excp){
			}
		}
		return intVal; 
	}
	/**
	 * Returns the tagged value as a double
	 * @param tag - tag to look up
	 * @param defaultVal - value used if the tag is missing or not a number
	 * @return the tagged value or defaultVal
	 */
	public Double getAsDouble(String tag, Double defaultVal){
		String tagValAsStr = this.get(tag); 
		Double intVal = defaultVal;
		if (tagValAsStr != null){
			try {
				// A value that does not parse as a number falls back to defaultVal. A value like
				// "1e3" parses to 1000.0.
				intVal = Double.parseDouble(tagValAsStr);
			}
			catch (Exception excp){
			}
		}
		return intVal; 
	}
	/**
	 * Test whether "num" is over tagged value and warn
	 * @param num
	 * @param tag - tagged value for How many items - ith is the number num has to excede to warn
	 * @param defaultVal
	 * @param item - specific items that will show up in the error message.
	 * @param editMode - indicates whether we should check or not (test only works when in edit mode!)
	 * @return 0 if no warning was shown or the user chose OK, otherwise the dialog result
	 */
	public int testMaxAsInteger(Integer num, String tag, Integer defaultVal, String item, boolean editMode){
		int ans = JOptionPane.OK_OPTION;
		int maxA = getAsInteger(tag, defaultVal);
		// The warning is shown when num reaches the limit, not only when it exceeds it. With a
		// limit of 100, creating 100 items already asks. Outside edit mode no dialog is ever
		// shown.
		if (num >= maxA && editMode){
	        // The hint suggests num + 1 as the new limit. Because the test uses >=, that is the
	        // smallest limit that stops this warning for num items; for 100 items it suggests 101.
	        String msg = String.format("<Html>You are creating a lot of %s. This may affect performance.<BR><BR>Are you sure you want to create %d %s?<BR><BR><I>Hint: To remove this warning, add or modify the line similar to the following in the INCell configuration file:<CENTER>&lt;optional_limits %s=\"%d\"/&gt;</CENTER>&nbsp;&nbsp;&nbsp;&nbsp;The default value is %d",
	                item, num, item, tag, num + 1, defaultVal);
	        String ttl = String.format("Large Number of %s", item);
	        ans = JOptionPane.showConfirmDialog(BoxerAppWindow.getSharedInstance(),
	                                            msg, ttl,
	                                            JOptionPane.OK_CANCEL_OPTION);

		} 
		
		// OK_OPTION is 0, so a return of 0 means either no dialog was shown or the user pressed
		// OK. Cancel or closing the dialog gives a nonzero value.
		return ans; 
	}
	/**
	 * Test if numAsDouble is over max defined in the config file and warn if so
	 * @param numAsDouble - number to test
	 * @param tag - XMl tag whos value is max allowed 
	 * @param defaultVal - value to use is "tag" is not found
	 * @param editMode - indicates whether we are in edit mode or not. In non-edit mode we don't want warning. 
	 * @param ttl - title of dialog
	 * @param msg - warning to be displayed
	 * @return - 0 - OK
	 */
	public int testMaxAsDouble(Double numAsDouble, String tag, Double defaultVal, boolean editMode, String ttl, String msg){
		int ans = 0;
		double maxA = getAsDouble(tag, defaultVal);
		// Both numbers are unboxed here, so a null argument or a null defaultVal used for a
		// missing tag throws NullPointerException.
		if (numAsDouble >= maxA && editMode){
			ans= JOptionPane.showConfirmDialog(BoxerAppWindow.getSharedInstance(),
						                        msg, ttl,
						                        JOptionPane.OK_CANCEL_OPTION);

		}
		return ans;

	}



}
