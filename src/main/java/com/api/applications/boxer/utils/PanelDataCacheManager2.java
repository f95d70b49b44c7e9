/*
 * Keeps two in-memory maps from id strings to file paths, one for full images and one for
 * thumbnails, shared through a lazily created singleton. Image paths come in through addImage. A
 * thumbnail lookup that misses can fall back to the image under the same id: it copies the
 * thumbnail from a thumbs folder beside that image into the user temp folder and records the copy.
 * getBestExistingThumbnail walks the size ladder from getPossibleThumbnailSizes, using
 * getThumbnailName keys, to find which sizes exist and which size to request.
 */
package com.api.applications.boxer.utils;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class PanelDataCacheManager2
{
    // Singleton
    private static PanelDataCacheManager2 m_Instance = null;

    /**
     * The method is synchronized, so concurrent first calls build only one instance; the
     * constructor reads BoxerConfigEngine, which must already be usable.
     */
    public static synchronized PanelDataCacheManager2 getSharedInstance()
    {
        if( m_Instance == null )
        {
            m_Instance = new PanelDataCacheManager2();
        }

        return m_Instance;
    }

    private BoxerApplicationConfigInfo m_AppInfo;

    private PanelDataCacheManager2()
    {
        m_tifTable = new Hashtable<String, String>();
        m_jpgTable = new Hashtable<String, String>();

        m_AppInfo =  BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
    }

    /**
     * Maps a panel id string to a full image path; getThumbnailImage also reads it in its disk
     * fallback.
     */
    private Hashtable<String, String> m_tifTable = null;
    /**
     * Maps a thumbnail id (a panel id, possibly with a #WxH suffix) to a thumbnail file path.
     */
    private Hashtable<String, String> m_jpgTable = null;


    // ********************************************************** //
    //                      Thumbnails                            //
    // ********************************************************** //

    public void addThumbnailImage( String imagePath, UUID panelId )
    {
        addThumbnailImage(imagePath, panelId.toString());
    }

    /**
     * The first path registered for an id is kept, and later calls for that id are ignored.
     */
    public void addThumbnailImage(String thumbnailPath, String panelId)
    {
        if( m_jpgTable.get( panelId ) == null )
        {
            m_jpgTable.put( panelId, thumbnailPath );
        }
    }

    public String getThumbnailImage( String id )
    {
        return getThumbnailImage(id, true);
    }

    /**
     * With cacheOnly false, a missing or empty entry triggers the disk fallback; the result stays
     * null or empty when nothing is cached and no copy succeeds.
     */
    public String getThumbnailImage( String thumbnailId, boolean cacheOnly  )
    {
        String thumbnailImage = m_jpgTable.get( thumbnailId );

        if(  !cacheOnly && ( ( thumbnailImage == null ) || ( thumbnailImage.isEmpty() ) ) )
        {
            // check disk cache
            String image = getImage( thumbnailId );

            if( (image != null) && !image.isEmpty() )
            {
                File imageFile = new File( image );

                if( imageFile != null )
                {
                    String fileName = FileUtility.getFilenameNoSuffix( imageFile.getName() );

                    // Does a cache thumbnail exist?
                    // if not, copy it now.
                    String sourceThumb = imageFile.getParent() + File.separator + "thumbs" + File.separator + fileName + ThumbnailUtils.getThumbnailSuffix();

                    String destThumb = PanelDataCacheManager2.getThumbnailCachePath(thumbnailId);

                    Path destThumbPath = Paths.get( destThumb );
                    Path sourceThumbPath = Paths.get( sourceThumb );

                    // Only copy if does not exist.
                    if( !Files.exists( destThumbPath ) )
                    {
                        // This will throw and exception if destThumbPath exists,
                        // but we check for it above.
                        try
                        {
                            Files.copy( sourceThumbPath, destThumbPath );

                            m_jpgTable.put(thumbnailId, destThumb);

                            thumbnailImage = destThumb;
                        }
                        catch ( IOException ex )
                        {
                            // Nothing is recorded on failure, so a later call with cacheOnly false
                            // tries the copy again.
                            Debug.debug("Failed to copy thumbnail to cache: " + sourceThumb);
                        }
                    }
                    else
                    {
                        // An existing destination is reused and recorded without being compared to
                        // the source.
                        m_jpgTable.put(thumbnailId, destThumb);

                        thumbnailImage = destThumb;
                    }
                }
            }
        }

        return thumbnailImage;
    }

    /**
     * Index 0 is the smallest stored size covering w by h, else the largest stored size, or null
     * if none is stored; index 1 is the size to request. With ladder 300x200, 256x171, 128x85,
     * 50x50, a 100x80 request, and only 50x50 and 256x171 on disk: the walk from 50x50 up gives
     * index 0 = 256x171 and index 1 = 128x85.
     */
    public Dimension[] getBestExistingThumbnail(String thumbnailId,
                                                int w, int h,
                                                int minWidth, int minHeight,
                                                int maxWidth, int maxHeight)
    {
        List<Dimension> thumbSizes = getPossibleThumbnailSizes(minWidth, minHeight, maxWidth, maxHeight);

        Dimension bestAvailableDimension = null;
        Dimension bestDimension = null;

        if((w > maxWidth) || (h > maxHeight))
        {
            // Handle the case when the requested thumbnail is larger than the maximum size.
            bestDimension = new Dimension(maxWidth, maxHeight);
        }

        for( int i = (thumbSizes.size() - 1); i  >= 0; i--)
        {
            Dimension tmp = thumbSizes.get(i);

            boolean bUpdateAvailableDimension = ((bestAvailableDimension == null) || ((bestAvailableDimension != null) && ((bestAvailableDimension.width < w) || (bestAvailableDimension.height < h))));

            String name = getThumbnailName( thumbnailId, tmp.width, tmp.height, minWidth, minHeight, maxWidth, maxHeight );

            // The thumbnail is only looked up (and possibly copied) when it could improve the result.
            if( bUpdateAvailableDimension && (getThumbnailImage( name, false ) != null) )
            {
                bestAvailableDimension = tmp;
            }

            // Sizes are walked from smallest to largest, so the first one covering w and h is
            // kept.
            if( null == bestDimension && (tmp.width >= w) && (tmp.height >= h) )
            {
                bestDimension = tmp;
            }
        }

        // Any request within the maximum is covered at least by the maximum, which is always in
        // the ladder.
        assert (null != bestDimension);

        // Without adaptive thumbnails, the requested size falls back to what already exists, which
        // may be null.
        if( !m_AppInfo.isAdaptiveThumbnails() )
        {
            bestDimension = bestAvailableDimension;
        }

        Debug.debug("Best Existing: " + bestAvailableDimension);
        Debug.debug("Best Requested: " + bestDimension);

        return new Dimension[]{bestAvailableDimension, bestDimension};
    }

    /**
     * Builds the list from largest to smallest: first the maximum, then power-of-two steps halved
     * while both sides stay above the minimum, then the minimum. With min 50x50 and max 300x200
     * the result is 300x200, 256x171, 128x85, 50x50; the loop stops at 64x42 because 42 is not
     * above 50. If either minimum side equals its maximum, only the maximum is returned.
     */
    public static List<Dimension> getPossibleThumbnailSizes(int minWidth, int minHeight, int maxWidth, int maxHeight )
    {
        float aspectRatio = (float)maxHeight / (float)maxWidth;

        List<Dimension> thumbSizes = new ArrayList<Dimension>();

        thumbSizes.add( new Dimension( maxWidth, maxHeight ) );

        // We don't need to create a list if the (MinWidth, MinHeight) == (MaxWidth, MaxHeight),
        // so this is a special case.
        if( ( minWidth != maxWidth ) && ( minHeight != maxHeight ) )
        {
            int nextWidth;
            int nextHeight;

            if( maxWidth > maxHeight )
            {
                // Largest power of two not above maxWidth, e.g. maxWidth 300 gives 256; with
                // maxWidth 300 and maxHeight 200 the height is then round(256 * 0.667) = 171,
                // within maxHeight.
                nextWidth = (int) Math.round( Math.pow( 2, (int) (Math.log(maxWidth) / Math.log(2) ) ) );
                nextHeight = Math.round(nextWidth * aspectRatio );
            }
            else
            {
                nextHeight = (int) Math.round( Math.pow( 2, (int) (Math.log(maxHeight) / Math.log(2) ) ) );
                nextWidth = Math.round(nextHeight / aspectRatio);
            }

            while( (nextWidth > minWidth) && (nextHeight > minHeight) )
            {
                // This test skips a step equal to the maximum, as with a 256x128 maximum, so that
                // size is not listed twice.
                if( (nextWidth != maxWidth) || (nextHeight != maxHeight) )
                {
                    thumbSizes.add(new Dimension( nextWidth, nextHeight ));
                }

                nextWidth /=2;
                nextHeight /=2;
            }

            thumbSizes.add(new Dimension( minWidth, minHeight ));
        }

        return thumbSizes;
    }

    // Use for thumbnail requests ONLY.
    public static String getThumbnailName(String thumbName, int requestedW, int requestedH, int minWidth, int minHeight, int maxWidth, int maxHeight)
    {
        // The minimum size keeps the bare id, and an oversized request takes the maximum's name.
        // With base abc, min 50x50 and max 300x200: 128x85 gives abc#128x85, 50x50 gives abc,
        // 400x100 gives abc#300x200.
        String fName = thumbName;

        if( (requestedW <= maxWidth) && (requestedH <= maxHeight) )
        {
            if( (requestedW != minWidth) || (requestedH != minHeight) )
            {
                fName = String.format("%s#%dx%d", thumbName, requestedW, requestedH);
            }
        }
        else
        {
            fName = String.format("%s#%dx%d", thumbName, maxWidth, maxHeight);
        }

        return fName;
    }

    /**
     * The id is used verbatim as the file name, so sized ids produce names containing #.
     */
    public static String getThumbnailCachePath( String id )
    {
        return PreferenceConfigInfo.getSharedInstance().getUserTempFolder() + File.separator + id + ThumbnailUtils.getThumbnailSuffix();
    }

    // ********************************************************** //
    //                           Image                            //
    // ********************************************************** //
    public void addImage( String imagePath, UUID panelId )
    {
        if( m_tifTable.get( panelId.toString() ) == null )
        {
            m_tifTable.put( panelId.toString(), imagePath );
        }
    }

    public String getImage( String id )
    {
        return m_tifTable.get( id );
    }

    /**
     * Returns -1 only for a null table, which cannot occur after construction; otherwise returns
     * the entry count.
     */
    public int ImageCacheSize()
    {
        int cacheSize = -1;

        if( m_tifTable != null )
        {
            cacheSize = (m_tifTable.size() > 0) ? m_tifTable.size() : 0;
        }

        return cacheSize;
    }

    public int thumbnailCacheSize()
    {
        int cacheSize = -1;

        if( m_jpgTable != null )
        {
            cacheSize = (m_jpgTable.size() > 0) ? m_jpgTable.size() : 0;
        }

        return cacheSize;
    }

    /**
     * Only the image table is emptied; thumbnail entries stay until clearThumbnailCache runs.
     */
    public void clearAllCaches()
    {
        m_tifTable.clear();
    }

    public void clearThumbnailCache()
    {
        m_jpgTable.clear();
    }

    public void clearImageCache()
    {
        m_tifTable.clear();
    }

}
