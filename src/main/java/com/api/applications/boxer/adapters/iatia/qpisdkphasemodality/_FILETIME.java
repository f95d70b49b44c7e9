/*
 * Native structure of two unsigned 32-bit words, the low part then the high part, with 4-byte
 * alignment; no method joins them, so callers combine the halves themselves.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class _FILETIME extends Structure {
    
    private UInt32 _dwLowDateTime;
    private UInt32 _dwHighDateTime;

    public _FILETIME()
    {
        _dwLowDateTime = new UInt32();
        _dwHighDateTime = new UInt32();
        init();
    }

    public _FILETIME(_FILETIME rhs)
    {
        _dwLowDateTime = (UInt32)rhs._dwLowDateTime.clone();
        _dwHighDateTime = (UInt32)rhs._dwHighDateTime.clone();
        init();
    }

    private void init()
    {
        init(new Parameter[]
        {
            _dwLowDateTime, _dwHighDateTime
        }, (short)4);
    }

    public long getDwLowDateTime()
    {
        return _dwLowDateTime.getValue();
    }

    /**
     * The long parameter covers each word's full unsigned range; combined as (high << 32) | low,
     * high 1 and low 0 give 4294967296.
     */
    public void setDwLowDateTime(long value)
    {
        _dwLowDateTime.setValue(value);
    }   

    public long getDwHighDateTime()
    {
        return _dwHighDateTime.getValue();
    }

    public void setDwHighDateTime(long value)
    {
        _dwHighDateTime.setValue(value);
    }       
    
    public Object clone()
    {
        return new _FILETIME(this);
    }
}
