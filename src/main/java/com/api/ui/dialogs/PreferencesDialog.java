package com.api.ui.dialogs;

import com.api.framework.applications.BaseApplication;
import com.api.framework.preferences.PreferencePanel;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Preferences dialog class
 */
public class PreferencesDialog extends ToolDialog {
	private static final long serialVersionUID = -2598077589457140967L;

	// the preference list tree and its scrolling panel
	private JTree m_PrefListTree;
	private DefaultMutableTreeNode m_RootNode;
	private JScrollPane m_PrefListScrollPanel;
	private DefaultTreeModel m_PrefListModel;
	// the preference panel
	private JPanel m_PrefPanel;

	/**
	 * Result slot for _findTreeNodeByName; it is reset before each search and holds the last match
	 * found, so a later duplicate name overwrites an earlier one.
	 */
	private DefaultMutableTreeNode m_TempNode;

	public PreferencesDialog(JFrame owner, int w, int h, boolean preferDLT) {
		// create the model dialog
		super(owner, w, h, "Preferences", true, preferDLT);

		_init();
	}

	/**
	 * initialize the preferences dialog panels
	 */
	public PreferencesDialog(JFrame owner) {
		// create the model dialog
		super(owner, 700, 480, "Preferences", true, false);

		_init();
	}

	private void _init() {
		// set the dialog's layout manager
		m_Container.setLayout(new GridBagLayout());

		// initialize the preferences dialog panels
		_addPrefListPanel();
		_addPrefPanel();
		_addSaveCancel();

		// enable help for the dialog
		BaseApplication.getInstance().getHelpManager()
				.enableHelpKey(this, "ui.dialogs.PreferencesDialog");

	}

	/**
	 * abstract required by super class, but not used directly in this dialog
	 * instance
	 */
	protected void performOpeningWindowActions() {
	}

	/**
	 * initialize preferences JTree
	 */
	protected void initializeTree() {
		// set leafs to not allow children
		Enumeration nodes = m_RootNode.breadthFirstEnumeration();
		// With setAsksAllowsChildren(true) the model treats only nodes that disallow children as
		// leaves, so childless group nodes would otherwise still draw an expand handle.
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes
					.nextElement();
			if (node.getChildCount() == 0) {
				node.setAllowsChildren(false);
			}
		}

		// expand root node
		setExpandRoot();

