/*
 * Collects the settings for writing a movie: the output format, the Z section and time point
 * ranges, the image quality and the frame rate, and it plays a looping preview of the image shown
 * on an ImageCanvas. The constructor lays out the rows, and updateFromImageCanvas later reads the
 * canvas's image, resets the ranges, rebuilds the preview and starts the animator on a background
 * thread. The trim sliders count from 1, while the stored start and end fields and the animator
 * count from 0, so every hand-off adds or subtracts one. The duration label is recomputed whenever
 * a trim or the frame rate changes, and a change of format is sent to registered ActionListeners.
 */
package com.api.ui.panels;

import com.api.framework.util.Debug;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.formats.FileFormat;
import com.api.tools.AnimationToolModel;
import com.api.ui.UIUtility;
import com.api.ui.components.ImageCanvas;
import com.api.ui.components.TrimSliderControl;
import com.api.ui.renderers.ImageOverlayRenderer;
import com.api.ui.renderers.SortedOverlayRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * This class provides a generic way to obtain relevant info from a user,
 * that is required for making a movie. 
 */
public class AnimationParameterPanel extends JPanel {

    /**
     * Bounds for the preview; updateFromImageCanvas scales the canvas so it fits inside both while
     * keeping its aspect ratio.
     */
    private static final int MAX_IMAGE_PANEL_WIDTH = 240;
    private static final int MAX_IMAGE_PANEL_HEIGHT = 110;

    /**
     * ID of the ActionEvent sent to listeners when the Save As selection changes.
     */
    public static final int EVENT_FILETYPE_CHANGE = 0;

    /**
     * These match the Quality combo indices, since Low, Medium and High are added in that order.
     */
    public static final int IMAGE_QUALITY_LOW = 0;
    public static final int IMAGE_QUALITY_MEDIUM = 1;
    public static final int IMAGE_QUALITY_HIGH = 2;

    /**
     * The scroll bar only holds integers, so it stores frames per second times ten; a value of 125
     * means 12.5 fps.
     */
    private static final int FPS_FACTOR = 10;

    /**
     * Scroll bar range 10 to 310. With the scroll bar's default extent of 10, the highest value it
     * can take is 300, which is 30 fps.
     */
    private static final int FPS_MIN = 1 * FPS_FACTOR;
    private static final int FPS_MAX = 31 * FPS_FACTOR;

    /**
     * Slider positions are 1-based, from 1 to the number of sections or time points.
     */
    private TrimSliderControl m_ZTrim;
    private TrimSliderControl m_TTrim;
    /**
     * 0-based first and last Z section and time point returned by the getters; the trim listeners,
     * _setDefaultTrimValues and updateFromImageCanvas keep them in step with the sliders.
     */
    private int m_StartZ;
    private int m_EndZ;
    private int m_StartT;
    private int m_EndT;
    private JComboBox m_SaveAs;
    private JComboBox m_Quality;
    private FiveDImage m_5DImage;
    /**
     * Guarded by this object's lock; notifyParameterChanged dispatches from a copy.
     */
    private final Vector<ActionListener> m_Listeners =
            new Vector<>();
    /**
     * Selected index of the Quality combo, one of the IMAGE_QUALITY constants.
     */
    private int m_ImageQuality;

    private JScrollBar m_FramesPerSecondControl;

    /**
     * Starts as 100, the raw scroll bar value for 10 fps, which _addFPS uses to seed the control;
     * _calculateDuration replaces it with the scroll bar value divided by FPS_FACTOR.
     */
    private float m_FramesPerSecond = 10.0f * (float) FPS_FACTOR;
    private JLabel m_MovieDurationControl;
    /**
     * Text of the duration label, rewritten by _calculateDuration.
     */
    private String m_MovieDurationString = "0.0 Secs";
    /**
     * Set by the Save As listener, which first fires when _addSaveAs selects index 0.
     */
    private FileFormat m_SelectedFileFormat;
    private FileFormatManager m_FileFormatManager;
    private ImageCanvas m_ImageCanvas;
    private DefaultImagePanel m_IconImagePanel;
    private boolean m_ShowPreviewIcon = true;
    /**
     * Image read for the preview; _closeImageReferences drops it.
     */
    private FiveDImage m_IconImage;
    /**
     * Plays the preview; its run method executes on m_AutoPlayThread.
     */
    private AnimationToolModel m_Animator;
    private Thread m_AutoPlayThread;

