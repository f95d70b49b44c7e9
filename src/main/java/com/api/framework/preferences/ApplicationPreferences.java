/*
 * Caches one preferences wrapper per application name, found case-insensitively, and reads and
 * writes settings through java.util.prefs. Each wrapper resolves a node named after the
 * application under the user root, and most user accessors take paths relative to that node,
 * creating nodes as needed. PreferenceNode trees are stored by copying their string attributes,
 * and addUserIndexedNode picks the lowest free numeric suffix for a new sibling. The int and float
 * system accessors use the system root, while the string ones resolve under the user root.
 */
package com.api.framework.preferences;

import com.api.framework.util.Debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

public class ApplicationPreferences
{

    /**
     * Parallel to s_AppPrefs: the name at index i belongs to the instance at index i, and both are
     * appended together only inside getSharedInstance, under the class lock.
     */
    private static Vector<String> s_AppNames = new Vector<String>();

    private static Vector<ApplicationPreferences> s_AppPrefs = new Vector<ApplicationPreferences>();

    private Preferences m_UserPreferences;

    private Preferences m_SystemPreferences;

    private Preferences m_UserAppPreferences;

    private final String m_AppRootPrefName;

    /**
     * Private, so instances come only from getSharedInstance; the roots and the name must be set
     * before refreshRootUserApplicationPrefs runs.
     */
    private ApplicationPreferences( String application_preferences_name )
    {
        m_UserPreferences = null;
        m_SystemPreferences = null;

        m_AppRootPrefName = application_preferences_name;

        m_UserPreferences = Preferences.userRoot();
        m_SystemPreferences = Preferences.systemRoot();

        this.refreshRootUserApplicationPrefs();
    }

    public synchronized void refreshRootUserApplicationPrefs()
    {
        if ( m_UserPreferences != null )
        {

            if ( m_AppRootPrefName != null )
            {

                // node creates the application node if it does not exist yet. sync then exchanges
                // it with the backing store, and a sync failure is only logged, leaving
                // m_UserAppPreferences set.
                m_UserAppPreferences = m_UserPreferences
                    .node( m_AppRootPrefName );

                if ( m_UserAppPreferences != null )
                {
                    try
                    {
                        m_UserAppPreferences.sync();
                    }
                    catch ( Exception ex )
                    {
                        Debug
                            .warn(
                                this,
                                "refreshRootUserApplicationPrefs() - Exception syncing prefs",
                                ex );
                    }
                }
                else
                {
                    Debug
                        .warn(
                            this,
                            "refreshRootUserApplicationPrefs() - User App Preferences attribute is null! UserPrefs:"
                                + m_UserPreferences
                                + " Userprefs ClassLoader:"
                                + m_UserPreferences.getClass()
                                    .getClassLoader() );
                }
            }
            else
            {
                Debug
                    .warn(
                        this,
                        "refreshRootUserApplicationPrefs() - Application Root Preferences Name is null!" );
            }
        }
        else
        {
            Debug
                .warn(
                    this,
                    "refreshRootUserApplicationPrefs() - User Preferences attribute is null!" );
        }
    }

    public static synchronized ApplicationPreferences getSharedInstance(
	    String application_preferences_name )
    {

        ApplicationPreferences preferences = null;

        int index = -1;
        int size = ApplicationPreferences.s_AppNames.size();
        // Names match case-insensitively, so "Viewer" and "viewer" return the same instance; the
        // spelling stored is the one from the first call.
        for ( int i = 0; i < size; i++ )
        {
            if ( ApplicationPreferences.s_AppNames.elementAt( i )
                .compareToIgnoreCase( application_preferences_name ) == 0 )
            {
                index = i;
                break;
            }
        }

        if ( index != -1 )
        {
            preferences = ApplicationPreferences.s_AppPrefs.elementAt( index );
        }
        else
        {
            preferences = new ApplicationPreferences(
                application_preferences_name );
            ApplicationPreferences.s_AppNames.add( new String(
                application_preferences_name ) );
            ApplicationPreferences.s_AppPrefs.add( preferences );
        }

        return preferences;
    }

    public synchronized PreferenceNode getUserPreferenceNode( String path )
    {

        // Resolves the application node again from the user root instead of using
        // m_UserAppPreferences, so it does not depend on that field.
        Preferences ref = m_UserPreferences.node( m_AppRootPrefName );
        PreferenceNode pnode = new PreferenceNode();
        pnode.readPreferences( ref, path, true );
        return pnode;
    }
    
    public synchronized Preferences getUserPreferences( String path ){
    	// Returns the live node, created if absent, so callers write straight into the store.
    	return m_UserPreferences.node( m_AppRootPrefName ).node(path);
    }

