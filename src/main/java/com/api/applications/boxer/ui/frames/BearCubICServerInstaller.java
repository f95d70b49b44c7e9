/*
 * Entry point that shows an IncellICServerInstaller window, passing it a fixed instrument name
 * string.
 */
package com.api.applications.boxer.ui.frames;

public class BearCubICServerInstaller
{
	public static void main( String[] args )
	{
		new IncellICServerInstaller( "Cytell Analyzer" ).setVisible( true );
	}
}
