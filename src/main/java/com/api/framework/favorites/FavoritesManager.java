/*
 * Singleton that holds the list of favorite locations, loaded from preferences when it is first
 * created. Adding, removing and path updates write through to FavoritesPreferences. Each of them
 * then notifies ActionListeners with a "FavoritesChanged" event whose source is the affected
 * location. Callers get a copy of the list, never the live vector.
 */
package com.api.framework.favorites;

import com.api.framework.filesystem.FileSystemUtility;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class FavoritesManager
{
    private static FavoritesManager s_Instance = null;

    private final Vector<FavoriteLocation> s_Favorites;
    private final Vector<ActionListener> s_Listeners;
    private final FavoritesPreferences m_FavoritesPrefs;
    
    private FavoritesManager()
    {
        s_Favorites   = new Vector<FavoriteLocation>();
        s_Listeners   = new Vector<ActionListener>();
        m_FavoritesPrefs = new FavoritesPreferences();
        
        // Each element is cast to FavoriteLocation; a node that failed to parse would show up here
        // as null and still be added.
        Vector prefs = m_FavoritesPrefs.getIndexedNodes(FavoritesPreferenceConstants.PREF_NODE_NAME);
        FavoriteLocation favoriteLoc;
        
        for (int i = 0, size = prefs.size(); i < size; i++)
        {
        	favoriteLoc = (FavoriteLocation) prefs.elementAt(i);
        	
        	try
        	{
	            s_Favorites.add(favoriteLoc);        	            
        	}
	        catch(Exception e)
	        {
	            Debug.warn(this, "FavoritesManager - Exception", e);           
	        }
        }
    }
    
    public static synchronized FavoritesManager getSharedInstance()
    {
        if (s_Instance == null)
            s_Instance = new FavoritesManager(); 

        return(s_Instance);
    }
    
    public synchronized void addFavorite(FavoriteLocation fl)
    {
        s_Favorites.add(fl);
        // When fl has no reference name yet, addFavoritesLocation assigns one, so findFavorite can
        // locate the entry afterwards.
        m_FavoritesPrefs.addFavoritesLocation(fl);
        
        _stateChanged(fl);
    }

    public synchronized void removeFavorite(FavoriteLocation fl)
    {
        int size = s_Favorites.size();
    	FavoriteLocation lfl;
    	
        for (int i = 0; i < size; i++)
        {
        	lfl = s_Favorites.elementAt(i);

        	// FavoriteLocation does not override equals, so this is an identity match; the break
        	// is needed because the vector has shrunk and size is now stale.
        	if (lfl.equals(fl))
        	{
        		s_Favorites.remove(lfl);
        		m_FavoritesPrefs.removeNode(fl);
        		_stateChanged(fl);     
        		break;
        	}
        }
    }
    
    public synchronized void updateFavoritesPath(String oldPath, String newPath)
    {
        int size = s_Favorites.size();
    	FavoriteLocation favLoc;
    	
        for (int i = 0; i < size; i++)
        {
        	favLoc = s_Favorites.elementAt(i);
        	
        	String favoritePath = favLoc.getUri().getPath();
        	
        	// Compares the favorite's path without its first four characters against oldPath
        	// without its first three; a path shorter than that throws
        	// StringIndexOutOfBoundsException.
        	if (favoritePath.substring(4).startsWith(oldPath.substring(3)))
        	{
        	    // Keeps the part of the favorite's path after the first oldPath.length()+1
        	    // characters and appends it to newPath.
        	    String specialCharStripped = favoritePath.substring(oldPath.length() + 1);
        		favLoc.setUri(FileSystemUtility.createUri(newPath + specialCharStripped));
        		// The location already has a reference name, so updatePrefs edits its existing
        		// node instead of adding a new one.
        		updatePrefs(favLoc);
        	}
        }    	
    }

    /**
     * Re-saves the location, whose reference name decides between edit and add, and notifies
     * listeners; unlike the other mutators it takes no lock.
     */
    public void updatePrefs(FavoriteLocation oldLoc)
    {
        m_FavoritesPrefs.addFavoritesLocation(oldLoc);
        _stateChanged(oldLoc);     	
    }
    
    /**
     * Returns the first entry whose reference name equals the argument, or null; entries not yet
     * persisted have no reference name and are skipped.
     */
    public FavoriteLocation findFavorite(String referenceName)
    {
        int size = s_Favorites.size();
    	FavoriteLocation lfl;
    	FavoriteLocation fl = null;
    	String lRefName;
    	
        for (int i = 0; i < size; i++)
        {
        	lfl = s_Favorites.elementAt(i);
        	lRefName = lfl.getReferenceName();

            if (lRefName != null)
            {
	        	if (lRefName.equals(referenceName))
	        	{
	        		fl = lfl;
	        		break;
	        	}
            }
        }
        
        return(fl);
    }

    public Vector<FavoriteLocation> getFavorites()
    {
        // Shallow copy: changing the returned vector leaves the manager's list alone, but the
        // FavoriteLocation objects are shared.
        return((Vector) s_Favorites.clone());
    }
    
    public synchronized void addActionListener(ActionListener listener)
    {
        s_Listeners.addElement(listener);
    }

    public synchronized void removeActionListener(ActionListener listener)
    {
        s_Listeners.removeElement(listener);
    }

    /**
     * Listeners are copied under the vector's lock and then called outside it, so a listener can
     * add or remove listeners while being notified.
     */
    private void _stateChanged(FavoriteLocation fl)
    {       
        ActionEvent event = new ActionEvent(fl, 0, "FavoritesChanged");
        ActionListener l;
        Vector listeners;
        
        synchronized (s_Listeners)
        {
            listeners = (Vector) s_Listeners.clone();
        }

        for (int i = 0, size = listeners.size(); i < size; i++)
        {
            l = (ActionListener) listeners.elementAt(i);
            l.actionPerformed(event);
        }
    }
}
