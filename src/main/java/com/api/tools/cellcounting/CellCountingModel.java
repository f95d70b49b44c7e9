/*
 * Counts cells in a 16-bit intensity image by tracing iso-intensity contours at several thresholds
 * and keeping the closed ones as cell outlines. readIntensityData must run first. It loads the
 * pixels, optionally block-averaging, flipping and 3x3-smoothing them, then builds a histogram,
 * derives a base threshold from it and the sensitivity, spreads the contour thresholds above that
 * base and allocates the per-edge visit flags. countCells then clears earlier results and scans
 * the grid in a spiral, tracing every contour that crosses a cell edge into line segments held in
 * shared arrays. Closed contours become Segmentation objects, nested contours are pruned to one
 * outline per cell, and area outliers are dropped. The private helpers share tracing state through
 * many fields, and listeners hear of each new data set, count, deletion and clear.
 */
package com.api.tools.cellcounting;

import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.analysis.HistogramModel;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Serves both the counting view and the segmentation-query view from one list of detected
 * contours, so a deletion through one view changes the count seen through the other.
 */
public class CellCountingModel implements ICellCountingModel, ISegmentationResult {

  /**
   * Bin count for the intensity histogram; the base-threshold search asks getMaxBin only about
   * bins 0 to 512 of these.
   */
  private static final int NUM_HISTOGRAM_BINS = 2048;
  private static final float DEFAULT_SENSITIVITY = 0.7f;
  /**
   * Render flags steer _addLine and _traceContour. 1 records a segment and continues; 2 or 3 (2
   * plus m_BKey) only moves the pen to a contour's start; 4 and 5 record the last segment and end
   * the contour, 5 only for one that closed inside the grid; 6 positions the pen before any
   * tracing.
   */
  private static final int RENDER_FLAG_CONTINUE_CONTOUR = 1;
  private static final int RENDER_FLAG_START_CONTOUR_AT_BOUNDARY = 2;
  private static final int RENDER_FLAG_FINISH_CONTOUR_AT_BOUNDARY = 4;
  private static final int RENDER_FLAG_FINISH_CONTOUR_NOT_AT_BOUNDARY = 5;
  private static final int RENDER_FLAG_SET_PEN_POSITION = 6;
  /**
   * Initial capacity of the four segment-coordinate arrays; _addLine doubles them when they are
   * full.
   */
  private static final int DEFAULT_MAX_LINES = 10000;
  private static final boolean DO_GAMMA_THRESHOLDING = true;
  /**
   * Exponent spacing the contour thresholds, so the gaps between successive levels widen as the
   * level rises.
   */
  private static final float THRESHOLD_GAMMA_SCALING =  1.75f;
  private static final int DEFAULT_MAX_IMAGE_DIMENSION = 512;
  /**
   * Contours whose area lies more than this many standard deviations from the mean area are
   * dropped.
   */
  private static final float SD_OUTLIER_FACTOR = 8f;
  private static final int DEFAULT_NUM_CONTOUR_LINES = 8;
  /**
   * With fewer contours than this, no outliers are removed.
   */
  private static final int MIN_COUNT_FOR_OUTLIER_REMOVAL = 10;
  
  
  
  private int m_NumRows = 0;
  private int m_NumCols = 0;
  /**
   * Pixel values indexed [row][column] from zero; the tracing code works in one-based grid
   * coordinates and subtracts 1 when it reads here.
   */
  private float m_ImageToAnalyze[][];
  
  private int m_NumCountedCells;           // Total Number of Cells Counted in Current Algorithm
    
  private int m_Channel = -1;                               
  private int m_ZSection = -1;                              
  private int m_Timepoint = -1;                             
  private String m_ChannelLabel = null;    
  private String m_Filename = null;
  private HistogramModel m_Histogram;
  
  /**
   * Lowest contour threshold, set by _findBaseIntenThreshold from the histogram and the
   * sensitivity.
   */
  private float m_BaseIntenThreshold = 0;                  
  /**
   * One threshold per contour level in ascending order, level 0 being the base threshold truncated
   * to a whole number.
   */
  private float m_ContourThresholds[];
  private float m_Sensitivity;                            
  private int m_NumContourLines = DEFAULT_NUM_CONTOUR_LINES;
  
  
  private ArrayList<Segmentation> m_DetectedContours;
  /**
   * One flag per edge direction, pixel and contour level. It is set once a contour at that level
   * has been traced across that edge, so the edge is not traced again. Sized in
   * _processIntensityData and reset by clearData.
   */
  private boolean m_WorkSpace[];
  /**
   * Start (X1,Y1) and end (X2,Y2) of every traced segment in pixel coordinates; m_NumLines counts
   * the entries in use.
   */
  private float[] m_X1ContourData;
  private float[] m_Y1ContourData;
  private float[] m_X2ContourData;
  private float[] m_Y2ContourData;
  private int m_NumLines;
  /**
   * Index of the first segment of the contour being traced; a Segmentation is built from the
   * segments between here and m_NumLines.
   */
  private int m_DetectedContourStartLine;
    
  /**
   * m_l1 holds the scan limits (rows, columns, then -1 for both decreasing directions) and m_l2
   * the current extents of the spiral scan. Minima are stored negated, so every direction is
   * checked with the same less-than test.
   */
  private final int    m_l1[] = new int[4];
  private final int    m_l2[] = new int[4];
  /**
   * Current one-based grid point (row, column); a coordinate is held negated while the spiral
   * moves in its decreasing direction.
   */
  private final int    m_ij[] = new int[2];
  // Initialized once for usage by Boundary.
  private final int    m_i1[] = new int[2];
  private final int    m_i2[] = new int[2];
  /**
   * Corner offsets of a unit cell: edge n (1 to 4) runs from offset (m_i3[n-1], m_i3[n]) to
   * (m_i3[n], m_i3[n+1]), visiting (1,0), (0,0), (0,1), (1,1) and back to (1,0).
   */
  private final int    m_i3[] = new int[6];
  /**
   * 0 during the first scan pass, which starts contours only on border points, and 1 during the
   * second pass, which starts them everywhere.
   */
  private int             m_BKey;
  private int             m_icur;
  private int             m_jcur;
  private int             m_ii;
  private int             m_jj;
  /**
   * Axis of the edge being examined: 0 for the edge from (i,j) to (i+1,j), 1 for the edge from
   * (i,j) to (i,j+1).
   */
  private int             m_elle;
  /**
   * Set by _detectBoundary: 1 when the coordinate across the edge axis is 1, 2 when it is at its
   * upper limit, 0 otherwise.
   */
  private int             m_ix;
  /**
   * Edge (1 to 4, numbered as in m_i3) through which the trace entered the current cell.
   */
  private int             m_Edge;
  /**
   * One plus the number of exit edges found in _continueContour, so a value of 2 means exactly one
   * exit edge.
   */
  private int             m_ni;
  /**
   * Edge through which the trace leaves the current cell.
   */
  private int             m_ks;
  /**
   * Contour level being traced; _crossedByContour leaves it at the level it found.
   */
  private int             m_ContourIndex;
  /**
   * m_Dir is the current spiral direction, m_nxidir the next one to take, and m_k (1 to 4) selects
   * which m_l1 and m_l2 entries bound the current run.
   */
  private int             m_Dir;
  private int             m_nxidir;
  private int             m_k;                       
  private float            m_z1;
  private float            m_z2;
  private float            m_cval;
  private boolean          m_Jump;                     // set when the trace continues into the adjacent cell
  private float m_ImgIntenMax;
  private float m_ImgIntenMin;
    
