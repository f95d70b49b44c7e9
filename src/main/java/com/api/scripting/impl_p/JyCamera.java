/*
 * Combines the protocol camera's binning, the CCD sensor geometry and the objective to give field
 * and pixel sizes in micrometers at the sample. Each size divides the sensor value by the
 * objective magnification, and the pixel sizes also multiply by the binning.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.data.protocoldesign.Camera;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.framework.util.Debug;
import com.api.scripting.IJyCamera;
import com.api.scripting.IJyCameraCCD;
import com.api.scripting.IJyObjective;

public class JyCamera implements IJyCamera
{
    private final Camera    m_Camera;
    private final IJyCameraCCD m_CameraCCD;
    private final JyObjective m_Objective;

    public JyCamera(IJyCameraCCD cameraCCD, Camera camera, ObjectiveLensInfo objective)
    {
        m_Objective = new JyObjective(objective);
        m_Camera = camera;
        m_CameraCCD = cameraCCD;
    }

    @Override
    public IJyObjective getObjective()
    {
        return m_Objective;
    }

    @Override
    public int getBinning()
    {
        return m_Camera.getBinningValue();
    }

    @Override
    public double getFieldHeight()
    {
        // Field size uses the full sensor row count and ignores binning: 6.5 um pixels, 2048 rows
        // and 20x give 665.6 um.
        return m_CameraCCD.getPixelHeight()* m_CameraCCD.getRows() / m_Objective.getMagnification();
    }

    @Override
    public double getFieldWidth()
    {
        return m_CameraCCD.getPixelWidth() * m_CameraCCD.getColumns() / m_Objective.getMagnification();
    }

    @Override
    public double getPixelWidth()
    {
        // Binning enlarges the effective pixel: 6.5 um, binning 2 and 20x give 0.65 um.
        return m_CameraCCD.getPixelWidth() * getBinning() / m_Objective.getMagnification();
    }

    @Override
    public double getPixelHeight()
    {
        return m_CameraCCD.getPixelHeight() * getBinning() / m_Objective.getMagnification();
    }

    @Override
    public int getShutterRows()
    {
        return 0; //TODO: Figure out where this comes from!
    }

    @Override
    public void print(int depth)
    {
        Debug.info("<Camera " + "Binning=\"" + getBinning() + "\" FieldWidth=\"" + getFieldWidth() + "um\" FieldHeight=\"" +
                getFieldHeight() + "um\" PixelWidth=\"" + getPixelWidth() + "um\" PixelHeight=\"" + getPixelHeight() + "um\" ShutterRows=\"" + getShutterRows() + "\" >");
        // Only the objective receives the depth, increased by 4. The camera's own lines do not use
        // it.
        getObjective().print(depth+4);
        Debug.info("</Camera>");
    }
}
