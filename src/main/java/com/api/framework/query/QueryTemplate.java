/*
 * A saved search: a name, a criteria string, a match-any flag, and a reference name that links it
 * to its preference node. QueryPreferences edits the existing node when the reference name is set
 * and creates a new node otherwise.
 */
package com.api.framework.query;

import com.api.framework.preferences.PreferenceReferenceObject;
import com.api.framework.util.Debug;

/**
 * A class for preference management of the query. 
 * 
 */
public class QueryTemplate implements PreferenceReferenceObject, Cloneable
{	
	// METHODS /////////////////////////////////////////////////////////////
	
	public QueryTemplate() { }
	/**
	 * QueryPreferences uses this constructor when rebuilding a template from a stored node.
	 */
	public QueryTemplate(String refId) { this.m_ReferenceName = refId; }
	
	public void setName(String name) { m_Name            = name; }
	
	public Object clone()
	{
		Object rc = null;
	
		try
		{
			// super.clone makes a shallow copy; clearing the reference name makes QueryPreferences
			// save the copy as a new node instead of overwriting the original's node.
			rc = super.clone();
			((QueryTemplate)rc).setReferenceName( null );
		}
		catch( CloneNotSupportedException e )
		{
			// If Debug.fatal returns, rc is still null and null is returned.
			Debug.fatal("Unable to clone QueryTemplate.",e);
		}
		
		return rc;
	}
	
	public boolean equals( Object o )
	{
		boolean rc = false;
		// Only name and criteria are compared. The reference name and match flag are ignored, and
		// a template with a null name or criteria equals nothing, not even itself.
		if( o instanceof QueryTemplate )
		{
			QueryTemplate other = (QueryTemplate)o;
			if( other.getName() != null )
				if( other.getName().equals(this.getName()) )
					if( other.getCriteria() != null )
						if( other.getCriteria().equals( this.getCriteria() ) )
							rc = true;
		}
		return rc;
	}
	
	public String getName()         { return m_Name; }
	
	public void setCriteria(String criteria) { m_Criteria        = criteria; }
	public String getCriteria()                { return m_Criteria; }		
	
	public void setMatchesAny(boolean matchAll) { m_MatchesAny = matchAll; }
	public boolean getMatchesAny()              { return m_MatchesAny; }		

	// INTERFACE PreferenceReferenceObject - METHODS /////////////////////////////////////////////////////////////
	
	public void setReferenceName( String id ) { m_ReferenceName = id; }
	public String getReferenceName()	      { return m_ReferenceName; }

	// MEMBERS /////////////////////////////////////////////////////////////
	
	private String m_ReferenceName;	// preference reference object ( for XML loading/saving )
	private String m_Name;
	private String m_Criteria;
	private boolean m_MatchesAny;
}