  /**
   * Fraction (0 to 1) along each of the four cell edges at which the current contour crosses that
   * edge.
   */
  private final float[] m_Intersect = new float[4];
  private final float[] m_XY = new float[2];
  /**
   * Previous pen position, which is the start of the next segment _addLine records.
   */
  private float m_PrevXY0;
  private float m_PrevXY1;
  /**
   * One of the RENDER_FLAG values; it decides whether _addLine records a segment and whether
   * _traceContour ends the contour.
   */
  private int             m_RenderFlag;
  
  /**
   * Mean and sample standard deviation of contour pixel areas, kept current by _calcAreaStats.
   */
  private float m_ContourAreaAvg = 0.0f;
  private float m_ContourAreaSD  = 0.0f;
  
  private ICellAcceptor m_CellAcceptor;
 
  /**
   * Integer factor by which readIntensityData shrank the image. It is passed to each Segmentation,
   * and smoothing is skipped when it is above 1.
   */
  private int m_GeometricScalingFactor;
  private int m_MaxDatasetDimension;
  /**
   * Marker stored as the user object on contours of the level being pruned, in place of a
   * ContourNode link.
   */
  private final Object m_InUseObject = new Object();
  
  private final Vector<CellCountingModelListener> m_Listeners;
  
  // Create a CellCountingModel
  public CellCountingModel() {   
    super();
    m_NumContourLines = DEFAULT_NUM_CONTOUR_LINES;
    // The threshold array must exist before setContourThresholds fills it. With no data loaded,
    // the intensity maximum and the base are both 0, so every threshold starts at 0.
    m_ContourThresholds = new float[m_NumContourLines];
    setContourThresholds();
    m_Sensitivity = DEFAULT_SENSITIVITY;
    m_DetectedContours = new ArrayList<>();
    
    m_X1ContourData = new float[DEFAULT_MAX_LINES];
    m_Y1ContourData = new float[DEFAULT_MAX_LINES];
    m_X2ContourData = new float[DEFAULT_MAX_LINES];
    m_Y2ContourData = new float[DEFAULT_MAX_LINES];
    // clearData fires an event here while m_Listeners is still null, and _fireStateChangedEvent
    // skips delivery in that case.
    clearData();
    m_ImageToAnalyze = null;
    m_MaxDatasetDimension = DEFAULT_MAX_IMAGE_DIMENSION;
    m_Listeners = new Vector<CellCountingModelListener>();
  }
  
  // Generate intensity thresholds
  public synchronized void setContourThresholds() {
    // Thresholds rise as base + i^1.75 * inc. With base 100, maximum 1100 and 8 levels, 8^1.75 is
    // about 38.05 and inc about 18.58, so level 1 is 118 and level 7 is 659.
    float inc = (float) ((m_ImgIntenMax - m_BaseIntenThreshold) * 0.707f / Math.pow((float) m_NumContourLines, THRESHOLD_GAMMA_SCALING));
    int i;
    for (i = 0; i < m_NumContourLines; i++) {
      m_ContourThresholds[i] = (int) (m_BaseIntenThreshold + Math.pow((float) i, THRESHOLD_GAMMA_SCALING) * inc);
    }
  }
  
  /**
   * This method retrieves the implied geometric scaling factor
   * for the original image dataset, as scaled with respect to the
   * current m_MaxDatasetDimension.
   */
  @Override
  public int getGeometricScalingValue() {
    return this.m_GeometricScalingFactor;
  }
  
  /**
   * Takes effect only on the next readIntensityData call that asks for scaling.
   */
  public void setMaximumDatasetDimension(int d) {
    m_MaxDatasetDimension = d;
  }
  
  public int getMaximumDatasetDimension() {
    return m_MaxDatasetDimension;
  }
  
  // Run the counting algorithm
  @Override
  public synchronized int countCells() {
    
    // Resets the edge flags, segment buffers and earlier contours; tracing relies on every flag
    // starting false.
    clearData();
    if (m_ImageToAnalyze != null) {
        // Collects closed contours at every level, so a bright cell can appear several times as
        // nested contours at rising thresholds.
        _contourPlotKernel(m_WorkSpace);
        _removeUnwantedContours();
    
        // Find area stats and remove outliers...
        _calcAreaStats();

        // Outlier bounds come from the statistics just computed. After any removal they are
        // recomputed, so the reported mean and deviation match the contours that remain.
        if (_removeOutliers() > 0) {
            // Recalc stats after removal of outliers..
            _calcAreaStats();
        }
        
        m_NumCountedCells = m_DetectedContours.size();
        
        // IDs become 1 to n in list order, replacing the provisional IDs set while tracing, and
        // the user objects used as tree links during pruning are cleared.
        for (int i = 0; i < m_DetectedContours.size(); i++) {
            Segmentation s = m_DetectedContours.get(i);
            s.setID(i + 1);
            s.setUserObject(null);
        }
    }
    
    // counting completed
    this._fireStateChangedEvent(CellCountingModelEvent.NEW_CELL_COUNT_EVENT_ID);
    return m_NumCountedCells;
  }
  
  // Remove contours that are completely internal to other contours...
  private void _removeUnwantedContours() {
      int thrLevel = 0;
      final Vector<Segmentation> contoursAtCurrentLevel = new Vector<Segmentation>();

      // The highest level is never visited as a root, because no contour can lie above it.
      for (thrLevel = 0; thrLevel < m_NumContourLines - 1; thrLevel++) {
          
          contoursAtCurrentLevel.clear();
          final int numContours = m_DetectedContours.size();
          for (int num = 0; num < numContours; num++) {
              final Segmentation s = m_DetectedContours.get(num);
              if (s.getContourLevel() == thrLevel) {
                  // Overwrites any ContourNode link left on this level's contours by a lower root
                  // with the marker object.
                  s.setUserObject(this.m_InUseObject);
                  contoursAtCurrentLevel.add(s);
              }
          }

          // Process the contours of this level in reverse order...
          for (int i = contoursAtCurrentLevel.size() - 1; i >= 0; i--) {
              final Segmentation contour = contoursAtCurrentLevel.elementAt(i);

              // Each contour of this level becomes the root of a fresh containment tree, which is
              // built, marked and pruned before the next root, so contours removed here are
              // already gone when later roots search the list.
              final ContourNode root = new ContourNode(contour);
              
              // Now find internal contours at threshold levels greater than the
              // current contour...
              this._findInternalContours(root);
              
              // Now Mark Invalid Contours...
              this._markInvalidContours(root);
              
              // Now Eliminate Invalid Contours...
              this._removeInvalidContours(root);
          }
      }
  }
  
  private void _findInternalContours(final ContourNode parent) {
      
      final int numContours = m_DetectedContours.size();
      final Segmentation contour = parent.getCellContour();
      
      // Searches every higher level, not only the next one, so a contour can be claimed across a
      // gap in levels.
      int nextLevel = contour.getContourLevel() + 1;
      while (nextLevel < m_NumContourLines) {
          for (int i = 0; i < numContours; i++)  {
              final Segmentation s = m_DetectedContours.get(i);
                if (s.getContourLevel() == nextLevel) {
                    // Check for Contour at a Higher Level than Current Outer-most node
                    // if so, then we want to minimize the total number of level boundaries
                    // enclosed by a single, outer-most, contour.
                    if ((s.getUserObject() == null) || (((ContourNode)s.getUserObject()).getCellContour().getContourLevel() < parent.getCellContour().getContourLevel())) {     
                        // Now check Containment: Note we only need to check against the first point..
                      if (contour.pointInPolygon(s.getXVertices()[0], s.getYVertices()[0])) {
                            // Records the link that later claims compare against.
                            s.setUserObject(parent);
                            
                            ContourNode childNode = new ContourNode(s);
                            parent.addChild(childNode);
                            // Depth-first: the child's own nested contours are claimed before this
                            // loop moves on, so they attach to the child rather than to this node.
                            this._findInternalContours(childNode);         // Find children of found child...
                        }
                    }
                }
         }
         nextLevel++;
      }
  }
  
