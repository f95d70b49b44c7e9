/*
 * Renders a range of Z sections and time points from an image panel into a numbered series of JPEG
 * files inside a private temporary folder, for use as the frames of an animation. Construction
 * picks a folder named movie_ plus a process-wide counter under the user temp folder, clears any
 * leftover folder of that name and creates it again. createStack checks the format, then steps the
 * panel's image through each Z and time point in the box. After each step it copies the panel
 * canvas and saves it, while progress updates are posted to the Swing event thread. Callers then
 * read the pathnames, frame count and canvas size, and deleteTempDirectory, also run from
 * finalize, removes the files and the folder.
 */
package com.api.image.files;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.framework.geometry.RoiBox;
import com.api.framework.swing.ProgressBarInterface;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnableToCreateFolderException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.FileFormat;
import com.api.image.formats.JpegImage;
import com.api.ui.panels.ImagePanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class TempImageStack
{
    private final static String TMP_FILE_PREFIX = "image_";
    /**
     * Shared by all instances so that each stack in the process gets a distinct folder suffix; it
     * is incremented once per construction in _getTempDirectoryName.
     */
    private static int s_Counter = 0;

    /**
     * Frames in the box times m_FrameRepeat, used as the divisor for progress percentages; for
     * example Z 1..2 and T 0..3 with a repeat of 2 give 2 * 4 * 2 = 16.
     */
    private int m_NumFrames;
    private int m_FrameRepeat = 1;
    /**
     * Overwritten with each saved canvas, so after createStack these hold the size of the last
     * frame written.
     */
    private int m_ImageWidth;
    private int m_ImageHeight;
    private ProgressBarInterface m_ProgressBar;
    private String m_TempPath;
    private final Vector<String> m_Filenames;           // Vector of String filenames (no path)
    private final Vector<String> m_Pathnames;           // Vector of String pathnames (with file separator characters)

    private FiveDImage m_SrcImage;                      // Source image shown in the panel
    private FiveDImage m_DestImage;                     // Destination image used to write the temp files

    private final boolean m_DebugMode= false;
    private float m_Quality = 1.0f; // 1.0 = best, 0.0 = worst, jpeg quality

    /**
     * The order matters: the path must be chosen before the old folder of that name can be
     * cleared, and clearing first means a folder left with the same counter value starts out
     * empty.
     */
    public TempImageStack() throws UnableToCreateFolderException
    {
        m_Filenames = new Vector<>();
        m_Pathnames = new Vector<>();
        _getTempDirectoryName();
        _deleteTempDirectoryIfExists();
        _createTempDirectory();
    }

    /**
     * Removes the folder when the object is collected; any failure is swallowed by
     * deleteTempDirectory.
     */
    @Override
    public void finalize() { deleteTempDirectory(); }

    public void createStack(FileFormat format, ImagePanel panel, RoiBox box, ProgressBarInterface pbi)
            throws UnsupportedFileFormatException, FailedToAllocateMemoryException, UnableToCreateFileException, IOException
    {
        _createStack(format, panel, box, pbi, 1);
    }

    /**
     * frameRepeat only scales m_NumFrames and the progress arithmetic; each Z and time pair still
     * writes exactly one file.
     */
    public void createStack(FileFormat format, ImagePanel panel, RoiBox box, ProgressBarInterface pbi, int frameRepeat)
            throws UnsupportedFileFormatException, FailedToAllocateMemoryException, UnableToCreateFileException, IOException
    {
        _createStack(format, panel, box, pbi, frameRepeat);
    }

    public void setJpegQuality(float quality) { m_Quality= quality; }

    /*********************************************************************************************************
     * Creates the temp files that will make up the stack (animation).
     */
    private void _createStack(FileFormat format, ImagePanel panel, RoiBox box, ProgressBarInterface progressBar,
            int frameRepeat) throws UnsupportedFileFormatException, FailedToAllocateMemoryException, UnableToCreateFileException, IOException
    {
        m_FrameRepeat = frameRepeat;
        if(_isSupportedFileFormat(format))
        {
            m_ProgressBar= progressBar;
            _createTempFiles(format, panel, box);
        }
        else
        {
            throw new UnsupportedFileFormatException("TempImageStack::createStack() - Exception - Unsupported Save File Format");
        }

    }

    private boolean _isSupportedFileFormat(FileFormat format)
    {
        boolean supported;
        // Support is decided by an exact match on the display name, so only the format whose
        // display name is "JPEG Image File" passes.
        if (format.getDisplayName().compareTo("JPEG Image File") == 0)
            supported = true;
        else
            supported = false;
        return(supported);
    }

    private void _createTempFiles(FileFormat format, ImagePanel panel, RoiBox box)
            throws FailedToAllocateMemoryException, UnableToCreateFileException, IOException
    {
        m_SrcImage= panel.get5DImage();
        // Create the image file format
        if (format.getDisplayName().compareTo("JPEG Image File") == 0)
            m_DestImage= new JpegImage();
        else
            m_DestImage= new JpegImage();

        // Reset the progress bar so it's not busy
        if(m_ProgressBar != null)
        {
            // The reset is queued on the Swing event thread, and the per-frame updates are queued
            // behind it, so the bar restarts at 0 before it rises.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    m_ProgressBar.setBusy(false);
                    m_ProgressBar.setPercentDone(0);
                }
            });
        }

        // Determine how many image files we must create so that we may update
        // the progress bar based on a percentage
        int minZ= box.getMinZ();
        int maxZ= box.getMaxZ();
        int minTime= box.getMinTime();
        int maxTime= box.getMaxTime();
        // Both ranges are inclusive, hence the + 1 on each.
        m_NumFrames = (maxZ - minZ + 1)* (maxTime - minTime + 1);
        m_NumFrames*= m_FrameRepeat;

        _createOuterZInnerT(panel, minZ, maxZ, minTime, maxTime);
    }

    /*********************************************************************************************************
     * 1. Z=1, T0
     * 2. Z=1, T1
     * 3. Z=1, T2
     * 4. Z=1, T3
     * 5. Z=2, T0
     * 6. Z=2, T1
     * 7. Z=2, T2
     * 8. Z=2, T3
     */
    private void _createOuterZInnerT(ImagePanel panel, int minZ, int maxZ, int minTime, int maxTime)
            throws FailedToAllocateMemoryException, UnableToCreateFileException, IOException
    {
        int frameIndex = 0;
        FiveDImage image = panel.get5DImage();
        for(int z = minZ; z <= maxZ; ++z)
        {
            // Setting the section here and the time point below is what makes the next canvas copy
            // show that plane; the copy is taken only after both are set.
            image.triggerZSectionChange(z);
            for(int t = minTime; t <= maxTime; ++t)
            {
                image.triggerTimePointChange(t);
                // Incremented before use, so the first file is image_1.jpg and numbers follow
                // Z-major order.
                frameIndex++;
                _createTempFile(panel, frameIndex);
            }
        }
    }

    private void _createJpegFile(ImagePanel panel, int frameNumber, float quality)
            throws FailedToAllocateMemoryException, UnableToCreateFileException, IOException
    {
        BufferedImage canvas = panel.getCopyOfCanvasImage();
        JpegImage destImage;

        destImage= (JpegImage)m_DestImage;
        m_ImageWidth= canvas.getWidth();
        m_ImageHeight= canvas.getHeight();
        String filename= TMP_FILE_PREFIX + (frameNumber) + ".jpg";
        String pathname= m_TempPath + File.separator + filename;
        // Filenames and pathnames are appended together, so index i in both vectors names the same
        // frame, in creation order.
        m_Filenames.add(filename);
        m_Pathnames.add(pathname);
        destImage.saveCanvasImage(canvas, pathname, quality);
    }

    private void _createTempFile(ImagePanel panel, int frameNumber)
            throws FailedToAllocateMemoryException, UnableToCreateFileException, IOException
    {
        if(m_DestImage instanceof JpegImage)
        {
            _createJpegFile(panel, frameNumber, m_Quality);
        }
        else    // default
        {
            _createJpegFile(panel, frameNumber, m_Quality);
        }

        // Update the progress bar if needed
        if(m_ProgressBar != null)
        {
            // Example: 8 frames with a repeat of 2 give m_NumFrames 16; after frame 3 this is 3 *
            // 2 * 100 / 16 = 37.5, cast down to 37. It is final so the queued Runnable can capture
            // it.
            final int percentDone= (int)((frameNumber * m_FrameRepeat)*100.0 / m_NumFrames);
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run() { m_ProgressBar.setPercentDone(percentDone); }
            });
        }
    }

    /**
     * Returns the live vectors rather than copies, so a second createStack on the same object
     * appends to the same lists.
     */
    public Vector getCreatedFilenames() { return m_Filenames; }

    public Vector<String> getCreatedPathnames() { return m_Pathnames; }

    public String getPath() { return m_TempPath; }

    public int getNumFrames() { return m_NumFrames; }

    public int getImageWidth() { return m_ImageWidth; }

    public int getImageHeight() { return m_ImageHeight; }

    public void deleteTempDirectory()
    {
        // Any exception during cleanup is swallowed, so neither callers nor finalize see a failure
        // here.
        try { _deleteTempDirectoryIfExists(); } catch (Exception e) {}
    }

    private void _getTempDirectoryName()
    {
        // The first stack in a process gets movie_0, the next movie_1, and so on.
        String name= "movie_" + (s_Counter++);
        m_TempPath= PreferenceConfigInfo.getSharedInstance().getUserTempFolder()+ File.separator + name;
    }

    private void _deleteTempDirectoryIfExists()
    {
        File tmp= new File(m_TempPath);
        if(tmp.exists())
        {
            // Only entries directly inside the folder are deleted; a non-empty subfolder survives,
            // the folder delete then fails, and a warning is logged.
            String[] filenames= tmp.list();
            for (String filename : filenames)
            {
                File f = new File(m_TempPath + File.separator + filename);
                f.delete();
            }
            if (!tmp.delete())
            {
                Debug.warn(this, "_deleteTempDirectoryIfExists() - Failed to delete temporary dir:" + m_TempPath);
            }
        }
    }

    private void _createTempDirectory() throws UnableToCreateFolderException
    {
        File tmp = new File(m_TempPath);
        if(!tmp.exists())
        {
            // An existing folder is reused; otherwise a failed mkdirs, or a folder still missing
            // afterwards, raises UnableToCreateFolderException.
            if (!tmp.mkdirs()) throw new UnableToCreateFolderException();
            if (!tmp.exists()) throw new UnableToCreateFolderException();
        }
    }

}
