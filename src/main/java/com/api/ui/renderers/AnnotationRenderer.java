/*
 * Holds a text annotation's placement, color, font size and thickness in unscaled units, and
 * divides them by the canvas scale whenever it positions or draws the text. drawOverlay renders
 * the text as styled HTML in a throwaway JLabel placed at getX1/getY1, where the vertical offset
 * counts up from the bottom of the display area. absToRel and relToAbs convert the position to
 * fractions of the image bounds and back, so an unanchored annotation can follow the image when
 * the canvas changes. Changing the anchored flag notifies property change listeners.
 */
package com.api.ui.renderers;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AnnotationRenderer
    implements ImageOverlayRenderer, Cloneable {

    private float m_CanvasScale;

    // Colors

    public final static int COLOR_BLACK = 0, COLOR_WHITE = 1, COLOR_RED = 2,
        COLOR_GREEN = 3, COLOR_YELLOW = 4, COLOR_BLUE = 5, COLOR_MAGENTA = 6,
        COLOR_CYAN = 7, COLOR_WHEAT = 8, COLOR_BROWN = 9, COLOR_GRAY = 10,
        COLOR_PURPLE = 11;

    /**
     * Indexed by the COLOR_* constants and kept in the same order as SUPPORTED_COLORS, so one
     * index gives both a color and its display name.
     */
    public final static Color ColorValues[] = {
        Color.black, Color.white, Color.red, Color.green, Color.yellow,
        Color.blue,
        Color.magenta, Color.cyan, new Color(255, 191, 127),
        new Color(159, 95, 31),
        new Color(191, 191, 191), new Color(127, 0, 191)};

    public final static String SUPPORTED_COLORS[] = {
        "Black", "White", "Red", "Green", "Yellow", "Blue", "Magenta", "Cyan",
        "Wheat", "Brown", "Gray", "Purple"};

    // end Colors

    // Position during rendering

    private double m_RelXOffset, m_RelYOffset;

    // Position during editing

    private int m_XOffset, m_YOffset;

    // absolute thickness

    private int m_Thickness;

    // switch for rendering

    private boolean m_ShowAnnotation;

    // text color

    private int m_ColorID;

    // absolute font size

    private int m_FontSize;

    // dispHeight - height of image draw area

    private int m_DispHeight;

    private boolean m_IsLengthSet = false;

    // scale of canvas

    private double m_Scale;

    // member instance of font

    private Font m_Font;

    // The annotation text

    private String m_Text = "";

    /**
     * Placeholder hit box until a visible drawOverlay call replaces it with the painted label's
     * area.
     */
    private Rectangle m_Bounds = new Rectangle(0, 0, 10, 10);

    private JPanel m_Panel;

    public static String ANCHORED_PROPERTY = "AnnotationRenderer.anchored";
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private boolean m_Anchored = true;

    /**
     * holds unparsed annotation text
     */
    private String m_RawText;

    public AnnotationRenderer() {
        _init(false);
    }

    /**
     *
     * @param visible true draws the annotation
     */
    public AnnotationRenderer(boolean visible) {
        _init(visible);
    }

    /**
     * Converts absolute text coordinates to coordinates relative to the image bounds.
     * @param canvas ImageCanvas
     */
    public void absToRel(ImageCanvas canvas) {
        // Needs image bounds wider than one pixel, otherwise the relative offsets keep their old
        // values; bounds x=100 and width=400 with an x offset of 300 give 0.5.
        if (canvas != null && canvas.getImageBounds().width > 1) {
            Rectangle bounds = canvas.getImageBounds();
            m_RelXOffset = ( (double) (m_XOffset - bounds.x)) / ( (double) bounds.width);
            // The y offset counts up from the canvas bottom, so it is first turned into a top-down
            // coordinate: canvas height 600, offset 100, bounds y=50 and height 500 give
            // (600-100-50)/500 = 0.9.
            m_RelYOffset = ( (double) (canvas.getHeight() - m_YOffset - bounds.y)) /
                ( (double) bounds.height);
        }
    }

    /**
     * Adds a <code>PropertyChangeListener</code> to the listener list.
     * The listener is registered for all properties.
     *
     * @param listener The <code>PropertyChangeListener</code> to be added
     *
     * @see #removePropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Copies color, offsets, thickness, visibility, display height and scale; the copy keeps a
     * canvas scale of 1 and the constructor's empty text and anchored state, so its font is
     * derived at scale 1.
     */
    public Object clone() {
        AnnotationRenderer obj = new AnnotationRenderer();
        obj.m_ColorID = m_ColorID;
        obj.m_XOffset = m_XOffset;
        obj.m_YOffset = m_YOffset;
        obj.m_Thickness = m_Thickness;
        obj.m_ShowAnnotation = m_ShowAnnotation;
        obj.m_DispHeight = m_DispHeight;
        obj.m_Scale = m_Scale;
        obj.setFontSize(m_FontSize);
        return obj;
    }

    /**
     *
     * @param g Graphics
     * @param disp_r Rectangle
     * @param r Rectangle
     * @param clip_r Rectangle
     * @param xScale double
     * @param xOffset int
     * @param yOffset int
     */
    public void drawOverlay(Graphics2D g, Rectangle disp_r, Rectangle r,
                            Rectangle clip_r, double xScale, int xOffset,
                            int yOffset) {
        int xO, yO;
        String textString = "";
        // Display height and scale are stored before the visibility test, so getY1, getY2 and
        // getWidth see the latest values even when nothing is drawn.
        m_DispHeight = disp_r.height;
        m_Scale = xScale;
        if (disp_r != null && _isValid(xScale) && m_ShowAnnotation) {
            // The stored text itself is rewritten, so newlines become HTML breaks once and stay
            // converted.
            m_Text = m_Text.replace("\n", "<BR>");
            xO = getX1();
            yO = getY1();
            Color c = ColorValues[m_ColorID];
            // Masking drops the alpha byte so the color prints as six hex digits, red giving
            // FF0000; the pixel size is the scaled size from setFontSize.
            textString = String.format(
                "<HTML><DIV style=\"color:%06X;font-size:%dpx\">%s",
                c.getRGB() & 0x00FFFFFF, m_Font.getSize(), m_Text);
            // JLabel paints at its own origin, so the graphics origin is moved to the annotation
            // and moved back afterwards so later overlays draw in unshifted coordinates.
            g.translate(xO, yO);
            JLabel label = new JLabel(textString);
            Dimension preferred = label.getPreferredSize();
            label.setSize(preferred);
            m_Bounds = new Rectangle(xO, yO, preferred.width, preferred.height);
            label.paint(g);
            g.translate( -xO, -yO);
        }
        
    }

    public Rectangle getBounds() {
        return m_Bounds;
    }

    public int getColorID() {
        return m_ColorID;
    }

    public int getFontSize() {
        return m_FontSize;
    }

    public int getHeight() {
        int retInt;
        retInt = 0;
        retInt = getThickness();
        return retInt;
    }

    public String getRawText() {
        return m_RawText;
    }

    // Returns absolute thickness relative to canvas size.
    public int getThickness() {
        // Rounds to nearest and clamps to at least one pixel: thickness 2 at canvas scale 4 gives
        // 1, at scale 8 gives 0.75 truncated to 0 and raised to 1.
        int thickness = (int) (m_Thickness / m_CanvasScale + 0.5f);
        if (thickness < 1 )
            thickness = 1;
        return thickness;
    }

    public int getWidth() {
        int retInt;
        retInt = 0;
        // Fixed 50 units times the last drawing scale, truncated; 0 before the first draw.
        retInt = ( (int) (50.0 * m_Scale));
        return retInt;
    }

    public int getX1() {
        // Rounded x offset in display pixels: offset 5 at canvas scale 2 gives (int)(2.5+0.5) = 3.
        return ( (int) (m_XOffset / m_CanvasScale + 0.5f) );
    }

    public int getX2() {
        return m_XOffset;
    }

    public int getXOffset() {
        return m_XOffset;
    }

    public int getY1() {
        int yO, thickness;
        yO = 0;
        yO = ( (int) (m_YOffset / m_CanvasScale + 0.5f) );
        thickness = getThickness();
        // Flips the bottom-up offset to a top-down y and lifts it by the thickness: display height
        // 400, offset 17, scale 1 and thickness 2 give 381.
        return m_DispHeight - yO - thickness;
    }

    public int getY2() {
        int retInt;
        retInt = ( (int) (m_YOffset / m_CanvasScale + 0.5f) );
        // Same flip without the thickness, giving 383 for that example.
        return m_DispHeight - retInt;
    }

    public int getYOffset() {
        return m_YOffset;
    }


    public boolean isAnchored() {
        return m_Anchored;
    }

    public boolean isLengthSet() {
        return m_IsLengthSet;
    }

    public boolean isShowing() {
        return m_ShowAnnotation;
    }

    /**
     * Converts text coordinates relative to the image bounds back to absolute coordinates.
     * @param canvas ImageCanvas
     */
    public void relToAbs(ImageCanvas canvas) {
        // Only unanchored annotations are moved; relative x 0.5 with new bounds x=0 and width=800
        // gives 400.
        if (!m_Anchored && canvas != null && canvas.getImageBounds().width > 1) {
            Rectangle bounds = canvas.getImageBounds();
            m_XOffset = ( (int) Math.round(bounds.x + m_RelXOffset * bounds.width));
            m_YOffset = ( (canvas.getHeight() - (int) Math.round(bounds.y +
                m_RelYOffset * bounds.height)));
        }
    }

    /**
     * Removes a <code>PropertyChangeListener</code> from the listener list.
     * This removes a <code>PropertyChangeListener</code> that was registered
     * for all properties.
     *
     * @param listener  The <code>PropertyChangeListener</code> to be removed
     *
     * @see #addPropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public void setAnchored(boolean value) {
        if (m_Anchored != value) {
            m_Anchored = value;
            // Fires only on a real change, so the old value is simply the negation of the new one.
            pcs.firePropertyChange(ANCHORED_PROPERTY, !m_Anchored, m_Anchored);
        }

    }

    /**
     *
     * @param canvasScale float
     */
    public void setCanvasScale(float canvasScale) {
        m_CanvasScale = canvasScale;
        setFontSize(m_FontSize);
    }

    public void setColorID(int colo) {
        // Must be a COLOR_* index from 0 to 11, since drawOverlay looks it up in ColorValues.
        m_ColorID = colo;
    }

    public void setFontSize(int size) {
        int adjSize;
        m_FontSize = size;
        // Truncates rather than rounds: size 14 at canvas scale 2 gives 7, at scale 20 gives 0 and
        // is raised to 1.
        adjSize = ( (int) (size / m_CanvasScale));
        if (adjSize < 1)
            adjSize = 1;
        m_Font = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT).deriveFont((float)adjSize);
    }

    public void setLengthSet(boolean isSet) {
        m_IsLengthSet = isSet;
    }

    public void setPanel(JPanel panel) {
        m_Panel = panel;
    }

    public void setRawText(String text) {
        // Kept apart from the displayed text; drawing uses only the text from setText.
        m_RawText = text;
    }

    public void setShowing(boolean onOff) {
        m_ShowAnnotation = onOff;
    }

    public void setText(String str) {
        m_Text = str;
    }

    public void setThickness(int thickness) {
        m_Thickness = thickness;
    }

    public void setX1(int x1) {
        m_XOffset = x1;

    }

    public void setY1(int y1) {
        m_YOffset = y1;
    }

    private void _init(boolean visible) {
        // Canvas scale is set before setFontSize because that method divides by it.
        m_CanvasScale = 1.0f;
        m_ColorID = COLOR_RED;
        m_XOffset = 5;
        m_YOffset = 17;
        m_Thickness = 2;
        m_ShowAnnotation = visible;
        setFontSize(14);
    }

    private boolean _isValid(double scale) {
        return true;
    }
}
