/*
 * Callback the key-stroke dispatcher invokes for each matching registered stroke.
 */
package com.api.framework.events;

import javax.swing.KeyStroke;

public interface KeyStrokeListener
{
    public boolean handleKeyStroke(KeyStroke keyStroke);
}
