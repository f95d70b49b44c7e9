/*
 * Extends the IQPiPhase table with four FFT-plan methods for the IQPiPhase2 interface. Because it
 * subclasses IQPiPhaseVTBL and calls its constructor first, the nine IQPiPhase callbacks occupy
 * the slots after IUnknown, and these four are appended after them.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.server;

import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.fftPlanQuality;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.CoInterfaceVTBL;

public class IQPiPhase2VTBL extends IQPiPhaseVTBL {
  public IQPiPhase2VTBL(CoClassMetaInfo coClassMetaInfo) {
    super(coClassMetaInfo);

    // With IUnknown's three slots and IQPiPhase's nine, setFftPlanQuality lands in slot 12 and
    // saveFftPlan in slot 15. The get method takes an out pointer to an fftPlanQuality that the
    // callee fills, while the set method takes the value itself.
    addMembers(new CoInterfaceVTBL.VirtualMethodCallback[]{
            // HRESULT SetFftPlanQuality([in] QPi.fftPlanQuality quality)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "setFftPlanQuality",
                    new HResult(),
                    new Parameter[]{
                            new fftPlanQuality()
                    }
            ),
            // HRESULT GetFftPlanQuality([out] QPi.fftPlanQuality* pQuality)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "getFftPlanQuality",
                    new HResult(),
                    new Parameter[]{
                            new Pointer(new fftPlanQuality())
                    },
                    0
            ),
            // HRESULT LoadFftPlan([in] BSTR filename)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "loadFftPlan",
                    new HResult(),
                    new Parameter[]{
                            new BStr()
                    }
            ),
            // HRESULT SaveFftPlan([in] BSTR filename)
            new CoInterfaceVTBL.VirtualMethodCallback(this, "saveFftPlan",
                    new HResult(),
                    new Parameter[]{
                            new BStr()
                    }
            )
    });
  }
}
