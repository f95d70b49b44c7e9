package com.api.image;

import com.api.framework.util.Debug;
import com.api.image.formats.FileFormat;

import java.util.Vector;

/**
 * This class is used to manage <code>FileFormat</code> objects.
 *
 * @see com.api.image.formats.FileFormat
 * @see com.api.image.FiveDImage
 */
public class FileFormatManager
{
    /**
     * Reference to the first and only instance of this class.
     */
    private static FileFormatManager s_Instance = null;

    /**
     * Vector of <code>FileFormat</code> objects.
     */
    private final Vector<FileFormat> m_FileFormats;


    /**
     * Constructor.  Performs basic object initialization.
     */
    private FileFormatManager()
    {
        // Object's constructor; the format list is created on the next line and is never replaced,
        // so every method can rely on it being non-null.
        super();

        m_FileFormats = new Vector<FileFormat>();
    }


    /**
     * Returns a reference to the only instance of this class.
     *
     * @return reference to the single instance of this class
     */
    public static synchronized FileFormatManager getSharedInstance()
    {
        // Lazy creation is race-free only because this method is synchronized; dropping the
        // modifier could let two threads each build an instance and register formats into
        // different lists.
        if (s_Instance == null)
        {
            s_Instance = new FileFormatManager();
        }


        return s_Instance;
    }


    /**
     * Registers a <code>FileFormat</code> object.
     *
     * @param p_FileFormat
     *            <code>FileFormat</code> object to be registered.
     */
    public synchronized void registerFileFormat(FileFormat p_FileFormat)
    {
        // No duplicate check: registering the same format twice adds it twice, and every lookup
        // returns whichever copy comes first.
        m_FileFormats.add( p_FileFormat );
    }


    /**
     * Registers a <code>FileFormat</code> object.
     *
     * @param p_DisplayName
     *            Format display name.
     * @param p_FileFormatClassName
     *            <code>Class</code> name.
     * @param p_FileSuffixes
     *            Suffixes attributed to the format type.
     * @param p_Readable
     *            If un-normalized data is readable.
     * @param p_Writeable
     *            If normalized data is writeable.
     * @param p_DataFormat
     *            If format is for data.
     * @param p_PictorialFormat
     *            If format is for pictures.
     * @param p_MovieFormat
     *            If format is for movies.
     */
    public synchronized void registerFileFormat(
        String p_DisplayName,
        String p_FileFormatClassName,
        String p_FileSuffixes,
        boolean p_Readable,
        boolean p_Writeable,
        boolean p_DataFormat,
        boolean p_PictorialFormat,
        boolean p_MovieFormat)
    {
        try
        {
            // The settings are applied after construction, so a format that fails to construct is
            // never added and the lookups never see a half-configured entry.
            FileFormat fileFormat = new FileFormat(p_DisplayName,
                                                   p_FileFormatClassName,
                                                   p_FileSuffixes,
                                                   null);
            fileFormat.setReadable( p_Readable );
            fileFormat.setWriteable( p_Writeable );
            fileFormat.setDataFormat( p_DataFormat );
            fileFormat.setPictureFormat( p_PictorialFormat );
            fileFormat.setMovieFormat( p_MovieFormat );
            this.registerFileFormat( fileFormat );
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, so callers get no signal that the format was
            // not registered.
            Debug.info( this,
                        "registerFileFormat() - Exception registering FileFormat." );
        }
    }


    /**
     * Returns \b true if the file format name is registered.
     *
     * @param p_FileFormatName
     *            Name of the format to be tested.
     *
     * @return \b true if the file format name is registered.
     */
    public synchronized boolean isFileFormatNameRegistered(String p_FileFormatName)
    {
        boolean registered = false;
        FileFormat fileFormat;


        int vectorSize = m_FileFormats.size();

        for (int i = 0; i < vectorSize; i++)
        {
            fileFormat = m_FileFormats.elementAt( i );

            // Matching ignores case, so "TIFF" and "tiff" count as the same name. A registered
            // format with a null display name would throw here.
            if (fileFormat.getDisplayName().equalsIgnoreCase(
                                                             p_FileFormatName ))
            {
                registered = true;
                break;
            }
        }


        return registered;
    }


