/*
 * A runnable test step with a display name, description text and a parameter string.
 */
package com.api.applications.boxer.ui.test;

interface IIncellTest {
   void exec();

   String toString();

   String getDescription();
   
   public void setArgs(String parameter);
}
