package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * Used to hold the netbios return, the supplied buffer receives an ADAPTER_STATUS structure followed by an array of NAME_BUFFER structures. the array has 30 elements.
 */
public class ASTAT extends Structure
{
    /**
     * adapt must come before nameBuff, because the returned buffer holds the adapter status
     * followed immediately by the 30 name entries.
     */
    public ADAPTER_STATUS adapt= new ADAPTER_STATUS();
    public ComplexArray nameBuff= new ComplexArray(new NAME_BUFFER(),30);

	public ASTAT()
	{
		init(new Parameter[]{adapt, nameBuff});
	}

/**
 * Builds a fresh ASTAT and copies this one's values into it with initFrom, rather than using the
 * default Object clone.
 */
@Override
public Object clone()
{
    ASTAT astat = new ASTAT();
    astat.initFrom(this);
    return astat;
}
}
