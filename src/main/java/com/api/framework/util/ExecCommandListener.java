package com.api.framework.util;

/**
 * Used to track ExecCommand operation status.

 */
public interface ExecCommandListener
{
    /**
     * Thrown in response to ExecCommand operation status (line read).
     */
    public void StatusChanged(ExecCommandEvent e);
}
