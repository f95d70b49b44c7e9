/*
 * Lets a user open an image stack XML file, choose in a check-box tree which element attributes
 * become report columns, view the rows in a sortable table and export them as CSV. loadXdceFile
 * runs one SAX pass that builds the attribute tree from the first Image and first AutoFocusResult
 * element. _setAttributes then ticks the nodes named in a saved report, and _buildTable runs a
 * second SAX pass that emits one row per Image, and optionally per performance event. In
 * m_IsCellProfiler mode, _cp_collate regroups those rows into one row per plate, well, field, z
 * and time. Report types are .xatt text files: lines starting with # carry options, sort keys and
 * column order, and every other line is an attribute path. m_IsListening is shared state that
 * stops the list and text-field listeners from re-entering while selections are changed in code.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.imagestack.PerformanceEvent;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.xml.ImageStackXMLTags;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.components.userdefined.ReportList;
import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.file.FileUtility;
import com.api.framework.file.filters.CSVFilter;
import com.api.framework.file.filters.XDCEFileFilter;
import com.api.framework.preferences.ApplicationPreferences;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.framework.xml.XmlFileReader;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.utils.PlateUtility;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.iwl.util.PerfUtil;
import com.api.ui.UIUtility;
import com.api.ui.dialogs.FileChooserPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultRowSorter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The panel also serves as the comparator that _buildTable installs on every table column, so cell
 * text sorts numerically wherever it parses as a number.
 */
