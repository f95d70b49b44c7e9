/*
 * Provides a Swing panel for adjusting the display contrast of image data. It has three parts: a
 * toolbar of auto-contrast and zoom buttons, a drawn strip with the scaling curve, draggable
 * min/max handles and a range bar, and a color map selector. The outer panel owns the model
 * reference m_DsModel, which both inner classes read and the toolbar can overwrite. The drawing
 * component also keeps its own model reference and a cached display min/max. User actions write
 * new display or UI ranges into the model, and model events come back through
 * handleDisplayScalingEvent in the panel and the component, which refresh the cache and repaint.
 * Construction ends with setDisplayScalingModel, which is what makes m_DsModel non-null for
 * painting and the button handlers.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.components.userdefined.DisplayScalingZoomAllButton;
import com.api.applications.boxer.ui.datareview.models.DataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.ImagePixelScalingProcessor;
import com.api.iwl.util.GuiUtil;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.tools.color.ColormapUtility;
import com.api.tools.displayscaling.DisplayScalingControl;
import com.api.tools.displayscaling.DisplayScalingCurveRenderer;
import com.api.tools.displayscaling.DisplayScalingEvent;
import com.api.tools.displayscaling.DisplayScalingListener;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.components.ColormapIcon;
import com.api.ui.components.ImageCanvas;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Listens to two models: the data review model, as a PropertyChangeListener, and the display
 * scaling model. It turns notifications from both into updates of the inner drawing component.
 */
public class ThumbnailDisplayScalingPanel extends JPanel implements DisplayScalingListener, PropertyChangeListener
{
    private static final long serialVersionUID = -7463135905736119598L;

    /**
     * Toolbar whose buttons change either the UI range (the span shown on the horizontal axis) or
     * the display range. Every handler reads the outer m_DsModel and the outer m_DisplayScalingUI,
     * so both must be set before any button is pressed.
     */
    private class _DisplayScalingToolBar extends JToolBar
    {
        private ImageIcon m_AutoContrastIcon;

        private JButton m_AutoContrastButton;

        /**
         * Always true here. It decides both whether the auto-contrast button is created in
         * _buildToolBar and whether _addListeners attaches a listener to it, so the two checks
         * must agree.
         */
        private boolean m_DisplayAutoScaleControl = true;

        private AbstractButton m_ZoomInButton;

        private AbstractButton m_ZoomOutButton;

        private DisplayScalingZoomAllButton m_ZoomAllButton;

        /** The Constructor sets the Model.
         */
        public _DisplayScalingToolBar()
        {
            // The icon must be loaded before _buildToolBar runs, because that method assigns it to
            // the auto-contrast button.
            m_AutoContrastIcon = SimpleImageIcon.loadImageIcon("/images/auto_contrast2.gif");

            // This assigns the outer m_DsModel to itself, and during _init it is still null at
            // this point. The real model is assigned later by the panel's setDisplayScalingModel.
            setDisplayScalingModel(m_DsModel);
            _buildToolBar();
            _addListeners();
        }

        /**
         * Clears the outer panel's m_DsModel, because the toolbar shares that field rather than
         * keeping its own.
         */
        public void release()
        {
            setDisplayScalingModel(null);
        }

        /**
         * @param displayScalingModel
         */
        public void setDisplayScalingModel(DisplayScalingModel displayScalingModel)
        {
            // Writes the enclosing panel's field, so this changes the model used by the whole
            // panel and by the drawing component's painting, not just by the toolbar.
            m_DsModel = displayScalingModel;
        }

        /**
         * @param scalingUI
         */
        public void setDisplayScalingUI(_DisplayScalingUI scalingUI)
        {
            // Also writes the enclosing panel's field, which the zoom and auto-contrast handlers
            // read each time they fire.
            m_DisplayScalingUI = scalingUI;
        }

        /**
         * Creates the buttons only. Listeners for auto contrast, zoom in and zoom out are attached
         * separately in _addListeners, while zoom all gets its listener through its constructor.
         */
        private void _buildToolBar()
        {
            setFloatable(false);
            setRollover(true);
            setBorder(GuiUtil.emptyBorder);
            // add left space
            _addSpace(4);

            if (m_DisplayAutoScaleControl)
            {
                // add the auto contrast button
                m_AutoContrastButton = new JButton();
                m_AutoContrastButton.setIcon(m_AutoContrastIcon);
                m_AutoContrastButton.setToolTipText("Auto Contrast");
                add(m_AutoContrastButton);
                _addSpace(6); // 6 pixels
            }

            m_ZoomInButton = new JButton(SimpleImageIcon.loadImageIcon("/images/zoom_in20.png"));
            m_ZoomInButton.setPreferredSize(new Dimension(22, 22));
            m_ZoomInButton.setToolTipText("Zoom In on the current, active range");
            add(m_ZoomInButton);

            m_ZoomOutButton = new JButton(SimpleImageIcon.loadImageIcon("/images/zoom_out20.png"));
            m_ZoomOutButton.setPreferredSize(new Dimension(22, 22));
            m_ZoomOutButton.setToolTipText("Zoom Out from the current, active range");
            add(m_ZoomOutButton);

            // m_DisplayScalingUI must already exist here, which _init guarantees by creating the
            // drawing component before the toolbar.
            m_ZoomAllButton = new DisplayScalingZoomAllButton(m_DisplayScalingUI, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Zoom all resets the horizontal axis to the full camera range, from 0 to the
                    // camera's maximum digital value; for example 0 to 4095 if the camera reports
                    // 4095. The display range itself is unchanged.
                    float max_digital_value = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
                    _DisplayScalingUI dsUI = m_DisplayScalingUI;
                    m_DsModel.setUIMinMax(0.0f, max_digital_value);
                    // The range bar is stored in pixels, so it must be recomputed after any UI
                    // range change, or it would be drawn at the old positions.
                    dsUI._updateRangeBar();
                    dsUI.repaint();
                }
            });

