/*
 * Shows and edits the per-channel imaging parameters that depend on the image mode. The
 * constructor builds one component for each mode name and stores it in a card map. show swaps the
 * matching component into the panel's north slot. Separate maps from mode name to spinner, and to
 * a summary label for the Z-stack modes, let updateGuiInfoFromChannel copy a Wavelength's values
 * into the controls for its mode, and let validate, validateAndCorrect and
 * retrieveChannelInfoFromGui read them back. Z-stack modes show a read-only HTML summary with an
 * Edit button that fires a property change and opens the wizard's Z-stack card.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUILinkButton;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.framework.util.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * This class manages the image parameters for the channel edit panel. Most image modes should have something to edit
 * here.
 * 
 */
public class ImgParamsEditorPanel extends JPanel {
	/**
	 * Each map is keyed by image mode name, and a mode has an entry only if its card holds that
	 * control. Every read or write elsewhere first checks containsKey, so modes without the
	 * control are skipped.
	 */
	private HashMap<String, BoxerNumberSpinner> m_ZSectionMap;
	private HashMap<String, BoxerNumberSpinner> m_ZStepMap;
	private HashMap<String, BoxerNumberSpinner> m_ZSliceMap;
	private HashMap<String, BoxerNumberSpinner> m_FrameAvgMap;
	private HashMap<String, BoxerNumberSpinner> m_DOF_FactorMap;
	/**
	 * Summary labels for the Z-stack modes. They are rebuilt from the Wavelength because those
	 * modes have no spinners here.
	 */
	private HashMap<String, JLabel> m_ZStackLabelMap;

	/**
	 * Maps a mode name to the component that show displays. Modes without parameters map to a
	 * blank label, so they still have an entry.
	 */
	private Map<String, JComponent> m_CardMap = new HashMap<String, JComponent>();

	/**
	 * Property name fired with old value false and new value true when any Edit button is pressed.
	 */
	public static final String EDIT_PROPERTY_STR = "EDITZSTACK";

	/**
	 * Component currently in the north slot. It is null after show is given a name that has no
	 * card.
	 */
	private JComponent m_CurrentComponent = null;

	/**
	 * Construct it...
	 */
	public ImgParamsEditorPanel() {
		this(false);
	}

