package com.api.ui.panels;

import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.formats.FileFormat;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.ui.UIUtility;
import com.api.ui.components.ImageCanvas;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Title: PixelAttributesPanel</p>
 * <p>Description: Image destination pixel attributes editor panel.  Allows the user to modify the pixel type and
 *                 pixel transform options used when exporting an image file to disk.</p>
 *
 */
public class PixelAttributesPanel extends JPanel {
	private static final long serialVersionUID = -7606039858012155453L;

	// Pixel type constants used by this panel
	public static final int PIXEL_TYPE_UNKNOWN=-1;
    public static final int PIXEL_TYPE_8BIT_UNSIGNED=0;
    public static final int PIXEL_TYPE_8BIT_SIGNED=1;
    public static final int PIXEL_TYPE_16BIT_UNSIGNED=2;
    public static final int PIXEL_TYPE_16BIT_SIGNED=3;
    public static final int PIXEL_TYPE_32BIT_UNSIGNED=4;
    public static final int PIXEL_TYPE_32BIT_SIGNED=5;
    public static final int PIXEL_TYPE_FLOAT=6;
    public static final int PIXEL_TYPE_DOUBLE=7;
	public static final int MAX_PIXEL_TYPES=8;

	// Defines the display strings for the pixel types
	public static final String [] PIXEL_LABELS = {"1 Byte Unsigned Integer",   // PIXEL_TYPE_8BIT_UNSIGNED
			                               	      "1 Byte Signed Integer",     // PIXEL_TYPE_8BIT_SIGNED
			                               	      "2 Byte Unsigned Integer",   // PIXEL_TYPE_16BIT_UNSIGNED
			                               	      "2 Byte Signed Integer",     // PIXEL_TYPE_16BIT_SIGNED
			                               	      "4 Byte Unsigned Integer",   // PIXEL_TYPE_32BIT_UNSIGNED
			                               	      "4 Byte Signed Integer",     // PIXEL_TYPE_32BIT_SIGNED
			                               	      "4 Byte Float",              // PIXEL_TYPE_FLOAT
			                               	      "8 Byte Double"};			   // PIXEL_TYPE_DOUBLE

	// The different pixel scaling methods implemented by this UI panel.
    private static final int PIXEL_SCALING_NONE=0;
    private static final int PIXEL_SCALING_DATATYPE=1;
    private static final int PIXEL_SCALING_DATA_MINMAX=2;
    private static final int PIXEL_SCALING_DISP_MINMAX=3;

    // Defines the display strings for the pixel scaling methods
    private static final String [] SCALING_METHODS = {"None",
		 										      "Scale to Pixel Type",
		 										      "Scale to Data Min/Max",
		 										      "Scale to Display Min/Max"};

	// Event IDs.
    public static final int EVENT_PIXEL_TYPE_CHANGED_ID = 0;
    public static final int EVENT_PIXEL_SCALING_CHANGED_ID = 1;
    public static final String EVENT_PIXEL_TYPE_CHANGED_STRING = "PixelTypeChange";
    public static final String EVENT_PIXEL_SCALING_CHANGED_STRING = "PixelScalingChange";
	private static final String [] EVENT_CMDS = { EVENT_PIXEL_TYPE_CHANGED_STRING,
			                                      EVENT_PIXEL_SCALING_CHANGED_STRING };

	private int [] m_PixelTypeLUT;

	private JComboBox m_PixelTypeChooserCtrl;
	private JComboBox m_PixelScalingMethodChooser;
	private JLabel m_DataRangeLabel;

	private Vector<ActionListener> m_Listeners;

	private FiveDImage m_5DImage;
	private PixelTransform m_PixelTransform;
	private boolean [] m_ChannelsSelected;

	private DecimalFormat m_NumberFormatter;
	private DecimalFormat m_LargeNumberFormatter;

	private FileFormatManager m_FileFormatManager;
	private FileFormat m_FileFormat;

	private int m_FiveDPixelType;
	private int m_PixelType;
	private int m_PixelScalingMethod;
	private int m_MaxPixelsTypesSupported;

	private ImageCanvas m_ImageCanvas;

	private ActionListener m_PixelTypeActionListener;

	/**
	 * Class constructor.
	 */
	public PixelAttributesPanel() {
		_init();
	}

	/**
	 * Sets the destination file format associated with this panel.
   	 *
	 * @param format the file format object
	 */
	public void setDestinationFileFormat(FileFormat format) {
		// With a non-null image, the format must not be null, because _updatePixelChooserCtrl
		// queries it for supported types.
		m_FileFormat = format;
		// Rebuilding the list resets the pixel type, so the default for the current image is
		// applied again after it.
		_updatePixelChooserCtrl();	// The supported file types may have changed
		_setDefaultValues(m_5DImage);
	}

