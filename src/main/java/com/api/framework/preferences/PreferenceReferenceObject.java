package com.api.framework.preferences;

/**
 * Interface for objects that represent a node in the preferences. Their purposes is to carry there
 * location for use by methods that edit or delete the node
 */

public interface PreferenceReferenceObject
{

  /**
   * Set the unique name the preference used to identify the object.
   * @param name The name to set
   */
  void setReferenceName( String name );

  /**
   * Get the name used for referencing this object in preferences.
   * @return	The name of the object
   */
  String getReferenceName();

}
