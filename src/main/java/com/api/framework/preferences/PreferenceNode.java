package com.api.framework.preferences;

import com.api.framework.util.Debug;

import java.util.HashMap;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * This class holds a single preference node read from the preferences. Its purpose is to allow a
 * set of nodes to be read and many threads connected to the same preference file can parse these
 * nodes into a useful format.
 */
public class PreferenceNode
{
  // The location of this nodes domain
  private Preferences m_PreferenceDomain;

  // Name of the node based on the domain
  private String m_DomainName;

  // The children node names (if they exist)
  private Vector<String> m_ChildrenNames;

  // The children nodes (if they exist)
  private Vector<PreferenceNode> m_ChildNodes;

  // The attributes of the node
  private HashMap<String,String> m_Attributes;

  // The name of this node without a path
  private String m_Name;


// CONSTRUCTOR FUNCTIONS ---------------------------------------------------------------------
	
  /**
   * Default constructor.
   */
  public PreferenceNode()
  {
    _init();
  }

  /**
   * Read in the preferences of this node based on a node path in the
   * current domain.
   * @param parent_domain	The parent of the domain of the node
   * @param node_name	Name of this node from the parent domain
   * @param get_children If true, this node's direct children will be retrieved as well
   */
  public synchronized void readPreferences( Preferences parent_domain, String node_name, boolean get_children )
  {
    m_DomainName = node_name;

    // Get the parent domain from the location if the location is not null or invalid
    if ( node_name != null && !node_name.equals( "." ) )
    {
      m_PreferenceDomain = parent_domain.node( node_name );

      // Get the name of this preference from the node name if exists
      int index = node_name.lastIndexOf( "/" );
      // The short name is the last path segment, for example "a/b/c" gives "c".
      if ( index != -1 )
        m_Name = node_name.substring( index + 1, node_name.length() );
      else
        m_Name = node_name;
    }
    else
    {
      m_PreferenceDomain = parent_domain;

      // Since the node name is empty, the nodes have no name
      m_Name = "";
    }

    // Get node attributes
    _getNodeAttributes();

    // Does this node need to load its children as well
    if ( get_children )
    {
      // Get a list of children
      _getNodeChilden();
    }
  }

  /**
   * Get node attributes.
   */
  private void _getNodeAttributes()
  {
    try
    {
      // Get the list of keys. This extracts the values from the file
      String[] keys = m_PreferenceDomain.keys();

      // If the keys exist, parse them
      if ( keys != null && keys.length > 0 )
      {
        // Every value is read as a string whatever type it was stored as. A failure part way
        // through leaves the keys read so far.
        for( int i = 0; i < keys.length; i++ )
        {
          // Get the key
          String key = keys[i];

          // Get the value from preferences
          String value = m_PreferenceDomain.get( key, "" );

          // Add to the node list
          m_Attributes.put( key, value );
        }
      }
    }
    catch ( Exception ex )
    {
      Debug.warn( this, "_getNodeAttributes() - Exception in parsing preference node children and attributes." );
    }
  }

  /**
   * Get node children.
   */
  private void _getNodeChilden()
  {
    try
    {
      // Get the a list of children
      String[] children = m_PreferenceDomain.childrenNames();

      // For each child, read their preferences
      for( int i = 0; i < children.length; i++ )
      {
        // Add to the domain name
        m_ChildrenNames.add( children[i] );

        // Read in the child without its own children
        PreferenceNode child = new PreferenceNode();
        // Children are loaded one level deep only, so grandchildren are never read.
        child.readPreferences( m_PreferenceDomain, children[i], false );
        m_ChildNodes.add( child );
      }
    }
    catch ( Exception ex )
    {
      Debug.warn( this, "PreferenceNode() - Exception in parsing preference node children and attributes." );
    }
  }

  /**
   * Initialize local data.
   */
  private void _init()
  {
    m_ChildrenNames = new Vector<String>();
    m_ChildNodes = new Vector<PreferenceNode>();
    m_Attributes = new HashMap<String,String>();
  }

  /**
   * Return the preference domain of this node.
   * @return	The preference domain
   */
  public Preferences getDomainPreferences()
  {
    return( m_PreferenceDomain );
  }

  /**
   * Add a string attribute to the node.
   * @param key The attribute string name
   * @param value The string value
   */
  public void addAttribute( String key, String value )
  {
    m_Attributes.put( key, value );
  }

  /**
   * Add a Boolean attribute to the node.
   * @param key The attribute string name
   * @param value	The boolean value
   */
  public void addBooleanAttribute( String key, boolean value )
  {
    if ( value )
      m_Attributes.put( key, "true" );
    else
      m_Attributes.put( key, "false" );
  }

  /**
   * Add a child node to the node.
   * @param child The child node to add
   * @param child_name Name of child node
   */
  public void addChild( PreferenceNode child, String child_name )
  {
    m_ChildNodes.add( child );
    m_ChildrenNames.add( child_name );
  }

  /**
   * Get the names of the children of this node.
   * @return	The vector of child names
   */
  public Vector<String> getChildrenNodeNames()
  {
    return( m_ChildrenNames );
  }

  /**
   * Get the number of children of this node.
   * @return The number of children
   */
  public int getNumChildrenNodes()
  {
    return( m_ChildrenNames.size() );
  }

  /**
   * Delete all children of this node.
   */
  public void deleteAllChildren()
  {
    try
    {
      // Get the a list of children
      String[] children = m_PreferenceDomain.childrenNames();

      // For each child, remove its preference node
      for( int i = 0; i < children.length; i++ )
      {
        // Delete this node
        Preferences node = m_PreferenceDomain.node( children[i] );
        // Only the backing store is changed. The cached child names and child nodes keep their
        // entries, so counts from this object stay stale.
        node.removeNode();
      }
    }
    catch ( Exception ex )
    {
      Debug.warn( this, "deleteAllChildren() - Exception" );
    }
  }

  /**
   * Get the hash map of the node key/value strings.
   * @return The hash map attributes
   */
  public HashMap<String,String> getAttributes()
  {
    return( m_Attributes );
  }

  public int getNumAttributes()
  {
    return( m_Attributes.size() );
  }

  /**
   * Get the children of the node.
   * @return The set of children nodes.
   */
  public Vector<PreferenceNode> getChildren()
  {
    return( m_ChildNodes );
  }

  /**
   * Get the name of the domain for this node
   *
   * @return domain name of this node
   */
  public String getDomainName()
  {
    return m_DomainName;
  }

  /**
   * Get the name of this preference node relative to its parent domain.
   * @return	The name to the preference node
   */
  public String getName()
  {
    return( m_Name );
  }

  /**
   * Set the name of the preference node.
   * @param node_name Name to set the node to
   */
  public void setName( String node_name )
  {
    m_Name = node_name;
  }
}
