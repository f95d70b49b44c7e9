/*
 * Describes one image file format: the class that implements it, a display name, the suffix it
 * saves with, the suffixes it loads, and flags for what it can read, write and store. The
 * constructor resolves the class by name at once, so a format whose class is missing fails with
 * ClassNotFoundException, and it sets defaults that the setters then change. createImageInstance
 * builds a new object of that class by reflection, and isMatchWithSuffix tests a file suffix
 * against the load list. setPictureFormat(true) also clears multiple-section saving, so the order
 * of those two setters matters.
 */
package com.api.image.formats;

import com.api.image.FiveDImage;

public class FileFormat {

    private String m_ClassName;
    private String m_SaveSuffix;
    private String m_DisplayName;
    private String m_LoadSuffixes[];

    private boolean m_IsWriteable;
    private boolean m_IsReadable;
    private boolean m_IsData;
    private boolean m_IsPicture;
    private boolean m_IsMovie;

    private boolean m_SupportsSigned8BitData;
    private boolean m_SupportsUnsigned8BitData;
    private boolean m_SupportsSigned16BitData;
    private boolean m_SupportsUnsigned16BitData;
    private boolean m_SupportsSigned32BitData;
    private boolean m_SupportsUnsigned32BitData;
    private boolean m_SupportsFloatData;
    private boolean m_SupportsDoubleData;

    /**
     * Resolved once in the constructor; createImageInstance looks the class up again by name
     * rather than using this field.
     */
    private Class m_Class;
    private boolean m_SavesToFolder;
    private boolean m_SupportsSavingMultipleSections;

    public FileFormat(String className, String displayName, String saveSuffix,
            String[] loadSuffix) throws ClassNotFoundException {
        m_ClassName = className;
        // Class.forName also initializes the class, so its static initializers run when this
        // format is built, not at first use.
        m_Class = Class.forName(m_ClassName);
        m_DisplayName = displayName;
        m_SaveSuffix = saveSuffix;
        m_LoadSuffixes = loadSuffix;

        // Defaults: a readable and writable data format that saves multiple sections and accepts
        // only unsigned 8-bit and 16-bit data; any other data type must be turned on through its
        // setter.
        m_IsWriteable = true;
        m_IsReadable = true;
        m_IsData = true;
        m_IsPicture = false;
        m_IsMovie = false;
        m_SavesToFolder = false;
        m_SupportsSavingMultipleSections = true;

        m_SupportsUnsigned8BitData = true;
        m_SupportsSigned8BitData = false;
        m_SupportsUnsigned16BitData = true;
        m_SupportsSigned16BitData = false;
        m_SupportsUnsigned32BitData = false;
        m_SupportsSigned32BitData = false;
        m_SupportsFloatData = false;
        m_SupportsDoubleData = false;
    }

    public FiveDImage createImageInstance() throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        FiveDImage newImage = null;
        Class imageClass;
        Object obj;

        imageClass = Class.forName(m_ClassName);

        // Needs an accessible no-argument constructor, otherwise InstantiationException or
        // IllegalAccessException reaches the caller, and any exception thrown by that constructor
        // also passes straight through.
        obj = imageClass.newInstance();

        // A class that is not a FiveDImage is still instantiated, but the object is dropped and
        // null is returned, so callers must check for null.
        if (obj instanceof FiveDImage) {
            newImage = (FiveDImage) obj;
        }

