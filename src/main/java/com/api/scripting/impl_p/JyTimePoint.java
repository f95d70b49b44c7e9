/*
 * Exposes one acquisition time point to scripts. Every getter tolerates a null TimePoint and then
 * returns "", false, 0 or an empty channel list. Active channels are found by treating each
 * acquisition wave's id as a 1-based position in the settings' channel list. print writes the time
 * point's attributes, then its active channels.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.data.protocoldesign.AcqWave;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.framework.util.Debug;
import com.api.scripting.IJyChannel;
import com.api.scripting.IJySettings;
import com.api.scripting.IJyTimePoint;

import java.util.ArrayList;
import java.util.List;

public class JyTimePoint implements IJyTimePoint {

    private final TimePoint m_TimePoint;
    private final IJySettings m_Settings;

    public JyTimePoint(final TimePoint timePoint, final IJySettings settings) {
        m_Settings = settings;
        m_TimePoint = timePoint;
    }

    public String getLiquidHandlingOperation() {
        // A missing time point or a missing liquid operation both give an empty string.
        return m_TimePoint == null ? "" : (m_TimePoint.getLiquidOperation() == null ? "" : m_TimePoint.getLiquidOperation().getName());
    }

    public boolean isActive() {
        return m_TimePoint == null ? false : m_TimePoint.isSelected();
    }

    public long getTime_msec() {
        return m_TimePoint == null ? 0 : m_TimePoint.getPlannedAcqTime_ms();
    }

    public List<IJyChannel> getActiveChannels() {
        final List<IJyChannel> channels = new ArrayList<IJyChannel>();
        // acqWaves is null when there is no time point or it has no events, which leaves the
        // result empty.
        final AcqWave[] acqWaves = (m_TimePoint == null || m_TimePoint.getEvents() == null) ? null : m_TimePoint.getEvents().getAcqWaves();

        if (acqWaves != null) {
            for (int i = 0; i < acqWaves.length ; i++) {
                int id = acqWaves[i].getId();
                // Wave ids are 1-based channel positions
                channels.add(m_Settings.getChannels().get(id-1));
            }
        }

        return channels;
    }

    public void print(int tabs) {
        Debug.info("<TimePoint Time=\"" + getTime_msec() + "ms\"" +
                   " Active=\"" + isActive() + "\"" +
                   " LiquidHandlingOperation=\"" + getLiquidHandlingOperation() + "\"" +
                ">");
        Debug.info("<ActiveChannels>");
        for (final IJyChannel channel : getActiveChannels()) {
            channel.print(tabs+4);
        }
        Debug.info("</ActiveChannels>");
        Debug.info("</TimePoint>");
    }
}
