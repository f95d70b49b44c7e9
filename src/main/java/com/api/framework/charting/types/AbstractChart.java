package com.api.framework.charting.types;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.charting.ChartElement;
import com.api.framework.charting.ChartEvent;
import com.api.framework.charting.ChartListener;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.ChartModelEvent;
import com.api.framework.charting.model.ChartModelListener;
import com.api.framework.charting.model.DefaultChartModel;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.prefs.ChartingPrefsAdapter;
import com.api.framework.charting.renderers.IChartRenderer;
import com.api.framework.charting.trendline.DefaultTrendLine;
import com.api.framework.charting.trendline.ITrendLine;
import com.api.framework.util.Debug;
import com.api.iwl.util.GuiUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Base class for creating and displaying a chart.
 * 
 * @see IChart
 */
public abstract class AbstractChart extends JComponent implements IChart {

    // Maximum number of user defined colors
    public static final int MAX_USER_COLORS = 16;

    // Default color list
    public static final Color[] DEFAULT_COLORS = {
        new Color(68, 106, 156),
        new Color(103, 166, 90),
        new Color(230, 160, 65),
        new Color(203, 58, 67),
        new Color(134, 77, 139),
        new Color(142, 145, 144), // neutral gray 
        new Color(87, 122, 169),
        new Color(120, 179, 108),
        new Color(230, 170, 75),
        new Color(210, 83, 90),
        new Color(151, 96, 155),
        new Color(158, 160, 160),
        new Color(108, 141, 183),
        new Color(139, 191, 128),
        new Color(240, 196, 128),
        new Color(218, 108, 113)
    };

