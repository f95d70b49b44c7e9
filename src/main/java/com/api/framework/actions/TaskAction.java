package com.api.framework.actions;

import com.api.framework.util.Debug;
import com.api.framework.util.ObjectsArgThread;

import java.util.Properties;

/**
 * Class defines an action.
 *
 */
public class TaskAction extends Taskable implements Cloneable
{
	/**
	 * The action class is resolved through m_ClassLoader, so plugin classes load from their own
	 * loader. The Actionable is created lazily by getInstance.
	 */
	private Class<?>			m_ActionClass;
	private String 			m_ActionClassName;
	private Actionable		m_Actionable;
	private Properties		m_Properties;
	private boolean			m_IsPluginAction;
	
	private ClassLoader		m_ClassLoader;

	/** Constructor
	 * 
	 * @param actionClass		Class used by action.
	 * @param actionName		Name of action.
	 * 
	 */
	public TaskAction(Class<?> actionClass, String actionName)
	{
		super(actionName);
		
		m_ActionClass = actionClass;
		// Throws NullPointerException when actionClass is null.
		m_ActionClassName = actionClass.getCanonicalName();
		m_ClassLoader = m_ActionClass.getClassLoader();
	}
	
	/** Constructor
	 * 
	 * @param actionClassName	Name of Class used by action.
	 * @param actionName		Name of action.
	 * @param loader			Class loader used to load the action class.
	 * 
	 */
	public TaskAction(String actionClassName, String actionName, ClassLoader loader)
	{
		super(actionName);
		
		try
		{
			// Ensure the caller's class loader is used...
			// ... or the Class Loading may not proceed properly in some cases.
			//
			m_ActionClassName = actionClassName;
			m_ClassLoader = loader;
			// The class is initialized on load. On failure, m_ActionClass stays null and
			// createInstance will warn.
			m_ActionClass = Class.forName(actionClassName, true, m_ClassLoader);
		}
		catch(Exception e)
		{
			Debug.warn(this, "TaskAction(String, String, ClassLoader) - Exception creating class from name. Class:" + actionClassName);
		}
	}	
	
	/** Constructor
	 * 
	 * @param actionClassName	Name of Class used by action.
	 * @param actionName		Name of action.
	 *
	 */
	public TaskAction(String actionClassName, String actionName)
	{
		super(actionName);
		
		try
		{
			m_ClassLoader = ClassLoader.getSystemClassLoader();
			
			// Check if the action has been registered already
			//
			TaskAction taskAction = ActionManager.getSharedInstance().findTaskActionByClassName(actionClassName);
			
			if(taskAction != null)	
			{
				m_ClassLoader = taskAction.getClassLoader();
			}
			
			m_ActionClassName = actionClassName;
			m_ActionClass = Class.forName(actionClassName, true, m_ClassLoader);
		}
		catch(Exception e)
		{
			Debug.warn(this, "TaskAction(String, String) - Exception creating class from name. Class:" + actionClassName);
		}
	}
	
	/** Constructor
	 * 
	 * @param TaskAction object to clone.
	 */
	public TaskAction(TaskAction taskAction)
	{
		// Bypasses the Taskable(String) constructor. Taskable.copy fills in the base fields.
		copy(taskAction, this);
	}

