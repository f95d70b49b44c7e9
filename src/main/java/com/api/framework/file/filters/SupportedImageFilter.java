package com.api.framework.file.filters;

import com.api.framework.file.FileInfo;
import com.api.framework.file.FileUtility;
import com.api.image.FileFormatManager;

import java.io.File;

/**
 * SupportedImageFilter accepts directories and files whose suffix belongs
 * to the first registered format, checked in the order DeltaVision, JPEG,
 * OME, Photoshop, PNG, TIFF.
 */
public class SupportedImageFilter extends SuffixAwareFilter {

	public boolean accept(File f) {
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
		String suffix = FileUtility.getSuffixToLower(fileInfo.getName());
		if (suffix != null) {
			accept = _accept(suffix);
		}

		return accept;
	}

	/**
	 * Only the first registered format in the chain is used; if DeltaVision is registered, a
	 * ".tif" file is rejected even when TIFF is also registered.
	 */
	private boolean _accept(String suffix) {
		// Stays false when no listed format is registered, so every file is rejected.
		boolean accept = false;

		FileFormatManager fileFormatMgr = FileFormatManager.getSharedInstance();
		if (fileFormatMgr
				.isFileFormatNameRegistered("DeltaVision Image File")) {
			if (suffix.equals("dv") || suffix.equals("stc")
					|| suffix.equals("otf") || suffix.equals("r3d")
					|| suffix.equals("d3d") || suffix.equals("pnl")) {
				accept = true;
			}
		} else if (fileFormatMgr.isFileFormatNameRegistered("JPEG Image File")) {
			if (suffix.equals("jpg") || suffix.equals("jpeg")) {
				accept = true;
			}
		} else if (fileFormatMgr.isFileFormatNameRegistered("OME (RC2) Image File")) {
			if (suffix.equals("ome")) {
				accept = true;
			}
		} else if (fileFormatMgr.isFileFormatNameRegistered("Photoshop Image File")) {
			if (suffix.equals("psd")) {
				accept = true;
			}
		} else if (fileFormatMgr.isFileFormatNameRegistered("PNG Image File")) {
			if (suffix.equals("png")) {
				accept = true;
			}
		} else if (fileFormatMgr.isFileFormatNameRegistered("TIFF Image File")) {
			if (suffix.equals("tif") || suffix.equals("tiff")) {
				accept = true;
			}
		}

		return accept;

	}

	// The description of this filter
	public String getDescription() {
		// The same else-if order as _accept() keeps the described suffixes matching the accepted
		// ones.
		FileFormatManager fileFormatMgr = FileFormatManager.getSharedInstance();

		StringBuilder sb = new StringBuilder();
		sb.append("Supported Image Files(");
		if (fileFormatMgr.isFileFormatNameRegistered("DeltaVision Image File")) {
			sb.append("*.dv; *.stc; *.otf; *.r3d; *.d3d; *.pnl; ");
		} else if (fileFormatMgr
				.isFileFormatNameRegistered("JPEG Image File")) {
			sb.append("*.jpg; *.jpeg; ");
		} else if (fileFormatMgr
				.isFileFormatNameRegistered("OME (RC2) Image File")) {
			sb.append("*.ome; ");
		} else if (fileFormatMgr
				.isFileFormatNameRegistered("Photoshop Image File")) {
			sb.append("*.psd; ");
		} else if (fileFormatMgr
				.isFileFormatNameRegistered("PNG Image File")) {
			sb.append("*.png; ");
		} else if (fileFormatMgr
				.isFileFormatNameRegistered("TIFF Image File")) {
			sb.append("*.tif; *.tiff; ");
		}
		// With no listed format registered the result is "Supported Image Files()".
		sb.append(")");

		return sb.toString();
	}
}
