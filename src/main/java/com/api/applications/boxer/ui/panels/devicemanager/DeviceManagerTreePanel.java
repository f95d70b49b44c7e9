package com.api.applications.boxer.ui.panels.devicemanager;

import com.api.applications.boxer.config.devicemanager.Device;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.ui.actions.devicemanager.DeviceManagerActions;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.utils.DoubleClickMouseAdapter;
import com.api.framework.util.SimpleImageIcon;
import com.api.framework.util.SortableVector;
import com.api.iwl.util.GuiUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Scrollable tree of plates and slide holders grouped under hidden-root category nodes. Selecting
 * a node asks the parent frame to show the matching card.
 */
public class DeviceManagerTreePanel extends JScrollPane implements TreeSelectionListener
{

    private final static String SUBNODE_PLATES = "Plates";
    private final static String SUBNODE_SLIDES = "Slide Holders";

    private final IDeviceManagerUI m_ParentInternalFrame ;
    private final JTree m_Tree;
    private final DefaultMutableTreeNode m_Root; // the root of the tree
    private DefaultMutableTreeNode m_CurrentSelectedNode; //the current selected node
    /**
     * While false, selection changes made in code do not switch cards or refresh the toolbar. It
     * is false during construction and inside setSelectedNodeByName.
     */
    private boolean m_NotifyOtherGuy = false;
    private JPopupMenu m_Popup = null;
    private final DeviceManagerActions m_DeviceManagerActions;
    private JMenuItem m_DeleteItem;
    private JMenuItem m_EditItem;
    private JMenuItem m_ResetItem;


    public DeviceManagerTreePanel(IDeviceManagerUI parent)
    {
        m_NotifyOtherGuy = false ;


            m_ParentInternalFrame = parent ;
            m_DeviceManagerActions = DeviceManagerActions.getSharedInstance(m_ParentInternalFrame);
            m_Root = new DeviceNode("");
            // Nodes must exist before the JTree is built on m_Root.
            _createNodes() ;
            m_Tree = new JTree(m_Root);

            m_Tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            m_Tree.setBorder(new EmptyBorder(2,5,2,30));
            m_Tree.setRootVisible(false);

            DeviceManagerTreeRenderer treeRenderer = new DeviceManagerTreeRenderer();
            m_Tree.setCellRenderer(treeRenderer);

            m_Tree.addTreeSelectionListener(this);
            _addMouseListenerToIndexTree();
            setViewportView(m_Tree);
            // Expanding happens with notifications still off, so it shows no card.
            GuiUtil.jTreeExpandAll(m_Tree);
            _createPopupMenu();
            m_NotifyOtherGuy = true ;

    }


   /**
    * Create the default tree
    */
    public void _createNodes() // can also be used to refresh the tree
    {
        m_Root.removeAllChildren();// first remove everything in case the tree is reloaded
         SortableVector theplatesV = m_ParentInternalFrame.getPlates();
         Iterator theplatesItr = null;
         Iterator theslidesItr = null;
         DefaultMutableTreeNode plateS = null;
         DefaultMutableTreeNode slideS = null;
         Object device = null ;
         Object slide = null ;
        //First add a plate root here
        if(theplatesV != null && theplatesV.size() > 0)
        {
            theplatesV.sort(Device.SORT_ATTR_NAME);
            plateS = new DeviceNode(SUBNODE_PLATES);
            m_Root.add(plateS);
            theplatesItr = theplatesV.iterator();
            while(theplatesItr.hasNext())
            {
                device =  theplatesItr.next();
                    plateS.add(new DeviceNode(device));
            }
        }

        // Now add the slides
         SortableVector theslidesV = m_ParentInternalFrame.getSlides();
        if(theslidesV != null && theslidesV.size() > 0)
        {
            theslidesV.sort(Device.SORT_ATTR_NAME);
            slideS = new DeviceNode(SUBNODE_SLIDES);
            m_Root.add(slideS);
            theslidesItr = theslidesV.iterator();
            while(theslidesItr.hasNext())
            {
                slide = theslidesItr.next();
                    slideS.add(new DeviceNode(slide));
            }
        }


    }

    /**
     * Show the card matching the selected node.
     **/
    public void valueChanged(TreeSelectionEvent evt)
    {
        if (m_NotifyOtherGuy)
        {
            //storing the selection
            DefaultMutableTreeNode thenode = (DefaultMutableTreeNode) m_Tree.getLastSelectedPathComponent();
            if (thenode == null)
                return;//nothing else to do

            //find the type of node here
            Object nodeInfo = thenode.getUserObject();
            // Leaves are devices, and their name (via DeviceNode.getUserObject) is used as the
            // card name. A category left with no children is also a leaf, so its label would be
            // used as a card name.
            if (thenode.isLeaf())
            {

                String card = (String) nodeInfo;
                m_ParentInternalFrame.showWizardCard(card);
            }
            else
            {
                // store the current selected node
                m_CurrentSelectedNode = thenode;
                // category nodes show the empty card
                 m_ParentInternalFrame.showWizardCard("empty");
            }
          // refresh the toolbar state
          m_ParentInternalFrame.refreshToolbar();
        }
    }
    
