/*
 * Carries a wizard notification: a source object and one of the WIZARD_EVENT_ codes, both fixed at
 * construction.
 */
package com.api.ui.panels;

public class WizardEvent
{
	public static final int WIZARD_EVENT_BACK=0;
	public static final int WIZARD_EVENT_NEXT=1;
	public static final int WIZARD_EVENT_FINISH=2;
	public static final int WIZARD_EVENT_CANCEL=3;
	public static final int WIZARD_EVENT_STATE_CHANGE=4;
	public static final int WIZARD_EVENT_PAGE_LOADED=5;

	private int m_EventID;
	private Object m_SourceObject;

	public WizardEvent(Object source, int ID)
	{
		m_SourceObject=source;
		m_EventID=ID;
	}

  public Object getSource()
	{
		return m_SourceObject;
	}  

	public int getID()
	{
		return m_EventID;
	}
}
