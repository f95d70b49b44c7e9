/*
 * Satisfies IImageFormatAttributes over OmeFileAttributesModel with fixed answers: it supplies no
 * attribute components, reports that it saves to a file and is valid, and reports no destination
 * path, while the constructor and the channel, range and data-type setters ignore their arguments.
 */
package com.api.ui.panels;

import com.api.image.FiveDImage;
import com.api.image.formats.attributes.IImageFormatAttributes;
import com.api.image.formats.attributes.OmeFileAttributesModel;

import java.io.File;

import javax.swing.JComponent;

public class OmeFileFormatAttributesPanel  extends OmeFileAttributesModel implements IImageFormatAttributes
{

    public OmeFileFormatAttributesPanel(FiveDImage quantitativeImage)
    {
    }

    @Override
    public void setEnabledChannels(boolean[] enabledChannels)
    {
    }

    @Override
    public void setZSectionRange(int fromZsection, int toZsection)
    {
    }

    @Override
    public void setTimePointRange(int fromTimePoint, int toTimePoint)
    {
    }

    @Override
    public JComponent getGeneralAttributesPanel()
    {
        return null;
    }

    @Override
    public JComponent getSpecificAttributesPanel()
    {
        return null;
    }

    @Override
    public boolean isSavingToFile()
    {
        return true;
    }

    @Override
    public boolean isPanelValid()
    {
        return true;
    }

    @Override
    public boolean isDestinationPathSelected()
    {
        // Paired with getSelectedDestinationPath returning null, so callers that check this first
        // never read a path.
        return false;
    }
    
    @Override
    public File getSelectedDestinationPath()
    {
        return null;
    }

    public void setDataType(int dataType)
    {
    }

}
