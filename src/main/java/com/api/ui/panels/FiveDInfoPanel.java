/*
 * Shows the properties of a file, an image or supplied metadata as a tree inside a scroll pane,
 * with everything hung under a single root node that each set call clears and refills. The content
 * comes from XML documents parsed by XmlTreeBuilder, from caller-supplied tree nodes, from a file
 * whose metadata is read through a FiveDImage decoder (falling back to plain file details), or
 * from the active image of an attached ImagePanel. Single-file images get one General Properties
 * group. Multifile images also get a per-channel group, rebuilt from the quantitative image's
 * current Z-section and time point when that image fires a section, time or channel event while
 * auto update is on. The image fields, the listener field and the multifile flag are shared state
 * that every set call resets, detaching the old image listener first.
 */
package com.api.ui.panels;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.file.FileInfo;
import com.api.framework.util.Debug;
import com.api.framework.xml.XmlDocument;
import com.api.framework.xml.XmlTreeBuilder;
import com.api.image.FiveDImage;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;
import com.api.image.ImageUtil;
import com.api.image.formats.FileFormat;
import com.api.image.formats.TiffImage;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.tiff.TiffFrame;
import com.api.ui.components.AnnotationTreeNode;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.net.URI;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Scroll panel showing file and image properties as a tree.
 */
