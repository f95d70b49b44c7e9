package com.api.framework.query;

import com.api.framework.preferences.PreferenceNode;

/**
 * A class for managing recent search preferences.
 * 
 * 
 */
public class RecentSearchesPreferences extends QueryPreferences
{
	// VARIABLES /////////////////////////////////////////////////////////////
    public static final  String PREF_NODE_NAME = "recent_search_templates";

    /**
     * Recent searches live in their own tree, separate from the saved query templates.
     */
    private static final String RECENT_SEARCH_TEMPLATE_NODE = PREF_NODE_NAME + "/template";
    
	// METHODS /////////////////////////////////////////////////////////////
    
    /**
     * Place a new node in the user prefs.
     * 
     * @param pNode node with all attributes and values 
     * @param template the ui template representation
     */
    protected void addTemplateNode( PreferenceNode pNode, QueryTemplate template )
    {
        // This override only sends new nodes to the recent-search path; saving, parsing and
        // versioning are all inherited.
        String referenceName = addUserIndexedNode(pNode,RECENT_SEARCH_TEMPLATE_NODE);
        template.setReferenceName(referenceName);
    }

}
