/*
 * Native layout of one netbios name entry: a 16-byte name followed by two flag bytes, 18 bytes in
 * all. ASTAT holds 30 of these after its ADAPTER_STATUS.
 */
package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

/**
 * Contains a 16 char name and some flags associated with it.
 * Defined in "netbios.h"
 *
 */
public class NAME_BUFFER extends Structure
{
    private static final int NCBNAMSZ= 16;
    public PrimitiveArray name= new PrimitiveArray(UInt8.class,NCBNAMSZ);
    public UInt8 name_num= new UInt8((short)0);
    public UInt8 name_flags= new UInt8((short)0);

	public NAME_BUFFER()
	{
        init(new Parameter[]{name, name_num, name_flags});
	}
	
	@Override
	public Object clone()
	{
	    // Builds a new structure and copies this one's contents into it through initFrom, instead
	    // of using Object.clone.
	    NAME_BUFFER nameBuff = new NAME_BUFFER();
	    nameBuff.initFrom(this);
	    return nameBuff;
	}

}
