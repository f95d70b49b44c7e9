/*
 * Captures a single scan step as a value object. It holds four indices (channel, field, time
 * point, z), the current well, the autofocus statuses and the channel setups. It also holds the
 * image size and x binning, a current and a next x/y/z position, and a measurement time in
 * milliseconds. Every field is final and is assigned once by the only constructor.
 */
package com.api.icsconnector.managers;

import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.WellInfo;

import java.util.Vector;

public class PsScanStateObject
{
    public final int channelIndex;
    public final int fieldIndex;
    public final int timePointIndex;
    public final int zIndex;
    public final WellInfo currentWellInfo;
    /**
     * Final fixes only the reference: this array and the Vector below are stored as passed, so
     * later changes the caller makes to their contents show through here.
     */
    public final boolean[] currentAutoFocusStatusList;
    public final Vector<ChannelSetupInfo> channelSetupInfoList;
    public final int size_x;
    public final int size_y;
    public final int binningX;
    public final double x_cc;
    public final double y_cc;
    public final double z_cc;
    public final long measurementTime_ms;
    public final double next_x_cc;
    public final double next_y_cc;
    public final double next_z_cc;

    public PsScanStateObject(int channelIndex,
                      int fieldIndex,
                      int timePointIndex,
                      int zIndex,
                      WellInfo currentWellInfo,
                      boolean[] currentAutoFocusStatusList,
                      Vector<ChannelSetupInfo> channelSetupInfoList,
                      int size_x, int size_y, int binningX,
                      double x_cc, double y_cc, double z_cc,
                      long measurementTime_ms,
                      double next_x_cc, double next_y_cc, double next_z_cc)
    {
        // Arguments are assigned unchecked in declaration order, so null well info, array or list
        // are accepted as is.
        this.channelIndex = channelIndex;
        this.fieldIndex = fieldIndex;
        this.timePointIndex = timePointIndex;
        this.zIndex = zIndex;
        this.currentWellInfo = currentWellInfo;
        this.currentAutoFocusStatusList = currentAutoFocusStatusList;
        this.channelSetupInfoList = channelSetupInfoList;
        this.size_x = size_x;
        this.size_y = size_y;
        this.binningX = binningX;
        this.x_cc = x_cc;
        this.y_cc = y_cc;
        this.z_cc = z_cc;
        this.measurementTime_ms = measurementTime_ms;
        this.next_x_cc = next_x_cc;
        this.next_y_cc = next_y_cc;
        this.next_z_cc = next_z_cc;
    }
}
