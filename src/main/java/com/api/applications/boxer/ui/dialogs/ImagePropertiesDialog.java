package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.image.FiveDImage;
import com.api.image.formats.CompositeImage;
import com.api.image.formats.ScannerImage;
import com.api.image.formats.TiffImage;
import com.api.iwl.util.GuiUtil;
import com.api.ui.panels.FiveDInfoPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The <code>ImagePropertiesDialog</code> class is a <code>JDialog</code> that
 * shows the properties of images.
 */
public class ImagePropertiesDialog extends JDialog {

	/**
	 * Width of the Image Properties dialog.
	 */
	private final int m_DialogWidth = 700;

	/**
	 * Height of the Image Properties dialog.
	 */
	private final int m_DialogHeight = 520;

	/**
	 * Reference to the Container that is provided by the JDialog.
	 */
	private final Container m_Container;

	/**
	 * Panel showing the image metadata tree.
	 */
	private FiveDInfoPanel m_MetadataTabPanel;


	// model
    private IDataReviewViewerModel m_Model = null;

	/**
	 * @return the m_Model
	 */
	public IDataReviewViewerModel getDataReviewModel() {
		return m_Model;
	}

	/**
	 * @param model the m_Model to set
	 */
	public void setDataReviewModel(IDataReviewViewerModel model) {
		m_Model = model;
	}

	/**
	 * Constructor.
	 * 
	 * @param parent is a JComponent
	 */
	public ImagePropertiesDialog(final JComponent parent) {

		/*
		 * Call the JDialog constructor to create the dialog. Set the title.
		 * Allow resizing. Center the dialog. Get a
		 * reference to the JDialog Container.
		 */
		super(JOptionPane.getFrameForComponent(parent));
		setTitle("Image Properties");
		setIconImage(null);
		setResizable(true);
		// Sets the 700 x 520 size and centers the dialog in one call.
		GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
		m_Container = this.getContentPane();

		// Create the UI.
		this._createUI(true);
	}

	/**
	 * Creates the dialog UI...
	 */
	private void _createUI(final boolean initial) {

		// Clear the dialog.
		m_Container.removeAll();

		// Create the etched border.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(GuiUtil.etchedBorder);

		// Add the border to the container.
		m_Container.add(panel, BorderLayout.CENTER);

		// MetaData (for now use a outline panel)
		m_MetadataTabPanel = new FiveDInfoPanel("Image Properties");
		panel.add(m_MetadataTabPanel, BorderLayout.CENTER);	

		// create the DefaultMutableTreeNodes
		DefaultMutableTreeNode generalNode		 = new DefaultMutableTreeNode("General Properties");
		generalNode.setAllowsChildren(true);
		
		// Shows an empty "General Properties" root until updateImageInfoForSnapshot supplies image
		// nodes.
		m_MetadataTabPanel.setMetadata(generalNode, false);
	}

