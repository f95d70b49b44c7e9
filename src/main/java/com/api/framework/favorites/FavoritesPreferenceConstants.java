/*
 * Preference node and attribute names used to store favorites.
 */
package com.api.framework.favorites;

public interface FavoritesPreferenceConstants
{
    public String PREF_NODE_NAME = "favorites";
    public String ATTR_NAME      = "name";	
    public String ATTR_URI       = "uri";	
}
