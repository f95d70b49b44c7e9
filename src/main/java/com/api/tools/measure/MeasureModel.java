package com.api.tools.measure;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.geometry.Point4D;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.ui.panels.ImagePanel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MeasureModel extends AbstractTableModel
{

    private HashMap<ViewerImagePanel, MeasureModelData> m_ModelData = new HashMap<ViewerImagePanel, MeasureModelData>();
    private MeasureModelData m_DefaultData = null;
    private ViewerImagePanel m_CurrentKey;

    /**
     * Returns the per-panel data for the current key, creating and registering it on first use.
     * With no current key, everything acts on the shared default data set up in the constructor.
     */
    private MeasureModelData _getModelData() {
       if(m_CurrentKey == null) {
          return m_DefaultData;
       } else if(m_ModelData.containsKey(m_CurrentKey)) {          
          return m_ModelData.get(m_CurrentKey);
       } else {
          //create new model
          MeasureModelData modelData = new MeasureModelData(MeasureConstants.SPATIAL_UNIT_PIXELS, MeasureConstants.TEMPORAL_UNIT_SECONDS, MeasureConstants.METHOD_TWO_POINT);
          modelData.setPointList(new Vector());
          modelData.setLineList(new Vector());
          modelData.setTableRowData(new Vector());
          modelData.setListeners(new Vector());
          modelData.setDistanceFormatter(new DecimalFormat("0.0"));
          modelData.setTimeFormatter(new DecimalFormat("0.00"));
          modelData.setEnableMeasurements(true);
          modelData.setShowTimeValues(false);
          modelData.setValidTimeValues(false);
          modelData.setNumColumns(MeasureModel.NUM_COLUMNS_NO_TIME);
          modelData.setTemporalUnits(MeasureConstants.TEMPORAL_UNIT_SECONDS);
          modelData.setPrefs(new MeasurePreferences());

          // The new entry is stored before _readPrefs and clear run, because both call back into
          // _getModelData; storing it first lets those calls find this entry instead of building
          // another one.
          m_ModelData.put(m_CurrentKey, modelData);
          
          // The stored preferences replace the zero method and units given above, through the
          // setters that also fire events.
          _readPrefs();
          clear();
          
          return modelData;
       }
    }
    
    /**
     * The key must not be null, since its image is read at once. Switching keys makes every later
     * call act on that panel's own points, lines and rows. set5DImage then compares the image
     * against that panel's stored image.
     */
    public void setCurrentKey(ViewerImagePanel key) {
       m_CurrentKey = key;
       set5DImage(m_CurrentKey.get5DImage());
    }
    
    public static final int MEASUREMENT_METHOD_EVENT = 0;
    public static final int SPATIAL_UNIT_EVENT = 1;
    public static final int TEMPORAL_UNIT_EVENT = 2;
    public static final int NEW_IMAGE_EVENT = 3;

    public static final String MEASUREMENT_METHOD_EVENT_STR = "MeasureMethodEvent";
    public static final String SPATIAL_UNIT_EVENT_STR = "SpatialUnitEvent";
    public static final String TEMPORAL_UNIT_EVENT_STR = "TemporalUnitEvent";
    public static final String NEW_IMAGE_EVENT_STR = "NewImageEvent";

    private static final String[] EVENTS = new String[]{MEASUREMENT_METHOD_EVENT_STR,
                                                       SPATIAL_UNIT_EVENT_STR,
                                                       TEMPORAL_UNIT_EVENT_STR,
                                                       NEW_IMAGE_EVENT_STR};

    private static final String COLUMN_LINE_STRING = "Line";
    private static final String COLUMN_POINT_STRING = "Point";
    private static final String COLUMN_X_STRING = "X";
    private static final String COLUMN_Y_STRING = "Y";
    private static final String COLUMN_Z_STRING = "Z";
    private static final String COLUMN_T_STRING = "T";
    private static final String COLUMN_DISTANCE_STRING = "Distance";
    private static final String COLUMN_TOTAL_DISTANCE_STRING = "Total Dist";
    private static final String COLUMN_SECONDS_STRING = "Time";
    private static final String COLUMN_TOTAL_SECONDS_STRING = "Total Time";
    private static final int NUM_COLUMNS_NO_TIME = 7;
    private static final int NUM_COLUMNS_WITH_TIME = 8;
    private static final int NUM_COLUMNS_WITH_SECONDS = 10;

    //  Constants used to store the column names
    private static final String[] COLUMN_NAMES_NO_TIME = new String[] {
       MeasureModel.COLUMN_LINE_STRING,
       MeasureModel.COLUMN_POINT_STRING, MeasureModel.COLUMN_X_STRING,
       MeasureModel.COLUMN_Y_STRING, MeasureModel.COLUMN_Z_STRING,
       MeasureModel.COLUMN_DISTANCE_STRING,
       MeasureModel.COLUMN_TOTAL_DISTANCE_STRING};
    private static final String[] COLUMN_NAMES_WITH_TIME = new String[] {
       MeasureModel.COLUMN_LINE_STRING,
       MeasureModel.COLUMN_POINT_STRING, MeasureModel.COLUMN_X_STRING,
       MeasureModel.COLUMN_Y_STRING, MeasureModel.COLUMN_Z_STRING,
       MeasureModel.COLUMN_T_STRING, MeasureModel.COLUMN_DISTANCE_STRING,
       MeasureModel.COLUMN_TOTAL_DISTANCE_STRING};
    private static final String[] COLUMN_NAMES_WITH_SECONDS = new String[] {
       MeasureModel.COLUMN_LINE_STRING,
       MeasureModel.COLUMN_POINT_STRING, MeasureModel.COLUMN_X_STRING,
       MeasureModel.COLUMN_Y_STRING, MeasureModel.COLUMN_Z_STRING,
       MeasureModel.COLUMN_T_STRING, MeasureModel.COLUMN_SECONDS_STRING,
       MeasureModel.COLUMN_TOTAL_SECONDS_STRING,
       MeasureModel.COLUMN_DISTANCE_STRING,
       MeasureModel.COLUMN_TOTAL_DISTANCE_STRING};

    private static final int DEFAULT_MEASURE_METHOD = 1;
    private static final int DEFAULT_SPATIAL_UNITS = 2;
    
    /**
     * Create a measure tool model.
     */
    public MeasureModel() {
       // The default data is used while no panel key is set. Its lists are created before clear,
       // which reads them.
       m_DefaultData = new MeasureModelData(MeasureConstants.SPATIAL_UNIT_PIXELS, MeasureConstants.TEMPORAL_UNIT_SECONDS, MeasureConstants.METHOD_TWO_POINT);
       m_DefaultData.setPointList(new Vector());
       m_DefaultData.setLineList(new Vector());
       m_DefaultData.setTableRowData(new Vector());
       m_DefaultData.setListeners(new Vector());
       m_DefaultData.setDistanceFormatter(new DecimalFormat("0.0"));
       m_DefaultData.setTimeFormatter(new DecimalFormat("0.00"));
       clear();
       m_DefaultData.setEnableMeasurements(true);
       m_DefaultData.setShowTimeValues(false);
       m_DefaultData.setValidTimeValues(false);
       m_DefaultData.setNumColumns(NUM_COLUMNS_NO_TIME);
       m_DefaultData.setTemporalUnits(MeasureConstants.TEMPORAL_UNIT_SECONDS);
       m_DefaultData.setPrefs(new MeasurePreferences());

       // Stored preferences override the starting method and units. An empty preference falls back
       // to single reference (1) and micrometres (2).
       _readPrefs();
    }
    
    /**
     * Get the number of points currently on display.
     * @return the number of points on the display
     */
    public int getNumberPoints() {
        return _getModelData().getPointList().size();
    }

    /**
     * Get the number of lines calculated..
     * @return the number of lines.
     */
    public int getNumberLines() {
        return _getModelData().getLineList().size();
    }

    /**
     * Set the mode used to determine what lines should be drawn.
     * @param newMethod the method to use
     */
    public void setMeasureMethod(int newMethod) {

        // Changing the method clears all points, because lines are formed differently for each
        // method.
        if (newMethod != _getModelData().getMeasureMethod()) {
            _getModelData().setMeasureMethod(newMethod);
            clear();
            _generateEvent(MEASUREMENT_METHOD_EVENT);
            _setMeasureMethodPrefs();
        }
    }

    /**
     * Get the method used to determine what lines should be drawn.
     * @return the current method used to draw lines.
     */
    public int getMeasureMethod() {
        return _getModelData().getMeasureMethod();
    }

    /**
     * Set the spatial units for the display.
     * @param  newSpatialUnits the spatial units used by the display
     */
    public void setSpatialUnits(int newSpatialUnits) {

        // Changing units keeps the points but rebuilds every distance in the table.
        if (newSpatialUnits != _getModelData().getSpatialUnits()) {
            _getModelData().setSpatialUnits(newSpatialUnits);
            recalculateTableData();
            _generateEvent(SPATIAL_UNIT_EVENT);
            _setSpatialUnitsPrefs();
        }
    }

    /**
     * Get the current spatial units for display.
     * @return the current spatial units
     */
    public int getSpatialUnits() {
        return _getModelData().getSpatialUnits();
    }

    /**
     * Get the current spatial units for display.
     * @return the current spatial units abbreviation
     */
    public String getSpatialUnitAbbreviation() {
        String abbr = null;

        // 0 is pixels, 1 nanometres, 2 micrometres and 3 millimetres. Any other value returns
        // null.
        switch (_getModelData().getSpatialUnits()) {
            case MeasureConstants.SPATIAL_UNIT_PIXELS:
                abbr = MeasureConstants.PIXEL_UNIT_ABBREVIATION;
                break;
            case MeasureConstants.SPATIAL_UNIT_NANOMETERS:
                abbr = MeasureConstants.NANOMETERS_UNIT_ABBREVIATION;
                break;
            case MeasureConstants.SPATIAL_UNIT_MICROMETERS:
                abbr = MeasureConstants.MICROMETERS_UNIT_ABBREVIATION;
                break;
            case MeasureConstants.SPATIAL_UNIT_MILLIMETERS:
                abbr = MeasureConstants.MILLIMETERS_UNIT_ABBREVIATION;
        }

        return abbr;
    }

    /**
     * Set the temporal units for the display.
     * @param  newTemporalUnits the temporal units used by the display
     */
    public void setTemporalUnits(int newTemporalUnits) {
        _getModelData().setTemporalUnits(newTemporalUnits);
    }

    /**
     * Get the current temporal units for display.
     * @return the current temporal units
     */
    public int getTemporalUnits() {
        return _getModelData().getTemporalUnits();
    }

    /**
     * Get the current temporal units abbreviation for display.
     * @return the current temporal units
     */
    public String getTemporalUnitAbbreviation() {
        String abbr = null;

        // Values other than 0 and 1 return null.
        switch (_getModelData().getTemporalUnits()) {
            case MeasureConstants.TEMPORAL_UNIT_SECONDS:
                abbr = MeasureConstants.SECONDS_UNIT_ABBREVIATION;
                break;
            case MeasureConstants.TEMPORAL_UNIT_MILLISECONDS:
                abbr = MeasureConstants.MILLISECONDS_UNIT_ABBREVIATION;
                break;
        }

        return abbr;
    }

    /**
     * Get the point/pixel values of the Point at the requested index.
     * @param index index of the point desired.
     * @return the Point at index
     */
    public Point4D getPoint(int index) {
        return _getModelData().getPointList().elementAt(index);
    }

    /**
     * Set the point/pixel values of the Point at the requested index.
     * @param index index of the point desired.
     * @param x pixel value of x coordinate
     * @param y pixel value of y coordinate
     * @param z pixel value of z coordinate
     * @param t pixel value of t coordinate
     */
    public void setPoint(int index, int x, int y, int z, int t) {
        (_getModelData().getPointList().elementAt(index)).setValues(x, y, z, t);
    }

    /**
     * Get the Line at the requested index.
     * @param index index of the Line desired.
     * @return the Line at index
     */
    public MeasureLine getLine(int index) {
        return _getModelData().getLineList().elementAt(index);
    }

    /**
     * Add a new point/pixel location to the list of points.
     * @param x clicked x location
     * @param y clicked y location
     * @param z clicked z location
     * @param t clicked t location
     */
    public void addMeasurementPoint(int x, int y, int z, int t) {

        // When measurements are disabled the click is ignored, with no point, line or row added.
        if (_getModelData().isM_EnableMeasurements()) {
            Point4D point = _addPointToList(x, y, z, t);
            // The new count includes the point just added, so the line decision sees it.
            MeasureLine currentLine = _addLineToList(_getModelData().getNumPoints());

            _createPointLineTableData(point, _getModelData().getNumPoints(), currentLine,
                                     _getModelData().getNumLines());
        }
    }

    /**
     * Add a new point/pixel location to the list of points.
     * @param x clicked x location
     * @param y clicked y location
     * @param z clicked z location
     * @param t clicked t location
     * @return the new Point4D object.
     */
    private Point4D _addPointToList(int x, int y, int z, int t) {

        Point4D point = new Point4D(x, y, z, t);

        _getModelData().getPointList().add(point);
        _getModelData().setNumPoints(_getModelData().getNumPoints() + 1);

        return point;
    }

    /**
     * See if there is a point or line at the location.
     * The index of the point or line is returned in bits 0-31; the bits
     * above hold 1 if nothing was found, 2 for a point or 4 for a line.
     * A location outside the view returns 0.
     * @param x x value of the clicked location
     * @param y y value of the clicked location
     * @param zsc pixel z location of first point of line user is drawing.
     * @param tsc pixel t location of first point of line user is drawing.
     * @param z pixel z location of clicked location.
     * @param t pixel t location of clicked location.
     * @param slp the ImagePanel the user is working with.
     * @return the encoded object found at the location
     */
    public long determineObjectAtLocation(int x, int y, int zsc, int tsc, int z, int t, ImagePanel slp) {
        int x1, y1, x2, y2;
        int i;
        // Bit 32 means "nothing found". A hit returns a higher type bit OR'd with the index. For
        // example, point 3 gives 0x200000003, and line 5 gives 0x400000005.
        long objectFound = 0x100000000L;
        boolean found = false;
        // Half the display scaling moves the test position from a pixel's corner to its centre.
        // For example, a scaling of 5.0 gives an offset of 2.
        int offset = (int) (slp.getScaling() / 2.0);
        // The half-width, in screen pixels, of the square around a point that counts as a click on
        // it. For example, 4 gives a 9 by 9 pixel target.
        int sideClick = 4;
        // The margin, in screen pixels, added around a line's bounding box and used to scale the
        // distance tolerance.
        int sideLine = 6;
        int startIndex = 0;
        int endIndex = _getModelData().getPointList().size();
        int step = 1;

        //entered location isn't valid.
        if (x < 0 || x > slp.getViewWidth() || y < 0 || y > slp.getViewHeight())
            return 0L;

        //look to see which items to check.  We don't have to check
        //everything, depending on where we are .. :

        switch (_getModelData().getMeasureMethod()) {
            // Two-point method. With an odd count, only the unpaired last point is tested. With an
            // even count, only the two points of the last pair are tested.
            case MeasureConstants.METHOD_TWO_POINT:

                if (endIndex > 0) {

                    if ((endIndex & 1) == 1) { //odd, look at the last point
                        startIndex = endIndex - 1; //point position at end;
                    } else { //even, look at last point connected.
                        startIndex = endIndex - 2; //last point connected start;
                    }
                } else {
                    startIndex = 0;
                }
                break;

            // Single reference method. With more than two points, the step jumps straight from
            // index 0 to the last index, so only the reference point and the newest point are
            // tested. With two or fewer, all points are tested.
            case MeasureConstants.METHOD_SINGLE_REFERENCE:

                // check only the reference point and the last point
                if (endIndex > 2) {
                    step = endIndex - 1;
                }
                break;

            // Leap frog method: only the last two points are tested.
            case MeasureConstants.METHOD_LEAP_FROG:

                if (endIndex > 1) {
                    startIndex = endIndex - 2;
                }
                break;

            // Multiple segment method: every point is tested.
            case MeasureConstants.METHOD_MULTIPLE_SEGMENT:
                break;
        } // end switch

        //first check points to see if it was a point.
        for (i = startIndex; i < endIndex; i += step) {
            Point4D npoint = _getModelData().getPointList().elementAt(i);
            Point p = slp.getPixelPointFromDataPoint((int) (npoint.getX()), (int) npoint.getY());

            x1 = p.x + offset;
            y1 = p.y + offset;
            // A point matches only when it lies on the same z section and t time point being
            // viewed.
            if (z == (int) npoint.getZ() && t == (int) npoint.getT()) {
                if (x >= x1 - sideClick && x <= x1 + sideClick && y >= y1 - sideClick
                        && y <= y1 + sideClick) {

                    //If this point fits the timecode conditions passed in, then
                    //return the point number.
                    found = true;
                    // The point index is OR'd into the low 32 bits, so it must be non-negative to
                    // leave the type bits unchanged.
                    objectFound = 0x200000000L | i;
                    break;
                }
            }
        }

        //check to see if it was a line
        if (!found) {

            // Line search ranges are worked out separately from the point search above, so
            // startIndex and endIndex are reset here.
            startIndex = 0;
            endIndex = _getModelData().getLineList().size();
            switch (_getModelData().getMeasureMethod()) {
                case MeasureConstants.METHOD_TWO_POINT:
                    // An odd point count in two-point mode means a pair is still incomplete. An
                    // empty range then skips the line search entirely.
                    if ((_getModelData().getPointList().size() & 1) == 1) {
                        // A point is under creation - line creation done
                        startIndex = 0;
                        endIndex = 0;

                        // No previous line to look at.
                    } else {
                        if (endIndex > 0) { // A line has already been created
                            startIndex = endIndex - 1;
                        }
                    }
                    break;

                case MeasureConstants.METHOD_SINGLE_REFERENCE:
                case MeasureConstants.METHOD_LEAP_FROG:

                    // Only the most recent line is tested in these modes.
                    if (endIndex > 0) {
                        startIndex = endIndex - 1;
                    }
                    break;

                case MeasureConstants.METHOD_MULTIPLE_SEGMENT:
                    break;

                default:
                    break;
            }

            //now find the lines to look at les go wee!

            for (i = startIndex; i < endIndex; i++) {
                boolean checkIt = false;
                MeasureLine line = _getModelData().getLineList().elementAt(i);

                //the rawX points (line architecture)
                int rawx1 = (int) ((line.getFirstPoint().getX()));
                int rawy1 = (int) ((line.getFirstPoint().getY()));
                int rawx2 = (int) ((line.getSecondPoint().getX()));
                int rawy2 = (int) ((line.getSecondPoint().getY()));

                Point p1 = slp.getPixelPointFromDataPoint(rawx1, rawy1);

                x1 = p1.x + offset;
                y1 = p1.y + offset;

                p1 = slp.getPixelPointFromDataPoint(rawx2, rawy2);

                x2 = p1.x + offset;
                y2 = p1.y + offset;

                // A line spanning several sections is only hit-tested when the viewed z and t
                // match one of its end points.
                int z1 = (int) line.getFirstPoint().getZ();
                int z2 = (int) line.getSecondPoint().getZ();

                //check the z line of the first and second points for next part of the line.

                if (z == z1 || z == z2) {

                    //check the t line of the first and second points for next line.

                    if (t == (int) line.getFirstPoint().getT()
                            || t == (int) line.getSecondPoint().getT()) {
                        checkIt = true;

                        //found a line to check
                    } else {
                        checkIt = false;

                        //No Lines to check
                    }
                } // z part finished

                if (checkIt) {

                    //now, trim the end points AFTER we see if this is in the z line
                    //of the line we are checking.

                    if (z1 != z) {
                        double length = Math.abs(z2 - z1) + 1;
                        double xLength = (double) (x2 - x1) / length;
                        double yLength = (double) (y2 - y1) / length;

                        x1 = (int) (x2 - xLength);
                        y1 = (int) (y2 - yLength);
                    } else { // check against z2
                        // zsc is the z of the first point of the line being drawn. No trimming is
                        // done when the far end lies on that section.
                        if (z2 != zsc) {

                            double length = Math.abs(z2 - z1) + 1;
                            double xLength = (double) (x2 - x1) / length;
                            double yLength = (double) (y2 - y1) / length;

                            x2 = (int) (x1 + xLength);
                            y2 = (int) (y1 + yLength);
                        }
                    }

                    int minX, maxX;
                    if (x1 > x2) {
                        minX = x2;
                        maxX = x1;
                    } else {
                        minX = x1;
                        maxX = x2;
                    }

                    // First a bounding box test, widened by sideLine on each side, rejects clicks
                    // far from the segment.
                    if (x >= minX - sideLine && x <= maxX + sideLine) { //check x

                        //OK, we passed the x check, now look to see if the y, too.

                        //check y:
                        int minY, maxY;
                        if (y1 > y2) {
                            minY = y2;
                            maxY = y1;
                        } else {
                            minY = y1;
                            maxY = y2;
                        }

                        if (y >= minY - sideLine && y <= maxY + sideLine) { // A line Hit!

                            // Check verticals first
                            if (maxX == minX) {
                                objectFound = 0x400000000L | i;

                                break;
                            }

                            if (maxY == minY) { // Check horizontals
                                objectFound = 0x400000000L | i;

                                break;
                            }

                            //get the slope, compute the tolerance
                            double slope = line.getXYSlope();
                            double tolX;

                            // The tolerance grows with the steepness or flatness of the line, so
                            // the allowed distance stays near sideLine pixels whatever the angle.
                            if (Math.abs(slope) < 1.0) { // more horizontal
                                tolX = Math.abs((1 / slope) * sideLine);
                            } else { // more vertical
                                tolX = Math.abs(slope * sideLine);
                            }

                            //now, take the cursor position and compute it's "y" location on the line
                            //(y=mx+b) construction
                            double b = y1 - slope * x1;
                            // result1 is the vertical gap from the click to the line's y at that
                            // x. result2 is the horizontal gap to the line's x at that y. Both
                            // must be within tolerance.
                            double result1 = Math.abs(y - (slope * x + b));
                            double result2 = Math.abs(x - ((y - b) / slope));

                            //now check against, first, y's distance from the line
                            if (result1 <= tolX) {

                                //If the x distance is close enough to either, return
                                if (result2 <= tolX) {
                                    objectFound = 0x400000000L
                                            | i;

                                    break;
                                }
                            }
                        }
                    }
                }
            } // end for loop
        } // end if it wasn't found in the point list.

        return objectFound;

    }

    /**
     * Add a new line for the 2 points about to be drawn.
     * Based on the current measurement method.
     * @param numPoints the number of points in the point list
     * @return MeasureLine object.
     */
    private MeasureLine _addLineToList(int numPoints) {
        MeasureLine line = null;

        // Which two points form the new line depends on the method. Two-point pairs points 1-2,
        // 3-4 and so on. Single reference joins point 1 to the newest point. Leap frog and
        // multiple segment join the previous point to the newest point. It returns null when no
        // line is formed.
        switch (_getModelData().getMeasureMethod()) {

            case MeasureConstants.METHOD_TWO_POINT:

                //Only draw line if there is an even number of points and there
                //is more than one point

                if (numPoints > 1 && ((numPoints & 1) == 0)) {
                    line = _addLine(_getModelData().getPointList().elementAt(numPoints - 2),
                                   _getModelData().getPointList().elementAt(numPoints - 1));
                }

                break;

            case MeasureConstants.METHOD_SINGLE_REFERENCE:

                //Only draw line if there is more than one point
                if (numPoints > 1) {
                    line = _addLine(_getModelData().getPointList().elementAt(0),
                                   _getModelData().getPointList().elementAt(numPoints - 1));
                }

                break;

            case MeasureConstants.METHOD_LEAP_FROG:
            case MeasureConstants.METHOD_MULTIPLE_SEGMENT:

                //Only draw line if there is more than one point
                if (numPoints > 1) {
                    line = _addLine(_getModelData().getPointList().elementAt(numPoints - 2),
                                   _getModelData().getPointList().elementAt(numPoints - 1));
                }

                break;
        } // End of switch

        return line;
    }

    /**
     * Add a new line object for the 2 points.
     * @param point1 the first point
     * @param point2 the second point
     * @return the new MeasureLine object
     */
    private MeasureLine _addLine(Point4D point1, Point4D point2) {
        MeasureLine line = new MeasureLine(point1, point2);

        // Time values are indexed by each point's t, so t must be within the time value array
        // filled in set5DImage.
        if (_getModelData().isM_ShowSecondsValues()) {
            line.setTimePoint1(_getModelData().getTimePointValues()[(int) point1.getT()]);
            line.setTimePoint2(_getModelData().getTimePointValues()[(int) point2.getT()]);
        }

        // The running totals include every line added so far. The table rows show these sums after
        // each line.
        _getModelData().setTotalDistance(_getModelData().getTotalDistance()
                                        + line.calculateSpatialDistance(_getModelData().getDimensionX(),
                                                             _getModelData().getDimensionY(),
                                                             _getModelData().getDimensionZ(),
                                                             _getModelData().getSpatialUnits()));
        _getModelData().setTotalTime(_getModelData().getTotalTime()
                                    + line.calculateTemporalDistance(_getModelData().getTemporalUnits()));
        _getModelData().getLineList().add(line);
        _getModelData().setNumLines(_getModelData().getNumLines() + 1);

        return line;
    }

    /**
     * Create the row data for the line and points.
     * @param point the Point4D for this measurement
     * @param pointNum Number of points that have been plotted
     * @param currentLine the line ending at this point, or null
     * @param numLines the number of lines that have been calculated
     */
    private void _createPointLineTableData(Point4D point, int pointNum, MeasureLine currentLine,
                                          int numLines) {

        switch (_getModelData().getMeasureMethod()) {

            case MeasureConstants.METHOD_TWO_POINT:
                _createTwoPointTableData(point, pointNum, currentLine, numLines);
                break;

            case MeasureConstants.METHOD_SINGLE_REFERENCE:
                _createSingleRefLineTableData(point, pointNum, currentLine, numLines);
                break;

            case MeasureConstants.METHOD_LEAP_FROG:
                _createLeapFrogLineTableData(point, pointNum, currentLine, numLines);
                break;

            case MeasureConstants.METHOD_MULTIPLE_SEGMENT:
                _createMultiSementLineData(point, pointNum, currentLine, numLines);
                break;
        }
    }

    /**
     * Create the row data for the line and points using the two point method.
     * @param point the Point4D for this measurement
     * @param pointNum Number of points that have been plotted
     * @param currentLine the line ending at this point, or null
     * @param numLines the number of lines that have been calculated
     */
    private void _createTwoPointTableData(Point4D point, int pointNum,
                                         MeasureLine currentLine, int numLines) {
        double lineDistance = 0.0;
        double totalDistance;
        double totalTime = 0.0;
        double lineTime = 0.0;
        Vector<String> dataVector = null;

        // pointNum counts from 1, so an even number closes a pair. currentLine is non-null then,
        // because _addLineToList made it for the same count.
        if ((pointNum & 1) == 0) { // If even point
            lineDistance = currentLine.calculateSpatialDistance(_getModelData().getDimensionX(),
                                                            _getModelData().getDimensionY(),
                                                            _getModelData().getDimensionZ(),
                                                            _getModelData().getSpatialUnits());
            lineTime = currentLine.calculateTemporalDistance(_getModelData().getTemporalUnits());
            totalDistance = _getModelData().getTotalDistance();
            totalTime = _getModelData().getTotalTime();
            dataVector = _createDataVector(numLines, pointNum, point.getX(),
                                       point.getY(), (point.getZ() + 1),
                                       (point.getT() + 1.0), lineTime, totalTime,
                                       lineDistance, totalDistance);
        } else { // odd
            dataVector = _createDataVector(pointNum, point.getX(), point.getY(),
                                    (point.getZ() + 1), (point.getT() + 1.0));
        }

        // Add a row to JTable
        addRow(dataVector);
    }

    /**
     * Create the row data for the line and points using the Single Reference Method.
     * @param point the Point4D for this measurement
     * @param pointNum Number of points that have been plotted
     * @param currentLine the line ending at this point, or null
     * @param numLines the number of lines that have been calculated
     */
    private void _createSingleRefLineTableData(Point4D point, int pointNum,
                                              MeasureLine currentLine, int numLines) {
        double lineDistance = 0.0;
        double totalDistance;
        double totalTime = 0.0;
        double lineTime = 0.0;
        Vector<String> dataVector = null;

        // The first point has no line yet, so it gets a point-only row.
        if (pointNum == 1) { // a new first point
            dataVector = _createDataVector(pointNum, point.getX(), point.getY(),
                                    (point.getZ() + 1), (point.getT() + 1.0));
            addRow(dataVector);
        } else if (pointNum == 2) { // The second point of the line
            lineDistance = currentLine.calculateSpatialDistance(_getModelData().getDimensionX(),
                                                            _getModelData().getDimensionY(),
                                                            _getModelData().getDimensionZ(),
                                                            _getModelData().getSpatialUnits());
            lineTime = currentLine.calculateTemporalDistance(_getModelData().getTemporalUnits());
            totalDistance = _getModelData().getTotalDistance();
            totalTime = _getModelData().getTotalTime();

            dataVector = _createDataVector(numLines, pointNum, point.getX(), point.getY(),
                                          (point.getZ() + 1), (point.getT() + 1.0),
                                          lineTime, totalTime, lineDistance, totalDistance);
            // Add a row to JTable
            addRow(dataVector);
        } else { // More than 2 points on viewer
            Point4D firstPoint = _getModelData().getPointList().elementAt(0);

            // Add the first reference point
            dataVector = _createDataVector(1, firstPoint.getX(), firstPoint.getY(),
                                          (firstPoint.getZ() + 1),
                                          (firstPoint.getT() + 1.0));
            addRow(dataVector);

            // Add the new line
            lineDistance = currentLine.calculateSpatialDistance(_getModelData().getDimensionX(),
                                                            _getModelData().getDimensionY(),
                                                            _getModelData().getDimensionZ(),
                                                            _getModelData().getSpatialUnits());
            lineTime = currentLine.calculateTemporalDistance(_getModelData().getTemporalUnits());
            totalDistance = _getModelData().getTotalDistance();
            totalTime = _getModelData().getTotalTime();
            dataVector = _createDataVector(numLines, pointNum, point.getX(), point.getY(),
                                          (point.getZ() + 1), (point.getT() + 1.0),
                                          lineTime, totalTime, lineDistance, totalDistance);
            addRow(dataVector);
        }
    }

    /**
     * Create the row data for the line and points using the Leap Frog Method.
     * @param point the Point4D for this measurement
     * @param pointNum Number of points that have been plotted
     * @param currentLine the line ending at this point, or null
     * @param numLines the number of lines that have been calculated
     */
    private void _createLeapFrogLineTableData(Point4D point, int pointNum,
                                             MeasureLine currentLine, int numLines) {
        double lineDistance = 0.0;
        double totalDistance;
        double totalTime = 0.0;
        double lineTime = 0.0;
        Vector<String> dataVector = null;

        if (pointNum == 1) { // a new first point
            dataVector = _createDataVector(pointNum, point.getX(), point.getY(),
                                    (point.getZ() + 1), (point.getT() + 1.0));
            addRow(dataVector);
        } else if (pointNum == 2) { // The second point of the line
            lineDistance = currentLine.calculateSpatialDistance(_getModelData().getDimensionX(),
                                                            _getModelData().getDimensionY(),
                                                            _getModelData().getDimensionZ(),
                                                            _getModelData().getSpatialUnits());
            lineTime = currentLine.calculateTemporalDistance(_getModelData().getTemporalUnits());
            totalDistance = _getModelData().getTotalDistance();
            totalTime = _getModelData().getTotalTime();
            dataVector = _createDataVector(numLines, pointNum, point.getX(), point.getY(),
                                          (point.getZ() + 1), (point.getT() + 1.0),
                                          lineTime, totalTime, lineDistance, totalDistance);
            // Add a row to JTable
            addRow(dataVector);
        } else { // More than 2 points on viewer - add a new row
            Point4D secondPoint = _getModelData().getPointList().elementAt(pointNum - 2);

            // Add the previous point as the start of the new line
            dataVector = _createDataVector(pointNum - 1, secondPoint.getX(), secondPoint.getY(),
                                          (secondPoint.getZ() + 1),
                                          (secondPoint.getT() + 1.0));
            addRow(dataVector);

            // Add the new line
            lineDistance = currentLine.calculateSpatialDistance(_getModelData().getDimensionX(),
                                                            _getModelData().getDimensionY(),
                                                            _getModelData().getDimensionZ(),
                                                            _getModelData().getSpatialUnits());
            lineTime = currentLine.calculateTemporalDistance(_getModelData().getTemporalUnits());
            totalDistance = _getModelData().getTotalDistance();
            totalTime = _getModelData().getTotalTime();
            dataVector = _createDataVector(numLines, pointNum, point.getX(), point.getY(),
                                          (point.getZ() + 1), (point.getT() + 1.0),
                                          lineTime, totalTime, lineDistance, totalDistance);
            addRow(dataVector);
        }
    }

    /**
     * Create the row data for the line and points using the Multi Segment Method.
     * @param point the Point4D for this measurement
     * @param pointNum Number of points that have been plotted
     * @param currentLine the line ending at this point, or null
     * @param numLines the number of lines that have been calculated
     */
    private void _createMultiSementLineData(Point4D point, int pointNum,
                                           MeasureLine currentLine, int numLines) {
        double lineDistance = 0.0;
        double totalDistance;
        double totalTime = 0.0;
        double lineTime = 0.0;
        Vector<String> dataVector = null;

        // In multiple segment mode, each later point continues the chain. One row per point is
        // enough.
        if (pointNum == 1) { // a new first point
            dataVector = _createDataVector(pointNum, point.getX(), point.getY(),
                                          (point.getZ() + 1), (point.getT() + 1.0));
        } else {

            // More than 1 point on viewer
            lineDistance = currentLine.calculateSpatialDistance(_getModelData().getDimensionX(),
                                                            _getModelData().getDimensionY(),
                                                            _getModelData().getDimensionZ(),
                                                            _getModelData().getSpatialUnits());
            lineTime = currentLine.calculateTemporalDistance(_getModelData().getTemporalUnits());
            totalDistance = _getModelData().getTotalDistance();
            totalTime = _getModelData().getTotalTime();
            dataVector = _createDataVector(numLines, pointNum, point.getX(), point.getY(),
                                          (point.getZ() + 1), (point.getT() + 1.0),
                                          lineTime, totalTime, lineDistance, totalDistance);
        }

        // Add a row to JTable
        addRow(dataVector);
    }

    /**
     * Create Vector of strings for point and line data.
     * @param lineNum the Line number for this measurement
     * @param pointNum the Point number for this measurement
     * @param point_X the X point on viewer
     * @param point_Y the Y point on viewer
     * @param point_Z the Z point on viewer
     * @param point_T the T point on viewer
     * @param lineTime the time for this line
     * @param totalTime the total time for the line and all previous lines
     * @param lineDistance the Line distance of this line
     * @param totalDistance the Total distance of the line and all previous lines
     * @return the vector
     */
    private Vector<String> _createDataVector(int lineNum, int pointNum, double point_X, double point_Y, 
            double point_Z,  double point_T, double lineTime, double totalTime,
            double lineDistance, double totalDistance) {
        // Row layout must match the column names chosen by the same flags in getColumnName. The
        // seconds layout has 10 columns, the time layout 8, and the plain layout 7.
        Vector<String> dataVector = new Vector<String>();
        String lineDistanceStr = _getModelData().getDistanceFormatter().format(lineDistance);
        String totalDistanceStr = _getModelData().getDistanceFormatter().format(totalDistance);
        String lineTimeStr = _getModelData().getTimeFormatter().format(lineTime);
        String totalTimeStr = _getModelData().getTimeFormatter().format(totalTime);

        // Fill the columns of the current table layout
        if (_getModelData().isM_ShowSecondsValues()) {
            dataVector.add(String.valueOf(lineNum));
            dataVector.add(String.valueOf(pointNum));
            dataVector.add(String.valueOf((int) point_X));
            dataVector.add(String.valueOf((int) point_Y));
            dataVector.add(String.valueOf((int) point_Z));
            // T is shown counting from 1, because callers pass t + 1, as they do for Z.
            dataVector.add(String.valueOf((int) point_T));
            dataVector.add(lineTimeStr);
            dataVector.add(totalTimeStr);
            dataVector.add(lineDistanceStr);
            dataVector.add(totalDistanceStr);
        } else if (_getModelData().isM_ShowTimeValues()) {
            dataVector.add(String.valueOf(lineNum));
            dataVector.add(String.valueOf(pointNum));
            dataVector.add(String.valueOf((int) point_X));
            dataVector.add(String.valueOf((int) point_Y));
            dataVector.add(String.valueOf((int) point_Z));
            dataVector.add(String.valueOf((int) point_T));
            dataVector.add(lineDistanceStr);
            dataVector.add(totalDistanceStr);
        } else {
            dataVector.add(String.valueOf(lineNum));
            dataVector.add(String.valueOf(pointNum));
            dataVector.add(String.valueOf((int) point_X));
            dataVector.add(String.valueOf((int) point_Y));
            dataVector.add(String.valueOf((int) point_Z));
            dataVector.add(lineDistanceStr);
            dataVector.add(totalDistanceStr);
        }

        return dataVector;
    }

    /**
     * Create Vector of strings for reference point data 0nly (non measurement).
     * @param pointNum the Point number for this measurement
     * @param point_X the X point on viewer
     * @param point_Y the Y point on viewer
     * @param point_Z the Z point on viewer
     * @param point_T the T point on viewer
     * @return the vector
     */
    private Vector<String> _createDataVector(int pointNum, double point_X, double point_Y, double point_Z, 
            double point_T) {
        // A point-only row leaves the line number and all distance and time cells blank, but keeps
        // the same width as a full row.
        Vector<String> dataVector = new Vector<String>();

        // Fill the columns of the current table layout
        if (_getModelData().isM_ShowSecondsValues()) {
            dataVector.add("");
            dataVector.add(String.valueOf(pointNum));
            dataVector.add(String.valueOf((int) point_X));
            dataVector.add(String.valueOf((int) point_Y));
            dataVector.add(String.valueOf((int) point_Z));
            dataVector.add(String.valueOf((int) point_T));
            dataVector.add("");
            dataVector.add("");
            dataVector.add("");
            dataVector.add("");
        } else if (_getModelData().isM_ShowTimeValues()) {
            dataVector.add("");
            dataVector.add(String.valueOf(pointNum));
            dataVector.add(String.valueOf((int) point_X));
            dataVector.add(String.valueOf((int) point_Y));
            dataVector.add(String.valueOf((int) point_Z));
            dataVector.add(String.valueOf((int) point_T));
            dataVector.add("");
            dataVector.add("");
        } else {
            dataVector.add("");
            dataVector.add(String.valueOf(pointNum));
            dataVector.add(String.valueOf((int) point_X));
            dataVector.add(String.valueOf((int) point_Y));
            dataVector.add(String.valueOf((int) point_Z));
            dataVector.add("");
            dataVector.add("");
        }

        return dataVector;
    }


   /**
    * Recalculate the table data. Called when the spatial units change or a point is removed.
    */
   public void recalculateTableData() {
      // Rebuilds all lines, totals and rows from the point list alone, replaying the points in
      // order. Changing units or removing a point therefore gives the same result as entering the
      // remaining points again.
      Point4D point;
      Vector points = _getModelData().getPointList();
      int numPoints = points.size();
      int i;
      MeasureLine currentLine;

      // Clear the existing line vector JTable data
      _getModelData().getLineList().clear();
      _getModelData().setNumLines(0);
      _getModelData().setTotalDistance(0.0);
      _getModelData().setTotalTime(0.0);
      _getModelData().getTableRowData().clear();

      // Recalculate distance distance and recreate vectors
      for (i = 0; i < numPoints; i++) {
         point = (Point4D) points.elementAt(i);
         // The point count passed here is i+1, so lines are formed exactly as they were when each
         // point was first added.
         currentLine = _addLineToList(i+1);

         // Create the point and line row data to display in
         // the JTable
         _createPointLineTableData(point, (i + 1), currentLine, _getModelData().getNumLines());
      } // end for each point

      fireTableDataChanged();
   }

    /**
     * Set the pixel dimensions for the image.
     * @param dimX pixel width in microns
     * @param dimY pixel height in microns
     * @param dimZ pixel section width in microns
     */
    public void setPixelDimensions(double dimX, double dimY, double dimZ) {
        _getModelData().setDimensionX(dimX);
        _getModelData().setDimensionY(dimY);
        _getModelData().setDimensionZ(dimZ);
    }

    /**
     * Get image used to draw line points on.
     * @return the current 5D image.
     */
    public FiveDImage get5DImage() {
        return _getModelData().get5DImage();
    }

    /**
     * Set image used to draw line points on.
     * @param image the current 5D image.
     */
    public void set5DImage(FiveDImage image) {

       boolean imageChanged = false;

       // An image counts as new when the reference differs, or when the same image now reports
       // pixel sizes that differ by more than 0.0001 micrometres.
       if (image != _getModelData().get5DImage()) {
          imageChanged = true;
       } else if (image != null) {

          // See if the pixel dimensions have changed
          double xDim = image.getPixelDimension_um(FiveDImageConstants.IF_REF_X);
          double yDim = image.getPixelDimension_um(FiveDImageConstants.IF_REF_Y);
          double zDim = image.getPixelDimension_um(FiveDImageConstants.IF_REF_Z);
          double diff1 = Math.abs(xDim - _getModelData().getDimensionX());
          double diff2 = Math.abs(yDim - _getModelData().getDimensionY());
          double diff3 = Math.abs(zDim - _getModelData().getDimensionZ());
          double epsilon = 0.0001;

          if (diff1 > epsilon || diff2 > epsilon || diff3 > epsilon) {
             imageChanged = true;
          }
       }

       // A new image resets every time flag and the column count first. Then it turns on only the
       // layout the image supports.
       if (imageChanged) {
          _getModelData().set5DImage(image);
          _getModelData().setShowSecondsValues(false);
          _getModelData().setValidTimeValues(false);
          _getModelData().setShowTimeValues(false);
          _getModelData().setNumColumns(NUM_COLUMNS_NO_TIME);
          _getModelData().setTimePointValues(null);

          if (image != null) {
             setPixelDimensions(image.getPixelDimension_um(FiveDImageConstants.IF_REF_X), image
                   .getPixelDimension_um(FiveDImageConstants.IF_REF_Y), image.getPixelDimension_um(FiveDImageConstants.IF_REF_Z));
             // Time columns appear only for images with more than one time point. Valid time
             // values give the 10-column layout with per-time-point seconds. Otherwise only the T
             // column is added.
             if (image.getNumTimePoints() > 1) {
                if (image.isTimeValuesValid()) {

                   _getModelData().setShowSecondsValues(true);
                   _getModelData().setNumColumns(NUM_COLUMNS_WITH_SECONDS);
                   _getModelData().setValidTimeValues(true);

                   // Get valid time values
                   int numTimePoints = image.getNumTimePoints();

                   _getModelData().setTimePointValues(new float[numTimePoints]);

                   for (int i = 0; i < numTimePoints; i++) {
                      _getModelData().getTimePointValues()[i] = (float) image
                            .getTimeValue_sec(0, 0, i);
                   }
                } else {
                   _getModelData().setShowTimeValues(true);
                   _getModelData().setNumColumns(NUM_COLUMNS_WITH_TIME);
                }
             }
          } else {
             setPixelDimensions(0.0, 0.0, 0.0);
          }

          // Points from the previous image are dropped. The structure event is needed because the
          // column count may have changed.
          clear();
          fireTableStructureChanged();
          _generateEvent(NEW_IMAGE_EVENT);
       }
    }

    /**
     * Get the X pixel width.
     * @return value of the X pixel width in microns
     */
    public double getXPixelDimension() {
        return _getModelData().getDimensionX();
    }

    /**
     * Get the Y pixel width.
     * @return value of the Y pixel width in microns
     */
    public double getYPixelDimension() {
        return _getModelData().getDimensionY();
    }

    /**
     * Get the Z pixel width.
     * @return value of the Z pixel width in microns
     */
    public double getZPixelDimension() {
        return _getModelData().getDimensionZ();
    }

    /**
     * Return whether the model has valid time values.
     * @return true if model has valid time values
     */
    public boolean isImageWithValidTimeValues() {
        return _getModelData().isM_ValidTimeValues();
    }

    /**
     * Respond to a deletepoint request from the viewer.
     * Rewrite the data dealing to reflect the removal of this point.
     * @param pointIndex the point located here that we want to get rid of.
     */
    public void deletePoint(int pointIndex) {

        // Get rid of the point in the point vector
        _getModelData().getPointList().remove(pointIndex);
        _getModelData().setNumPoints(_getModelData().getNumPoints() - 1);

        // Update the JTable
        fireTableDataChanged();

        // Reorder the point vector and table data
        recalculateTableData();
    }


    /**
     * Respond to a reset request from outside.
     */
    public void reset(IImageRendererProvider container) {
       List<ViewerImagePanel> modelsToClear = new ArrayList<ViewerImagePanel>();

       List<ViewerImagePanel> allPanels = new ArrayList<ViewerImagePanel>();
       for(ISingleRendererContainer tc : container.getAllRenderers()) {
          allPanels.addAll(tc.getAllImagePanels());
       }
       //cycle through tracked models, if not in list of panels, flag
       //for removal
       for(ViewerImagePanel key : m_ModelData.keySet()) {
          if(!allPanels.contains(key)) {
             modelsToClear.add(key);
          }          
       }
       //clear stale models
       for(ViewerImagePanel key : modelsToClear) {
          m_ModelData.remove(key);
       }
    }
    
    /**
     * Respond to a clear request from outside.
     */
    public void clear() {

        // Only execute if there are points drawn on the JTable.
        if (_getModelData().getNumPoints() > 0) {
            _getModelData().getPointList().clear();
            _getModelData().getLineList().clear();
            _getModelData().getTableRowData().clear();
            _getModelData().setNumPoints(0);
            _getModelData().setNumLines(0);
            _getModelData().setTotalDistance(0.0);
            _getModelData().setTotalTime(0.0);
            fireTableDataChanged();
        }
    }

    /**
     *  Determine the number of columns in the JTable
     */
    public int getColumnCount() {
        return _getModelData().getNumColumns();
    }

    /**
     *  Return the value at the passed row and column in the JTable
     */
    public Object getValueAt(int row, int column) {
        return ((Vector) _getModelData().getTableRowData().elementAt(row)).elementAt(column);
    }

    /**
     *  Is the cell at the passed row and column in the JTable editable?
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     *  Return the Name of the column in the JTable
     */
    public String getColumnName(int column) {
       String columnName = null;

       if (_getModelData().isM_ShowSecondsValues()) {
          columnName = COLUMN_NAMES_WITH_SECONDS[column];
       } else if (_getModelData().isM_ShowTimeValues()) {
          columnName = COLUMN_NAMES_WITH_TIME[column];
       } else {
          columnName = COLUMN_NAMES_NO_TIME[column];
       }
       return columnName;
    }

    /**
     *  What is the Class of the column in the JTable
     */
    public Class<Number> getColumnClass(int column) {
        return Number.class;
    }

    // **********************************************************************
    // Public Methods
    // **********************************************************************

    /**
     *  Add a row of information to the JTable
     */
    public void addRow(Vector<String> newData) {
        // Rows are always appended at the end, so the table order follows the order of calls.
        insertRow(getRowCount(), newData);
    }

    /**
     *  Get the number of rows in the JTable
     */
    public int getRowCount() {
        return _getModelData().getTableRowData().size();
    }

    /**
     *  Add a row of information to a specified row of the JTable
     */
    public void insertRow(int row, Vector<String> rowData) {
        _getModelData().getTableRowData().insertElementAt(rowData, row);
        // Each inserted row is padded or cut to the current column count, so short rows still
        // answer getValueAt for every column.
        _justifyRows(row, row + 1);
        fireTableRowsInserted(row, row);
    }

    /**
     *  Pad the rows to the current column count
     */
    private void _justifyRows(int from, int to) {

        for (int j = from; j < to; j++) {

            if (_getModelData().getTableRowData().elementAt(j) == null) {
                _getModelData().getTableRowData().setElementAt(new Vector(), j);
            }

            ((Vector) _getModelData().getTableRowData().elementAt(j)).setSize(getColumnCount());
        }
    }

    /**
     * Add listeners to MeasureModel
     * @param anActionLister the class that will listen for the
     *        model's events
     */
    public synchronized void addActionListener(ActionListener anActionLister) {
        _getModelData().getListeners().addElement(anActionLister);
    }

    /**
     *  Remove listeners from MeasureModel
     */
    public synchronized void removeActionListener(ActionListener anActionLister) {
        _getModelData().getListeners().removeElement(anActionLister);
    }

    /**
     *  Generate an action event
     * @param eventType the event type
     */
    private void _generateEvent(int eventType) {
        // The event id indexes EVENTS, so eventType must be one of the four *_EVENT constants.
        ActionEvent event = new ActionEvent(this, eventType, EVENTS[eventType]);

        Vector list;

        synchronized (this) {
            // Listeners are called on a copy taken under the lock. A listener that adds or removes
            // listeners during the callback then does not disturb the loop.
            list = (Vector) _getModelData().getListeners().clone();
        }

        for (int i = 0, cnt = list.size(); i < cnt; i++) {
            ((ActionListener) list.elementAt(i)).actionPerformed(event);
        }
    }

    /**
     *  Write measurement method to the user preferences
     */
    private void _setMeasureMethodPrefs() {
        String prefStr = null;

        // These strings must match the ones _readPrefs accepts. The comparison there ignores case.
        switch (_getModelData().getMeasureMethod()) {
            case MeasureConstants.METHOD_TWO_POINT:
                prefStr = MeasureConstants.METHOD_TWO_POINT_STRING;
                break;

            case MeasureConstants.METHOD_SINGLE_REFERENCE:
                prefStr = MeasureConstants.METHOD_SINGLE_REFERENCE_STRING;
                break;

            case MeasureConstants.METHOD_LEAP_FROG:
                prefStr = MeasureConstants.METHOD_LEAP_FROG_STRING;
                break;

            case MeasureConstants.METHOD_MULTIPLE_SEGMENT:
                prefStr = MeasureConstants.METHOD_MULTIPLE_SEGMENT_STRING;
                break;
        }

        // setMeasureMethod calls this only after a change, so the stored value always follows the
        // last method actually chosen.
        _getModelData().getPrefs().setUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME,
                                                   MeasurePreferences.ATTRIBUTE_DEFAULT_MEASUREMENT_METHOD,
                                                   prefStr);
    }

    /**
     *  Write spatial units to the user preferences
     */
    private void _setSpatialUnitsPrefs() {
        String prefStr = null;

        switch (_getModelData().getSpatialUnits()) {
            case MeasureConstants.SPATIAL_UNIT_PIXELS:
                prefStr = MeasureConstants.SPATIAL_UNIT_PIXELS_STRING;
                break;

            case MeasureConstants.SPATIAL_UNIT_NANOMETERS:
                prefStr = MeasureConstants.SPATIAL_UNIT_NANOMETERS_STRING;
                break;

            case MeasureConstants.SPATIAL_UNIT_MICROMETERS:
                prefStr = MeasureConstants.SPATIAL_UNIT_MICROMETERS_STRING;
                break;

            case MeasureConstants.SPATIAL_UNIT_MILLIMETERS:
                prefStr = MeasureConstants.SPATIAL_UNIT_MILLIMETERS_STRING;
                break;
        }

        _getModelData().getPrefs().setUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME,
                                                   MeasurePreferences.ATTRIBUTE_DEFAULT_SPATIAL_UNITS,
                                                   prefStr);
    }

    /**
     *  Read settings from the user preferences
     */
    private void _readPrefs() {
        String prefStr = _getModelData().getPrefs().getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME,
                                                                   MeasurePreferences.ATTRIBUTE_DEFAULT_MEASUREMENT_METHOD);

        // An unrecognised stored value leaves the method as it was. Only a missing or empty value
        // falls back to the default.
        if ((prefStr != null) && (prefStr.length() > 0)) {

            if (prefStr.equalsIgnoreCase(MeasureConstants.METHOD_TWO_POINT_STRING)) {
                // Each call goes through setMeasureMethod, which clears the points and fires an
                // event when the method changes, and writes the value back to preferences.
                this.setMeasureMethod(MeasureConstants.METHOD_TWO_POINT);
            } else if (prefStr.equalsIgnoreCase(MeasureConstants.METHOD_SINGLE_REFERENCE_STRING)) {
                this.setMeasureMethod(MeasureConstants.METHOD_SINGLE_REFERENCE);
            } else if (prefStr.equalsIgnoreCase(MeasureConstants.METHOD_LEAP_FROG_STRING)) {
                this.setMeasureMethod(MeasureConstants.METHOD_LEAP_FROG);
            } else if (prefStr.equalsIgnoreCase(MeasureConstants.METHOD_MULTIPLE_SEGMENT_STRING)) {
                this.setMeasureMethod(MeasureConstants.METHOD_MULTIPLE_SEGMENT);
            }
        } else {
            this.setMeasureMethod(DEFAULT_MEASURE_METHOD);
        }

        prefStr = _getModelData().getPrefs().getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME,
                                                         MeasurePreferences.ATTRIBUTE_DEFAULT_SPATIAL_UNITS);

        // An unrecognised stored value leaves the units as they were. Only a missing or empty
        // value falls back to micrometres (2).
        if ((prefStr != null) && (prefStr.length() > 0)) {

            if (prefStr.equalsIgnoreCase(MeasureConstants.SPATIAL_UNIT_PIXELS_STRING)) {
                this.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_PIXELS);
            } else if (prefStr.equalsIgnoreCase(MeasureConstants.SPATIAL_UNIT_NANOMETERS_STRING)) {
                this.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_NANOMETERS);
            } else if (prefStr.equalsIgnoreCase(MeasureConstants.SPATIAL_UNIT_MICROMETERS_STRING)) {
                this.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_MICROMETERS);
            } else if (prefStr.equalsIgnoreCase(MeasureConstants.SPATIAL_UNIT_MILLIMETERS_STRING)) {
                this.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_MILLIMETERS);
            }
        } else {
            this.setSpatialUnits(DEFAULT_SPATIAL_UNITS);
        }
    }

    public ViewerImagePanel getCurrentKey() {
       return m_CurrentKey;
    }

    /**
     * Holds all measurement state for one image panel: points, lines, table rows, image and time
     * settings, units, totals, formatters, listeners and preferences. MeasureModel switches
     * between instances by key.
     */
    public static class MeasureModelData {

       // **********************************************************************
       // Private variables
       // **********************************************************************

       /**  The points on the ImageViewer.  Vector children are of type Point4D */
       private Vector<Point4D> m_PointList;

       /**  Vector of lines drawn on screen during this run.  Vector children are of type MeasureLine */
       private Vector<MeasureLine> m_LineList;

       /**  Vector of vectors of time and distance data*/
       private Vector<Vector<String>> m_TableRowData;

       /**  The image being measured */
       private FiveDImage m_5DImage;

       /**  true if we allow the user to add measurement points. */
       private boolean m_EnableMeasurements;

       /**  The number of points on the ImageViewer*/
       private int m_NumPoints;

       /**  Number of calculated lines*/
       private int m_NumLines;

       /**  true if we have added a time column to the data table. */
       private boolean m_ShowTimeValues;

       /**  true if we have added a seconds column to the data table. */
       private boolean m_ShowSecondsValues;

       /**  Time values (in whatever units) for this image. */
       private float[] m_TimePointValues;

       /**  The number of columns in the data table. */
       private int m_NumColumns;

       /**  The units for display */
       private int m_SpatialUnits;
       /**
        * 0 is seconds and 1 is milliseconds, as used by getTemporalUnitAbbreviation.
        */
       private int m_TemporalUnits;

       /**  Holds calculated distances between lines*/
       private double m_TotalDistance;

       /**  Holds calculated time values between lines*/
       private double m_TotalTime;

       /**  Does this data set have valid time values?*/
       private boolean m_ValidTimeValues;

       /**  The mode used to determine what lines should be drawn */
       private int m_MeasureMethod;

       /**  The pixel dimension x of the image in microns */
       private double m_DimensionX;

       /**  The pixel dimension y of the image in microns */
       private double m_DimensionY;

       /**  The pixel dimension z of the image in microns */
       private double m_DimensionZ;

       /**  Format the distance numbers that appear in the JTable*/
       private DecimalFormat m_DistanceFormatter;

       /**  Format the time numbers that appear in the JTable*/
       private DecimalFormat m_TimeFormatter;

       /**  List of listeners to inform on fired events*/
       private Vector<ActionListener> m_Listeners;

       private MeasurePreferences m_Prefs;
       
       /**
        * Only units and method are set here. The lists, formatters, listeners and preferences stay
        * null until their setters are called, as MeasureModel does right after construction.
        */
       public MeasureModelData(int spatialUnits,
                               int temporalUnits,
                               int measureMethod) {
           m_SpatialUnits = spatialUnits;
           m_TemporalUnits = temporalUnits;
           m_MeasureMethod = measureMethod;
       }
       
       public Vector<Point4D> getPointList() {
          return m_PointList;
       }

       public void setPointList(Vector<Point4D> pointList) {
          m_PointList = pointList;
       }

       public Vector<MeasureLine> getLineList() {
          return m_LineList;
       }

       public void setLineList(Vector<MeasureLine> lineList) {
          m_LineList = lineList;
       }

       public Vector<Vector<String>> getTableRowData() {
          return m_TableRowData;
       }

       public void setTableRowData(Vector<Vector<String>> rowData) {
          m_TableRowData = rowData;
       }

       public FiveDImage get5DImage() {
          return m_5DImage;
       }

       public void set5DImage(FiveDImage image5d) {
          m_5DImage = image5d;
       }

       public boolean isM_EnableMeasurements() {
           return m_EnableMeasurements;
       }

       public void setEnableMeasurements(boolean mEnableMeasurements) {
           m_EnableMeasurements = mEnableMeasurements;
       }

       public int getNumPoints() {
           return m_NumPoints;
       }

       public void setNumPoints(int mNumPoints) {
           m_NumPoints = mNumPoints;
       }

       public int getNumLines() {
           return m_NumLines;
       }

       public void setNumLines(int mNumLines) {
           m_NumLines = mNumLines;
       }

       public boolean isM_ShowTimeValues() {
           return m_ShowTimeValues;
       }

       public void setShowTimeValues(boolean mShowTimeValues) {
           m_ShowTimeValues = mShowTimeValues;
       }

       public boolean isM_ShowSecondsValues() {
           return m_ShowSecondsValues;
       }

       public void setShowSecondsValues(boolean mShowSecondsValues) {
           m_ShowSecondsValues = mShowSecondsValues;
       }

       public float[] getTimePointValues() {
           return m_TimePointValues;
       }

       public void setTimePointValues(float[] mTimePointValues) {
           m_TimePointValues = mTimePointValues;
       }

       public int getNumColumns() {
           return m_NumColumns;
       }

       public void setNumColumns(int mNumColumns) {
           m_NumColumns = mNumColumns;
       }

       public int getSpatialUnits() {
           return m_SpatialUnits;
       }

       public void setSpatialUnits(int mSpatialUnits) {
           m_SpatialUnits = mSpatialUnits;
       }

       public int getTemporalUnits() {
           return m_TemporalUnits;
       }

       public void setTemporalUnits(int mTemporalUnits) {
           m_TemporalUnits = mTemporalUnits;
       }

       public double getTotalDistance() {
           return m_TotalDistance;
       }

       public void setTotalDistance(double mTotalDistance) {
           m_TotalDistance = mTotalDistance;
       }

       public double getTotalTime() {
           return m_TotalTime;
       }

       public void setTotalTime(double mTotalTime) {
           m_TotalTime = mTotalTime;
       }

       public boolean isM_ValidTimeValues() {
           return m_ValidTimeValues;
       }

       public void setValidTimeValues(boolean mValidTimeValues) {
           m_ValidTimeValues = mValidTimeValues;
       }

       public int getMeasureMethod() {
           return m_MeasureMethod;
       }

       public void setMeasureMethod(int mMeasureMethod) {
           m_MeasureMethod = mMeasureMethod;
       }

       public double getDimensionX() {
           return m_DimensionX;
       }

       public void setDimensionX(double dimensionX) {
           m_DimensionX = dimensionX;
       }

       public double getDimensionY() {
           return m_DimensionY;
       }

       public void setDimensionY(double dimensionY) {
           m_DimensionY = dimensionY;
       }

       public double getDimensionZ() {
           return m_DimensionZ;
       }

       public void setDimensionZ(double dimensionZ) {
           m_DimensionZ = dimensionZ;
       }

       public DecimalFormat getDistanceFormatter() {
           return m_DistanceFormatter;
       }

       public void setDistanceFormatter(DecimalFormat distanceFormatter) {
           m_DistanceFormatter = distanceFormatter;
       }

       public DecimalFormat getTimeFormatter() {
           return m_TimeFormatter;
       }

       public void setTimeFormatter(DecimalFormat timeFormatter) {
           m_TimeFormatter = timeFormatter;
       }

       public Vector<ActionListener> getListeners() {
           return m_Listeners;
       }

       public void setListeners(Vector<ActionListener> listeners) {
           m_Listeners = listeners;
       }

       public MeasurePreferences getPrefs() {
           return m_Prefs;
       }
       public void setPrefs(MeasurePreferences prefs) {
           m_Prefs = prefs;
       }
    }

}