public class FiveDInfoPanel
extends JScrollPane
{
	/**
	 * Shared by every instance and applied to the whole tree when it is created.
	 */
	private static final Font 				NORMAL_FONT = 
		IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);
	
	private JTree							m_FileInfoTree;
	
	private DefaultMutableTreeNode    		m_RootNode;
	private DefaultMutableTreeNode    		m_FilePropertiesNode;
	private DefaultMutableTreeNode    		m_MultifilePropertiesNode;
	private DefaultTreeModel          		m_TreeModel;
	
	private FiveDImage      				m_SrcImage;
	private FiveDImage      				m_QuantitativeImage;
	private final NumberFormat				m_NumberFormatter = 
	NumberFormat.getInstance(); 
	
	private ImageListener    				m_ImageListener;
	
	/**
	 * Row index that deferred reloads expand. It is the root row plus one row for each node added
	 * ahead of the group to open. For example, with an annotation node it goes from 1 to 2, so
	 * General Properties at row 2 opens; without one, row 1 is General Properties.
	 */
	private int                             m_NodeToExpand;
	private InfoCellRenderer                m_InfoCellRenderer;
	private ImagePanelEventListener         m_ImagePanelActionListener;
	private ImagePanel                      m_CurrentImagePanel;
	
	private boolean							m_AutoUpdate;
	private boolean                         m_IsMultifile;
	
	/**
	 * Creates the panel with the default root title.
	 */
	public FiveDInfoPanel() 
	{
		_init("File Properties");
	}
	
	public FiveDInfoPanel(String rootTitle) {
		_init(rootTitle);
	}
	/**
	 * The null checks cover calls made before _init has built the tree and renderer. The tree
	 * foreground becomes white for either state, and a transparent panel also loses its border.
	 */
	@Override
	public void setOpaque(boolean state) {
		super.setOpaque(state);
		getViewport().setOpaque(state);
		
		if (m_FileInfoTree != null) {
			m_FileInfoTree.setOpaque(state);
			m_FileInfoTree.setForeground(Color.white);
		}
		if(m_InfoCellRenderer != null) {
			m_InfoCellRenderer.setOpaque(state);
		}
		if(!state) {
			setBorder(null);
		}
	}
	/**
	 * 
	 * @param rootTitle
	 */
	public void _init(String rootTitle) {
		_createRootNode(rootTitle);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setViewportView(m_FileInfoTree);
	}

	private void _createRootNode(String rootTitle) {
		m_RootNode = new DefaultMutableTreeNode(rootTitle);
		m_RootNode.setAllowsChildren(true);
		m_TreeModel = new DefaultTreeModel(m_RootNode);
		m_FileInfoTree = new JTree(m_TreeModel);
		
		m_FileInfoTree.setFont(NORMAL_FONT);
		// Client property read by the Metal look and feel to draw connecting lines between nodes;
		// other look and feels ignore it.
		m_FileInfoTree.putClientProperty("JTree.lineStyle", "Angled");
		m_FileInfoTree.setRootVisible(true);
		
		m_FileInfoTree.getSelectionModel().setSelectionMode
		(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		m_InfoCellRenderer = new InfoCellRenderer();
		m_FileInfoTree.setCellRenderer(m_InfoCellRenderer);
	}
	/**
	 * This method is meant to allow an XML Based plugin to set it's IDX document
	 * into the Info Panel for display.  
	 * 
	 * @param document
	 * @param afterNode the child node to start parsing at ( if null, parses whole doc )
	 */
	public synchronized  void setMetadata( XmlDocument document, String afterNode ) {
		removeImageListener();
		
		m_SrcImage = null;
		m_QuantitativeImage = null;
		m_IsMultifile = false;
		
		m_RootNode.removeAllChildren();
		// Row 1 is the first child below the visible root.
		m_NodeToExpand = 1;
		if ( document != null )
		{
			_createXMLInfo(document, afterNode);
		}
		else
		{
			m_TreeModel.reload();
		}
	}
	/**
	 * Sets a collection of metadata nodes into the Info Panel for display.  
	 * 
	 * @param metaData
	 * @param detachNodes
	 */
	public synchronized  void setMetadata(Collection<DefaultMutableTreeNode> metaData, 
		boolean detachNodes) 
	{
		removeImageListener();
		
		m_SrcImage = null;
		m_QuantitativeImage = null;
		m_IsMultifile = false;
		
		m_RootNode.removeAllChildren();
		
		m_NodeToExpand = 1;
		for(DefaultMutableTreeNode dmNode : metaData ) {
			_addMetaData(dmNode, detachNodes);
		}
		m_TreeModel.reload();
		// Row 0 is the root, so row 1 is the first added node once the root is open.
		m_FileInfoTree.expandRow(0);
		m_FileInfoTree.expandRow(1);
	}
	/**
	 * Sets a metadata node into the Info Panel for display.  
	 * 
	 * @param metaData
	 * @param detachNodes
	 */
	public synchronized  void setMetadata(DefaultMutableTreeNode metaData, 
		 boolean detachNodes) 
	{
		removeImageListener();
		
		m_SrcImage = null;
		m_QuantitativeImage = null;
		m_IsMultifile = false;
		
		m_RootNode.removeAllChildren();
		
		m_NodeToExpand = 1;
		_addMetaData(metaData, detachNodes);
		m_TreeModel.reload();
		
		m_FileInfoTree.expandRow(0);
		m_FileInfoTree.expandRow(1);
	}
	/**
	 * 
	 * @param metaData
	 * @param detachNodes if true, clones of the children are added instead of the node itself
	 */
	private void _addMetaData(DefaultMutableTreeNode metaData,
		boolean detachNodes) 
	{
		if(metaData != null) 
		{
			if(detachNodes) 
			{
				for(Enumeration childNodes = metaData.children();childNodes.hasMoreElements();) 
				{
					final DefaultMutableTreeNode dm = (DefaultMutableTreeNode) childNodes.nextElement();
					m_RootNode.add((DefaultMutableTreeNode) dm.clone());
					m_NodeToExpand++;
				}
			} 
			else 
			{
				m_RootNode.add( metaData );
				m_NodeToExpand++;
			}
		}
	}
	/**
	 * This method is meant to allow an XML Based plugin to add it's IDX document
	 * into the Info Panel for display.  
	 * 
	 * @param document
	 * @param afterNode the child node to start parsing at ( if null, parses whole doc )
	 */
	public synchronized  void appendMetadata( XmlDocument document, String afterNode ) {
		if ( document != null ) {
			_createXMLInfo(document, afterNode);
		} else {
			m_TreeModel.reload();
		}
	}
	/**
	 * 
	 * @param file
	 */
	public synchronized void setSourceFile( FileInfo file ) 
	{
		removeImageListener();
		
		m_SrcImage = null;
		m_QuantitativeImage = null;
		m_IsMultifile = false;
		
		m_RootNode.removeAllChildren();
		
		FiveDImage image = null;
		boolean    imageLoaded = false;
		
		m_NodeToExpand = 1;
		if ( file != null ) 
		{
			String 	      filePath = file.getPath();
			FileFormat fileFormat = null;
			
			// Handle only files in the file system.
			//
			URI uri = file.getUri();
			// Only URIs with the file scheme get format detection; any other scheme leaves
			// fileFormat null and goes to the plain file path.
			if( (uri != null) && uri.getScheme().equals( "file" ) )
			{
				fileFormat = ImageUtil.determineImageFileFormat( filePath );
			}
			if ( fileFormat != null ) 
			{
				try
				{
					image = ImageUtil.createImage( fileFormat );
					if ( image != null ) 
					{
						// The decoder must be set up before readMetaData. imageLoaded is set
						// before the tree is built, so an exception inside _create5DImageInfo
						// keeps the nodes it already added and skips the plain-file fallback.
						image.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, filePath);
						image.readMetaData();
						imageLoaded = true;
						_create5DImageInfo( image );
					}
				}
				catch( Exception e ) {
					// Can't read image, no big deal, but handle it as a non image file.
				}
				finally  {
					// Runs on success and failure alike, since every node has been built from the
					// metadata by this point.
					if ( image != null ) {
						image.close();
					}
				}
			}
	
			// Here if not a file I can load as an image - we have a raw file!
			//
			if ( !imageLoaded ) {
				_createNonImageFileInfo( file );
			}
		}
		m_TreeModel.reload();
	}
	/**
	 * 
	 * @param imagePanel
	 */
	public synchronized void setImagePanel(ImagePanel imagePanel ) 
	{
		if ( m_CurrentImagePanel != null ) {
			m_CurrentImagePanel.removeImagePanelEventListener( m_ImagePanelActionListener );
			m_ImagePanelActionListener = null;
		}
		m_CurrentImagePanel = imagePanel;
		
		if ( m_CurrentImagePanel != null ) {
			m_CurrentImagePanel.addImagePanelEventListener(
			m_ImagePanelActionListener = new ImagePanelEventListener() {
				@Override
				public void handleImagePanelEvent(ImagePanelEvent evt) 
				{
					final ImagePanelEvent.ImagePanelEventType evtType = evt.getEventType();
					
					switch( evtType ) 
					{
						// A new active image or a new processing chain means the displayed image
						// may have changed, so the whole tree is rebuilt.
						case EVENT_NEW_ACTIVE_IMAGE:
						case EVENT_NEW_IMAGE_CANVAS_PROCESSING_CHAIN:
							FiveDInfoPanel.this._updateFromImagePanel();
							break;
						default:
							break;
					}
				}
			});
		}
		_updateFromImagePanel();
	}
	/**
	 * 
	 */
	private void _updateFromImagePanel() 
	{
		// Clean things out.
		//
		removeImageListener();
		m_SrcImage = null;
		m_QuantitativeImage = null;
		m_IsMultifile = false;
		
		m_RootNode.removeAllChildren();
		if ( m_CurrentImagePanel != null ) 
		{
			m_SrcImage = m_CurrentImagePanel.get5DImage();
			// The quantitative image is the one observed for Z, time and channel events, and its
			// current Z-section and time point pick the frames shown in the multifile group.
			m_QuantitativeImage = m_CurrentImagePanel.getQuantitativeDataImage();
			
			if ( m_SrcImage != null ) 
			{
				m_IsMultifile = m_SrcImage.isMultifileImage();
				if ( !m_IsMultifile )
				{
					_create5DImageInfo( m_SrcImage );
				}
				else 
				{
					_createMultiFile5DImageInfo( m_SrcImage );
				}
				// Add the image listener as needed.
				//
				_addImageListener(m_QuantitativeImage);
			}
		}
		
		m_NodeToExpand = 1;
		m_TreeModel.reload();
	}
	/**
	 * 
	 * @param image
	 */
	private void _createMultiFile5DImageInfo(FiveDImage image) 
	{
		// Annotation is an artificial node, but makes it easy to allow us
		// to word wrap things.
		//
		if ( image.getImageComments() != null ) 
		{
			StringBuffer printText = new StringBuffer( "" );
			// Comment lines are joined with semicolons, so lines "a" and "b" become "a;b".
			for ( int i = 0; i < image.getNumImageCommentLines(); i++ ) 
			{
				if ( i != 0 )  {
					printText.append( ";" );
				}
				printText.append( image.getImageCommentLine(i) );
			}
			final AnnotationTreeNode annotationNode = 
			new AnnotationTreeNode(printText.toString());
			
			m_RootNode.add( annotationNode );
			// Moves the row to expand past the annotation row.
			m_NodeToExpand++;
		}
		m_FilePropertiesNode = new DefaultMutableTreeNode("General Properties");
		m_FilePropertiesNode.setAllowsChildren(true);
		
		m_RootNode.add( m_FilePropertiesNode );
		
		FileFormat fileFormat = image.getFileFormat();
		String     formatStr;
		if ( fileFormat != null ) {
			formatStr = fileFormat.getDisplayName();
		} else {
			formatStr = "???";
		}
		final DefaultMutableTreeNode formatNode = 
		new DefaultMutableTreeNode( "Image Format: Multifile " + formatStr );
		m_FilePropertiesNode.add(formatNode);
		
		final DefaultMutableTreeNode widthNode =
		new DefaultMutableTreeNode("Width: " + image.getImageWidth());
		m_FilePropertiesNode.add(widthNode);
		
		final DefaultMutableTreeNode heightNode = 
		new DefaultMutableTreeNode("Height: " + image.getImageHeight());
		m_FilePropertiesNode.add(heightNode);
		
		final DefaultMutableTreeNode pixelTypeNode =
		new DefaultMutableTreeNode("Pixel Type: " + image.getDataTypeAsString());
		m_FilePropertiesNode.add(pixelTypeNode);
		
		final DefaultMutableTreeNode byteOrderNode =
		new DefaultMutableTreeNode("Byte Ordering: Intel (Little Endian)");
		m_FilePropertiesNode.add(byteOrderNode);
		
		final DefaultMutableTreeNode zSectionsNode =
		new DefaultMutableTreeNode("Number Z-Sections: " + image.getNumZSections());
		m_FilePropertiesNode.add(zSectionsNode);
		
		final DefaultMutableTreeNode timePointsNode =
		new DefaultMutableTreeNode("Number Time Points: " + image.getNumTimePoints());
		m_FilePropertiesNode.add(timePointsNode);
		
		final DefaultMutableTreeNode channelsNode =
		new DefaultMutableTreeNode("Number Channels: " + image.getNumChannels());
		m_FilePropertiesNode.add(channelsNode);
		
		m_MultifilePropertiesNode = new DefaultMutableTreeNode("Multi-file Properties");
		m_MultifilePropertiesNode.setAllowsChildren(true);
		
		m_RootNode.add(m_MultifilePropertiesNode);
		
		_updateMultifileChannelData( image );
	}
	/**
	 * 
	 * @param image
	 */
	private void _updateMultifileChannelData( FiveDImage image ) 
	{
		m_MultifilePropertiesNode.removeAllChildren();
		
		final int zSection  = m_QuantitativeImage.getCurrentZSection();
		final int timePoint = m_QuantitativeImage.getCurrentTimePoint();
		
		// And re-add for all active channels
		//
		for( int channel = 0; channel < image.getNumChannels(); channel++ ) {
			// Disabled channels get no entry.
			if( image.isChannelEnabled( channel ) ) {
				_create5DImageInfo(image, channel, zSection, timePoint, 
				m_MultifilePropertiesNode );
			}
		}
		// Trigger TreeModel update
		m_TreeModel.reload();
		// While General Properties is collapsed, Multi-file Properties sits one row below it and
		// is expanded first. Opening General Properties first would push that group down by its
		// eight child rows.
		m_FileInfoTree.expandRow(m_NodeToExpand + 1);
		m_FileInfoTree.expandRow(m_NodeToExpand);
	}
	/**
	 * 
	 * @param image
	 * @param channel
	 * @param zSection
	 * @param timePoint
	 * @param parent
	 */
	private void _create5DImageInfo(FiveDImage 			image, 
		int channel, int zSection, int timePoint, 
		DefaultMutableTreeNode parent) 
	{
		final TiffImage tiffImage = 
		(TiffImage) image;
		final TiffFrame tiffFrame = 
		tiffImage.getTiffFrame( channel, zSection, timePoint );
		
		DefaultMutableTreeNode infoNode = 
		new DefaultMutableTreeNode
		(
	        "Channel:" + tiffImage.getChannelLabel(channel) + 
	        "   ZSection:" + ( zSection + 1 ) + "   Timepoint:" + 
	        ( timePoint + 1 ) 
		);
		infoNode.setAllowsChildren(true);
	
		parent.add(infoNode);
		
		DefaultMutableTreeNode currentNode = 
		new DefaultMutableTreeNode( "Filename: " + tiffFrame.getFilename() );
		infoNode.add(currentNode);
		
		String fileSizeText = m_NumberFormatter.format( tiffFrame.getFileSize() );
		
		currentNode = 
			new DefaultMutableTreeNode( "File Size: " + fileSizeText );
		infoNode.add( currentNode );

		String filePath = tiffFrame.getFilePath();
		if ( filePath != null ) {
			final File file = new File( filePath );
			if ( file != null ) {
				// File.lastModified returns 0L when the file is missing or unreadable, and a Last
				// Modified node is still added in that case.
				final long date = file.lastModified();
				final Date dateObj = new Date( date );
				if( dateObj != null) {
					currentNode = 
					new DefaultMutableTreeNode
					( "Last Modified: " + dateObj.toString() );
					infoNode.add( currentNode );
				}
			} 
		}
		// let tiff image handle actual tiff info
		tiffImage.retrieveImageInfo( infoNode,
			tiffFrame.getIFDArray(), tiffFrame.getCustomImageType(),
			tiffFrame.getCustomImageDataObject() );
	}
	/**
	 * 
	 * @param image
	 */
	private void _create5DImageInfo( FiveDImage image ) 
	{
		// Annotation is an artificial node, but makes it easy to allow us
		// to word wrap things.
		//
		if ( image.getImageComments() != null ) 
		{
			StringBuffer printText = new StringBuffer( "" );
			for ( int i = 0; i < image.getNumImageCommentLines(); i++ ) 
			{
				if ( i != 0 )  {
					printText.append( ";" );
				}
				printText.append( image.getImageCommentLine(i) );
			}
			final AnnotationTreeNode annotationNode = 
			new AnnotationTreeNode(printText.toString());
			
			m_RootNode.add( annotationNode );
			m_NodeToExpand++;
		}
		m_FilePropertiesNode = new DefaultMutableTreeNode("General Properties");
		m_FilePropertiesNode.setAllowsChildren(true);

		m_RootNode.add( m_FilePropertiesNode );
		
		final DefaultMutableTreeNode filenameNode = 
		new DefaultMutableTreeNode("Filename: " + image.getFilename());
		m_FilePropertiesNode.add( filenameNode );
		
		FileFormat fileFormat = image.getFileFormat();
		String     formatStr;
		if ( fileFormat != null ) {
			formatStr = fileFormat.getDisplayName();
		} else {
			formatStr = "???";
		}
		final DefaultMutableTreeNode formatNode =
		new DefaultMutableTreeNode("Image Format: " + formatStr);
		
		m_FilePropertiesNode.add( formatNode );
		
		final DefaultMutableTreeNode widthNode =
		new DefaultMutableTreeNode("Width: " + image.getImageWidth());
		m_FilePropertiesNode.add( widthNode );
		
		final DefaultMutableTreeNode heightNode =
		new DefaultMutableTreeNode("Height: " + image.getImageHeight());
		m_FilePropertiesNode.add( heightNode );
		
		// The size is grouped by the default locale, so 1048576 shows as "1,048,576" in an English
		// locale.
		final String fileSizeText = m_NumberFormatter.format( image.getImageByteSize() );
		final DefaultMutableTreeNode fileSizeNode = 
			new DefaultMutableTreeNode( "File Size: " + fileSizeText );
		m_FilePropertiesNode.add( fileSizeNode );
		
		final DefaultMutableTreeNode pixelTypeNode =
		new DefaultMutableTreeNode("Pixel Type: " + image.getDataTypeAsString());
		m_FilePropertiesNode.add( pixelTypeNode );
		
		final DefaultMutableTreeNode byteOrderNode =
		new DefaultMutableTreeNode("Byte Ordering: Intel (Little Endian)");
		m_FilePropertiesNode.add( byteOrderNode );
		
		final DefaultMutableTreeNode zSectionsNode =
		new DefaultMutableTreeNode("Number Z-Sections: " + image.getNumZSections());
		m_FilePropertiesNode.add( zSectionsNode );
		
		final DefaultMutableTreeNode timePointsNode =
		new DefaultMutableTreeNode("Number Time Points: " + image.getNumTimePoints());
		m_FilePropertiesNode.add( timePointsNode );
		
		final DefaultMutableTreeNode channelsNode =
		new DefaultMutableTreeNode("Number Channels: " + image.getNumChannels());
		m_FilePropertiesNode.add( channelsNode );

		final String fileName = image.getFullFilename();

		if ( fileName != null ) {
			final File nodeFile = new File( fileName );
			if ( nodeFile != null ) {
				final long date = nodeFile.lastModified();
				final Date dateObj = new Date( date );
				if( dateObj != null) {
				DefaultMutableTreeNode currentNode = 
				new DefaultMutableTreeNode
				( "Last Modified: " + dateObj.toString() );
					m_FilePropertiesNode.add( currentNode );
				}
			} 
		}
		// Let Image decide on extended info.
		//
		image.retrieveImageInfo( m_RootNode );

		// Queued for the event thread, so it runs after the synchronized caller has finished and
		// reads m_NodeToExpand at that point.
		SwingUtilities.invokeLater( new Runnable() {
		 	public void run() {
	 			m_TreeModel.reload();
	 			m_FileInfoTree.expandRow(m_NodeToExpand);
		 	}
		});
	}
	/**
	 * createXMLInfo
	 */
	private void _createXMLInfo( XmlDocument document, String beginNode ) 
	{
		try 
		{
			final XmlTreeBuilder treeBuilder = 
			new XmlTreeBuilder( m_RootNode );
			
			// Set up to start parsing.
			//
			if ( beginNode != null) {
			    treeBuilder.startParsingAfterNode(beginNode);
			}	
			// Show no contingent 'number' indexing.  User doesn't care
			// about SizeX not 'SizeX_0000'.
			//
			treeBuilder.removeAlphaIndexingFromAttributes(3);
			treeBuilder.setSpaceEncodingString("_");
			// The document is parsed from its string form, with nodes added straight under
			// m_RootNode.
			treeBuilder.parseString( document.toString() );
		} 
		catch( Exception e ) 
		{
			Debug.warn(this, "Could not parse XML metadata.", e);
		}
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				m_TreeModel.reload();
				m_FileInfoTree.expandRow(m_NodeToExpand);
			}
		});
	}
	/**
	 * 
	 * @param file
	 */
	private void _createNonImageFileInfo( FileInfo file ) 
	{	
		m_FilePropertiesNode = new DefaultMutableTreeNode("General Properties");
		m_FilePropertiesNode.setAllowsChildren(true);

		m_RootNode.add( m_FilePropertiesNode );
		final DefaultMutableTreeNode filenameNode = 
		new DefaultMutableTreeNode("Filename: " + file.getName());
		
		m_FilePropertiesNode.add( filenameNode );
		
		String fileSizeText = m_NumberFormatter.format( file.getFileSize() );
		final DefaultMutableTreeNode fileSizeNode = 
			new DefaultMutableTreeNode( "File Size: " + fileSizeText );
		m_FilePropertiesNode.add( fileSizeNode );
		
		// Get the extension type.
		//
		String suffix = file.getSuffix();
		final String formatStr;
		// The suffix ".tif" becomes "TIF" and "csv" becomes "CSV", while a null or empty suffix
		// shows "???".
		if ( suffix != null && suffix.length() > 0) 
		{
			if(suffix.startsWith( ".") ) {
				suffix = suffix.substring(1, suffix.length());
			}
			formatStr = suffix.toUpperCase();
		} else {
			formatStr = "???";
		}
		final DefaultMutableTreeNode formatNode =
		new DefaultMutableTreeNode("File Type: " + formatStr);
		m_FilePropertiesNode.add( formatNode );
		
		final DefaultMutableTreeNode modifiedNode =
		new DefaultMutableTreeNode
		( "Last Modified: " + file.getLastModifiedDateString() );
			m_FilePropertiesNode.add( modifiedNode );
		
		SwingUtilities.invokeLater( new Runnable() {
	 		public void run() {
	 			m_TreeModel.reload();
	 			m_FileInfoTree.expandRow(m_NodeToExpand);
	 		}
		});
	}
	/**
	 * Removes image listener based upon m_ImageListener field
	 */
	public void removeImageListener() {
		if ( m_QuantitativeImage != null && m_ImageListener != null) {
			m_QuantitativeImage.removeImageListener(	m_ImageListener );
		}
		m_ImageListener = null;
	}
	/**
	 * 
	 * @param image
	 */
	private void _addImageListener( FiveDImage image) {
		image.addImageListener(
			m_ImageListener = new ImageListener() {

			@Override
			public void imageChanged(ImageEvent event) 
			{
				// Refresh the multi-file channel data on the image event ids 3, 4 and 20.
				switch(event.getID()) 
				{
					case ImageEvent.IE_Z_SECTION_CHANGE: 
					case ImageEvent.IE_TIME_POINT_CHANGE:
					case ImageEvent.IE_CHANNEL_ACTIVATION:
						// Only multifile trees depend on the current section, time point and
						// channels, and only when auto update is on.
						if ( m_AutoUpdate ) {
							if ( m_IsMultifile ) {
								_updateMultifileChannelData(m_SrcImage);
							}
						}
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * Turn on/off the automatic update of the multi-file channel data
	 * on image changes.
	 * @param autoUpdate the autoUpdate to set
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		this.m_AutoUpdate = autoUpdate;
	}
	/**
	 * @return the autoUpdate
	 */
	public boolean isAutoUpdate() {
		return m_AutoUpdate;
	}
}
