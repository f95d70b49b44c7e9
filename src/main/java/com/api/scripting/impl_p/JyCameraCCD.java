/*
 * Reports sensor properties of the camera held by the shared scanner instance, passing each getter
 * straight to that camera object. print logs them as one XML-like line.
 */
package com.api.scripting.impl_p;

import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.scripting.IJyCameraCCD;

public class JyCameraCCD implements IJyCameraCCD
{
    private ICCamera m_Camera;

    public JyCameraCCD()
    {
        // The camera is fetched once here, so this object keeps using it even if the scanner later
        // returns a different one.
        m_Camera = ICScanner.getSharedInstance().getCamera();
    }

    @Override
    public int getBitsPerPixel()
    {
        return m_Camera.getBitsPerPixel();
    }

    @Override
    public int getMaxDigitalValue()
    {
        return m_Camera.getMaxDigitalValue();
    }

    @Override
    public double getPixelWidth()
    {
        // The value is in micrometers, as the _um suffix and the print output show.
        return m_Camera.getCCDPixelSizeX_um();
    }

    @Override
    public double getPixelHeight()
    {
        return m_Camera.getCCDPixelSizeX_um(); //FIXME: there is only the one pixel size return X size for now.
    }

    @Override
    public int getColumns()
    {
        return m_Camera.getColumns();
    }

    @Override
    public int getRows()
    {
        return m_Camera.getRows();
    }

    @Override
    public void print(int depth)
    {
        Debug.info("<CameraCCD " + " BitsPerPixel=\"" + getBitsPerPixel() + "\" MaxDigitalValue=\"" + getMaxDigitalValue()
                + "\" PixelWidth=\"" + getPixelWidth() + "um\" PixelHeight=\"" + getPixelHeight() + "um\" Rows=\"" + getRows() + "\" Columns=\"" + getColumns() + "\"/>");
    }
}
