/*
 * Operations shared by the wavelength manager's dialog, internal frame and common content panel.
 */
package com.api.applications.boxer.ui.frames.devicemanager;

import com.api.icsconnector.data.UserDefinedWavelength;

public interface IUserDefinedWavelengthManagerUI
{
    void open();

    void showEditor(UserDefinedWavelength wavelength);

    void saveEditor();
    
    void setActiveButtons(boolean enableAdd, boolean enableDelete);
}
