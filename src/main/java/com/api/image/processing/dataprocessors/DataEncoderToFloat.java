/*
 * Converts a run of samples of a given data type into 4-byte floats in a destination byte array.
 * Each case reads one sample per pass through the shared ByteArrayIOSwapped encoder, writes it as
 * a float and moves the destination offset forward by 4. Multi-byte cases also move the source
 * offset by the sample width. Float input is copied byte for byte rather than converted.
 */
package com.api.image.processing.dataprocessors;

import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.InterfaceByteArrayIO;

public class DataEncoderToFloat implements IDataEncoder
{
    /**
     * One static instance is shared by every encoder object, so multi-byte reads and all float
     * writes use its byte order.
     */
    private static final ByteArrayIOSwapped s_IntelEncoder = new ByteArrayIOSwapped();

    public DataEncoderToFloat()
    {
    }
    
    @Override
    public boolean encode(int dataType, int count, byte[] srcArraySpace, int srcOffset, byte[] dstArraySpace, int dstOffset)
    {
        boolean success = true;
        
        InterfaceByteArrayIO dataEncoder = s_IntelEncoder;
        
        float val;
        
        switch (dataType)
        {
            case DataProcessor.DATATYPE_SBYTE:
                // Byte cases leave srcOffset fixed and index it with i, since each sample is one
                // byte wide.
                for (int i=0; i<count; i++)
                {
                    // Store the signed byte value as a float.
                    val = (float)srcArraySpace[srcOffset + i];
                    dataEncoder.writeFloat(val, dstOffset, dstArraySpace);
                    dstOffset += 4;
                }
                break;

            case DataProcessor.DATATYPE_UBYTE:
                for (int i=0; i<count; i++)
                {
                    // Store the unsigned byte value as a float.
                    val = (float)(((int)srcArraySpace[srcOffset + i] & 0xFF));
                    dataEncoder.writeFloat(val, dstOffset, dstArraySpace);
                    dstOffset += 4;
                }
                break;

            case DataProcessor.DATATYPE_SSHORT:
                for (int i=0; i<count; i++)
                {
                    // Store value as an float.
                    val = (float)dataEncoder.readShort(srcOffset, srcArraySpace);
                    dataEncoder.writeFloat(val, dstOffset, dstArraySpace);
                    // Each short sample is 2 bytes in and 4 bytes out, so 3 samples read 6 bytes
                    // and write 12.
                    srcOffset += 2;
                    dstOffset += 4;
                }
                break;

            case DataProcessor.DATATYPE_USHORT:
                for (int i=0; i<count; i++)
                {
                    // Store value as an float.
                    val = (float)dataEncoder.readUShort(srcOffset, srcArraySpace);
                    dataEncoder.writeFloat(val, dstOffset, dstArraySpace);
                    srcOffset += 2;
                    dstOffset += 4;
                }
                break;

            // Type 5 is read as signed and type 6 as unsigned 32-bit values; large values lose precision
            // as float.
            case DataProcessor.DATATYPE_SLONG:
                for (int i=0; i<count; i++)
                {
                    // Store the signed value as a float.
                    val = (float)(int)dataEncoder.readUInt(srcOffset, srcArraySpace);
                    dataEncoder.writeFloat(val, dstOffset, dstArraySpace);
                    srcOffset += 4;
                    dstOffset += 4;
                }
                break;

            case DataProcessor.DATATYPE_ULONG:
                for (int i=0; i<count; i++)
                {
                    // Store value as an float.
                    val = (float)dataEncoder.readUInt(srcOffset, srcArraySpace);
                    dataEncoder.writeFloat(val, dstOffset, dstArraySpace);
                    srcOffset += 4;
                    dstOffset += 4;
                }
                break;

            case DataProcessor.DATATYPE_FLOAT:
                // The loop runs over 4*count bytes and bypasses the encoder, so the float bytes
                // keep whatever order they had in the source.
                for (int i=0; i<(4*count); i++)
                {
                    dstArraySpace[dstOffset + i] = srcArraySpace[srcOffset + i];
                }
                break;

            // An unknown data type writes nothing to the destination and makes encode return
            // false.
            default:
                success = false;
                break;
        }
        
        return (success);
    }
}
