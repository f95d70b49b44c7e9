package com.api.framework.preferences;

import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Base for preference stores that wrap one shared ApplicationPreferences root. Every accessor
 * degrades to a no-op or returns its default or null when that root could not be obtained, so
 * callers never need their own null check.
 */
public abstract class BasePreferences
{
  // Notification id's
  public static final int ACTION_ID_PREFERENCE_NODE_DELETED = 0;
  public static final int ACTION_ID_PREFERENCE_NODE_ADDED = 1;
  public static final int ACTION_ID_PREFERENCE_NODE_EDITED = 2;

  // Notification string
  public static final String ACTION_STR_PREFERENCE_NODE_DELETED = "PreferenceNodeDeleted";
  public static final String ACTION_STR_PREFERENCE_NODE_ADDED = "PreferenceNodeAdded";
  public static final String ACTION_STR_PREFERENCE_NODE_EDITED = "PreferenceNodeEdited";

  // Listeners
  private static Vector<ActionListener> s_Listeners = new Vector<ActionListener>();

  // The root of the applications preferences in the user domain
  private ApplicationPreferences  m_AppPreferences = null;

  /**
   * The root is bound once, here. If no application instance exists yet when a subclass is built,
   * this object stays without preferences for its whole life, even if the application appears
   * later.
   */
  public BasePreferences()
  {
    // Initialize the domain specific properties for reading and writing application
    // preferences

    // If the Application preferences are not set but the application is
    // there, set this up
    BaseApplication app = BaseApplication.getInstance();
    if ( app != null )
      m_AppPreferences = ApplicationPreferences.getSharedInstance( app.getRootPreferenceName() );

    if ( m_AppPreferences == null )
      Debug.warn( this, "BasePreferences() - Applications Preferences is null which will prevent preferences from working properly" );
  }

  /**
   * Get the applications preference synchronization manager.
   * @return The preference manager.
   */
  public ApplicationPreferences getApplicationPreferences()
  {
    return( m_AppPreferences );
  }

  /**
   * Hook for getIndexedNodes. A null return drops that child from the result, so this default
   * makes getIndexedNodes always return an empty vector until a subclass overrides it.
   */
  protected synchronized Object parseIndexedNode( HashMap<String,String> attributes, String node_name )
  {
    // Not implemented
    return( null );
  }

  // ---------------------------------------------------------------------
  // User Preference functions
  // ---------------------------------------------------------------------

  /**
   * Add a user node
   * @return Name of node added is yes; null otherwise
   * @param node     The node to get the path from
   * @param indexed_node_name   A unique name used to build a node name using the parent node
   */
  protected synchronized String addUserIndexedNode( PreferenceNode node, String indexed_node_name )
  {
    String node_name = null;
    if ( m_AppPreferences != null )
    {
      // Listeners are told of an addition even when the returned name is null. The notice only
      // means the call was made, not that a node was created.
      node_name = m_AppPreferences.addUserIndexedNode( node, indexed_node_name );
      _notifyPrefChange( this, ACTION_ID_PREFERENCE_NODE_ADDED );
    }

    return( node_name );
  }

  /**
   * Edit a user node.
   * @param new_node The node to get the path from
   * @param old_node_name Name of the node that hold all the child nodes
   */
  protected synchronized void editUserIndexedNode( PreferenceNode new_node, String old_node_name )
  {
    if ( m_AppPreferences != null )
    {
      // As with additions, the edited notice is sent without regard to whether the edit took
      // effect.
      m_AppPreferences.editUserNode( new_node, old_node_name );
      _notifyPrefChange( this, ACTION_ID_PREFERENCE_NODE_EDITED );
    }
  }

  /**
   * Get a user preference node
   * @param node_name Name of user preference node
   * @return Preference node if found
   */
  protected synchronized PreferenceNode getUserPreferenceNode( String node_name )
  {
    PreferenceNode node = null;
    if ( m_AppPreferences != null )
      node = m_AppPreferences.getUserPreferenceNode( node_name );

    return( node );
  }

  /**
   * Set the attributes of a user node.
   * @param node Preference node with attributes
   * @param node_name Name of node
   */
  protected synchronized void setUserPreferenceNodeAttributes( PreferenceNode node, String node_name )
  {
    if ( m_AppPreferences != null )
      m_AppPreferences.setUserPreferenceNodeAttributes( node, node_name );
  }