  private void _removeInvalidContours(final ContourNode node) {
      
      final Vector<ContourNode> children = node.getChildren();
      final int childCount = children.size();
      // Children are handled before their parent, so each subtree is pruned bottom-up.
      for (int i = 0; i < childCount; i++) {
        this._removeInvalidContours(children.elementAt(i));
      }
      
      // All child-trees have already been processed...
      if (!node.isValid()) {
          final Segmentation contour = node.getCellContour();
          // Removed by object rather than index, since positions in the list shift as contours go.
          m_DetectedContours.remove(contour);
      }
  }
  
  private void _markInvalidContours(final ContourNode node) {
      
      final Vector<ContourNode> children = node.getChildren();
      final int childCount = children.size();
      
      // A contour with nothing inside it is a cell candidate.
      if (childCount == 0) {
          node.setValid(true);
      }
      else {
          for (int i = 0; i < childCount; i++) {
            this._markInvalidContours(children.elementAt(i));
          }
          
          // With one child, a single nested chain keeps only its outermost outline: for A
          // containing B containing C, C is valid, B takes over from C, then A takes over from B,
          // so only A remains. A single invalid child makes the parent invalid too. A contour
          // enclosing two or more contours is dropped and its children are kept: for A containing
          // B1 and B2, both B contours survive.
          if (childCount == 1) {
              final ContourNode child = children.elementAt(0);
              if (child.isValid()) {
                node.setValid(true);
                child.setValid(false);  // mark to be removed!
              }
              else {
                node.setValid(false);
              }
          }
          else {
              // childCount > 1:
              node.setValid(false);
          }
      }
  }
  
  private int _removeOutliers() {
    int numRemoved = 0;
    int currentCount = this.m_DetectedContours.size();
    // The bounds are the mean plus or minus 8 standard deviations, with the lower bound raised to
    // at least 1. A mean of 200 and SD of 30 give [1, 440], so a 450-pixel contour is dropped.
    if (currentCount >= MIN_COUNT_FOR_OUTLIER_REMOVAL) {
        double minRemoveFactor = m_ContourAreaAvg - SD_OUTLIER_FACTOR * this.m_ContourAreaSD;
        double maxRemoveFactor = m_ContourAreaAvg + SD_OUTLIER_FACTOR * this.m_ContourAreaSD;
        if (minRemoveFactor < 1) {
            minRemoveFactor = 1;
        }   
        // Walks backwards so that removing by index does not skip the next contour.
        for (int c = currentCount-1; c >= 0; c--) {
          final Segmentation s = m_DetectedContours.get(c);
          final double area = s.getPixelArea();
          if ((area < minRemoveFactor) || (area > maxRemoveFactor)) {
            numRemoved++;
            m_DetectedContours.remove(c);        
          }
        }
    }
    return numRemoved;
  }
  
  private void _calcAreaStats() {
    int count = this.m_DetectedContours.size();
    this.m_ContourAreaAvg = 0;
    this.m_ContourAreaSD  = 0;
      
    // Both statistics stay 0 when there are no contours.
    if (count > 0) {
      // Calculate the Average Counted Area...
      double sum = 0;
      for (int i = 0; i < count; i++) {
          sum += m_DetectedContours.get(i).getPixelArea();
      }
      sum = sum / count;
      // Now Calculate the Standard Deviation of Area for Counted Cells...
      // Need 2 loops to reduce rounding errors due to large inter-sample values.
      double sd = 0;
      // Sample standard deviation, dividing by count - 1; with a single contour it stays 0.
      if (count > 1) {
          for (int i = 0; i < count; i++) {
              final double dv = m_DetectedContours.get(i).getPixelArea() - sum;
              sd += dv * dv;
          }
          sd = Math.sqrt(sd / (count - 1));
      }
      this.m_ContourAreaAvg = (float) sum;
      this.m_ContourAreaSD  = (float) sd;
    }
}
    
  @Override
  public synchronized Segmentation getSegmentationAtLocation(final int x, final int y) {
      Segmentation segMatch = null;
      
      final int numSegmentations = m_DetectedContours.size();
      for (int segIdx = 0; segIdx < numSegmentations; segIdx++) {   
          Segmentation s = m_DetectedContours.get(segIdx);
          // The cheap bounds test runs first. The first contour in list order that contains the
          // point is returned, so overlapping contours are resolved by their position in the list.
          if (s.isPointWithinBounds(x, y)) {
            if (s.fastContains(x, y)) {
                segMatch = s;
                break;
            }
          }
      }
      
      return segMatch;
  }
  
  @Override
  public ArrayList<Segmentation> getSegmentationsWithinBounds(final int x0, final int y0, final int x1, final int y1) {
      // Returns a new list, but the Segmentation objects in it are the model's own.
      ArrayList<Segmentation> matches = new ArrayList<Segmentation>();
      final int numSegmentations = m_DetectedContours.size();
      for (int segIdx = 0; segIdx < numSegmentations; segIdx++) {   
          final Segmentation s = m_DetectedContours.get(segIdx);
        if (s.isContourBoundsWithinRange(x0, y0, x1, y1)) {
            matches.add(s);
        }
      }
      return matches;
  }
  
  @Override
  public synchronized int deleteSelectedSegmentations() {
      int numDeleted = 0;
      final int numSegmentations = m_DetectedContours.size();
      // Backwards, so index removal does not skip entries.
      for (int segIdx = numSegmentations - 1; segIdx >= 0; segIdx--) {   
          Segmentation s = m_DetectedContours.get(segIdx);
        if (s.isSelected()) {
            m_DetectedContours.remove(segIdx);
            numDeleted++;
        }
      }
      
      // The statistics and count change only when something was deleted, but listeners are
      // notified either way.
      if (numDeleted > 0) {
          _calcAreaStats();
          m_NumCountedCells = m_DetectedContours.size();
      }
      // selected segmentations erased
      this._fireStateChangedEvent(CellCountingModelEvent.DELETED_SEGMENTATION_EVENT_ID);
      return numDeleted;
  }
  
  @Override
  public int getNumCountedCells() {
      return this.m_NumCountedCells;
  }
  
  @Override
  public float getCountedCellsAreaAvg() {
    return this.m_ContourAreaAvg;  
  }
  
  @Override
  public float getCountedCellsAreaSD() {
    return this.m_ContourAreaSD;  
  }
  
  
  @Override
  public synchronized ArrayList<Segmentation> getCountedCells() {
    // Returns the model's own list, not a copy, so callers see later counts and deletions, and any
    // change they make alters the model.
    return this.m_DetectedContours;
  }
  @Override
  public synchronized ArrayList<Segmentation> getSegmentations() {
    return this.m_DetectedContours;
  }

  @Override
  public void setCellAcceptorHandler(final ICellAcceptor ca) {
    this.m_CellAcceptor = ca;
  }
  
