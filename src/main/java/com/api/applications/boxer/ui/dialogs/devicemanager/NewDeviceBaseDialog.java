/*
 * Holds the controls and helpers shared by dialogs that define custom plates or slides. The
 * spinners, radio buttons and labels are protected fields that must be created before the helpers
 * use them. SlideSketch listens to those controls and redraws a scaled preview of the wells on the
 * scanner's current slide, combining spinner values with the slide size and scan bounds.
 * _setSquareRound switches the height controls between modes. _createDeviceFile serializes a
 * device to XML and writes it into the user repository after asking the user about overwrites or
 * updates.
 */
package com.api.applications.boxer.ui.dialogs.devicemanager;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.Unicode;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base dialog for defining custom plates or slides
 * 
 * 
 */
public class NewDeviceBaseDialog extends JDialog {

	protected IDeviceManagerUI m_ParentFrame = null;
	protected int m_Width = 600;
	protected int m_Height = 360;

	// Device Type Parameters Panel Stuff
	protected ImageIcon m_WellOffsetRoundIcon;
	protected ImageIcon m_WellOffsetSquareIcon;
	protected ImageIcon m_WellRoundIcon;
	protected ImageIcon m_WellSquareIcon;
	protected JRadioButton m_PlasticRadioButton;
	protected JRadioButton m_GlassRadioButton;
	protected ButtonGroup m_PlasticGlassGroup;
	protected BoxerNumberSpinner m_RowSpinner;
	protected BoxerNumberSpinner m_ColumnSpinner;
	protected BoxerNumberSpinner m_RowIntervalSpinner;
	protected BoxerNumberSpinner m_ColumnIntervalSpinner;
	protected BoxerNumberSpinner m_WellParametersWidthSpinner;
	protected BoxerNumberSpinner m_WellParametersHeightSpinner;
	protected BoxerNumberSpinner m_WellParametersOffsetVerticalSpinner;
	protected BoxerNumberSpinner m_WellParametersOffsetHorizontalSpinner;
	protected ButtonGroup m_RoundSquareGroup;
	protected JRadioButton m_RoundRadioButton;
	protected JRadioButton m_SquareRadioButton;

	// Controls-only Panel Stuff
	protected JButton m_OKButton;
	protected JButton m_CancelButton;
	protected JButton m_HelpButton;
	protected JButton m_ApplyButton;

	// miscelaneous stuff
	protected JLabel m_WellParametersWidthLabel;
	protected JLabel m_WellParametersHeightLabel;
	protected JLabel m_WellParametersHeightMMLabel;

	protected SlideSketch m_SlideSketch;

	/**
	 * _createDeviceFile sets this to null when a type clash refuses a save, and to an empty string
	 * when an overwrite is declined.
	 */
	protected String m_OrigName = new String();
	protected boolean m_NotifyOtherGuy = false;

	/**
	 * Simple left-aligned JLabel string for "mm" units
	 */
	protected JLabel _millimetersLabel() {
		// A new label is built for each call because a Swing component can sit in only one
		// container at a time.
		return new JLabel("mm", JLabel.LEFT);
	}

	/**
	 * Simple left-aligned JLabel string for "µm" units
	 */
	protected JLabel _micrometersLabel() {
		return new JLabel("µm", JLabel.LEFT);
	}

	/**
	 * Simple left-aligned JLabel string for "µl" units
	 */
	protected JLabel _microlitersLabel() {
		return new JLabel("µl", JLabel.LEFT);
	}

	NewDeviceBaseDialog(IDeviceManagerUI parent_frame) {
		this(parent_frame, false);

	}

	/**
	 * @wbp.parser.constructor
	 */
	public NewDeviceBaseDialog(IDeviceManagerUI parent_frame, boolean showCtrlsOnly) {

	}

