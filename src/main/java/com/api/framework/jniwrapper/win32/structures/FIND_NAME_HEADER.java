/*
 * Header of a netbios find-name reply: a 16-bit node count followed by two single bytes.
 * FIND_NAMES puts it before two FIND_NAME_BUFFER entries.
 */
package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

/**
 * Contains special information returned by the netbios call
 */
public class FIND_NAME_HEADER extends Structure
{
    public UInt16 node_count= new UInt16(0);
    public UInt8 reserved= new UInt8((short)0);
    public UInt8 unique_group= new UInt8((short)0);

    public FIND_NAME_HEADER()
    {
        init(new Parameter[]{node_count, reserved, unique_group});
    }
}
