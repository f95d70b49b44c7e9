package com.api.image.formats.png;

import com.api.framework.util.InterfaceByteArrayIO;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A generic PNG chunk. Each {@code PNGChunk} object stores its type, its
 * length (number of bytes in the data field), its data and a CRC.
 */
public class PNGChunk {
   /**
    * The length of a PNG chunk.
    */
   private int m_Length;
   /**
    * The type identifier of a PNG chunk.
    */
   private int m_Type;
   /**
    * The CRC of a PNG chunk.
    */
   private int m_CRC;
   /**
    * The data of a PNG chunk.
    */
   private byte[] m_Data;

   /**
    * Constructs a {@code Chunk}. Its sole use is to store the type, length
    * and crc of a PNG chunk.
    *
    * @param p_Length the length of this chunk.
    * @param p_ChunkType the type of this chunk.
    * @param p_ChunkData the data of this chunk.
    * @param p_CRC the crc of this chunk.
    */
   public PNGChunk(int p_Length, int p_ChunkType, byte[] p_ChunkData, int p_CRC) {
      // The data array is kept as passed, with no copy, and the length is stored separately
      // without being checked against it.
      m_Length = p_Length;
      m_Type = p_ChunkType;
      m_Data = p_ChunkData;
      m_CRC = p_CRC;
   }

   /**
    * Parsing and setting the data for Chunk.
    *
    * @param p_IO the InterfaceByteArrayIO parsing the data.
    */
   public void parseData(InterfaceByteArrayIO p_IO)
                  throws IOException {
      // A generic chunk has nothing to parse.
   }

   /**
    * Returns the length of this chunk.
    *
    * @return int the length of this chunk.
    */
   public int getLength() {
      return m_Length;
   }

   /**
    * Returns the type of this chunk.
    *
    * @return int the type of this chunk.
    */
   public int getType() {
      return m_Type;
   }

   /**
    * Returns the data of this chunk.
    *
    * @return byte[] the data of this chunk.
    */
   public byte[] getData() {
      return m_Data;
   }

   /**
    * Returns the crc of this chunk.
    *
    * @return int the crc of this chunk.
    */
   public int getCRC() {
      return m_CRC;
   }

   /**
    * Adding chunk information into tree node.
    *
    * @return DefaultMutableTreeNode the tree node of the specified chunk.
    */
   public DefaultMutableTreeNode addChunkInfo(DefaultMutableTreeNode p_Node) {
      // The node label is the four-character type name decoded from the int by getIntAsString.
      DefaultMutableTreeNode l_Root = new DefaultMutableTreeNode(getIntAsString(m_Type));
      l_Root.setAllowsChildren(true);
      p_Node.add(l_Root);
      l_Root.add(new DefaultMutableTreeNode("Data Length: " + getLength()));
      l_Root.add(new DefaultMutableTreeNode("CRC: " + getCRC()));
      return l_Root;
   }

   public String getIntAsString(int p_Int) {
      StringBuffer l_SB = new StringBuffer();
      // Each byte, high byte first, becomes one char; for example 0x49484452 gives "IHDR".
      l_SB.append((char) ((p_Int >> 24) & 0xFF));
      l_SB.append((char) ((p_Int >> 16) & 0xFF));
      l_SB.append((char) ((p_Int >> 8) & 0xFF));
      l_SB.append((char) (p_Int & 0xFF));
      return l_SB.toString();
   }
}
