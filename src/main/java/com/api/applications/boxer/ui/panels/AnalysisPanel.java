/*
 * A Swing panel for managing analysis instances: a tree on the left lists each available analysis
 * type and, under it, the instances created from it, while a card layout on the right shows the
 * input UI of the selected instance. The panel registers as a listener on the AnalysisModel, and
 * analysisAdded and analysisRemoved build or tear down the matching card and tree node. Popup
 * menus and double-clicks call into the model to create, copy, delete, run or activate instances.
 * Three maps share the bookkeeping: type nodes by class name, cards by analysis, and parameter
 * table models by card. getChangeCode folds the table models' change codes into one value.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.analysis.AnalysisModel;
import com.api.applications.boxer.data.analysis.AnalysisParameterTableModel;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.events.AnalysisEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.AnalysisEventListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.ui.actions.AnalysisProcessImageStackAction;
import com.api.applications.boxer.ui.analysis.AnalysisParameterTable;
import com.api.applications.boxer.ui.analysis.AnalysisTreeCellRenderer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.AnalysisInternalFramePanel;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.framework.swing.SwingUtil;
import com.api.framework.util.Debug;
import com.api.framework.util.exception.AssertionException;
import com.api.iwl.util.GuiUtil;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.impl_p.JySettings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class AnalysisPanel
    extends JPanel
    implements ActionListener, MouseListener, AnalysisEventListener, MainFrameListener
{
    //-----------------------------------------------------------
    //                        Members
    //-----------------------------------------------------------

    //the code returned when any analysis UI element has changed
    private int m_BaseCode = 6900;

    /**
     * Tree depth is fixed: a hidden root, then one node per available analysis type (path length
     * 2), then one leaf per instance (path length 3); the menus, double-click and card switching
     * all test the path length.
     */
    private JTree m_AvailAnalysisTree;		   //the overview tree
    /**
     * Keyed by class name and rebuilt by _initRootNode; analysisAdded finds an instance's parent
     * here, so an analysis whose class is not among the available ones gets a card but no tree
     * node.
     */
    private HashMap<String, MutableTreeNode> m_TopLevelNodes   //nodes of overview tree
        = new HashMap<String, MutableTreeNode>();

    /**
     * Its key set doubles as the list of existing instances when _uniqueInstanceName and
     * _uniqueUserName pick new names.
     */
    private HashMap<IJyAnalysis, JComponent> m_UIs   //maps analyses to their
        = new HashMap<IJyAnalysis, JComponent>();	   //UI components

    /**
     * Keyed by the same card component stored in m_UIs, so a lookup goes analysis, then card, then
     * model; one model per card, and if a card holds several parameter tables the last one found
     * wins.
     */
    private HashMap<JComponent,AnalysisParameterTableModel> m_Listeners      //maps ui comps
        = new HashMap<JComponent,AnalysisParameterTableModel>();     //to model

    /**
     * Each card is registered under its analysis instance name, which is what show() is later
     * called with.
     */
    private JPanel      m_InputCards;               //card layout 'switches right hand panel
    /**
     * Cached from m_InputCards in _init so cards can be switched without casting the layout each
     * time.
     */
    private CardLayout  m_InputCardsLayout = null;  //card layout manager

    private JPopupMenu  m_TopLevelPopupMenu;     //menu for top level role
    private JMenuItem   m_CreatePopupItem;	     //create new entry

    private JPopupMenu  m_InstancePopupMenu;     //menu for instance level role
    private JMenuItem   m_DeletePopupItem;	       //delete current entry
    private JMenuItem   m_CopyPopupItem;		     //copy current entry
    private JMenuItem   m_RunPopupItem;		       // run the selected instance
    /**
     * The same item both activates and deactivates, depending on whether the selected analysis is
     * already active.
     */
    private JMenuItem   m_ActivatePopupItem;	   //toggle active status of curent entry

    /**
     * Must be set before _init runs, because _init reads its mode, its available analyses and
     * hands it to the tree renderer.
     */
    private AnalysisModel m_Model = null;
    /**
     * Passed to every analysis when building and refreshing its UI, and decides whether a card
     * also shows results; distinct from the model's own mode.
     */
    private IJyAnalysis.Mode  m_Mode;

    //-----------------------------------------------------------
    //                        Constructors
    //-----------------------------------------------------------

    public AnalysisPanel( IJyAnalysis.Mode mode,
			  AnalysisModel model,
			  JComponent  reviewScanPanel )
    {
	m_Mode = mode;

	m_Model = model;

	// Listening is registered only after _init, so any analysis event finds the tree and card
	// panel already built.
	_init( reviewScanPanel );

	m_Model.addAnalysisEventListener( this );
    }

    //-----------------------------------------------------------
    //         Extended Java Component Functionality
    //-----------------------------------------------------------

    @Override
    public void setVisible( boolean flag )
    {
	super.setVisible( flag );

	// The refresh is deferred and then waits 100 ms on the event thread before asking each shown
	// analysis to reload its inputs from the current protocol.
	SwingUtilities.invokeLater( new Runnable() {
		public void run()
		{
		    try {
			Thread.sleep( 100 );
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }

		    // CardLayout keeps only the front card visible, so in practice only the displayed
		    // analysis is refreshed, each with a fresh JySettings built from the model's protocol.
		    for ( Map.Entry<IJyAnalysis, JComponent> ent : m_UIs.entrySet() ) {
			if ( ent.getValue().isVisible() ) {
			    ent.getKey().updateInputsUI(m_Mode,
							new JySettings(m_Model.getProtocol()));
			}
		    }
		}
	    });

	// Attach to listen for outside events
	// which may require updating the UI.
	EventNotifier.getInstance().addPropertyListener( EventNotifier.MAINFRAME_REQUEST_PROPERTY, this );
    }

    //-----------------------------------------------------------
    //                    Retrieval functions
    //-----------------------------------------------------------

    public void retrieveAnalysisInfo()
    {
	// Loading and showing always run on the event thread, directly when already there, otherwise
	// queued; showing the panel then triggers the input refresh in setVisible.
	Runnable runnable = new Runnable()
	{
	    public void run()
	    {
		// The thread assertion is only checked once the panel is visible.
		if ( isVisible() ) {
		    assert SwingUtilities.isEventDispatchThread() : new AssertionException();
		}

		m_Model.loadFromImageStack();

		setVisible( true );
	    }
	};

	if ( SwingUtilities.isEventDispatchThread() ) {
	    runnable.run();
	}
	else {
	    SwingUtilities.invokeLater( runnable );
	}
    }

    //-----------------------------------------------------------
    //                    Update model functions
    //-----------------------------------------------------------

    public int getChangeCode()
    {
	//returns a code greater than 0 if any of the
	//analysis components have changed
	int code = 0;

	// Returns m_BaseCode, 6900, if any card's table model reports a non-zero code, otherwise 0;
	// for example three cards with codes 0, 0 and 2 give 6900, not 2.
	for ( IJyAnalysis analysis : m_UIs.keySet() ) {

	    AnalysisParameterTableModel mod = m_Listeners.get( m_UIs.get(analysis) );

	    if ( mod != null && mod.getChangeCode() != 0 ) {
		code = m_BaseCode;
	    }
	}

	return code;
    }

    public void setChangeCode( int code )
    {
	// Pushes the same code into every card's table model; cards with no parameter table are
	// skipped.
	for ( IJyAnalysis analysis : m_UIs.keySet() ) {

	    AnalysisParameterTableModel mod = m_Listeners.get( m_UIs.get(analysis) );

	    if ( mod != null ) {
		mod.setChangeCode( code );
	    }
	}
    }

    /**
     * Ends any cell edit in progress so its value reaches the table model before other code reads
     * the parameters; without it the value in an open editor would be lost.
     */
    public void commit()
    {
	//allows any tables with cells currently being edited
	//to receive the edited value
	Vector<AnalysisParameterTable> isp = new Vector<AnalysisParameterTable>();
	// Searches the whole panel, so hidden cards are committed as well as the shown one.
	SwingUtil.findChildCtrls( this, AnalysisParameterTable.class, isp );
	for ( JTable t : isp ) {
	    TableCellEditor editor = t.getCellEditor();
	    if ( editor != null ) {
		editor.stopCellEditing();
	    }
	}
    }

    //-----------------------------------------------------------
    //                  ActionListener functions
    //-----------------------------------------------------------

    public void actionPerformed( ActionEvent evt )
    {
	// Dispatch is by identity of the menu item that fired; all items share this one listener.
	if ( isVisible() ) {
	    assert SwingUtilities.isEventDispatchThread() : new AssertionException();
	}

	if ( evt.getSource() == m_CreatePopupItem ) {

	    ImageStack currentImageStack = m_Model.getCurrentImageStack();
	    // Creation is refused while the model works on an opened image stack and none is open.
	    if ( m_Model.getMode() == AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK &&
		 currentImageStack == null)
	    {
		JOptionPane.showMessageDialog(this, "Open an image stack before creating analyses.");
		return;
	    }

	    TreePath path = m_AvailAnalysisTree.getSelectionPath();
	    // Create is only offered on type nodes, so the selected node's user object is the template
	    // analysis whose class and user name seed the new instance; null parameters are passed for
	    // it.
	    if ( ((path != null) && (path.getLastPathComponent() instanceof DefaultMutableTreeNode))){
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

		if ( node != null && node.getUserObject() instanceof IJyAnalysis ) {
		    IJyAnalysis analysis = (IJyAnalysis) node.getUserObject();

		    IJyAnalysis newAnalysis =
			m_Model.addAnalysis( analysis.getClassName(),
					     _uniqueInstanceName(analysis.getClassName() ),
					     _uniqueUserName( analysis.getClassName(),
							      analysis.getUserName(),
							      "New" ),
					     null );

		    if ( newAnalysis != null ) {
			// The first instance created becomes active automatically if nothing is active yet.
			if (m_Model.getActiveAnalyses().size() == 0) {
			    m_Model.addActiveAnalyses(newAnalysis);
			}
		    }
		}
	    }

	}

	else if ( evt.getSource() == m_DeletePopupItem ) {

	    TreePath path = m_AvailAnalysisTree.getSelectionPath();

	    if ( ((path != null) && (path.getLastPathComponent() instanceof DefaultMutableTreeNode ))){
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

		if ( node != null && node.getUserObject() instanceof IJyAnalysis ) {
		    IJyAnalysis analysis = (IJyAnalysis) node.getUserObject();

		    // Only the model is told here; the card, the table model mapping and the tree leaf are
		    // dropped in analysisRemoved.
		    m_Model.removeAnalysis( analysis );
		}
	    }
	}

	else if ( evt.getSource() == m_CopyPopupItem ) {

	    {
		// Commit first so the copy is made from the parameters as edited, including a cell still
		// open.
		commit();
	    }

	    TreePath path = m_AvailAnalysisTree.getSelectionPath();

	    if ( path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode ) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

		// Unlike Create, the copy passes the source's current parameters and prefixes the user
		// name with "Copy", for example "CopyGauss", then "CopyGauss_0".
		if ( node != null && node.getParent() instanceof DefaultMutableTreeNode &&
		     node.getUserObject() instanceof IJyAnalysis )
		{
		    IJyAnalysis analysis = (IJyAnalysis)node.getUserObject();

		    // create a copy with the same parameters
		    m_Model.addAnalysis( analysis.getClassName(),
					 _uniqueInstanceName(analysis.getClassName()),
					 _uniqueUserName(analysis.getClassName(),
							 analysis.getUserName(),
							 "Copy"),
					 analysis.getParams() );
		}
	    }

	}

	else if ( evt.getSource() == m_RunPopupItem ) {

	    {
		// Pending edits are committed and the settings saved before running, so the run sees what
		// is on screen; the cast expects the analysis UI to be an AnalysisInternalFramePanel.
		commit();

		// save the current settings so that they can be run
		((AnalysisInternalFramePanel) BoxerAppWindow.getAnalysisUI()).saveToXdce();
	    }

	    // The instance menu selects the clicked node before it opens, so a selection is present
	    // when Run fires.
	    TreePath path = m_AvailAnalysisTree.getSelectionPath();
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

	    if ( node != null && node.getUserObject() instanceof IJyAnalysis ) {
		IJyAnalysis analysis = (IJyAnalysis)node.getUserObject();

		AnalysisProcessImageStackAction.execFromRun(m_Model, analysis);
	    }
	}

	else if ( evt.getSource() == m_ActivatePopupItem ) {

	    {
		commit();
	    }

	    TreePath path = m_AvailAnalysisTree.getSelectionPath();
	    if ( ((path != null) && (path.getLastPathComponent() instanceof DefaultMutableTreeNode ))){
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

		if ( node != null && node.getUserObject() instanceof IJyAnalysis ) {

		    // In the review-scan-page mode the active list is cleared first, so at most one
		    // analysis stays active.
		    if ( m_Mode == IJyAnalysis.Mode.UI_FOR_REVIEW_SCAN_PAGE) {
			// Allow only 1 single analysis with this mode.
			m_Model.getActiveAnalyses().clear();
		    }
		    IJyAnalysis analysis = (IJyAnalysis) node.getUserObject();

		    //if analysis is active, remove it, else add to active list
		    if ( m_Model.getActiveAnalyses().contains(analysis) ) {
			m_Model.removeActiveAnalyses(analysis);
		    }
		    else {
			m_Model.addActiveAnalyses( analysis );
		    }
		    // Repaint so the tree renderer, which holds the model, redraws the new active state.
		    repaint();
		}
	    }
	}
    }

    //-----------------------------------------------------------
    //                      MouseListener functions
    //-----------------------------------------------------------

    public void mouseClicked( MouseEvent evt )
    {
	if ( isVisible() ) {
	    assert SwingUtilities.isEventDispatchThread() : new AssertionException();
	}

	if ( evt.getSource() == m_AvailAnalysisTree ) {

	    // A double-click on a type node creates an instance just like the Create menu item.
	    if ( evt.getClickCount() > 1 ) {

		ImageStack currentImageStack = m_Model.getCurrentImageStack();

		if ( m_Model.getMode() == AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK &&
		     currentImageStack == null)
		{
		    JOptionPane.showMessageDialog(this, "Open an image stack before creating analyses.");
		    return;
		}

		TreePath path = m_AvailAnalysisTree.getSelectionPath();

		if ( path != null ) {

		    Object[] oa = path.getPath();

		    // Path length 2 means a type node; double-clicks on instance leaves do nothing here.
		    if ( oa != null && oa.length == 2 ) {

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			IJyAnalysis pattern = (IJyAnalysis) node.getUserObject();

			IJyAnalysis analysis = m_Model.addAnalysis(
			    pattern.getClassName(),
			    _uniqueInstanceName( pattern.getClassName() ),
			    _uniqueUserName( pattern.getClassName(),
					     pattern.getUserName(), "New" ),
			    null );

			//if the added analysis is the only one, make it active
			if ( analysis != null && m_UIs.keySet().size() == 1) {
			    m_Model.addActiveAnalyses( analysis );
			}
		    }
		}
	    }
	}
    }

    public void mousePressed( MouseEvent evt )
    {
	if ( isVisible() ) {
	    assert SwingUtilities.isEventDispatchThread() : new AssertionException();
	}

	if ( evt.getSource() == m_AvailAnalysisTree ) {

	    // Edits in the outgoing card are committed before the card for the new selection is
	    // brought forward.
	    commit();

	    _setSelectedUI();    //code to commit any editing cell values and to bring forward the selected
                                 //ui panel in response to new selection in the available analysis list
	}
    }

    public void mouseReleased( MouseEvent evt )
    {
	if ( isVisible() ) {
	    assert SwingUtilities.isEventDispatchThread() : new AssertionException();
	}

	if ( evt.getSource() == m_AvailAnalysisTree ) {

	    // Only the right button opens a popup.
	    if ( evt.getButton() == MouseEvent.BUTTON3 ) {

		TreePath path = m_AvailAnalysisTree.getPathForLocation( evt.getX(), evt.getY() );

		if ( path != null ) {

		    // The clicked row is selected first because every menu action reads the tree
		    // selection, not the mouse position.
		    m_AvailAnalysisTree.setSelectionPath( path );

		    if ( path.getPath().length == 2 ) {

			//Top level node

			m_TopLevelPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
		    }
		    else if ( path.getPath().length == 3 ) {

                        //Third level node (Analysis instance)
                        
                        DefaultMutableTreeNode tn =
                            (DefaultMutableTreeNode)path.getLastPathComponent();
                        IJyAnalysis analysis = (IJyAnalysis) tn.getUserObject();
                        // The instance's card is shown before its menu opens, so the user sees
                        // which analysis the menu acts on.
                        m_InputCardsLayout.show( m_InputCards, analysis.getInstanceName() );

			m_InstancePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
		    }
		}
	    }
	}
    }

    // Unused MouseListener methods
    public void mouseEntered( MouseEvent evt ) {}
    public void mouseExited( MouseEvent evt ) {}

    //-----------------------------------------------------------
    //               AnalysisEventListener functions
    //-----------------------------------------------------------

    public void analysesReset( AnalysisEvent evt )
    {
	// When the reset names an analysis, its leaf is selected and its card shown.
	if  ( evt.getAnalysis() != null) {
	    DefaultMutableTreeNode analysisNode = _findTreeNodeOfAnalysis( evt.getAnalysis() );
	    if ( analysisNode != null ) {
		m_AvailAnalysisTree.setSelectionPath( new TreePath(analysisNode.getPath()));
		_setSelectedUI();
	    }
	}

	m_Model.getProtocol().getReviewScanProtocol();
        
	// In opened-image-stack mode a reset also starts processing of the stack.
	if ( m_Model.getMode() == AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK ) {
	    AnalysisProcessImageStackAction.execFromAnalysisReset( m_Model );
	}
    }

    public void analysisAdded( AnalysisEvent evt )
    {
	IJyAnalysis analysis = evt.getAnalysis();

	if ( analysis == null ) {
	    Debug.warn(this, "NULL analysis event");
	    return;
	}

	Debug.debug("Adding analysis "+analysis);

	// Builds the card for a new analysis: its inputs UI in a scroll pane, optionally split with
	// its results UI.
	JPanel analysisPanel = new JPanel();
	analysisPanel.setLayout( new BorderLayout() );

	JComponent analysisUI = (JComponent) analysis.getInputsUI( m_Mode );
	JScrollPane pane = new JScrollPane( analysisUI );
	pane.setPreferredSize(new Dimension(400, 150));

	JComponent cmp = null;
	// Image preview and analysis window modes put inputs above results, divider at 160 px; every
	// other mode shows inputs only, with a taller preferred size of 400 by 250.
	if ( ( m_Mode == IJyAnalysis.Mode.UI_FOR_IMAGE_PREVIEW_WINDOW ) ||
	     ( m_Mode == IJyAnalysis.Mode.UI_FOR_ANALYSIS_WINDOW) )
	{
	    analysisPanel.add( pane, BorderLayout.CENTER );

	    //inputs on top, results below
	    JSplitPane sp = new IUISplitPane(JSplitPane.VERTICAL_SPLIT,
					     analysisPanel,
					     analysis.getResultsUI(m_Mode));
	    sp.setDividerLocation(160);

	    cmp = sp;
	}
	else { 
	    analysisPanel.add( pane, BorderLayout.CENTER );
	    pane.setPreferredSize(new Dimension(400, 250));

	    cmp = analysisPanel;
	}

	m_UIs.put( analysis, cmp );

	// Fills the new inputs UI from the current protocol settings before the card is shown.
	analysis.updateInputsUI( m_Mode, new JySettings(m_Model.getProtocol()) );

	//map the card to its parameter table model so getChangeCode can see edits
	Vector<AnalysisParameterTable> tables = new Vector<AnalysisParameterTable>();
	// Searches the inputs UI, not the results pane, for parameter tables.
	SwingUtil.findChildCtrls( analysisUI, AnalysisParameterTable.class, tables );
	for ( JTable t : tables ) {
	    if ( t.getModel() instanceof AnalysisParameterTableModel ) {
		m_Listeners.put( cmp, (AnalysisParameterTableModel) t.getModel() );
	    }
	}

	// Card names must be unique for show() to find the right card; instances created here get one
	// from _uniqueInstanceName.
	m_InputCards.add( cmp, analysis.getInstanceName() );
	// last() brings the newest card forward because it was just appended.
	m_InputCardsLayout.last( m_InputCards );    //show the new card

	// Instance nodes do not allow children, which keeps the tree three levels deep.
	DefaultMutableTreeNode analysisNode = new DefaultMutableTreeNode(analysis, false);
	MutableTreeNode topNode = m_TopLevelNodes.get( analysis.getClassName() );

	// Without a matching type node the analysis has a card but cannot be selected in the tree.
	if ( topNode != null ) {
	    DefaultTreeModel model = (DefaultTreeModel) m_AvailAnalysisTree.getModel();
	    model.insertNodeInto( analysisNode, topNode, topNode.getChildCount() );
	    m_AvailAnalysisTree.scrollPathToVisible( new TreePath(analysisNode.getPath()) );
	    m_AvailAnalysisTree.setSelectionPath( new TreePath(analysisNode.getPath()) );
	}

	Debug.debug("m_UIs size = "+m_UIs.size());
    }

    public void analysisRemoved( AnalysisEvent evt )
    {
	IJyAnalysis analysis = evt.getAnalysis();
	Debug.debug("Removing analysis "+analysis);
	// Both removals look the card up through m_UIs, so they must run before the analysis leaves
	// m_UIs.
	m_InputCards.remove( m_UIs.get(analysis) );
	m_Listeners.remove( m_UIs.get(analysis) );
	m_UIs.remove( analysis );
	DefaultMutableTreeNode analysisNode = _findTreeNodeOfAnalysis( analysis );
	if ( analysisNode != null ) {
	    DefaultTreeModel model = (DefaultTreeModel) m_AvailAnalysisTree.getModel();
	    model.removeNodeFromParent( analysisNode );
	}
	else {
	    Debug.info("null analysis");
	}

	Debug.debug("m_UIs size = "+m_UIs.size());
    }

    public void activeAnalysisAdded( AnalysisEvent evt )
    {
    }

    public void activeAnalysisRemoved( AnalysisEvent evt )
    {
    }


    //-----------------------------------------------------------
    //                    Utility functions
    //------------------------------------------------------------

    private void _init( JComponent reviewScanPanel )
    {
	// Builds the tree, the card panel, the split panes and both popup menus; runs once from the
	// constructor.
	setLayout( new BorderLayout() );

	m_UIs.clear();

	DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Root", true );
	m_AvailAnalysisTree = new JTree( root );
	m_AvailAnalysisTree.setEditable( false );
	m_AvailAnalysisTree.setShowsRootHandles( true );
	m_AvailAnalysisTree.addMouseListener( this );
	// A toggle count of 9 keeps a double-click from collapsing a type node, so it can create an
	// instance instead.
	m_AvailAnalysisTree.setToggleClickCount(9);  //prevents tree from collapsing on doubleclick
	// Hiding the root makes the type nodes the visible top level.
	m_AvailAnalysisTree.setRootVisible( false );

	m_AvailAnalysisTree.setCellRenderer( new AnalysisTreeCellRenderer(m_Model) );

	_initRootNode();

	JScrollPane treePane = new JScrollPane( m_AvailAnalysisTree );
	treePane.setBorder( new TitledBorder(GuiUtil.emptyBorder,"Available Analyses") );

	m_InputCards = new JPanel( new CardLayout() );
	m_InputCardsLayout = (CardLayout)m_InputCards.getLayout();

	//optional panel placed above the tree
	JSplitPane topPane = null;
	// When a review-scan panel is given it sits above the tree in a vertical split, divider at 200
	// px.
	if ( reviewScanPanel != null ) {
	    topPane = new IUISplitPane( JSplitPane.VERTICAL_SPLIT, true,
					reviewScanPanel,
					treePane );
	    topPane.setDividerLocation( 200 );
	}

	// Left side is the tree (or the review-scan split), right side the cards, divider at 150 px.
	JSplitPane bottomPane = new IUISplitPane( JSplitPane.HORIZONTAL_SPLIT,
					      true,
					      (topPane != null) ? topPane : treePane,
					      m_InputCards );
	bottomPane.setDividerLocation( 150 );
   
	add( bottomPane, BorderLayout.CENTER );

	m_TopLevelPopupMenu = new JPopupMenu( "Analysis Type Menu" );

	m_CreatePopupItem = new JMenuItem( "Create" );
	m_CreatePopupItem.addActionListener( this );
	m_TopLevelPopupMenu.add( m_CreatePopupItem );


	m_InstancePopupMenu = new JPopupMenu( "Analysis Menu" );

	m_DeletePopupItem = new JMenuItem( "Delete" );
	m_DeletePopupItem.addActionListener( this );
	m_InstancePopupMenu.add( m_DeletePopupItem );

	m_CopyPopupItem = new JMenuItem( "Copy" );
	m_CopyPopupItem.addActionListener(this);
	m_InstancePopupMenu.add(m_CopyPopupItem);

	m_ActivatePopupItem = new JMenuItem( "Activate" );
	m_ActivatePopupItem.addActionListener( this );
	m_InstancePopupMenu.add( m_ActivatePopupItem );

	m_RunPopupItem = new JMenuItem("Run");
	m_RunPopupItem.addActionListener(this);
	// Run is only put in the menu in opened-image-stack mode, though its listener is always
	// attached.
	if (m_Model.getMode() == AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK) {
	    m_InstancePopupMenu.add(m_RunPopupItem);
	}
    }

    /**
     * Rebuilds the type level of the tree from the model's available analyses; existing instance
     * leaves go with their removed parents.
     */
    private void _initRootNode()
    {
	DefaultTreeModel model = (DefaultTreeModel) m_AvailAnalysisTree.getModel();
	MutableTreeNode root = (MutableTreeNode) model.getRoot();

	//clear out old children

	while ( root.getChildCount() > 0 ) {
	    // Children are removed one at a time through the tree model, always at index 0, so the
	    // tree is notified of each removal.
	    model.removeNodeFromParent( (MutableTreeNode)root.getChildAt(0) );
	}

	Vector<IJyAnalysis> analyses = m_Model.getAvailableAnalyses();

	m_TopLevelNodes.clear();

	for ( IJyAnalysis a: analyses ) {
	    // Type nodes allow children so instance leaves can be inserted under them.
	    DefaultMutableTreeNode node = new DefaultMutableTreeNode( a, true );
	    m_TopLevelNodes.put( a.getClassName(), node );

	    DefaultTreeModel treeModel = (DefaultTreeModel) m_AvailAnalysisTree.getModel();
	    treeModel.insertNodeInto( node, root, root.getChildCount() );

	    // Making each new type node visible expands the hidden root so the types show.
	    m_AvailAnalysisTree.scrollPathToVisible( new TreePath(node.getPath()) );
	}
    }

    /**
     * Linear scan over every instance leaf, matching by instance name rather than object identity;
     * returns the first match or null.
     */
    private DefaultMutableTreeNode _findTreeNodeOfAnalysis( IJyAnalysis analysis )
    {
	for ( MutableTreeNode node: m_TopLevelNodes.values() ) {
	    for ( int j = 0; j < node.getChildCount(); j++ ) {
		if ( node.getChildAt(j) instanceof DefaultMutableTreeNode ) {
		    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(j);
		    Object havAnal = childNode.getUserObject();
		    if ( havAnal instanceof IJyAnalysis ) {
			if ( ((IJyAnalysis)havAnal).getInstanceName().equals(analysis.getInstanceName()) )
			{
			    return childNode;
			}
		    }
		}
	    }
	}

	return null;
    }

    private void _setSelectedUI()
    {
	if ( isVisible() ) {
	    assert SwingUtilities.isEventDispatchThread() : new AssertionException();
	}

	TreePath path = m_AvailAnalysisTree.getSelectionPath();
	if ( path != null ) {
	    Object[] oa = path.getPath();
	    // Only instance leaves switch the card; selecting a type node leaves the current card in
	    // front.
	    if ( oa != null && oa.length == 3 ) {    // We have an analysis entry
		DefaultMutableTreeNode tn =
		    (DefaultMutableTreeNode)path.getLastPathComponent();
		IJyAnalysis analysis = (IJyAnalysis) tn.getUserObject();
		m_InputCardsLayout.show( m_InputCards, analysis.getInstanceName() );
	    }
	}
    }

    /**
     * Tries className_0, className_1 and so on, against instance names of the same class only;
     * with Gauss_0 and Gauss_2 in use it returns Gauss_1.
     */
    private String _uniqueInstanceName( String className )
    {
	Set<IJyAnalysis> havAnals = m_UIs.keySet();
	HashSet<String> used = new HashSet<String>();
	for ( IJyAnalysis a : havAnals ) {
	    if ( a.getClassName().equals(className) ) {
		used.add( a.getInstanceName() );
	    }
	}

	Integer num = new Integer(0);
	String name;
	do {
	    name = className + "_" + num++;
	} while ( used.contains(name) );

	return name;
    }

    private String _uniqueUserName( String className, String userClassName, String pre )
    {
	Set<IJyAnalysis> havAnals = m_UIs.keySet();
	HashSet<String> used = new HashSet<String>();
	for ( IJyAnalysis a : havAnals ) {
	    if ( a.getClassName().equals(className) ) {
		used.add( a.getUserName() );
	    }
	}

	// Starting at -1 makes the first candidate unsuffixed: "New" and "Gauss" give "NewGauss"; if
	// that is taken the loop tries "NewGauss_0", then "NewGauss_1", and so on.
	Integer num = new Integer(-1);
	String name = pre + userClassName;
	do {
	    if ( num.intValue() >= 0 ) {
		name = pre + userClassName + "_" + num;
	    }
	    num++;
	} while ( used.contains(name) );

	return name;
    }

    // Redraw the selected tree node on request id 9.
    public void mainFrameRequest(MainFrameEvent evt)
    {
	// Only the analysis manager update is handled; nodeChanged makes the tree re-render the
	// selected node with its current text and state.
	switch (evt.getId()) {

	case MainFrameEvent.ANALYSIS_MANAGER_UPDATE: {
	    TreePath path = m_AvailAnalysisTree.getSelectionPath();
	    if ( path != null ) {
		DefaultMutableTreeNode tn =
		    (DefaultMutableTreeNode)path.getLastPathComponent();
		((DefaultTreeModel)m_AvailAnalysisTree.getModel()).nodeChanged(tn);
	    }
	    break;
	}

	}
    }
}
