/*
 * Builds one short display label for each statistics record held by a StatisticsManager. It reads
 * the manager's record list once to find which of channel, Z section and time point differ across
 * the records. It then labels every record with only the parts that vary, so shared parts are not
 * repeated in each label. Z and T are shown one-based, and the channel is shown by its label
 * string.
 */
package com.api.tools.datainspector;

import java.util.Vector;

/**
* <p>This class is a catch-all utility class that provides various useful
* functions for the data inspector.</p>
*/

public class DataInspectorUtility {
	
	/**
	 * Returns an array in the manager's record order, so autoLabels[i] belongs to
	 * records.elementAt(i). Returns null, not an empty array, when there are no records.
	 */
	public static String[] generateAutoLabels(StatisticsManager manager) {

		String[] autoLabels = null;
		
		Vector records = manager.getRecords();
		
		int count = records.size();
		if (count > 0) {
			autoLabels = new String[count];

			RoiStatistics firstRecord = (RoiStatistics)records.elementAt(0);
			// A single record has nothing to compare against, so it gets the full label. For
			// example, channel label "Red", Z index 0 and T index 4 give "C:Red Z:1 T:5".
			if (count == 1) {
				StringBuffer sb = new StringBuffer();
				sb.append("C:").append(firstRecord.getChannelIndexLabel());
				sb.append(" Z:").append(firstRecord.getZSectionIndex()+1);
				sb.append(" T:").append(firstRecord.getTimePointIndex()+1);
				autoLabels[0] = sb.toString();
			}
			else {
				boolean sameChannel = true;
				boolean sameZSection = true;
				boolean sameTimePoint = true;
				
				int firstChannel = firstRecord.getChannelIndex();
				int firstZSection = firstRecord.getZSectionIndex();
				int firstTimePoint = firstRecord.getTimePointIndex(); 
              
				// Each later record is compared only with the first, and any difference clears the
				// flag for that dimension. A flag therefore stays true only when all records share
				// that value.
				for (int i=1; i<count; i++) {
					RoiStatistics record = (RoiStatistics)records.elementAt(i);
					if (record.getChannelIndex() != firstChannel) {
						sameChannel = false;
					}
					if (record.getZSectionIndex() != firstZSection) {
						sameZSection = false;
					}
					if (record.getTimePointIndex() != firstTimePoint) {
						sameTimePoint = false;
					}
				}

				// The seven branches cover each mix of varying dimensions, and a label shows
				// exactly the dimensions whose flag is false. For example, two records that differ
				// only in Z, with indices 0 and 2, get "Z:1" and "Z:3".
				if (sameChannel == false && sameZSection == false && sameTimePoint == false) {
					for (int i=0; i<count; i++) {
						RoiStatistics record = (RoiStatistics)records.elementAt(i);
						StringBuffer sb = new StringBuffer();
						sb.append("C:").append(record.getChannelIndexLabel());
						sb.append(" Z:").append(record.getZSectionIndex()+1);
						sb.append(" T:").append(record.getTimePointIndex()+1);
						autoLabels[i] = sb.toString();
					}
				}
				else if (sameChannel == false && sameZSection && sameTimePoint) {
					for (int i=0; i<count; i++) {
						RoiStatistics record = (RoiStatistics)records.elementAt(i);
						StringBuffer sb = new StringBuffer();
						sb.append("C:").append(record.getChannelIndexLabel());
						autoLabels[i] = sb.toString();
					}
				}
				else if (sameChannel && sameZSection == false && sameTimePoint) {
					for (int i=0; i<count; i++) {
						RoiStatistics record = (RoiStatistics)records.elementAt(i);
						StringBuffer sb = new StringBuffer();
						sb.append("Z:").append(record.getZSectionIndex()+1);
						autoLabels[i] = sb.toString();
					}
				}
				else if (sameChannel && sameZSection && sameTimePoint == false) {
					for (int i=0; i<count; i++) {
						RoiStatistics record = (RoiStatistics)records.elementAt(i);
						StringBuffer sb = new StringBuffer();
						sb.append("T:").append(record.getTimePointIndex()+1);
						autoLabels[i] = sb.toString();
					}
				}
				else if (sameChannel == false && sameZSection == false && sameTimePoint) {
					for (int i=0; i<count; i++) {
						RoiStatistics record = (RoiStatistics)records.elementAt(i);
						StringBuffer sb = new StringBuffer();
						sb.append("C:").append(record.getChannelIndexLabel());
						sb.append(" Z:").append(record.getZSectionIndex()+1);
						autoLabels[i] = sb.toString();
					}
				}
				else if (sameChannel == false && sameZSection && sameTimePoint == false) {
					for (int i=0; i<count; i++) {
						RoiStatistics record = (RoiStatistics)records.elementAt(i);
						StringBuffer sb = new StringBuffer();
						sb.append("C:").append(record.getChannelIndexLabel());
						sb.append(" T:").append(record.getTimePointIndex()+1);
						autoLabels[i] = sb.toString();
					}
				}
				
				else if (sameChannel && sameZSection == false && sameTimePoint == false) {
					for (int i=0; i<count; i++) {
						RoiStatistics record = (RoiStatistics)records.elementAt(i);
						StringBuffer sb = new StringBuffer();
						sb.append("Z:").append(record.getZSectionIndex()+1);
						sb.append(" T:").append(record.getTimePointIndex()+1);
						autoLabels[i] = sb.toString();
					}
				}
				else {
					// Reached only when all records share channel, Z and T. The labels then fall
					// back to each record's one-based position: "1", "2" and so on.
					for (int i=0; i<count; i++) {
						autoLabels[i] = String.valueOf(i+1);
					}
				}
			}		
		}
		
		return autoLabels;
	}
}
