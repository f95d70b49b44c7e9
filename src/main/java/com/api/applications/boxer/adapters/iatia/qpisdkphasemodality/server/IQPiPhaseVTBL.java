/*
 * Builds the native virtual-method table for the IQPiPhase interface implemented in Java. The
 * IUnknown entries come from the superclass, then nine callbacks are appended in interface order,
 * from addImageBuffer at slot 3 to abort at slot 11. Each callback pairs a Java method name with
 * an HResult result and prototypes for the native arguments. IQPiPhase2VTBL subclasses this table,
 * so its own slots start after these nine and depend on this list keeping its length and order.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.server;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.QPiPhaseParams;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.CoInterfaceVTBL;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

public class IQPiPhaseVTBL extends IUnknownVTBL {
  public IQPiPhaseVTBL(CoClassMetaInfo coClassMetaInfo) {
    super(coClassMetaInfo);

    // Const pointer prototypes mark [in] data the callee only reads, such as the image samples and
    // the parameter block. Plain Pointer prototypes mark [out] locations the Java method writes,
    // such as the three counts from getBufferProperties. An empty parameter array describes a
    // method with no arguments beyond the interface pointer, as for execute, detachBuffers and
    // abort. Moving an entry changes which Java method a native slot reaches, both here and in
    // every subclass table.
    addMembers(new CoInterfaceVTBL.VirtualMethodCallback[]{
            // HRESULT AddImageBuffer([in] const float* pBuffer,[in] unsigned int uiId,[in] float Z)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "addImageBuffer",
                    new HResult(),
                    new Parameter[]{
                            new Pointer.Const(new SingleFloat()),
                            new UInt32(),
                            new SingleFloat()
                    }
            ),
            // HRESULT SetBufferProperties([in] unsigned int uiNumberOfImages,[in] unsigned int uiWidth,[in] unsigned int uiHeight)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "setBufferProperties",
                    new HResult(),
                    new Parameter[]{
                            new UInt32(),
                            new UInt32(),
                            new UInt32()
                    }
            ),
            // HRESULT GetBufferProperties([out] unsigned int* pNumberOfImages,[out] unsigned int* pWidth,[out] unsigned int* pHeight)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "getBufferProperties",
                    new HResult(),
                    new Parameter[]{
                            new Pointer(new UInt32()),
                            new Pointer(new UInt32()),
                            new Pointer(new UInt32())
                    }
            ),
            // HRESULT SetModalityParameters([in] const QPiPhaseParams* pParams)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "setModalityParameters",
                    new HResult(),
                    new Parameter[]{
                            new Pointer.Const(new QPiPhaseParams())
                    }
            ),
            // HRESULT GetModalityParameters([out] QPiPhaseParams* pParams)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "getModalityParameters",
                    new HResult(),
                    new Parameter[]{
                            new Pointer(new QPiPhaseParams())
                    },
                    0
            ),
            // HRESULT Execute()
            new CoInterfaceVTBL.VirtualMethodCallback(this, "execute",
                    new HResult(),
                    new Parameter[]{
                    }
            ),
            // HRESULT SetOutputBuffer([in] const void* pBuffer,[in] unsigned int numBytes)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "setOutputBuffer",
                    new HResult(),
                    new Parameter[]{
                            new Pointer.Const(new SingleFloat()),
                            new UInt32()
                    }
            ),
            // HRESULT DetachBuffers()
            new CoInterfaceVTBL.VirtualMethodCallback(this, "detachBuffers",
                    new HResult(),
                    new Parameter[]{
                    }
            ),
            // HRESULT Abort()
            new CoInterfaceVTBL.VirtualMethodCallback(this, "abort",
                    new HResult(),
                    new Parameter[]{
                    }
            )
    });
  }
}