    /**
     * Returns <code>FileFormat</code> object from the filename suffix.
     *
     * @param p_Filename
     *            Filename.
     *
     * @return <code>FileFormat</code> object from the filename suffix.
     */
    public synchronized FileFormat getFileFormatFromFilename(String p_Filename)
    {
        FileFormat fileFormat = null;
        FileFormat fileFormatCheck;


        // Only the filename is lower-cased, not the suffixes, so a suffix stored with upper-case
        // letters can never match.
        String filename = p_Filename.toLowerCase();

        int vectorSize = m_FileFormats.size();

        for (int i = 0; i < vectorSize; i++)
        {
            fileFormatCheck = m_FileFormats.elementAt( i );

            String[] loadSuffixes = fileFormatCheck.getLoadSuffixes();

            if (loadSuffixes != null)
            {
                for (int j = 0; j < loadSuffixes.length; j++)
                {
                    // The first match in registration order wins; a suffix that ends another one
                    // (".gz" versus ".tar.gz") must be registered after it to be reachable.
                    if (filename.endsWith( loadSuffixes[j] ))
                    {
                        fileFormat = fileFormatCheck;

                        break;
                    }
                }

                // The inner break only leaves the suffix loop, so this second break is what stops
                // the outer scan at the first hit.
                if (fileFormat != null)
                {
                    break;
                }
            }
        }


        return fileFormat;
    }


    /**
     * Returns <code>FileFormat</code> object from the format class name.
     *
     * @param p_ClassName
     *            <code>Class</code> name.
     *
     * @return <code>FileFormat</code> object from the format class name.
     */
    public synchronized FileFormat getFileFormatFromClassName(String p_ClassName)
    {
        FileFormat fileFormat = null;
        FileFormat fileFormatCheck;


        int vectorSize = m_FileFormats.size();

        for (int i = 0; i < vectorSize; i++)
        {
            fileFormatCheck = m_FileFormats.elementAt( i );

            // Comparison is exact and case-sensitive, unlike the display-name lookup.
            if (fileFormatCheck.getClassName().equals( p_ClassName ))
            {
                fileFormat = fileFormatCheck;
                break;
            }
        }


        return fileFormat;
    }


    /**
     * Returns all registered <code>FileFormat</code> objects.
     *
     * @return all registered <code>FileFormat</code> objects.
     */
    public synchronized Vector<FileFormat> getFileFormats()
    {
        // The clone is shallow: callers get their own list, so adding or removing entries does not
        // touch the registry, but the FileFormat objects in it are shared.
        return (Vector<FileFormat>) m_FileFormats.clone();
    }


    /**
     * Returns the file format of the <code>FiveDImage</code> object.
     *
     * @param p_5DImage
     *            <code>FiveDImage</code> object instance.
     *
     * @return file format of the <code>FiveDImage</code> object.
     */
    public synchronized FileFormat getFileFormat(FiveDImage p_5DImage)
    {
        FileFormat fileFormat = null;
        FileFormat fileFormatCheck;


        int vectorSize = m_FileFormats.size();

        for (int i = 0; i < vectorSize; i++)
        {
            fileFormatCheck = m_FileFormats.elementAt( i );

            // Relies on FileFormat.equals. Returns the registered instance rather than the image's
            // own object, or null when none matches.
            if (p_5DImage.getFileFormat().equals( fileFormatCheck ))
            {
                fileFormat = fileFormatCheck;
                break;
            }
        }


        return fileFormat;
    }


    /**
     * Get the file type from the file suffix.
     *
     * @param p_Suffix
     *            File type suffix.
     *
     * @return the file type from the file suffix.
     */
    public synchronized String getFileTypeFromSuffix(String p_Suffix)
    {
        String fileType = null;
        FileFormat fileFormatCheck;

        int vectorSize = m_FileFormats.size();

        for (int i = 0; i < vectorSize; i++)
        {
            fileFormatCheck = m_FileFormats.elementAt( i );

            // Suffix matching is left to the format itself; the first registered match wins.
            if (fileFormatCheck.isMatchWithSuffix(p_Suffix))
            {
                fileType = fileFormatCheck.getDisplayName();
                break;
            }
        }


        return fileType;
    }
}
