/*
 * Wraps a protocol-design TimeSchedule for scripts and builds one JyTimePoint wrapper per time
 * point once, in the constructor, all sharing the given settings. Later calls read that cached
 * list, and getActiveTimePoints filters it again on every call. When no schedule is given, the
 * accessors fall back to false or to the first scan mode name. print writes the schedule and its
 * time points as XML-like lines through Debug.info.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.framework.util.Debug;
import com.api.scripting.IJySettings;
import com.api.scripting.IJyTimePoint;
import com.api.scripting.IJyTimeSchedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JyTimeSchedule implements IJyTimeSchedule {

	private final TimeSchedule m_Schedule;
	/**
	 * Filled only in the constructor, in array order; it stays empty if the schedule, its times or
	 * its time point array is null.
	 */
	private List<IJyTimePoint> m_TimePoints = new ArrayList<IJyTimePoint>();

	public JyTimeSchedule(TimeSchedule schedule, IJySettings settings) {

		m_Schedule = schedule;

		if (m_Schedule != null && m_Schedule.getTimes() != null) {

			TimePoint[] timePoints = m_Schedule.getTimes().getTimePoints();

			if (timePoints != null) {

				for (int i = 0; i < timePoints.length; i++) {

					m_TimePoints.add(new JyTimePoint(timePoints[i], settings));
				}
			}
		}
	}

	// --- IJyTimeSchedule ---- //

	@Override
	public boolean isEnabled() {

		return m_Schedule != null ? m_Schedule.isEnabled() : false;
	}

	@Override
	public boolean isIncubateBetweenTimePoints() {

		return m_Schedule != null ? m_Schedule.isIncubate_between_time_points() : false;
	}

	@Override
	public List<IJyTimePoint> getTimePoints() {

		// Returns the cached list itself rather than a copy, so changes made through it also
		// change what getActiveTimePoints and print see.
		return m_TimePoints;
	}

	@Override
	public List<IJyTimePoint> getActiveTimePoints() {

		// A new list is built on each call. A point is kept only if it is active and has at least
		// one active channel or a non-null, non-empty liquid handling operation; an active point
		// with no channels and an empty operation is dropped.
		List<IJyTimePoint> activeTimePoints = new ArrayList<IJyTimePoint>();

		Iterator<IJyTimePoint> iterator = m_TimePoints.iterator();

		while (iterator.hasNext()) {

			IJyTimePoint timePoint = iterator.next();

			if (timePoint.isActive()) {

				if (timePoint.getActiveChannels().size() > 0 || (timePoint.getLiquidHandlingOperation() != null && !timePoint.getLiquidHandlingOperation().isEmpty())) {

					activeTimePoints.add(timePoint);
				}
			}
		}

		return activeTimePoints;
	}

	@Override
	public String getModeName() {

		if (m_Schedule == null) {

			// With no schedule, the first entry of the interface's TIME_SERIES_SCAN_MODES array
			// serves as the default mode name.
			return TIME_SERIES_SCAN_MODES[0];
		}

		return m_Schedule.getModeName();
	}

	@Override
	public void print(int level) {

		Debug.info("<TimeSchedule Enabled=\"" + isEnabled() + "\" ModeName=\"" + getModeName() + "\" IncubateBetweenTimePoints=\""
				+ isIncubateBetweenTimePoints() + "\">");
		{
			Debug.info("<TimePoints>");
			{
				for (IJyTimePoint timePoint : getTimePoints()) {
					// Children receive level + 4, while this method's own lines do not use the
					// level.
					timePoint.print(level + 4);
				}
			}
			Debug.info("</TimePoints>");
		}
		Debug.info("</TimeSchedule>");
	}
}
