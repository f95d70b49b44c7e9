/*
 * Callback that receives a WizardEvent; the event's ID tells which wizard action occurred.
 */
package com.api.ui.panels;

public interface WizardListener
{
	public void wizardChanged(WizardEvent e);
}
