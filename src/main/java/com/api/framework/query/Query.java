/*
 * Plain holder for a query template string, a target path and a target view, plus a reference name
 * that ties it to a preference node; none of the values are checked.
 */
package com.api.framework.query;

import com.api.framework.preferences.PreferenceReferenceObject;

public class Query implements PreferenceReferenceObject
{	
	// METHODS /////////////////////////////////////////////////////////////
	
	public Query( String template, String path, String view )
	{
		// Values are stored as given, with no null or format checks, and the reference name is not
		// set here.
		m_QueryTemplate = template;
		m_TargetPath    = path;
		m_TargetView    = view;
	}
	
	public void setQueryTemplate( String template )	{ m_QueryTemplate     = template; }
	public String getQueryTemplate()				{ return m_QueryTemplate; }	

	public void setTargetPath(String path)			{ m_TargetPath        = path; }
	public String getTargetPath()					{ return m_TargetPath; }	
	
	public void setTargetView(String view)			{ m_TargetView        = view; }
	public String getTargetView()					{ return m_TargetView; }		

	// INTERFACE PreferenceReferenceObject - METHODS /////////////////////////////////////////////////////////////
	
	public void setReferenceName( String id ) { m_ReferenceName = id; }
	/**
	 * Stays null until setReferenceName is called, because the constructor never assigns it.
	 */
	public String getReferenceName()	      { return m_ReferenceName; }

	// MEMBERS /////////////////////////////////////////////////////////////
	
	private String m_ReferenceName;	// preference reference object ( for XML loading/saving )
	private String m_QueryTemplate;
	private String m_TargetPath;    
	private String m_TargetView;

}
