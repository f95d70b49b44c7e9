/*
 * Declares a fine-tuned flag plus X and Y coordinates for three corners of a device: upper left,
 * upper right and lower left. No lower-right corner is stored, and each coordinate has its own
 * getter and setter.
 */
package com.api.applications.boxer.config.devicemanager;

public interface FineTuneableDevice
{
    public boolean getFineTunedState();
    public void setFineTunedState(boolean tunedStatus);
        
    public double getFineTunedUpperLeftX();
    public void setFineTunedUpperLeftX(double x); 
    public double getFineTunedUpperLeftY();
    public void setFineTunedUpperLeftY(double y); 
    public double getFineTunedUpperRightX();
    public void setFineTunedUpperRightX(double x); 
    public double getFineTunedUpperRightY();
    public void setFineTunedUpperRightY(double y);
    public double getFineTunedLowerLeftX();
    public void setFineTunedLowerLeftX(double x); 
    public double getFineTunedLowerLeftY();
    public void setFineTunedLowerLeftY(double y); 
}
