/*
 * Exposes one protocol wavelength entry as a scripting channel. Each property is read from the
 * wrapped Wavelength on every call, so later edits to it show through. Exposure is converted from
 * seconds to milliseconds, and distances stay in micrometers as the source getters give them.
 * print writes all properties as one XML-like log line.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.framework.util.Debug;
import com.api.scripting.IJyChannel;

public class JyChannel implements IJyChannel
{
    private Wavelength m_Wavelength;

    public JyChannel(Wavelength wl)
    {
        m_Wavelength = wl;
    }

    @Override
    public String getName()
    {
        return m_Wavelength.getName();
    }

    @Override
    public String getLabel()
    {
        // The label is the wavelength's emission label.
        return m_Wavelength.getLabel_Em();
    }

    @Override
    public String getWavelengthPair()
    {
        // The no-argument form always asks for the abbreviated pair text.
        return getWavelengthPair(true);
    }

    @Override
    public String getWavelengthPair(boolean abbreviated)
    {
        return m_Wavelength.wavelengthPairAsStrings1(abbreviated);
    }

    @Override
    public String getPolychroicName()
    {
        return null; //TODO: filters!
    }

    @Override
    public String getExcitationFilterName()
    {
        return m_Wavelength.getExFilterName();
    }

    @Override
    public String getEmissionFilterName()
    {
        return m_Wavelength.getEmFilterName();
    }

    @Override
    public double getExposureTime_msec()
    {
        // Example: an exposure of 0.25 s returns 250.0 ms.
        return m_Wavelength.getExposure_sec() * 1000.0;
    }

    @Override
    public double getHwafOffset()
    {
        return m_Wavelength.getHwafOffset_um();
    }

    @Override
    public boolean getOpenAperture()
    {
        return m_Wavelength.getOpenAperture();
    }

    @Override
    public int getLaserPower()
    {
        return m_Wavelength.getLaser_power_pct();
    }

    @Override
    public int getApertureRows()
    {
        return m_Wavelength.getAperture_rows();
    }

    @Override
    public String getImagingMode()
    {
        return m_Wavelength.getImageModeName();
    }

    @Override
    public double getZSection()
    {
        return m_Wavelength.getZ_section_um();
    }

    @Override
    public double getZStep()
    {
        return m_Wavelength.getZ_step_um();
    }

    @Override
    public int getZSlice()
    {
        // The slice count is the number of Z steps stored on the wavelength.
        return m_Wavelength.getNumZ_steps();
    }

    @Override
    public double getFocusOffset()
    {
        return m_Wavelength.getFocusOffset_um();
    }

    @Override
    public void print(int depth)
    {
        // The depth argument is not used; the line is logged without indentation.
        Debug.info("<Channel " + "Name=\"" + getName() +
                        "\" Label=\"" + getLabel() + "\" WavelengthPair=\"" + getWavelengthPair() + "\" PolychroicName=\"" + getPolychroicName() +
                        "\" ExcitationFilterName=\"" + getExcitationFilterName() + "\" EmissionFilterName=\"" + getEmissionFilterName() + "\" ExposureTime=\"" +
                        getExposureTime_msec() + "ms\" HwafOffset=\"" + getHwafOffset() + "um\" OpenAperture=\"" +
                        getOpenAperture() + "\" ApertureRows=\"" + getApertureRows() + "\" ImagingMode=\"" + getImagingMode() +
                        "\" ZSection=\"" + getZSection() + "\" ZStep=\"" + getZStep() + "\" ZSlice=\"" + getZSlice() + "\" FocusOffset=\"" + getFocusOffset() + "um\"/>"
        );
    }
}
