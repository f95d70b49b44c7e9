package com.api.ui.renderers;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Draws a scale marker on the image canvas. The scale marker is a single-color straight line
 * that represents the actual length (in microns, for instance). The scale marker may be
 * drawn horizontally or vertically. The scale marker can also display the corresponding straight
 * length value as text adjacent to the scale line.
 */
public class ScaleMarkerRenderer implements ImageOverlayRenderer, Cloneable
{
    /**
     * Unknown units.
     */
    public final static int UNITS_UNKNOWN = -1;
    
    /**
     * Nanometers per data pixel.
     */
    public final static int UNITS_NANOMETERS_PER_PIXEL = 0;
    
    /**
     * Micrometers per data pixel.
     */
    public final static int UNITS_MICROMETERS_PER_PIXEL = 1;
    
    /**
     * Millimeters per data pixel.
     */
    public final static int UNITS_MILLIMETERS_PER_PIXEL = 2;
    
    /**
     * COLOR_xxx values are indexes into ColorValues and SUPPORTED_COLORS, so all three must keep
     * the same order and length; an ID outside 0..11 throws in drawOverlay.
     */
    public final static int COLOR_BLACK = 0;
    public final static int COLOR_WHITE = 1;
    public final static int COLOR_RED = 2;
    public final static int COLOR_GREEN = 3;
    public final static int COLOR_YELLOW = 4;
    public final static int COLOR_BLUE = 5;
    public final static int COLOR_MAGENTA = 6;
    public final static int COLOR_CYAN = 7;
    public final static int COLOR_WHEAT = 8;
    public final static int COLOR_BROWN = 9;
    public final static int COLOR_GRAY = 10;
    public final static int COLOR_PURPLE = 11;
    
    /**
     * Indexed by the UNITS_xxx constants 0..2; UNITS_UNKNOWN (-1) has no entry here.
     */
    public static final String[] UnitsStrings = {
        "nm",
        "\u00b5m",
        "mm"
    };
    
    public static final Color[] ColorValues = {
		Color.black,
		Color.white,
		Color.red,
		Color.green,
		Color.yellow,
		Color.blue,
		Color.magenta,
        Color.cyan,
        new Color(0xff, 0xbf, 0x7f),    // Wheat.
        new Color(0x9f, 0x5f, 0x1f),    // Brown.
        new Color(0xbf, 0xbf, 0xbf),    // Gray.
        new Color(0x7f, 0x00, 0xbf)     // Purple.
        };
    
    public static final String[] SUPPORTED_COLORS = {
        "Black",
        "White",
        "Red",
        "Green",
        "Yellow",
        "Blue",
        "Magenta",
        "Cyan",
        "Wheat",
        "Brown",
        "Gray",
        "Purple"
    };
    
    // Property signaling that the scale marker is anchored.
    public static String ANCHORED_PROPERTY = "ScaleMarkerRenderer.anchored";
    
	/**
	 * Built from chars with a leading space, so the micrometer label lines up with the " nm" and "
	 * mm" labels drawn in drawOverlay.
	 */
	private final static char[] CHAR_MICROMETER_UNITS = new char[3];
	static
	{
		CHAR_MICROMETER_UNITS[0] = ' ';
		CHAR_MICROMETER_UNITS[1] = 181;
		CHAR_MICROMETER_UNITS[2] = 'm';		
	}

	private final static String MICROMETER_UNITS = new String(CHAR_MICROMETER_UNITS);
	
    /**
     * m_Length is in display units, and m_LengthInDataPixelUnits is the same length expressed in
     * data pixel units; every setter that touches the length or either unit must recompute the
     * latter.
     */
    private int m_ColorID;
    private float m_Length;
    private float m_LengthInDataPixelUnits;
    private float m_DataPixelSize;
	private int m_XOffset, m_YOffset;
	private int m_Thickness;
	private boolean m_ShowScaleMarker, m_DrawHorizontal, m_DisplayValue, m_DrawEndPointTicks;
	private int m_FontSize;
    private int m_DispHeight;
    private double m_Scale;
    private int m_DisplayUnits, m_DataPixelUnits;   // UNITS_xxx constants.
    
