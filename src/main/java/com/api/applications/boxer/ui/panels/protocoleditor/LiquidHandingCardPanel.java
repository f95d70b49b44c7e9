/*
 * Edits the liquid handling part of an acquisition protocol using three pieces: a two-level tree
 * of operations and their events, a card panel that shows an editor card for the selected node,
 * and a choice between a compound plate and a reagent bottle as the fluid source. Tree selection
 * decides which card is shown. Popup menus add, delete and reorder nodes, and each edit rebuilds
 * m_LiquidHandlingOperationList from the tree in tree order. mapProtocolToUserControls and
 * setLiquidHandlingOperationList load the tree from the current protocol, while
 * retrieveProtocolInfoFromGui and updateScanSetupInfoFromGUI write the tree's contents back out.
 * Device change notifications and plate selections trigger a row and column check between the
 * compound plate and the protocol's plate.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.devicemanager.Device;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.data.LiquidHandlingAspirateEvent;
import com.api.applications.boxer.data.LiquidHandlingDispenseEvent;
import com.api.applications.boxer.data.LiquidHandlingEvent;
import com.api.applications.boxer.data.LiquidHandlingFlushEvent;
import com.api.applications.boxer.data.LiquidHandlingOperation;
import com.api.applications.boxer.data.LiquidHandlingPrimeEvent;
import com.api.applications.boxer.data.LiquidHandlingWashEvent;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Aspirate;
import com.api.applications.boxer.data.protocoldesign.Dispense;
import com.api.applications.boxer.data.protocoldesign.Flush;
import com.api.applications.boxer.data.protocoldesign.LiquidHandling;
import com.api.applications.boxer.data.protocoldesign.Operation;
import com.api.applications.boxer.data.protocoldesign.PlateMap;
import com.api.applications.boxer.data.protocoldesign.Prime;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolLiquidHandlingEvent;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wash;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.ui.components.userdefined.BoxerComboBox;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.ActionCard;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.EventAspirateCard;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.EventDispenseCard;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.EventFlushCard;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.EventPrimeCard;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.EventWashCard;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.LiquidHandingIndexTreeNode;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.LiquidHandlingCard;
import com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling.RootEmptyCard;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.framework.util.SortableVector;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as the selection listener of its own tree. Once the constructor registers it with
 * EventNotifier, it also receives device changes and reacts only to those from the current
 * protocol.
 */
