package com.api.framework.query;

import com.api.framework.query.operators.BeginsWithOperator;
import com.api.framework.query.operators.ContainsOperator;
import com.api.framework.query.operators.DateOperator;
import com.api.framework.query.operators.EndsWithOperator;
import com.api.framework.query.operators.MbSizeOperator;
import com.api.framework.query.operators.StringOperator;
import com.api.framework.util.Debug;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * This class manages Queries.
 * 
 */
public class QueryManager
{
	/** Event types for which a {@link IQueryManagementListener} will be notified. */
	public enum ManagementEventType
	{
		/** {@link QueryTemplate} has been added to the manager. */
		TEMPLATE_ADDED,

		/** {@link QueryTemplate} has been modified. */
		TEMPLATE_MODIFIED,

		/** {@link QueryTemplate} has been removed from the manager. */
		TEMPLATE_REMOVED
	}

	// VARIABLES /////////////////////////////////////////////////////////////

	/** List of all {@link QueryTemplate} objects in the system. */
	private final Vector<QueryTemplate> m_QueryTemplates = new Vector<QueryTemplate>();
	
	/** List of all {@link IQueryManagementListener} objects in the system. */
	private final Vector<IQueryManagementListener> m_Listeners = new Vector<IQueryManagementListener>( );

	/** Usefull preferences for the query. */
	private final QueryPreferences m_QueryPrefs = new QueryPreferences();
	
    /** shared instance of this class (should only be one) */
    private static QueryManager s_Instance = null;

	// METHODS ///////////////////////////////////////////////////////////////	
	
	/**
	 * Static data accessor.
	 * 
	 * @return This class' instance, which is guaranteed to be non-null
	 */
	public static synchronized QueryManager getSharedInstance()
	{
		if( s_Instance == null )
			s_Instance = new QueryManager( );
		
		return s_Instance;
	}
	
	/** 
		Loads the saved query templates from the preferences.
	*/
	public QueryManager()
	{
		// Every template read back from preferences goes through addQueryTemplate, which writes it
		// back and fires TEMPLATE_ADDED, although no listener can be registered yet during
		// construction.
		Vector templateList = m_QueryPrefs.getIndexedNodes(QueryPreferenceConstants.PREF_NODE_NAME);
		int templateListSize = templateList.size();
		for( int templateCount=0; templateCount<templateListSize; templateCount++ )
		{
			QueryTemplate t = (QueryTemplate) templateList.elementAt( templateCount );
			// A failure on one template is logged and skipped, so the rest still load.
			try{ addQueryTemplate(t);  } catch (Exception e) {Debug.warn(this,"QueryManager - Exception",e);}
		}
	}
	
	/**
	 * Add a Query to the list.
	 * 
	 * @param template to be used in the query
	 */
	public void addQueryTemplate( QueryTemplate template )
	{
		synchronized( m_QueryTemplates )
		{
			// No duplicate check happens here; callers can use isMember to avoid adding an equal
			// template twice.
			m_QueryTemplates.add( template );

			// if the template came from the XML file we don't necessarily need to add 
			// it back into the preferences, but it really shouldn't hurt anything.
			m_QueryPrefs.addQueryTemplate(template);
		}
			
		// Listeners are called outside the list lock, so a listener may call back into this
		// manager.
		_stateChanged( template, ManagementEventType.TEMPLATE_ADDED );
	}
	
