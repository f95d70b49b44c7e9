/*
 * Builds the server-side COM table for ISequentialStream, appending remoteRead and remoteWrite
 * after the IUnknown entries so they take slots 3 and 4. These are the same indices
 * ISequentialStreamImpl passes to invokeStandardVirtualMethod on the client side.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.server;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.CoInterfaceVTBL;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

public class ISequentialStreamVTBL extends IUnknownVTBL {
  public ISequentialStreamVTBL(CoClassMetaInfo coClassMetaInfo) {
    super(coClassMetaInfo);

    // Both prototypes describe a byte buffer, a byte count and an out count. The read buffer is a
    // plain pointer the callee fills, while the write buffer is a const pointer the callee only
    // reads.
    addMembers(new CoInterfaceVTBL.VirtualMethodCallback[]{
            // HRESULT RemoteRead([out] void* pv,[in] unsigned long cb,[out] unsigned long* pcbRead)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "remoteRead",
                    new HResult(),
                    new Parameter[]{
                            new Pointer(new UInt8()),
                            new UInt32(),
                            new Pointer(new UInt32())
                    }
            ),
            // HRESULT RemoteWrite([in] const void* pv,[in] unsigned long cb,[out] unsigned long* pcbWritten)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "remoteWrite",
                    new HResult(),
                    new Parameter[]{
                            new Pointer.Const(new UInt8()),
                            new UInt32(),
                            new Pointer(new UInt32())
                    }
            )
    });
  }
}
