package com.api.icsconnector.ui.panels;

import com.api.framework.util.Debug;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * 
 * This class defines a simple linear plot display for components that need to
 * display small amounts of data.
 * 
 * 
 */

public class SimpleDataPlotPanel extends JPanel
                                 implements MouseListener,
                                            MouseMotionListener,
                                            MouseWheelListener,
                                            ComponentListener {

    private static final long serialVersionUID = 1L;

    // A list of data points. Null if there is no dataset
    private int[] m_DataSet = null;

    // Plot insets, data range and graph range
    private float m_inset_x      = 0.10f;
    private float m_inset_y      = 0.09f;
    private int   m_DataMin      = 25;
    private double  m_GraphMin      = 25;
    private int   m_DataMax      = 100;
    private double  m_GraphMax      = 100;

    // Max number of various stuff
    private static int m_MaxNumMarkers = 4;
    private static int m_MaxNumPeakLines = 4;
    private static int m_MaxNumSeparators = 4;


    // Maximum plot value
    private int m_iPlotMax = 0xffff;

    // Minimum plot value
    private int m_iPlotMin = 0x0;

    // Maximum data value level in original data of uint16 type
    private int m_iMaxPossibleValue = 0xffff;

    // Peak lines, separators and markers with their labels
    private Vector<String> m_VerticalPeakLineLabelList = new Vector<>(m_MaxNumPeakLines);
    private Vector<Integer> m_VerticalPeakLineList = new Vector<>(m_MaxNumPeakLines);

    private Vector<String> m_VerticalSeparatorLabelList = new Vector<>(m_MaxNumSeparators);
    private Vector<Integer> m_VerticalSeparatorList = new Vector<>(m_MaxNumSeparators);

    private Vector<String> m_MarkerLabelList = new Vector<>(m_MaxNumMarkers);
    private Vector<Integer> m_MarkerLocList = new Vector<>(m_MaxNumMarkers);


    
    // Keep track of mouse drags etc.
    private Point2D.Double m_MouseStart;
    
        // This is the dynamic affine transform between coord space and screen space
    private AffineTransform m_Transform = new AffineTransform();
    
    // This stored the current zoom region
    private Rectangle m_zoomBox = null;

    // These store the view and data domains
    private Rectangle2D.Double m_viewBox = new Rectangle2D.Double();
    private Rectangle2D.Double m_dataBox = new Rectangle2D.Double();

    private double m_stepX = 1.0;
    private double m_minX = 0.0;

    private final int m_tickLength = 5;  //size of axis tick marks in pixels

    boolean m_IncludeExpectedPeaks = false;
    public SimpleDataPlotPanel(boolean includePeaks){
        this.m_IncludeExpectedPeaks=includePeaks;
        addMouseListener(this);
        addMouseMotionListener(this);
        addComponentListener(this);
        addMouseWheelListener(this);

    }

    /**
     * False for both a null and an empty data set, and painting and repaints are skipped in that
     * case.
     */
    public boolean activeData()
    {
        if (this.m_DataSet == null)
                return(false);

        return(this.m_DataSet.length > 0);
    }

    public int getDataResolution()
    {
        return(1);
    }

    public int getPlotMax()
    {
        return m_iPlotMax;
    }

    public int getPlotMin()
    {
        return m_iPlotMin;
    }

    public void setPlotMax(int iMax,boolean immediateUpdate)
    {
        m_iPlotMax = iMax;
        if(immediateUpdate&&activeData())
                repaint();
    }

    public void setPlotMin(int iMin,boolean immediateUpdate)
    {
        m_iPlotMin = iMin;
        if(immediateUpdate&&activeData())
                repaint();
    }

    /**
     * Maps a pixel column back to a sample index through the inverse transform. Returns {index,
     * value}, with the index clamped to 0..length-1. Returns {0,0} when there is no data, and uses
     * index 0 if the inverse fails.
     */
    public int[] getDataAtPos(int x)
    {
        // Find position in data to refer to
        int idata = 0;
        
        try {
             idata = (int) Math.round(m_Transform.inverseTransform(new Point2D.Double(x,0), null).getX()); 
        }
        catch (Exception e){};
        int[] item = new int[2];
        
        if (!activeData())
            return(item);
        
        if (idata>=m_DataSet.length) {
            item[0]=m_DataSet.length-1;
            item[1]=m_DataSet[item[0]];
        }
        else if (idata<1) {
            item[0]=0;
            item[1]=m_DataSet[0];
        }
        else {
            item [0]= idata;
            item [1]= m_DataSet[idata];
        }        
        return(item);
    }

    public int getDataMinValue()
    {
        return m_DataMin;
    }

    public int getDataMaxValue()
    {
        return m_DataMax;
    }

    /**
     * Clears data and overlays but leaves the transform and data box unchanged and does not
     * repaint.
     */
    public void clearPlotData()
    {
        // Clear old plot
        m_DataSet = null;
        m_VerticalPeakLineList.clear();
        m_VerticalPeakLineLabelList.clear();
        m_VerticalSeparatorList.clear();
        m_VerticalSeparatorLabelList.clear();
        m_MarkerLabelList.clear();
        m_MarkerLocList.clear();
    }

    /**
     * Scans the half-open range [first, last). An empty range returns {Integer.MAX_VALUE, 0}. The
     * max starts at 0, so negative values never become the max.
     */
    public int[] determineDataMinMax(int[] dataArray,int first, int last)
    {
        int[] minMax = new int[2];

        // Perform min/max analysis here and adjust data min and data max accordingly
        minMax[0] = Integer.MAX_VALUE;
        minMax[1] = 0;
   
        for (int ii=first;ii<last;ii++) {
            if (dataArray[ii]<minMax[0])
                minMax[0]=dataArray[ii];
            if (dataArray[ii]>minMax[1])
                minMax[1]=dataArray[ii];
        }
        return(minMax);
    }
    /**
     * Requires data to be set; with a null data set this throws NullPointerException.
     */
    public int getNumSamples() { return m_DataSet.length; }
    public void setPlotData(int[] dataArray)
    {
        m_DataSet=dataArray;
         // only activate rest if have data
        if (!activeData())
                return;
        // Perform data min/max analysis
        int[] minMax=determineDataMinMax(m_DataSet,0,m_DataSet.length);
        m_DataMin=minMax[0];
        m_DataMax=minMax[1];
        // if min is greater than max increase max by 1
        if (m_DataMin >= m_DataMax)
            m_DataMax = m_DataMin + 1;
        
        // Set graph min based on data min value 
        m_GraphMin = m_DataMin / 200 * 200;
        m_GraphMax = m_DataMax;
        
        // Set view box based on height/width
        _setViewBox() ; 

        // home affine 
        home();

    }
    
    //
    // This sets the affine to maxmimize view
    //
    public void home(){
        // With no data the transform is left as it was.
        if (m_DataSet==null)
            return;
        
       // Resets the data box from the graph range and fits it to the view box, undoing any pan or
       // zoom.
       m_dataBox.setRect(0,m_GraphMin,m_DataSet.length,m_GraphMax-m_GraphMin);
       m_Transform = _getAffine(m_dataBox, m_viewBox);
       repaint(); 
    }
    
    // Set the limits for the x coordinate
    public void setFixedX(double minX,double stepX){
        m_minX = minX;
        m_stepX = stepX;
    }
    
    // Set the view box in pixel coordinates
    private void _setViewBox(){
        // The view box is in pixels with a negative height, so its getMinY() is the bottom edge
        // and getMaxY() the top; this flips the y axis so larger data values are drawn higher. For
        // a 500x400 panel: x=50, y=364, width=400, height=-328, so the top edge is y=36.
        m_viewBox.setRect(m_inset_x*getWidth(),(1.-m_inset_y)*getHeight(),
                        (1.-2*m_inset_x)*getWidth(),(1. - 2*m_inset_y)*-getHeight());
    }
    
    // Return transformation that maps rectangle A into rectangle B
    private AffineTransform _getAffine(Rectangle2D.Double A,Rectangle2D.Double B){
        // Rectangle coords
        double bx1 = B.getMinX();
        double by1 = B.getMaxY();

        double bx2 = B.getMaxX();
        double by2 = B.getMaxY();

        double bx3 = B.getMinX();
        double by3 = B.getMinY();

        double ax1 = A.getMinX();
        double ay1 = A.getMaxY();

        double ax2 = A.getMaxX();
        double ay2 = A.getMaxY();

        double ax3 = A.getMinX();
        double ay3 = A.getMinY();

        double[] flatmatrix = new double[6];
        
        // This is the determinant of the 3x3 matrix of A's three corners with a column of ones. It
        // is zero only when the corners are collinear, which means a zero-width or zero-height
        // box.
        double det = ax1*ay2+ay1*ax3+ax2*ay3-ax1*ay3-ay1*ax2-ay2*ax3;
        if (det==0){
            Debug.warn(this,"Can not calculate transformation. No transform applied.");
            return null;
        }
        
        // These are the cofactors of the inverse corner matrix. Each output row is B's corner
        // coordinates weighted by them, giving the six entries in AffineTransform's flat order
        // m00, m10, m01, m11, m02, m12.
        double idet = 1/det;
        double txi = ay2-ay3;
        double tyi = -(ax2-ax3);
        double kxi = ax2*ay3-ay2*ax3;
        
        double txj = -(ay1-ay3);
        double tyj = ax1-ax3;
        double kxj = -(ax1*ay3-ay1*ax3);
        
        double txk = ay1-ay2;
        double tyk = -(ax1-ax2);
        double kxk = ax1*ay2-ay1*ax2;
        
        flatmatrix[0] = (txi*bx1+txj*bx2+txk*bx3)*idet;
        flatmatrix[2] = (tyi*bx1+tyj*bx2+tyk*bx3)*idet;
        flatmatrix[4] = (kxi*bx1+kxj*bx2+kxk*bx3)*idet;
        
        flatmatrix[1] = (txi*by1+txj*by2+txk*by3)*idet;
        flatmatrix[3] = (tyi*by1+tyj*by2+tyk*by3)*idet;
        flatmatrix[5] = (kxi*by1+kxj*by2+kxk*by3)*idet;
        
        return new AffineTransform(flatmatrix);
    }

    /**
     * Positions are sample indices in data space. Labels are appended in step so indices stay
     * matched.
     */
    public void addVerticalLineAtPeak(int targetCenterIndex, String labelPeak) {
        m_VerticalPeakLineList.add(targetCenterIndex);
        m_VerticalPeakLineLabelList.add(labelPeak);
    }

    public void addVerticalSeparator(int targetCenterIndex, String labelPeak) {
        m_VerticalSeparatorList.add(targetCenterIndex);
        m_VerticalSeparatorLabelList.add(labelPeak);
    }

    public void addMarker(Integer indexNum, String markerType) {
            m_MarkerLocList.add(indexNum);
            m_MarkerLabelList.add(markerType);
    }


    public void paintComponent(Graphics g) {
        
        super.paintComponent(g);
        
        // initialize a 2D-graphics context
        Graphics2D g2d ;
        
        // for ordinary plotting
        g2d = (Graphics2D) g.create();   
        
        // for labels (need different version for good labels)
        Graphics2D g2dLabel = (Graphics2D) g.create();          
        
        // clearing background
        g2d.setBackground(Color.WHITE);
        g2d.clearRect(0, 0, getWidth(), getHeight());
        
        // Check if data exists
        if (!activeData())
            return;
        
        // Any exception, such as a null transform from a degenerate box, ends the painting
        // silently. The finally block always disposes both copies.
        try {
            // apply affine transformation
            g2d.transform(m_Transform);

            // X/Y axes
            _drawAxes(g2d);

            // Labels
            _labelAxes(g2dLabel);

            // Clip region to prevent data display outside of data region
            g2d.setClip(m_dataBox);

            // data points
            _drawData(g2d);

            // Show the peaks that have been added to this graph
            _addVerticalPeakLines(g2d);
            _addVerticalSeparators(g2d);

            // Show the markers
            _addMarkers(g2d);

            // Paint zoom box if necessary
            if (m_zoomBox!=null){
                _drawZoomBox(g2dLabel);
            }
        }catch(Exception e) {}
        finally {
            
            g2d.dispose();
            g2dLabel.dispose();
        }
    }
    
    // Draw the data on the graph
    private void _drawData(Graphics2D g2d) {

        // Define plot points
        int[] x = new int[m_DataSet.length];
        for (int ii=0;ii<m_DataSet.length;ii++)
            x[ii] = ii;
        
        // Plot the data
        g2d.drawPolyline(x,m_DataSet,m_DataSet.length);

    }
    
    // Add the zoom box to the plot
    private void _drawZoomBox(Graphics2D g2d){
        g2d.drawRect(m_zoomBox.x, m_zoomBox.y, m_zoomBox.width, m_zoomBox.height);
    }

    // Zoom in about the center of the viewed region
    public void zoomIn(){
        _zoom(new Point2D.Double(m_dataBox.getCenterX(),m_dataBox.getCenterY()), 1.05);
    }

    // Zoom out about the center of the viewed region
    public void zoomOut(){
        _zoom(new Point2D.Double(m_dataBox.getCenterX(),m_dataBox.getCenterY()), 0.95);
    }

    // Zoom at a location on the screen by magnitude zoom (>1 means zoom in)
    private void _zoom(Point2D zoomCenter, double zoomRatio){
        try {
            double centerFracX = (zoomCenter.getX() - m_dataBox.getMinX())/m_dataBox.getWidth();
            double centerFracY = (zoomCenter.getY() - m_dataBox.getMinY())/m_dataBox.getHeight();

            // Shrink by the factor
            double zoomedWidth = m_dataBox.getWidth()/zoomRatio;
            double zoomedHeight = m_dataBox.getHeight()/zoomRatio;

            // Compute the new x0,y0
            double x0 = zoomCenter.getX()-centerFracX*zoomedWidth;
            double y0 = zoomCenter.getY()-centerFracY*zoomedHeight;

            // Recompute the new view
            m_dataBox.setRect(x0,y0,zoomedWidth,zoomedHeight);
            m_Transform = _getAffine(m_dataBox, m_viewBox);
        }
        catch (Exception e ){}
        repaint();
    }
    
    
    //
    //  Add vertical peak lines at target positions
    //
    public void _addVerticalPeakLines(Graphics2D g2d) {
        g2d.setColor(Color.blue);
        // The label copy gets an identity transform so text is placed and sized in pixels rather
        // than data units. The line's x position is mapped forward to pixels for the label.
        Graphics2D g2d_label = (Graphics2D) g2d.create();
        g2d_label.setTransform(new AffineTransform());
        try {
            // These are the data-space y values of the plot's bottom and top pixel edges. Lines
            // drawn between them span the full plot height whatever the zoom.
            Point2D upperLeft = m_Transform.inverseTransform(new Point2D.Double(m_inset_x * getWidth(), (1. - m_inset_y) * getHeight()), null);
            Point2D lowerRight = m_Transform.inverseTransform(new Point2D.Double((1. - m_inset_x) * getWidth(), m_inset_y * getHeight()), null);
            int index = 0;
            // add vertical lines at peak positions
            Debug.info("addVerticalPeakLines g2d transform = " + g2d.getTransform().toString());
            // The line and label lists are parallel, so the label at the same index belongs to
            // each position.
            for (Integer targetIndexNum : m_VerticalPeakLineList) {
                Debug.info("Adding vertical line " + targetIndexNum);
                int startY = (int) Math.round(upperLeft.getY());
                int endY = (int) Math.round(lowerRight.getY());
                g2d.drawLine(targetIndexNum, startY, targetIndexNum, endY);
                Point2D labelPoint = m_Transform.transform(new Point2D.Double(targetIndexNum, 0), null);
                String labelPeak = m_VerticalPeakLineLabelList.elementAt(index);
                index++;
                TextLayout tempEndPoint1 = new TextLayout(labelPeak, g2d_label.getFont(), g2d_label.getFontRenderContext());
                double labelWidth = tempEndPoint1.getBounds().getWidth();
                int labelX = (int) (labelPoint.getX() + 5);
                int labelY = (int) (getHeight() * m_inset_y + 2);
                _addRotatedText(g2d_label, labelPeak, labelX, labelY, -90);
            }
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
        } finally {
            g2d_label.dispose();
        }
    }

    public void _addVerticalSeparators(Graphics2D g2d) {
        int w = 4;          // dash length setting for separators
        g2d.setColor(Color.red);
        g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{w}, 0));
        Graphics2D g2d_label = (Graphics2D) g2d.create();
        g2d_label.setTransform(new AffineTransform());
        try {
            Point2D upperLeft = m_Transform.inverseTransform(new Point2D.Double(m_inset_x * getWidth(), (1. - m_inset_y) * getHeight()), null);
            Point2D lowerRight = m_Transform.inverseTransform(new Point2D.Double((1. - m_inset_x) * getWidth(), m_inset_y * getHeight()), null);
            int index = 0;
            // draw vertical lines at spectrum separation locations
            Debug.info("addVerticalSeparators g2d transform = " + g2d.getTransform().toString());
            for (Integer targetIndexNum : m_VerticalSeparatorList) {
                Debug.info("Adding separator " + targetIndexNum);
                int startY = (int) Math.round(upperLeft.getY());
                int endY = (int) Math.round(lowerRight.getY());
                g2d.drawLine(targetIndexNum, startY, targetIndexNum, endY);
                String labelSeparator = m_VerticalSeparatorLabelList.elementAt(index++);
                Point2D labelPoint = m_Transform.transform(new Point2D.Double(targetIndexNum, 0), null);
                TextLayout tempEndPoint1 = new TextLayout(labelSeparator, g2d_label.getFont(), g2d_label.getFontRenderContext());
                double labelWidth = tempEndPoint1.getBounds().getWidth();
                int labelX = (int) (labelPoint.getX() - 18);
                int labelY = (int) (getHeight() * m_inset_y + 2);
                _addRotatedText(g2d_label, labelSeparator, labelX, labelY, -90);
            }
        } catch (NoninvertibleTransformException e) {
                e.printStackTrace();
        } finally {
            g2d_label.dispose();
        }
    }

    //
    //  Add markers at target positions
    //
    public void _addMarkers(Graphics2D g2d) {
        int halfWidth;
        int height;
        g2d.setColor(Color.red);
        try {
            // The marker size is taken by inverse-mapping a 5x8 pixel offset from the plot's
            // bottom-left corner. Markers therefore keep a fixed on-screen size at any zoom.
            // Moving up 8 pixels raises the data y, so the triangle points up from the x axis.
            Point2D startP = m_Transform.inverseTransform(new Point2D.Double((m_inset_x * getWidth()), ((1. - m_inset_y) * getHeight())), null);
            Point2D endPoint = m_Transform.inverseTransform(new Point2D.Double(((m_inset_x * getWidth()) + 5), (((1. - m_inset_y) * getHeight())- 8)), null);
            // add markers at sample locations previously set by addMarker
            Debug.info("addMarkers g2d transform = " + g2d.getTransform().toString());
            int startY = (int) Math.round(startP.getY());
            halfWidth = (int) Math.round(endPoint.getX() - startP.getX());
            height = (int) Math.round(endPoint.getY() - startP.getY());
   
            // for each set of marker points
            for (Integer targetIndexNum : m_MarkerLocList) {
                Debug.info("Drawing marker " + targetIndexNum);
                Polygon p = new Polygon();
                p.addPoint(targetIndexNum - halfWidth, startY);
                p.addPoint(targetIndexNum, startY+height);
                p.addPoint(targetIndexNum + halfWidth, startY);
                g2d.fillPolygon(p);
            }
        } catch (NoninvertibleTransformException e) {
                e.printStackTrace();
        } 
    }
    
    // Draw the basic axes lines 
    private void _drawAxes(Graphics2D  g2d)
            throws NoninvertibleTransformException{
        g2d.setColor(Color.BLACK);

        Point2D topLeft = m_Transform.inverseTransform(new Point2D.Double(m_inset_x*getWidth(),(1. - m_inset_y)*getHeight()), null);
        Point2D bottomRight = m_Transform.inverseTransform(new Point2D.Double((1. - m_inset_x)*getWidth(),m_inset_y*getHeight()), null);
        // Draw y axis
        g2d.drawLine((int)topLeft.getX(),(int)topLeft.getY(),
                     (int)topLeft.getX(),(int)bottomRight.getY()
                );
        
        // Draw x axis
        g2d.drawLine((int)topLeft.getX(),(int)topLeft.getY(),
                     (int)bottomRight.getX(),(int)topLeft.getY()
                );
        
    }
    
    // Draw labels on the axes
    // This is the complicated one
    
    private void _labelAxes(Graphics2D g2d){
        g2d.setColor(Color.BLACK);
        g2d.setColor(Color.BLACK);
        
        int nicex = 10; //maximum # of x permitted divisions, can be adjusted
        int nicey = 8; //maximum # of y permitted divisions, can be adjusted
        
        double xleft = m_inset_x*getWidth();
        double xright = (1.-m_inset_x)*getWidth() ;
        double ybottom = (1. - m_inset_y)*getHeight() ;
               
        double xprintKey = xleft; // xprintKey is offset/shift in x for printing labels
        
        double ystep = ((1. - 2*m_inset_y)*getHeight())/nicey; 
        double ystepKey = ybottom;  // ystepKey is offset/shift in y for printing labels
        
 
        double xstep = ((1. - 2*m_inset_x)*getWidth())/nicex;
        
        // true data values of the axes in raw data units
        double valx = m_dataBox.getMinX();
        double valstepx = (m_dataBox.getMaxX()-m_dataBox.getMinX())/nicex;  // x value axis increments
        
        double valy = m_dataBox.getMinY();
        double valstepy = (m_dataBox.getMaxY()-m_dataBox.getMinY())/nicey;  // y value axis increments
        
        double labelLength = 0;
        double labelHeight = 0;

        try {
            // label x-axis
            for (int ii=0;ii<nicex;ii++) {
                // Draw the x-label first
                g2d.drawLine((int)(xprintKey),(int)ybottom,(int)(xprintKey),(int)ybottom+m_tickLength);
                // Add a text label with rounded values
                _addText(g2d,Long.toString(Math.round(m_minX+m_stepX*valx)),(int)(xprintKey),
                         (int)ybottom+m_tickLength + 2, TextAnchor.NORTH);
                xprintKey = xprintKey + xstep;
                valx = valx + valstepx;


            }
            
            // Draw the y axis labels
            // These depend on the data that is present, and the range that is to be
            // plotted. We should assume that the y ranges from m_DataMin to the largest value.
            // Hence the y range is valy-valy0
            // The axis ranges up to that maximum value
            for (int ii=0; ii<nicey;ii++){
                g2d.drawLine((int)xleft,(int)ystepKey,(int)xleft-m_tickLength,(int)ystepKey);
                    _addText(g2d,Long.toString(Math.round(valy)),((int)xleft-5-2),(int)ystepKey,TextAnchor.EAST);

                ystepKey = ystepKey - ystep;
                valy = valy + valstepy;
            } // end for ii
      
            // draw the last x-axis value
                g2d.drawLine((int)xprintKey,(int)ybottom,(int)xprintKey,(int)ybottom+m_tickLength);
                String xAxisLabelString = Long.toString(Math.round(m_minX+m_stepX*valx));
                _addText(g2d,xAxisLabelString,(int)(xprintKey),(int)ybottom+m_tickLength + 2, TextAnchor.NORTH);

            
             // draw the last y-axis value and the data max as a percentage of the maximum possible value
                g2d.drawLine((int)xleft,(int)ystepKey,(int)xleft-m_tickLength,(int)ystepKey);
                _addText(g2d,Long.toString(Math.round(valy)),((int)xleft-5-2),(int)ystepKey,TextAnchor.EAST);
                // The data max as a rounded percentage of m_iMaxPossibleValue: 32768 of 65535
                // gives 50.
                _addText(g2d,"(" + Long.toString(Math.round(((double)100)*m_DataMax/m_iMaxPossibleValue)) + "% of max)",((int)xleft-5-2),(int)ystepKey-15,TextAnchor.CENTER);

            if (m_IncludeExpectedPeaks){
                // Add Expected Bottom Height marker to key
                xAxisLabelString = " Expected Bottom Height";
                // label marker at specific coordinates
                _addMarker(g2d, (int)xright-153, (int)ystepKey-15, 5, 8);        // add peak marker on figure
                _addText(g2d,xAxisLabelString,(int)xright,((int)ystepKey-15),TextAnchor.EAST);
                
            }
           
            _addText(g2d,"Z (\u00B5m)",Math.round(((float)this.getWidth())/2),Math.round((1.0f-this.m_inset_y*0.5f)*this.getHeight()), TextAnchor.CENTER);

            // set label title format
            String yAxisLabelString = "Laser Count";
            // This is measured on xAxisLabelString, the last label string set above, and its size
            // positions the rotated y-axis title.
            TextLayout tempEndPoint1 = new TextLayout(xAxisLabelString,g2d.getFont(),g2d.getFontRenderContext());
            labelLength = tempEndPoint1.getBounds().getWidth();    // get length of the last drawn label
            labelHeight = tempEndPoint1.getBounds().getHeight();   // get height of the last drawn label
            
            //Set and Draw Main Y-Axis Label
            xleft = ( getWidth() * m_inset_x) * (float)0.35 - (float)labelHeight/2;
            ystepKey = ( ((float)this.getHeight()/2) ) + (float)labelLength/2;
            _addRotatedText(g2d, yAxisLabelString, Math.round((float)xleft), Math.round((float)ystepKey), 90);
            
        } catch (Exception e) {
        }
    }
    
    //
    //  Draw rotated text, rotate by deg degrees
    //
    private void _addRotatedText(Graphics2D  g2dp, String s, int x, int y ,float deg){
        Graphics2D g2d2 = (Graphics2D) g2dp.create();
        // rotate the coordinate system (clockwise if deg<0)
        g2d2.rotate((float)(-deg*Math.PI/180.0));
        
        try {
            // Reverse New Position through old coodinate system to position a horizontal axis
            Point2D pos = g2d2.getTransform().inverseTransform(new Point2D.Double(x,y),null);
            // add text to the rotated system
            g2d2.drawString(s,(int)pos.getX(),(int)pos.getY());
        } catch(Exception e){
        } finally {
            g2d2.dispose();
        }
    }

    //
    //  Add a marker
    //
    private void _addMarker(Graphics2D  g2dp, int x, int y, int halfWidth, int height) {

        Graphics2D g2d2 = (Graphics2D) g2dp.create();
        g2d2.setColor(Color.red);
        try {
            Polygon p = new Polygon(); 
            p.addPoint(x-halfWidth, y+height/2);
            p.addPoint(x, y-height/2);
            p.addPoint(x+halfWidth, y+height/2);
            g2d2.fillPolygon(p); 
        } catch(Exception e){
        } finally {
            g2d2.dispose();
        }
    }
    
    public enum TextAnchor{CENTER,NORTH,NORTHEAST,EAST,SOUTHEAST,SOUTH,SOUTHWEST,WEST,NORTHWEST};
    
    /**
     * Shifts the baseline position so the text's bounding box sits at (x,y) by the given anchor.
     * For example, NORTH puts the top centre there and EAST the right middle.
     */
    private void _addText(Graphics2D g2d,String s, int x, int y,TextAnchor location) {
        
        // backup old transform
        AffineTransform g2dOriginalTransform = g2d.getTransform();


        try {
            TextLayout tempEndPoint1 = new TextLayout(s, g2d.getFont(),g2d.getFontRenderContext());
            double labelWidth = tempEndPoint1.getBounds().getWidth();
            double labelHeight = tempEndPoint1.getBounds().getHeight();
                    
            // Draw the string at the given destination using the proper anchor location
            if (location==TextAnchor.CENTER)
                g2d.drawString(s,Math.round(x-labelWidth/2), Math.round(y+labelHeight/2));
            
            
            else if (location==TextAnchor.NORTH)
                g2d.drawString(s,Math.round(x-labelWidth/2), Math.round(y+labelHeight));

            else if (location==TextAnchor.SOUTH)
                g2d.drawString(s,Math.round(x-labelWidth/2), Math.round(y));

            else if (location==TextAnchor.EAST)
                g2d.drawString(s, Math.round(x-labelWidth), Math.round(y+labelHeight/2));

            else if (location==TextAnchor.WEST)
                g2d.drawString(s, Math.round(x), Math.round(y+labelHeight/2));
            
            else if (location==TextAnchor.NORTHEAST)
                g2d.drawString(s, Math.round(x-labelWidth), Math.round(y+labelHeight));

            else if (location==TextAnchor.NORTHWEST)
                g2d.drawString(s, Math.round(x), Math.round(y+labelHeight));

            else if (location==TextAnchor.SOUTHEAST)
                g2d.drawString(s, Math.round(x-labelWidth), Math.round(y));

            else if (location==TextAnchor.SOUTHWEST)
                g2d.drawString(s, Math.round(x), Math.round(y));
            
        } catch(Exception e){
        } finally {
            // restore original transform
            g2d.setTransform(g2dOriginalTransform);    
        }
    }


    
    // ---------------------------------  MOUSE METHODS --------------------------//
     @Override
    public void mouseClicked(MouseEvent e) { }

    @Override
    public void mousePressed(MouseEvent e) {

        // Check for left mouse button

            // Shift key indicates a zoom box
        if (e.getButton()==MouseEvent.BUTTON1){
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0){
                // Normal mode
                this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                m_zoomBox = null;
            }
            else{
                // Zoom mode
                m_zoomBox = new Rectangle(e.getX(),e.getY(),1,1);
            }
            // Record the physical location
            m_MouseStart = new Point2D.Double(e.getX(),e.getY());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) { 
        
        // Return cursor to normal
        this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        
        // Process zoom box 
        if (m_zoomBox!=null){
            
            try {
                //Process the zoom box into a new drag box
                Point2D lowerLeft = m_Transform.inverseTransform(new Point2D.Double(m_zoomBox.getMinX(),m_zoomBox.getMaxY()), null);
                Point2D upperRight = m_Transform.inverseTransform(new Point2D.Double(m_zoomBox.getMaxX(),m_zoomBox.getMinY()), null);

                m_dataBox.setRect(lowerLeft.getX(),lowerLeft.getY(),
                                  upperRight.getX()-lowerLeft.getX(),
                                  upperRight.getY()-lowerLeft.getY()
                           );
                
                // Transform the plot box into the view box
                m_Transform = _getAffine(m_dataBox,m_viewBox);

                m_zoomBox = null;
            } catch (Exception ex){};
            repaint();
        }

    }

    @Override
    public void mouseEntered(MouseEvent e) {
          this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
          
    }

    @Override
    public void mouseExited(MouseEvent e) {
        this.setCursor(Cursor.getDefaultCursor());
    }

    // Handle the mouse dragging part of pan and zoom
    @Override
    public void mouseDragged(MouseEvent e) {        

        // Drags with button 1 not held are ignored; m_MouseStart is set only by a button-1 press.
        if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0)
            return;
        
        // We have a zoom or pan
        Point2D deltaUser,deltaDisplay;
        int deltaX = e.getX()-(int)m_MouseStart.getX();
        int deltaY = e.getY()-(int)m_MouseStart.getY(); 

        // Determine the current mode: pan or zoom
        if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == 0){
            
            // compute a mouse drag delta in ortho coordinates
            deltaUser = new Point2D.Double(deltaX,deltaY);

            // record new drag location
            m_MouseStart = new Point2D.Double(e.getX(), e.getY());

            // apply current transformation to drag delta
            AffineTransform negTransform = (AffineTransform) m_Transform.clone();

            try { 
                negTransform.invert(); //To convert into data (not display) pixel coords,
                                        // need to apply the opposite deletaTransform
            } catch (NoninvertibleTransformException err) {
                err.printStackTrace();
            }
            deltaDisplay = negTransform.deltaTransform(deltaUser,null);
            
            // Pan the image
            m_Transform.translate(deltaDisplay.getX(), deltaDisplay.getY());
            
           // The data box is rebuilt from the plot's pixel corners after panning. This keeps the
           // clip region, the axis labels and later zooms consistent with what is now shown.
           try {
                Point2D lowerLeft = m_Transform.inverseTransform(new Point2D.Double(m_inset_x*getWidth(),(1. - m_inset_y)*getHeight()), null);
                Point2D upperRight = m_Transform.inverseTransform(new Point2D.Double((1. - m_inset_x)*getWidth(),m_inset_y*getHeight()), null);

                m_dataBox.setFrameFromDiagonal(lowerLeft,upperRight);
           }catch (Exception ex){}            
        }   
        else if (m_zoomBox!=null){        
            // Shift-drag relies on mousePressed having created m_zoomBox and set m_MouseStart with
            // a shift press of button 1. The box origin moves so that dragging up or left still
            // gives a positive width and height.
            if (m_zoomBox.x>e.getX())
                m_zoomBox.x = e.getX();
            if (m_zoomBox.y>e.getY())
                m_zoomBox.y = e.getY();
            
            // Resize the zoombox
            m_zoomBox.setSize(Math.abs(deltaX),Math.abs(deltaY));
            
         } 
        repaint();
   } 

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    // 
    // This function deals with resizing the window
    // Just recalculate the display space and need to redraw
    //
    @Override
    public void componentResized(ComponentEvent e) {
        _setViewBox();
         AffineTransform resized = _getAffine(m_dataBox, m_viewBox);
         if (resized!=null)
             m_Transform = resized;
         repaint();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }   

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // rotation>0 zooms in
        double factor;
            // Each wheel notch changes the factor by 5%: a rotation of +1 gives 1.05, which zooms
            // in, and -1 gives 0.95, which zooms out. The mouse position is converted to data
            // coordinates first, so the point under the cursor stays put.
            factor = 1 + .05 * e.getWheelRotation();
            
            // Convert pos to view coords
        try {
            Point2D posView = m_Transform.inverseTransform(new Point2D.Double(e.getX(),e.getY()), null);            
            _zoom(posView,factor);
        }catch (Exception ex){}                
    }
}
