package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

/**
 * Required by NCBFindName, returns the lan adaptor numbers
 * Defined in "netbios.h"
 *
 */
public class LANA_ENUM extends Structure
{
    /**
     * MAX_LANA is 254, so the lana array holds MAX_LANA + 1 = 255 entries, one for each valid lana
     * number from 0 to 254.
     */
    private static final int MAX_LANA= 0xfe;
    /**
     * number of valid entries in lana(bytes 1-255)
     */
    public UInt8 length= new UInt8((short)0);
    /**
     * A valid lana number is any number between 0 and MAX_LANA
     * a lana number of 255 is an invalid entry in the array
     */
    public com.jniwrapper.PrimitiveArray lana= new com.jniwrapper.PrimitiveArray(UInt8.class,MAX_LANA + 1);

    public LANA_ENUM()
    {
        init(new Parameter[]{length, lana});
    }
}