  public HistogramModel   getDataHistogram()  {
    return this.m_Histogram;
  }
  
  public int getChannel() {
    return this.m_Channel;
  }
  
  public int getZSection() {
      return this.m_ZSection;
  }
  
  public int getTimepoint() {
      return this.m_Timepoint;
  }
  
  public String getFilename() {
      return this.m_Filename;
  }
  
  public String getChannelLabel() {
      return this.m_ChannelLabel;
  }
  
  
//*******************************************************************************
  // Image Processing Implementation Utilities...
 private static int _sign(final int a, final int b) {
    // Magnitude of a with the sign of b, where b = 0 counts as positive: _sign(3, -1) is -3 and
    // _sign(-3, 0) is 3.
    final int x = a < 0 ? -a : a;
    return b < 0 ? -x : x;
  }
  
  private void _addLine() {
    // Only flags 1, 4 and 5 draw. The start flags (2, 3) and the pen-position flag (6) just move
    // the pen, so the first point of a contour never produces a segment.
    if ((m_RenderFlag == CellCountingModel.RENDER_FLAG_CONTINUE_CONTOUR) ||
        (m_RenderFlag == CellCountingModel.RENDER_FLAG_FINISH_CONTOUR_AT_BOUNDARY) ||
        (m_RenderFlag == CellCountingModel.RENDER_FLAG_FINISH_CONTOUR_NOT_AT_BOUNDARY)) {
      // The grid stores (row, column) one-based, so x comes from m_XY[1] and y from m_XY[0], each
      // shifted down by 1 to pixel coordinates.
      float x0 = m_PrevXY1 - 1;
      float y0 = m_PrevXY0 - 1;
      float x1 = m_XY[1] - 1;
      float y1 = m_XY[0] - 1;
      // All four arrays double together, so they keep one length and their indexes stay aligned.
      if (m_X1ContourData.length <= m_NumLines) {
        float[] temp;
        temp = new float[m_X1ContourData.length * 2];
        System.arraycopy(m_X1ContourData, 0, temp, 0, m_X1ContourData.length);
        m_X1ContourData = temp;
        temp = new float[m_Y1ContourData.length * 2];
        System.arraycopy(m_Y1ContourData, 0, temp, 0, m_Y1ContourData.length);
        m_Y1ContourData = temp;
        temp = new float[m_X2ContourData.length * 2];
        System.arraycopy(m_X2ContourData, 0, temp, 0, m_X2ContourData.length);
        m_X2ContourData = temp;
        temp = new float[m_Y2ContourData.length * 2];
        System.arraycopy(m_Y2ContourData, 0, temp, 0, m_Y2ContourData.length);
        m_Y2ContourData = temp;
      }
      this.m_X1ContourData[m_NumLines] = x0;
      this.m_Y1ContourData[m_NumLines] = y0;
      this.m_X2ContourData[m_NumLines] = x1;
      this.m_Y2ContourData[m_NumLines] = y1;
      m_NumLines++;
    }
    // The pen moves whether or not a segment was drawn, so the next segment starts at this point.
    m_PrevXY0 = m_XY[0];
    m_PrevXY1 = m_XY[1];
  }
  
  private void _detectBoundary() {
    // Sets m_ix from the point's coordinate across the edge axis and computes the neighbour point
    // (m_ii, m_jj). At the upper limit it returns early with m_ix = 2, leaving the neighbour
    // computed from m_i2.
    final int imat1 = 1 - m_elle;
    // Edge check:
    m_ix = 1;
    if (m_ij[imat1] != 1) {
        m_ii = m_ij[0] - m_i1[imat1];
        m_jj = m_ij[1] - m_i1[m_elle];
        m_ii = m_ij[0] + m_i2[m_elle];
        m_jj = m_ij[1] + m_i2[imat1];
        m_ix = 0;
        if (m_ij[imat1] >= m_l1[imat1]) {
            m_ix += 2;
            return;
        }
    }
    m_ii = m_ij[0] + m_i1[imat1];
    m_jj = m_ij[1] + m_i1[m_elle];
  }
  
  private boolean _initTracing() {
    int i;
    // Starts a spiral around the current point: each extent begins at the point itself, with the
    // lower extents negated, and the direction state resets to its first run.
    for (i=0; i<2; i++) {
      m_l2[  i] =  m_ij[i];
      m_l2[2+i] = -m_ij[i];
    }
    m_Dir   = 0;
    m_nxidir= 1;
    m_k     = 1;
    
    for (i=0; i<2; i++) {
      if (m_ij[i] < 0) m_ij[i] = -m_ij[i];
    }
    
    m_elle = 0;
    return false;
  }
  
  private boolean _advanceAlongBorder() {
    // While the point sits at the limit of the current edge axis, the other axis is tried. When
    // both are exhausted, it returns to the spiral direction's axis, signs the coordinate for that
    // direction and takes a spiral step. Returns true once _stepTrace reports the scan is
    // complete.
    while (m_ij[m_elle] >= m_l1[m_elle]) {
      m_elle++;
      if (m_elle > 1) {
        m_elle = m_Dir % 2;
        m_ij[m_elle] = _sign(m_ij[m_elle], m_l1[m_k-1]);
        if (_stepTrace()) return true;
      }
    }
    
    m_ii = m_ij[0] + m_i1[m_elle];
    m_jj = m_ij[1] + m_i1[1-m_elle];
    m_Jump = false;
    return false;
  }
  
  private boolean _stepTrace() {
    for (;;) {
      
      // Moves one step in the current direction while below the limit. Stepping past the run's
      // previous extent widens the spiral and turns to the next direction, which wraps from 3 to
      // 0. With negated coordinates a decreasing run also counts up: row 3 moving toward row 1 is
      // held as -3 and becomes -2.
      if (m_ij[m_elle] < m_l1[m_k-1]) {
        m_ij[m_elle] += 1;
        if (m_ij[m_elle] > m_l2[m_k-1]) {
          m_l2[m_k-1] = m_ij[m_elle];
          m_Dir       = m_nxidir;
          m_nxidir    = m_Dir + 1;
          m_k         = m_nxidir;
          if (m_nxidir > 3) {
              m_nxidir = 0;
          }
        }
        for (int ij=0; ij<2; ij++) {
          if (m_ij[ij] < 0) m_ij[ij] = -m_ij[ij];
        }
        m_elle=0;
        break;
      }
      
      // At the limit for this direction, the next direction is taken without moving, and the edge
      // axis swaps.
      if (m_Dir != m_nxidir) {
        m_nxidir++;
        m_ij[m_elle] = m_l1[m_k-1];
        m_k          = m_nxidir;
        m_elle     = 1 - m_elle;
        m_ij[m_elle] = m_l2[m_k-1];
        if (m_nxidir > 3) {
            m_nxidir = 0;
        }
      } else {
        // Every direction is exhausted; on the second pass this ends the scan.
        if (m_BKey != 0) return true;
        
        // After the border-only first pass, the scan restarts from the saved point for the second
        // pass, which also starts contours inside the grid.
        m_BKey = 1;
        m_ij[0] = m_icur;
        m_ij[1] = m_jcur;
        _initTracing();
        break;
      }
    }
    return false;
  }
  
