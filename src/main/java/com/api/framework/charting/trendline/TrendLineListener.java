package com.api.framework.charting.trendline;

/**
 * Receives TrendLineEvent notifications from trendline state changes.
 */
public interface TrendLineListener
{
    /**
     * A trendline event occurred, either a state that relates to 
     * chart rendering has been modified.
     */
    public void trendLineEventOccurred(TrendLineEvent event);
}
