package com.api.applications.boxer.managers;

import com.api.applications.boxer.ui.datareview.renderers.DataReviewCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.RendererFactory;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the pool of DataReviewCompositeRenderer instances
 * holding ImageExplorer panels.
 */

public class ImageExplorerPoolManager {

    /**
     * The maximum number of instances in the pool.
     */

    private final static int IMAGE_EXPLORER_POOL_SIZE = 3;

   /**
    * HashMap representing the pool of renderer instances and
    * their corresponding checked out state.
    */

   private HashMap<DataReviewCompositeRenderer, Boolean> m_ImageExplorerPool = null;


    /**
     * Constructs a new ImageExplorerPoolManager
     * instance.
     */
    public ImageExplorerPoolManager(){
        m_ImageExplorerPool = new HashMap<DataReviewCompositeRenderer, Boolean>();
    }


    /**
     * Returns an available renderer instance, where available
     * means not currently checked out. A new instance is created
     * while the pool has not reached its maximum size.
     *
     * @param m_MainFrame our main UI frame.
     * @return available DataReviewCompositeRenderer instance
     *         ready for use.
     * @throws com.api.applications.boxer.managers.ImageExplorerNotAvailableException
     *         Thrown if an ImageExplorer is not currently available.
     */

    public DataReviewCompositeRenderer getImageExplorerInstance( BoxerAppWindow m_MainFrame )
    throws ImageExplorerNotAvailableException
    {
        DataReviewCompositeRenderer available = null;

        Boolean checkedOut = null;

        // Takes the first entry not checked out; HashMap order is not fixed, so which free
        // renderer is reused is arbitrary.
        for ( Map.Entry<DataReviewCompositeRenderer,Boolean> poolEntry : m_ImageExplorerPool.entrySet() ){
            checkedOut = poolEntry.getValue();

            // Unboxes the stored flag; every value put in the pool is a non-null Boolean, so this
            // cannot throw.
            if ( !checkedOut ){
                available = poolEntry.getKey();
                poolEntry.setValue( true );         // Mark as checked out
                break;                              // Out of the loop, we have a Renderer
            }
        }

        // checkedOut stays null only when the pool is empty. It is true after the loop only when
        // every entry was checked out, so a new renderer is made while fewer than 3 exist; with 3
        // all out, none is made.
        if ( checkedOut == null || ( checkedOut && m_ImageExplorerPool.size() < IMAGE_EXPLORER_POOL_SIZE ) ){
            available = RendererFactory.createDataReviewCompositeRenderer( m_MainFrame );
            // The new renderer goes in already marked as checked out, so a later call cannot hand
            // it out twice.
            m_ImageExplorerPool.put( available, true );     // Instance checked out
        }

        // Reached with null only when all 3 pooled renderers are checked out.
        if ( available == null ){
            throw new ImageExplorerNotAvailableException( "Pool full" );
        }

        return available;
    }


    /**
     * Releases the specified renderer instance, clears its
     * 5D image and removes it from the pool.
     *
     * @param checkInRenderer renderer instance to be released.
     */

    public void releaseImageExplorerInstance( DataReviewCompositeRenderer checkInRenderer ){

        DataReviewCompositeRenderer poolInstance = null;

        for ( Map.Entry<DataReviewCompositeRenderer,Boolean> poolEntry : m_ImageExplorerPool.entrySet() ){

            poolInstance = poolEntry.getKey();

            // Matches by identity, not equals, so only the exact instance handed out is released.
            if ( poolInstance == checkInRenderer ){
                // The entry is removed just below, so this false flag never survives; released
                // renderers leave the pool rather than going back in.
                poolEntry.setValue( false );                                // Instance released
                checkInRenderer.getImageExplorerPanel( null ).set5DImage( null );  // Clear the 5D image
                // Removing during iteration is only allowed because of the break that follows;
                // going on with the loop would risk ConcurrentModificationException.
                m_ImageExplorerPool.remove( poolInstance );                 // Remove from pool
                break;
            }
        } // End of for loop

    } // End of releaseImageExplorerInstance
}