    /* Standard Swing Font */
    static final Font    FONT_12        = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT);
    static final Font    FONT_12_BOLD   = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD);
    static final Font    FONT_11        = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);
    static final Font    FONT_10        = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);

    // Var that stores chart instance count
    private static int s_ChartCount = 1;

    private Color     m_ChartBackgroundColor;
    private Color     m_TextColor;

    private IChartModel m_ChartModel;
    private ChartModelListener m_ModelListener;

    private Vector<ChartListener> m_Listeners;
    private Vector<ChartElement>  m_ChartElements;

    private ChartOrientation  m_Orientation;
    private ErrorBarType      m_ErrorBarType;
    private ErrorBarCalculationMode m_ErrorBarCalculationMode;
    private float             m_ErrorBarCalcValue;
    private MouseAdapter      m_InteractiveMouseListener;
    private Color[]           m_UserDefinedSeriesColor;

    private String            m_Title;
    private String            m_DomainAxisLabel;
    private String            m_RangeAxisLabel;
    private String            m_ZDataAxisLabel;

    private String[]          m_DomainLabels;
    private String[]          m_SeriesLabels;
    private String[]          m_ZDataLabels;

    private boolean           m_IsShowingTitle;
    private boolean           m_IsShowingDomainLabels;
    private boolean           m_IsShowingRangeLabels;
    private boolean           m_IsShowingZDataLabels;
    private boolean           m_IsShowingDomainAxisLabel;
    private boolean           m_IsShowingRangeAxisLabel;
    private boolean           m_IsShowingZDataAxisLabel;
    private boolean           m_IsShowingChartBorders;
    private boolean           m_IsInteractive;
    private boolean           m_IsShowingErrorBars;
    private boolean           m_IsShowingValues;
    private boolean           m_IsShowingValuesAboveDataPoint;
    private boolean           m_IsShowingOnlyMinMaxValues;
    private boolean           m_IsShowingDomainGridlines;
    private boolean           m_IsShowingDomainTickMarks;
    private boolean           m_IsShowingRangeGridlines;
    private boolean           m_IsShowingDomainAxis;
    private boolean           m_IsShowingRangeAxis;
    private boolean           m_IsShowingLegend;
    private boolean           m_IsShowingChartElements;
    private boolean           m_IsShowingOnlyDomainEndpointLabels;

    private int               m_ChartInstanceCount;

    private Font              m_LabelFont;
    private Font              m_AxisLabelFont;
    private Font              m_TitleFont;
    private Font              m_LegendFont;

    private ChartingPrefsAdapter m_PrefsAdapter;
    private ITrendLine           m_TrendLine;
    private IChartRenderer       m_ChartRenderer;
    private ChartSymbolType[]    m_UserDefinedChartSymbolType;
    private LineStrokeStyle      m_RangeGridlineStrokeStyle;
    private int                  m_NumRangeGridlines;
    
    /**
     * Default constructor.
     */
    public AbstractChart() {
        _init(null);
    }

    /**
     * Constructor.
     * 
     * @param model A charts model for the chart.
     */
    public AbstractChart(IChartModel model) {
        _init(model);
    }

    /**
     * Constructor.
     * 
     * @param chart The chart to copy the model and attributes from.
     */
    public AbstractChart(IChart chart) {
        DefaultChartModel model = null;
        if ( chart != null )
        	model = new DefaultChartModel( (DefaultChartModel)chart.getChartModel() );
        // Init chart, setup required components.
        _init(model);
        // Clone chart attributes
        _cloneAttributes(chart);
    }

    /** 
     * Initialize this Chart. 
     */
    private void _init(IChartModel model) {

        m_Listeners = new Vector<ChartListener>();

        // Set models to chart if non-null
        if (model != null) {
            m_ChartModel = model;
        } else {
            // Create default charting model
            m_ChartModel = new DefaultChartModel();
        }
        // Update Chart instance attrs from model
        _updateFromModel();

        // Register a listener for model changes
        m_ModelListener = new ChartModelListener() {

            public void chartModelEventOccurred(ChartModelEvent event) {
                // The arrays are resized to the model's new series count before the repaint is
                // requested, so painting does not index past the ends of the per-series arrays.
                _updateFromModel();
                repaint();
            }
        };
        m_ChartModel.addChartModelListener(m_ModelListener);

        // Create ChartPrefs adapter to manage preferences
        m_PrefsAdapter = new ChartingPrefsAdapter();

        // Create Trendline for chart
        m_TrendLine = new DefaultTrendLine(this);

        // Create new vector to contain ChartElements
        m_ChartElements = new Vector<ChartElement>();

        // Init object
        m_Orientation                   = ChartOrientation.CHART_ORIENTATION_VERTICAL;
        m_IsShowingDomainLabels         = true;
        m_IsShowingRangeLabels          = true;
        m_IsShowingZDataLabels          = true;
        m_IsShowingTitle                = true;
        m_IsShowingDomainAxisLabel      = true;
        m_IsShowingRangeAxisLabel       = true;
        m_IsShowingChartBorders         = false;
        m_IsShowingErrorBars            = false;
        m_IsShowingDomainGridlines      = false;
        m_IsShowingRangeGridlines       = true;
        m_IsShowingDomainAxis           = true;
        m_IsShowingRangeAxis            = false;
        m_IsShowingLegend               = false;
        m_IsShowingChartElements        = true;
        m_IsShowingValues               = false;
        m_IsShowingValuesAboveDataPoint = true;
        m_IsShowingOnlyMinMaxValues     = false;
        m_IsShowingDomainTickMarks      = false;
        m_ErrorBarType                  = ErrorBarType.ERRORBARS_POSITIVE_AND_NEGATIVE;
        m_ErrorBarCalculationMode       = ErrorBarCalculationMode.ERRORBARS_CALC_FIXED_VALUE;
        m_ErrorBarCalcValue             = 2.5f;
        m_ChartBackgroundColor          = UIManager.getColor("Label.background");
        m_TextColor                     = Color.black;
        m_LabelFont                     = FONT_11;
        m_AxisLabelFont                 = FONT_11;
        m_TitleFont                     = FONT_12_BOLD;
        m_LegendFont                    = FONT_11;
        m_RangeGridlineStrokeStyle      = LineStrokeStyle.LINE_STYLE_SOLID;
        m_NumRangeGridlines             = 5;

        // Save current chart instance
        m_ChartInstanceCount = s_ChartCount;
        // Increment for next instance
        ++s_ChartCount;

        // Add a MouseMotionListener.  This will be used to generate mouse over tool tip msgs.
        addMouseMotionListener(new MouseMotionAdapter() {

            // The tooltip shows the Y value of whatever element was under the pointer at the last
            // paint. Over empty space it is cleared, which turns the tooltip off.
            public void mouseMoved(MouseEvent event) {
                int x = event.getX();
                int y = event.getY();

                ChartElement element = getChartElementAt(x, y);

                if (element != null) {
                    setToolTipText(String.valueOf(element.getYValue()));
                } else {
                    setToolTipText(null);
                }
            }
        });
    }

    /** 
     * Paint the chart - JComponent override. 
     */
    public synchronized void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        int width  = getWidth();
        int height = getHeight();

        // A component one pixel wide or high, or smaller, is treated as unrenderable. The
        // renderer's area is cleared and its range scaling is reset to 1, so stale geometry is not
        // reused. The chart elements are left untouched on this path.
        if ((width > 1) && (height > 1)) {
            // Make sure we have a model set
            IChartModel model = getChartModel();
            if (model != null) {
                // Remove all existing chart elements in prep for re-paint
                removeAllChartElements();
                // Rendering needs at least one domain point and one series. If either count is
                // zero, the no-data message is shown instead, and the graphing area and scaling
                // are reset.
                if ((model.getMaxXCount() > 0) && (model.getMaxYCount() > 0)) { // We have data to render, render the chart using the delegated renderer.
                    // Set rendering hint
                    GuiUtil.antiAlias(g2d);

                    IChartRenderer renderer = getChartRenderer();
                    // Calculate the graphing area of the chart
                    renderer.setChartGraphingArea(renderer.calculateChartSize(g2d, this));
                    // Calculate internal chart scaling.
                    renderer.setRangeScaling(renderer.calculateRangeScaling());
                    renderer.setDomainScaling(renderer.calculateDomainScaling());
                    renderer.renderChart(g2d);
                } else { // No model data available..Display data unavailable message.
                    IChartRenderer renderer = getChartRenderer();
                    // A null graphing area together with a range scaling of 1 is the state the
                    // renderer is left in when there is nothing to plot.
                    renderer.setChartGraphingArea(null);
                    renderer.setRangeScaling(1f);
                    renderer.renderNoDataMessage(this, g2d);
                }
            }
        } else { // Invalid container size to render into.  Reset existing chart size/scaling.
            IChartRenderer renderer = getChartRenderer();
            renderer.setChartGraphingArea(null);
            renderer.setRangeScaling(1f);
            Debug.warn(this, "paintComponent() - Invalid container size to render chart into");
        }
    }

    /** 
     * Get preferences adapter 
     */
    public ChartingPrefsAdapter getChartingPrefsAdapter() {
        return m_PrefsAdapter;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - 
    //   PUBLIC IChart INTERFACE
    // - - - - - - - - - - - - - - - - - - - - - - - 

    /**
     * Get the Chart Instance Count.
     * 
     * @return Chart instance number.
     */
    public final int getChartInstanceCount() {
        return m_ChartInstanceCount;
    }

    /**
     * Set the chart model for this instance.
     * 
     * @param model Model to base this chart on
     */
    public final void setChartModel(IChartModel model) {
        IChartModel lastModel = m_ChartModel;

        // A null model is ignored and the current model is kept. The event fires only when the
        // model reference actually changes. Passing the same instance again still resizes the
        // arrays but fires nothing.
        if (model != null) {
            if (model != lastModel) {
                lastModel.removeChartModelListener(m_ModelListener);
                model.addChartModelListener(m_ModelListener);
            }
            m_ChartModel = model;
            _updateFromModel();
        }

        // Generate a chart model change event if the models are different
        if (m_ChartModel != lastModel) {
            _generateEvent(ChartEvent.CHART_MODEL_CHANGED);
        }
    }

    // Resize the per-series symbol type and color arrays to the model's series count
    private void _updateFromModel() {
        // The per-series color and symbol arrays are reallocated to exactly maxYCount entries.
        // Existing entries are kept up to the shorter of the old and new lengths. For example,
        // going from 5 series to 3 keeps indexes 0 to 2, and going from 3 to 5 leaves indexes 3
        // and 4 null, so those series fall back to the defaults. If the model reports zero series,
        // both arrays are left unchanged.
        if (m_ChartModel != null) {
            int maxYCount = m_ChartModel.getMaxYCount();
            if (maxYCount > 0) {
                // Save existing symbol types
                ChartSymbolType[] oldSymbolType = m_UserDefinedChartSymbolType;
                // Create new user defined symbol type array
                m_UserDefinedChartSymbolType = new ChartSymbolType[maxYCount];
                // Save existing colors and create new user defined series color array
                Color[] oldColors = m_UserDefinedSeriesColor;
                m_UserDefinedSeriesColor = new Color[maxYCount];

                // Copy all existing symbol type values back over
                if (oldSymbolType != null) {
                    int copyCount = Math.min(oldSymbolType.length, m_UserDefinedChartSymbolType.length);
                    for (int i = 0; i < copyCount; i++) {
                        m_UserDefinedChartSymbolType[i] = oldSymbolType[i];
                    }
                }
                // Copy all existing colors back over
                if (oldColors != null) {
                    int copyCount = Math.min(oldColors.length, m_UserDefinedSeriesColor.length);
                    for (int i = 0; i < copyCount; i++) {
                        m_UserDefinedSeriesColor[i] = oldColors[i];
                    }
                }
            }
        }
    }

    /** 
     * Get the chart model for this instance.
     *
     * @return The charting model for this instance.
     */
    public final IChartModel getChartModel() {
        return m_ChartModel;
    }

    /**
     * Return the delegate chart renderer for this instance. 
     */
    public final IChartRenderer getChartRenderer() {
        return m_ChartRenderer;
    }

    /**
     * Set this chart instance's delegate renderer.
     * 
     * @param chartRenderer The delegate renderer for this chart instance.
     */
    public void setChartRenderer(IChartRenderer chartRenderer) {
        m_ChartRenderer = chartRenderer;
    }

    /**
     * Return this chart instances default color array.
     */
    public Color[] getDefaultColors() {
        return DEFAULT_COLORS;
    }

    /**
     * Return default color at specified index.
     * 
     * @param index Index of series to return color for.
     * 
     * @return The default color for the specified chart series.
     */
    public Color getDefaultColor(int index) {
        // The index wraps around the 16 default colors, so series 17 gets the same color as series
        // 1. For example, index 17 maps to offset 1. A negative index makes the remainder negative
        // and throws ArrayIndexOutOfBoundsException.
        int colorOffset = index % DEFAULT_COLORS.length;
        return DEFAULT_COLORS[colorOffset];
    }

    /**
     * Set the color for a specific series in the chart.
     * 
     * @param dataSeries Index of the series to set color for.
     * @param color      Color for the data series.
     */
    public final void setSeriesColor(int dataSeries, Color color) {
        // Indexes outside the current array are silently ignored, so calling this before the model
        // reports any series has no effect. A negative index throws.
        if ((m_UserDefinedSeriesColor != null) && (m_UserDefinedSeriesColor.length > dataSeries)) {
            Color oldColor = m_UserDefinedSeriesColor[dataSeries];
            m_UserDefinedSeriesColor[dataSeries] = color;

            // Generate an event if the colors have changed
            if (m_UserDefinedSeriesColor[dataSeries] != oldColor) {
                _generateEvent(ChartEvent.CHART_SERIES_COLOR_CHANGED);
            }
        }
    }

    /**
     * Set the series data colors to the specified color array.
     * 
     * @param colors Array of colors for each series data.
     */
    public final void setSeriesColors(Color[] colors) {
        if (colors != null) {
            int numSeries = colors.length;
            // Allocate user defined colors
            m_UserDefinedSeriesColor = new Color[numSeries];
            for (int i = 0; i < numSeries; i++) {
                m_UserDefinedSeriesColor[i] = colors[i];
            }
            m_PrefsAdapter.setUserDefinedSeriesColors(m_UserDefinedSeriesColor);
            // Generate an event
            _generateEvent(ChartEvent.CHART_SERIES_COLOR_CHANGED);
        }
    }

    /**
     * Get the color for a specific series in the chart, or a default color if a specific hasn't been set.
     * 
     * @param dataSeries Index of the series to set color for.
     * 
     * @return The color for the specified data series.
     */
    public final Color getSeriesColor(int dataSeries) {

        Color c = null;
        // The default color is used when no per-series array exists, when the index is past its
        // end, or when the slot is null. This keeps series added after a resize colored.
        if ((m_UserDefinedSeriesColor != null) && (m_UserDefinedSeriesColor.length > dataSeries) && (m_UserDefinedSeriesColor[dataSeries] != null)) { // User defined value for series
            c = m_UserDefinedSeriesColor[dataSeries];
        } else { // Default series color
            int colorOffset = dataSeries % DEFAULT_COLORS.length;
            c = DEFAULT_COLORS[colorOffset];
        }
        return c;
    }

    /** 
     * Reset the series colors to their default value. 
     */
    public final void resetSeriesColors() {
        // The 16 defaults are stored as explicit user colors, and they are also passed to the
        // prefs adapter.
        setSeriesColors(DEFAULT_COLORS);
    }

    /**
     * Set the background color for the chart.
     * 
     * @param color Background color for the chart.
     */
    public void setChartBackgroundColor(Color color) {
        // A null color is ignored, so the background always keeps a color once one is set. The
        // initial value comes from the UIManager and is not checked here.
        if (color != null) {
            Color oldColor = m_ChartBackgroundColor;
            m_ChartBackgroundColor = color;
            // Generate an event if the chart colors have changed
            if (m_ChartBackgroundColor != oldColor) {
                // Only some setters push their value to the prefs adapter. The rest, for example
                // fonts and axis labels, change the chart and fire an event without updating the
                // preferences.
                m_PrefsAdapter.setChartBackgroundColor(m_ChartBackgroundColor);
                _generateEvent(ChartEvent.CHART_BACKGROUND_COLOR_CHANGED);
            }
        }
    }

    /**
     * Get the background color for the chart.
     * 
     * @return Chart background color.
     */
    public final Color getChartBackgroundColor() {
        return m_ChartBackgroundColor;
    }

    /**
     * Set the text color for the chart.
     * 
     * @param color Text color for the chart.
     */
    public final void setTextColor(Color color) {
        // If the text color has changed generate a change event.
        if (color != null) {
            Color oldColor = m_TextColor;
            m_TextColor = color;
            if (m_TextColor != oldColor) {
                m_PrefsAdapter.setChartTextColor(m_TextColor);
                _generateEvent(ChartEvent.CHART_TEXT_COLOR_CHANGED);
            }
        }
    }

    /**
     * Get the text color for the chart.
     * 
     * @return Chart text color.
     */
    public final Color getTextColor() {
        return m_TextColor;
    }

    /**
     * Set the chart title.
     * 
     * @param title Title to render into the chart.
     */
    public final void setTitle(String title) {
        // If the title value changed generate an event
        String oldTitle = m_Title;
        m_Title = title;
        // All the setters below compare by reference with !=. Passing an equal but distinct
        // String, array or Font fires an event, while passing the same instance again does not.
        if (m_Title != oldTitle) {
            _generateEvent(ChartEvent.CHART_TITLE_CHANGED);
        }
    }

    /**
     * Return the current chart title.
     * 
     * @return Chart title.
     */
    public final String getTitle() {
        return m_Title;
    }

    /**
     * Set state of the Title Show/Hide property.
     * 
     * @param isShowingTitle Show the chart title if true.
     */
    public final void setShowingTitle(boolean isShowingTitle) {
        boolean oldState = m_IsShowingTitle;
        m_IsShowingTitle = isShowingTitle;
        if (m_IsShowingTitle != oldState) {
            m_PrefsAdapter.setShowingTitle(m_IsShowingTitle);
            _generateEvent(ChartEvent.CHART_SHOWING_TITLE_CHANGED);
        }
    }

    /**
     * Are we showing the Chart Title ?
     * 
     * @return true if we are showing the chart title.
     */
    public final boolean isShowingTitle() {
        return m_IsShowingTitle;
    }

    /**
     * Get the State of the Labels Font property.
     * 
     * @return Charts label font.
     */
    public final Font getLabelFont() {
        return m_LabelFont;
    }

    /**
     * Set the Font of the Labels property.
     * 
     * @param font Font to use for the charts labels.
     */
    public final void setLabelFont(Font font) {
        Font old = m_LabelFont;
        m_LabelFont = font;
        if (m_LabelFont != old) {
            _generateEvent(ChartEvent.CHART_LABEL_FONT_CHANGED);
        }
    }

    /**
     * Get the State of the Axis Labels Font property.
     * 
     * @return Charts axis label font.
     */
    public final Font getAxisLabelFont() {
        return m_AxisLabelFont;
    }

    /**
     * Set the Font of the Axis Labels property.
     * 
     * @param axisFont Font to use for the charts axis labels.
     */
    public final void setAxisLabelFont(Font axisFont) {
        Font old = m_AxisLabelFont;
        m_AxisLabelFont = axisFont;
        if (m_AxisLabelFont != old) {
            _generateEvent(ChartEvent.CHART_AXIS_LABEL_FONT_CHANGED);
        }
    }

    /**
     * Get the State of the Title Font property.
     * 
     * @return Charts title font.
     */
    public final Font getTitleFont() {
        return m_TitleFont;
    }

    /**
     * Set the Font of the Title property.
     * 
     * @param titleFont Font to use for the charts title.
     */
    public final void setTitleFont(Font titleFont) {
        Font old = m_TitleFont;
        m_TitleFont = titleFont;
        if (m_TitleFont != old) {
            _generateEvent(ChartEvent.CHART_AXIS_LABEL_FONT_CHANGED);
        }
    }

    /**
     * Get the State of the Legend Font property.
     * 
     * @return Charts Legend font.
     */
    public final Font getLegendFont() {
        return m_LegendFont;
    }

    /**
     * Set the Font of the Legend property.
     * 
     * @param legendFont Font to use for the charts legend.
     */
    public final void setLegendFont(Font legendFont) {
        Font old = m_LegendFont;
        m_LegendFont = legendFont;
        if (m_LegendFont != old) {
            _generateEvent(ChartEvent.CHART_LEGEND_FONT_CHANGED);
        }
    }

    /**
     * Set state of the Legend Show/Hide property.
     * 
     * @param isShowingLegend Show the chart legend if true.
     */
    public final void setShowingLegend(boolean isShowingLegend) {
        boolean oldState = m_IsShowingLegend;
        m_IsShowingLegend = isShowingLegend;
        if (m_IsShowingLegend != oldState) {
            m_PrefsAdapter.setShowingLegend(m_IsShowingLegend);
            _generateEvent(ChartEvent.CHART_SHOWING_LEGEND_CHANGED);
        }
    }

    /**
     * Are we showing the Chart Legend ?
     * 
     * @return true if we are showing the chart legend.
     */
    public final boolean isShowingLegend() {
        return m_IsShowingLegend;
    }

    /**
     * Set the Domain axis label for the chart.
     * 
     * @param label Domain axis label.
     */
    public final void setDomainAxisLabel(String label) {
        String oldLabel = m_DomainAxisLabel;
        m_DomainAxisLabel = label;

        // Generate an event if the domain axis label has changed
        if (m_DomainAxisLabel != oldLabel) {
            _generateEvent(ChartEvent.CHART_DOMAIN_AXIS_LABEL_CHANGED);
        }
    }

    /**
     * Return the current Domain axis label.
     * 
     * @return Domain axis label.
     */
    public final String getDomainAxisLabel() {
        return m_DomainAxisLabel;
    }

    /**
     * Set state of the Domain Axis Label Show/Hide property.
     * 
     * @param isShowingDomainAxisLabel true/false
     */
    public final void setShowingDomainAxisLabel(boolean isShowingDomainAxisLabel) {
        boolean oldState = m_IsShowingDomainAxisLabel;
        m_IsShowingDomainAxisLabel = isShowingDomainAxisLabel;
        if (m_IsShowingDomainAxisLabel != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_DOMAIN_AXIS_LABEL_CHANGED);
        }
    }

    /**
     * Are we showing the Domain Axis Label ?
     * 
     * @return true if we are showing the domain axis label.
     */
    public final boolean isShowingDomainAxisLabel() {
        return m_IsShowingDomainAxisLabel;
    }

    /**
     * Set the Range axis label for the chart.
     * 
     * @param label Range axis label.
     */
    public final void setRangeAxisLabel(String label) {
        String oldLabel = m_RangeAxisLabel;
        m_RangeAxisLabel = label;

        // Generate an event if the range axis label has changed
        if (m_RangeAxisLabel != oldLabel) {
            _generateEvent(ChartEvent.CHART_RANGE_AXIS_LABEL_CHANGED);
        }
    }

    /**
     * Return the current chart Range axis label.
     * 
     * @return Range axis label.
     */
    public final String getRangeAxisLabel() {
        return m_RangeAxisLabel;
    }

    /**
     * Set state of the Range Axis Label Show/Hide property.
     * 
     * @param isShowingRangeAxisLabel true/false
     */
    public final void setShowingRangeAxisLabel(boolean isShowingRangeAxisLabel) {
        boolean oldState = m_IsShowingRangeAxisLabel;
        m_IsShowingRangeAxisLabel = isShowingRangeAxisLabel;
        if (m_IsShowingRangeAxisLabel != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_RANGE_AXIS_LABEL_CHANGED);
        }
    }

    /**
     * Are we showing the Range Axis Label ?
     * 
     * @return true if we are showing the range axis label.
     */
    public final boolean isShowingRangeAxisLabel() {
        return m_IsShowingRangeAxisLabel;
    }

    /**
     * Set the style to use when rendering range axis gridlines.
     * 
     * @param rangeGridlineStrokeStyle Stroke style for the range gridlines.
     */
    public void setRangeGridlineStrokeStyle(LineStrokeStyle rangeGridlineStrokeStyle) {
        LineStrokeStyle old = m_RangeGridlineStrokeStyle;
        m_RangeGridlineStrokeStyle = rangeGridlineStrokeStyle;
        if (m_RangeGridlineStrokeStyle != old) {
            _generateEvent(ChartEvent.CHART_RANGE_GRIDLINE_LINE_STYLE_CHANGED);
        }
    }

    /**
     * Get the style to use when rendering range axis gridlines.
     * 
     * @return range gridline stroking style.
     */
    public LineStrokeStyle getRangeGridlineStrokeStyle() {
        return m_RangeGridlineStrokeStyle;
    }

    /**
     * Set the number of range gridlines to use when rendering the chart.
     * 
     * @param numGridlines Number of range axis gridlines to use rendering the chart.
     */
    public void setNumRangeGridlines(int numGridlines) {
        int old = m_NumRangeGridlines;
        m_NumRangeGridlines = numGridlines;
        if (m_NumRangeGridlines != old) {
            _generateEvent(ChartEvent.CHART_NUMBER_RANGE_GRIDLINES_CHANGED);
        }
    }

    /**
     * Get the number of range gridlines to use when rendering the chart.
     * 
     * @return The number of range axis gridlines to use rendering the chart.
     */
    public int getNumRangeGridlines() {
        return m_NumRangeGridlines;
    }

    /**
     * Set the Domain axis labels for the chart.
     * 
     * @param labels Labels to display along the Domain axis of the chart.
     */
    public final void setDomainLabels(String[] labels) {
        String[] oldLabels = m_DomainLabels;
        m_DomainLabels = labels;

        // Generate an event if the chart data domain labels have changed
        if (m_DomainLabels != oldLabels) {
            _generateEvent(ChartEvent.CHART_DOMAIN_LABELS_CHANGED);
        }
    }

    /**
     * Return the current chart Domain axis labels.
     * 
     * @return Domain axis labels.
     */
    public final String[] getDomainLabels() {
        return m_DomainLabels;
    }

    /**
     * Set state of the Domain Labels Show/Hide property.
     * 
     * @param isShowingDomainLabels true/false
     */
    public final void setShowingDomainLabels(boolean isShowingDomainLabels) {
        boolean oldState = m_IsShowingDomainLabels;
        m_IsShowingDomainLabels = isShowingDomainLabels;
        if (m_IsShowingDomainLabels != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_DOMAIN_LABELS_CHANGED);
        }
    }

    /**
     * Are we showing the Domain Labels ?
     * 
     * @return true if we are showing the domain labels.
     */
    public final boolean isShowingDomainLabels() {
        return m_IsShowingDomainLabels;
    }

    /**
     * Set the Series labels for the chart.
     * 
     * @param labels Labels representing the different data series. 
     */
    public final void setSeriesLabels(String[] labels) {
        String[] oldLabels = m_SeriesLabels;
        m_SeriesLabels = labels;

        // Generate an event if the chart series labels have changed
        if (m_SeriesLabels != oldLabels) {
            _generateEvent(ChartEvent.CHART_RANGE_LABELS_CHANGED);
        }
    }

    /**
     * Return the current chart Series axis labels.
     * 
     * @return Series axis labels.
     */
    public final String[] getSeriesLabels() {
        return m_SeriesLabels;
    }

    /**
     * Set state of the Range Labels Show/Hide property.
     * 
     * @param isShowingRangeLabels true/false
     */
    public final void setShowingRangeLabels(boolean isShowingRangeLabels) {
        boolean oldState = m_IsShowingRangeLabels;
        m_IsShowingRangeLabels = isShowingRangeLabels;
        if (m_IsShowingRangeLabels != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_RANGE_LABELS_CHANGED);
        }
    }

    /**
     * Are we showing the Range Labels ?
     * 
     * @return true if we are showing the range labels.
     */
    public final boolean isShowingRangeLabels() {
        return m_IsShowingRangeLabels;
    }

    /**
     * Set the Z Data axis label for the chart.
     * 
     * @param label Z Data axis label.
     */
    public final void setZDataAxisLabel(String label) {
        String oldLabel = m_ZDataAxisLabel;
        m_ZDataAxisLabel = label;
        // Generate an event if the chart Z Data axis label has changed
        if (m_ZDataAxisLabel != oldLabel) {
            _generateEvent(ChartEvent.CHART_Z_DATA_AXIS_LABEL_CHANGED);
        }
    }

    /**
     * Return the current chart Z Data axis label.
     * 
     * @return Z Data axis label.
     */
    public final String getZDataAxisLabel() {
        return m_ZDataAxisLabel;
    }

    /**
     * Set state of the Z Data Axis Label Show/Hide property.
     * 
     * @param isShowingZDataAxisLabel true/false
     */
    public final void setShowingZDataAxisLabel(boolean isShowingZDataAxisLabel) {
        boolean oldState = m_IsShowingZDataAxisLabel;
        m_IsShowingZDataAxisLabel = isShowingZDataAxisLabel;
        // Generate an event if the showing Z Data axis label has changed
        if (m_IsShowingZDataAxisLabel != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_Z_DATA_AXIS_LABEL_CHANGED);
        }
    }

    /**
     * Are we showing the Z Data Axis Label ?
     * 
     * @return true if we are showing the Z data axis label.
     */
    public final boolean isShowingZDataAxisLabel() {
        return m_IsShowingZDataAxisLabel;
    }

    /**
     * Set the Z Data axis labels for the chart.
     * 
     * @param zDataLabels Labels to display along the Z Data axis of the chart.
     */
    public final void setZDataLabels(String[] zDataLabels) {
        String[] oldZDataLabels = m_ZDataLabels;
        m_ZDataLabels = zDataLabels;

        // Generate an event if the chart Z Data labels have changed
        if (m_ZDataLabels != oldZDataLabels) {
            _generateEvent(ChartEvent.CHART_Z_DATA_LABELS_CHANGED);
        }
    }

    /**
     * Return the current chart Z Data axis labels.
     * 
     * @return Z Data axis labels.
     */
    public final String[] getZDataLabels() {
        return m_ZDataLabels;
    }

    /**
     * Set state of the Z DataLabels Show/Hide property.
     * 
     * @param isShowingZData true/false
     */
    public final void setShowingZDataLabels(boolean isShowingZData) {
        boolean oldState = m_IsShowingZDataLabels;
        m_IsShowingZDataLabels = isShowingZData;
        if (m_IsShowingZDataLabels != oldState) {
            _generateEvent(ChartEvent.CHART_Z_DATA_LABELS_CHANGED);
        }
    }

    /**
     * Are we showing the Z Data Labels ?
     * 
     * @return true if we are showing the Z data labels.
     */
    public final boolean isShowingZDataLabels() {
        return m_IsShowingZDataLabels;
    }

    /**
     * Set state of the Domain Gridlines Show/Hide property.
     * 
     * @param isShowingDomainGridlines true/false
     */
    public final void setShowingDomainGridlines(boolean isShowingDomainGridlines) {
        boolean oldState = m_IsShowingDomainGridlines;
        m_IsShowingDomainGridlines = isShowingDomainGridlines;
        if (m_IsShowingDomainGridlines != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_DOMAIN_GRIDLINES_CHANGED);
        }
    }

    /**
     * Are we showing the Domain Gridlines ?
     * 
     * @return true if we are showing the domain gridlines.
     */
    public final boolean isShowingDomainGridlines() {
        return m_IsShowingDomainGridlines;
    }

    /**
     * Set state of the Domain Tick Marks Show/Hide property.
     * 
     * @param isShowingDomainTickMarks true/false
     */
    public void setShowingDomainTickMarks(boolean isShowingDomainTickMarks) {
        boolean oldState = m_IsShowingDomainTickMarks;
        m_IsShowingDomainTickMarks = isShowingDomainTickMarks;
        if (m_IsShowingDomainTickMarks != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_DOMAIN_TICKMARKS_CHANGED);
        }
    }

    /**
     * Are we showing the Domain Tick Marks ?
     * 
     * @return true if we are showing the domain tick marks.
     */
    public boolean isShowingDomainTickMarks() {
        return m_IsShowingDomainTickMarks;
    }

    /**
     * Set state of the Domain Axis only showing endpoint labels property
     * 
     * @param isShowingOnlyDomainEndpointLabels true/false
     */
    public void setShowingOnlyDomainEndpointLabels(boolean isShowingOnlyDomainEndpointLabels) {
        // This setter fires no event, so listeners are not told when endpoint-only labeling is
        // switched.
        m_IsShowingOnlyDomainEndpointLabels = isShowingOnlyDomainEndpointLabels;
    }

    /**
     * Are we showing only Domain endpoint labels ?
     * 
     * @return true if we are showing only Domain endpoint labels.
     */
    public boolean isShowingOnlyDomainEndpointLabels() {
        return m_IsShowingOnlyDomainEndpointLabels;
    }

    /**
     * Set state of the Range Gridlines Show/Hide property.
     * 
     * @param isShowingRangeGridlines true/false
     */
    public final void setShowingRangeGridlines(boolean isShowingRangeGridlines) {
        boolean oldState = m_IsShowingRangeGridlines;
        m_IsShowingRangeGridlines = isShowingRangeGridlines;
        if (m_IsShowingRangeGridlines != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_RANGE_GRIDLINES_CHANGED);
        }
    }

    /**
     * Are we showing the Range Gridlines ?
     * 
     * @return true if we are showing the range gridlines.
     */
    public final boolean isShowingRangeGridlines() {
        return m_IsShowingRangeGridlines;
    }

    /**
     * Set state of the Domain Axis Show/Hide property.
     * 
     * @param isShowingDomainAxis true/false
     */
    public final void setShowingDomainAxis(boolean isShowingDomainAxis) {
        boolean oldState = m_IsShowingDomainAxis;
        m_IsShowingDomainAxis = isShowingDomainAxis;
        if (m_IsShowingDomainAxis != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_DOMAIN_AXIS_CHANGED);
        }
    }

    /**
     * Are we showing the Domain Axis ?
     * 
     * @return true if we are showing the domain axis.
     */
    public final boolean isShowingDomainAxis() {
        return m_IsShowingDomainAxis;
    }

    /**
     * Set state of the Range Axis Show/Hide property.
     * 
     * @param isShowingRangeAxis true/false
     */
    public final void setShowingRangeAxis(boolean isShowingRangeAxis) {
        boolean oldState = m_IsShowingRangeAxis;
        m_IsShowingRangeAxis = isShowingRangeAxis;
        if (m_IsShowingRangeAxis != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_RANGE_AXIS_CHANGED);
        }
    }

    /**
     * Are we showing the Range Axis ?
     * 
     * @return true if we are showing the range axis.
     */
    public final boolean isShowingRangeAxis() {
        return m_IsShowingRangeAxis;
    }

    /**
     * Set state of the Chart Border Show/Hide property.
     * 
     * @param isShowingChartBorder true/false
     */
    public final void setShowingChartBorder(boolean isShowingChartBorder) {
        boolean oldState = m_IsShowingChartBorders;
        m_IsShowingChartBorders = isShowingChartBorder;
        if (m_IsShowingChartBorders != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_BORDER_CHANGED);
        }
    }

    /**
     * Are we showing the Chart Borders ?
     * 
     * @return true if we are showing the borders
     */
    public final boolean isShowingChartBorder() {
        return m_IsShowingChartBorders;
    }

    /**
     * Make the chart interactive.
     * 
     * @param interactive Chart is interactive if true
     */
    public final void setInteractive(boolean interactive) {
        boolean oldState = m_IsInteractive;
        m_IsInteractive = interactive;
        // Every call with true creates and adds a new click listener. Calling it twice adds two
        // listeners and discards the reference to the first, so a later call with false removes
        // only the newest one. The change event still fires only when the flag actually flips.
        if (m_IsInteractive) {
            // Create interactive mouse listener to fire selected event
            m_InteractiveMouseListener = new MouseAdapter() {

                public void mouseClicked(MouseEvent event) {
                    // Get ChartElement at the mouse point
                    ChartElement element = getChartElementAt(event.getX(), event.getY());
                    if (element != null) {
                        // Clicks that land on no chart element are ignored, so the selection event
                        // always carries a non-null element.
                        _generateEvent(ChartEvent.CHART_ELEMENT_SELECTED_EVENT, element);
                    }
                }
            };
            addMouseListener(m_InteractiveMouseListener);
        } else {
            if (m_InteractiveMouseListener != null) {
                removeMouseListener(m_InteractiveMouseListener);
                m_InteractiveMouseListener = null;
            }
        }
        if (m_IsInteractive != oldState) {
            _generateEvent(ChartEvent.CHART_INTERACTIVE_CHANGED);
        }
    }

    /**
     * Is the Chart Interactive ?
     * 
     * @return true if the chart interactive
     */
    public final boolean isInteractive() {
        return m_IsInteractive;
    }

    /**
     * Set the chart orientation.
     * 
     * @param orientation Either vertical or horizontal.
     */
    public final void setOrientation(ChartOrientation orientation) {
        ChartOrientation oldOrientation = m_Orientation;
        m_Orientation = orientation;
        if (m_Orientation != oldOrientation) {
            m_PrefsAdapter.setChartOrientation(m_Orientation);
            _generateEvent(ChartEvent.CHART_ORIENTATION_CHANGED);
        }
    }

    /**
     * Returns the chart orientation.
     * 
     * @return Either vertical or horizontal.
     */
    public final ChartOrientation getOrientation() {
        return m_Orientation;
    }

    /**
     * Set the data point symbol type for this chart series data.
     * 
     * @param dataSeries Index of the series to set the symbol for.
     * @param symbolType Symbol type to mark the series data points with.
     */
    public void setSeriesDataPointSymbol(int dataSeries, ChartSymbolType symbolType) {
        // As with series colors, indexes at or beyond the model's series count are ignored without
        // any event.
        if ((m_UserDefinedChartSymbolType != null) && (m_UserDefinedChartSymbolType.length > dataSeries)) {
            // Save old state and set new state
            ChartSymbolType oldType = m_UserDefinedChartSymbolType[dataSeries];
            m_UserDefinedChartSymbolType[dataSeries] = symbolType;
            // Generate an event if the symbol type has changed
            if (m_UserDefinedChartSymbolType[dataSeries] != oldType) {
                _generateEvent(ChartEvent.CHART_DATA_POINT_SYMBOL_CHANGED);
            }
        }
    }

    /**
     * Get the ChartSymbolType that will be used to mark a data point for the specified data series of this instance.
     * 
     * @param dataSeries Index of the series to return the symbol for.
     * 
     * @return The symbol type for the specified data series.
     */
    public ChartSymbolType getSeriesDataPointSymbol(int dataSeries) {
        ChartSymbolType c = null;
        if ((m_UserDefinedChartSymbolType != null) && (m_UserDefinedChartSymbolType.length > dataSeries) && (m_UserDefinedChartSymbolType[dataSeries] != null)) { // User defined value for series
            c = m_UserDefinedChartSymbolType[dataSeries];
        } else { // Default series symbol
            // The default symbol cycles through the ChartSymbolType constants in declaration
            // order, the same way the default colors do. A negative index throws.
            int colorOffset = dataSeries % ChartSymbolType.values().length;
            c = ChartSymbolType.values()[colorOffset];
        }
        return c;
    }

    /** 
     * Set whether or not we draw error bars.  Default is "false". 
     */
    public final void setShowingErrorBars(boolean isShowingErrorBars) {
        boolean oldState = m_IsShowingErrorBars;
        m_IsShowingErrorBars = isShowingErrorBars;
        if (m_IsShowingErrorBars != oldState) {
            m_PrefsAdapter.setShowingErrorBars(m_IsShowingErrorBars);
            _generateEvent(ChartEvent.CHART_SHOWING_ERRORBARS_CHANGED);
        }
    }

    /** 
     * Are we drawing error bars ? 
     */
    public final boolean isShowingErrorBars() {
        return m_IsShowingErrorBars;
    }

    /**
     * Set type of error bars to draw.
     * 
     * @param errorBarType The type of error bars to draw.
     */
    public final void setErrorBarType(ErrorBarType errorBarType) {
        ErrorBarType oldState = m_ErrorBarType;
        m_ErrorBarType = errorBarType;
        if (m_ErrorBarType != oldState) {
            m_PrefsAdapter.setErrorBarType(m_ErrorBarType);
            _generateEvent(ChartEvent.CHART_ERRORBAR_TYPE_CHANGED);
        }
    }

    /**
     * Get the type of error bars that are drawn.
     * 
     * @return THe error bar type.
     */
    public final ErrorBarType getErrorBarType() {
        return m_ErrorBarType;
    }

    /**
     * Set the calculation mode to use when drawing error bars.
     * 
     * @param errorBarCalculationMode The error bar calculation mode.
     */
    public final void setErrorBarCalculationMode(ErrorBarCalculationMode errorBarCalculationMode) {
        ErrorBarCalculationMode oldState = m_ErrorBarCalculationMode;
        m_ErrorBarCalculationMode = errorBarCalculationMode;
        if (m_ErrorBarCalculationMode != oldState) {
            m_PrefsAdapter.setErrorBarCalcMode(m_ErrorBarCalculationMode);
            _generateEvent(ChartEvent.CHART_ERRORBAR_CALC_MODE_CHANGED);
        }
    }

    /**
     * Get the type of error bar calculation mode that is used when drawing error bars.
     * 
     * @return The error bar calculation mode.
     */
    public final ErrorBarCalculationMode getErrorBarCalculationMode() {
        return m_ErrorBarCalculationMode;
    }

    /**
     * Set the value to use when calculating the size of error bars.
     * 
     * @param calcValue Used to compute actual error bar value.
     */
    public final void setErrorBarCalculationValue(float calcValue) {
        float oldState = m_ErrorBarCalcValue;
        m_ErrorBarCalcValue = calcValue;
        if (m_ErrorBarCalcValue != oldState) {
            m_PrefsAdapter.setErrorBarCalcValue(m_ErrorBarCalcValue);
            _generateEvent(ChartEvent.CHART_ERRORBAR_CALC_VALUE_CHANGED);
        }
    }

    /** 
     * Get the value used to calculates the size of the error bars.
     * */
    public final float getErrorBarCalculationValue() {
        return m_ErrorBarCalcValue;
    }

    /** 
     * Set whether or not we draw values. 
     */
    public final void setShowingValues(boolean isShowingValues) {
        boolean oldState = m_IsShowingValues;
        m_IsShowingValues = isShowingValues;
        if (m_IsShowingValues != oldState) {
            _generateEvent(ChartEvent.CHART_SHOWING_VALUES_CHANGED);
        }
    }

    /** 
     * Are we drawing values ? 
     */
    public final boolean isShowingValues() {
        return m_IsShowingValues;
    }

    /** 
     * Set whether or not we draw values above/below the data point.
     * 
     */
    public void setShowingValuesAboveDataPoint(boolean showingValuesAboveDataPoint) {
        boolean oldState = m_IsShowingValuesAboveDataPoint;
        m_IsShowingValuesAboveDataPoint = showingValuesAboveDataPoint;
        if (m_IsShowingValuesAboveDataPoint != oldState) {
            m_PrefsAdapter.setShowingValuesAboveDataPoint(m_IsShowingValuesAboveDataPoint);
            _generateEvent(ChartEvent.CHART_SHOWING_VALUES_ABOVE_DATA_POINT_CHANGED);
        }
    }

    /** 
     * Are we drawing values above the data point ? 
     */
    public boolean isShowingValuesAboveDataPoint() {
        return m_IsShowingValuesAboveDataPoint;
    }

    /** 
     * Set whether or not we should only show the min and max values for a data series.
     * @param isShowingOnlyMinMaxValues True or false.
     */
    public void setShowingOnlyMinMaxValues(boolean isShowingOnlyMinMaxValues) {
        boolean oldState = m_IsShowingOnlyMinMaxValues;
        m_IsShowingOnlyMinMaxValues = isShowingOnlyMinMaxValues;
        if (m_IsShowingOnlyMinMaxValues != oldState) {
            m_PrefsAdapter.setShowingOnlyMinMaxValues(m_IsShowingOnlyMinMaxValues);
            _generateEvent(ChartEvent.CHART_SHOWING_ONLY_MIN_MAX_VALUES_CHANGED);
        }
    }

    /** 
     * Are we only showing the minimum and maximum values for a data series. 
     */
    public boolean isShowingOnlyMinMaxValues() {
        return m_IsShowingOnlyMinMaxValues;
    }

    /**
     * Gets the trend line for this instance.
     * 
     * @return A trend line for this instance.
     */
    public ITrendLine getTrendLine() {
        return m_TrendLine;
    }

    /**
     * Set the trend line for this chart instance.
     * 
     * @param trendLine The trend line to use. 
     */
    public void setTrendLine(ITrendLine trendLine) {
        // Replacing the trend line fires no event and requests no repaint.
        m_TrendLine = trendLine;
    }

    /**
     * Show all the chart elements existing within a chart.
     * 
     * @param isShowingChartElements true/false
     */
    public void setShowingChartElements(boolean isShowingChartElements) {
        boolean old = m_IsShowingChartElements;
        m_IsShowingChartElements = isShowingChartElements;
        if (m_IsShowingChartElements != old) {
            _generateEvent(ChartEvent.CHART_SHOWING_GRAPHING_ELEMENTS_CHANGED);
        }
    }

    /**
     * Are we showing the chart elements of a Chart instance ?
     * 
     * @return true if we are showing the chart elements.
     */
    public boolean isShowingChartElements() {
        return m_IsShowingChartElements;
    }

    /**
     * Add a ChartElement to this instance.
     * 
     * @param element The chart element to add; ignored if null.
     */
    public final void addChartElement(ChartElement element) {
        if (element != null) {
            // Null elements are dropped, so the elements vector never holds null.
            // getChartSeriesElements relies on this when it dereferences every entry.
            m_ChartElements.add(element);
        }
    }

    /**
     * Get a Vector of chart elements for this instance.
     * 
     * @return Vector containing chart elements associated with this instance.
     */
    public final Vector<ChartElement> getChartElements() {
        // This returns the live vector, which is cleared and refilled on every paint.
        return m_ChartElements;
    }

    /**
     * Returns the chart elements associated with a specified data series.
     * 
     * @param dataSeries The data series to return chart elements for.
     * 
     * @return A vector of ChartElements associated with a data series.
     */
    public final Vector<ChartElement> getChartSeriesElements(int dataSeries) {
        Vector<ChartElement> seriesElements = new Vector<ChartElement>();
        int numElements = m_ChartElements.size();
        for (int i = 0; i < numElements; i++) {
            ChartElement element = m_ChartElements.elementAt(i);
            // Series membership is decided by each element's Y data index. The result is a new
            // vector, so callers may modify it without affecting the chart.
            if (element.getDataYIndex() == dataSeries) {
                seriesElements.add(element);
                Debug.info(this, "getChartSeriesElements() - Added chart element for requested Series:" + dataSeries + " X:" + element.getDataXIndex() + " Y:" + element.getDataYIndex());
            }
        }
        return seriesElements;
    }

    /**
     * Remove all ChartElements from this instance.
     */
    protected final void removeAllChartElements() {
        m_ChartElements.removeAllElements();
    }

    /**
     * Clones attributes from specified passed in Chart.
     * 
     * @param chart The chart to clone attributes from.
     */
    private void _cloneAttributes(IChart chart) {

        // Only attributes of an AbstractChart can be copied, because the private fields are read
        // directly. A chart of any other IChart type keeps the defaults from _init. Fields are
        // assigned directly, so no change events or preference updates fire. The interactive flag
        // is copied, but no click listener is registered for it here.
        if ((chart != null) && (chart instanceof AbstractChart)) {
            AbstractChart ac = (AbstractChart) chart;

            m_ChartBackgroundColor = ac.m_ChartBackgroundColor;
            m_TextColor            = ac.m_TextColor;
            m_Orientation          = ac.m_Orientation;
            m_ErrorBarType         = ac.m_ErrorBarType;
            m_ErrorBarCalculationMode = ac.m_ErrorBarCalculationMode;
            m_ErrorBarCalcValue    = ac.m_ErrorBarCalcValue;

            // Copy user defined colors to this instance
            Color[] userColors = ac.m_UserDefinedSeriesColor;
            // The color and label arrays are copied element by element, so the two charts do not
            // share array storage. A null or empty source array leaves this chart's own array as
            // it is, including the one sized from the copied model.
            if ((userColors != null) && (userColors.length > 0)) {
                int colorCount = userColors.length;
                m_UserDefinedSeriesColor = new Color[colorCount];

                // Copy color values over into new array
                for (int i = 0; i < colorCount; i++) {
                    m_UserDefinedSeriesColor[i] = ac.m_UserDefinedSeriesColor[i];
                }
            }

            m_Title                         = ac.m_Title;
            m_DomainAxisLabel               = ac.m_DomainAxisLabel;
            m_RangeAxisLabel                = ac.m_RangeAxisLabel;
            m_ZDataAxisLabel                = ac.m_ZDataAxisLabel;

            if (ac.m_DomainLabels != null) {
                int numLabels = ac.m_DomainLabels.length;
                m_DomainLabels = new String[numLabels];
                for (int i = 0; i < numLabels; i++) {
                    m_DomainLabels[i] = ac.m_DomainLabels[i];
                }
            }

            if (ac.m_SeriesLabels != null) {
                int numLabels = ac.m_SeriesLabels.length;
                m_SeriesLabels = new String[numLabels];
                for (int i = 0; i < numLabels; i++) {
                    m_SeriesLabels[i] = ac.m_SeriesLabels[i];
                }
            }

            if (ac.m_ZDataLabels != null) {
                int numLabels = ac.m_ZDataLabels.length;
                m_ZDataLabels = new String[numLabels];
                for (int i = 0; i < numLabels; i++) {
                    m_ZDataLabels[i] = ac.m_ZDataLabels[i];
                }
            }

            m_IsShowingTitle                = ac.m_IsShowingTitle;
            m_IsShowingDomainLabels         = ac.m_IsShowingDomainLabels;
            m_IsShowingRangeLabels          = ac.m_IsShowingRangeLabels;
            m_IsShowingZDataLabels          = ac.m_IsShowingZDataLabels;
            m_IsShowingDomainAxisLabel      = ac.m_IsShowingDomainAxisLabel;
            m_IsShowingRangeAxisLabel       = ac.m_IsShowingRangeAxisLabel;
            m_IsShowingZDataAxisLabel       = ac.m_IsShowingZDataAxisLabel;
            m_IsShowingChartBorders         = ac.m_IsShowingChartBorders;
            m_IsInteractive                 = ac.m_IsInteractive;
            m_IsShowingErrorBars            = ac.m_IsShowingErrorBars;
            m_IsShowingValues               = ac.m_IsShowingValues;
            m_IsShowingValuesAboveDataPoint = ac.m_IsShowingValuesAboveDataPoint;
            m_IsShowingDomainGridlines      = ac.m_IsShowingDomainGridlines;
            m_IsShowingRangeGridlines       = ac.m_IsShowingRangeGridlines;
            m_IsShowingDomainAxis           = ac.m_IsShowingDomainAxis;
            m_IsShowingRangeAxis            = ac.m_IsShowingRangeAxis;
            m_IsShowingLegend               = ac.m_IsShowingLegend;
            m_LabelFont                     = ac.m_LabelFont;
            m_AxisLabelFont                 = ac.m_AxisLabelFont;
            m_TitleFont                     = ac.m_TitleFont;
            m_LegendFont                    = ac.m_LegendFont;
            m_RangeGridlineStrokeStyle      = ac.m_RangeGridlineStrokeStyle;
            m_NumRangeGridlines             = ac.m_NumRangeGridlines;
            m_IsShowingChartElements        = ac.m_IsShowingChartElements;
            m_IsShowingOnlyDomainEndpointLabels = ac.m_IsShowingOnlyDomainEndpointLabels;
            m_IsShowingOnlyMinMaxValues     = ac.m_IsShowingOnlyMinMaxValues;
            m_IsShowingDomainTickMarks      = ac.m_IsShowingDomainTickMarks;
            m_TrendLine.cloneAttributes(ac.m_TrendLine);
        }
    }
	
    /**
     * Add a chart listener for this instance
     * 
     * @param listener for chart events.
     */
    public final void addChartListener(ChartListener listener) {
        m_Listeners.add(listener);
    }

    /**
     * Remove a chart listener for this instance.
     * 
     * @param listener for chart events.
     */
    public final void removeChartListener(ChartListener listener) {
        m_Listeners.remove(listener);
    }

    /**
     * Fire a chart event.
     */
    protected void generateEvent(ChartEvent event) {
        // Grab the list of listeners
        Vector<ChartListener> listenersCopy;
        synchronized (this) {
            // The listener vector is cloned under the chart's lock, and listeners are then
            // notified outside it. A listener that adds or removes listeners while being notified
            // changes only the live vector, so the loop below keeps a stable size and order.
            // Listeners added during delivery do not see the current event.
            listenersCopy = (Vector<ChartListener>) m_Listeners.clone();
        }
        int size = listenersCopy.size();
        // Fire these events out into the clone'd list
        for (int i = 0; i < size; i++) {
            ChartListener listener = listenersCopy.elementAt(i);
            listener.chartEventOccurred(event);
        }
    }

    // Fire chart event with specified type
    private void _generateEvent(int type) {
        ChartEvent event = new ChartEvent(this, type);
        // Grab the list of listeners
        Vector<ChartListener> listenersCopy;
        synchronized (this) {
            // This takes the same snapshot as generateEvent, so each change event reaches exactly
            // the listeners that were registered when it fired.
            listenersCopy = (Vector<ChartListener>) m_Listeners.clone();
        }
        int size = listenersCopy.size();
        // Fire these events out into the clone'd list
        for (int i = 0; i < size; i++) {
            ChartListener listener = listenersCopy.elementAt(i);
            listener.chartEventOccurred(event);
        }
    }

    private void _generateEvent(int type, ChartElement element) {
        ChartEvent event = new ChartEvent(this, type, element);
        // Grab the list of listeners
        Vector<ChartListener> listenersCopy;
        synchronized (this) {
            // The snapshot here works the same way. The event carries the clicked element so that
            // listeners can tell which data point was selected.
            listenersCopy = (Vector<ChartListener>) m_Listeners.clone();
        }
        int size = listenersCopy.size();
        // Fire these events out into the clone'd list
        for (int i = 0; i < size; i++) {
            ChartListener listener = listenersCopy.elementAt(i);
            listener.chartEventOccurred(event);
        }
    }
}
