package com.api.framework.charting.model;

import java.util.Vector;

/*
 * The generic data model for charts to display data series. 
 * Used by the com.api.framework.charting.types.AbstractChart class 
 * to access data values. Single dimensional or one dimensional arrays  
 * cannot be used at this time. Partial arrays, however, are supported. For 
 * example, the second "set" in the example below has less elements than the   
 * first. Example: 
 * 
 * <blockquote>
 * 		<nobr>float[][] _2DData = new float[2][5];</nobr><br>
 * 		<nobr>_2DData[0] = new float[] { 2, 17, 3, 11, 9 }</nobr><br>
 * 		<nobr>_2DData[1] = new float[] { 7, 3, 9 }</nobr>
 * </blockquote>
 * <p>
 * This chart model will instantiate an internal 2d array with a MXN or NXM size where M 
 * equals the maximum number of floats in each data set and N equals the number of data
 * sets in the passed 2d array.
 * </p>
 * 
 * <br>
 * @see  IChartModel
 */
public class DefaultChartModel implements IChartModel 
{
	
	
	/* 
	 * The maximum number of data X points.
	 */
	private int				m_MaxNumXElements;
	
	/* 
	 * The number of data series. 
	 */
	private int				m_MaxNumYElements;
	
	/* 
	 * Reserved for future use.
	 */
	private int				m_MaxNumZElements;
	
	/* 
	 * The chart model event listener table. 
	 */
	private Vector<ChartModelListener>	m_Listeners;
	
	/*
	 * The table of data to be charted.
	 */
	private float[][]		m_2DData;
	
	/*
	 * The minimum value in the data set.
	 */
	private float			m_DataSetMinValue;
	
	/*
	 * The maximum value in the data set.
	 */
	private float			m_DataSetMaxValue;
	
	/*
	 * The minimum values in each of the series.
	 */
	private float[] 		m_SeriesMin;
	
	/*
	 * The maximum values in each of the series.
	 */
	private float[]			m_SeriesMax;	
	
	
	/** 
	 * Constructs an initialized DefaultChartModel objects.
	 */
	public DefaultChartModel()
	{		
		_init();
	}
	
	/** 
	 * Constructs a new DefaultChartModel object by copying data from the passed 
	 * DefaultChartModel object.
	 * 
	 * @param chartData The DefaultChartModel from which to copy the attributes and data.
	 */
	public DefaultChartModel( DefaultChartModel chartData )
	{
		_init();		
		// Listeners are not copied; _init gives the new model its own empty listener list.
		_copyAttributes( chartData );
	}
	
	/*
	 * Initiliaze the class' attributes;
	 * member data, resource, etc.
	 */
	private void _init()
	{
		m_MaxNumXElements	= 0;
		m_MaxNumYElements	= 0;
		m_MaxNumZElements	= 0;
		
		m_Listeners			= new Vector<ChartModelListener>();
		
		// NaN marks that no extremes have been computed yet; callers must test it with
		// Float.isNaN, because comparisons with NaN are always false.
		m_DataSetMinValue 	= Float.NaN;
		m_DataSetMaxValue 	= Float.NaN;
		m_2DData			= null;
		
		m_SeriesMin			= null;
		m_SeriesMax			= null;
	}
	
	/*
	 * Copies the attributes from the passed DefaultChartModel object and assigns 
	 * the copied values to the current DefaultChartModel object.
	 * 
	 * @param chartData The DefaultChartModel object from which to copy attributes.
	 */
	private void _copyAttributes( DefaultChartModel chartData )
	{
		m_MaxNumXElements 	= chartData.m_MaxNumXElements;
		m_MaxNumYElements 	= chartData.m_MaxNumYElements;
		m_MaxNumZElements 	= chartData.m_MaxNumZElements;
		
		m_DataSetMinValue 	= chartData.m_DataSetMinValue;
		m_DataSetMaxValue 	= chartData.m_DataSetMaxValue;
		
		if( chartData.m_2DData != null )
			m_2DData = chartData.m_2DData.clone();
		else
			m_2DData = null;
		
		if( chartData.m_SeriesMin != null )
			m_SeriesMin = chartData.m_SeriesMin.clone();
		else
			m_SeriesMin = null;
		
		if( chartData.m_SeriesMax != null )
			m_SeriesMax = chartData.m_SeriesMax.clone();
		else
			m_SeriesMax = null;
	}	
	
