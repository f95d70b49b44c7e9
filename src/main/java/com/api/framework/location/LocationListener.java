package com.api.framework.location;

/**
 * This LocationListener interface provides a method for notifying listeners
 * when directory structures change in ILocationHandlers.
 */
public interface LocationListener
{

    /**
     * Gets fired by any updated in the directory structure pointed to by
     * handlers/locations.
     * 
     * @param event
     *            LocationFolderEvent components for the current location.
     */
    public void viewChanged( LocationFolderEvent event );

    /**
     * Gets fired when background actions are performed by a location handler.
     * Such actions may be things like file deletion or annotation.
     * 
     * @param event
     *            LocationActionEvent representing the action performed.
     */
    public void actionPerformed( LocationActionEvent event );
}
