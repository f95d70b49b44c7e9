package com.api.image.processing.dataprocessors;

/**
 * An IDataEncoder implements an algorithm for compressing a buffer of data.  The most common types of
 * encoders are those that compress or decompress image data.
 */
public interface IDataEncoder
{
	/**
	 * The encode(int , int , byte[] , int , byte[] , int ) method encodes the data in a 
	 * buffer of uncompressed data set of source bytes into destination buffer of bytes using the 
	 * compression algorithm implemented by this encoder.
	 * 
	 * @param sizeRawData The number of bytes of the raw buffer.
 	 * @param sizeCompressedData The number of bytes of the compressed buffer.
	 * @param rawBuffer The raw buffer of byte data
	 * @param rawBufferStart The offset in the raw buffer where data starts to be encoded.
 	 * @param compressedBuffer An array of bytes that receives the compressed data
	 * @param compressedBufferStart The offset in the compressed buffer where data starts to be encoded.
	 * @return A flag indicating whether or not the data was successfully compressed.
	 */
	public abstract boolean encode( int sizeRawData, int sizeCompressedData, byte[] rawBuffer, int rawBufferStart, byte[] compressedBuffer, int compressedBufferStart );

}