	/**
	 * Used internally.
	 */
	private void _init() {
		m_FileFormatManager = FileFormatManager.getSharedInstance();
		m_Listeners = new Vector<>();
		m_NumberFormatter = new DecimalFormat("###,###,##0.0");
		m_LargeNumberFormatter = new DecimalFormat("0.###E0");
		// The panel tracks a fixed count of 15 channels; every channel loop below uses the same
		// bound.
		m_ChannelsSelected = new boolean[15];

		setLayout(new GridBagLayout());
		m_PixelTransform = new PixelTransform();
		setBorder(BorderFactory.createTitledBorder("Pixel Attributes"));

		// Allocate a LUT we'll use to translate between UI and 5D imaging pixels types
		m_PixelTypeLUT = new int[MAX_PIXEL_TYPES];

		// Add all the UI components
		_addComponents();
		_addPixelTypeHandler();
		_addPixelScalingHandler();

		// m_5DImage is still null at this point, so this call only stores the null canvas. The
		// controls keep their constructed state.
		set5DImage(null, null);
	}

	/**
	 * Sets the 5DImage object associated with this panel.
	 *
	 * @param image the image, or null to clear the panel
	 * @param canvas the canvas supplying the display range, may be null
	 */
	public void set5DImage(FiveDImage image, ImageCanvas canvas) {
		m_ImageCanvas = canvas;
		// Passing the same image again refreshes nothing except the canvas reference. The display
		// range shown stays as it was until another update.
		if (image != m_5DImage) {
			m_5DImage = image;
			if (m_5DImage != null) {
				// Setting a new image replaces any format given earlier through
				// setDestinationFileFormat.
				m_FileFormat = m_FileFormatManager.getFileFormat(image);
			} else {
				m_FileFormat = null;
			}
			if (image != null) {
				for(int i=0; i<15; i++) {
					m_ChannelsSelected[i] = image.isChannelEnabled(i);
				}
			}
			_updatePixelChooserCtrl();
			_updateScalingMethodCtrl();
			_updateDataRange();
			_setDefaultValues(image);
		}
	}

	/**
	 * The array must hold at least 15 entries. Only the first 15 are copied, so later changes to
	 * the caller's array are not seen.
	 */
	public void setSelectedChannels(boolean [] channels) {
		for(int i=0; i<15; i++) {
			m_ChannelsSelected[i] = channels[i];
		}
		_updateDataRange();
	}

