/*
 * Holds the application-wide current, opened and acquired image stacks and a map of experiments in
 * static fields, reads XDCE files into image stacks and writes them back as XML. Loading goes
 * through loadFile_SAX, which reuses the opened or acquired stack when it already covers the file
 * and otherwise parses a new stack with a SAX handler. writeFile rewrites a whole file from a
 * stack. appendImages, insertAnalysis, appendAutoFocusResults and updatePerformanceEvents instead
 * patch an existing file in place: each renders a fragment with XmlWriter, cuts it out of a
 * wrapper element and places it near the end of the file. The stack setters notify listeners
 * through EventNotifier only when the stored reference changes.
 */
package com.api.applications.boxer.data.imagestack;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.xml.ImageStackSAXContentHandler;
import com.api.applications.boxer.data.xml.ImageStackXMLTags;
import com.api.applications.boxer.data.xml.ImageStackXMLUtils;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ImageStackConfigEvent;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.framework.util.Debug;
import com.api.framework.xml.XmlFileReader;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.PerfUtil;
import com.api.scripting.IJyAnalysis;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Keeps the current, opened and acquired image stacks and the known experiments,
 * and reads and writes XDCE files.
 *
 * When an image stack (file) is opened it is parsed into a new image stack,
 * unless it is already the opened or the acquired image stack.
 **/
public class ImageStackConfig {

	/**
	 * Loads without forcing, so an already opened or acquired stack for the same file is reused.
	 */
	public static void loadFile(final File file) throws Exception {
		loadFile(file, false);
	}

	/**
	 * Every load goes through the SAX loader; forceReload set to true skips all reuse checks and
	 * always parses the file again.
	 */
	public static void loadFile(final File file, final boolean forceReload) throws Exception {
		loadFile_SAX(file, forceReload);
	}
	
