package com.api.image.formats.png;

import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.formats.PNGImageConstants;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The {@code IHDR} chunk holds the image header: width, height, bit depth,
 * color type, compression, filter and interlace methods.
 */
public class IHDR
   extends PNGChunk {
   /**
    * Image width in pixels.
    */
   private int m_Width;
   /**
    * Image height in pixels.
    */
   private int m_Height;
   /**
    * Bit depth is the number of bits per sample or per
    * palette index in a color channel of an image. */
   private short m_BitDepth;
   /**
    * A code number that indicates the basic structure of the image color
    * types.
    */
   private short m_ColorType;
   /**
    * A code number that indicates the method of compression resulting in
    * the image.
    */
   private short m_CompressionMethod;
   /**
    * A code number that indicates the preprocessing method applied to the
    * image data before compression.
    */
   private short m_FilterMethod;
   /**
    * A binary indicator for the interlace method of the image.
    */
   private short m_InterlaceMethod;

   /**
    * Constructs a {@code IHDR}. Its sole use is to store the type, length
    * and crc of a PNG chunk.
    *
    * @param p_Length the length of this chunk.
    * @param p_ChunkType the type of this chunk.
    * @param p_ChunkData the data of this chunk.
    * @param p_CRC the crc of this chunk.
    */
   public IHDR(int p_Length, int p_ChunkType, byte[] p_ChunkData, int p_CRC) {
      super(p_Length, p_ChunkType, p_ChunkData, p_CRC);
   }

   @Override
   public void parseData(InterfaceByteArrayIO p_IO)
                  throws IOException {
      byte[] l_Data = getData();
      // Offsets follow the fixed header layout: width at 0, height at 4, then one byte each for
      // bit depth, color type, compression, filter and interlace at 8 to 12. The integers are
      // big-endian, so the little-endian reads are byte-reversed.
      m_Width = Integer.reverseBytes(p_IO.readInt(0, l_Data));
      m_Height = Integer.reverseBytes(p_IO.readInt(4, l_Data));
      // A zero bit depth is read as 8, so getSampleSize then reports one byte.
      m_BitDepth = (short) InterfaceByteArrayIO.readUByte(8, l_Data);
      if (m_BitDepth == 0)
         m_BitDepth = 8;
      m_ColorType = (short) InterfaceByteArrayIO.readUByte(9, l_Data);
      m_CompressionMethod = (short) InterfaceByteArrayIO.readUByte(10, l_Data);
      m_FilterMethod = (short) InterfaceByteArrayIO.readUByte(11, l_Data);
      m_InterlaceMethod = (short) InterfaceByteArrayIO.readUByte(12, l_Data);
   }

   /**
    * Returns the width of the image.
    *
    * @return int the width of the image.
    */
   public int getWidth() {
      return m_Width;
   }

   /**
    * Returns the height of the image.
    *
    * @return int the height of the image.
    */
   public int getHeight() {
      return m_Height;
   }

   /**
   * @return short the number of bits per sample
   */
   public short getBitDepth() {
      return m_BitDepth;
   }

   /**
   * @return int the size of each sample in bytes
   */
   public int getSampleSize() {
      // Only depths 8 and 16 map to a size; any other depth, such as 1, 2 or 4, yields 0.
      int l_SampleSize = 0;
      switch (m_BitDepth) {
         case 8:
            l_SampleSize = 1;
            break;
         case 16:
            l_SampleSize = 2;
            break;
      }
      return l_SampleSize;
   }

   /**
   * Returns the number of samples per pixel, three for color images and
   * one otherwise.
   *
   * @return int the number of samples per pixel
   */
   public int getSamplesPerPixel() {
      // Alpha is not counted, so color with alpha (type 6) still gives 3 and grayscale with alpha
      // (type 4) gives 1.
      int l_SamplesPerPixel = 1;
      // bit 2 of the color type marks a color image
      if ((m_ColorType & PNGImageConstants.IHDR_COLOR_TYPE_COLOR) > 0) {
         l_SamplesPerPixel = 3;
      }
      return l_SamplesPerPixel;
   }

   public short getColorType() {
      return m_ColorType;
   }

   public String getColorTypeAsString() {
      // Palette type 3 has both bits 1 and 2 set, so it prints "Palette | Color"; type 6 prints
      // "Color | Alpha".
      StringBuffer l_SB = new StringBuffer();
      boolean l_Set = false;
      // color type bits: 1 = palette, 2 = color, 4 = alpha
      if ((m_ColorType & PNGImageConstants.IHDR_COLOR_TYPE_PALETTE) > 0) {
         l_SB.append("Palette");
         l_Set = true;
      }
      if ((m_ColorType & PNGImageConstants.IHDR_COLOR_TYPE_COLOR) > 0) {
         if (l_Set) {
            l_SB.append(" | ");
         }
         l_SB.append("Color");
      }
      else {
         if (l_Set) {
            l_SB.append(" | ");
         }
         l_SB.append("Grayscale");
      }
      if ((m_ColorType & PNGImageConstants.IHDR_COLOR_TYPE_ALPHA) > 0) {
         l_SB.append(" | Alpha");
      }
      return l_SB.toString();
   }

   public short getCompressionMethod() {
      return m_CompressionMethod;
   }

   public short getFilterMethod() {
      return m_FilterMethod;
   }

   public short getInterlaceMethod() {
      return m_InterlaceMethod;
   }

   public String getInterlaceAsString() {
      String l_Method = null;
      if (m_InterlaceMethod == PNGImageConstants.IHDR_INTERLACE_NONE) {
         l_Method = "No Interlace";
      }
      else if (m_InterlaceMethod == PNGImageConstants.IHDR_INTERLACE_ADAM7) {
         l_Method = "Adam7 Interlace";
      }
      else {
         // Any method other than 0 or 1 is shown as "???" rather than rejected.
         l_Method = "???";
      }
      return l_Method;
   }

   @Override
   public DefaultMutableTreeNode addChunkInfo(DefaultMutableTreeNode p_Node) {
      DefaultMutableTreeNode l_CurNode = super.addChunkInfo(p_Node);
      l_CurNode.add( new DefaultMutableTreeNode("Width: " + getWidth()));
      l_CurNode.add( new DefaultMutableTreeNode("Height: " + getHeight()));
      l_CurNode.add( new DefaultMutableTreeNode("Bit Depth: " + getBitDepth()));
      l_CurNode.add( new DefaultMutableTreeNode("Color Type: " + getColorTypeAsString()));
      l_CurNode.add( new DefaultMutableTreeNode("Compression Method: " + getCompressionMethod()));
      l_CurNode.add( new DefaultMutableTreeNode("Filter Method: " + getFilterMethod()));
      l_CurNode.add( new DefaultMutableTreeNode("Interlace Method: " + getInterlaceAsString()));
      return l_CurNode;
   }
}
