package com.api.framework.util;

/***************************************************************************
* An interface so that records can be compared for sorting. Each
* comparable attribute of a record is identified by an integer, which is
* passed in as attr.
****************************************************************************/
public interface ComparableAttribute
{
    /**
     * Each method casts r and s to the implementing type. attr picks the field to compare, and an
     * unknown attr should yield false.
     */
    public boolean lessThan( int attr, Object r, Object s);
    public boolean moreThan( int attr, Object r, Object s);
    public boolean lessThanOrEqual( int attr, Object r, Object s);
    public boolean greaterThanOrEqual( int attr, Object r, Object s);
};
