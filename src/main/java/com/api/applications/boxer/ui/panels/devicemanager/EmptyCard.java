/*
 * A device card with no content of its own: it passes the window, parent UI and name to
 * DeviceCard, and its table listener and commit both take no action.
 */
package com.api.applications.boxer.ui.panels.devicemanager;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EmptyCard extends DeviceCard implements TableModelListener
{
    private static final long serialVersionUID = 1L;

    public EmptyCard(BoxerAppWindow mainWindow, IDeviceManagerUI parentUI, String name) 
    {
        super(mainWindow, parentUI, name);
    }

    public void tableChanged(TableModelEvent event) 
    {
        ;
    }

    public void commit() 
    {
        ;
    }
}