	/** 
	 * Sets the data model to the passed 2D array of float values. Dimensions of x by y or
	 * y by x are supported.
	 * 
	 * @param data[][] A 2D array of x * y float values.
	 */
	public void set2DData( float data[][] )
	{	
		// The caller's array is kept by reference, not copied. Changing its values later leaves
		// the cached min/max and sizes stale until set2DData is called again.
		m_2DData = data;
		
		/* Calculate data array size. */
		_calculate2DArraySize();
		
		/* Calculate the data set values. */
		_calculateMinMax();
		
		/* Generate chart model event. */
		_generateEvent( ChartModelEvent.CME_EVENT_DATA_CHANGED );
	}
	
	/*
	 * Calculate the size of the 2D array of data.  
	 */
	private void _calculate2DArraySize()
	{		
		int maxX = 0;
				
		if( m_2DData != null )
		{
			// Y is the number of rows (series); X is the length of the longest row. For example,
			// rows of length 5 and 3 give Y = 2 and X = 5.
			m_MaxNumYElements = m_2DData.length;
			
			if( m_MaxNumYElements > 0 )
			{
				// The per-series arrays are reallocated on every call, so values from an earlier
				// data set never carry over.
				m_SeriesMin = new float[ m_MaxNumYElements ];
				m_SeriesMax = new float[ m_MaxNumYElements ];
				
				for( int y = 0; y < m_MaxNumYElements; y++ )
				{
					// A null row here throws a NullPointerException before any counts are updated.
					int numX = m_2DData[y].length;	
					
					if( numX > maxX )
						maxX = numX;
				}
				
				m_MaxNumXElements = maxX;
			}
			else 
			{
				// An empty outer array (length 0) is treated like null data: zero counts and no
				// per-series arrays.
				m_MaxNumXElements = 0;
				m_SeriesMin = null;
				m_SeriesMax = null;
			}
		}
		else
		{
			m_MaxNumXElements = 0;
			m_MaxNumYElements = 0;
			
			m_SeriesMin = null;
			m_SeriesMax = null;
		}
		
		/* Reserved for future use. */
		m_MaxNumZElements = 0;
	}		

	/** 
	 * Returns a 2D array of float values as MXN or NXM_Numbers where 
	 * M is the length of each series and N is the number of series in
	 * the passed data array. Dimensions of x by y or y by x are supported.
	 * 
	 * @return float[][] A 2D array of x * y float values.
	 */
	public float[][] get2DData()
	{				
		return m_2DData;
	}	

	/** 
	 * Returns the minimum value in the data set.
	 * 
	 * @return float The minimum value in the data set.
	 */
	public float getDataSetMinValue()
	{
		return m_DataSetMinValue;
	}
	
	/** 
	 * Returns the maximum value in the data set.
	 * 
	 * @return float The maximum value in the data set.
	 */
	public float getDataSetMaxValue()
	{
		return m_DataSetMaxValue;
	}
	
	/** 
	 * Returns the minimum value in the Y (series) dimension.
	 * 
	 * @param y The series index.
	 * 
	 * @return float The minimum value of the series.
	 */
	public float getMinValue( int y )
	{
		// Valid only after non-empty data has been set. Otherwise the array is null, and an index
		// of Y or more is out of range.
		return m_SeriesMin[y];
	}
	
	/** 
	 * Returns the maximum value in the Y (series) dimension.
	 * 
	 * @param y The series index.
	 * 
	 * @return float The maximum value of the series.
	 */
	public float getMaxValue( int y )
	{
		return m_SeriesMax[y];
	}	
	
	/** 
	 * Returns the the maximum number of X values. Equals 
	 * the maximum series length.
	 * 
	 * @return int The maximum length of the series.
	 */
	public int getMaxXCount()
	{
		return m_MaxNumXElements;
	}
	
	/** 
	 * Returns the maximum number of Y values. Equals 
	 * the number of series.
	 * 
	 * @return int The number of series.
	 */
	public int getMaxYCount()
	{
		return m_MaxNumYElements;
	}	
	
