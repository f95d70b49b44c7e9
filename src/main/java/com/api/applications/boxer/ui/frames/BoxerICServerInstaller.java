/*
 * Entry point that shows an IncellICServerInstaller window, passing it a fixed instrument name
 * string.
 */
package com.api.applications.boxer.ui.frames;

public class BoxerICServerInstaller
{
	public static void main( String args[] )
	{
		new IncellICServerInstaller( "IN Cell Analyzer 2000" ).setVisible( true );
    }
}
