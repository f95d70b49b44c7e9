package com.api.tools.cellcounting;

import com.api.framework.util.ComparableAttribute;
import com.api.ui.renderers.CustomRenderingDefinition;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;

/********************************************************************************
 *    Wrapper class that stores the segmentation data (vertices, allocated pixels, etc)
 * 		 and provides methods to perform common operations on the segementation
 ********************************************************************************/


public class Segmentation implements ComparableAttribute
{
	
	/**
	 * The sort attribute ID passed to the comparison methods; they ignore it and always compare
	 * IDs.
	 */
	public final static int 			SORT_ATTR_ID				    	= 0;
	
	private Point2D.Float				m_Centroid						= null;
	private Line2D.Float				m_LongAxis						= null;
	
	private float 						m_GeometricScalingFactor 		= 1f;
	
	//XPixelVertices.length equals NumVertices; only the first NumPixelVertices entries are used.
	private int 						m_NumPixelVertices 				= 0;
	private int[] 						m_XPixelVertices 				= null;
	private int[] 						m_YPixelVertices 				= null;
	private int[] 						m_XAreaPixel 					= null;
	private int[] 						m_YAreaPixel 					= null;
	private int 						m_PixelArea 					= 0;
	private float 						m_PixelPerimeter 				= 0;
	
	private int[][] 					m_YIntersectList 				= null;
	private boolean[][] 				m_InsideOutsideList 			= null; 
	
	/**
	 * Float representation of the vertices.
	 * Vertices can be used to create a GeneralPath.  
	 **/
	private float[] 					m_XVertices 					= null;
	private float[] 					m_YVertices 					= null;
	private int 						m_NumVertices					= 0;
	
	
	private float 						m_AverageIntensity 				= 0;
	private long 						m_TotalIntensity 				= 0;
	private float 						m_MinIntensity 					= 0;
	private float 						m_MaxIntensity 					= 0;
	
	private int							m_ID 							= 0;
	private int							m_ContourLevel					= 0;
	
	private boolean						m_IsLongAxisCalculated			= false;
	private float 						m_X1Bounds						= 0;
	private int 						m_X1PixelBounds					= 0;
	private float 						m_X2Bounds						= 0;
	private int 						m_X2PixelBounds					= 0;
	private float 						m_Y1Bounds						= 0;
	private int 					 	m_Y1PixelBounds					= 0;
	private float 						m_Y2Bounds						= 0;
	private int 					 	m_Y2PixelBounds					= 0;
	
	

	private boolean						m_Selected						= false;
	private Object						m_UserObject					= null;
	
	private CustomRenderingDefinition	m_CustomRenderingDefinition		= null;
	
	/**********************
	 *	Constructor
	 **********************/
	
	public Segmentation (int numVertices, int indexBias, float[] xVertices, float[] yVertices, float geometricScalingFactor)
	{
		_clear();
		
		// With null vertex arrays the object stays empty and bounds and pixel tables stay unset,
		// so fastContains would fail on it.
		if (xVertices == null || yVertices == null)
			return;
		
		m_NumVertices = numVertices;
		m_GeometricScalingFactor = geometricScalingFactor;
		
		if (m_NumVertices > 0)
		{
			_recordVertices(indexBias, xVertices, yVertices);
			_calculateRealPixelVertices();		//Needs to be called before _calculatePixelArea.			
			_calculatePixelArea ();
		}
	}
	
	/****************************************
	 * 		PUBLIC METHODS
	 ***************************************/
	
	public float getGeometricScalingFactor()
	{
		return m_GeometricScalingFactor;
	}
	
	/**************************************************************************
	 * Resets the geometric scaling factor for this segmentation.
	 *************************************************************************/
	public void setGeometricScalingFactor(float scalingFactor)
	{
		m_GeometricScalingFactor = scalingFactor;
	}
	
	public int[] getXPixelVertices ()
	{
		return m_XPixelVertices;
	}
	
	public int[] getYPixelVertices ()
	{
		return m_YPixelVertices;
	}
	
	public int getNumPixelVertices ()
	{
		return m_NumPixelVertices;
	}
	
	public int[] getXAreaPixels ()
	{
		return m_XAreaPixel;
	}
	public int[] getYAreaPixels ()
	{
		return m_YAreaPixel;
	}
	
