package com.api.image.formats.attributes;

import java.io.File;

import javax.swing.JComponent;

/**
 * Generic interface for all <b>image format attribute</b> panels. Each file
 * format is expected to provide a form of this panel that covers all their
 * attributes specific to the target format.
 */
public interface IImageFormatAttributes extends IGenericFileAttributes {

	// ---------------------------------------------------------------------------------------------------]

	/**
	 * Root level container for the file formats generic Attributes panel.
	 */
	public JComponent getGeneralAttributesPanel();

	/**
	 * Returns a UI panel that interfaces to the image format specific write
	 * attributes.
	 */
	public JComponent getSpecificAttributesPanel();

	// --------------------------------------------------------------------------------------------------]

	public void setEnabledChannels(boolean[] enabledStatusArray);

	// --------------------------------------------------------------------------------------------------]

	public void setZSectionRange(int nMinZ, int nMaxZ);

	// --------------------------------------------------------------------------------------------------]

	public void setTimePointRange(int nMinTime, int nMaxTime);

	// --------------------------------------------------------------------------------------------------]

	public boolean isSavingToFile();

	// --------------------------------------------------------------------------------------------------]

	/**
	 * Check if the panel's current settings are valid.
	 */
	public boolean isPanelValid();

	// --------------------------------------------------------------------------------------------------]

	/**
	 * Check if a selected destination file has been provided.
	 */
	public boolean isDestinationPathSelected();

	// --------------------------------------------------------------------------------------------------]

	public File getSelectedDestinationPath();

	// --------------------------------------------------------------------------------------------------]
}
