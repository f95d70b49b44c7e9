/*
 * Keeps one timer's name, its in and out trigger strings and its interval as a plain mutable value
 * holder; the strings stay null and the interval 0.0 until set, and nothing is validated.
 */
package com.api.image.formats.zeiss;

public class ZeissTimer {

	private String m_Name;
	private String m_TriggerIn;
	private String m_TriggerOut;

	private double m_Interval;


	public void setName(String m_Name) {
		this.m_Name = m_Name;
	}
	public String getName() {
		return m_Name;
	}

	public void setInterval(double m_Interval) {
		this.m_Interval = m_Interval;
	}
	public double getInterval() {
		return m_Interval;
	}

	public void setTriggerIn(String m_TriggerIn) {
		this.m_TriggerIn = m_TriggerIn;
	}
	public String getTriggerIn() {
		return m_TriggerIn;
	}

	public void setTriggerOut(String m_TriggerOut) {
		this.m_TriggerOut = m_TriggerOut;
	}
	public String getTriggerOut() {
		return m_TriggerOut;
	}
}