	public void setID(int id)
	{
		m_ID = id;
	}
	public int getID ()
	{
		return m_ID;
	}
	
	public void setContourLevel (int contourLevel)
	{
		m_ContourLevel = contourLevel;
	}
	public int getContourLevel ()
	{
		return m_ContourLevel;
	}
	
	public void setAverageIntensity (float averageIntensity)
	{
		m_AverageIntensity = averageIntensity;
	}
	public float getAverageIntensity()
	{
		return m_AverageIntensity;
	}
	
	public void setTotalIntensity (long totalIntensity)
	{
		m_TotalIntensity = totalIntensity;
	}
	public long getTotalIntensity()
	{
		return m_TotalIntensity;
	}
	
	public void setMinIntensity (float minIntensity)
	{
		m_MinIntensity = minIntensity;
	}
	public float getMinIntensity ()
	{
		return m_MinIntensity;
	}
	
	public void setMaxIntensity (float maxIntensity)
	{
		m_MaxIntensity = maxIntensity;
	}
	public float getMaxIntensity ()
	{
		return m_MaxIntensity;
	}
	
	public float[] getXVertices()
	{
		return m_XVertices;
	}
	
	public float[] getYVertices()
	{
		return m_YVertices;
	}
	
	public int getNumVertices()
	{
		return m_NumVertices;
	}
	
	public int getPixelArea ()
	{
		return m_PixelArea;
	}
	
	public float getPixelPerimeter ()
	{
		return m_PixelPerimeter;
	}
	