    /**
     * Builds a tree node for each image and shows them in the metadata panel.
     * @param imageList		the images to describe
     */
    public void updateImageInfoForSnapshot(Collection<FiveDImage> imageList) {

		DefaultMutableTreeNode image_info_node = null;

		// create the DefaultMutableTreeNodes
		DefaultMutableTreeNode imagingNode									= null;
		Collection<DefaultMutableTreeNode> nodeList = new ArrayList<DefaultMutableTreeNode>();


		// if short images collection is not null, iterate through it creating a tree
		if(imageList!=null) {

			// iterate through the short image list creating a node for each image
			Iterator<FiveDImage> it=imageList.iterator();
			while(it.hasNext()) {
				
				FiveDImage imgPlane = it.next();
				
				// Composite images replace this node with one named by their title, so "SNAPSHOT"
				// labels only scanner and other images.
				imagingNode = new DefaultMutableTreeNode("SNAPSHOT");
				imagingNode.setAllowsChildren(true);
				
				if (imgPlane instanceof ScannerImage) {
					ScannerImage img = (ScannerImage)imgPlane; 
					
					// add image info as a child of the client info node
					image_info_node = new DefaultMutableTreeNode("Image Width: " + img.getImageWidth());
					imagingNode.add(image_info_node);
					
					image_info_node = new DefaultMutableTreeNode("Image Height: " + img.getImageHeight());
					imagingNode.add(image_info_node);
		
					// Fluorescence mode needs both filter names present; with either missing the
					// image is treated as bright field.
					boolean isFluorescenceMode = false;
					if((img.getExFilterName()!=null) && (img.getEmFilterName()!=null)) isFluorescenceMode = true;
					
					// display the image excitation and emission filters (fluorescence mode)
					if(isFluorescenceMode) {
						if(img.getExFilterName()!=null) {
							image_info_node = new DefaultMutableTreeNode("Excitation Filter: " + img.getExFilterName());
							imagingNode.add(image_info_node);
						}
			
						if(img.getEmFilterName()!=null) {
							image_info_node = new DefaultMutableTreeNode("Emission Filter: " + img.getEmFilterName());
							imagingNode.add(image_info_node);
						}
					}else{	// bright field mode, display just the channel label in BF mode
						// In bright field mode the well is listed only when the channel label
						// exists.
						if(img.getChannelLabel(img.getChannelIndex())!=null) {
							image_info_node = new DefaultMutableTreeNode("Well: " + img.getWellID());
							imagingNode.add(image_info_node);
	
							image_info_node = new DefaultMutableTreeNode("Channel: " + img.getChannelLabel(img.getChannelIndex()));
							imagingNode.add(image_info_node);
						}	
					}
		
					if(isFluorescenceMode) {
						image_info_node = new DefaultMutableTreeNode("Exposure Time (s): " + img.getExposureTime_sec());
						imagingNode.add(image_info_node);
					}
		
					// Indices are zero-based and shown one-based, so field index 0 is displayed as
					// "Field Number: 1".
					image_info_node = new DefaultMutableTreeNode("Field Number: " + (img.getFieldIndex()+1));
					imagingNode.add(image_info_node);
					
					if(isFluorescenceMode) {
						image_info_node = new DefaultMutableTreeNode("Current Time Point Number: " + (img.getCurrentTimePoint()+1));
						imagingNode.add(image_info_node);
		
						image_info_node = new DefaultMutableTreeNode("Current Z Section Number: " + (img.getCurrentZSection()+1));
						imagingNode.add(image_info_node);
					}else{							// Brightfield mode, display dummy z-section and time point index
						image_info_node = new DefaultMutableTreeNode("Current Time Point Number: " + (img.getDummyTimePointIndex()+1));
						imagingNode.add(image_info_node);
		
						image_info_node = new DefaultMutableTreeNode("Current Z Section Number: " + (img.getDummyZSectionIndex()+1));
						imagingNode.add(image_info_node);
					}
				
					// in fluorescence mode, display the position of the stage
					if(isFluorescenceMode) {
						image_info_node = new DefaultMutableTreeNode("Number of Channels: " + img.getNumChannels());
						imagingNode.add(image_info_node);
						
						image_info_node = new DefaultMutableTreeNode("Number of Time Points: " + img.getNumTimePoints());
						imagingNode.add(image_info_node);
		
						image_info_node = new DefaultMutableTreeNode("Number of Z Sections: " + img.getNumZSections());
						imagingNode.add(image_info_node);
		
						image_info_node = new DefaultMutableTreeNode("Stage X Position: " + img.getStagePositionX_cc());
						imagingNode.add(image_info_node);
						
						image_info_node = new DefaultMutableTreeNode("Stage Y Position: " + img.getStagePositionY_cc());
						imagingNode.add(image_info_node);
						
						image_info_node = new DefaultMutableTreeNode("Stage Z Position: " + img.getStagePositionZ_cc());
						imagingNode.add(image_info_node);
					}
				}else if (imgPlane instanceof CompositeImage) {
				
					String image_title = "FUSED IMAGE";
					// Key lookup is exact, so the title is used only when the user data has the
					// key "Title".
					if(imgPlane.getUserData().containsKey("Title") == true) { 
						image_title = imgPlane.getUserData("Title").toString();
					}
	
					imagingNode = new DefaultMutableTreeNode(image_title);
					imagingNode.setAllowsChildren(true);
					
					ImageStack imgStack = null;
					if (m_Model != null) {
						imgStack = m_Model.getDRImageStack();
					}
					
					CompositeImage cImg = (CompositeImage)imgPlane; 
					
					// add image info as a child of the client info node
					image_info_node = new DefaultMutableTreeNode("Image Width: " + cImg.getImageWidth());
					imagingNode.add(image_info_node);
					
					image_info_node = new DefaultMutableTreeNode("Image Height: " + cImg.getImageHeight());
					imagingNode.add(image_info_node);
		
					// display well and field data
					if(cImg.getUserData().containsKey("Well")) {
						image_info_node = new DefaultMutableTreeNode("Current Well: " + cImg.getUserData().get("Well").toString());
						imagingNode.add(image_info_node);
					}
		
					if(cImg.getUserData().containsKey("Field Index")) {
						image_info_node = new DefaultMutableTreeNode("Current Field Index: " + cImg.getUserData().get("Field Index").toString());
						imagingNode.add(image_info_node);
					}
		
					image_info_node = new DefaultMutableTreeNode("Current Time Point Number: " + (cImg.getCurrentTimePoint()+1));
					imagingNode.add(image_info_node);
	
					image_info_node = new DefaultMutableTreeNode("Current Z Section Number: " + (cImg.getCurrentZSection()+1));
					imagingNode.add(image_info_node);
					
					image_info_node = new DefaultMutableTreeNode("Number of Channels: " + cImg.getNumChannels());
					imagingNode.add(image_info_node);
					
					image_info_node = new DefaultMutableTreeNode("Number of Time Points: " + cImg.getNumTimePoints());
					imagingNode.add(image_info_node);
	
					image_info_node = new DefaultMutableTreeNode("Number of Z Sections: " + cImg.getNumZSections());
					imagingNode.add(image_info_node);
	
					// add the channels
					boolean[] channelsEnArray = cImg.getChannelEnabledArray();
					// The enabled array sets the range; only channels enabled in it are listed.
					for(int i=0; i<channelsEnArray.length; i++) {
				
						if(cImg.isChannelEnabled(i)) {
							image_info_node = new DefaultMutableTreeNode("Channel["+i+"]: " + cImg.getChannelLabel(i));
							imagingNode.add(image_info_node);
						}
					}
					
					if(imgStack !=null) {
						AcquisitionProtocol ap = imgStack.getProtocol();
						
						if(ap != null) {
							// add protocol information
							image_info_node = new DefaultMutableTreeNode("Protocol name: " + ap.getNameP());
							imagingNode.add(image_info_node);	
							// Protocol details assume microscopy, camera, objective and plate map
							// chain are non-null once a protocol exists; a null link throws
							// NullPointerException.
							image_info_node = new DefaultMutableTreeNode("Microscopy: " + ap.getMicroscopy().getType());
							imagingNode.add(image_info_node);	
							
							IDevice device = ap.getDevice();
							if(device != null) {
								if (device instanceof Plate) {
									Plate plate = (Plate)device;
									image_info_node = new DefaultMutableTreeNode("Plate: " + plate.getName());
									imagingNode.add(image_info_node);								
								}else if (device instanceof Slide) {
									Slide slide = (Slide)device;
									image_info_node = new DefaultMutableTreeNode("Slide: " + slide.getName());
									imagingNode.add(image_info_node);								
								}								
							}
							
							image_info_node = new DefaultMutableTreeNode("Camera: " + ap.getCamera().getName());
							imagingNode.add(image_info_node);	
							image_info_node = new DefaultMutableTreeNode("Objective: " + ap.getObjectiveLensInfo().getObjective_name());
							imagingNode.add(image_info_node);	
							
							String numberOfFields = ap.getPlateMap().getAcquisitionMode().getFieldOffsets().getNumber_of_fields();
							image_info_node = new DefaultMutableTreeNode("Fields per Well: " + numberOfFields);
							imagingNode.add(image_info_node);	
							
							
							// add the image info of each enabled channel
							for(int i=0; i<channelsEnArray.length; i++) {
								if(cImg.isChannelEnabled(i)) {
									// The plane at the current z section and time point is cast to
									// TiffImage; another type throws ClassCastException, and a
									// missing plane is skipped.
									TiffImage img = (TiffImage)cImg.findInMap(i, cImg.getCurrentZSection(), cImg.getCurrentTimePoint());
									if(img != null) {
										img.retrieveImageInfo(imagingNode);
									}									
								}								
							}
						}
					}
					
				}else {	// If all else fails, nothing is available
					// Unrecognised image types still get a node so every input appears in the
					// tree.
					imagingNode.add(new DefaultMutableTreeNode("NOTHING AVAILABLE: "));
				}
					
				// add the image node to the nodeList
				nodeList.add(imagingNode);
			}	// for all the image planes
		}	// if the imgPlaneList != null
		
		// populate the metadata tab panel with this newly created tree of FiveDImages
		m_MetadataTabPanel.setMetadata(nodeList, false);
	}
	
	
	/**
	 * Does nothing.
	 * @param e the WindowEvent
	 */
	public void windowGainedFocus(WindowEvent e) {

	}

	/**
	 * Disposes the dialog when it loses focus.
	 * @param e the WindowEvent
	 */
	public void windowLostFocus(WindowEvent e) {
		dispose();
	}

}