	/**
	 * Sets the default values for pixel type associated with newly assigned 5D image object.
	 *
	 * @param image
	 */
	private void _setDefaultValues(FiveDImage image) {
		// Each case tries the closest supported type first, then wider types. When nothing
		// matches, it falls back to the first combo item. The case values are the same destination
		// codes stored in m_PixelTypeLUT; for example, case 2 first looks for the label that the
		// LUT maps to 2.
		int index = 0;
		if(image != null) {
			int destType = image.getDestinationDataType();
			switch(destType) {
				case DataProcessor.DATATYPE_SBYTE:
					index = _findSignedByteIndex();  // If signed byte isn't supported, look for something else
					if(index == -1) {
						index = _findUnsignedByteIndex();
					}
					if(index == -1) {  // Not found, let's try the shorts
						index = _findSignedShortIndex();
					}
					if(index == -1) {
						index = _findUnsignedShortIndex();
					}
					if(index == -1) {  // Not found, let's try the longs
						index = _findSignedLongIndex();
					}
					if(index == -1) {
						index = _findUnsignedLongIndex();
					}
					if(index == -1) {	// Still not found?  Let's try floats.
						index = _findFloatIndex();
					}
					if(index == -1) { // We didn't have any type match! Set it to zero.
						index = 0;
					}
					break;
				case DataProcessor.DATATYPE_UBYTE:
					index = _findUnsignedByteIndex();  // If unsigned byte isn't supported, look for something else
					if(index == -1) {
						index = _findUnsignedShortIndex();
					}
					if(index == -1) {  // Not found, let's try another type
						index = _findSignedShortIndex();
					}
					if(index == -1) {
						index = _findUnsignedLongIndex();
					}
					if(index == -1) {
						index = _findSignedLongIndex();
					}
					if(index == -1) {
						index = _findFloatIndex();
					}
					if(index == -1) { // We didn't have any type match! Set it to zero.
						index = 0;
					}
					break;
				case DataProcessor.DATATYPE_SSHORT:
					index = _findSignedShortIndex();  // If signed short isn't supported, look for something else
					if(index == -1) {
						index = _findUnsignedShortIndex();
					}
					if(index == -1) {  // Not found, let's try another type
						index = _findSignedLongIndex();
					}
					if(index == -1) {
						index = _findUnsignedLongIndex();
					}
					if(index == -1) {
						index = _findFloatIndex();
					}
					if(index == -1) { // We didn't have any type match! Set it to zero.
						index = 0;
					}
					break;
				case DataProcessor.DATATYPE_USHORT:
					index = _findUnsignedShortIndex();  // If unsigned short isn't supported, look for something else
					if(index == -1) {
						index = _findUnsignedLongIndex();
					}
					if(index == -1) {  // Not found, let's try another type
						index = _findSignedLongIndex();
					}
					if(index == -1) {
						index = _findFloatIndex();
					}
					if(index == -1) { // We didn't have any type match! Set it to zero.
						index = 0;
					}
					break;
				case DataProcessor.DATATYPE_SLONG:
					index = _findSignedLongIndex();  // If signed long isn't supported, look for something else
					if(index == -1) {
						index = _findUnsignedLongIndex();
					}
					if(index == -1) {
						index = _findFloatIndex();
					}
					if(index == -1) { // We didn't have any type match! Set it to zero.
						index = 0;
					}
					break;
				case DataProcessor.DATATYPE_ULONG:
					index = _findUnsignedLongIndex();  // If unsigned long isn't supported, look for something else
					if(index == -1) {
						index = _findFloatIndex();
					}
					if(index == -1) { // We didn't have any type match! Set it to zero.
						index = 0;
					}
					break;
				case DataProcessor.DATATYPE_FLOAT:
					index = _findFloatIndex();  // If float isn't supported, look for something else
					if(index == -1) {
						index = _findDoubleIndex();
					}
					if(index == -1) {
						index = _findUnsignedShortIndex();
					}
					if(index == -1) {  // Not found, let's try another type
						index = _findSignedShortIndex();
					}
					if(index == -1) { // We didn't have any type match! Set it to zero.
						index = 0;
					}
					break;
				case DataProcessor.DATATYPE_DOUBLE:
					index = _findDoubleIndex();  // If double isn't supported, look for something else
					if(index == -1) {
						index = 0;
					}
					break;
			}
		}
		// The index is set when it differs from the current selection or no type has been applied
		// yet, so re-applying an applied type fires no second type-changed event. The item-count
		// check keeps index 0 from failing on an empty list.
		if(m_PixelTypeChooserCtrl.getItemCount() > index && (index != m_PixelTypeChooserCtrl.getSelectedIndex() || m_PixelType == PIXEL_TYPE_UNKNOWN)) {
			m_PixelTypeChooserCtrl.setSelectedIndex(index);
		}
	}

