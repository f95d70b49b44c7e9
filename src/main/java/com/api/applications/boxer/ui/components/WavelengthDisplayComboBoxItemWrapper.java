/*
 * Wraps one wavelength name; toString returns it, so the combo box displays and compares items by
 * that name.
 */
package com.api.applications.boxer.ui.components;

public class WavelengthDisplayComboBoxItemWrapper
{
    public String m_Name = "N/A";

    WavelengthDisplayComboBoxItemWrapper(String wavelengthName)
    {
        this.m_Name = wavelengthName;
    }

    @Override
    public String toString()
    {
        return m_Name;
    }
}