  /**
   * Set user preference attribute
   *
   * @param node_name  Name of preference node to set attribute of
   * @param attr_name  Name of attribute
   * @param attr_value Value of attribute
   */
  public synchronized void setUserPreferenceAttribute( String node_name,
                                                       String attr_name,
                                                       String attr_value )
  {
    if ( m_AppPreferences != null )
      m_AppPreferences.setUserStringAttribute( node_name, attr_name, attr_value );
  }

  /**
   * Set a user preference attribute as a boolean. The boolean value is stored as a string.
   * @param node_name  Name of preference node to set attribute of
   * @param attr_name  Name of attribute
   * @param value The value to set
   */
  public synchronized void setUserPreferenceAttributeAsBoolean( String node_name, String attr_name, boolean value )
  {
    if ( m_AppPreferences != null )
    {
      // Stored as "true" or "false", which every boolean getter in this class reads back.
      String attr_value = Boolean.toString( value );
      m_AppPreferences.setUserStringAttribute( node_name, attr_name, attr_value );
    }
  }

  /**
   * Get a user preference attribute as a string.
   *
   * @param node_name  Name of preference node
   * @param attr_name  Name of attribute
   * @return Value of attribute
   */
  public synchronized String getUserPreferenceAttribute( String node_name,
                                                         String attr_name )
  {
    String attr_value = null;
    if ( m_AppPreferences != null )
      attr_value = m_AppPreferences.getUserStringAttribute( node_name, attr_name );

    return( attr_value );
  }

  /**
   * Get a user preference for a given data type. The data type is determined by the default value
   * passed in. If the preference does not exist, this default value is stored as the value for the
   * preference. A null string default value or default value of "null" is not allowed
   *
   * @param node_name  Name of preference node to set attribute of
   * @param attr_name  Name of attribute
   * @param default_value  Default value of attribute in string form
   * @return The preference or default value
   */
  public synchronized String getUserPreferenceAttribute( String node_name,
                                                         String attr_name,
                                                         String default_value )
  {
    String attr_value = null;
    if ( m_AppPreferences != null )
      attr_value = m_AppPreferences.getUserStringAttribute( node_name, attr_name, default_value );

    return( attr_value );
  }

  /**
   * Get a user preference for a given data type. The data type is determined by the default value
   * passed in. If the preference does not exist, this default value is stored as the value for the
   * preference.
   *
   * @param node_name  Name of preference node to set attribute of
   * @param attr_name  Name of attribute
   * @param default_value  Default value of attribute in boolean type
   * @return The preference or default value
   */
  public synchronized boolean getUserPreferenceAttribute( String node_name,
                                                          String attr_name,
                                                          boolean default_value )
  {
    // Starting from the default means an unrecognised stored string, such as "yes", yields the
    // default rather than false.
    boolean value = default_value;
    if ( m_AppPreferences != null )
    {
      // Get boolean as a string
      String default_value_string = Boolean.toString( default_value );

      // Get boolean attribute
      String value_string = m_AppPreferences.getUserStringAttribute( node_name, attr_name,default_value_string );
      if ( value_string != null )
      {
        // Accepts true/t/1 and false/f/0, with the letters in any case. For example "T" gives true
        // and "0" gives false.
        if ( value_string.equalsIgnoreCase( "true" ) || value_string.equalsIgnoreCase( "t" ) || value_string.equals( "1" ) )
          value = true;
        else if ( value_string.equalsIgnoreCase( "false" ) || value_string.equalsIgnoreCase( "f" ) || value_string.equals( "0" ) )
          value = false;
      }
    }

    return( value );
  }

  /**
   * Get a user preference for a given data type. The data type is determined by the default value
   * passed in. If the preference does not exist, this default value is stored as the value for the
   * preference.
   *
   * @param node_name  Name of preference node to set attribute of
   * @param attr_name  Name of attribute
   * @param default_value  Default value of attribute in int type
   * @return The preference or default value
   */
  public synchronized int getUserPreferenceAttribute( String node_name,
                                                      String attr_name,
                                                      int default_value )
  {
    int value = default_value;
    if ( m_AppPreferences != null )
    {
      // Get an int as a string
      String default_value_string = "" + default_value;

      // Get int attribute
      String value_string = m_AppPreferences.getUserStringAttribute( node_name, attr_name, default_value_string );
      try
      {
        // A null or non-numeric stored value throws here, is swallowed, and leaves the default.
        // For example "12a" with default 5 returns 5.
        value = Integer.parseInt( value_string );
      }
      catch ( Exception e )
      {
        // Do nothing
      }
    }

    return( value );
  }

