/*
 * Holds the acquisition settings for one imaging channel: excitation and emission filter names,
 * exposure, frame averaging, laser power, z-stack geometry and image type, plus an optional flat
 * field correction filter. Callers fill it through the setters, and the three-argument constructor
 * is a shortcut for the two filters and the exposure. The image type can be set as a description
 * string, which ImageModeConfig resolves to an index, or directly as an index. isValid,
 * getFilterPairName and toString read the filter and wavelength fields to check or label the
 * channel, getPanelScanType maps the image type index to a scanner constant, and clone copies the
 * settings into a new instance.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.icsconnector.ICScannerConstants;
import com.api.icsconnector.filters.FlatFieldCorrectionFilter;

public class ChannelSetupInfo
{
    private String m_Label = null;
    private String m_ExcitationFilterName = null;
    private String m_EmissionFilterName = null;

    /**
     * based on the ImageType
     */
    private String m_ImageTypeDescription = null;
    /**
     * Exposure in seconds; the no-argument constructor leaves it at 0.0 until setExposureTime_sec
     * or the three-argument constructor sets it.
     */
    private double m_ExposureTime_sec = 0.00;
    /**
     * Starts at 1, and setFramesToAvg keeps it at 1 or more.
     */
    private int m_FramesToAvg = 1;
    private double m_DOF_Factor = 8;
    /**
     * Stored as given by setLaserPower_frac, with no clamping to any range.
     */
    private double m_LaserPower_frac = 0.0;

    private int m_ApertureRows = 0;
    /**
     * Number of z slices, read and written through getZSlices and setZSlices; it is separate from
     * m_ZRange, which setZSection writes.
     */
    private int m_ZSection = 1;
    private double m_ZStep = 0.0;
    private int m_ZStartSlice = -1;
    private double m_ZOffset = 0.00;
    private int m_ChannelIndex = -1;
    /**
     * Starts as the 2D index while m_ImageTypeDescription starts null, so a new instance already
     * reports 2D through getImageType and getPanelScanType even though isValid is still false.
     */
    private int m_ImageType = ImageModeConfig.IMAGE_TYPE_2D;
    private double m_ZRange = 0.0;

    /**
     * When true and a wavelength name is set, getFilterPairName uses m_UserDefinedWavelengthName
     * in place of the excitation filter name.
     */
    private boolean m_IsUserDefinedWavelength = false;
    private String m_UserDefinedWavelengthName = null;

    private String m_SuggestedPolychroicName = null;

    /**
     * Held by reference; clone hands the same object to the copy rather than duplicating it.
     */
    private FlatFieldCorrectionFilter m_PossibleFlatFieldCorrectionFilter = null;
    private boolean m_EdgeConfocalMode = false;

    public ChannelSetupInfo ()
    {
    }
    /**
     * Sets only the two filter names and the exposure; the description stays null, so isValid
     * returns false until setImageTypeDescription is called.
     */
    public ChannelSetupInfo (String emFilterName, String exFilterName, double exposureTime_sec)
    {

        setEmFilterName (emFilterName);
        setExFilterName (exFilterName);
        setExposureTime_sec (exposureTime_sec);
    }

    public String getLabel ()
    {
        return m_Label;
    }
    public void setLabel (String label)
    {
        this.m_Label = label;
    }
    public String getExFilterName ()
    {
        return m_ExcitationFilterName;
    }
    public void setExFilterName (String excitationFilterName)
    {
        this.m_ExcitationFilterName = excitationFilterName;
    }
    public String getEmFilterName ()
    {
        return m_EmissionFilterName;
    }
    public void setEmFilterName (String emittedFilterName)
    {
        this.m_EmissionFilterName = emittedFilterName;
    }
    public String getImageTypeDescription ()
    {
        return m_ImageTypeDescription;
    }
    /**
     * The index is reset to -1 before the lookup, so a null description leaves the type at -1,
     * which getPanelScanType treats as 2D because no branch matches it; a non-null description is
     * trimmed first, so leading or trailing spaces do not change the index found.
     */
    public void setImageTypeDescription (String imageType)
    {
        this.m_ImageTypeDescription = imageType;
        m_ImageType = -1;
        if (this.m_ImageTypeDescription != null)
            m_ImageType = ImageModeConfig.getImageTypeIndexByName (this.m_ImageTypeDescription.trim ());
    }
    /**
     * Changes only the index; m_ImageTypeDescription keeps its old value, so the two can disagree,
     * and isValid looks only at the description.
     */
    public void setImageType (int imageType)
    {
        this.m_ImageType = imageType;
    }
    public double getExposureTime_sec ()
    {
        return m_ExposureTime_sec;
    }
    public void setExposureTime_sec (double exposureTime_sec)
    {
        this.m_ExposureTime_sec = exposureTime_sec;
    }
    public double getDOF_Factor ()
    {
        return m_DOF_Factor;
    }
    public void setDOF_Factor (double dOFFactor)
    {
        m_DOF_Factor = dOFFactor;
    }
    public int getFramesToAvg ()
    {
        return m_FramesToAvg;
    }
    /**
     * Clamps zero and negative counts to 1, so setFramesToAvg(0) and setFramesToAvg(-3) both store
     * 1.
     */
    public void setFramesToAvg (int framesToAvg)
    {
        m_FramesToAvg = framesToAvg > 0 ? framesToAvg : 1;
    }

    public double getLaserPower_frac ()
    {
        return m_LaserPower_frac;
    }
    public void setLaserPower_frac (double laserPower_frac)
    {
        this.m_LaserPower_frac = laserPower_frac;
    }
    public boolean getEdgeConfocalMode ()
    {
        return m_EdgeConfocalMode;
    }
    public void setEdgeConfocalMode (boolean edgeConfocalMode)
    {
        this.m_EdgeConfocalMode = edgeConfocalMode;
    }

    public int getApertureRows ()
    {
        return m_ApertureRows;
    }
    public void setApertureRows (int apertureRows)
    {
        m_ApertureRows = apertureRows;
    }

    /**
     * Sets the slice count that getZSlices returns.
     */
    public void setZSlices (int zSections)
    {
        m_ZSection = zSections;
    }
    public double getZStep ()
    {
        return m_ZStep;
    }
    public void setZStep (double step)
    {
        m_ZStep = step;
    }
    public double getZOffset ()
    {
        return m_ZOffset;
    }
    public void setZOffset (double offset)
    {
        m_ZOffset = offset;
    }
    public int getChannelIndex ()
    {
        return m_ChannelIndex;
    }
    public void setChannelIndex (int channelIndex)
    {
        m_ChannelIndex = channelIndex;
    }

    // Possible flat field correction filter
    //
    public FlatFieldCorrectionFilter getPossibleFlatFieldCorrectionFilter ()
    {
        return m_PossibleFlatFieldCorrectionFilter;
    }
    public void setPossibleFlatFieldCorrectionFilter (FlatFieldCorrectionFilter possibleFlatFieldCorrectionFilter)
    {
        m_PossibleFlatFieldCorrectionFilter = possibleFlatFieldCorrectionFilter;
    }

    // Utility methods
    //
    public boolean isValid ()
    {
        // Needs both filter names and the description string; the numeric image type, exposure and
        // z settings are not checked.
        return (m_ExcitationFilterName != null &&
                m_EmissionFilterName != null &&
                m_ImageTypeDescription != null);
    }
    // Get "excitationFilterName | EmissionFilterName" filter pair
    //
    public String getFilterPairName ()
    {
        String filterPairName = null;
        // With the user-defined flag off, both filter names must be set or the result stays null;
        // for example excitation A and emission B give "A | B".
        if (m_IsUserDefinedWavelength == true)
        {
            // Here the wavelength name replaces the excitation name and the emission name is not
            // checked for null; without a wavelength name this falls back to the same rule as the
            // unflagged case.
            if (m_UserDefinedWavelengthName != null)
                filterPairName = m_UserDefinedWavelengthName + " | " +  m_EmissionFilterName;
            else
            {
                if (m_ExcitationFilterName != null && m_EmissionFilterName != null)
                    filterPairName = m_ExcitationFilterName + " | " + m_EmissionFilterName;
            }
        }
        else
        {
            if (m_ExcitationFilterName != null && m_EmissionFilterName != null)
                filterPairName = m_ExcitationFilterName + " | " + m_EmissionFilterName;
        }
        return filterPairName;
    }
    public int getImageType ()
    {
        return m_ImageType;
    }
    public double getZRange ()
    {
        return m_ZRange;
    }
    /**
     * Writes m_ZRange, the value getZRange returns, not the slice count.
     */
    public void setZSection (double zRange)
    {
        m_ZRange = zRange;
    }
    public int getZSlices ()
    {
        return m_ZSection;
    }
    public void setZStartSlice (int startSlice)
    {
        m_ZStartSlice = startSlice;
    }
    public int getZStartSlice ()
    {
        return m_ZStartSlice;
    }
    public boolean isUserDefinedWavelength ()
    {
        return m_IsUserDefinedWavelength;
    }
    public void setIsUserDefinedWavelength (boolean isUserDefinedWavelength)
    {
        m_IsUserDefinedWavelength = isUserDefinedWavelength;
    }
    // Suggested polychroic name
    //
    public String getPolychroicName ()
    {
        return m_SuggestedPolychroicName;
    }
    public void setSuggestedPolychroicName (String polychroicName)
    {
        m_SuggestedPolychroicName = polychroicName;
    }
    public String getUserDefinedWavelengthName ()
    {
        return m_UserDefinedWavelengthName;
    }
    public void setUserDefinedWavelengthName (String userDefinedWavelengthName)
    {
        m_UserDefinedWavelengthName = userDefinedWavelengthName;
    }

    // Get panel scan type for this channel setup
    //
    public int getPanelScanType ()
    {
        // Starts from the 2D scan type, so an index that matches no branch returns the 2D
        // constant.
        int scanType = ICScannerConstants.PS_IMAGE_2D;
        // Each index maps to one scan constant, and the six z-based types (3D, deconvolution,
        // signal max, DIC, phase contrast, flat phase) share the z-stack scan; for example, the -1
        // left by setImageTypeDescription(null) matches nothing and keeps the 2D default.
        if (m_ImageType == ImageModeConfig.IMAGE_TYPE_2D)
            scanType = ICScannerConstants.PS_IMAGE_2D;
        else if (m_ImageType == ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)
            scanType = ICScannerConstants.PS_IMAGE_OAI;
        else if (m_ImageType == ImageModeConfig.IMAGE_TYPE_3D ||
                m_ImageType == ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION ||
                m_ImageType == ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX ||
                m_ImageType == ImageModeConfig.IMAGE_TYPE_DIC ||
                m_ImageType == ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST ||
                m_ImageType == ImageModeConfig.IMAGE_TYPE_FLAT_PHASE)
            scanType = ICScannerConstants.PS_IMAGE_ZSTACK;
        else if (m_ImageType == ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY)
            scanType = ICScannerConstants.PS_IMAGE_PROJECTION;
        else if (m_ImageType == ImageModeConfig.IMAGE_TYPE_NO_IMAGE)
            scanType = ICScannerConstants.PS_IMAGE_NONE;

        return scanType;
    }
    public ChannelSetupInfo clone ()
    {
        // Every field except m_Label is copied, so the clone's label is null; the strings and the
        // flat field filter are shared references.
        ChannelSetupInfo clone = new ChannelSetupInfo ();
        clone.m_ExcitationFilterName = this.m_ExcitationFilterName;
        clone.m_EmissionFilterName = this.m_EmissionFilterName;
        clone.m_ImageTypeDescription = this.m_ImageTypeDescription;
        clone.m_ExposureTime_sec = this.m_ExposureTime_sec;
        clone.m_FramesToAvg = this.m_FramesToAvg;
        clone.m_DOF_Factor = this.m_DOF_Factor;
        clone.m_ZSection = this.m_ZSection;
        clone.m_ZStartSlice = this.m_ZStartSlice;
        clone.m_ZStep = this.m_ZStep;
        clone.m_ZOffset = this.m_ZOffset;
        clone.m_ChannelIndex = this.m_ChannelIndex;
        clone.m_ImageType = this.m_ImageType;
        clone.m_ZRange = this.m_ZRange;
        clone.m_LaserPower_frac = this.m_LaserPower_frac;
        clone.m_ApertureRows = this.m_ApertureRows;
        clone.m_EdgeConfocalMode = this.m_EdgeConfocalMode;
        clone.m_IsUserDefinedWavelength = this.m_IsUserDefinedWavelength;
        clone.m_SuggestedPolychroicName = this.m_SuggestedPolychroicName;
        clone.m_UserDefinedWavelengthName = this.m_UserDefinedWavelengthName;
        clone.m_PossibleFlatFieldCorrectionFilter = this.m_PossibleFlatFieldCorrectionFilter;
        return clone;
    }
    public String toString ()
    {
        String name = "Ex | Em";
        // Unlike getFilterPairName, this uses the user-defined name whenever it is set, whatever
        // m_IsUserDefinedWavelength says, but only when both filter names are present; otherwise
        // the fixed text "Ex | Em" is returned.
        if (m_ExcitationFilterName != null && m_EmissionFilterName != null)
        {
            if (m_UserDefinedWavelengthName != null)
            {
                name = m_UserDefinedWavelengthName + " | " + m_EmissionFilterName;
            }
            else
            {
                name = m_ExcitationFilterName + " | " + m_EmissionFilterName;
            }
        }
        return name;
    }
    // mainly debug
    //
    public void showInfo ()
    {
        // Writes to standard output and leaves out m_Label and m_EdgeConfocalMode.
        System.out.println ("\n=================================================");
        System.out.println("m_ExcitationFilterName      = " + m_ExcitationFilterName);
        System.out.println("m_EmissionFilterName        = " + m_EmissionFilterName);
        System.out.println("m_ImageTypeDescription      = " + m_ImageTypeDescription);
        System.out.println("m_ExposureTime_sec          = " + m_ExposureTime_sec);
        System.out.println("m_FramesToAvg               = " + m_FramesToAvg);
        System.out.println("m_DOF_Factor                = " + m_DOF_Factor);
        System.out.println("m_ZSection                  = " + m_ZSection);
        System.out.println("m_ZStartSlice               = " + m_ZStartSlice);
        System.out.println("m_ZStep                     = " + m_ZStep);
        System.out.println("m_ZOffset                   = " + m_ZOffset);
        System.out.println("m_ChannelIndex              = " + m_ChannelIndex);
        System.out.println("m_ImageType                 = " + m_ImageType);
        System.out.println("m_ZRange                    = " + m_ZRange);
        System.out.println("m_IsUserDefinedWavelength   = " + m_IsUserDefinedWavelength);
        System.out.println("m_SuggestedPolychroicName   = " + m_SuggestedPolychroicName);
        System.out.println("m_UserDefinedWavelengthName = " + m_UserDefinedWavelengthName);
        System.out.println("m_LaserPower_frac           = " + m_LaserPower_frac);
        System.out.println("m_ApertureRows              = " + m_ApertureRows);
        // The flat field filter prints its own details under a separator, and only when one is
        // attached.
        if (m_PossibleFlatFieldCorrectionFilter != null)
        {
            System.out.println("--------- m_PossibleFlatFieldCorrectionFilter -----------");
            m_PossibleFlatFieldCorrectionFilter.showInfo ();
        }
        System.out.println ("---------------------------------------------------");
    }
}
