/*
 * Describes one file merged into an image stack, with its name, creation date and time as strings,
 * and a UUID; writeFile emits each as a merge history entry.
 */
package com.api.applications.boxer.data.imagestack;

import java.util.UUID;

public class MergeFile {
	
	String mergeTime = "";
	String mergeFile = "";
	String mergeDate = "";
	/**
	 * The random UUID is replaced by whatever the constructor receives, including null.
	 */
	UUID   mergeUuid = UUID.randomUUID();
	
	public MergeFile(String fileName, String date, String time,  UUID uuid) {
		this.mergeFile = fileName;
		this.mergeDate = date;
		this.mergeTime = time;
		this.mergeUuid = uuid;
	}
	
	public String getMergeFileTime() {
		return mergeTime;
	}
	public void setMergeFileTime(String mergeTime) {
		this.mergeTime = mergeTime;
	}
	public String getMergeFileName() {
		return mergeFile;
	}
	public void setMergeFileName(String mergeFile) {
		this.mergeFile = mergeFile;
	}
	public String getMergeFileDate() {
		return mergeDate;
	}
	public void setMergeFileDate(String mergeDate) {
		this.mergeDate = mergeDate;
	}
	public UUID getMergeFileUuid() {
		return mergeUuid;
	}
	public void setMergeFileUuid(UUID mergeUuid) {
		this.mergeUuid = mergeUuid;
	}
}
