package com.api.framework.cmdprocessor;

/**
 * This interface provides the call back for implementation of a CommandProcessor
 * @see com.api.framework.cmdprocessor.CommandProcessor
 */
public interface ICommandProcessorExecutor {

    /**
     * Execute a command process action.
     * 
     * @param commandRequest A command request object.
     * 
     * @return <code>Object</code> of the action performed
     */
	Object executeCommandProcessorAction(CommandRequest commandRequest);
	
	/**
     * Execute User Interface actions associated with this executor.
     * UI tasks should be defined here and should never be called directly, but always
     * requested via requestAction.
     *
     * @param commandRequest CommandRequest
     * @param object Object
     */
    void executeCommandProcessorUIAction(CommandRequest commandRequest, Object object);

}
