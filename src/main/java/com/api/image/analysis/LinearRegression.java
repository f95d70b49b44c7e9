/*
 * Fits a least-squares line to a set of points using sums centred on the means. The constructor
 * computes slope, Y intercept and R squared, and the getters return them.
 */
package com.api.image.analysis;

import java.awt.geom.Point2D;

/**
 * <p>Description: Class LinearRegression computes a least squares linear fit
 * of a set of points, providing the slope, the Y intercept and the R squared value.</p>
 */
public class LinearRegression {
    private final double m_R2;
    private final double m_Slope;
    private final double m_YIntercept;

    public LinearRegression(Point2D.Float[] points) {
        double[] XValues = new double[points.length];
        double[] YValues = new double[points.length];
        int count = 0;
        double sumX = 0;
        double sumX2 = 0;
        double sumY = 0;

        // The coordinates are copied into arrays because the centred sums and residuals need a
        // second and third pass over them. count ends equal to points.length.
        for (int i = 0, j = points.length; i < j; ++i) {
            XValues[count] = points[i].getX();
            YValues[count] = points[i].getY();

            sumX += XValues[count];
            sumX2 += XValues[count] * XValues[count];
            sumY += YValues[count];
            ++count;
        }

        // An empty array gives count 0, so these averages and every result derived from them
        // become NaN.
        double averageX = sumX / count;
        double averageY = sumY / count;
        double Sxx = 0;
        double Syy = 0;
        double Sxy = 0;

        for (int i = 0; i < count; ++i) {
            Sxx += ((XValues[i] - averageX) * (XValues[i] - averageX));
            Syy += ((YValues[i] - averageY) * (YValues[i] - averageY));
            Sxy += ((XValues[i] - averageX) * (YValues[i] - averageY));
        }

        // For the points (0,1), (1,3) and (2,5): averageX is 1, averageY is 3, Sxx is 2 and Sxy is
        // 4. That gives a slope of 2 and an intercept of 3 − 2·1 = 1. If all X values are equal,
        // Sxx is 0 and the slope is infinite or NaN.
        m_Slope = Sxy / Sxx;
        m_YIntercept = averageY - (m_Slope * averageX);

        int df = count - 2;

        double SErr = 0;
        double SReg = 0;
        double diff;

        for (int i = 0; i < count; ++i) {
            diff = m_Slope * XValues[i] + m_YIntercept;
            SErr += ((diff - YValues[i]) * (diff - YValues[i]));
            SReg += ((diff - averageY) * (diff - averageY));
        }

        // R squared is the explained sum of squares divided by the total. In the example above the
        // fit is exact, so SReg is 8, which equals Syy, and R2 is 1.
        m_R2 = SReg / Syy;

        //  to get the CIs for each parameter:
        double ValueS2Err = SErr / df;
        double ValueSIntrcpt2 = (ValueS2Err / count) + (averageX * averageX) *
                                (ValueS2Err / Sxx);
        double ValueSIntrcpt2Alt = ValueS2Err * sumX2 / (count * Sxx);
    }

    public double getR2() {
        return (m_R2);
    }

    public double getSlope() {
        return (m_Slope);
    }

    public double getYIntercept() {
        return (m_YIntercept);
    }
}
