/*
 * Receives message events; messageReceived is called once per delivered event.
 */
package com.api.framework.events;

import java.util.EventListener;

public interface MessageListener extends EventListener
{
    public void messageReceived(MessageEvent event);
}
