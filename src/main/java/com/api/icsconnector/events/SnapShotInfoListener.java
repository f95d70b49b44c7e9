/*
 * Callback interface; implementers receive snapshot-info events through one handler.
 */
package com.api.icsconnector.events;

public interface SnapShotInfoListener
{
	
	public void snapShotEventHandler(SnapShotInfoEvent event);

}
