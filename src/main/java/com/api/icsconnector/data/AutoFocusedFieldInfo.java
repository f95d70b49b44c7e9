/*
 * Records the outcome of autofocusing one imaging field: its X, Y, Z position, field index, well
 * id and row/column indices, plus Z offsets paired by position with a list of channel setups.
 * getZOffsetByChannel looks up a channel's offset through that pairing. The distance methods
 * measure how far a given XY point is from this field. showInfo dumps the state, then calls each
 * channel's own showInfo, all to standard output.
 */
package com.api.icsconnector.data;

import java.util.Vector;

public class AutoFocusedFieldInfo
{
    /**
     * Entry i is the Z offset for the channel at index i of m_ChannelSetupInfoList; the array and
     * list are set separately, so their lengths may differ, and lookups stop at the shorter one.
     */
    private double[]                m_AutoFocusedFieldZOffsets = null;
    private double                  m_X_cc                     = 0;
    private double                  m_Y_cc                     = 0;
    private double                  m_Z_cc                     = 0;
    /**
     * -1 here and in the well row and column indices below means the value has not been set.
     */
    private int                     m_FieldIndex               = -1;

    private String                  m_WellID                   = null;
    private int                     m_WellRowIndex             = -1;
    private int                     m_WellColIndex             = -1;

    private Vector<ChannelSetupInfo> m_ChannelSetupInfoList     = null;

    public double getImageAFX_cc()
    {
        return m_X_cc;
    }

    public void setImageAFX_cc(double x)
    {
        m_X_cc = x;
    }

    public double getImageAFY_cc()
    {
        return m_Y_cc;
    }

    public void setImageAFY_cc(double y)
    {
        m_Y_cc = y;
    }

    public double getImageAFZ_cc()
    {
        return m_Z_cc;
    }

    public void setImageAFZ_cc(double z)
    {
        m_Z_cc = z;
    }

    public int getFieldIndex()
    {
        return m_FieldIndex;
    }

    public void setFieldIndex(int fieldIndex)
    {
        m_FieldIndex = fieldIndex;
    }

    public String getWellID()
    {
        return m_WellID;
    }

    public void setWellID(String wellID)
    {
        m_WellID = wellID;
    }

    public int getWellRowIndex()
    {
        return m_WellRowIndex;
    }

    public void setWellRowIndex(int wellRowIndex)
    {
        m_WellRowIndex = wellRowIndex;
    }

    public int getWellColIndex()
    {
        return m_WellColIndex;
    }

    public void setWellColIndex(int wellColIndex)
    {
        m_WellColIndex = wellColIndex;
    }

    public double[] getAutoFocusedFieldZOffsets()
    {
        return m_AutoFocusedFieldZOffsets;
    }

    public void setAutoFocusedFieldZOffsets(double[] fieldZOffsets)
    {
        m_AutoFocusedFieldZOffsets = fieldZOffsets;
    }

    public Vector<ChannelSetupInfo> getChannelSetupInfoList()
    {
        return m_ChannelSetupInfoList;
    }

    public void setChannelSetupInfoList(Vector<ChannelSetupInfo> channelSetupInfoList)
    {
        m_ChannelSetupInfoList = channelSetupInfoList;
    }

    /**
     * Finds the first channel whose emission and excitation filter names both equal those of the
     * given setup and returns the offset at the same index; returns 0.0 when the list or array is
     * null, or when no channel within the shorter of the two matches.
     */
    public double getZOffsetByChannel(ChannelSetupInfo channelSetupInfo)
    {
        double zOffset = 0.0;
        if ((m_ChannelSetupInfoList == null) || (m_AutoFocusedFieldZOffsets == null))
            return zOffset;

        // With three channels but two offsets, only indices 0 and 1 are checked, so a match at
        // index 2 yields 0.0.
        for (int chIdx = 0; chIdx < m_ChannelSetupInfoList.size() && chIdx < m_AutoFocusedFieldZOffsets.length; chIdx++)
        {
            ChannelSetupInfo curChannel = m_ChannelSetupInfoList.elementAt(chIdx);
            if (channelSetupInfo.getEmFilterName().equals(curChannel.getEmFilterName())
                    && channelSetupInfo.getExFilterName().equals(curChannel.getExFilterName()))
            {
                zOffset = m_AutoFocusedFieldZOffsets[chIdx];
                break;
            }
        }

        return zOffset;
    }

    /**
     * Planar Euclidean distance from the stored X/Y position, ignoring Z; from (0, 0) the point
     * (3, 4) gives 5.
     */
    public double getDistance(double xPos, double yPos)
    {
        double deltaX = xPos - m_X_cc;
        double deltaY = yPos - m_Y_cc;

        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        return distance;
    }

    /**
     * Same as getDistance without the square root, so (3, 4) gives 25; comparing candidates this
     * way gives the same order at less cost.
     */
    public double getDistance_sqr(double xPos, double yPos)
    {
        double deltaX = xPos - m_X_cc;
        double deltaY = yPos - m_Y_cc;

        double distance_sqr = (deltaX * deltaX + deltaY * deltaY);
        return distance_sqr;
    }

    public void showInfo()
    {
        System.out.println("m_X            = " + m_X_cc);
        System.out.println("m_Y            = " + m_Y_cc);
        System.out.println("m_Z            = " + m_Z_cc);

        System.out.println("m_WellID       = " + m_WellID);
        System.out.println("m_WellRowIndex = " + m_WellRowIndex);
        System.out.println("m_WellColIndex = " + m_WellColIndex);

        if (m_AutoFocusedFieldZOffsets != null)
        {
            System.out.print("z offsets = ");
            for (int i = 0; i < m_AutoFocusedFieldZOffsets.length; i++)
            {
                System.out.print(m_AutoFocusedFieldZOffsets[i] + ", ");
            }
            System.out.println();
        }

        if (m_ChannelSetupInfoList != null && m_ChannelSetupInfoList.size() > 0)
        {
            System.out.println("\n------- Channel List -------------");
            for (int chIdx = 0; chIdx < m_ChannelSetupInfoList.size(); chIdx++)
            {
                ChannelSetupInfo channelSetupInfo = m_ChannelSetupInfoList.elementAt(chIdx);
                channelSetupInfo.showInfo();
                System.out.println();
            }
        }
    }

}
