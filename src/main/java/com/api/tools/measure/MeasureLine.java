package com.api.tools.measure;

import com.api.framework.geometry.Point4D;

/**
 * Provides a container/datatype for measurement lines.
 */
public class MeasureLine
{
	private Point4D m_Point1;
	private Point4D m_Point2;
	
	private double m_TimePoint1;
	private double m_TimePoint2;
	
	/**
	 * NaN until both points have been set; after that it holds rise over run in the XY plane only,
	 * ignoring Z and time.
	 */
	private double m_XYSlope = Double.NaN;
	
	private double m_SpatialDistance;
	
	/**
	 * Constructor for creating line with both start and end points.
	 * 
	 * @param p1 Start point
	 * @param p2 End point
	 */
	public MeasureLine(Point4D p1, Point4D p2)
	{
		// Marks the distance as not yet calculated. The one-point constructor leaves it at 0.0
		// instead, so the two constructors start from different values.
		m_SpatialDistance = Double.NaN;
		
		setFirstPoint(p1);
		setSecondPoint(p2);
	}
	
	/**
	 * Constructor for creating line with only start point.
	 * 
	 * @param p1 Start point
	 */
	public MeasureLine(Point4D p1)
	{
		// The second point stays null here, so the line is not valid and the distance calculations
		// return 0.0 until setSecondPoint is called.
		setFirstPoint(p1);
	}
	
	/**
	 * Set the first point of this measure line instance.
	 * @param p The first point of this measure line instance.
	 */
	public void setFirstPoint(Point4D p)
	{
		m_Point1 = p;
		if(m_Point2 != null)
		{
			// Recomputed only once both points exist. Equal X values divide by zero, which gives
			// an infinite slope, or NaN when the points also share Y; no exception is thrown.
			m_XYSlope = (m_Point2.getY()-m_Point1.getY())/(m_Point2.getX()-m_Point1.getX());
		}
	}

	/**
	 * Set the second point of this measure line instance.
	 * @param p The second point of this measure line instance.
	 */
	public void setSecondPoint(Point4D p)
	{
		// Setting the second point also recomputes the slope, using the same rule as
		// setFirstPoint, so the slope follows whichever point changed last.
		m_Point2 = p;
		if(m_Point1 != null)
		{
			m_XYSlope = (m_Point2.getY()-m_Point1.getY())/(m_Point2.getX()-m_Point1.getX());
		}
	}
	
	/**
	 * Retrieve the XY plane slope of this measure line.
	 * @return The XY plane slope of this measure line, if one exists.
	 */
	public double getXYSlope()
	{
		return m_XYSlope;
	}
	
	/**
	 * Set the time value for the first point.
	 * @param t The time value for the first point.
	 */
	public void setTimePoint1(double t)
	{
		m_TimePoint1 = t;
	}
	
	/**
	 * Retrieve the time value for the first point.
	 * 
	 * @return The time value for the first point.
	 */
	public double getTimePoint1()
	{
		return m_TimePoint1;
	}

	/**
	 * Set the time value for the second point.
	 * @param t The time value for the second point.
	 */
	public void setTimePoint2(double t)
	{
		m_TimePoint2 = t;
	}

	/**
	 * Retrieve the time value for the second point.
	 * 
	 * @return The time value for the second point.
	 */
	public double getTimePoint2()
	{
		return m_TimePoint2;
	}

	/**
	 * Calculate the spatial distance covered by this measurement line, if valid.
	 * 
	 * @param xres The X-resolution
	 * @param yres The Y-resolution
	 * @param zres The Z-resolution
	 * @param units The image resolution units
	 * @return The calculated distance between the two points in this measurement
	 * line, if valid.
	 * 
	 */
	public double calculateSpatialDistance(
			double xres, 
			double yres, 
			double zres,
			int units
	)
	{
		double distance = 0.0;
		if(m_Point1 != null && m_Point2 != null)
		{
			// Absolute values keep the result independent of point order. Squaring would give the
			// same result anyway.
			double xDist = Math.abs(m_Point1.getX()-m_Point2.getX());
			double yDist = Math.abs(m_Point1.getY()-m_Point2.getY());
			double zDist = Math.abs(m_Point1.getZ()-m_Point2.getZ());
			
			// Units 0: no resolution, distance in pixels
			if(units == MeasureConstants.SPATIAL_UNIT_PIXELS)
			{
				// Plain Euclidean distance in pixels; the resolutions are ignored here. For
				// example, deltas of 3, 4 and 0 give 5.
				distance = Math.sqrt(xDist*xDist + yDist*yDist + zDist*zDist);
			}
			else
			{
				// Each axis is scaled by its own resolution before combining, so anisotropic
				// voxels are handled. For example, an X delta of 10 with xres 0.5 gives 5.
				xDist *= xres;
				yDist *= yres;
				zDist *= zres;
				
				distance = Math.sqrt(xDist*xDist + yDist*yDist + zDist*zDist);
				
				// Units 1 and 3 rescale the result by a factor of 1000 up or down. Any other
				// nonzero value leaves it in resolution units.
				if(units == MeasureConstants.SPATIAL_UNIT_NANOMETERS)
				{
					distance *= 1000.0;
				}
				else if(units == MeasureConstants.SPATIAL_UNIT_MILLIMETERS)
				{
					distance /= 1000.0;
				}
			}
		}
		// Cached for getSpatialDistance. That getter returns a stale value until this method is
		// called again after a point changes.
		m_SpatialDistance = distance;
		return distance;
	}
	
	/**
	 * Retrieve the value calculated as the spatial distance of this
	 * measurement line, if valid.
	 * 
	 * @return The spatial distance calculated for this measurement line,
	 * or 0.0 if the measurement line is not valid.
	 */
	public double getSpatialDistance()
	{
		return m_SpatialDistance;
	}
	
	/**
	 * Calculate the temporal distance covered by this measurement line, if 
	 * valid.
	 * 
	 * @return The calculated time difference between the first and second 
	 * points in this measurement line, if valid.
	 * 
	 */
	public double calculateTemporalDistance(int timeUnits)
	{
		double temporalDistance = 0;
		if(m_Point1 != null && m_Point2 != null)
		{
			// Signed difference, so it is negative when the second time precedes the first. The
			// timeUnits argument is not used.
			temporalDistance = m_TimePoint2 - m_TimePoint1;
		}
		return temporalDistance;
	}
	
	/**
	 * Retrieves the first point in this measurement line.
	 * 
	 * @return The first point in this measurement line.
	 */
	public Point4D getFirstPoint()
	{
		return m_Point1;
	}
	
	/**
	 * Retrieves the second point in this measurement line.
	 * 
	 * @return The second point in this measurement line.
	 */
	public Point4D getSecondPoint()
	{
		return m_Point2;
	}
	
	/**
	 * Determine if this line is valid. By valid, it simply means that both
	 * points required to form a line segment have been properly set.
	 * 
	 * @return <code>true</code> if this line has both points required to be a
	 * valid line segment, <code>false</code> otherwise.
	 */
	public boolean isValidLine()
	{
		boolean valid = false;
		if(m_Point1 != null && m_Point2 != null)
		{
			valid = true;
		}
		return valid;
	}
}