            add(m_ZoomAllButton);
        }

        /** Add all of the listeners
         */
        private void _addListeners()
        {
            if (m_DisplayAutoScaleControl)
            {
                // Auto contrast first fits the current channel's display and UI range to its data
                // set range. It then widens the UI range by 10 percent of the display span on each
                // side, so the handles do not sit at the ends of the axis.
                m_AutoContrastButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        float max_digital_value = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
                        _DisplayScalingUI dsUI = m_DisplayScalingUI;
                        // _autoScale does nothing when there is no image set; in that case only
                        // the padding below is applied, around the existing display range.
                        _autoScale(m_DrModel.getDRChannelIndex());

                        // Example: a display range of 100 to 1100 gives a pad of 100 and a UI
                        // range of 0 to 1200. The max and min calls clamp the result to 0 and the
                        // camera maximum.
                        float pad = (dsUI.m_DisplayMax - dsUI.m_DisplayMin) * 0.1f;
                        m_DsModel.setUIMinMax(Math.max(0f, dsUI.m_DisplayMin - pad),
                                        Math.min(max_digital_value, dsUI.m_DisplayMax + pad));

                        // Selects the data review model's current channel, so that later display
                        // reads and writes refer to it.
                        m_DsModel.setSelectedChannel(m_DrModel.getDRChannelIndex());
                        
                        // A channel-highlighted color map belongs to one channel, so it is
                        // replaced by the highlighted map for the current channel. Other color
                        // maps are left as they are.
                        if (m_DsModel.getColorMapModel() != null &&
                                m_DsModel.getColorMapModel().getName().startsWith(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP))
                        {
                            m_DsModel.setColorMapModel(ColorMapManager.getSharedInstance().
                                    getColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP, m_DrModel.getDRChannel()));
                        }
                        // Reloads the cached display min/max from the model, recomputes the range
                        // bar and redraws.
                        dsUI.updateFromModel();
                    }
                });
            }

            // Zoom in narrows the UI range around the display range. Each side moves inward by 20
            // percent (1 - SCALE_FACTOR) of its gap to the display range.
            m_ZoomInButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _DisplayScalingUI dsUI = m_DisplayScalingUI;
                    float ui_min = m_DsModel.getUiMin();
                    float ui_max = m_DsModel.getUiMax();

                    float range_min = dsUI.m_DisplayMin - ui_min;
                    float range_max = ui_max - dsUI.m_DisplayMax;
                    // Example: UI range 0 to 1000 with display range 200 to 600 gives gaps of 200
                    // and 400, so the new UI range is 40 to 920. The min and max calls keep the
                    // display range inside the UI range even if it lay outside before.
                    m_DsModel.setUIMinMax(Math.min(dsUI.m_DisplayMin, ui_min + range_min * (1.0f - SCALE_FACTOR)),
                                    Math.max(dsUI.m_DisplayMax, ui_max - range_max * (1.0f - SCALE_FACTOR)));

                    dsUI._updateRangeBar();
                    dsUI.repaint();
                }
            });

            // Zoom out widens the UI range: each side moves outward by 20 percent of a gap, capped
            // at 0 below and at the camera maximum above.
            m_ZoomOutButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    float max_digital_value = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
                    _DisplayScalingUI dsUI = m_DisplayScalingUI;
                    float ui_min = m_DsModel.getUiMin();
                    float ui_max = m_DsModel.getUiMax();

                    // The lower step uses the display min, which is its distance from 0. The upper
                    // step uses the distance from the display max to the camera maximum. Each is
                    // limited to the current UI span.
                    float delta_min = Math.min(dsUI.m_DisplayMin, ui_max - ui_min);
                    float delta_max = Math.min(max_digital_value - dsUI.m_DisplayMax, ui_max - ui_min);
                    // Example: UI range 40 to 920, display range 200 to 600 and camera maximum
                    // 4095. The span is 880, delta_min is 200 and delta_max is 880, so the new UI
                    // range is 0 to 1096.
                    m_DsModel.setUIMinMax(Math.max(0f, ui_min - delta_min * (1.0f - SCALE_FACTOR)),
                                    Math.min(max_digital_value, ui_max + delta_max * (1.0f - SCALE_FACTOR)));

                    dsUI._updateRangeBar();
                    dsUI.repaint();
                }
            });
        }

        // HELPER METHODS

        /** Add space for spacing the components.
         * @param spacing -- the size of the space to add
         */
        private void _addSpace(int spacing)
        {
            // A separator with a fixed size serves as blank spacing of the given width between
            // toolbar buttons.
            addSeparator(new Dimension(spacing, 2));
        }
    }

    /**
     * Draws a vertical greyscale bar, a plot area with the scaling curve, a range bar under the
     * plot marking the display min and max, and a labelled horizontal axis. Mouse drags on the
     * curve's end handles or on the range bar write new display ranges into the model.
     */
    class _DisplayScalingUI extends JComponent implements MouseListener, MouseMotionListener,
                    DisplayScalingControl, DisplayScalingListener
    {
        private static final long serialVersionUID = 4269187102557930425L;

        /**
         * Drag modes. mousePressed sets them and mouseReleased clears them; mouseDragged uses them
         * to decide which value a drag changes.
         */
        public static final int STATUS_NONE = 0;

        public static final int STATUS_MIN_DISPLAY_SET_UP = 1;

        public static final int STATUS_MAX_DISPLAY_SET_UP = 2;

        public static final int STATUS_MIN_MAX_DISPLAY_SET_UP = 3;

        /**
         * Thickness in pixels of the greyscale bar column, the range bar and the bottom strip.
         */
        private static final int DISPLAY_BAR_SIZE = 8;

        /**
         * Blank border in pixels on each side of the drawing; the layout fields below are derived
         * from it.
         */
        private static final int MARGIN = 30;

        private static final int MAJOR_TICK_MARK_SIZE = 8;

        private static final int TICK_MARK_THICKNESS = 2;

        // OPTIONS FIELDS

        private final Color m_RangeAreaColor;

        private final Color m_FrameColor;

        private final Color m_ScaleColor;

        private final Stroke m_LineStroke;

        private final Font m_LabelFont;

        private final int m_CircleSize = 8;

        /**
         * Side length of the square hit area that mousePressed places around each curve handle.
         */
        private final int m_PointRangeSize = 10;

        // VARIABLES FIELDS

        private int m_MousePressX;

        private int m_MousePressY;

        /**
         * Left edge of the plot area. _rangeXToCanvasX and _canvasXToRangeX map values to and from
         * pixels relative to it.
         */
        private final int m_CenterAreaStartX;

        private final int m_CenterAreaHeight;

        private final int m_CenterAreaWidth;

        private final int m_ComponentWidth;

        private final int m_ComponentHeight;

        /** This is upper left corner of the rubber band rectangle, which represents the current min/max image intensity range */
        private float m_RangeBarStartX;

        private float m_RangeBarStartY;

        /** Range rectangle width */
        private float m_RangeBarWidth;

        /** Range rectangle height */
        private final int m_RangeBarHeight;

        /**
         * Display min and max captured when a range-bar drag starts. Drag offsets are added to
         * these rather than to the current values, so the shift does not build up across drag
         * events.
         */
        private float m_InitDisplayMin;

        private float m_InitDisplayMax;

        /**
         * Cached copy of the selected channel's display min, refreshed by updateFromModel and
         * handleDisplayScalingEvent. The range bar and the max label are drawn from this cache.
         */
        private float m_DisplayMin;

        private float m_DisplayMax;

        private int m_MouseStatus = STATUS_NONE;

        private DisplayScalingModel m_DisplayScalingModel;

        private final DisplayScalingCurveRenderer m_DisplayScalingCurveRenderer;

        /**
         * Passed to the curve renderer on each paint. mousePressed reads entries 0 and 2 as the
         * positions of the min and max handles.
         */
        private final Point[] m_Control = new Point[3]; // left, center, right

        private final ColormapIcon m_DefaultGreyscaleIcon;;

        /**
         * Receives the channel's display min, max and gamma in paintComponent just before each
         * curve render.
         */
        private ImagePixelScalingProcessor m_PixelProcessor;

        /**
         * @param model
         */
        public _DisplayScalingUI(DisplayScalingModel model, int wd, int ht)
        {
            m_ComponentWidth = wd;
            m_ComponentHeight = ht;
            Dimension preferredSize = new Dimension(m_ComponentWidth, m_ComponentHeight);

            setDisplayScalingModel(model);

            m_LineStroke = new BasicStroke(2.0f);
            m_Control[0] = new Point();
            m_Control[1] = new Point();
            m_Control[2] = new Point();

            // build the Display Scaling Curve elements
            ImageCanvas imageCanvas = null;
            // The renderer can be built without a canvas when no model is given; updateFromModel
            // sets the canvas again.
            if (m_DisplayScalingModel != null)
            {
                imageCanvas = m_DisplayScalingModel.getImageCanvas();
            }
            m_DisplayScalingCurveRenderer = new DisplayScalingCurveRenderer(imageCanvas);
            m_DisplayScalingCurveRenderer.setLineColor(new Color(128, 0, 0));
            m_DisplayScalingCurveRenderer.setLineStroke(m_LineStroke);
            m_DisplayScalingCurveRenderer.setIsDrawingCenterControlPoint(false);
            m_DisplayScalingCurveRenderer.setControlPointSize(m_CircleSize);
            m_DisplayScalingCurveRenderer.setIsControlPointRectangle(false);
            m_DisplayScalingCurveRenderer.setControlPointColor(IUIResources
                            .getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));
            m_DisplayScalingCurveRenderer.setIsControlPointFilled(true);

            // Pixel data are treated as unsigned 16-bit values when the renderer scales them.
            m_PixelProcessor = new ImagePixelScalingProcessor();
            m_PixelProcessor.setDataType(DataProcessor.DATATYPE_USHORT);
            m_DisplayScalingCurveRenderer.setPixelScaler(m_PixelProcessor);

            m_RangeAreaColor = new Color(128, 0, 0);

            m_FrameColor = Color.GRAY;

            m_ScaleColor = Color.BLACK;

            m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M3);

            // With the 450 by 100 size used in _init, the plot area starts at x 38 and is 450 - 60
            // - 8 = 382 wide and 100 - 60 - 8 = 32 high. It therefore ends at x 420 and y 62, the
            // same bounds paintComponent uses.
            m_CenterAreaStartX = MARGIN + 8;
            m_CenterAreaWidth = m_ComponentWidth - 2 * MARGIN - DISPLAY_BAR_SIZE;
            m_RangeBarHeight = DISPLAY_BAR_SIZE;
            m_CenterAreaHeight = m_ComponentHeight - 2 * MARGIN - DISPLAY_BAR_SIZE;

            // black-to-white lookup table for the greyscale bar
            int[] lut = ColormapUtility.createColorMap(new int[] { 0, 255 }, new Color[] { Color.black, Color.white },
                            ColormapUtility.RAMP_TYPE_LINEAR);

            // The lookup table ramps linearly from black at index 0 to white at index 255; the
            // icon paints it as the vertical greyscale bar.
            m_DefaultGreyscaleIcon = new ColormapIcon(lut);

            setPreferredSize(preferredSize);

            // The component handles its own mouse events to drive the handle and range-bar drags.
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        /**
         * @param displayScalingModel
         */
        public void setDisplayScalingModel(DisplayScalingModel displayScalingModel)
        {
            // Detaches from the previous model before attaching the new one, so events from the
            // old model no longer reach this component. Passing null only detaches.
            if (m_DisplayScalingModel != null)
            {
                m_DisplayScalingModel.removeDisplayScalingListener(this);
                m_DisplayScalingModel = null;
            }

            if (m_DisplayScalingModel != null)
            {
                m_DisplayScalingCurveRenderer.setImageCanvas(m_DisplayScalingModel.getImageCanvas());
            }

            m_DisplayScalingModel = displayScalingModel;

            if (m_DisplayScalingModel != null)
            {
                m_DisplayScalingModel.addDisplayScalingListener(this);
            }
        }

        /** Update this object from the model.
         */
        public void updateFromModel()
        {
            // Requires a non-null model. It reads the selected channel's display min and max into
            // the cache and recomputes the range bar before repainting, so the bar and labels
            // match the model.
            m_DisplayScalingCurveRenderer.setImageCanvas(m_DisplayScalingModel.getImageCanvas());

            // update these values on plot change
            m_DisplayMin = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
            m_DisplayMax = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());

            // update UI
            _updateRangeBar();
            repaint();
        }

        /**
         * Paint order: the axis and greyscale bar first, then the range bar, the bottom frame and
         * the plot background. The curve comes last, so it lies on top of the background.
         */
        @Override
        protected void paintComponent(final Graphics g)
        {
            Graphics2D g2D = (Graphics2D) g;
            GuiUtil.antiAlias(g2D);

            // For the 450 by 100 size: x 30 to 38 is the greyscale column, x 38 to 420 the plot
            // width, y 30 to 62 the plot height, and y 62 to 70 the bottom strip holding the range
            // bar.
            int x_offset_0 = MARGIN;
            int y_offset_0 = MARGIN;
            int y_offset_1 = m_ComponentHeight - MARGIN - DISPLAY_BAR_SIZE;
            int x_offset_1 = MARGIN + DISPLAY_BAR_SIZE;
            int x_offset_2 = m_ComponentWidth - MARGIN;

            // draw Right area: scale and color bar
            g2D.setStroke(m_LineStroke);
            g2D.setFont(m_LabelFont);
            g2D.setColor(m_ScaleColor); // scale color

            // render the horizontal scale ticks and labels
            float ui_min = m_DsModel.getUiMin();
            float ui_max = m_DsModel.getUiMax();
            // The axis spans the plot width, with one step per whole unit of the UI range. For
            // example, a UI range of 0 to 4095 gives 4095 steps.
            _renderHorizontalScale(g2D, x_offset_2 - x_offset_1, (int) (ui_max - ui_min));

            g2D.setColor(m_FrameColor);
            // Frame of the greyscale column, running from the top of the plot down to the top of
            // the bottom strip.
            g2D.drawRect(x_offset_0, y_offset_0, DISPLAY_BAR_SIZE, y_offset_1 - y_offset_0);

            // render the greyscale icon
            if (true)
            {
                m_DefaultGreyscaleIcon.setIconSize(DISPLAY_BAR_SIZE, y_offset_1 - y_offset_0, false);
                m_DefaultGreyscaleIcon.paintIcon(this, g2D, x_offset_0, y_offset_0);
            }

            // Paint in the rectangle that shows the min/max range
            g2D.setColor(m_RangeAreaColor);
            // The range bar is filled at the pixel positions cached by _updateRangeBar, starting
            // at the bottom edge of the plot area.
            g2D.fill3DRect((int) m_RangeBarStartX, (int) m_RangeBarStartY, (int) m_RangeBarWidth, m_RangeBarHeight,
                            true);

            // draw Bottom area: graph
            g2D.setColor(m_FrameColor);
            g2D.drawRect(x_offset_1, y_offset_1, x_offset_2 - x_offset_1, DISPLAY_BAR_SIZE);

            // The plot background comes from the look-and-feel property when that is set;
            // otherwise a fixed color is used.
            Color bgColor = UIManager.getColor(IUIResources.UIPROPERTY_PLATE_GRAPHICS_COLOR);
            if (null == bgColor)
            {
                bgColor = new Color(163, 98, 10);
            }
            g2D.setColor(bgColor);
            g2D.fillRect(m_CenterAreaStartX, y_offset_0, m_CenterAreaWidth, m_CenterAreaHeight);

            // The curve is drawn only when the data review model has a current channel (index 0 or
            // more) and the scaling model has a selected channel (not -1).
            int channel = m_DrModel.getDRChannelIndex();
            if (channel >= 0 && m_DisplayScalingModel.getSelectedChannel() != -1)
            {
                // Keeps the scaling model's selected channel in step with the data review model
                // before that channel's scaling is read.
                m_DisplayScalingModel.setSelectedChannel(channel);

                // The current display min, max and gamma are pushed into the pixel processor right
                // before rendering, so the curve reflects them.
                m_PixelProcessor.setScalingMinMaxGamma(channel, m_DisplayScalingModel.getDisplayMin(channel),
                                m_DisplayScalingModel.getDisplayMax(channel), m_DisplayScalingModel
                                                .getDisplayGamma(channel));
                // Draws the curve inside the plot area, with the horizontal axis spanning the UI
                // range.
                m_DisplayScalingCurveRenderer.render(g2D, channel, m_CenterAreaStartX, y_offset_0, m_CenterAreaWidth,
                                m_CenterAreaHeight, m_DsModel.getUiMin(), m_DsModel.getUiMax(), 4, m_Control);
            }
        }

        /**
         * Keeps the cached display range in step with the model. Only events that actually changed
         * something trigger a repaint.
         */
        public void handleDisplayScalingEvent(DisplayScalingEvent event)
        {
            boolean doRepaint = false;
            DisplayScalingEvent.DisplayScalingEventType eventType = event.getEventType();
            // The camera's maximum digital value, used as the new UI max when the display max
            // grows beyond the current UI max.
            int max_digital_value = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();

            switch (eventType)
            {
            case EVENT_MODEL_CHANGED:
            {
                // fall into the case below
            }
            case EVENT_SCALING_MIN_MAX_GAMMA_AND_ALGORITHM_CHANGE:
            case EVENT_SCALING_ALGORITHM_CHANGE:
            case EVENT_SCALING_MIN_MAX_GAMMA_CHANGE:
            {
                // Example: with a UI range of 0 to 1000, a new display max of 1500 widens the UI
                // range to run from the UI min up to the camera maximum. A display max within the
                // range leaves the UI range alone.
                float selected_channel_max = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel
                                .getSelectedChannel());
                float ui_min = m_DsModel.getUiMin();

                // don't continue to increase the dsUI maximum over time,
                // only extend it if the previous max was exceeded.
                if (selected_channel_max > m_DsModel.getUiMax())
                {
                    m_DsModel.setUIMinMax(ui_min, max_digital_value);
                }

                // don't do anything if the min/max didn't change (e.g.,
                // gamma)
                if (m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel()) != m_DisplayMin
                                || m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel()) != m_DisplayMax)
                {
                    m_DisplayMin = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
                    m_DisplayMax = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());

                    _updateRangeBar();
                    doRepaint = true;
                }
                break;
            }
            // A new channel always reloads the cache, because the cached values belong to the
            // previous channel.
            case EVENT_NEW_SELECTED_CHANNEL:
            {
                m_DisplayMin = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
                m_DisplayMax = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());

                _updateRangeBar();
                doRepaint = true;
                break;
            }
            // Only the pixel positions of the range bar are refreshed; the cached display values
            // are kept.
            case EVENT_IMAGE_Z_OR_T_CHANGED:
            {
                /* Update range bar extents */
                _updateRangeBar();
                doRepaint = true;
                break;
            }
            default:
            {
                break;
            }
            }

            if (doRepaint)
            {
                repaint();
            }
        }

        /**
         * Draws ticks and value labels below the bottom strip, and the display max label above the
         * plot. numPixelsDataRange is the integer span of the UI range, and a tick falls every div
         * units of it.
         */
        private void _renderHorizontalScale(final Graphics2D g2D, final int width, final int numPixelsDataRange)
        {
            final FontRenderContext fonttRenderContext = g2D.getFontRenderContext();
            TextLayout textLayout = null;
            double label_width;
            double label_height = 0.0;
            int centeredStartX = 0;
            int borderOutlineWidth = TICK_MARK_THICKNESS;
            // Ticks start at x 38, the left edge of the plot area, matching _rangeXToCanvasX.
            int positionOffset = MARGIN + DISPLAY_BAR_SIZE;
            // Ticks begin one pixel below the bottom strip, for example at y 71 for a height of
            // 100.
            int tickStartY = m_ComponentHeight - MARGIN + 1;

            // div is a power of two near one eighth of the span, giving about eight ticks.
            // Example: a span of 4095 gives log2 of about 12, minus 3 is 9, so div is 512 and
            // ticks fall at 0, 512, ..., 3584. Spans below 64 are treated as 64, which gives div
            // 8.
            int power_2_label_cnt = (int) Math.round(Math.log(Math.max(64, numPixelsDataRange)) / Math.log(2.0)) - 3;
            int div = (int) Math.round(Math.pow(2, power_2_label_cnt));
            float ui_max = m_DsModel.getUiMax();
            float ui_min = m_DsModel.getUiMin();
            // Value per axis unit. Because the span was cut to an int, this is close to 1; it is
            // exactly 1 for a span of 4095.
            double data_range_value_per_pixel = (ui_max - ui_min) / numPixelsDataRange;
            float horizontal_scale_pixels_per_value = width / (float) numPixelsDataRange;

            for (int ii = 0; ii < numPixelsDataRange; ii += div)
            {
                // Converts a tick from axis units to pixels. Example: tick 512 on a 4095 span and
                // a 382-pixel width lands at 38 + 512 * 382 / 4095, which is x 85.
                int startX = (int) (positionOffset + ii * horizontal_scale_pixels_per_value);
                g2D.fillRect(startX, tickStartY, borderOutlineWidth, MAJOR_TICK_MARK_SIZE);
                // The label is the tick offset plus the UI min, scaled by the value per unit. With
                // a UI range of 100 to 1100, tick 512 is labelled 612.
                String labelText = String.valueOf((int) ((ii + ui_min) * data_range_value_per_pixel));

                // draw bold count number
                textLayout = new TextLayout(labelText, m_LabelFont, fonttRenderContext);
                label_width = textLayout.getBounds().getWidth();
                label_height = textLayout.getBounds().getHeight();
                // Centres the label horizontally on its tick.
                centeredStartX = (int) (startX - (label_width - 1) / 2.0);

                g2D.drawString(labelText, centeredStartX, (int) (tickStartY + (MAJOR_TICK_MARK_SIZE + 1
                                + label_height)));
            }

            // draw the max value
            String labelText = String.format("%.0f", m_DisplayMax);
            textLayout = new TextLayout(labelText, m_LabelFont, fonttRenderContext);
            // The display max label is centred on the max value's x position and drawn above the
            // plot area.
            centeredStartX = (int) (_rangeXToCanvasX(m_DisplayMax) - textLayout.getBounds().getWidth() / 2.0);
            label_height = textLayout.getBounds().getHeight();
            g2D.drawString(labelText, centeredStartX, (int) (MARGIN - label_height));
        }

        /** Convert the range x-value to the canvas x-value.
         * @param rangeX -- the range x-value to convert
         * @return the equivalent canvas x-value
         */
        private int _rangeXToCanvasX(float rangeX)
        {
            // Maps a value on the UI range linearly onto the plot width and rounds to a pixel.
            // Example: UI range 0 to 4095 and value 2048 give round(382 * 2048 / 4095) = 191, plus
            // 38 gives x 229. Values outside the UI range map outside the plot area.
            int canvasX = 0;
            float ui_max = m_DsModel.getUiMax();
            float ui_min = m_DsModel.getUiMin();
            canvasX = Math.round((m_CenterAreaWidth * (rangeX - ui_min)) / (ui_max - ui_min)) + m_CenterAreaStartX;
            return canvasX;
        }

        /** Convert the canvas x-value to the range x-value.
         * @param canvasX -- the canvas x-value to convert
         * @return the equivalent range x-value
         */
        private int _canvasXToRangeX(float canvasX)
        {
            // Inverse of _rangeXToCanvasX, rounded to a whole value. Example: x 229 on UI range 0
            // to 4095 gives round(191 * 4095 / 382) = round(2047.5) = 2048, so the round trip
            // returns the original value.
            int rangeX = 0;
            float ui_max = m_DsModel.getUiMax();
            float ui_min = m_DsModel.getUiMin();
            rangeX = Math.round(((canvasX - m_CenterAreaStartX) * (ui_max - ui_min)) / m_CenterAreaWidth + ui_min);
            return rangeX;
        }

        /**
         * Chooses the drag mode from where the press lands, and keeps the press position for
         * range-bar drags.
         */
        public void mousePressed(MouseEvent e)
        {
            m_MousePressX = e.getX();
            m_MousePressY = e.getY();

            // Each handle's hit area is a 10 by 10 square centred on its control point.
            Rectangle2D.Float minControlRect = new Rectangle2D.Float(m_Control[0].x - m_PointRangeSize / 2,
                            m_Control[0].y - m_PointRangeSize / 2, m_PointRangeSize, m_PointRangeSize);
            Rectangle2D.Float maxControlRect = new Rectangle2D.Float(m_Control[2].x - m_PointRangeSize / 2,
                            m_Control[2].y - m_PointRangeSize / 2, m_PointRangeSize, m_PointRangeSize);
            Rectangle2D.Float rangeRect = new Rectangle2D.Float(m_RangeBarStartX, m_RangeBarStartY, m_RangeBarWidth,
                            m_RangeBarHeight);

            // The max handle is tested first, so when the two handles overlap, as with equal min
            // and max, the press drags the max handle.
            if (maxControlRect.contains(m_MousePressX, m_MousePressY))
            {
                m_MouseStatus = STATUS_MAX_DISPLAY_SET_UP;
            }
            else if (minControlRect.contains(m_MousePressX, m_MousePressY))
            {
                m_MouseStatus = STATUS_MIN_DISPLAY_SET_UP;
            }
            else if (rangeRect.contains(m_MousePressX, m_MousePressY))
            {
                m_MouseStatus = STATUS_MIN_MAX_DISPLAY_SET_UP;
                // A range-bar drag is measured from these saved values; see mouseDragged.
                m_InitDisplayMin = m_DisplayMin;
                m_InitDisplayMax = m_DisplayMax;
            }
            else
            {
                m_MouseStatus = STATUS_NONE;
            }
        }

        /**
         * Converts the cached display min and max to pixels. The bar runs from the min's x to the
         * max's x and sits at the bottom edge of the plot area, y 62 for the 450 by 100 size.
         */
        void _updateRangeBar()
        {
            Point maxPoint = new Point(_rangeXToCanvasX(m_DisplayMax), MARGIN);
            Point minPoint = new Point(_rangeXToCanvasX(m_DisplayMin), MARGIN + m_CenterAreaHeight);
            m_RangeBarStartX = minPoint.x;
            m_RangeBarStartY = minPoint.y;
            m_RangeBarWidth = maxPoint.x - minPoint.x;
        }

        /**
         * Drags write to the model, not to the cache. The cache and range bar catch up through
         * handleDisplayScalingEvent or updateFromModel.
         */
        public void mouseDragged(MouseEvent e)
        {
            float ui_max = m_DsModel.getUiMax();
            float ui_min = m_DsModel.getUiMin();

            if (m_MouseStatus == STATUS_MAX_DISPLAY_SET_UP)
            {
                // A position that maps outside the UI range, or below the display min, is ignored
                // rather than clamped. The handle therefore stays at its last accepted value.
                int input = _canvasXToRangeX(e.getX());
                // don't allow the selected maximum to go above the current UI maximum
                if (input >= ui_min && input <= ui_max && input >= m_DisplayMin)
                {
                    m_DisplayScalingModel.setDisplayMax(m_DisplayScalingModel.getSelectedChannel(), input);
                    // Turning auto scaling off keeps a WV_INDEX_PROPERTY change in propertyChange
                    // from re-running auto scaling over the manual range.
                    m_DisplayScalingModel.setAutoScaling(false);
                }
            }
            else if (m_MouseStatus == STATUS_MIN_DISPLAY_SET_UP)
            {
                // Same rule as for the max handle: the new min is accepted only inside the UI
                // range and not above the cached display max.
                int input = _canvasXToRangeX(e.getX());
                // don't allow the selected minimum to fall below the ui min
                if (input >= ui_min && input <= m_DisplayMax && input <= ui_max)
                {
                    m_DisplayScalingModel.setDisplayMin(m_DisplayScalingModel.getSelectedChannel(), input);
                    m_DisplayScalingModel.setAutoScaling(false);
                }
            }
            else if (m_MouseStatus == STATUS_MIN_MAX_DISPLAY_SET_UP)
            {
                // Converts the pixel offset from the press into value units. Example: a UI span of
                // 4095 over 382 pixels turns a 10-pixel drag into round(4095 * 10 / 382) = 107.
                int dscanvasX = Math.round((ui_max - ui_min) * (e.getX() - m_MousePressX) / m_CenterAreaWidth);
                float disp_min = m_InitDisplayMin + dscanvasX;
                float disp_max = m_InitDisplayMax + dscanvasX;
                // Both ends move by the same amount and are accepted only if both stay inside the
                // UI range, so the bar stops at an edge instead of shrinking.
                if (disp_min >= ui_min && disp_min <= ui_max && disp_max >= ui_min && disp_max <= ui_max)
                {
                    m_DisplayScalingModel.setDisplayMinMax(m_DisplayScalingModel.getSelectedChannel(), disp_min,
                                    disp_max);
                    m_DisplayScalingModel.setAutoScaling(false);
                }
            }
        }

        /**
         * Ends the drag; further drags change nothing until a new press hits a handle or the bar.
         */
        public void mouseReleased(MouseEvent e)
        {
            m_MouseStatus = STATUS_NONE;
        }

        public void mouseClicked(MouseEvent e)
        {/* unimplemented */
        }

        public void mouseMoved(MouseEvent e)
        {/* unimplemented */
        }

        public void mouseEntered(MouseEvent e)
        {/* unimplemented */
        }

        public void mouseExited(MouseEvent e)
        {/* unimplemented */
        }

        public float getDisplayMin()
        {
            return m_DisplayMin;
        }

        public float getDisplayMax()
        {
            return m_DisplayMax;
        }

        /**
         * Writes the cache and the model together, so the bar is redrawn at once without waiting
         * for a model event.
         */
        public void setDisplayRange(float dsMin, float dsMax)
        {
            m_DisplayMin = dsMin;
            m_DisplayMax = dsMax;

            m_DisplayScalingModel.setDisplayMinMax(m_DisplayScalingModel.getSelectedChannel(), dsMin, dsMax);
            _updateRangeBar();
            repaint();
        }

        /**
         * The intensity range is the UI range of the outer panel's model, read through m_DsModel
         * rather than this component's own model reference.
         */
        public float getMinIntensityValue()
        {
            return m_DsModel.getUiMin();
        }

        public float getMaxIntensityValue()
        {
            return m_DsModel.getUiMax();
        }

        public void setIntensityRange(float min, float max)
        {
            m_DsModel.setUIMinMax(min, max);
            _updateRangeBar();
            repaint();
        }
    }

    /** Reference to the actual UI that displays/draws the selectable display scaling curve. It is encapsulated
     * in this object so that is is not exposed to clients. */
    _DisplayScalingUI m_DisplayScalingUI;

    /** Reference to the toolbar that displays the display scaling control buttons. */
    private _DisplayScalingToolBar m_DisplayScalingToolBar;

    /** A reference to the DisplayScalingModel. */
    private DisplayScalingModel m_DsModel;

    // a reference to our DataReviewOverviewModel
    private IDataReviewOverviewModel m_DrModel;

    private BoxerApplicationConfigInfo m_AppInfo;

    // reference to the list of color maps
    private JComboBox<String> m_ColorMapComboBox;

    // label for our color map combo box
    private JLabel m_ColorMapLabel;

    /**
     * Each zoom step moves the UI range by 1 - SCALE_FACTOR, that is 20 percent, of the relevant
     * gap.
     */
    private static final float SCALE_FACTOR = 0.8f;

    /** Create an instance of ThumbnailDisplayScalingPanel, a Panel that allows
     * the user to adjust the min and max values in an associated image.
     * @param drModel -- the data review model
     * @param displayScalingModel -- this object's model
     */
    public ThumbnailDisplayScalingPanel(IDataReviewOverviewModel drModel, DisplayScalingModel displayScalingModel)
    {
        m_DrModel = drModel;
        // This registration is undone in release; propertyChange reads m_DsModel, which _init sets
        // only at its end.
        m_DrModel.addPropertyChangeListener(this);

        m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
        _init(displayScalingModel);
    }

    /** Initialize this class by building the GUI. This method should be called by all of the constructors. */
    private void _init(DisplayScalingModel displayScalingModel)
    {
        setLayout(new BorderLayout());

        // Upper bound of the initial UI range, which runs from 0 to the camera's maximum digital
        // value.
        double[] minMaxValue = { 0, ICScanner.getSharedInstance().getCamera().getMaxDigitalValue() };

        // get the background color
        Color bkcolor = getBackground();
        setBackground(bkcolor);

        // build the scaling UI
        m_DisplayScalingUI = new _DisplayScalingUI(displayScalingModel, 450, 100);

        // build the scaling toolbar
        m_DisplayScalingToolBar = new _DisplayScalingToolBar();

        // add the toolbar and header text to the header panel
        JPanel tempPanel = new JPanel();
        tempPanel.setBackground(bkcolor);
        tempPanel.setLayout(new BorderLayout());
        tempPanel.add(m_DisplayScalingToolBar, BorderLayout.WEST);

        JLabel helpText = new JLabel("<HTML>&nbsp;&nbsp;&nbsp;Slide the blue control points to adjust contrast");
        tempPanel.add(helpText, BorderLayout.CENTER);

        add(tempPanel, BorderLayout.NORTH);

        // add the scaling UI
        JPanel panel = new JPanel();
        panel.setBackground(bkcolor);
        panel.setLayout(new BorderLayout());
        panel.setBorder(GuiUtil.loweredbevelBorder);

        float dacMin = 0.0f;
        float dacMax = (float)minMaxValue[1];
        // The initial UI range is set on the passed model directly, because m_DsModel is still
        // null at this point.
        displayScalingModel.setUIMinMax(dacMin, dacMax);
        panel.add(m_DisplayScalingUI, BorderLayout.CENTER);
        add(panel, BorderLayout.CENTER);

        // give the toolbar a reference to the ui
        m_DisplayScalingToolBar.setDisplayScalingUI(m_DisplayScalingUI);

        // add our combo box for choosing color maps
        JPanel comboPanel = new JPanel();
        comboPanel.setBorder(new EmptyBorder(5,5,5,5));
        comboPanel.setLayout(new BorderLayout());
        m_ColorMapLabel = new JLabel("Color Map:");
        comboPanel.add(m_ColorMapLabel, BorderLayout.WEST);
        m_ColorMapComboBox = new JComboBox<String>();
        
        // add all the color maps to our combo box
        for (ColorMapModel colorMap : ColorMapManager.getSharedInstance().getColorMaps())
        {            
            // don't add the color maps that have [] in the name
            if (colorMap.getName().contains("["))
            {
                // Color maps whose internal name contains an opening bracket are left out of the
                // selector.
                continue;
            }
            
            // Items are display names, and the listener below passes the chosen display name to
            // getColorMap.
            m_ColorMapComboBox.addItem(colorMap.getDisplayName());
        }
        
        // select the default color map as the initial color map
        m_ColorMapComboBox.setSelectedItem(ColorMapManager.getDefaultColorMap().getDisplayName());
        // The listener is added only after the default is selected, so the initial selection does
        // not push a color map into the model.
        comboPanel.add(m_ColorMapComboBox, BorderLayout.CENTER);
        
        // add action listener for the combo box
        m_ColorMapComboBox.addActionListener(new ActionListener()
        {
            // Applies the chosen color map to m_DsModel for the data review model's current
            // channel.
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // get the color map name the user selected
                String colorMapName = (String)m_ColorMapComboBox.getSelectedItem();

                // get the color map model from the name
                ColorMapModel model = ColorMapManager.getSharedInstance().getColorMap(colorMapName, m_DrModel.getDRChannel());

                // set the color map model  
                m_DsModel.setColorMapModel(model);
            }
        });
        
        add(comboPanel, BorderLayout.SOUTH);

        // now finish initializing the state
        setDisplayScalingModel(displayScalingModel);
        // The range bar is computed only now, once the model and its UI range are in place.
        m_DisplayScalingUI._updateRangeBar();
    }

    /** All client must call this method to clean up all references.
     */
    public void release()
    {
        // After release, m_DsModel is null and neither model notifies this panel or its
        // scaling UI any more.
        m_DrModel.removePropertyChangeListener(this);
        if (m_DsModel != null)
        {
            m_DsModel.removeDisplayScalingListener(this);
        }
        m_DisplayScalingUI.setDisplayScalingModel(null);
        // The toolbar's release also clears m_DsModel, because the toolbar shares that field.
        m_DisplayScalingToolBar.release();
        m_DisplayScalingToolBar = null;
        m_DsModel = null;
    }

    /** Set the DisplayScalingModel for this object.
     * @param model -- the DisplayScalingModel
     */
    public void setDisplayScalingModel(DisplayScalingModel model)
    {
        // remove the listener from the old model
        if (m_DsModel != null)
        {
            // The old model stops notifying this panel before the new model is attached.
            m_DsModel.removeDisplayScalingListener(this);
            m_DsModel = null;
        }

        // set the new model
        m_DsModel = model;

        // update the toolbar and ui
        m_DisplayScalingToolBar.setDisplayScalingModel(m_DsModel);
        // Switches the toolbar and the drawing component to the same model; the toolbar call
        // writes m_DsModel again with the same value.
        m_DisplayScalingUI.setDisplayScalingModel(m_DsModel);

        // add this as a listener
        if (m_DsModel != null)
        {
            m_DsModel.addDisplayScalingListener(this);
        }

        // enable the combo box only if we're showing the thumbnails
        boolean enabled = m_DrModel.getMapType().equals("Thumbnails");
        // getMapType is dereferenced by equals, so it must return a non-null value; the match is
        // case-sensitive.
        m_ColorMapComboBox.setEnabled(enabled);
        m_ColorMapLabel.setEnabled(enabled);
        
        // Requires a non-null model, because updateAllFromModel reads it without a null check.
        updateAllFromModel();
    }

    /**
     * Handles three data review properties. A new image stack or a data reset re-fits the UI range
     * and auto-scales every channel. A WV_INDEX change re-selects the channel and auto-scales only
     * while auto scaling is on. Every property ends in a UI refresh.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        int selectedChannel = 0;
        
        // first update the model for the channel
        if (evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY) ||
            evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY))
        {            
            // initialize the default min/max scaling to the maximum value
            MutablePair<Double, Double> minMax = new MutablePair<Double, Double>(0.0,
                            Double.valueOf(ICScanner.getSharedInstance().getCamera().getMaxDigitalValue()));

            // if we have an image
            if (m_DrModel.getDRImageStack() != null)
            {
                // get the min/max for the current channel
                minMax = ((DataReviewOverviewModel) m_DrModel).getDataSetRange(m_DrModel.getDRChannelIndex());
            }
    
            // Without an image stack, the UI range becomes 0 to the camera maximum. With one, it
            // becomes the current channel's data set range, which requires the data review model
            // to be a DataReviewOverviewModel.
            m_DsModel.setUIMinMax(minMax.left.floatValue(), minMax.right.floatValue());
            
            // automatically scale each channel
            for (int channelIndex = 0; channelIndex < m_DrModel.getDRNumberOfChannels(); channelIndex++)
            {
                // Each call sets that channel's display and UI range to its data range and turns
                // auto scaling on.
                _autoScale(channelIndex);
            }

            selectedChannel = m_DrModel.getDRChannelIndex();
            if (selectedChannel >= 0)
            {
                m_DsModel.setSelectedChannel(selectedChannel);
                
                // Swaps a channel-highlighted color map for the new channel's highlighted map,
                // passing true as the extra argument.
                if (m_DsModel.getColorMapModel().getName().startsWith(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP))
                {
                    m_DsModel.setColorMapModel(ColorMapManager.getSharedInstance().
                    		getColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP, m_DrModel.getDRChannel()), true);
                }
            }
            
        }
        else if (evt.getPropertyName().equals(IDataReviewViewerModel.WV_INDEX_PROPERTY))
        {
            selectedChannel = m_DrModel.getDRChannelIndex();
            if (selectedChannel >= 0)
            {
                m_DsModel.setSelectedChannel(selectedChannel);
                
                if (m_DsModel.getColorMapModel().getName().startsWith(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP))
                {
                    m_DsModel.setColorMapModel(ColorMapManager.getSharedInstance().
                    		getColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP, m_DrModel.getDRChannel()), true);
                }

                // Once a manual drag has turned auto scaling off, the user's ranges are kept when
                // the channel changes.
                if (m_DsModel.isAutoScaling())
                {
                    // automatically scale each channel based on the values for each channel
                    // only if auto-scaling is enabled
                    for (int channelIndex = 0; channelIndex < m_DrModel.getDRNumberOfChannels(); channelIndex++)
                    {
                        _autoScale(channelIndex);
                    }
                }
            }
        }

        // now update the UI
        updateAllFromModel();
    }

    /**
     * Reacts to the same model as the drawing component. Scaling changes need only a repaint,
     * while channel, UI range and model changes need the cache and range bar reloaded. Other event
     * types are ignored.
     */
    public void handleDisplayScalingEvent(DisplayScalingEvent event)
    {
        if (m_DsModel == null)
        {
            return;
        }

        DisplayScalingEvent.DisplayScalingEventType eventType = event.getEventType();
        ImageCanvas imageCanvas = m_DsModel.getImageCanvas();

        switch (eventType)
        {
            case EVENT_SCALING_MIN_MAX_GAMMA_AND_ALGORITHM_CHANGE:
            case EVENT_SCALING_MIN_MAX_GAMMA_CHANGE:
            case EVENT_SCALING_ALGORITHM_CHANGE:
            {
                // Repaints only when the model has an image canvas.
                if (imageCanvas != null)
                {
                    m_DisplayScalingUI.repaint();
                }
                break;
            }
            case EVENT_NEW_SELECTED_CHANNEL:
            case EVENT_UI_MIN_MAX_CHANGE:
            case EVENT_MODEL_CHANGED:
            {
                // A UI range change moves every pixel position, so the range bar has to be
                // recomputed, not just repainted.
                updateAllFromModel();
                m_DisplayScalingUI.repaint();
                break;
            }
        }
    }

    /** Get this object's model.
     * @return this object's model
     */

    public DisplayScalingModel getDisplayScalingModel()
    {
        return m_DsModel;
    }

    /** Update this object from the model.
     */

    public void updateAllFromModel()
    {
        // update scaling UI from model
        m_DisplayScalingUI.updateFromModel();
        m_DisplayScalingUI.repaint();
    }

    public void reinit()
    {
        // Delegates entirely to the model's reinit. The cached display range follows only when a
        // model event or updateFromModel comes next.
        m_DsModel.reinit();

    }

    /**
     * 
     * @param channel int specifying the channel
     */
    public void _autoScale(int channel)
    {
        // Does nothing unless both models are set and the image stack, its images element and its
        // image set all exist. Before data is loaded, auto scaling therefore leaves the model
        // untouched.
        if (m_DsModel != null && m_DrModel != null)
        {
            // make sure we don't have a null image set
            if (m_DrModel.getDRImageStack() != null && m_DrModel.getDRImageStack().getImagesElement() != null &&
                m_DrModel.getDRImageStack().getImagesElement().getImageSet() != null)
            {
                // get the data set range for the given channel
                Pair<Double, Double> dscalingMinMax = ((DataReviewOverviewModel) m_DrModel).getDataSetRange(channel);
                
                // The display range and the channel's UI range are both set to the data set range,
                // so the handles start at the ends of the axis. Example: data from 120 to 3900
                // gives a display range of 120 to 3900 and a UI range of 120 to 3900.
                m_DsModel.setDisplayMinMax(channel, dscalingMinMax.getLeft().floatValue(), dscalingMinMax.getRight().floatValue());
                
                m_DsModel.setUIMinMax(channel, dscalingMinMax.getLeft().floatValue(), dscalingMinMax.getRight().floatValue());
                
                // after scaling, turn auto-scaling on
                m_DsModel.setAutoScaling(true);
            }
        }
    }
}
