package com.api.tools.measure;

/**
 * Interface defining capabilities and methods required for a standard
 * measurement tool.
 * 
 */
public interface MeasureTool
{
	/**
	 * Determines whether or not the measurement is frozen. If the measurement
	 * is frozen, it should not be modifiable.
	 * 
	 * @return True, if frozen; False, if otherwise
	 */
	public boolean isFrozen();
	
	/**
	 * Determines whether or not this measurement tool is currently moving a
	 * line segment.
	 * 
	 * @return True, if moving; False, if otherwise
	 */
	public boolean isMoving();
}