  // Returns 1 when the contour has been finished, 2 when tracing stops before finishing.
  private short _traceContour(final boolean[] contourLineFlags) {
    /*label*/ continueRenderPass: for (;;) {
      
      // Contour point: the grid point plus the crossing fraction along the edge axis. With m_ij
      // (3, 5), m_elle 0 and fraction 0.36, it is (3.36, 5).
      m_XY[m_elle] = m_ij[m_elle] + m_Intersect[m_Edge-1];
      m_XY[1 - m_elle] = m_ij[1-m_elle];
      // Marks this edge at this level as traced. The index is 2*(rows*(level*cols + j-1) + i-1) +
      // m_elle: with 4 rows, 5 columns, level 1, point (2, 3) and m_elle 1, it is 2*(4*7 + 1) + 1
      // = 59.
      contourLineFlags[ (2*( m_NumRows*(m_ContourIndex*m_NumCols + m_ij[1]-1) + m_ij[0]-1) + m_elle)] = true;
      _addLine();
      // Flags 4 and 5 end the contour after its last segment is recorded. Contours that stop at
      // the border (flag 4) are never turned into Segmentations, but their segments stay in the
      // buffers.
      if (m_RenderFlag >= CellCountingModel.RENDER_FLAG_FINISH_CONTOUR_AT_BOUNDARY) {
          // Contour is finished, now finalize the contour...
        this.m_icur = m_ij[0];
        this.m_jcur = m_ij[1];
        if (m_RenderFlag == CellCountingModel.RENDER_FLAG_FINISH_CONTOUR_NOT_AT_BOUNDARY) {
            // Contour may be a valid cell candidate...
            //
            int contourId = this.m_DetectedContours.size() + 1;
            // The contour spans the segments from m_DetectedContourStartLine up to m_NumLines; it
            // counts as closed only when its first start point and last end point coincide.
            int lineIdx = m_DetectedContourStartLine;
            int numLinesInContour = m_NumLines - m_DetectedContourStartLine;
            float startPxX = this.m_X1ContourData[lineIdx];
            float startPxY = this.m_Y1ContourData[lineIdx];
            float endPxX   = this.m_X2ContourData[lineIdx + numLinesInContour - 1];
            float endPxY   = this.m_Y2ContourData[lineIdx + numLinesInContour - 1];
          
            // Check for closed contour ...
            boolean contourClosed = ((Math.abs(startPxX - endPxX) < 0.00001) && (Math.abs(startPxY - endPxY) < 0.00001));
            // Segmentation receives the start-coordinate arrays with the contour's offset and
            // length, plus the scaling factor.
            if (contourClosed) {
                final Segmentation contour = new Segmentation(numLinesInContour, m_DetectedContourStartLine, 
                                                        this.m_X1ContourData, this.m_Y1ContourData, this.m_GeometricScalingFactor);
                
                // Contours that enclose no pixel are discarded.
                int contourArea = contour.getPixelArea();
                if (contourArea > 0) {
                    contour.setID(contourId);
                    contour.setContourLevel(m_ContourIndex);
                    int[] xPixels = contour.getXAreaPixels();
                    int[] yPixels = contour.getYAreaPixels();
                    
                    float minIntensity;
                    float maxIntensity;
                    // Area pixels index the image as [y][x]. Min, max and total are gathered over
                    // every enclosed pixel, with the first pixel seeding min and max.
                    float firstIntensity = m_ImageToAnalyze[ yPixels [0] ][ xPixels [0] ];
                    long intensityTotal = 0;
                    maxIntensity = minIntensity = firstIntensity;
                    for (int p = 0; p < contourArea; p++) {
                        float pixelIntensity = m_ImageToAnalyze[ yPixels [p] ][ xPixels [p] ];
                        intensityTotal += pixelIntensity;
                        if (pixelIntensity < minIntensity) {
                            minIntensity = pixelIntensity;
                        }
                        else if (pixelIntensity > maxIntensity) {
                            maxIntensity = pixelIntensity;
                        }
                    }
                    // Mean intensity of the enclosed pixels: a total of 12000 over 80 pixels gives
                    // 150, which passes a level threshold of 118 but not one of 160.
                    double avgIntensity = intensityTotal / (double) contourArea;
                    // Check to make sure that the intensity is in the range of the desired threshold level:
                    if (avgIntensity >= this.m_ContourThresholds[m_ContourIndex]) {
                        boolean acceptCell = true;
                        contour.setMinIntensity(minIntensity);
                        contour.setMaxIntensity(maxIntensity);
                        contour.setAverageIntensity((float)avgIntensity);
                        contour.setTotalIntensity(intensityTotal);
                        // When an acceptor is set, it makes the final decision on keeping the
                        // contour.
                        if (this.m_CellAcceptor != null) {
                            acceptCell = this.m_CellAcceptor.isCellAcceptable(contour);
                        }
                        if (acceptCell) {
                            this.m_DetectedContours.add(contour);
                        }
                    }
                }
            }
        }
        // Every finished contour, kept or not, moves the start index, so the next contour's
        // segments begin after it.
        this.m_DetectedContourStartLine = m_NumLines;
        
        return 1;
      }
      
      // Moves to the next cell. If the edge it exits through has not been traced at this level
      // yet, the method returns 2, so the kernel can check for the border before tracing on.
      _continueContour();
      if (contourLineFlags[ (2*( m_NumRows*(m_ContourIndex*m_NumCols + m_ij[1]-1) + m_ij[0]-1) + m_elle)] == false) break continueRenderPass;
      // Reaching an already-traced edge means the contour has come back on itself, so one more
      // pass records the closing segment with flag 5.
      m_RenderFlag = CellCountingModel.RENDER_FLAG_FINISH_CONTOUR_NOT_AT_BOUNDARY;
      // The exit edge of one cell is the entry edge of its neighbour, numbered from the other
      // side: exit 4 becomes entry 2 and exit 1 becomes entry 3. The crossing fraction carries
      // over.
      m_Edge = m_ks + 2;
      if (m_Edge > 4) m_Edge -= 4;
      m_Intersect[m_Edge-1] = m_Intersect[m_ks-1];
    }
    return 2;
  }
  
  private boolean _crossedByContour(final boolean[] contourLineFlags) {
    // Neighbour across the edge being tested; both corners are read from the zero-based image.
    m_ii = m_ij[0] + m_i1[m_elle];
    m_jj = m_ij[1] + m_i1[1-m_elle];
    int i =  m_ij[0] - 1;
    int j =  m_ij[1] - 1;
    int ii = m_ii - 1;
    int jj = m_jj - 1;
    
    m_z1 = m_ImageToAnalyze[i][j];
    m_z2 = m_ImageToAnalyze[ii][jj];
    
    // Tries levels in ascending order, skipping those already traced on this edge.
    for (m_ContourIndex = 0; m_ContourIndex < m_NumContourLines; m_ContourIndex++) {
        int flagIndex = (2*( m_NumRows*(m_ContourIndex*m_NumCols + m_ij[1]-1) + m_ij[0]-1) + m_elle);
        if (contourLineFlags[flagIndex] == true) {
            continue; // this contour line has already been processed...
        }
        
        float cval = m_ContourThresholds[m_ContourIndex];
        // A level crosses when it is above the lower corner and at most the higher one: corners
        // 100 and 150 are crossed by 118 but not by 100. The edge is flagged before tracing
        // starts, and m_ContourIndex keeps the level found.
        if ((cval > Math.min(m_z1, m_z2)) && (cval <= Math.max(m_z1,m_z2))) {
            contourLineFlags[flagIndex] = true;
            return true;
        }
    }
    
    return false;
  }
  