  /**
   * Get a user preference for a given data type. The data type is determined by the default value
   * passed in. If the preference does not exist, this default value is stored as the value for the
   * preference.
   *
   * @param node_name  Name of preference node to set attribute of
   * @param attr_name  Name of attribute
   * @param default_value  Default value of attribute in float type
   * @return The preference or default value
   */
  public synchronized float getUserPreferenceAttribute( String node_name, String attr_name, float default_value )
  {
    float value = default_value;
    if ( m_AppPreferences != null )
    {
      // Get an float as a string
      String default_value_string = "" + default_value;

      // Get float attribute
      String value_string = m_AppPreferences.getUserStringAttribute( node_name, attr_name, default_value_string );
      try
      {
        // Same fallback as the int form. The default is written back as its Java text form, such
        // as "1.5".
        value = Float.parseFloat( value_string );
      }
      catch ( Exception e )
      {
        // Do nothing
      }
    }

    return( value );
  }

  /**
   * Get a user preference for a given data type. The data type is determined by the default value
   * passed in. If the preference does not exist, this default value is stored as the value for the
   * preference.
   *
   * @param node_name  Name of preference node to set attribute of
   * @param attr_name  Name of attribute
   * @param default_value  Default value of attribute in double type
   * @return The preference or default value
   */
  public synchronized double getUserPreferenceAttribute( String node_name, String attr_name, double default_value )
  {
    double value = default_value;
    if ( m_AppPreferences != null )
    {
      // Get a double as a string
      String default_value_string = "" + default_value;

      // Get double attribute
      String value_string = m_AppPreferences.getUserStringAttribute( node_name, attr_name, default_value_string );
      try
      {
        // Same fallback as the int form, parsed from the Java text form of a double.
        value = Double.parseDouble( value_string );
      }
      catch ( Exception e )
      {
        // Do nothing
      }
    }

    return( value );
  }

  /**
   * Get a user preference attribute as a boolean. The default value is returned if the attribute
   * is empty or not a boolean.
   * @param node_name  Name of preference node to get attribute of
   * @param attr_name  Name of attribute
   * @param default_value The value to get
   * @return The node's preference attribute value
   */
  public synchronized boolean getUserPreferenceAttributeAsBoolean( String node_name, String attr_name, boolean default_value )
  {
    boolean value = default_value;

    if ( m_AppPreferences != null )
    {
      // Passing "" as the default lets an absent attribute be told apart from one set to false.
      // Only exact "true" or "false", in any case, override the default. "t" and "1" do not,
      // unlike the overload above.
      String value_string = m_AppPreferences.getUserStringAttribute( node_name, attr_name, "" );
      if ( value_string != null && value_string.length() > 0 )
      {
        if ( value_string.compareToIgnoreCase( Boolean.toString( true ) ) == 0 )
          value = true;
        else if ( value_string.compareToIgnoreCase( Boolean.toString( false ) ) == 0 )
          value = false;
      }
    }

    return( value );
  }

  /**
   * Get the Preference node attributes for a given preference node
   * @param node_name  Name of preference node to return attributes for
   * @return Hash map of the node's attributes
   */
  protected synchronized HashMap<String,String> getUserPreferenceNodeAttributes( String node_name )
  {
    HashMap<String,String> attrs = null;
    if ( m_AppPreferences != null )
    {
      // Get the root
      PreferenceNode root = m_AppPreferences.getUserPreferenceNode( node_name );

      // Get the attributes of the root
      if ( root != null )
        attrs = root.getAttributes();
    }

    return( attrs );
  }

  /**
   * Get user preference node attribute
   * @param node_name Name of node to get attribute of
   * @param attr_name Name of attribute
   * @return The attribute string value and null if it does not exist
   */
  protected synchronized String getUserPreferenceNodeAttribute( String node_name, String attr_name )
  {
    String value = null;
    if ( m_AppPreferences != null )
    {
      String value_string = m_AppPreferences.getUserStringAttribute( node_name, attr_name );
      // Treats an empty string as absent and returns null. A null from the lookup is not guarded
      // and would throw here.
      if ( value_string.length() > 0 )
        value = value_string;
    }

    return( value );
  }

