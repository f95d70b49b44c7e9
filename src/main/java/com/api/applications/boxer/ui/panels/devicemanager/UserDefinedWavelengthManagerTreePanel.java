/*
 * Shows the shared wavelength configuration as a single-selection tree whose hidden root holds a
 * "User Defined" branch for editable definitions and a "System Defined" branch for read-only ones.
 * Moving the selection saves the editor for the editable item being left, shows the editor for the
 * new item and updates the parent's add and delete buttons. The popup menu's Add and Delete only
 * call the configuration; the tree itself changes when the configuration reports creation,
 * deletion or renaming back through wavelengthDefinitionHandler. The flag m_IsDeleting links these
 * paths so selection changes made during a delete do not save the editor of the item being
 * removed.
 */
package com.api.applications.boxer.ui.panels.devicemanager;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.UserDefinedWavelengthConfigInfo;
import com.api.applications.boxer.ui.frames.devicemanager.IUserDefinedWavelengthManagerUI;
import com.api.framework.util.SimpleImageIcon;
import com.api.framework.util.SortableVector;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.WavelengthDefinitionEvent;
import com.api.icsconnector.events.WavelengthDefinitionListener;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class UserDefinedWavelengthManagerTreePanel extends JScrollPane implements TreeSelectionListener,WavelengthDefinitionListener {
	private final static String SUBNODE_USER_WAVELENGTHS = "User Defined";
	private final static String SUBNODE_SYSTEM_WAVELENGTHS = "System Defined";
	private final IUserDefinedWavelengthManagerUI m_ParentInternalFrame;
	private final JTree m_Tree;
	private final DefaultMutableTreeNode m_Root;
	/**
	 * Holds the match from the last name search; only _walk assigns it, so ordinary clicks in the
	 * tree do not update it.
	 */
	private DefaultMutableTreeNode m_CurrentSelectedNode;
	private boolean m_NotifyOtherGuy = false;
	private JPopupMenu m_Popup = null;
	private UserDefinedWavelengthConfigInfo m_UserDefinedWavelengthConfigInfo;
	/**
	 * Rebuilt by createNodes; created wavelengths are inserted only under this branch, and a
	 * deletion looks for a neighbour only among its children.
	 */
	private DefaultMutableTreeNode m_UserWavelengthNode;
	private JMenuItem m_DeleteItem;
	/**
	 * True only while the configuration's delete call runs, so valueChanged skips saving and
	 * reloading the node left behind during that call.
	 */
	private boolean m_IsDeleting;
	private DefaultMutableTreeNode m_SystemWavelengthNode;

	public UserDefinedWavelengthManagerTreePanel(final IUserDefinedWavelengthManagerUI parentInternalFrame) {
		m_NotifyOtherGuy = false;

		m_ParentInternalFrame = parentInternalFrame;

		// Fetched once from the shared engine; all reads, adds and deletes in this panel go
		// through this object.
		m_UserDefinedWavelengthConfigInfo = BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo();

		m_Root = new DefaultMutableTreeNode("");

		// Nodes are built before the JTree is created so the tree's default model wraps an already
		// filled root; expandPath below also needs m_UserWavelengthNode to exist.
		createNodes();

		m_Tree = new JTree(m_Root);
		m_Tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		m_Tree.setBorder(new EmptyBorder(2, 5, 2, 30));

		m_Tree.setRootVisible(false);

		final UserDefinedWavelengthManagerTreeRenderer renderer = new UserDefinedWavelengthManagerTreeRenderer();
		m_Tree.setCellRenderer(renderer);

		m_Tree.addTreeSelectionListener(this);
		_addMouseListenerToIndexTree();

		setViewportView(m_Tree);


		// Only the user branch is opened at start; the system branch stays collapsed.
		m_Tree.expandPath(new TreePath(m_UserWavelengthNode.getPath()));

		_createPopupMenu();

		// Registered last, after the tree exists, because the event handler works on the tree's
		// model and selection.
		m_UserDefinedWavelengthConfigInfo.addWavelengthDefinitionEventListener(this);

		m_NotifyOtherGuy = true;
	}

	public void createNodes() {
		// On a later call the old branches are dropped from the root; on the first call, from the
		// constructor, the root is still empty.
		if (m_UserWavelengthNode != null) {
			m_Root.removeAllChildren();
		}

		final SortableVector<UserDefinedWavelength> vector = new SortableVector<UserDefinedWavelength>(m_UserDefinedWavelengthConfigInfo.getUserDefinedWavelengthList());

		DefaultMutableTreeNode node = null;

		m_UserWavelengthNode = new DefaultMutableTreeNode(SUBNODE_USER_WAVELENGTHS);

		m_SystemWavelengthNode = new DefaultMutableTreeNode(SUBNODE_SYSTEM_WAVELENGTHS);

		m_Root.add(m_UserWavelengthNode);
		m_Root.add(m_SystemWavelengthNode);

		// Each wavelength goes to a branch by isOnlyReadable: read-only ones under System Defined,
		// others under User Defined, in the order of the copied list.
		if (vector != null && vector.size() > 0) {
			for (final UserDefinedWavelength menuItem : vector) {

				node = new DefaultMutableTreeNode(menuItem);
				if (menuItem.isOnlyReadable()) {
					m_SystemWavelengthNode.add(node);
				} else {
					m_UserWavelengthNode.add(node);
				}
			}
		}

	}

	/**
	 * (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		DefaultMutableTreeNode node = null;

		// The node being left is handled first so its edits are saved before the editor switches
		// to the new selection.
		final TreePath oldPath = e.getOldLeadSelectionPath();

		if (oldPath != null) {
			node = (DefaultMutableTreeNode) oldPath.getLastPathComponent();
		}
		if (node != null) {

			if (!m_IsDeleting) {
				// Only editable wavelengths are saved; branch nodes and read-only items have
				// nothing to save.
				if ((node.getUserObject() instanceof UserDefinedWavelength) && (((UserDefinedWavelength) node.getUserObject()).isOnlyReadable() == false)) {

					m_ParentInternalFrame.saveEditor();
				}

				// After the save, the node left behind is reloaded in the model so its row
				// repaints, for instance with a changed name; this is skipped while that path is
				// still selected.
				if ((node.getUserObject() instanceof UserDefinedWavelength) && (!m_Tree.getSelectionModel().isPathSelected(oldPath))) {
					((DefaultTreeModel) m_Tree.getModel()).reload(node);
				}
			}
		}

		final TreePath path = e.getNewLeadSelectionPath();

		node = null;
		UserDefinedWavelength wavelengthDefItem = null;

		if (path != null) {
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
		}

		if (node != null) {
			if ((node.getUserObject() instanceof UserDefinedWavelength)) {
				wavelengthDefItem = (UserDefinedWavelength) node.getUserObject();
			}
		}

		// Branch nodes and an empty selection pass null, so the editor is shown with no
		// wavelength.
		m_ParentInternalFrame.showEditor(wavelengthDefItem);

		// Example: the User Defined branch gives add true and delete false, a read-only item gives
		// both false, and an editable item gives both true.
		m_ParentInternalFrame.setActiveButtons(_canAdd(node), _canDelete(node));

	}

	public void setSelectedNodeByName(final String seachName) {
		m_NotifyOtherGuy = false;

		_findCurrentSelectedNodeByName(seachName);
		if (m_CurrentSelectedNode != null) {
			final TreeNode[] nodes = m_CurrentSelectedNode.getPath();
			final TreePath selectedTreePath = new TreePath(nodes);
			// Setting the path fires valueChanged, which saves the previous editable item and
			// shows the editor for the found one.
			m_Tree.setSelectionPath(selectedTreePath);
		}

		m_NotifyOtherGuy = true;
	}

	/**
	 * Walks the tree looking for a leaf whose wavelength name equals the given
	 * name and stores it as the current selected node.
	 */
	private void _findCurrentSelectedNodeByName(final String objectName) {
		final TreeModel tree = m_Tree.getModel();
		if (tree != null) {
			_walk(tree, tree.getRoot(), objectName);
		}
	}

	/**
	 * This is a recursive method for _findCurrentSelectedNodeByName()
	 */
	private void _walk(final TreeModel tree, final Object o, final String objectName) {
		// The search compares the name against each leaf wavelength's name. A return only leaves the
		// current level of recursion, so a later matching leaf in another branch can overwrite the
		// first match.
		final int cc = tree.getChildCount(o);
		for (int i = 0; i < cc; i++) {
			final Object child = tree.getChild(o, i);
			if (tree.isLeaf(child)) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) child;
				if ((node.getUserObject() instanceof UserDefinedWavelength) && objectName.equals(((UserDefinedWavelength) node.getUserObject()).getName())) {
					m_CurrentSelectedNode = node;
					return;
				}
			} else {
				_walk(tree, child, objectName);
			}
		}
	}

	public JTree getTree() {
		return m_Tree;
	}

	public DefaultMutableTreeNode getM_CurrentSelectedNode() {
		return m_CurrentSelectedNode;
	}

	private void _createPopupMenu() {
		m_Popup = new JPopupMenu();

		JMenuItem item = null;

		// Both items only call the configuration; the tree changes later through the created or
		// deleted event.
		m_Popup.add(item = new JMenuItem("Add", SimpleImageIcon.loadImageIcon("/images/new20.png")));
		item.setHorizontalTextPosition(SwingConstants.RIGHT);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				addNewWavelength();
			}
		});

		m_Popup.add(m_DeleteItem = new JMenuItem("Delete", SimpleImageIcon.loadImageIcon("/images/delete20.png")));
		m_DeleteItem.setHorizontalTextPosition(SwingConstants.RIGHT);
		m_DeleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				deleteWavelength();
			}
		});

		m_Popup.setLabel("Actions");
		m_Popup.setBorder(new BevelBorder(BevelBorder.RAISED));
	}

	public void deleteWavelength() {
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_Tree.getLastSelectedPathComponent();

		if (node == null) {
			return;
		}

		final Object nodeInfo = node.getUserObject();

		// Branch nodes are ignored here because only wavelength user objects are passed to the
		// configuration.
		if (nodeInfo instanceof UserDefinedWavelength) {
			m_IsDeleting = true;
			// The try/finally clears the flag even if the configuration throws.
			try {
				m_UserDefinedWavelengthConfigInfo.deleteUserDefinedWavelength(((UserDefinedWavelength) nodeInfo).getName());
			} finally {
				m_IsDeleting = false;
			}
		}

	}

	public void addNewWavelength() {

		String name = "New";
		int counter = 1;

		// Tries "New", then "New1", "New2" and so on until no wavelength has the name; with "New"
		// and "New1" taken, the first pass moves to "New1", the second to "New2", which is free,
		// so the loop breaks.
		while (true) {
			final UserDefinedWavelength wl = null;
			if (m_UserDefinedWavelengthConfigInfo.getUserDefinedWavelengthByName(name) != wl) {
				name = "New" + String.valueOf(counter++);
				continue;
			}

			break;
		}

		final String[] exfilterNames = m_UserDefinedWavelengthConfigInfo.getExFilterNameList();
		final String[] emfilterNames = m_UserDefinedWavelengthConfigInfo.getEmFilterNameList();

		// The new definition takes the first entry of each of the two filter name lists.
		m_UserDefinedWavelengthConfigInfo.saveUserDefinedWavelength(name, exfilterNames[0], emfilterNames[0], "", 100);

	}

	private void _addMouseListenerToIndexTree() {
		m_Tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				final int mouseButton = e.getButton();
				final int mouseClickCount = e.getClickCount();
				if (mouseButton == 1) { // left mouse button
					if (mouseClickCount >= 2) {
					}
				}
			}

			@Override
			public void mousePressed(final MouseEvent e) {
				// process popup later
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				// show popup if its the popup trigger
				if (e.isPopupTrigger()) {
					DefaultMutableTreeNode currentNode;

					final Point mousePt = e.getPoint();

					// getClosestPathForLocation returns the nearest row, so a right click below
					// the last row still selects that row; selecting it fires valueChanged before
					// the menu opens.
					final TreePath clickedTreePath = m_Tree.getClosestPathForLocation(mousePt.x, mousePt.y);
					if (clickedTreePath != null) {
						m_Tree.setSelectionPath(clickedTreePath);
						currentNode = (DefaultMutableTreeNode) clickedTreePath.getLastPathComponent();

						// The menu appears only where adding is allowed, so right-clicking the
						// System Defined branch or a read-only item shows nothing; Delete is
						// hidden on the User Defined branch.
						if (_canAdd(currentNode)) {
							m_DeleteItem.setVisible(_canDelete(currentNode));
							m_Popup.show(m_Tree, e.getX(), e.getY());
						}
					}
				}
			}

		});
	}

	private boolean _canAdd(final DefaultMutableTreeNode node) {
		boolean canAdd = false;

		if (node == null) {
			return canAdd;
		}

		// Adding is offered on the root, the User Defined branch and any editable wavelength,
		// never on the System Defined branch or read-only items.
		if (node.isRoot() || node == m_UserWavelengthNode) {
			canAdd = true;
		}

		if ((node.getUserObject() instanceof UserDefinedWavelength) && ((UserDefinedWavelength) node.getUserObject()).isOnlyReadable() == false) {
			canAdd = true;
		}

		return canAdd;
	}

	private boolean _canDelete(final DefaultMutableTreeNode node) {
		boolean canDelete = false;

		if (node == null) {
			return canDelete;
		}

		// Only editable wavelengths can be deleted; branch nodes never can.
		if ((node.getUserObject() instanceof UserDefinedWavelength) && ((UserDefinedWavelength) node.getUserObject()).isOnlyReadable() == false) {
			canDelete = true;
		}

		return canDelete;
	}

	// / Wavelength Definition Listener Handler;
	@Override
	public void wavelengthDefinitionHandler(final WavelengthDefinitionEvent e) {

		if (e.getEventID() == WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_CREATED) {
			// The created wavelength is looked up by name in the configuration and appended as the
			// last child of the User Defined branch.
			final UserDefinedWavelength wavelength = m_UserDefinedWavelengthConfigInfo.getUserDefinedWavelengthByName(e.getUserDefinedWavelengthName());
			final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(wavelength);
			((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(newNode, m_UserWavelengthNode, m_UserWavelengthNode.getChildCount());
			// The node is inserted through the model so the tree view is notified; selecting it
			// then fires valueChanged, which saves the previous editable item and refreshes the
			// buttons.
			m_ParentInternalFrame.showEditor(wavelength);
			m_Tree.getSelectionModel().setSelectionPath(new TreePath(newNode.getPath()));
		} else if (e.getEventID() == WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_DELETED) {
			// The handler removes the currently selected node, the same selection whose wavelength
			// deleteWavelength passes to the configuration.
			final DefaultMutableTreeNode nodeToDelete = (DefaultMutableTreeNode) m_Tree.getLastSelectedPathComponent();

			if (nodeToDelete == null) {
				return;
			}

			// The selection moves to the next sibling, else the previous one, else the parent node
			DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) m_UserWavelengthNode.getChildAfter(nodeToDelete);

			// The neighbour is found before removal, since getChildAfter and getChildBefore
			// require the node to still be a child of the branch.
			if (nextNode == null) {
				nextNode = (DefaultMutableTreeNode) m_UserWavelengthNode.getChildBefore(nodeToDelete);
			}

			if (nextNode == null) {
				nextNode = m_UserWavelengthNode;
			}

			((DefaultTreeModel) m_Tree.getModel()).removeNodeFromParent(nodeToDelete);

			// Example: deleting the only user wavelength leaves no siblings, so the User Defined
			// branch is selected and the editor is shown with null.
			m_Tree.getSelectionModel().setSelectionPath(new TreePath(nextNode.getPath()));
			UserDefinedWavelength wavelengthToSelect = null;

			if (nextNode != m_UserWavelengthNode) {
				wavelengthToSelect = (UserDefinedWavelength) nextNode.getUserObject();
			}

			m_ParentInternalFrame.showEditor(wavelengthToSelect);

		} else if (e.getEventID() == WavelengthDefinitionEvent.WDE_USER_DEFINED_WAVELENGTH_RENAMED) {
			// A rename reloads only the selected node so its row repaints with the new name.
			final DefaultMutableTreeNode nodeToDelete = (DefaultMutableTreeNode) m_Tree.getLastSelectedPathComponent();

			((DefaultTreeModel) m_Tree.getModel()).reload(nodeToDelete);
		}
	}

	/**
	 * Keeps the default text and colours but clears the icon on every row except the root.
	 */
	private class UserDefinedWavelengthManagerTreeRenderer extends DefaultTreeCellRenderer {
		ImageIcon m_RootIcon = null;

		public UserDefinedWavelengthManagerTreeRenderer() {
			m_RootIcon = SimpleImageIcon.loadImageIcon("/images/wand16.gif");
		}

		@Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf,
				final int row, final boolean hasFocus) {

			// Superclass sets up text, colors and default icon
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			// Paint a logo if we're rendering the root
			if (((DefaultMutableTreeNode) value).isRoot()) {
				setIcon(m_RootIcon);
			} else {
				// Since the root is hidden, every visible row is drawn with no icon.
				setIcon(null);
			}

			return this;
		}
	}
}