  private void _continueContour() {
    // Starts at 1, so one exit edge gives 2.
    m_ni  = 1;
    // For entry edges 3 and 4, the point first steps back by (0,1) or (1,0) respectively.
    if (m_Edge >= 3) {
      m_ij[0] = m_ij[0] - m_i3[m_Edge-1];
      m_ij[1] = m_ij[1] - m_i3[m_Edge+1];
    }
    int n;
    // Checks each edge other than the entry edge, reading its two corners from the m_i3 offsets.
    for (n=1; n<5; n++) {
      if (n == m_Edge) continue;
      
      m_ii = m_ij[0] + m_i3[n-1];
      m_jj = m_ij[1] + m_i3[n  ];
      // Image indices are zero-based
      this.m_z1 = m_ImageToAnalyze[ m_ii -1][ m_jj -1];
      
      m_ii = m_ij[0] + m_i3[n  ];
      m_jj = m_ij[1] + m_i3[n+1];
      
      this.m_z2 = m_ImageToAnalyze[ m_ii -1][ m_jj -1];
      
      if ((m_cval > Math.min(this.m_z1,this.m_z2)) 
                && (m_cval <= Math.max(m_z1,this.m_z2))) {
        // Edges 1 and 4 run from the higher-index corner to the lower one, so their values swap to
        // keep the fraction measured from the lower-index corner.
        if ((n == 1) || (n == 4)) {
          float temp   = this.m_z2;
          this.m_z2 = m_z1;
          m_z1   = temp;
        }
        // Crossing fraction: threshold 118 between corners 100 and 150 gives (118-100)/(150-100) =
        // 0.36.
        this.m_Intersect[n-1] = (m_cval-m_z1)/(this.m_z2-m_z1);
        m_ni++;
        m_ks = n;
      }
    }
    // Unless there is exactly one exit, the choice is made by comparing the crossings on edges 1
    // and 3. Entering on edge 1 picks edge 4, or edge 2 when the edge-3 crossing is at least the
    // edge-1 crossing.
    if (m_ni != 2) {
        // Attempt to determine the next direction...
      this.m_ks = 5 - m_Edge;

      if (this.m_Intersect[2] >= this.m_Intersect[0]) {
        this.m_ks = 3 - m_Edge;
        if (this.m_ks <= 0) {
          this.m_ks = this.m_ks + 4;
        }
      }
    }
    
    // *** HERE WE MAKE THE JUMP 
    
    m_elle = this.m_ks-1;
    // Marks the move as a continuation; m_Jump tells the kernel to keep tracing rather than
    // scanning.
    this.m_RenderFlag = CellCountingModel.RENDER_FLAG_CONTINUE_CONTOUR;
    m_Jump   = true;
    // Exit edges 3 and 4 are stored as edges of the neighbouring cell, so the point moves by that
    // edge's offset and m_elle becomes 0 or 1.
    if (this.m_ks >= 3) {
      m_ij[0] = m_ij[0] + this.m_i3[this.m_ks-1];
      m_ij[1] = m_ij[1] + this.m_i3[this.m_ks+1];
      m_elle = this.m_ks - 3;
    }
  }
  
  private void _contourPlotKernel(final boolean[] contourLineFlags) {
    
    // Resets the segment count and the fixed offset tables before the scan.
    this.m_NumLines = 0;
    this.m_l1[0]    = this.m_NumRows;
    this.m_l1[1]    = this.m_NumCols;
    this.m_l1[2]    = -1;
    this.m_l1[3]    = -1;
    this.m_i1[0]    = 1;
    this.m_i1[1]    = 0;
    this.m_i2[0]    = 1;
    this.m_i2[1]    = -1;
    this.m_i3[0]    = 1;
    this.m_i3[1]    = 0;
    this.m_i3[2]    = 0;
    this.m_i3[3]    = 1;
    this.m_i3[4]    = 1;
    this.m_i3[5]    = 0;
    
    this.m_PrevXY0 = 0;
    this.m_PrevXY1 = 0;
    // The pen and the scan both start at grid point (1, 1).
    this.m_XY[0]    = 1;
    this.m_XY[1]    = 1;
    this.m_PrevXY0 = this.m_XY[0];
    this.m_PrevXY1 = this.m_XY[1];
    
    this.m_ContourIndex = 0;
    // No segment is drawn until a contour start sets a new flag.
    this.m_RenderFlag = CellCountingModel.RENDER_FLAG_SET_PEN_POSITION;
    
    // Calculate start point...
    m_icur = Math.max(1, Math.min((int)Math.floor(this.m_XY[0]), m_NumRows));
    m_jcur = Math.max(1, Math.min((int)Math.floor(this.m_XY[1]), m_NumCols));
    // First pass: only border points may start contours.
    this.m_BKey  = 0;
    m_ij[0]    = m_icur;
    m_ij[1]    = m_jcur;
    
    // Returns early only if _stepTrace reports the scan already complete.
    _initTracing();
    if (_stepTrace()) {
        return;
    }
    if (_advanceAlongBorder()) {
        return;
    }
    // Each round tests one edge of the current point and then either continues a running contour,
    // starts a new one or moves the scan on.
    for (;;) {
        _detectBoundary();
        if (this.m_Jump) {
            // Continue tracing the current contour into the adjacent cell:
            if (this.m_ix != 0) {
                // A continued contour that reaches the first or last row or column across the edge
                // axis ends there as an open contour.
                this.m_RenderFlag = CellCountingModel.RENDER_FLAG_FINISH_CONTOUR_AT_BOUNDARY;
            }
            this.m_Edge = this.m_ks + 2;
            if (this.m_Edge > 4) this.m_Edge -= 4;
            this.m_Intersect[this.m_Edge-1] = this.m_Intersect[this.m_ks-1];

            // A result of 1 means the contour is finished, and the scan state restarts from where
            // it ended; a result of 2 means the trace paused at a fresh cell, so the loop tests
            // the border and continues it.
            short b = _traceContour(contourLineFlags);
            if (b == 1) {
                _initTracing();
                if (_stepTrace()) {
                    return;
                }
                if (_advanceAlongBorder()) {
                    return;
                }
                continue;
            }
            if (b == 2) {
                continue;
            }
            return;
        }
        if (this.m_ix != 3)  {        
            // On the first pass (m_BKey 0) only border points (m_ix 1 or 2) test for crossings; on
            // the second pass every point does.
            if (this.m_ix+this.m_BKey != 0) {     
                if (_crossedByContour(contourLineFlags)) {
                    // Contour found crossing this boundary, start tracing it:
                    this.m_Edge = m_elle+1;
                    this.m_cval = this.m_ContourThresholds[this.m_ContourIndex];
                    // Edge numbering depends on m_ix: 1 or 2 when m_ix is 1, otherwise 3 or 4.
                    if (this.m_ix != 1) this.m_Edge += 2;
                    // The start flag is 2 on the first pass and 3 on the second; both only
                    // position the pen.
                    this.m_RenderFlag = CellCountingModel.RENDER_FLAG_START_CONTOUR_AT_BOUNDARY + this.m_BKey;
                    // Crossing fraction on the starting edge, computed as in _continueContour.
                    this.m_Intersect[this.m_Edge-1] = (m_cval - m_z1)/(m_z2 - this.m_z1);

                    short b = _traceContour(contourLineFlags);
                    if (b == 1) { 
                        _initTracing();
                        if (_stepTrace()) {
                            return;
                        }
                        if (_advanceAlongBorder()) {
                            return;
                        }
                        continue;
                    }
                    if (b == 2) {
                        continue;
                    }
                    return;
                }
            }
        }
        
        // No contour crosses this boundary:
        
        m_elle = m_elle + 1;
        // Both edge axes of this point are done, so the scan returns to the spiral's axis and
        // steps on.
        if (m_elle > 1) {
          m_elle = this.m_Dir % 2;
          m_ij[m_elle] = _sign(m_ij[m_elle], this.m_l1[this.m_k-1]);
          if (_stepTrace()) {
              return;
          }
        }
        
        if (_advanceAlongBorder()) {
          return;
        }
    }
  }
  
