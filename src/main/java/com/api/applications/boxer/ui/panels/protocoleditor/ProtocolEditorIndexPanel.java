/*
 * Builds the navigation tree for the protocol wizard, with a "Dashboard" root and one leaf per
 * wizard step, and sends the chosen node's label to the parent wizard UI as the name of the card
 * to show. The constructor adds the leaves, some only when the matching hardware is present, then
 * installs the tree and registers for main-frame events. A flag makes valueChanged ignore
 * selections during construction and during setSelectedNodeByName, so selecting a node from code
 * does not call back into the wizard. Main-frame change events set or clear a flag on the root
 * label, which then renders bold with a trailing asterisk.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.framework.applications.BaseApplication;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree thing on the left used to navigate which card is active in the card
 * layout of the protocol wizard.
 * 
 */
public class ProtocolEditorIndexPanel extends JPanel implements TreeSelectionListener, MainFrameListener
{
    private final IProtocolEditorWizardUI m_ParentInternalFrame;
    private final JTree m_Tree;
    private final DefaultMutableTreeNode m_Root;
    /**
     * Maps each leaf label to its node as _addLeaf runs; a repeated label would replace the
     * earlier entry. Lookups by name walk the tree model rather than reading this map.
     */
    private final Map<String, DefaultMutableTreeNode> m_LeafMap = new HashMap<String, DefaultMutableTreeNode>();
    /**
     * Holds the node most recently found by name; _walk sets it when a leaf matches, and
     * setSelectedNodeByName sets it again.
     */
    private DefaultMutableTreeNode m_CurrentSelectedNode;
    /**
     * While false, valueChanged does nothing. It is false until the constructor finishes and for
     * the whole of setSelectedNodeByName, so selection from code does not re-enter showWizardCard.
     */
    private boolean m_NotifyOtherGuy = false;
    private String m_Title = "Designer Page";

    public ProtocolEditorIndexPanel(IProtocolEditorWizardUI parentInternalFrame)
    {
        m_NotifyOtherGuy = false;
        m_ParentInternalFrame = parentInternalFrame;
        // The HTML prefix makes the root render in italic. The same full string is the card name
        // sent to the wizard and the name setRolePermissions selects.
        m_Root = new DefaultMutableTreeNode(new NodeString("<HTML><I>Dashboard"));
        // The leaves are added to m_Root before the JTree exists, so the tree's model holds all of
        // them from the start.
        _createNodes();

        m_Tree = new JTree(m_Root);
        // Single selection makes getLastSelectedPathComponent in valueChanged name exactly one
        // card.
        m_Tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        m_Tree.setBorder(new EmptyBorder(2, 3, 0, 0));

        ProtocolTreeRenderer renderer = new ProtocolTreeRenderer();
        m_Tree.setCellRenderer(renderer);
        m_Tree.addTreeSelectionListener(this);

        JScrollPane mIndexScrollPane = new JScrollPane(m_Tree);
        setLayout(new BorderLayout());
        add(mIndexScrollPane, BorderLayout.CENTER);
        // set the expanded state of the JTree - also set its R-margin
        // indent
        GuiUtil.jTreeExpandAll(m_Tree);
        ((BasicTreeUI) m_Tree.getUI()).setRightChildIndent(3);
        // From here on, MAINFRAME_REQUEST_PROPERTY events reach mainFrameRequest.
        EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);
        // Set last, so none of the selection events raised while the tree was set up reach the
        // wizard.
        m_NotifyOtherGuy = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension preferredSize = super.getPreferredSize();
        // Adds 10 pixels to the width the layout computes; for example, a computed 150 becomes
        // 160. The height is unchanged.
        preferredSize.width += 10;
        return preferredSize;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.api.applications.boxer.listeners.MainFrameListener#mainFrameRequest
     * (com.api.applications.boxer.events.MainFrameEvent)
     */
    public void mainFrameRequest(MainFrameEvent event)
    {
        // CHANGE_CODE_CHANGED marks the root label as changed and CHANGE_CODE_CLEARED unmarks it;
        // any other event id is ignored.
        if (event.getId() == MainFrameEvent.CHANGE_CODE_CHANGED)
        {
            // ProtocolEditorIndexPanel pattern is to set-up root node and add
            // NodeString
            // with boolean value that indicates whether the root node should
            // render in an altered
            // font; we now need to do something here to cause that node to be
            // re-rendered;
            // event value 0 object (if provided) should be an
            // AcquisitionProtocol--need to guard
            // against turning things on when a
            // "different" window's protocol is current and this event occurs
            if (event.getValue0() instanceof AcquisitionProtocol)
            {
                AcquisitionProtocol possiblyCurrentProtocol = (AcquisitionProtocol) event.getValue0();
                // This is an identity test. If the event names a protocol other than the current
                // one, the root is left as it is. If value 0 is null or not a protocol, the mark
                // is applied anyway.
                if (possiblyCurrentProtocol != ProtocolConfig.getCurrentProtocol())
                {
                    return;
                }
            }
            Object value = m_Root.getUserObject();
            if (value instanceof NodeString)
            {
                NodeString nodeString = (NodeString) value;
                nodeString.setChanged(true);
            }
            // Repainting makes the renderer call toString on the root's NodeString again, which
            // picks up the new flag.
            repaint();
        }
        else if (event.getId() == MainFrameEvent.CHANGE_CODE_CLEARED)
        {
            // ProtocolEditorIndexPanel pattern is to set-up root node and add
            // NodeString
            // with boolean value that indicates whether the root node should
            // render in an altered
            // font; we now need to do something here to cause that node to be
            // re-rendered
            Object value = m_Root.getUserObject();
            if (value instanceof NodeString)
            {
                NodeString nodeString = (NodeString) value;
                nodeString.setChanged(false);
            }
            repaint();
        }
    }