    public synchronized void setUserPreferenceNodeAttributes(
	    PreferenceNode pnode, String path )
    {
        if ( m_UserAppPreferences != null )
        {

            // Only pnode's own attributes are written; its children are not visited. Entries with
            // a null key or value are skipped, and each value is cast to String, so any other
            // value type throws ClassCastException.
            Preferences updating_node = m_UserAppPreferences.node( path );

            // Get the attributes list
            HashMap attribs = pnode.getAttributes();
            Iterator<String> keyiter = attribs.keySet().iterator();
            while ( keyiter.hasNext() )
            {
                String name = keyiter.next();
                String value = (String) attribs.get( name );
                if ( name != null && value != null )
                {
                    updating_node.put( name, value );
                }
            }

        }
        else
        {
            Debug
                .warn(
                    this,
                    "setUserPreferenceNodeAttributes() - User Applications Preferences is null which prevents preferences from setting node attributes. PreferenceNode:"
                        + pnode.getName() + " Path:" + path );
        }
    }

    /**
     * Writes node as a new numbered sibling under newpath's parent and returns its path relative
     * to the application node, or null when that node is missing. Example: newpath "servers/host"
     * with children host.1, host.3, hostile and host.x gives the prefix "host.", parses 1 and 3,
     * skips the other two, finds 2 missing and writes "servers/host.2".
     */
    public synchronized String addUserIndexedNode( PreferenceNode node,
	    String newpath )
    {
        int matched = 0;
        int nodet = 1;
        String path = null;
        String node_indexed_name = null;

        if ( m_UserAppPreferences != null )
        {

            Preferences working_node;
            String name;
            // Splits at the last slash into the parent path and the base name.
            int offset = newpath.lastIndexOf( "/" );
            if ( offset != -1 )
            {
                String stem = newpath.substring( 0, offset );
                name = newpath.substring( offset + 1, newpath.length() );
                working_node = m_UserAppPreferences.node( stem );
                path = stem;
            }
            else
            {
                name = newpath;
                working_node = m_UserAppPreferences;
                // With no slash in newpath, the parent is the app root. The path then becomes
                // just "name.N", relative to the app root.
                path = null;
            }

            String search_for = name + ".";
            String temp;
            int offset_to_index = search_for.length();

            // Parse through for the number of child nodes
            try
            {

                // If listing the children throws, the catch below logs it and nodet stays 1, so
                // the node is written as name.1.
                String nodes[] = working_node.childrenNames();
                // Sized to hold every child, which is enough because each child adds at most one
                // parsed suffix.
                int nodes_matched[] = new int[nodes.length];
                for ( int i = 0; i < nodes.length; i++ )
                {
                    // The child name must be longer than "name." so that a suffix exists; a
                    // child with a non-numeric suffix is not an indexed node and is skipped.
                    if ( nodes[i].length() > offset_to_index )
                    {
                        temp = nodes[i].substring( 0, offset_to_index );
                        if ( temp.equals( search_for ) )
                        {
                            // Strip out the suffix
                            try
                            {
                                nodes_matched[matched] = Integer
                                    .parseInt( nodes[i].substring(
                                        offset_to_index, nodes[i].length() ) );
                                matched++;
                            }
                            catch ( NumberFormatException nfe )
                            {
                                // Not an indexed sibling; skip it
                            }
                        }
                    }
                }
                // We have to now find the next missing number in the series
                if ( matched > 0 )
                {
                    // Defaults to one past the count, which is used when 1 to matched are all
                    // present: suffixes 1 and 2 give 3. Only values 1 to matched are checked, so
                    // suffixes 5 and 6 give 1. Duplicates such as host.01 and host.1, which both
                    // parse to 1, give 2.
                    nodet = matched + 1;
                    for ( int i = 1; i <= matched; i++ )
                    {
                        boolean found = false;
                        for ( int k = 0; k < matched; k++ )
                        {
                            if ( nodes_matched[k] == i )
                            {
                                found = true;
                                break;
                            }
                        }
                        if ( !found )
                        {
                            // If not found we have the next available node suffix
                            nodet = i;
                            break;
                        }
                    }
                }

            }
            catch ( Exception ex )
            {
                Debug
                    .warn( this, "addUserIndexedNode() - Exception counting child nodes", ex );
            }

            // Create the node name
            node_indexed_name = name + "." + nodet;
            // With parent "servers" the result is "servers/host.2"; with no parent it is just
            // "host.2".
            path = ( path != null ? path + "/" : "" ) + node_indexed_name;
            // Changes the caller's PreferenceNode, which afterwards carries the indexed name.
            node.setName( node_indexed_name );

            // Use the preference path to add the new changes
            Preferences updating_node = m_UserAppPreferences.node( path );

            HashMap attribs = node.getAttributes();
            Iterator<String> keyiter = attribs.keySet().iterator();
            while ( keyiter.hasNext() )
            {
                String name2 = keyiter.next();
                String value2 = (String) attribs.get( name2 );
                if ( name2 != null && value2 != null )
                {
                    updating_node.put( name2, value2 );
                }
            }

            // Children are written one level deep through setUserPreferenceNodeAttributes, which
            // writes only their own attributes, so grandchildren are not stored.
            Vector v = node.getChildren();
            int childsize = v.size();
            for ( int i = 0; i < childsize; i++ )
            {
                // Iterate over the subnodes of the Node and add any attributes
                PreferenceNode n = (PreferenceNode) ( v.elementAt( i ) );
                this.setUserPreferenceNodeAttributes( n, path + "/"
                    + n.getName() );
            }
        }
        else
        {
            Debug
                .warn(
                    this,
                    "addUserIndexedNode() - User Applications Preferences is null which prevents preferences from adding nodes" );
        }

        return path;
    }