	/**
	 * find the long axis of this segmentation. Returned the longAxis of this segmentation
	 * as a line with the following xy1, and xy2 values.
	 * we find the longAxis with the following algorithm.
	 * 1 - calculate the distance of all the vertices from the center of the bounds of this segmentation - while working
	 * with the indices we find the farthest coordiante pair
	 * 2 - we go through all the vertices in the set again, and calculate the largest distance   
	 *   
	 * @return the long axis (when initialized) of this polygon 
	 */
	public Line2D.Float getLongAxis(){
		
		
		// The flag is never set to true here, so the axis is recomputed on every call and a new
		// Line2D is returned each time.
		if (!m_IsLongAxisCalculated){
			//store the distances here
			float distance = 0;
			float longAxisLength = 0;
			float distanceFromCenter = 0;
			
			//return values. 
			int v1 = 0;
			int v2 = 0;
			
			//index of the farthest vertex found so far
			int currentLongAxisIndex = 0;
			
			//to save some space. well... sort of.
			int nVertices = m_NumVertices;
			// Sized for every vertex, since the tie branch below can push up to one index per
			// vertex (e.g. a square's four corners equidistant from the bounds centre).
			int nPotentialLongAxisIndices = nVertices;
			int[] potentialLongAxisIndexStorage = new int[nPotentialLongAxisIndices];
			int actualLongAxisIndices = 0;
			
			//initialize line.
			m_LongAxis = new Line2D.Float();
			
			//get the bounds
			float xCentroid = (m_X1Bounds + (m_X2Bounds - m_X1Bounds) / 2);
			float yCentroid = (m_Y1Bounds + (m_Y2Bounds - m_Y1Bounds) / 2);
			
			float x, y;
			for (int i = 0; i < nVertices; i++){
			    //get vertices
				x = m_XVertices[i];
				y = m_YVertices[i];
			    //calculate distance of the vertex from the center point
			    distance = (float) Math.sqrt((x - xCentroid)*(x - xCentroid) + (y - yCentroid)*(y - yCentroid));
			    
				//store point with the maximum distance. keep storing 
				//all points with maxDistance, if a point has a greater
				//distance than reset the storage index and
				//then overwrite the present farthest point in the next operation.
				if (distance > distanceFromCenter){
					distanceFromCenter = distance;
					currentLongAxisIndex = i;
				    //overwrite potential long axis index
				    potentialLongAxisIndexStorage[0] = i; 
					actualLongAxisIndices = 1;
			    }else if(distance == distanceFromCenter){
			        //add to potential long axis group
			        potentialLongAxisIndexStorage[actualLongAxisIndices] = i;
			        actualLongAxisIndices++;
			    }
			}	
			
			//now let's use the vertices indices of those that lie slightly farther from the centroid
			//get the farthest distances with respect to the farthest points. pretty cool!
			float farthestDistance = 0;
			float xi, yi;
			// For each vertex farthest from the bounds centre, scan every vertex for the one
			// farthest from it; the best pair becomes the axis endpoints v1 and v2.
			for (int i = 0, currentStorageIndex; i < actualLongAxisIndices; i++){
				//get the current stored index
				currentStorageIndex = potentialLongAxisIndexStorage[i];
				xi = m_XVertices[currentStorageIndex];
				yi = m_YVertices[currentStorageIndex];
				
				//calculate distances from long axis
				for (int j = 0;j < nVertices; j++){
					x = m_XVertices[j];
					y = m_YVertices[j];
					//calculate distance
					distance = (float) Math.sqrt((x - xi)*(x - xi) + (y - yi)*(y - yi));
					
					// longAxisLength is not reset per candidate, so a later candidate only wins
					// with a strictly longer span than any earlier one.
					if (distance >= longAxisLength){
					    //just keep it starightened - overwrite the present farthest point
						longAxisLength = distance;		
						currentLongAxisIndex = j;
					}
					
					
				} 
				//if the point was farther than the largest long axis do the following.
				if (longAxisLength > farthestDistance){
				    //give log axis indices the maximum value that this vertex had
					farthestDistance 	= longAxisLength;
					v1					= currentStorageIndex;
					v2					= currentLongAxisIndex;
			    }
					
			}
			
			//store the values.
			m_LongAxis.x1 = m_XVertices[v1];
			m_LongAxis.y1 = m_YVertices[v1];
			m_LongAxis.x2 = m_XVertices[v2];
			m_LongAxis.y2 = m_YVertices[v2];
			
			
		}
		
		return m_LongAxis;
		
		
	}
	
	
	/***********************************************************************
	 *		Even-odd crossing test of a point against the pixel polygon edges
	 */
	public boolean accurateContains (int x, int y)
	{		
		// Fewer than three distinct pixel vertices cannot enclose anything; the bounds test is a
		// cheap early reject.
		if (m_NumPixelVertices <= 2 || x < m_X1PixelBounds || x > m_X2PixelBounds || y < m_Y1PixelBounds || y > m_Y2PixelBounds)
			return false;
		
		int hits       = 0;
		int lastyindex = m_NumPixelVertices - 1;
		int lastx      = m_XPixelVertices[lastyindex];
		int lasty      = m_YPixelVertices[lastyindex];
		int curx, cury;

		// Walk the edges of the polygon
		for (int index = 0; index < m_NumPixelVertices; lasty = cury, lastx = curx, index++)
		{
				curx = m_XPixelVertices[index];
				cury = m_YPixelVertices[index];

			// Horizontal edges never cross a horizontal ray, and skipping them also avoids a
			// divide by zero below.
			if (cury == lasty)
				continue;

			int leftx;

			if (curx < lastx) {
				if (x >= lastx)
					continue;
				leftx = curx;
			} else {
				if (x >= curx)
					continue;
				leftx = lastx;
			}

			double test1, test2;
			if (cury < lasty) {
				// Half-open span (inclusive low end, exclusive high end) so a ray through a shared
				// vertex is counted once, not twice.
				if (y < cury || y >= lasty)
					continue;
				if (x < leftx) {
					hits++;
					continue;
				}
				test1 = x - curx;
				test2 = y - cury;
			} else {
				if (y < lasty || y >= cury)
					continue;
				if (x < leftx) {
					hits++;
					continue;
				}
				test1 = x - lastx;
				test2 = y - lasty;
			}

			// Compares the point's horizontal offset with the edge's x at height y, using a
			// floating divide so a fractional crossing is not truncated.
			if (test1 < (test2 / (lasty - cury) * (lastx - curx)))
				hits++;
		}

		// Odd number of edge crossings to the right means inside.
		return ((hits & 1) != 0);
	}
	
