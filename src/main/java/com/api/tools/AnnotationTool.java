/*
 * Draws a movable, configurable text annotation over an image panel through an AnnotationRenderer
 * overlay. The tool listens to data review model property changes and to canvas action events. On
 * each relevant change it rebuilds the displayed text, replacing $Keyword$ placeholders with the
 * current well, field, Z, time and timestamp values. The overlay is shown and receives mouse
 * events only while the tool is both enabled and in the focus window, and pressing and dragging
 * inside a slightly enlarged area around the annotation moves it. One properties dialog, stored in
 * a static field and so shared by every tool, is retargeted to a tool on focus, on enable, or on a
 * double click, and edits that tool's renderer text, color, font size and anchoring. setImagePanel
 * must run before setEnabled, which uses the panel without a null check.
 */
package com.api.tools;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.SingleChannelViewerImagePanel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.DoubleClickMouseAdapter;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.WellInfo;
import com.api.image.FiveDImage;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.iwl.util.GuiUtil;
import com.api.ui.panels.ImagePanel;
import com.api.ui.renderers.AnnotationRenderer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import javax.swing.text.html.HTMLEditorKit;

/**
 * One object acts as the listener for canvas actions, image mouse and motion events, and model
 * property changes. Extending JComponent supplies firePropertyChange for ENABLED_PROPERTY and lets
 * isShowing and setEnabled be overridden with the tool's own meaning.
 */