	/** Make a copy of the TaskAction.
	 * 
	 * @param src	Source TaskAction to copy.
	 * @param dst	Destination TaskAction to copy to.
	 */
	public static void copy(TaskAction src, TaskAction dst)
	{
		Taskable.copy(src, dst);
		
		dst.setActionClass(src.getActionClass());
		dst.setActionClassName(src.getActionClassName());
		// When src has an instance, this copies that instance's live properties rather than the
		// stored ones.
		dst.setProperties(src.getProperties());
		dst.setPluginAction(src.isPluginAction());
		dst.m_ClassLoader = src.getClassLoader();
		// A copy never shares the Actionable, so each clone creates and initializes its own.
		dst.m_Actionable = null;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public final Object clone()
	{
		return new TaskAction(this);
	}
	
	/** Gets the proper class loader for this action.
	 * 
	 * @return	The class loader for this action. If an action is a plugin, this is the class loader
	 * to use for plugin resources, otherwise this will be the caller's class loader.
	 */
	public ClassLoader getClassLoader()
	{
		return m_ClassLoader;
	}
	
	/** Gets the class used by the action.
	 */
	public Class<?> getActionClass()
	{
		return m_ActionClass;
	}
	
	/** Sets the class used by the action. 
	 */
	public void setActionClass(Class<?> actionClass)
	{
		m_ActionClass = actionClass;
	}

	/** Gets the class name used by the action.
	 */
	public String getActionClassName()
	{
		return m_ActionClassName;
	}

	/** Sets the class name used by the action.
	 */
	public void setActionClassName(String className)
	{
		m_ActionClassName = className;
	}
	
	/**
	 * The first call creates and initializes the instance. If creation failed, null is returned
	 * and the next call retries.
	 */
	public Actionable getInstance()
	{
		if(m_Actionable == null)
		{
			createInstance();
			intializeInstance();
		}
		
		return m_Actionable;
	}
	
	public void intializeInstance()
	{
		// Call initialize
		//
		if(m_Actionable != null)
		{
			m_Actionable.initialize();
		}				
	}

	public Actionable getActionObject()
	{
		return m_Actionable;
	}
	
	public String toString()
	{
		return getName();
	}

	/** Set properties of an action.
	 */
	public void setProperties(Properties properties)
	{
		m_Properties = properties;
	}
	
	/** Gets properties of an action.
	 */
	public Properties getProperties()
	{
		// An existing instance's properties take precedence over the stored m_Properties.
		Properties properties = m_Properties;
		
		if(m_Actionable != null)
		{
			properties = m_Actionable.getProperties();
		}
		
		return properties;
	}
	
	/** Creates the Actionable object and sets its properties.
	 */
	protected Actionable createInstance()
	{
		if(m_ActionClass != null)
		{
			String className = m_ActionClass.getName();
			
			try
			{
				// newInstance needs a public no-arg constructor. A ClassCastException is caught
				// when the class is not an Actionable.
				m_Actionable = (Actionable) Class.forName(className, true, m_ClassLoader).newInstance();	
				
				// Set properties
				//
				m_Actionable.setProperties(m_Properties);
			}
			catch(Exception k)
			{
				m_Actionable = null;

				Debug.warn(this, "createInstance() - Exception creating Action object:" + className, k);
			}
		}
		else
		{
			m_Actionable = null;
			Debug.warn(this, "createInstance() - Attempting to create an instance with a null class");
		}
		
		return m_Actionable;		
	}

	/** Creates the Actionable object and sets its properties.
	 */
	protected Actionable createInstance(Properties properties)
	{
		if(m_ActionClass != null)
		{
			String className = m_ActionClass.getName();
			
			try
			{
				m_Actionable = (Actionable) Class.forName(className, true, m_ClassLoader).newInstance();	
				
				// Set properties
				//
				m_Properties = properties;
				m_Actionable.setProperties(properties);
			}
			catch(Exception k)
			{
				m_Actionable = null;

				Debug.warn(this, "createInstance(Properties) - Exception creating Action object:" + className, k);
			}
		}
		else
		{
			m_Actionable = null;
			Debug.warn(this, "createInstance(Properties) - Attempting to create an instance with a null class");
		}
		
		return m_Actionable;		
	}

	/** Checks if action has all the user required parameters/attributes set.
	 * 
	 * @return	True if all required attributes are set. False if they aren't.
	 */
	public boolean hasValidAttributes()
	{
		boolean validAttributes = false;
		
		// Returns false until getInstance has created the Actionable.
		if(m_Actionable != null)
		{
			validAttributes = m_Actionable.hasValidAttributes();
		}
		
		return validAttributes;
	}
	
	/** Executes the Actionable object.
	 * 
	 */
	public boolean execute()
	{
		boolean result = false;
		
		if(m_Actionable != null)
		{
			try
			{
				// Execute thread
				final ObjectsArgThread thread = new ObjectsArgThread("TaskAction.execute", (Object[]) null)
				{
					public void run()
					{
						boolean bResult = m_Actionable.execute();
						setResult(new Boolean(bResult));
					}
				};
				
				// Be sure to keep the class loader the same or loading of classes during a plugin run
				// may cause failures.
				//
				thread.setContextClassLoader(m_Actionable.getClass().getClassLoader());				
				thread.start();
				thread.join();
				
				// Retrieve result of execution
				//
				result = ((Boolean) thread.getResult()).booleanValue();
			}
			catch(Exception e)
			{
				Debug.warn(this, "execute() - Exception executing Actionable", e);
			}			
		}

		return result;
	}
	
	/** Cancel the task. 
	 * 
	 * @return	True if task is canceled - false if the action could not be canceled.
	 *
	 */
	public boolean cancel()
	{
		boolean result = false;
		
		// Check if task has an instantiated action
		//
		if(m_Actionable != null)
		{
			result = m_Actionable.cancel();
		}
		
		return result;
	}
	
	/** Perform cleanup operations if the task has been canceled.
	 * 
	 */
	public void performCancelCleanup()
	{
		// Check if task has an instantiated action
		//
		if(m_Actionable != null)		
		{
			m_Actionable.performCancelCleanup();
		}		
	}
	
	/** Whether an action is a plugin action or not.
	 * 
	 * @return		True if action is a plugin action. False if it is not.
	 */
	public boolean isPluginAction()
	{
		return m_IsPluginAction;
	}

	/** Sets whether or not the action is a plugin action or not.
	 * 
	 * @param pluginAction	If true, action is a plugin action. If false action is a normal (non-plugin) action.
	 */
	public void setPluginAction(boolean pluginAction)
	{
		m_IsPluginAction = pluginAction;
	}

	/** Retrieves the class type of the TaskAction.
	 * Using the action's class loader, the class type of the class name
	 * is located.
	 * 
	 * @return		Class type associated with TaskAction.
	 */
	public Class<?> getActionClassType() throws ClassNotFoundException
	{
		Class<?> classType = null;
		
		// Throws when the class name is null or cannot be resolved by m_ClassLoader.
		classType = Class.forName(m_ActionClassName, true, m_ClassLoader);
		return classType;			
	}
}
