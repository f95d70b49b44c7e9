/*
 * Turns a TaskAction into a child PreferenceNode of a task node and back again. addAction writes
 * the action's name, class name and predecessor-output flag, plus its properties as one string
 * when an instance can be made. parseIndexedNode reads those attributes from a string map to build
 * a new TaskAction, so reading works only while both sides use the attribute names below.
 */
package com.api.framework.actions;

import com.api.framework.preferences.BasePreferences;
import com.api.framework.preferences.PreferenceNode;
import com.api.framework.util.Debug;
import com.api.framework.util.PropertyUtil;

import java.util.HashMap;
import java.util.Properties;

public class ActionPreferences extends BasePreferences
{
	// Preference node names
	//
	public static final String ATTR_NAME							= "name";
	public static final String ATTR_CLASS							= "class";
	public static final String ATTR_PROPERTIES						= "properties";
	public static final String ATTR_USE_PREDESSORS_OUTPUT			= "use_predecessors_output";
	public static final String SUBNODE_NAME							= "action";

    // Constructor
    //
	public ActionPreferences()
    {
    }
    
	public String addAction(PreferenceNode parentNode, TaskAction taskAction)
	{
		String index = null;
		PreferenceNode prefAction = new PreferenceNode();
		
		prefAction.addAttribute(ATTR_NAME, taskAction.getName());
		prefAction.addAttribute(ATTR_CLASS, taskAction.getActionClassName());
		// Stored as a boolean attribute; parseIndexedNode turns it back into a flag by comparing
		// the stored text with "true", ignoring case.
		prefAction.addBooleanAttribute(ATTR_USE_PREDESSORS_OUTPUT, taskAction.isUsingPredecessorForSource());
		
		// getInstance creates and initializes the Actionable if none exists yet, so saving can
		// load and construct the action class; the properties saved come from that live instance.
		Actionable actionable = taskAction.getInstance();
		
		if (actionable != null)
		{
			Properties actionProperties = actionable.getProperties();
			
			if (actionProperties != null)
			{
				// parseIndexedNode reads it back under the same attribute name.
				prefAction.addAttribute(ATTR_PROPERTIES, PropertyUtil.getPropertiesAsString(actionProperties));
			}
		}
		else
		{
			// With no instance, no properties attribute is written, but the node is still added
			// with name and class so the action can be rebuilt later.
			Debug.warn(this, "addAction() - Error in creating instance of Actionable object.");
		}
		
		// Add to the parent node
		//
		index = createIndexedNodeName(parentNode, ActionPreferences.SUBNODE_NAME);
		// The same indexed name is both the node's own name and its key in the parent.
		prefAction.setName(index);
		parentNode.addChild(prefAction, index);
		
		return index;
	}
	
	protected Object parseIndexedNode(HashMap<String, String> map, String index)
	{
		final String name = map.get(ActionPreferences.ATTR_NAME);
		final String className = map.get(ActionPreferences.ATTR_CLASS);
		final String propertiesStr = map.get(ActionPreferences.ATTR_PROPERTIES);
		final String usePredecessorOuput = map.get(ActionPreferences.ATTR_USE_PREDESSORS_OUTPUT);
			
		// Create a taskable action
		//
		TaskAction taskAction = new TaskAction(className, name);
		
		taskAction.setProperties(PropertyUtil.createPropertiesFromString(propertiesStr));
		
		if (usePredecessorOuput != null)
		{
			// Any other text, and a missing attribute below, gives false.
			if (usePredecessorOuput.compareToIgnoreCase("true") == 0)
				taskAction.setUsingPredecessorForSource(true);
			else
				taskAction.setUsingPredecessorForSource(false);
		}
		else
		{
			taskAction.setUsingPredecessorForSource(false);
		}
		
		return taskAction;
	}
}