public class AnnotationTool extends JComponent implements ActionListener, ImageMouseListener, ImageMouseMotionListener,
        PropertyChangeListener {

    // ------------------------------------------------------------
    // Static Members
    // ------------------------------------------------------------
    private static final int MOUSE_FUNCTION_NONE = 0;
    /**
     * Set by mousePressed when the left button goes down over the annotation and cleared on a
     * left-button release; mouseDragged moves the annotation only in this state.
     */
    private static final int MOUSE_FUNCTION_MOVE_ANNOTATION = 1;

    /**
     * Returned by _determineMouseLocation when the point falls outside the padded annotation
     * bounds; mouseMoved then restores the remembered cursor.
     */
    private static final int MOUSE_LOCATION_INVALID = 100;
    private static final int MOUSE_LOCATION_OVER_ANNOTATION = 101;

    /**
     * Pixels of slack added on every side of the renderer bounds when hit-testing, so a press just
     * outside the text still grabs it.
     */
    private static final int MOUSE_THRESHOLD = 4;

    // default X/Y offsets for annotation
    private static final int DEFAULT_X_OFFSET = 5;
    /**
     * Position applied to the renderer each time setImagePanel runs, then converted to a position
     * relative to that panel's canvas.
     */
    private static final int DEFAULT_Y_OFFSET = 217;

    /**
     * Initial renderer line thickness and font size; configure later loads the dialog's spinner
     * from the font size.
     */
    private static final int DEFAULT_THICKNESS = 2;
    private static final int DEFAULT_FONTSIZE = 14;
    /**
     * Created lazily by getPropertiesDialog; while it is still null, _formatAnnotation returns the
     * default text whatever the raw text is.
     */
    private static _PropertiesDialog s_PropertiesDialog = null;

    /**
     * Fired by setEnabled and setFocusWindow with the new showing state as the new value and its
     * negation as the old value, so the event is never dropped as unchanged.
     */
    public static final String ENABLED_PROPERTY = "AnnotationTool.enabled";

    /**
     * Default annotation we show initially
     */
    private static final String s_DefaultText = "<HTML>New Annotation<BR>"
            + "<small>Double click to configure or drag to move";

    /**
     * Initial raw text of both the renderer and the dialog editor; while the raw text still equals
     * it, _formatAnnotation shows s_DefaultText instead.
     */
    private static final String s_DefaultEditorText = "Enter your annotation here";
    // help string about keywords
    private static final String s_HelpString = "<HTML><H1>Help</H1>"
            + "Enter text in the editor to the left."
            + "The annotation will be rendered on the image.  You can use keywords surrounding by \"$\" "
            + "to print specific values." + "The following keywords are recognized:"
            + "<TABLE border=\"1\">" + "<TR><TH>Keyword</TH><TH>Value</TH></TR>"
            + "<TR><TD>$WellLabel$</TD><TD>Well label, e.g. A - 01</TD></TR>"
            + "<TR><TD>$FieldIndex$</TD><TD>Field index</TD></TR>"
            + "<TR><TD>$ZIndex$</TD><TD>Z index</TD></TR>"
            + "<TR><TD>$TimeIndex$</TD><TD>Time point index</TD></TR>"
            + "<TR><TD>$TimePoint$</TD><TD>Time point value (or N/A for AFAP or Burst mode)</TD></TR>"
            + "<TR><TD>$TimeStamp_sec$</TD><TD>Acquisition time stamp in seconds</TD></TR>"
            + "<TR><TD>$Rel_TimeStamp_sec$</TD><TD>Acquisition time stamp in seconds relative to the<BR>first image in the Image Stack</TD></TR>"
            + "</TABLE>" + "<H3>Advanced</H3>" + "If you are familiar with basic HTML tags, you can use them to format text (bold, underlined,"
            + "italics, super- or sub-scripts, bulleted or numbered lists, etc).<BR>"
            + "<H3>Examples</H3>" + "<TABLE border=\"1\">" + "<TR>"
            + "<TH></TH>"
            + "<TH>Text</TH>"
            + "<TH>Annotation</TH></TR>"
            + "<TR>"
            + "<TD>Simple annotation<BR>using keywords</TD>"
            + "<TD>Time Stamp: $TimeStamp_sec$s<BR>Field Index: $FieldIndex$</TD>"
            + "<TD>Time Stamp: 1.3s<BR>Field Index: 2</TD>"
            + "<TR>"
            + "<TD>Bold, italicized<BR> or underlined text</TD>"
            + "<TD>&lt;B&gt;Time Stamp: &lt;I&gt;$TimeStamp_sec$s&lt;/I&gt;&lt;/B&gt;<BR>&lt;U&gt;Field Index: $FieldIndex$&lt;/U&gt;</TD>"
            + "<TD>"
            + "<B>Time Stamp: <I>1.3s</I></B><BR><U>Field Index: 2</U></TD>"
            + "<TR>"
            + "<TD>Super- or subscripts</TD>"
            + "<TD>T&lt;sub&gt;0&lt;/sub&gt;=$TimeStamp_sec$s<BR>F&lt;sup&gt;n&lt;/sup&gt;=$FieldIndex$</TD>"
            + "<TD>T<sub>0</sub>=1.3s<BR>F<sup>n</sup>=2</TD>"
            + "<TR>"
            + "<TD>Bulleted Lists</TD>"
            + "<TD>&lt;UL&gt;&lt;LI&gt;Time Stamp: $TimeStamp_sec$s&lt;/LI&gt;<BR>&lt;LI&gt;Field Index: $FieldIndex$&lt;/LI&gt;&lt;/UL&gt;</TD>"
            + "<TD><UL><LI>Time Stamp: 1.3s</LI><LI>Field Index: 2</LI></UL>"
            + "</TD></TABLE>";

    // ------------------------------------------------------------
    // Members
    // ------------------------------------------------------------

    /**
     * Renderer we add to an image panel to display our tool
     */
    private final AnnotationRenderer m_AnnotationRenderer;

    /**
     * Whether we're diplayed but not necessarily enabled
     */
    private final boolean m_Displayed;

    /**
     * Whether we're enabled
     */
    private boolean m_IsEnabled;

    /**
     * Mouse function we're doing (move annotation)
     */
    private int m_MouseFunction;

    /**
     * ImagePanel we belong to
     */
    private ImagePanel m_ImagePanel;

    /**
     * cursor we modifed
     */
    private Cursor m_PrevCursor;

    /**
     * previous mouse point used for moving the annotation
     */
    private Point m_OldPoint;

    /**
     * we need to listen to some stuff within data review
     */
    private IDataReviewViewerModel m_DrModel;
    /**
     * Taken from the source of the last accepted data property event whose model had an image
     * stack; it can differ from m_DrModel, and it is what _formatAnnotation reads indices and
     * images from.
     */
    private IDataReviewViewerModel m_CurrentModel;

    private FiveDImage m_5DImage;

    /**
     * Combined with m_IsEnabled to decide whether the overlay is shown and the mouse listeners are
     * attached.
     */
    private boolean m_IsFocusWindow;

    // ------------------------------------------------------------
    // Constructor/Finalizer
    // ------------------------------------------------------------

    /**
     * Create a new annotation tool
     */
    public AnnotationTool(IDataReviewViewerModel drViewerModel) {

        // Registering here lets propertyChange receive data review events at once; with a null
        // model the tool simply gets no such updates.
        m_DrModel = drViewerModel;
        if (m_DrModel != null) {
            m_DrModel.addPropertyChangeListener(this);
        }

        m_AnnotationRenderer = new AnnotationRenderer();
        // m_Displayed is false, so the renderer starts hidden until setEnabled or setFocusWindow
        // makes it showing.
        m_Displayed = false;
        m_MouseFunction = MOUSE_FUNCTION_NONE;
        m_AnnotationRenderer.setThickness(DEFAULT_THICKNESS);
        m_AnnotationRenderer.setShowing(m_Displayed);
        m_AnnotationRenderer.setFontSize(DEFAULT_FONTSIZE);
        m_AnnotationRenderer.setColorID(AnnotationRenderer.COLOR_RED);
        // Starting from the editor placeholder makes _formatAnnotation return s_DefaultText until
        // the user types something else.
        m_AnnotationRenderer.setRawText(s_DefaultEditorText);

    } // end AnnotationTool constructor

    /**
     * Receives action events from the current panel's image canvas, to which setImagePanel
     * registers this tool.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        // update annotation renderer position for relevant events
        if(m_ImagePanel != null && m_ImagePanel.getImageCanvas() != null) {
            // Only these five event IDs make the renderer rebuild its absolute position from its
            // stored relative one for the current canvas; any other ID is ignored. The null checks
            // cover the time before a panel is set and a panel without a canvas.
            if (event.getID() == 3 ||
                    event.getID() == 12 ||
                    event.getID() == 13 ||
                    event.getID() == 8 ||
                    event.getID() == 11) {
                m_AnnotationRenderer.relToAbs(m_ImagePanel.getImageCanvas());
            }
        }

    } // end actionPerformed()

    // ------------------------------------------------------------
    // Instance Methods
    // ------------------------------------------------------------

    /**
     * @return whether we are enabled
     */
    public boolean isEnabled() {

        return m_IsEnabled;

    } // end isEnabled()

    /**
     * Overrides the component meaning of showing: true only when the tool is enabled and its
     * window is the focus window, the same value setEnabled and setFocusWindow pass to the
     * renderer.
     */
    public boolean isShowing() {
        return m_IsEnabled && m_IsFocusWindow;
    }

    /**
     * @return whether we are moving
     */
    public boolean isMoving() {

        return (m_MouseFunction == MOUSE_FUNCTION_MOVE_ANNOTATION);

    } // end isMoving()

    /**
     * Returns whether we are on the annotation
     * 
     * @param me
     *            mouse event
     * @return whether over annotation
     */
    public boolean isOnAnnotation(MouseEvent me) {

        // Uses the padded hit test, so points up to MOUSE_THRESHOLD pixels outside the renderer
        // bounds also count as on the annotation.
        return _determineMouseLocation(me) == MOUSE_LOCATION_OVER_ANNOTATION;

    } // end isOnAnnotation()

    @Override
    public void mouseClicked(ImageMouseEvent ime) {

    }

    @Override
    public void mouseDragged(ImageMouseEvent ime) {

        // The annotation moves only when the press began over it; that same press set m_OldPoint,
        // so it is non-null here.
        if (m_MouseFunction == MOUSE_FUNCTION_MOVE_ANNOTATION) {
            int x = ime.getX();
            int y = ime.getY();
            // The X offset follows the mouse, while the Y offset moves opposite to screen Y, so
            // dragging upward increases it. With offsets 5 and 217, old point (50, 100) and new
            // point (60, 110), dx is 15 and dy is 207.
            int dx = (int) (m_AnnotationRenderer.getXOffset() + (x - m_OldPoint.getX()));
            int dy = (int) (m_AnnotationRenderer.getYOffset() - (y - m_OldPoint.getY()));

            Debug.info("DX, DY = " + dx + "," + dy );
            
            m_AnnotationRenderer.setX1(dx);
            m_AnnotationRenderer.setY1(dy);
            // A dragged annotation is no longer anchored; if the renderer reports this change, the
            // properties dialog's listener unchecks its box to match.
            m_AnnotationRenderer.setAnchored(false);
            // Stores the dropped position relative to the canvas, so later relToAbs calls rebuild
            // the absolute position from it.
            m_AnnotationRenderer.absToRel(m_ImagePanel.getImageCanvas());
            m_ImagePanel.refresh(false);
            // The reference point advances on every event, so each drag step adds only the
            // movement since the previous event.
            m_OldPoint = ime.getPoint();
        }

    } // end mouseDragged()

    @Override
    public void mouseEntered(ImageMouseEvent me) {

    }

    @Override
    public void mouseExited(ImageMouseEvent me) {

    }

    @Override
    public void mouseMoved(ImageMouseEvent ime) {

        // Shows the move cursor over the padded annotation area and restores the saved cursor
        // elsewhere.
        int location = _determineMouseLocation(ime);
        switch (location) {
        case MOUSE_LOCATION_OVER_ANNOTATION:
            Cursor c = m_ImagePanel.getCursor();

            // only modify the cursor's if it's not already moving or it remembers what the
            // cursor was
            if (c != null && c != Cursors.MOVE_CURSOR) {
                m_PrevCursor = c;
            }
            // The cursor is set on the canvas and on every container above it, so the whole
            // hierarchy shows the same cursor.
            _setCursor(m_ImagePanel.getImageCanvas(), Cursors.MOVE_CURSOR);
            break;
        case MOUSE_LOCATION_INVALID:
            // Until a cursor has been saved once, nothing is restored, so the cursor is left as it
            // is before the mouse first reaches the annotation.
            c = m_PrevCursor;
            if (c != null) {
                _setCursor(m_ImagePanel.getImageCanvas(), c);
            }
            break;
        }

    } // end mouseMoved()

    @Override
    public void mousePressed(ImageMouseEvent ime) {

        // Only the left button starts or cancels a move; other buttons leave m_MouseFunction
        // unchanged.
        if (ime.getButton() == MouseEvent.BUTTON1) {
            if (_determineMouseLocation(ime) == MOUSE_LOCATION_OVER_ANNOTATION) {
                m_MouseFunction = MOUSE_FUNCTION_MOVE_ANNOTATION;

                Cursor c = m_ImagePanel.getCursor();

                // only modify the cursor's if it's not already moving or it remembers what the
                // cursor was
                if (c != null && c != Cursors.MOVE_CURSOR) {
                    m_PrevCursor = c;
                }
                _setCursor(m_ImagePanel.getImageCanvas(), Cursors.MOVE_CURSOR);

                // Records the start point from which mouseDragged measures the first movement.
                m_OldPoint = ime.getPoint();
            } else {
                // A left press outside the annotation cancels any move in progress.
                m_MouseFunction = MOUSE_FUNCTION_NONE;
            }
        }

    } // end mousePressed()

    @Override
    public void mouseReleased(ImageMouseEvent ime) {

        if (ime.getButton() == MouseEvent.BUTTON1) {
            // Ends the move on left release; the cursor is not reset here but by the next
            // mouseMoved outside the annotation.
            m_MouseFunction = MOUSE_FUNCTION_NONE;
        }

    } // end mouseReleased()

    @Override
    public void propertyChange(PropertyChangeEvent pce) {

        // The position-change property is matched by its literal name; when it arrives, the
        // absolute position is rebuilt from the relative one for the current canvas.
        if (pce.getPropertyName().equals("ImagePositionModel.position_changed")) {

            // if the position changed, we need to reposition ourselves
            if(m_ImagePanel != null && m_ImagePanel.getImageCanvas() != null) {
                m_AnnotationRenderer.relToAbs(m_ImagePanel.getImageCanvas());
            }
            
        } else if (pce.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY)
                || pce.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)
                || pce.getPropertyName().equals(IDataReviewViewerModel.F_INDEX_PROPERTY)
                || pce.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY)
                || pce.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY)
                || pce.getPropertyName().equals(IDataReviewViewerModel.CURRENT_WINDOW_PROPERTY)
                || pce.getPropertyName().equals(IDataReviewViewerModel.FOCUS_WINDOW_PROPERTY)
                || pce.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)
                || pce.getPropertyName().equals(IDataReviewViewerModel.WELLID_PROPERTY)) {
            // The event source, not m_DrModel, becomes the current model, and only when it already
            // has an image stack; otherwise the displayed text is left as it was.
            IDataReviewViewerModel model = (IDataReviewViewerModel) pce.getSource();
            if (model != null && model.getDRImageStack() != null) {
                m_CurrentModel = model;
                // Rebuilds the displayed text with the new well and indices, so keyword values
                // follow navigation through the data.
                m_AnnotationRenderer.setText(_formatAnnotation());
            }
        }

    } // end propertyChange()

    /**
     * Repositions the associated renderer
     */
    public void reposition() {

        // if the position changed, we need to reposition ourselves
        if(m_ImagePanel != null) {
            // Rebuilds the absolute position from the stored relative one for the panel's current
            // canvas; does nothing before a panel is set.
            m_AnnotationRenderer.relToAbs(m_ImagePanel.getImageCanvas());
        }

    } // end reposition()

    /**
     * Sets the 5D Image.
     * 
     * @param image
     *            image
     */
    public void set5DImage(FiveDImage image) {

        m_5DImage = image;

    } // end set5DImage()

    /**
     * @param b
     *            enabled
     */
    @Override
    public void setEnabled(boolean b) {

        // Requires a non-null image panel: unlike setFocusWindow, the listener and refresh calls
        // below use m_ImagePanel without a check.
        m_IsEnabled = b;
        boolean showing = m_IsEnabled && m_IsFocusWindow;

        // set properties dialog stuff
        if (m_IsFocusWindow) {
            // Only the focus window's tool takes over the shared dialog, so enabling a tool in a
            // background window does not retarget it.
            _PropertiesDialog pd = getPropertiesDialog();
            pd.configure(this, m_ImagePanel);
        }

        m_AnnotationRenderer.setShowing(showing);

        // also add to image panel
        if (showing) {
            // Mouse listeners are attached only while showing, so a hidden or unfocused annotation
            // cannot be dragged.
            m_ImagePanel.addImageMouseListener(this);
            m_ImagePanel.addImageMouseMotionListener(this);
        } else {
            m_ImagePanel.removeImageMouseListener(this);
            m_ImagePanel.removeImageMouseMotionListener(this);
        }
        // Repaints the panel so the overlay appears or disappears.
        m_ImagePanel.refresh(false);

        // The old and new values always differ, so listeners are notified on every call even when
        // the showing state did not change.
        firePropertyChange(ENABLED_PROPERTY, !showing, showing);

    } // end setEnabled()

    /**
     * Sets whether the window of this tool has focus
     * 
     * @param b
     *            focus window
     */
    public void setFocusWindow(boolean b) {

        // Runs when the window gains or loses focus, and works out showing the same way as
        // setEnabled.
        m_IsFocusWindow = b;

        boolean showing = m_IsEnabled && m_IsFocusWindow;

        if (m_IsFocusWindow) {
            // Gaining focus retargets the shared dialog to this tool and its panel, including the
            // editor text and the controls.
            _PropertiesDialog pd = getPropertiesDialog();
            pd.configure(this, m_ImagePanel);
        }

        m_AnnotationRenderer.setShowing(showing);

        // Unlike setEnabled, this works without a panel and does not repaint.
        if (m_ImagePanel != null) {
            if (showing) {
                m_ImagePanel.addImageMouseListener(this);
                m_ImagePanel.addImageMouseMotionListener(this);
            } else {
                m_ImagePanel.removeImageMouseListener(this);
                m_ImagePanel.removeImageMouseMotionListener(this);
            }
        }

        firePropertyChange(ENABLED_PROPERTY, !showing, showing);
    }

    /**
     * Set new image panel
     * 
     * @param panel
     *            panel to set
     */
    public void setImagePanel(ImagePanel panel) {

        // The renderer gets the new panel, which may be null, before the old panel is detached.
        m_AnnotationRenderer.setPanel(panel);

        if (m_ImagePanel != null) {
            // Removing the overlay and the canvas action listener from the previous panel stops
            // that panel from drawing or repositioning this annotation.
            m_ImagePanel.removeOverlayRenderer(m_AnnotationRenderer);
            m_ImagePanel.getImageCanvas().removeActionListener(this);
        }
        m_ImagePanel = panel;
        if (m_ImagePanel != null) {
            m_ImagePanel.addOverlayRenderer(m_AnnotationRenderer);
            m_ImagePanel.getImageCanvas().addActionListener(this);
            // Double clicks on this panel open the properties dialog through a new adapter created
            // on each call with a non-null panel.
            m_ImagePanel.addMouseListener(new _RendererMouseAdapter());
        }

        // Every panel change resets the annotation to the default offsets and then stores them as
        // a relative position for the new canvas; without a panel only the absolute values are
        // set.
        m_AnnotationRenderer.setX1(DEFAULT_X_OFFSET);
        m_AnnotationRenderer.setY1(DEFAULT_Y_OFFSET);
        if (m_ImagePanel != null) {
            m_AnnotationRenderer.absToRel(m_ImagePanel.getImageCanvas());
        }

    } // end setImagePanel()

    // ------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------

    private int _determineMouseLocation(MouseEvent me) {

        // Tests the point against the renderer bounds grown by MOUSE_THRESHOLD on each side, with
        // left and top clamped at 0. For bounds (10, 20, 100, 30) the tested rectangle is (6, 16,
        // 108, 38), so x from 6 to 113 and y from 16 to 53 count as over the annotation.
        int location = MOUSE_LOCATION_INVALID;

        int x = me.getX();
        int y = me.getY();

        Rectangle bounds = m_AnnotationRenderer.getBounds();

        int left = bounds.x - MOUSE_THRESHOLD;
        if (left < 0) {
            left = 0;
        }

        int top = bounds.y - MOUSE_THRESHOLD;
        if (top < 0) {
            top = 0;
        }

        int width = bounds.width + 2 * MOUSE_THRESHOLD;
        int height = bounds.height + 2 * MOUSE_THRESHOLD;
        Rectangle rect = new Rectangle(left, top, width, height);
        if (rect.contains(x, y)) {
            location = MOUSE_LOCATION_OVER_ANNOTATION;
        }

        return location;

    } // end _determineMouseLocation()

    /**
     * Builds the text shown on the image from the raw editor text. It returns s_DefaultText when
     * the shared dialog was never created, when there is no current model, or when the raw text is
     * null or still the editor placeholder; otherwise it replaces each $Keyword$ listed in the
     * help string.
     */
    private String _formatAnnotation() {
        // if the properties dialog hasn't been shown
        // just show the default text - no need to edit it
        if (s_PropertiesDialog == null) {
            return s_DefaultText;
        }

        // no model has been selected yet
        if (m_CurrentModel == null) {
            return s_DefaultText;
        }

        // raw text hasn't been set yet
        if (m_AnnotationRenderer.getRawText() == null) {
            return s_DefaultText;
        }

        // The well label fills the $WellLabel$ keyword and is also the key for the image lookup
        // below.
        String wellLabel = WellInfo.wellIdToWellLabel(m_CurrentModel.getDRWellId());
        String annotation = m_AnnotationRenderer.getRawText();
        if (annotation == null) {
            annotation = "";
        }

        // the default editor message shows the default annotation
        if (annotation.equals(s_DefaultEditorText)) {
            return s_DefaultText;
        }

        // replace key words
        annotation = annotation.replaceAll("\\$WellLabel\\$", wellLabel);
        // Indices are shown one-based: a zero-based field index of 1 appears as 2, and Z and time
        // indices work the same way.
        annotation = annotation.replaceAll("\\$FieldIndex\\$", String.valueOf(m_CurrentModel.getDRFieldIndex() + 1));
        annotation = annotation.replaceAll("\\$ZIndex\\$", String.valueOf(m_CurrentModel.getDRZIndex() + 1));
        annotation = annotation.replaceAll("\\$TimeIndex\\$", String.valueOf(m_CurrentModel.getDRTimeIndex() + 1));
        // The time point in seconds is shown with three decimals, so 1.5 becomes 1.500;
        // String.format uses the default locale, so the decimal separator follows it.
        annotation = annotation.replaceAll("\\$TimePoint\\$",
                String.format("%.3f", m_CurrentModel.getDRTimeValue_sec()));

        // find the image to get the time stamp from
        Image aImage = null;
        if (m_CurrentModel.getDRImageStack() != null) {
            // multiple wavelengths (color image)
            if (m_ImagePanel instanceof ColorViewerImagePanel) {
                // For a color panel, channels are tried in wavelength order, and the first one
                // with an image at the current well, field, time and Z supplies the timestamp.
                for (int i = 0; i < m_CurrentModel.getDRImageStack().getProtocol().getWavelengths().size(); i++) {
                    aImage = m_CurrentModel.getDRImageStack().findImage(wellLabel,
                            m_CurrentModel.getDRFieldIndex(), m_CurrentModel.getDRTimeIndex(), i,
                            m_CurrentModel.getDRZIndex());
                    if (aImage != null) {
                        break;
                    }
                }
            }
            // single wavelength (mono images)
            else if (m_ImagePanel instanceof SingleChannelViewerImagePanel) {
                // A single-channel panel uses the channel index from its own data review model,
                // not from m_CurrentModel.
                aImage = m_CurrentModel.getDRImageStack().findImage(
                        wellLabel,
                        m_CurrentModel.getDRFieldIndex(),
                        m_CurrentModel.getDRTimeIndex(),
                        ((SingleChannelViewerImagePanel) m_ImagePanel).getDataReviewModel().getDRChannelIndex(),
                        m_CurrentModel.getDRZIndex());
            }
        }

        // Panels of any other type, or a lookup that finds nothing, leave the image null, so both
        // timestamps read Unknown.
        String timestamp = "Unknown";
        if (aImage != null) {
            timestamp = String.format("%.3f", aImage.getTimestamp_sec());
        }
        annotation = annotation.replaceAll("\\$TimeStamp_sec\\$", timestamp);

        // relative timestamp
        String relTimestamp = "Unknown";
        if (aImage != null && m_CurrentModel.getDRImageStack() != null) {
            double relTimestampValue_sec = m_CurrentModel.getDRImageStack().getRelativeTimeStamp_sec(aImage);
            // Double.MAX_VALUE is treated here as no relative time, which is also shown as
            // Unknown.
            if (relTimestampValue_sec != Double.MAX_VALUE) {
                relTimestamp = String.format("%.3f", relTimestampValue_sec);
            }
        }
        annotation = annotation.replaceAll("\\$Rel_TimeStamp_sec\\$", relTimestamp);

        return annotation;

    } // end _formatAnnotation()

    /**
     * Walks from the given container up through every parent to the top, setting the same cursor
     * on each.
     */
    private void _setCursor(Container c, Cursor cursor) {

        while (c != null) {
            c.setCursor(cursor);
            c = c.getParent();
        }

    } // end _setCursor()

    /**
     * Lazily creates the one dialog shared by all tools; once it exists, _formatAnnotation can get
     * past its first fallback to keyword substitution.
     */
    private static _PropertiesDialog getPropertiesDialog() {

        if (s_PropertiesDialog == null) {
            s_PropertiesDialog = new _PropertiesDialog();
        }

        return s_PropertiesDialog;

    } // end getPropertiesDialog()

    // ------------------------------------------------------------
    // Inner Classes
    // ------------------------------------------------------------
    /**
     * Opens the properties dialog on a double click on the annotation
     */
    private class _RendererMouseAdapter extends DoubleClickMouseAdapter {

        /**
         * Opens the shared dialog for this tool on a left double click within the padded
         * annotation bounds.
         */
        @Override
        public void doDoubleClick(MouseEvent me) {

            // only on the annotation
            if (isOnAnnotation(me) == false) {
                return;
            }

            if (me.getButton() == MouseEvent.BUTTON1) {
                if (getPropertiesDialog().isVisible() == false) {
                    // position it nicely
                    Point c = me.getPoint();

                    // A hidden dialog is placed with its right edge 20 pixels left of the
                    // annotation's X1 and centered vertically on the click. A click at panel x 300
                    // and screen x 800, with X1 at 250 and a 400 pixel wide dialog, gives 800 −
                    // 470 = 330, so the right edge sits at 730, 20 left of 750.
                    Point p = me.getLocationOnScreen();
                    // to the left of the annotation
                    p.x -= c.x - m_AnnotationRenderer.getX1() + getPropertiesDialog().getWidth() + 20;
                    p.y -= getPropertiesDialog().getHeight() / 2;
                    getPropertiesDialog().setLocation(p);
                    GuiUtil.adjustWindowToApp(getPropertiesDialog());
                }
                // Configuring runs even when the dialog is already visible, so a double click on
                // another tool's annotation retargets the open dialog.
                getPropertiesDialog().configure(AnnotationTool.this, m_ImagePanel);
                getPropertiesDialog().setVisible(true);
            }

        } // end doDoubleClick()

        @Override
        public void doSingleClick(MouseEvent me) {

        } // end doSingleClick()

    } // end inner class _RendererMouseAdapter{}

    /**
     * Used to configure the annotation of a tool
     */
    private static class _PropertiesDialog extends JDialog implements ChangeListener, ActionListener,
            PropertyChangeListener {

        // ------------------------------------------------------------
        // Members
        // ------------------------------------------------------------

        private BoxerNumberSpinner m_FontSizeSpinner;

        /**
         * Kept in step with the renderer's anchored flag both ways: actionPerformed writes the
         * flag from the box, and propertyChange updates the box from the flag.
         */
        private JCheckBox m_AnchoredCheckBox;
        /**
         * Item indices equal renderer color IDs: configure selects getColorID(), and
         * actionPerformed passes the selected index to setColorID.
         */
        private JComboBox<String> m_ColorComboBox;

        /**
         * Tool we're modifying
         */
        private AnnotationTool m_Tool = null;

        /**
         * ImagePanel we're modifying
         */
        private ImagePanel m_Panel = null;

        /**
         * Default formatter factory
         */
        private DefaultFormatterFactory m_DefaultFormatter;

        /**
         * editor
         */
        private JTextArea m_Editor;

        /**
         * preferred width of dialog
         */
        private int m_PreferredWidth = 450;

        /**
         * renderer we're modifying
         */
        private AnnotationRenderer m_Renderer;

        // ------------------------------------------------------------
        // Constructor/Finalizer
        // ------------------------------------------------------------

        /**
         * Create a new properties dialog
         */
        _PropertiesDialog() {

            // Owned by the shared application window; the dialog is built once and then reused for
            // every tool.
            super(BoxerAppWindow.getSharedInstance());

            setTitle("Annotation Properties");
            setLayout(new BorderLayout());

            NumberFormatter dformatter = new NumberFormatter(new DecimalFormat("#0.0"));
            dformatter.setValueClass(Double.class);

            NumberFormatter dformatter2 = new NumberFormatter(new DecimalFormat("#0.000"));
            dformatter2.setValueClass(Double.class);
            m_DefaultFormatter = new DefaultFormatterFactory(dformatter, dformatter, dformatter);

            // font size spinner
            int i = 4;
            // The existing comments mark the arguments as current, min and max, so sizes run from
            // 4 up to 20; configure later replaces the starting 4 with the renderer's size, 14 by
            // default.
            m_FontSizeSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(i, // current
                    i, // min
                    20, 1)); // max
            // Spinner changes reach stateChanged, which writes the size into the renderer.
            m_FontSizeSpinner.addChangeListener(this);

            // configurations
            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());

            // text properties
            JPanel textPanel = new JPanel();
            textPanel.setBorder(new TitledBorder("Text Properties"));
            textPanel.setLayout(new GridBagLayout());
            int eRow = 0;
            textPanel.add(new JLabel("Size: ", SwingConstants.RIGHT), new GridBagConstraints(0, eRow, 1, 1, 0.5, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            textPanel.add(m_FontSizeSpinner, new GridBagConstraints(1, eRow, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            eRow++;

            // color combo box
            m_ColorComboBox = new JComboBox<String>();
            // Items are added in SUPPORTED_COLORS order, which lets the selected index serve
            // directly as the color ID.
            for (String color : AnnotationRenderer.SUPPORTED_COLORS) {
                m_ColorComboBox.addItem(color);
            }
            // Registered after the items are added, so filling the box does not call
            // actionPerformed; m_Renderer is still null at that point anyway.
            m_ColorComboBox.addActionListener(this);
            textPanel.add(new JLabel("Color: ", SwingConstants.RIGHT), new GridBagConstraints(0, eRow, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            textPanel.add(m_ColorComboBox, new GridBagConstraints(1, eRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            eRow++;

            // anchored
            m_AnchoredCheckBox = new JCheckBox();
            m_AnchoredCheckBox.addActionListener(this);
            textPanel.add(new JLabel("Anchored: ", SwingConstants.RIGHT), new GridBagConstraints(0, eRow, 1, 1, 0.0,
                    0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            textPanel.add(m_AnchoredCheckBox, new GridBagConstraints(1, eRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            p.add(textPanel, BorderLayout.NORTH);

            // editor
            m_Editor = new JTextArea();
            m_Editor.setLineWrap(true);
            // The placeholder is set before the document listener is attached, so this text never
            // reaches the renderer and tool, which are not set yet.
            m_Editor.setText(s_DefaultEditorText);
            // Each insert, removal or attribute change copies the whole editor text to the
            // renderer as raw text and reformats it through the tool, giving a live preview of
            // keyword values; m_Tool, m_Renderer and m_Panel must already be set.
            m_Editor.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {

                    m_Renderer.setRawText(m_Editor.getText());
                    m_Renderer.setText(m_Tool._formatAnnotation());
                    m_Panel.repaint();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {

                    m_Renderer.setRawText(m_Editor.getText());
                    m_Renderer.setText(m_Tool._formatAnnotation());
                    m_Panel.repaint();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {

                    m_Renderer.setRawText(m_Editor.getText());
                    m_Renderer.setText(m_Tool._formatAnnotation());
                    m_Panel.repaint();
                }
            });
            // The editor width is based on m_PreferredWidth, with up to 50 pixels less allowed as
            // the minimum.
            JScrollPane scroll = new JScrollPane(m_Editor);
            scroll.setPreferredSize(new Dimension(m_PreferredWidth, 160));
            scroll.setMinimumSize(new Dimension(m_PreferredWidth - 50, 100));
            scroll.setBorder(new TitledBorder("Text"));

            p.add(scroll, BorderLayout.CENTER);

            this.add(p, BorderLayout.WEST);

            // help text about editor
            JEditorPane helpPane = new JEditorPane();
            helpPane.setEditable(false);
            // format text nicely
            helpPane.setEditorKit(new HTMLEditorKit());
            // The help string is rendered as HTML, so its keyword and example tables display as
            // tables.
            helpPane.setText(s_HelpString);
            helpPane.setPreferredSize(new Dimension(m_PreferredWidth + 100, 400));
            JScrollPane helpScroll = new JScrollPane(helpPane);
            scroll.setPreferredSize(new Dimension(m_PreferredWidth + 100, 560));
            this.add(helpScroll, BorderLayout.CENTER);

            pack();

        } // end _PropertiesDialog()

        // ------------------------------------------------------------
        // Protected Methods
        // ------------------------------------------------------------

        @Override
        public void actionPerformed(ActionEvent ae) {

            // Ignores events until configure has supplied a renderer.
            if (m_Renderer == null) {
                return;
            }

            if (ae.getSource() == m_AnchoredCheckBox) {
                if (m_AnchoredCheckBox.isSelected() == false) {
                    // Before unanchoring, the renderer's current absolute position is stored
                    // relative to the canvas, the same conversion mouseDragged performs when it
                    // unanchors.
                    m_Renderer.absToRel(m_Panel.getImageCanvas());
                }
                m_Renderer.setAnchored(m_AnchoredCheckBox.isSelected());
            } else if (ae.getSource() == m_ColorComboBox) {
                m_Renderer.setColorID(m_ColorComboBox.getSelectedIndex());
            }

            if (m_Panel != null) {
                m_Panel.refresh(true);
            }

        } // end actionPerformed()

        /**
         * Configure a new tool
         * 
         * @param tool
         *            tool
         * @param imagePanel
         *            image panel
         */
        public void configure(AnnotationTool tool, ImagePanel imagePanel) {

            // These three fields are set first because setting the editor text below fires the
            // document listener, which uses them.
            m_Tool = tool;
            m_Renderer = m_Tool.m_AnnotationRenderer;
            m_Panel = imagePanel;

            if (m_Renderer != null) {
                // Removing before adding keeps this dialog registered at most once on the
                // renderer, even when the same tool is configured again.
                m_Renderer.removePropertyChangeListener(this);
            }

            // Loading the controls may fire their listeners, which then write the renderer's own
            // anchoring, color and font size back to it.
            m_AnchoredCheckBox.setSelected(m_Renderer.isAnchored());
            m_ColorComboBox.setSelectedIndex(m_Renderer.getColorID());
            m_FontSizeSpinner.setValue(m_Renderer.getFontSize());
            // Replacing the editor text fires removal and insertion events, which set the raw text
            // again and reformat the displayed text through the tool.
            m_Editor.setText(m_Renderer.getRawText());

            if (m_Renderer != null) {
                m_Renderer.addPropertyChangeListener(this);
            }

        } // end configure()

        // ------------------------- PropertyChangeListener Methods -------------------------

        @Override
        public void propertyChange(PropertyChangeEvent pce) {

            // Shows anchored changes reported by the renderer, such as a drag unanchoring it, in
            // the checkbox; setSelected fires no ActionEvent, so this does not call
            // actionPerformed again.
            if (pce.getPropertyName().equals(AnnotationRenderer.ANCHORED_PROPERTY)) {
                Boolean newd = (Boolean) pce.getNewValue();
                if (newd.booleanValue() != m_AnchoredCheckBox.isSelected()) {
                    m_AnchoredCheckBox.setSelected(newd);
                }
            }

        } // end propertyChange()

        @Override
        public void stateChanged(ChangeEvent ce) {

            // Ignores spinner changes until configure has supplied a renderer.
            if (m_Renderer == null) {
                return;
            }

            if (ce.getSource() == m_FontSizeSpinner) {
                // Copies the spinner's size into the renderer.
                m_Renderer.setFontSize((Integer) m_FontSizeSpinner.getValue());
            }

            if (m_Panel != null) {
                m_Panel.refresh(true);
            }

        } // end stateChanged()

    } // end inner class _PropertiesDialog
}