  /**
   * Set user preference node attribute
   * @param node_name Name of node to get attribute of
   * @param attr_name Name of attribute
   * @param attr_value Value of attribute
   */
  protected synchronized void setUserPreferenceNodeAttribute( String node_name, String attr_name, String attr_value )
  {
    if ( m_AppPreferences != null )
      m_AppPreferences.setUserStringAttribute( node_name, attr_name, attr_value );
  }

  /**
   * Delete a user preference node attribute. The preference manager must have changes committed to
   * the persistent storage
   *
   * @param node_name  Name of node to get attribute of
   * @param attr_name  Name of attribute
   */
  public synchronized void deleteUserPreferenceNodeAttribute( String node_name, String attr_name )
  {
    if ( m_AppPreferences != null )
      m_AppPreferences.deleteUserAttribute( node_name, attr_name );
  }

  /**
   * Get a list of nodes in a parent user preference node
   * @param node_name  Name of preference node to get
   * @return Vector of child nodes
   */
  public synchronized Vector<String> getUserPreferenceNodeChildren( String node_name )
  {
    Vector<String> nodes_names = null;
    // Going through getUserPreferenceNode makes this return null when there is no root or no such
    // node.
    PreferenceNode node = getUserPreferenceNode( node_name );
    if ( node != null )
    {
      // The node's own vector is returned, so the caller shares it with the node.
      nodes_names = node.getChildrenNodeNames();
    }

    return( nodes_names );
  }

  /**
   * Get a set of objects from a node. The objects are formatted into objects that are nodes or...
   * of an array of nodes that are defined to have a preference node object reference.
   *
   * @param node_name  Name of node that will hold an array of objects associated with the node
   * @return The set of objects
   */
  public synchronized Vector<Object> getIndexedNodes( String node_name )
  {
    Vector<Object> indexed_nodes = new Vector<Object>();

    // Get the root group
    PreferenceNode root = getUserPreferenceNode( node_name );
    if ( root != null )
    {
      // For each node, get the preference and format it
      Vector<String> nodes = root.getChildrenNodeNames();
      int num_nodes = nodes.size();
      for( int i = 0; i < num_nodes; i++ )
      {
        // Get a node name
        String child_name = nodes.elementAt( i );

        // Generate an indexed path to the node
        String node_path = node_name + "/" + child_name;

        // Get the note
        PreferenceNode child_node = getUserPreferenceNode( node_path );
        if ( child_node != null )
        {
          // Get attributes of the node and parse
          HashMap<String,String> attrs = child_node.getAttributes();
          // A child with no attributes is skipped with a warning rather than handed to the parser.
          if ( attrs != null && !attrs.isEmpty() )
          {
            // Parse indexed node
            Object indexed_node = parseIndexedNode( attrs, node_path );
            if ( indexed_node != null )
              indexed_nodes.add( indexed_node );
          }
          else
            Debug.warn( this, "getIndexedNodes() - Node:" + node_path + " has an empty set of attributes" );
        }
      }
    }

    return( indexed_nodes );
  }

  /**
   * Remove a node from the user preferences with the given name.
   * @param node The node that has a reference to the child to delete
   */
  public synchronized void removeNode( PreferenceReferenceObject node )
  {
    // Dereferenced before the root check, so a null node throws even when no preferences exist.
    String node_name = node.getReferenceName();
    if ( m_AppPreferences != null )
    {
      if ( node_name != null )
      {
        // Get the node
        Preferences user_node = m_AppPreferences.getUserPreferences( node_name );
        if ( user_node != null )
        {
          try
          {
            // Remove the node
            user_node.removeNode();

            // Notify listeners of action
            _notifyPrefChange( this, ACTION_ID_PREFERENCE_NODE_DELETED );
          }
          catch ( Exception ex )
          {
            Debug.warn( this, "removeNode(" + node + ") - EXception removing node", ex );
          }
        }
        else
          Debug.warn( this, "removeNode(" + node + ") has no preferences" );
      }
      else
        Debug.warn( this, "removeNode(" + node + ") has null reference name" );
    }
  }

  /**
   * Get the number of nodes in a given node.
   * @param node_name Name of node to get number of nodes for
   * @return The number of nodes
   */
  public synchronized int getNumNodes( String node_name )
  {
    // Get the node
    int num_nodes = 0;
    PreferenceNode node = getUserPreferenceNode( node_name );
    if ( node != null )
    {
      // Get the number of nodes
      num_nodes = node.getChildrenNodeNames().size();
    }

    return( num_nodes );
  }

