/*
 * Builds the COM table for the IQPiPhaseDebug interface, appending one callback after the IUnknown
 * entries that the superclass constructor registers.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.server;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.CoInterfaceVTBL;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

public class IQPiPhaseDebugVTBL extends IUnknownVTBL {
  public IQPiPhaseDebugVTBL(CoClassMetaInfo coClassMetaInfo) {
    super(coClassMetaInfo);

    // setPaddingAmount sits in slot 3 and receives two native int values by value, described by
    // Int prototypes.
    addMembers(new CoInterfaceVTBL.VirtualMethodCallback[]{
            // HRESULT SetPaddingAmount([in] int iPad00,[in] int iPad01)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "setPaddingAmount",
                    new HResult(),
                    new Parameter[]{
                            new Int(),
                            new Int()
                    }
            )
    });
  }
}
