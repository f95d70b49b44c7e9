/*
 * Shows the pixel values under the mouse for every labelled channel of the image in the viewer
 * panels, and keeps a list of points the user has saved, which can be exported as CSV. The panel
 * holds one overlay renderer: it is attached to every panel the provider returns, tracks the
 * mouse, draws a crosshair and writes the image coordinates into shared fields.
 * _updateIntensityInfo reads each channel at those coordinates into m_CurrentData, and saving
 * clones that record to the front of m_SavedData. setPanelProvider must be called before
 * openPanel, because opening walks the provider's panels straight away, and closePanel undoes the
 * attachment.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.datareview.models.DataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.events.KeyStrokeListener;
import com.api.framework.file.filters.CSVFilter;
import com.api.framework.geometry.Point5D;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.image.FiveDImage;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.iwl.util.CommonUtil;
import com.api.iwl.util.GuiUtil;
import com.api.ui.components.ImageCanvas;
import com.api.ui.panels.ImagePanel;
import com.api.ui.renderers.ImageOverlayRenderer;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.NumberFormatter;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Side panel with a "Current Point" HTML table, a "Saved Points" HTML table with a right-click
 * delete menu, and a toolbar that exports the saved points.
 */
public class DataInspectionInternalFramePanel extends JPanel implements IDataInspectionUI
{

	/**
	 * Toolbar with Save (CSV file) and Copy (clipboard) buttons; both start disabled and are
	 * enabled by _updateDataInspectorState only while an image is loaded.
	 */
	private class _DataInspectionDialogToolBar extends JToolBar
	{

		private final ImageIcon m_SaveIcon = SimpleImageIcon.loadImageIcon("/images/save20.gif");
		private final ImageIcon m_CopyIcon = SimpleImageIcon.loadImageIcon("/images/copy20.gif");
		
		private JButton m_SaveButton;
		private JButton m_CopyButton;
		
		private JFileChooser m_CSVFileChooser = null;

		public _DataInspectionDialogToolBar()
		{
			_buildToolBar();
			_addListeners();
			enableProcess(false);

			// The chooser is built once and reused, so each Save starts in the folder the last
			// save went to unless the preference folder overrides it.
			m_CSVFileChooser = new BugFixFileChooser("Save Point Value Data As CSV File.");
			m_CSVFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			m_CSVFileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
			final CSVFilter TheCSVFilter = new CSVFilter();
			m_CSVFileChooser.addChoosableFileFilter(TheCSVFilter);
			m_CSVFileChooser.setFileFilter(TheCSVFilter);
		}

		public void enableProcess(final boolean inEnable)
		{
			m_SaveButton.setEnabled(inEnable);
			m_CopyButton.setEnabled(inEnable);
		}

