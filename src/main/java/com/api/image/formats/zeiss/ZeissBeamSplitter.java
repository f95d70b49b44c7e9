package com.api.image.formats.zeiss;

/**
 * Class containing data for a Zeiss beam splitter.
 */
public class ZeissBeamSplitter {
    /** name of filter set of beam splitter */
    private String m_FilterSetName;

    /** name of filter of beam splitter */
    private String m_FilterName;

    /** name of beam splitter */
    private String m_Name;

    /**
     * Creates an object of this class.
     */
    public ZeissBeamSplitter() {
    }

    /**
     * Sets name of filter set for beam splitter.
     * 
     * @param filterSetName name of filter set used for beam splitter
     */
    public void setFilterSetName(String filterSetName) {
        // The value is stored as given. Null is accepted.
        m_FilterSetName = filterSetName;
    }

    /**
     * Gets name of filter set for beam splitter.
     * 
     * @return filter set name
     */
    public String getFilterSetName() {
        // This is null until a filter set name has been set.
        return m_FilterSetName;
    }

    /**
     * Sets name of filter used for beam splitter.
     * 
     * @param filterName name of filter used for beam splitter
     */
    public void setFilterName(String filterName) {
        // The value is stored as given. Null is accepted.
        m_FilterName = filterName;
    }

    /**
     * Gets name of filter used for beam splitter.
     * 
     * @return filter name
     */
    public String getFilterName() {
        // This is null until a filter name has been set.
        return m_FilterName;
    }

    /**
     * Sets name of beam splitter.
     * 
     * @param name name of beam splitter
     */
    public void setName(String name) {
        // The value is stored as given. Null is accepted.
        m_Name = name;
    }

    /**
     * Gets name of beam splitter.
     * 
     * @return read name of beam splitter
     */
    public String getName() {
        // This is null until a name has been set.
        return m_Name;
    }
}