        return newImage;
    }

    @Override
    public String toString() {
        // String conversion shows the display name, not the class name.
        return m_DisplayName;
    }

    public Class getFileFormatClass() {
        return m_Class;
    }

    public String getClassName() {
        return m_ClassName;
    }

    public String getDisplayName() {
        return m_DisplayName;
    }

    public String getSaveSuffix() {
        return m_SaveSuffix;
    }

    /**
     * Returns the array this object holds, the one given to the constructor, so changing its
     * elements changes what isMatchWithSuffix compares against.
     */
    public String[] getLoadSuffixes() {
        return m_LoadSuffixes;
    }

    public void setReadable(boolean value) {
        m_IsReadable = value;

    }

    public boolean isReadable() {
        return m_IsReadable;
    }

    public void setWriteable(boolean value) {
        m_IsWriteable = value;
    }

    public boolean isWriteable() {
        return m_IsWriteable;
    }

    public void setDataFormat(boolean dataFiles) {
        m_IsData = dataFiles;
    }

    public boolean isDataFormat() {
        return m_IsData;
    }

    public void setPictureFormat(boolean pictureFormat) {
        m_IsPicture = pictureFormat;
        // Only true has a side effect: clearing the picture flag leaves multiple-section saving as
        // it is, and a later setSupportsSavingMultipleSections(true) turns it back on.
        if (m_IsPicture) {
            setSupportsSavingMultipleSections(false);

        }
    }

    public boolean isPictureFormat() {
        return m_IsPicture;
    }

    public void setMovieFormat(boolean movieFormat) {
        m_IsMovie = movieFormat;

    }

    public boolean isMovieFormat() {
        return m_IsMovie;

    }

    public void setFolderSaver(boolean folderSaver) {
        m_SavesToFolder = folderSaver;
    }

    public boolean isFolderSaver() {
        return m_SavesToFolder;
    }

    public void setSupportsSavingMultipleSections(boolean supportsSavingMultipleSections) {
        m_SupportsSavingMultipleSections = supportsSavingMultipleSections;
    }

    public boolean isSupportsSavingMultipleSections() {
        return m_SupportsSavingMultipleSections;
    }

    public boolean isMatchWithSuffix(String suffix) {

        boolean isMatch;
        int i;
        int len;

        isMatch = false;

        // A null suffix or a null load list gives false.
        if (m_LoadSuffixes != null && suffix != null) {
            // A missing leading dot is added, so "tif" and ".tif" are treated alike; stored
            // suffixes are compared as they are, so a stored entry without its own dot never
            // matches.
            if (suffix.startsWith(".") == false) {
                suffix = "." + suffix;
            }

            len = m_LoadSuffixes.length;
            for (i = 0; i < len; i++) {
                // compareToIgnoreCase returns 0 for text that is equal apart from case, so ".TIF"
                // matches ".tif"; the loop stops at the first match.
                if (m_LoadSuffixes[i].compareToIgnoreCase(suffix) == 0) {
                    isMatch = true;
                    break;
                }
            }
        }

        return isMatch;
    }

    /**
     * @param supported whether Unsigned 8-bit data is supported
     */
    public void setUnsigned8BitDataSupported(boolean supported) {
        m_SupportsUnsigned8BitData = supported;
    }

    /**
     * @return whether Unsigned 8-bit data is supported
     */
    public boolean isUnsigned8BitDataSupported() {
        return m_SupportsUnsigned8BitData;
    }

    /**
     * @param supported whether Signed 8-bit data is supported
     */
    public void setSigned8BitDataSupported(boolean supported) {
        m_SupportsSigned8BitData = supported;
    }

    /**
     * @return whether Signed 8-bit data is supported
     */
    public boolean isSigned8BitDataSupported() {
        return m_SupportsSigned8BitData;
    }

    /**
     * @param supported whether Unsigned 16-bit data is supported
     */
    public void setUnsigned16BitDataSupported(boolean supported) {
        m_SupportsUnsigned16BitData = supported;
    }

    /**
     * @return whether Unsigned 16-bit data is supported
     */
    public boolean isUnsigned16BitDataSupported() {
        return m_SupportsUnsigned16BitData;
    }

    /**
     * @param supported whether Signed 16-bit data is supported
     */
    public void setSigned16BitDataSupported(boolean supported) {
        m_SupportsSigned16BitData = supported;
    }

    /**
     * @return whether Signed 16-bit data is supported
     */
    public boolean isSigned16BitDataSupported() {
        return m_SupportsSigned16BitData;
    }

    /**
     * @param supported whether Unsigned 32-bit data is supported
     */
    public void setUnsigned32BitDataSupported(boolean supported) {
        m_SupportsUnsigned32BitData = supported;
    }

    /**
     * @return whether Unsigned 32-bit data is supported
     */
    public boolean isUnsigned32BitDataSupported() {
        return m_SupportsUnsigned32BitData;
    }

    /**
     * @param supported whether Signed 32-bit data is supported
     */
    public void setSigned32BitDataSupported(boolean supported) {
        m_SupportsSigned32BitData = supported;
    }

    /**
     * @return whether Signed 32-bit data is supported
     */
    public boolean isSigned32BitDataSupported() {
        return m_SupportsSigned32BitData;
    }

    /**
     * @param supported whether Floating-point data is supported
     */
    public void setFloatDataSupported(boolean supported) {
        m_SupportsFloatData = supported;
    }

    /**
     * @return whether Floating-point data is supported
     */
    public boolean isFloatDataSupported() {
        return m_SupportsFloatData;
    }

    /**
     * @param supported whether Double floating-point data is supported
     */
    public void setDoubleDataSupported(boolean supported) {
        m_SupportsDoubleData = supported;
    }

    /**
     * @return whether Double floating-point data is supported
     */
    public boolean isDoubleDataSupported() {
        return m_SupportsDoubleData;
    }
}