    public AnimationParameterPanel() {
        super();
        _init();
    }

    /**
     * Releases the preview image reference held by the icon panel.
     */
    public void finalize() {
        _closeImageReferences();
    }

    /**
     * The format manager must be fetched before _addUI, because _addSaveAs reads the format list
     * from it.
     */
    private void _init() {
        m_FileFormatManager = FileFormatManager.getSharedInstance();
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEtchedBorder());
        m_Animator = new AnimationToolModel();
        m_Animator.setPlayMode(AnimationToolModel.PlayMode.PLAY_METHOD_LOOP);
        m_Animator.setDelay(10);
        _addUI();
    }

    /**
     * Each helper receives its grid row. The spacer goes last, and its weighty of 1 takes the
     * spare height so the other rows stay at the top.
     */
    private void _addUI() {
        _addSaveAs(0);
        _addFrameSelectionComponents(1);
        _addAnimationComponents(2);
        _addPreviewPanel(3);
        _addSpacer(4);
    }

    /**
     * Z slider in row 1 and its label in row 2, T slider in row 3 and its label in row 4; both
     * sliders start with a range of 1 to 1.
     */
    private void _addFrameSelectionComponents(int y) {
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder("Frame Selection"));
        m_ZTrim = new TrimSliderControl(1, 1, 1);
        p.add(m_ZTrim,
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ 1,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 1.0,
                        /*weighty*/ 1.0,
                        /*anchor*/ GridBagConstraints.NORTHEAST,
                        /*fill*/ GridBagConstraints.HORIZONTAL,
                        /*insets*/ new Insets(0, 0, 0, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        // Stays disabled until updateFromImageCanvas finds more than one Z section.
        m_ZTrim.setEnabled(false);
        p.add(new JLabel("Z Section"),
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ 2,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.NORTHEAST,
                        /*fill*/ GridBagConstraints.NONE,
                        /*insets*/ new Insets(0, 5, 5, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        m_TTrim = new TrimSliderControl(1, 1, 1);
        p.add(m_TTrim,
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ 3,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 1.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.NORTHEAST,
                        /*fill*/ GridBagConstraints.HORIZONTAL,
                        /*insets*/ new Insets(0, 0, 0, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        p.add(new JLabel("Timepoints"),
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ 4,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.NORTHEAST,
                        /*fill*/ GridBagConstraints.NONE,
                        /*insets*/ new Insets(0, 5, 0, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        // Spans two columns so it lines up under the Save As label and combo.
        add(p,
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ y,
                        /*width*/ 2,
                        /*height*/ 1,
                        /*weightx*/ 1.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.NORTHWEST,
                        /*fill*/ GridBagConstraints.HORIZONTAL,
                        /*insets*/ new Insets(5, 5, 0, 5),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));

        // control index 0 is the start trim, 1 the end trim
        m_ZTrim.addPropertyChangeListener(new PropertyChangeListener() {
            // For the start handle, m_StartZ becomes the start trim minus one and the animator
            // gets the selected value minus one; slider position 3 becomes section index 2. The
            // end handle is handled the same way.
            public void propertyChange(PropertyChangeEvent ev) {
                int controlIndex = m_ZTrim.getSelectedControl();
                int controlValue = m_ZTrim.getSelectedControlValue();
                if (controlIndex == 0) {
                    m_StartZ = m_ZTrim.getStartTrim() - 1;
                    m_Animator.setStartZ(controlValue - 1);
                } else if (controlIndex == 1) {
                    m_EndZ = m_ZTrim.getEndTrim() - 1;
                    m_Animator.setEndZ(controlValue - 1);
                }
                // Recomputed after either end moves, since the frame count depends on both.
                _calculateDuration();
            }
        });

        // Same mapping as the Z listener, for time points.
        m_TTrim.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                int controlIndex = m_TTrim.getSelectedControl();
                int controlValue = m_TTrim.getSelectedControlValue();
                if (controlIndex == 0) {
                    m_StartT = m_TTrim.getStartTrim() - 1;
                    m_Animator.setStartT(controlValue - 1);
                } else if (controlIndex == 1) {
                    m_EndT = m_TTrim.getEndTrim() - 1;
                    m_Animator.setEndT(controlValue - 1);
                }
                _calculateDuration();
            }
        });
    }

    /**
     * g gives the Quality, FPS and Duration rows indices 0, 1 and 2 inside the inner panel.
     */
    private void _addAnimationComponents(int y) {
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder("Animation Parameters"));
        int g = 0;
        _addQuality(p, g++);
        _addFPS(p, g++);
        _addDuration(p, g++);
        add(p,
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ y,
                        /*width*/ 3,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.NORTHWEST,
                        /*fill*/ GridBagConstraints.HORIZONTAL,
                        /*insets*/ new Insets(5, 5, 0, 5),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
    }

    /**
     * Builds the preview panel with the maximum bounds and a 110 by 110 preferred and minimum
     * size. If construction throws, m_IconImagePanel is left unset, and the other methods check it
     * for null before use.
     */
    private void _addPreviewPanel(int y) {
        Dimension d = new Dimension(110, 110);
        try {
            m_IconImagePanel = new DefaultImagePanel(
                    "Animation Preview Panel",
                    MAX_IMAGE_PANEL_WIDTH, MAX_IMAGE_PANEL_HEIGHT,
                    false);
            m_IconImagePanel.setPreferredSize(d);
            m_IconImagePanel.setMinimumSize(d);
            m_IconImagePanel.setBackground(Color.white);
            m_IconImagePanel.setBorder(
                    BorderFactory.createLineBorder(Color.black));
        } catch (Exception ex) {
        }
        // Centered and not stretched, so the panel keeps the size updateFromImageCanvas gives it.
        add(m_IconImagePanel,
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ y,
                        /*width*/ 3,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.CENTER,
                        /*fill*/ GridBagConstraints.NONE,
                        /*insets*/ new Insets(0, 5, 5, 5),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
    }

    /**
     * Empty filler with weightx and weighty of 1 that absorbs leftover space in both directions.
     */
    private void _addSpacer(int y) {
        add(new JPanel(),
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ y,
                        /*width*/ 2,
                        /*height*/ 1,
                        /*weightx*/ 1.0,
                        /*weighty*/ 1.0,
                        /*anchor*/ GridBagConstraints.NORTHWEST,
                        /*fill*/ GridBagConstraints.BOTH,
                        /*insets*/ new Insets(0, 0, 0, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
    }

    /**
     * Lists, in the manager's order, only the formats that are both movie formats and writeable.
     */
    private void _addSaveAs(int y) {
        m_SaveAs = new JComboBox();
        Vector v = m_FileFormatManager.getFileFormats();
        FileFormat f;

        for (int i = 0, n = v.size(); i < n; ++i) {
            f = (FileFormat) v.elementAt(i);
            if (f.isMovieFormat() && f.isWriteable()) {
                m_SaveAs.addItem(f);
            }
        }

        add(new JLabel("Save As:"),
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ y,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.NORTHWEST,
                        /*fill*/ GridBagConstraints.NONE,
                        /*insets*/ new Insets(5, 5, 0, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        add(m_SaveAs,
                new GridBagConstraints(
                        /*x*/ 1,
                        /*y*/ y,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 1.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.NORTHWEST,
                        /*fill*/ GridBagConstraints.HORIZONTAL,
                        /*insets*/ new Insets(5, 5, 0, 5),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        // Stores the chosen format and tells listeners the file type changed.
        m_SaveAs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                m_SelectedFileFormat = (FileFormat) m_SaveAs.getSelectedItem();
                notifyParameterChanged();
            }
        });
        // Called after the listener is attached, so the listener runs and m_SelectedFileFormat
        // holds the first format from the start.
        m_SaveAs.setSelectedIndex(0);
    }

    private void _addFPS(JPanel p, int y) {
        p.add(new JLabel("FPS:"),
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ y,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.EAST,
                        /*fill*/ GridBagConstraints.NONE,
                        /*insets*/ new Insets(0, 5, 5, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        // the scroll bar holds the frames per second multiplied by FPS_FACTOR
        m_FramesPerSecondControl = new JScrollBar(JScrollBar.HORIZONTAL);
        // The maximum is set before the minimum. Setting the minimum to 10 raises the value from 0
        // to 10. A block step is 10 units (1 fps) and a unit step is 2 units (0.2 fps).
        m_FramesPerSecondControl.setMaximum(FPS_MAX);
        m_FramesPerSecondControl.setMinimum(FPS_MIN);
        m_FramesPerSecondControl.setBlockIncrement(FPS_MIN);
        m_FramesPerSecondControl.setUnitIncrement(2);
        // 100 units, which is 10 fps.
        m_FramesPerSecondControl.setValue((int) m_FramesPerSecond);
        p.add(m_FramesPerSecondControl,
                new GridBagConstraints(
                        /*x*/ 1,
                        /*y*/ y,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.EAST,
                        /*fill*/ GridBagConstraints.HORIZONTAL,
                        /*insets*/ new Insets(0, 5, 5, 5),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));

        // Every change to the scroll bar recomputes the duration, which also refreshes
        // m_FramesPerSecond.
        m_FramesPerSecondControl.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent ev) {
                _calculateDuration();
            }
        });
    }

    private void _addDuration(JPanel p, int y) {
        p.add(new JLabel("Movie Duration:"),
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ y,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.EAST,
                        /*fill*/ GridBagConstraints.NONE,
                        /*insets*/ new Insets(0, 5, 5, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        // Starts with the initial "0.0 Secs" text until _calculateDuration runs.
        m_MovieDurationControl = new JLabel(m_MovieDurationString);
        p.add(m_MovieDurationControl,
                new GridBagConstraints(
                        /*x*/ 1,
                        /*y*/ y,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.EAST,
                        /*fill*/ GridBagConstraints.HORIZONTAL,
                        /*insets*/ new Insets(0, 5, 5, 5),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
    }

    /**
     * The frame count is the product of the two inclusive trim spans. Z trims 1 to 5 and T trims 1
     * to 3 give 15 frames. At a scroll value of 70 (7 fps), 15 / 7 = 2.142..., and times 10
     * truncated gives 21, shown as "2.1 Secs". The divisor is never zero, because the scroll bar
     * minimum is 10.
     */
    private void _calculateDuration() {
        int nZ = m_ZTrim.getEndTrim() - m_ZTrim.getStartTrim() + 1;
        int nT = m_TTrim.getEndTrim() - m_TTrim.getStartTrim() + 1;
        m_FramesPerSecond =
                (float) m_FramesPerSecondControl.getValue() / (float) FPS_FACTOR;
        // duration in seconds, truncated to one decimal place
        float t =
                (float) (((int) ((nZ * nT / m_FramesPerSecond) * 10.0f))) / 10.0f;
        m_MovieDurationString = t + " Secs";
        m_MovieDurationControl.setText(m_MovieDurationString);
    }

    private void _addQuality(JPanel p, int y) {
        // Fixed 110 pixel width at the standard widget height.
        Dimension d = new Dimension(110, UIUtility.getDefaultWidgetHeight());
        m_Quality = new JComboBox();
        m_Quality.setPreferredSize(d);
        m_Quality.setMinimumSize(d);
        m_Quality.addItem("Low");
        m_Quality.addItem("Medium");
        m_Quality.addItem("High");
        // Medium is preselected, and m_ImageQuality is set to match here because the listener is
        // added later.
        m_Quality.setSelectedIndex(1);
        // Index 1 equals IMAGE_QUALITY_MEDIUM.
        m_ImageQuality = m_Quality.getSelectedIndex();
        p.add(new JLabel("Image Quality:"),
                new GridBagConstraints(
                        /*x*/ 0,
                        /*y*/ y,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.EAST,
                        /*fill*/ GridBagConstraints.NONE,
                        /*insets*/ new Insets(0, 5, 5, 0),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        p.add(m_Quality,
                new GridBagConstraints(
                        /*x*/ 1,
                        /*y*/ y,
                        /*width*/ 1,
                        /*height*/ 1,
                        /*weightx*/ 0.0,
                        /*weighty*/ 0.0,
                        /*anchor*/ GridBagConstraints.NORTHWEST,
                        /*fill*/ GridBagConstraints.HORIZONTAL,
                        /*insets*/ new Insets(0, 5, 5, 5),
                        /*ipadx*/ 0,
                        /*ipady*/ 0));
        // Keeps m_ImageQuality equal to the selected index, and so to one of the IMAGE_QUALITY
        // constants.
        m_Quality.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                m_ImageQuality = m_Quality.getSelectedIndex();
            }
        });
    }

    /**
     * @return the image quality, one of IMAGE_QUALITY_LOW, IMAGE_QUALITY_MEDIUM
     * or IMAGE_QUALITY_HIGH
     */
    public int getImageQuality() {
        return m_ImageQuality;
    }


    /**
     * @return the frames per second
     */
    public float getFPS() {
        return m_FramesPerSecond;
    }

    /**
     * Only stores the canvas and its image. The sliders and the preview are not rebuilt until
     * updateFromImageCanvas is called.
     */
    public void setImageCanvas(ImageCanvas imageCanvas) {
        m_ImageCanvas = imageCanvas;
        if (m_ImageCanvas != null) {
            m_5DImage = m_ImageCanvas.getQuantitativeDataImage();
        } else {
            m_5DImage = null;
        }
    }

    public void updateFromImageCanvas() {
        // The animator is stopped first so that it is not playing while its ranges and preview
        // panel are replaced.
        _animatorStop();
        if (m_ImageCanvas != null) {
            m_5DImage = m_ImageCanvas.getQuantitativeDataImage();
            if (m_5DImage != null) {
                int canvasWidth = m_ImageCanvas.getCanvasWidth();
                int canvasHeight = m_ImageCanvas.getCanvasHeight();
                // scale factor that fits the canvas into the preview panel
                float sf =
                        Math.max(
                                (float) canvasWidth / (float) MAX_IMAGE_PANEL_WIDTH,
                                (float) canvasHeight / (float) MAX_IMAGE_PANEL_HEIGHT);
                // The larger of the two ratios wins, so the canvas fits inside both bounds. A 600
                // by 110 canvas gives sf = max(2.5, 1.0) = 2.5 and a 240 by 44 preview. A canvas
                // smaller than the bounds gives sf below 1 and is scaled up.
                Dimension d =
                        new Dimension((int) (canvasWidth / sf), (int) (canvasHeight / sf));
                if (m_IconImagePanel != null) {
                    m_IconImagePanel.setSize(d);
                    m_IconImagePanel.setPreferredSize(d);
                    m_IconImagePanel.setMinimumSize(d);
                    m_IconImagePanel.setMaximumSize(d);
                }
                // Relays out and repaints so the new preview size takes effect.
                validate();
                repaint();
                int nZ = m_5DImage.getNumZSections();
                int nT = m_5DImage.getNumTimePoints();
                // Sliders span 1 to n; _setDefaultTrimValues then selects the whole range.
                m_ZTrim.setRange(1, nZ);
                m_TTrim.setRange(1, nT);
                _setDefaultTrimValues();

                // A slider is enabled only when there is more than one position to choose.
                if (nZ > 1) {
                    m_ZTrim.setEnabled(true);
                } else {
                    m_ZTrim.setEnabled(false);
                }
                if (nT > 1) {
                    m_TTrim.setEnabled(true);
                } else {
                    m_TTrim.setEnabled(false);
                }

                if (m_IconImagePanel != null) {
                    // Marked not ready while its image, colormap and overlays are replaced, and
                    // marked ready again once the overlays are installed.
                    m_IconImagePanel.setImageReady(false);
                    m_IconImagePanel.setCanvasBackgroundColor(
                            m_ImageCanvas.getCanvasBackgroundColor());
                    // Drops the previous preview image before the canvas image's file is read
                    // again for the preview.
                    _closeImageReferences();
                    m_IconImage =
                            m_IconImagePanel.readImage(
                                    m_5DImage.getFullFilename(), false);
                    if (m_IconImage == null) {
                        Debug.warn(
                                this,
                                "updateFromImageCanvas() - failed to load image for use as icon."
                                        + " Path:"
                                        + m_5DImage.getFullFilename());
                    }
                    m_IconImagePanel.setReverseColorMap(m_ImageCanvas.isReverseColorMap());
                    m_IconImagePanel.setPhotometricInterpretation(
                            m_ImageCanvas.getPhotometricInterpretation());
                    m_IconImagePanel.setColormap(m_ImageCanvas.getColormap());
                    // Canvas scale divided by the fit factor, truncated to an integer: a scale of
                    // 5 with sf 2 gives 2.
                    int scale = (int) (m_ImageCanvas.getScale() / sf);
                    m_IconImagePanel.setScale(scale);
                    m_IconImagePanel.setImageCenterPoint(
                            m_ImageCanvas.getImagePositionX(),
                            m_ImageCanvas.getImagePositionY());
                    if (m_IconImage != null) {

                        // Copies the enabled flag for channel indices 0 to 14, and copies display
                        // min, max, gamma and channel color only for the channels that are
                        // enabled.
                        for (int i = 0; i < 15; ++i) {
                            boolean b = m_5DImage.isChannelEnabled(i);
                            m_IconImage.setChannelEnabled(i, b);
                            if (b) {
                                m_IconImagePanel.setDisplayMin(i, m_ImageCanvas.getDisplayMin(i));
                                m_IconImagePanel.setDisplayMax(i, m_ImageCanvas.getDisplayMax(i));
                                m_IconImagePanel.setDisplayGamma(i, m_ImageCanvas.getDisplayGamma(i));
                                m_IconImage.setAssignedChannelColor(
                                        i,
                                        m_5DImage.getAssignedChannelColor(i));
                            }
                        }

                    }
                    // Old overlays are removed. A clone of each canvas overlay is then rescaled by
                    // sf and added, and any clone that comes back null is skipped.
                    m_IconImagePanel.removeAllOverlayRenderers();
                    Vector v = m_ImageCanvas.getOverlayRenderers();
                    int n = v.size();
                    SortedOverlayRenderer s;
                    ImageOverlayRenderer r;
                    for (int i = 0; i < n; ++i) {
                        s = (SortedOverlayRenderer) v.elementAt(i);
                        r = (ImageOverlayRenderer) s.getOverlayRenderer().clone();
                        if (r != null) {
                            r.setCanvasScale(sf);
                            m_IconImagePanel.addOverlayRenderer(r);
                        }
                    }
                    m_IconImagePanel.setImageReady(true);
                }
                m_Animator.setViewerImagePanel(null, null);
                // With several sections, the image's current 0-based Z range is shown on the
                // slider one higher, given to the animator as is, and looped through.
                if (nZ > 1) {
                    m_StartZ = m_5DImage.getCurrentZStartSection();
                    m_ZTrim.setStartTrim(m_StartZ + 1);
                    m_Animator.setStartZ(m_StartZ);
                    m_EndZ = m_5DImage.getCurrentZEndSection();
                    m_ZTrim.setEndTrim(m_EndZ + 1);
                    m_Animator.setEndZ(m_EndZ);
                    m_Animator.setLoopThruZ(true);
                    _calculateDuration();
                } else {
                    // With a single section, the animator gets 1 for both ends and does not loop
                    // through Z, while m_StartZ and m_EndZ keep the 0 set by
                    // _setDefaultTrimValues.
                    m_Animator.setStartZ(1);
                    m_Animator.setEndZ(1);
                    m_Animator.setLoopThruZ(false);
                }

                // Same handling as the Z range, for time points.
                if (nT > 1) {
                    m_StartT = m_5DImage.getCurrentTimeStartPoint();
                    m_TTrim.setStartTrim(m_StartT + 1);
                    m_Animator.setStartT(m_StartT);
                    m_EndT = m_5DImage.getCurrentTimeEndPoint();
                    m_TTrim.setEndTrim(m_EndT + 1);
                    m_Animator.setEndT(m_EndT);
                    m_Animator.setLoopThruT(true);
                    _calculateDuration();
                } else {
                    m_Animator.setStartT(1);
                    m_Animator.setEndT(1);
                    m_Animator.setLoopThruT(false);
                }
                // Restarts playback with the new ranges and the new preview.
                _animatorStart();
            } else {
                // When the canvas has no image, the preview image is released and every range
                // resets to a single frame.
                _closeImageReferences();
                m_ZTrim.setRange(1, 1);
                m_TTrim.setRange(1, 1);
                m_ZTrim.setEnabled(false);
                m_TTrim.setEnabled(false);
                m_StartZ = 0;
                m_EndZ = 0;
                m_StartT = 0;
                m_EndT = 0;
            }
        }
    }

    /**
     * Acts only when the flag changes. Hiding removes the panel, releases its image and nulls it.
     * Showing rebuilds the panel in row 3, the row _addUI gives the preview.
     */
    public void showPreviewIcon(boolean b) {
        if (b != m_ShowPreviewIcon) {
            m_ShowPreviewIcon = b;
            if (!m_ShowPreviewIcon && m_IconImagePanel != null) {
                remove(m_IconImagePanel);
                updateUI();
                _closeImageReferences();
                m_IconImagePanel = null;
            } else if (m_ShowPreviewIcon && m_IconImagePanel == null) {
                _addPreviewPanel(3);
                updateUI();
            }
        }
    }

    /**
     * Starts a new thread only if the animator is not already running; the thread blocks in
     * m_Animator.run.
     */
    private void _animatorStart() {
        if (m_Animator.isRunning() == false) {
            m_AutoPlayThread = new Thread("AnimationParameterPanel._animatorStart") {
                public void run() {
                    m_Animator.run();
                }
            };
            m_AutoPlayThread.start();
        }
    }

    /**
     * Stops playback and also releases the preview image.
     */
    public void stopAnimation() {
        _animatorStop();
        _closeImageReferences();
    }

    private void _animatorStop() {
        // The thread is interrupted only while it is running, and the animator's stop is requested
        // in every case.
        if (m_Animator.isRunning() && m_AutoPlayThread != null) {
            m_AutoPlayThread.interrupt();
        }
        m_Animator.synchronizedStop();
    }

    /**
     * @return the starting Z section
     */
    public int getStartZ() {
        // 0-based; the slider position minus one.
        return m_StartZ;
    }

    /**
     * @return the ending Z section
     */
    public int getEndZ() {
        return m_EndZ;
    }

    /**
     * @return the starting time point 
     */
    public int getStartT() {
        return m_StartT;
    }

    /**
     * @return the ending time point
     */
    public int getEndT() {
        return m_EndT;
    }

    /**
     * @return the file format that the inputted file should be saved as
     */
    public FileFormat getSaveAsFileFormat() {
        return m_SelectedFileFormat;
    }

    /**
     * @return the save suffix of the selected file format
     */
    public String getSaveAsFileTypeSuffix() {
        // Reads the format chosen in Save As, which _addSaveAs selects at construction.
        return m_SelectedFileFormat.getSaveSuffix();
    }

    /**
     * Reads its counts from m_5DImage, so it must be called only after that image is known to be
     * non-null.
     */
    private void _setDefaultTrimValues() {
        int nZ = m_5DImage.getNumZSections();
        int nT = m_5DImage.getNumTimePoints();

        m_StartZ = 0;
        // The end values are set to n - 1, matching the 0-based values written by the trim
        // listeners.
        m_EndZ = nZ - 1;
        m_StartT = 0;
        m_EndT = nT - 1;
        // The sliders get the 1-based values; 10 sections give trims 1 and 10 and stored values 0
        // and 9.
        m_ZTrim.setTrimValues(m_StartZ + 1, m_EndZ + 1);
        m_TTrim.setTrimValues(m_StartT + 1, m_EndT + 1);
    }

    /**
     * Synchronized on this, like the copy taken in notifyParameterChanged.
     */
    public synchronized void addActionListener(ActionListener l) {
        m_Listeners.addElement(l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        m_Listeners.removeElement(l);
    }

    /**
     * Clears the panel's image and drops m_IconImage, but only when the panel exists; without a
     * panel, m_IconImage is left as it is.
     */
    private void _closeImageReferences() {
        if (m_IconImagePanel != null) {
            m_IconImagePanel.set5DImage(null);
            m_IconImage = null;
        }
    }

    /**
     * One event with ID EVENT_FILETYPE_CHANGE and command "FileType" is sent to each listener. The
     * list is copied under the lock and called outside it, so a listener can add or remove
     * listeners without changing the current pass and no lock is held during callbacks.
     */
    protected void notifyParameterChanged() {
        ActionEvent e = new ActionEvent(this, EVENT_FILETYPE_CHANGE, "FileType");
        Vector v = null;
        synchronized (this) {
            v = (Vector) m_Listeners.clone();
        }
        for (int i = 0, n = v.size(); i < n; ++i) {
            ((ActionListener) v.elementAt(i)).actionPerformed(e);
        }
    }
}