public class LiquidHandingCardPanel extends ProtocolEditorWizardCard implements
        TreeSelectionListener, DeviceListener {
    /*
     * Class:
     * public class LiquidHandingCardPanel
     * Description:
     * This class is used to defined the card page for setting up liquid handling
     * procedure during acquisition process.
     */
    // //////////////////////////////////////////////////////////////////////////
    // Constants //
    // //////////////////////////////////////////////////////////////////////////
    // ------------------------------------------------------------------------
    public static final String EVENT_CARD_NAME_FLUSH = "Flush";
    /**
     * Each event name is used in several places: as the CardLayout key and the m_CardPanelMap key
     * of its editor card, as the tree node name of events added from the popup menu, and as the
     * tag matched without regard to case when converting to and from protocol events.
     */
    public static final String EVENT_CARD_NAME_PRIME = "Prime";
    public static final String EVENT_CARD_NAME_ASPIRATE = "Aspirate";
    public static final String EVENT_CARD_NAME_DISPENSE = "Dispense";
    public static final String EVENT_CARD_NAME_WASH = "Wash";
    public static final String ACTION_CARD_NAME = "Action";
    public static final String ROOT_CARD_NAME = "EmptyCard";
    /**
     * The order of this array is the order of items in the "Add New Event" submenu: Flush,
     * Aspirate, Dispense, Wash, Prime.
     */
    public static final String[] m_SupportedEventNameList = { EVENT_CARD_NAME_FLUSH,
            EVENT_CARD_NAME_ASPIRATE, EVENT_CARD_NAME_DISPENSE,
            EVENT_CARD_NAME_WASH, EVENT_CARD_NAME_PRIME

    };

    // ------------------------------------------------------------------------
    // //////////////////////////////////////////////////////////////////////////
    // Member Data //
    // //////////////////////////////////////////////////////////////////////////
    // ------------------------------------------------------------------------
    private final JTree m_Tree;
    /**
     * Root with empty text. Its direct children are operation nodes, whose user object holds a
     * LiquidHandlingOperation, and their children are event nodes holding a LiquidHandlingEvent.
     * The unchecked casts in _updateLiquidHandlingInfo and in the reagent bottle listener rely on
     * this two-level shape.
     */
    private final DefaultMutableTreeNode m_Root;
    private final DefaultTreeModel m_TreeModel;

    // Card panel
    private CardLayout m_CardLayout = null;
    private JPanel m_Cards = null;
    /**
     * Gate for the radio button listeners and valueChanged. It stays false until the constructor
     * finishes, and setLiquidHandlingOperationList drops it briefly while resetting the combo box,
     * so listener work is skipped during those setups.
     */
    private boolean m_NotifyOtherGuy = false;

    // Card Popup Menu
    private JPopupMenu m_RootPopupMenu = null;
    private JPopupMenu m_ActionNodePopupMenu = null;
    private JPopupMenu m_EventNodePopupMenu = null;
    /**
     * Kept so the Aspirate entry can be disabled whenever the reagent bottle is the source. It is
     * null until _createPopupMenu runs, which is why every use checks for null first.
     */
    private JMenuItem m_AspirationEventMenuItem = null;

    private final RootEmptyCard m_RootEmptyCard;
    private final ActionCard m_ActionCard;
    private final EventAspirateCard m_EventAspirateCard;
    private final EventDispenseCard m_EventDispenseCard;
    private final EventFlushCard m_EventFlushCard;
    private final EventPrimeCard m_EventPrimeCard;
    private final EventWashCard m_EventWashCard;
    /**
     * Maps each card name to its card instance under the same keys given to m_Cards. valueChanged
     * uses it to fill a card from the selected node before showing it.
     */
    private Hashtable m_CardPanelMap = null;

    // Liquid handling operation list
    private Vector<LiquidHandlingOperation> m_LiquidHandlingOperationList = null;
    /**
     * While true, the tree's popup menus are suppressed, so nodes cannot be added, deleted or
     * moved.
     */
    private boolean m_UILocked = Boolean.FALSE;
    // Compound and Reagent options
    private final BoxerComboBox m_CompoundPlateComboBox;
    private final ButtonGroup m_CompoundGroup;
    private final JRadioButton m_CompoundPlateRadioButton;
    private final JRadioButton m_CompoundBottleRadioButton;
    /**
     * Plate from the most recent SELECTED event of the combo box. updatePlateComboBox restores it
     * after rebuilding the list.
     */
    private Plate m_PreviouslySelectedPlate = null;
    /**
     * Known plates, looked up by plate name in mapProtocolToUserControls. It is set to null when
     * PlateConfig fails to load, and getPlates then yields an empty list.
     */
    private HashMap<String, Plate> m_Plates;

    // ------------------------------------------------------------------------

    public LiquidHandingCardPanel(BoxerAppWindow aMainFrame,
            IProtocolEditorWizardUI aInternalFrame, String aCardName) {
        // Builds the layout from the outside in: the source panel on top, then a split pane with
        // the tree on the left and the card stack on the right. The popup menus are created next,
        // the notify flag is raised, and the panel registers for device events last. Listeners
        // attached here may fire during construction, but the flag check keeps them inactive until
        // construction ends.
        super(aMainFrame, aInternalFrame, aCardName);
        m_Description = "Setup liquid handling events.";
        updateTitleAndDescription();

        // A failure here is only logged, so the panel still builds with an empty plate combo box.
        try {
            m_Plates = PlateConfig.getPlates();
        } catch (Exception ex) {
            m_Plates = null;
            Debug.info(
                    this,
                    "Unable to get plate list for the compound plate combobox.");
        }

        // create the middle panel components
        // -- the JPanel will use BorderLayout to put the JScrollPane in the
        // center
        JPanel panel = new JPanel();
        panel.setBorder(new javax.swing.border.EmptyBorder(10, 0, 0, 0));
        panel.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel.add(panel2, BorderLayout.CENTER);

        // ** liquid source compound (plate and bottle)
        JPanel sourcePanel = new JPanel();
        sourcePanel.setLayout(new GridBagLayout());
        sourcePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Liquid Source"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        panel2.add(sourcePanel, BorderLayout.NORTH);

        // ** Compound area
        Dimension dim = new Dimension(500, UIUtility.getDefaultWidgetHeight());

        // A DefaultComboBoxModel built from a non-empty list starts with its first element
        // selected. Because the item listener is attached afterwards, m_PreviouslySelectedPlate
        // stays null at this point.
        m_CompoundPlateComboBox = new BoxerComboBox(new DefaultComboBoxModel(
                getPlates()));
        m_CompoundPlateComboBox.setMaximumSize(dim);
        m_CompoundPlateComboBox.setMinimumSize(dim);
        m_CompoundPlateComboBox.setPreferredSize(dim);
        m_CompoundPlateComboBox.setDropDownWidth(500);

        m_CompoundPlateComboBox
                .setToolTipText("Select the plate type that contains the source compound(s).");
        // Only SELECTED events count. Deselection, including clearing with setSelectedIndex(-1),
        // leaves the remembered plate and the compatibility check untouched.
        m_CompoundPlateComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    m_PreviouslySelectedPlate = (Plate) m_CompoundPlateComboBox
                            .getSelectedItem();
                    _checkDeviceCompatibility(ProtocolConfig
                            .getCurrentProtocol().getDevice());
                }
            }
        });

        // radio button for compound selection
        m_CompoundGroup = new ButtonGroup();
        m_CompoundPlateRadioButton = new JRadioButton("Compound Plate");
        m_CompoundPlateRadioButton.setSelected(true);
        m_CompoundPlateRadioButton
                .setToolTipText("Use a compound plate as the source of the fluid used for dispensing into wells.");
        // Swing fires this on every click, even when the button is already selected. It keeps the
        // Aspirate menu entry in step with the source choice, then asks the time series card to
        // re-read the protocol.
        m_CompoundPlateRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aEvent) {
                if (m_AspirationEventMenuItem != null) {
                    if (m_CompoundPlateRadioButton.isSelected()) {
                        m_AspirationEventMenuItem.setEnabled(true);
                    } else {
                        m_AspirationEventMenuItem.setEnabled(false);
                    }
                }

                if (m_NotifyOtherGuy) {
                    m_ParentInternalFrame.getTimeSeriesCardPanel()
                            .updateTimeSeriesFromProtocol();
                }
            }
        });
        m_CompoundBottleRadioButton = new JRadioButton("Reagent Bottle");
        m_CompoundBottleRadioButton
                .setToolTipText("Use a reagent bottle as the source of the fluid used for dispensing into wells.");
        // Switching to the reagent bottle is refused for operations that contain an aspirate
        // event. The user can remove those operations, or say no and have the selection reverted
        // to the compound plate.
        m_CompoundBottleRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aEvent) {
                if (m_AspirationEventMenuItem != null) {
                    if (m_CompoundPlateRadioButton.isSelected()) {
                        m_AspirationEventMenuItem.setEnabled(true);
                    } else {
                        m_AspirationEventMenuItem.setEnabled(false);
                    }
                }
                // The Aspirate menu entry is already disabled above, before the dialog. The No
                // branch below has to re-enable it explicitly.
                if (m_NotifyOtherGuy) {
                    Vector aspirateOperationList = new Vector();
                    Vector aspirateOperationNodeList = new Vector();
                    // Rebuilds every operation's event list from its child nodes in tree order,
                    // like _updateLiquidHandlingInfo does. Unlike that method, it keeps operations
                    // with aspirate events, so they can be reported here.
                    int childCount = m_Root.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) m_Root
                                .getChildAt(i);
                        LiquidHandingIndexTreeNode indexNode = (LiquidHandingIndexTreeNode) aNode
                                .getUserObject();
                        LiquidHandlingOperation aOperation = (LiquidHandlingOperation) indexNode
                                .getValue();
                        aOperation.refreshEventList();

                        int eventNodesCount = aNode.getChildCount();
                        for (int j = 0; j < eventNodesCount; j++) {
                            DefaultMutableTreeNode eventTreeNode = (DefaultMutableTreeNode) aNode
                                    .getChildAt(j);
                            LiquidHandingIndexTreeNode indexNode2 = (LiquidHandingIndexTreeNode) eventTreeNode
                                    .getUserObject();
                            LiquidHandlingEvent aLiquidHandlingEvent = (LiquidHandlingEvent) indexNode2
                                    .getValue();
                            aOperation.addEvent(aLiquidHandlingEvent);
                        }
                        if (aOperation.containsAspirateEvent()) {
                            aspirateOperationList.addElement(aOperation);
                            aspirateOperationNodeList.addElement(aNode);
                        }
                    }
                    // The wording switches between singular and plural on the count. Each listed
                    // operation name is quoted.
                    if (aspirateOperationList.size() > 0) {
                        StringBuffer displayMessage = new StringBuffer(
                                "Aspirate event is not allowed when Reagent Bottle is selected.\nThe following ");
                        if (aspirateOperationList.size() > 1) {
                            displayMessage
                                    .append("operations contain an aspiration activity:\n\n");

                        } else {
                            displayMessage
                                    .append("operation contains an aspiration activity:\n\n");
                        }
                        // Names are joined with a comma and two spaces, and the last one gets only
                        // a closing quote. Two operations named A and B give 'A',  'B'.
                        for (int i = 0; i < aspirateOperationList.size(); i++) {
                            LiquidHandlingOperation aOperation = (LiquidHandlingOperation) aspirateOperationList
                                    .elementAt(i);
                            displayMessage
                                    .append("'" + aOperation.getOperationName());
                            if (i == aspirateOperationList.size() - 1) {
                                displayMessage.append("'");
                            } else {
                                displayMessage.append("',  ");
                            }
                        }
                        displayMessage.append("\n\n");
                        if (aspirateOperationList.size() > 1) {
                            displayMessage
                                    .append("Do you want to remove those operations from the operation list?\n\n");

                        } else {
                            displayMessage
                                    .append("Do you want to remove this operation from the operation list?\n\n");
                        }

                        String msg = displayMessage.toString();
                        int userConfirmAnswer = JOptionPane.showConfirmDialog(
                                (Component) m_ParentInternalFrame, msg,
                                "Confirmation to Remove Operation Contains Aspirate Event",
                                JOptionPane.YES_NO_OPTION);
                        // Operation nodes are removed through the model so the tree view updates.
                        // Removing the selected operation clears the selection, and the editor
                        // then falls back to the empty root card.
                        if (userConfirmAnswer == JOptionPane.YES_OPTION) {
                            for (int i = 0; i < aspirateOperationNodeList.size(); i++) {
                                DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) aspirateOperationNodeList
                                        .elementAt(i);
                                m_TreeModel.removeNodeFromParent(aNode);
                            }
                            TreePath selectPath = m_Tree.getSelectionPath();
                            if (selectPath == null) {
                                m_CardLayout.show(m_Cards, ROOT_CARD_NAME);
                            }
                        } else {
                            // Declining restores the compound plate source and the Aspirate entry.
                            // The early return skips clearing the combo box and the time series
                            // update.
                            m_CompoundPlateRadioButton.setSelected(true);
                            m_AspirationEventMenuItem.setEnabled(true);
                            return;
                        }
                    }

                    // With the bottle source in effect, the plate selection is cleared so no
                    // compound plate stays chosen.
                    if (!m_CompoundPlateRadioButton.isSelected()) {
                        m_CompoundPlateComboBox.setSelectedIndex(-1);
                    }
                    m_ParentInternalFrame.getTimeSeriesCardPanel()
                            .updateTimeSeriesFromProtocol();
                }
            }
        });
        m_CompoundGroup.add(m_CompoundPlateRadioButton);
        m_CompoundGroup.add(m_CompoundBottleRadioButton);
        sourcePanel.setLayout(new GridBagLayout());
        int row = 0;
        sourcePanel.add(m_CompoundPlateRadioButton, new GridBagConstraints(0,
                row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        sourcePanel.add(m_CompoundPlateComboBox, new GridBagConstraints(1, row,
                1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(1, 1, 1, 1), 0, 0));
        row++;
        sourcePanel.add(m_CompoundBottleRadioButton, new GridBagConstraints(0,
                row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        // create tree
        m_Root = new DefaultMutableTreeNode("");
        m_TreeModel = new DefaultTreeModel(m_Root);

        // create a JTree and its model
        m_Tree = new JTree(m_TreeModel);
        // With single selection, getSelectionPath names exactly one node. addObject, the removal
        // methods and the move methods all act on that node.
        m_Tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);

        // create and set the renderer
        OperationTreeRenderer renderer = new OperationTreeRenderer();
        m_Tree.setCellRenderer(renderer);

        // add listener
        m_Tree.addTreeSelectionListener(this);
        // Besides the selection listener, a mouse listener opens the popup menus that do all
        // editing of the tree.
        _addMouseListenerToIndexTree();

        JScrollPane treeView = new JScrollPane(m_Tree);

        // The split pane built below takes over treeView as its left side and is then added to the
        // same BorderLayout center. The split pane is what ends up displayed there.
        panel2.add(treeView, BorderLayout.CENTER);
        GuiUtil.jTreeExpandAll(m_Tree);

        // create the panel holding all the cards
        m_CardLayout = new CardLayout();
        m_Cards = new JPanel();
        m_Cards.setLayout(m_CardLayout);
        // Every card is registered twice under the same name, once in the CardLayout and once in
        // the lookup map, so valueChanged can fill the card and then show it by that name.
        m_CardPanelMap = new Hashtable();

        m_RootEmptyCard = new RootEmptyCard(this);
        m_Cards.add(ROOT_CARD_NAME, m_RootEmptyCard);
        m_CardPanelMap.put(ROOT_CARD_NAME, m_RootEmptyCard);

        m_ActionCard = new ActionCard(this);
        m_Cards.add(ACTION_CARD_NAME, m_ActionCard);
        m_CardPanelMap.put(ACTION_CARD_NAME, m_ActionCard);

        m_EventAspirateCard = new EventAspirateCard(this);
        m_Cards.add(EVENT_CARD_NAME_ASPIRATE, m_EventAspirateCard);
        m_CardPanelMap.put(EVENT_CARD_NAME_ASPIRATE,
                m_EventAspirateCard);

        m_EventDispenseCard = new EventDispenseCard(this);
        m_Cards.add(EVENT_CARD_NAME_DISPENSE, m_EventDispenseCard);
        m_CardPanelMap.put(EVENT_CARD_NAME_DISPENSE,
                m_EventDispenseCard);

        m_EventFlushCard = new EventFlushCard(this);
        m_Cards.add(EVENT_CARD_NAME_FLUSH, m_EventFlushCard);
        m_CardPanelMap
                .put(EVENT_CARD_NAME_FLUSH, m_EventFlushCard);

        m_EventPrimeCard = new EventPrimeCard(this);
        m_Cards.add(EVENT_CARD_NAME_PRIME, m_EventPrimeCard);
        m_CardPanelMap
                .put(EVENT_CARD_NAME_PRIME, m_EventPrimeCard);

        m_EventWashCard = new EventWashCard(this);
        m_Cards.add(EVENT_CARD_NAME_WASH, m_EventWashCard);
        m_CardPanelMap
                .put(EVENT_CARD_NAME_WASH, m_EventWashCard);

        JPanel cardHolder = new JPanel();
        cardHolder.setLayout(new BorderLayout());
        cardHolder.add(m_Cards, BorderLayout.CENTER);
        // create a split pane
        JSplitPane splitPane = new IUISplitPane(JSplitPane.HORIZONTAL_SPLIT,
                treeView, cardHolder);
        // The tree side starts 160 pixels wide.
        splitPane.setDividerLocation(160);
        splitPane.setOneTouchExpandable(false);
        panel2.add(splitPane, BorderLayout.CENTER);

        _createPopupMenu();
        // Raised only after the menus exist, so the radio button listeners can rely on
        // m_AspirationEventMenuItem being set.
        m_NotifyOtherGuy = true;

        // From here on, deviceChanged receives device property events.
        EventNotifier.getInstance().addPropertyListener(EventNotifier.DEVICE_PROPERTY, this);
    }

    /**
     * Refills the combo box from getPlates. When keepSelectedItem is true it reselects the plate
     * chosen before the refill; otherwise it leaves nothing selected.
     */
    public void updatePlateComboBox(boolean keepSelectedItem) {
        // Captured before the refill because adding the first element to an empty
        // DefaultComboBoxModel selects it automatically. That fires the item listener, which
        // overwrites m_PreviouslySelectedPlate.
        Plate plateToKeep = m_PreviouslySelectedPlate;
        ((DefaultComboBoxModel) m_CompoundPlateComboBox.getModel())
                .removeAllElements();
        SortableVector<Plate> plates = getPlates();
        for (int i = 0; i < plates.size(); i++) {
            ((DefaultComboBoxModel) m_CompoundPlateComboBox.getModel())
                    .addElement(plates.get(i));
        }
        // getIndexOf returns -1 for null or for a plate no longer in the list, and index -1 clears
        // the selection. The field is then resynced to what actually ended up selected.
        m_CompoundPlateComboBox
                .setSelectedIndex(((DefaultComboBoxModel) m_CompoundPlateComboBox
                        .getModel()).getIndexOf(keepSelectedItem ? plateToKeep : null));
        m_PreviouslySelectedPlate = (Plate) m_CompoundPlateComboBox.getSelectedItem();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.api.applications.boxer.listeners.DeviceListener#deviceChanged(com.api.applications.boxer.events.DeviceEvent e)
     */
    public void deviceChanged(DeviceEvent e) {
        // Only device changes belonging to the current protocol are checked against the compound
        // plate.
        if (e.isFromCurrentProtocol()) {
            _checkDeviceCompatibility(e.getNewDevice());
        }
    }

    /*
     * Tests compatibility between liquid handling plate and protocol's plate.
     */
    private void _checkDeviceCompatibility(IDevice newDevice) {
        // Compares the grid size of the selected compound plate with the given device. A mismatch
        // is reported as a status message and nothing is blocked. No check runs while the bottle
        // source is chosen, while the tree has no operations, or when either side is null.
        IDevice liquidHandlingPlate = getSelectedCompoundPlate();
        int frontLevelRoots = (((DefaultTreeModel) m_Tree.getModel())
                .getChildCount(m_Tree.getModel().getRoot()));
        // Make the check agains compound plate if it is selected only
        // If reagent bootle is selected, nothing to check against
        if (m_CompoundPlateRadioButton.isSelected() && frontLevelRoots > 0
                && newDevice != null && liquidHandlingPlate != null) {
            // A mismatch in either dimension is enough. For example, a protocol plate of 8 rows by
            // 12 columns against a compound plate of 16 by 24 produces the message.
            if ((newDevice.getColumns() != liquidHandlingPlate.getColumns()
                || newDevice.getRows() != liquidHandlingPlate.getRows())) {
                EventNotifier.getInstance().notifyMainFrameRequest(
                        MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
                        "LH Compound Plate Compatibility", "The Liquid Handling Compound Plate has a different number of rows/columns than the protocol's plate.");
            }
        }
    }

    /**
     * Fills the scan setup with the current operations, the source choice and a plate. When no
     * compound plate is selected, the protocol's own device is used as a fallback if it is a
     * Plate. When neither exists, the scan setup's compound plate is left unchanged.
     */
    public void updateScanSetupInfoFromGUI(ScanSetupInfo scanSetupInfo) {
        this.getLiquidHandlingOperationsList(); // This needed to extract
                                                // liquid handling from the
                                                // tree.
        Vector newLiquidHandlingOperationList = new Vector();
        // Make a copy of information
        if (m_LiquidHandlingOperationList != null
                && m_LiquidHandlingOperationList.size() > 0) {
            // Each entry comes from cloneOperation rather than the element held by the tree nodes.
            for (int i = 0; i < m_LiquidHandlingOperationList.size(); i++) {
                LiquidHandlingOperation currentOperation = m_LiquidHandlingOperationList
                        .elementAt(i);
                newLiquidHandlingOperationList.addElement(currentOperation
                        .cloneOperation());
            }
        }
        scanSetupInfo
                .setLiquidHandlingOperationList(newLiquidHandlingOperationList);
        // The flag records whether the compound plate radio button is selected.
        scanSetupInfo.setCompoundPlateSelectedForLiquidHandling(m_CompoundPlateRadioButton.isSelected());
        Plate plate = (Plate) m_CompoundPlateComboBox.getSelectedItem();

        // Check existing protocol in case user didn't select plate
        if (plate == null) {
            // Fallback used only when the combo box has no selection.
            AcquisitionProtocol protocol = ProtocolConfig
                    .getCurrentProtocol();
            if (protocol != null) {
                IDevice protocolDevice = protocol.getDevice();
                if (protocolDevice != null
                        && (protocolDevice instanceof Plate)) {
                    plate = (Plate) protocol.getDevice();
                }
            }
        }

        if (plate != null){
            // Set the compound Plate or the protocol's Plate...
            scanSetupInfo.setCompoundPlate(plate);
        }
    }

    /**
     * Derives the maximum dispense depth in whole millimetres from the protocol plate's geometry.
     * It passes that limit to the dispense card, and does nothing unless the protocol's device is
     * a Plate.
     */
    public void refresh(){
        AcquisitionProtocol currentProtocol = ProtocolConfig
                        .getCurrentProtocol();
        if (currentProtocol != null) {// Update the dispense card's maximum dispense depth from the protocol's plate
            IDevice protocolDevice = currentProtocol.getDevice();
            if (protocolDevice != null
                    && (protocolDevice instanceof Plate)) {
                Plate protocolPlate = (Plate) currentProtocol.getDevice();
                int offset = 1; // 1 mm offset value.
                // Depth equals plate height minus bottom height minus bottom thickness
                // (micrometres over 1000), less the 1 mm offset, rounded. For example, 14.35 − 3.0
                // − 0.18 − 1 = 10.17 rounds to 10.
                int maxAllowedZPosition = Math.round(
                        (float) (protocolPlate.getPlateHeight_mm()
                                - protocolPlate.getBottomHeight_mm()
                                - (protocolPlate.getBottomThickness_um() / 1000.0)) // change the um unit into mm unit.
                                - offset);
                m_EventDispenseCard.setMaxDispenseDepthValueInMM(maxAllowedZPosition);
            }
        }
    }

    /**
     * Reflects only the radio button. It can be true while the combo box holds no plate.
     */
    public boolean isCompoundPlateSelected() {
        return m_CompoundPlateRadioButton.isSelected();
    }

    /**
     * Returns null when the combo box has no selection.
     */
    public Plate getSelectedCompoundPlate() {
        return (Plate) m_CompoundPlateComboBox.getSelectedItem();
    }

    /**
     * Builds three menus: the root menu adds operations, the operation menu adds events or deletes
     * the operation, and the event menu deletes or moves an event. Each action ends with
     * _updateLiquidHandlingInfo so the operation list matches the tree.
     */
    private void _createPopupMenu() {
        m_RootPopupMenu = new JPopupMenu("Root Popup Menu");
        m_ActionNodePopupMenu = new JPopupMenu("Action Popup Menu");
        m_EventNodePopupMenu = new JPopupMenu("Event Popup Menu");

        // For root
        JMenuItem aMenuItem = new JMenuItem("Add New Operation");
        aMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Add an operation node (node type 0) to the tree
                String operationName = "New Operation";
                // The root popup is shown only after the handler selects the root, so addObject
                // hangs the new operation directly under the root.
                LiquidHandingIndexTreeNode nodeValue = new LiquidHandingIndexTreeNode(
                        operationName,
                        LiquidHandingIndexTreeNode.TREE_NODE_TYPE_ACTION);
                LiquidHandlingOperation operation = new LiquidHandlingOperation(
                        operationName);
                nodeValue.setValue(operation);
                // The new node is selected right away, which makes valueChanged show the Action
                // card for it.
                DefaultMutableTreeNode newNode = LiquidHandingCardPanel.this
                        .addObject(nodeValue);
                TreePath nodeValuePath = new TreePath(newNode.getPath());
                m_Tree.setSelectionPath(nodeValuePath);
                _updateLiquidHandlingInfo();
            }
        });
        m_RootPopupMenu.add(aMenuItem);

        // For action
        JMenu addEventMenu = new JMenu("Add New Event");
        m_ActionNodePopupMenu.add(addEventMenu);
        for (int i = 0; i < m_SupportedEventNameList.length; i++) {
            JMenuItem eventItem = new JMenuItem(m_SupportedEventNameList[i]);
            // Kept aside so the source radio buttons can enable or disable it.
            if (m_SupportedEventNameList[i].equals(EVENT_CARD_NAME_ASPIRATE)) { // for enable/disable aspirate.
                m_AspirationEventMenuItem = eventItem;
            }
            eventItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Add an event node (node type 1) to the tree
                    JMenuItem selectedMenuItem = (JMenuItem) evt.getSource();
                    String eventName = selectedMenuItem.getText();
                    LiquidHandingIndexTreeNode nodeValue = null;
                    // The clicked item's text picks the event type. Because the items are built
                    // from the same constants, each supported name matches one branch.
                    if (eventName.equals(EVENT_CARD_NAME_FLUSH)) {
                        nodeValue = new LiquidHandingIndexTreeNode(
                                EVENT_CARD_NAME_FLUSH,
                                LiquidHandingIndexTreeNode.TREE_NODE_TYPE_EVENT);
                        nodeValue.setValue(new LiquidHandlingFlushEvent());
                    } else if (eventName.equals(EVENT_CARD_NAME_PRIME)) {
                        nodeValue = new LiquidHandingIndexTreeNode(
                                EVENT_CARD_NAME_PRIME,
                                LiquidHandingIndexTreeNode.TREE_NODE_TYPE_EVENT);
                        nodeValue.setValue(new LiquidHandlingPrimeEvent());
                    } else if (eventName.equals(EVENT_CARD_NAME_ASPIRATE)) {
                        nodeValue = new LiquidHandingIndexTreeNode(
                                EVENT_CARD_NAME_ASPIRATE,
                                LiquidHandingIndexTreeNode.TREE_NODE_TYPE_EVENT);
                        nodeValue.setValue(new LiquidHandlingAspirateEvent());
                    } else if (eventName.equals(EVENT_CARD_NAME_DISPENSE)) {
                        nodeValue = new LiquidHandingIndexTreeNode(
                                EVENT_CARD_NAME_DISPENSE,
                                LiquidHandingIndexTreeNode.TREE_NODE_TYPE_EVENT);
                        nodeValue.setValue(new LiquidHandlingDispenseEvent());
                    } else if (eventName.equals(EVENT_CARD_NAME_WASH)) {
                        nodeValue = new LiquidHandingIndexTreeNode(
                                EVENT_CARD_NAME_WASH,
                                LiquidHandingIndexTreeNode.TREE_NODE_TYPE_EVENT);
                        nodeValue.setValue(new LiquidHandlingWashEvent());
                    }
                    // The operation popup is shown only with an operation selected, so the event
                    // becomes that operation's last child. Selecting it then shows the matching
                    // event card.
                    DefaultMutableTreeNode newNode = LiquidHandingCardPanel.this
                            .addObject(nodeValue);
                    TreePath nodeValuePath = new TreePath(newNode.getPath());
                    m_Tree.setSelectionPath(nodeValuePath);
                    _updateLiquidHandlingInfo();
                }
            });
            addEventMenu.add(eventItem);
        }
        aMenuItem = new JMenuItem("Delete Operation");
        // Deleting an operation also drops all of its event nodes, since removeNodeFromParent
        // takes the whole subtree. The root card is shown because the selection is gone.
        aMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Delete the current node in the tree
                LiquidHandingCardPanel.this.removeCurrentTreeNode();
                m_CardLayout.show(m_Cards, ROOT_CARD_NAME);
                _updateLiquidHandlingInfo();
            }
        });
        m_ActionNodePopupMenu.add(aMenuItem);

        // For event menu
        aMenuItem = new JMenuItem("Delete Event");
        aMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Delete the current node in the tree
                LiquidHandingCardPanel.this.removeCurrentTreeNode();
                m_CardLayout.show(m_Cards, ROOT_CARD_NAME);
                _updateLiquidHandlingInfo();
            }
        });
        m_EventNodePopupMenu.add(aMenuItem);

        // Moving reorders only within the same operation. The list is rebuilt afterwards so event
        // order follows the tree.
        aMenuItem = new JMenuItem("Move Up");
        aMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _moveEventUp();
                _updateLiquidHandlingInfo();
            }
        });
        m_EventNodePopupMenu.add(aMenuItem);

        aMenuItem = new JMenuItem("Move Down");
        aMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _moveEventDown();
                _updateLiquidHandlingInfo();
            }
        });
        m_EventNodePopupMenu.add(aMenuItem);

    }

    /**
     * Popups are handled on both press and release because platforms differ in which of the two is
     * the popup trigger. The double-click branch performs no action.
     */
    private void _addMouseListenerToIndexTree() {
        m_Tree.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent aMouseEvent) {
                if ((aMouseEvent.getButton() == MouseEvent.BUTTON1)
                        && (aMouseEvent.getClickCount() >= 2)) {

                }
            }

            public void mousePressed(MouseEvent e) {
                _popupHandler(e);
            }

            public void mouseReleased(MouseEvent e) {
                _popupHandler(e);
            }

            // Selects the row nearest the click before showing a menu, so the menu's actions
            // always apply to the node under the pointer. The root gets the root menu, and
            // operation and event nodes get their own menus.
            public void _popupHandler(MouseEvent e) {
                if (m_UILocked) {
                    return;
                }
                if (e.isPopupTrigger()) {
                    Point p = e.getPoint();
                    int x = p.x;
                    int y = p.y;
                    // getClosestPathForLocation returns the nearest row even when the click lands
                    // below the last row. It is null only when the tree has no rows.
                    TreePath path = m_Tree.getClosestPathForLocation(x, y);
                    if (path != null) {
                        m_Tree.setSelectionPath(path);
                        DefaultMutableTreeNode curQuestionNode = (DefaultMutableTreeNode) path
                                .getLastPathComponent();

                        if (curQuestionNode.isRoot()) {
                            m_RootPopupMenu.show(m_Tree, e.getX(), e.getY());
                        } else {
                            Object userObject = curQuestionNode.getUserObject();
                            if ((userObject != null)
                                    && (userObject instanceof LiquidHandingIndexTreeNode)) {
                                LiquidHandingIndexTreeNode connectionNode = (LiquidHandingIndexTreeNode) userObject;
                                if (connectionNode.getNodeType() == LiquidHandingIndexTreeNode.TREE_NODE_TYPE_ACTION) {
                                    m_ActionNodePopupMenu.show(m_Tree, e.getX(),
                                            e.getY());
                                } else if (connectionNode.getNodeType() == LiquidHandingIndexTreeNode.TREE_NODE_TYPE_EVENT) {
                                    m_EventNodePopupMenu.show(m_Tree, e.getX(),
                                            e.getY());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Remove the current selected node.
     */
    public void removeCurrentNode() {
        // Removes the node only from the selection, not from the tree. The root is excluded
        // because it has no parent.
        TreePath currentSelection = m_Tree.getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection
                    .getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode) (currentNode).getParent();
            if (parent != null) {
                m_Tree.getSelectionModel().removeSelectionPath(currentSelection);
            }
        }
    }

    /**
     * reload tells the view the structure changed, because removeAllChildren alone fires no model
     * events.
     */
    public void clearTree() {
        m_Root.removeAllChildren();
        m_TreeModel.reload();
    }

    /**
     * Remove the current selected tree node.
     */
    public void removeCurrentTreeNode() {
        // Goes through the model so listeners and the view see the removal. With nothing selected,
        // or the root selected, nothing happens.
        TreePath currentSelection = m_Tree.getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection
                    .getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode) (currentNode).getParent();
            if (parent != null) {
                m_TreeModel.removeNodeFromParent(currentNode);
            }
        }
    }

    /** Add child to the selected node, or to the root if nothing is selected */
    public DefaultMutableTreeNode addObject(Object child) {
        // Chooses the selected node as the parent, or the root when nothing is selected, and
        // always scrolls the new node into view.
        DefaultMutableTreeNode parentNode = null;
        TreePath parentPath = m_Tree.getSelectionPath();

        if (parentPath == null) {
            parentNode = m_Root;
        } else {
            parentNode = (DefaultMutableTreeNode) (parentPath
                    .getLastPathComponent());
        }

        return addObject(parentNode, child, true);
    }

    /**
     * Same as the three-argument form but without scrolling the new node into view.
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
            Object child) {
        return addObject(parent, child, false);
    }

    /** Add child to the specified node of tree */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
            Object child, boolean shouldBeVisible) {
        // Wraps the child in a new tree node and appends it as the last child of the parent (the
        // root when the parent is null). It returns the wrapper so callers can build a path to
        // select it.
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

        if (parent == null) {
            parent = m_Root;
        }

        // Inserting through the model, rather than on the node, is what makes the view show the
        // new child.
        m_TreeModel.insertNodeInto(childNode, parent, parent.getChildCount());

        // Make sure the user can see the lovely new node.
        if (shouldBeVisible) {
            m_Tree.scrollPathToVisible(new TreePath(childNode.getPath()));
        }
        // Added new element to the tree so test compatibility
        if (((DefaultTreeModel) (m_Tree.getModel()))
                .getChildCount(m_Tree.getModel().getRoot()) == 1) {
            // The count is taken from the root, so the check runs when the first operation is
            // added. It also runs when an event is added under the only operation, since the root
            // then still has one child.
            _checkDeviceCompatibility(ProtocolConfig.getCurrentProtocol()
                    .getDevice());
        }

        return childNode;
    }

    /**
     * Moves the selected node one place toward the top of its parent. It does this by swapping
     * user objects with the previous sibling rather than moving nodes, and the selection follows
     * the moved content. The first child stays in place.
     */
    private void _moveEventUp() {
        int index = -1;
        TreePath currentSelection = m_Tree.getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection
                    .getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode) (currentNode).getParent();
            if (parent != null) {
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    DefaultMutableTreeNode aChild = (DefaultMutableTreeNode) parent
                            .getChildAt(i);
                    // Finds the selected node's position as the first sibling whose user object
                    // equals it, so the position depends on the equals of
                    // LiquidHandingIndexTreeNode.
                    if (aChild.getUserObject().equals(
                            currentNode.getUserObject())) {
                        index = i;
                        break;
                    }
                }
                if (index > 0) {
                    int moveToIndex = index - 1;
                    DefaultMutableTreeNode aChild = (DefaultMutableTreeNode) parent
                            .getChildAt(moveToIndex);
                    if (aChild != null) {
                        // Swap the user objects
                        Object tmpObject = aChild.getUserObject();
                        // Only user objects change places, not the nodes. Both nodes are then
                        // reported as changed so the renderer redraws their labels.
                        aChild.setUserObject(currentNode.getUserObject());
                        currentNode.setUserObject(tmpObject);
                        _notifyTreeNodeChanged(aChild);
                        _notifyTreeNodeChanged(currentNode);
                        TreePath nodeValuePath = new TreePath(aChild.getPath());
                        m_Tree.setSelectionPath(nodeValuePath);
                    }
                }
            }
        }
    }

    /**
     * Mirror of _moveEventUp toward the bottom. The last child, at index childCount − 1, stays in
     * place.
     */
    private void _moveEventDown() {
        int index = -1;
        TreePath currentSelection = m_Tree.getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection
                    .getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode) (currentNode).getParent();
            if (parent != null) {
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    DefaultMutableTreeNode aChild = (DefaultMutableTreeNode) parent
                            .getChildAt(i);
                    if (aChild.getUserObject().equals(
                            currentNode.getUserObject())) {
                        index = i;
                        break;
                    }
                }
                // The index is -1 when no sibling matched, and that case, like the last position,
                // leaves the tree unchanged.
                if ((index >= 0) && (index < (childCount - 1))) {
                    int moveToIndex = index + 1;
                    DefaultMutableTreeNode aChild = (DefaultMutableTreeNode) parent
                            .getChildAt(moveToIndex);
                    if (aChild != null) {
                        // Swap the user objects
                        Object tmpObject = aChild.getUserObject();
                        aChild.setUserObject(currentNode.getUserObject());
                        currentNode.setUserObject(tmpObject);
                        _notifyTreeNodeChanged(aChild);
                        _notifyTreeNodeChanged(currentNode);
                        TreePath nodeValuePath = new TreePath(aChild.getPath());
                        m_Tree.setSelectionPath(nodeValuePath);
                    }
                }
            }
        }
    }

    /**
     * Replaces m_LiquidHandlingOperationList with a new Vector built from the tree. Any list
     * obtained earlier is not updated. Operations are visited in tree order, and each one's event
     * list is rebuilt from its event nodes in order.
     */
    private void _updateLiquidHandlingInfo() {
        m_LiquidHandlingOperationList = new Vector();
        // Synchronize the nodes into the operation list
        int childCount = m_Root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) m_Root
                    .getChildAt(i);
            LiquidHandingIndexTreeNode indexNode = (LiquidHandingIndexTreeNode) aNode
                    .getUserObject();
            LiquidHandlingOperation aOperation = (LiquidHandlingOperation) indexNode
                    .getValue();
            // refreshEventList runs before the events are added back from the child nodes, so that
            // each event of the tree is added to the operation in order.
            aOperation.refreshEventList();

            int eventNodesCount = aNode.getChildCount();
            for (int j = 0; j < eventNodesCount; j++) {
                DefaultMutableTreeNode eventTreeNode = (DefaultMutableTreeNode) aNode
                        .getChildAt(j);
                LiquidHandingIndexTreeNode indexNode2 = (LiquidHandingIndexTreeNode) eventTreeNode
                        .getUserObject();
                LiquidHandlingEvent aLiquidHandlingEvent = (LiquidHandlingEvent) indexNode2
                        .getValue();
                aOperation.addEvent(aLiquidHandlingEvent);
            }

            // Verify the sequencing operation
            if (aOperation.containsAspirateOrDispenseEvent()
                    && aOperation.isSequencingOperationSelected()) {
                // Operations that contain an aspirate or dispense event have sequencing turned
                // off, and the change is logged and shown in the status bar.
                String operationInfoMsg = aOperation.getOperationName()
                        + " operation";
                String infoMsg = "Sequencing events are disabled";
                Debug.info(this, operationInfoMsg + ": " + infoMsg);
                m_MainFrame.displayStatus(operationInfoMsg, infoMsg);
                aOperation.disableSequencingOperation();
            }
            // With the bottle source, operations containing an aspirate event are left out of the
            // list but stay in the tree, and a warning is shown for each of them.
            if (m_CompoundBottleRadioButton.isSelected()) {
                if (aOperation.containsAspirateEvent()) {
                    String displayMsg = "'"
                            + aOperation.getOperationName()
                            + "' contains Aspirate event which could not be supported when use reagent bottle. remove this operation from the list";
                    Debug.warn(this, displayMsg);
                    m_MainFrame.displayStatus(displayMsg);
                } else {
                    m_LiquidHandlingOperationList.addElement(aOperation);
                }
            } else {
                m_LiquidHandlingOperationList.addElement(aOperation);
            }
        }
    }

    /**
     * Reloads the tree and the source controls from the current protocol, then refreshes the
     * Action card. It does nothing when no protocol is current.
     */
    public void updateGuiInfoFromProtocol() {
        AcquisitionProtocol protocol = ProtocolConfig
                .getCurrentProtocol();
        if (protocol != null) {
        	mapProtocolToUserControls(protocol);
        	m_ActionCard.updateGuiInfo();
        }
    }

    /**
     * On becoming visible, clears the plate selection when the protocol records no compound plate
     * name. The Action card is refreshed whenever a protocol is current.
     */
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag == true) {
            AcquisitionProtocol protocol = ProtocolConfig
                    .getCurrentProtocol();
            if (protocol != null) {
            	PlateMap aPlateMap = protocol.getPlateMap();
            	LiquidHandling aLiquidHandling = aPlateMap.getLiquidHandling();
            	// The plate map is used without a null check here, unlike in
            	// mapProtocolToUserControls.
            	if(aLiquidHandling == null || aLiquidHandling.getPlate_name() == null){
            		m_CompoundPlateComboBox.setSelectedIndex(-1);
            	}
                m_ActionCard.updateGuiInfo();
            }
        }

    }

    /**
     * Writes the source choice and all operations into the protocol's LiquidHandling. Operation
     * ids are their list positions j, and event ids are positions k within their operation.
     */
    private void _mapUserControlsToProtocol(){
    	// get the current protocol
    	Vector liquidHandlingOperationList = getLiquidHandlingOperationsList();
        AcquisitionProtocol aProtocol = ProtocolConfig.getCurrentProtocol();
        PlateMap  aPlateMap = aProtocol.getPlateMap();
        LiquidHandling aLiquidHandling = aPlateMap.getLiquidHandling();
        // A new LiquidHandling is built for the protocol when the plate map has none.
        if(aLiquidHandling == null ){
        	 aLiquidHandling =  new LiquidHandling(aProtocol);
        }
        aLiquidHandling.setFrom_bottle(m_CompoundBottleRadioButton.isSelected());
        // A plate name is stored only when the compound plate source is chosen and a plate is
        // selected; otherwise it is stored as null.
        if(m_CompoundPlateRadioButton.isSelected()){
        	if (getSelectedCompoundPlate() != null){
        		aLiquidHandling.setPlate_name(getSelectedCompoundPlate()
        				.getName());
        	}else {
        		aLiquidHandling.setPlate_name(null);
        	}
        }else {
    		aLiquidHandling.setPlate_name(null);
        }
        // An empty or null list stores a zero-length array, so the protocol's operations are
        // replaced rather than left as they were.
        if (liquidHandlingOperationList != null
            && liquidHandlingOperationList.size() > 0) {
            Operation[] operationArray = new Operation[liquidHandlingOperationList.size()];
            for (int j = 0; j < liquidHandlingOperationList.size(); j++) {
                LiquidHandlingOperation operation = (LiquidHandlingOperation) liquidHandlingOperationList
                        .elementAt(j);
                if (operation != null) {
                    String operationName = operation.getOperationName();
                    Operation aOperation = new Operation(aProtocol);
                    // The operation flags for pre-experiment, post-experiment and end of
                    // row/column are copied from the editor object.
                    aOperation.setId(j);
                    aOperation.setTitle(operationName);
                    aOperation.setPre_experiment(operation
                            .isPreExperimentSelected());
                    aOperation.setPost_experiment(operation
                            .isPostExperimentSelected());
                    aOperation.setEnd_row_column(operation.isEndOfRowColSelected());

                    Vector eventList = operation.getEventList();
                    if (eventList != null && eventList.size() > 0) {

                        ProtocolLiquidHandlingEvent aProtocolLiquidHandlingEvent[] = new ProtocolLiquidHandlingEvent[eventList
                                .size()];
                        for (int k = 0; k < eventList.size(); k++) {
                            LiquidHandlingEvent liquidhandlingEvent = (LiquidHandlingEvent) eventList
                                    .elementAt(k);
                            String eventName = liquidhandlingEvent
                                    .getEventName();
                            // Each event's name, compared without regard to case, picks its
                            // protocol type. The cast to the matching editor subclass assumes the
                            // name and the class agree.
                            if (eventName
                                    .equalsIgnoreCase(EVENT_CARD_NAME_ASPIRATE)) {
                                LiquidHandlingAspirateEvent aspirate = (LiquidHandlingAspirateEvent) liquidhandlingEvent;
                                Aspirate aAspirate = new Aspirate(aProtocol);
                                aAspirate.setId(k);
                                aAspirate.setName(eventName);
                                aAspirate.setDelay_sec(aspirate.getDelay_sec());
                                aAspirate.setFlowRate_ul_psec(aspirate
                                        .getFlowRate());
                                aAspirate.setVolume_ul(aspirate.getVolume_ul());
                                aProtocolLiquidHandlingEvent[k] = aAspirate;
                            } else if (eventName
                                    .equalsIgnoreCase(EVENT_CARD_NAME_DISPENSE)) {
                                LiquidHandlingDispenseEvent dispense = (LiquidHandlingDispenseEvent) liquidhandlingEvent;
                                Dispense aDispense = new Dispense(aProtocol);
                                aDispense.setId(k);
                                aDispense.setName(eventName);
                                aDispense.setContact_dispensing(dispense
                                        .isContactDispensingSelected());
                                // The dispense height is written only for contact dispensing.
                                // Otherwise the protocol Dispense keeps whatever height it starts
                                // with.
                                if (dispense.isContactDispensingSelected()) {
                                    aDispense
                                    .setDispense_height_MM(dispense
                                            .getDispenseHeight_MM());
                                }

                                aDispense.setFlow_rate(dispense.getFlowRate());
                                aDispense.setVolume_ul(dispense.getVolume_ul());
                                aDispense.setDelay_sec(dispense.getDelay_sec());
                                aDispense.setDispense_off_center(dispense
                                        .shouldApplyOffCenter());
                                aDispense.setMixing(dispense
                                        .isMixingSelected());
                                aDispense.setMixingCycles(dispense.getMixingCycles());
                                aDispense.setMixingVolume_ul(dispense.getMixingVolume_ul());
                                aProtocolLiquidHandlingEvent[k] = aDispense;
                            } else if (eventName
                                    .equalsIgnoreCase(EVENT_CARD_NAME_FLUSH)) {
                                // Flush and prime carry only an id and a name. They have no
                                // parameters to copy.
                                Flush aFlush = new Flush(aProtocol);
                                aFlush.setId(k);
                                aFlush.setName(eventName);
                                aProtocolLiquidHandlingEvent[k] = aFlush;
                            } else if (eventName
                                    .equalsIgnoreCase(EVENT_CARD_NAME_PRIME)) {
                                Prime aPrime = new Prime(aProtocol);
                                aPrime.setId(k);
                                aPrime.setName(eventName);
                                aProtocolLiquidHandlingEvent[k] = aPrime;
                            } else if (eventName
                                    .equalsIgnoreCase(EVENT_CARD_NAME_WASH)) {
                                LiquidHandlingWashEvent wash = (LiquidHandlingWashEvent) liquidhandlingEvent;
                                Wash aWash = new Wash(aProtocol);
                                aWash.setId(k);
                                aWash.setName(eventName);
                                aWash.setVolume_ul(wash.getVolume_ul());
                                aProtocolLiquidHandlingEvent[k] = aWash;
                            }

                        }
                        // An event whose name matches none of the five branches leaves a null slot
                        // at its index in this array.
                        aOperation
                                .setProtocolLiquidHandlingEvents(aProtocolLiquidHandlingEvent);
                    }
                    operationArray[j] = aOperation;

                }
            }
            // A null operation in the list likewise leaves a null slot in operationArray.
            aLiquidHandling.setOperations(operationArray);
        }else {
        	aLiquidHandling.setOperations(new Operation[0]);
        }

    }

    /**
     * Reads the protocol's LiquidHandling into new editor operations and events, sets the plate
     * combo box and the source radio buttons, then replaces the tree through
     * setLiquidHandlingOperationList. With no protocol or no plate map, an empty list is loaded.
     */
    public void mapProtocolToUserControls(AcquisitionProtocol protocol) {
        Vector newLiquidHandlingOperationList = new Vector();
        if (protocol != null) {
        	// Map out the information from protocol to user controls.
        	PlateMap  aPlateMap = protocol.getPlateMap();
    		if(aPlateMap !=null){
                LiquidHandling aLiquidHandling = aPlateMap.getLiquidHandling();
        		if(aLiquidHandling != null){
                    // populate the compound plate combo box with info from protocol
        			String compoundPlateName = aLiquidHandling.getPlate_name();
        			// A null or unknown plate name gives getIndexOf a value of -1, which clears
        			// the combo box selection.
        			Plate aPlate = m_Plates.get(compoundPlateName);
        			m_CompoundPlateComboBox.setSelectedIndex(((DefaultComboBoxModel) m_CompoundPlateComboBox
        	                .getModel()).getIndexOf(aPlate));
                    // setSelected on a radio button fires no action event, so the reagent bottle
                    // dialog and the time series update do not run while loading.
                    if (aLiquidHandling.isFrom_bottle()){
                        m_CompoundBottleRadioButton.setSelected(aLiquidHandling
                                .isFrom_bottle()); // from bottle
                        m_CompoundPlateRadioButton.setSelected(false);
                    } else {
                        m_CompoundBottleRadioButton.setSelected(aLiquidHandling
                                .isFrom_bottle()); // from bottle
                        m_CompoundPlateRadioButton.setSelected(true);
                    }

                    // set operation
                    Operation[] operationArray = aLiquidHandling.getOperations();
                    // Each protocol Operation becomes a new LiquidHandlingOperation named by its
                    // title and carrying its three flags.
                    for (int i = 0; i < operationArray.length; i++) {
                        Operation aOperation = operationArray[i];
                        LiquidHandlingOperation operation = new LiquidHandlingOperation(
                                aOperation.getTitle());
                        // set pre/post experiment settings
                        operation.setPreExperimentSelected(aOperation
                                .isPre_experiment());
                        operation.setPostExperimentSelected(aOperation
                                .isPost_experiment());
                        operation.setEndOfRowColSelected(aOperation.isEnd_row_column());
                        // set event
                        Vector eventList = new Vector();
                        ProtocolLiquidHandlingEvent[] protocolLiquidHandlingEventArray = aOperation
                                .getProtocolLiquidHandlingEvents();
                        // The event list is set only when the protocol operation has events.
                        // Otherwise the new operation keeps the list it was created with.
                        if (protocolLiquidHandlingEventArray != null
                                && protocolLiquidHandlingEventArray.length > 0) {
                            for (int j = 0; j < protocolLiquidHandlingEventArray.length; j++) {
                                ProtocolLiquidHandlingEvent aProtocolLiquidHandlingEvent = protocolLiquidHandlingEventArray[j];
                                String eventName = aProtocolLiquidHandlingEvent
                                        .getName();

                                if (eventName
                                        .equalsIgnoreCase(EVENT_CARD_NAME_ASPIRATE)) {
                                    LiquidHandlingAspirateEvent aspirateEvent = new LiquidHandlingAspirateEvent();
                                    Aspirate aAspirate = (Aspirate) aProtocolLiquidHandlingEvent;
                                    aspirateEvent.setDelay_sec(aAspirate
                                            .getDelay_sec());
                                    aspirateEvent.setFlowRate(aAspirate
                                            .getFlowRate_ul_psec());
                                    aspirateEvent.setVolume_ul(aAspirate
                                            .getVolume_ul());
                                    eventList.add(aspirateEvent);
                                } else if (eventName
                                        .equalsIgnoreCase(EVENT_CARD_NAME_DISPENSE)) {
                                    LiquidHandlingDispenseEvent dispenseEvent = new LiquidHandlingDispenseEvent();
                                    Dispense aDispense = (Dispense) aProtocolLiquidHandlingEvent;
                                    dispenseEvent
                                            .setContactDispensingSelected(aDispense
                                                    .isContact_dispensing());
                                    dispenseEvent.setDelay_sec(aDispense
                                            .getDelay_sec());
                                    // The cast drops any fractional part of the stored height, so
                                    // 4.7 would load as 4.
                                    dispenseEvent
                                            .setDispenseHeight_MM((int) aDispense
                                                    .getDispense_height_MM());
                                    dispenseEvent.setFlowRate(aDispense
                                            .getFlow_rate());
                                    dispenseEvent.setVolume_ul(aDispense
                                            .getVolume_ul());
                                    dispenseEvent.setApplyOffCenter(aDispense
                                            .isDispense_off_center());
                                    dispenseEvent.setMixingCycles(aDispense.getMixingCycles());
                                    dispenseEvent.setMixingSelected(aDispense
                                            .isMixing());
                                    dispenseEvent.setMixingVolume_ul(aDispense.getMixingVolume_ul());
                                    eventList.add(dispenseEvent);
                                } else if (eventName
                                        .equalsIgnoreCase(EVENT_CARD_NAME_FLUSH)) {
                                    LiquidHandlingFlushEvent flushEvent = new LiquidHandlingFlushEvent();
                                    eventList.add(flushEvent);
                                } else if (eventName
                                        .equalsIgnoreCase(EVENT_CARD_NAME_PRIME)) {
                                    LiquidHandlingPrimeEvent primeEvent = new LiquidHandlingPrimeEvent();
                                    eventList.add(primeEvent);
                                } else if (eventName
                                        .equalsIgnoreCase(EVENT_CARD_NAME_WASH)) {
                                    LiquidHandlingWashEvent washEvent = new LiquidHandlingWashEvent();
                                    Wash aWash = (Wash) aProtocolLiquidHandlingEvent;
                                    washEvent.setVolume_ul(aWash.getVolume_ul());
                                    eventList.add(washEvent);
                                }
                            }
                            operation.setEventList(eventList);
                        }
                        newLiquidHandlingOperationList.add(operation);
                    }
        		} else {
        			m_CompoundPlateComboBox.setSelectedIndex(-1);
        		}
        	}
        }
        // This check runs even when the protocol had no liquid handling, because it works on
        // whatever list was built.
        TimeSchedule timeSchedule = (protocol != null && protocol.getPlateMap() != null)
                ? protocol.getPlateMap().getTimeSchedule() : null;
        if(timeSchedule != null) {
            String modeName = timeSchedule.getModeName();
            if(modeName != null
                    && modeName
                            .equalsIgnoreCase(TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_XML[TimeSeriesCardPanel.MODE_LOOK_WALK_LOOK])) {
                // The end of row/column flag is cleared on every loaded operation while the
                // look-walk-look scan mode is selected, and each change is logged as a warning.
                if(newLiquidHandlingOperationList.size() > 0) {
                    for(int i = 0; i < newLiquidHandlingOperationList.size(); i++) {
                        LiquidHandlingOperation aLiquidHandlingOperation = (LiquidHandlingOperation)newLiquidHandlingOperationList
                                .elementAt(i);
                        if(aLiquidHandlingOperation.isEndOfRowColSelected()) {
                            aLiquidHandlingOperation
                                    .setEndOfRowColSelected(false);
                            Debug
                                    .warn(
                                            this,
                                            "'End of row/column' sequencing operation is disabled in '"
                                                    + aLiquidHandlingOperation
                                                            .getOperationName()
                                                    + "' operation because '"
                                                    + TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_GUI[TimeSeriesCardPanel.MODE_LOOK_WALK_LOOK]
                                                    + "' mode is selected for the time series point scan.");
                        }
                    }
                }
            }
        }
        // This also runs the check that keeps each sequencing flag on a single operation.
        setLiquidHandlingOperationList(newLiquidHandlingOperationList);
    }

    /**
     * With no current protocol, nothing is written.
     */
    public void retrieveProtocolInfoFromGui() {
        if (ProtocolConfig.getCurrentProtocol() != null)
            _mapUserControlsToProtocol();
    }

    /**
     * Locks every card and both radio buttons. The plate combo box is disabled only when the main
     * frame reports protocol type 1 and is otherwise left enabled.
     */
    public void lockUI() {
        m_UILocked = true;
        m_RootEmptyCard.lockUI();
        m_ActionCard.lockUI();
        m_EventAspirateCard.lockUI();
        m_EventDispenseCard.lockUI();
        m_EventFlushCard.lockUI();
        m_EventPrimeCard.lockUI();
        m_EventWashCard.lockUI();
        m_CompoundPlateRadioButton.setEnabled(false);
        m_CompoundBottleRadioButton.setEnabled(false);
        if(m_MainFrame.getCurrentProtocolType() == 1) {
            m_CompoundPlateComboBox.setEnabled(false);
        } else {
            m_CompoundPlateComboBox.setEnabled(true);
        }
    }

    /**
     * Re-enables every control that lockUI touches, including the plate combo box whatever the
     * protocol type.
     */
    public void unlockUI() {
        m_UILocked = false;
        m_RootEmptyCard.unlockUI();
        m_ActionCard.unlockUI();
        m_EventAspirateCard.unlockUI();
        m_EventDispenseCard.unlockUI();
        m_EventFlushCard.unlockUI();
        m_EventPrimeCard.unlockUI();
        m_EventWashCard.unlockUI();
        m_CompoundPlateRadioButton.setEnabled(true);
        m_CompoundBottleRadioButton.setEnabled(true);
        m_CompoundPlateComboBox.setEnabled(true);

    }

    /**
     * Rebuilds the list from the tree on every call, so the result always matches the tree. Under
     * the bottle source it leaves out operations with aspirate events.
     */
    public Vector<LiquidHandlingOperation> getLiquidHandlingOperationsList() {
        _updateLiquidHandlingInfo();
        return m_LiquidHandlingOperationList;
    }

    /***********************************************************************
     * Inner class OperationTreeRenderer
     **********************************************************************/
    private class OperationTreeRenderer extends DefaultTreeCellRenderer {

        // Class:
        // private class OperationTreeRenderer extends DefaultTreeCellRenderer
        // Description:
        // This class is used to define how the tree node is rendered.

        // rootImage
        ImageIcon m_RootIcon = null;

        /**
         * The root icon is loaded once per renderer. Only the root row uses it.
         */
        public OperationTreeRenderer() {
            super();
            m_RootIcon = SimpleImageIcon.loadImageIcon("/images/execute10.gif");
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
                    leaf, row, hasFocus);
            // Non-root rows get no icon at all. This overrides the default folder and leaf icons.
            if (((DefaultMutableTreeNode) value).isRoot()) {
                setIcon(m_RootIcon);
            } else {
                setIcon(null);
            }
            return this;
        }

    }

    /**
     * Clears the tree and rebuilds it from the given operations, one operation node per operation
     * with one event node per event. It returns the editor to the root card. A null list instead
     * resets the source to the compound plate with no plate selected.
     */
    public void setLiquidHandlingOperationList(Vector aLiquidHandlingOperationList) {
        m_CardLayout.show(m_Cards, ROOT_CARD_NAME);
        clearTree();
        // The field is assigned before _checkSequencingOperationStatus runs because that method
        // reads the field, not the parameter.
        this.m_LiquidHandlingOperationList = aLiquidHandlingOperationList;
        if (aLiquidHandlingOperationList != null) {

            DefaultMutableTreeNode tmpOperationNode = null;

            LiquidHandlingOperation aOperation = null;

            DefaultMutableTreeNode tmpEventNode = null;

            LiquidHandlingEvent aEvent = null;

            // Update UI to reflect sequencing operation across operations:
            _checkSequencingOperationStatus();
            for (int i = 0; i < aLiquidHandlingOperationList.size(); i++) {
                aOperation = (LiquidHandlingOperation) aLiquidHandlingOperationList
                        .elementAt(i);
                LiquidHandingIndexTreeNode indexNode = new LiquidHandingIndexTreeNode(
                        aOperation.getOperationName(),
                        LiquidHandingIndexTreeNode.TREE_NODE_TYPE_ACTION);
                indexNode.setValue(aOperation);
                tmpOperationNode = new DefaultMutableTreeNode(indexNode);

                // Nodes are added directly rather than through the model. The earlier reload in
                // clearTree and the final expand make them visible.
                m_Root.add(tmpOperationNode);
                Vector vector = aOperation.getEventList();
                for (int j = 0; j < vector.size(); j++) {
                    aEvent = (LiquidHandlingEvent) vector.elementAt(j);
                    LiquidHandingIndexTreeNode indexNode2 = new LiquidHandingIndexTreeNode(
                            aEvent.getEventName(),
                            LiquidHandingIndexTreeNode.TREE_NODE_TYPE_EVENT);
                    indexNode2.setValue(aEvent);
                    tmpEventNode = new DefaultMutableTreeNode(indexNode2);
                    tmpOperationNode.add(tmpEventNode);
                }
            }

        } else {
            // The notify flag is lowered around clearing the plate selection, then raised again.
            m_CompoundPlateRadioButton.setSelected(true);
            m_CompoundBottleRadioButton.setSelected(false);
            m_NotifyOtherGuy = false;
            m_CompoundPlateComboBox.setSelectedIndex(-1);
            m_NotifyOtherGuy = true;
        }

        // The Aspirate menu entry follows the source choice as it stands after loading.
        if (m_AspirationEventMenuItem != null) { // update aspirate event
            if (m_CompoundPlateRadioButton.isSelected()) {
                m_AspirationEventMenuItem.setEnabled(true);
            } else {
                m_AspirationEventMenuItem.setEnabled(false);
            }
        }

        GuiUtil.jTreeExpandAll(m_Tree);
    }

    /**
     * Keeps each of the pre-experiment, post-experiment and end of row/column flags on at most one
     * operation. In list order, the first operation with a flag keeps it and later ones lose it,
     * with a warning. For example, with A(pre), B(pre, post) and C(post), A keeps pre, B loses pre
     * but keeps post, and C loses post.
     */
    private void _checkSequencingOperationStatus() {
        if (m_LiquidHandlingOperationList != null
                && m_LiquidHandlingOperationList.size() > 0) {
            LiquidHandlingOperation preOperation = null;
            LiquidHandlingOperation postOperation = null;
            LiquidHandlingOperation endRowColOperation = null;

            for (int i = 0; i < m_LiquidHandlingOperationList.size(); i++) {
                LiquidHandlingOperation aOperation = m_LiquidHandlingOperationList
                        .elementAt(i);
                // The three flags are handled independently, so one operation can keep all three.
                if (aOperation.isPreExperimentSelected()) {
                    if (preOperation == null) {
                        preOperation = aOperation;
                    } else {
                        aOperation.setPreExperimentSelected(false);
                        String displayMsg = "'Pre-experiment' has been assigned to '"
                                + preOperation.getOperationName()
                                + "' operation, disable this feature in '"
                                + aOperation.getOperationName() + "' operation.";
                        Debug.warn(this, displayMsg);
                        m_MainFrame.displayStatus(displayMsg);
                    }
                }
                if (aOperation.isPostExperimentSelected()) {
                    if (postOperation == null) {
                        postOperation = aOperation;
                    } else {
                        aOperation.setPostExperimentSelected(false);
                        String displayMsg = "'Post-experiment' has been assigned to '"
                                + postOperation.getOperationName()
                                + "' operation, disable this feature in '"
                                + aOperation.getOperationName() + "' operation.";
                        Debug.warn(this, displayMsg);
                        m_MainFrame.displayStatus(displayMsg);
                    }
                }
                if (aOperation.isEndOfRowColSelected()) {
                    if (endRowColOperation == null) {
                        endRowColOperation = aOperation;
                    } else {
                        aOperation.setEndOfRowColSelected(false);
                        String displayMsg = "'End of row/column' has been assigned to '"
                                + endRowColOperation.getOperationName()
                                + "' operation, disable this feature in '"
                                + aOperation.getOperationName() + "' operation.";
                        Debug.warn(this, displayMsg);
                        m_MainFrame.displayStatus(displayMsg);
                    }
                }
            }
        }
    }

    /**
     * Loads a fixed sample of three operations into the tree: one with a single flush, one with an
     * aspirate followed by a dispense, and one with a single wash.
     */
    private void _createTestingLiquidHandlingOperationList() {
        Vector liquidHandlingOperationList = new Vector();

        // First operation
        LiquidHandlingOperation aOperation = new LiquidHandlingOperation(
                "System Flush");
        Vector eventList = new Vector();
        LiquidHandlingFlushEvent flushEvent = new LiquidHandlingFlushEvent();
        eventList.addElement(flushEvent);
        aOperation.setEventList(eventList);
        liquidHandlingOperationList.addElement(aOperation);

        // Second operation
        aOperation = new LiquidHandlingOperation("Agonist");
        eventList = new Vector();
        // First event
        LiquidHandlingAspirateEvent aspirateEvent = new LiquidHandlingAspirateEvent();
        aspirateEvent.setVolume_ul(50);
        aspirateEvent.setFlowRate(100);
        aspirateEvent.setDelay_sec(20);
        aspirateEvent.setCompoundBottlSelected(true);
        aspirateEvent.setCompoundPlateName("Greiner uClear");
        eventList.addElement(aspirateEvent);

        // Second event
        LiquidHandlingDispenseEvent dispenseEvent = new LiquidHandlingDispenseEvent();
        dispenseEvent.setVolume_ul(45);
        dispenseEvent.setFlowRate(100);
        dispenseEvent.setDelay_sec(0);
        dispenseEvent.setDispenseHeight_MM(4);
        eventList.addElement(dispenseEvent);
        aOperation.setEventList(eventList);
        liquidHandlingOperationList.addElement(aOperation);

        // Third operation
        aOperation = new LiquidHandlingOperation("System Wash");
        eventList = new Vector();
        LiquidHandlingWashEvent washEvent = new LiquidHandlingWashEvent();
        washEvent.setVolume_ul(50);
        eventList.addElement(washEvent);
        aOperation.setEventList(eventList);
        liquidHandlingOperationList.addElement(aOperation);

        setLiquidHandlingOperationList(liquidHandlingOperationList);
    }    
    
    /**
     * Get list of plates from the resource and sort them.
     * 
     * @return a sorted list of plates.
     */
    private SortableVector<Plate> getPlates() {
        // A null or empty plate map gives an empty list, never null.
        SortableVector<Plate> result = new SortableVector<Plate>();
        if(m_Plates != null && !m_Plates.isEmpty()) {
            result.addAll(m_Plates.values());
        }
        // The element type is set from a Plate made with a null protocol before sorting by
        // Device.SORT_ATTR_NAME, so the combo box lists plates in name order.
        result.setObjectType(new Plate((AcquisitionProtocol)null));
        result.sort(Device.SORT_ATTR_NAME);
        return result;
    }

    /**
     * Get list of known plates.
     * 
     * @return a vector of plates with their properties. The values are not in any particular order.
     */
    public SortableVector<Plate> getPlateList() {
        // Returns the plates in the map's own order, unsorted, unlike getPlates.
        SortableVector<Plate> result = new SortableVector<Plate>();
        result.addAll(m_Plates.values());
        return result;
    }
    
    /**
     * Find the plate by the provided name.
     * 
     * @param name name of the plate
     * @return if no plate found the method returns null, otherwise the plate with provided name.
     */
    public Plate findPlateByName(String name) {
        // Linear search returning the first plate whose name equals the argument exactly. It
        // returns null when no plate matches, including when the argument is null.
        Plate result = null;
        Collection<Plate> platelist = m_Plates.values();
        for(Iterator<Plate> plateiter = platelist.iterator(); plateiter.hasNext();) {
            Plate plate = plateiter.next();
            if(plate.getName().equals(name)) {
                result = plate;
                break;
            }
        }
        return result;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Does nothing until the constructor has finished or while setLiquidHandlingOperationList
        // has lowered the flag.
        if (m_NotifyOtherGuy){
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_Tree.getLastSelectedPathComponent();
            TreePath path = m_Tree.getSelectionPath();

            if (node == null)
                // Nothing is selected.
                return;
            Object nodeInfo = node.getUserObject();
            // Selecting the root shows the empty card. Any other node shows the Action card for
            // operations, or the card named after the event.
            if (node.isRoot()) {
                m_CardLayout.show(m_Cards, ROOT_CARD_NAME);
            } else {
                LiquidHandingIndexTreeNode indexNode = (LiquidHandingIndexTreeNode) nodeInfo;
                String targetCardName = null;
                // node type 0: operation, 1: event
                if (indexNode.getNodeType() == LiquidHandingIndexTreeNode.TREE_NODE_TYPE_ACTION) {
                    targetCardName = ACTION_CARD_NAME;
                } else if (indexNode.getNodeType() == LiquidHandingIndexTreeNode.TREE_NODE_TYPE_EVENT) {
                    // For events, the node name is also the card key, so a name that is not one of
                    // the event constants finds no card. CardLayout ignores a show request for an
                    // unknown name.
                    targetCardName = indexNode.getNodeName();
                }
                LiquidHandlingCard card = (LiquidHandlingCard) m_CardPanelMap
                        .get(targetCardName);

                // The card is filled from the node before being shown, so it never briefly
                // displays the previous node's values.
                if (card != null) {
                    card.updateGuiInfoFromIndexTreeNode(indexNode);
                }
                m_CardLayout.show(m_Cards, targetCardName);
            }
        }
    }

    /**
     * Redraws the selected node after its data has changed, so its label in the tree reflects the
     * edit.
     */
    public void updateIndexTreeInfo() {
        DefaultMutableTreeNode currentSelectIndexNode = (DefaultMutableTreeNode) m_Tree
                .getLastSelectedPathComponent();
        if (currentSelectIndexNode != null) {
            _notifyTreeNodeChanged(currentSelectIndexNode);
        }
        m_Tree.repaint();

    }

    /**
     * nodeChanged makes the tree re-measure and redraw the node's label after its user object or
     * text has changed.
     */
    private void _notifyTreeNodeChanged(DefaultMutableTreeNode aTreeNode) {
        ((DefaultTreeModel) m_Tree.getModel()).nodeChanged(aTreeNode);
    }

}
