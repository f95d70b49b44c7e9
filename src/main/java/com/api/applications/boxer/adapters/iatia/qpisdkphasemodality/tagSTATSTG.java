/*
 * Mirrors the Windows STATSTG structure in Java so it can be passed to and filled by native code.
 * The fields are a name pointer, a type, a size, three file times, mode and lock flags, a class
 * id, state bits and a reserved value. Both constructors first create every member and then call
 * init, which registers the members with the Structure base in a fixed order that sets their
 * native layout. Composite members are handed out as live objects, while 32-bit flags are read and
 * written as long through their UInt32 holders.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.com.types.GUID;

public class tagSTATSTG extends Structure {
    ////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////
    private _FILETIME _atime;
    private _FILETIME _ctime;
    private GUID _clsid;
    private UInt32 _grfLocksSupported;
    private UInt32 _grfMode;
    private UInt32 _grfStateBits;
    private _FILETIME _mtime;
    private Pointer _pwcsName;
    private UInt32 _type;
    private UInt32 _reserved;

    /**
     * Uses the separate _ULARGE_INTEGER structure type to hold the size.
     */
    private _ULARGE_INTEGER _cbSize;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    /**
     * Creates zero initialized structure
     */
    public tagSTATSTG() {
        // The name is held as a pointer to a wide-string buffer, so the structure stores an
        // address rather than the characters themselves.
        _pwcsName = new Pointer(new WideString());
        _type = new UInt32();
        _cbSize = new _ULARGE_INTEGER();
        _mtime = new _FILETIME();
        _ctime = new _FILETIME();
        _atime = new _FILETIME();
        _grfMode = new UInt32();
        _grfLocksSupported = new UInt32();
        _clsid = new GUID();
        _grfStateBits = new UInt32();
        _reserved = new UInt32();

        // init reads every field, so it must run only after all of them are assigned.
        init();
    }

    /**
     * Copy constructor
     *
     * @param tagSTATSTG original object
     */
    public tagSTATSTG(tagSTATSTG tagSTATSTG) {
        // Members are cloned one by one and then registered by init, so the copy owns its own
        // member objects.
        _pwcsName = (Pointer) tagSTATSTG._pwcsName.clone();
        _type = (UInt32) tagSTATSTG._type.clone();
        _cbSize = (_ULARGE_INTEGER) tagSTATSTG._cbSize.clone();
        _mtime = (_FILETIME) tagSTATSTG._mtime.clone();
        _ctime = (_FILETIME) tagSTATSTG._ctime.clone();
        _atime = (_FILETIME) tagSTATSTG._atime.clone();
        _grfMode = (UInt32) tagSTATSTG._grfMode.clone();
        _grfLocksSupported = (UInt32) tagSTATSTG._grfLocksSupported.clone();
        _clsid = (GUID) tagSTATSTG._clsid.clone();
        _grfStateBits = (UInt32) tagSTATSTG._grfStateBits.clone();
        _reserved = (UInt32) tagSTATSTG._reserved.clone();

        init();
    }

    private void init() {
        // The registration order sets the native field order: name, type, size, mtime, ctime,
        // atime, mode, locks, class id, state bits, reserved. The short value 8 is passed to the
        // base class as the alignment.
        init(new Parameter[]{
                _pwcsName,
                _type,
                _cbSize,
                _mtime,
                _ctime,
                _atime,
                _grfMode,
                _grfLocksSupported,
                _clsid,
                _grfStateBits,
                _reserved
        }, (short) 8);
    }
    ////////////////////////////////////////////////////////////////////////
    // Instance Methods
    ////////////////////////////////////////////////////////////////////////

    public Pointer getPwcsName() {
        // Returns the member object itself, so changes made through it change this structure.
        return _pwcsName;
    }

    public long getType() {
        // The unsigned value is returned as a long so the full 32-bit range fits; for example,
        // 4294967295 stays positive instead of wrapping to -1.
        return _type.getValue();
    }

    public void setType(long type) {
        _type.setValue(type);
    }

    /**
     * Returned live, not copied, so callers can read or change the size inside this structure.
     */
    public _ULARGE_INTEGER getCbSize() {
        return _cbSize;
    }

    public _FILETIME getMtime() {
        return _mtime;
    }

    public _FILETIME getCtime() {
        return _ctime;
    }

    public _FILETIME getAtime() {
        return _atime;
    }

    public long getGrfMode() {
        return _grfMode.getValue();
    }

    public void setGrfMode(long grfMode) {
        _grfMode.setValue(grfMode);
    }

    public long getGrfLocksSupported() {
        return _grfLocksSupported.getValue();
    }

    public void setGrfLocksSupported(long grfLocksSupported) {
        _grfLocksSupported.setValue(grfLocksSupported);
    }

    public GUID getClsid() {
        return _clsid;
    }

    public long getGrfStateBits() {
        return _grfStateBits.getValue();
    }

    public void setGrfStateBits(long grfStateBits) {
        _grfStateBits.setValue(grfStateBits);
    }

    public long getReserved() {
        return _reserved.getValue();
    }

    public void setReserved(long reserved) {
        _reserved.setValue(reserved);
    }

    /**
     * Returns a copy of the instance with every member cloned
     *
     * @return copy of the instance
     */
    public Object clone() {
        return new tagSTATSTG(this);
    }
}
