/*
 * A modal dialog that shows and edits a FiveDImage's X, Y and Z pixel sizes in micrometres, its
 * channel labels and its free-text comments. The constructor lays out the panels, wires the
 * listeners, then attaches the dialog to an ImagePanel, which loads that panel's image into the
 * fields. Edits are copied into the m_ size and channel buffers as the user works. "Apply
 * Settings" writes them back to the image, fires one metadata update, records approval and hides
 * the dialog. A listener on the canvas reloads the fields when the canvas fires actions 3, 4 or 7;
 * it is detached before the panel is replaced.
 */
package com.api.tools;

import com.api.framework.applications.BaseApplication;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.ui.components.FloatTextFieldControl;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.panels.ImagePanel;
import com.api.ui.windows.ToolDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A dialog for setting various image metadata properties.
 */
public class SetParametersTool extends ToolDialog {

	/**
	 * Holds the X pixel size in micrometres; it is loaded from the image and read again when the
	 * user applies.
	 */
	private final FloatTextFieldControl m_XPixelDimen = new FloatTextFieldControl();
	/**
	 * The X, Y and Z fields are edited through these controls; the m_XSize, m_YSize and m_ZSize
	 * copies are refreshed from them when a field fires an action event and again on apply.
	 */
	private final FloatTextFieldControl m_YPixelDimen = new FloatTextFieldControl();
	private final FloatTextFieldControl m_ZPixelDimen = new FloatTextFieldControl();
	/**
	 * Fifteen channel rows are always built; rows beyond the image's channel count are disabled
	 * and blanked, and channels beyond the fifteenth are neither shown nor written.
	 */
	private final JTextField[] m_ChannelLabels = new JTextField[15];
	/**
	 * Per-row text buffers, updated when a row fires an action event or loses focus; apply writes
	 * these buffers, not the field text, to the image.
	 */
	private final String[] m_ChannelValues = new String[15];
	/**
	 * The "Channel n:" captions, enabled and disabled together with their text field.
	 */
	private final JLabel[] m_Labels = new JLabel[15];
	private final JTextArea m_Comments = new JTextArea();
	/**
	 * Created by _addSaveCancel, which must run before _addUIHandlers registers the apply listener
	 * on it.
	 */
	private DialogOptionsPanel m_SaveCancel;
	/**
	 * Last read pixel sizes; all three are 0 when no image is set.
	 */
	private float m_XSize;
	private float m_YSize;
	private float m_ZSize;
	/**
	 * False until the first button action; each press of either button overwrites it.
	 */
	private boolean m_isApproved;

	/**
	 * Keeps the listener added to the canvas so it can later be removed; null while none is
	 * attached.
	 */
	private ActionListener m_CanvasListener;

	/**
	 * Constructor.
	 * 
	 * @param frame The parent frame (typically the main application window).
	 * @param canvas A reference to the image's {@link ImagePanel}.
	 * 
	 */
	public SetParametersTool(Frame frame, ImagePanel canvas) {
		super(frame, 500, 600, "Edit Metadata", true, false);
		_init(canvas);
	}

	/**
	 * Initializes the object.
	 * 
	 * @param canvas A reference to the current {@link ImagePanel}.
	 * 
	 */
	private void _init(ImagePanel canvas) {
		// The row counter runs 0, 0, 1, 2, 3: the XYZ panel returns 0 unchanged, so the channel
		// panel goes at column 1 of row 0. Comments then take row 1 and the buttons row 2.
		int row = 0;

		row = _addXYZFields(row);
		row = _addChannelLabels(row);
		row = _addComments(row);
		row = _addSaveCancel(row);

		// Must follow the builders, because the handlers index m_ChannelLabels and m_SaveCancel,
		// which are null until those methods fill them.
		_addUIHandlers();
		// Called last so that the image can be loaded into fields that already exist.
		this.setImagePanel(canvas);
		
		// enable the help key
		BaseApplication.getInstance().getHelpManager().enableHelpKey(this,  "tools.SetParametersTool");
	}

