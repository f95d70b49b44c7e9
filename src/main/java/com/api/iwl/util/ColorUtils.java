/*
 * Converts between java.awt.Color values and text. colorToName searches the public fields of Color
 * for a matching RGB value. nameToColor parses a hex string or looks up a Color field by name, and
 * falls back to white.
 */
package com.api.iwl.util;

import com.api.framework.util.Debug;

import java.awt.Color;
import java.lang.reflect.Field;

public class ColorUtils
{

	public static String colorToName(Color color)
	{
		Field[] colorFields = Color.class.getFields();
		try {
			// Alpha is ignored, and the first field with equal red, green and blue wins; any
			// exception, including one from a null color, ends the search with "Not found".
			for (Field field : colorFields) {
				Color c = (Color)field.get(null);
				if (c.getRed() == color.getRed() &&
					c.getGreen() == color.getGreen() &&
					c.getBlue() == color.getBlue()) {
					return field.getName();
			    }
			}
		} catch (Exception e) {
		}
		return "Not found";
	}

	public static Color nameToColor(String name)
	{
		try {
			// Hex pairs are read as red, green, blue, so "#FF8000" gives 255, 128, 0; a string
			// that is too short or not hex throws and ends up as white.
			if(name.startsWith("#")) {
				return new Color(
					Integer.valueOf(name.substring(1, 3),16).intValue(),
					Integer.valueOf(name.substring(3, 5), 16).intValue(),
					Integer.valueOf(name.substring(5, 7), 16).intValue());
			}
			if(name.startsWith("0x")) {
				return new Color(
					Integer.valueOf(name.substring(2, 4),16).intValue(),
					Integer.valueOf(name.substring(4, 6), 16).intValue(),
					Integer.valueOf(name.substring(6, 8), 16).intValue());
			}

			// The name is tried as given, then in upper case, then in lower case, so "Red", "RED"
			// and "red" all resolve.
			Field field = getColorField(name);
			if (field == null) {
				field = getColorField(name.toUpperCase());
			}

			if (field == null) {
				field = getColorField(name.toLowerCase());
			}

			if (field != null) {
			   Object colorObj =  field.get(null);
			   if (colorObj instanceof Color) {
			   		Color color = (Color) colorObj;
				    // A new opaque Color is built from the field's RGB instead of returning the
				    // shared constant.
				    return new Color(color.getRed(), color.getGreen(), color.getBlue());
			   }
			}
		}
		catch (Exception e) {
			// Handled below
		}

		Debug.warn("Can't find color: " + name + "; Using WHITE");
		return Color.white;
	}

	// Returns the public Color field with the given name, or null if there is none
	private static Field getColorField(String fieldName)
	{
		try {
			return Color.class.getField(fieldName);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