	/**
	 * uses a ray tracing method for computation of whether a point is inside
	 * a given polygon.
	 * @param x - x coordinate of the point to be tested
	 * @param y - y coordinate of the point to be tested
	 */
	public boolean pointInPolygon (float x, float y)
	{
	      
	    // Uses the full array length; it equals m_NumVertices since both come from the
	    // constructor's copy.
	    int nvert = m_YVertices.length;
	    float[] vertx = m_XVertices;
	    float[] verty = m_YVertices;
	    
	    int i, j;
	    boolean c = false;
	    // j trails i by one, so each pass tests the edge from vertex j to vertex i, starting with
	    // the closing edge from the last vertex to the first.
	    for (i = 0, j = nvert-1; i < nvert; j = i++) {
	      if ((

			   ((verty[i] < y) && (verty[j] >= y)) || ((verty[j] < y) && (verty[i] >= y))

			   ) && ((vertx[i] <= x) || (vertx[j] <= x)) &&

		  (vertx[i] + (y - verty[i])/(verty[j] - verty[i]) * (vertx[j] - vertx[i]) < x)

		  ) c = !c;
	    }
	    return c;
	    
	}
	
	/***********************************************************************
	 *		Method that determines is a point is within the bounds of this contour
	 *
	 *     PUBLIC
	 */
	public boolean isPointWithinBounds (int x, int y)
	{
		if (x < m_X1PixelBounds || x > m_X2PixelBounds || y < m_Y1PixelBounds || y > m_Y2PixelBounds)
			return false;
		
		return true;
	}
	
	/************************************************************************************************
	 *		Method that determines if a contours bounds are within a given range
	 *
	 *		PUBLIC	
	 */
	public boolean isContourBoundsWithinRange (int x1, int y1, int x2, int y2)
	{
		if ((m_X1PixelBounds >= x1 && m_X1PixelBounds <= x2) && 
			(m_X2PixelBounds >= x1 && m_X2PixelBounds <= x2) &&
			(m_Y1PixelBounds >= y1 && m_Y1PixelBounds <= y2) &&
			(m_Y2PixelBounds >= y1 && m_Y2PixelBounds <= y2))
		{
			return true;
		}
		
		return false;
	}
	
	/***********************************************************************************************
	 *		Method that determines if a point is inside the segmentation. A pre-calculated 
	 * 		list of polygon intesections is used for executation speed
	 * 
	 * 		PUBLIC	
	 */
	public boolean fastContains (int x, int y)
	{
		boolean  insidePolygon 						= false;
		// Throws if y is outside the pixel bounds, since the row table only covers
		// Y1PixelBounds..Y2PixelBounds; callers must check bounds first.
		int[] xIntersectList = m_YIntersectList[y - m_Y1PixelBounds]; 
		int xListSize 			 					= xIntersectList.length;
				
		// Rows with zero or one listed vertex x, or points left or right of them, are treated as
		// outside.
		if (xListSize <= 1 || x < xIntersectList[0] || x > xIntersectList[xListSize-1])
			return insidePolygon;
		
		for (int index = 0, index2 = 1; index < xListSize; index++, index2++)
		{
			// A point exactly on a listed vertex x counts as inside.
			if (xIntersectList[index] == x) return true;
			
			// Between two sorted vertex xs, the answer is the inside state precomputed for the
			// pixel just right of the left one; index2 can reach xListSize on the last pass, but
			// only after the range check above makes that pass unreachable.
			if (x > xIntersectList[index] && x < xIntersectList[index2])
				return m_InsideOutsideList[y - m_Y1PixelBounds][index];
		}
			
		return insidePolygon;
	}
	
	/***********************************************
	 *		Method that determines if a contour contains another contour passed as an
	 * 		argument
	 */
	public boolean containsSegmentation (Segmentation candidateContourBag)
	{
		boolean containsPassedSegmentation = false;
		
		if (candidateContourBag == null) return containsPassedSegmentation;
		
		// Only compares bounding boxes of the float vertices, so overlapping but disjoint shapes
		// can still report containment.
		if (candidateContourBag.m_X1Bounds >= m_X1Bounds && candidateContourBag.m_X2Bounds <= m_X2Bounds &&
			candidateContourBag.m_Y1Bounds >= m_Y1Bounds && candidateContourBag.m_Y2Bounds <= m_Y2Bounds)
		{
			containsPassedSegmentation = true;
		}
		
		return containsPassedSegmentation;
	}
	
	public float getX1PixelBounds ()
	{
		return m_X1PixelBounds;
	}
	public float getX2PixelBounds ()
	{
		return m_X2PixelBounds;
	}
	public float getY1PixelBounds ()
	{
		return m_Y1PixelBounds;
	}
	public float getY2PixelBounds ()
	{
		return m_Y2PixelBounds;
	}
	