	/**
	 * Synchronized on the class, so two full writes never interleave. Serializes the whole stack
	 * into one XML document and writes it to the stack's own file, with user stored as the
	 * operator name.
	 */
	public static synchronized void writeFile(ImageStack imageStack, String user) {
		File xdceFile = imageStack.getFile();

		Images imgs = imageStack.getImagesElement();
		// Sorting reorders the stack's own image set with ImageComparator1, so the new order
		// remains after the write.
		imgs.sortImages();
		
		// Copied into a list so the writer gets the event values; when the stack has no event map
		// the list stays empty.
		ArrayList<PerformanceEvent> perf_events = new ArrayList<PerformanceEvent>();
		if (imageStack.getPerformanceEvents() != null) {
			perf_events.addAll(imageStack.getPerformanceEvents().values());
		}

		XmlWriter xmlWriter = new XmlWriter();
		AcquisitionProtocol protocol = imageStack.getProtocol();

		xmlWriter.element(ImageStackXMLTags.IMAGESTACK_TAG);
		// The plate id attribute is written only for a non-empty annotation.
		if (!imageStack.getAnnotation().isEmpty()) {
			xmlWriter.attribute(ImageStackXMLTags.PLATEID_TAG, imageStack.getAnnotation());
		}

		xmlWriter.elementGUID(imageStack)
			.element(ImageStackXMLTags.APPLICATION_TAG)
				.attribute("name", imageStack.getAppName())
				.attribute("software_version", imageStack.getAppVersion())
				.attribute("software_label", imageStack.getAppLabel())
				.attribute("serial_number", ScanManager.getSharedInstance().getInstSerialNum())
			.end()
			.element(ImageStackXMLTags.CREATION_TAG)
				.attribute("date", imageStack.getCreation().getDate())
				.attribute("time", imageStack.getCreation().getTime())
				.attribute("timeZoneOffset", Long.toString(ScanManager.getSharedInstance().getTimeZoneOffset_ms()))
			.end();

		// The merge history element is left out altogether when no files were merged.
		if (imageStack.getMergeHistory().getMergedFiles().size() > 0) {
			xmlWriter.element(ImageStackXMLTags.MERGEHISTORY_TAG);
			for (MergeFile mergeFile : imageStack.getMergeHistory().getMergedFiles()) {
				xmlWriter.element(ImageStackXMLTags.MH_MERGEFILE_TAG)
					.attribute("file", mergeFile.getMergeFileName())
					.attribute("creation_date", mergeFile.getMergeFileDate())
					.attribute("creation_time", mergeFile.getMergeFileTime())
					.attribute("uuid", mergeFile.getMergeFileUuid().toString()).end();
			}
			xmlWriter.end();
		}

		xmlWriter.element(ImageStackXMLTags.OPERATOR_TAG)
				.attribute("login", imageStack.getOperatorLogin())
				.attribute("name", user)
			.end()
			.element(ImageStackXMLTags.COMPUTER_TAG)
				.attribute("name", imageStack.getComputerName())
			.end();

		// The protocol is written into the same writer between computer and specimen holder, so
		// element order in the file follows the call order here.
		ProtocolConfig.writeFile(imageStack.getProtocol(), xdceFile, xmlWriter, true);

		xmlWriter.elementSpecimenHolder(protocol)
			.element(ImageStackXMLTags.CORRECTIONINFO_TAG).end()
			.element(ImageStackXMLTags.AUTOFOCUSRESULTS_TAG)
				.writeAFInfos(imageStack.getImagesElement().getImageSet()).end()
			.element(ImageStackXMLTags.IMAGES_TAG)
				.attribute("version", imageStack.getImagesElement().getVersion())
				.attribute("image_format", imageStack.getImagesElement().getImage_format())
				.attribute("path", imageStack.getImagesElement().getPath())
				.attribute("number", XmlWriter.formatNumberOfImages(
								imageStack.getImagesElement().getImageSet() != null ? imageStack.getImagesElement().getImageSet().size() : 0))
				.attribute("mcMode", Boolean.toString(imageStack.getProtocol().isMCMode()))
				.writeImages(imageStack.getImagesElement().getImageSet())
			.end()
			.writePerfTimesElement(perf_events)
			.end();

		xmlWriter.write(xdceFile);
	}