  @Override
  public synchronized float[][] readIntensityData(final byte data[], final int dataWidth,
                                  final int dataHeight, final boolean flipYDirection, 
                                  final boolean doScale, final boolean doSmooth) {
        int j2 = 0;
        float z;
        int col;
        
        float dataMin = Float.MAX_VALUE;
        float dataMax = -3.4028234663852886E+38f;
        float[][] outData = null;
                        
        int dataHeightPow2 = 0;
        int dataWidthPow2  = 0;
        // The factor stays 1 unless scaling is requested and a side exceeds the maximum dimension.
        m_GeometricScalingFactor = 1;
        
        this.m_Filename = null;
        int outWidth = dataWidth;
        int outHeight = dataHeight;
        
        if ((doScale) && ((dataWidth > this.m_MaxDatasetDimension) || (dataHeight > this.m_MaxDatasetDimension))) {
            // The factor is the truncated ratio of the longer side to the maximum. 1024 x 768 with
            // maximum 512 gives 2 and a 512 x 384 result; 1100 x 600 also gives 2, so its 550 x
            // 300 result can still exceed the maximum.
            m_GeometricScalingFactor = (int) (Math.max(dataWidth, dataHeight) / (float) this.m_MaxDatasetDimension);
            if (m_GeometricScalingFactor < 1) {
                m_GeometricScalingFactor = 1;
            }
            outWidth /= m_GeometricScalingFactor;
            outHeight /= m_GeometricScalingFactor;
        }

        int row;
        if (data != null) {
            if (this.m_GeometricScalingFactor != 1) {
                // Resample Data using simple pixel averaging...
                int z1a;
                // Each output cell sums a factor-by-factor block of source pixels before being
                // divided by the block size.
                this.m_ImageToAnalyze = new float[outHeight][outWidth];

                InterfaceByteArrayIO bio = new ByteArrayIOSwapped();
                
                for (row = 0; row < outHeight; row++) {
                    for (col = 0; col < outWidth; col++) {
                         this.m_ImageToAnalyze[row][col] = 0;
                    }
                }
            
                for (row = 0; row < dataHeight; row++) {
                    // Two bytes per source pixel, read as unsigned shorts through
                    // ByteArrayIOSwapped.
                    int rowOffset = row*(dataWidth * 2);
                
                    int y1a;
                    if (flipYDirection) {
                        // With flipping, source row 0 lands in the last output row.
                        y1a = (dataHeight - row - 1)/ this.m_GeometricScalingFactor;
                    }
                    else {
                        y1a = row / this.m_GeometricScalingFactor;
                    }
                    // Rows beyond the last complete block are dropped
                    if (y1a >= outHeight) {
                        continue;
                    }
                    for (col = 0; col < dataWidth; col++) {
                        // Columns past the last complete block are dropped, as rows are above.
                        z1a = col / this.m_GeometricScalingFactor;
                        if (z1a >= outWidth) {
                            break;
                        }
                        float[] avgRow = this.m_ImageToAnalyze[y1a];
                        // Accumulate values in this super-sampled cell...
                        avgRow[z1a] += bio.readUShort(rowOffset, data);
                        rowOffset += 2;
                    }
                }
            
                // Dividing by the factor squared turns block sums into means: factor 2 sums four
                // pixels and scales by 0.25. Min and max are taken from these means.
                float fScaleFactor = 1f / (this.m_GeometricScalingFactor * this.m_GeometricScalingFactor);
                for (row = 0; row < outHeight; row++) {
                    for (col = 0; col < outWidth; col++) {
                        z = this.m_ImageToAnalyze[row][col] * fScaleFactor;
                        if (z < dataMin) {
                            dataMin = z;
                        }
                        if (z > dataMax) {
                            dataMax = z;
                        }
                        this.m_ImageToAnalyze[row][col] = z;
                    }
                }
            }
            else {
                // The unscaled path copies each unsigned 16-bit value directly, flipping rows when
                // asked.
                this.m_ImageToAnalyze = new float[dataHeight][dataWidth];
                
                int rowOffset = 0;
            
                InterfaceByteArrayIO bio = new ByteArrayIOSwapped();
                for (row = 0; row < dataHeight; row++) {
                    rowOffset = row*(dataWidth * 2);
                   
                    int y1;
                    if (flipYDirection) {
                        y1 = (dataHeight-1) - row;
                     } else {   
                        y1 = row;
                    }
                    for (col = 0; col < dataWidth; col++) {
                        z = bio.readUShort(rowOffset, data);
                        rowOffset += 2;
                        if (z < dataMin) {
                            dataMin = z;
                        }
                        if (z > dataMax) {
                            dataMax = z;
                        }
                        this.m_ImageToAnalyze[y1][col] = z;
                    }
                }
            }            
          // Stored before processing, so the histogram and thresholds use this image's range.
          this.m_ImgIntenMin = dataMin;
          this.m_ImgIntenMax = dataMax;
          this.m_NumCols     = outWidth;
          this.m_NumRows     = outHeight;
    
          this.m_Channel   = -1;
          this.m_ZSection  = -1;
          this.m_Timepoint = -1;
        
          // Processing runs only when data was given; a null array leaves the previous image in
          // place.
          this._processIntensityData(doSmooth);
        }        
      return outData;
    }

  
  
  /**
   * Read only by _findBaseIntenThreshold during the next data load, so a change does not alter the
   * current thresholds.
   */
  public void setSensitivity(final float s) {
    this.m_Sensitivity = s;
  }
  
  private void _processIntensityData(final boolean doSmooth) {

    // The histogram is built from the unsmoothed values.
    this.m_Histogram = this._computeHistogram(this.m_ImgIntenMin, this.m_ImgIntenMax);
    // Smoothing is skipped when the input data has been downscaled..
    if (doSmooth && (m_GeometricScalingFactor == 1)) {
        // Smoothing works in place on m_ImageToAnalyze, so thresholding and tracing see the
        // smoothed image.
        this._smoothData3x3(this.m_NumCols, this.m_NumRows);
    }
    // The base threshold is set first, because the level thresholds are spread above it.
    this._findBaseIntenThreshold(m_ImgIntenMin);
    setContourThresholds();
    // Two edge directions per pixel per level: 512 x 512 with 8 levels needs 4,194,304 flags.
    this.m_WorkSpace = new boolean[2/*X and Y*/ * this.m_NumRows * this.m_NumCols * this.m_NumContourLines];
    
    // intensity data changed
    this._fireStateChangedEvent(CellCountingModelEvent.NEW_DATA_EVENT_ID);
  }
  