		// select the root node's first child
		selectRootNodeChildIndex(0);
	}

	/**
	 * expand root node for the window tree
	 */
	protected void setExpandRoot() {
		m_PrefListTree.expandRow(0);
	}

	/**
	 * select root node at the specified child node
	 */
	protected void selectRootNodeChildIndex(int childIndex) {
		// Throws if the root has fewer than childIndex + 1 children, so initializeTree must only
		// run after at least one panel has been added.
		DefaultMutableTreeNode child = (DefaultMutableTreeNode) m_RootNode
				.getChildAt(childIndex);
		// The path holds only the child, not root to child; setSelectionRow below relies on row 0
		// being the visible, expanded root.
		TreePath firstChildPath = new TreePath(child);

		m_PrefListTree.scrollPathToVisible(firstChildPath);
		m_PrefListTree.setSelectionPath(firstChildPath);
		// Row childIndex + 1 counts the visible root as row 0, so it matches the child only while
		// the earlier siblings are collapsed or are leaves.
		m_PrefListTree.setSelectionRow(childIndex + 1);
	}

	/**
	 * create preferences list panel
	 */
	private void _addPrefListPanel() {
		// set the preference list preferred size
		Dimension size = new Dimension(180, -1);
		// create the preference list name tree
		m_RootNode = new DefaultMutableTreeNode(new PreferenceNodeInfo(
				"User Preferences", null));
		m_PrefListModel = new DefaultTreeModel(m_RootNode);
		m_PrefListTree = new JTree(m_PrefListModel);
		// Leaf-ness comes from getAllowsChildren, not from the child count, which is why
		// initializeTree marks each childless node.
		m_PrefListModel.setAsksAllowsChildren(true);
		m_PrefListTree.putClientProperty("JTree.lineStyle", "Angled");
		m_PrefListTree.setRootVisible(true);
		m_PrefListTree.setShowsRootHandles(true);
		m_PrefListTree.setFont(m_DefaultFont);
		// set the selection model
		m_PrefListTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		// add the scroll panel
		m_PrefListScrollPanel = new JScrollPane(m_PrefListTree,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// set size
		m_PrefListScrollPanel.setPreferredSize(size);
		m_PrefListScrollPanel.setMinimumSize(size);
		// add handler
		_addSelectionHandler();
		m_Container.add(m_PrefListScrollPanel, new GridBagConstraints(0, 0, 1,
				1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 10, 0, 0), 0, 0));
	}

	/**
	 * create preferences panel
	 */
	private void _addPrefPanel() {
		// create panel
		m_PrefPanel = new JPanel();
		m_PrefPanel.setLayout(new BorderLayout());
		// Only this column has horizontal weight, so extra width goes to the panel and the tree
		// keeps its 180-pixel width.
		m_Container.add(m_PrefPanel, new GridBagConstraints(1, 0, 1, 1, .7, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 10, 0, 10), 0, 0));
		// add the header label for the preference panel
		JLabel label = new JLabel("<html><b>Preferences</b>");
		m_PrefPanel.add(label, BorderLayout.NORTH);
	}

	/**
	 * add preferences name selection handler
	 */
	private void _addSelectionHandler() {
		m_PrefListTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				// Calls from _activatePanel also fire this listener through setSelectionPath, so a
				// panel can be activated twice and get panelShowing twice.
				_activatePanel(evt.getPath());
			}
		});
	}

	/**
	 * add ok/cancel
	 */
	private void _addSaveCancel() {
		// create dialog options panel
		DialogOptionsPanel dialogOptions = new DialogOptionsPanel();
		// set close button text
		dialogOptions.setCancelButtonText("Close");
		m_Container.add(dialogOptions, new GridBagConstraints(0, 1, 2, 1, 1d,
				0d, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		// add action listener
		dialogOptions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Approve and Close both just hide the dialog; panels are not told to save here.
				if (((DialogOptionsPanel) evt.getSource()).isApproved()) {
				}
				// close dialog window
				setVisible(false);
			}
		});
	}

	/**
	 * add preference panel dynamically at run-time. The dotted node path is
	 * split into tree node names, e.g. addPreferencePanel("Shell.Remote.abc",
	 * myPanel) walks the path "Shell/Remote/abc" in the preference name tree,
	 * creating any part of the path that doesn't already exist, and attaches
	 * myPanel as the data of the last node "abc"
	 */
	public void addPreferencePanel(final String nodePathName,
			final PreferencePanel rmPanel) {
		// split the path
		String path = new String(nodePathName);
		// create tree path starting at the root node
		boolean keepParsing = true;
		// After the child scan, lastNode is the matching child when exists is true; when it is
		// false, a new node replaces it.
		DefaultMutableTreeNode lastNode = null;
		DefaultMutableTreeNode pathNode = m_RootNode;
		while (keepParsing) {
			// get next path node
			String name = null;
			int idx;
			// check next node
			if ((idx = path.indexOf(".")) != -1) {
				// get name of next node in path
				name = path.substring(0, idx);
				// rest of path
				path = path.substring((idx + 1), path.length());
				// check if there are anymore path components
				if (path.length() < 1) {
					// A trailing dot ends the walk, so "Shell.Remote." places the panel on
					// "Remote" just as "Shell.Remote" would.
					keepParsing = false;
				}
			} else {
				// leaf node (last node in path)
				name = path;
				keepParsing = false;
			}
			// create and insert tree node
			boolean exists = false;
			// check if child with 'name' exists
			int kids = m_PrefListModel.getChildCount(pathNode);
			for (int i = 0; i < kids; i++) {
				// get child and compare string
				lastNode = (DefaultMutableTreeNode) m_PrefListModel.getChild(
						pathNode, i);
				Object userObject = lastNode.getUserObject();
				String display;
				// Only PreferenceNodeInfo children can match, so a child with other user data is
				// never reused and a sibling node with the same name is added.
				if (userObject instanceof PreferenceNodeInfo) {
					display = userObject.toString();
				} else {
					display = null;
				}
				if (name.equals(display)) {
					exists = true;
					break;
				}
			}
			if (exists) {
				// if leaf/last node, then set the panel on the existing node
				if (!keepParsing) {
					// set preference panel for this leaf node
					Object userObject = lastNode.getUserObject();
					if (userObject instanceof PreferenceNodeInfo) {
						PreferenceNodeInfo nodeInfo = (PreferenceNodeInfo) userObject;
						nodeInfo.setPanel(rmPanel);
					}
				}
				// An existing intermediate node keeps its panel, and an existing leaf has its
				// panel replaced by rmPanel.
				pathNode = lastNode;
			} else {
				// create new child node and add as a tree-node to the model;
				// only the leaf node gets the panel
				PreferencePanel panel = (keepParsing == true) ? null : rmPanel;
				// create the node and insert it into the tree
				lastNode = new DefaultMutableTreeNode(new PreferenceNodeInfo(
						name, panel));
				// pathNode.add changes the node directly and does not fire model events, so a tree
				// that is already showing won't redraw the new node on its own.
				pathNode.add(lastNode);
				pathNode = lastNode;
			}
		}
	}

	/**
	 * show selected preference panel
	 */
	public void showPreferencePanel() {
		// show preferences dialog
		TreePath path = m_PrefListTree.getSelectionPath();
		if (path != null) {
			_activatePanel(path);
		}
		// show dialog
		display(true);
	}

	/**
	 * show preference panel with name path panelPath
	 */
	public void showPreferencePanel(final String panelPath) {
		// show preference panel at given path and show dialog
		_activatePanel(_getTreePathOfNamedNode(panelPath));
		// show dialog
		display(true);
	}

	/**
	 * get a tree path of a named node in the tree. A tree path will recurs from
	 * the root to the named node
	 */
	private TreePath _getTreePathOfNamedNode(final String nodeName) {
		// check if node is visible in the root node
		TreePath path = m_PrefListTree.getNextMatch(nodeName, 0, Position.Bias.Forward);
		if (path == null) {
			// try to locate node name in the tree
			m_TempNode = null;
			_findTreeNodeByName(m_RootNode, nodeName);
			if (m_TempNode != null) {
				path = new TreePath(m_TempNode.getPath());
			}
		}
		return path;
	}

	private void _findTreeNodeByName(final DefaultMutableTreeNode node,
			final String nodeName) {
		Object obj = node.getUserObject();
		if (obj instanceof PreferenceNodeInfo) {
			String name = ((PreferenceNodeInfo) obj).toString();
			// Here the name must match exactly, and the match is only on a node's own name, never
			// on a dotted path.
			if (name.equals(nodeName)) {
				// got tree-node of interest
				m_TempNode = node;
				return;
			}
		}
		// recurs tree
		Enumeration children = node.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) children
					.nextElement();
			_findTreeNodeByName(nextNode, nodeName);
		}
	}

	/**
	 * activate preference panel
	 */
	private void _activatePanel(final TreePath path) {
		if (null == path) {
			// cannot activate null path
			return;
		}
		// set selection to tree path
		m_PrefListTree.setSelectionPath(path);
		// expand tree path
		m_PrefListTree.expandPath(path);
		// get tree node
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		// get node's data
		Object obj = node.getUserObject();
		// check if it's a PreferenceNodeInfo object
		if (obj instanceof PreferenceNodeInfo) {
			PreferenceNodeInfo nodeInfo = (PreferenceNodeInfo) obj;
			// get preference panel and activate it
			PreferencePanel prefPanel = nodeInfo.getPanel();
			// show preference panel
			m_PrefPanel.removeAll();
			// removeAll also drops the "Preferences" header added in _addPrefPanel; a node with no
			// panel leaves the area blank.
			m_PrefPanel.invalidate();
			if (prefPanel != null) {
				// set the header label
				JLabel label = new JLabel("<html><b>"
						+ nodeInfo.getName() + " Preferences</b>");
				// tell panel it's showing
				prefPanel.panelShowing();
				// add the preference panel
				m_PrefPanel.add(label, BorderLayout.NORTH);
				m_PrefPanel.add(prefPanel, BorderLayout.CENTER);
				m_PrefPanel.validate();
			}
			repaint();
		}
	}
}