	private Font m_Font;
    
    /**
     * Divisor for fonts, thickness and offsets, so it must never be zero; setFontSize,
     * getThickness, getX1, getY1 and getY2 all divide by it.
     */
    private float m_CanvasScale;

    // Whether scale marker is anchored or "attached" to the image.
    private boolean m_Anchored = true;

    /**
     * Position as fractions of the image bounds, with Y measured up from the canvas bottom; valid
     * only after absToRel has run.
     */
    private double m_RelXOffset, m_RelYOffset;
    
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    
    // Whether user set the length.
    private boolean m_IsLengthSet = false;
    
    /**
     * Constructor.
     */
    public ScaleMarkerRenderer()
    {
    	_init(false);
    }
    
    /**
     * Constructor.
     * 
     * @param showScaleMarker      True to display the scale marker.
     */
    public ScaleMarkerRenderer(boolean showScaleMarker)
    {
    	_init(showScaleMarker);
    }
    
    /**
     * Performs all initialization tasks.
     * 
     * @param showScaleMarker       True to display the scale marker.
     */
    private void _init(boolean showScaleMarker)
    {
        // Must be set before setFontSize below, because setFontSize divides by it.
        m_CanvasScale = 1.0f;
        m_ColorID = COLOR_RED;
        m_DisplayUnits = UNITS_MICROMETERS_PER_PIXEL;
        m_DataPixelUnits = UNITS_MICROMETERS_PER_PIXEL;
    	m_XOffset = 5;
    	m_YOffset = 17;
    	
    	m_Thickness = 2;
        m_ShowScaleMarker = showScaleMarker;

    	m_DrawHorizontal = true;
    	
    	m_DisplayValue = true;
		setFontSize(9);
    }
    
    /**
     * Clone this object.
     * 
     * @return Cloned object.
     */
    public Object clone()
    {
    	// Built through the public constructor and setters rather than Object.clone, so listeners
    	// and the anchored flag are not carried over and m_CanvasScale goes back to 1.
    	ScaleMarkerRenderer srCopy = new ScaleMarkerRenderer();
    	
    	srCopy.m_ColorID = m_ColorID;
    	srCopy.m_DataPixelSize = m_DataPixelSize;
    	srCopy.m_XOffset = m_XOffset;
    	srCopy.m_YOffset = m_YOffset;
    	srCopy.m_Thickness = m_Thickness;
		srCopy.m_ShowScaleMarker = m_ShowScaleMarker;
		srCopy.m_DrawHorizontal = m_DrawHorizontal;
		srCopy.m_DisplayValue = m_DisplayValue;
		srCopy.m_DispHeight = m_DispHeight;
		srCopy.m_Scale = m_Scale;
    	srCopy.m_DataPixelUnits = m_DataPixelUnits;
    	
    	// Data pixel units are copied first, so setDisplayLength and setDisplayUnits recompute the
    	// data pixel length against the copied units. The calls also mark the copy as having its
    	// length set.
    	srCopy.setFontSize(m_FontSize);
    	srCopy.setDisplayLength(m_Length);
		srCopy.setDisplayUnits(m_DisplayUnits);
    	
    	return srCopy;
    }
    
    /**
     * Returns the size of a data pixel in data pixel units.
     * 
     * @return      Data pixel size.
     */
    public float getDataPixelSize()
    {
    	return m_DataPixelSize;
    }
    
    /**
     * Sets the size of a data pixel in data pixel units.
     * 
     * @param uLengthPerpixel      Data pixel size.
     */
    public void setDataPixelSize(float uLengthPerpixel)
    {
    	m_DataPixelSize = uLengthPerpixel;
    }
    
    /* (non-Javadoc)
     * @see com.api.ui.renderers.ImageOverlayRenderer#setCanvasScale(float)
     */
    public void setCanvasScale(float canvasScale)
    {
    	m_CanvasScale = canvasScale;
        
        // Canvas scale has changed; so font size is not correct anymore. Recalculate it.
        setFontSize(m_FontSize);
    }
    
