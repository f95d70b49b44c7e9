/*
 * Shows one shared Swing dialog that lists processing jobs as a tree: the root holds experiment
 * nodes, each experiment holds a "Deconvolution Jobs" container, and each container holds job
 * leaves. Acquisition events drive the tree: a plate-scan-started event builds an experiment and
 * its container, and a job-added event appends a leaf under the most recent container. So a job
 * only appears if a qualifying scan-started event came first. Other code can add nodes through
 * addProcessingJobTreeNodeObject, which runs the insert on the event dispatch thread. Every insert
 * goes through _appendTreeNode, which caps children per parent at the configured limit, and the
 * renderer picks icons and tooltips from each job's live status. The toolbar cancels waiting jobs
 * under the selected node, and a double-click on a job leaf opens its log file in a plain-text or
 * HTML viewer.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.ProcessingJobTreeNodeObject;
import com.api.applications.boxer.data.SavingToNetworkDriveStatus;
import com.api.applications.boxer.data.imagestack.Experiment;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.applications.boxer.utils.Unicode;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.DeconvolutionJob;
import com.api.icsconnector.data.DeconvolutionJobStatus;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;
import com.api.icsconnector.managers.DeconvolutionManager;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ProcessingQueueInfoDialog extends JDialog implements ImageAcquirationEventListener, TreeSelectionListener {

	/**
	 * Maximum number of children per parent kept by _appendTreeNode. Zero, the default, means no
	 * cap, and it stays zero if reading the config fails; it is set once, right after the instance
	 * is built.
	 */
	private static int s_TreeSizeLimit=0;
	
	private BoxerAppWindow m_MainFrame=null;
	private static ProcessingQueueInfoDialog s_Instance=null;
	private ProcessingQueueInfoDialogToolBar m_ProcessingQueueInfoDialogToolBar=null;
	/**
	 * Fetched lazily from the main frame's scan manager on the first scan-started event that has
	 * deconvolution jobs, then reused for every later scan.
	 */
	private DeconvolutionManager m_DeconvolutionManager=null;
	
	private final int m_DialogWidth=800;
	private final int m_DialogHeight=600;
	
	private JLabel m_Status=null;
	/**
	 * Holds the text last passed to showStatus. The queued runnable reads this field when it runs,
	 * so two quick calls both display the later text.
	 */
	private String m_StatusMessage=null;
	
	private final JTree m_Tree;
    private final DefaultTreeModel m_TreeModel;     // DefaultTreeModel implements the TreeModel interface
    private final DefaultMutableTreeNode m_Root;
    
    /**
     * Set on every mouse release over the tree, and read by the toolbar's cancel button to decide
     * which jobs to cancel.
     */
    private DefaultMutableTreeNode m_CurrentSelectedNode;
    /**
     * Container node of the latest plate scan; job-added events append their leaves here, and it
     * stays null until the first qualifying scan.
     */
    private DefaultMutableTreeNode m_CurrentDeconvolutionExpermentNode;
    
    private ImageIcon m_DeleteIcon=null;
    private ImageIcon m_RootIcon=null;
    private ImageIcon m_WaitingIcon=null;
    private ImageIcon m_CancelledIcon=null;
    private ImageIcon m_FailedIcon=null;
    private ImageIcon m_InProcessIcon=null;
    private ImageIcon m_FinishedIcon=null;
    
    private LogFileDisplayDialog m_LogFileDisplayDialog=null;
    private HtmlLogFileDisplayDialog m_HtmlLogFileDisplayDialog=null;
    
    /**
     * Cleared while an event handler changes the tree and set again afterwards; valueChanged tests
     * it.
     */
    private boolean m_NotifyOtherGuy=false;

    /**
     * Returns the shared dialog, creating it and reading the tree size limit on first use.
     * @return the shared dialog
     */
	public static synchronized ProcessingQueueInfoDialog getSharedInstance(BoxerAppWindow owner_frame) {
		// Only the first caller's owner frame is used; later calls return the existing dialog and
		// ignore their argument.
		if (s_Instance == null) {
			s_Instance = new ProcessingQueueInfoDialog(owner_frame);
			
			try {
				// Any exception along this chain of calls, including a null link, is caught below,
				// and the limit stays 0 (unlimited).
				s_TreeSizeLimit = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getTreeSizeLimit();
				Debug.debug("Processing Queue Tree Size Limit = "+s_TreeSizeLimit);
			}
			catch (Exception e) {
				// keep the default limit
			}
		}
		return s_Instance;
	}
	
    private ProcessingQueueInfoDialog(BoxerAppWindow owner_frame) {
        super(owner_frame);
        
        m_MainFrame=owner_frame;
        
    	//----------------------------------------------------------
    	// 	Dialog
    	//---------------------------------------------------------

        this.setTitle("Processing Queue");
        GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
        
        //---------------------------------------------------------
        // 	Initialize icons
        //----------------------------------------------------------
        
        m_RootIcon = SimpleImageIcon.loadImageIcon("/images/wand16.gif");
        m_DeleteIcon = SimpleImageIcon.loadImageIcon("/images/cross.gif");
        
        // JobTreeRenderer picks one of these five icons for each job's status. They are loaded
        // before the toolbar is built because its cancel button takes m_CancelledIcon during
        // construction.
        m_WaitingIcon = SimpleImageIcon.loadImageIcon("/images/red_dot.gif");
        m_CancelledIcon = SimpleImageIcon.loadImageIcon("/images/delete.gif");
        m_FailedIcon = SimpleImageIcon.loadImageIcon("/images/failed.gif");
        m_InProcessIcon = SimpleImageIcon.loadImageIcon("/images/green_dot.gif");
        m_FinishedIcon = SimpleImageIcon.loadImageIcon("/images/pass.gif");
        
    	//----------------------------------------------
    	//	Tool Bars
    	//----------------------------------------------
        
        m_ProcessingQueueInfoDialogToolBar=new ProcessingQueueInfoDialogToolBar();
        
        // Both viewers are created once, owned by this dialog, and reused for every log that is
        // opened.
        m_LogFileDisplayDialog=new LogFileDisplayDialog(this);
        m_HtmlLogFileDisplayDialog=new HtmlLogFileDisplayDialog(this);
        
    	//----------------------------------------------
    	//	Initialize JTree
    	//----------------------------------------------
        
        //Create a tree that allows one selection at a time.
        m_Root=new DefaultMutableTreeNode(" ");
        // The root carries a blank label; the renderer gives it m_RootIcon.
        m_TreeModel = new DefaultTreeModel(m_Root);
        
        m_Tree=new JTree(m_TreeModel);   
        // Single selection keeps m_CurrentSelectedNode a single node, which the cancel button
        // expands to its leaves when needed.
        m_Tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        m_Tree.setBorder(new EmptyBorder(2, 2, 2, 2)); 
        
        // Allow tree to display tool tip
        ToolTipManager.sharedInstance().registerComponent(m_Tree);
        // JTree only shows tooltips set by the renderer when the tree is registered with
        // ToolTipManager, as done just above.
        m_Tree.addTreeSelectionListener(this);
        
     	// set cell renderer after m_Tree has been created, to render the icon properly
        //
        JobTreeRenderer renderer = new JobTreeRenderer();
        m_Tree.setCellRenderer(renderer);
        
        
      	//----------------------------------------------------------
    	// 	MouseListener
    	//----------------------------------------------------------
    	
    	_addMouseListenerToTree();
    	
    	
    	JScrollPane treeView = new JScrollPane(m_Tree);

    	//----------------------------------------------
    	//	Content Panel 
    	//----------------------------------------------
    	
    	Container cp=getContentPane();  
    	
    	JPanel mp=new JPanel();
    	mp.setBorder(GuiUtil.etchedBorder);
    	mp.setLayout(new BorderLayout());
     	cp.add(mp, BorderLayout.CENTER);

    	JPanel tp=new JPanel();
    	tp.setLayout(new BorderLayout());
    	tp.add(treeView,BorderLayout.CENTER);
        mp.add(tp,BorderLayout.CENTER);
        
    	cp.add(m_ProcessingQueueInfoDialogToolBar,BorderLayout.PAGE_START);

    	 	
    	//----------------------------------------------
    	//	Status Bar Panel 
    	//----------------------------------------------
    	
    	m_Status=new IUIStatusLabel("    ",JLabel.LEFT);
    	JPanel sp=new JPanel();
    	sp.setBorder(GuiUtil.etchedBorder);
    	sp.setLayout(new BorderLayout());
    	sp.add(m_Status,BorderLayout.CENTER);
    	cp.add(sp, BorderLayout.SOUTH);

    	// The flag turns true only once the whole dialog has been built.
    	m_NotifyOtherGuy=true;
    }
    
    @Override
	public void valueChanged(TreeSelectionEvent arg0) {
		// Selection for cancelling and for log viewing is tracked by the mouse listener, not by
		// this callback.
		if ( m_NotifyOtherGuy ) {
			
		}
		
	}
    
    
	@Override
	public void imageAcquirationStatusChanged(ImageAcquirationEvent event) {
		
		// The handler times itself and logs the event id when handling takes more than 2 ms.
		long t0 = System.currentTimeMillis();
		
		if ( event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED ) {

			m_NotifyOtherGuy=false;
			
			// A scan without deconvolution jobs leaves the tree and
			// m_CurrentDeconvolutionExpermentNode untouched.
			if ( event.containsDeconvolutionJobs() ) {
				String protocol_name = null;
				String dest_folder = null;
				
				// initialize these variables of each new plate scan
				
				AcquisitionProtocol protocol_obj = ProtocolConfig.getCurrentProtocol();
				if ( protocol_obj != null ) {
					protocol_name = protocol_obj.getNameP();
				}
				
				if ( m_DeconvolutionManager == null ) {
					m_DeconvolutionManager = m_MainFrame.getScanManager().getDeconvolutionManager();
				}
				
				// The manager's current experiment is cast to Experiment; if it is null,
				// dest_folder stays null and no node is made.
				Experiment experiment_data = (Experiment)m_DeconvolutionManager.getCurrentExperiment();
				if (experiment_data != null) {
					dest_folder = experiment_data.getImageStackDestinationFolder();

					// Tells the network-drive save task, when there is one, that this scan
					// includes deconvolution.
					if (experiment_data.getPossibleSavingToNetworkDriveTask() != null) {
						experiment_data.getPossibleSavingToNetworkDriveTask().setPlateScanContainsDeconvolution(true);
					}
				}
				
				// If either value is missing, no nodes are added, and
				// m_CurrentDeconvolutionExpermentNode keeps the previous scan's container, so
				// later job events go under that earlier experiment.
				if ( protocol_name != null && dest_folder != null ) {
					// send protocol and dest_folder to be displayed in the UI control
					//
					// get destination folder
					File df = new File(dest_folder);
					// The title is the protocol name, a dot, and the decoded last name of the
					// folder; for example, protocol "Assay1" and folder "/data/run07" give
					// "Assay1." followed by the decoded form of "run07".
					String expermentTitle = protocol_name+"."+Unicode.decode(df.getName());
					
					ProcessingJobTreeNodeObject tno_obj = new ProcessingJobTreeNodeObject(expermentTitle,ProcessingJobTreeNodeObject.JOB_TYPE_DECONVOLUTION,ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_EXPERIMENT);
					tno_obj.setToolTipText(dest_folder);
					
					// The experiment node is inserted directly at the end of the root, not through
					// _appendTreeNode, so the size limit caps jobs per container but never
					// experiments per root.
					DefaultMutableTreeNode expti_node = new DefaultMutableTreeNode(tno_obj);

					// add the experiment node under the root
					
					m_TreeModel.insertNodeInto(expti_node, m_Root, m_Root.getChildCount());

					// The experiment keeps a reference to its tree node, so other code can reach
					// the node from the experiment data.
					experiment_data.setExpermentNode(expti_node);
					
					// add deconvolution jobs container node, to cache future jobs
					
					ProcessingJobTreeNodeObject nobj = new ProcessingJobTreeNodeObject(
							"Deconvolution Jobs",ProcessingJobTreeNodeObject.JOB_TYPE_DECONVOLUTION,ProcessingJobTreeNodeObject.JOB_TREE_NODE_JOB_TYPE_ROOT);
					// Replacing this reference sends every later job event to this scan's
					// container.
					m_CurrentDeconvolutionExpermentNode = new DefaultMutableTreeNode(nobj);
					
					_appendTreeNode(expti_node,m_CurrentDeconvolutionExpermentNode);

					Debug.info(this,"Add new deconvolution experiment to processing queue control : "+expermentTitle);
				}
				
			}
			
			m_NotifyOtherGuy=true;
		}
		else if ( event.getEventID() == ImageAcquirationEvent.EID_DECONVOLUTION_JOB_ADDED_INTO_QUEUE) {

			m_NotifyOtherGuy=false;
			
			Object value_obj = event.getValue();
			if ( value_obj != null ) {
				// The event's value must be a DeconvolutionJob, or the cast throws.
				DeconvolutionJob dj = (DeconvolutionJob) value_obj;
				String job_title = dj.getJobTitle();
				
				// The renderer reads the job status attached to this node object at each paint, so
				// the icon follows whatever status that object reports, without further tree
				// events.
				ProcessingJobTreeNodeObject nobj = new ProcessingJobTreeNodeObject(job_title,ProcessingJobTreeNodeObject.JOB_TYPE_DECONVOLUTION,ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB);
				// add job status to node object
				nobj.setJobStatus(dj.getDeconvolutionJobStatus());
				
				DefaultMutableTreeNode node_dobj = new DefaultMutableTreeNode(nobj);

				// If no experiment node has been created yet, this field is still null and the
				// job node is not added.
				if ( m_CurrentDeconvolutionExpermentNode != null ) {
					// Unlike addProcessingJobTreeNodeObject, this insert runs on whatever thread
					// delivered the event.
					_appendTreeNode(m_CurrentDeconvolutionExpermentNode, node_dobj);

					Debug.info(this,"Added deconvolution job to the processing queue control: "+job_title);
				}
			}
					
			m_NotifyOtherGuy=true;
		}
		
		long dt = System.currentTimeMillis() - t0;
		
		if ( dt > 2) {
			Debug.info(this," event "+event.getEventID() + ", dt="+dt);
		}
		
	}
	
	public void showStatus(String text) {
		// The text is stored first and then applied on the event dispatch thread; null, empty or
		// whitespace-only text clears the label.
		m_StatusMessage = text;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_StatusMessage != null && m_StatusMessage.trim().length() != 0) {
					m_Status.setText(m_StatusMessage);
				} else {
					m_Status.setText("");
				}
			}
		});
	}
	
	/**
	 * Status changes on job objects fire no model events, so callers such as the cancel button use
	 * this to force the icons to redraw.
	 */
	public void refresh() { 
		  m_Tree.revalidate(); m_Tree.repaint();
	 }
	
	/**
	 * Callers use this after changing a node's user object, so the model re-measures and redraws
	 * that one row.
	 */
	public void treeNodeChanged(DefaultMutableTreeNode node) { 
		m_TreeModel.nodeChanged(node);
	 }

	
	private void _appendTreeNode(DefaultMutableTreeNode parent_node, DefaultMutableTreeNode new_child_node){
		// Appends at the end, so children stay in arrival order; as a Swing model change, this
		// must run on the event dispatch thread.
		m_TreeModel.insertNodeInto(new_child_node, parent_node, parent_node.getChildCount());

		// Example: with a limit of 3 and 3 existing children, the fourth insert gives 4 > 3, and
		// the child at index 0 (the oldest) is dropped. Only one child is removed per call, and
		// since the count is then at least 2, the removed child is never the new one.
		if ( s_TreeSizeLimit > 0 ) {
			if ( parent_node.getChildCount() > s_TreeSizeLimit ) {
				// The removal goes through the node, not the model, so the model raises no event
				// for it; reload tells the tree that the parent's children changed.
				parent_node.remove(0);
				m_TreeModel.reload(parent_node);
			}
		}
		//Make sure the user can see the lovely new node.
		m_Tree.scrollPathToVisible(new TreePath(new_child_node.getPath()));		
	}
	
	/**
	 * Returns the new node at once, but when called off the event dispatch thread, the node is
	 * only queued and is not yet in the tree on return. Callers can keep the node for later
	 * treeNodeChanged calls.
	 */
	public DefaultMutableTreeNode addProcessingJobTreeNodeObject(ProcessingJobTreeNodeObject tno_obj, DefaultMutableTreeNode parent_node) { 
		
		final DefaultMutableTreeNode new_child_node = new DefaultMutableTreeNode(tno_obj);
		
		// This check only logs; the work below still runs with whatever values were passed in.
		if ( new_child_node == null || m_TreeModel == null || parent_node == null ) {
			Debug.debug("Oops...null");
		}
		
		// tree changes are made on the event dispatch thread
		
		RunnableWithArgs doWorkRunnable = new RunnableWithArgs(new_child_node,parent_node) {
			public void run() {
				// RunnableWithArgs hands back the constructor arguments in order: index 0 is the
				// child and index 1 is the parent.
				DefaultMutableTreeNode child_node = (DefaultMutableTreeNode) getArgs()[0];
				DefaultMutableTreeNode parent_node = (DefaultMutableTreeNode) getArgs()[1];
				 
				_appendTreeNode(parent_node,child_node);
			}
		};
		
		// On the event dispatch thread, the insert runs inline; otherwise it is queued with
		// invokeLater.
		if ( SwingUtilities.isEventDispatchThread() ) {
			doWorkRunnable.run();
		}
		else {
			SwingUtilities.invokeLater(doWorkRunnable);
		}
		
		return new_child_node;
	}
	
	public DefaultMutableTreeNode getRootNode() {
		return m_Root;
	}
	
	/**
	 * Walks depth-first and collects the user objects, not the nodes, of every leaf under pnode,
	 * in child order; a null or childless pnode gives an empty Vector. Example: for an experiment
	 * whose container holds jobs A and B, the result is [A's object, B's object].
	 */
	public Vector getAllLeafTreeNodeObject(DefaultMutableTreeNode pnode) {
		Vector leaf_vec = new Vector();
		if ( pnode != null && pnode.getChildCount() > 0 ) {
			Enumeration chiter = pnode.children();
			while(chiter.hasMoreElements() ) {
				DefaultMutableTreeNode curr_child_node = (DefaultMutableTreeNode) chiter.nextElement();
				// A container that has no jobs yet counts as a leaf, so its own user object is
				// collected; _markJobCancelled then skips it because of its level.
				if ( curr_child_node.isLeaf() ) {
					leaf_vec.add(curr_child_node.getUserObject());
				}
				else {
					Vector leaf_child_vec = getAllLeafTreeNodeObject(curr_child_node);
					
					if (leaf_child_vec != null && leaf_child_vec.size() > 0) {
						for (int k=0; k < leaf_child_vec.size(); k++) {
							leaf_vec.add(leaf_child_vec.elementAt(k));
						}
					}
				}
			}
		}
			
		return leaf_vec;
	}
	
	/**
	 * Acts only on job-level ProcessingJobTreeNodeObjects whose status is waiting; jobs that are
	 * running, finished, failed or already cancelled are left as they are, and so are non-job
	 * objects such as the root's string.
	 */
	private void _markJobCancelled(Object user_obj) {
		if ( user_obj != null && user_obj instanceof ProcessingJobTreeNodeObject ) {
			ProcessingJobTreeNodeObject pno = (ProcessingJobTreeNodeObject) user_obj;
			if ( pno.getTreeNodeLevel() == ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB ) {

				IProcessingQueueJobStatus job = pno.getJobStatus();
				
				if ( job != null ) {
					// only waiting jobs can be cancelled
					if ( job.getStatus() == IProcessingQueueJobStatus.JOB_STATUS_WAITING_FOR_PROCESSING ) {
						job.setStatus(IProcessingQueueJobStatus.JOB_STATUS_CANCELLED);
					}
				}
			}
		}
	}

	/**
	 * Builds the node object for an acquisition event on a background thread (doInBackground),
	 * then applies it to the tree in done() on the event dispatch thread. The event type stored on
	 * the object tells done() which case it is in.
	 */
	class UIRefreshWorker extends SwingWorker<ProcessingJobTreeNodeObject, Object[]> {
		
		ImageAcquirationEvent _event=null;
		public UIRefreshWorker(ImageAcquirationEvent event) {
			_event = event;
		}
		
		@Override
		protected ProcessingJobTreeNodeObject doInBackground() throws Exception {
			// Names the background thread so its work can be told apart in logs and thread dumps.
			Thread.currentThread().setName("UIRefreshBThread");

			ProcessingJobTreeNodeObject nobj = null;

			// Same rules as the event handler: a node is made only when the scan has deconvolution
			// jobs and both the protocol name and the destination folder are known.
			if ( _event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED ) {

				if ( _event.containsDeconvolutionJobs() ) {
					String protocol_name = null;
					String dest_folder = null;

					// initialize these variables of each new plate scan
					
					AcquisitionProtocol protocol_obj = ProtocolConfig.getCurrentProtocol();
					if ( protocol_obj != null ) {
						protocol_name = protocol_obj.getNameP();
					}
					
					if ( m_DeconvolutionManager == null ) {
						m_DeconvolutionManager = m_MainFrame.getScanManager().getDeconvolutionManager();
					}
					
					Experiment experiment_data = (Experiment)m_DeconvolutionManager.getCurrentExperiment();
					if (experiment_data != null) {
						dest_folder = experiment_data.getImageStackDestinationFolder();
					}
					
					if ( protocol_name != null && dest_folder != null ) {
						// send protocol and dest_folder to be displayed in the UI control
						//
						// get destination folder
						File df = new File(dest_folder);
						String expermentTitle = protocol_name+"."+Unicode.decode(df.getName());
						
						nobj = new ProcessingJobTreeNodeObject(expermentTitle,ProcessingJobTreeNodeObject.JOB_TYPE_DECONVOLUTION,ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_EXPERIMENT);
						
						nobj.setToolTipText(dest_folder);
						nobj.setEventType(_event.getEventID());
					}
				}

			}
			else if ( _event.getEventID() == ImageAcquirationEvent.EID_DECONVOLUTION_JOB_ADDED_INTO_QUEUE) {

				Object value_obj = _event.getValue();
				if ( value_obj != null ) {
					DeconvolutionJob dj = (DeconvolutionJob) value_obj;

					// Example title: row label "B", column index 2 and field index 0, with filters
					// "ex" and "em", give "B - 3 (fld 1 wv ex - em)".
					StringBuffer dj_txt_buffer = new StringBuffer();
					dj_txt_buffer.append(dj.getWellRowLabel());
					dj_txt_buffer.append(" - ");
					// The column and field indices are zero-based and are shown one-based, hence
					// the +1 on each.
					dj_txt_buffer.append(dj.getWellCol()+1);
					dj_txt_buffer.append(" (fld ");
					dj_txt_buffer.append(dj.getFieldIndex()+1);
					
					ChannelSetupInfo channel_sinfo = dj.getCurrentChannelSetupInfo();
					if ( channel_sinfo != null ) {
						// For a user-defined wavelength, the "wv" part is added only if its name
						// is non-empty; without channel info, no "wv" part is added at all.
						if ( channel_sinfo.isUserDefinedWavelength() ) {
							
							if(channel_sinfo.getUserDefinedWavelengthName()!=null && channel_sinfo.getUserDefinedWavelengthName().length()>0){
								dj_txt_buffer.append(" wv "+channel_sinfo.getUserDefinedWavelengthName()+" - "+dj.getEmFilterName());
							}
						}
						else {
							dj_txt_buffer.append(" wv "+dj.getExFilterName()+" - "+dj.getEmFilterName());
						}
					}
					
					dj_txt_buffer.append(")");
			
					String job_title = dj_txt_buffer.toString();
						
					nobj = new ProcessingJobTreeNodeObject(job_title,ProcessingJobTreeNodeObject.JOB_TYPE_DECONVOLUTION,ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB);
					// add job status to node object
					nobj.setJobStatus(dj.getDeconvolutionJobStatus());
					
					// done() branches on this stored event type, since the result object is all it
					// receives.
					nobj.setEventType(_event.getEventID());
				}
						
			}
			
			return nobj;
		}

		@Override
		protected void done() {
			DefaultMutableTreeNode node = null;
			try {
				// get() returns the doInBackground result. An exception thrown in the background
				// arrives here as an ExecutionException and is swallowed, so no tree change
				// happens.
				ProcessingJobTreeNodeObject nobj = get();
				if ( nobj != null ) {
					// For a scan start, a new node holding the object becomes the target for later
					// job nodes; for a job, a leaf is appended under the current target.
					if ( nobj.getEventType() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED) {
						m_CurrentDeconvolutionExpermentNode = new DefaultMutableTreeNode(nobj);
						m_Tree.scrollPathToVisible(new TreePath(m_CurrentDeconvolutionExpermentNode.getPath()));		
					}
					else if ( nobj.getEventType() == ImageAcquirationEvent.EID_DECONVOLUTION_JOB_ADDED_INTO_QUEUE) {
						node = new DefaultMutableTreeNode(nobj);
						_appendTreeNode(m_CurrentDeconvolutionExpermentNode,node);
					}
				}
			} catch (InterruptedException e) {
				
			} catch (ExecutionException e) {
				
			} catch (Exception e) {
				
			}
		}
		
	}
	
	/**
	 * Selection and double-click handling happen on mouse release; the press and click callbacks
	 * do nothing.
	 */
	private void _addMouseListenerToTree() {
		
		m_Tree.addMouseListener(new MouseAdapter() {
        	
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {

            	Point p = e.getPoint();
            	// The closest path is used, so a release in the empty space below the last row
            	// still selects the nearest row.
            	TreePath path = m_Tree.getClosestPathForLocation(p.x, p.y);
        		if ( path != null ) {
        			m_Tree.setSelectionPath(path);
        			
        			m_CurrentSelectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();

        			// Only a double-click on a leaf opens a log; non-leaf nodes are only selected.
        			if ( m_CurrentSelectedNode != null && m_CurrentSelectedNode.isLeaf() ) {
        				if ( e.getClickCount() > 1 ) {
        					
        					Object user_obj = m_CurrentSelectedNode.getUserObject();
        					 if ( user_obj != null && user_obj instanceof ProcessingJobTreeNodeObject ) {
        						 ProcessingJobTreeNodeObject pno = (ProcessingJobTreeNodeObject) user_obj;

        						 // instanceof is false for a null status, so a job without a
        						 // status object opens nothing.
        						 if ( pno.getJobStatus() instanceof DeconvolutionJobStatus ) {
        							String logfilepath = ((DeconvolutionJobStatus)(pno.getJobStatus())).getLogFilePath();
        							 
        							if ( logfilepath != null ) {
        								m_LogFileDisplayDialog.setLogFile(logfilepath);
        								m_LogFileDisplayDialog.setVisible(true);
        							}
        							
        						 }
        						 else if ( pno.getJobStatus() instanceof SavingToNetworkDriveStatus ) {
        							 SavingToNetworkDriveStatus ss_status = (SavingToNetworkDriveStatus)(pno.getJobStatus());
        							 String logfilepath = ss_status.getLogFilePath();
        							 
        							 // A network-drive save log opens only once that job has
        							 // finished, and only in the HTML viewer; deconvolution logs
        							 // open in the plain-text viewer whatever their status.
        							 if ( ss_status.getStatus() == IProcessingQueueJobStatus.JOB_STATUS_FINISHED ) {
	        							 if ( logfilepath != null ) {
	        								m_HtmlLogFileDisplayDialog.setLogFile(logfilepath);
	        								m_HtmlLogFileDisplayDialog.setVisible(true);
	        							 }
        							 }
        						 }
        					 }
        				}
        			}
        		}
            }
        });
      }
	
	
	
	
	
	/**
	 * One renderer instance paints every row. Job-level rows get a status icon, and so do
	 * save-to-network-drive and export rows, which also keep their own tooltip; other job rows use
	 * the status description as the tooltip, and non-job rows use their tooltip text.
	 */
	private class JobTreeRenderer extends DefaultTreeCellRenderer {

		public JobTreeRenderer() {		
			
		}
		  
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			
		    // The superclass call sets the label text, the selection colors and the default leaf
		    // or folder icon first; the code below only overrides the tooltip and the icon.
		    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		    
		    DefaultMutableTreeNode rendered_node = (DefaultMutableTreeNode) value;
		    Object user_obj = rendered_node.getUserObject();
		    
		    if ( user_obj != null && user_obj instanceof ProcessingJobTreeNodeObject ) {
		    	
		    	ProcessingJobTreeNodeObject pno = (ProcessingJobTreeNodeObject) user_obj;
		    	
		    	// For an experiment node, getToolTipText gives the destination folder that the
		    	// event handler stored.
		    	if ( pno.getTreeNodeLevel() == ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB ) {
		    		if ( pno.getJobType() == ProcessingJobTreeNodeObject.JOB_TYPE_SAVING_TO_NETWORK_DRIVE || 
			    			 pno.getJobType() == ProcessingJobTreeNodeObject.JOB_TYPE_EXPORT_TO_INCELL_MINER) {
		    			
		    			setToolTipText(pno.getToolTipText());
		    		}
			    	else {
			    		setToolTipText(pno.getStatusDescription());
			    	}
		    	}
		    	else {
		    		setToolTipText(pno.getToolTipText());
		    	}
		    }
		    
		    // The root icon is chosen by position, whatever the root's user object is.
		    if ( rendered_node.isRoot() ) {
		    	setIcon(m_RootIcon);
			}
		    else if ( user_obj != null && user_obj instanceof ProcessingJobTreeNodeObject ) {
		    	ProcessingJobTreeNodeObject pno = (ProcessingJobTreeNodeObject) user_obj;
		    	
		    	if ( pno.getTreeNodeLevel() == ProcessingJobTreeNodeObject.JOB_TREE_NODE_LEVEL_JOB ) {
		    		IProcessingQueueJobStatus job = pno.getJobStatus();
		    		
		    		if ( job != null ) {
		    			// A status value outside these five keeps the default icon set by the
		    			// superclass call; a job-level node with no status object, and any non-job
		    			// level, shows no icon.
		    			int cstatus = job.getStatus();
		    			
		    			if ( cstatus == IProcessingQueueJobStatus.JOB_STATUS_CANCELLED ) {
		    				setIcon(m_CancelledIcon);	
		            	 }
		            	 else if ( cstatus == IProcessingQueueJobStatus.JOB_STATUS_FAILED ) {
					        setIcon(m_FailedIcon);
		            	 }
		    			else if ( cstatus == IProcessingQueueJobStatus.JOB_STATUS_FINISHED ) {
					        setIcon(m_FinishedIcon);
		            	 }
		            	 else if ( cstatus == IProcessingQueueJobStatus.JOB_STATUS_IN_PROCESSING ) {
					        setIcon(m_InProcessIcon);
		            	 }
		            	 else if ( cstatus == IProcessingQueueJobStatus.JOB_STATUS_WAITING_FOR_PROCESSING ) {
					        setIcon(m_WaitingIcon);
		            	 }
		    		}
		    		else {
		    			setIcon(null);
		    		}
		    	}
		    	else {
		    		setIcon(null);
				}
		    
		    }
		    
		    // The same component is returned for every row, which is why each branch above sets
		    // its own icon and tooltip.
		    return this;
		}

	} 	  

	
	
	/**
	 * Tool Bar
	 */
	private class ProcessingQueueInfoDialogToolBar extends JToolBar {
		    
	    private static final int Y_POSITION_OFFSET = 10;
	    private JButton m_CancelButton=null;

	    public ProcessingQueueInfoDialogToolBar()  {
	        _buildToolBar();
	        _addListeners();
	    }

	    /**
	     * The toolbar cannot be dragged out of the dialog, and its buttons highlight on
	     * mouse-over.
	     */
	    private void _buildToolBar() {

	    	int separator_width=2;
	    	
	    	this.setFloatable(false);
	        this.setRollover(true);
	        this.setBorder(GuiUtil.emptyBorder);
	        
	        // Leaves a 6-pixel gap (3 × 2) before the cancel button.
	        _addSpace(separator_width*3); 
	        
	        m_CancelButton = new JButton("Cancel");
	        m_CancelButton.setIcon(m_CancelledIcon);
	        // The text is cleared after construction so the button shows only its icon; the
	        // tooltip carries the label.
	        m_CancelButton.setText(null);
	        m_CancelButton.setToolTipText("Cancel Selected Job(s)");
	        add(m_CancelButton);
	        
	    }

	    private void _addListeners() {
	    	m_CancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// With nothing selected, the button does nothing. A selected leaf cancels that
					// one job; a branch cancels all waiting jobs beneath it, so selecting the root
					// cancels waiting jobs in every experiment.
					if ( m_CurrentSelectedNode != null ) {

						if ( m_CurrentSelectedNode.isLeaf() ) {
							Object user_obj = m_CurrentSelectedNode.getUserObject();
							_markJobCancelled(user_obj);
						}
						else {
							Vector leaf_vec = getAllLeafTreeNodeObject(m_CurrentSelectedNode);
							
							if ( leaf_vec != null && leaf_vec.size() > 0 ) {
								for (int k=0; k < leaf_vec.size(); k++) {
									_markJobCancelled(leaf_vec.elementAt(k));
								}
							}
						}
						// Repainting is needed because changing a job's status raises no tree
						// model event.
						refresh();
					}
				}
			});
	    }

	    /**
	     * Adds an invisible separator used as a fixed gap of the given width and 2 pixels high.
	     */
	    private void _addSpace(int width) {
	        addSeparator(new Dimension(width,2));
	    }

	    /**
	     * Places a visible toolbar separator between two fixed gaps of the given width.
	     */
	    private void _addSpaceWithSeparator(int width) {
	        addSeparator(new Dimension(width,2));
	        addSeparator();
	        addSeparator(new Dimension(width,2));

	    }

	} 

	
	/**
	 * Shows a log file as HTML by loading it from a file URL into a read-only JEditorPane; if
	 * loading fails, the pane shows the error text instead, and a warning is logged.
	 */
	private class HtmlLogFileDisplayDialog extends JDialog {
		
		private JEditorPane m_HtmlPane=null;

		public HtmlLogFileDisplayDialog(JDialog owner) {
			super(owner);
	        this.setTitle("Log File : ");
	        
	        GuiUtil.centerWindow(this, 800, 600);
	        
			Container cp=getContentPane();  
		   
			JPanel mp=new JPanel();
		   	mp.setBorder(GuiUtil.etchedBorder);
		   	mp.setLayout(new BorderLayout());
		   	cp.add(mp,BorderLayout.CENTER);
		     	
		   	m_HtmlPane = new JEditorPane();
		   	m_HtmlPane.setEditable(false);
		   	
		   	m_HtmlPane.setContentType("text/html");
		   	
            JScrollPane scrollPane=new JScrollPane(m_HtmlPane);
            mp.add(scrollPane,BorderLayout.CENTER);
		   	
		}
		
		public void setLogFile(String fpath) {
			this.setTitle("Log File : "+ fpath);
			
			File logfile = new File(fpath);
			try {
				// MalformedURLException is a subclass of IOException, so bad paths and read errors
				// both end in the catch below.
				URL fileURL =  logfile.toURL();
				m_HtmlPane.setPage(fileURL);
			}
			catch (IOException ioe) {
		    	String msg="Failed to read log file : "+logfile.getAbsolutePath()+" : "+ioe.getMessage();
		    	m_HtmlPane.setText(msg);
		    	Debug.warn(this,msg);
	        }
			
		}
	}

	/**
	 * Shows a log file as plain text in a read-only, line-wrapping text area, reading the whole
	 * file into memory first.
	 */
	private class LogFileDisplayDialog extends JDialog {
		
		private JTextArea m_InfoArea=null;

		public LogFileDisplayDialog(JDialog owner) {
			super(owner);
	        this.setTitle("Log File : ");
	        
	        GuiUtil.centerWindow(this, 600, 600);
	        
			Container cp=getContentPane();  
		   
			JPanel mp=new JPanel();
		   	mp.setBorder(GuiUtil.etchedBorder);
		   	mp.setLayout(new BorderLayout());
		   	cp.add(mp,BorderLayout.CENTER);
		     	
		   	m_InfoArea = new JTextArea();
		   	m_InfoArea.setEditable(false);
		   	m_InfoArea.setLineWrap(true);
		   	
            JScrollPane scrollPane=new JScrollPane(m_InfoArea);
            mp.add(scrollPane,BorderLayout.CENTER);
		   	
		}
		
		public void setLogFile(String fpath) {
			this.setTitle("Log File : "+ fpath);
			FileInputStream fis=null;
			BufferedReader reader=null;
			
		    try {    		
		    	fis = new FileInputStream(fpath);
		    	// Without an explicit charset, InputStreamReader decodes the file using the
		    	// platform's default encoding.
		    	reader = new BufferedReader(new InputStreamReader(fis));
		    	
		    	String line = null;
		    	StringBuffer sbuf = new StringBuffer();
		    	while( (line=reader.readLine()) != null)
		    	{
		    		// readLine drops each line ending, and "\n" is added back, so line endings of
		    		// any kind come out as "\n".
		    		sbuf.append(line+"\n");
		    	}

		    	reader.close();
		    	fis.close();
		    	
		    	m_InfoArea.setText(sbuf.toString());
		    	
		    }
		    catch(Exception e) {
		    	// Any failure, such as a missing file, shows this message instead of the file
		    	// content.
		    	m_InfoArea.setText("Failed to open log file : "+fpath);
		    }
		    finally {
		    	// Closes the streams again in case an exception skipped the close calls above;
		    	// closing these streams a second time has no effect.
		    	try {
		    		if ( reader != null ) reader.close();
		    		if ( fis != null ) fis.close();
		    	}
		    	catch(IOException e) { }
		    }
		}
	}

	
	
}
