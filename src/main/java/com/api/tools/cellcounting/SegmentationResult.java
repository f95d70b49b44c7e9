/*
 * Holds the particles found in one image plane (channel, z-section, timepoint), together with the
 * settings that produced them, and derives summary figures from them. The constructor keeps the
 * given list itself rather than a copy. It computes averages, extremes and the intensity sum once,
 * and those figures keep their construction-time values even if the list changes later, for
 * example through deleteSelectedSegmentations. Lookups by index, by point and by rectangle all
 * scan that same list in order.
 */
package com.api.tools.cellcounting;

import java.util.ArrayList;

public class SegmentationResult implements ISegmentationResult {
	
	private final ArrayList<Segmentation> m_Segmentations;
	
	private final String m_ImageFilename;
	private final int m_NumCountedCells;
	private final int m_Channel;
	private final String m_ChannelLabel;
	private final int m_ZSection;
	private final int m_TimePoint;
	private final int m_Threshold;
	private final float m_MinAreaAcceptance;
	private final float m_MicrometersPerPixel;
	
	private float m_AvgArea;								// in square micrometers
	private float m_AvgPerimeter;							// in micrometers
	
	/**
	 * With an empty list, min stays at Float.MAX_VALUE and max at -Float.MAX_VALUE, while the
	 * averages and the total stay 0.
	 */
	private float m_MinIntensity;
	private float m_AvgIntensity;
	private float m_MaxIntensity;
	
	private long m_TotalIntensity;

	
	public SegmentationResult(ArrayList<Segmentation> segmentations, int numCountedCells, int channel, String channelLabel, int zSection, int timepoint, int threshold, float minAreaAcceptance, float micrometersPerPixel, String imageFilename) {
		m_Segmentations = segmentations;
		m_NumCountedCells = numCountedCells;
		m_Channel = channel;
		m_ChannelLabel = channelLabel;
		m_ZSection = zSection;
		m_TimePoint = timepoint;
		m_Threshold = threshold;
		m_MinAreaAcceptance = minAreaAcceptance;
		m_MicrometersPerPixel = micrometersPerPixel;
		m_ImageFilename = imageFilename;
		
		// Runs last because it reads m_Segmentations and m_MicrometersPerPixel, which must already
		// be set.
		_calculateStats();
	}
	
	private void _calculateStats() {
		// loop through segmentation result and figure out some stats
		float avg_pixel_area = 0;
		float avg_pixel_perimeter = 0;
		
		float min_intensity = Float.MAX_VALUE;
		float avg_intensity = 0;
		float max_intensity = -(Float.MAX_VALUE);
		
		long total_intensity = 0;
		
		int num_particles = m_Segmentations.size();
		
		// Skipping an empty list avoids dividing the sums by zero.
		if (num_particles > 0) {
			float min_tmp;
			float max_tmp;
			Segmentation segmentation;
			
			for (int i = 0; i < num_particles; ++i) {
				segmentation = m_Segmentations.get(i);
				avg_pixel_area += segmentation.getPixelArea();
				avg_pixel_perimeter += segmentation.getPixelPerimeter();
				
				min_tmp = segmentation.getMinIntensity();
				if (min_tmp < min_intensity) {
					min_intensity = min_tmp;
				}
				
				max_tmp = segmentation.getMaxIntensity();
				avg_intensity += segmentation.getAverageIntensity();
				
				if (max_tmp > max_intensity) {
					max_intensity = max_tmp;
				}
				
				total_intensity += segmentation.getTotalIntensity();
			}
			
			// These are plain means over particles, not weighted by size: two particles with
			// average intensities 10 and 30 give 20 whatever their areas.
			avg_pixel_area /= num_particles;
			avg_pixel_perimeter /= num_particles;
			avg_intensity /= num_particles;
		}
		
		// Pixel measures become physical units, with area scaled by the square of the pixel size
		// and perimeter scaled linearly. For example, a mean of 100 pixels and 40 pixels at 0.5
		// micrometers per pixel gives 25 square micrometers and 20 micrometers.
		m_AvgArea = avg_pixel_area * (m_MicrometersPerPixel * m_MicrometersPerPixel);
		m_AvgPerimeter = avg_pixel_perimeter * m_MicrometersPerPixel;
		
		m_MinIntensity = min_intensity;
		m_AvgIntensity = avg_intensity;
		m_MaxIntensity = max_intensity;
		
		m_TotalIntensity = total_intensity;
	}
	
