/*
 * Copies the raw bytes of count samples from source to destination with no conversion, and always
 * returns true.
 */
package com.api.image.processing.dataprocessors;

public class DataEncoderNoOp implements IDataEncoder
{
    public DataEncoderNoOp()
    {
    }
    
    @Override
    public boolean encode(int dataType, int count, byte[] srcArraySpace, int srcOffset, byte[] dstArraySpace, int dstOffset)
    {
        boolean success = true;
        
        // The byte count is the type's per-sample size times count; for a 2-byte type, 10 samples
        // copy 20 bytes.
        int byteSize = DataProcessor.getDataTypeByteSize(dataType) * count;
        
        // Copy the raw bytes unchanged.
        for (int i=0; i<byteSize; i++)
        {
            dstArraySpace[dstOffset + i] = srcArraySpace[srcOffset + i];
        }
        
        return (success);
    }
}
