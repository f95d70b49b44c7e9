/*
 * Keeps decoded panel thumbnails in one process-wide, insertion-ordered map keyed by thumbnail
 * file path, and attaches them to the panels of a data review model. The map keeps a running
 * estimate of its memory use in megabytes and drops its oldest entry once that estimate passes a
 * configured limit. updateThumbnailInfo first calls loadThumbnails to fill the map for one
 * time/Z/channel slice, then walks every well and panel. For each panel it gives the cached image
 * and its GUID, or null and an empty GUID. loadThumbnail reads a single GUID's thumbnail into the
 * same map.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.iwl.util.PerfUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

public class ThumbnailMasterCache extends LinkedHashMap<String, BufferedImage> {
	/**
	 * Limit in MB for the running size estimate, compared in removeEldestEntry; it keeps this
	 * default unless the configuration read in getInstance succeeds.
	 */
	private static int MAX_ENTRY_SIZE_MB = 1000;// default 1000MB
	/**
	 * Running estimate in MB of all stored images, at 2 bytes per pixel; put and putAll add to it
	 * and eviction subtracts from it.
	 */
	private double m_Size_mb;
	private static ThumbnailMasterCache s_ThumbnailCache = null;

	/**
	 * Lazily creates the shared map on first call, and only then reads the size limit from
	 * configuration; any failure there is swallowed, so the limit stays at its current value.
	 */
	public static ThumbnailMasterCache getInstance() {
		if (s_ThumbnailCache == null) {
			s_ThumbnailCache = new ThumbnailMasterCache();
			try {
				MAX_ENTRY_SIZE_MB = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getThumbnailMaxCacheSize();
			} catch (Exception e) {
			}
		}
		return s_ThumbnailCache;
	}

	private void ThumbnailMasterCache() {
	}

	@Override
	public BufferedImage put(String filename, BufferedImage thumbnail) {
		// Estimate is width times height times 2 bytes, in MiB; a 512x512 thumbnail adds 524288
		// bytes, or 0.5 MB.
		m_Size_mb += (thumbnail.getWidth() * thumbnail.getHeight() * 2 / (1024.0 * 1024.0));
		return super.put(filename, thumbnail);
	}

	@Override
	public void putAll(Map<? extends String, ? extends BufferedImage> thumbnailMap) {
		// Adds the estimated size of every incoming image before delegating to the map.
		Iterator it = thumbnailMap.values().iterator();
		while (it.hasNext()) {
			BufferedImage thumbnail = (BufferedImage) it.next();
			m_Size_mb += (thumbnail.getWidth() * thumbnail.getHeight() * 2 / (1024.0 * 1024.0));
		}
		super.putAll(thumbnailMap);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
		boolean needToRemove = (this.m_Size_mb > MAX_ENTRY_SIZE_MB);
		if (needToRemove && eldest != null && eldest.getValue() != null) {
			m_Size_mb -= (eldest.getValue().getWidth() * eldest.getValue().getHeight() *2 / (1024.0 * 1024.0));
		}
		Debug.debug("Thumbnail Master Cache size = " + m_Size_mb + "; remove = " + needToRemove);
		return needToRemove;
	}

	public static void updateThumbnailInfo(IDataReviewOverviewModel dataReviewModel, final int fTime, final int fZ, final int fChannel) {
		PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(new String());
		try {
			PanelDataCacheManager2 panelDataCacheManager = PanelDataCacheManager2.getSharedInstance();
			Vector wellInfoVector = dataReviewModel.getWellInfoList();			
			// Two lookups are built from the image stack: GUID to Image, and
			// well/field/time/Z/channel key to GUID. The panel loop uses the second to find each
			// panel's GUID.
			Map guidImageMap = dataReviewModel.getDRImageStack().buildGuidToImageMap();
			Map guidWftzc_Map = dataReviewModel.getDRImageStack().buildWFTZC_GuidMap();
			// Fills the cache for the whole slice first, so most panels below are served by the
			// containsKey branch instead of reading from disk.
			loadThumbnails(dataReviewModel, fTime, fZ, fChannel);
			if (wellInfoVector != null) {
				int processedCount = 0;
				int lastPerc = 0;
				// Percent per well; with 40 wells this is 2.5, so the well at index 4 gives 10%
				// and sends a progress message.
				double mult = 100.0 / wellInfoVector.size();
				Iterator wellInfoIterator = wellInfoVector.iterator();
				while (wellInfoIterator.hasNext()) {
					WellInfo wellInfo = (WellInfo) wellInfoIterator.next();
					Vector panelVector = wellInfo.getCCDPanelVector();

					for (int panelIndex = 0; panelIndex < panelVector.size(); panelIndex++) {
						CCDPanelInfo ccdPanelInfo = (CCDPanelInfo) panelVector.get(panelIndex);
						// Panel position in the well's panel vector serves as the field index of
						// the lookup key.
						String guid = (String) guidWftzc_Map.get(ImageStack.wftzcKey(wellInfo.getGEWellLabel(), panelIndex, fTime, fZ, fChannel));
						String thumbnail = "";
						if (guid != null) {
							thumbnail = panelDataCacheManager.getThumbnailImage(guid, false);
							if (thumbnail != null && thumbnail.length() > 0) {
								if (ThumbnailMasterCache.getInstance().containsKey(thumbnail)) {
									Image image = (Image) guidImageMap.get(guid);
									ccdPanelInfo.setThumbnailImage(ThumbnailMasterCache.getInstance().get(thumbnail));
									ccdPanelInfo.setGuid(guid);
								} else {
									Debug.debug("Reading thumbnail " + thumbnail);
									BufferedImage bufferedImage;
									try {
										bufferedImage = ImageIO.read(new File(thumbnail));
										ThumbnailMasterCache.getInstance().put(thumbnail, bufferedImage);
										ccdPanelInfo.setThumbnailImage(bufferedImage);
										ccdPanelInfo.setGuid(guid);
										Image image = (Image) guidImageMap.get(guid);
									} catch (IOException e) {
										Debug.warn("Error reading the thumbnail jpeg file from disk");
									} catch (Exception e) {
										Debug.warn("Error reading the thumbnail jpeg file from disk");
									}
								}
							} else {
								ccdPanelInfo.setThumbnailImage(null);
								ccdPanelInfo.setGuid("");// No thumbnail found
							}
						} else {
							ccdPanelInfo.setThumbnailImage(null);
							ccdPanelInfo.setGuid("");// No GUID found
						}
					}
					// Progress is computed before processedCount is incremented, and a status
					// message is sent only when the percentage changes to a multiple of 10.
					int curPerc = (int)(processedCount * mult);
					if (curPerc != lastPerc) {
						lastPerc = curPerc;
						if (lastPerc == 0) {
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Normalized thumbnails.", true);
						} else if (lastPerc % 10 == 0) {
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, String.format("Normalizing thumbnails...%d%% (%d/%d)", lastPerc, processedCount, wellInfoVector.size()), true);
						}
					}
					processedCount++;					
				}
			}
		} catch (Exception ee) {
			Debug.info("Error updating thumbnail ");
		}
		mark.mark("ThumbnailMasterCache::Updated thumbnails");
	}

	private static void loadThumbnails(IDataReviewOverviewModel dataReviewModel, final int fTime, final int fZ, final int fChannel) {
		PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(new String());
		PanelDataCacheManager2 panelDataCacheManager = PanelDataCacheManager2.getSharedInstance();
		int totalReadTimeMs = 0;
		// ImageIO's disk cache is turned off while reading and the previous setting is restored in
		// finally, even on early return or exception.
		boolean oldUseCache = ImageIO.getUseCache();
		ImageIO.setUseCache(false);		
		try {
			// A null GUID list ends the method early; the finally block still runs, but the perf
			// mark is skipped.
			String[] guidList = dataReviewModel.getDRImageStack().findAllGuidsForTZC(fTime, fZ, fChannel);
			if (guidList == null) {
				return;
			}
			int lastPerc = 0;
			double mult = 100.0 / guidList.length;
			int guidCount = 0;
			for (String guid : guidList) {
				String thumbnail = panelDataCacheManager.getThumbnailImage(guid, false);
				if (thumbnail != null && thumbnail.length() > 0) {
					if (!ThumbnailMasterCache.getInstance().containsKey(thumbnail)) {
						BufferedImage bufferedImage;
						try {
							// Only successful reads add to the total read time; failed reads are
							// logged and skipped.
							long startRead = System.currentTimeMillis();
							bufferedImage = ImageIO.read(new File(thumbnail));
							ThumbnailMasterCache.getInstance().put(thumbnail, bufferedImage);
							long endRead = System.currentTimeMillis();
							totalReadTimeMs += (endRead - startRead);
						} catch (IOException e) {
							Debug.warn("Error reading the thumbnail jpeg file from disk");
						} catch (Exception e) {
							Debug.warn("Error reading the thumbnail jpeg file from disk");
						}
					}
				} 
				int curPerc = (int)(guidCount * mult);
				if (curPerc != lastPerc) {
					lastPerc = curPerc;
					if (lastPerc == 0) {
						EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Thumbnails loaded.", true);
					} else if (lastPerc % 10 == 0) {
						EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, String.format("Loading thumbnails...%d%% (%d/%d)", lastPerc, guidCount, guidList.length), true);
					}
				}
				guidCount++;					
			}

		} finally {
			ImageIO.setUseCache(oldUseCache);
			// Clears the status bar with a blank message once loading ends or fails.
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, " ", null);
		}

		mark.mark("ThumbnailMasterCache::loadThumbnails, reading time = " + totalReadTimeMs);
	}

	
	/**
	 * Same read-and-cache steps as loadThumbnails, for one GUID and with no progress messages. A
	 * null or empty GUID returns at once, and the perf mark is not recorded in that case.
	 */
	public static void loadThumbnail(String guid) {
		PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(new String());
		PanelDataCacheManager2 panelDataCacheManager = PanelDataCacheManager2.getSharedInstance();
		int totalReadTimeMs = 0;
		boolean oldUseCache = ImageIO.getUseCache();
		ImageIO.setUseCache(false);		
		try {
			if (guid == null || guid.isEmpty()) {
				return;
			}
			String thumbnail = panelDataCacheManager.getThumbnailImage(guid, false);
			if (thumbnail != null && thumbnail.length() > 0) {
				if (!ThumbnailMasterCache.getInstance().containsKey(thumbnail)) {
					BufferedImage bufferedImage;
					try {
						long startRead = System.currentTimeMillis();
						bufferedImage = ImageIO.read(new File(thumbnail));
						ThumbnailMasterCache.getInstance().put(thumbnail, bufferedImage);
						long endRead = System.currentTimeMillis();
						totalReadTimeMs += (endRead - startRead);
					} catch (IOException e) {
						Debug.warn("Error reading the thumbnail jpeg file from disk");
					} catch (Exception e) {
						Debug.warn("Error reading the thumbnail jpeg file from disk");
					}
				}
			} 
		} finally {
			ImageIO.setUseCache(oldUseCache);
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, " ", null);
		}

		mark.mark("ThumbnailMasterCache::loadThumbnail, reading time = " + totalReadTimeMs);
	}

}
