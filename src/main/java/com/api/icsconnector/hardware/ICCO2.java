/*
 * Holds two flags for a CO2 unit: whether it is on, which starts false, and whether it is
 * supported, which starts true. Each flag has a getter and a setter, and showInfo prints both to
 * standard output.
 */
package com.api.icsconnector.hardware;

public class ICCO2 {
    private boolean m_IsCO2On = false;
    private boolean m_IsCO2Supported = true;

    public boolean isCO2On() {
        return m_IsCO2On;
    }

    public void setIsCO2On(boolean isCO2On) {
        this.m_IsCO2On = isCO2On;
    }

    public boolean isCO2Supported() {
        return m_IsCO2Supported;
    }

    public void setIsCO2Supported(boolean isCO2Supported) {
        this.m_IsCO2Supported = isCO2Supported;
    }

    public void showInfo()
    {
        System.out.println("\n---------------- CO2 Info ----------------------");
        System.out.println("m_IsCO2On          = " + m_IsCO2On);
        System.out.println("m_IsCO2Supported   = " + m_IsCO2Supported);
    }
}