    /**
     * Returns the length of the straight line that the scale marker represents in real-world units.
	 * 
	 * @return      Length in display units.
     */
    public float getDisplayLength()
    {
    	return m_Length;
    }

	/**
	 * Renders ticks on both ends of scale marker horizontal/vertical representation on image canvas.
	 * 
	 * @param drawTicks		True to draw tick markings on both ends.
	 */
    public void setDrawEndPointTickMarks(boolean drawTicks)
    {
    	m_DrawEndPointTicks = drawTicks;
    }
    
    /**
     * Sets the length of the straight line that the scale marker represents in real-world units.
     * 
     * @param uLength       Length in display units. 
     */
    public void setDisplayLength(float uLength)
    {
        m_Length = uLength;
        
        // Any explicit set, including one made by clone or changeDisplayUnits, marks the length as
        // user-set.
        m_IsLengthSet = true;
        
        _calculateLengthInDataPixelUnits();
    }
    
    /**
     * Converts the length that the scale marker represents in real-world units to data pixel units.
     */
    private void _calculateLengthInDataPixelUnits()
    {
        // The outer switch is the data pixel unit and the inner switch is the display unit. For
        // example, 5 in µm displayed over nm data pixels gives 5000. Any unknown unit gives 0,
        // which makes _isValid fail, so nothing is drawn.
        switch(m_DataPixelUnits)
        {
            case UNITS_NANOMETERS_PER_PIXEL:
                switch(m_DisplayUnits)
                {
                    case UNITS_NANOMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length;
                        break;
                    case UNITS_MICROMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length * 1000.0f;
                        break;
                    case UNITS_MILLIMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length * 1000000.0f;
                        break;
                    default:
                        m_LengthInDataPixelUnits = 0.0f;
                        break;
                }
                break;
            case UNITS_MICROMETERS_PER_PIXEL:
                switch(m_DisplayUnits)
                {
                    case UNITS_NANOMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length / 1000.0f;
                        break;
                    case UNITS_MICROMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length;
                        break;
                    case UNITS_MILLIMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length * 1000.0f;
                        break;
                    default:
                        m_LengthInDataPixelUnits = 0.0f;
                        break;
                }
                break;
            case UNITS_MILLIMETERS_PER_PIXEL:
                switch (m_DisplayUnits)
                {
                    case UNITS_NANOMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length / 1000000.0f;
                        break;
                    case UNITS_MICROMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length / 1000.0f;
                        break;
                    case UNITS_MILLIMETERS_PER_PIXEL:
                        m_LengthInDataPixelUnits = m_Length;
                        break;
                    default:
                        m_LengthInDataPixelUnits = 0.0f;
                        break;
                }
                break;
            default:
                m_LengthInDataPixelUnits = 0.0f;
                break;
        }
    }
    
    /**
     * Gets the unit that the scale marker length value (getDisplayLength()) represents.
     * 
     * @see #UNITS_NANOMETERS_PER_PIXEL
     * @see #UNITS_MICROMETERS_PER_PIXEL
     * @see #UNITS_MILLIMETERS_PER_PIXEL
     * 
     * @return      Display units.
     */
    public int getDisplayUnits()
    {
        return m_DisplayUnits;
    }
    
