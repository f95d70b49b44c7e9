/*
 * Java binding of a COM sequential-stream interface with read and write calls, each taking a byte
 * buffer, a size in bytes and a count of bytes read or written. The overloads put the array on
 * either the buffer or the count argument, and failures surface as ComException.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

public interface ISequentialStream extends IUnknown {

	public static final String INTERFACE_IDENTIFIER = "{0C733A30-2A1C-11CE-ADE5-00AA0044773D}";

	public void remoteRead(UInt8 data, UInt32 dataSize, UInt32 dataRead) throws ComException;

	public void remoteRead(UInt8[] data, UInt32 dataSize, UInt32 dataRead) throws ComException;

	public void remoteRead(UInt8 data, UInt32 dataSize, UInt32[] dataRead) throws ComException;

	public void remoteWrite(UInt8 data, UInt32 dataSize, UInt32 dataWritten) throws ComException;

	public void remoteWrite(UInt8[] writableData, UInt32 dataSize, UInt32 dataWritten) throws ComException;

	public void remoteWrite(UInt8 data, UInt32 dataSize, UInt32[] dataWritten) throws ComException;
}
