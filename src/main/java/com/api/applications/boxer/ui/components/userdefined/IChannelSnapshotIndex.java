package com.api.applications.boxer.ui.components.userdefined;

/**
 *  Implemented by classes that provide a channel index.
 */
public interface IChannelSnapshotIndex {

	/**
	 * Returns the index of the channel that this component refers to.
	 */
	public int getChannelIndex();
	
}