	public float getX1Bounds ()
	{
		return m_X1Bounds;
	}
	public float getX2Bounds ()
	{
		return m_X2Bounds;
	}
	public float getY1Bounds ()
	{
		return m_Y1Bounds;
	}
	public float getY2Bounds ()
	{
		return m_Y2Bounds;
	}
	
	
    public void setUserObject(Object userObject)
    {
    	m_UserObject = userObject;
    }
	
	public boolean isSelected()
	{
		return m_Selected;
	}
	
	public void setSelected (boolean selected )
	{
		m_Selected = selected;
	}
	
	public Object getUserObject()
	{
		return m_UserObject;
	}
	
	public void setCustomRenderingDefinition (CustomRenderingDefinition customRenderingDefinition)
	{
		m_CustomRenderingDefinition = customRenderingDefinition;
	}
	
	public CustomRenderingDefinition getCustomRenderingDefinition()
	{
		return m_CustomRenderingDefinition;
	}
	
	
	/********************************************************************
	 ********************************************************************
	 *
	 *		PRIVATE
	 */
	
	/******************************
	 * 	Method that sets bounds and grabs XY coords 
	 */
	private void _recordVertices (int indexBias, float[] xVertices, float[] yVertices)
	{
		m_XVertices = new float[m_NumVertices];
		m_YVertices = new float[m_NumVertices];
		
		// indexBias lets the caller pass shared arrays holding many polygons; it needs indexBias +
		// numVertices within both arrays.
		System.arraycopy(xVertices, indexBias, m_XVertices, 0, m_NumVertices);
		System.arraycopy(yVertices, indexBias, m_YVertices, 0, m_NumVertices);
		
		m_X1Bounds 	= m_XVertices[0];
		m_X2Bounds 	= m_XVertices[0];
		m_Y1Bounds 	= m_YVertices[0];
		m_Y2Bounds 	= m_YVertices[0];
		
		for (int index = 1; index < m_NumVertices; index++)
		{
			float x = m_XVertices[index];
			float y = m_YVertices[index];
			// The else-if is safe because bounds start at the first vertex, so a value cannot be
			// both a new minimum and a new maximum.
			if (x < m_X1Bounds) {
				m_X1Bounds = x;
			} else if (x > m_X2Bounds) {
				m_X2Bounds = x;
			}
			if (y < m_Y1Bounds) {
				m_Y1Bounds = y;
			} else if (y > m_Y2Bounds) {
				m_Y2Bounds = y;
			}
		}
	}
	
	
	/*************************
	 *	Method that rounds the vertices to pixel coordinates, dropping consecutive duplicates.
	 * 	Method also provides the independent perimeter (removing redudancies)
	 */
	
	private void _calculateRealPixelVertices()
	{
		m_XPixelVertices = new int [m_NumVertices];
		m_YPixelVertices = new int [m_NumVertices];
		
		int previousX 					= -1;
		int previousY 					= -1;
		int currentX 					= 0;
		int currentY 					= 0;
		int index1 						= 0;
		
		for (int index0 = 0; index0 < m_NumVertices; index0++)
		{
			// Adds 0.5 before truncating to round to the nearest pixel; this is correct only for
			// non-negative coordinates, e.g. 2.6 gives 3 but -0.7 gives 0.
			currentX = (int)(m_XVertices[index0] + 0.5f);
			currentY = (int)(m_YVertices[index0] + 0.5f);
			
			// Drops only consecutive repeats, so the first and last pixel vertex can still be
			// equal, adding a zero-length closing edge.
			if (currentX != previousX || currentY != previousY)
			{
				m_XPixelVertices[index1] = currentX;
				m_YPixelVertices[index1] = currentY;	
				
				previousX = currentX;
				previousY = currentY;
				
				index1++;
			}
		}
		
		m_NumPixelVertices = index1;
		m_PixelPerimeter = 0;
		for (int i1 = 0, i2 = 1; i1 < m_NumPixelVertices; i1++, i2++)
		{
			// Wraps to vertex 0 so the closing edge is included in the perimeter; e.g. a 3x4 right
			// triangle gives 3 + 4 + 5 = 12.
			if (i2 == m_NumPixelVertices) i2 = 0;
			
			float deltax = (m_XPixelVertices[i2] - m_XPixelVertices[i1]);
			float deltay = (m_YPixelVertices[i2] - m_YPixelVertices[i1]);
			float perimDist = (float) Math.sqrt(deltax * deltax + deltay * deltay);
			m_PixelPerimeter += perimDist;
		}
	}	
	