	/**
	 * A picture showing size and layout of slide
	 */
	protected class SlideSketch extends JComponent implements ChangeListener {
		/**
		 * Pixel gap kept between the slide rectangle and the component edge along the axis that is
		 * fitted.
		 */
		final static int margin = 4; // device margins, pixels

		/**
		 * Must be called after every listed spinner and radio button exists, since each one is
		 * dereferenced here; any later change to them repaints the sketch.
		 */
		public void addListeners() {
			m_RowSpinner.addChangeListener(this);
			m_ColumnSpinner.addChangeListener(this);
			m_WellParametersWidthSpinner.addChangeListener(this);
			m_WellParametersHeightSpinner.addChangeListener(this);
			m_WellParametersOffsetHorizontalSpinner.addChangeListener(this);
			m_WellParametersOffsetVerticalSpinner.addChangeListener(this);
			m_ColumnIntervalSpinner.addChangeListener(this);
			m_RowIntervalSpinner.addChangeListener(this);
			m_RoundRadioButton.addChangeListener(this);
			m_SquareRadioButton.addChangeListener(this);
		}

		@Override
		public void paintComponent(Graphics gfx) {
			// Fetch orignal parameters...
			Graphics2D g = (Graphics2D) gfx;
			int componentWidth = this.getWidth();
			int componentHeight = this.getHeight();
			float componentRatio = (float) componentWidth / (float) componentHeight;
			g.clearRect(0, 0, componentWidth, componentHeight);
			// Those values from matrix
			int rowCount = ((Number) m_RowSpinner.getValue()).intValue();
			int colCount = ((Number) m_ColumnSpinner.getValue()).intValue();
			double wellWidth_mm = ((Double) m_WellParametersWidthSpinner.getValue()).doubleValue();
			double wellHeight_mm = ((Double) m_WellParametersHeightSpinner.getValue()).doubleValue();
			double oo_x_mm = ((Double) m_WellParametersOffsetHorizontalSpinner.getValue()).doubleValue();
			double oo_y_mm = ((Double) m_WellParametersOffsetVerticalSpinner.getValue()).doubleValue();
			double ci_mm = ((Double) m_ColumnIntervalSpinner.getValue()).doubleValue();
			double ri_mm = ((Double) m_RowIntervalSpinner.getValue()).doubleValue();
			boolean bDrawRound = m_RoundRadioButton.isSelected();
			// Other stuff from scanner
			ICSlide slideInfo = ICScanner.getSharedInstance().getSlide();
			float wellSlideWidth_mm = slideInfo.getSlideWidth_um() * 0.001f;
			float wellSlideHeight_mm = slideInfo.getSlideHeight_um() * 0.001f;
			// First compute rectangle for slide:
			float slideRatio = wellSlideWidth_mm / wellSlideHeight_mm;
			int targetWidth = componentWidth;
			int targetHeight = componentHeight;
			int target_x = margin; // offsets
			int target_y = margin;
			// Fits the slide into the component and keeps its aspect ratio. With the preferred
			// 225x150 (ratio 1.5) and a 75x25 slide (ratio 3), width wins: targetWidth is
			// 225-8=217, targetHeight is round(217/3)=72, target_y is round((150-72)/2)=39, and
			// target_x stays at the margin.
			if (slideRatio > componentRatio) {
				// assume targetWidth correct
				targetWidth = componentWidth - (2 * margin);
				targetHeight = roundToInt(targetWidth / slideRatio);
				target_y = roundToInt((componentHeight - targetHeight) * 0.5f);
			} else {
				// assume targetHeight correct
				targetHeight = componentHeight - (2 * margin);
				targetWidth = roundToInt(targetHeight * slideRatio);
				target_x = roundToInt((componentWidth - targetWidth) * 0.5f);
			}
			// Compute conversion ratio (mm -> componentGfx)
			final float ppmm_a = (float) targetWidth / wellSlideWidth_mm;
			final float ppmm_b = (float) targetHeight / wellSlideHeight_mm;
			// Paint slide
			gfx.setColor(Color.LIGHT_GRAY);
			g.fillRect(target_x, target_y, targetWidth, targetHeight);
			gfx.setColor(Color.black);
			g.drawRect(target_x, target_y, targetWidth, targetHeight);

			// Draw scan area
			final float bBoxMinX = slideInfo.getScanBoundMinX_sc() * 0.001f;
			final float bBoxMinY = slideInfo.getScanBoundMinY_sc() * 0.001f;
			final float bBoxMaxX = slideInfo.getScanBoundMaxX_sc() * 0.001f;
			final float bBoxMaxY = slideInfo.getScanBoundMaxY_sc() * 0.001f;
			final float[] dash = { 5 };
			g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
			g.drawRect(roundToInt(target_x + (bBoxMinX * ppmm_a)), roundToInt(target_y + (bBoxMinY * ppmm_b)),
					roundToInt((bBoxMaxX - bBoxMinX) * ppmm_a), roundToInt((bBoxMaxY - bBoxMinY) * ppmm_b));

			// Draw wells
			int well_sz_x = roundToInt((float) wellWidth_mm * ppmm_a);
			int well_sz_y = roundToInt((float) wellHeight_mm * ppmm_b);
			if (well_sz_x < 1) {
				well_sz_x = 1;
			}
			if (well_sz_y < 1) {
				well_sz_y = 1;
			}
			g.setStroke(new BasicStroke(2));
			gfx.setColor(Color.YELLOW);
			for (int col_index = 0; col_index < colCount; col_index++) {
				for (int row_index = 0; row_index < rowCount; row_index++) {
					if (bDrawRound) {
						// Offset plus index times interval gives a well centre, and half the well
						// size is subtracted to get the top-left corner. Round wells use the width
						// for both axes, so they are drawn as circles.
						g.drawOval(roundToInt(target_x
								+ ((float) (oo_x_mm + (col_index * ci_mm) - (0.5 * wellWidth_mm)) * ppmm_a)),
								roundToInt(target_y + ((float) (oo_y_mm + (row_index * ri_mm) - (0.5 * wellHeight_mm)) * ppmm_b)),
								well_sz_x, well_sz_x);
					} else {
						g.drawRect(roundToInt(target_x
								+ ((float) (oo_x_mm + (col_index * ci_mm) - (0.5 * wellWidth_mm)) * ppmm_a)),
								roundToInt(target_y + ((float) (oo_y_mm + (row_index * ri_mm) - (0.5 * wellHeight_mm)) * ppmm_b)),
								well_sz_x, well_sz_y);
					}
				}
			}

		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(225, 150);
		}

