/*
 * Chooser filter whose accepted suffixes depend on which formats the shared FileFormatManager has
 * registered at call time. Both accept overloads reduce to the suffix test in _accept.
 * getDescription rebuilds its label from the same registration checks, so the label and the
 * accepted set change together as formats are registered.
 */
package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;
import com.api.image.FileFormatManager;
import com.api.image.formats.DeltaVisionConstants;
import com.api.image.formats.PNGImageConstants;
import com.api.image.formats.PhotoshopImageConstants;
import com.api.image.formats.TiffImageConstants;

import java.io.File;

/**
 * SupportedImageFilter accepts directories and files whose suffix belongs
 * to any registered format among DeltaVision, JPEG, OME, Photoshop, PNG
 * and TIFF.
 */
public class SupportedImageFilter extends SuffixAwareFilter {

	public boolean accept(File f) {
		// Directories pass regardless of which formats are registered.
		boolean accept = super.accept(f);
		if (!accept) {
			String suffix = getSuffix(f);
			if (suffix != null) {
				accept = _accept(suffix);
			}
		}

		return accept;
	}

	public boolean accept(FileInfo fileInfo) {
		boolean accept = false;
		// Directories get no special case here; only the name's suffix counts.
		String suffix = FileUtility.getSuffixToLower(fileInfo.getName());
		if (suffix != null) {
			accept = _accept(suffix);
		}

		return accept;
	}

	/**
	 * Every registered format in the list is checked; a suffix is accepted when any registered
	 * format claims it.
	 */
	private boolean _accept(String suffix) {
		boolean accept = false;

		// Registration is read on every call, not cached, so a format registered later is honored
		// by the next check.
		FileFormatManager fileFormatMgr = FileFormatManager.getSharedInstance();
		if (fileFormatMgr
				.isFileFormatNameRegistered(DeltaVisionConstants.FILE_FORMAT_NAME)) {
			// A suffix passes only if its format is registered; e.g. "png" with PNG unregistered
			// falls through every branch and stays false.
			if (suffix.equals("dv") || suffix.equals("stc")
					|| suffix.equals("otf") || suffix.equals("r3d")
					|| suffix.equals("d3d") || suffix.equals("pnl")) {
				accept = true;
			}
		}
		// JPEG and OME are looked up by literal names, while the other formats use format
		// constants.
		if (fileFormatMgr.isFileFormatNameRegistered("JPEG Image File")) {
			if (suffix.equals("jpg") || suffix.equals("jpeg")) {
				accept = true;
			}
		}
		if (fileFormatMgr.isFileFormatNameRegistered("OME (RC2) Image File")) {
			if (suffix.equals("ome")) {
				accept = true;
			}
		}
		if (fileFormatMgr.isFileFormatNameRegistered(PhotoshopImageConstants.FILE_FORMAT_NAME)) {
			if (suffix.equals("psd")) {
				accept = true;
			}
		}
		if (fileFormatMgr.isFileFormatNameRegistered(PNGImageConstants.FILE_FORMAT_NAME)) {
			if (suffix.equals("png")) {
				accept = true;
			}
		}
		if (fileFormatMgr.isFileFormatNameRegistered(TiffImageConstants.FILE_FORMAT_NAME)) {
			if (suffix.equals("tif") || suffix.equals("tiff")) {
				accept = true;
			}
		}

		return accept;

	}

	// The description of this filter
	public String getDescription() {
		// The same checks as _accept() keep the described suffixes matching the accepted ones.
		FileFormatManager fileFormatMgr = FileFormatManager.getSharedInstance();

		// Segments are appended in the same order as the checks in _accept.
		StringBuilder sb = new StringBuilder();
		sb.append("Supported Image Files(");
		if (fileFormatMgr.isFileFormatNameRegistered(DeltaVisionConstants.FILE_FORMAT_NAME)) {
			sb.append("*.dv; *.stc; *.otf; *.r3d; *.d3d; *.pnl; ");
		}
		if (fileFormatMgr
				.isFileFormatNameRegistered("JPEG Image File")) {
			sb.append("*.jpg; *.jpeg; ");
		}
		if (fileFormatMgr
				.isFileFormatNameRegistered("OME (RC2) Image File")) {
			sb.append("*.ome; ");
		}
		if (fileFormatMgr
				.isFileFormatNameRegistered(PhotoshopImageConstants.FILE_FORMAT_NAME)) {
			sb.append("*.psd; ");
		}
		if (fileFormatMgr
				.isFileFormatNameRegistered(PNGImageConstants.FILE_FORMAT_NAME)) {
			sb.append("*.png; ");
		}
		if (fileFormatMgr
				.isFileFormatNameRegistered(TiffImageConstants.FILE_FORMAT_NAME)) {
			sb.append("*.tif; *.tiff; ");
		}
		// Each segment ends with "; ", so with only TIFF registered the result is "Supported Image
		// Files(*.tif; *.tiff; )", and with none it is "Supported Image Files()".
		sb.append(")");

		return sb.toString();
	}
}