	/** 
	 * Returns the maximum number of Z values.
	 * 
	 * @return int Reserved for future use.
	 */
	public int getMaxZCount()
	{
		return m_MaxNumZElements;
	}

	/** 
	 * Returns the number of X data points in the specified series. 
	 * 
	 * @param y The series to return the X count for.
	 * 
	 * @return int The length of the series.
	 */
	public int getNumXInY( int y )
	{
		int numXInY = 0;
		
		// An index past the last series returns 0 instead of throwing.
		if( y < m_2DData.length )
			numXInY = m_2DData[y].length;
		
		return numXInY;		
	}		
	
	/**
	 * Adds a chart model event listener to the table of listeners.
	 * 
	 * @param listener An object that implements ChartModelListener.
	 */
	public void addChartModelListener( ChartModelListener listener )
	{
		m_Listeners.add( listener );		
	}	
	
	/**
	 * Removes a chart model event listener from the table of listeners.
	 * 
	 * @param listener An object that implements ChartModelListener.
	 */
	public void removeChartModelListener( ChartModelListener listener )
	{
		m_Listeners.remove( listener );		
	}	
	
	/**
	 * Removes all chart model event listeners from the table of listeners.	 
	 */
	public void removeAllListeners()
	{
		m_Listeners.removeAllElements();
	}
	
	/*
	 * Calculates the minimum and maximum values in the dataset.
	 */
	private void _calculateMinMax()
	{
		float min = Float.NaN;
		float max = Float.NaN;
		
		m_DataSetMinValue =	Float.NaN;
		m_DataSetMaxValue = Float.NaN;
		
		if( m_2DData != null )
		{
			int maxNumYElements = m_MaxNumYElements;
			
			// When every row is empty, X is 0, so this block is skipped and the data-set min and
			// max stay NaN.
			if( m_MaxNumXElements > 0 && m_MaxNumYElements > 0 )
			{
				// The running extremes start at the opposite ends of the float range, so the first
				// value replaces both.
				min = Float.MAX_VALUE;
				max = -Float.MAX_VALUE;
				
				float[][] data = m_2DData;				
				
				for( int y = 0; y < maxNumYElements; y++ )
				{
					float seriesMin = Float.MAX_VALUE;					
					float seriesMax = -Float.MAX_VALUE;
					
					// Each row is scanned to its own length, so a short row contributes only the
					// values it has.
					int maxNumXElements = data[y].length;
					
					for( int x = 0; x < maxNumXElements; x++ )
					{				
						// NaN values are never less than or greater than anything, so they are
						// skipped by every comparison here.
						float value = data[y][x];
						
						if( value < min )
							min = value;
						
						if( value > max )
							max = value;
						
						if( value < seriesMin )
							seriesMin = value;
						
						if( value > seriesMax )
							seriesMax = value;						
					}
					
					// An empty row keeps its start values, giving a series min of Float.MAX_VALUE
					// and a series max of -Float.MAX_VALUE.
					m_SeriesMin[y] = seriesMin; 
					m_SeriesMax[y] = seriesMax;
				}
				
				m_DataSetMinValue = min;
				m_DataSetMaxValue = max;				
			}
		}
	}	

	/*
	 * Creates and sends a chart model event to the listeners of the 
	 * chart data model.
	 * 
	 * @param eventID The event id.
	 */
	private void _generateEvent( int eventID )
	{
		// One event object is built and shared by every listener in this notification pass.
		ChartModelEvent cme = new ChartModelEvent( this, eventID );
		
		Vector<ChartModelListener> listeners = null;
			
		// Listeners are copied under the model's lock so that a listener added or removed during
		// notification does not change the list being walked.
		synchronized( this ) 
		{
			listeners = (Vector<ChartModelListener>)m_Listeners.clone();
		}
		
		// The count is taken from the copy, so listeners added during this pass are first notified
		// on the next data change.
		int count = listeners.size();
		
		for (int i = 0; i < count; i++)
		{
			ChartModelListener cmListener = listeners.elementAt(i);
			// Listeners run in the order they were added. An exception thrown by one stops
			// delivery to the rest.
			cmListener.chartModelEventOccurred( cme );
		}
	}
}
