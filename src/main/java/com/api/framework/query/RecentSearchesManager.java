package com.api.framework.query;

import com.api.framework.util.Debug;

import java.util.Vector;

@SuppressWarnings("unchecked")
public class RecentSearchesManager
{
	/** List of all {@link QueryTemplate} objects in the system. */
	private final Vector<QueryTemplate> m_RecentTemplates = new Vector<QueryTemplate>();
	
	/** Usefull preferences for the query. */
	private final RecentSearchesPreferences m_RecentSearchesPrefs = new RecentSearchesPreferences();
	
    /** shared instance of this class (should only be one) */
    private static RecentSearchesManager s_Instance = null;

    /** The maximum number of entries kept track of */
    private static final int MAX_ENTRIES = 4;
    
	// METHODS ///////////////////////////////////////////////////////////////	
	
	/**
	 * Static data accessor.
	 * 
	 * @return This class' instance, which is guaranteed to be non-null
	 */
	public static synchronized RecentSearchesManager getSharedInstance()
	{
		if( s_Instance == null )
			s_Instance = new RecentSearchesManager();
		
		return s_Instance;
	}
	
	/** 
		Loads the saved recent searches from the preferences.
	*/
	public RecentSearchesManager()
	{
		// Unlike QueryManager, this does not fire events.
		Vector templateList = m_RecentSearchesPrefs.getIndexedNodes(RecentSearchesPreferences.PREF_NODE_NAME);
		int templateListSize = templateList.size();
		for( int templateCount=0; templateCount<templateListSize; templateCount++ )
		{
			QueryTemplate t = (QueryTemplate) templateList.elementAt( templateCount );
			try{ 
                m_RecentTemplates.add(t);
                // Every loaded template is saved again, overwriting its own node because it
                // already has a reference name.
                m_RecentSearchesPrefs.addQueryTemplate(t);
                // More than MAX_ENTRIES (4) loaded entries trigger a removal; passing t removes
                // the first equal template, which may not be the newest.
                if(m_RecentTemplates.size() > MAX_ENTRIES)
                {
                    removeRecentSearch( t ); // pull off the end
                }
			} catch (Exception e) {Debug.warn(this,"QueryManager - Exception",e);}
		}
	}
	
	/**
	 * Add a Query to the list.
	 * 
	 * @param template to be used in the query
	 */
	public void addRecentSearch( QueryTemplate template )
	{
	    QueryTemplate toRemove = null;
	    synchronized( m_RecentTemplates )
		{
	        // isMember takes the same lock again, which Java allows because the lock is
	        // re-entrant.
	        boolean exists = isMember(template);
	        if(!exists)
	        {
	            m_RecentTemplates.add(template);
	            m_RecentSearchesPrefs.addQueryTemplate(template);
	            if(m_RecentTemplates.size() > MAX_ENTRIES)
				{
	                // The oldest entry is at the front; it is removed after the lock is released.
	                toRemove = m_RecentTemplates.firstElement();
				}
	        }
	        else
	        {
	            // find the existing member
	            for( QueryTemplate t: m_RecentTemplates)
	                if(t.equals(template))
	                    template = t;
	            m_RecentTemplates.remove(template);
	            // The newest entry is kept at the end, so the front holds the next one to drop.
	            m_RecentTemplates.add(template); // bottom of the list
	        }
		}
	    if(toRemove != null)
	        removeRecentSearch( toRemove );
	}
	
	/**
	 * Is the member template of the recent searches?
	 * 
	 * @param template search query
	 * @return true if an equal template is in the list
	 */
	public boolean isMember(QueryTemplate template)
	{
		boolean rc = false;
		synchronized(m_RecentTemplates)
		{
			for( QueryTemplate t : m_RecentTemplates )
			{
				if( t.equals( template ) )
				{
					rc = true;
					break;
				}
			}//end for	
		}//end sync
		return rc;
	}
	
	/**
	 * Remove a saved query.
	 * 
	 * @param template to delete from the recent searches
	 * @return true if the template was found and removed
	 */
	public boolean removeRecentSearch( QueryTemplate template )
	{
		boolean deleted = false;
		synchronized( m_RecentTemplates )
		{
			for( QueryTemplate t : m_RecentTemplates )
			{
				if( t.equals(template) )
				{
					m_RecentTemplates.remove(t);
					// The stored element, which carries the reference name, is passed to
					// removeNode.
					m_RecentSearchesPrefs.removeNode(t);
					deleted = true;
					break;
				}
			}
		}
		return deleted;
	}

	/**
	 * Obtain the recent searches.
	 * 
	 * @return a copy of the list of recent search templates
	 */
	public synchronized Vector<QueryTemplate> getRecentSearches()
	{
		// A snapshot copy is returned, ordered from oldest to newest.
		return (Vector<QueryTemplate>) m_RecentTemplates.clone();
	}
	
	
	
	
	
}