    /**
     * Set the selected node by name
     * @param nodeName node to select
     */
    public void setSelectedNodeByName(String nodeName)
    {
        m_NotifyOtherGuy = false ;
        // If nothing matches, m_CurrentSelectedNode keeps its previous value, and that node is
        // then selected again.
        _findCurrentSelectedNodeByName(nodeName);
        if(m_CurrentSelectedNode != null)
        {
            //get the node
            TreeNode [] thenodeTree = m_CurrentSelectedNode.getPath();
            //create the selection path
            TreePath thePath = new TreePath(thenodeTree);
            //set the selected node
            m_Tree.setSelectionPath(thePath);
            // scroll to the selection later, once the tree is laid out


            SwingUtilities.invokeLater(new Runnable()
            {

                public void run()
                {
                    setItemVisible();
                }
            });

            
        }
        m_NotifyOtherGuy = true;
    }
  
     /**
     *  Set the lastly select item visible
     */
   public void setItemVisible()
    {
       // Refreshes the layout before the path bounds are read.
       revalidate();
       TreePath thepath = m_Tree.getSelectionPath();
       if (  thepath != null)
       {
      
           m_Tree.makeVisible(thepath);
           // Scrolls only when the row is entirely outside the visible area.
           Rectangle rect = m_Tree.getPathBounds(thepath);
           Rectangle vrect = getViewport().getViewRect(); 
           boolean visible = vrect.intersects(rect);
           if (!visible)
           {     
               getViewport().scrollRectToVisible(rect);      
           }
       }

   }

     /**
     *  Browse through the node with deep first walking.
     * @param nodeName is the name of the node to find
     */
    private void _findCurrentSelectedNodeByName(String nodeName)
    {
        TreeModel thetreeModel = m_Tree.getModel();
        if(thetreeModel != null)
        {
            _walk(thetreeModel,thetreeModel.getRoot(),nodeName);// deep first walking

        }
    }
       /**
     * Browse throug Tree
     * @param tmodel is the tree model
     * @param obj is the current object to browse
     * @param nodeName is the name of the node to find
     */
    private void _walk(TreeModel tmodel, Object obj, String nodeName)
    {
        Object theobj = null;
        int nChildren = tmodel.getChildCount(obj);
        for (int xi= 0 ; xi < nChildren ; ++xi)
        {
            theobj = tmodel.getChild(obj, xi);
            // now ceck the type of theobj
            if(tmodel.isLeaf(theobj))
            {
                DefaultMutableTreeNode thenode = (DefaultMutableTreeNode)theobj;
                if(nodeName.equals(thenode.getUserObject()))
                {
                    m_CurrentSelectedNode = thenode;
                    return ;
                }
            }
            else
                _walk(tmodel, theobj,nodeName);
        }
    }

    /**
     * Get the underlying native tree implementation
     * @return a reference to the JTree porperty
     */
    public JTree getM_Tree()
    {
        return m_Tree;
    }

    /**
     * Return a reference to the current selected node
     * @return the current selected node
     */
    public DefaultMutableTreeNode getM_CurrentSelectedNode()
    {
        return m_CurrentSelectedNode;
    }


    
    /**
     * This function will create the popup menu
     *
     */
    private void _createPopupMenu()
    {
        // The action listener for the popup menu.
        ActionListener menuActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        //Create the menu.
        m_Popup = new JPopupMenu();
        // item Delete
        JMenuItem menuItem = new JMenuItem("Delete...", SimpleImageIcon.loadImageIcon("/images/delete20.png"));
        m_DeleteItem = menuItem;
        menuItem.setHorizontalTextPosition(JMenuItem.RIGHT);
        menuItem.addActionListener(m_DeviceManagerActions.getDeleteAction());
        m_Popup.add(menuItem);

        // item Edit
        menuItem = new JMenuItem("Edit...", SimpleImageIcon.loadImageIcon("/images/edit20.png"));
        m_EditItem = menuItem;
        menuItem.setHorizontalTextPosition(JMenuItem.RIGHT);
        menuItem.addActionListener(m_DeviceManagerActions.getEditAction());
        m_Popup.add(menuItem);

        // item Reset
        menuItem = new JMenuItem("Reset to Factory Defaults...", SimpleImageIcon.loadImageIcon("/images/reset20.png"));
        m_ResetItem = menuItem;
        menuItem.setHorizontalTextPosition(JMenuItem.RIGHT);
        menuItem.addActionListener(m_DeviceManagerActions.getResetAction());
        m_Popup.add(menuItem);

          m_Popup.setLabel("Actions");
          m_Popup.setBorder(new BevelBorder(BevelBorder.RAISED));
        
    }
    
