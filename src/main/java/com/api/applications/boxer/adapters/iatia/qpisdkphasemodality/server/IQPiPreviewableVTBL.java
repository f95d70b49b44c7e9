/*
 * Builds the COM table for the IQPiPreviewable interface, appending two callbacks after the
 * IUnknown entries: setResolution in slot 3, taking two unsigned values, and getPreview in slot 4.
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

public class IQPiPreviewableVTBL extends IUnknownVTBL {
  public IQPiPreviewableVTBL(CoClassMetaInfo coClassMetaInfo) {
    super(coClassMetaInfo);

    // getPreview's prototypes are pointers to pointers, so the Java method receives the caller's
    // address for each result and writes a data pointer into it; one result points to unsigned
    // ints, the other to bytes.
    addMembers(new CoInterfaceVTBL.VirtualMethodCallback[]{
            // HRESULT SetResolution( [in] unsigned int uiWidth, [in] unsigned int uiHeight )
            new CoInterfaceVTBL.VirtualMethodCallback(this, "setResolution",
                    new HResult(),
                    new Parameter[]{
                            new UInt32(),
                            new UInt32()
                    }
            ),
            // HRESULT GetPreview( [out] unsigned int ** ppData, [out] unsigned char ** ppAlpha );
            new CoInterfaceVTBL.VirtualMethodCallback(this, "getPreview",
                    new HResult(),
                    new Parameter[]{
                            new Pointer(new Pointer(new UInt32())),
                            new Pointer(new Pointer(new UInt8()))
                    }
            )
    });
  }
}