		/**
		 * Both buttons export the same text from _getInfo, so the file and the clipboard always
		 * get identical content.
		 */
		private void _addListeners()
		{
			m_SaveButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					// Find the point value result folder
					final BoxerPreferences boxerPrefs = BoxerConfigEngine.getSharedInstance().getBoxerPreferences();
					String ImageResultDataFolder = boxerPrefs.getPointValueResultFolderPath();
					File DefaultImageDataFolder = null;
					File SelectedFile = null;
					// A null or blank preference leaves the chooser in its current directory, as
					// does a preference folder that no longer exists.
					if (ImageResultDataFolder != null)
					{
						if (!ImageResultDataFolder.trim().equals(""))
							DefaultImageDataFolder = new File(ImageResultDataFolder);
					}
					if ((DefaultImageDataFolder != null) && DefaultImageDataFolder.exists())
						m_CSVFileChooser.setCurrentDirectory(DefaultImageDataFolder);

					if (m_CSVFileChooser.showDialog(DataInspectionInternalFramePanel.this, "Save") == JFileChooser.APPROVE_OPTION)
					{
						SelectedFile = m_CSVFileChooser.getSelectedFile();
						// Stores the parent of the chosen file so the next Save opens there; the
						// file name itself is not kept.
						boxerPrefs.setPointValueResultFolderPath(SelectedFile.getParentFile().getAbsolutePath());
						_saveCSVFile(SelectedFile);
					}

				}
			});
			m_CopyButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					// Get the system clipboard
					final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					// Put the point values as CSV text on the clipboard
					systemClipboard.setContents(new StringSelection(_getInfo()), null);
				}
			});
		}

		private void _addSpace(final int inWidth)
		{
			addSeparator(new Dimension(inWidth, 2));
		}

		private void _buildToolBar()
		{

			setFloatable(false);
			setRollover(true);
			setBorder(GuiUtil.emptyBorder);

			final int LargeSpace = 4;
			final int SmallSpace = 2;

			_addSpace(LargeSpace);

			m_SaveButton = new JButton("Save");
			m_SaveButton.setIcon(m_SaveIcon);
			m_SaveButton.setText(null);
			m_SaveButton.setToolTipText("Save...");
			add(m_SaveButton);

			_addSpace(SmallSpace);

			m_CopyButton = new JButton("Copy");
			m_CopyButton.setIcon(m_CopyIcon);
			m_CopyButton.setText(null);
			m_CopyButton.setToolTipText("Copy...");
			add(m_CopyButton);
		}

	}

	/**
	 * Crosshair overlay and mouse tracker shared by all image panels. While active and not frozen,
	 * mouse moves update the outer panel's m_CurrentImageX/Y and refresh the current point table;
	 * clicks save the point. When frozen, the last position and crosshair stay put until unfrozen.
	 */
	private class _PointValueImageOverlayRenderer implements ImageOverlayRenderer, ImageMouseListener, ImageMouseMotionListener,
			KeyStrokeListener
	{

		private boolean m_IsActive = false;
		private boolean m_MouseInsideImage = false;
		/**
		 * Starts frozen; openPanel unfreezes it after attaching it to the panels.
		 */
		private boolean m_IsFrozen = true; // start off frozen
		private final Stroke m_CrossHairStroke;
		private final Stroke m_CircleStroke;
		private final Color m_ActiveColor;
		private final Color m_DeactiveColor;
		private final int m_CrossHairSize = 20;
		private final int m_CircleSize = 14;
		private ViewerImagePanel m_CurrentPanel;

		public _PointValueImageOverlayRenderer()
		{
			m_CrossHairStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
			m_CircleStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
			m_ActiveColor = Color.ORANGE.darker();
			m_DeactiveColor = Color.RED.darker();
		}

		@Override
		public Object clone()
		{
			return null;
		}

		/**
		 * Maps the stored image coordinates to canvas pixels by scaling and adding the image
		 * origin, e.g. image x 50 at scale 2 with inImageBounds.x 10 gives 110, so the horizontal
		 * line runs 100 to 120 and the circle box starts at 103. Nothing is drawn unless the
		 * renderer is active and the point is inside the image.
		 */
		@Override
		public void drawOverlay(final Graphics2D g2d, final Rectangle inCanvasBounds, final Rectangle inImageBounds, final Rectangle inRect,
				final double inScale, final int inClampedImageWidth, final int inClampedImageHeight)
		{

			if (m_IsActive && m_MouseInsideImage)
			{
				// Frozen points are drawn in darker red, live tracking in darker orange.
				if (m_IsFrozen)
				{
					g2d.setColor(m_DeactiveColor);
				}
				else
				{
					g2d.setColor(m_ActiveColor);

				}
				g2d.setStroke(m_CrossHairStroke);
				final int IntScaledImageX = (int) ((m_CurrentImageX * inScale) + (inImageBounds.x));
				final int IntScaledImageY = (int) ((m_CurrentImageY * inScale) + (inImageBounds.y));
				final int HalfCrossHair = m_CrossHairSize / 2;
				final int CircleOffset = (m_CircleSize / 2);
				g2d.drawLine(IntScaledImageX - HalfCrossHair, IntScaledImageY, IntScaledImageX + HalfCrossHair, IntScaledImageY);
				g2d.drawLine(IntScaledImageX, IntScaledImageY - HalfCrossHair, IntScaledImageX, IntScaledImageY + HalfCrossHair);
				g2d.setStroke(m_CircleStroke);
				g2d.drawOval(IntScaledImageX - CircleOffset, IntScaledImageY - CircleOffset, m_CircleSize, m_CircleSize);
			}

		}

		@Override
		public boolean handleKeyStroke(final KeyStroke inKeyStroke)
		{
			return false;
		}

		public boolean isActive()
		{
			return m_IsActive;
		}

		public boolean isFrozen()
		{
			return m_IsFrozen;
		}

		/**
		 * Saves only a live point inside the image, then redraws the current table; clicks while
		 * frozen are ignored.
		 */
		@Override
		public void mouseClicked(final ImageMouseEvent inMouseEvent)
		{
			if (!m_IsFrozen && m_MouseInsideImage)
			{
				_saveCurrentData();
				_updateIntensityInfo();
			}
		}

		@Override
		public void mouseDragged(final ImageMouseEvent inMouseEvent)
		{
		}

		/**
		 * Records the panel whose canvas produced the event, by identity match against the
		 * provider's panels.
		 */
		@Override
		public void mouseEntered(final ImageMouseEvent inMouseEvent)
		{
			for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
			{
				if (T.getImageCanvas() == inMouseEvent.getSource())
				{
					m_CurrentPanel = T;
				}
			}
		}

		/**
		 * Unfrozen, leaving the canvas clears the point so the crosshair vanishes; frozen, the
		 * point is kept and still drawn. Panels are refreshed either way.
		 */
		@Override
		public void mouseExited(final ImageMouseEvent inMouseEvent)
		{
			if (m_IsActive && m_5DImage != null)
			{
				if (!m_IsFrozen)
				{
					m_MouseInsideImage = false;
					m_CurrentImageX = -1;
					m_CurrentImageY = -1;
				}
				for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
				{
					T.refresh(false);
				}
			}
		}

		/**
		 * Does nothing while frozen or with no image. Otherwise it first calls _reconnect, so a
		 * change of the displayed panel rebinds listeners before the position is read.
		 */
		@Override
		public void mouseMoved(final ImageMouseEvent inMouseEvent)
		{
			if (m_IsActive && m_5DImage != null)
			{
				Debug.info("Image = " + m_5DImage);
				if (!m_IsFrozen)
				{
					_reconnect();
					final int ImageX = inMouseEvent.getImageX();
					final int ImageY = inMouseEvent.getImageY();
					final int ConstrainedImageX = inMouseEvent.getConstrainedImageX();
					final int ConstrainedImageY = inMouseEvent.getConstrainedImageY();
					// The point counts as inside only when clamping changed nothing; e.g. raw x -3
					// clamped to 0 marks the mouse as outside and resets both coordinates to -1.
					if ((ImageX == ConstrainedImageX) && (ImageY == ConstrainedImageY))
					{
						m_MouseInsideImage = true;
						m_CurrentImageX = ConstrainedImageX;
						m_CurrentImageY = ConstrainedImageY;
						_updateIntensityInfo();
					}
					else
					{
						m_MouseInsideImage = false;
						m_CurrentImageX = -1;
						m_CurrentImageY = -1;
					}
					// Every panel is refreshed because the same renderer draws the crosshair in
					// each of them.
					for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
					{
						T.refresh(false);
					}
				}
			}
		}

		@Override
		public void mousePressed(final ImageMouseEvent inMouseEvent)
		{
		}

		@Override
		public void mouseReleased(final ImageMouseEvent inMouseEvent)
		{
		}

		/**
		 * Panels are refreshed so the crosshair appears or disappears at once.
		 */
		public void setActive(final boolean inIsActive)
		{
			m_IsActive = inIsActive;
			for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
			{
				T.refresh(false);
			}
		}

		@Override
		public void setCanvasScale(final float inScale)
		{
		}

		/**
		 * Called from the Escape key handler to pause or resume tracking; the refresh repaints the
		 * crosshair in its new colour.
		 */
		public void setFrozen(final boolean inFrozen)
		{
			m_IsFrozen = inFrozen;

			for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
			{

				T.refresh(false);
			}
		}
	}

	/**
	 * One point record: title, pixel coordinates, stage z and up to 15 channel labels with their
	 * intensities. x and y use Integer.MAX_VALUE to mean no point yet, and z uses NaN to mean no
	 * stage position.
	 */
	private class _SavedData implements Cloneable
	{
		public String title;
		public int x = Integer.MAX_VALUE;
		public int y = Integer.MAX_VALUE;
		public float z = Float.NaN;
		public String[] waves = new String[15];
		public Float[] intensities = new Float[15];
		{
			Arrays.fill(intensities, Float.NaN);
		}

		@Override
		public Object clone() throws CloneNotSupportedException
		{
			// Arrays are cloned so a saved record does not change when m_CurrentData is filled
			// again for the next point.
			final _SavedData dupe = new _SavedData();
			dupe.title = this.title;
			dupe.x = this.x;
			dupe.y = this.y;
			dupe.z = this.z;
			dupe.waves = this.waves.clone();
			dupe.intensities = this.intensities.clone();
			return dupe;
		}

		/**
		 * Builds one CSV line: title, z, x, y, then one value per non-empty entry in waveLabels,
		 * so its columns match the header _getInfo writes from the same labels. A NaN z is written
		 * as 0, and a NaN intensity as the not-available text.
		 */
		public String toCsvRow(String[] waveLabels)
		{
			float z_value_cc = 0;
			z_value_cc = !Float.isNaN(z)?z:0;
			String formattedZ = CommonUtil.getRequiredFloatFormatString(z_value_cc, m_PixelValueFormatter);
			final StringBuilder sb = new StringBuilder();
			sb.append(title);
			sb.append(",");
			sb.append(formattedZ);
			sb.append(",");
			sb.append(x);
			sb.append(",");
			sb.append(y);
			
			for (int i = 0; i < waves.length; i++)
			{
				// waveLabels must have at least as many entries as waves; an empty label skips the
				// column for every row alike.
				if(waveLabels[i].isEmpty())
					continue;
				// Unboxing relies on every intensity being set. Each new point starts with every
				// slot NaN, so a slot that is never set reads as NaN.
				final float IntensityValue = intensities[i];
				final String PixelValueName;
				if (Float.isNaN(IntensityValue))
				{
					PixelValueName = m_NotAvailable;
				}
				else
				{
					PixelValueName = CommonUtil.getRequiredFloatFormatString(IntensityValue, m_PixelValueFormatter);
				}
				sb.append(",");
				sb.append(PixelValueName);
			}
			sb.append("\n");
			return sb.toString();
		}
		
		/**
		 * Builds one HTML row of the saved table, with z in the title cell and one cell per
		 * non-empty label in the shared waveLabels, matching the header from _updateSavedData.
		 */
		public String toRow(String[] waveLabels)
		{
			float z_value_cc = 0;
			z_value_cc = !Float.isNaN(z)?z:0;
			String formattedZ = CommonUtil.getRequiredFloatFormatString(z_value_cc, m_PixelValueFormatter);

			final StringBuilder sb = new StringBuilder();
			sb.append("<TR>");
			sb.append("<TD>").append(title).append(", z: ").append(formattedZ).append("</TD>");
			sb.append("<TD align=\"right\">").append(x).append("</TD>");
			sb.append("<TD align=\"right\">").append(y).append("</TD>");
			for (int i = 0; i < waves.length; i++)
			{
				if(waveLabels[i].isEmpty())
					continue;
				final float IntensityValue = intensities[i];
				final String PixelValueName;
				if (Float.isNaN(IntensityValue))
				{
					PixelValueName = m_NotAvailable;
				}
				else
				{
					PixelValueName = CommonUtil.getRequiredFloatFormatString(IntensityValue, m_PixelValueFormatter);
				}
				sb.append("<TD align=\"right\">").append(PixelValueName).append("</TD>");
			}
			sb.append("</TR>");

			return sb.toString();
		}

		/**
		 * Builds the rows of the current point table: a grey heading and one row per channel whose
		 * own label is set. The heading shows coordinates only when both x and y are set, and adds
		 * Z only when z is not NaN; otherwise it is empty.
		 */
		@Override
		public String toString()
		{
			float z_value_cc = 0;
			String formattedZ = "";
			String title_string = "";

			if(x != Integer.MAX_VALUE && y != Integer.MAX_VALUE)
			{
				if(!Float.isNaN(z))
				{
					formattedZ = CommonUtil.getRequiredFloatFormatString(z, m_PixelValueFormatter);
					title_string = String.format("%s X: %d, Y: %d, Z:%s", title, x, y, formattedZ);
				}
				else
					title_string = String.format("%s X: %d, Y: %d", title, x, y);
			}

			String[] result = { "<TR><TH align=\"left\" colspan=\"2\" bgcolor=\"#CCCCCC\">" + title_string + "</TH></TR>" };
			for (int i = 0; i < waves.length; i++)
			{
				final String Wave = waves[i];
				if (Wave == null || Wave.isEmpty())
				{
					continue;
				}
				result[0] += "<TR>";
				result[0] += "<TD>" + Wave + "</TD>";
				final float IntensityValue = intensities[i];
				final String PixelValueName;
				if (Float.isNaN(IntensityValue))
				{
					PixelValueName = m_NotAvailable;
				}
				else
				{
					PixelValueName = CommonUtil.getRequiredFloatFormatString(IntensityValue, m_PixelValueFormatter);
				}
				result[0] += "<TD align=\"right\">" + PixelValueName + "</TD>";
				result[0] += "</TR>";
			}
			return result[0];
		}
	}

	/**
	 * Text shown for an intensity that could not be read (NaN).
	 */
	private String m_NotAvailable = "N/A";

	/**
	 * Pattern with at least one integer digit and exactly three decimals, used for intensities and
	 * z; the constructor sets the value class to float.
	 */
	private NumberFormatter m_PixelValueFormatter = new NumberFormatter(new DecimalFormat("###########0.000"));

	private _DataInspectionDialogToolBar m_DataInspectionDialogToolBar;
	/** Crosshair overlay drawn on the image panels */
	private _PointValueImageOverlayRenderer m_PointValueImageOverlayRenderer;
	/** Current x point */
	private int m_CurrentImageX = -1;
	/** Current y point */
	private int m_CurrentImageY = -1;
	/**
	 * Z section and time point of the last read, taken from the image at read time.
	 */
	private int m_ZSession = -1;
	private int m_TimePoint = -1;

	/**
	 * Image properties cached by _updateDataInspectorState whenever the image or its channel
	 * activation changes.
	 */
	private String m_ImageFileName = m_NotAvailable;
	private int m_ImageWidth = 0;
	private int m_ImageHeight = 0;
	private int m_NumberOfChannels = 0;
	private int m_NumberOfTimePoints = 0;
	private int m_NumberOfZSessions = 0;

	/** The current quantitative image in the front panel if any */
	private FiveDImage m_Quantitative5DImage;
	/** The current regular image in the front panel */
	private FiveDImage m_5DImage;
	/**
	 * Listener registered on m_Quantitative5DImage; kept so it can be removed from that same image
	 * before the field is replaced.
	 */
	private ImageListener m_ImageListener;
	/**
	 * Listener registered on the current image canvas; kept so _removeCanvasListener can detach
	 * it.
	 */
	private ActionListener m_CanvasActionListener;
	private IViewerImagePanelProvider m_PanelProvider;

	/**
	 * Panel that _reconnect last bound to; a match with _getImagePanel means no rebinding is
	 * needed.
	 */
	private ImagePanel m_LastImagePanel;
	private JEditorPane m_CurrentTable;
	private JEditorPane m_SavedTable;
	/**
	 * Saved points, newest first, because _saveCurrentData inserts at index 0.
	 */
	private List<_SavedData> m_SavedData = new ArrayList<_SavedData>();
	/**
	 * Record rewritten by every read; saving stores a clone of it.
	 */
	private _SavedData m_CurrentData = new _SavedData();
	private JScrollPane m_SavedScroller;
	private JPopupMenu m_Popup;
	/**
	 * Point of the right-click on the saved table, used by Delete Saved Point to find the row.
	 */
	protected Point m_PopupPoint;

	/**
	 * Panels the renderer is attached to, so _reconnect can detach from these even after the
	 * provider's list changes.
	 */
	private List<ViewerImagePanel> m_LastPanels = new ArrayList<ViewerImagePanel>();

	public DataInspectionInternalFramePanel()
	{
		super();

		m_PixelValueFormatter.setValueClass(float.class);

		setLayout(new BorderLayout());

		final JPanel CenterPanel = new JPanel();
		add(CenterPanel, BorderLayout.CENTER);
		CenterPanel.setLayout(new BorderLayout());
		CenterPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		final JPanel CanvasPanel = new JPanel();
		CanvasPanel.setLayout(new BorderLayout());
		CanvasPanel.setBorder(GuiUtil.loweredbevelBorder);

		CenterPanel.add(CanvasPanel, BorderLayout.CENTER);

		m_CurrentTable = new JEditorPane();
		m_CurrentTable.setEditable(false);

		m_SavedTable = new JEditorPane();
		m_SavedTable.setEditable(false);
		m_SavedScroller = new JScrollPane(m_SavedTable);

		final HTMLEditorKit kit = new HTMLEditorKit();
		m_SavedTable.setEditorKit(kit);

		final HTMLEditorKit kit2 = new HTMLEditorKit();
		m_CurrentTable.setEditorKit(kit2);

		// Right button release on the saved table opens the delete menu at the mouse position.
		m_SavedTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.getSource() == m_SavedTable && e.getButton() == MouseEvent.BUTTON3) {
					m_PopupPoint = e.getPoint();
					m_Popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		m_Popup = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Delete Saved Point");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Collects all document text from the start up to the end of the clicked line, so
				// that the "Well:" count below includes every row above the click.
				int pos = m_SavedTable.viewToModel(m_PopupPoint);
				String line = "";
				try
				{
					line = m_SavedTable.getDocument().getText(0, pos);
					while(pos < m_SavedTable.getDocument().getLength())
					{
						String ch = m_SavedTable.getDocument().getText(pos, 1);
						if(ch.equals("\n"))
							break;

						line += ch;
						pos++;
					}
				} catch (BadLocationException ex){
					return;
				}

				// Count the "Well:" labels up to the clicked line to find the saved row index
				int well_index = line.split("Well:").length - 2;
				// E.g. text holding "Well:" twice splits into three parts, giving index 1, the
				// second saved row, which matches m_SavedData because rows are shown in list
				// order. Rows whose title has no "Well:" are not counted.
				if(well_index >= 0 && m_SavedData.size() > 0)
				{
					m_SavedData.remove(well_index);
					_updateSavedData();
				}
			}
		});
		m_Popup.add(menuItem);

		menuItem = new JMenuItem("Delete All Saved Point");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				m_SavedData.clear();
				_updateSavedData();
			}
		});
		m_Popup.add(menuItem);


		final JPanel CurrentPanel = new JPanel();
		CurrentPanel.setLayout(new BorderLayout());
		CurrentPanel.setBorder(BorderFactory.createTitledBorder("Current Point"));
		CurrentPanel.add(m_CurrentTable, BorderLayout.CENTER);
		// Hint text for the Escape and Space keys handled by _addKeyListener.
		final JLabel label = new JLabel("<HTML><UL><LI>Click the Image to save a point<LI>Press 'Esc' to Pause/Resume data collection",
				JLabel.LEFT);
		label.setOpaque(true);
		label.setBackground(Color.white);
		CurrentPanel.add(label, BorderLayout.SOUTH);

		final JPanel SavedPanel = new JPanel();
		SavedPanel.setLayout(new BorderLayout());
		SavedPanel.setBorder(BorderFactory.createTitledBorder("Saved Points"));
		SavedPanel.add(m_SavedScroller, BorderLayout.CENTER);

		CanvasPanel.add(CurrentPanel, BorderLayout.NORTH);
		CanvasPanel.add(SavedPanel, BorderLayout.CENTER);
		m_CurrentTable.setText("<HTML><TABLE><TR><TD>No Data</TD></TR>");
		m_SavedTable.setText("<HTML><TABLE><TR><TD>No Saved Points</TD></TR>");

		// Create toolbar buttons
		m_DataInspectionDialogToolBar = new _DataInspectionDialogToolBar();
		CenterPanel.add(m_DataInspectionDialogToolBar, BorderLayout.NORTH);

		// Registered application wide, so Escape and Space reach this panel whichever component
		// has focus.
		_addKeyListener();

		setPreferredSize(new Dimension(400, 600));

	}

	@Override
	public void close()
	{

	}

	/**
	 * Deactivates and detaches the renderer from all current panels, then drops it; the key
	 * handler and _reconnect check for null, so they do nothing until openPanel runs again.
	 */
	public void closePanel()
	{
		if (m_PointValueImageOverlayRenderer != null)
		{
			m_PointValueImageOverlayRenderer.setActive(false);

			for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
			{
				T.removeOverlayRenderer(m_PointValueImageOverlayRenderer);
				T.removeImageMouseListener(m_PointValueImageOverlayRenderer);
				T.removeImageMouseMotionListener(m_PointValueImageOverlayRenderer);
			}
			m_PointValueImageOverlayRenderer = null;
		}

		_removeCanvasListener();
		_updateImagePanel();
	}

	@Override
	public void open()
	{

	}

	/**
	 * Creates a fresh renderer each time, attaches it to every panel the provider returns, and
	 * records those panels for _reconnect. The canvas listener is added before _initIntensityInfo
	 * so that m_5DImage is loaded by the time the table is built.
	 */
	public void openPanel()
	{
		// Create the overlay to apply to the image panels
		m_PointValueImageOverlayRenderer = new _PointValueImageOverlayRenderer();

		// Now go active
		m_PointValueImageOverlayRenderer.setActive(true);

		m_PointValueImageOverlayRenderer.setFrozen(false);
		m_LastPanels.clear();

		for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
		{
			T.addOverlayRenderer(m_PointValueImageOverlayRenderer);
			T.addImageMouseListener(m_PointValueImageOverlayRenderer);
			T.addImageMouseMotionListener(m_PointValueImageOverlayRenderer);
			m_LastPanels.add(T);
		}
		_addCanvasListener();

		_initIntensityInfo();

	}

	/**
	 * Clears the saved points and the current record; the current image coordinates are kept, so
	 * if a point is still set, _updateIntensityInfo reads it again at once.
	 */
	@Override
	public void reset()
	{
		m_SavedData.clear();
		_updateSavedData();
		m_CurrentData.x = Integer.MAX_VALUE;
		m_CurrentData.y = Integer.MAX_VALUE;
		Arrays.fill(m_CurrentData.intensities, Float.NaN);
		_updateIntensityInfo();

	}

	@Override
	public void setPanelProvider(final IViewerImagePanelProvider inPanelProvider)
	{

		// Setting the same provider again does nothing, avoiding a needless rebind.
		if (inPanelProvider == m_PanelProvider)
		{
			return;
		}
		m_PanelProvider = inPanelProvider;

		_reconnect();
	}

	/**
	 * Loads the current image immediately and again whenever the canvas fires one of the listed
	 * event ids; other ids are ignored.
	 */
	private void _addCanvasListener()
	{
		if (_getImageCanvas() != null)
		{
			_getImageCanvas().addActionListener(m_CanvasActionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					switch (e.getID())
					{
					case 3:
					case 4:
					case 7:
						_updateFromNewImage();
						break;
					}
				}
			});
			_updateFromNewImage();
		}
	}

	/**
	 * Channel activation changes on the quantitative image recompute the cached image state and
	 * button enabling.
	 */
	private void _addImageListener()
	{
		if (m_Quantitative5DImage != null)
		{
			m_Quantitative5DImage.addImageListener(m_ImageListener = new ImageListener()
			{
				@Override
				public void imageChanged(final ImageEvent e)
				{
					switch (e.getID())
					{
					case ImageEvent.IE_CHANNEL_ACTIVATION:
						_updateDataInspectorState();
						break;
					}
				}
			});
		}
	}

	/**
	 * Escape release toggles freezing of the overlay; Space release saves the current point and
	 * redraws the current table. Only events whose source is a Swing component are handled.
	 */
	private void _addKeyListener()
	{
		final AWTEventListener KeyEventDispatcher = new AWTEventListener()
		{
			@Override
			public void eventDispatched(final AWTEvent inEvent)
			{
				if (inEvent instanceof KeyEvent)
				{
					final KeyEvent TheEvent = (KeyEvent) inEvent;
					if (TheEvent.getSource() instanceof JComponent)
					{
						final int TIEvent = TheEvent.getID();
						final int KeyPressed = TheEvent.getKeyCode();
						if (KeyPressed == KeyEvent.VK_ESCAPE && TIEvent == KeyEvent.KEY_RELEASED)
						{
							if (m_PointValueImageOverlayRenderer != null)
							{
								m_PointValueImageOverlayRenderer.setFrozen(!m_PointValueImageOverlayRenderer.isFrozen());
							}
						}
						if (KeyPressed == KeyEvent.VK_SPACE && TIEvent == KeyEvent.KEY_RELEASED)
						{
							_saveCurrentData();
							_updateIntensityInfo();
						}
					}
				}
			}
		};
		getToolkit().addAWTEventListener(KeyEventDispatcher, AWTEvent.KEY_EVENT_MASK);
	}

	private ImageCanvas _getImageCanvas()
	{
		final ImagePanel panel = _getImagePanel();
		return (panel == null) ? null : panel.getImageCanvas();
	}

	/**
	 * Prefers the first colour viewer panel in the provider's list and falls back to the focused
	 * panel, which may be null.
	 */
	private ImagePanel _getImagePanel()
	{
		for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
		{
			if (T instanceof ColorViewerImagePanel)
			{
				return T;
			}
		}
		return m_PanelProvider.getFocusedImagePanel();
	}

	/**
	 * Builds the CSV export: a title line with the current time, a header of Image, z, x, y and
	 * the merged channel labels, then one line per saved point. Labels are merged per slot across
	 * the current record and all saved points; when two records disagree, e.g. "A" and "B" in slot
	 * 0, the column becomes "Channel 1", and it stays that way for any later label.
	 */
	private String _getInfo()
	{
		String[] waveLabels = new String[15];
		Arrays.fill(waveLabels, "");

		for(int i = 0; i < m_CurrentData.waves.length; i++)
		{
			String wave = m_CurrentData.waves[i];
			if (wave == null || wave.isEmpty())
				continue;

			if(waveLabels[i].isEmpty() || waveLabels[i].equals(wave))
			{
				waveLabels[i] = wave;
			} else {
				waveLabels[i] = "Channel " + (i+1);
			}
		}

		for (final _SavedData T : m_SavedData)
		{
			for(int i = 0; i < T.waves.length; i++)
			{
				String wave = T.waves[i];
				if (wave == null || wave.isEmpty())
					continue;

				if(waveLabels[i].isEmpty() || waveLabels[i].equals(wave))
				{
					waveLabels[i] = wave;
				} else {
					waveLabels[i] = "Channel " + (i+1);
				}
			}
		}

		final StringBuffer sb = new StringBuffer();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		sb.append("Point Values");
		sb.append(',');
		sb.append(sdf.format(new Date()));
		sb.append('\n');

		sb.append("Image");
		sb.append(", z");
		sb.append(", x");
		sb.append(", y");

		for(String wave : waveLabels)
		{
			if(wave.isEmpty())
				continue;

			sb.append("," + wave);
		}
		sb.append('\n');

		for (final _SavedData T : m_SavedData)
		{
			sb.append(T.toCsvRow(waveLabels));
		}
		return sb.toString();
	}

	/**
	 * Returns "Well: id; Field: n" with a 1-based field, plus a 1-based z slice only if there are
	 * several z sections and a time label only if there are several active time points. With no
	 * well id it starts empty, and with no focused panel the whole title is empty.
	 */
	private String _getTitle()
	{

		String result = "";
		if(m_PanelProvider.getFocusedImagePanel() != null) {
			final IDataReviewViewerModel dataReviewModel = m_PanelProvider.getFocusedImagePanel().getDataReviewModel();
			if (dataReviewModel.getDRWellId() != null)
			{
				result = "Well: " + dataReviewModel.getDRWellId();
				result += "; Field: " + (1 + dataReviewModel.getDRFieldIndex());
			} else
				result = "";
			if (dataReviewModel.getDRNumberOfZSections() > 1)
			{
				result += "; Z Slice =" + (dataReviewModel.getDRZIndex() + 1);
			}
			if (dataReviewModel.getDRNumberOfActiveTimePoints() > 1)
			{
				result += "; " + DataReviewViewerModel.formattedTimeLabel(dataReviewModel);
			}
		}

		return result;
	}

	/**
	 * Resets the current record's title and intensities and fills channel labels from the image,
	 * then shows the table. Only labels longer than two characters are kept; shorter ones become
	 * empty, so their rows are hidden.
	 */
	private void _initIntensityInfo()
	{

		if ((_getImagePanel() != null) && (m_5DImage != null))
		{
			m_CurrentData.title = String.format(" ");
			Arrays.fill(m_CurrentData.intensities, Float.NaN);

			for (int i = 0; i < 15; i++)
			{
				if(m_5DImage.getChannelLabel(i).length() > 2)
					m_CurrentData.waves[i] = m_5DImage.getChannelLabel(i);
				else
					m_CurrentData.waves[i] = "";

			}

			String tableContent = "<HTML><TABLE style=\"width:100%\" border=\"1\">";
			tableContent += "<TR><TH>Wavelength</TH><TH>Intensity</TH></TR>";
			tableContent += m_CurrentData.toString();

			m_CurrentTable.setText(tableContent);
		}

	}

	/**
	 * Runs from setPanelProvider and from every live mouse move, but does work only when the
	 * chosen panel has changed. Then it detaches the renderer from the recorded panels, attaches
	 * it to the provider's current ones, and rebinds the canvas listener, which also reloads the
	 * image.
	 */
	private void _reconnect()
	{
		if (m_LastImagePanel == _getImagePanel())
		{
			return;
		}
		m_LastImagePanel = _getImagePanel();

		for (final ViewerImagePanel T : m_LastPanels)
		{
			if (m_PointValueImageOverlayRenderer != null)
			{
				T.removeOverlayRenderer(m_PointValueImageOverlayRenderer);
				T.removeImageMouseListener(m_PointValueImageOverlayRenderer);
				T.removeImageMouseMotionListener(m_PointValueImageOverlayRenderer);
			}
		}
		m_LastPanels.clear();
		for (final ViewerImagePanel T : m_PanelProvider.getAllImagePanels())
		{
			if (m_PointValueImageOverlayRenderer != null)
			{
				T.addOverlayRenderer(m_PointValueImageOverlayRenderer);
				T.addImageMouseListener(m_PointValueImageOverlayRenderer);
				T.addImageMouseMotionListener(m_PointValueImageOverlayRenderer);
				m_LastPanels.add(T);
			}
		}

		_removeCanvasListener();
		_addCanvasListener();
	}

	private void _removeCanvasListener()
	{
		if ((_getImageCanvas() != null) && (m_CanvasActionListener != null))
		{
			_getImageCanvas().removeActionListener(m_CanvasActionListener);
			m_CanvasActionListener = null;
		}
	}

	private void _removeImageListener()
	{
		if ((m_Quantitative5DImage != null) && (m_ImageListener != null))
		{
			m_Quantitative5DImage.removeImageListener(m_ImageListener);
			m_ImageListener = null;
		}
	}

	/**
	 * Appends ".csv" when the name lacks it, ignoring case, so "points.CSV" is kept as given.
	 * Write errors are only logged, and no message reaches the user.
	 */
	private void _saveCSVFile(final File inFile)
	{
		String AbsoluteFilePathName = inFile.getAbsolutePath();

		// Make sure the file has the proper extension
		if (!(AbsoluteFilePathName.toLowerCase().endsWith(".csv")))
		{
			AbsoluteFilePathName += ".csv";
		}

		try
		{
			final FileWriter fw = new FileWriter(AbsoluteFilePathName);
			fw.append(_getInfo());
			fw.flush();
			fw.close();
		}
		catch (final Exception E)
		{
			Debug.warn(this, "_saveCSVFile() - Failed to save point value file " + AbsoluteFilePathName + " : ", E);
		}
	}

	/**
	 * Saves a clone at the front so the newest point tops the table. The scroll reset is queued
	 * with invokeLater so it runs after the table is updated from the new text.
	 */
	private void _saveCurrentData()
	{
		try
		{
			final _SavedData clone = (_SavedData) m_CurrentData.clone();
			m_SavedData.add(0, clone);
		}
		catch (final CloneNotSupportedException e)
		{
			// Should NEVER happen
		}
		_updateSavedData();
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				m_SavedScroller.getVerticalScrollBar().setValue(0);
			}
		});

	}

	/**
	 * Buttons are enabled only while an image is loaded, so an export always has an image behind
	 * it.
	 */
	private void _updateDataInspectorState()
	{
		if (m_5DImage != null)
		{
			m_ImageFileName = m_5DImage.getFilename();
			m_ImageWidth = m_5DImage.getImageWidth();
			m_ImageHeight = m_5DImage.getImageHeight();
			m_NumberOfChannels = m_5DImage.getNumChannels();
			m_NumberOfTimePoints = m_5DImage.getNumTimePoints();
			m_NumberOfZSessions = m_5DImage.getNumZSections();
			m_DataInspectionDialogToolBar.enableProcess(true);
		}
		else
		{
			m_DataInspectionDialogToolBar.enableProcess(false);
		}

	}

	/**
	 * The old listener is removed before the image fields are replaced, so the removal reaches the
	 * image it was added to.
	 */
	private void _updateFromNewImage()
	{
		_removeImageListener();

		m_Quantitative5DImage = _getImageCanvas().getQuantitativeDataImage();

		m_5DImage = _getImageCanvas().get5DImage();

		_addImageListener();
		_updateDataInspectorState();
	}

	private void _updateImagePanel()
	{
		if (_getImagePanel() != null)
		{
			_getImagePanel().refresh(false);
		}
	}

	/**
	 * Reads one float per channel at the current point, but only if a panel and image exist and
	 * both coordinates are set (not -1). Otherwise the table is redrawn from the record unchanged.
	 */
	private void _updateIntensityInfo()
	{
		if ((_getImagePanel() != null) && (m_5DImage != null) && (m_CurrentImageX != -1) && (m_CurrentImageY != -1))
		{

			final FiveDImageDataProcessor DataProcessor = _getImagePanel().getImageCanvas().getQuantitativeDataProcessor();
			final byte[] ReadBytes = new byte[Float.BYTES];
			m_ZSession = m_5DImage.getCurrentZSection();
			m_TimePoint = m_5DImage.getCurrentTimePoint();

			// Stays NaN unless the first panel shows a scanner image with a stage z position.
			float z_value_cc = Float.NaN;

			final List<ViewerImagePanel> panels = m_PanelProvider.getAllImagePanels();
			if (panels != null && panels.size() > 0) {
				ViewerImagePanel panel = panels.get(0);
				if(panel.get5DImage() instanceof ScannerImage)
				{
					ScannerImage image = (ScannerImage) panel.get5DImage();
					if(image != null)
						z_value_cc = image.getStagePositionZ_cc();
				}
			}

		m_CurrentData.title = _getTitle();
		m_CurrentData.x = m_CurrentImageX;
		m_CurrentData.y = m_CurrentImageY;
		m_CurrentData.z = z_value_cc;
		// Every slot is cleared first, so channels skipped below keep an empty label and a NaN
		// intensity from earlier reads.
		Arrays.fill(m_CurrentData.waves, "");
		Arrays.fill(m_CurrentData.intensities, Float.NaN);

		float IntensityValue = 0f;

		for (int i = 0; i < 15; i++)
		{
			// Same rule as _initIntensityInfo: only labels longer than two characters are read.
			if(m_5DImage.getChannelLabel(i).length() > 2)
			{
				m_CurrentData.waves[i] = m_5DImage.getChannelLabel(i);
				IntensityValue = Float.NaN;

				// Reads Float.BYTES bytes for domain (x, y, z section, time point, channel) from
				// the quantitative processor into the shared buffer, then decodes them with the
				// image's byte reader.
				DataProcessor.getDataAtDomain(new Point5D(m_CurrentImageX, m_CurrentImageY, m_ZSession, m_TimePoint, i), ReadBytes);
				IntensityValue = m_5DImage.getByteArrayIOObject().readFloat(0, ReadBytes);
				m_CurrentData.intensities[i] = IntensityValue;
			}
		}

		String tableContent = "<HTML><TABLE style=\"width:100%\" border=\"1\">";
		tableContent += "<TR><TH>Wavelength</TH><TH>Intensity</TH></TR>";
		tableContent += m_CurrentData.toString();

		m_CurrentTable.setText(tableContent);
		}
		else
		{

			String tableContent = "<HTML><TABLE style=\"width:100%\" border=\"1\">";
			tableContent += "<TR><TH>Wavelength</TH><TH>Intensity</TH></TR>";
			tableContent += m_CurrentData.toString();

			m_CurrentTable.setText(tableContent);

		}

	}

	/**
	 * Rebuilds the saved table from m_SavedData, merging channel labels the same way as _getInfo
	 * but from saved points only. An empty list shows the "No Saved Points" text.
	 */
	private void _updateSavedData()
	{
		String[] waveLabels = new String[15];
		Arrays.fill(waveLabels, "");

		for (final _SavedData T : m_SavedData)
		{
			for(int i = 0; i < T.waves.length; i++)
			{
				String wave = T.waves[i];
				if (wave == null || wave.isEmpty())
					continue;

				if(waveLabels[i].isEmpty() || waveLabels[i].equals(wave))
				{
					waveLabels[i] = wave;
				} else {
					waveLabels[i] = "Channel " + (i+1);
				}
			}
		}

		String tableContent = "<TR><TH>Image</TH><TH>X</TH><TH>Y</TH>";

		for(String wave : waveLabels)
		{
			if(wave.isEmpty())
				continue;

			tableContent += "<TH>" + wave + "</TH>";
		}
		tableContent += "</TR>";

		String content = "<HTML><TABLE><TR><TD>No Saved Points</TD></TR>";
		if (m_SavedData.size() > 0)
		{
			content = "<HTML><TABLE style=\"width:100%\" border=\"1\">" + tableContent;

			for (final _SavedData T : m_SavedData)
			{
				content += T.toRow(waveLabels);
			}
		}

		m_SavedTable.setText(content);
	}

}