    /**
     *  Add a mouse listener to the index tree panel
     */
    private void _addMouseListenerToIndexTree()
    {
        m_Tree.addMouseListener(new _PopupMouseAdapter());
         m_Tree.addMouseListener(new _DCMouseAdapter());
       
    }


     private class DeviceManagerTreeRenderer extends DefaultTreeCellRenderer {

            ImageIcon m_RootIcon = null;

            public DeviceManagerTreeRenderer() {
                
                m_RootIcon = SimpleImageIcon.loadImageIcon("/images/wand16.gif");
            }

            //Show the wand icon for the root and no icon for other nodes.
            public Component getTreeCellRendererComponent(JTree tree,
                                                          Object value,
                                                          boolean sel,
                                                          boolean expanded,
                                                          boolean leaf,
                                                          int row,
                                                          boolean hasFocus) 
            {
               super.getTreeCellRendererComponent(tree, value, sel,
                                                    expanded, leaf, row,
                                                    hasFocus);
                if(((DefaultMutableTreeNode)value).isRoot()) {
                    setIcon(m_RootIcon);
                }
                else {
                   setIcon(null);
                                       
                }

                return this;
            }
    }

    /**
     *  Adpater for mouse events
     */
    private class _PopupMouseAdapter extends MouseAdapter
    {
        /**
         * Both press and release are checked because the popup trigger arrives on different events
         * depending on the platform.
         */
        public void mousePressed(MouseEvent e)
        {
            _handler(e) ;
        }

        public void mouseReleased(MouseEvent e)
        {
           _handler(e);
        }

        private void _handler(MouseEvent e)
        {
            if(e.isPopupTrigger())
            {
                Point thepoint = e.getPoint();
                // A click beside a row still picks the nearest row, and that row is selected
                // before the menu opens.
                TreePath thepath = m_Tree.getClosestPathForLocation(thepoint.x, thepoint.y);
                if(thepath != null)
                {
                    //select the object 
                    m_Tree.setSelectionPath(thepath) ;
                    DefaultMutableTreeNode thenode = (DefaultMutableTreeNode)thepath.getLastPathComponent() ;
                    // The popup appears only for device leaves. For a leaf without a device, the
                    // items keep their enabled state from the previous popup.
                    if(thenode.isRoot() == false && thenode.isLeaf() == true)
                    {
                        IDevice thedevice = ((DeviceNode)thenode).getDevice();
                        if(thedevice != null)
                        {
                            // The alias is the configuration file name without its .xplt
                            // extension. For example, "dir/p96.xplt" gives "p96".
                            String alias = new File(thedevice.getFileConfiguration()).getName().replace(ProtocolConfigConstants.XPLT_SUFFIX,"");// strip the .xplt extension

                            PlateConfig.DeviceLocation deviceLocation = PlateConfig.getDeviceLocation(alias);

                            boolean isUserDefined = PlateConfig.asApplicationFile(new File(alias + ProtocolConfigConstants.XPLT_SUFFIX)).exists();

                            // Delete is offered for user devices that have no matching application
                            // file. Reset is offered only when that file exists, so at most one of
                            // the two is enabled.
                            m_DeleteItem.setEnabled(deviceLocation == PlateConfig.DeviceLocation.USER_DEVICE && !isUserDefined);  // delete on user defined device only
                            m_EditItem.setEnabled(deviceLocation != PlateConfig.DeviceLocation.EMPTY_DEVICE);  // Edit on user and factory devices
                            m_ResetItem.setEnabled(deviceLocation == PlateConfig.DeviceLocation.USER_DEVICE && isUserDefined); // Reset on user defined device only
                        }
                        m_Popup.show(m_Tree,e.getX(),e.getY());
                    }


                }
            }
        }
    }

     private class _DCMouseAdapter extends DoubleClickMouseAdapter
     {

        public void doSingleClick(MouseEvent evt)
        {
        }

        /**
         * The edit action is called with a null event, so it must not depend on its event
         * argument.
         */
        public void doDoubleClick(MouseEvent evt)
        {
            //check for the action
            if(evt.isPopupTrigger() == false)
                m_DeviceManagerActions.getEditAction().actionPerformed(null);
        }

     }
}