    /**
     * Writes at the given path without renaming or indexing. put only adds or replaces keys, so
     * stored keys that are absent from node remain.
     */
    public synchronized void editUserNode( PreferenceNode node, String path )
    {

        if ( m_UserAppPreferences != null )
        {
            // Use the preference path to add the new changes
            Preferences updating_node = m_UserAppPreferences.node( path );

            HashMap attribs = node.getAttributes();
            Iterator<String> keyiter = attribs.keySet().iterator();
            while ( keyiter.hasNext() )
            {
                String name2 = keyiter.next();
                String value2 = (String) attribs.get( name2 );
                if ( name2 != null && value2 != null )
                {
                    updating_node.put( name2, value2 );
                }
            }

            Vector v = node.getChildren();
            int childsize = v.size();
            for ( int i = 0; i < childsize; i++ )
            {
                // Iterate over the subnodes of the Node and add any attributes
                PreferenceNode n = (PreferenceNode) ( v.elementAt( i ) );
                this.setUserPreferenceNodeAttributes( n, path + "/"
                    + n.getName() );
            }
        }
        else
        {
            Debug
                .warn(
                    this,
                    "editUserNode() - User Applications Preferences is null which prevents preferences from editing nodes" );
        }

    }

    /**
     * This and the following user accessors use m_UserAppPreferences without a null check, so they
     * need a successful refresh first; the path node is created if missing.
     */
    public synchronized void setUserIntAttribute( String path, String name, int value )
    {
        Preferences working_node = m_UserAppPreferences.node( path );
        working_node.putInt( name, value );
    }

    public synchronized int getUserIntAttribute( String path, String name )
    {
        Preferences working_node = m_UserAppPreferences.node( path );
        // A missing or non-integer value reads as 0.
        return working_node.getInt( name, 0 );
    }

    public synchronized void setUserFloatAttribute( String path, String name, float value )
    {
	Preferences working_node = m_UserAppPreferences.node( path );
	working_node.putFloat( name, value);
	
    }
    
    public synchronized float getUserFloatAttribute(String path, String name){
	Preferences working_node = m_UserAppPreferences.node( path );
	// A missing or non-float value reads as 0f.
	return working_node.getFloat( name, 0f); 	
    }

    public synchronized void setUserStringAttribute( String path, String name, String value )
    {
        Preferences working_node = m_UserAppPreferences.node( path );
        working_node.put( name, value );
    }

    public synchronized void deleteUserAttribute( String path, String name )
    {
        Preferences working_node = m_UserAppPreferences.node( path );
        working_node.remove( name );
    }

    public synchronized String getUserStringAttribute( String path, String name )
    {

        Preferences working_node = m_UserAppPreferences.node( path );
        // A missing key reads as the empty string.
        String ret = working_node.get( name, "" );

        return ret;
    }

    public synchronized String getUserStringAttribute( String path, String name,
	    String default_value)
    {

	String ret = getUserStringAttribute(path, name);
	
	// A stored empty string cannot be told apart from a missing key, so both give default_value.
	if(ret.equals("")){
	    ret = default_value;
	}
	
	return ret;
    }
    
    public synchronized void setSystemIntAttribute( String path, String name, int value )
    {

        // Uses the system root, with the same application name and relative path as the user
        // accessors.
        Preferences pref = m_SystemPreferences.node( m_AppRootPrefName )
            .node( path );
        pref.putInt( name, value );
    }

    public synchronized int getSystemIntAttribute( String path, String name )
    {

        Preferences pref = m_SystemPreferences.node( m_AppRootPrefName )
            .node( path );
        return pref.getInt( name, 0 );
    }

    public synchronized void setSystemFloatAttribute( String path, String name, float value )
    {

        Preferences pref = m_SystemPreferences.node( m_AppRootPrefName )
            .node( path );
        pref.putFloat( name, value );
    }
    
    public synchronized float getSystemFloatAttribute( String path, String name )
    {

        Preferences pref = m_SystemPreferences.node( m_AppRootPrefName )
            .node( path );
        return pref.getFloat( name, 0 );
    }
    
    public synchronized void setSystemStringAttribute( String path, String name, String value )
    {

        // Unlike the int and float system accessors, this resolves under the user root, so its
        // values sit in the same node as the user string attributes at that path.
        Preferences pref = m_UserPreferences.node( m_AppRootPrefName )
            .node( path );
        pref.put( name, value );
    }

    public synchronized String getSystemStringAttribute( String path, String name )
    {
        Preferences pref = m_UserPreferences.node( m_AppRootPrefName )
            .node( path );
        return pref.get( name, "" );
    }

}
