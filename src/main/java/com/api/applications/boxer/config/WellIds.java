/*
 * Holds one well name and orders well names for a sorting routine through the ComparableAttribute
 * methods. Each of the four comparison methods casts both arguments to WellIds, lowercases both
 * names and compares them with String.compareTo, so the order is case-insensitive and goes
 * character by character, not by number.
 */
package com.api.applications.boxer.config;

import com.api.framework.util.ComparableAttribute;

/**
 * 
 * The <code>WellIds </code> class is used to store a list of well name 
 * e.g. a list = ("A1", "B2", "C32", ...)
 * 
 * 
 */
public class WellIds implements ComparableAttribute
{
    // sort attribute
    public static final int SORT_ATTR_NAME  = 0;
    
    private String wellName;       // i.e. "B2"

    public WellIds() {
        wellName = "";
    }

    public WellIds(String _wellName) {
        wellName = _wellName;
    }

    public void showInfo() {
        System.out.println("wellName  = " + wellName);
    }

    public String getName() {
        return wellName;
    }

    public void setName(String _wellName) {
        wellName = _wellName;
    }
	/**
	 * Only SORT_ATTR_NAME is recognised; any other attribute falls to the default branch and
	 * returns false, as in the three sibling methods. Both arguments must be WellIds with non-null
	 * names, otherwise the cast or toLowerCase throws.
	 */
	public boolean lessThan( int _attr, Object _o1, Object _o2 )
	{
		boolean retVal = false;
  
		WellIds a = (WellIds) _o1;
		WellIds b = (WellIds) _o2;
  
		switch( _attr )
		{
			case SORT_ATTR_NAME:
		    	// The order is lexical: "B2" against "B10" becomes "b2" against "b10", and '2'
		    	// sorts after '1', so this returns false for B2 before B10.
		    	if( (a.wellName.toLowerCase()).compareTo( b.wellName.toLowerCase() ) < 0 )
		   	 	retVal = true;
		   	 	
		    	break;

			default:
		    	break;
		}
  
		return( retVal );
	}
	
	public boolean moreThan( int _attr, Object _o1, Object _o2 )
	{
		boolean retVal = false;
  
		WellIds a = (WellIds) _o1;
		WellIds b = (WellIds) _o2;
  
		switch( _attr )
		{
			case SORT_ATTR_NAME:
		    	if( (a.wellName.toLowerCase()).compareTo( b.wellName.toLowerCase() ) > 0 )
		    		retVal = true;
		   	 	
		    	break;

			default:
		    	break;
		}
  
		return( retVal );
	}
	
	public boolean lessThanOrEqual( int _attr, Object _o1, Object _o2 )
	{
		boolean retVal = false;
  
		WellIds a = (WellIds) _o1;
		WellIds b = (WellIds) _o2;
  
		switch( _attr )
		{
			case SORT_ATTR_NAME:
	    		if( (a.wellName.toLowerCase()).compareTo( b.wellName.toLowerCase() ) <= 0 )
		    		retVal = true;
		   	 	
		    	break;

			default:
		    	break;
		}
  
		return( retVal );
	}
	
	public boolean greaterThanOrEqual( int _attr, Object _o1, Object _o2 )
	{
		boolean retVal = false;
  
		WellIds a = (WellIds) _o1;
		WellIds b = (WellIds) _o2;
  
		switch( _attr )
		{
			case SORT_ATTR_NAME:
	    		if( (a.wellName.toLowerCase()).compareTo( b.wellName.toLowerCase() ) >= 0 )
		    		retVal = true;
		   	 	
		    	break;

			default:
		    	break;
		}
  
		return( retVal );
	}
}
