package com.api.framework.charting.model;

/*
 * An interface for accessing information about the data displayed with
 * the chart.
 */
public interface IChartModel 
{
	/**
	 * Sets the data model to the passed data. 
	 * 
	 * @param data A two dimensional array of float values.
	 */
	public void set2DData( float[][] data );	
	
	/** 
	 * Returns two dimensional array of float values as MXN or NXM_Numbers. 
	 * 
	 * @return float[][] A 2D array of x * y float values.
	 */
	public float[][] get2DData();	
	
	/**
	 * Returns the the maximum number of X values.
	 */
	public int getMaxXCount();
	
	/**
	 * Returns the maximum number of Y values.
	 */
	public int getMaxYCount();
		
	/**
	 * Returns the maximum number of Z values.
	 * 
	 * (reserved for future use).
	 */
	public int getMaxZCount();	
	
	/**
	 * Returns the minimum value in the data set.
	 */
	public float getDataSetMinValue();
	
	/**
	 * Returns the maximum value in the data set.
	 */
	public float getDataSetMaxValue();
	
	/**
	 * Returns the minimum value in the Y (series) dimension.
	 * 
	 * @param y Series index.
	 */
	public float getMinValue( int y );
	
	/**
	 * Returns the maximum value in the Y (series) dimension.
	 * 
	 * @param y Series index.
	 */
	public float getMaxValue( int y );	
	
	/**
	 * Returns the number of X data points in the specified series. 
	 * 
	 * @param y The series to return the X count for.
	 */
	public int getNumXInY( int y );
	
	/**
	 * Adds a Chart Model Event Listener.
	 * 
	 * @param listener An object that implements ChartModelListener.
	 */
	public void addChartModelListener( ChartModelListener listener );	
	
	/**
	 * Removes a Chart Model Event Listener.
	 * 
	 * @param listener An object that implements ChartModelListener.
	 */
	public void removeChartModelListener( ChartModelListener listener );	
	
	/**
	 * Removes all Chart Model Listeners.
	 */
	public void removeAllListeners();
}
