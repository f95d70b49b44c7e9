/*
 * Exposes a Java object to native COM callers as the DIC modality interface by building its table
 * of callbacks. The constructor first lets IUnknownVTBL install the base entries for the given
 * coclass. It then appends ten callbacks, each pairing a Java method name with an HResult return
 * and the native parameter layout that the incoming call is unpacked with.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.server;

import com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.QPiDICParams;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.CoInterfaceVTBL;
import com.jniwrapper.win32.com.server.IUnknownVTBL;

public class IQPiDICVTBL extends IUnknownVTBL
{
  /**
   * Parameters come in three shapes: Pointer.Const marks data the native caller hands in (the DIC
   * params struct and the float buffers), and a plain Pointer marks a slot filled on return
   * (getModalityParameters, getBufferProperties). Execute, abort and detachBuffers take no
   * arguments.
   */
  public IQPiDICVTBL(CoClassMetaInfo coClass)
  {
    // Builds the base part of the table for this coclass; addMembers below can only extend a table
    // that already exists.
    super(coClass);

    // Callbacks follow the COM interface's vtable order, after the IUnknown entries
    addMembers(new CoInterfaceVTBL.VirtualMethodCallback[] {
        new CoInterfaceVTBL.VirtualMethodCallback(this, "setBufferProperties", new HResult(), new Parameter[] { new UInt32(), new UInt32(), new UInt32() }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "setModalityParameters", new HResult(), new Parameter[] { new Pointer.Const(new QPiDICParams()) }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "getModalityParameters", new HResult(), new Parameter[] { new Pointer(new QPiDICParams()) }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "execute", new HResult(), new Parameter[0]), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "setPhaseBuffer", new HResult(), new Parameter[] { new Pointer.Const(new SingleFloat()), new UInt32() }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "setOutputBuffer", new HResult(), new Parameter[] { new Pointer.Const(new SingleFloat()), new UInt32() }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "setIntensityBuffer", new HResult(), new Parameter[] { new Pointer.Const(new SingleFloat()), new UInt32() }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "abort", new HResult(), new Parameter[0]), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "getBufferProperties", new HResult(), new Parameter[] { new Pointer(new UInt32()), new Pointer(new UInt32()), new Pointer(new UInt32() ) }), 
        new CoInterfaceVTBL.VirtualMethodCallback(this, "detachBuffers", new HResult(), new Parameter[0]) });
  }
}
