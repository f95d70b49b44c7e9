package com.api.image.formats.png;

import com.api.framework.util.InterfaceByteArrayIO;

import java.io.IOException;

/**
* The {@code IDAT} chunk holds the compressed pixel data of a PNG image.
*/
public class IDAT extends PNGChunk {
   /**
    * The compressed pixel data in a PNG file.
    */
   private byte[] m_CompressedPixelData;
   /**
    * The uncompressed pixel data in a PNG file
    */
   private byte[] m_UncompressedPixelData;

   /**
    * Constructs a {@code IDAT} object with the length of chunk and chunk
    * type as specified.
    *
    * @param p_Length the length of this chunk.
    * @param p_ChunkType the type of this chunk.
    * @param p_ChunkData the data of this chunk.
    * @param p_CRC the crc of this chunk.
    */
   public IDAT(int p_Length, int p_ChunkType, byte[] p_ChunkData, int p_CRC) {
      super(p_Length, p_ChunkType, p_ChunkData, p_CRC);
   }

   @Override
   public void parseData(InterfaceByteArrayIO p_IO)
                  throws IOException {
      // The stored array is the chunk's own data array, not a copy, so changes through either
      // reference show in both.
      m_CompressedPixelData = getData();
   }

   /**
    * This always returns false and leaves the uncompressed buffer unset.
    */
   public boolean uncompressData(int p_NumSamples) {
      return false;
   }

   /**
    * Returns the compressed pixel data in a PNG file.
    *
    * @return byte[] the compressed pixel data.
    */
   public byte[] getCompresedPixelBuffer() {
      return m_CompressedPixelData;
   }

   /**
    * Returns the uncompressed pixel data in a PNG file.
    *
    * @return byte[] the uncompressed pixel data.
    */
   public byte[] getUncompresedPixelBuffer() {
      // This stays null, since nothing in this class assigns it.
      return m_UncompressedPixelData;
   }
}
