package com.api.tools;

/**
 * Wraps work done during integration calls that might result in an invocation of a modal dialog.
 */
public interface IIntegrationHelp
{
    /**
     * Carries out the wrapped work.
     */
    public void run();
}