public class ReportPanel extends JPanel implements Comparator<Object>
	{
	/**
	 * GENERATOR skips the overwrite and name prompts and the default-report selection; DATA_REVIEW
	 * hides the file-open row; INVESTIGATOR keeps default table size and divider positions;
	 * MANAGER has no special handling here.
	 */
	public enum ReportPanelUsage { INVESTIGATOR,DATA_REVIEW,MANAGER,GENERATOR };

	/**
	 * Qualified element names that the SAX handlers and DOM walkers compare against to know where
	 * an image record or auto focus result starts and ends.
	 */
	private static final String AUTO_FOCUS_RESULTS_ELEMENT_TAG = "AutoFocusResults";
	private static final String AUTO_FOCUS_RESULT_ELEMENT_TAG = "AutoFocusResult";
	private static final String IMAGE_ELEMENT_TAG = "Image";
	private static final String IMAGES_ELEMENT_TAG = "Images";
	private static final String PERFORMANCE_EVENT_ELEMENT_TAG = "Event";
	private static final String PERFORMANCE_EVENTS_ELEMENT_TAG = "PerformanceEvents";
	/**
	 * Headers that _cp_collate produces; each per-wave filename column is FILENAME_HEADER_STR
	 * followed by that wave's emission filter name.
	 */
	private static final String FILENAME_HEADER_STR = "Image_FileName_";
	private static final String PLATEID_HEADER_STR = "Metadata_plateID";
	private static final String WELL_HEADER_STR = "Metadata_well";
	private static final String FIELD_HEADER_STR = "Metadata_field";
	private static final String ZINDEX_HEADER_STR = "Metadata_zIndex";
	private static final String TIMEINDEX_HEADER_STR = "Metadata_timeIndex";

	private JTextField m_XdceFileTextField;
	private BugFixFileChooser m_XdceFileChooser;
	private BugFixFileChooser m_CsvFileChooser;

	private JTree m_ElementTree;
	private JScrollPane m_ElementScroll;

	/**
	 * m_Root holds the single m_ImagesNodes child; every parsed attribute node hangs below
	 * m_ImagesNodes, which is emptied on each file load.
	 */
	private DefaultMutableTreeNode m_Root;
	private DefaultMutableTreeNode m_ImagesNodes;

	private JButton m_ExportButton;

	private Document m_Document;
	private File    m_CsvImageFile;

	private JTable m_ImageResultsTable;
	private JScrollPane m_ImageResultsScroll;

	/**
	 * Absolute path of the loaded stack, null until the first load; _setEnabled, the hint painter
	 * and _buildTable all depend on it, and _buildTable re-parses this file on every rebuild.
	 */
	private String m_CurrentFile;
	private JPanel m_ResultsTabs;

	private ReportList m_ReportList;
	private JScrollPane m_CustomReportScroll;
	private JSplitPane m_WestSplitPane;

	private File m_CustomReportFolder;

	/**
	 * When false, buildReportList, the report list listener and _LoadXdceAction return at once,
	 * which prevents re-entry while code changes selections or shows dialogs.
	 */
	private boolean m_IsListening = true;
	private File m_SystemReportFolder;
	private JPanel m_ReportListPanel;
	private JButton m_SaveButton;
	private JButton m_SaveAsButton;
	private JButton m_DeleteButton;
	private JButton m_NewButton;
	/**
	 * Snapshot of the ticked attribute paths and the selected report, taken when a report is
	 * loaded; the list listener compares against it to detect unsaved customization.
	 */
	private List<String> m_LastAtts;
	private ReportPathWrapper m_LastPath;

	private ReportPanelUsage m_Usage;
	private String m_PreferenceKey;

	/**
	 * Mirror the two option check boxes: _setAttributes sets them from report flags, _refresh
	 * pushes them to the boxes, and _buildTable reads them back from the boxes.
	 */
	private boolean m_IsCellProfiler = true;
	private boolean m_IncludeEvents = false;

	private JCheckBox m_CellProfilerCheckBox;
	/**
	 * Sort keys are kept by column name rather than index because every rebuild installs a new
	 * model and sorter, which changes indices and discards keys.
	 */
	private List<_AttSortKey> m_SortKeys = new ArrayList<_AttSortKey>();

	private JLabel m_Status;
	private JCheckBox m_IncludeEventsCheckBox;

	/**
	 * Uses the running application's root preference name as the key for the remembered
	 * file-chooser directory.
	 */
	public ReportPanel(ReportPanelUsage usage)
		{
		this.m_SystemReportFolder = new File(ReportPathWrapper.getSystemReportDir());
		this.m_CustomReportFolder = new File(ReportPathWrapper.getCustomReportDir());
		this.m_PreferenceKey = BaseApplication.getInstance().getRootPreferenceName();
		this.m_Usage = usage;
		_init();
		}

	/**
	 * Maps each application name listed in the branches to its preference key; when no branch
	 * matches, m_PreferenceKey stays null, and _getFileChooser reads it inside a try block.
	 */
	public ReportPanel(String applicationName, ReportPanelUsage usage)
		{
		this.m_SystemReportFolder = new File(ReportPathWrapper.getSystemReportDir(applicationName));
		this.m_CustomReportFolder = new File(ReportPathWrapper.getCustomReportDir(applicationName));
		this.m_Usage = usage;
		if (applicationName == "IN Cell Analyzer 2000")
			{
			this.m_PreferenceKey = "incell_analyzer_2000";
			}
		else if (applicationName == "IN Cell Analyzer 2200")
			{
			this.m_PreferenceKey = "incell_analyzer_2200";
			}
		else if (applicationName == "IN Cell Analyzer 2500")
			{
			this.m_PreferenceKey = "incell_analyzer_2500";
			}
		else if (applicationName == "IN Cell Analyzer 6000")
			{
			this.m_PreferenceKey = "incell_analyzer_6000";
			}
		else if (applicationName == "IN Cell Analyzer 6500")
			{
			this.m_PreferenceKey = "incell_analyzer_6500";
			}
		else if (applicationName == "Cytell Utility")
			{
			this.m_PreferenceKey = "cytell_utility";
			}
		else if (applicationName == "Cytell Analyzer")
			{
			this.m_PreferenceKey =  "cytell_analyzer";
			}
		_init();
		}

	/**
	 * Rebuilds the report list and tries to keep the previous selection. The early return matters
	 * because the list listener reaches this method through loadReportFile, _setAttributes and
	 * _refresh while listening is suspended.
	 */
	public void buildReportList()
		{
		if(!m_IsListening)
			return;

		ReportPathWrapper prevSelection = m_ReportList.getSelectedValue();
		m_ReportList.buildReportList();

		// When nothing was selected but a stack is loaded, the code picks the system "#NewReport"
		// entry as a default; listening is off, so selecting it does not load that report.
		if (m_Usage != ReportPanelUsage.GENERATOR && prevSelection == null && m_CurrentFile != null)
			{
			ListModel model = m_ReportList.getModel();
			for (int i = 0; i < model.getSize(); i++)
				{
				ReportPathWrapper el = (ReportPathWrapper) model.getElementAt(i);
				if (el.getName().equals("#NewReport") && el.getType() == "system")
					{
					prevSelection = el;
					break;
					}
				}

			m_IsListening = false;
			m_ReportList.setSelectedValue(prevSelection, true);
			m_IsListening = true;
			}
		else
			{
			m_ReportList.setSelectedValue(prevSelection, true);
			}
		}

	/**
	 * Tries Long, then Double, then plain string order. For example, "9" vs "10" compares as 9 <
	 * 10, "1.5" vs "10" fails Long and compares as Doubles, and "A2" vs "A10" falls to string
	 * order, so "A10" sorts first. If only one side parses, the exception drops both to string
	 * comparison.
	 */
	@Override
	public int compare(Object o1,Object o2)
		{
		String s1 = String.valueOf(o1);
		String s2 = String.valueOf(o2);

		try
			{
			Long l1 = Long.valueOf(s1);
			Long l2 = Long.valueOf(s2);

			return l1.compareTo(l2);
			}
		catch(Exception eLong)
			{
			try
				{
				Double d1 = Double.valueOf(s1);
				Double d2 = Double.valueOf(s2);

				return d1.compareTo(d2);
				}
			catch(Exception eDouble)
				{
				return(s1.compareTo(s2));
				}
			}
		}


	/**
	 * Writes the header row and then every row as the table currently shows them. JTable's
	 * getColumnName and getValueAt take view indices, so the exported column order and row sort
	 * match the screen.
	 */
	public void export(File csvFile)
		{
		try
			{
			// Only non-GENERATOR usage asks before overwriting; declining leaves the existing file
			// untouched.
			if(m_Usage != ReportPanelUsage.GENERATOR &&
				csvFile.exists() &&
				JOptionPane.showConfirmDialog(null,"Output file already exists. Overwrite?","Overwrite Output File", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
				return;
				}

			OutputStreamWriter csvWriter = FileUtility.createOutputStreamFile(csvFile.getAbsolutePath());
			// createOutputStreamFile signals an open failure with null rather than an exception,
			// so this check is the only guard before writing.
			if(csvWriter == null)
				{
				JOptionPane.showMessageDialog(null,"<HTML>The output file could not be opened for writing.<BR>Another program may have the file open, preventing it from being written","Error Opening File",JOptionPane.WARNING_MESSAGE);
				return;
				}

			String textValue = null;
			JTable table = m_ImageResultsTable;

			for(int nCol = 0; nCol < table.getColumnCount(); nCol++)
				{
				textValue = table.getColumnName(nCol);

				csvWriter.write(textValue, 0, textValue.length());
				if(nCol < table.getColumnCount() - 1)
					csvWriter.write(',');
				}

			csvWriter.write('\n');

			for(int nRow = 0; nRow < table.getRowCount(); nRow++)
				{
				for(int nCol = 0; nCol < table.getColumnCount(); nCol++)
					{
					Object valueObject = table.getValueAt(nRow, nCol);
					textValue = valueObject != null ? valueObject.toString() : "";

					// Event rows carry an HTML bold prefix so the table shows them in bold; it is
					// stripped here so the CSV holds plain "Event: type" text.
					textValue = textValue.replace("<HTML><B>", "");

					csvWriter.write(textValue, 0, textValue.length());

					if(nCol < table.getColumnCount() - 1)
						csvWriter.write(',');
					}

				csvWriter.write('\n');
				}

			csvWriter.close();
			}

		catch(IOException e)
			{
			e.printStackTrace();
			}
		}



	/**
	 * Reads the report file into trimmed lines and hands them to _setAttributes. A null name or
	 * any read error yields an empty list, which unticks every attribute and clears both options
	 * and the sort keys.
	 */
	public void loadReportFile(String csvFileName)
		{
		ArrayList<String> lines = new ArrayList<String>();

		BufferedReader br = null;
        if(csvFileName != null)
        	{
            try
            	{
                String line;
                br = new BufferedReader(new FileReader(csvFileName));
                while((line = br.readLine()) != null)
                	{
                    lines.add(line.trim());
                	}
                br.close();
            	}
            catch (Exception e)
            	{
                }
        	}

        _setAttributes(lines);
        m_ImageResultsScroll.repaint();
		}

	/**
	 * Loads a new stack unless the report generator is disabled or the same absolute path is
	 * already loaded. The ticked paths are captured before the tree is cleared so that the same
	 * columns can be re-ticked against the new file's nodes.
	 */
	public void loadXdceFile(File xdceFile)
		{
		assert(xdceFile != null);

		if (! PerformanceManager.getSharedInstance().isUseReportGenerator())
			{
			return;
			}

		if(xdceFile.getAbsolutePath().equals(m_CurrentFile))
			return;

		m_CurrentFile = xdceFile.getAbsolutePath();

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Captured before the tree is rebuilt, because _getAttributes reads the tree and the old
		// nodes are about to be removed.
		List<String> colAtts = _getAttributes();

		try
			{
			setCursor(Cursors.WAIT_CURSOR);

			// clear current elements
			for(int nChild = m_ImagesNodes.getChildCount() - 1; nChild >= 0; nChild--)
				{
				((DefaultTreeModel)m_ElementTree.getModel()).removeNodeFromParent((MutableTreeNode) m_ImagesNodes.getChildAt(nChild));
				}

			PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(this);
			_addChildren(xdceFile.getAbsolutePath(), m_ImagesNodes);
			perfMark.mark("Loaded XDCE attributes using SAX");

			m_ElementTree.expandPath(new TreePath(m_ImagesNodes.getPath()));
			// These are plain paths with no # lines, so _setAttributes also resets both option
			// flags and the sort keys to off before re-ticking.
			_setAttributes(colAtts);
			// An empty order list makes _buildTable keep the current header order when it lays out
			// the columns again.
			_refresh(new ArrayList<String>());
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		finally
			{
			setCursor(Cursors.DEFAULT_CURSOR);
			}

		_setEnabled();
		m_ImageResultsScroll.repaint();
		}

	// thrown to stop parsing once the attribute tree is complete
	private class _AttributesTreeDoneException extends SAXException
		{
		}

	/**
	 * Builds the attribute tree from only the first Image element and the first AutoFocusResult
	 * element. The next start tag after both are done throws _AttributesTreeDoneException to skip
	 * the rest of the file. If the file never closes an AutoFocusResult or AutoFocusResults
	 * element, the parse runs to the end. Closing the Images or AutoFocusResults container also
	 * counts as done.
	 */
	private class _ImageStackAttributeTreeSAXContentHandler extends DefaultHandler
		{
		private DefaultMutableTreeNode m_RootNode;
		private boolean m_InImage;
		/**
		 * The stack starts with the root, so attributes of nested elements attach to the innermost
		 * open element's tree node; m_Path holds the nested element names below the Image for path
		 * building.
		 */
		private Stack<DefaultMutableTreeNode> m_CurrentNode = new Stack<DefaultMutableTreeNode>();
		private Stack<String> m_Path = new Stack<String>();
		private boolean m_ProcessedAutoFocusResult;
		private boolean m_ProcessedImage;

		public _ImageStackAttributeTreeSAXContentHandler(DefaultMutableTreeNode treeRootNode)
			{
			super();
			m_RootNode = treeRootNode;
			m_CurrentNode.push(m_RootNode);
			}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
			// Both sections have been captured, so stop parsing here instead of reading what may
			// be many more image records.
			if(m_ProcessedImage && m_ProcessedAutoFocusResult)
				throw new _AttributesTreeDoneException();

			if(qName.equals(IMAGE_ELEMENT_TAG))
				{
				if(m_ProcessedImage)
					return;
				m_InImage = true;
				m_Path.clear();
				_addAttributes(qName, attributes, m_RootNode);
				}
			else if(qName.equals(AUTO_FOCUS_RESULT_ELEMENT_TAG))
				{
				if(m_ProcessedAutoFocusResult)
					return;
				// Elements nested in an AutoFocusResult also use the m_InImage path, so their
				// attributes become image nodes rather than auto focus nodes.
				m_InImage = true;
				m_Path.clear();
				_addAttributes(qName, attributes, m_RootNode);
				}
			else if(m_InImage)
				{
				// Each nested element gets its own tree node, inserted through the model so the
				// visible tree updates, and becomes the parent for its attributes and children.
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(qName);
				((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(newNode,m_CurrentNode.peek(),m_CurrentNode.peek().getChildCount());
				m_CurrentNode.push(newNode);
				m_Path.push(qName);
				_addAttributes(qName, attributes, m_CurrentNode.peek());
				}
			}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
			{
			if(qName.equals(IMAGE_ELEMENT_TAG) || qName.equals(IMAGES_ELEMENT_TAG))
				{
				m_InImage = false;
				m_ProcessedImage = true;
				}
			else if(qName.equals(AUTO_FOCUS_RESULT_ELEMENT_TAG) || qName.equals(AUTO_FOCUS_RESULTS_ELEMENT_TAG))
				{
				m_InImage = false;
				m_ProcessedAutoFocusResult = true;
				}
			else if(m_InImage)
				{
				m_CurrentNode.pop();
				m_Path.pop();
				}
			}

		private void _addAttributes(String elementTag,Attributes attributes, DefaultMutableTreeNode currentNode)
			{
			if(attributes == null)
				return;

			for(int i = 0; i < attributes.getLength(); i++)
				{
				String localAttName = attributes.getQName(i);
				String attName        = "@" + localAttName;
				boolean attExists     = false;

				for(int c = 0; c < currentNode.getChildCount(); c++)
					{
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) currentNode.getChildAt(c);
					Object childUserObject = childNode.getUserObject();
					if(!(childUserObject instanceof _BaseNode))
						continue;
					_BaseNode childBaseNode = (_BaseNode) childUserObject;
					if(childBaseNode.tag.equals(localAttName))
						{
						attExists = true;
						break;
						}
					}
				if(attExists)
					continue;

				String fullAttName = "";
				for(String el: m_Path)
					fullAttName += el + "/";
				fullAttName = fullAttName + attName;

				if(elementTag.equals(IMAGE_ELEMENT_TAG))
					{
					// An Image timestamp_sec attribute also yields a synthetic rel_timestamp_sec
					// node, path "@rel_timestamp_sec", placed before it; _addValues fills it with
					// the absolute value and _buildTable makes it relative.
					if(localAttName.equals("timestamp_sec"))
						((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(
								new DefaultMutableTreeNode(new _ImageNode(localAttName.replace("timestamp_sec","rel_timestamp_sec"),fullAttName.replace("timestamp_sec","rel_timestamp_sec"))),
								currentNode,
								currentNode.getChildCount());
					((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(new DefaultMutableTreeNode(new _ImageNode(localAttName,fullAttName)),currentNode,currentNode.getChildCount());
					}
				else if(elementTag.equals(AUTO_FOCUS_RESULT_ELEMENT_TAG))
					((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(new DefaultMutableTreeNode(new _AutoFocusNode(localAttName,fullAttName)),currentNode,currentNode.getChildCount());
				else if(m_InImage)
					((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(new DefaultMutableTreeNode(new _ImageNode(localAttName,fullAttName)),currentNode,currentNode.getChildCount());
				}
			}
		}

	/**
	 * Catching the done exception is the normal end of the parse and the only case that reports
	 * "Done"; any other parse failure propagates to loadXdceFile's catch.
	 */
	private void _addChildren(String file, DefaultMutableTreeNode node) throws Exception
		{
		_ImageStackAttributeTreeSAXContentHandler handler = new _ImageStackAttributeTreeSAXContentHandler(node);
		try
			{
			_updateStatus("Building attribute list...");
			XmlFileReader.parseFile1(file,handler);
			}
		catch(_AttributesTreeDoneException doneException)
			{
			_updateStatus("Building attribute list...Done");
			}
		}

	/**
	 * DOM counterpart of the SAX attribute adder. It builds each path by climbing parent nodes
	 * until it reaches an Image, AutoFocusResults or Event element, prefixing each element name on
	 * the way. Attributes whose nearest such ancestor is an Event add no node.
	 */
	private void _addAttributes(Node n, DefaultMutableTreeNode parent)
		{
		NamedNodeMap atts = n.getAttributes();
		if(atts != null)
			{
			for(int i = 0; i < atts.getLength(); i++)
				{
				String localAttName = atts.item(i).getNodeName();
				String attName        = "@" + localAttName;
				boolean attExists      = false;

				for(int c = 0; c < parent.getChildCount(); c++)
					{
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(c);
					Object userObject = child.getUserObject();
					if(!(userObject instanceof _BaseNode))
						continue;
					_BaseNode baseNode = (_BaseNode) userObject;
					if(baseNode.tag.equals(localAttName))
						{
						attExists = true;
						break;
						}
					}
				if(attExists)
					continue;

				Node currentNode = n;
				String fullAttName = attName;

				String nodeName = currentNode.getNodeName();
				// Stops at the AutoFocusResults container, so an attribute on an AutoFocusResult
				// element gets the path "AutoFocusResult/@name".
				while(! ( nodeName.equals(IMAGE_ELEMENT_TAG) ||
						  nodeName.equals(AUTO_FOCUS_RESULTS_ELEMENT_TAG) ||
						  nodeName.equals(PERFORMANCE_EVENT_ELEMENT_TAG) ) )
					{
					fullAttName = nodeName + "/" + fullAttName;
					currentNode = currentNode.getParentNode();
					nodeName = currentNode.getNodeName();
					}

				if(nodeName.equals(IMAGE_ELEMENT_TAG))
					{
					if(localAttName.equals("timestamp_sec"))
						{
						((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(
								new DefaultMutableTreeNode(new _ImageNode(localAttName.replace("timestamp_sec","rel_timestamp_sec"),fullAttName.replace("timestamp_sec","rel_timestamp_sec"))),
								parent,
								parent.getChildCount());
						}
					((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(
										new DefaultMutableTreeNode(new _ImageNode(localAttName,fullAttName)),
										parent,
										parent.getChildCount());
					}
				else if(nodeName.equals(AUTO_FOCUS_RESULTS_ELEMENT_TAG))
					((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(
										new DefaultMutableTreeNode(new _AutoFocusNode(localAttName,fullAttName)),
										parent,
										parent.getChildCount());
				}
			}
		}

	/**
	 * Recursively mirrors a DOM subtree into the tree, adding attribute nodes first and then one
	 * node per child; only children named "#text" are left out.
	 */
	private void _addChildren(Node node, DefaultMutableTreeNode parent)
		{
		_addAttributes(node,parent);
		NodeList children = node.getChildNodes();
		if(children != null)
			{
			for(int i = 0; i < children.getLength(); i++)
				{
				Node child = children.item(i);
				String nodeName = child.getNodeName();

				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeName);

				if(! newNode.getUserObject().toString().equals("#text"))
					{
					((DefaultTreeModel)m_ElementTree.getModel()).insertNodeInto(newNode,parent,parent.getChildCount());
					_addChildren(child,newNode);
					}
				}
			}
		}

	/**
	 * Converts the sorter's model-index keys into column names. The model index goes through
	 * convertColumnIndexToView because getColumnName takes a view index. The names survive the
	 * model replacement in _buildTable.
	 */
	private void _saveSortKeys()
		{
		List<_AttSortKey> tempList = new ArrayList<_AttSortKey>();
		List<? extends RowSorter.SortKey> keyList = m_ImageResultsTable.getRowSorter().getSortKeys();
		for(RowSorter.SortKey sortKey : keyList)
			{
			int gvColumn = sortKey.getColumn();
			int mvColumn = m_ImageResultsTable.convertColumnIndexToView(gvColumn);
			String attName = m_ImageResultsTable.getColumnName(mvColumn);
			SortOrder sortOrder = sortKey.getSortOrder();
			tempList.add(new _AttSortKey(attName,sortOrder));
			}
		m_SortKeys = tempList;
		}

	/**
	 * Rebuilds the whole table from the ticked tree nodes. It re-parses m_CurrentFile into one row
	 * per record, converts the rel_timestamp column, collates in m_IsCellProfiler mode, sizes
	 * columns, then restores column order, comparators and sort keys. Image columns always come
	 * before auto focus columns, which matches the cell order _addValues writes.
	 */
	private void _buildTable(List<String> colAtts)
		{
		ArrayList<_ImageNode> iPaths = new ArrayList<_ImageNode>();
		ArrayList<_AutoFocusNode> aPaths = new ArrayList<_AutoFocusNode>();
		_walk(iPaths, aPaths, m_Root);

		m_IsCellProfiler = m_CellProfilerCheckBox.isSelected();
		m_IncludeEvents = m_IncludeEventsCheckBox.isSelected();

		// Collation needs these eight values on every row; they are appended after the user's
		// selections and may duplicate a column the user already ticked.
		if(m_IsCellProfiler)
			{
			iPaths.add(new _ImageNode("CP_emName",              "EmissionFilter/@name"));
			iPaths.add(new _ImageNode("CP_filename",            "@filename"));
			iPaths.add(new _ImageNode("CP_well_row",            "Well/Row/@number"));
			iPaths.add(new _ImageNode("CP_well_col",            "Well/Column/@number"));
			iPaths.add(new _ImageNode("CP_field_index",		    "Identifier/@field_index"));
			iPaths.add(new _ImageNode("CP_wave_index",          "Identifier/@wave_index"));
			iPaths.add(new _ImageNode("CP_time_index",          "Identifier/@time_index"));
			iPaths.add(new _ImageNode("CP_z_index",             "Identifier/@z_index"));
			}

		// An empty order list means "keep what is shown": the current headers become the order
		// that _setColumnOrder applies to the new columns.
		if(colAtts.size() == 0)
			{
			for(int cIndex = 0; cIndex < m_ImageResultsTable.getColumnCount(); cIndex++)
				{
				colAtts.add((String)m_ImageResultsTable.getColumnModel().getColumn(cIndex).getHeaderValue());
				}
			}

		try
			{
			setCursor(Cursors.WAIT_CURSOR);
			_ReportTableModel tableModel = new _ReportTableModel();

			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xPath = xPathFactory.newXPath();
			HashMap<String, NodeList> nodeListMap = new HashMap<String,NodeList>();

			// come up with column headers
			List<String> colHeads = new ArrayList<String>();
			for(_ImageNode iPath : iPaths)
				colHeads.add(iPath.path.replace("/",".").replace("@",""));
			for(_AutoFocusNode aPath : aPaths)
				colHeads.add(aPath.path.replace("/",".").replace("@",""));

			Vector<String> columnHeaders = null;
			Vector<Vector<Object>> dataVector = null;

			if(colHeads.size() > 0)
				{
				columnHeaders = new Vector<String>();
				dataVector = new Vector<Vector<Object>>();
				for(String colHead: colHeads)
					columnHeaders.add(colHead);

				// Index of the rel_timestamp column among the image paths; that equals its cell
				// index in each row, because image cells come first.
				int nTms = -1;
				try
					{
					int i = 0;
					for(_ImageNode iPath : iPaths)
						{
						if(iPath.path.equals("@rel_timestamp_sec"))
							{
							nTms = i;
							break;
							}
						i++;
						}

					_ImageStackTableSAXContentHandler handler = new _ImageStackTableSAXContentHandler(dataVector,iPaths,aPaths);
					XmlFileReader.parseFile1(m_CurrentFile,handler);

					// The base is the smallest parsable timestamp, unless a positive time-series
					// T0 event time was seen, which is in ms and scaled by 0.001. For example,
					// rows 100.5 and 102.0 with no event give "0.000" and "1.500". Empty or
					// non-numeric cells fail parsing and are left as they are.
					if(nTms >= 0)
						{
						Long tmsFromEvent       = Long.valueOf(0);

						tmsFromEvent = handler.getTms();
						Double baseTms = Double.MAX_VALUE;
						if(baseTms == Double.MAX_VALUE)
							{
							for(Vector<Object> dataVec : dataVector)
								{
								try
									{
									Double rawTms = Double.valueOf((String) dataVec.get(nTms));
									if(rawTms < baseTms)
										baseTms = rawTms;
									}
								catch(Exception timestampException) { }
								}
							}

						if(tmsFromEvent > 0)
							baseTms = 0.001 * tmsFromEvent;

						for(Vector<Object> dataVec : dataVector)
							{
							try
								{
								Double tms = Double.valueOf((String) dataVec.get(nTms));
								tms = tms - baseTms;
								dataVec.set(nTms, String.format("%.3f", tms));
								}
							catch(Exception timestampException) { }
							}
						}

					if(m_IsCellProfiler)      // CELLPROFILER
						{
						final String NATSTR = "NA";
						// A malformed row makes _cp_collate throw, which skips to the outer catch
						// before setModel, so the previous table stays on screen.
						Vector<Object> cpResults = _cp_collate(dataVector,columnHeaders,handler.getProtocolName());
						dataVector = (Vector<Vector<Object>>) cpResults.get(0);
						columnHeaders = (Vector<String>)cpResults.get(1);
						}

					tableModel.setDataVector(dataVector, columnHeaders);
					m_ImageResultsTable.setModel(tableModel);
					m_ImageResultsTable.doLayout();

					final int STR_BUFFER_SIZE = 10;

					FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics((new JLabel("ABC")).getFont());

					// The width is 10 px padding plus the widest string cell or header, measured
					// with the default label font.
					for(int c = 0; c < m_ImageResultsTable.getColumnCount(); c++)  // resize table columns to be almost as wide as the longest string in each column
						{
						int maxColumnPixels = STR_BUFFER_SIZE;

						for(int r = 0; r < m_ImageResultsTable.getRowCount(); r++)
							{
							Object value = m_ImageResultsTable.getValueAt(r, c);
							if(value instanceof String)
								maxColumnPixels = Math.max(maxColumnPixels, STR_BUFFER_SIZE + fontMetrics.stringWidth((String) value));
							}

						TableColumn tableColumn = m_ImageResultsTable.getColumnModel().getColumn(c);
						maxColumnPixels        = Math.max(maxColumnPixels, STR_BUFFER_SIZE + fontMetrics.stringWidth((String) tableColumn.getHeaderValue()));
						tableColumn.setPreferredWidth(maxColumnPixels);
						}

					_setColumnOrder(colAtts, m_ImageResultsTable.getColumnModel());
					}
				catch(XPathExpressionException xPathException)
					{
					xPathException.printStackTrace();
					}
				}
			else
				{
				m_ImageResultsTable.setModel(tableModel);
				}

			// setAutoCreateRowSorter gives each new model a fresh sorter, so comparators and sort
			// keys have to be reapplied after every setModel.
			for (int c = 0; c < m_ImageResultsTable.getColumnCount(); c++)
				{
				((DefaultRowSorter)m_ImageResultsTable.getRowSorter()).setComparator(c,this);
				}

			// Saved names that no longer exist make getColumnIndex throw; those keys are skipped
			// and the rest are kept in priority order.
			List<RowSorter.SortKey> sortKeyList = new ArrayList<RowSorter.SortKey>();
			for(_AttSortKey attSortKey : m_SortKeys)
				{
				int mvColumn = -1;
				try
					{
					mvColumn = m_ImageResultsTable.convertColumnIndexToModel(m_ImageResultsTable.getColumnModel().getColumnIndex(attSortKey.m_AttName));
					}
				catch(Exception columnObscuredException) { }
				if((mvColumn >= 0) && (mvColumn < m_ImageResultsTable.getColumnCount()))
					sortKeyList.add(new RowSorter.SortKey(mvColumn,attSortKey.m_SortOrder));
				}
			m_ImageResultsTable.getRowSorter().setSortKeys(sortKeyList);
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		finally
			{
			setCursor(Cursors.DEFAULT_CURSOR);
			}
		}

	/**
	 * Groups rows by protocol name as plate id, well label, field, z and time, ordered by
	 * _ImageSorter, and emits one row per group. The first max-wave+1 cells hold filenames indexed
	 * by wave, followed by five metadata cells and then one column per other attribute and wave.
	 * With waves 0 and 1 and filters Blue and Green, an attribute "Exposure.time" becomes
	 * "Exposure.time_Blue" and "Exposure.time_Green". It returns the data and the headers as a
	 * two-element vector.
	 */
	private Vector<Object> _cp_collate(Vector<Vector<Object>> dataVector, Vector<String> columnHeaders,String protocolName)
		{
		final String EMISSION_FILTER_NAME_ATTRIBUTE = "EmissionFilter.name";
		final String FILENAME_ATTRIBUTE             = "filename";
		final String ROW_NUMBER_ATTRIBUTE           = "Well.Row.number";
		final String COLUMN_NUMBER_ATTRIBUTE        = "Well.Column.number";
		final String FIELD_INDEX_ATTRIBUTE		    = "Identifier.field_index";
		final String WAVE_INDEX_ATTRIBUTE			= "Identifier.wave_index";
		final String TIME_INDEX_ATTRIBUTE			= "Identifier.time_index";
		final String Z_INDEX_ATTRIBUTE				= "Identifier.z_index";

		Map<_Key, Vector<Vector<Object>>> groupMap = new TreeMap<_Key, Vector<Vector<Object>>>(new _ImageSorter());

		int emissionFilterNameColumn = -1;
		int filenameColumn           = -1;
		int lastWaveIndex            = -1;
		int rowNumberColumn          = -1;
		int colNumberColumn          = -1;
		int fieldIndexColumn         = -1;
		int timeIndexColumn          = -1;
		int zIndexColumn             = -1;
		int columnsCount             = 0;

		// Finds where each required value sits in the flat rows; every row must hold integer text
		// in the wave, row, column, field, z and time cells, which is why event rows, with blank
		// cells, cannot be collated.
		for(String colHead: columnHeaders)
			{
			if(colHead.equals(EMISSION_FILTER_NAME_ATTRIBUTE))
				emissionFilterNameColumn = columnsCount;
			else if(colHead.equals(FILENAME_ATTRIBUTE))
				filenameColumn = columnsCount;
			else if(colHead.equals(ROW_NUMBER_ATTRIBUTE))
				rowNumberColumn = columnsCount;
			else if(colHead.equals(COLUMN_NUMBER_ATTRIBUTE))
				colNumberColumn = columnsCount;
			else if(colHead.equals(FIELD_INDEX_ATTRIBUTE))
				fieldIndexColumn = columnsCount;
			else if(colHead.equals(WAVE_INDEX_ATTRIBUTE))
				lastWaveIndex = columnsCount;
			else if(colHead.equals(TIME_INDEX_ATTRIBUTE))
				timeIndexColumn = columnsCount;
			else if(colHead.equals(Z_INDEX_ATTRIBUTE))
				zIndexColumn = columnsCount;

			columnsCount++;
			}

		int waveIndexCount = 0;

		for(Vector<Object> dataVec : dataVector)
			{
			int waveIndex = Integer.valueOf((String)dataVec.get(lastWaveIndex));
			if(waveIndex > waveIndexCount)
				waveIndexCount = waveIndex;

			WellInfo wellInfo = new WellInfo();
			// Row and column numbers are 1-based in the data and 0-based for WellInfo; for
			// example, row 3 and column 5 become row index 2 and column 4 before the standard well
			// label is formed.
			wellInfo.setWellCol(Integer.valueOf((String)dataVec.get(colNumberColumn)) - 1);
			wellInfo.setWellRowLabel(PlateUtility.getPlateRowLabel(Integer.valueOf((String)dataVec.get(rowNumberColumn)) - 1));

			_Key key = new _Key(protocolName,wellInfo.getStdWellLabel(),Integer.valueOf((String)dataVec.get(fieldIndexColumn)),Integer.valueOf((String)dataVec.get(zIndexColumn)),Integer.valueOf((String)dataVec.get(timeIndexColumn)));
			if(! groupMap.containsKey(key))
				groupMap.put(key, new Vector<Vector<Object>>());
			groupMap.get(key).add(dataVec);
			}

		Vector<Vector<Object>> cpDataVector = new Vector<Vector<Object>>();

		Vector<String> cpColumnHeaders = new Vector<String>();
		// Reserves one filename slot per wave index up to the highest seen, so a wave's filename
		// always lands at its own index.
		cpColumnHeaders.setSize(waveIndexCount + 1);

		Map<String, Integer> layoutMap = new HashMap<String, Integer>();

		boolean firstGroup = true;

		for(Map.Entry<_Key, Vector<Vector<Object>>> currentGroup : groupMap.entrySet())
			{
			_Key key = currentGroup.getKey();
			Vector<Vector<Object>> group = currentGroup.getValue();

			Vector<Object> cpRow = new Vector<Object>();
			cpRow.setSize(waveIndexCount + 1);

			for(Vector<Object> dataVec : group)
				{
				int currentWaveIndex = Integer.valueOf((String)dataVec.get(lastWaveIndex));
				// Rows in one group with the same wave index overwrite each other, so the last one
				// parsed wins.
				cpRow.set(currentWaveIndex, dataVec.get(filenameColumn));
				if(cpColumnHeaders.get(currentWaveIndex) == null)
					cpColumnHeaders.set(currentWaveIndex, FILENAME_HEADER_STR + dataVec.get(emissionFilterNameColumn));
				}

			// Metadata headers are added once, right after the filename slots, matching the five
			// key values that every row appends at the same positions.
			if(firstGroup)
				{
				cpColumnHeaders.add(PLATEID_HEADER_STR);
				cpColumnHeaders.add(WELL_HEADER_STR);
				cpColumnHeaders.add(FIELD_HEADER_STR);
				cpColumnHeaders.add(ZINDEX_HEADER_STR);
				cpColumnHeaders.add(TIMEINDEX_HEADER_STR);
				}

			cpRow.add(key.plateId);
			cpRow.add(key.wellId);
			cpRow.add(key.fieldIndex);
			cpRow.add(key.zIndex);
			cpRow.add(key.tIndex);

			int colIdx = 0;

			for(String colHead: columnHeaders)
				{
				if(colHead.equals(EMISSION_FILTER_NAME_ATTRIBUTE)) // skip this
					{ }
				else if(colHead.equals(FILENAME_ATTRIBUTE)) // skip this
					{ }
				else if(colHead.equals(ROW_NUMBER_ATTRIBUTE)) // row
					{ }
				else if(colHead.equals(COLUMN_NUMBER_ATTRIBUTE)) // column
					{ }
				else if(colHead.equals(FIELD_INDEX_ATTRIBUTE)) // skip this
					{ }
				else if(colHead.equals(WAVE_INDEX_ATTRIBUTE)) // skip this
					{ }
				else if(colHead.equals(TIME_INDEX_ATTRIBUTE)) // time
					{ }
				else if(colHead.equals(Z_INDEX_ATTRIBUTE)) // z
					{ }
				else
					{
					// need to iterate here to get the rest
					for(Vector<Object> dataVec : group)             // Each group should have attribute values all contained on a single line (row in table)
						{
						// layoutMap is shared across groups, so an attribute and wave pair gets
						// its column the first time it appears and keeps it in every later row.
						// Rows built before a column existed are shorter;
						// DefaultTableModel.setDataVector pads them to the header count.
						String checkString = colHead + "#" + dataVec.get(lastWaveIndex);
						if(! layoutMap.containsKey(checkString))
							{
							cpColumnHeaders.add(colHead + "_" + dataVec.get(emissionFilterNameColumn));
							layoutMap.put(checkString, Integer.valueOf(cpColumnHeaders.size() - 1));
							}

						int targetColumn = layoutMap.get(checkString);

						if(targetColumn >= cpRow.size())
							cpRow.setSize(targetColumn + 1);
						// colIdx follows the position in the flat headers, so it counts skipped
						// columns too; rows too short to reach it get a single space.
						if(colIdx < dataVec.size())
							cpRow.set(targetColumn, dataVec.get(colIdx));
						else
							cpRow.set(targetColumn, " ");
						}
					}
				colIdx++;
				}

			firstGroup = false;
			cpDataVector.add(cpRow);
			}

		Vector<Object> returnVector = new Vector<Object>();
		returnVector.add(cpDataVector);
		returnVector.add(cpColumnHeaders);

		return returnVector;
		}


	/**
	 * Returns the ticked paths in tree order, image paths first: the list saved as report lines
	 * and compared with m_LastAtts.
	 */
	private List<String> _getAttributes()
		{
		List<String> atts = new ArrayList<String>();
		ArrayList<_ImageNode> iPaths = new ArrayList<_ImageNode>();
		ArrayList<_AutoFocusNode> aPaths = new ArrayList<_AutoFocusNode>();
		_walk(iPaths, aPaths, m_Root);
		for(_BaseNode bNode : iPaths)
			atts.add(bNode.path);
		for(_BaseNode bNode : aPaths)
			atts.add(bNode.path);
		return atts;
		}

	private class _ImageStackTableSAXContentHandler extends DefaultHandler
		{
		private boolean           m_InImage;
		private Stack<String>     m_Path       = new Stack<String>();
		private Vector<Vector<Object>> m_RowData;

		private HashMap<String,String> m_ChildMap  = new HashMap<String,String>();
		ArrayList<_ImageNode> m_iPaths = null;
		ArrayList<_AutoFocusNode> m_aPaths = null;

		private boolean           m_InAutoFocusResult = false;
		private Map<String, Map<String, String>> m_AFAttMap = new HashMap<String, Map<String, String> >(); 

		private boolean           m_InPerfEvents;
		/**
		 * Time of the time-series T0 event in ms plus the time zone offset; 0 when there is none,
		 * and _buildTable then uses the minimum timestamp as its base.
		 */
		private Long              m_tms      = Long.valueOf(0);
		private String            m_ProtocolName     = "Unknown";

		private int m_nImage;
		private int m_nAutoFocusResult;

		private long              m_TimeZoneOffset_ms;

		public _ImageStackTableSAXContentHandler(Vector<Vector<Object>> dataVector,ArrayList<_ImageNode> iPaths,ArrayList<_AutoFocusNode> aPaths)
			{
			super();
			m_RowData = dataVector;
			m_iPaths = iPaths;
			m_aPaths = aPaths;
			}

		public String getProtocolName()
			{
			return m_ProtocolName;
			}

		public long getTimeZoneOffset_ms()
			{
			return m_TimeZoneOffset_ms;
			}

		public long getTms()
			{
			return m_tms;
			}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
			if(qName.equals(IMAGE_ELEMENT_TAG))
				{
				m_nImage++;
				// Updates the status only every 10000 images, because each update repaints
				// synchronously.
				if((m_nImage % 10000) == 0)
					_updateStatus(String.format("Processing image %d...",m_nImage));

				m_InImage = true;
				m_Path.clear();
				_addAttributes(qName, attributes);
				}
			else if(qName.equals(AUTO_FOCUS_RESULT_ELEMENT_TAG))
				{
				m_nAutoFocusResult++;
				_updateStatus(String.format("Processing auto focus result %d...",m_nAutoFocusResult));

				m_InAutoFocusResult = true;
				// Auto focus attributes are keyed by their bare names, which is how _addValues
				// later looks them up through _AutoFocusNode.tag.
				String guid = attributes.getValue("GUID");
				HashMap<String,String> attMap = new HashMap<String,String>();
				for(int i=0;i<attributes.getLength();i++)
					{
					String attName = attributes.getQName(i);
					String attValue = attributes.getValue(i);
					attMap.put(attName,attValue);
					}
				m_AFAttMap.put(guid,attMap);
				}
			else if(qName.equals("AutoLeadAcquisitionProtocol"))
				m_ProtocolName = attributes.getValue("name");
			else if(qName.equals(ImageStackXMLTags.CREATION_TAG))
				{
				String timeZoneOffset_msStr = attributes.getValue("timeZoneOffset");
				// The offset only affects events parsed after the creation element, since it is
				// added at each event's start tag.
				if( (timeZoneOffset_msStr != null) && (timeZoneOffset_msStr.length() > 0) )
					m_TimeZoneOffset_ms = Long.parseLong(timeZoneOffset_msStr);
				}
			else if(qName.equals(PERFORMANCE_EVENTS_ELEMENT_TAG))
				m_InPerfEvents = true;
			else if(m_InPerfEvents && qName.equals(PERFORMANCE_EVENT_ELEMENT_TAG))
				{
				// Events start from an empty map, so an event row holds only the filename and
				// timestamp values, plus the rel_timestamp derived from the latter.
				m_ChildMap.clear();
				String eventType = attributes.getValue("type");
				Long tms = Long.valueOf(0);
				String tmsAtt = attributes.getValue("time");
				if( (tmsAtt != null) && (tmsAtt.length() > 0) )
					tms = Long.valueOf(tmsAtt);
				// For example, a time of 1000 and an offset of 3600000 give 3601000 ms, written as
				// "3601.00000" seconds in the timestamp cell.
				tms = tms + getTimeZoneOffset_ms();

				if(eventType != null)
					{
					if(eventType.equals(PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0))
						m_tms      = tms;

					if(m_IncludeEventsCheckBox.isSelected() && m_IncludeEventsCheckBox.isEnabled())
						{
						m_ChildMap.put("@filename","<HTML><B>Event: " + eventType);
						m_ChildMap.put("@timestamp_sec",String.format("%.5f",(tms/1000.0)));
						}
					}
				}
			else if(m_InImage)
				{
				m_Path.push(qName);
				_addAttributes(qName, attributes);
				}
			}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
			{
			if(qName.equals(IMAGE_ELEMENT_TAG))
				{
				m_InImage = false;
				_addValues();
				}
			else if(qName.equals(AUTO_FOCUS_RESULT_ELEMENT_TAG))
				{
				m_InAutoFocusResult = false;
				}
			else if(qName.equals(PERFORMANCE_EVENTS_ELEMENT_TAG))
				{
				m_InPerfEvents = false;
				}
			else if(m_InPerfEvents && qName.equals(PERFORMANCE_EVENT_ELEMENT_TAG))
				{
				if(m_IncludeEventsCheckBox.isSelected() && m_IncludeEventsCheckBox.isEnabled())
					_addValues();
				}
			else if(m_InImage)
				{
				m_Path.pop();
				}
			}

		@Override
		public void endDocument()
			{
			_updateStatus(String.format("Processing...Done",m_nImage));
			}

		private void _addAttributes(String elementTag, Attributes attributes)
			{
			for(int i = 0; i < attributes.getLength(); i++)
				{
				String localAttName      = attributes.getQName(i);
				String attName           = "@" + localAttName;
				String path = "";
				for(String el : m_Path)
					path += el + "/";
				String fullAttName = path + attName;
				m_ChildMap.put(fullAttName,attributes.getValue(i));
				}
			}

		/**
		 * Emits exactly one cell per image path and one per auto focus path, using "" for anything
		 * missing, so every row lines up with the headers built in _buildTable.
		 */
		private void _addValues()
			{
			Vector<Object> rowVector = new Vector<Object>();
			String attValue;

			for(_ImageNode iPath : m_iPaths)
				{
				attValue = null;
				if(m_ChildMap.containsKey(iPath.path))
					attValue = m_ChildMap.get(iPath.path);
				// The rel_timestamp column receives the absolute @timestamp_sec here; _buildTable
				// subtracts the base afterwards.
				if( iPath.path.equals("@rel_timestamp_sec"))
					{
					String abs_timestamp_sec = m_ChildMap.get("@timestamp_sec");
					rowVector.add(abs_timestamp_sec != null ? abs_timestamp_sec : "");
				 	}
				else if(attValue != null)
					rowVector.add(attValue);
				else
					rowVector.add("");
				}

			String guid = m_ChildMap.get("@GUID");
			Map<String,String> afAtts = null;
			if(guid != null)
				 {
				if(m_AFAttMap.containsKey(guid))
					afAtts = m_AFAttMap.get(guid);
				if(afAtts != null)
					{
					for(_AutoFocusNode aPath : m_aPaths)
						{
						attValue = afAtts.get(aPath.tag);
						if(attValue != null)
							rowVector.add(attValue);
						else
							rowVector.add("");
						}
					}
				else
					{
					for(@SuppressWarnings("unused") _AutoFocusNode aPath : m_aPaths)
						rowVector.add("");
					}
				}
			else
				{
				for(@SuppressWarnings("unused") _AutoFocusNode aPath : m_aPaths)
					rowVector.add("");
				}

			m_RowData.add(rowVector);
			}
		}

	/**
	 * Maps each node's attribute path to its tree node; if two nodes share a path, the last
	 * visited one wins.
	 */
	private Map<String,DefaultMutableTreeNode> _getMap()
		{
		HashMap<String,DefaultMutableTreeNode> map = new HashMap<String,DefaultMutableTreeNode>();
		_walk(m_Root, map);
		return map;
		}

	/**
	 * Created once and reused. The starting folder comes from the stored last-load path and falls
	 * back to the home folder when the lookup throws.
	 */
	private JFileChooser _getFileChooser()
		{
		String currentPath = System.getProperty("user.home");
		if(m_XdceFileChooser == null)
			{
			try
				{
				currentPath = ApplicationPreferences.getSharedInstance(m_PreferenceKey).getUserStringAttribute(FileChooserPreferences.FILE_CHOOSER_NODE,FileChooserPreferences.LAST_LOAD_PATH);
				}
			catch(Exception e)    { }

			m_XdceFileChooser = new BugFixFileChooser("Choose Image Stack File");
			m_XdceFileChooser.setCurrentDirectory(new File(currentPath));
			m_XdceFileChooser.setFileFilter(new XDCEFileFilter());
			}

		return m_XdceFileChooser;
		}

	/**
	 * Builds the toolbar, the optional file-open row, the report list, the attribute tree, the
	 * results table with its export button, the option check boxes and the status bar, then sets
	 * the initial enabled state. With no stack loaded, nearly every control starts disabled.
	 */
	private void _init()
		{
		setLayout(new BorderLayout());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		Dimension tbd = new Dimension(50,UIUtility.getDefaultButtonHeight());
		ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/new20.png");
		m_NewButton = new JButton(icon);
		m_NewButton.setToolTipText("Create a new Report Type");
		m_NewButton.setPreferredSize(tbd);
		m_NewButton.setMinimumSize(tbd);
		m_NewButton.setMaximumSize(tbd);
		m_NewButton.addActionListener(new _ReportNewAction());

		icon = SimpleImageIcon.loadImageIcon("/images/save20.png");
		m_SaveButton = new JButton(icon);
		m_SaveButton.setToolTipText("Save the Report Type");
		m_SaveButton.setPreferredSize(tbd);
		m_SaveButton.setMinimumSize(tbd);
		m_SaveButton.setMaximumSize(tbd);
		m_SaveButton.addActionListener(new _ReportSaveAction());

		icon = SimpleImageIcon.loadImageIcon("/images/save_as20.png");
		m_SaveAsButton = new JButton(icon);
		m_SaveAsButton.setToolTipText("Save the Report Type with a new name");
		m_SaveAsButton.setPreferredSize(tbd);
		m_SaveAsButton.setMinimumSize(tbd);
		m_SaveAsButton.setMaximumSize(tbd);
		m_SaveAsButton.addActionListener(new _ReportSaveAsAction());

		icon = SimpleImageIcon.loadImageIcon("/images/delete20.png");
		m_DeleteButton = new JButton(icon);
		m_DeleteButton.setToolTipText("Delete the Report Type");
		m_DeleteButton.setPreferredSize(tbd);
		m_DeleteButton.setMinimumSize(tbd);
		m_DeleteButton.setMaximumSize(tbd);
		m_DeleteButton.addActionListener(new _ReportDeleteAction());

		toolBar.add(m_NewButton);
		toolBar.add(m_SaveButton);
		toolBar.add(m_SaveAsButton);
		toolBar.add(m_DeleteButton);

		GridBagConstraints gbc = new GridBagConstraints(0,0,3,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
		topPanel.add(toolBar, gbc);

		// DATA_REVIEW usage has no file-open row, so m_XdceFileTextField stays null there.
		if(m_Usage != ReportPanelUsage.DATA_REVIEW)
			{
			topPanel.add(new JLabel("Open an Image Stack: ",SwingConstants.RIGHT),
						new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,0,10,0),0,0));

			m_XdceFileTextField = new JTextField();
			tbd = new Dimension(260,UIUtility.getDefaultWidgetHeight());
			m_XdceFileTextField.setMaximumSize(tbd);
			m_XdceFileTextField.setMinimumSize(tbd);
			m_XdceFileTextField.setPreferredSize(tbd);
			// Enter and focus loss both load the typed path; the Browse button shares the same
			// action class and opens a chooser instead.
			m_XdceFileTextField.addActionListener(new _LoadXdceAction());
			m_XdceFileTextField.addFocusListener(new _LoadXdceAction());
			topPanel.add(m_XdceFileTextField,
						new GridBagConstraints(1,1,1,1,10.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,0,10,0),0,0));

			JButton browseButton = new JButton("Browse");
			browseButton.addActionListener(new _LoadXdceAction());
			topPanel.add(browseButton,
						new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,0,10,0),0,0));
			}

		add(topPanel, BorderLayout.NORTH);

		m_CsvFileChooser = new BugFixFileChooser("Choose Output File");
		m_CsvFileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
		m_CsvFileChooser.setFileFilter(new CSVFilter());

		m_ReportList = new ReportList(m_SystemReportFolder,m_CustomReportFolder,false,false);
		m_ReportList.addListSelectionListener(new ListSelectionListener()
			{
            @Override
			public void valueChanged(ListSelectionEvent e) {
			// Listening is suspended for the whole handler. loadReportFile reaches buildReportList
			// through _setAttributes and _refresh, and any selection it makes must not run this
			// handler again.
			if(!m_IsListening || e.getValueIsAdjusting())
				return;

			//We're going to suspend listening since we're making a bunch of selections programatically
			m_IsListening = false;

			List<String> currentAtts = _getAttributes();

			// A save prompt is shown only when a report was loaded before and its ticked paths now
			// differ from the snapshot. Custom reports are rewritten in place; any other type goes
			// through the Save As chooser.
			if(m_LastPath != null && m_LastAtts != null && ! currentAtts.equals(m_LastAtts))
				{
				//Handle the change
				Object[] options = {"Yes","No"};
				int answer = JOptionPane.showOptionDialog(
					ReportPanel.this,
					String.format("The report '%s' has been customized. Save the changes?",m_LastPath.getName()),
					"Save Changes?",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					options[0]);
				if(answer == JOptionPane.YES_OPTION)
					{
					if(m_LastPath.getType() == "custom")
						_writeAttributes(m_LastPath.getPath().toString(),currentAtts);
				    else
						_writeAttributes(currentAtts,false);
					}
				}

			ReportPathWrapper path = m_ReportList.getSelectedValue();

			//Nothing usable is selected, so load an empty report
			if(path == null || path.getPath() == null)
				{
				loadReportFile(null);
				}
			else //Otherwise, load the report chosen
				{
				loadReportFile(path.getPath().toString());
				}

			_setEnabled();

			m_IsListening = true;
			}
		});

		m_ReportListPanel = new JPanel();
		m_ReportListPanel.setLayout(new BorderLayout());
		m_ReportListPanel.setBorder(BorderFactory.createTitledBorder("Select a Report Type..."));
		m_CustomReportScroll = new JScrollPane();
		m_CustomReportScroll.setViewportView(m_ReportList);
		m_ReportListPanel.add(m_CustomReportScroll,BorderLayout.CENTER);

		m_Root       = new DefaultMutableTreeNode("Image Stack");
		m_ImagesNodes = new DefaultMutableTreeNode(IMAGES_ELEMENT_TAG);
		m_Root.add(m_ImagesNodes);

		m_ElementTree = new JTree(m_Root);
		m_ElementTree.setCellRenderer(new _XdceTreeCellRenderer());
		m_ElementTree.setCellEditor(new _XdceTreeCellEditor(m_ElementTree));
		// The tree is editable so that clicking a check-box cell opens _XdceTreeCellEditor, whose
		// item listener applies the change.
		m_ElementTree.setEditable(true);
		m_ElementTree.setRootVisible(true);

		m_ElementScroll = new JScrollPane();
		m_ElementScroll.setViewportView(m_ElementTree);
		m_ElementScroll.setBorder(BorderFactory.createTitledBorder("Customize the Columns..."));

		m_WestSplitPane = new IUISplitPane(JSplitPane.VERTICAL_SPLIT,m_ReportListPanel,m_ElementScroll);

		m_ResultsTabs          = new JPanel();
		m_ResultsTabs.setLayout(new BorderLayout());
		m_ImageResultsTable = new _ReportTable();

		m_ImageResultsTable.setColumnSelectionAllowed(true);
		// Rows start unsorted; the user sorts by clicking headers, and _buildTable reapplies any
		// saved keys after each rebuild.
		m_ImageResultsTable.setAutoCreateRowSorter(true);
		m_ImageResultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		m_ImageResultsScroll = new _ReportScrollPane(m_ImageResultsTable);

		if(! (m_Usage== ReportPanelUsage.INVESTIGATOR))
			m_ImageResultsScroll.setPreferredSize(new Dimension(700,400));

		m_ImageResultsScroll.setViewportView(m_ImageResultsTable);
		m_ResultsTabs.add(m_ImageResultsScroll,BorderLayout.CENTER);

		JPanel csvPanel = new JPanel();
		csvPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		m_ExportButton = new JButton("Save Report");
		m_ExportButton.addActionListener(new ActionListener()
			{
            @Override
			public void actionPerformed(ActionEvent e)
				{
				String caption = "Save Report";

				// Suggests "<stack path minus XDCE_SUFFIX>_<report name>.csv", and ".csv" is added
				// to whatever name is chosen if it is missing.
				if(m_CurrentFile != null)
					{
					String f = m_CurrentFile.replace(XDCEManagerConstants.XDCE_SUFFIX,"");
					if(f != null && m_ReportList.getSelectedValue() != null)
						{
						String ThisReport = m_ReportList.getSelectedValue().getName();
						File currentFile = new File( f + "_" + ThisReport + ".csv" );
						m_CsvFileChooser.setSelectedFile(currentFile);
						}
					}

				if (m_CsvFileChooser.showDialog(null,caption) == JFileChooser.APPROVE_OPTION)
					{
					File csvFile = m_CsvFileChooser.getSelectedFile();
					String csvFileName = csvFile.getAbsolutePath();
					if(! csvFileName.endsWith(".csv"))
						csvFileName += ".csv";
					m_CsvImageFile = new File(csvFileName);
					export(m_CsvImageFile);
					}
				}
			});
		csvPanel.add(m_ExportButton);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(m_ResultsTabs,BorderLayout.CENTER);
		centerPanel.add(csvPanel, BorderLayout.SOUTH);

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add(m_WestSplitPane,BorderLayout.CENTER);

		JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder(BorderFactory.createTitledBorder("Output Options"));
		optionsPanel.setLayout(new BorderLayout());
		m_IncludeEventsCheckBox = new JCheckBox("Include Events");
		m_IncludeEventsCheckBox.setToolTipText("<HTML>Enable this options to display scan and liquid handling events in the results table.<BR>The event type will be put in the 'filename' column and the event timestamp and<BR>relative timestamp will be calculated.");
		m_IncludeEventsCheckBox.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				// Event rows cannot be collated, so each option disables the other, and either
				// change rebuilds the table keeping the current column order.
				m_CellProfilerCheckBox.setEnabled(! m_IncludeEventsCheckBox.isSelected());
				_buildTable(new ArrayList<String>());
				}
			});
		optionsPanel.add(m_IncludeEventsCheckBox,BorderLayout.NORTH);

		m_CellProfilerCheckBox = new JCheckBox("CellProfiler Format");
		m_CellProfilerCheckBox.setToolTipText("<HTML>Enable this option to collate all channels for each well/field/time/z into a single row of the report.<BR>The single row format is convenient for exporting XDCE metadata to programs like CellProfiler (www.cellprofiler.org).");
		m_CellProfilerCheckBox.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				m_IncludeEventsCheckBox.setEnabled(! m_CellProfilerCheckBox.isSelected());
				_buildTable(new ArrayList<String>());
				}
			});
		optionsPanel.add(m_CellProfilerCheckBox,BorderLayout.SOUTH);

		leftPanel.add(optionsPanel,BorderLayout.SOUTH);

		JSplitPane mainSplitPane = new IUISplitPane(JSplitPane.HORIZONTAL_SPLIT,leftPanel,centerPanel);

		add(mainSplitPane,BorderLayout.CENTER);

		m_Status = new IUIStatusLabel("    ", SwingConstants.LEFT);

		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(
			new CompoundBorder(GuiUtil.etchedBorder, new EmptyBorder(-4,0,-4,0)));
		statusPanel.setLayout(new BorderLayout());
		statusPanel.add(m_Status, java.awt.BorderLayout.CENTER);

		add(statusPanel, BorderLayout.SOUTH);

		if(m_Usage != ReportPanelUsage.INVESTIGATOR)
			{
			m_WestSplitPane.setDividerLocation(250);
			mainSplitPane.setDividerLocation(220);
			}

		_setEnabled();
		}

	/**
	 * setSelected on the check boxes fires no ActionEvent, so syncing them here does not trigger
	 * another rebuild; the report list is refreshed before the table is rebuilt.
	 */
	private void _refresh(List<String> attList)
		{
		m_CellProfilerCheckBox.setSelected(m_IsCellProfiler);
		m_IncludeEventsCheckBox.setSelected(m_IncludeEvents);

		buildReportList();
		_buildTable(attList);
		m_ElementTree.repaint();
		}

	/**
	 * Decodes report lines. First every node is unticked and both options and the sort keys are
	 * reset. Lines starting with # set options: "#SortKey,Well.Row.number,-1" adds a descending
	 * key, and "#ColumnOrder,a,b,c" gives the column order [a,b,c]. Any other line ticks the tree
	 * node with that exact path and is recorded in m_LastAtts; unknown paths are ignored. It ends
	 * by rebuilding through _refresh.
	 */
	private void _setAttributes(List<String> atts)
		{
		m_LastAtts = new ArrayList<String>();
		// The snapshot of the report being loaded, taken here so that the list listener's later
		// comparison refers to this report.
		m_LastPath = m_ReportList.getSelectedValue();

		Map<String,DefaultMutableTreeNode> theMap = _getMap();
		for(DefaultMutableTreeNode node : theMap.values())
			{
			Object uo = node.getUserObject();
			if(! (uo instanceof _BaseNode))
				continue;
			_BaseNode bNode = (_BaseNode) uo;
			bNode.isSelected = false;
			}

		final String CELL_PROFILER_TAG = "#CellProfiler";              // check for CellProfiler flag
		final String INCLUDE_EVENTS_TAG = "#IncludeEvents";            // check for include events flag
		final String SORT_KEY_TAG = "#SortKey";                        // check for sort keys
		final String COLUMNORDER_KEY_TAG = "#ColumnOrder";             // check for column names
		final Pattern sortKeyPattern = Pattern.compile("#SortKey,([^,]+),([-\\d]+)");  // pattern for sort keys

		m_IsCellProfiler = false;
		m_IncludeEvents = false;
		m_SortKeys.clear();
		List<String> colOrder = new ArrayList<String>();

		for(String att : atts)  // these are the elements
			{
			if(att.startsWith("#"))
				{
				if(att.contains(CELL_PROFILER_TAG))
					m_IsCellProfiler = true;
				if(att.contains(INCLUDE_EVENTS_TAG))
					m_IncludeEvents = true;
				if(att.contains(SORT_KEY_TAG))
					{
					Matcher sortKeyMatcher = sortKeyPattern.matcher(att);
					if(sortKeyMatcher.find())
						{
						String sortKeyName = "Unknown";
						if(sortKeyMatcher.groupCount() > 0)
							sortKeyName = sortKeyMatcher.group(1);
						int sortKeyNumber = 1;
						if(sortKeyMatcher.groupCount() > 1)
							sortKeyNumber = Integer.valueOf(sortKeyMatcher.group(2));
						// A positive number means ascending; zero or a negative number means
						// descending.
						m_SortKeys.add(new _AttSortKey(sortKeyName,sortKeyNumber > 0 ? SortOrder.ASCENDING : SortOrder.DESCENDING));
						}
					}
				if(att.contains(COLUMNORDER_KEY_TAG))
					{
					String[] tStrs = att.split(",");
					if(tStrs.length > 1)
						{
						for(int i = 1; i < tStrs.length; i++)
							colOrder.add(tStrs[i]);
						}
					}

				continue; // DO NOT DECODE THIS ATTRIBUTE
				}

            DefaultMutableTreeNode node = theMap.get(att.trim());
            if (node != null && node.getUserObject() instanceof _BaseNode)
            	{
            	_BaseNode bNode = (_BaseNode) node.getUserObject();
				bNode.isSelected = true;
				m_LastAtts.add(att.trim());
            	}
			}
		_refresh(colOrder);
		}

	/**
	 * Rebuilds the column model order: listed names first, in list order, then every remaining
	 * column in its current order. For example, columns [A,B,C] with list [C,X,A] give [C,A,B]; X
	 * is skipped because getColumnIndex throws. A repeated name is skipped the second time, since
	 * that column has already been removed.
	 */
	private void _setColumnOrder(List<String> atts,TableColumnModel type)
	{
	TableColumn[] cols = new TableColumn[type.getColumnCount()];
	int index = 0;

	for (String dropValue1 : atts)
		{
		int index1 = -1;
		try
			{
			index1 = type.getColumnIndex(dropValue1);
			}
		catch(Exception ex)
			{

			}
		if(index1 > -1)
			{
			TableColumn draggedColumn = type.getColumn(type.getColumnIndex(dropValue1));
			cols[index++] = draggedColumn;
			type.removeColumn(draggedColumn);
			}
		}
	while (type.getColumnCount() > 0)
		{
		TableColumn draggedColumn = type.getColumn(0);
		cols[index++] = draggedColumn;
		type.removeColumn(type.getColumn(0));
		}
	for (int j = 0; j < cols.length; j++)
		{
		type.addColumn(cols[j]);
		}

	}

	/**
	 * Without a loaded stack only the list chooser and file row stay usable. New needs a loaded
	 * stack; Save As also needs a report with a path; Save and Delete further require a non-system
	 * report; the tree and both options need a loaded stack and a selected report.
	 */
	private void _setEnabled()
	{
	boolean currentFileLoaded = (m_CurrentFile != null);

	ReportPathWrapper wrapper = m_ReportList.getSelectedValue();

	boolean hasSelection = false;
	boolean isSystem = false;
	if(wrapper != null && wrapper.getPath() != null)
		{
		isSystem = wrapper.getType().equals("system");
		hasSelection = true;
		}

	m_NewButton.setEnabled(currentFileLoaded);
	m_SaveButton.setEnabled(currentFileLoaded && hasSelection && !isSystem);
	if (m_SaveAsButton != null)
		m_SaveAsButton.setEnabled(currentFileLoaded && hasSelection);
	if (m_DeleteButton != null)
		m_DeleteButton.setEnabled(currentFileLoaded && hasSelection && !isSystem);
	m_ReportList.setEnabled(currentFileLoaded);
	m_ElementTree.setEnabled(currentFileLoaded && hasSelection);
	m_CellProfilerCheckBox.setEnabled(currentFileLoaded && hasSelection);
	m_IncludeEventsCheckBox.setEnabled(currentFileLoaded && hasSelection);
	}

	private class _ReportSaveAsAction implements ActionListener
	{

	/**
	 * Always asks for a file name through the chooser and selects the saved report afterwards.
	 */
	public void actionPerformed(ActionEvent e)
		{
		List<String> attList = _getAttributes();
		_writeAttributes(attList,true);
		}
	}

	private class _ReportListCheckBox extends JCheckBox
		{
		/**
		 * Holds the class name of the node it shows; the renderer and editor set it, and nothing
		 * in this panel reads it back.
		 */
		public String type = "Unknown";

		public _ReportListCheckBox(String text, String type)
			{
			super(text);
			this.type = type;
			}
		}

	private class _ReportSaveAction implements ActionListener
		{
		public void actionPerformed(ActionEvent e)
			{
			//Report list is empty, cannot save, just leave
			if(m_ReportList.getSelectedValue() == null || m_ReportList.getSelectedValue().getPath() == null)
				return;

			// Writes the ticked paths back to the selected file and refreshes the snapshot, so
			// switching reports afterwards does not ask to save again.
			m_LastPath = m_ReportList.getSelectedValue();
			if(m_LastPath != null && m_LastPath.getPath() != null)
				{
				String currentFile = m_LastPath.getPath().toString();
				m_LastAtts = _getAttributes();
				_writeAttributes(currentFile, m_LastAtts);
				}
			}
		}

	private class _ReportNewAction implements ActionListener
		{
		/**
		 * Loops until a usable name or a cancel. Only letters, digits, _ . ( ) [ ] are allowed, so
		 * "Plate A" is rejected for the space. The empty .xatt file is created in the custom
		 * folder and then selected, which makes the list listener load it as an empty report.
		 */
		public void actionPerformed(ActionEvent e)
			{
			String currentFile = null;

			while (true)
				{
				//Get a file name for the new report
				String newName = JOptionPane.showInputDialog
					(
					null,
					"Enter the name of the new report type:",
					"New Report Type",
					JOptionPane.INFORMATION_MESSAGE
					);

				if(newName == null || newName.isEmpty())
					{
					break;
					}

				if (!Pattern.matches("[a-zA-Z0-9_\\.\\(\\)\\[\\]]+",newName))
					{
					JOptionPane.showMessageDialog(null,"The report type name contains invalid characters. Enter a different name.","Invalid Name",JOptionPane.WARNING_MESSAGE);
					continue;
					}

				// The new report is created as an empty file in the custom report folder
				currentFile = m_CustomReportFolder + File.separator + newName;

				if(currentFile == null || currentFile.isEmpty())
					break;

				if(! currentFile.endsWith(".xatt"))
					currentFile = currentFile + ".xatt";

				try
					{
					Path tp = Paths.get(currentFile);
					if (Files.exists(tp))
						{
						JOptionPane.showMessageDialog(null, String.format("Report '%s' already exists. Enter a different name.", newName), "Report Already Exists", JOptionPane.WARNING_MESSAGE);
						continue;
						}

					}
				catch(InvalidPathException ipe)
					{
					JOptionPane.showMessageDialog(null, "The report name is invalid. Enter a different name.", "Invalid Name", JOptionPane.WARNING_MESSAGE);
					continue;
					}

				BufferedWriter bw = null;
				if(currentFile != null)
					{
					try
						{
						bw = new BufferedWriter(new FileWriter(currentFile));
						bw.flush();
						bw.close();
						}
					catch (IOException io)
						{
						io.printStackTrace();
						}

					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.REPORT_LIST_CHANGED, null, this);
					if(! currentFile.isEmpty())
						m_ReportList.setSelectedPath(Paths.get(currentFile));
					}

				return;
				}
			}
		}

	private class _ReportDeleteAction implements ActionListener
		{
		public void actionPerformed(ActionEvent e)
			{
			if(m_ReportList.getSelectedValue() == null || m_ReportList.getSelectedValue().getPath() == null)
				return;

			// Listening stays off while the file is deleted and the list is rebuilt by the change
			// notification, then comes back on before the new selection so that this selection
			// loads its report.
			m_IsListening = false;

			int index = m_ReportList.getSelectedIndex();
			try
				{
				Files.delete(m_ReportList.getSelectedValue().getPath());
				}
			catch (IOException e1)
				{
				Debug.warn("Report not deleted",e1);
				}

			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.REPORT_LIST_CHANGED, null, this);

			DefaultListModel model = (DefaultListModel)m_ReportList.getModel();
			m_IsListening = true;
			// Keeps the same position where possible; for example, deleting the last of three
			// entries at index 2 leaves two, so index 1 is selected, and an emptied list selects
			// nothing.
			index = Math.min(index, model.getSize() - 1);
			if(index >= 0)
				{
				m_ReportList.setSelectedIndex(index);
				}
			}
		}


	private class _ReportScrollPane extends JScrollPane
		{
		public _ReportScrollPane(JTable table)
			{
			super(table);
			}

		/**
		 * Paints a centred hint over the empty view: one asks the user to open a stack, the other,
		 * once a stack is loaded, asks for columns or a report.
		 */
		public void paint(Graphics g)
		{
		super.paint(g);

		if(m_CurrentFile == null)
			{
			String message = "Open an XDCE file using the Browse button above";
			FontMetrics fontMetrics = g.getFontMetrics();
			int width = fontMetrics.stringWidth(message);

			int x = (getWidth() - width)/2;
			int y = getHeight()/2;
			g.drawString(message, x, y);
			}
		else if(m_ImageResultsTable.getColumnCount() == 0)
			{
			String message = "Add columns or select a Report Type using the controls on the left";
			FontMetrics fontMetrics = g.getFontMetrics();
			int width = fontMetrics.stringWidth(message);

			int x = (getWidth() - width)/2;
			int y = getHeight()/2;
			g.drawString(message, x, y);
			}
		}
	}

	private class _ReportTable extends JTable
		{
		/**
		 * The panel sets AUTO_RESIZE_OFF, so this returns false and wide tables scroll
		 * horizontally instead of being squeezed into the viewport.
		 */
		@Override
		public boolean getScrollableTracksViewportWidth()
			{
			if (autoResizeMode != AUTO_RESIZE_OFF)
				{
				if (getParent() instanceof JViewport)
					{
					return (((JViewport)getParent()).getWidth() > getPreferredSize().width);
					}
				}
			return false;
			}
		}

	private class _ReportTableModel extends DefaultTableModel
		{
		public boolean isCellEditable(int row, int column) { return false; }

		public void refresh() { this.fireTableStructureChanged(); }
		}

	/**
	 * Edits tree cells with a fresh check box. Toggling it updates the node's isSelected, ends
	 * editing, saves the sort keys by name and rebuilds the table; the keys are saved first
	 * because the rebuild replaces the sorter.
	 */
	private class _XdceTreeCellEditor extends AbstractCellEditor implements TreeCellEditor
		{
		private _BaseNode xdcenode  = null;
		private Object    othernode = null;

		public _XdceTreeCellEditor(JTree tree)
			{
			super();
			}

        @Override
		public Object getCellEditorValue() { return (othernode == null) ? (Object) xdcenode : othernode; }

        @Override
		public Component getTreeCellEditorComponent(JTree tree,Object value,boolean isSelected,boolean expanded,boolean leaf,int row)
			{
			JComponent component = null;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

			Object userObject = node.getUserObject();
			if(userObject instanceof _BaseNode)
				{
				_BaseNode baseNode = (_BaseNode) userObject;
				xdcenode  = baseNode;
				othernode = null;

				_ReportListCheckBox checkBox = new _ReportListCheckBox(baseNode.toString(),baseNode.getClass().getName());
				checkBox.setSelected(baseNode.isSelected);
				component = checkBox;
				}
			else
				{
				component = new JLabel(userObject.toString());
				xdcenode  = null;
				othernode = value;
				}

			ItemListener editorListener = new ItemListener()
				{
                @Override
				public void itemStateChanged(ItemEvent event)
					{
					JCheckBox checkBox = (JCheckBox) event.getSource();
					xdcenode.isSelected = checkBox.isSelected();

					if(_XdceTreeCellEditor.this.stopCellEditing())
						fireEditingStopped();

					_saveSortKeys();
					_buildTable(new ArrayList<String>());
					}
				};

				if(component instanceof JCheckBox)
					((JCheckBox)component).addItemListener(editorListener);

			return component;
			}
		}

	private class _XdceTreeCellRenderer implements TreeCellRenderer
		{
		public _XdceTreeCellRenderer()
			{
			super();
			}

	    @Override
		public Component getTreeCellRendererComponent(JTree tree,Object object,boolean isSelected,boolean expanded,boolean leaf,int row,boolean hasFocus)
			{
			JComponent component = null;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;

			Object userObject = node.getUserObject();
			if(userObject instanceof _BaseNode)
				{
				_BaseNode baseNode = (_BaseNode) userObject;
				_ReportListCheckBox checkBox = new _ReportListCheckBox(baseNode.toString(),userObject.getClass().getName());
				checkBox.setSelected(baseNode.isSelected);

				component = checkBox;
				}
			else
				{
				component = new JLabel(userObject.toString());
				}

			component.setEnabled(tree.isEnabled());

			return component;
			}
		}

	private class _BaseNode
		{
		public String tag;
		public String path;
		public boolean isSelected = false;
		public _BaseNode(String tag,String path)
			{
			this.tag = tag;
			this.path = path;
			}

		@Override
		public String toString() { return tag; }
		}

	private class _AutoFocusNode extends _BaseNode
		{
		public _AutoFocusNode(String tag,String path) { super(tag,path); }
		}

	private class _ImageNode extends _BaseNode
		{
		public _ImageNode(String tag,String path) { super(tag,path); }
		}

	private class _LoadXdceAction implements ActionListener,FocusListener
		{
        @Override
		public void actionPerformed(ActionEvent e)
			{
			_populate(e.getSource());
			}

        @Override
		public void focusGained(FocusEvent e) { }

        @Override
		public void focusLost(FocusEvent e) { _populate(e.getSource()); }

		/**
		 * The Browse button opens the chooser; a typed path arrives through Enter or focus loss.
		 * The warning dialog takes focus from the text field, and turning listening off around it
		 * stops the resulting focusLost from running this method again.
		 */
		private void _populate(Object source)
			{
			if(! m_IsListening)
				return;

			File xdceFile = null;

			if(source instanceof JButton)
				{
				int result = _getFileChooser().showDialog(null,"Open");
				if(result == JFileChooser.APPROVE_OPTION)
					{
					xdceFile = _getFileChooser().getSelectedFile();
					if(xdceFile.exists())
						{
						String xdceFileName = xdceFile.getAbsolutePath();
						// The suffix is only added to the text shown; the chooser's selected file
						// is what gets loaded.
						if(! xdceFileName.endsWith(XDCEManagerConstants.XDCE_SUFFIX))
							xdceFileName += XDCEManagerConstants.XDCE_SUFFIX;
						m_XdceFileTextField.setText(xdceFileName);
						}
					else
						{
						m_IsListening = false;
						JOptionPane.showMessageDialog(ReportPanel.this,"The selected file does not exist","No Such File",JOptionPane.WARNING_MESSAGE);
						m_XdceFileTextField.setText((m_CurrentFile != null) ? m_CurrentFile : "");
						m_IsListening = true;
						}
					}
				else
					return;
				}
			else
				{
				String xdceFileName = m_XdceFileTextField.getText();
				if(! xdceFileName.isEmpty())
					{
					xdceFile = new File(xdceFileName);
					if(! xdceFile.exists())
						{
						m_IsListening = false;
						JOptionPane.showMessageDialog(ReportPanel.this,"The selected file does not exist","No Such File",JOptionPane.WARNING_MESSAGE);
						m_XdceFileTextField.setText((m_CurrentFile != null) ? m_CurrentFile : "");
						m_IsListening = true;
						}
					}
				}

			if( (xdceFile != null) && (xdceFile.exists()))
				loadXdceFile(xdceFile);
			else
				{
				_setEnabled();
				}
			}
		}

	/**
	 * Grouping key for collated rows. The TreeMap in _cp_collate decides which keys match through
	 * _ImageSorter, not through equals.
	 */
	private class _Key
		{
		public String plateId;
		public String wellId;
		public int fieldIndex;
		public int zIndex;
		public int tIndex;

		public _Key(String plateId, String wellId, int fieldIndex,int zIndex, int tIndex)
			{
			this.plateId    = plateId;
			this.wellId     = wellId;
			this.fieldIndex = fieldIndex;
			this.zIndex     = zIndex;
			this.tIndex     = tIndex;
			}

		@Override
		public boolean equals(Object obj)
			{
			if(this == obj)
				return true;
			if(obj == null)
				return false;
			if(getClass() != obj.getClass())
				return false;
			_Key other = (_Key) obj;
			if(!getOuterType().equals(other.getOuterType()))
				return false;
			if(fieldIndex != other.fieldIndex)
				return false;
			if(plateId == null)
				{
				if(other.plateId != null)
					return false;
				}
			else if(!plateId.equals(other.plateId))
				return false;
			if(tIndex != other.tIndex)
				return false;
			if(wellId == null)
				{
				if(other.wellId != null)
					return false;
				}
			else if(!wellId.equals(other.wellId))
				return false;
			if(zIndex != other.zIndex)
				return false;
			return true;
			}

		@Override
		public String toString()
			{
			return  plateId + "," + wellId + "," + fieldIndex + "," + zIndex + "," + tIndex;
			}

		private ReportPanel getOuterType() { return ReportPanel.this; }
		}

	/**
	 * Orders by plate id, then well label as strings, then field, z and time numerically; this
	 * order is the row order of the collated table.
	 */
	private class _ImageSorter implements Comparator<_Key>
		{
		public _ImageSorter() { }

		@Override
		public int compare(_Key key1, _Key key2)
			{
			int diff = key1.plateId.compareTo(key2.plateId);
			if(diff != 0)
				return diff;
			diff = key1.wellId.compareTo(key2.wellId);
			if(diff != 0)
				return diff;
			if(key1.fieldIndex != key2.fieldIndex)
				return key1.fieldIndex - key2.fieldIndex;
			if(key1.zIndex != key2.zIndex)
				return key1.zIndex - key2.zIndex;
			if(key1.tIndex != key2.tIndex)
				return key1.tIndex - key2.tIndex;

			return 0;
			}
		}

	private class _AttSortKey
		{
		String m_AttName;
		SortOrder m_SortOrder;

		public _AttSortKey(String attName,SortOrder eSortOrder)
			{
			this.m_AttName = attName;
			this.m_SortOrder = eSortOrder;
			}
		}

	/**
	 * Depth-first, pre-order: collects ticked nodes split by type, and that visit order becomes
	 * the initial column order.
	 */
	private void _walk(ArrayList<_ImageNode> iPaths, ArrayList<_AutoFocusNode> aPaths, DefaultMutableTreeNode node)
		{
		Object object = node.getUserObject();
		if(object instanceof _ImageNode)
			{
			_ImageNode iNode = (_ImageNode) object;
			if(iNode.isSelected)
				iPaths.add(iNode);
			}
		else if(object instanceof _AutoFocusNode)
			{
			_AutoFocusNode aNode = (_AutoFocusNode) object;
			if(aNode.isSelected)
				aPaths.add(aNode);
			}

		for(int i = 0; i < node.getChildCount(); i++)
			{
			if(node.getChildAt(i) instanceof DefaultMutableTreeNode)
				_walk(iPaths, aPaths, (DefaultMutableTreeNode) node.getChildAt(i));
			}
		}

	private void _walk(DefaultMutableTreeNode node, HashMap<String,DefaultMutableTreeNode> map)
		{
		Object object = node.getUserObject();
		if(object instanceof _BaseNode)
			{
			_BaseNode bNode = (_BaseNode) object;
			map.put(bNode.path, node);
			}

		for(int i = 0; i < node.getChildCount(); i++)
			_walk((DefaultMutableTreeNode) node.getChildAt(i), map);
		}

	private void _walk(Node node, String path, HashMap<String,Node> map)
		{
		NamedNodeMap attNodeMap = node.getAttributes();
		for(int i = 0; attNodeMap != null && i < attNodeMap.getLength(); i++)
			{
			Attr curAtt     = (Attr) attNodeMap.item(i);
			String attName  = "@" + curAtt.getName();
			String attPath  = path.isEmpty() ? attName : path + "/" + attName;
			map.put(attPath,curAtt);
			}

		NodeList children = node.getChildNodes();
		for(int j = 0; j < children.getLength(); j++)
			{
			Node currentChild = children.item(j);
			if(currentChild.toString().equals("#text"))
				continue;

			String childKey = currentChild.getNodeName();
			if(! path.isEmpty())
				childKey = path + "/" + currentChild.getNodeName();
			_walk(currentChild, childKey, map);
			}
		}

	/**
	 * Asks for a file name until the name is valid, the user cancels, or the user declines an
	 * overwrite, which returns without notifying. The snapshot is cleared so the list listener
	 * will not prompt for the report just saved. After a cancel the list-changed notice still
	 * fires, and nothing is selected because fileName stays empty.
	 */
	private void _writeAttributes(List<String> atts,boolean isModal)
		{
		String fileName = "";
		BugFixFileChooser fc = new BugFixFileChooser("Choose Report File");
		fc.setCurrentDirectory(m_CustomReportFolder);
		fc.setFileFilter(new FileNameExtensionFilter("Report Types", ProtocolConfigConstants.XATT));

		while(true)                // while bring up choose report dialog
			{
		    int answer = fc.showDialog(null, "Save");
		    if (answer != JFileChooser.APPROVE_OPTION)
		    	break;
			File file = fc.getSelectedFile();
			if(m_Usage!=ReportPanelUsage.GENERATOR && !Pattern.matches("[a-zA-Z0-9_\\.\\(\\)\\[\\]]+",file.getName()))
				{
				JOptionPane.showMessageDialog(null,"The report name contains invalid characters. Enter a different name.","Invalid Name",JOptionPane.WARNING_MESSAGE);
				continue;
				}
			fileName = file.getAbsolutePath();
			if(!fileName.endsWith(".xatt"))
				fileName += ".xatt";

			if(m_Usage != ReportPanelUsage.GENERATOR && Files.exists(Paths.get(fileName)))
				{
				String dialogMessage = String.format("Report file '%s' already exists. Overwrite?",Paths.get(fileName).getFileName());
				Object[] options = { "Yes","No" };
				int answerYN = JOptionPane.showOptionDialog(
					   this,
					   dialogMessage,
					   "Overwrite?",
					   JOptionPane.YES_NO_OPTION,
					   JOptionPane.INFORMATION_MESSAGE,
					   null,
					   options,
					   options[0]);
				if(answerYN != JOptionPane.YES_OPTION)
					return; //no overwrite
				}

			// Cleared before writing so the listener, triggered by the selection below, finds no
			// previous report to compare against.
			m_LastAtts = null;
			m_LastPath = null;
			if(fileName != null)
				_writeAttributes(fileName,atts);
			break;
			}
		EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.REPORT_LIST_CHANGED, null, this);
		if(isModal && ! fileName.isEmpty())
			m_ReportList.setSelectedPath(Paths.get(fileName));
		}

	/**
	 * Writes the format _setAttributes reads: at most one option line, where #CellProfiler takes
	 * priority and an option counts only while its box is enabled; then one
	 * "#SortKey,<header>,1|-1" line per key in priority order; then "#ColumnOrder," with the
	 * current view headers; then one attribute path per line.
	 */
	private void _writeAttributes(String path,List<String> atts)
		{
		if(path == null || path.isEmpty())
			return;

		if(! path.endsWith(".xatt"))
			path += ".xatt";
		BufferedWriter bw = null;
		if(path != null)
			{
			try
				{
				bw = new BufferedWriter(new FileWriter(path));
				if(m_CellProfilerCheckBox.isSelected() && m_CellProfilerCheckBox.isEnabled())
					bw.write("#CellProfiler\n");
				else if(m_IncludeEventsCheckBox.isSelected() && m_IncludeEventsCheckBox.isEnabled())
					bw.write("#IncludeEvents\n");

				List<? extends RowSorter.SortKey> keyList = m_ImageResultsTable.getRowSorter().getSortKeys();
				for(RowSorter.SortKey sortKey : keyList)
					{
					int gvColumn = sortKey.getColumn();
 					int mvColumn = m_ImageResultsTable.convertColumnIndexToView(gvColumn);
 					String attName = m_ImageResultsTable.getColumnName(mvColumn);
 					bw.write("#SortKey," + attName + "," + ((sortKey.getSortOrder() == SortOrder.ASCENDING) ? 1 : -1) + "\n");
					}

				String colOrderStr = "#ColumnOrder,";
				for(int i=0; i<m_ImageResultsTable.getColumnCount(); ++i)
					{
					TableColumn tCol = m_ImageResultsTable.getColumnModel().getColumn(i);
					colOrderStr += tCol.getHeaderValue().toString();
					if(i != m_ImageResultsTable.getColumnCount()-1)
						colOrderStr += ",";
					}
				bw.write(colOrderStr + "\n");

				for(String att : atts)
					bw.write(att + "\n");
				bw.flush();
				bw.close();
				}
			catch (IOException io)
				{
				io.printStackTrace();
				}
			}
		}

	/**
	 * Paints synchronously because the long parses run on the calling thread, so a normal repaint
	 * would not show the message until parsing had finished.
	 */
	private void _updateStatus(String statusMessage)
		{
		m_Status.setText(statusMessage);
		m_Status.paintImmediately(0, 0, m_Status.getBounds().width,
						m_Status.getBounds().height);
		}
	}
