/*
 * Callback contract, typed as a standard EventListener, through which implementers receive a
 * LockStateModifiedEvent each time a lock state modification is reported.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.LockStateModifiedEvent;

import java.util.EventListener;

/**
 * <b>LockStateModifiedListener</b>
 * 
 *
 */
public interface LockStateModifiedListener extends EventListener {

    public void lockStateModified(LockStateModifiedEvent lockStateModifiedEvent);

} //end LockStateModifiedListener
