package com.api.image.formats.png;

import com.api.framework.util.InterfaceByteArrayIO;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The {@code cHRM} chunk holds the chromaticities of the white point and of
 * the red, green and blue primaries.
 */
public class cHRM
   extends PNGChunk {
   private float m_WhitePointX;
   private float m_WhitePointY;
   private float m_RedPointX;
   private float m_RedPointY;
   private float m_GreenPointX;
   private float m_GreenPointY;
   private float m_BluePointX;
   private float m_BluePointY;

   /**
    * Constructs a {@code cHRM} object with the length of chunk and chunk
    * type as specified.
    *
    * @param p_Length the length of this chunk.
    * @param p_ChunkType the type of this chunk.
    * @param p_ChunkData the data of this chunk.
    * @param p_CRC the crc of this chunk.
    */
   public cHRM(int p_Length, int p_ChunkType, byte[] p_ChunkData, int p_CRC) {
      super(p_Length, p_ChunkType, p_ChunkData, p_CRC);
   }

   @Override
   public void parseData(InterfaceByteArrayIO p_IO)
                  throws IOException {
      byte[] l_Data = getData();
      // Each value is a four-byte integer scaled by 100000, so 31270 becomes 0.3127; the chunk
      // must hold at least 32 bytes.
      m_WhitePointX = Integer.reverseBytes(p_IO.readInt(0, l_Data)) / 100000.0f;
      m_WhitePointY = Integer.reverseBytes(p_IO.readInt(4, l_Data)) / 100000.0f;
      m_RedPointX = Integer.reverseBytes(p_IO.readInt(8, l_Data)) / 100000.0f;
      m_RedPointY = Integer.reverseBytes(p_IO.readInt(12, l_Data)) / 100000.0f;
      m_GreenPointX = Integer.reverseBytes(p_IO.readInt(16, l_Data)) / 100000.0f;
      m_GreenPointY = Integer.reverseBytes(p_IO.readInt(20, l_Data)) / 100000.0f;
      m_BluePointX = Integer.reverseBytes(p_IO.readInt(24, l_Data)) / 100000.0f;
      m_BluePointY = Integer.reverseBytes(p_IO.readInt(28, l_Data)) / 100000.0f;
   }

   /**
    * Returns the White point X of the image.
    *
    * @return float the White point X of the image.
    */
   public float getWhitePointX() {
      return m_WhitePointX;
   }

   /**
    * Returns the White point Y of the image.
    *
    * @return float the White point Y of the image.
    */
   public float getWhitePointY() {
      return m_WhitePointY;
   }

   /**
    * Returns the Red point X of the image.
    *
    * @return float the Red point X of the image.
    */
   public float getRedPointX() {
      return m_RedPointX;
   }

   /**
    * Returns the Red Point Y of the image.
    *
    * @return float the Red point Y of the image.
    */
   public float getRedPointY() {
      return m_RedPointY;
   }

   /**
    * Returns the Green point X of the image.
    *
    * @return float the Green point X of the image.
    */
   public float getGreenPointX() {
      return m_GreenPointX;
   }

   /**
    * Returns the Green Point Y of the image.
    *
    * @return float the Green point Y of the image.
    */
   public float getGreenPointY() {
      return m_GreenPointY;
   }

   /**
    * Returns the Blue point X of the image.
    *
    * @return float the Blue point X of the image.
    */
   public float getBluePointX() {
      return m_BluePointX;
   }

   /**
    * Returns the Blue Point Y of the image.
    *
    * @return float the Blue point Y of the image.
    */
   public float getBluePointY() {
      return m_BluePointY;
   }

   /**
    * Returns the tree information node.
    *
    * @param p_Node the node in tree.
    *
    * @return DefaultMutableTreeNode the node information in tree.
    */
   @Override
   public DefaultMutableTreeNode addChunkInfo(DefaultMutableTreeNode p_Node) {
      DefaultMutableTreeNode l_CurNode = super.addChunkInfo(p_Node);
      l_CurNode.add( new DefaultMutableTreeNode("White Point X: " + getWhitePointX()));
      l_CurNode.add( new DefaultMutableTreeNode("White Point Y: " + getWhitePointY()));
      l_CurNode.add( new DefaultMutableTreeNode("Red Point X: " + getRedPointX()));
      l_CurNode.add( new DefaultMutableTreeNode("Red Point Y: " + getRedPointY()));
      l_CurNode.add( new DefaultMutableTreeNode("Green Point X: " + getGreenPointX()));
      l_CurNode.add( new DefaultMutableTreeNode("Green Point Y: " + getGreenPointY()));
      l_CurNode.add( new DefaultMutableTreeNode("Blue Point X: " + getBluePointX()));
      l_CurNode.add( new DefaultMutableTreeNode("Blue Point Y: " + getBluePointY()));
      return l_CurNode;
   }
}
