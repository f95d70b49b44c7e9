/*
 * Builds the native virtual-method table through which COM clients call a Java implementation of
 * the IQPiFFT interface. The constructor first lets IUnknownVTBL register the IUnknown entries,
 * then appends five callbacks. Each callback pairs a Java method name with an HResult result and a
 * list of parameter prototypes that tell the library how to read the native arguments. The order
 * of the appended callbacks is the slot order a native caller indexes, so it must follow the
 * interface declaration quoted above each entry.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.server;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.ComplexFloat;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.fftDirection;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.fftPlanQuality;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.CoInterfaceVTBL;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

public class IQPiFFTVTBL extends IUnknownVTBL {
  public IQPiFFTVTBL(CoClassMetaInfo coClassMetaInfo) {
    super(coClassMetaInfo);

    // Entries follow IUnknown's three slots, so transform is slot 3 and getOptimumSize is slot 7;
    // inserting or reordering an entry shifts every later slot and sends native calls to the wrong
    // Java method. The sample array is described by a pointer prototype to one ComplexFloat, with
    // its length passed separately as an unsigned count.
    addMembers(new CoInterfaceVTBL.VirtualMethodCallback[]{
            // HRESULT Transform([in] QPi.ComplexFloat* pSamples,[in] unsigned int uiNumSamples,[in] QPi.fftDirection fftDir)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "transform",
                    new HResult(),
                    new Parameter[]{
                            new Pointer(new ComplexFloat()),
                            new UInt32(),
                            new fftDirection()
                    }
            ),
            // HRESULT Init([in] unsigned int uiWidth,[in] unsigned int uiHeight,[in] QPi.fftPlanQuality quality)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "init",
                    new HResult(),
                    new Parameter[]{
                            new UInt32(),
                            new UInt32(),
                            new fftPlanQuality()
                    }
            ),
            // HRESULT ReadPlan([in] BSTR filename)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "readPlan",
                    new HResult(),
                    new Parameter[]{
                            new BStr()
                    }
            ),
            // HRESULT WritePlan([in] BSTR filename)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "writePlan",
                    new HResult(),
                    new Parameter[]{
                            new BStr()
                    }
            ),
            // HRESULT GetOptimumSize([out] unsigned int* puiWidth,[out] unsigned int* puiHeight,[in] int bestNot2)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "getOptimumSize",
                    new HResult(),
                    new Parameter[]{
                            new Pointer(new UInt32()),
                            new Pointer(new UInt32()),
                            new Int32()
                    }
            )
    });
  }
}
