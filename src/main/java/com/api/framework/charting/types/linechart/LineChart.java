package com.api.framework.charting.types.linechart;

import com.api.framework.charting.ChartElement;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;

import java.awt.geom.Ellipse2D;
import java.util.Vector;

/**
 * LineChart is the default implementation of a Line Chart. Line Charts
 * show data as a series of symbols connected by lines.
 */
public class LineChart extends AbstractLineChart {
    /**
     * Constructs a LineChart with no model. Note that 
     * without a model, the chart will not render correctly. 
     * The default chart model should be set using the 
     * <code>setChartModel</code> method.
     *
     * @see LineChart#LineChart(IChartModel)
     */
    public LineChart() {
        // Runs after AbstractLineChart has set its defaults, so the values below replace them for
        // every LineChart.
        _init();
    }
    
    /**
     * Constructs a LineChart using the given chart model.
     *
     * @param model the default chart model
     * @see LineChart#LineChart()
     */
    public LineChart(IChartModel model) {
        super(model);
        _init();
    }
    
    /**
     * Constructs a LineChart using the given chart and binds
     * all of the chart listeners to the newly created chart object.
     *
     * @param chart the chart to replace with this LineChart 
     */
    public LineChart(IChart chart) {
        super(chart);
        _init();
    }
    
    /**
     * Common initialization code used by all constructors.
     */
    private void _init() {
        // The renderer is installed before the property setters so it exists when their change
        // events are generated.
        setChartRenderer(new LineChartRenderer(this));
        
        setShowingDomainGridlines(true);
        setShowingRangeGridlines(true);
        setShowingRangeAxis(false);
        setShowingValuesAboveDataPoint(true);
        setDrawingSymbols(true);
        setShowingSeriesSpecificSymbols(true);
        // With this on, each series is drawn in its own line style; the chart-wide line style
        // set by setLineStyle is used once this is turned off.
        setUsingSeriesSpecificLineStyle(true);
        setSymbol(ChartSymbolType.SYMBOL_FILLED_CIRCLE);
        // Same as the base default, so no thickness change event fires here.
        setLineThickness(2);
    }

    /*
     * Uses the elliptical hit area of each chart element.
     * Documentation copied from IChart.
     */
    public synchronized ChartElement getChartElementAt(int x, int y) {
        ChartElement nearestElement = null;
        
        Vector chartElements = getChartElements();
        int size = chartElements.size();
        for (int i=0;i < size; i++) {
            ChartElement element = (ChartElement) chartElements.elementAt(i);
            
            // Every element is assumed to carry an Ellipse2D.Float shape; any other shape type
            // throws ClassCastException. The first hit in list order is returned, not the nearest.
            if (((Ellipse2D.Float) element.getShape()).contains(x, y)) {
                nearestElement = element;
                break;
            }
        }
        
        // Null when no element's hit area contains the point.
        return nearestElement;
    }
}
