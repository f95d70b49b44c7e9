/*
 * Draws measurement crosshairs, 1-based point numbers and connecting lines over one viewer panel,
 * taking the points from a MeasureModel that other panels share. drawOverlay makes this renderer's
 * panel the model's current key for one paint, picks one of four private drawers by the model's
 * measure method, and restores the earlier key afterwards. All four drawers map image coordinates
 * to the screen the same way and share the crosshair, label and line helpers; only points on the
 * current z section and timepoint get a crosshair. The constructor loads colors, font size and the
 * label flag from user preferences. The public setters write those values back. Changes to the
 * show/hide and label flags are announced to ActionListeners as events whose ids index EVENTS.
 */
package com.api.ui.renderers;

import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.geometry.Point4D;
import com.api.framework.preferences.PreferenceUtility;
import com.api.tools.measure.MeasureConstants;
import com.api.tools.measure.MeasureModel;
import com.api.tools.measure.MeasurePreferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class MeasureOverlayRenderer implements ImageOverlayRenderer {
    // constants...
    public final static int SHOW_HIDE_EVENT    = 0;
    public final static int LABEL_POINTS_EVENT = 1;

    public final static String SHOW_HIDE_EVENT_STR    = "ShowHideEvent";
    public final static String LABEL_POINTS_EVENT_STR = "LabelPointsEvent";
    /**
     * Event ids double as indexes into this array: SHOW_HIDE_EVENT 0 maps to "ShowHideEvent" and
     * LABEL_POINTS_EVENT 1 maps to "LabelPointsEvent", so the constants and the array must stay in
     * the same order.
     */
    private final static String[] EVENTS = {SHOW_HIDE_EVENT_STR, LABEL_POINTS_EVENT_STR};

    // default point and line rendering options...
    private final static boolean DEFAULT_RENDER_LABELS      = true;
    private final static boolean DEFAULT_SHOW_MEASUREMENTS  = true;
    private final static int     DEFAULT_FONT_SIZE          = 9;
    private final static Color   DEFAULT_CROSSHAIR_COLOR    = Color.red;
    private final static Color   DEFAULT_LINE_COLOR         = Color.yellow;
    private final static Color   DEFAULT_LABEL_COLOR        = Color.red;

    // rendering properties...
    private Font m_Font;
    private int m_FontSize;
    private boolean m_DisplayMeasurements;

    // model data storing all of the measurements...
    private final MeasureModel m_Model;

    // other rendering options...
    private boolean m_RenderPointLabels;    
    private Color m_CrosshairColor;
    private Color m_LineColor;
    private Color m_LabelColor;

    /**
     * A one-pixel stroke set on the Graphics2D at the start of each measurement paint.
     */
    private final Stroke m_Stroke;

    // event listeners...
    private final Vector<ActionListener> m_Listeners;
    
    // user prefs handler...
    private final MeasurePreferences m_Prefs;

    private boolean m_IsFrozen = false;
    /**
     * The viewer panel whose measurements this renderer draws; drawOverlay makes it the model's
     * current key for the length of one paint.
     */
    private ViewerImagePanel m_CurrentKey;

    // custom constructor...
    public MeasureOverlayRenderer(ViewerImagePanel key, MeasureModel model) {
        super();
        m_CurrentKey = key;
        m_Model = model;
        // The listener vector must exist before setDisplayMeasurements runs, because switching
        // from the field's initial false to the true default fires a show/hide event through
        // _generateEvent; no listener is registered yet at that point.
        m_Listeners = new Vector<ActionListener>();
        m_Stroke = new BasicStroke(1.0f);
        setDisplayMeasurements(DEFAULT_SHOW_MEASUREMENTS);
        
        // get user preferences...
        m_Prefs = new MeasurePreferences();
        // _readPrefs applies each stored setting through the public setters, so valid values are
        // written straight back into preferences in their current form.
        _readPrefs();
    }

    public Object clone() {
        return null;
    }

    /**
     * Fires SHOW_HIDE_EVENT only on a real change, so repeating the current value notifies nobody;
     * this flag is not stored in preferences.
     */
    public void setDisplayMeasurements(boolean show) {
        if (show != m_DisplayMeasurements) {
            m_DisplayMeasurements = show;
            _generateEvent(SHOW_HIDE_EVENT);
        }
    }

    public boolean isDisplayingMeasurements() {
        return m_DisplayMeasurements;
    }

    /**
     * A repeated size neither rebuilds the font nor rewrites the preference; because m_FontSize
     * starts at 0, the first call from _readPrefs builds the font for any nonzero size.
     */
    public void setFontSize(int size) {
        if (size != m_FontSize) {
            m_FontSize = size;
            // The standard default face is rescaled to the requested point size; for example, size
            // 9 gives a 9-point font.
            m_Font = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT).deriveFont( (float) m_FontSize );
            _setFontSizePrefs();
        }
    }

    /**
     * Takes the size from the given font and neither fires an event nor writes preferences; a null
     * font throws at getSize.
     */
    public void setFont(Font font) {
        m_Font = font;
        m_FontSize = m_Font.getSize();
    }
    
    public Font getFont() {
        return m_Font;
    }

    public int getFontSize() {
        return m_FontSize;
    }

    public void setCanvasScale(float scale) {
    }

    /**
     * Fires LABEL_POINTS_EVENT and stores the preference only when the flag actually changes.
     */
    public void setDrawPointLabels(boolean drawLabels) {
        if (drawLabels != m_RenderPointLabels) {
            m_RenderPointLabels = drawLabels;
            _generateEvent(LABEL_POINTS_EVENT);
            _setDrawPointLabelsPrefs();
        }
    }

    public boolean isDrawPointLabels() {
        return m_RenderPointLabels;
    }

    /**
     * Each color setter stores the new value as an RGB-string preference right away, with no
     * change check and no event.
     */
    public void setCrosshairColor(Color color) {
        m_CrosshairColor = color;
        _setCrosshairColorPrefs();
    }

    public Color getCrosshairColor() {
        return m_CrosshairColor;
    }

    public void setLineColor(Color color) {
        m_LineColor = color;
        _setLineColorPrefs();
    }

    public Color getLineColor() {
        return m_LineColor;
    }

    public Color getLabelColor() {
        return m_LabelColor;
    }

    public void setLabelColor(Color color) {
        m_LabelColor = color;
        _setLabelColorPrefs();
    }

    // drawOverlay() asks the model for the measure points of this renderer's key and draws them together with
    // the lines between them, according to the current measure method.
    // You only draw the measure points and lines (with associated labels if asked) that pertain to the current section (and timepoint).  If
    // there are measure points on a different 2D slice, you do not draw them.
    public void drawOverlay(Graphics2D g, Rectangle canvasRect, Rectangle srcRect, Rectangle destRect, double scale, int zSection, int timepoint) {
        // A frozen renderer paints nothing at all.
        if (m_IsFrozen) {
            return;
        }
        
        // Nothing is drawn without a destination rectangle or while measurements are hidden; of
        // srcRect only x and y are used, as the screen offset of the image origin.
        if (destRect != null && m_DisplayMeasurements) {
            ViewerImagePanel curr = m_Model.getCurrentKey();
            // The model's point and method queries below are answered for whichever key is
            // current, so this panel's key is installed and the previous one is kept for
            // restoring.
            m_Model.setCurrentKey(m_CurrentKey);

            try {
                int method = m_Model.getMeasureMethod();

                // draw labels and lines of measurement based on measurement standard...
                g.setStroke(m_Stroke);
                // A method value that matches none of the four cases draws nothing.
                switch (method) {
                    case MeasureConstants.METHOD_TWO_POINT:
                        _drawTwoPoint(g, srcRect.x, srcRect.y, scale, zSection, timepoint);
                        break;
                    case MeasureConstants.METHOD_SINGLE_REFERENCE:
                        _drawSingleRef(g, srcRect.x, srcRect.y, scale, zSection, timepoint);
                        break;
                    case MeasureConstants.METHOD_LEAP_FROG:
                        _drawLeapFrog(g, srcRect.x, srcRect.y, scale, zSection, timepoint);
                        break;
                    case MeasureConstants.METHOD_MULTIPLE_SEGMENT:
                        _drawMultipleSegment(g, srcRect.x, srcRect.y, scale, zSection, timepoint);
                        break;
                }
            }
            finally {
                // Restoring in finally leaves the model on its earlier key even if a draw helper
                // throws.
                m_Model.setCurrentKey(curr);
            }
        }

    }

    // draw crosshair points and labels and position line between the points accordingly
    private void _drawTwoPoint(Graphics g, int offsetX, int offsetY, double scale, int zSection, int timepoint) {
        Point4D point;
        int index;
        int x, y, z, t;
        boolean lower;
        boolean higher;
        // Half the scale puts the mark in the middle of a zoomed pixel: with offset 10, image x 4
        // and scale 2.0, the screen x is 10 + 8 + 1 = 19.
        double zoomOffset = scale / 2.0d;
        int ptsIndex;

        // if there is at least two points, draw them...
        int size = m_Model.getNumberPoints();
        // Points are taken in pairs. An even count draws the last complete pair: with 4 points,
        // indices 3 and 2 are labelled 4 and 3. An odd count draws only the newest, unpaired
        // point: with 5 points, index 4 is labelled 5 and no line is drawn.
        if (size > 1 && (size & 1) == 0) {
            ptsIndex = size - 1;
            point = m_Model.getPoint(ptsIndex);
            // z and t are truncated to int before being compared with the requested section and
            // timepoint.
            z = (int) point.getZ();
            t = (int) point.getT();
            x = (int) ((offsetX + (point.getX() * scale)) + zoomOffset);
            y = (int) ((offsetY + (point.getY() * scale)) + zoomOffset);
            if (z == zSection && t == timepoint) {
                higher = true;
                _drawCrosshair(g, x, y);
                _drawPointLabels(g, ptsIndex + 1, x, y);
            }
            else {
                higher = false;
            }

            ptsIndex = size - 2;
            point = m_Model.getPoint(ptsIndex);
            int lowerZ = (int) point.getZ();
            t = (int) point.getT();
            index = (int) ((offsetX + (point.getX() * scale)) + zoomOffset);
            int lowerY = (int) ((offsetY + (point.getY() * scale)) + zoomOffset);
            if (lowerZ == zSection && t == timepoint) {
                lower = true;
                _drawCrosshair(g, index, lowerY);
                _drawPointLabels(g, ptsIndex + 1, index, lowerY);
            }
            else {
                lower = false;
            }

            // The line starts at whichever end lies on this slice, preferring the newer point, so
            // a pair split across sections shows a stub from the visible end toward the hidden
            // one; if neither end is visible, no line is drawn.
            if (higher) {
                _drawLine(g, x, y, z, index, lowerY, lowerZ);
            }
            else if (lower) {
                _drawLine(g, index, lowerY, lowerZ, x, y, z);
            }
        }

        // otherwise, draw the single point that exists...
        else if (size > 0) {
            ptsIndex = size - 1;
            point = m_Model.getPoint(ptsIndex);
            z = (int) point.getZ();
            t = (int) point.getT();
            if (z == zSection && t == timepoint) {
                x = (int) ((offsetX + (point.getX() * scale)) + zoomOffset);
                y = (int) ((offsetY + (point.getY() * scale)) + zoomOffset);
                _drawCrosshair(g, x, y);
                _drawPointLabels(g, ptsIndex + 1, x, y);
            }
        }
    }

    // draw crosshair points and labels and position line between the points accordingly
    private void _drawSingleRef(Graphics g, int offsetX, int offsetY, double scale, int zSection, int timepoint) {
        // Point 0 is the fixed reference, and each measurement pairs it with the newest point,
        // which is labelled with the point count; with 4 points, indices 0 and 3 are drawn,
        // labelled 1 and 4, and the points in between are not shown.
        Point4D point;
        boolean lower;
        boolean higher;
        double zoomOffset = scale / 2.0d;
        int x, y, z, t;

        int size = m_Model.getNumberPoints();
        if (size > 0) {
            point = m_Model.getPoint(0);
            x = (int) ((offsetX + (point.getX() * scale)) + zoomOffset);
            y = (int) ((offsetY + (point.getY() * scale)) + zoomOffset);
            z = (int) point.getZ();
            t = (int) point.getT();
            if (z == zSection && t == timepoint) {
                higher = true;
                _drawCrosshair(g, x, y);
                _drawPointLabels(g, 1, x, y);
            }
            else {
                higher = false;
            }
            if (size > 1) {
                point = m_Model.getPoint(size - 1);
                int newX = (int) ((offsetX + (point.getX() * scale)) + zoomOffset);
                int newY = (int) ((offsetY + (point.getY() * scale)) + zoomOffset);
                int newZ = (int) point.getZ();
                t = (int) point.getT();
                if (newZ == zSection && t == timepoint) {
                    lower = true;
                    _drawCrosshair(g, newX, newY);
                    _drawPointLabels(g, size, newX, newY);
                }
                else {
                    lower = false;
                }
                // The same end rule as in two-point mode applies: the line starts at the reference
                // if it is visible, otherwise at the newest point.
                if (higher) {
                    _drawLine(g, x, y, z, newX, newY, newZ);
                }
                else if (lower) {
                    _drawLine(g, newX, newY, newZ, x, y, z);
                }
            }
        }
    }

    // draw crosshair points and labels and position line between the points accordingly
    private void _drawLeapFrog(Graphics g, int offsetX, int offsetY, double scale, int zSection, int timepoint) {
        // Uses the newest two points, labelled with the count and the count minus one; with 3
        // points, indices 2 and 1 are labelled 3 and 2. Unlike two-point mode, each new point
        // chains onto the one before it, so an odd count still shows a line.
        Point4D point;
        int index;
        boolean higher;
        boolean lower;
        double zoomOffset = scale / 2.0d;
        int x, y, z, t;

        int size = m_Model.getNumberPoints();
        if (size > 0) {
            point = m_Model.getPoint(size - 1);
            x = (int) ((offsetX + (point.getX() * scale)) + zoomOffset);
            y = (int) ((offsetY + (point.getY() * scale)) + zoomOffset);
            z = (int) point.getZ();
            t = (int) point.getT();
            if (z == zSection && t == timepoint) {
                higher = true;
                _drawCrosshair(g, x, y);
                _drawPointLabels(g, size, x, y);
            }
            else {
                higher = false;
            }
            if (size > 1) {
                point = m_Model.getPoint(size - 2);
                index = (int) ((offsetX + (point.getX() * scale)) + zoomOffset);
                int lowerY = (int) ((offsetY + (point.getY() * scale)) + zoomOffset);
                int lowerZ = (int) point.getZ();
                t = (int) point.getT();
                if (lowerZ == zSection && t == timepoint) {
                    lower = true;
                    _drawCrosshair(g, index, lowerY);
                    _drawPointLabels(g, size - 1, index, lowerY);
                }
                else {
                    lower = false;
                }
                if (higher) {
                    _drawLine(g, x, y, z, index, lowerY, lowerZ);
                }
                else if (lower) {
                    _drawLine(g, index, lowerY, lowerZ, x, y, z);
                }
            }
        }
    }

    // draw crosshair points and labels and position line between the points accordingly
    private void _drawMultipleSegment(Graphics g, int offsetX, int offsetY, double scale, int zSection, int timepoint) {
        // Draws the whole polyline. Each point on this slice gets its crosshair and label and a
        // line toward its successor. It also gets a line toward its predecessor, but only when the
        // predecessor is on another section or timepoint, because a visible predecessor has
        // already drawn that same segment as its successor line.
        Point4D point = null;
        Point4D prevPoint = null;
        Point4D nextPoint = null;
        double zoomOffset = scale / 2.0d;
        int x, y, z, t;

        int size = m_Model.getNumberPoints();
        for (int i = 0; i < size; i++) {
            point = m_Model.getPoint(i);
            x = (int) ((offsetX + (point.getX() * scale)) + zoomOffset);
            y = (int) ((offsetY + (point.getY() * scale)) + zoomOffset);
            z = (int) point.getZ();
            t = (int) point.getT();
            if (z == zSection && t == timepoint) {
                _drawCrosshair(g, x, y);
                _drawPointLabels(g, i + 1, x, y);
                if (i > 0) {
                    prevPoint = m_Model.getPoint(i - 1);
                    int zPrev = (int) prevPoint.getZ();
                    int tPrev = (int) prevPoint.getT();
                    if (zPrev == zSection && tPrev == timepoint) {
                        // we've already drawn this one...
                    }
                    else {
                        _drawLine(g, x, y, z, (int) ((offsetX + (prevPoint.getX() * scale)) + zoomOffset), (int) ((offsetY + (prevPoint.getY() * scale)) + zoomOffset), zPrev);
                    }
                }
                // The successor line is drawn whatever the successor's section or timepoint;
                // _drawLine shortens it when the z values differ.
                if (i < size - 1) {
                    nextPoint = m_Model.getPoint(i + 1);
                    _drawLine(g, x, y, z, (int) ((offsetX + (nextPoint.getX() * scale)) + zoomOffset), (int) ((offsetY + (nextPoint.getY() * scale)) + zoomOffset), (int) nextPoint.getZ());
                }
            }
        }
    }

    // draw a cross-hair in the crosshair color at the given point...
    private void _drawCrosshair(Graphics g, int x, int y) {
        // Two diagonals reaching 3 pixels out on each side form a 7 by 7 pixel X centred on (x,
        // y).
        g.setColor(m_CrosshairColor);
        g.drawLine(x - 3, y - 3, x + 3, y + 3);
        g.drawLine(x - 3, y + 3, x + 3, y - 3);
    }

    // conditionally draw the label for the given point at the given coordinates...
    private void _drawPointLabels(Graphics g, int i, int x, int y) {
        // The number is drawn 6 pixels right of and below the crosshair centre, in the label color
        // and the current font; nothing is drawn while labelling is off.
        if (m_RenderPointLabels) {
            g.setFont(m_Font);
            g.setColor(m_LabelColor);
            g.drawString(String.valueOf(i), x + 6, y + 6);
        }
    }

    // draw a line with appropriate color from xi,yi towards xii,yii; across z sections only a part of it is drawn...
    private void _drawLine(Graphics g, int xi, int yi, int zi, int xii, int yii, int zii) {
        g.setColor(m_LineColor);

        // When the ends lie on different sections, only the first 1/(|dz|+1) of the segment is
        // drawn, so it gets shorter with depth: from (0,0) on z 2 toward (30,60) on z 4, zDepth is
        // 3 and the line stops at (10,20). Timepoints play no part here.
        if (zi != zii) {
            double zDepth = Math.abs(zii - zi) + 1;
            g.drawLine(xi, yi, (int) (xi + (((double) xii - xi) / zDepth)), (int) (yi + (((double) yii - yi) / zDepth)));
        }
        else {
            g.drawLine(xi, yi, xii, yii);
        }
    }

    /**
     * The lock here pairs with the snapshot in _generateEvent, so registration never interleaves
     * with the copy.
     */
    public synchronized void addActionListener(ActionListener listener) {
        m_Listeners.addElement(listener);
    }

    public synchronized void removeActionListener(ActionListener listener) {
        m_Listeners.removeElement(listener);
    }

    /**
     * The index is used both as the ActionEvent id and as the position of its command string in
     * EVENTS.
     */
    private void _generateEvent(int index) {
        ActionEvent event = new ActionEvent(this, index, EVENTS[index]);
        Vector list;

        // copy the listener list so that the list can change during
        // event firing...
        synchronized (this) {
            // A snapshot is taken under the lock, and the listeners are then called outside it on
            // the calling thread, so a listener that adds or removes listeners changes only later
            // events.
            list = (Vector) m_Listeners.clone();
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ((ActionListener) list.elementAt(i)).actionPerformed(event);
        }
    }

    /**
     * Colors are stored as RGB strings under the *_VALUES attributes, which _readPrefs parses back
     * with parseColorFromPrefs.
     */
    private void _setCrosshairColorPrefs() {
        m_Prefs.setUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_CROSSHAIR_COLOR_VALUES,
                                           PreferenceUtility.createRGBStringFromColor(m_CrosshairColor));
    }

    private void _setLineColorPrefs() {
        m_Prefs.setUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_LINE_COLOR_VALUES, 
                                            PreferenceUtility.createRGBStringFromColor(m_LineColor));
    }

    private void _setLabelColorPrefs() {
        m_Prefs.setUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_LABEL_COLOR_VALUES,
                                            PreferenceUtility.createRGBStringFromColor(m_LabelColor));
    }

    /**
     * Stored as a decimal string that _readPrefs reads back with Integer.parseInt.
     */
    private void _setFontSizePrefs() { m_Prefs.setUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_FONT_SIZE, String.valueOf(m_FontSize)); }

    /**
     * Stored as "true" or "false"; _readPrefs treats only the exact string "true" as on.
     */
    private void _setDrawPointLabelsPrefs() { m_Prefs.setUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_LABEL_POINTS, Boolean.toString(m_RenderPointLabels)); }

    /**
     * The crosshair and line colors each check an old-style color-name attribute first, then the
     * RGB tuple, then the default. Because the setters write the RGB form, a recognised old name
     * is converted to a tuple, and the old attribute is then deleted. The label color exists only
     * in RGB form.
     */
    private void _readPrefs() {
        String val;
        // Old-style names are matched case-insensitively by position: index 0 "Red" gives
        // Color.red, and so on up to index 7 "White" giving Color.white.
        String[] colors = {"Red", "Green", "Blue", "Yellow", "Magenta", "Cyan", "Black", "White"};

        // crosshair colors...
        val = m_Prefs.getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_CROSSHAIR_COLOR);
        String rgbValues = m_Prefs.getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_CROSSHAIR_COLOR_VALUES);
        if (val != null && val.length() > 0) {
            for (int i = 0; i < colors.length; i++) {
                if (val.equalsIgnoreCase(colors[i])) {
                    switch (i) {
                        case 0:
                            setCrosshairColor(Color.red);
                        break;
                        case 1:
                            setCrosshairColor(Color.green);
                        break;
                        case 2:
                            setCrosshairColor(Color.blue);
                        break;
                        case 3:
                            setCrosshairColor(Color.yellow);
                        break;
                        case 4:
                            setCrosshairColor(Color.magenta);
                        break;
                        case 5:
                            setCrosshairColor(Color.cyan);
                        break;
                        case 6:
                            setCrosshairColor(Color.black);
                        break;
                        case 7:
                            setCrosshairColor(Color.white);
                        break;
                    }
                    break;
                }
            }

            // delete incoming old-style attribute...
            m_Prefs.deleteUserPreferenceNodeAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_CROSSHAIR_COLOR);
        }
        // otherwise, read the newer rgb tuple...
        else if (rgbValues != null && rgbValues.length() > 0) {
            // A tuple that parseColorFromPrefs cannot turn into a color falls back to the default
            // red.
            Color newColor = PreferenceUtility.parseColorFromPrefs(rgbValues);
            if (newColor != null) {
                setCrosshairColor(newColor);
            }
            else {
                setCrosshairColor(DEFAULT_CROSSHAIR_COLOR);
            }
        }
        else {
            setCrosshairColor(DEFAULT_CROSSHAIR_COLOR);
        }

        // line colors...
        val = m_Prefs.getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_LINE_COLOR);
        rgbValues = m_Prefs.getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_LINE_COLOR_VALUES);
        if (val != null && val.length() > 0) {
            for (int i = 0; i < colors.length; i++) {
                if (val.equalsIgnoreCase(colors[i])) {
                    switch (i) {
                        case 0:
                            setLineColor(Color.red);
                        break;
                        case 1:
                            setLineColor(Color.green);
                        break;
                        case 2:
                            setLineColor(Color.blue);
                        break;
                        case 3:
                            setLineColor(Color.yellow);
                        break;
                        case 4:
                            setLineColor(Color.magenta);
                        break;
                        case 5:
                            setLineColor(Color.cyan);
                        break;
                        case 6:
                            setLineColor(Color.black);
                        break;
                        case 7:
                            setLineColor(Color.white);
                        break;
                    }
                    break;
                }
            }

            // delete incoming old-style attribute...
            m_Prefs.deleteUserPreferenceNodeAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_LINE_COLOR);
        }
        // otherwise, read the newer rgb tuple...
        else if (rgbValues != null && rgbValues.length() > 0) {
            Color newColor = PreferenceUtility.parseColorFromPrefs(rgbValues);
            if (newColor != null) {
                setLineColor(newColor);
            }
            else {
                setLineColor(DEFAULT_LINE_COLOR);
            }
        }
        else {
            setLineColor(DEFAULT_LINE_COLOR);
        }

        // label colors...
        rgbValues = m_Prefs.getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_LABEL_COLOR_VALUES);
        if (rgbValues != null && rgbValues.length() > 0) {
            Color newColor = PreferenceUtility.parseColorFromPrefs(rgbValues);
            if (newColor != null) {
                setLabelColor(newColor);
            }
            else {
                setLabelColor(DEFAULT_LABEL_COLOR);
            }
        }
        else {
            setLabelColor(DEFAULT_LABEL_COLOR);
        }

        // fonts...
        val = m_Prefs.getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_FONT_SIZE);
        if (val != null && val.length() > 0) {
            // A value that is not an integer falls back to the default size.
            try {
                setFontSize(Integer.parseInt(val));
            }
            catch (NumberFormatException e) {
                setFontSize(DEFAULT_FONT_SIZE);
            }
        }
        else {
            setFontSize(DEFAULT_FONT_SIZE);
        }

        // label points...
        val = m_Prefs.getUserPreferenceAttribute(MeasurePreferences.PREF_NODE_NAME, MeasurePreferences.ATTRIBUTE_DEFAULT_LABEL_POINTS);
        if (val != null && val.length() > 0) {
            // The comparison is exact and case-sensitive, so any other non-empty value, such as
            // "TRUE", turns labels off.
            if (val.equals("true")) {
                setDrawPointLabels(true);
            }
            else {
                setDrawPointLabels(false);
            }
        }
        else {
            // Because m_RenderPointLabels starts false, the true default counts as a change, so it
            // fires LABEL_POINTS_EVENT and stores the preference.
            setDrawPointLabels(DEFAULT_RENDER_LABELS);
        }
    }
}
