/*
 * Favorite entry made of a display name, a URI and a reference name that identifies its stored
 * preference node. The name-and-URI constructor leaves the reference name null until the entry is
 * persisted. The reference-name constructor leaves the name and URI null until they are set.
 */
package com.api.framework.favorites;

import com.api.framework.preferences.PreferenceReferenceObject;

import java.net.URI;

public class FavoriteLocation implements PreferenceReferenceObject
{
	private String m_ReferenceName;
	
    private String m_Name;
    private URI m_Uri;
    
    public FavoriteLocation(String name, URI uri)
    {
        m_Uri  = uri;
        m_Name = name;
    }

    public FavoriteLocation(String referenceName)
	{
		m_ReferenceName = referenceName;
	}

	public String getReferenceName()
	{
		return m_ReferenceName;
	}

	public void setReferenceName(String referenceName)
	{
		m_ReferenceName = referenceName;
	}

    public URI getUri()
    {
        return(m_Uri);
    }
    
    public void setUri(URI uri)
    {
    	m_Uri = uri;
    }
    
    public String getName()
    {
        return(m_Name);
    }
    
    public void setName(String name)
    {
    	m_Name = name;
    }
}
