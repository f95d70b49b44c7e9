package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.NameEvent;

import java.util.EventListener;

/**
 * Provides notification of name changes.
 *
 */
public interface NameListener extends EventListener {

    /**
     * Notifies listeners of a name change.
     *
     * @param e
     */
    public void nameChange(NameEvent e);

} //end NameListener
