package com.api.tools.displayscaling;

import com.api.framework.util.Debug;
import com.api.image.processing.PixelScaling;
import com.api.image.processing.dataprocessors.ImagePixelScalingProcessor;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
* <p>A class to draw a scaling curve visual in an area of a graphics
 * context.
 * The curve will be painted in the bounds defined by the x, y, width and
 * height.
* </p>
*
*/
public class DisplayScalingCurveRenderer {

	// Data --------------------------------------------------------------------
	
	private Color m_LineColor;

	private Color m_ControlPointColor;
	
	private Stroke m_LineStroke;
	
	private ImagePixelScalingProcessor m_PixelScaler;
	
	private boolean m_IsDrawingEndControlPoints;
	
	private boolean m_IsDrawingCenterControlPoint;

	private boolean m_IsControlPointFilled;
	
	private boolean m_IsControlPointRectangle;
	
	private int m_ControlPointSize;
	
	// Workspace
	private int[] m_LUT;
	
	// Constructors ------------------------------------------------------------
	public DisplayScalingCurveRenderer() {
		_init();
	}
	/**
	* Constructor.
	*/
	public DisplayScalingCurveRenderer(ImageCanvas imageCanvas) {
		// Takes the scaling processor from the canvas's active chain. A null canvas leaves the
		// scaler unset.
		_init();
		setImageCanvas(imageCanvas);
	}
	
	public DisplayScalingCurveRenderer(ImagePixelScalingProcessor pixelScaler) {
		_init();
		setPixelScaler(pixelScaler);
	}

	// Public Methods ----------------------------------------------------------
	private void _init() {
		m_LineColor = Color.red;
		m_IsDrawingEndControlPoints = true;
		m_IsDrawingCenterControlPoint = true;
		// Defaults to 5 pixel filled squares; the control point colour and line stroke start
		// unset.
		m_ControlPointSize = 5;
		m_IsControlPointFilled = true;
		m_IsControlPointRectangle = true;
	}
	
	public void setImageCanvas(ImageCanvas imageCanvas) {
		if (imageCanvas != null) {
			setPixelScaler((ImagePixelScalingProcessor)imageCanvas.getActiveProcessingChain().getScalingProcessor());
		}
	}
	
	public void setPixelScaler(ImagePixelScalingProcessor pixelScaler) {
		m_PixelScaler = pixelScaler;
	}
	
	public void setLineColor(Color color) {
		m_LineColor = color;
	}

	public Color getLineColor() {
		return m_LineColor;
	}
	
	public void setControlPointColor(Color color) {
		m_ControlPointColor = color;
	}

	public void setLineStroke(Stroke stroke) {
		m_LineStroke = stroke;
	}
	
	public void setIsDrawingEndControlPoints(boolean isDrawingControlPoints) {
		m_IsDrawingEndControlPoints = isDrawingControlPoints;
	}
	
	public void setIsDrawingCenterControlPoint(boolean isDrawingControlPoints) {
		m_IsDrawingCenterControlPoint = isDrawingControlPoints;
	}

	public void setIsControlPointFilled(boolean flag) {
		m_IsControlPointFilled = flag;
	}
	
	public void setIsControlPointRectangle(boolean flag) {
		m_IsControlPointRectangle = flag;
	}
	
	public void setControlPointSize(int controlPointSize) {
		m_ControlPointSize = controlPointSize;
	}
	
