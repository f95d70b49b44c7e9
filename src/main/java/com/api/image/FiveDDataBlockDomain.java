package com.api.image;

import com.api.framework.util.Debug;
import com.api.image.caching.PooledDataBlock;

//======================================================================
/**
 * This class contains information needed to manage a subset (or segment)
 * of the 5D image in memory.  The fundamental division used are the rows
 * in the image.  A rectangular block of data therefore consists of complete
 * rows with addition information to locate that block of data in the image.
 *
 * The block of data is defined as follows:
 * <ul>
 * <li> data width (columns)
 * <li> number of data rows
 * <li> channel #
 * <li> z section #
 * <li> timepoint #
 * <li> y1 (initial row)
 * <li> y2 (last row)
 * </ul>
 *
 */
public class FiveDDataBlockDomain
    extends DataBlockDomain
    implements Cloneable
{
    /**
     * Value used to identify the data block domain object type.
     */
    public final static int TYPE = 100;
    
    /**
     * Number of image data columns in the block.
     */
    private int m_DataColumns;
    
    /**
     * Number of image data block rows in the block.
     */
    private int m_DataRows;

    /**
     * 5D image channel.
     */
    private int m_Channel;
    
    /**
     * 5D image z section.
     */
    private int m_ZSection;
    
    /**
     * 5D image timepoint.
     */
    private int m_Timepoint;
    
    /**
     * 5D image initial row.
     */
    private int m_Y1;
    
    /**
     * 5D image last row.
     */
    private int m_Y2;


    /**
     * Constructor.
     *
     * @param p_DataColumns the number of columns
     * @param p_DataRows total rows in the data block
     * @param p_Channel channel
     * @param p_ZSection ZSection
     * @param p_Timepoint Timepoint
     * @param p_Y1 initial row
     * @param p_Y2 last row
     */
    public FiveDDataBlockDomain(
            int p_DataColumns,
            int p_DataRows,
            int p_Channel,
            int p_ZSection,
            int p_Timepoint,
            int p_Y1,
            int p_Y2)
    {
        // TYPE tags this domain so the comparison methods can check the type before casting
        // another domain to this class.
        super(TYPE);

        m_DataColumns = p_DataColumns;
        m_DataRows = p_DataRows;
        m_Channel = p_Channel;
        m_ZSection = p_ZSection;
        m_Timepoint = p_Timepoint;
        m_Y1 = p_Y1;
        m_Y2 = p_Y2;
    }


    /**
     * Returns the channel.
     *
     * @return the channel
     */
    public int getChannel()
    {
        return m_Channel;
    }


    /**
     * Sets the channel.
     *
     * @param p_Channel the channel
     */
    public void setChannel(int p_Channel)
    {
        m_Channel = p_Channel;
    }


    /**
     * Returns z section.
     *
     * @return z section
     */
    public int getZSection()
    {
        return m_ZSection;
    }


    /**
     * Sets the z section.
     *
     * @param p_ZSection the z section
     */
    public void setZSection(int p_ZSection)
    {
        m_ZSection = p_ZSection;
    }


    /**
     * Returns the timepoint.
     *
     * @return the timepoint
     */
    public int getTimepoint()
    {
        return m_Timepoint;
    }


    /**
     * Sets the timepoint.
     *
     * @param p_Timepoint the timepoint
     */
    public void setTimepoint(int p_Timepoint)
    {
        m_Timepoint = p_Timepoint;
    }


    /**
     * Returns the initial row.
     *
     * @return the initial row
     */
    public int getY1()
    {
        return m_Y1;
    }


    /**
     * Sets the initial row.
     *
     * @param p_Y1 the initial row
     */
    public void setY1(int p_Y1)
    {
        m_Y1 = p_Y1;
    }


    /**
     * Returns the last row.
     *
     * @return the last row
     */
    public int getY2()
    {
        return m_Y2;
    }


    /**
     * Sets the last row.
     *
     * @param p_Y2 the last row
     */
    public void setY2(int p_Y2)
    {
        m_Y2 = p_Y2;
    }
    
    
    /**
     * Returns the number of image data columns in the block.
     *
     * @return the number of image data columns in the block
     */
    public int getDataColumns()
    {
        return m_DataColumns;
    }


    /**
     * Sets the number of image data columns in the block.
     *
     * @param p_DataColumns number of image data columns in the block
     */
    public void setDataColumns(int p_DataColumns)
    {
        m_DataColumns = p_DataColumns;
    }


    /**
     * Returns the total number of data rows in the block.
     *
     * @return the total number of data rows in the block
     */
    public int getDataRows()
    {
        return m_DataRows;
    }


    /**
     * Sets the total number of data rows in the block.
     *
     * @param p_DataRows the total number of data rows
     */
    public void setDataRows(int p_DataRows)
    {
        m_DataRows = p_DataRows;
    }


    /**
     * Returns true if this domain is equivalent to the passed domain.
     *
     * @param p_DataDomainObject the data domain object to compare
     *
     * @return true if this domain is equivalent to the passed domain
     */
    public boolean isEqual(DataBlockDomain p_DataDomainObject)
    {
        boolean identical = false;


        // The equal type value is what makes the cast below valid; another subclass reusing TYPE
        // 100 would cause a ClassCastException.
        if (this.getType() == p_DataDomainObject.getType())
        {
            FiveDDataBlockDomain tempDomain =
                (FiveDDataBlockDomain) p_DataDomainObject;

            if ( m_ZSection == tempDomain.m_ZSection  &&
                 m_Channel == tempDomain.m_Channel &&
                 m_Timepoint == tempDomain.m_Timepoint &&
                 m_Y1 == tempDomain.m_Y1 &&
                 m_Y2 == tempDomain.m_Y2 &&
                 m_DataColumns == tempDomain.m_DataColumns &&
                 m_DataRows == tempDomain.m_DataRows )

            {
                identical = true;
            }
        }


        return identical;
    }


    /**
     * Returns true if this domain contains all of the passed domain.
     *
     * @param p_DataDomainObject data domain object to compare
     *
     * @return true if this domain contains all of the passed domain
     */
    public boolean containsAllOf(DataBlockDomain p_DataDomainObject)
    {
        boolean equal = false;


        if (this.getType() == p_DataDomainObject.getType())
        {
            FiveDDataBlockDomain tempDomain =
                (FiveDDataBlockDomain) p_DataDomainObject;

            // Requires both ends of the other row range to fall inside [Y1, Y2] and the columns to
            // be identical. For example, rows 10..19 contain 12..15 but not 15..25.
            if ( m_ZSection == tempDomain.m_ZSection  &&
                 m_Channel == tempDomain.m_Channel &&
                 m_Timepoint == tempDomain.m_Timepoint &&
                 tempDomain.m_Y1 >= m_Y1 &&
                 tempDomain.m_Y1 <= m_Y2 &&
                 tempDomain.m_Y2 <= m_Y2 &&
                 tempDomain.m_Y2 >= m_Y1 &&
                 tempDomain.m_DataRows <= m_DataRows &&
                 m_DataColumns == tempDomain.m_DataColumns )

            {
                equal = true;
            }
        }


        return equal;
    }


    /**
     * Returns true if part of passed domain is within current domain.
     *
     * @param p_DataDomainObject data domain object to compare
     *
     * @return true if part of passed domain is within current domain
     */
    public boolean containsPartOf(DataBlockDomain p_DataDomainObject)
    {
        boolean equal = false;


        if (this.getType() == p_DataDomainObject.getType())
        {
            FiveDDataBlockDomain tempDomain =
                (FiveDDataBlockDomain) p_DataDomainObject;


            // This is an overlap test on inclusive ranges. For example, 10..19 and 19..30 overlap
            // because they share row 19.
            if ( m_ZSection == tempDomain.m_ZSection  &&
                 m_Channel == tempDomain.m_Channel &&
                 m_Timepoint == tempDomain.m_Timepoint &&
                 tempDomain.m_Y1 <= m_Y2 &&
                 tempDomain.m_Y2 >= m_Y1 &&
                 tempDomain.m_DataRows <= m_DataRows &&
                 m_DataColumns == tempDomain.m_DataColumns )

            {
                equal = true;
            }
        }


        return equal;
    }


    /**
     * Returns the byte offset within the passed block where the row begins.
     *
     * @param p_YLine the line to get the offset
     * @param p_RawDataBlock block to get the offset
     *
     * @return the byte offset within the passed block where the row begins
     */
    public int getByteOffsetInDataBlock(
            int p_YLine,
            PooledDataBlock p_RawDataBlock)
    {
        int offset = -1;

        // The range check and the offset below use the block's own domain, not this object, so
        // results depend only on the passed block.
        FiveDDataBlockDomain domain =
                (FiveDDataBlockDomain)
                p_RawDataBlock.getDataDomainObject();


        // Check to be sure this data block contains the requested image
        // data.
        //
        if ( p_YLine >= domain.getY1() &&
             p_YLine <= domain.getY2())
        {
            int bytesPerDataElement = p_RawDataBlock.getDataTypeByteSize();
            int bytesPerRow = domain.getDataColumns() * bytesPerDataElement;

            // Example: columns 512, 2-byte elements, Y1 100, line 103 gives 3*1024 = 3072.
            offset = (p_YLine - domain.getY1()) * bytesPerRow;
        }

        // -1 is both the "not found" marker and the trigger for the warning. A valid offset is
        // never negative, so the two can't be confused.
        if ( offset == -1 )
        {
            Debug.warn( this,
                        "getByteOffsetInDataBlock() - yLine:" + p_YLine +
                        " is outside the range of data. Y1:" + domain.getY1() +
                        " Y2:" + domain.getY2() );
        }


        return offset;
    }


    /**
     * Returns the byte offset within the passed block where the row and
     * column begins.
     *
     * @param p_YLine the line to get the offset
     * @param p_XIndex the index associated with the line
     * @param p_RawDataBlock block to get the offset
     *
     * @return the byte offset within the passed block where the row and
     *         column begins.
     */
    public int getByteOffsetInDataBlock(
            int p_YLine,
            int p_XIndex,
            PooledDataBlock p_RawDataBlock)
    {
        // This version uses this object's rows and columns. It returns -1 without a warning, and
        // XIndex is not checked against the column count.
        int offset = -1;


        // Check to be sure this data block contains the requested image
        // data.
        //
        if ( p_YLine >= m_Y1 &&
             p_YLine <= m_Y2)
        {
            int bytesPerDataElement = p_RawDataBlock.getDataTypeByteSize();
            int bytesPerRow = m_DataColumns * bytesPerDataElement;

            // Example: columns 512, 2-byte elements, Y1 100, line 103, x 10 gives 3072 + 20 =
            // 3092.
            offset = ( (p_YLine - m_Y1) * bytesPerRow ) +
                     (p_XIndex * bytesPerDataElement);
        }


        return offset;
    }


    /**
     * Returns the number of bytes in the width of each row.
     *
     * @param p_DataBlock data block referenced
     *
     * @return the number of bytes in the width of each row
     */
    public int getByteWidth(PooledDataBlock p_DataBlock)
    {
        // The byte width is the number of columns times the number of bytes
        // per element.
        //
        return m_DataColumns * p_DataBlock.getDataTypeByteSize();
    }


    /**
     * Returns the total number bytes of data the block contains.
     *
     * @param p_DataBlock data block referenced
     *
     * @return the total number bytes of data the block contains
     */
    public int getRequestedDataByteSize(PooledDataBlock p_DataBlock)
    {
        // 1 is added because the row range is inclusive.
        //
        return this.getByteWidth(p_DataBlock) * ((m_Y2 - m_Y1) + 1);
    }


    /**
     * Returns the total number of image data elements in the block.
     *
     * @return the total number of image data elements in the block
     */
    public int getNumberDataElements()
    {
        // The number of elements is dependent upon the dimensions of the
        // block which are columns and rows.
        //
        // 1 is added because the row range is inclusive.
        //
        return m_DataColumns * ( (m_Y2 - m_Y1) + 1 );
    }


    /**
     * Returns the total number of image data elements in the passed line range.
     * If the passed line range is not within the range of this data block's
     * range then the returned value will be incorrect.
     *
     * @param p_YLine0 line to start count
     * @param p_YLine1 line to end count
     *
     * @return the total number of image data elements in the passed line range
     */
    public int getRequestedNumberDataElements(int p_YLine0, int p_YLine1)
    {
        // The number of elements is dependent upon the dimensions of the
        // block which are columns and rows.
        //
        // 1 is added because the row range is inclusive.
        //
        return m_DataColumns * ( (p_YLine1 - p_YLine0) + 1 );
    }


    /**
     * Returns the initial line of the intersecting domain.
     *
     * @param p_YLine0 line to start union
     * @param p_YLine1 line to end union
     *
     * @return the initial line of the intersecting domain
     */
    public int getY1Union(int p_YLine0, int p_YLine1)
    {
        int yUnion = -1;

        // The two ranges must overlap; otherwise the result is -1. The result is the later of the
        // two starting lines, i.e. the first row of the intersection.
        if ( p_YLine1 >= m_Y1 &&
             p_YLine0 <= m_Y2)
        {
            if ( p_YLine0 < m_Y1 )
            {
                yUnion = m_Y1;
            }
            else
            {
                yUnion = p_YLine0;
            }
        }

        return yUnion;
    }


    /**
     * Returns the last line of the intersecting domain.
     *
     * @param p_YLine0 line to start union
     * @param p_YLine1 line to end union
     *
     * @return the last line of the intersecting domain
     */
    public int getY2Union(int p_YLine0, int p_YLine1)
    {
        int yUnion = -1;

        // Same overlap test as above; the result is the earlier of the two ending lines, i.e. the
        // last row of the intersection.
        if ( p_YLine1 >= m_Y1 &&
             p_YLine0 <= m_Y2)
        {
            if ( p_YLine1 < m_Y2 )
            {
                yUnion = p_YLine1;
            }
            else
            {
                yUnion = m_Y2;
            }
        }

        return yUnion;
    }


    /**
     * Returns an array of data block domains defining segmented data
     * blocks.  Null is returned if the arguments are invalid.
     *
     * @param p_DataTypeByteSize Java data type byte size
     * @param p_RawDataBlock Raw data block.
     *
     * @return an array of data block domains defining segmented data
     *         blocks
     */
    public FiveDDataBlockDomain[] getSegmentedDataBlockDomains(
                                                int p_DataTypeByteSize,
                                                PooledDataBlock p_RawDataBlock)
    {
        return getSegmentedDataBlockDomains(
                                 p_DataTypeByteSize,
                                 p_RawDataBlock.getDataBlockSize(),
                                 false );
    }


    /**
     * Returns an array of data block domains defining segmented data
     * blocks.  Null is returned if the arguments are invalid.
     *
     * @param p_DataTypeByteSize Java data type byte size
     * @param p_Reverse \b true places the blocks in reverse order
     *
     * @return an array of data block domains defining segmented data
     *         blocks
     */
    public FiveDDataBlockDomain[] getSegmentedDataBlockDomains(
                                                 int p_DataTypeByteSize,
                                                 boolean p_Reverse)
    {
        return getSegmentedDataBlockDomains(
                                 p_DataTypeByteSize,
                                 PooledDataBlock.getDefaultDataBlockSize(),
                                 p_Reverse );
    }


    /**
     * Returns an array of data block domains defining segmented data
     * blocks.  Null is returned if the arguments are invalid.
     *
     * @param p_DataTypeByteSize Java data type byte size
     *
     * @return an array of data block domains defining segmented data
     *         blocks
     */
    public FiveDDataBlockDomain[] getSegmentedDataBlockDomains(
                                                    int p_DataTypeByteSize)
    {
        return getSegmentedDataBlockDomains(
                                 p_DataTypeByteSize,
                                 PooledDataBlock.getDefaultDataBlockSize() );
    }


    /**
     * Returns an array of data block domains defining segmented data
     * blocks.  Null is returned if the arguments are invalid.
     *
     * @param p_DataTypeByteSize Java data type byte size
     * @param p_DataBlockSize Size of the data block in bytes.
     *
     * @return an array of data block domains defining segmented data
     *         blocks
     */
    public FiveDDataBlockDomain[] getSegmentedDataBlockDomains(
                                                    int p_DataTypeByteSize,
                                                    int p_DataBlockSize )
    {
        return getSegmentedDataBlockDomains(
                                 p_DataTypeByteSize,
                                 p_DataBlockSize,
                                 false );
    }


    /**
     * Returns an array of data block domains defining segmented data
     * blocks.  Null is returned if the arguments are invalid.
     *
     * @param p_DataTypeByteSize Java data type byte size
     * @param p_DataBlockSize Size of the data block to divide the domain up
     *                        (1048576=1MByte).
     * @param p_Reverse \b true places the blocks in reverse order
     *
     * @return an array of data block domains defining segmented data
     *         blocks
     *
     */
    public FiveDDataBlockDomain[] getSegmentedDataBlockDomains(
                                                    int p_DataTypeByteSize,
                                                    int p_DataBlockSize,
                                                    boolean p_Reverse)
    {
        FiveDDataBlockDomain[] segmentedDataBlockDomains = null;

        int columns = this.getDataColumns();

        // Check arguments.
        //
        if (p_DataTypeByteSize > 0 && p_DataBlockSize > 0 &&
            columns > 0 && p_DataBlockSize / p_DataTypeByteSize >= columns)
        {
            // The number of whole rows that fit in one block. Example: 1048576 / (512*2) = 1024
            // rows. If a single row is larger than the block, the argument check above returns
            // null.
            int blockRows = p_DataBlockSize / ( columns * p_DataTypeByteSize);
            int y1 = this.getY1();
            int y2 = this.getY2();

            // The block indices are absolute, so the segments line up to multiples of blockRows
            // counted from row 0, not from Y1.
            int index0 = y1 / blockRows;
            int index1 = y2 / blockRows;

            // Example: Y1 1000, Y2 2100, blockRows 1024 gives indices 0..2, so 3 segments.
            int arrayLen = (index1 - index0) + 1;

            // Check to insure an array will be returned.
            //
            if (arrayLen > 0)
            {
                segmentedDataBlockDomains =
                    new FiveDDataBlockDomain[arrayLen];

                int count = index0;
                int indexCount = 0;

                int dataRowsLen;
                int maxRow = 0;

                dataRowsLen = this.getDataRows();
                maxRow = dataRowsLen - 1;

                for (int i = 0; i < arrayLen; i++)
                {
                    // The first and last segments cover the whole aligned block, not just Y1..Y2.
                    // Only the upper end is clipped, to DataRows-1.
                    int tempY1 = count * blockRows;
                    int tempY2 = ((count + 1) * blockRows) - 1;

                    if (tempY2 > maxRow)
                    {
                        tempY2 = maxRow;
                    }

                    // Check if the order of the blocks is to be reversed.
                    // If so, the block order is established here automatically.
                    //
                    if (p_Reverse)
                    {
                        // A reverse order of the blocks has been indicated.
                        //
                        indexCount = (arrayLen - 1) - i;
                    }
                    else
                    {
                        indexCount = i;
                    }


                    // Each segment keeps this domain's total row count, not the number of rows in
                    // the segment.
                    segmentedDataBlockDomains[indexCount] =
                        new FiveDDataBlockDomain(columns,
                                                 this.getDataRows(),
                                                 this.getChannel(),
                                                 this.getZSection(),
                                                 this.getTimepoint(),
                                                 tempY1,
                                                 tempY2);

                    count++;
                }
            }
        }


        return segmentedDataBlockDomains;
    }


    /**
     * Returns attributes of object as a string for display.
     *
     * @return attributes of object as a string for display
     */
    public String getAttributesAsString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("DataColumns=");
        buffer.append(m_DataColumns);
        buffer.append(", DataRows=");
        buffer.append(m_DataRows);
        buffer.append(", Channel=");
        buffer.append(m_Channel);
        buffer.append(", ZSection=");
        buffer.append(m_ZSection);
        buffer.append(", Timepoint=");
        buffer.append(m_Timepoint);
        buffer.append(", Y1=");
        buffer.append(m_Y1);
        buffer.append(", Y2=");
        buffer.append(m_Y2);


        return buffer.toString();
    }

    /**
     * Returns attributes of object as a string for display.
     *
     * @return attributes of object as a string for display
     */
    public String toString()
    {
        return getAttributesAsString();
    }


    /**
     * Returns a clone of this <code>FiveDDataBlockDomain</code> object.
     *
     * @return clone of this <code>FiveDDataBlockDomain</code> object.
     */
    public DataBlockDomain cloneObject()
    {
        // A new object with the same field values. All fields are ints, so nothing is shared with
        // the original.
        return new FiveDDataBlockDomain(
                                        m_DataColumns,
                                        m_DataRows,
                                        m_Channel,
                                        m_ZSection,
                                        m_Timepoint,
                                        m_Y1,
                                        m_Y2);
    }
}