	public float getAvgAreaInSquareMicrometers() {
		return m_AvgArea;
	}
	
	public float getAvgPerimeterInMicrometers() {
		return m_AvgPerimeter;
	}
	
	
	/**
	 * Gets absolute minimum intensity of any cell particle within threshold
	 * @return
	 */
	public float getMinIntensity() {
		return m_MinIntensity; 
	}
	
	
	
	/**
	 * Get average intensity
	 * @return
	 */
	public float getAvgIntensity() {
		return m_AvgIntensity;
	}
	
	
	/**
	 * Gets absolude maximum intensity of any cell particle within threshold
	 * @return
	 */
	public float getMaxIntensity() {
		return m_MaxIntensity;
	}
	
	
	/**
	 * Gets the total intensity from all cell particles within threshold
	 * @return
	 */
	public long getTotalIntensity() {
		return m_TotalIntensity;
	}
	
	public ArrayList<Segmentation> getSegmentations() {
		return m_Segmentations;
	}
	
	/**
	 * Out-of-range indices, including negative ones, return null instead of throwing.
	 */
	public Segmentation getSegmentationAt(int idx) {
		Segmentation segmentation = null;
		
		if (idx >= 0 && idx < m_Segmentations.size()) {
			segmentation = m_Segmentations.get(idx);
		}
		
		return segmentation;
	}
	
	public int getNumCountedCells() {
		return m_NumCountedCells;
	}
	
	
	
	public int getChannel() {
		return m_Channel;
	}
	
	public String getChannelLabel() {
		return m_ChannelLabel;
	}
	
	public int getZSection() {
		return m_ZSection;
	}
	
	public int getTimepoint() {
		return m_TimePoint;	
	}
	
	
	public int getThreshold() {
		return m_Threshold;
	}
	
	public float getMinAreaAcceptance() {
		return m_MinAreaAcceptance;
	}
	
	public float getMicrometersPerPixel() {
		return m_MicrometersPerPixel;
	}
	
	public String getImageFilename() {
		return m_ImageFilename;
	}
	
	
	/**
	 * Returns the first segmentation in list order whose outline contains the point, so
	 * overlapping particles resolve to the earlier one. Returns null when none does.
	 */
	public Segmentation getSegmentationAtLocation(int x, int y) {
		int size = m_Segmentations.size();
		
		Segmentation segmentation;
		Segmentation clickedSegmentation = null;
				
		for (int i = 0; i < size; ++i) {
			segmentation = m_Segmentations.get(i);
			
			// quick check to see if bounds intersect -- if not then discard
			if (segmentation.isPointWithinBounds(x, y)) {
				// check if polygon contains point (more expensive)
				if (segmentation.fastContains(x, y)) {
					clickedSegmentation = segmentation;
					break;
				}
			}
		}
		
		return clickedSegmentation;
	}
	
	/**
	 * Returns a list of contour that are contained within the specified bounding box
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public ArrayList<Segmentation> getSegmentationsWithinBounds(int x1, int y1, int x2, int y2) {
		ArrayList<Segmentation> list = new ArrayList<Segmentation>();
		
		int num_segmentations = m_Segmentations.size();
		Segmentation st;
		
		// Each segmentation decides membership through isContourBoundsWithinRange, and the result
		// is a new list, so changing it leaves this result's list untouched.
		for (int i = 0; i < num_segmentations; ++i) {
			st = m_Segmentations.get(i);
			if (st.isContourBoundsWithinRange(x1, y1, x2, y2)) {
				list.add(st);
			}
		}
		
		return list;
	}
	
	
	
	/**
	 * Deletes selected segmentations and returns the number deleted
	 * @return
	 */
	public int deleteSelectedSegmentations() {
		Segmentation segmentation;
		
		int num_deleted = 0;
		
		int num_segmentations = m_Segmentations.size();
		// Walking from the end means remove(i) shifts only elements already visited. With selected
		// items at 1 and 2 of 4, index 2 goes first and index 1 still points at the right item.
		// The list is the one passed to the constructor, so any caller holding it sees the
		// removals.
		for (int i = num_segmentations - 1; i >= 0; --i) {
			segmentation = m_Segmentations.get(i);
			if (segmentation.isSelected()) {
				m_Segmentations.remove(i);
				++num_deleted;
			}
		}
		
		return num_deleted;
	}
}