	/**
	 * Adds images to an existing XDCE file through the caller's open channel without rewriting it.
	 * tagPositions caches the file offsets of "<Images " at index 0 and of the number attribute
	 * value at index 1. Pass null the first time, then pass back the returned list on later calls
	 * for the same file so both searches are skipped. The channel is not closed here.
	 */
	public static List<Long> appendImages(final FileChannel fCh, ArrayList<Image> images, List<Long> tagPositions) {
		final String T_ImagesN1   = "<Images ", T_ImagesN2 = "number=\"";
		long T_ImagesN1_pos, T_ImagesN2_pos;
		List<Long> newTagPositions = tagPositions;
		try {
			// The caller's list is sorted in place.
			images.sort(new ImageComparator1());
			
			XmlWriter xmlWriter = new XmlWriter();
			xmlWriter.element(ImageStackXMLTags.ftag);	
			xmlWriter.writeImageSet(images.toArray(new Image[0]));
			String xml = xmlWriter.asString();
			// The writer wraps the images in an ImageStackXMLTags.ftag element; only the text
			// between fstag and fetag is kept, so the file receives bare image entries.
			int a = xml.indexOf(ImageStackXMLTags.fstag);
			int b = xml.indexOf(ImageStackXMLTags.fetag);
			xml = xml.substring(a + ImageStackXMLTags.fstag.length(), b);						
			
			final PerfUtil.PerfMark perf1 = PerfUtil.getSharedInstance().get("appendImages");
			if( tagPositions == null )	 {
				newTagPositions = new ArrayList<Long>();
				// Searches forward from the start of the file; the number attribute is then looked
				// for only after that position, so an earlier "number=" elsewhere is not picked
				// up.
				T_ImagesN1_pos = ImageStackXMLUtils.findPos(fCh, T_ImagesN1, 0L, false);
				newTagPositions.add(T_ImagesN1_pos);
				T_ImagesN2_pos = ImageStackXMLUtils.findPos(fCh, T_ImagesN2, T_ImagesN1_pos, false);
				newTagPositions.add(T_ImagesN2_pos);
			}

			fCh.position(newTagPositions.get(1));

			// Up to 10 bytes at the number attribute position are read and parsed as the count
			// already in the file.
			ByteBuffer buff = ByteBuffer.allocate(10);
			fCh.read(buff);
			buff.flip();			
			StringBuffer sb = new StringBuffer();
			sb.append( ImageStackXMLUtils.bbToStr(buff) );
			int existed_images = Integer.valueOf(sb.toString());
			
			ByteBuffer newNumberBuff = ImageStackXMLUtils.strToBB( XmlWriter.formatNumberOfImages( existed_images+images.size() ) );
			
			// OverWrite the "number of images" with # > 0
			fCh.position(newTagPositions.get(1));
			fCh.write( newNumberBuff );			
			
			// Example: with 0 existing images the element is still "<Images .../>". Its "/>" is
			// overwritten by "> " (the same two bytes), then the images and a closing "</Images>"
			// are inserted right after the ">", turning it into an open element.
			if(existed_images == 0) {
				// the empty <Images .../> element is opened and closed around the new images
				long pos = ImageStackXMLUtils.findPos(fCh, "/>", newTagPositions.get(0), true);

				fCh.position(pos);
				fCh.write(ImageStackXMLUtils.strToBB("> "));

				ImageStackXMLUtils.insertNearEnd(fCh, pos+1, xml + System.lineSeparator() + "</Images>" + System.lineSeparator() );

			} else {
				// With images already present, the new ones go before the last "</Images>", found
				// by searching backwards.
				ImageStackXMLUtils.insertNearEnd( fCh, ImageStackXMLUtils.findPosRev(fCh, "</Images>"), xml );
			}

			
			// Flushes file content to the device without forcing metadata.
			fCh.force(false);
			perf1.mark("_rewriteXDCE: force " + images.size());	
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newTagPositions;
		
	}
	
	
	
	/**
	 * Unlike the other patching methods, this one opens and closes the file itself from its path.
	 * The analyses fragment is inserted before the last "</ImageStack>", so it ends up as the
	 * final child of the root element.
	 */
	public static void insertAnalysis(final String pathXDCEfile, Collection<IJyAnalysis> analyses, Vector<IJyAnalysis> accumulatedAnalyses) {
		try {
			RandomAccessFile xdceFile = new RandomAccessFile(pathXDCEfile, "rw");
			FileChannel fCh = xdceFile.getChannel();

			final PerfUtil.PerfMark perf1 = PerfUtil.getSharedInstance().get("insertAnalysis");
			
			XmlWriter xmlWriter = new XmlWriter();
			xmlWriter.element(ImageStackXMLTags.ftag);
			xmlWriter.writeAnalysesElement(analyses, accumulatedAnalyses);
			String xml = xmlWriter.asString();
			int a = xml.indexOf(ImageStackXMLTags.fstag);
			int b = xml.indexOf(ImageStackXMLTags.fetag);
			xml = xml.substring(a + ImageStackXMLTags.fstag.length(), b);

			ImageStackXMLUtils.insertNearEnd( fCh, ImageStackXMLUtils.findPosRev(fCh, "</ImageStack>"), xml );
			

			
			// force(true) also writes file metadata.
			fCh.force(true);
			perf1.mark("_rewriteXDCE_Analysis: force");	
			
			fCh.close();
			xdceFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts autofocus entries for the given images before the last "</AutoFocusResults>" in the
	 * file behind the caller's channel, which stays open.
	 */
	public static void appendAutoFocusResults(final FileChannel fCh, List<Image> xdceImages) {
		try {
			final String T_AutoFocusResults_END   = "</AutoFocusResults>";

			XmlWriter xmlWriter = new XmlWriter();
			xmlWriter.element(ImageStackXMLTags.ftag);
			xmlWriter.writeAFInfoSet(xdceImages.toArray(new Image[0]));
			String xml = xmlWriter.asString();
			// When the rendered text starts with ImageStackXMLTags.fsetag, the file is left
			// untouched.
			if(xml.startsWith(ImageStackXMLTags.fsetag)) 
				return;
			
			int a = xml.indexOf(ImageStackXMLTags.fstag);
			int b = xml.indexOf(ImageStackXMLTags.fetag);
			xml = xml.substring(a + ImageStackXMLTags.fstag.length(), b);

			final PerfUtil.PerfMark perf1 = PerfUtil.getSharedInstance().get("appendAutoFocusResults");
			ImageStackXMLUtils.insertNearEnd( fCh, ImageStackXMLUtils.findPosRev(fCh, T_AutoFocusResults_END), xml );
			
			fCh.force(true);
			perf1.mark("_rewriteXDCE_AutoFocusResults: force");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the rendered performance events element to replaceNearEnd with the performance events
	 * tag, whereas the other patching methods insert before a closing tag.
	 */
	public static void updatePerformanceEvents(final FileChannel fCh, ArrayList<PerformanceEvent> performanceEvents) {
		try {
			XmlWriter xmlWriter = new XmlWriter();
			xmlWriter.element(ImageStackXMLTags.ftag);
			xmlWriter.writePerfTimesElement(performanceEvents);
			String xml = xmlWriter.asString();
			
			int a = xml.indexOf(ImageStackXMLTags.fstag);
			int b = xml.indexOf(ImageStackXMLTags.fetag);
			xml = xml.substring(a + ImageStackXMLTags.fstag.length(), b);			
			
			final PerfUtil.PerfMark perf1 = PerfUtil.getSharedInstance().get("insertPerformanceEvents");
			ImageStackXMLUtils.replaceNearEnd( fCh, ImageStackXMLTags.PERFORMANCEEVENTS_TAG, xml);

			fCh.force(true);
			perf1.mark("_rewriteXDCE_PerformanceEvents: force");			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	  	
	
	/**
	 * Keys experiments by their XDCE UUID. Nothing happens when the map, the experiment or its
	 * UUID is null. When an experiment with the same UUID is already stored, only a console
	 * message is printed and the stored one is kept.
	 */
	public static void addExperiment(final Experiment experiment) {
		if (experimentMap == null || experiment == null || experiment.getXdceUUID() == null)
			return;

		Experiment current_experiment = experimentMap.get(experiment
				.getXdceUUID());
		// a new experiment has to be added into the map with its own UUID
		if (current_experiment != null) {
			System.out
					.println("This experiment is in the map ... WHAT TO DO HERE ??????");
		} else
			experimentMap.put(experiment.getXdceUUID(), experiment);
	}

	/**
	 * Points images at the folder of the opened file when it differs from the folder recorded in
	 * the file. Example: file1 "/data/run1/plate.xdce" gives "/data/run1/", the trailing separator
	 * is cut to give "/data/run1", and if path is "/old/run1" the images path becomes
	 * "/data/run1". A null file or a null or empty path leaves images unchanged.
	 */
	public static void comparePaths(File file1, String path, Images images)
			throws Exception {
		if (file1 == null || path == null || path.length() <= 0)
			return;
		String fp = file1.getAbsolutePath();
		String filePath = fp.substring(0, fp.length()
				- file1.getName().length());
		Debug.info("\nOpened folder path = " + filePath);
		// strip the trailing separator from the folder of the opened file
		if ((filePath != null) && (filePath.length() > 0)) {
			// Because filePath ends with the separator, the last one found is the trailing one.
			int last = filePath.lastIndexOf(File.separator);
			if (last > -1) {
				filePath = filePath.substring(0, last);
				Debug.info("\nStripped the last file separator from opened file folder = "
						+ filePath);
			}
		}
		Debug.info("\nRead folder = " + path);
		if (!filePath.equals(path)) {
			images.setPath(filePath); // from the opened file path
			Debug.info("\nThe image folder has been changed to "
					+ images.getPath());
		}
	}

	public static ImageStack getAcquiredImageStack() {
		return acquiredImageStack;
	}

	public static Experiment getCurrentExperiment() {
		return currentExperiment;
	}

	public static ImageStack getCurrentImageStack() {
		return currentImageStack;
	}

	public static HashMap<UUID, Experiment> getExperimentMap() {
		return experimentMap;
	}

	public static ImageStack getOpenedImageStack() {
		return openedImageStack;
	}

	/**
	 * False without an acquired stack. With one, true whenever the current or the opened stack is
	 * null; otherwise true only if the current stack equals the acquired one.
	 */
	public static boolean isCurrentImageStackAcquiredImageStack() {
		if (acquiredImageStack == null) {
			return false;
		} else {
			if ((currentImageStack == null) || (openedImageStack == null)) {
				return true;
			} else {
				return (((currentImageStack == null)
						|| (!currentImageStack.equals(acquiredImageStack))) ? false
						: true);
			}
		}
	}

	/**
	 * True only when the current and opened stacks are both set and equal.
	 */
	public static boolean isCurrentImageStackOpenedImageStack() {
		return (((currentImageStack == null) || (openedImageStack == null)
				|| (!currentImageStack.equals(openedImageStack))) ? false
				: true);
	}

	/**
	 * Compared by reference, so passing the stored stack again sends no ACQUIRED_STACK event.
	 */
	public static void setAcquiredImageStack(ImageStack acquiredImageStack) {
		if (ImageStackConfig.acquiredImageStack != acquiredImageStack) {
			ImageStackConfig.acquiredImageStack = acquiredImageStack;
			EventNotifier.getInstance().notifyImageStackConfigChanged(ImageStackConfigEvent.ACQUIRED_STACK);
		}
	}

	/**
	 * Unlike the stack setters, no event is sent.
	 */
	public static void setCurrentExperiment(Experiment pExperiment) {
		currentExperiment = pExperiment;
	}

	public static void setCurrentImageStack(ImageStack currentImageStack) {
		if (ImageStackConfig.currentImageStack != currentImageStack) {
			ImageStackConfig.currentImageStack = currentImageStack;
			EventNotifier.getInstance().notifyImageStackConfigChanged(ImageStackConfigEvent.CURRENT_STACK);
		}
	}

	/**
	 * Replaces the map itself; with null, addExperiment does nothing.
	 */
	public static void setExperimentMap(HashMap<UUID, Experiment> experimentMap) {
		ImageStackConfig.experimentMap = experimentMap;
	}

	public static void setOpenedImageStack(ImageStack openedImageStack) {
		if (ImageStackConfig.openedImageStack != openedImageStack) {
			ImageStackConfig.openedImageStack = openedImageStack;
			EventNotifier.getInstance().notifyImageStackConfigChanged(ImageStackConfigEvent.OPENED_STACK);
		}
	}

	/**
	 * Packs the four values into a new array in the given order.
	 */
	private static int[] flip(int a, int b, int c, int d) {
		return new int[] { a, b, c, d };
	}

	/**
	 * Builds a new map on each call, keyed by the sixteen four-character strings made of 1s and
	 * 2s, each mapped to its own four-element array of 0s and 1s. Some keys share equal values,
	 * for example "1112" and "1212".
	 */
	public static HashMap<String, int[]> initializeNamingRulesMap () {
		HashMap<String,int[]> rulesMap = new HashMap<String,int[]>();
		
		rulesMap.put("1111", flip(0,1,0,0));
		rulesMap.put("1112", flip(1,0,0,1));
		rulesMap.put("1121", flip(1,0,1,0));
		rulesMap.put("1122", flip(1,0,1,1));
		rulesMap.put("1211", flip(1,0,0,0));
		rulesMap.put("1212", flip(1,0,0,1));
		rulesMap.put("1221", flip(1,0,1,0));
		rulesMap.put("1222", flip(1,0,1,1));
		rulesMap.put("2111", flip(1,1,0,0));
		rulesMap.put("2112", flip(1,1,0,1));
		rulesMap.put("2121", flip(1,1,1,0));
		rulesMap.put("2122", flip(1,1,1,1));
		rulesMap.put("2211", flip(1,1,0,0));
		rulesMap.put("2212", flip(1,1,0,1));
		rulesMap.put("2221", flip(1,1,1,0));
		rulesMap.put("2222", flip(1,1,1,1));
		
		return rulesMap;
	}
	
	/**
	 * Heap use is sampled before and after parsing, so the logged memory is the change in used
	 * heap, which garbage collection during parsing can make smaller or even negative.
	 */
	private static void loadFile_SAX(final File file, final boolean forceReload) throws Exception {
						
		long mem_used_a = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());			

		// All three reuse branches apply only without forceReload.
		if ((!forceReload) && (openedImageStack != null)
				&& (openedImageStack.sameFile(file))) {
			// There is nothing to do because there is already an opened image
			// stack for this file.
			Debug.info("Image Stack " + file.getAbsolutePath()
					+ " already loaded.");
			return;
		}
		else if ((!forceReload) && (acquiredImageStack != null)
				&& (acquiredImageStack.sameFile(file))) {
			// There is nothing to do because there is already an acquired
			// image stack for this file, set this imageStack to opened
			Debug.info("Image Stack " + file.getAbsolutePath()
					+ " assigned from current image stack.");
			openedImageStack = acquiredImageStack;
			return;
		}
		else if ((ReviewScanManager.isReady() ? ReviewScanManager
						.getInstance().shouldLoadImageStack() : false)
				&& (!forceReload)
				&& (acquiredImageStack != null)
				&& (acquiredImageStack.getImageStackDestinationFolder().equals(
						file.getParentFile().getAbsolutePath()))) {

			// reuse the acquired image stack for this file
			Debug.info("Image Stack " + file.getAbsolutePath()
					+ " assigned from current image stack.");
			acquiredImageStack.setFile(file);
			openedImageStack = acquiredImageStack;
			return;
		}
		
		/*
		 * the new image stack will be read as it is, only if it differs from the opened one
		 */
		long pt_a = System.currentTimeMillis();
		final ImageStack newImageStack = new ImageStack();
		newImageStack.setFile(file);

		// Parse the file with a SAX handler
		ImageStackSAXContentHandler isSh = new ImageStackSAXContentHandler(newImageStack);

		// If parsing throws, the exception propagates and openedImageStack keeps its previous
		// value, since it is assigned only after the parse.
		XmlFileReader.parseFile1(file.getAbsolutePath(), isSh);

		// Set directly rather than through setOpenedImageStack, so no OPENED_STACK event is sent
		// here; the same holds for the reuse branches.
		openedImageStack = newImageStack;

		long pt_b = System.currentTimeMillis();
		long mem_used_b =  (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());		
		Debug.info("XDCE load: parsing finished " + file.getAbsolutePath() + " dt=" + (pt_b - pt_a) + "ms; mem used=" + (mem_used_b - mem_used_a));
	}
	
	/**
	 * The stack last passed to setCurrentImageStack, compared with the opened and acquired stacks
	 * by the two query methods.
	 */
	private static ImageStack currentImageStack;
	private static ImageStack openedImageStack;
	private static ImageStack acquiredImageStack;
	private static Experiment currentExperiment;
	/**
	 * Starts empty; keyed by each experiment's XDCE UUID.
	 */
	private static HashMap<UUID, Experiment> experimentMap = new HashMap<UUID, Experiment>();
}
