package com.api.framework.preferences;

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * This class has helper methods for reading preference attributes and colors.
 */
public class PreferenceUtility
{

  /**
	 * Retrieves an integer value from the hash map with a given attribute name
	 * @param key	Name of the attribute
	 * @param default_value	The original value of the attribute
	 * @return the int value of the attribute
	 */
	static public int getStringAttributeAsInt( HashMap map, String key, int default_value )
	{
		int value = default_value;
		String value_choice = ( String )map.get( key );
		if ( value_choice != null )
			value = Integer.parseInt( value_choice );

		return( value );
	}

	/**
	 * Retrieves a boolean value from the hash map with a given attribute name
	 * @param key	Name of the attribute
	 * @param default_value	The original value of the attribute
	 * @return the value of the boolean
	 */
	static public boolean getStringAttributeAsBoolean( HashMap map, String key, boolean default_value )
	{
		boolean value = default_value;
		String value_choice = ( String )map.get( key );
		if ( value_choice != null )
		{
			// Only "true" or "false" in any case count. Any other value leaves the default.
			if ( value_choice.compareToIgnoreCase( Boolean.toString( true ) ) == 0 )
				value = true;
			else if ( value_choice.compareToIgnoreCase( Boolean.toString( false ) ) == 0 )
				value = false;
		}

		return( value );
	}

	/**
	 * Retrieves a string value from the hash map with a given attribute name
	 * @param key	Name of the attribute
	 * @param default_value	The original value of the attribute
	 * @return the string value of the attribute
	 */
	static public String getStringAttributeAsString( HashMap map, String key, String default_value )
	{
		String value = default_value;
		String value_choice = ( String )map.get( key );
		if ( value_choice != null )
			value = value_choice;

		return( value );
	}

	/**
	 * Retrieve a color from the preferences string
	 * @param color_string The string representation of an RGB component trio
	 * @return The color
	 */
	static public Color parseColorFromPrefs( String color_string )
	{
		Color color = null;
		if ( color_string != null && color_string.length() > 0 )
		{
			// The defaults are never used, because a color is built only after all three tokens
			// parse.
			int r = 255, g = 0, b = 0;
			StringTokenizer st = new StringTokenizer( color_string, "," );
			// Expects exactly "r,g,b", for example "255,128,0". Any other count returns null.
			// Padded tokens such as " 128" fail parsing, and components outside 0-255 make Color
			// throw. Both cases return null.
			if ( st.countTokens() == 3 )
			{
				try
				{
					// Parse each token
					int index = 0;
					while( st.hasMoreTokens() )
					{
						String value = st.nextToken();
						switch( index )
						{
							case 0:
								r = Integer.parseInt( value );
								break;
							case 1:
								g = Integer.parseInt( value );
								break;
							case 2:
								b = Integer.parseInt( value );
								break;
						}
						index++;
					}

					// Create color
					color = new Color( r, g, b );
				}
				catch ( Exception ex )
				{
					// Do nothing
				}
			}
		}

		return( color );
	}

	/**
	 * Create a string representation of a color.
	 * @param color The color to turn into an rgb component string
	 * @return The string
	 */
	static public String createRGBStringFromColor( Color color )
	{
		String mGString = null;
		if ( color != null )
		{
			// Produces the comma form read back by parseColorFromPrefs, with alpha dropped. For
			// example orange gives "255,200,0".
			mGString = "" + color.getRed() + "," + color.getGreen() + "," + color.getBlue();
		}

		return( mGString );
	}

}