    /**
     * Changes the display units and converts the display length to the new units,
     * so that the physical length represented by the scale marker stays the same.
     * 
     * @param displayUnits      New display units.
     */    
    public void changeDisplayUnits(int displayUnits)
    {
        // The factor converts the old unit into the new one. For example, 2000 nm changed to µm
        // becomes 2000 * .001 = 2 µm. An unknown old or new unit leaves the factor at 1.
        float currentDisplayLength = getDisplayLength();
        float factor = 1;
        
        if (m_DisplayUnits == ScaleMarkerRenderer.UNITS_NANOMETERS_PER_PIXEL)
        {
            if (displayUnits == ScaleMarkerRenderer.UNITS_MICROMETERS_PER_PIXEL)
            {
                factor = .001f;
            }
            
            if (displayUnits == ScaleMarkerRenderer.UNITS_MILLIMETERS_PER_PIXEL)
            {
                factor = .000001f;
            }
        }
        else if (m_DisplayUnits == ScaleMarkerRenderer.UNITS_MICROMETERS_PER_PIXEL)
        {
            if (displayUnits == ScaleMarkerRenderer.UNITS_NANOMETERS_PER_PIXEL)
            {
                factor = 1000f;
            }
            
            if (displayUnits == ScaleMarkerRenderer.UNITS_MILLIMETERS_PER_PIXEL)
            {
                factor = .001f;
            }
        }
        else if (m_DisplayUnits == ScaleMarkerRenderer.UNITS_MILLIMETERS_PER_PIXEL)
        {
            if (displayUnits == ScaleMarkerRenderer.UNITS_NANOMETERS_PER_PIXEL)
            {
                factor = 1000000f;
            }
            
            if (displayUnits == ScaleMarkerRenderer.UNITS_MICROMETERS_PER_PIXEL)
            {
                factor = 1000f;
            }
        }
        
        // The unit must be assigned before setDisplayLength, so that the data pixel length is
        // computed with the new unit.
        m_DisplayUnits = displayUnits;
        setDisplayLength(currentDisplayLength*factor);
    }
    
    /**
     * Sets the display units without converting the display length. This changes the
     * physical length represented by the scale marker. Use changeDisplayUnits() to
     * convert the display length as well.
     * 
     * @see #getDisplayUnits().
     * 
     * @param displayUnits      New display units.
     */
    public void setDisplayUnits(int displayUnits)
    {
        m_DisplayUnits = displayUnits;
        _calculateLengthInDataPixelUnits();
    }
    
    /**
     * Returns the units of the data pixel (UNITS_NANOMETERS_PER_PIXEL, UNITS_MICROMETERS_PER_PIXEL, or UNITS_MILLIMETERS_PER_PIXEL)
     * @return      Data pixel units.
     */
    public int getDataPixelUnits()
    {
        return m_DataPixelUnits;
    }
    
    /**
     * Sets the units of the data pixel.
     * WARNING this will change the physical length represented by the scale marker as if you had just 
     * typed in the scale marker length in terms of pixels. It's best to create a ScaleMarkerRenderer object
     * with UNITS_MICROMETERS_PER_PIXEL default settings so that data pixel units and display units are the same
     * and use changeDisplayUnits() to change the unit values from there on (which also changes the physical
     * length represented by the scale marker as if you had just typed in the scale marker length in terms of
     * the new display units.)
     * @param dataPixelUnits      Data pixel units.
     */
    public void setDataPixelUnits(int dataPixelUnits)
    {
        m_DataPixelUnits = dataPixelUnits;
        _calculateLengthInDataPixelUnits();
    }
    
    /**
     * Sets whether to display the scale marker.
     * 
     * @param show      True to display.
     */
    public void setShowing(boolean show)
    {
        m_ShowScaleMarker = show;
    }
    
    /**
     * Gets whether scale marker is being drawn.
     * 
     * @return      True if scale marker is being drawn.
     */
    public boolean isShowing()
    {
        return m_ShowScaleMarker;
    }
    
	/**
	 * Sets scale marker color using one of COLOR_XXX constants.
	 * 
	 * @param ColorID       COLOR_xxx constant.
	 */
    public void setColorID(int ColorID)
    {
    	m_ColorID = ColorID;
    }
    
    /**
     * Returns the color ID representing the scale marker color.
     * 
     * @return      COLOR_XXX constant.
     */
    public int getColorID()
	{
    	return m_ColorID;
	}
    
