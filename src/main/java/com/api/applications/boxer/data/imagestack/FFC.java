/*
 * Records whether the FFC was applied, the gain and offset file names, and a date and time kept as
 * strings; Image holds one of these. Every field starts as false or null until its setter runs.
 */
package com.api.applications.boxer.data.imagestack;

public class FFC
{
private boolean applied = false;
private String gainFileName = null;
private String offsetFileName = null;
private String date = null;
private String time = null;
public boolean isApplied() {
	return applied;
}
public void setApplied(boolean applied) {
	this.applied = applied;
}
public String getGainFileName() {
	return gainFileName;
}
public void setGainFileName(String gainFileName) {
	this.gainFileName = gainFileName;
}
public String getOffsetFileName() {
	return offsetFileName;
}
public void setOffsetFileName(String offsetFileName) {
	this.offsetFileName = offsetFileName;
}
public String getDate() {
	return date;
}
public void setDate(String date) {
	this.date = date;
}
public String getTime() {
	return time;
}
public void setTime(String time) {
	this.time = time;
}
}
