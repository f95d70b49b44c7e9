/*
 * Starts an IncellICServerInstaller window for one fixed product name.
 */
package com.api.applications.boxer.ui.frames;

public class LynxICServerInstaller {

   public static void main( String[] args) {
      new IncellICServerInstaller("Cytell Utility").setVisible( true);
   }
}