	/**
	* Renders the curve into the graphics context.
	*
	* @param g The graphics context.
	* @param channelNumber The number of the channel that is being drawn into the bounds.
	*                      This number is needed because each channel can have its own
	*                      unique scaling parameters.
	* @param x The x-offset of the bounds.
	* @param y The y-offset of the bounds.
	* @param width The width of the bounds.
	* @param height The height of the bounds.
	* @param displayMin The minimum value of the display range.
	* @param displayMax The maximum value of the dispaly range.
	* @param pixelMode The pixel mode passed on when building the scaled LUT.
	* @param controlPoints An optional array of points that represent the control points for
	*                      the curve: 0 is the start point, 1 is the center point, 2 is the end point.
	*/
	public void render(Graphics g, int channelNumber, int x, int y, int width, int height,
					   float displayMin, float displayMax, int pixelMode, Point[] controlPoints) {
		// Does nothing unless a pixel scaler is set and it has a scaler for this channel.
		Graphics2D g2 = (Graphics2D)g;
		if (m_PixelScaler != null) {
			PixelScaling scaler = m_PixelScaler.getPixelScaler(channelNumber);
			if (scaler != null) {
				try {
					Stroke oldStroke = null;
					if (m_LineStroke != null) {
						oldStroke = g2.getStroke();
						g2.setStroke(m_LineStroke);
					}

					// With no caller array, a scratch array is used so the positions can still be
					// computed.
					if (controlPoints == null) {
						controlPoints = new Point[3];
						controlPoints[0] = new Point();
						controlPoints[1] = new Point();
						controlPoints[2] = new Point();
					}

					g2.setColor(m_LineColor);

					int yLineStart = y + height;

					float scalingMin = m_PixelScaler.getScalingMin(channelNumber); 
					float scalingMax = m_PixelScaler.getScalingMax(channelNumber); 
							
					// The LUT buffer is reused and only grows, so it may be longer than width.
					// Only the first width entries are filled and read.
					if (m_LUT == null) {
						m_LUT = new int[width];
					}
					else if (width > m_LUT.length) {
						m_LUT = new int[width];
					}
					// Passing height+1 allows LUT values from 0 to height, so curve points stay
					// within y to y+height.
					scaler.createScaledLUT(m_LUT, width, height+1, displayMin, displayMax, scalingMin, scalingMax, pixelMode);
					
					int x1 = x;
					int y1 = y+height;
					int x2,y2;
					for (int i=0; i<width; i++) {
						x2 = i+x;
						// LUT values are measured upward from the bottom edge, so a value of 0
						// plots at y+height.
						y2 = y+height-m_LUT[i];
						g2.drawLine(x1,y1,x2,y2);
						x1 = x2;
						y1 = y2;
					}
					

					
					
					
					// Finishes the curve at the top-right corner of the bounds.
					g2.drawLine(x1,y1,x+width-1,y);
					
					
					float minIntensityValue = m_PixelScaler.getScalingMin(channelNumber);
					float maxIntensityValue = m_PixelScaler.getScalingMax(channelNumber);
					// Converts intensity to pixels: a width of 200 over a display range of 0..1000
					// gives 0.2 pixels per unit. If displayMax equals displayMin the float
					// division gives an infinity or NaN, not an exception.
					float coordinateConversionFactor = width / (displayMax-displayMin);

					g2.setColor(m_ControlPointColor);

					// With the factor above, a scaling min of 250 maps to index 50. The result is
					// clamped to 0..width, so an endpoint outside the display range sits on the
					// edge.
					int startIndex = (int)((minIntensityValue-displayMin)*coordinateConversionFactor);
					if (startIndex < 0) {
						startIndex = 0;
					}
					// Width itself is allowed, one pixel past the last LUT entry, because the end
					// points are not looked up in the LUT.
					if (startIndex > width) {
						startIndex = width;
					}
					if (m_IsDrawingEndControlPoints) {
						_drawControlPoint(g2,startIndex,yLineStart,x);
					}
					controlPoints[0].x = startIndex+x;
					controlPoints[0].y = yLineStart;

					// The end point is placed at the top edge y, not on the curve.
					int endIndex = (int)((maxIntensityValue-displayMin)*coordinateConversionFactor);
					if (endIndex < 0) {
						endIndex = 0;
					}
					if (endIndex > width) {
						endIndex = width;
					}
					if (m_IsDrawingEndControlPoints) {
						_drawControlPoint(g2,endIndex,y,x);
					}
					controlPoints[2].x = endIndex+x;
					controlPoints[2].y = y;

					// Halfway between the end points in pixels; the clamp to the LUT length keeps
					// the lookup in range when endIndex equals width.
					int midIndex = startIndex + (endIndex-startIndex)/2;
					if (midIndex < startIndex) {
						midIndex = startIndex;
					}
					if (midIndex > endIndex) {
						midIndex = endIndex;
					}
					if (midIndex >= m_LUT.length) {
						midIndex = m_LUT.length-1;
					}
					// Unlike the end points, the center point is drawn on the curve at its LUT
					// height.
					int midYPoint = y+height-m_LUT[midIndex];
					if (m_IsDrawingCenterControlPoint) {
						_drawControlPoint(g2,midIndex,midYPoint,x);
					}
					controlPoints[1].x = midIndex+x;
					controlPoints[1].y = midYPoint;
					
					// The stroke is restored only on normal completion; if an exception is thrown,
					// the caller's stroke stays replaced.
					if (oldStroke != null) {
						g2.setStroke(oldStroke);
					}
				}
				catch (Exception ex) {
					// Two offset strings in black and white keep the message readable on light or
					// dark backgrounds.
					g2.setColor(Color.black);
					g2.drawString("Error",x+3,y+12);
					g2.setColor(Color.white);
					g2.drawString("Error",x+4,y+13);
					Debug.warn(this,"render() - Exception in painting scaling curve.",ex);
				}
			}			
		}
	}
	

	// Private Methods ---------------------------------------------------------
	private void _drawControlPoint(Graphics2D g2, int x, int y, int xOffset) {
		// Centers the marker on the point: a size of 5 gives an offset of 2. Even sizes sit one
		// pixel right and down of center.
		int dim = m_ControlPointSize/2;
		if (m_IsControlPointRectangle) {
			if (m_IsControlPointFilled) {
				g2.fillRect(x-dim+xOffset,y-dim,m_ControlPointSize,m_ControlPointSize);
			}
			else {
				g2.drawRect(x-dim+xOffset,y-dim,m_ControlPointSize,m_ControlPointSize);
			}
		}
		else {
			if (m_IsControlPointFilled) {
				g2.fillOval(x-dim+xOffset,y-dim,m_ControlPointSize,m_ControlPointSize);
			}
			else {
				g2.drawOval(x-dim+xOffset,y-dim,m_ControlPointSize,m_ControlPointSize);
			}
		}
	}
}
