package com.api.image.formats.attributes;

/**
 * Composite image attributes that additionally carry the scanner destination
 * well name and field index.
 */
public interface IScannerCompositeImageAttributes extends ICompositeImageAttributes {

	// [---------------------------------------------------------------------------------------------]

	/**
	 * The destination: well name in scanner style.
	 */
	public String getDestinationWellName();

	/**
	 * The well name is kept as scanner style text.
	 */
	public void setDestinationWellName(String wellName);
	
	// [---------------------------------------------------------------------------------------------]

	/**
	 * The destination: field index or ordinal position.
	 */
	public int getDestinationFieldIndex();

	/**
	 * Field index or ordinal position within the well.
	 */
	public void setDestinationFieldIndex(int fieldIndex);

	// ---------------------------------------------------------------------

	/**
	 * Ignores 'source-ROI' and only evaluates the 'destination-attributes'.
	 */
	public boolean isEqual(IScannerCompositeImageAttributes imgAttr);

	// [---------------------------------------------------------------------------------------------]
}