	/***********************************************************************************************
	 *		Method that computes the pixel bounds and collects all pixels inside the polygon.
	 * 		The pixel count is then used for area calculation
	 */
	private int _calculatePixelArea ()
	{
		m_PixelArea = 0;
		
		// Reads element 0, so this needs at least one vertex; the constructor only calls it when
		// numVertices > 0.
		m_X1PixelBounds = m_XPixelVertices[0];
		m_X2PixelBounds = m_XPixelVertices[0];
		m_Y1PixelBounds = m_YPixelVertices[0];
		m_Y2PixelBounds = m_YPixelVertices[0];
		
		for (int index = 1; index < m_NumPixelVertices; index++)
		{
			int x = m_XPixelVertices[index];
			int y = m_YPixelVertices[index];
			if (x < m_X1PixelBounds) {
				m_X1PixelBounds = x;
			} else if (x > m_X2PixelBounds) {
				m_X2PixelBounds = x;
			}
			if (y < m_Y1PixelBounds) {
				m_Y1PixelBounds = y;
			} else if (y > m_Y2PixelBounds) {
				m_Y2PixelBounds = y;
			}
		}
		
		// Must run after the pixel bounds are set, since the row tables are sized from them, and
		// before _calculateInsideOutside, which fills them.
		_createIntersectList();
		
		//Allocate X and Y areapixel arrays large enough for every pixel in the bounds
		int totalPixelSize = Math.abs(m_X2PixelBounds - m_X1PixelBounds + 1) * Math.abs(m_Y2PixelBounds - m_Y1PixelBounds + 1);
		m_XAreaPixel = new int [totalPixelSize];
		m_YAreaPixel = new int [totalPixelSize];
		
		// Fills the inside flags that fastContains reads in the loop below, so it must come first.
		_calculateInsideOutside();
		
		for (int index2 = m_Y1PixelBounds; index2 <= m_Y2PixelBounds; index2++)
		{
			for (int index3 = m_X1PixelBounds; index3 <= m_X2PixelBounds; index3++)
			{
				// Each pixel is tested in row order, so the area pixels are stored sorted by y,
				// then x.
				if (fastContains (index3, index2))
				{
					m_XAreaPixel[m_PixelArea] = index3;
					m_YAreaPixel[m_PixelArea] = index2;
					m_PixelArea++;
				}
			}
		}
		
		return m_PixelArea;
	}
	
	
	
	
	private void _clear()
	{
		m_NumVertices 				= 0;
		m_XVertices 				= null;
		m_YVertices 				= null;
	
		m_XAreaPixel 				= null;
		m_YAreaPixel 				= null;
		m_XPixelVertices 			= null;
		m_YPixelVertices 			= null;
		m_PixelArea 				= 0;
		m_PixelPerimeter 			= 0;

		m_TotalIntensity 			= 0;
		// NaN marks intensity statistics as not yet set.
		m_AverageIntensity 			= Float.NaN;
		m_MinIntensity 				= Float.NaN;
		m_MaxIntensity 				= Float.NaN;
		
		m_GeometricScalingFactor	= 1f;
	}


