/*
 * Starts an IncellICServerInstaller window for one fixed product name.
 */
package com.api.applications.boxer.ui.frames;

public class Mark2ICServerInstaller {

   public static void main( String[] args) {
      new IncellICServerInstaller("IN Cell Analyzer 2200").setVisible( true);
   }
}