  private HistogramModel _computeHistogram(float dataMin, float dataMax) {
   
    final int NUM_BINS = NUM_HISTOGRAM_BINS;
    
    float z;
    int binIndex;
    int col;        // image x-dimension index.
    int row;        // image y-dimension index.
    int[] histogramData = null;
    double[] accumulator = null;
    HistogramModel histogram = null;
    // A flat image still gets a range of 1, so the bin factor stays finite.
    float range = (dataMax - dataMin);
    if (range < 1f) {
        range = 1f;
    }
    // Maps the range onto bins 0 to 2047: with min 0 and max 4095, the factor is about 0.49988, so
    // 2000 falls in bin 999. The clamp below keeps rounding inside the table.
    float fbinCount = NUM_BINS - 1;
    float fbinFactor = fbinCount / range;
    float zadj;
    histogram = new HistogramModel(NUM_BINS, range / (float)NUM_BINS);
    
    histogramData = histogram.getHistogramData();
    accumulator = histogram.getAccumulator(); 
    for (row = 0; row < this.m_NumRows; row++) {
      for (col = 0; col < this.m_NumCols; col++) {
        z = this.m_ImageToAnalyze[row][col];
       
        zadj = (z - dataMin);
        binIndex = (int)(zadj * fbinFactor);
        if (binIndex < 0) binIndex = 0;
        else if (binIndex >= NUM_BINS) binIndex = NUM_BINS - 1;
        histogramData[binIndex]++;
        accumulator[binIndex] += z;
      }
    }
    return histogram;
  }

  private void _smoothData3x3(int width, final int height) {
    int row;
    int line;

    // Two row buffers: each smoothed row is written back only after the next row is computed,
    // because that row still needs the original values of the row above it.
    final float[][] smoothData = new float[2][width];

    // Initialize first line:
    line = 0;
    
    _smoothLine3x3(/*row1*/1, width, smoothData[line]);
    line ^= 1;
    // set second line:
    _smoothLine3x3(/*row2*/ 2, width, smoothData[line]);
    line ^= 1;
    
    // have valid first line and second line. Put first line in row 1:
    System.arraycopy(smoothData[line], 0, m_ImageToAnalyze[1], 0, width);
    
    // Fill first row with same line:
    System.arraycopy(smoothData[line], 0, m_ImageToAnalyze[0], 0, width);
    
    // Rows 1 and 2 are already smoothed, so the loop smooths rows 3 to height-2 and writes each
    // result one row behind. The first two calls read rows 0 to 3, so at least four rows are
    // needed.
    final int maxInterior = height - 1;
    
    for (row = 3; row < maxInterior; row++) {
      _smoothLine3x3(row, width, smoothData[line]);
      line ^= 1;
      System.arraycopy(smoothData[line], 0, m_ImageToAnalyze[row-1], 0, width);
    }
    
    // Last line
    line^=1;
    // The last computed row, height-2, is written into itself and into the last row, just as row 1
    // was also written into row 0.
    System.arraycopy(smoothData[line], 0, m_ImageToAnalyze[maxInterior-1], 0, width);
    
    // Put last line in last row:
    System.arraycopy(smoothData[line], 0, m_ImageToAnalyze[maxInterior], 0, width);
  }
  
  private void _smoothLine3x3(final int row, final int width, final float[] output) {
    float[][] inputData = this.m_ImageToAnalyze;
    int r1 = row - 1;
    int r2 = row;
    int r3 = row + 1;
    final int maxInterior = width - 1;

    for (int col = 1; col < maxInterior; col++) {
      // Box mean of the 3x3 neighbourhood: eight 10s around a 100 give 180/9 = 20.
      output[col] = 
        (inputData[r1][col-1] + inputData[r1][col] + inputData[r1][col+1] +
         inputData[r2][col-1] + inputData[r2][col] + inputData[r2][col+1] +
         inputData[r3][col-1] + inputData[r3][col] + inputData[r3][col+1]
        ) / 9f;
    }
    // Edge columns copy their inner neighbours rather than averaging a partial window.
    output[0] = output[1];
    output[width-1] = output[width-2];
  }
 
  private float _findBaseIntenThreshold(final float mi) {
    float thrDispl = 0;
    final float dataMin = mi;
    final float binWidth = this.m_Histogram.getBinWidth();
    
    // The reference intensity is the lower edge, in intensity units, of the bin getMaxBin reports
    // among bins 0 to 512.
    int maxBin = this.m_Histogram.getMaxBin(0, 512);
    final float dataMinThreshold = maxBin * binWidth + dataMin;

    // At full sensitivity, the threshold sits just 1 above that reference.
    if (m_Sensitivity > 0.9999) {
        thrDispl = dataMinThreshold + 1;
        this.m_BaseIntenThreshold = thrDispl;
        return thrDispl;
    }

    int numAdded = 0;
    double sd = 0D;
    
    
    final int sampleRows = this.m_NumRows;
    final int sampleCols = this.m_NumCols;
    
    // Spread of the pixels below the reference, measured from the reference itself rather than
    // from their mean.
    for (int row = 0; row < sampleRows; row++) {
      for (int col = 0; col < sampleCols; col++) {
          float z0 = this.m_ImageToAnalyze[row][col];
          if (z0 < dataMinThreshold) {
              double diff = dataMinThreshold - z0;
              sd += (diff * diff);
              numAdded++;
          }
      }
    }
    if (numAdded > 1) {
      sd = (float)Math.sqrt(sd / (numAdded-1));
    }
    // A floor of 2 keeps a minimum spread term even for a very uniform background.
    if (sd < 2) {
        sd = 2;
    }
    float v0 = 10f;
    // Lower sensitivity raises the threshold: reference 300, spread 20 and sensitivity 0.7 give
    // 300 + 1 + 20*10*0.3 = 361, so at the default 0.7 the spread term is three times the spread.
    thrDispl = dataMinThreshold + 1 + (float) (sd * (v0 * (1.0 - (double)m_Sensitivity)));
    this.m_BaseIntenThreshold = thrDispl;
    return thrDispl;
  }

  @Override
  public synchronized void addCellCountingModelListener(final CellCountingModelListener listener) {
    this.m_Listeners.addElement(listener);
  }

  @Override
  public synchronized void removeCellCountingModelListener(final CellCountingModelListener listener) {
    this.m_Listeners.removeElement(listener);
  }
  
  private void _fireStateChangedEvent(final int changeMask) {
    // Null only during construction, when the constructor's clearData call runs before the
    // listener vector exists.
    if (this.m_Listeners != null) {
      final CellCountingModelEvent event = new CellCountingModelEvent(this, changeMask);
      final Vector<CellCountingModelListener> listeners;
      synchronized (this) {
        // Listeners are called on a snapshot, so a listener that adds or removes listeners does
        // not disturb the current delivery.
        listeners = (Vector<CellCountingModelListener>)this.m_Listeners.clone();
      }
      final int size = listeners.size();
      for (int i=0; i<size; i++) {
        (listeners.elementAt(i)).handleCellCountingEvent(event);
      }
    }
  }
        
    public void clearData() {
        int i;
        // Null before the first data load.
        if (this.m_WorkSpace != null) {
            if (this.m_WorkSpace.length != 0) {
                final int imax = this.m_WorkSpace.length;
                for (i = 0; i < imax; i++) {
                    this.m_WorkSpace[i] = false;
                }
            }
        }
        this.m_NumLines = 0;
        this.m_DetectedContourStartLine = 0;
        m_NumCountedCells = 0;
        this.m_ContourAreaAvg = 0;
        this.m_ContourAreaSD = 0;
        // Emptied in place, so lists already handed out by getCountedCells become empty too.
        this.m_DetectedContours.clear();
        
        // data cleared
        this._fireStateChangedEvent(CellCountingModelEvent.CLEARED_DATA_EVENT_ID);
    }
}
