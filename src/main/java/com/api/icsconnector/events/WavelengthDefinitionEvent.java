package com.api.icsconnector.events;

/**
 * Wavelength definition event: the identifier and source are fixed at construction, and the
 * remaining fields are filled in through setters.
 */
public class WavelengthDefinitionEvent
{
    /**
     * New filter selected for wavelength definition.
     */
    public static final int WDE_NEW_FILTER_SELECTED = 0;

    /**
     * A new user-defined wavelength has been created.
     */
    public static final int WDE_USER_DEFINED_WAVELENGTH_CREATED = 1;

    /**
     * A user-defined wavelength has been deleted.
     */
    public static final int WDE_USER_DEFINED_WAVELENGTH_DELETED = 2;

    /**
     * A user-defined wavelength has been modified.
     */
    public static final int WDE_USER_DEFINED_WAVELENGTH_MODIFIED = 3;

    /**
     * A user-defined wavelength has been selected.
     */
    public static final int WDE_USER_DEFINED_WAVELENGTH_SELECTED = 4;

    /**
     * A user-defined wavelength has been renamed.
     */
    public static final int WDE_USER_DEFINED_WAVELENGTH_RENAMED = 5;

    /**
     * The source object.
     */
    private Object m_SourceObject;

    /**
     * Wavelength definition event identifier.
     */
    private final int m_EventID;

    /**
     * Stays null when the single-argument constructor is used.
     */
    private Object m_Value = null;

    /**
     * These names stay null until the setters are called.
     */
    private String m_UserDefinedWavelengthName = null;
    private String m_OldUserDefinedWavelengthName = null;
    private String m_ExFilterName = null;
    private String m_EmFilterName = null;
    /**
     * Defaults to 1 and an exposure of 0.1 unless a setter overrides them.
     */
    private int m_Binning = 1;
    private float m_ExposureTime = 0.1f;

    /**
     * Constructs a wavelength definition event with given the event identifier.
     * 
     * @param eventID
     *        the event identifier
     */
    public WavelengthDefinitionEvent(int eventID)
    {
        // The source object stays null with this constructor.
        m_EventID = eventID;
    }

    /**
     * Constructs a wavelength definition event with given the source object, event identifier and event value.
     * 
     * @param eventID
     *        the event identifier
     * @param source
     *        the source object
     * @param value
     *        the event value
     */
    public WavelengthDefinitionEvent(int eventID, Object source, Object value)
    {
        m_EventID = eventID;
        m_SourceObject = source;
        m_Value = value;
    }

    /**
     * Retrieves the source object.
     * 
     * @return the source object
     */
    public Object getSourceObject()
    {
        return m_SourceObject;
    }

    /**
     * Retrieves the event identifier.
     * 
     * @return the event identifier
     */
    public int getEventID()
    {
        return m_EventID;
    }

    /**
     * Untyped payload, so callers must cast it according to the event identifier.
     */
    public Object getValue()
    {
        return m_Value;
    }

    public String getUserDefinedWavelengthName()
    {
        return m_UserDefinedWavelengthName;
    }

    /**
     * Sets the user-defined wavelength name.
     * 
     * @param name
     *        the user-defined wavelength name
     */
    public void setUserDefinedWavelengthName(String name)
    {
        m_UserDefinedWavelengthName = name;
    }

    /**
     * The name is spelled as it stands, and callers depend on that spelling.
     */
    public String geOldtUserDefinedWavelengthName()
    {
        return m_OldUserDefinedWavelengthName;
    }

    /**
     * Holds the name before a rename, next to the current name.
     */
    public void setOldUserDefinedWavelengthName(String name)
    {
        m_OldUserDefinedWavelengthName = name;
    }

    /**
     * Retrieves the excitation filter name.
     * 
     * @return the excitation filter name
     */
    public String getExFilterName()
    {
        return m_ExFilterName;
    }

    /**
     * Sets the excitation filter name.
     * 
     * @param filterName
     *        the filter name
     */
    public void setExFilterName(String filterName)
    {
        m_ExFilterName = filterName;
    }

    /**
     * Retrieves the emission filter name.
     * 
     * @return the emission filter name
     */
    public String getEmFilterName()
    {
        return m_EmFilterName;
    }

    /**
     * Sets the emission filter name.
     * 
     * @param filterName
     *        the filter name
     */
    public void setEmFilterName(String filterName)
    {
        m_EmFilterName = filterName;
    }

    /**
     * Returns the binning information.
     * 
     * @return the binning size as an integer.
     */
    public int getBinning()
    {
        return m_Binning;
    }

    /**
     * Sets binning.
     * 
     * @param binning
     *        the binning value.
     */
    public void setBinning(int binning)
    {
        m_Binning = binning;
    }

    /**
     * Retrieves the exposure time.
     * 
     * @return the exposure time
     */
    public float getExposureTime()
    {
        return this.m_ExposureTime;
    }

    /**
     * Sets the exposure time.
     * 
     * @param exposureTime
     *        The exposure time.
     */
    public void setExposureTime(float exposureTime)
    {
        this.m_ExposureTime = exposureTime;
    }

    /**
     * Output wavelength definition event information.
     */
    public void showInfo()
    {
        // Prints to standard output; the old wavelength name is not included.
        System.out.println(" m_SourceObject              = " + m_SourceObject);
        System.out.println(" m_EventID                   = " + m_EventID);
        System.out.println(" m_Value                     = " + m_Value);
        System.out.println(" m_UserDefinedWavelengthName = " + m_UserDefinedWavelengthName);
        System.out.println(" m_ExFilterName              = " + m_ExFilterName);
        System.out.println(" m_EmFilterName              = " + m_EmFilterName);
        System.out.println(" m_Binning                   = " + m_Binning);
        System.out.println(" m_ExposureTime              = " + m_ExposureTime);
    }

}