    /**
     * Sets the font size.
     * 
     * @param fontSize      Font size.
     */
    public void setFontSize(int fontSize)
    {
    	m_FontSize = fontSize;
    	
    	// Divides so the font looks the same size at any canvas scale. For example, size 9 at
    	// scale 2 gives 4; the result is clamped to at least 1.
    	int sz = (int)(fontSize / m_CanvasScale);
    	if (sz < 1)
    	{
    		sz = 1;
    	}
    	m_Font = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT).deriveFont((float)sz);
    }

    /**
     * Indicates whether this renderer is anchored or "attached" to the image.
     * @return the m_Anchored
     */
    public boolean isAnchored() {
        return m_Anchored;
    }

    /**
     * Sets whether this renderer is anchored or "attached" to the image.
     * Fires ANCHORED_PROPERTY if the value changes.
     * @param anchored the m_Anchored to set
     */
    public void setAnchored(boolean anchored) {
        if (m_Anchored != anchored)
        {
            m_Anchored = anchored;
            
            // The old value is passed as the negation of the new one, because this line is reached
            // only when the value has changed.
            pcs.firePropertyChange(ANCHORED_PROPERTY, !m_Anchored, m_Anchored);
        }
    }
    
    /**
     * Returns the font size.
     * 
     * @return      Font size.
     */
    public int getFontSize()
    {
    	return m_FontSize;
    }

    /**
	 * Indicates whether scale marker should be drawn horizontally or vertically.
	 * 
	 * @param	bEnable		True to draw horizontally.
	 */
    public void setDrawnHorizontal(boolean bEnable)
    {
    	m_DrawHorizontal = bEnable;
    }

    /**
     * Indicates whether scale marker is drawn horizontally (true) or vertically (false).
     * 
     * @return      True if drawn horizontally, else false.
     */
    public boolean isDrawnHorizontal()
    {
    	return m_DrawHorizontal;
    }

	/**
	 * Indicates whether value corresponding to this scale length should be displayed.
	 * 
     * @param bEnable		True to display the value of the straight line that this scale marker represents.
	 */    
    public void setValueDisplayed(boolean bEnable)
    {
    	m_DisplayValue = bEnable;
    	
    }
    
    /**
     * Indicates whether scale marker value is displayed.
     * 
     * @return          True if scale marker value is displayed, else false.
     */
    public boolean isValueDisplayed()
    {
    	return m_DisplayValue;
    }
    
    /**
     * Returns scale marker origin X offset. In canvas device coordinates.
     * 
     * @return      Scale marker origin X offset. In canvas device coordinates.
     */
    public int getXOffset()
    {
    	return m_XOffset;
    }

    /**
     * Sets scale marker origin X offset. In canvas device coordinates.
     * 
     * @param x     Scale marker origin X offset. In canvas device coordinates.
     */
    public void setX1(int x)
    {
        m_XOffset = x;
    }
    
    /**
     * Returns scale marker origin y offset. In canvas device coordinates.
     * 
     * @return      Scale marker origin y offset.
     */
    public int getYOffset()
    {
    	return m_YOffset;
    }

    /**
     * Sets scale marker origin y offset. In canvas device coordinates.
     * 
     * @param y     Scale marker origin y offset.
     */
    public void setY1(int y)
    {
        m_YOffset = y;
    }

    /**
     * Converts canvas absolute device coordinates to coordinates relative to the image bounds.
     * 
     * @param canvas        Reference to canvas.
     */
    public void absToRel(ImageCanvas canvas)
    {
        // Image widths of 0 or 1 are skipped, leaving the previous relative offsets in place.
        if (canvas != null && canvas.getImageBounds().width > 1)
        {
            Rectangle imageRect = canvas.getImageBounds();
            m_RelXOffset = (double)(m_XOffset - imageRect.x) / imageRect.width;
            // Y is flipped because m_YOffset counts up from the canvas bottom.
            m_RelYOffset = (double)(canvas.getHeight() - m_YOffset - imageRect.y) / imageRect.height;
        }
    }
    
    /**
     * Converts coordinates relative to the image bounds to canvas absolute device coordinates.
     * Does nothing while the renderer is anchored.
     * 
     * @param canvas        Reference to canvas.
     */
    public void relToAbs(ImageCanvas canvas)
    {
        // While anchored, the absolute offsets are kept as they are and the relative ones are
        // ignored.
        if (!m_Anchored)
        {
            if (canvas != null && canvas.getImageBounds().width > 1)
            {
                Rectangle imageRect = canvas.getImageBounds();
                m_XOffset = (int)Math.round(imageRect.x + m_RelXOffset * imageRect.width);
                m_YOffset = canvas.getHeight() - (int)Math.round(imageRect.y + m_RelYOffset * imageRect.height);
            }
        }
    }

    /**
	 * Returns the thickness (in canvas device coordinate pixels) of the scale marker.
	 * 
	 * @return      Thickness in pixels.
	 */
    public int getThickness()
    {
    	// Rounds to the nearest pixel and never returns less than 1. For example, 2 / 3.0 = 0.67
    	// rounds to 1.
    	int nThickness = (int)((float)m_Thickness / m_CanvasScale + 0.5f);
    	
    	if (nThickness < 1)
    	{
    		nThickness = 1;
    	}
    	
    	return nThickness;
    }

    /**
	 * Sets the thickness for the scale marker.
	 * 
	 * @param nVal      Thickness in canvas device coordinate pixels.
	 */
    public void setThickness(int nVal)
    {
    	m_Thickness = nVal;
    }
    
    /**
     * Gets X1 position of scale marker in canvas device coordinates.
     * 
     * @return      X1 in image device coordinate pixels.
     */
    public int getX1()
    {
    	return (int)((float)m_XOffset / m_CanvasScale + 0.5f);
    }
    
    /**
     * Gets X2 position of scale marker in canvas device coordinates.
     * 
     * @return      X2 in image device coordinate pixels.
     */
    public int getX2()
    {
    	int nX2;
    	
    	if (m_DrawHorizontal)
    	{
	    	// Calculate the length of the scale marker in pixels.
	        int nScaleMarkerLengthInPixels = (int)((m_LengthInDataPixelUnits / m_DataPixelSize) * m_Scale);

	        // Unlike getX1, this uses the raw offset and is not divided by the canvas scale.
	        nX2 = m_XOffset + nScaleMarkerLengthInPixels;
    	}
    	else
    	{
        	nX2 = m_XOffset + m_Thickness;
    	}
    	
    	return nX2;
    }

    /**
     * Gets Y1 position of scale marker in canvas device coordinates.
     * 
     * @return      Y1 in image device coordinate pixels.
     */
    public int getY1()
    {
    	int nY2;
		// Y offsets are measured from the bottom, so they are converted to top-down coordinates
		// using the height from the last draw.
		int nScaleMarkerY = (int)((float)m_YOffset / m_CanvasScale + 0.5f);

		if (m_DrawHorizontal)
    	{
    		nY2 = m_DispHeight - nScaleMarkerY - getThickness();
    	}
    	else
    	{
	        // For a vertical marker, Y1 is the top end, one full marker length above the bottom
	        // end.
	        int nScaleMarkerLengthInPixels = (int)((m_LengthInDataPixelUnits / m_DataPixelSize) * m_Scale);
    		nY2 = m_DispHeight - nScaleMarkerY - nScaleMarkerLengthInPixels;
    	}

    	return nY2;
    }

    /**
     * Gets Y2 position of scale marker in canvas device coordinates.
     * 
     * @return      Y2 in image device coordinate pixels.
     */
    public int getY2()
    {
    	int nY1;
		int nScaleMarkerY = (int)((float)m_YOffset / m_CanvasScale + 0.5f);

		// This is the bottom end of the marker.
		nY1 = m_DispHeight - nScaleMarkerY;
		
    	return nY1;
    }
    
    /**
     * Returns width (in canvas device coordinates) of smallest rectangle that can enclose scale marker.
     * 
     * @return      Width in image device coordinate pixels.
     */
    public int getWidth()
    {
    	int nWidth = 0;
    	
    	if (m_DrawHorizontal)
    	{
	        nWidth = (int)((m_LengthInDataPixelUnits / m_DataPixelSize) * m_Scale);
    	}
    	else
    	{
    		nWidth = getThickness();
    	}
    	
    	return nWidth;
    }

    /**
     * Returns height (in canvas device coordinates) of smallest rectangle that can enclose scale marker.
     * 
     * @return      Height in image device coordinate pixels.
     */
    public int getHeight()
    {
    	int nHeight = 0;
    	
    	if (m_DrawHorizontal)
    	{
    		nHeight = getThickness();
    	}
    	else
    	{
	        nHeight = (int)((m_LengthInDataPixelUnits / m_DataPixelSize) * m_Scale);
    	}
    	
    	return nHeight;
    }
    
    /**
     * Returns scale marker bounds in canvas device coordinates. Height represents
     * the vertical height of the scale maker.
     * 
     * @return      Bounding box of scale marker in canvas device coordinates.
     */
    public Rectangle getBounds()
    {
    	Rectangle bounds;

    	// Calculate the length of the scale marker in pixels.
        int nScaleMarkerLengthInPixels = (int)((m_LengthInDataPixelUnits / m_DataPixelSize) * m_Scale);
    	
		int x, y, w, h;
		
		x = m_XOffset;
		
    	if (m_DrawHorizontal)
    	{
			y = m_DispHeight - m_YOffset - m_Thickness;
			w = nScaleMarkerLengthInPixels;
			h = m_Thickness;
    	}
    	else
    	{
			y = m_DispHeight - m_YOffset - nScaleMarkerLengthInPixels;
			w = m_Thickness;
			h = nScaleMarkerLengthInPixels;
    	}
    	
    	bounds = new Rectangle(x, y, w, h);

        return bounds;
    }
    
    /* (non-Javadoc)
	 * @see com.api.ui.renderers.ImageOverlayRenderer#
     * drawOverlay(java.awt.Graphics2D, java.awt.Rectangle, java.awt.Rectangle, java.awt.Rectangle, double, int, int)
	 */
    public void drawOverlay(Graphics2D g, Rectangle canvasBounds, Rectangle paintBounds, Rectangle extraBounds, double scale, int ox, int oy)
    {
        // Save for use later.
        m_DispHeight = canvasBounds.height;
        // m_DispHeight and m_Scale are read by getY1, getX2 and getBounds, so those methods return
        // values tied to the last paint.
        m_Scale = scale;

    	// Ready to go?
    	if (canvasBounds != null)
    	{
    		if (_isValid(scale))
    		{
		    	// Scale marker displayed?
		    	if (m_ShowScaleMarker == true)
		    	{
		    		String pstrXUnits = "";
		    		
			        // Calculate the length of the scale marker in pixels.
			        int nScaleMarkerLengthInPixels = (int)((m_LengthInDataPixelUnits / m_DataPixelSize) * scale);

			        // Lengths that round down to under one pixel are not drawn.
			        if (nScaleMarkerLengthInPixels > 0)
			        {
						g.setFont(m_Font);
			
			        	// Set the drawing color.
				        g.setColor(ColorValues[m_ColorID]);
				    	
				        int nImageWidth = canvasBounds.width;
				        int nY = canvasBounds.y;
				        int nImageHeight = canvasBounds.height;
				        String pstrData = "";

				        FontMetrics m = g.getFontMetrics();

			        	// Nanometer and micrometer labels are truncated to integers, while
			        	// millimeter labels keep three decimals. An unknown unit leaves the label
			        	// empty.
			        	switch(m_DisplayUnits)
			        	{
			        		case UNITS_NANOMETERS_PER_PIXEL:
			        			pstrXUnits = " nm";
			        			pstrData = String.valueOf((int)m_Length);
			        			break;
			        		case UNITS_MICROMETERS_PER_PIXEL:
			        			pstrXUnits = MICROMETER_UNITS;
	               	            pstrData = String.valueOf((int)m_Length);
			        			break;
			        		case UNITS_MILLIMETERS_PER_PIXEL:
			        			pstrXUnits = " mm";
                                pstrData = String.format("%.3f", m_Length);
			        			break;
			        	}

				    	int nX1 = getX1();
				    	int nY1 = getY1();
                        
						if (m_DrawHorizontal)
						{
							int nLen;

				    		// Clip the scale marker to the displayed image width.
				    		if (nX1 + nScaleMarkerLengthInPixels > nImageWidth)
				    		{
				    			nScaleMarkerLengthInPixels = nImageWidth - nX1;
                                
                                // Display the clipped length within parenthesis.
                                pstrXUnits = "(" + pstrData + pstrXUnits + ")";
	    	                    nLen = m.stringWidth(pstrXUnits);
				    		}
				    		else
				    		{
				    			pstrXUnits = pstrData + pstrXUnits;
	    	                    nLen = m.stringWidth(pstrXUnits);
				    		}

					    	// Calculate how far to indent the label in pixels.
					    	int nIndentWidth;

			                // Does the data + units string fit?
	    	                if (nLen > nScaleMarkerLengthInPixels)
	    	                {
	    	                	nIndentWidth = nX1;
	    	                }
	    	                else
	    	                {
	    	                	nIndentWidth = nX1 + ((nScaleMarkerLengthInPixels - nLen) / 2);
	    	                }

				    	    int h = getThickness();
                           
				    	    // Draw rectangle for horizontal scale indicator.
				    	    g.fillRect(nX1, nY1, nScaleMarkerLengthInPixels, h);

		                    if (m_DrawEndPointTicks == true)
		                    {
					    	    // Draw extended rectangles at both ends.
					    	    g.fillRect(nX1, nY1 - 4, h, 8 + h);
					    	    g.fillRect(nX1 + nScaleMarkerLengthInPixels, nY1 - 4, h, 8 + h);
		                    }

					    	// Draw data + units title.
					    	if (m_DisplayValue)
					    	{
						    	// The text baseline sits 3 pixels above the bar.
						    	g.drawString(pstrXUnits, nIndentWidth, nY1 - 3);
					    	}

						}
						else
						{
							// Scale marker is drawn vertically.
                            // If the scale marker falls off the top of the image,
                            // shorten the line to the image border.
                            if (nY1 < nY)
                            {
                                nY1 = nY;
                                // The shortened length is computed from the raw m_YOffset, unlike
                                // nY1, which is divided by the canvas scale.
                                nScaleMarkerLengthInPixels = nImageHeight - m_YOffset - nY;
                                
                                // Display the scale marker length within parenthesis.
                                pstrXUnits = "(" + pstrData + pstrXUnits + ")";
                            }
                            else
                            {
                                // Just display the length.
                                pstrXUnits = pstrData + pstrXUnits;
                            }
							
							// Draw rectangle for vertical scale indicator.
							g.fillRect(nX1, nY1, getThickness(), nScaleMarkerLengthInPixels);

		                    if (m_DrawEndPointTicks == true)
		                    {
			                    // Draw extended rectangles at both ends.
			                    g.fillRect(nX1 - 4, nY1, getThickness() + 8, getThickness());
			                    g.fillRect(nX1 - 4, nY1 + nScaleMarkerLengthInPixels, getThickness() + 8, getThickness());

		                    }

					    	// Draw data + units title beside the middle of the line.
					    	if (m_DisplayValue)
					    	{
						    	g.drawString(pstrXUnits, nX1 + m_Thickness + 2, nY1 + (nScaleMarkerLengthInPixels / 2));
					    	}
						}
			        }	// End "if (nScaleMarkerLengthInPixels > 0)".
		    	}	// End "if (m_ShowScaleMarker == true)".
    		}	// End "if (_isValid() == true)".
    	}
    }
    
    /**
     * Indicates whether scale marker is valid with respect to various settings and property fields.
     * 
     * @param scale     Scale (ultimately the zoom factor).
     * 
     * @return      True if scale marker is valid, else false.
     */
    private boolean _isValid(double scale)
    {
    	boolean bIsValid = false;
    	
    	// All three must be strictly positive. This also rejects unknown units, which set the data
    	// pixel length to 0.
    	if (m_DataPixelSize > 0 && m_LengthInDataPixelUnits > 0 && scale > 0)
    	{
    		bIsValid = true;
    	}

    	return bIsValid;
    }
    
    /**
     * Adds the specified property change listener.
     * 
     * @param listener      Property change listener object to add.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Removes the specified property change listener.
     * 
     * @param listener      Property change listener object to remove.
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Sets whether the length of the scale marker is set.
     * 
     * @param bSet      True if length is set.
     */
    public void setLengthSet(boolean bSet)
	{
    	m_IsLengthSet = bSet;
	}

    /**
     * Indicates whether the length of the scale marker is set.
     * 
     * @return      True if length set, else false.
     */
    public boolean isLengthSet()
    {
    	return m_IsLengthSet;
    }

}
