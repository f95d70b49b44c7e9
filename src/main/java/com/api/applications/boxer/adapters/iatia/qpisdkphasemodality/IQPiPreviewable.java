/*
 * COM interface for previews: it takes a width and height, and getPreview takes native image and
 * preview pointers, with overloads that pass either side as a pointer array.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

public interface IQPiPreviewable extends IUnknown{
    public final static String INTERFACE_IDENTIFIER = "{47978941-45F9-4288-84C0-B2CEB5D660D3}";

    public void setResolution(UInt32 width, UInt32 height) throws ComException;
    public void getPreview(Pointer image, Pointer preview) throws ComException;
    public void getPreview(Pointer[] image, Pointer preview) throws ComException;
    public void getPreview(Pointer image, Pointer[] preview) throws ComException;
}
