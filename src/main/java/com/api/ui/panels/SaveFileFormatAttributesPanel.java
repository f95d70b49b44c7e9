/*
 * Swing panel for a save dialog that caches the export settings (destination data type, transform
 * method, enabled channels, Z and T ranges) and forwards them to a format-specific attributes
 * object picked by the format's display name. setDestinationFileFormat builds a TIFF, OME, raw or
 * JPEG attributes panel, or none. _updateAttributePanels replays every cached setting and the
 * canvas display settings into it, then puts its general panel at grid row 0 and its specific
 * panel behind a show/hide button. Setters called before a format is chosen only cache their
 * values; later calls also forward them at once. The save-state queries delegate to the current
 * attributes object and fall back to fixed defaults when there is none.
 */
package com.api.ui.panels;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.util.Platform;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageBuffer;
import com.api.image.formats.FileFormat;
import com.api.image.formats.RawImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.attributes.IImageFormatAttributes;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.PixelTransform;
import com.api.ui.components.ImageCanvas;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SaveFileFormatAttributesPanel extends JPanel {

	//
	// Fields
	//
	
	/** @uml.property  name="m_DataType"
	 */
	private int m_DataType;

	/** @uml.property  name="m_ZStart"
	 */
	private int m_ZStart;

	/** @uml.property  name="m_ZEnd"
	 */
	private int m_ZEnd;

	/** @uml.property  name="m_TStart"
	 */
	private int m_TStart;

	/** @uml.property  name="m_TEnd"
	 */
	private int m_TEnd;

	/** @uml.property  name="m_ChannelsEnabled"
	 */
	private boolean[]  m_ChannelsEnabled;

	/** @uml.property  name="m_CurrentImageCanvas"
	 */
	private ImageCanvas m_CurrentImageCanvas;
	
	/** @uml.property  name="m_AdvancedButton"
	 */
	private JButton m_AdvancedButton;
	
	/** @uml.property  name="m_BlankGeneralPanel"
	 */
	private JPanel m_BlankGeneralPanel;
	
	/**
	 * The parent JDialog in which this panel exists.
	 */
	/** @uml.property  name="m_ParentDialog"
	 */
	private JDialog m_ParentDialog;
	
	/** @uml.property  name="m_CurrentFormatAttributes"
	 */
	private IImageFormatAttributes m_CurrentFormatAttributes;
	
	/** @uml.property  name="m_GeneralAttributesPanel"
	 */
	private JComponent m_GeneralAttributesPanel;
	/** @uml.property  name="m_SpecificAttributesPanel"
	 */
	private JComponent m_SpecificAttributesPanel;

	/**
	 * True only while m_SpecificAttributesPanel is added at row 2; the button listener uses it to
	 * choose between adding and removing, and _updateAttributePanels resets it to false whenever a
	 * new specific panel is offered.
	 */
	private boolean m_ShowingSpecific;

	/** @uml.property  name="m_RegFont"
	 */
	private Font m_RegFont;

	/** @uml.property  name="m_QuantitativeImage"
	 */
	private FiveDImage m_QuantitativeImage;

	/** @uml.property  name="m_TransformMethod"
	 */
	private PixelTransform.TransformMethod m_TransformMethod;

	//
	// Constants
	//
	
	public final static int EVENT_PHOTO_INTERP_CHANGE = 0;
	/**
	 * Event IDs double as indexes into EVENT_CMDS, so ID 0 yields "PhotoInterpChange" and ID 1
	 * "ValidityChange"; the array order must match these values.
	 */
	public final static int EVENT_VALIDITY_CHANGE = 1;
	public final static String EVENT_PHOTO_INTERP_CHANGE_STR = "PhotoInterpChange";
	public final static String EVENT_VALIDITY_CHANGE_STR = "ValidityChange";
	private final static String[] EVENT_CMDS = {EVENT_PHOTO_INTERP_CHANGE_STR, EVENT_VALIDITY_CHANGE_STR};
	
	/**
	 * The button label flips between these two strings to mirror m_ShowingSpecific.
	 */
	private static final String SHOW_TEXT = "Show Advanced Options";
	private static final String HIDE_TEXT = "Hide Advanced Options";

	/** @uml.property  name="m_Listeners"
	 * @uml.associationEnd  multiplicity="(0 -1)"
	 */
	private Vector<ActionListener> m_Listeners;
	
	private static final long serialVersionUID = 6126542129713349979L;
	private static final Font REG_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);
	private static final Font SMALL_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M2);
	
	//
	// Constructors
	//
	
	public SaveFileFormatAttributesPanel(JDialog parent) {
		// All setup lives in _init; the panel starts with no format attributes, a blank general
		// panel and a disabled advanced button.
		_init(parent);
	}

	//
	// Initialization
	//
	
	private void _init(JDialog parent) {
		m_ParentDialog = parent;
		m_Listeners = new Vector<ActionListener>();
		setLayout(new GridBagLayout());
		
		
		// Mac builds use the smaller DEFAULT_M2 font, other platforms DEFAULT_M1.
		if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC) {
			m_RegFont = SMALL_FONT;
		} else {
			m_RegFont = REG_FONT;
		}
		
		// Fixed at 15 slots; setEnabledChannels copies exactly this many flags.
		m_ChannelsEnabled = new boolean[15];
		
		// The blank panel stands in at row 0 whenever a format supplies no general panel.
		m_BlankGeneralPanel = new JPanel();
		m_CurrentFormatAttributes = null;
		setBorder(BorderFactory.createTitledBorder("File Format Specific Attributes"));
		m_GeneralAttributesPanel = m_BlankGeneralPanel;
		
		m_AdvancedButton = new JButton(SHOW_TEXT);
		m_AdvancedButton.setFont(m_RegFont);
		//
		// Disabled until a format provides specific attributes.
		//
		m_AdvancedButton.setEnabled(false);
		// Toggles the specific panel in and out of row 2 rather than hiding it, so the layout is
		// recomputed each time.
		m_AdvancedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {			
				if (!m_ShowingSpecific) {
					// Row 2 gets weighty 1.0, so the specific panel shares leftover vertical space
					// with the filler label at row 3.
					add(m_SpecificAttributesPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,5), 0, 0));
					m_AdvancedButton.setText(HIDE_TEXT);
					m_ShowingSpecific = true;
					SaveFileFormatAttributesPanel.this.validate();
					SaveFileFormatAttributesPanel.this.updateUI();
				} else {
					SaveFileFormatAttributesPanel.this.remove(m_SpecificAttributesPanel);
					m_AdvancedButton.setText(SHOW_TEXT);
					m_ShowingSpecific = false;
					m_SpecificAttributesPanel.invalidate();
					SaveFileFormatAttributesPanel.this.validate();
					SaveFileFormatAttributesPanel.this.updateUI();
				}
			}
		});		
		// Invisible filler at row 3 with weighty 1.0 takes the spare height, so rows 0 and 1,
		// which have weighty 0, are not stretched.
		JLabel dummy = new JLabel();
		add(dummy, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0,5,0,5), 0, 0));
		
	}
	
	//
	// Accessors
	//
	public void setImageCanvas(ImageCanvas canvas) {
		// A null canvas clears the cached image, so format panels built afterwards receive a null
		// image.
		m_CurrentImageCanvas  = canvas;
		if (m_CurrentImageCanvas != null) {
			m_QuantitativeImage = m_CurrentImageCanvas.getQuantitativeDataImage();
			_updateCurrentAttributesFromImageCanvas();
		} else {
			m_QuantitativeImage = null;
		}
	}
			
	/**
	 * The image Canvas holds all of the information about the stretch-blt parameters.
	 */
	private void _updateCurrentAttributesFromImageCanvas() {
		// Does nothing until attributes, canvas and image all exist; the call from
		// _updateAttributePanels covers the case where the canvas arrived before the format.
		if (
				(m_CurrentFormatAttributes != null)	&&
				(m_CurrentImageCanvas != null)		&&
				(m_QuantitativeImage != null)		
			) {
		
			// Copies display min, max and gamma for channels 0 to numChannels-1 from the canvas
			// into the attributes.
			int numChannels = m_QuantitativeImage.getNumChannels();
			for (int channel = 0; channel < numChannels; channel++) {
				float displayMin	= m_CurrentImageCanvas.getDisplayMin(channel);
				float displayMax	= m_CurrentImageCanvas.getDisplayMax(channel);
				float displayGamma	= m_CurrentImageCanvas.getDisplayGamma(channel);
			
				m_CurrentFormatAttributes.setDisplayMin(channel, displayMin);
				m_CurrentFormatAttributes.setDisplayMax(channel, displayMax);
				m_CurrentFormatAttributes.setDisplayGamma(channel, displayGamma);
			}
			
			PixelEncoder.ColorBlendingMode colorMode;			
			m_CurrentFormatAttributes.setUsingInvertedColorMap(m_CurrentImageCanvas.isReverseColorMap());
			// Palette images pass the canvas colormap with 256 entries; other interpretations pass
			// the image's per-channel colour array and pick a blending mode instead.
			if (m_CurrentImageCanvas.getPhotometricInterpretation() == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE) {
				colorMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_PALETTE;
				m_CurrentFormatAttributes.setColorMap(m_CurrentImageCanvas.getColormap(), 256);				
			} else {
				// Any canvas blending mode other than KEEP_INTENSITY is mapped to KEEP_COLOR.
				if (m_CurrentImageCanvas.getColorBlendingMode() == FiveDImageBuffer.ColorBlendingMode.COLORBLENDING_KEEP_INTENSITY) {
					colorMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY;
				} else {
					colorMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR;
				}
				m_CurrentFormatAttributes.setColorMap(m_QuantitativeImage.getAssignedChannleColorArray());	
			}
			m_CurrentFormatAttributes.setColorBlendingMode(colorMode);		
		}
		
	}
	
	/**
	 * These are copied to the current FileFormatAttributesPanel
	 */
	public void setEnabledChannels(boolean[] enabledArray) {
		// enabledArray must hold at least 15 entries or this throws
		// ArrayIndexOutOfBoundsException; the flags are copied into the panel's own array before
		// being forwarded.
		for (int i = 0; i < 15; i++) {
			m_ChannelsEnabled[i] = enabledArray[i];
		}
		if (m_CurrentFormatAttributes != null) {
			m_CurrentFormatAttributes.setEnabledChannels(m_ChannelsEnabled);
		}
	}

	/**
	 * These are copied to the current FileFormatAttributesPanel
	 */
	public void setZSectionRange(int zStart, int zEnd) {
		// Cached so a format chosen later receives the same range in _updateAttributePanels.
		m_ZStart = zStart;
		m_ZEnd   = zEnd;
		if (m_CurrentFormatAttributes != null) {
			m_CurrentFormatAttributes.setZSectionRange(m_ZStart, m_ZEnd);
		}
	}

	/**
	 * These are copied to the current FileFormatAttributesPanel
	 */
	public void setTimePointRange(int tStart, int tEnd) {
		m_TStart = tStart;
		m_TEnd   = tEnd;
		if (m_CurrentFormatAttributes != null) {
			m_CurrentFormatAttributes.setTimePointRange(m_TStart, m_TEnd);
		}
	}

	/**
	 * This is the temporary variable we hold onto so when we construct a new 
	 * FileFormatAttributesPanel we can immediately set the parameter in that panel.
	 */
	public int getDestinationDataType() {
		// Returns the cached value even when no format attributes exist yet.
		return m_DataType;
	}

	
	/**
	 * These are copied to the current FileFormatAttributesPanel
	 */
	public void setDestinationDataType(int dataType) {
		m_DataType = dataType;
		if (m_CurrentFormatAttributes != null) {
			m_CurrentFormatAttributes.setTransformPixelType(m_DataType);
		}
	}

	
	/**
	 * These are copied to the current FileFormatAttributesPanel
	 */
	public void setDestinationPixelTransformMethod(PixelTransform.TransformMethod transformMethod) {
		m_TransformMethod = transformMethod;
		if (m_CurrentFormatAttributes != null) {
			m_CurrentFormatAttributes.setTransformScalingMethod(m_TransformMethod);
		}
	}
	
	/**
	 * Updates the panel with image format-specific GUI elements for the
	 * given FileFormat.
	 */
	public void setDestinationFileFormat(FileFormat fileFormat) {
		// fileFormat must be non-null; names are matched exactly, case-sensitively, against four
		// known display names.
		String formatName = fileFormat.getDisplayName();

		if (formatName.compareTo(TiffImageConstants.FILE_FORMAT_NAME) == 0) {
			// The TIFF panel is the only one whose events are relayed to this panel's listeners.
			TiffFileFormatAttributesPanel tiffPanel = new TiffFileFormatAttributesPanel(m_QuantitativeImage);
			tiffPanel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only the photometric-interpretation ID is relayed as
					// EVENT_PHOTO_INTERP_CHANGE; any other ID is ignored.
					switch (e.getID()) {
					case TiffFileFormatAttributesPanel.EVENT_PHOTO_INTERP_CHANGE:
						_notifyParameterChanged(EVENT_PHOTO_INTERP_CHANGE);
						break;
					}
				}
			});
			_updateAttributePanels(tiffPanel);

		} else if (formatName.compareTo("OME (RC2) Image File") == 0) {
			_updateAttributePanels(new OmeFileFormatAttributesPanel(m_QuantitativeImage));

		} else if (formatName.compareTo(RawImage.FILE_FORMAT_NAME) == 0) {
			_updateAttributePanels(new RawFileFormatAttributesPanel(m_QuantitativeImage));

		} else if (formatName.compareTo("JPEG Image File") == 0) {
			_updateAttributePanels(new JpegFileFormatAttributesPanel(m_QuantitativeImage));

		} else {
			// Unknown formats get no attributes object, which leaves the blank general panel and a
			// disabled advanced button.
			_updateAttributePanels(null);
		}
	}

	
	private void _updateAttributePanels(IImageFormatAttributes formatAttributesObj) {
		m_CurrentFormatAttributes = formatAttributesObj;

		//
		// Clean up the old format-specific attribute panels
		//
		if (m_GeneralAttributesPanel != null) remove(m_GeneralAttributesPanel);
		// Removing a component that is not a child is harmless, so the button is removed
		// unconditionally.
		remove(m_AdvancedButton);
		if (m_SpecificAttributesPanel != null) remove(m_SpecificAttributesPanel);
		m_GeneralAttributesPanel = null;
		m_SpecificAttributesPanel = null;
		revalidate();
		updateUI();
		
		//
		// Construct our new panels
		//
		if (m_CurrentFormatAttributes != null) {
			// Replays every cached setting so the new attributes match what the dialog already
			// chose, in the same order the setters would apply them.
			m_CurrentFormatAttributes.setEnabledChannels(m_ChannelsEnabled);
			m_CurrentFormatAttributes.setZSectionRange(m_ZStart, m_ZEnd);
			m_CurrentFormatAttributes.setTimePointRange(m_TStart, m_TEnd);
			m_CurrentFormatAttributes.setTransformPixelType(m_DataType);
			m_CurrentFormatAttributes.setTransformScalingMethod(m_TransformMethod);
			// Runs after the cached settings so canvas display values and colour maps are applied
			// last.
			_updateCurrentAttributesFromImageCanvas();
			m_GeneralAttributesPanel = m_CurrentFormatAttributes.getGeneralAttributesPanel();
			m_SpecificAttributesPanel = m_CurrentFormatAttributes.getSpecificAttributesPanel();
		}
		
		// Keeps row 0 occupied so the layout does not collapse when a format has no general panel.
		if (m_GeneralAttributesPanel == null) {
			m_GeneralAttributesPanel = m_BlankGeneralPanel;
		}
		
		if (m_SpecificAttributesPanel != null) {
			m_AdvancedButton.setEnabled(true);
		} else {
			m_AdvancedButton.setEnabled(false);
		}

		//
		// Add the panels to the container, if they exist
		//
		m_GeneralAttributesPanel.invalidate();
		// Row 0 spans the full width (fill HORIZONTAL) with no vertical weight.
		add(m_GeneralAttributesPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5), 0, 0));
		m_GeneralAttributesPanel.validate();
		if (m_SpecificAttributesPanel != null) {
			// Only the button is added here; the specific panel waits for a click, so each new
			// format starts collapsed with the "Show" label.
			add(m_AdvancedButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,5), 0, 0));
			m_AdvancedButton.setText(SHOW_TEXT);
			m_ShowingSpecific = false;
		}
		revalidate();
		updateUI();
	}

	public boolean isSavingToFile() {
		// With no format attributes this reports true, so callers treat the no-format case as
		// saving to a file.
		boolean isSavingToFile = true;
		if (m_CurrentFormatAttributes != null) {
			isSavingToFile = m_CurrentFormatAttributes.isSavingToFile();
		}
		return isSavingToFile;
	}
	
	public boolean isSaveEnabled() {
		// Likewise defaults to true; otherwise reports whether the format's panel is valid.
		boolean isSaveEnabled = true;
		if (m_CurrentFormatAttributes != null) {
			isSaveEnabled = m_CurrentFormatAttributes.isPanelValid();
		}
		return isSaveEnabled;
	}
	
	public File getSelectedDestinationPath() {
		// Null when no format attributes are set or the format returns no path.
		File selectedFile = null;
		if (m_CurrentFormatAttributes != null) {
			selectedFile = m_CurrentFormatAttributes.getSelectedDestinationPath();
		}
		return selectedFile;
	}

	public boolean isDestinationPathSelected() {
		// Defaults to false, the opposite of the two queries above.
		boolean pathSelected = false;
		if (m_CurrentFormatAttributes != null) {
			pathSelected = m_CurrentFormatAttributes.isDestinationPathSelected();
		}
		return pathSelected;

	}
	
	/**
	 * May be null when the chosen format is not one of the four recognised names.
	 */
	public IImageFormatAttributes getCurrentFormatAttributes() {
		return m_CurrentFormatAttributes;
	}


	//
	// Listeners
	//
	
	public synchronized void addActionListener(ActionListener listener) {
		// Synchronized on this panel, matching the lock taken in _notifyParameterChanged while it
		// copies the list.
		m_Listeners.addElement(listener);
	}

	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public synchronized void removeActionListener(ActionListener listener) {
		m_Listeners.removeElement(listener);
	}
			
	//
	// Private Methods
	//
	
	private void _notifyParameterChanged(int type) {
		// type must be 0 or 1 because it indexes EVENT_CMDS and also becomes the event ID.
		ActionEvent e = new ActionEvent(this, type, EVENT_CMDS[type]);
		Vector<ActionListener> listeners;
		
		synchronized(this) {
			// Listeners are called on a snapshot outside the lock, so one may add or remove
			// listeners during dispatch without changing this loop.
			listeners = (Vector<ActionListener>) m_Listeners.clone();
		}
		
		int numListeners = listeners.size();
		for (int i = 0; i < numListeners; i++) {
			(listeners.elementAt(i)).actionPerformed(e);
		}
	}
}
