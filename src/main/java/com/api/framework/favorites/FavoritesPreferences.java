/*
 * Maps FavoriteLocation objects to and from preference nodes that hold "name" and "uri"
 * attributes. Saving either edits the node named by the location's reference name or adds a new
 * indexed node and records its name on the location.
 */
package com.api.framework.favorites;

import com.api.framework.preferences.BasePreferences;
import com.api.framework.preferences.PreferenceNode;

import java.net.URI;
import java.util.HashMap;

public class FavoritesPreferences extends BasePreferences
{   
	/**
	 * New favorites are added under "favorites/location".
	 */
	private final String FAVORITES_NODE = FavoritesPreferenceConstants.PREF_NODE_NAME + "/location";
	
	protected Object parseIndexedNode(HashMap<String, String> hm, String key)
	{
		String nameValue = hm.get(FavoritesPreferenceConstants.ATTR_NAME);
		String uriValue = hm.get(FavoritesPreferenceConstants.ATTR_URI);
		FavoriteLocation favloc = null;
		
		// Returns null when either attribute is missing or the stored URI text fails to parse.
		if ((nameValue != null) && (uriValue != null))
		{
			favloc = new FavoriteLocation(key);
			
			try
			{
				favloc.setName(nameValue);
				favloc.setUri(new URI(uriValue));
			}
			catch(Exception e)
			{
				favloc = null;
			}		
		}
		
		return favloc;
	}

	public String addFavoritesLocation(FavoriteLocation favloc)
	{
		PreferenceNode prefNode = new PreferenceNode();
		prefNode.addAttribute(FavoritesPreferenceConstants.ATTR_NAME, favloc.getName());
		prefNode.addAttribute(FavoritesPreferenceConstants.ATTR_URI, favloc.getUri().toString());
		
		String referenceName = favloc.getReferenceName();
		
		// An existing reference name means the node is already stored, so it is edited in place;
		// otherwise the name returned for the new node is set on favloc.
		if (referenceName != null)
		{
			editUserIndexedNode(prefNode, referenceName);
		}
		else
		{
			favloc.setReferenceName(addUserIndexedNode(prefNode, FAVORITES_NODE));
		}
		
		// Returns the reference name read before saving, so a newly added location yields null
		// even though favloc now has a name.
		return referenceName;
	}
}
