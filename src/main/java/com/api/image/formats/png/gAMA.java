package com.api.image.formats.png;

import com.api.framework.util.InterfaceByteArrayIO;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The {@code gAMA} chunk holds the gamma value of the image.
 */
public class gAMA
   extends PNGChunk {
   /**
    * The gamma correction of a PNG gAMA chunk.
    */
   private float m_Gamma;

   /**
    * Constructs a {@code gAMA} object with the length of chunk and chunk
    * type as specified.
    *
    * @param p_Length the length of this chunk.
    * @param p_ChunkType the type of this chunk.
    * @param p_ChunkData the data of this chunk.
    * @param p_CRC the crc of this chunk.
    */
   public gAMA(int p_Length, int p_ChunkType, byte[] p_ChunkData, int p_CRC) {
      super(p_Length, p_ChunkType, p_ChunkData, p_CRC);
   }

   @Override
   public void parseData(InterfaceByteArrayIO p_IO)
                  throws IOException {
      // The stored integer is scaled by 100000, so 45455 becomes 0.45455.
      m_Gamma = Integer.reverseBytes(p_IO.readInt(0, getData())) / 100000.0f;
   }

   /**
    * Returns the gamma correction of the image.
    *
    * @return float the gamma correction of the image.
    */
   public float getGama() {
      return m_Gamma;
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
      l_CurNode.add( new DefaultMutableTreeNode("Gamma: " + getGama()));
      return l_CurNode;
   }
}