	/**
	 * Sets the current {@link ImagePanel}.
	 * 
	 * @param panel The {@link ImagePanel} to associate with the object.
	 * 
	 */

	@Override
	public void setImagePanel(ImagePanel panel) {
		// Detaches from the old canvas before the superclass replaces it; otherwise the old canvas
		// would keep a listener this dialog can no longer reach.
		_removeImageCanvasHandler();
		super.setImagePanel(panel);
		// With a null panel no image is loaded, and the fields keep whatever they last showed.
		if (panel != null) {
			this.set5DImage(panel.get5DImage());
		} 
		_addImageCanvasHandler();
	}

	/**
	 * Sets the object's {@link FiveDImage}.
	 * 
	 * @param image The new {@link FiveDImage}.
	 * 
	 */

	@Override
	public void set5DImage(FiveDImage image) {
		super.set5DImage(image);
		// Stores the image in the superclass first, then refreshes every field from it.
		this._set5DImage(image);

	}

	/**
	 * Reloads from the stored image, so each opening shows metadata changed since the last one.
	 */
	private void _set5DImage() {
		_set5DImage(this.get5DImage());
	}

	/**
	 * Copies the image's metadata into the buffers and fields; a null image gives zero sizes,
	 * empty rows and an empty comment.
	 */
	private void _set5DImage(FiveDImage img) {
		String comments;
		int nCh;

		if (img != null) {
			// The pixel dimension is narrowed to float before it is stored and shown.
			m_XSize = (float) img.getPixelDimension_um(FiveDImageConstants.IF_REF_X);
			m_YSize = (float) img.getPixelDimension_um(FiveDImageConstants.IF_REF_Y);
			m_ZSize = (float) img.getPixelDimension_um(FiveDImageConstants.IF_REF_Z);
			nCh = img.getNumChannels();
			comments = img.getImageComments();
		} else {
			m_XSize = m_YSize = m_ZSize = 0;
			nCh = 0;
			comments = "";
		}

		m_XPixelDimen.setValue(m_XSize);
		m_YPixelDimen.setValue(m_YSize);
		m_ZPixelDimen.setValue(m_ZSize);
		for (int i = 0; i < m_ChannelLabels.length; i++) {
			// Enables rows below the channel count; for example, three channels enable rows 0 to 2
			// and disable rows 3 to 14. The image is non-null here because the null branch sets
			// nCh to 0.
			if (i < nCh) {
				m_ChannelValues[i] = img.getChannelLabel(i);
				m_ChannelLabels[i].setEnabled(true);
				m_ChannelLabels[i].setText(m_ChannelValues[i]);
				m_Labels[i].setEnabled(true);
			} else {
				m_ChannelValues[i] = "";
				m_ChannelLabels[i].setEnabled(false);
				m_ChannelLabels[i].setText(m_ChannelValues[i]);
				m_Labels[i].setEnabled(false);
			}
		}
		m_Comments.setText(comments);

		// Resizes the dialog to fit the new text.
		this.pack();
	}

	/**
	 * Performs opening actions for the dialog.
	 * 
	 */
	@Override
	protected void performOpeningWindowActions() {
		// Refreshes the fields each time the dialog opens.
		_set5DImage();
	}

