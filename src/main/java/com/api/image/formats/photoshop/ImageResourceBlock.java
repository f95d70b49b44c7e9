package com.api.image.formats.photoshop;

import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.formats.PhotoshopImageConstants;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * Photoshop Resource Blocks
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 * Byte Offset	Length
 * +----------+----------+----------------------------------------+
 *  0	 		 4		 Type	OSType '8BIM'
 *  4	 		 2		 ID		Unique identifier of the resource
 *  6	 		 1+xxx	 Name	Name of resource as a
 *  							Pascal string; padded to even length 
 *  							if necessary
 *  7+xxx		 4		 Size	Size of resource data
 *  11+xxx		 xxx	 Data	Resource data starting immediately
 *  							after Size with padding added to
 *  							reach the next even byte.
 * +----------+---------------------------------------------------+
 */ 
public class 
ImageResourceBlock
implements PhotoshopImageConstants
{
	/**
	* Class method createIRB
	*
	* Creates the resource block matching the ID found in the buffer,
	* or null if the type is not '8BIM'.
	*/
	public static ImageResourceBlock
	createIRB(InterfaceByteArrayIO p_IO, byte[] p_Buf, int pOffset)
	{
		int numRead = 0;
		ImageResourceBlock irb = null;
		
		String type = p_IO.readString(pOffset+PS_IMAGE_RESOURCE_OSTYPE_OFFSET, p_Buf, 4);
		numRead += 4;
		// Any other type yields null, and the caller must handle that.
		if (type.compareTo(PS_IMAGE_RESOURCE_TYPE_VALUE) == 0)
		{
			short id = p_IO.readShort(pOffset+PS_IMAGE_RESOURCE_ID_OFFSET, p_Buf);
			numRead += 2;
			switch (id)
			{
				// Only ID 1005 gets a parsing subclass; others keep their raw bytes.
				case IRB_1005:
					irb = new ResolutionInfoResourceBlock();
		  			break;
			    default:
			    	irb = new ImageResourceBlock();
					break;
			}
			// Overrides the defaults the subclass constructor set, with the values read.
			irb.m_ID = id;
			irb.m_Type = type;
		}
		
		return irb;
	}
	
	/**
	* Class method read
	* 	
	* Reads the block at the offset and returns the offset after it.
	*/
	public int 
	read(InterfaceByteArrayIO p_IO, byte[] p_Buf, int pOffset) 
	{
		int numRead = 0;
		
		// Skip type and ID, then the name
		numRead += 6;
		// +1 counts the length byte itself, then the total is padded to even: an empty name takes
		// 2 bytes and a 4-character name takes 6.
		int dataLen = p_IO.readByte(pOffset+PS_IMAGE_RESOURCE_NAME_LEN_OFFSET, p_Buf) + 1;
		if ((dataLen & 1) == 1) dataLen++;	// extra padding
		numRead += dataLen;
		
		// Read the data len and set the ptr
		int dataOffset = pOffset+6+dataLen;
		// Size field that follows the name; offsets after this depend on the padded name length.
		m_DataLen = p_IO.readInt(dataOffset, p_Buf);
		numRead += 4;
		dataOffset += 4;
		
		// Read data
		if (m_DataLen > 0)
		{
			m_Data = new byte[m_DataLen];
			p_IO.copyBytes(dataOffset, p_Buf, m_Data, m_DataLen);	
			int padLen = m_DataLen;
			// Data is padded to even length, e.g. 5 bytes of data advance 6.
			if ((padLen & 1) == 1) padLen++;	// extra padding
			numRead += padLen;				// update position
		}
		
		// Returns the absolute offset of the next block, e.g. empty name plus 16 data bytes:
		// pOffset + 6 + 2 + 4 + 16.
		return (numRead + pOffset);
	}
	
	/**
	 * Class method getID
	 * 
	 * Returns ID (i.e., unique identifier)
	 * of Image Resource Block.
	 */
	public int
	getID()
	{
		return m_ID;
	}
	
	/**
	 * Class method getDataSize
	 * 
	 * returns length of the resource data.
	 */
	public int 
	getDataSize()
	{
		return m_DataLen;
	}
	
	/**
	 * Class method getBlockSize
	 * 
	 * Returns number of bytes for block header 
	 * plus data that comprises Image Resource 
	 * Block.
	 */
	public int
	getBlockSize()
	{
	    // 12 = 4 type + 2 id + 2 empty name + 4 size, matching what write emits, plus data padded
	    // to even: 5 bytes of data give 18.
	    return 12 + getDataSize() + (getDataSize() & 1);
	}
	
	/**
	 * Class method write
	 * 
	 * Writes Image Resource Block to 
	 * buffered stream.
	 */
	public void
	write(InterfaceByteArrayIO p_IO, BufferedOutputStream p_Stream)
	throws IOException
	{
	    //	type
	    byte[] buf = new byte[8];
	    p_IO.writeString(m_Type, 0, buf);
	    p_Stream.write(buf, 0, 4);
	    
	    //	id
	    p_IO.writeUShort(m_ID, 0, buf);
	    p_Stream.write(buf, 0, 2);

	    //	name
	    p_IO.writeUShort(0, 0, buf);
	    // Two zero bytes: an empty Pascal string padded to even length.
	    p_Stream.write(buf, 0, 2);

	    //	data length
	    p_IO.writeInt(m_DataLen, 0, buf);
	    p_Stream.write(buf, 0, 4);

	    //	data
	    if (m_DataLen > 0)
	        p_Stream.write(m_Data, 0, m_DataLen);
	    // Keeps the next block on an even offset, consistent with getBlockSize.
	    if ((m_DataLen & 1) == 1)
	        p_Stream.write(0);	// extra padding
	}
	
	// unique id, type, length
	protected int m_ID;
	protected int m_Size;
	protected String m_Type;
	protected int m_DataLen;
	protected int m_ValidSize;
	protected byte[] m_Data;
}
