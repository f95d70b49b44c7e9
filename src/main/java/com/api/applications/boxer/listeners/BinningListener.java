/*
 * Single-method callback contract through which implementers receive BinningEvent notifications as
 * a standard EventListener type.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.BinningEvent;

import java.util.EventListener;

/**
 * BinningListener
 *
 */
public interface BinningListener extends EventListener {

    public void binningChange(BinningEvent binningEvent);

} //end BinningListener
