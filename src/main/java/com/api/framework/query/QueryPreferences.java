package com.api.framework.query;

import com.api.framework.preferences.BasePreferences;
import com.api.framework.preferences.PreferenceNode;
import com.api.framework.preferences.PreferenceUtility;
import com.api.framework.util.Debug;

import java.util.HashMap;

/**
 * A class for managing query preferences.
 * 
 */
public class QueryPreferences extends BasePreferences
{
    /**
     * New template nodes are indexed under this path.
     */
    private final String QUERY_TEMPLATE_NODE = QueryPreferenceConstants.PREF_NODE_NAME + "/template";
    
    /** Tag identifying the version, so that we may handle reading in old preferences nodes. */
    private final String KEY_PREFERENCES_VERSION = "preferences_version";

    /** The most recent prefs changes.  The incremental upgrade process is ended on this number. */
    private final int CURRENT_PREFERENCES_VERSION = 1;
    
	// METHODS /////////////////////////////////////////////////////////////

    /**
     * Add the new query to existing query preferences nodes.
     * 
     * @param query we want to save for later use
     * @return the reference name the query had before saving, or null if it was new
     */
    public String addQueryTemplate( QueryTemplate query )
    {
        PreferenceNode pNode = new PreferenceNode();

        // create the version number for this preference node
        pNode.addAttribute( KEY_PREFERENCES_VERSION, Integer.toString( CURRENT_PREFERENCES_VERSION ) );

        // add the fields to the preference node
        pNode.addAttribute(QueryPreferenceConstants.ATTR_TEMPLATE_NAME, query.getName());
        // The name, criteria and matches-any flag are all that is saved; the other fields of a
        // template are not kept.
        pNode.addAttribute(QueryPreferenceConstants.ATTR_TEMPLATE_CRITERIA, query.getCriteria());
        pNode.addBooleanAttribute(QueryPreferenceConstants.ATTR_TEMPLATE_MATCHES_ANY, query.getMatchesAny());

        String referenceName = query.getReferenceName();
        // A template that already has a reference name is saved over its own node instead of
        // making a copy.
        if (referenceName != null)
        {
            //  allow the reference name to be overwritten, as is calling routine's responsibility
            editUserIndexedNode( pNode, referenceName);
        }
        else
        {
            // give the query a new reference name
            addTemplateNode( pNode, query);
        }

        // For a new template this is still null, even though addTemplateNode has since given the
        // template a name.
        return referenceName;
    }
    
    /**
     * Place a new node in the user prefs.
     * 
     * @param pNode node with all attributes and values 
     * @param template the ui template representation
     */
    protected void addTemplateNode( PreferenceNode pNode, QueryTemplate template )
    {
        String referenceName = addUserIndexedNode(pNode,QUERY_TEMPLATE_NODE);
        // The template gets its new reference name here, which later calls to addQueryTemplate and
        // removeNode depend on.
        template.setReferenceName(referenceName);
    }
    
	/**
	 * Build a query template from the stored attributes of a preference node. 
	 */
	@Override
	protected Object parseIndexedNode( HashMap<String, String> attributes, String refName)
	{
	    // Here we handle reading nodes that were saved with older versions of the preferences
	    _mayUpgradePreferenceNode( attributes, refName);
	    	    
		// query attributes
		String name = PreferenceUtility.getStringAttributeAsString(attributes, QueryPreferenceConstants.ATTR_TEMPLATE_NAME,QueryPreferenceConstants.DEFAULT_TEMPLATE_NAME);
		// Each missing attribute falls back to its DEFAULT_ value.
		String criteria = PreferenceUtility.getStringAttributeAsString(attributes, QueryPreferenceConstants.ATTR_TEMPLATE_CRITERIA,QueryPreferenceConstants.DEFAULT_TEMPLATE_CRITERIA);
		boolean matchesAny = PreferenceUtility.getStringAttributeAsBoolean(attributes, QueryPreferenceConstants.ATTR_TEMPLATE_MATCHES_ANY, QueryPreferenceConstants.DEFAULT_TEMPLATE_MATCHES_ANY);

		// create a new query template
		QueryTemplate template = new QueryTemplate( refName );
		template.setName(name);
		template.setCriteria(criteria);
		template.setMatchesAny(matchesAny);
		
		return template;
	}
	
	   /**
     * Upgrades a preferences node in the hash table to the latest version of the preferences.
     * 
     * @param attributes key-value pairs that store the preferences
     * @param refName the name of the preference node that is being modified
     */
    private void _mayUpgradePreferenceNode( HashMap attributes, String refName )
    {
        // A node with no version attribute is treated as version 1.
        int version = 1;
        // pull out the version number hiding in the attributes;
        String versionString = (String) attributes.get( KEY_PREFERENCES_VERSION );
        if( null != versionString )
        {
            // A version that is not a number throws NumberFormatException out of parsing.
            version = Integer.parseInt( versionString );
        }

        if( version != 1 )
        {
            // Only the default branch exists, so any version other than 1 is logged and the node
            // is read unchanged.
            switch( version )
            {
                default:
                    // every time we increase the version number, explain how this value of the previous version maps on to the next.
                    Debug.entry(1,new Throwable(), 
                            "A preferences node, \"" + refName + "\", had an unexpected version, \"" + version + "\".  " +
                            "The version should be a whole number between and including 1 and " + CURRENT_PREFERENCES_VERSION +".  " +
                            "Either the programmer forgot to add a case statement to handle version \"" + version +"\", or the preferences value could not be read correctly." );
                    break;
            }
        }
    }
}
