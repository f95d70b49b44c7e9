/*
 * Groups a named, ordered list of liquid handling events with three flags that say when the
 * operation runs: before the experiment, after it, or at the end of a row or column. The contains
 * methods scan the list by event type to answer ordering questions, such as whether a wash or
 * flush comes before the first aspirate. cloneOperation builds a deep copy by calling cloneEvent
 * on each event, so editing the copy leaves the original untouched.
 */
package com.api.applications.boxer.data;

import java.util.Vector;

public class LiquidHandlingOperation
{
	private String m_OperationName = null; 
	/**
	 * getEventList hands out this live Vector, so changes made by callers alter the operation;
	 * setEventList replaces it by reference.
	 */
	private Vector<LiquidHandlingEvent> m_EventList = null;
	
	// Sequencing Operation
	private boolean m_IsPreExperimentSelected = false;
	private boolean m_IsPostExperimentSelected = false;
	private boolean m_IsEndOfRowColSelected = false;
	
	
	public LiquidHandlingOperation(String operationName)
	{
		m_OperationName = operationName;
		m_EventList = new Vector<LiquidHandlingEvent>();
	}
	
	public String getOperationName()
	{
		return m_OperationName;
	}
	
	public void setOperationName(String name)
	{
		m_OperationName = name;
	}
	
	public Vector<LiquidHandlingEvent> getEventList()
	{
		return m_EventList;
	}
	
	public void setEventList(Vector<LiquidHandlingEvent> eventList)
	{
		m_EventList = eventList;
	}
	
	/**
	 * Empties the list in place; if setEventList has stored null, this and addEvent throw
	 * NullPointerException.
	 */
	public void refreshEventList()
	{
		m_EventList.removeAllElements();
	}
	
	public void addEvent(LiquidHandlingEvent event)
	{
		m_EventList.addElement(event);
	}
	
	public void removeEvent(LiquidHandlingEvent event)
	{
		// Vector.remove drops the first element equal to event; none of the event classes here
		// override equals, so matching is by identity.
		m_EventList.remove(event);
	}
	
	public boolean isPreExperimentSelected()
	{
		return m_IsPreExperimentSelected;
	}

	public void setPreExperimentSelected(boolean preExpSelected)
	{
		m_IsPreExperimentSelected = preExpSelected;
	}

	public boolean isPostExperimentSelected()
	{
		return m_IsPostExperimentSelected;
	}

	public void setPostExperimentSelected(boolean postExpSelected)
	{
		m_IsPostExperimentSelected = postExpSelected;
	}

	public boolean isEndOfRowColSelected()
	{
		return m_IsEndOfRowColSelected;
	}

	public void setEndOfRowColSelected(boolean endRowColSelected)
	{
		m_IsEndOfRowColSelected = endRowColSelected;
	}
	
	/**
	 * Events are cloned one by one rather than sharing the Vector, so the copy's events can change
	 * without affecting this operation.
	 */
	public LiquidHandlingOperation cloneOperation()
	{
		LiquidHandlingOperation clone = new LiquidHandlingOperation(this.m_OperationName);
		clone.m_IsPreExperimentSelected  = this.m_IsPreExperimentSelected;
		clone.m_IsPostExperimentSelected = this.m_IsPostExperimentSelected;
		clone.m_IsEndOfRowColSelected    = this.m_IsEndOfRowColSelected;
		
		Vector<LiquidHandlingEvent> eventClones = new Vector<LiquidHandlingEvent>();
		for(int orig=0; orig<this.m_EventList.size(); orig++)
		{
			LiquidHandlingEvent event = this.m_EventList.elementAt(orig);
			eventClones.addElement(event.cloneEvent());	
		}
		clone.setEventList(eventClones);
		return clone;
	}
	
	public boolean containsAspirateOrDispenseEvent()
	{
		boolean aspirateOrDispense = false;
		
		// A null or empty list returns false; dispense events count here but are ignored by the
		// ordering checks below.
		if(m_EventList != null && m_EventList.size() > 0)
		{
			for(int cntr=0; cntr<m_EventList.size(); cntr++)
			{
				LiquidHandlingEvent event = m_EventList.elementAt(cntr); 
				if(event instanceof LiquidHandlingAspirateEvent || event instanceof LiquidHandlingDispenseEvent)
				{
					aspirateOrDispense = true;
					break;
				}
			}
		}
		
		return aspirateOrDispense;
	}
	
