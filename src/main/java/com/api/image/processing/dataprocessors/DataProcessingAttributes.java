package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;

/**
 * Base of the parameter sets that a data processor keeps with the data it produces. A pooled data
 * block stores a clone of the attributes it was processed with, so that a later request can tell,
 * through isEqual, whether the block can be reused or must be processed again.
 */
public abstract class DataProcessingAttributes implements Cloneable
{
	/**
	 * Returns the name of the kind of processing these attributes are for; isEqual compares it
	 * before it casts the other attributes. It is the class name, one String object per class.
	 * @return the name
	 */
	public String getDataProcessorName()
	{
		return getClass().getName();
	}

	/**
	 * Resets the attributes to their unconfigured defaults.
	 */
	public abstract void clear();

	/**
	 * Returns true if the given attributes give the same processing result as these.
	 * @param attributes the attributes to compare with
	 * @return true if equal
	 */
	public abstract boolean isEqual(DataProcessingAttributes attributes);

	/**
	 * Returns true if the attributes are set well enough for the processing to take place.
	 * @return true if configured
	 */
	public abstract boolean isConfiguredForProcessing();

	/**
	 * Returns a shallow copy of these attributes, or null if the copy fails.
	 * @return the copy
	 */
	@Override
	public Object clone()
	{
		Object clone = null;
		try
		{
			// The copy is shallow, so arrays or objects held in fields are shared with the clone.
			// Changing them would also change the attributes stored with a pooled block.
			clone = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// This class is Cloneable, so Object.clone does not throw here. If it ever did, the
			// caller would get null.
			Debug.warn(this, "clone() - Exception cloning processing attributes.", e);
		}
		return clone;
	}
}