  /**
   * Create a node name for a given group parent node in preferences.
   * @param parent_node The node that holds the set of nodes as its children
   * @param base_node_name A string identifying a unique part of a node name. An index is appended to this name based on the number of nodes
   * @return Name of node with index
   */
  public String createIndexedNodeName( PreferenceNode parent_node, String base_node_name )
  {
    // Get the index of the new node
    int index = 1;
    int num_indexes = 0;
    Vector<String> node_names = null;
    int[] indexes = null;
    // Indexed names take the form base + "." + number, for example "server.3".
    String group_base_name = base_node_name + ".";
    int group_base_name_length = group_base_name.length();

    try
    {
      // Get a vector of all nodes in the form path + an index
      node_names = parent_node.getChildrenNodeNames();

      // For each node get index tag
      indexes = new int[node_names.size()];
      int num_nodes = node_names.size();
      for( int i = 0; i < num_nodes; i++ )
      {
        String node_name = node_names.elementAt( i );

        // Get index if node string is correct length and contains base node string
        if ( node_name.length() > group_base_name_length &&
             node_name.substring( 0, group_base_name_length ).equals( group_base_name ) )
        {
          try
          {
            // Get the index which should be the last characters of the string
            indexes[num_indexes] = Integer.parseInt( node_name.substring( group_base_name_length, node_name.length() ) );
            num_indexes++;
          }
          catch ( NumberFormatException nfe )
          {
            // The suffix is not a number, so this node takes no index
          }
        }
      }

      // Determine what the new index should be
      if ( num_indexes > 0 )
      {
        // The default is to create a new index at the end
        index = num_indexes + 1;
        boolean found = false;

        // Look for the smallest index not created yet
        for( int i = 1; i <= num_indexes; i++ )
        {
          // Look for the index in the set of created indexes
          found = false;

          // Look for this index in the set of node indexes
          for( int j = 0; j < num_indexes; j++ )
          {
            if ( indexes[j] == i )
            {
              found = true;
              break;
            }
          }

          // If not found, set index and leave
          if ( !found )
          {
            index = i;
            break;
          }
        }
      }
    }
    catch ( Exception ex )
    {
      Debug.warn( this, "createIndexedNodeName() - Exception in creating node", ex );
    }

    // Generate node index
		return( group_base_name + index );
  }


  /**
   * Add to the list of preference listeners
   * @param al The value to add
   */
  public synchronized static void addPreferenceListener( ActionListener al )
  {
    // Add this listener to the list of listeners
    s_Listeners.addElement( al );
  }

  /**
   * Remove from the list of preference listeners
   * @param al The value to remove
   */
  public synchronized static void removePreferenceListener( ActionListener al )
  {
    // Remove this listener from the list
    s_Listeners.removeElement( al );
  }

  /**
   * Send a preference change notification of a type.
   * @param source	The source of the notification
   * @param action_id The action id notification
   */
  private void _notifyPrefChange( Object source, int action_id )
  {
    // Get action as a string
    String action = null;
    // An unknown id leaves the command string null, but the event is still sent.
    switch ( action_id )
    {
			case ACTION_ID_PREFERENCE_NODE_DELETED:
				action = ACTION_STR_PREFERENCE_NODE_DELETED;
				break;
			case ACTION_ID_PREFERENCE_NODE_ADDED:
				action = ACTION_STR_PREFERENCE_NODE_ADDED;
				break;
			case ACTION_ID_PREFERENCE_NODE_EDITED:
				action = ACTION_STR_PREFERENCE_NODE_EDITED;
				break;
    }

    ActionEvent ae = new ActionEvent( source, action_id, action );

    // Clone the set of listeners so that the actual set is not locked
    Vector<ActionListener> clone = null;
    // The lock is taken on the source instance, while add and remove lock the class, so the copy
    // is not serialised against them. Iterating a snapshot keeps a listener that adds or removes
    // listeners from disturbing this loop.
    synchronized( source )
    {
      clone = ( Vector<ActionListener> )s_Listeners.clone();
    }

    // Loop through all items in the set of listeners
    int size = clone.size();
    for( int i = 0; i < size; i++ )
    {
      // Get the listener and perform the action
      ActionListener listener = clone.elementAt( i );
      // Listeners run on the calling thread, and while called from a synchronized method the
      // instance lock is held. An exception from one listener stops the rest.
      listener.actionPerformed( ae );

    }
  }

}