		private int roundToInt(float x) {
			// Adds 0.5 and then truncates, which rounds halves up for non-negative values. For
			// negative input the cast truncates toward zero, so -1.2 gives 0.
			return (int) (0.5 + x);
		}

		public void stateChanged(ChangeEvent e) {
			// In round mode the height follows the width, so the stored height matches the drawn
			// circle. Repaint then schedules a fresh paintComponent.
			if (m_RoundRadioButton.isSelected()) {
				m_WellParametersHeightSpinner.setValue(m_WellParametersWidthSpinner.getValue());
			}
			repaint();
		}

	}

	/**
	 * Switch the well parameter controls between square (single size) and round (width and height) mode.
	 */
	protected void _setSquareRound(boolean setSquare) {
		m_WellParametersHeightSpinner.setEnabled(!setSquare);
		m_WellParametersHeightLabel.setEnabled(!setSquare);
		m_WellParametersHeightMMLabel.setEnabled(!setSquare);
		m_WellParametersWidthLabel.setText(setSquare ? "Size:" : "Width:");
	}

	protected File _createDeviceFile(IDevice updateDevice, IDevice updateTarget) throws Exception {
		// The XML is built in memory first, and nothing touches the disk until one of the write
		// calls below.
		XmlWriter writer = new XmlWriter();
		File deviceWriteFile = null;
		writer.element("PlateList").attribute("version", "1.0").elementPlate(
				updateDevice, false).end();
		// Now write out
		String fName = Unicode.encode(updateDevice.getName());
		String configPath = updateDevice.getFileConfiguration();
		File deviceFile = (configPath == null || configPath.length() == 0) ? null : new File(configPath);
		if (deviceFile != null) {
			fName = deviceFile.getName();
		}
		// An empty name returns null without writing; null is how this method reports that nothing
		// was saved.
		if (fName == null || fName.length() <= 0) {
			return deviceWriteFile;
		}
		// The suffix is appended only when it is missing, so a kept file name does not get it
		// twice.
		if (!fName.endsWith(ProtocolConfigConstants.XPLT_SUFFIX)) {
			fName += ProtocolConfigConstants.XPLT_SUFFIX;
		}
		deviceWriteFile = new File(PlateConfig.getUserRepositoryPath() + File.separator + fName);
		// An existing read-only file produces a status message and null rather than an exception.
		if (deviceWriteFile.exists() && !deviceWriteFile.canWrite()) {
			BoxerAppWindow
					.getSharedInstance()
					.displayStatus(
							"Can't Save Plate/Slide File",
							"You do not have write permission for "
									+ deviceWriteFile.getName());
			return null;
		}
		// A null updateTarget means a new device: the file is written directly if it does not
		// exist yet, and otherwise the type is checked and the user is asked before overwriting.
		if (updateTarget == null) {
			// Check whether we've seen this name before
			if (!deviceWriteFile.exists()) {
				deviceWriteFile.createNewFile(); // create file & write
				writer.write(deviceWriteFile);
			} else {
				// Ask for overwrite permission
				String whatIs = PlateConfig.whatIsIt(deviceWriteFile);
				// Saving a slide over a file of plates, or a plate over a file of slide holders,
				// is refused with an error dialog and returns null.
				if ((whatIs == "Plates" && updateDevice instanceof Slide) ||
						(whatIs == "Slide Holders" && updateDevice instanceof Plate)) {
					String oldType = "Plate";
					String newType = "Slide";
					if (whatIs == "Slide Holders") {
						oldType = "Slide";
						newType = "Plate";
					}
					JOptionPane.showMessageDialog(null,
							String.format("A %s named %s already exists. You cannot save a %s to an existing %s name.", oldType, updateDevice.getName(), newType, oldType),
									"A custom Plate/Slide already exists",
									JOptionPane.ERROR_MESSAGE);
					m_OrigName = null;
					return null;
				}
				int choice = JOptionPane.showConfirmDialog(null,
						"A plate/slide named " + updateDevice.getName()
						+ " already exists.\nOverwrite?",
						"A custom Plate/Slide already exists",
						JOptionPane.YES_NO_OPTION);
				// Declining the overwrite returns null without writing.
				if (choice == JOptionPane.YES_OPTION) {
					writer.write(deviceWriteFile);
				} else {
					m_OrigName = "";
					deviceWriteFile = null;
				}
			}
		} else {
			// Update; verify user's wish to continue
			int choice = JOptionPane.showConfirmDialog(null,
					"<HTML>Update customized settings for:<BR>&nbsp;&nbsp;&nbsp;&nbsp;"
					+ updateDevice.getName() + "?", "Confirm Update",
							JOptionPane.YES_NO_OPTION);
			// Yes writes the file, creating it first if it is absent; no only posts a
			// status-message request to the main frame.
			if (choice == JOptionPane.YES_OPTION) {
				if (!deviceWriteFile.exists()) { // just in case!
					deviceWriteFile.createNewFile();
				}
				writer.write(deviceWriteFile);
			} else {
				// Notify the controller that the
				// parameters were not saved.
				EventNotifier.getInstance()
						.notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Custom plate/slide settings were not saved.", null);
			}
		}
		return deviceWriteFile;
	}

}