	/**
	 * Constructs the panel with one card of controls per image mode.
	 * 
	 * @param forEditing
	 *            Currently ignored.
	 */
	public ImgParamsEditorPanel(boolean forEditing) {
		// Shared by the three frames-to-average cards so their tooltips stay identical.
		final String FRAMES_TO_AVG_TOOLTIP = "Number of frames to average for each acquisition. Use frame averaging to improve image quality while avoiding image saturation.";

		m_FrameAvgMap = new HashMap<String, BoxerNumberSpinner>();
		m_DOF_FactorMap = new HashMap<String, BoxerNumberSpinner>();
		m_ZSectionMap = new HashMap<String, BoxerNumberSpinner>();
		m_ZStepMap = new HashMap<String, BoxerNumberSpinner>();
		m_ZSliceMap = new HashMap<String, BoxerNumberSpinner>();
		m_ZStackLabelMap = new HashMap<String, JLabel>();

		this.setLayout(new BorderLayout());
		this.setBorder(new TitledBorder("Imaging Parameters"));
		JPanel card;
		JLabel textLabel;

		/**************** setup 2D imaging parms ************************/
		card = new JPanel();
		// Zero rows with two columns lets the grid grow by rows, so the label and its spinner fill
		// one row side by side.
		card.setLayout(new GridLayout(0, 2));
		textLabel = new JLabel("Frames to Average:");
		textLabel.setHorizontalAlignment(SwingConstants.LEFT);
		textLabel.setToolTipText(FRAMES_TO_AVG_TOOLTIP);
		card.add(textLabel);

		BoxerNumberSpinner spinnerEditor = ChannelEditPanel.createEditor(ChannelEditPanel.EditorType.FRAME_AVG);
		// The spinner is registered under the same key as its card, which is how the update,
		// validate and retrieve methods find it for this mode.
		m_FrameAvgMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D), spinnerEditor);
		card.add(spinnerEditor);
		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D), card);

		/**************** setup 2D PSF deconvolution imaging parms ************************/
		card = new JPanel();
		card.setLayout(new GridLayout(0, 2));
		textLabel = new JLabel("Frames to Average:");
		textLabel.setHorizontalAlignment(SwingConstants.LEFT);
		textLabel.setToolTipText(FRAMES_TO_AVG_TOOLTIP);
		card.add(textLabel);

		spinnerEditor = ChannelEditPanel.createEditor(ChannelEditPanel.EditorType.FRAME_AVG);
		m_FrameAvgMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON),
				spinnerEditor);
		card.add(spinnerEditor);
		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON), card);

		/**************** setup 2D Reflective deconvolution imaging parms ************************/
		card = new JPanel();
		card.setLayout(new GridLayout(0, 2));
		textLabel = new JLabel("Frames to Average:");
		textLabel.setHorizontalAlignment(SwingConstants.LEFT);
		textLabel.setToolTipText(FRAMES_TO_AVG_TOOLTIP);
		card.add(textLabel);

		spinnerEditor = ChannelEditPanel.createEditor(ChannelEditPanel.EditorType.FRAME_AVG);
		m_FrameAvgMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON),
				spinnerEditor);
		card.add(spinnerEditor);
		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON), card);

		/**************** setup 2.5D imaging parms ************************/
		card = new JPanel();
		card.setLayout(new GridLayout(0, 2));
		textLabel = new JLabel("Z Thickness:");
		textLabel.setHorizontalAlignment(SwingConstants.LEFT);
		textLabel.setToolTipText("Projection distance along the optical axis (Z).");
		card.add(textLabel);

		spinnerEditor = ChannelEditPanel.createEditor(ChannelEditPanel.EditorType.ZSECTION);
		// Z thickness lives in the section map and is written back through setZ_section.
		m_ZSectionMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D), spinnerEditor);
		card.add(spinnerEditor);
		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D), card);

		/**************** setup fake imaging parms modes that have no parms ************************/
		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX), new JLabel(" "));
		// These modes get a blank label, so show still swaps a component in and removes the
		// previous card.
		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST), new JLabel(
				" "));
		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_DIC), new JLabel(" "));

		/**************** setup 3D max intensity imaging parms ************************/
		card = new JPanel();
		card.setLayout(new BorderLayout());
		textLabel = new JLabel();
		// Passing null gives the default summary until updateGuiInfoFromChannel supplies a
		// Wavelength.
		textLabel.setText(this._get3DText(null));

		m_ZStackLabelMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY),
				textLabel);
		card.add(textLabel, BorderLayout.CENTER);

		// Each Z-stack card needs its own button, because a Swing component can have only one
		// parent.
		JButton hyperButton = _createEditHyperButton();
		card.add(hyperButton, BorderLayout.SOUTH);
		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY), card);

		/**************** setup 3D imaging parms ************************/
		card = new JPanel();
		card.setLayout(new BorderLayout());

		textLabel = new JLabel();
		textLabel.setText(this._get3DText(null));
		m_ZStackLabelMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_3D), textLabel);
		card.add(textLabel, BorderLayout.CENTER);

		hyperButton = _createEditHyperButton();
		card.add(hyperButton, BorderLayout.SOUTH);

		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_3D), card);

		/**************** setup 3D deconvolution imaging parms ************************/
		card = new JPanel();
		card.setLayout(new BorderLayout());

		textLabel = new JLabel();
		textLabel.setText(this._get3DText(null));
		m_ZStackLabelMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION),
				textLabel);
		card.add(textLabel, BorderLayout.CENTER);

		hyperButton = _createEditHyperButton();
		card.add(hyperButton, BorderLayout.SOUTH);

		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION), card);

		/**************** setup DOF Factor imaging parms ************************/
		card = new JPanel();
		card.setLayout(new GridBagLayout());
		textLabel = new JLabel("Depth-of-Field Factor:");
		textLabel.setHorizontalAlignment(SwingConstants.LEFT);
		textLabel
				.setToolTipText("The Z distance between the three images used to calculate the flat result. "
						+ "The factor is multiplied by the depth-of-field to determine the Z spacing. "
						+ "The central image is the nominal plane of best focus.");
		// The label sits in column 0 anchored east and the spinner in column 1 anchored west,
		// which keeps them next to each other. Zero weights stop the cells from stretching.
		card.add(textLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));

		spinnerEditor = ChannelEditPanel.createEditor(ChannelEditPanel.EditorType.DOF_FACTOR);
		m_DOF_FactorMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_FLAT_PHASE),
				spinnerEditor);
		card.add(spinnerEditor, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));

		JPanel flatphaseCard = new JPanel();
		flatphaseCard.setLayout(new BorderLayout());
		flatphaseCard.add(card, BorderLayout.CENTER);

		m_CardMap.put(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_FLAT_PHASE), card);

		// Starts with an empty label in the north slot so the first call to show has something to
		// remove. In the north slot, each card keeps its preferred height.
		this.add(m_CurrentComponent = new JLabel(), BorderLayout.NORTH);
	}

	/**
	 * Returns a size that fits every card. It starts from this panel's preferred size, then widens
	 * to the widest card plus 10 and heightens to the tallest card plus 40. For example, a panel
	 * preferring 100x30 whose largest card is 150x50 gives 160x90.
	 */
	public Dimension getMaxSize() {
		Dimension size = super.getPreferredSize();
		for (JComponent comp : m_CardMap.values()) {
			size.width = Math.max(size.width, comp.getPreferredSize().width + 10); // pad a bit
			size.height = Math.max(size.height, comp.getPreferredSize().height + 40); // pad a bit
		}

		return size;
	}

	/**
	 * Changes the panel displayed by this parent Component.
	 * 
	 * @param panelName
	 *            An image type name as returned by ImageModeConfig.getImageTypeNameByIndex.
	 */
	public void show(final String panelName) {
		if (m_CurrentComponent != null) {
			this.remove(m_CurrentComponent);
		}

		this.revalidate();

		// An unknown name leaves m_CurrentComponent null and the panel empty. The next call then
		// skips the removal.
		if ((m_CurrentComponent = m_CardMap.get(panelName)) != null) {
			this.add(m_CurrentComponent, BorderLayout.NORTH);
		}

		// Swing needs revalidate and repaint after children change at runtime, otherwise the old
		// layout stays on screen.
		this.revalidate();
		this.repaint();
	}

	/**
	 * Updates the settings displayed in the GUI with settings from the passed Wavelength object.
	 * 
	 * @param wavelength
	 *            This object's settings get updated to GUI objects.
	 */
	public void updateGuiInfoFromChannel(final Wavelength wavelength) {
		// The mode name picks which controls receive values. Controls of other modes keep whatever
		// they held.
		String key = wavelength.getImageModeName();

		if (m_ZSliceMap.containsKey(key)) {
			// Int values are wrapped as Double because the read side casts each spinner value to
			// Double.
			m_ZSliceMap.get(key).setValue(new Double(wavelength.getNumZ_steps()));
		}

		if (m_ZStepMap.containsKey(key)) {
			m_ZStepMap.get(key).setValue(wavelength.getZ_step_um());
		}

		if (m_ZSectionMap.containsKey(key)) {
			m_ZSectionMap.get(key).setValue(wavelength.getZ_section_um());
		}

		if (m_FrameAvgMap.containsKey(key)) {
			m_FrameAvgMap.get(key).setValue(new Double(wavelength.getFramesToAvg()));
		}

		if (m_DOF_FactorMap.containsKey(key)) {
			m_DOF_FactorMap.get(key).setValue(new Double(wavelength.getDOF_Factor()));
		}

		if (m_ZStackLabelMap.containsKey(key)) {
			// Z-stack modes have no spinners, so their label is rebuilt from the Wavelength's step
			// count, step size and start index.
			this.m_ZStackLabelMap.get(key).setText(this._get3DText(wavelength));
		}
	}

	/**
	 * Attempts to correct any errors in the image parameters and notifies the user. Any of the invalid image parameters
	 * will be reset to a default value.
	 * 
	 * @param wavelength
	 *            Contains an image mode whose parameter needs correcting.
	 * @return A list of messages describing that parameters that were corrected.
	 */
	public List<String> validateAndCorrect(final Wavelength wavelength) {
		// Returns an empty list when wavelength is null or when nothing needed correcting.
		ArrayList<String> validateList = new ArrayList<String>();

		try {
			if (wavelength != null) {
				String key = wavelength.getImageModeName();
				int corrected;

				if (m_ZSliceMap.containsKey(key)) {
					BoxerNumberSpinner zSlideEditor = m_ZSliceMap.get(key);
					try {
						// commitEdit pushes any typed text into the value first. On a parse
						// failure the last committed value is used instead.
						zSlideEditor.commitEdit();
					} catch (ParseException pe) {
					} // ignore; just handle what's here
					corrected = ((Double) zSlideEditor.getValue()).intValue();
				}

				if (m_FrameAvgMap.containsKey(key)) {
					BoxerNumberSpinner framesToAvgEditor = m_FrameAvgMap.get(key);
					try {
						framesToAvgEditor.commitEdit();
					} catch (ParseException pe) {
					} // ignore; just handle what's here

					// intValue truncates, so a value of 0.7 becomes 0 and is then raised to 1 with
					// a message.
					corrected = ((Double) framesToAvgEditor.getValue()).intValue();
					if (corrected < 1) {
						corrected = 1;
						framesToAvgEditor.setValue(new Double(corrected));
						validateList.add("At least one frame must be averaged. The value has been set to "
								+ corrected + ".");
					}
				}

				// Messages are joined one per line and sent as a single status request, so the
				// user sees them together.
				if (validateList.size() > 0) {
					String msg = "";
					for (String warning : validateList) {
						msg += warning + '\n';
					}
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
							"Corrected Image Parameters", msg);
				}
			}
		} catch (Exception npe) {
			// Any exception, including a failed cast of a spinner value to Double, is only logged.
			// The list collected up to that point is still returned.
			Debug.info("failed to correct image parameters");
		}

		return validateList;
	}

	/**
	 * Validates but does not correct any errors in the image parameters.
	 * 
	 * @param wavelength
	 *            The image parameters are obtained from this input.
	 * @return A list of validation messages describing errors.
	 */
	public List<String> validate(final Wavelength wavelength) {
		// Unlike validateAndCorrect, this does not commit pending edits or check for null. A null
		// wavelength throws NullPointerException here, and text still being typed is not seen.
		String key = wavelength.getImageModeName();
		ArrayList<String> validateList = new ArrayList<String>();

		int proposed;

		if (m_ZSliceMap.containsKey(key)) {
			proposed = ((Double) m_ZSliceMap.get(key).getValue()).intValue();
		}

		if (m_FrameAvgMap.containsKey(key)) {
			proposed = ((Double) m_FrameAvgMap.get(key).getValue()).intValue();
			// The problem is only reported; the spinner value is left unchanged.
			if (proposed < 1) {
				validateList.add("At least one frame must be averaged.");
			}
		}

		return validateList;
	}

	/**
	 * Updates the settings in the Wavelength object with all the values in the GUI.
	 * 
	 * @param wavelength
	 *            The object whose settings are updated.
	 */
	public void retrieveChannelInfoFromGui(final Wavelength wavelength) {
		// Values are written to the Wavelength only for controls registered under its mode. Int
		// fields use intValue, which drops any fraction.
		String key = wavelength.getImageModeName();

		if (m_FrameAvgMap.containsKey(key)) {
			wavelength.setFramesToAvg(((Double) m_FrameAvgMap.get(key).getValue()).intValue());
		}

		if (m_DOF_FactorMap.containsKey(key)) {
			wavelength.setDOF_Factor(((Double) m_DOF_FactorMap.get(key).getValue()).doubleValue());
		}

		if (m_ZSectionMap.containsKey(key)) {
			// The value is written through setZ_section, while updateGuiInfoFromChannel reads it
			// with getZ_section_um.
			wavelength.setZ_section(((Double) m_ZSectionMap.get(key).getValue()).doubleValue());
		}

		if (m_ZSliceMap.containsKey(key)) {
			wavelength.setNumZ_steps(((Double) m_ZSliceMap.get(key).getValue()).intValue());
		}

		if (m_ZStepMap.containsKey(key)) {
			wavelength.setZ_step_um(((Double) m_ZStepMap.get(key).getValue()).doubleValue());
		}
	}

	/**
	 * Builds an HTML summary of the Z-stack parameters.
	 * 
	 * @param wavelength
	 *            Can be null, in which case default values are shown.
	 * @return The HTML text for the Z-stack label.
	 */
	private String _get3DText(final Wavelength wavelength) {
		// The linked flag comes from the current protocol's plate map. With no current protocol it
		// shows as no.
		AcquisitionProtocol currProtocol = ProtocolConfig.getCurrentProtocol();
		Boolean linkParms = false;
		if (currProtocol != null) {
			linkParms = currProtocol.getPlateMap().getZdimensionsParameters().isLinked();
		}

		// With a null wavelength the defaults give 3 sections, a +1.0 µm step and slices from -1
		// to +1.
		int startIndex = (wavelength != null) ? wavelength.getZ_start_index() : -1;
		// The end slice is start plus count minus one, so start -2 with 5 steps gives end +2.
		int endIndex = (wavelength != null) ? (wavelength.getZ_start_index() + (wavelength.getNumZ_steps() - 1)) : 1;

		int zSectionCount = (wavelength != null) ? wavelength.getNumZ_steps() : 3;
		// The %+ format always prints a sign, so a 0.5 step shows as +0.5 followed by the micro
		// sign and m.
		String zStepSize = String.format("%+.1f %s", ((wavelength != null) ? wavelength.getZ_step_um() : 1.0),
				"\u00b5m");

		// Starting with <HTML> makes JLabel render the text as a table, one row per parameter.
		String labelText = "<HTML><TABLE>"
				+ String.format("<TR><TD>Z Sections:</TD><TD align=\"left\">%d</TD></TR>", zSectionCount)
				+ String.format("<TR><TD>Z Step:</TD><TD align=\"left\">%s</TD></TR>", zStepSize)
				+ String.format("<TR><TD>Start Slice:</TD><TD align=\"left\">%+d</TD></TR>", startIndex)
				+ String.format("<TR><TD>End Slice:</TD><TD align=\"left\">%+d</TD></TR>", endIndex)
				+ String.format("<TR><TD>Link 3D Params:</TD><TD align=\"left\">%s</TD></TR>",
						((linkParms.booleanValue()) ? "yes" : "no")) + "</TABLE></HTML>";
		return labelText;
	}

	private JButton _createEditHyperButton() {
		JButton hyperButton = new IUILinkButton("  Edit  ");

		hyperButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Listeners registered on this panel for EDIT_PROPERTY_STR are told before the
				// wizard card opens. Because the old and new values differ, the event fires on
				// every click.
				ImgParamsEditorPanel.this.firePropertyChange(EDIT_PROPERTY_STR, false, true);
				BoxerAppWindow.getProtocolEditorWizardUI().showWizardCard("Z-Stack Setup");
			}
		});
		return hyperButton;
	}
}