	/**
	 * Helper method, returns the index of the "unsigned 8 bit integer" pixel selection item
	 *
	 * @return index
	 */
	private int _findUnsignedByteIndex() {
		int index = -1;
		for(int i=0; i<m_PixelTypeChooserCtrl.getItemCount(); i++) {
			if(((String)m_PixelTypeChooserCtrl.getItemAt(i)).equals(PIXEL_LABELS[0])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Helper method, returns the index of the "signed 8 bit integer" pixel selection item
	 *
	 * @return index
	 */
	private int _findSignedByteIndex() {
		int index = -1;
		for(int i=0; i<m_PixelTypeChooserCtrl.getItemCount(); i++) {
			if(((String)m_PixelTypeChooserCtrl.getItemAt(i)).equals(PIXEL_LABELS[1])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Helper method, returns the index of the "unsigned 16 bit integer" pixel selection item
	 *
	 * @return index
	 */
	private int _findUnsignedShortIndex() {
		int index = -1;
		for(int i=0; i<m_PixelTypeChooserCtrl.getItemCount(); i++) {
			if(((String)m_PixelTypeChooserCtrl.getItemAt(i)).equals(PIXEL_LABELS[2])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Helper method, returns the index of the "signed 16 bit integer" pixel selection item
	 *
	 * @return index
	 */
	private int _findSignedShortIndex() {
		int index = -1;
		for(int i=0; i<m_PixelTypeChooserCtrl.getItemCount(); i++) {
			if(((String)m_PixelTypeChooserCtrl.getItemAt(i)).equals(PIXEL_LABELS[3])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Helper method, returns the index of the "unsigned 32 bit integer" pixel selection item
	 *
	 * @return index
	 */
	private int _findUnsignedLongIndex() {
		int index = -1;
		for(int i=0; i<m_PixelTypeChooserCtrl.getItemCount(); i++) {
			if(((String)m_PixelTypeChooserCtrl.getItemAt(i)).equals(PIXEL_LABELS[4])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Helper method, returns the index of the "signed 32 bit integer" pixel selection item
	 *
	 * @return index
	 */
	private int _findSignedLongIndex() {
		int index = -1;
		for(int i=0; i<m_PixelTypeChooserCtrl.getItemCount(); i++) {
			if(((String)m_PixelTypeChooserCtrl.getItemAt(i)).equals(PIXEL_LABELS[5])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Helper method, returns the index of the "float" pixel selection item
	 *
	 * @return index
	 */
	private int _findFloatIndex() {
		int index = -1;
		for(int i=0; i<m_PixelTypeChooserCtrl.getItemCount(); i++) {
			if(((String)m_PixelTypeChooserCtrl.getItemAt(i)).equals(PIXEL_LABELS[6])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Helper method, returns the index of the "double" pixel selection item
	 *
	 * @return index
	 */
	private int _findDoubleIndex() {

		int index = -1;
		for(int i=0; i<m_PixelTypeChooserCtrl.getItemCount(); i++) {
			if(((String)m_PixelTypeChooserCtrl.getItemAt(i)).equals(PIXEL_LABELS[7])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Event handler. Called when the user changes the desired pixel type.
	 */
	private void _addPixelTypeHandler() {
		m_PixelTypeChooserCtrl.addActionListener(m_PixelTypeActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The index is -1 while items are being removed or before anything is selected, so
				// no event is generated then.
				if(m_PixelTypeChooserCtrl.getSelectedIndex() >= 0) {
					String command = (String)m_PixelTypeChooserCtrl.getSelectedItem();
					if(command != null) {
						for(int i=0; i<PIXEL_LABELS.length; i++) {
							if(command.equals(PIXEL_LABELS[i])) {
								m_PixelType = i;	// Remember the selection.
								break;
							}
						}
						if(m_5DImage != null) {
							// Setup the 5D pixel type.
							int origPixSize = m_5DImage.getDestinationDataTypeByteSize();  // Get the original pixel storage type
							switch(m_PixelType) {
								case PIXEL_TYPE_8BIT_UNSIGNED:
									m_FiveDPixelType = DataProcessor.DATATYPE_UBYTE;
									if(origPixSize > 1) {
										// Changing the scaling combo here fires the scaling
										// handler, which updates the range and sends a
										// scaling-changed event before the type-changed event
										// below.
										m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_DATA_MINMAX);
									} else {
										m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
									}
									break;
								case PIXEL_TYPE_8BIT_SIGNED:
									m_FiveDPixelType = DataProcessor.DATATYPE_SBYTE;
									if(origPixSize > 1) {
										m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_DATA_MINMAX);
									} else {
										m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
									}
									break;
								case PIXEL_TYPE_16BIT_UNSIGNED:
									m_FiveDPixelType = DataProcessor.DATATYPE_USHORT;
									if(origPixSize > 2) {
										m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_DATA_MINMAX);
									} else {
										m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
									}
									break;
								case PIXEL_TYPE_16BIT_SIGNED:
									m_FiveDPixelType = DataProcessor.DATATYPE_SSHORT;
									if(origPixSize > 2) {
										m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_DATA_MINMAX);
									} else {
										m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
									}
									break;
								case PIXEL_TYPE_32BIT_UNSIGNED:
									m_FiveDPixelType = DataProcessor.DATATYPE_ULONG;
									m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
									break;
								case PIXEL_TYPE_32BIT_SIGNED:
									m_FiveDPixelType = DataProcessor.DATATYPE_SLONG;
									m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
									break;
								case PIXEL_TYPE_FLOAT:
									m_FiveDPixelType = DataProcessor.DATATYPE_FLOAT;
									m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
									break;
								case PIXEL_TYPE_DOUBLE:
									m_FiveDPixelType = DataProcessor.DATATYPE_DOUBLE;
									m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
									break;
							}
							// The range is refreshed again because m_FiveDPixelType changed even
							// when the scaling selection did not.
							m_PixelScalingMethodChooser.validate();
							_updateDataRange();
						}
					}
					_generateEvent(EVENT_PIXEL_TYPE_CHANGED_ID);
				}
			}
		});
	}

	/**
	 * Removes the pixel type changed event handler.
	 */
	private void _removePixelTypeHandler() {
		if(m_PixelTypeChooserCtrl != null) {
			if(m_PixelTypeActionListener != null) {
				m_PixelTypeChooserCtrl.removeActionListener(m_PixelTypeActionListener);
				m_PixelTypeActionListener = null;
			}
		}
	}

	/**
	 * Attach's a scaling method event handler to the appropriate UI component.
	 */
	private void _addPixelScalingHandler() {
		m_PixelScalingMethodChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The combo index doubles as the PIXEL_SCALING_* value, so SCALING_METHODS must
				// stay in the same order as those constants.
				m_PixelScalingMethod = m_PixelScalingMethodChooser.getSelectedIndex();
				_updateDataRange();
				_generateEvent(EVENT_PIXEL_SCALING_CHANGED_ID);
			}
		});
	}

	/**
	 * Returns an event ID as a string.  Useful for in interfaces.
	 *
	 * @param eventId
	 * @return String
	 */
	public static String getEventIDAsString(int eventId) { return EVENT_CMDS[eventId]; }

    /**
	 * Adds all the UI dialog components and places them on the panel.
	 */
	private void _addComponents() {
		// Allocate the labels
		JLabel pixelTypeLbl = new JLabel("Pixel Type:");
		JLabel scalingLbl = new JLabel("Transformation:");
		JLabel pixelRangeLbl = new JLabel("Data Range:");

		// Allocate the controls
		m_PixelTypeChooserCtrl = new JComboBox<>();
		// Only the width is fixed; the height follows the shared widget height.
		m_PixelTypeChooserCtrl.setMinimumSize(new Dimension(150, UIUtility.getDefaultWidgetHeight()));
		m_PixelScalingMethodChooser = new JComboBox<>(SCALING_METHODS);
		m_DataRangeLabel = new JLabel("");

		// Add the components to the panel
        add(pixelTypeLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						   ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
        add(m_PixelTypeChooserCtrl, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
						   ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 2), 0, 0));

        add(scalingLbl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				   	   ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
        add(m_PixelScalingMethodChooser, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
					   ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 2), 0, 0));

        add(pixelRangeLbl, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				   	  ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(m_DataRangeLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
					   ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
	}

	/**
	 * Call to enable UI components associated with selecting the pixel type.
	 *
	 * @param status
	 */
	public void setPixelChooserEnabled(boolean status) {
		m_PixelTypeChooserCtrl.setEnabled(status);
	}

	/**
	 * Call to enable UI components associated with selecting the pixel transform to use.
	 *
	 * @param status
	 */
	public void setTransformChooserEnabled(boolean status) {
		m_PixelScalingMethodChooser.setEnabled(status);
	}

	/**
	 * Returns the currently selected pixel type.
	 *
	 * @return one of the PIXEL_TYPE_* constants
	 */
	public int getPixelType() {
		// This returns PIXEL_TYPE_UNKNOWN until a type has been selected for the current image and
		// format.
		return m_PixelType;
	}

	/**
	 * Sets the currently selected pixel type.
	 *
	 * @param pixelType
	 * @see PIXEL_TYPE_UNKNOWN
	 */
	public void setPixelType(int pixelType) {
		int index = -1;
		switch(pixelType) {
			case PIXEL_TYPE_UNKNOWN:	break;
			case PIXEL_TYPE_8BIT_UNSIGNED:
				index = _findUnsignedByteIndex();
				break;
			case PIXEL_TYPE_8BIT_SIGNED:
				index = _findSignedByteIndex();
				break;
			case PIXEL_TYPE_16BIT_UNSIGNED:
				index = _findUnsignedShortIndex();
				break;
			case PIXEL_TYPE_16BIT_SIGNED:
				index = _findSignedShortIndex();
				break;
			case PIXEL_TYPE_32BIT_UNSIGNED:
				index = _findUnsignedLongIndex();
				break;
			case PIXEL_TYPE_32BIT_SIGNED:
				index = _findSignedLongIndex();
				break;
			case PIXEL_TYPE_FLOAT:
				index = _findFloatIndex();
				break;
			case PIXEL_TYPE_DOUBLE:
				index = _findDoubleIndex();
				break;
		}
		// Types not in the current list, and PIXEL_TYPE_UNKNOWN, leave the selection unchanged.
		if(index != -1) {
			m_PixelTypeChooserCtrl.setSelectedIndex(index);
		}
	}

	/**
	 * Returns the currently selected pixel transform method.
	 *
	 * @return the selected transform method
	 * @see com.api.image.processing.PixelTransform.TransformMethod
	 */
	public PixelTransform.TransformMethod getPixelScalingMethod() {
		PixelTransform.TransformMethod method = PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE;
		// With no chooser, the method defaults to none.
		if(m_PixelScalingMethodChooser != null) {
			switch(m_PixelScalingMethodChooser.getSelectedIndex()) {
				case PIXEL_SCALING_NONE:
					method = PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE;
					break;
				case PIXEL_SCALING_DATATYPE:
					method = PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE;
					break;
				case PIXEL_SCALING_DATA_MINMAX:
					method = PixelTransform.TransformMethod.TRANSFORM_METHOD_DATA_MINMAX;
					break;
				case PIXEL_SCALING_DISP_MINMAX:
					method = PixelTransform.TransformMethod.TRANSFORM_METHOD_DISPLAY_MINMAX;
					break;
			}
		}
		return method;
	}

	/**
	 * Sets the pixel scaling/transform method.
	 *
	 * @param method
	 */
	public void setPixelScalingMethod(PixelTransform.TransformMethod method) {
		if(m_PixelScalingMethodChooser != null) {
			switch(method) {
				case TRANSFORM_METHOD_NONE:
					m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_NONE);
					break;
				case TRANSFORM_METHOD_DATATYPE:
					m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_DATATYPE);
					break;
				case TRANSFORM_METHOD_DATA_MINMAX:
					m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_DATA_MINMAX);
					break;
				case TRANSFORM_METHOD_DISPLAY_MINMAX:
					m_PixelScalingMethodChooser.setSelectedIndex(PIXEL_SCALING_DISP_MINMAX);
					break;
			}
		}
	}

	/**
	 * Called to update the data range label that indicates the range of pixel values
	 * reported by the scene file that is being scaled by the currently selected
	 * pixel transform method.
	 */
	private void _updateDataRange() {

		if(m_5DImage != null) {
			float fileMin = _getFileMinValue();
			float fileMax = _getFileMaxValue();
			// Attributes are set before the method, so the transform uses the current file and
			// display ranges. The final argument is passed as 1.0.
			m_PixelTransform.setTransformAttributes(m_5DImage.getDestinationDataType(), m_FiveDPixelType, fileMin, fileMax, _getDisplayMinValue(), _getDisplayMaxValue(), 1.0f);
			switch(m_PixelScalingMethod) {
				case PIXEL_SCALING_NONE:
					m_PixelTransform.setMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE);
					break;
				case PIXEL_SCALING_DATATYPE:
					m_PixelTransform.setMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE);
					break;
				case PIXEL_SCALING_DATA_MINMAX:
					m_PixelTransform.setMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_DATA_MINMAX);
					break;
				case PIXEL_SCALING_DISP_MINMAX:
					m_PixelTransform.setMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_DISPLAY_MINMAX);
					break;
			}
			// The label shows the file range after transformation, not the raw file range.
			float tMin = m_PixelTransform.transformPixel(fileMin);
			float tMax = m_PixelTransform.transformPixel(fileMax);
			String minStr, maxStr;
			// Values from 100000 upward switch to scientific form. For example, 1234.5 shows as
			// "1,234.5" and 123456.7 shows as "1.235E5". Negative values always use the grouped
			// form.
			if(tMin < 100000f) {
				minStr = m_NumberFormatter.format(tMin);
			} else {
				minStr = m_LargeNumberFormatter.format(tMin);
			}
			if(tMax < 100000f) {
				maxStr = m_NumberFormatter.format(tMax);
			} else {
				maxStr = m_LargeNumberFormatter.format(tMax);
			}
			m_DataRangeLabel.setText(minStr + " to " + maxStr);
			m_DataRangeLabel.setEnabled(true);
		} else {
			m_DataRangeLabel.setText(UIUtility.getBlankFieldFiller());
			m_DataRangeLabel.setEnabled(false);
		}
	}

	/**
	 * Updates UI components associated with the pixel scaling/transform method.
	 */
	private void _updateScalingMethodCtrl() {
		if(m_5DImage != null) {
			m_PixelScalingMethodChooser.setEnabled(true);
		} else {
			// Clearing the image resets the stored method to none, even though the combo keeps
			// showing its last selection.
			m_PixelScalingMethod = PIXEL_SCALING_NONE;
			m_PixelScalingMethodChooser.setEnabled(false);
		}
	}

	/**
	 * Updates UI components associated with the pixel type.
	 */
	private void _updatePixelChooserCtrl() {
		// These are reset before the list is cleared so that a panel with no image, or a format
		// with no supported types, reports an unknown type.
		m_PixelType = PIXEL_TYPE_UNKNOWN;
		m_FiveDPixelType = DataProcessor.DATATYPE_UNKNOWN;
		// The type handler is detached while the list is rebuilt, so removeAllItems and addItem do
		// not fire pixel-type events against a half-filled list.
		_removePixelTypeHandler();
		m_PixelTypeChooserCtrl.removeAllItems();
		m_PixelTypeChooserCtrl.invalidate();
		m_MaxPixelsTypesSupported = 0;

		if(m_5DImage != null) {
			int destType = m_5DImage.getDestinationDataType();

			m_PixelTypeChooserCtrl.setEnabled(true);

			// Fill up the combo box with pixel types that are supported...
			if(m_FileFormat.isUnsigned8BitDataSupported()) {  // 8-bit unsigned?
				m_PixelTypeChooserCtrl.addItem(PIXEL_LABELS[PIXEL_TYPE_8BIT_UNSIGNED]);
				// Each LUT entry is written at the same position as the combo item just added.
				// This keeps m_PixelTypeLUT[i] as the destination code for combo index i. Only the
				// first m_MaxPixelsTypesSupported entries are valid after a rebuild.
				m_PixelTypeLUT[m_MaxPixelsTypesSupported] = DataProcessor.DATATYPE_UBYTE;
				m_MaxPixelsTypesSupported++;
			}
			if(m_FileFormat.isSigned8BitDataSupported()) {  // 8-bit signed?
				m_PixelTypeChooserCtrl.addItem(PIXEL_LABELS[PIXEL_TYPE_8BIT_SIGNED]);
				m_PixelTypeLUT[m_MaxPixelsTypesSupported] = DataProcessor.DATATYPE_SBYTE;
				m_MaxPixelsTypesSupported++;
			}
			if(m_FileFormat.isUnsigned16BitDataSupported()) {  // 16-bit unsigned?
				m_PixelTypeChooserCtrl.addItem(PIXEL_LABELS[PIXEL_TYPE_16BIT_UNSIGNED]);
				m_PixelTypeLUT[m_MaxPixelsTypesSupported] = DataProcessor.DATATYPE_USHORT;
				m_MaxPixelsTypesSupported++;
			}
			if(m_FileFormat.isSigned16BitDataSupported()) {  // 16-bit signed?
				m_PixelTypeChooserCtrl.addItem(PIXEL_LABELS[PIXEL_TYPE_16BIT_SIGNED]);
				m_PixelTypeLUT[m_MaxPixelsTypesSupported] = DataProcessor.DATATYPE_SSHORT;
				m_MaxPixelsTypesSupported++;
			}
			if(m_FileFormat.isUnsigned32BitDataSupported()) {  // 32-bit unsigned?
				m_PixelTypeChooserCtrl.addItem(PIXEL_LABELS[PIXEL_TYPE_32BIT_UNSIGNED]);
				m_PixelTypeLUT[m_MaxPixelsTypesSupported] = DataProcessor.DATATYPE_ULONG;
				m_MaxPixelsTypesSupported++;
			}
			if(m_FileFormat.isSigned32BitDataSupported()) {  // 32-bit signed?
				m_PixelTypeChooserCtrl.addItem(PIXEL_LABELS[PIXEL_TYPE_32BIT_SIGNED]);
				m_PixelTypeLUT[m_MaxPixelsTypesSupported] = DataProcessor.DATATYPE_SLONG;
				m_MaxPixelsTypesSupported++;
			}
			// Double is never added here, so after a rebuild _findDoubleIndex returns -1 and the
			// double fallbacks in _setDefaultValues end at index 0.
			if(m_FileFormat.isFloatDataSupported()) {  // float?
				m_PixelTypeChooserCtrl.addItem(PIXEL_LABELS[PIXEL_TYPE_FLOAT]);
				m_PixelTypeLUT[m_MaxPixelsTypesSupported] = DataProcessor.DATATYPE_FLOAT;
				m_MaxPixelsTypesSupported++;
			}
			// The handler is attached again before the selection loop below. This way
			// setSelectedIndex runs it, and it sets m_PixelType, m_FiveDPixelType and the default
			// scaling for the selected type.
			_addPixelTypeHandler();

			// Try to select the index based on the original pixel type...
			for(int i=0; i<m_MaxPixelsTypesSupported; i++) {
				if(destType == m_PixelTypeLUT[i]) {
					m_PixelTypeChooserCtrl.setSelectedIndex(i);
					break;
				}
			}
		} else {
			m_PixelTypeChooserCtrl.setEnabled(false);
		}
		m_PixelTypeChooserCtrl.validate();
	}

	/**
	 * Helper method, returns the file minimum value to use when transforming the pixels.
	 *
	 * @return float
	 */
	private float _getFileMinValue() {
		// With no channel selected, this returns Float.MAX_VALUE.
		float mindispvalue = Float.MAX_VALUE;
		for(int i=0; i<15; i++) {
			if(m_ChannelsSelected[i]) {
				float mindatavalue = m_5DImage.getFileChannelMinValue(i);
				if(mindatavalue < mindispvalue) {
					mindispvalue = mindatavalue;
				}
			}
		}
		return mindispvalue;
	}

	/**
	 * Helper method, returns the file maximum value to use when transforming the pixels.
	 *
	 * @return float
	 */
	private float _getFileMaxValue() {
		// With no channel selected, this returns -Float.MAX_VALUE.
		float maxdispvalue = -Float.MAX_VALUE;
		for(int i=0; i<15; i++) {
			if(m_ChannelsSelected[i]) {
				float maxdatavalue = m_5DImage.getFileChannelMaxValue(i);
				if(maxdatavalue > maxdispvalue) {
					maxdispvalue = maxdatavalue;
				}
			}
		}
		return maxdispvalue;
	}

	/**
	 * Helper method, returns the display minimum value to use when transforming the pixels.
	 *
	 * @return float
	 */
	private float _getDisplayMinValue() {
		// Without a canvas, the display minimum is 0. With a canvas and no selected channel, it is
		// Float.MAX_VALUE.
		float mindispvalue = 0;
		if(m_ImageCanvas != null) {
			mindispvalue = Float.MAX_VALUE;
			for(int i=0; i<15; i++) {
				if(m_ChannelsSelected[i]) {
					float mindatavalue = m_ImageCanvas.getDisplayMin(i);
					if(mindatavalue < mindispvalue) {
						mindispvalue = mindatavalue;
					}
				}
			}
		}
		return mindispvalue;
	}

	/**
	 * Helper method, returns the display maximum value to use when transforming the pixels.
	 *
	 * @return float
	 */
	private float _getDisplayMaxValue() {
		// Starting at 0 means a canvas whose selected maxima are all negative yields 0.
		float maxdispvalue = 0;
		if(m_ImageCanvas != null) {
			for(int i=0; i<15; i++) {
				if(m_ChannelsSelected[i]) {
					float maxdatavalue = m_ImageCanvas.getDisplayMax(i);
					if(maxdatavalue > maxdispvalue) {
						maxdispvalue = maxdatavalue;
					}
				}
			}
		} else {
			// Without a canvas, the data type's maximum value stands in for the display maximum.
			maxdispvalue = m_5DImage.getDataTypeValueMax();
		}
		return maxdispvalue;
	}

	/**
	 * Adds an action listener to this object.
	 *
	 * @param listener
	 */
	public synchronized void addActionListener(ActionListener listener) {
		m_Listeners.addElement(listener);
	}

	/**
	 * Removes an action listener to this object.
	 *
	 * @param listener
	 */
	public synchronized void removeActionListener(ActionListener listener) {
		m_Listeners.removeElement(listener);
	}

	/**
	 * Called to notify external objects when one of the configuration options changes.
	 * Clients can attach an ActionListener to the object to receive notification of
	 * user events.
	 *
	 * @param id
	 * @see EVENT_PIXEL_TYPE_CHANGED_ID
	 * @see EVENT_PIXEL_SCALING_CHANGED_ID
	 */
	private void _generateEvent(int id) {

		// Create the event.
		ActionEvent e = new ActionEvent(this, id, EVENT_CMDS[id]);

		// Make a copy of the listener array. In case anyone adds/removes listeners
        // while we're delivering event notifications.
        Vector targets;
        // The listener list is copied under the same lock used by add and remove. Listeners are
        // then called outside the lock, so they may add or remove listeners during delivery.
        synchronized (this) {
            targets = (Vector)m_Listeners.clone();
        }

        // Forward the event to all the listeners
        int size = targets.size();
        for (int i = 0; i < size; i++) {
            ActionListener target = (ActionListener)targets.elementAt(i);
            // Delivery happens on the calling thread in the order listeners were added. An
            // exception from one listener stops delivery to the rest.
            target.actionPerformed(e);
        }
	}
}
