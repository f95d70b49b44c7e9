/*
 * Times code sections with the nanosecond clock and logs the elapsed milliseconds through
 * Debug.perf. A single shared PerfUtil, created on first request, hands out PerfMark timers. It
 * can return an unregistered timer from get, or store one under a string key that find looks up
 * and remove deletes. A static on/off flag gates mark logging, and each change of it is announced
 * through EventNotifier.
 */
package com.api.iwl.util;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.framework.util.Debug;

import java.util.HashMap;

/**
 * Performance utility to be used across the app...
 *
 */
public class PerfUtil {
    static PerfUtil m_Putil = null;

    public static PerfUtil getSharedInstance() {
        if (m_Putil == null) {
            m_Putil = new PerfUtil();
        }

        return m_Putil;
    }

    public PerfMark get(Object owner) {
        return new PerfMark(owner, "");
    }

    public class PerfMark {
        private long m_T0;
        /**
         * Last measured span in nanoseconds, written by mark and forceMark.
         */
        private long m_TA;
        private Object m_Owner;
        private String m_Key;

        public PerfMark(Object owner, String key) {
            m_Owner = owner;
            m_Key = key;
            reset();
        }

        public String key() {
            return m_Key;
        }

        public void reset() {
            m_T0 = System.nanoTime();
        }

        public void mark(String msg) {
            mark(msg, true);
        }

        /**
         * Logs the milliseconds since the last reset with two decimals, so 2,500,000 ns gives
         * dt=2.50. When marks are off, nothing is logged and the start time is not reset, so the
         * next logged span also covers the skipped ones.
         */
        public void mark(String msg, boolean autoReset) {
            if (PerfUtil.s_IsOn) {
                m_TA = System.nanoTime() - m_T0;
                double dt = 1.0e-6*m_TA;
                Debug.perf(m_Owner, msg + " dt=" + String.format("%.2f", dt));
                if (autoReset) {
                    m_T0 = System.nanoTime();
                }
            }
        }

        /**
         * Logs even when marks are off and never resets the start time.
         */
        public void forceMark(String msg) {
            m_TA = System.nanoTime() - m_T0;
            double dt = 1.0e-6*m_TA;
            Debug.perf(m_Owner, msg + " dt=" + String.format("%.2f", dt));
        }

        public double elapsed() {
            return 1.0e-6*(System.nanoTime() - m_T0);
        }
    }

    private HashMap<String, PerfMark> m_Pmap = new HashMap<String, PerfMark>();

    public PerfMark find(String key) {
        return m_Pmap.get(key);
    }

    public PerfMark add(String key, Object owner) {
        PerfMark pmark = new PerfMark(owner, key);
        // Any mark already stored under this key is replaced by the new one.
        m_Pmap.put(key, pmark);
        return pmark;
    }

    public void remove(PerfMark pmark) {
        // Removes whatever mark is stored under this mark's key, which may be a newer mark added
        // with the same key.
        m_Pmap.remove(pmark.key());
    }
    //—————————————————
    // On-Off utility
    //—————————————————
    private static boolean s_IsOn = false;
    public void setOn(boolean state) {
        // Events fire only on a real change, so repeated calls with the same state stay silent.
        if (state != s_IsOn) {
            s_IsOn = state;
            // Notify event notifier that the perf marks state changed
            EventNotifier.getInstance().notifyPerformancePropertyChanged(PerformancePropertyEvent.PERF_MARKS, s_IsOn);
        }
    }
    public void toggle() {
        setOn(!s_IsOn);
        // The status message is posted on every toggle, after setOn has updated the flag.
        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Performance marks are " + (s_IsOn ? "on" : "off"), null);
    }
    public boolean isOn() {
        return s_IsOn;
    }
}
