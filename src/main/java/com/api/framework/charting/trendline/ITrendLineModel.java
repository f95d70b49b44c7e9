/*
 * Declares per-index get and set access to trend line fit values (slope, y-intercept, R²), plus
 * formula text, R² text, data points and a series count.
 */
package com.api.framework.charting.trendline;

import java.awt.geom.Point2D;

public interface ITrendLineModel
{
	String getFormula(int index);
	double getR2(int index);
	String getR2String(int index);
	void setR2(int index, double value);
	double getSlope(int index);
	void setSlope(int index, double value);
	double getYIntercept(int index);
	void setYIntercept(int index, double value);
	Point2D.Float[] getDataPoints(int index);
	void setDataPoints(int index, Point2D.Float[] data);
	int getNumSeries();
}
