/*
 * Base for scripting views of a device, mostly passing plate geometry through from the wrapped
 * IDevice. Spacing, offsets and well sizes are in millimeters, and bottom height variability is in
 * micrometers, per the source getters. Wells are wrapped once, at construction.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.icsconnector.data.WellInfo;
import com.api.scripting.IJyDevice;
import com.api.scripting.IJyWell;

import java.util.HashMap;
import java.util.Map;

public abstract class JyDevice implements IJyDevice
{
    IDevice m_Device = null;
    /**
     * Keys are the device's well keys. As a HashMap, it has no defined iteration order.
     */
    private HashMap<String, IJyWell> m_WellMap = new HashMap<String, IJyWell>();

    public JyDevice(IDevice device)
    {
        m_Device = device;

        // The device's well map is copied at construction, so wells added to the device later do
        // not appear in this map.
        for (Map.Entry<String, WellInfo> entry : m_Device.getWellMap().entrySet())
        {
            m_WellMap.put(entry.getKey(), new JyWell(entry.getValue()));
        }
    }

    public String getName()
    {
        return m_Device.getName();
    }
    public String getVersion()  { return m_Device.getVersion(); }

    public int getRows() { return m_Device.getRows(); }
    public int getColumns() { return m_Device.getColumns(); }
    public String getSubstrateMaterial() { return m_Device.getSubstrateMaterial();}
    public double getBottomHeight() { return m_Device.getBottomHeight_mm(); }
    public double getBottomHeightVariability() { return m_Device.getBottomHeightVariability_um(); }

    public String getWellShape()
    {
        return m_Device.getWellParametersShape();
    }
    public double getWellSize()
    {
        // Example: a well of 6.4 by 6.9 gives 6.9.
        return Math.max(m_Device.getWellParametersHeight_MM(), m_Device.getWellParametersWidth_MM());
    } // the larger of the two well dimensions
    public double getWellSpacingHorizontal() { return m_Device.getWellSpacingHorizontal_MM(); }
    public double getWellSpacingVertical() { return m_Device.getWellSpacingVertical_MM(); }
    public double getTopLeftWellCenterOffsetHorizontal() { return m_Device.getTopLeftWellCenterOffsetHorizontal_MM(); }
    public double getTopLeftWellCenterOffsetVertical() { return m_Device.getTopLeftWellCenterOffsetVertical_MM(); }

    public HashMap<String, IJyWell> getWellMap()
    {
        // The internal map itself is returned, so changes made by callers affect this device view.
        return m_WellMap;
    }
}
