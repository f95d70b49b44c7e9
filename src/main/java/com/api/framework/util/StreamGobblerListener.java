/*
 * Callback that StreamGobbler invokes on its reading thread for each line it reads.
 */
package com.api.framework.util;

/////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// StreamGobblerListener
//

public interface StreamGobblerListener {
    public void StatusChanged(StreamGobblerEvent event);
}
