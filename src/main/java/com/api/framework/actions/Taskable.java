package com.api.framework.actions;

import com.api.framework.preferences.PreferenceReferenceObject;

/**
 * Root base class for all objects that are treated as tasks. This means that it must be
 * able to implement two methods (execute() and cancel()).
 *
 * This Abstract class is also cloneable.
 *
 */
public abstract class Taskable implements PreferenceReferenceObject, Cloneable
{
	/**
	 * The string name of this Taskable object.
	 */
	private String m_Name;
	
	/**
	 * The string reference name of this object.
	 */
	private String m_ReferenceName;

	/**
	 * Specifies whether the source will be the output from a predecessor or it will be 
	 * specified by the task
	 */
	private boolean m_UsePredecessorForSource;

	/**
	 * The default constructor
	 */
	public Taskable()
	{
		// Only the flag is set here; name and reference name start as null until the setters or a
		// copy fill them in.
		m_UsePredecessorForSource = false;
	}

	/**
	 * Convenience constructor which allows the developer the option of setting the
	 * name at the time of object creation.
	 * 
	 * @param name
	 */
	public Taskable(final String name)
	{
		// The name may be null, and toString() then returns null as well.
		m_Name = name;
		m_UsePredecessorForSource = false;
	}

	/**
	 * The copy constructor.
	 *
	 * @param taskable
	 */
	public Taskable(final Taskable taskable)
	{
		// The copy goes through the setters, so a subclass that overrides them is called during
		// construction, before its own fields are set up.
		this.setName(taskable.getName());
		this.setReferenceName(taskable.getReferenceName());
		this.setUsingPredecessorForSource(taskable.isUsingPredecessorForSource());
	}
	
	/**
	 * This static method is an equivalent alternative to the copy constructor method
	 * of copying the state of the first <code>Taskable</code> object to the second
	 * <code>Taskable</code>. This method comes into play when we want to copy the
	 * values in one Taskable, including name, reference name, etc. to another object
	 * which may not (or cannot for some reason) utilize the copy constructor.
	 * 
	 * @param taskableSource
	 * @param taskableDestination
	 */
	public static void copy(final Taskable taskableSource, final Taskable taskableDestination)
	{
		// Only the three Taskable fields are moved; fields a subclass adds are left unchanged in
		// the destination, so the subclass has to copy them itself.
		taskableDestination.setName(taskableSource.getName());
		taskableDestination.setReferenceName(taskableSource.getReferenceName());
		taskableDestination.setUsingPredecessorForSource(taskableSource.isUsingPredecessorForSource());		
	}
	
	/**
	 * The clone method for this abstract class. This is currently a higher order clone call to
	 * <code>Object.clone()</code>.
	 * 
	 * @see Cloneable 
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone() makes a shallow copy: the clone shares the same String instances, and any
		// mutable fields a subclass holds are shared unless it overrides clone().
		return super.clone();
	}

	/**
	 * Returns the name for this Taskable Object.
	 */
	public String getName()
	{
		return m_Name;
	}

	/**
	 * Returns the taskable as a string, which is its name.
	 */
	public String toString()
	{
		// This returns null when no name has been set, so callers that concatenate or display it
		// get the text "null" or a null reference.
		return m_Name;
	}

	/**
	 * Sets the string name for this object.
	 * 
	 * @param name
	 */
	public void setName(final String name)
	{
		m_Name = name;
	}

	/**
	 * Returns the reference name of this object.
	 */
	public String getReferenceName()
	{
		return m_ReferenceName;
	}

	/**
	 * Sets the string reference name for this object.
	 * 
	 * @param referenceName
	 */
	public void setReferenceName(final String referenceName)
	{
		m_ReferenceName = referenceName;
	}

	/**
	 * This defaults to false in the default and name-only constructors; only
	 * setUsingPredecessorForSource and the copy paths change it.
	 */
	public void setUsingPredecessorForSource(boolean use)
	{
		m_UsePredecessorForSource = use;
	}

	public boolean isUsingPredecessorForSource()
	{
		return m_UsePredecessorForSource;
	}

	/**
	 * Each object extending Taskable must define a method for evaluating the integrity,
	 * validity, and completeness of all its attributes. <code>hasValidAttributes()</code>
	 * returns true if the object is prepared for execute() to be called.
	 * 
	 * @return true if the object's attributes are properly set and ready execution.
	 */
	public abstract boolean hasValidAttributes();

	/**
	 * This is the main method in <code>Taskable</code>, which performs the task's
	 * processing.
	 * 
	 * @return true if <code>execute() </code> returns upon the completion of processing
	 * sequence, false if an unknown error occurs.
	 */
	public abstract boolean execute();

	/**
	 * Used to terminate processing without returning a result.
	 * 
	 * @return true if successful in termination of processing, false if otherwise.
	 */
	public abstract boolean cancel();
}