	/**
	 * Is the member template of the query manager?
	 * 
	 * @param template search query
	 * @return true if an equal template is managed
	 */
	public boolean isMember(QueryTemplate template)
	{
		boolean rc = false;
		synchronized(m_QueryTemplates)
		{
			for( QueryTemplate t : m_QueryTemplates )
			{
				// Equality is by name and criteria, so a different instance with the same values
				// counts as a member.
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
	 * Delete a saved query.
	 * 
	 * @param template to delete from the query manager
	 * @return true if the template was found and deleted
	 */
	public boolean deleteQueryTemplate( QueryTemplate template )
	{
		boolean deleted = false;
		synchronized( m_QueryTemplates )
		{
			for( QueryTemplate t : m_QueryTemplates )
			{
				if( t.equals(template) )
				{
					// Removing inside the for-each is fine only because the loop breaks at once
					// and never reads the iterator again.
					m_QueryTemplates.remove(t);
					// The argument is removed from preferences, not the stored element t, so its
					// reference name has to point at the saved node.
					m_QueryPrefs.removeNode(template);
					deleted = true;
					break;
				}
			}
		}
		if(deleted)
			_stateChanged( template, ManagementEventType.TEMPLATE_REMOVED );

		return deleted;
	}

	/**
	 * Find the query related to a reference name.
	 * 
	 * @param referenceName assigned to a template
	 * @return The matching query template or null if not found.
	 */
	public QueryTemplate findQueryTemplate( String referenceName )
	{
		QueryTemplate ret = null;
		synchronized( m_QueryTemplates )
		{
			for( QueryTemplate t : m_QueryTemplates )
			{
				String tempId = t.getReferenceName();
				// Templates not yet saved have a null reference name and never match.
				if( tempId != null && tempId.equals( referenceName ) )
				{
					ret = t;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Saves a modified template and notifies the listeners.
	 * 
	 * @param template to be saved to the user preferences
	 */
	public void updatePrefs(QueryTemplate template)
	{
		// With a reference name the saved node is overwritten; without one a new node is created.
		m_QueryPrefs.addQueryTemplate(template);
		_stateChanged( template, ManagementEventType.TEMPLATE_MODIFIED );
	}

	/**
	 * Obtain the managed templates.
	 * 
	 * @return a copy of the list of templates
	 */
	@SuppressWarnings("unchecked")
	public synchronized Vector<QueryTemplate> getQueryTemplates()
	{
		// A snapshot is returned so callers can iterate without locking. It locks this object
		// rather than m_QueryTemplates.
		return (Vector<QueryTemplate>) m_QueryTemplates.clone();
	}
	
	/**
	 * Builds the list of attributes that can be searched on, with their operators.
	 * 
	 * @return the supported attributes, starting with an unselected placeholder
	 */
	public Vector<QueryAttribute> getSupportedQueryAttributes()
	{
	    Vector<QueryAttribute> attributes = new Vector<QueryAttribute>();
	    
	    // Index 0 is a placeholder with an empty actual name, so a UI list can start with nothing
	    // chosen.
	    QueryAttribute heading = new QueryAttribute("<Unselected>","<Select Attribute>", ""); 
	    attributes.add( heading );

	    // IMAGE 
	    QueryAttribute imageName = new QueryAttribute("Image","Image Name", _lower( QueryConstants.IMAGE_NAME ));
	    _addStringOperators( imageName );
	    attributes.add( imageName );
	    
	    // CATEGORY
	    QueryAttribute categoryName  = new QueryAttribute("Category","Category",_lower( QueryConstants.CATEGORY_NAME )  );
	    _addStringOperators( categoryName );
	    attributes.add( categoryName );
	    
	    // ANNOTATION
        QueryAttribute annotation = new QueryAttribute("Image","Image Annotations",_lower( QueryConstants.ANNOTATION_CONTENT ));
	    _addStringOperators( annotation );
	    attributes.add( annotation );
	    
	    // the date label shows the localized short date pattern
	    String dateExample = null;
	    // The label shows the locale's short date pattern, such as "M/d/yy", only when the format
	    // is a SimpleDateFormat.
	    DateFormat myFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	    if (myFormat instanceof SimpleDateFormat) {
	        SimpleDateFormat formatter = (SimpleDateFormat)myFormat;
	        String pattern = formatter.toLocalizedPattern(); 
	        dateExample = pattern;
	    }
	    String label = "Last Modified Date";
	    if( dateExample != null )
	        label = label + " (" + dateExample + ")";
	    
	    
	    // PICTURE MODIFIED DATE
        QueryAttribute imageDate = new QueryAttribute("Original File",label,QueryConstants.ORIGINAL_FILE_MODIFIED_DATE);
        _addDateOperators( imageDate );
        attributes.add( imageDate );
	    
	    // PICTURE SIZE
        QueryAttribute imageSize = new QueryAttribute("Original File","File Size (Mb)",QueryConstants.ORIGINAL_FILE_SIZE);
        _addMbSizeOperators( imageSize );
        attributes.add( imageSize );
	    
	    
	    return attributes;
	}
	
	private String _lower(String value)
	{
	    // For example, "image.name" becomes "lower(image.name)".
	    return "lower(" + value + ")";
	}
	
	
	
	private void _addStringOperators( QueryAttribute attribute )
	{
	    attribute.addOperator( new ContainsOperator() );
	    // "Equals" is done with the like operator.
	    attribute.addOperator( new StringOperator("Equals","like") );
	    attribute.addOperator( new BeginsWithOperator() );
	    attribute.addOperator( new EndsWithOperator() );
	}
	
    private void _addMbSizeOperators( QueryAttribute attribute )
    {
        attribute.addOperator( new MbSizeOperator("Less Than","<") );
        attribute.addOperator( new MbSizeOperator("Greater Than",">") );
    }
    
    private void _addDateOperators( QueryAttribute attribute )
    {
        attribute.addOperator( new DateOperator("Before","<") );
        attribute.addOperator( new DateOperator("On or After",">") );
    }
    
    // EVENT HANDLING //////////////////////////////////////////////////////
	
	/**
	 * Registers a listener for template changes.
	 * 
	 * @param listener the listener to add
	 */
	public void addQueryManagementListener(IQueryManagementListener listener)
	{
		synchronized( m_Listeners )
		{
			m_Listeners.addElement( listener );
		}
	}
	
	/**
	 * Unregisters a listener for template changes.
	 * 
	 * @param listener the listener to remove
	 */
	public void removeQueryManagementListener(IQueryManagementListener listener)
	{
		synchronized( m_Listeners )
		{
			m_Listeners.removeElement( listener );
		}
	}
	
	/**
	 * Notifies all listeners of a template change.
	 * 
	 * @param template the affected template
	 * @param eventType the kind of change
	 */
	private void _stateChanged( QueryTemplate template, ManagementEventType eventType )
	{
		QueryManagementEvent event = new QueryManagementEvent( template, eventType );
		
		// make sure no syncronization issues with listeners
		Vector<IQueryManagementListener> listeners;
		synchronized(m_Listeners)
		{
			// Listeners are called on a copy, so adding or removing one during notification does
			// not disturb the loop.
			listeners = (Vector<IQueryManagementListener>)m_Listeners.clone();
		}
			
		// notify all listeners
		for( IQueryManagementListener listener : listeners )
			listener.managementEventOccured( event );
	}
}
