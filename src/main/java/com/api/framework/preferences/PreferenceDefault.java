package com.api.framework.preferences;

/**
 * This class is used to store default information for preference panels used by a user interface.
 * This data consists of a domain which is a high level grouping and a set of tags and values
 * associated with that domain.
 */
public class PreferenceDefault
{
  /** The preference domain*/
  private String m_Domain;

  /** The array of tags of a given domain */
  private String[] m_Tag;

  /** The array of values of a given domain */
  private String[] m_Value;

  /**
   * Constructor used to build a preference default item
   *
   * @param domain The preference domain
   * @param tag The preference tag
   * @param value The preference value
   */
  public PreferenceDefault( String domain, String tag, String value )
  {
    m_Domain = domain;
    m_Tag = new String[1];
    m_Tag[0] = tag;
    m_Value = new String[1];
    m_Value[0] = value;
  }

  /**
   * Constructor used to build a preference default set
   *
   * @param domain The preference domain
   * @param tags the set of tags for the domain
   * @param values the set of values for the domain
   */
  public PreferenceDefault( String domain, String[] tags, String[] values )
  {
    // Tags and values are paired by index. values must be at least as long as tags, or this
    // throws, and extra values are ignored.
    m_Domain = domain;
    int size = tags.length;
    m_Tag = new String[size];
    m_Value = new String[size];
    for( int i = 0; i < size; i++ )
    {
      m_Tag[i] = tags[i];
      m_Value[i] = values[i];
    }
  }

  /**
   * Get the domain of a preference default
   * @return The domain
   */
  public String getDomain()
  {
    return( m_Domain );
  }

  /**
   * Get the set of preference tags
   * @return Array of tags
   */
  public String[] getTags()
  {
    // The internal array is returned directly, so edits by the caller change this default.
    return( m_Tag );
  }

  /**
   * Get the set of preference values
   * @return The values
   */
  public String[] getValues()
  {
    return( m_Value );
  }

}