	public boolean containsAspirateEvent()
	{
		boolean containsAspirate = false;
		
		if(m_EventList != null && m_EventList.size() > 0)
		{
			for(int cntr=0; cntr<m_EventList.size(); cntr++)
			{
				LiquidHandlingEvent event = m_EventList.elementAt(cntr); 
				if(event instanceof LiquidHandlingAspirateEvent)
				{
					containsAspirate = true;
					break;
				}
			}
		}
		
		return containsAspirate;
	}
	
	public boolean containsWashOrFlushEvent()
	{
		boolean washOrFlush = false;
		
		if(m_EventList != null && m_EventList.size() > 0)
		{
			for(int cntr=0; cntr<m_EventList.size(); cntr++)
			{
				LiquidHandlingEvent event = m_EventList.elementAt(cntr); 
				if(event instanceof LiquidHandlingWashEvent 
						|| event instanceof LiquidHandlingFlushEvent)
				{
					washOrFlush = true;
					break;
				}
			}
		}
		
		return washOrFlush;
	}
	
	/**
	 * Looks only up to the first aspirate. For example, [Wash, Aspirate] gives 0 < 1 and returns
	 * true, while [Aspirate, Wash] stops at index 0 with no wash seen and returns false. Lists
	 * without an aspirate return false without scanning.
	 */
	public boolean containsWashOrFlushBeforeAspirate()
	{
		boolean containsWashOrFlushBeforeAspirate = false;
		
		int idxFirstWashOrFlush = -1;
		int idxAspirate = -1;
		if(this.containsAspirateEvent())
		{
			for(int cntr=0; cntr<m_EventList.size(); cntr++)
			{
				LiquidHandlingEvent event = m_EventList.elementAt(cntr); 
				if((event instanceof LiquidHandlingWashEvent || event instanceof LiquidHandlingFlushEvent))
				{
					if(idxFirstWashOrFlush == -1)
						idxFirstWashOrFlush = cntr;
				}
				else if(event instanceof LiquidHandlingAspirateEvent)
				{
					idxAspirate = cntr;
					break;
				}
			}
			
			if(idxFirstWashOrFlush != -1 && idxFirstWashOrFlush < idxAspirate)
				containsWashOrFlushBeforeAspirate = true;
		}
		
		return containsWashOrFlushBeforeAspirate;
	}

	public boolean containsWashOrFlushAfterAspirate()
	{
		boolean containsWashOrFlushAfterAspirate = false;
		
		int idxFirstWashOrFlush = -1;
		int idxAspirate = -1;
		
		if(this.containsAspirateEvent())
		{
			// Scans the whole list, so both indices end as the last occurrence. For example,
			// [Aspirate, Wash, Aspirate] gives 1 > 2 and returns false, while [Wash, Aspirate,
			// Flush] gives 2 > 1 and returns true.
			for(int cntr=0; cntr<m_EventList.size(); cntr++)
			{
				LiquidHandlingEvent event = m_EventList.elementAt(cntr); 
				if((event instanceof LiquidHandlingWashEvent || event instanceof LiquidHandlingFlushEvent))
				{
					idxFirstWashOrFlush = cntr;
				}
				else if(event instanceof LiquidHandlingAspirateEvent)
				{
					idxAspirate = cntr;
				}
			}
			
			if(idxFirstWashOrFlush != -1 && idxFirstWashOrFlush > idxAspirate)
				containsWashOrFlushAfterAspirate = true;
		}
		
		return containsWashOrFlushAfterAspirate;
	}
	
	public boolean isSequencingOperationSelected()
	{
		// True if any of the three timing flags is set; disableSequencingOperation clears all
		// three.
		return (m_IsPreExperimentSelected || m_IsPostExperimentSelected 
				|| m_IsEndOfRowColSelected);
	}
	
	public void disableSequencingOperation()
	{
		m_IsPreExperimentSelected = false;
		m_IsPostExperimentSelected = false;
		m_IsEndOfRowColSelected = false;
	}
	
	/**
	 * Prints the flags, then the event names on one line separated by semicolons.
	 */
	public void showInfo()
	{
		System.out.println("m_OperationName            = " + this.m_OperationName);
		System.out.println("m_IsPreExperimentSelected  = " + this.m_IsPreExperimentSelected);
		System.out.println("m_IsPostExperimentSelected = " + this.m_IsPostExperimentSelected);
		System.out.println("m_IsEndOfRowColSelected    = " + this.m_IsEndOfRowColSelected);
		
		System.out.println("---- Event List -----");
		for(int cntr=0; cntr<this.m_EventList.size(); cntr++)
		{
			LiquidHandlingEvent event = m_EventList.elementAt(cntr); 
			System.out.print(event.getEventName() + "; ");
		}
		System.out.println("\n");
	}
}