    /**
     * For NodeString values this returns the raw label, without the changed marker, so card names
     * and name lookups match whether or not the root is marked. Other values fall back to
     * toString; a null value would throw.
     */
    public String asString(Object value)
    {
        if (value instanceof NodeString)
        {
            NodeString nodeString = (NodeString) value;
            return nodeString.asString();
        }
        return value.toString();
    }

    /**
     * The order of the calls sets the order of the leaves in the tree. The heater and
     * liquid-handling leaves depend on checks made once, at construction.
     */
    private void _createNodes()
    {
        _addLeaf("Protocol Info");
        _addLeaf("Plate/Slide");
        _addLeaf("Objective Lens");
        _addLeaf("Fields");
        _addLeaf("Slide Imaging");
        _addLeaf("Channel Settings");
        _addLeaf("Focus Options");
        _addLeaf("Z-Stack Setup");
        _addLeaf("Image Processing");
        if (BaseApplication.getInstance().hasPlateHeater())
        {
            _addLeaf("Plate Heaters");
        }
        if (ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable())
        {
            _addLeaf("Liquid Handling");
        }
        _addLeaf("Time Series");
        _addLeaf("Acquisition Options");
        _addLeaf("Smart Scan");
    }

    /**
     * The leaf's label serves both as its displayed text and as the wizard card name it selects.
     */
    private void _addLeaf(String leafName)
    {
        DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(new NodeString(leafName));
        m_Root.add(leaf);
        m_LeafMap.put(leafName, leaf);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event
     * .TreeSelectionEvent)
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        if (m_NotifyOtherGuy)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_Tree.getLastSelectedPathComponent();
            // The path component is null when the selection is cleared, so there is no card to
            // show.
            if (node == null)
                return;
            Object nodeInfo = node.getUserObject();
            // Both branches send the same name, so the root and the leaves are handled alike.
            if (node.isLeaf())
            {
                m_ParentInternalFrame.showWizardCard(asString(nodeInfo));
            }
            else
            {
                m_ParentInternalFrame.showWizardCard(asString(nodeInfo));
            }
        }
    }

    public void setProtocolName(String name)
    {
        m_Title = "Protocol: " + name;
    }

    /**
     * If no node has that label, the selection is left unchanged. Either way the flag is turned
     * back on afterwards.
     */
    public void setSelectedNodeByName(String nodeName)
    {
        m_NotifyOtherGuy = false;
        DefaultMutableTreeNode node = _findCurrentSelectedNodeByName(nodeName);
        if (node != null)
        {
            m_CurrentSelectedNode = node;
            TreeNode[] path = m_CurrentSelectedNode.getPath();
            TreePath treePath = new TreePath(path);
            m_Tree.setSelectionPath(treePath);
        }
        m_NotifyOtherGuy = true;
    }

    /**
     * Compares the root label first, then walks the tree depth-first; the first match in child
     * order wins.
     */
    private DefaultMutableTreeNode _findCurrentSelectedNodeByName(String nodeName)
    {
        TreeModel model = m_Tree.getModel();
        if (model != null)
        {
            Object root = model.getRoot();
            DefaultMutableTreeNode _root = (DefaultMutableTreeNode) root;
            if (nodeName.equals(asString(_root.getUserObject())))
            {
                return _root;
            }
            else
            {
                DefaultMutableTreeNode traversedNode = _walk(model, root, nodeName);
                if (traversedNode != null)
                {
                    return traversedNode;
                }
            }
        }
        return null;
    }

    /**
     * Recurses into every non-leaf child and compares only the leaves' raw labels. On a match it
     * also stores the node in m_CurrentSelectedNode.
     */
    private DefaultMutableTreeNode _walk(TreeModel model, Object o, String nodeName)
    {
        int cc = model.getChildCount(o);
        for (int i = 0; i < cc; i++)
        {
            Object child = model.getChild(o, i);
            if (model.isLeaf(child))
            {
                DefaultMutableTreeNode _nLeaf = (DefaultMutableTreeNode) child;
                Object nLeafUserObject = _nLeaf.getUserObject();
                if (nodeName.equals(asString(nLeafUserObject)))
                {
                    m_CurrentSelectedNode = _nLeaf;
                    return m_CurrentSelectedNode;
                }
            }
            else
            {
                DefaultMutableTreeNode node = _walk(model, child, nodeName);
                if (node != null)
                {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Only the "Analyst" permission changes anything: it selects the root, collapses it to hide
     * the steps, and disables the tree so no other card can be picked. Any other value leaves the
     * tree as it is.
     */
    public void setRolePermissions(String userName, String permission)
    {
        if (permission.equals("Analyst"))
        {
            setSelectedNodeByName("<HTML><I>Dashboard");
            m_Tree.collapsePath(new TreePath(m_Root.getPath()));
            m_Tree.setEnabled(false);
        }
    }

    /**
     * Pairs a raw label with a changed flag. asString gives the label used as a card name, while
     * toString gives the text that DefaultMutableTreeNode passes to the renderer.
     */
    private class NodeString
    {
        private String m_S;
        private boolean m_Changed = false;

        public NodeString(String s)
        {
            m_S = s;
        }
        
        public void setChanged(boolean changed) {
            m_Changed = changed;
        }

        public String asString()
        {
            return m_S;
        }
        
        public String toString() {
            // For example, a marked root "<HTML><I>Dashboard" renders as "<HTML><I><B>Dashboard*".
            // A plain leaf label such as "Fields" has no HTML prefix, so it would only gain the
            // asterisk.
            return (m_Changed) ? (m_S + '*').replace("<HTML><I>", "<HTML><I><B>") : m_S;
        }
    }

    // Tree cell renderer that shows the node text without icons
    private class ProtocolTreeRenderer extends DefaultTreeCellRenderer
    {
        public ProtocolTreeRenderer()
        {
        }

        /**
         * The super call sets the text, colours and selection state; the icon is then removed so
         * nodes show text only.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            setIcon(null);
            return this;
        }
    }
}
