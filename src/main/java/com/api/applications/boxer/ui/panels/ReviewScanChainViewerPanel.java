package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows the review scan protocol chain of the image stack under analysis: the image stacks listed
 * in the chain file (ReviewScanProtocolChain.xfpc) three folder levels above the stack, in scan
 * order, those with analysis in bold. Picking one opens it for analysis.
 */
@SuppressWarnings("serial")
public class ReviewScanChainViewerPanel extends JPanel implements ListSelectionListener
{
	/**
	 * One image stack of the chain.
	 */
	private static class _ChainEntry
	{
		final File m_XdceFile;
		final boolean m_HasAnalysis;

		_ChainEntry(File xdceFile, boolean hasAnalysis)
		{
			m_XdceFile = xdceFile;
			m_HasAnalysis = hasAnalysis;
		}

		String getName()
		{
			// String.replace removes each occurrence of the suffix, e.g. "A1.xdce" gives "A1";
			// setSelection compares with this name.
			return m_XdceFile.getName().replace(XDCEManagerConstants.XDCE_SUFFIX, "");
		}

		@Override
		public String toString()
		{
			return getName();
		}
	}

	private final BoxerAppWindow m_MainFrame;
	private final DefaultListModel<_ChainEntry> m_ListModel = new DefaultListModel<_ChainEntry>();
	private final JList<_ChainEntry> m_List = new JList<_ChainEntry>(m_ListModel);

	/**
	 * False while the list is changed by the code, so only user picks open a stack.
	 */
	private boolean m_IsListening = true;

	public ReviewScanChainViewerPanel(BoxerAppWindow mainFrame)
	{
		super(new BorderLayout());

		m_MainFrame = mainFrame;

		setBorder(BorderFactory.createTitledBorder("Review Scan Protocol Chain"));
		// Several entries can be selected through setSelection with append; a user pick opens only
		// the lowest selected entry.
		m_List.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_List.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The renderer is reused, but the super call resets the font to the list's, so
				// only entries with analysis stay bold.
				if (((_ChainEntry)value).m_HasAnalysis)
				{
					c.setFont(c.getFont().deriveFont(Font.BOLD));
				}
				// Set on the renderer itself, so each row's tooltip is its stack's full path.
				setToolTipText(((_ChainEntry)value).m_XdceFile.getAbsolutePath());
				return c;
			}
		});
		m_List.addListSelectionListener(this);
		add(new JScrollPane(m_List), BorderLayout.CENTER);
	}

	/**
	 * Reads the chain of the image stack under analysis again. Without stack or chain file the
	 * list is empty.
	 */
	public void retrieveProtocolChainInfo()
	{
		List<_ChainEntry> entries = new ArrayList<_ChainEntry>();

		ImageStack stack = BoxerAppWindow.getAnalysisUI().getCurrentImageStack();
		// Without a stack or its file the chain file stays null and the list is emptied.
		File chainFolder = ((stack != null) && (stack.getFile() != null)) ? FileUtility.getGreatGrandparentFolder(stack.getFile()) : null;
		File chainFile = (chainFolder != null) ? new File(chainFolder, ReviewScanProtocol.XFPC_FILE) : null;
		if ((chainFile != null) && chainFile.exists())
		{
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Rejects DOCTYPE declarations, so the parser resolves no external entities.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = factory.newDocumentBuilder().parse(chainFile);
				NodeList protocols = doc.getElementsByTagName("Protocol");
				for (int i = 0; i < protocols.getLength(); i++)
				{
					// getElementsByTagName yields elements only, in document order, which becomes
					// the list order. parseBoolean reads only "true", in any case, as true;
					// anything else is false.
					Element protocol = (Element)protocols.item(i);
					// The stack paths are stored relative to the chain file's folder.
					entries.add(new _ChainEntry(new File(chainFolder, protocol.getAttribute("protocol")),
							Boolean.parseBoolean(protocol.getAttribute("hasAnalysis"))));
				}
			}
			catch (Exception e)
			{
				// Entries read before a failure are kept and shown.
				Debug.warn(this, "Cannot read the review scan protocol chain " + chainFile.getAbsolutePath(), e);
			}
		}

		// Off while the list is rebuilt, so clearing the selection opens no stack; finally
		// restores it even if the model throws.
		m_IsListening = false;
		try
		{
			m_ListModel.clear();
			for (_ChainEntry entry : entries)
			{
				m_ListModel.addElement(entry);
			}
		}
		finally
		{
			m_IsListening = true;
		}
	}

	/**
	 * @return the number of image stacks in the chain
	 */
	public int getProtocolChainCount()
	{
		return m_ListModel.getSize();
	}

	/**
	 * Selects the chain entry of the named image stack (file name without .xdce) without opening
	 * it. A null name selects nothing.
	 *
	 * @param name the image stack name, or null
	 * @param appendToSelection true to keep the entries already selected
	 */
	public void setSelection(String name, boolean appendToSelection)
	{
		// Off so that selecting from code does not open the stack.
		m_IsListening = false;
		try
		{
			if (!appendToSelection)
			{
				m_List.clearSelection();
			}
			if (name != null)
			{
				for (int i = 0; i < m_ListModel.getSize(); i++)
				{
					// Every entry with the name is selected, not only the first.
					if (m_ListModel.get(i).getName().equals(name))
					{
						m_List.addSelectionInterval(i, i);
						m_List.ensureIndexIsVisible(i);
					}
				}
			}
		}
		finally
		{
			m_IsListening = true;
		}
	}

	/**
	 * Opens the picked image stack for analysis when it is not the one already analysed. Called
	 * with null, it applies the current selection.
	 */
	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		// A null event skips both checks, so a direct call opens the selection even while
		// m_IsListening is false.
		if ((event != null) && (event.getValueIsAdjusting() || !m_IsListening))
		{
			return;
		}
		// With several entries selected, this is the one with the lowest index.
		_ChainEntry entry = m_List.getSelectedValue();
		if (entry == null)
		{
			return;
		}
		ImageStack current = BoxerAppWindow.getAnalysisUI().getCurrentImageStack();
		// Absolute files are compared, so a relative and an absolute path to the same stack match
		// and the stack is not opened again.
		if ((current != null) && (current.getFile() != null) && current.getFile().getAbsoluteFile().equals(entry.m_XdceFile.getAbsoluteFile()))
		{
			return;
		}
		try
		{
			ImageStackConfig.loadFile(entry.m_XdceFile, false);
			BoxerAppWindow.getAnalysisUI().setCurrentImageStack(ImageStackConfig.getOpenedImageStack());
		}
		catch (Exception e)
		{
			Debug.warn(this, "Cannot open image stack " + entry.m_XdceFile.getAbsolutePath(), e);
			// Shown in the status bar as well as the log; when loadFile fails the current stack is
			// not replaced.
			m_MainFrame.displayStatus("Error reading image stack file", entry.m_XdceFile.getName());
		}
	}
}
