/*
 * Builds 256-entry lookup tables, one packed 0xRRGGBB int per slot, from control points.
 * createColorMap takes parallel arrays of positions and colors plus a ramp type. The linear, flat
 * and zero-based ramps pair each position with its color. The RGB ramp reads twelve numbers as
 * start, stop, intercept and slope for each channel, and ignores the colors. Positions used as
 * indices must lie within 0 to 255. For the point-based ramps, the color array must be at least as
 * long as the position array.
 */
package com.api.tools.color;

import com.api.framework.util.Debug;

import java.awt.Color;

public class ColormapUtility {

    // Constants
    public static final int RAMP_TYPE_LINEAR = 0;
    public static final int RAMP_TYPE_FLAT = 1;
    public static final int RAMP_TYPE_ZERO_LINEAR = 2;
    public static final int RAMP_TYPE_RGB = 3;

    /**
     * Method to programmatically generate a colormap given values
     * @param ptrY_pts The positions of control points
     * @param ptrRGB_pts The colors associated with control points
     * @param ptrRampType The type of conversion to perform (such as linear, flat, etc)
     * @return The array for the colormap
     */
    public static int[] createColorMap(
    int[] ptrY_pts,
    Color[] ptrRGB_pts,
    int ptrRampType){
        // Slots that no segment covers stay 0, which is black; an unknown ramp type returns the
        // table all black.
        int[] result = new int[256];

        // Instantiate variables with default values
        int length = ptrY_pts.length;
        // These hold the previous control point for the linear ramp, so each segment runs from the
        // last point to the next.
        int previousIntVal = 0;
        float previousRedVal = 0;
        float previousGreenVal = 0;
        float previousBlueVal = 0;

        // The ramp type picks one of four fill rules; any other value falls through with nothing
        // written.
        switch(ptrRampType){
            case RAMP_TYPE_LINEAR:
                // STEP (0) -- SETUP PARAMETERS
                previousIntVal = ptrY_pts[0];
                previousRedVal = ptrRGB_pts[0].getRed();
                previousGreenVal = ptrRGB_pts[0].getGreen();
                previousBlueVal = ptrRGB_pts[0].getBlue();

                // STEP (1) -- INTERPOLATE BETWEEN ALL POINTS IN BETWEEN
                for (int i=1; i < length; ++i){

                    // STEP(1.1) -- INSTANTIATE VARIABLES
                    int currentIntVal = ptrY_pts[i];
                    int stepInterval = currentIntVal-previousIntVal;
                    // Clamping to 1 avoids division by zero when two points share a position; if
                    // positions descend, the inner loop then runs zero times.
                    if (stepInterval < 1){
                        stepInterval = 1;
                    }
                    float currentRedVal = ptrRGB_pts[i].getRed();
                    float currentGreenVal = ptrRGB_pts[i].getGreen();
                    float currentBlueVal = ptrRGB_pts[i].getBlue();
                    float redInterval = (currentRedVal-previousRedVal)/(float)stepInterval;
                    float greenInterval = (currentGreenVal-previousGreenVal)/(float)stepInterval;
                    float blueInterval = (currentBlueVal-previousBlueVal)/(float)stepInterval;

                    // STEP(1.2) -- PROCESS LOOP INTERPOLATING BETWEEN COLORS
                    float redResult = previousRedVal;
                    float greenResult = previousGreenVal;
                    float blueResult = previousBlueVal;
                    // The range includes both ends, so a shared endpoint is written twice with the
                    // same color. With Monochrome's points {0, 255} running black to white, each
                    // step adds 1.0, so slot j gets gray level j.
                    for (int j=previousIntVal; j <= currentIntVal; ++j){
                        // Adding 0.5 before truncating rounds each non-negative channel to the
                        // nearest integer.
                        result[j] = (((int)(redResult + 0.5f) & 0x000000FF) << 16) |
                            (((int)(greenResult + 0.5f) & 0x000000FF) << 8) |
                            ((int)(blueResult + 0.5f) & 0x000000FF);
                        redResult += redInterval;
                        greenResult += greenInterval;
                        blueResult += blueInterval;
                    }

                    // STEP(1.3) -- SET PREVIOUS VARIABLES TO THEIR CURRENT VALUES
                    previousIntVal = currentIntVal;
                    previousRedVal = currentRedVal;
                    previousGreenVal = currentGreenVal;
                    previousBlueVal = currentBlueVal;
                }
                break;
            // Each point's color fills from its own position up to, but not including, the next
            // point's position. With {0, 128} and black, red, slots 0 to 127 are black and 128 to
            // 255 are red.
            case RAMP_TYPE_FLAT:
                
                int prevInt = 0;
                for(int i=0; i < length; ++i){
                    int currInt;
                    if (i < length-1){
                        currInt = ptrY_pts[i+1];
                    }else{
                        // The last point extends to the end of the table.
                        currInt = result.length;
                    }
                    int start = ptrY_pts[i];
                    int redVal = ptrRGB_pts[i].getRed();
                    int greenVal = ptrRGB_pts[i].getGreen();
                    int blueVal = ptrRGB_pts[i].getBlue();

                    for (int kk=start; kk < currInt; ++kk){
                        result[kk] = (redVal & 0x000000FF) << 16 |
                            (greenVal & 0x000000FF) << 8 |
                            (blueVal & 0x000000FF);
                    }

                    prevInt = currInt;
                }
                break;
            // Each segment starts at zero and climbs to its point's color, so the color of the
            // first point is never used. For points {0, 100} with a red of 200, the step is 2.0,
            // and slot 50 gets red 100.
            case RAMP_TYPE_ZERO_LINEAR:
                // Each segment ramps from zero up to its control point color.
                int prevInt1 = 0;
                for (int i=1; i < length; ++i){
                    int curInt1 = ptrY_pts[i];
                
                    int stepInt1 = curInt1-prevInt1;
                    if (stepInt1 < 1){
                        stepInt1 = 1;
                    }
                    float redVal1 = ((float)ptrRGB_pts[i].getRed() - 0)/(float)stepInt1;
                    float greenVal1 = ((float)ptrRGB_pts[i].getGreen() - 0)/(float)stepInt1;
                    float blueVal1 = ((float)ptrRGB_pts[i].getBlue() - 0)/(float)stepInt1;

                    // Process actual interpolation.
                    float iR = 0;
                    float iG = 0;
                    float iB = 0;
                    int count1 = 0;
                    for (int j=prevInt1; j<=curInt1; j++){
                        result[j] = (((int)(iB + redVal1*count1 + 0.5f) &0x000000FF) << 16) |
                            (((int)(iG + greenVal1*count1 + 0.5f) &0x000000FF) << 8) |
                            ((int)(iR + blueVal1*count1 + 0.5f) &0x000000FF);
                        count1++;
                    }
                    // The next segment starts one past this point, so the point keeps its full
                    // color instead of being reset to zero.
                    prevInt1 = curInt1+1;

                }
                break;
            // Per channel, four values give start index, stop index, starting value and slope in
            // hundredths. In Heat Map, green 128, 255, 0, 200 rises by 2.0 from slot 128 and
            // reaches 254 at slot 255.
            case RAMP_TYPE_RGB:
                // Specify defaults
                int redStartIdx = 0, redStopIdx = 255, redYInt = 0;
                double redRampVal = 1.0f;
                int greenStartIdx = 0, greenStopIdx = 255, greenYInt = 0;
                double greenRampVal = 1.0f;
                int blueStartIdx = 0, blueStopIdx = 255, blueYInt = 0;
                double blueRampVal = 1.0f;

                // Determine control point values from numeric points sent as parameters
                if (length != 12){
                    // With the defaults, each channel runs 0 to 255 with slope 1.0, so every slot
                    // holds equal red, green and blue.
                    Debug.warn("RAMP_TYPE_RGB expects 12 values (received " +
                                       length + "). Using default gray-scale.");
                }else{
                    int currIdx = 0;
                    redStartIdx = ptrY_pts[currIdx++];
                    redStopIdx = ptrY_pts[currIdx++];
                    redYInt = ptrY_pts[currIdx++];
                    // Dividing by 100 lets an integer array carry a fractional slope; 74 gives
                    // 0.74 per slot.
                    redRampVal = ((double)ptrY_pts[currIdx++])/100.0f;
                    greenStartIdx = ptrY_pts[currIdx++];
                    greenStopIdx = ptrY_pts[currIdx++];
                    greenYInt = ptrY_pts[currIdx++];
                    greenRampVal = ((double)ptrY_pts[currIdx++])/100.0f;
                    blueStartIdx = ptrY_pts[currIdx++];
                    blueStopIdx = ptrY_pts[currIdx++];
                    blueYInt = ptrY_pts[currIdx++];
                    blueRampVal = ((double)ptrY_pts[currIdx++])/100.0f;
                }

                // Set all map values to zero
                for (int i=0; i < 256; ++i){
                    // Channels are OR-ed in below, so each slot must start empty.
                    result[i] = 0;
                }

                // Process red values
                double currRedVal = redYInt;
                for (int i=redStartIdx; i <= redStopIdx; ++i){
                    // Only the low 8 bits are kept, so a channel value above 255 wraps; 256
                    // becomes 0.
                    result[i] |= (0xFF & (int)currRedVal) << 16;
                    currRedVal += redRampVal;
                }

                // Process green values
                double currGreenVal = greenYInt;
                for (int i=greenStartIdx; i <= greenStopIdx; ++i){
                    result[i] |= (0xFF & (int)currGreenVal) << 8;
                    currGreenVal += greenRampVal;
                }

                // Process blue values
                double currBlueVal = blueYInt;
                for (int i=blueStartIdx; i <= blueStopIdx; ++i){
                    result[i] |= (0xFF & (int)currBlueVal);
                    currBlueVal += blueRampVal;
                }
                break;
        }

        return result;
    }
}