	/**
	 * Returns i unchanged, so the next panel shares this row.
	 */
	private int _addXYZFields(int i) {
		JPanel XYZ_Dim_Panel = new JPanel();
		XYZ_Dim_Panel.setBorder(BorderFactory.createTitledBorder("Pixel Dimensions"));
		XYZ_Dim_Panel.setLayout(new GridBagLayout());

		JLabel XLabel = new JLabel("X Size (\u00b5m):");
		JLabel YLabel = new JLabel("Y Size (\u00b5m):");
		JLabel ZLabel = new JLabel("Z Size (\u00b5m):");

		XYZ_Dim_Panel.add(XLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

		m_XPixelDimen.setColumns(6);
		m_XPixelDimen.setHorizontalAlignment(JTextField.LEFT);

		XYZ_Dim_Panel.add(m_XPixelDimen, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		XYZ_Dim_Panel.add(YLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

		m_YPixelDimen.setColumns(6);
		m_YPixelDimen.setHorizontalAlignment(JTextField.LEFT);

		XYZ_Dim_Panel.add(m_YPixelDimen, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		XYZ_Dim_Panel.add(ZLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

		m_ZPixelDimen.setColumns(6);
		m_ZPixelDimen.setHorizontalAlignment(JTextField.LEFT);
		XYZ_Dim_Panel.add(m_ZPixelDimen, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// Column 0 with weightx 0.5 splits the width evenly with the channel panel in column 1.
		m_Container.add(XYZ_Dim_Panel, new GridBagConstraints(0, i, 1, 1, 0.5, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));

		return i;
	}

	private int _addChannelLabels(int i) {
		JPanel ChLabelsPanel = new JPanel();
		ChLabelsPanel.setBorder(BorderFactory.createTitledBorder("Channel Labels"));
		ChLabelsPanel.setLayout(new GridBagLayout());

		// The 15 here must match the length of the three per-row arrays.
		for (int j = 0; j < 15; j++) {
			m_ChannelLabels[j] = new JTextField();
			m_ChannelLabels[j].setColumns(8);
			m_Labels[j] = new JLabel("Channel " + (j + 1) + ":");

			ChLabelsPanel.add(m_Labels[j], new GridBagConstraints(0, j, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST,
					GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

			ChLabelsPanel.add(m_ChannelLabels[j], new GridBagConstraints(1, j, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		}
		// Placed at column 1 of row i, then i is advanced past that shared row.
		m_Container.add(ChLabelsPanel, new GridBagConstraints(1, i++, 1, 1, 0.5, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		return i;
	}

	private int _addComments(int i) {
		JPanel Panel = new JPanel();
		Panel.setBorder(BorderFactory.createTitledBorder("Comments"));
		Panel.setLayout(new GridBagLayout());
		m_Comments.setLineWrap(true);
		m_Comments.setWrapStyleWord(true);
		JScrollPane sp = new JScrollPane(m_Comments);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		sp.setPreferredSize(new Dimension(350, 150));
		sp.setMinimumSize(new Dimension(350, 150));
		Panel.add(sp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		// Spans both columns beneath the two panels.
		m_Container.add(Panel, new GridBagConstraints(0, i++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));

		return i;
	}

	private int _addSaveCancel(int row) {
		m_SaveCancel = new DialogOptionsPanel("Apply Settings");
		// A weighty of 0.0 keeps extra height from going to the button row.
		m_Container.add(m_SaveCancel, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		return row;
	}

	/**
	 * Determines if the current dialog settings have been approved or
	 * canceled.
	 * 
	 * @return The boolean <code>true</code> if the current image properties
	 *         have been approved, or <code>false</code> otherwise.
	 */
	public boolean isApproved() {
		return m_isApproved;
	}

	private void _addUIHandlers() {
		m_XPixelDimen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The value is captured on Enter; apply reads the fields again, so text left
				// without pressing Enter is still applied.
				m_XSize = m_XPixelDimen.getValue();
			}
		});
		m_YPixelDimen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_YSize = m_YPixelDimen.getValue();
			}
		});
		m_ZPixelDimen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_ZSize = m_ZPixelDimen.getValue();
			}
		});
		// Rows 0 to 4 are each given an action listener and a focus listener. Both copy the field
		// text into m_ChannelValues, so a label is recorded on Enter or when the user leaves the
		// field.
		m_ChannelLabels[0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_ChannelValues[0] = m_ChannelLabels[0].getText();
			}
		});
		m_ChannelLabels[1].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_ChannelValues[1] = m_ChannelLabels[1].getText();
			}
		});
		m_ChannelLabels[2].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_ChannelValues[2] = m_ChannelLabels[2].getText();
			}
		});
		m_ChannelLabels[3].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_ChannelValues[3] = m_ChannelLabels[3].getText();
			}
		});
		m_ChannelLabels[4].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_ChannelValues[4] = m_ChannelLabels[4].getText();
			}
		});
		m_ChannelLabels[0].addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {}

			@Override
			public void focusLost(FocusEvent e) {
				m_ChannelValues[0] = m_ChannelLabels[0].getText();
			}
		});
		m_ChannelLabels[1].addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {}

			@Override
			public void focusLost(FocusEvent e) {
				m_ChannelValues[1] = m_ChannelLabels[1].getText();
			}
		});
		m_ChannelLabels[2].addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {}

			@Override
			public void focusLost(FocusEvent e) {
				m_ChannelValues[2] = m_ChannelLabels[2].getText();
			}
		});
		m_ChannelLabels[3].addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {}

			@Override
			public void focusLost(FocusEvent e) {
				m_ChannelValues[3] = m_ChannelLabels[3].getText();
			}
		});
		m_ChannelLabels[4].addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {}

			@Override
			public void focusLost(FocusEvent e) {
				m_ChannelValues[4] = m_ChannelLabels[4].getText();
			}
		});
		// record edits to the remaining channel labels as well
		for (int j = 5; j < m_ChannelLabels.length; j++) {
			final int index = j;
			m_ChannelLabels[index].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					m_ChannelValues[index] = m_ChannelLabels[index].getText();
				}
			});
			m_ChannelLabels[index].addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {}

				@Override
				public void focusLost(FocusEvent e) {
					m_ChannelValues[index] = m_ChannelLabels[index].getText();
				}
			});
		}
		m_SaveCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The event source is the button panel, and its isApproved tells apply from
				// cancel.
				DialogOptionsPanel panel = (DialogOptionsPanel)e.getSource();
				if (panel.isApproved()) {
					// apply the metadata changes
					FiveDImage img = get5DImage();
					if (img != null) {
						// Reads the fields again so that sizes typed without pressing Enter are
						// still applied.
						m_XSize = m_XPixelDimen.getValue();
						m_YSize = m_YPixelDimen.getValue();
						m_ZSize = m_ZPixelDimen.getValue();
						img.setPixelDimensions_um(m_XSize, m_YSize, m_ZSize);
						img.setImageComments(m_Comments.getText());
						// Loops over the image's own channel count, capped at the rows shown, so
						// disabled rows past it are never written.
						for (int i = 0; i < Math.min(img.getNumChannels(), m_ChannelValues.length); i++) {
							img.setChannelLabel(i, m_ChannelValues[i]);
						}
						// Called once, after every setter has run.
						img.triggerMetadataUpdate();
					}
					// Set even when there is no image and nothing was written.
					m_isApproved = true;
				} else { // cancel, don't change the objects metadata
					m_isApproved = false;
				}
				// Hides the dialog in both branches.
				setVisible(false);
			}
		});
	}

	private void _addImageCanvasHandler() {
		// if there is an ImageCanvas, refresh the displayed metadata on its actions 3, 4 and 7
		if (m_ImageCanvas != null) {
			// The listener is stored as it is added so _removeImageCanvasHandler can detach it.
			m_ImageCanvas.addActionListener(m_CanvasListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only IDs 3, 4 and 7 reload the fields; every other ID is ignored.
					switch(e.getID()) {
						case 3:
						case 4:
						case 7:
							FiveDImage img = m_ImageCanvas.get5DImage();
							// Goes through the overriding set5DImage, so both the superclass and
							// the fields are updated.
							set5DImage(img);
							break;
					}
				}
			});
		}
	}

	private void _removeImageCanvasHandler() {
		// Does nothing when no listener is attached. Clearing the field afterwards stops a second
		// call from removing it again.
		if (m_ImageCanvas != null && m_CanvasListener != null) {
			m_ImageCanvas.removeActionListener(m_CanvasListener);
			m_CanvasListener = null;
		}
	}
}
