package com.api.framework.actions;

import java.awt.Window;
import java.io.File;
import java.util.Properties;

/**
 * Contract for a runnable action. The expected order is initialize, then setInput, then execute,
 * and then getOutput.
 */
public interface Actionable 
{
	/** Checks if Actionable item has all the user required parameters/attributes set.
	 * 
	 * @return	True if all required attributes are set. False if it doesn't.
	 */
	public boolean hasValidAttributes();
	
	/**
	 * Returns whether this action can accept the given file, with a reason when it cannot.
	 */
	public ActionAcceptanceResult getAcceptanceResult(File file);
	
	/** Retrive the properties of an Actionable instance.
	 * 
	 * @return	Properties of the instance.
	 */
	public Properties getProperties();
	
	/** Set properties for an Actionable instance.
	 * 
	 * @param properties
	 */
	public void setProperties(Properties properties);
	
	/** Display a configuration UI for the Actionable item.
	 * 
	 * @param parent
	 */
	public void displayConfiguration(Window parent);
	
	/** Set the input of the ActionObject.
	 * 
	 * @param inputObj	The input Object to use within an action.
	 */
	public boolean setInput(Object inputObj);
	
	/** Does the action accept the specified class type.
	 * 
	 * @param acceptableClass	Acceptable class type.
	 * @return					True if the action accepts the specified input type. False if it doesn't.
	 */
	public boolean isAcceptableInput(Class<?> acceptableClass);
	
	/** Get the result of an ActionObject
	 * 
	 * @return	Depending upon the type of ActionObject, the output could be any type of Object.
	 */
	public Object getOutput();
	
	/** Results class, what type of Object is being returned as a result.
	 * 
	 * @return	Class type of result.
	 */
	public Class<?> getOutputClass();
	
	/** Whether or not the result of the ActionObject is a one or more Files or not.
	 * 
	 * @return	True - result consist of multiple files. False - results are not a collection of files.
	 */
	public boolean isResultMultiFile();
	
	/** Checks if action supports multiple file input.
	 * 
	 * @return	True if multi file input is supported - False if it is not supported.
	 */
	public boolean isMultifileInputSupported();
	
	/** Function defining the main execution path of the ActionObject.
	 * 
	 */
	public boolean execute();
	
	/** Prepare the Object for use by the BatchActionHandler.
	 * 
	 */
	public void prepareForBatchHandler();
	
	/** Cancel the Object
	 * 
	 * @return
	 */
	public boolean cancel();
	
	/** Perform cleanup operations when an operation is canceled.
	 * A canceled action may leave its data in an inconsistent state.
	 * The cleanup operations are used to resolve any data issues, and
	 * the actions are called AFTER the Cancel() call returns.
	 *
	 */
	public void performCancelCleanup();
	
	/** Retrieves the percentage complete
	 * 
	 * @return
	 */
	public int getPercentComplete();
	
	/** Function called to initialize an Object, this function must be called before execute() is called.
	 * 
	 */
	public void initialize();
	
	/** Adds a TaskActionListener.
	 * 
	 * @param taskActionListener	Listener to be added.
	 */
	public void addTaskActionListener(TaskActionListener taskActionListener);
	
	/** Removes a TaskActionListener.
	 * 
	 * @param taskActionListener	Listener to be removed.
	 */
	public void removeTaskActionListener(TaskActionListener taskActionListener);
	
	/** Name of the Actionable Object - used for informative purposes.
	 * 
	 * @return
	 */
	public String getName();
	
	/** Indicates if the request is being performed asynchronously.
	 * Asynchronous actions are executed and the invoking thread in
	 * the ActionMangager remains blocked until the action completes.
	 * 
	 * @return	True - invoked execute() completes and asyncResultHandler() will be called.
	 *          False - execute() will be executed until the action COMPLETES.
	 **/
	public boolean isAsyncAction();
	
	/** Callback invoked when an action has been performed.
	 * This should be called by the aysnc action's handler thread.
	 * 
	 */
	public void asyncResultHandler();
}
