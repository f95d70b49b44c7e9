/*
 * Native layout of one netbios find-name entry: three single-byte fields, two 6-byte addresses and
 * an 18-byte routing field, 33 bytes in all.
 */
package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

/**
 * Contains special information returned by the netbios call
 * Defined in "netbios.h"
 */
public class FIND_NAME_BUFFER extends Structure
{
    public UInt8 length= new UInt8((short)0);
    public UInt8 access_control= new UInt8((short)0);
    public UInt8 frame_control= new UInt8((short)0);
    public com.jniwrapper.PrimitiveArray destination_addr= new com.jniwrapper.PrimitiveArray(UInt8.class,6);
    public com.jniwrapper.PrimitiveArray source_addr= new com.jniwrapper.PrimitiveArray(UInt8.class,6);
    public com.jniwrapper.PrimitiveArray routing_inf= new com.jniwrapper.PrimitiveArray(UInt8.class,18);

    public FIND_NAME_BUFFER()
    {
        // The order passed to init fixes each field's offset. FIND_NAMES embeds two of these after
        // its header.
        init(new Parameter[]{length, access_control, frame_control, destination_addr, source_addr, routing_inf});
    }
}
