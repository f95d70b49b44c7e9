package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * Used to hold the netbios return, the supplied buffer receives a FIND_NAME_HEADER structure followed by two FIND_NAME_BUFFER structures.
 */
public class FIND_NAMES extends Structure
{
    public FIND_NAME_HEADER fn_header= new FIND_NAME_HEADER();
    public FIND_NAME_BUFFER fn_buffer0= new FIND_NAME_BUFFER();
    public FIND_NAME_BUFFER fn_buffer1= new FIND_NAME_BUFFER();

    /**
     * The header comes first, then two buffers in this order. There is room for exactly two name
     * entries.
     */
    public FIND_NAMES()
    {
        init(new Parameter[]{fn_header, fn_buffer0, fn_buffer1});
    }
}
