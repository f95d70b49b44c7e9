/*
 * Wraps an ImageStack for the scripting API and builds, once in the constructor, the lists of
 * scanned wells and image wrappers that the getters return. The constructor resolves wells through
 * a single device well map, fills in a storage path for any image that lacks one, wraps each image
 * and sorts the wrappers by well position, field, z slice and time point. queryImages instead
 * filters the stack's live image set on each call and returns unsorted wrappers. print writes an
 * XML-like dump through Debug, capped at four wells and four images.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.data.ScannedWellInfo;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.managers.NetworkDriveManager;
import com.api.applications.boxer.managers.SavingToNetworkDriveManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.scripting.IJyDevice;
import com.api.scripting.IJyImageStack;
import com.api.scripting.IJyImageStackImage;
import com.api.scripting.IJyWell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class JyImageStack implements IJyImageStack {
	private final ImageStack m_ImageStack;
	private List<IJyWell> m_ScannedWells = new ArrayList<IJyWell>();
	/**
	 * Built and sorted once in the constructor; getImages returns this list itself, so later
	 * changes to the stack's image set do not show up here.
	 */
	private List<IJyImageStackImage> m_Images = new ArrayList<IJyImageStackImage>();
	private final HashMap<String, IJyWell> m_WellMap;

	// methods

	public JyImageStack(ImageStack imageStack) {
		m_ImageStack = imageStack;

		// One device is created here and shared by every image wrapper built below, so the
		// wrappers don't each build their own settings and device.
		IJyDevice device = (new JySettings(m_ImageStack.getProtocol())).getDevice();

		m_WellMap = device.getWellMap();

		// The scanned wells supported by the imaged stack
		for (ScannedWellInfo swi : imageStack.retrieveScannedWellsFromImageStack2().values()) {
			m_ScannedWells.add(m_WellMap.get(swi.getWellId()));
		}

		// The images associated with the image stack
		Set<Image> images = new HashSet<Image>();

		if (imageStack.getImagesElement() != null && imageStack.getImagesElement().getImageSet() != null) {
			// HashSet.clone copies the set but not the Image objects, so changes to the stack's
			// set don't affect iteration of the copy, while setPath below still updates the
			// stack's own images.
			images = (Set<Image>) imageStack.getImagesElement().getImageSet().clone();
		}

		Iterator<Image> iter = images.iterator();

		while (iter.hasNext()) {
			Image image = iter.next();

			// Only images with no stored path get one. The folder is the stack file's parent when
			// the destination folder is a network drive with network saving enabled, or when no
			// destination folder is set; otherwise it is the destination folder. The image file
			// name is then appended.
			if (image.getPath() == null) {
				boolean isNetworkDrive = NetworkDriveManager.getSharedInstance()
						.isNetworkDrive(imageStack.getImageStackDestinationFolder());
				BoxerAppWindow boxerAppWindow = BoxerAppWindow.getSharedInstance();
				SavingToNetworkDriveManager controller = SavingToNetworkDriveManager
						.getSharedInstance(boxerAppWindow);
				if (isNetworkDrive && controller.shouldSavingToNetworkDrive()) {
					image.setPath(imageStack.getFile().getParent() + File.separator + image.getFilename());
				} else if (imageStack.getImageStackDestinationFolder() == null) {
					image.setPath(imageStack.getFile().getParent() + File.separator + image.getFilename());
				} else {
					image.setPath(imageStack.getImageStackDestinationFolder() + File.separator + image.getFilename());
				}
			}
			m_Images.add(new JyImageStackImage(device, imageStack, image));
		}

		// Sort the images
		JyImageComparator jyImageComparator = new JyImageComparator();
		// Orders by well row, then column, field index, z slice and time point; for example, two
		// images in the same well and field with z slices 2 and 0 end up with z 0 first.
		Collections.sort(m_Images, jyImageComparator);
	}

	// API

	@Override
	public String getFilename() {
		return m_ImageStack.getFile().getAbsolutePath();
	}

	@Override
	public Date getCreationDate() {
		return m_ImageStack.getCreation().getCreationDate();
	}

	@Override
	public String getComputerName() {
		return m_ImageStack.getComputerName();
	}

	@Override
	public String getOperator() {
		return m_ImageStack.getOperatorLogin();
	}

	@Override
	public List<IJyWell> getScannedWells() {
		return m_ScannedWells;
	}

	@Override
	public List<IJyImageStackImage> getImages() {
		return m_Images;
	}

	@Override
	public List<IJyImageStackImage> queryImages(Integer channelIndex, Integer fieldIndex, Integer timePointIndex, Integer zSliceIndex, String wellId) {
		// Each non-null argument must equal the image's value for the image to be kept, and a null
		// argument matches anything, so queryImages(1, null, null, null, null) returns every image
		// with wave index 1. Results follow the set's iteration order, not the sorted order.
		List<IJyImageStackImage> images = new ArrayList<IJyImageStackImage>();

		for (Image image : m_ImageStack.getImagesElement().getImageSet()) {
			String id = ImageStack.makeIdFromLabel(image.getWellLabel());

			if (channelIndex != null && !channelIndex.equals(image.getWaveIndex())) {
				continue;
			}
			if (fieldIndex != null && !fieldIndex.equals(image.getFieldIndex())) {
				continue;
			}
			if (timePointIndex != null && !timePointIndex.equals(image.getTimeIndex())) {
				continue;
			}
			if (zSliceIndex != null && !zSliceIndex.equals(image.getZIndex())) {
				continue;
			}
			if (wellId != null && !wellId.equals(id)) {
				continue;
			}
			images.add(new JyImageStackImage(m_ImageStack, image));
		}

		return images;
	}

	@Override
	public void print(int tab) {
		Debug.info("<ImageStack Filename=\"" + getFilename() + "\" CreationDate=\"" + getCreationDate().toString() + "\" ComputerName=\"" + getComputerName() + "\" Operator=\"" + getOperator()
				+ "\">");

		Debug.info("<ScannedWells>");
		// The check runs before printing, so counts 0 to 3 print and at most four wells appear;
		// the images loop below works the same way.
		int count = 0;
		for (IJyWell well : getScannedWells()) {
			if (count > 3) {
				break;
			}
			well.print(tab + 4);
			count++;
		}
		Debug.info("</ScannedWells>");

		Debug.info("<Images>");
		int count1 = 0;
		for (IJyImageStackImage image : getImages()) {
			if (count1 > 3) {
				break;
			}
			image.print(tab + 4);
			count1++;
		}
		Debug.info("</Images>");

		Debug.info("</ImageStack>");
	}

	// Proprietary

	public ImageStack getIncellImageStack() {
		return m_ImageStack;
	}

	// Helper class

	private class JyImageComparator implements Comparator<IJyImageStackImage> {
		@Override
		public int compare(IJyImageStackImage image1, IJyImageStackImage image2) {

			// Each key is compared by subtracting indices, so a negative result puts image1 first;
			// images equal on all five keys return 0 and keep their relative order because
			// Collections.sort is stable.
			int dr = image1.getWell().getRowIndex() - image2.getWell().getRowIndex();

			if (dr != 0) {
				return dr;
			}

			int dc = image1.getWell().getColumnIndex() - image2.getWell().getColumnIndex();

			if (dc != 0) {
				return dc;
			}

			int df = image1.getFieldIndex() - image2.getFieldIndex();

			if (df != 0) {
				return df;
			}

			int dz = image1.getZSliceIndex() - image2.getZSliceIndex();

			if (dz != 0) {
				return dz;
			}

			int dt = image1.getTimePointIndex() - image2.getTimePointIndex();

			if (dt != 0) {
				return dt;
			}
			return 0;
		}
	}
}