	/***********************************************************************************************
	 *		Method that creates the list of X intersection points per Y in the polygon
	 */
	private void _createIntersectList ()
	{
		// Sized for every pixel vertex plus one crossing per edge, the most one row can hold.
		int halfPointSize 								= 2 * m_NumPixelVertices;
		int[] pointHolder 								= new int [halfPointSize];
		int indentOfPointHolder 						= 0;
		
		m_YIntersectList 								= new int [m_Y2PixelBounds - m_Y1PixelBounds + 1][];
		m_InsideOutsideList 							= new boolean [m_Y2PixelBounds - m_Y1PixelBounds + 1][];
		
		for (int index4 = m_Y1PixelBounds; index4 <= m_Y2PixelBounds; index4++)
		{
			indentOfPointHolder = 0;
			int index2 = index4 - m_Y1PixelBounds;
			for (int index5 = 0; index5 < m_NumPixelVertices; index5++)
			{
				// Vertices lying exactly on the row are listed, plus the x where an edge passes
				// strictly through the row.
				if(m_YPixelVertices[index5] == index4)
				{
					pointHolder[indentOfPointHolder] = m_XPixelVertices[index5];
					indentOfPointHolder++;
				}
				int next = (index5 + 1) % m_NumPixelVertices;
				int ya = m_YPixelVertices[index5];
				int yb = m_YPixelVertices[next];
				if ((ya < index4 && yb > index4) || (ya > index4 && yb < index4))
				{
					pointHolder[indentOfPointHolder] = m_XPixelVertices[index5] + (index4 - ya) * (m_XPixelVertices[next] - m_XPixelVertices[index5]) / (yb - ya);
					indentOfPointHolder++;
				}
			}
			
			m_YIntersectList[index2] = new int[indentOfPointHolder];
			m_InsideOutsideList[index2] = new boolean[indentOfPointHolder];
			System.arraycopy (pointHolder, 0, m_YIntersectList[index2], 0, indentOfPointHolder);
			// fastContains depends on each row being sorted ascending.
			Arrays.sort (m_YIntersectList[index2]);
		}
	}
	

	/***********************************************************************************************
	 *		Method that determines if a point is actual inside or outside and stores it in the 
	 * 		ListInside boolean list
	 */
	private void _calculateInsideOutside ()
	{
		for (int index1 = m_Y1PixelBounds; index1 <= m_Y2PixelBounds; index1++)
		{
			int index2 = index1 - m_Y1PixelBounds;
			int crap = m_YIntersectList[index2].length;
			for (int index3 = 0; index3 < crap; index3++)
			{
				int x = m_YIntersectList[index2][index3];
				// Samples x + 1 to classify the span to the right of each listed x, which is how
				// fastContains uses it.
				m_InsideOutsideList[index2][index3] = accurateContains (x + 1, index1);
			}
		}
	}
	
	/***************************************************************************************************
	* 
	*  Comparable Attribute Interface
	*  
	**************************************************************************************************/
	
	/***************************************************************************
	 * 		less than method
	 * 
	 *     PUBLIC	
	 */
	public boolean lessThan(int sortAttributeID, Object firstRegion, Object secondRegion) 
	{
		boolean result = false;
		
		Segmentation segmentation1 = (Segmentation)firstRegion;
		Segmentation segmentation2 = (Segmentation)secondRegion;
		
		// The sort attribute is ignored; ordering is by ID only.
		if (segmentation1.m_ID < segmentation2.m_ID)
		{
			result = true;
		}
		
		return result;
	}

	/***************************************************************************
	 * 		greater than method
	 * 
	 *     PUBLIC	
	 */
	public boolean moreThan(int sortAttributeID, Object firstRegion, Object secondRegion) 
	{
		boolean result = false;
		
		Segmentation segmentation1 = (Segmentation)firstRegion;
		Segmentation segmentation2 = (Segmentation)secondRegion;
		
		if (segmentation1.m_ID > segmentation2.m_ID)
		{
			result = true;
		}
		
		return result;
	}

	/***************************************************************************
	 * 		less than or equal method
	 * 
	 *     PUBLIC	
	 */
	public boolean lessThanOrEqual(int sortAttributeID, Object firstRegion, Object secondRegion) 
	{
		boolean result = false;
		
		Segmentation segmentation1 = (Segmentation)firstRegion;
		Segmentation segmentation2 = (Segmentation)secondRegion;
		
		if (segmentation1.m_ID <= segmentation2.m_ID)
		{
			result = true;
		}
		
		return result;
	}

	/***************************************************************************
	 * 		greater than or equal method
	 * 
	 *     PUBLIC	
	 */
	public boolean greaterThanOrEqual(int sortAttributeID, Object firstRegion, Object secondRegion) 
	{
		boolean result = false;
		
		Segmentation segmentation1 = (Segmentation)firstRegion;
		Segmentation segmentation2 = (Segmentation)secondRegion;
		
		if (segmentation1.m_ID >= segmentation2.m_ID)
		{
			result = true;
		}
		
		return result;
	}

}
