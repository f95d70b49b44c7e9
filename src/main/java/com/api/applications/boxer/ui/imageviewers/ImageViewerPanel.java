package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.data.ScannedWellInfo;
import com.api.applications.boxer.data.imagestack.FusedImageModel;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.events.PlateIndexEvent;
import com.api.applications.boxer.listeners.PlateIndexEventListener;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewOverviewRenderer;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.iwl.util.GuiUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *
 * This class is the main GUI class for displaying the scanned field information with
 * an overview display of field indices. Furthermore, the class offers a mechanism
 * to explore the original scanned images on a field specific basis.
 *
*/

public class ImageViewerPanel extends JPanel
{
  /** The reference to the main parent which makes this field index viewer. */
  private final DataReviewOverviewRenderer m_Parent;
  
  /** The thumbnail size (in pixels) per panel. */
  private final int m_ThumbnailSize = 32;
  
  /** The scanned well information which is showed currently in the field index viewer. */
  private ScannedWellInfo m_ScannedWellInfo = null;
  /** The reference of the well info in the well dialog manager. */
  private WellInfo m_CurrentUsedWell = null;
  /** The panel info list for current well. */
  private Vector m_PanelInfoList = null;
  
  /** The thumbnail list per well per scan. */
  private String[] m_ThumbnailList = null;

  /** The range list for all the panels in the canvas coordinate system. */
  private Rectangle[] m_PanelRangeListInCanvas = null;

  /** The default well center position (x position) in the micrometer coordinate system. */
  private double m_DefaultCenterPositionX =0.0d;
  /** The default well center position (y position) in the micrometer coordinate system. */
  private double m_DefaultCenterPositionY =0.0d;
  /** The shift position (x position) in the micrometer coordinate system. */
  private double m_ShiftPositionX =0.0d;
  /** The shift position (y position) in the micrometer coordinate system. */
  private double m_ShiftPositionY =0.0d;
  /** the (internal) width of the well. */
  private double m_WellWidth;
  /** the (internal) height of the well. */
  private double m_WellHeight;

  /** The minimum coordinate for the panel field(X Position) within the current well. */
  private double m_MinPanelBoundX =0.0d;
  /** The minimum coordinate for the panel field(Y Position) within the current well. */
  private double m_MinPanelBoundY =0.0d;
  /** The maximum coordinate for the panel field(X Position) within the current well. */
  private double m_MaxPanelBoundX =0.0d;
  /** The maximum coordinate for the panel field(Y Position) within the current well. */
  private double m_MaxPanelBoundY =0.0d;

  /** The width info relative displayed in the canvas for micrometer coordinate.*/
  private double m_DisplayedWidth = 0.0d;
  /** The height info relative displayed in the canvas for micrometer coordinate.*/
  private double m_DisplayedHeight =0.0d;


  /** The start point (x position) of the well in the canvas of the viewer. */
  private int m_WellStart_X_InCanvas =0;
  /** The start point (y position) of the well in the canvas of the viewer. */
  private int m_WellStart_Y_InCanvas =0;
  /** The width for the well in the canvas. */
  private int m_WellWidthInCanvas = 0;
  /** The height for the well in the canvas. */
  private int m_WellHeightInCanvas = 0;

  /** The status label of the viewer. */
  private JLabel m_Status = null;
  /** The status message to show in the status label. */
  private String m_StatusMessage = null;

  /** The internal painting component within the viewer.*/
  private PaintingComponent m_PaintingComponent = null;

  /** The internal viewer tool bar to control the plate views. */
  private FieldIndexDialogToolBar m_FieldIndexDialogToolBar = null;

  /** The list of plate index viewer listeners. */
  private Vector<PlateIndexEventListener> m_EventListeners = null;

  /** The indicator for displaying field index numbers or not*/
  private boolean m_DisplayIndex = false;
  
  /**
   * Constructor
   * @param  parent the parent
   */
  public ImageViewerPanel(DataReviewOverviewRenderer parent)
  {
    super();
    m_Parent = parent;
    setPreferredSize(new Dimension(512, 512));
    m_EventListeners = new Vector<PlateIndexEventListener>();
    setLayout(new BorderLayout());
    setBorder(GuiUtil.emptyBorder5);

    // status panel
    m_Status = new IUIStatusLabel("B03", SwingConstants.LEFT);
    JPanel statusPanel = new JPanel();
    statusPanel.setBorder(GuiUtil.etchedBorder);
    statusPanel.setLayout(new BorderLayout());
    statusPanel.add(m_Status, BorderLayout.CENTER);
    add(statusPanel, BorderLayout.SOUTH);

    // add panel view content
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(GuiUtil.loweredbevelBorder);

    m_PaintingComponent = new PaintingComponent();
    Dimension dimSize = new Dimension(512, 512);
    m_PaintingComponent.setPreferredSize(dimSize);
    m_PaintingComponent.setMaximumSize(dimSize);
    m_PaintingComponent.setMinimumSize(dimSize);
    JScrollPane scrollPane = new JScrollPane(m_PaintingComponent);
    mainPanel.add(scrollPane, BorderLayout.CENTER);
    add(mainPanel, BorderLayout.CENTER);

    m_FieldIndexDialogToolBar = new FieldIndexDialogToolBar();
    add(m_FieldIndexDialogToolBar, BorderLayout.PAGE_START);
    // _init runs here while no well is set, so it only logs a warning and leaves an empty panel
    // list. The real setup happens in setCurrentWellInfo.
    _init();
  }

  /**
   * Return the scanned well info displayed in the viewer.
   * @return the scanned well info displayed in the viewer
   */
  public ScannedWellInfo getScannedWellInfo()
  {
    return m_ScannedWellInfo;
  }


 
  /**
   * Init the status of the viewer.
   */
  private void _init()
  {
	  // A new list is created on every call. With a null well or no panels, the viewer shows no
	  // panels, and the bounds and displayed size keep their earlier values.
	  m_PanelInfoList = new Vector();
	    
	    if (m_CurrentUsedWell != null) {
	    	
		    m_DefaultCenterPositionX = m_CurrentUsedWell.getNominalCenterPositionX_um();
			m_DefaultCenterPositionY = m_CurrentUsedWell.getNominalCenterPositionY_um();
			// The shift is the measured center minus the nominal center. It is stored here, and
			// drawing uses the nominal center.
			m_ShiftPositionX = m_CurrentUsedWell.getCenterPositionX_um() - m_CurrentUsedWell.getNominalCenterPositionX_um();
			m_ShiftPositionY = m_CurrentUsedWell.getCenterPositionY_um() - m_CurrentUsedWell.getNominalCenterPositionY_um();
			m_WellWidth = m_CurrentUsedWell.getInternalWellWidth_um();
			m_WellHeight = m_CurrentUsedWell.getInternalWellHeight_um();
	    	
			double panelWidth = 0.0d;
			
			// These canvas values are only initial placeholders; paintComponent recomputes all
			// four from the real component size on every paint.
			m_WellStart_X_InCanvas = 19;
			m_WellStart_Y_InCanvas = 2;
			m_WellWidthInCanvas = 133;
			m_WellHeightInCanvas = 133;
			
			Vector ccdPanelInfoList = m_CurrentUsedWell.getCCDPanelVector();
			if (ccdPanelInfoList != null && ccdPanelInfoList.size() > 0) {
				m_PanelInfoList.addAll(ccdPanelInfoList);
	    	
				// The float extremes are used as sentinels so the first panel always replaces
				// them. The bounds only hold real values when the list is non-empty, which the
				// guard above ensures.
				m_MinPanelBoundX = Float.MAX_VALUE;
				m_MinPanelBoundY = Float.MAX_VALUE;
				m_MaxPanelBoundX = -Float.MAX_VALUE;
				m_MaxPanelBoundY = -Float.MAX_VALUE;
	
				for (int i = 0; i < m_PanelInfoList.size(); i++) {
					CCDPanelInfo ccdPanelInfo = (CCDPanelInfo) m_PanelInfoList.elementAt(i);
					
					// Only the last panel's width survives the loop, so the viewer size below
					// assumes every panel has the same width.
					panelWidth = ccdPanelInfo.getCCDPanelWidth();
					
					if (ccdPanelInfo.getPanelMinPositionX() < m_MinPanelBoundX) m_MinPanelBoundX = ccdPanelInfo.getPanelMinPositionX();
					if (ccdPanelInfo.getPanelMinPositionY() < m_MinPanelBoundY) m_MinPanelBoundY = ccdPanelInfo.getPanelMinPositionY();
					if (ccdPanelInfo.getPanelMaxPositionX() > m_MaxPanelBoundX) m_MaxPanelBoundX = ccdPanelInfo.getPanelMaxPositionX();
					if (ccdPanelInfo.getPanelMaxPositionY() > m_MaxPanelBoundY) m_MaxPanelBoundY = ccdPanelInfo.getPanelMaxPositionY();
				}
			
				double minX_InMicroMeter = m_DefaultCenterPositionX - m_WellWidth/2;
				double maxX_InMicroMeter = m_DefaultCenterPositionX + m_WellWidth/2;
				double minY_InMicroMeter = m_DefaultCenterPositionY - m_WellHeight/2;
				double maxY_InMicroMeter = m_DefaultCenterPositionY + m_WellHeight/2;
				
				double boundMinX = Math.min(minX_InMicroMeter, m_MinPanelBoundX);
				double boundMaxX = Math.max(maxX_InMicroMeter, m_MaxPanelBoundX);
				// The bound is made symmetric about the nominal center, so the well center always
				// maps to the canvas center. For example, a center of 1000 with a bound from 400
				// to 1300 gives 2 * max(600, 300) = 1200.
				double boundWidth = 2 * Math.max(Math.abs(m_DefaultCenterPositionX - boundMinX), Math.abs(m_DefaultCenterPositionX - boundMaxX));
				
				double boundMinY = Math.min(minY_InMicroMeter, m_MinPanelBoundY);
				double boundMaxY = Math.max(maxY_InMicroMeter, m_MaxPanelBoundY);
				double boundHeight = 2 * Math.max(Math.abs(m_DefaultCenterPositionY - boundMinY), Math.abs(m_DefaultCenterPositionY - boundMaxY));
				
				// Width and height are forced equal so the displayed area is square and both axes
				// share one micrometer-to-pixel scale.
				m_DisplayedWidth = Math.max(boundWidth, boundHeight);
				m_DisplayedHeight = m_DisplayedWidth;
				
				//resize viewer according to the thumbnail size
				if(panelWidth!=0){
					// The canvas is sized so that one panel width is m_ThumbnailSize pixels. For
					// example, a displayed width of 9000 with 1000 wide panels gives 32 * 9 = 288
					// pixels square.
					int imageViewerSize=(int)(m_ThumbnailSize*m_DisplayedWidth/panelWidth);
					Dimension dimSize = new Dimension(imageViewerSize, imageViewerSize);
					m_PaintingComponent.setPreferredSize(dimSize);
					m_PaintingComponent.setMaximumSize(dimSize);
					m_PaintingComponent.setMinimumSize(dimSize);
					m_PaintingComponent.revalidate();
					m_PaintingComponent.repaint();
				}
				
			}
		}else {
			Debug.warn("The current well info is undefined (null)");
		}
	  
  }

  /**
   * Notify the viewer with the new scanned well information. The viewer will update
   * the current viewer immediately.
   * @param scannedWellInfo the new scanned well information
   */
  public void setScannedWellInfo(ScannedWellInfo scannedWellInfo)
  {
    m_ScannedWellInfo = scannedWellInfo;
    // This throws if scannedWellInfo is null.
    showStatus(m_ScannedWellInfo.getWellId());
  }
  
  /**
   * Set the thumbnail list
   */
  public void setPanelInfo(String[] thumbnailList)
  {
	  m_ThumbnailList=thumbnailList;
	  // This only repaints; the thumbnail count is not checked against the panel count here.
	  m_PaintingComponent.repaint();
  }
  

  /**
   * Show the given status.
   * @param  status the status string to show
   */
  public void showStatus(String status)
  {
    m_StatusMessage = status;
    // Only the latest message is stored in the field. If several calls are queued, each Runnable
    // shows whichever message is current when it runs.
    SwingUtilities.invokeLater(
        new Runnable()
        {
          public void run()
          {
            // Null or blank messages clear the label instead of showing whitespace.
            if (m_StatusMessage == null || m_StatusMessage.trim().length() == 0) m_Status.setText("");
            else                                                                 m_Status.setText(m_StatusMessage);
          }
        }
        );
  }


  /**
   * Set the reference of the current well info
   * @param wellInfo the new reference of the current well info
   */
  public void setCurrentWellInfo(WellInfo wellInfo) {
    // _init reads this field, so it must be assigned before the call.
    m_CurrentUsedWell = wellInfo;
    // Update well info&relative information for the viewer.
    _init();
  }


  /**
   * Add a plate index viewer event listener.
   * @param listener the plate index viewer event listener to add
   */
  public synchronized void addPlateIndexEventListener(PlateIndexEventListener listener)
  {
    m_EventListeners.addElement(listener);
  }


  /**
   * remove a plate index viewer event listener.
   * @param listener the plate index viewer event listener to be removed
   */
  public synchronized void removePlateIndexEventListener(PlateIndexEventListener listener)
  {
    m_EventListeners.removeElement(listener);
  }


 /**
   * Return the list of plate index viewer event listeners.
   * @return the list of plate index viewer event listeners
   */
  public Vector<PlateIndexEventListener> getPlateIndexEventListeners() {
    // This returns the live vector, not a copy, so callers changing it bypass the synchronized add
    // and remove methods.
    return m_EventListeners;
  }

  
  /**
   * Notify all plateindex listeners with the generated event.
   * @param  event  the generated plateindex event
   */
  private void _notifyEvent(PlateIndexEvent event)
  {
    Vector listeners;
    synchronized (this)
    {
      // A snapshot is taken under the lock, so listeners can add or remove themselves during
      // notification without disturbing this loop. The listener calls themselves run outside the
      // lock.
      listeners = (Vector)m_EventListeners.clone();
    }

    for (int i = 0; i < listeners.size(); i++)
      ((PlateIndexEventListener)listeners.elementAt(i)).plateIndexEventGenerated(event);
  }
  

  /**
   * Return the internal panel info list.
   * @return the internal panel info list
   */
  public Vector getPanelInfoList() {
    // This returns the live list; it is replaced, not cleared, on each _init.
    return m_PanelInfoList;
  }


  /**
   * Repaint the canvas when the component is shown.
   * @param  event  the generated component event
   */
  protected void processComponentEvent(ComponentEvent event)
  {
    int id = event.getID();
    // Only COMPONENT_SHOWN is handled, and the super implementation is not called, so other
    // component events never reach registered component listeners.
    if (id == ComponentEvent.COMPONENT_SHOWN) {
      m_PaintingComponent.repaint();
    }
  }


  /**
   * Class FieldIndexDialogToolBar is a utility to dock all the smart function buttons.
   */
  private class FieldIndexDialogToolBar extends JToolBar
  {
    /** The y axis position offset for the button. */
	  private static final int Y_POSITION_OFFSET = 10;
	  
    /** Icon for the field index. */
    private final ImageIcon m_FieldIndexIcon = SimpleImageIcon.loadImageIcon("/images/auto_contrast2.gif");
    
    /** Button for the field index. */
    private JToggleButton m_FieldIndexButton;
    
    /**The label font */
    private Font m_LabelFont=null;

    /**
     * Constructor
     */
    public FieldIndexDialogToolBar()
    {
      super();
      m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M1);
      _buildToolBar();
      _addListeners();
    }


    /**
     * Create the tool bar's gui elements.
     */
    private void _buildToolBar()
    {
      setFloatable(false);
      setRollover(true);
      setBorder(GuiUtil.emptyBorder);
      
      // add buttons to the palette
      _addSpace(4);
      m_FieldIndexButton = new JToggleButton("Field Index");
      m_FieldIndexButton.setText("123");
      m_FieldIndexButton.setForeground(Color.gray);
      m_FieldIndexButton.setFont(m_LabelFont);
      m_FieldIndexButton.setToolTipText("Display Field Index...");
      add(m_FieldIndexButton);


    }

    /**
     * Utility to add gui listeners to components within this toolbar.
     */
    private void _addListeners()
    {      
      m_FieldIndexButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          m_FieldIndexButton.setForeground(IUIResources.getLinkColor(m_FieldIndexButton));
          
          // The flag mirrors the toggle state and takes effect on the next repaint.
          if (m_FieldIndexButton.isSelected()) {
        	  m_DisplayIndex = true;
          }else{
        	  m_DisplayIndex = false;
          }
          
          m_PaintingComponent.repaint();
        }
      });

    }


    /**
     * Utility to add a separator of the given width to the toolbar.
     */
    private void _addSpace(int s)
    {
      addSeparator(new Dimension(s, 2));
    }
  }



  /**
   * Class PaintingComponent is the canvas drawing the well and its fields.
   */
  private  class PaintingComponent extends JComponent implements MouseListener, MouseMotionListener
  {
    /** The default stroke for the main frame. */
    private Stroke m_FrameStroke = null;
    /** The well background color. */
    private Color m_WellBgColor = null;
    /** The main frame color. */
    private Color m_FrameColor = null;

    /** The ccd panel stroke (tick width). */
    private final Stroke m_CCDPanelStroke;
    /** The ccd panel color. */
    private final Color m_CCDPanelColor;
   
    /** The ccd panel exclusion zone color. */
    private final Color m_ExclusionZoneColor;
    /** The global alpha to draw the image. */
    private final float m_Alpha = 0.5f;
    /** The composite drawing tool. */
    private AlphaComposite m_AC = null;
  
    /** The background color for the paint area. */
    private final Color m_BGColor = Color.GRAY;
    
    /** The default font for labels . */
    private Font m_LabelFont = null;
    /**The label color*/
    private Color m_LabelColor=null;
    /** The start point where the cursor is held. */
    private final Point2D.Float m_StartPoint = null;
    /** The initial shift (x) position when users start to drag. */
    private float m_InitialShiftPositionX;
    /** The initial shift (y) position when users start to drag. */
    private float m_InitialShiftPositionY;
    
    /** The gap between wellContent and component bound. */
    private final int m_Gap = 2;
    /** The right button popup menu */
    private JPopupMenu m_Popup = null;

    /** The menu item for explore image*/
    private JMenuItem m_ExploreImageMenuItem = null;
    
    /** The menu item to start the fusion process */
    private JMenuItem m_SaveFusedImagesMenuItem = null;
    
    /** Menu Item to show single channel images*/
    private JMenuItem m_ExploreImageByChannelMenuItem;


    /**
     * Constructor
     */
    public PaintingComponent()
    {
      super();
      m_WellBgColor = new Color(200,200,200);
      m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD);
      m_LabelColor = Color.RED.darker();
     
      m_FrameStroke = new BasicStroke(2.0f);
      m_FrameColor = Color.GRAY.darker();

      m_CCDPanelStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
      m_CCDPanelColor = Color.PINK.darker();
      
      m_ExclusionZoneColor = Color.PINK.brighter();
      m_AC = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_Alpha);
      
      addMouseListener(this);
      addMouseMotionListener(this);
      
      m_Popup = new JPopupMenu("Popup Menu");
      
      m_ExploreImageMenuItem = new JMenuItem("View as Color Image");
      m_Popup.add(m_ExploreImageMenuItem);
      m_ExploreImageMenuItem.addActionListener(
  	        new ActionListener()
  	        {
  	          public void actionPerformed(ActionEvent ae)
  	          {
  	            System.out.println("from the field index dialog .....");
  	          
  		        
  	            // Notify all interested listeners with the changed event.
  	            PlateIndexEvent event = new PlateIndexEvent(this, PlateIndexEvent.EID_EXPLORE_IMAGE, m_ScannedWellInfo);
                _notifyEvent(event);
  	          }
  	        }
  	    );
      
      
      m_ExploreImageByChannelMenuItem = new JMenuItem("View as Single Channel Images");
      m_Popup.add(m_ExploreImageByChannelMenuItem);
      m_ExploreImageByChannelMenuItem.addActionListener(
              new ActionListener()
              {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                  System.out.println("from the field index dialog .....");
                
                
                  // Notify all interested listeners with the changed event.
                  PlateIndexEvent event = new PlateIndexEvent(this, PlateIndexEvent.EID_EXPLORE_IMAGE_BY_CHANNEL, m_ScannedWellInfo);
                  _notifyEvent(event);
                }
              }
        );
      
      m_SaveFusedImagesMenuItem= new JMenuItem("Save Fused Images...");
      m_Popup.add(m_SaveFusedImagesMenuItem);
      m_SaveFusedImagesMenuItem.addActionListener(
              new ActionListener()
              {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                	Debug.info("@@@@@@ FIELD INDEX FUSING IMAGES");
              
              
              // The field is handed to the fusion model only when one exists. Listeners are
              // notified with event type 1 either way.
              FusedImageModel fusedImagesModel= ImageStackConfig.getCurrentImageStack().getFusedImageModel();
	  		        if(fusedImagesModel!=null)
	  		        {
	  		        	fusedImagesModel.setSingleFieldToFuse(m_ScannedWellInfo);
	  		        	
	  		        	m_Parent.getDataReviewInternalFrameToolBar().setFusedFromFieldIndexDialog(true);
	  		        	
	  		        }
                  
                  
                  // Notify all interested listeners with the changed event.
                  PlateIndexEvent event = new PlateIndexEvent(this, PlateIndexEvent.EID_SAVE_FUSED_IMAGE, m_ScannedWellInfo);
                  _notifyEvent(event);
                }
              }
        );

    }


    /**
     * {@inheritDoc}
     */
    protected void paintComponent(Graphics g)
    {
      Graphics2D g2 = (Graphics2D)g;
      GuiUtil.antiAlias(g2);      
      
      int bw = getWidth();
      int bh = getHeight();
      
      int wellCenterX_InCanvas = bw/2;
      int wellCenterY_InCanvas = bh/2;
      
      int actualWidth = bw - 2*m_Gap;
      int actualHeight = bh - 2*m_Gap;

      // Geometry is only computed when the canvas has room inside the gap, a well is set and _init
      // has found at least one panel; otherwise m_DisplayedWidth stays 0 and the ratio divisions
      // below would divide by zero.
      if (actualWidth > 0 && actualHeight > 0 && m_CurrentUsedWell != null && m_DisplayedWidth > 0 && m_DisplayedHeight > 0) {
        
        double panelWidthToHeightRatio = (float)actualWidth/actualHeight;
        double canvasWidthToHeightRatio = m_WellWidth/m_WellHeight;
        
        // When the canvas is relatively wider than the well, height limits the scale and width
        // follows from the well ratio; otherwise it is the reverse. This keeps the well's aspect
        // ratio without distortion.
        if (panelWidthToHeightRatio >= canvasWidthToHeightRatio) {
          m_WellHeightInCanvas = (int)Math.round(actualHeight*m_WellHeight/m_DisplayedHeight);
          m_WellWidthInCanvas = (int)Math.round(m_WellHeightInCanvas * canvasWidthToHeightRatio);
          m_WellStart_X_InCanvas =  (actualWidth - m_WellWidthInCanvas)/2 + m_Gap;
          m_WellStart_Y_InCanvas = (actualHeight - m_WellHeightInCanvas)/2 + m_Gap;
        }else{
          m_WellWidthInCanvas = (int)Math.round(actualWidth*m_WellWidth/m_DisplayedWidth);
          m_WellHeightInCanvas =  (int)Math.round(m_WellWidthInCanvas/canvasWidthToHeightRatio);
          m_WellStart_X_InCanvas =  (actualWidth - m_WellWidthInCanvas)/2 + m_Gap;
          m_WellStart_Y_InCanvas = (actualHeight - m_WellHeightInCanvas)/2 + m_Gap;
        }
        
        // The well outline is drawn at the internal size, which m_WellWidthInCanvas and
        // m_WellHeightInCanvas already represent.
        int tempWellInternalWidth = m_WellWidthInCanvas;
        int tempWellInternalHeight = m_WellHeightInCanvas;
        // The integer division happens before Math.round, so an odd size loses half a pixel toward
        // the left or top.
        int wellStartX = wellCenterX_InCanvas - Math.round(tempWellInternalWidth/2);
        int wellStartY = wellCenterY_InCanvas - Math.round(tempWellInternalHeight/2);
        
        if (m_CurrentUsedWell.getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR) { //Circle
          g2.setColor(m_WellBgColor);
          g2.fillOval(wellStartX, wellStartY, tempWellInternalWidth, tempWellInternalHeight);
          g2.setColor(m_FrameColor);
          g2.drawOval(wellStartX, wellStartY, tempWellInternalWidth, tempWellInternalHeight);
        } else { //Rectangle
          g2.setColor(m_WellBgColor);
          g2.fillRect(wellStartX, wellStartY, tempWellInternalWidth, tempWellInternalHeight);
          g2.setColor(m_FrameColor);
          g2.drawRect(wellStartX, wellStartY, tempWellInternalWidth, tempWellInternalHeight);
        }
        
        
        // draw panel info if any
        
        if (m_PanelInfoList != null) {          
          g2.setStroke(m_CCDPanelStroke);
          g2.setColor(m_CCDPanelColor);
          
          // The hit rectangles are rebuilt on every paint, so popup hit testing always matches the
          // last painted layout. Before the first paint with panels, no field can be hit.
          m_PanelRangeListInCanvas = new Rectangle[m_PanelInfoList.size()];
          for (int i = 0; i < m_PanelInfoList.size(); i ++) {
            CCDPanelInfo ccdPanelInfo = (CCDPanelInfo)m_PanelInfoList.elementAt(i);
            
            double deltaX = ccdPanelInfo.getPanelCenterPositionX() - m_CurrentUsedWell.getNominalCenterPositionX_um();
            double deltaY = ccdPanelInfo.getPanelCenterPositionY() - m_CurrentUsedWell.getNominalCenterPositionY_um();
            
            // Panel offsets are taken from the nominal well center, not the shifted center, and
            // scaled with the same pixels-per-micrometer as the well cell.
            int deltaCanvasX = (int)Math.round(deltaX*m_WellWidthInCanvas/m_WellWidth);
            int deltaCanvasY = (int)Math.round(deltaY*m_WellHeightInCanvas/m_WellHeight);
            
            int canvasPanelCenterX = wellCenterX_InCanvas + deltaCanvasX;
            int canvasPanelCenterY = wellCenterY_InCanvas + deltaCanvasY;
            
          
            int panelSizeInCanvasX = (int)Math.round(m_WellWidthInCanvas*ccdPanelInfo.getCCDPanelWidth()/m_WellWidth);
            int panelSizeInCanvasY = (int)Math.round(m_WellHeightInCanvas*ccdPanelInfo.getCCDPanelHeight()/m_WellHeight);
          
            int panelStartX = canvasPanelCenterX - panelSizeInCanvasX/2;
            int panelStartY = canvasPanelCenterY - panelSizeInCanvasY/2;
            
            m_PanelRangeListInCanvas[i] = new Rectangle( panelStartX,  panelStartY,  panelSizeInCanvasX,  panelSizeInCanvasY);

            
            // draw the field thumbnail if available
            if(m_ThumbnailList!=null && i<m_ThumbnailList.length && m_ThumbnailList.length>0)
            {
            String imageLocation=m_ThumbnailList[i];
            
            // size of the intermediate thumbnail image
            int scanImageWidth=64;
            int scanImageHeight=64;
            
            if(imageLocation!=null && imageLocation.length()>0)
            {
            ImageIcon ii = new ImageIcon(imageLocation);
	        // Every paint reloads the image file and first scales it into a 64x64 ARGB buffer,
	        // which is then stretched to the panel rectangle.
	        BufferedImage image = new BufferedImage(scanImageWidth, scanImageHeight, BufferedImage.TYPE_INT_ARGB);
	        image.getGraphics().drawImage(ii.getImage(), 0,0,scanImageWidth, scanImageHeight, null);
	        g2.drawImage(image,canvasPanelCenterX - panelSizeInCanvasX/2, canvasPanelCenterY - panelSizeInCanvasY/2, panelSizeInCanvasX, panelSizeInCanvasY, this);
            }
            
            
            }
            // The outline is drawn after the thumbnail, so it stays visible on top of it.
            g2.drawRect(canvasPanelCenterX - panelSizeInCanvasX/2, canvasPanelCenterY - panelSizeInCanvasY/2, panelSizeInCanvasX, panelSizeInCanvasY);
            
            
            /** Plot the index of the field if required*/
            if( m_DisplayIndex)
            {
	            g2.setFont(m_LabelFont);
	            g2.setColor(m_LabelColor);
	            /** Plot the index of the field*/
	            String displayString=(i+1)+"";
	            FontRenderContext frc = g2.getFontRenderContext();
	  	        TextLayout layout = new TextLayout(displayString, m_LabelFont, frc);
	  	        double textWidth = layout.getBounds().getWidth();
	  	        double textHeight = layout.getBounds().getHeight();
	  	         
	            // The label is inset by a tenth of the panel size from the top left corner and
	            // pushed down by the text height, because drawString positions text at its
	            // baseline.
	            g2.drawString(displayString, canvasPanelCenterX - panelSizeInCanvasX/2+panelSizeInCanvasX/10, canvasPanelCenterY - panelSizeInCanvasY/2+(int)textHeight+panelSizeInCanvasY/10);//place the label near the top left corner of the rectangle
            }
          }
        }
      }      
    }


    /**
     * {@inheritDoc}
     */
    public void mousePressed(MouseEvent e)
    {
      _mayActivatePopupMenu(e);
    }

    /**
     * {@inheritDoc}
     */
    public void mouseDragged(MouseEvent e) {
    
    }


    /**
     * {@inheritDoc}
     */
    public void mouseReleased(MouseEvent e)
    {
      _mayActivatePopupMenu(e);
    }


    /**
     * {@inheritDoc}
     */
    public void mouseMoved(MouseEvent e)
    {

    }


    /**
     * {@inheritDoc}
     */
    public void mouseClicked(MouseEvent e)
    {
    }


    /**
     * {@inheritDoc}
     */
    public void mouseExited(MouseEvent e)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void mouseEntered(MouseEvent e)
    {

    }


    
    /**
     * Utility to convert a point in the canvas to a position in the well.
     * @param  x the x position for this point
     * @param  y the y position for this point
     * @return the converted well position
     */
    private Point2D.Float _canvasToWellPosition(int x, int y)
    {
      Point2D.Float point = new Point2D.Float();
      int canvasX = x - m_WellStart_X_InCanvas;
      // Canvas Y grows downward, so by default it is flipped so that well Y grows upward. Only
      // when the main frame reports an inverted Y axis is the unflipped offset used.
      int canvasY_TopLeft = m_WellHeightInCanvas - (y - m_WellStart_Y_InCanvas); // Y is from top to bottom
      
      if(m_Parent.getMainFrame().isYAxisInverted()){
    	  canvasY_TopLeft=y-m_WellStart_Y_InCanvas;//convert the Y axis when the direction is inverted
      } 
      
      // The result is relative to the well's top left start in the canvas, not to the well center.
      point.setLocation((canvasX*m_WellWidth)/m_WellWidthInCanvas, (canvasY_TopLeft*m_WellHeight)/m_WellHeightInCanvas);
      return point;
    }


    /**
     * Utility to convert a position in the well to a point in the canvas.
     * @param  x the x position in the well
     * @param  y the y position in the well
     * @return the converted canvas point
     */
    private Point _wellToCanvasPosition(float x, float y)
    {
      Point point = new Point();

      double convertedX = (x*m_WellWidthInCanvas)/m_WellWidth;
      double convertedY = (y*m_WellHeightInCanvas)/m_WellHeight;

      int totalX = (int)Math.round(convertedX + m_WellStart_X_InCanvas);
      // This mirrors _canvasToWellPosition, including the inverted Y axis case, so the two
      // conversions round-trip except for rounding.
      int totalY = (int)Math.round(m_WellHeightInCanvas - convertedY + m_WellStart_Y_InCanvas);
      
      if(m_Parent.getMainFrame().isYAxisInverted()){
    	  totalY=(int)Math.round(convertedY + m_WellStart_Y_InCanvas);//convert the Y axis when the direction is inverted
      }
      
      point.setLocation(totalX, totalY);
      return point;
    }


    /**
     * Utility to activate popup menu if needed.
     * @param  e the mouse event
     */
    private void _mayActivatePopupMenu(MouseEvent e) {
      // The check runs on both press and release because platforms differ on which event reports
      // the popup trigger.
      if (e.isPopupTrigger()) {
        int clickedFieldIndex = _findSelectedFieldIndex(e.getX(), e.getY());
        if (clickedFieldIndex != -1) {
          
        	// This assumes a scanned well info has been set; with panels painted but no well info,
        	// this line throws. The selected field index is stored before the menu is shown, so
        	// the menu actions read it.
        	m_ScannedWellInfo.setCurrentSelectedFieldIndex(clickedFieldIndex);
          
          // Fields with a scan count below 1 disable colour viewing and saving. The single channel
          // item stays enabled either way.
          if (m_ScannedWellInfo.getScannedFields()[clickedFieldIndex]<1) {
            m_ExploreImageMenuItem.setEnabled(false);
            m_SaveFusedImagesMenuItem.setEnabled(false);
          }else{
            m_ExploreImageMenuItem.setEnabled(true);
            m_SaveFusedImagesMenuItem.setEnabled(true);
          }
          m_Popup.show(this, e.getX(), e.getY());
        }
      }
    }



    /**
     * Find the field under the cursor position on the field index canvas.
     * @param  x the x position of the cursor
     * @param  y the y position of the cursor
     * @return the selected field index (-1 if none)
     */
    private int _findSelectedFieldIndex(int x, int y) {  
      // The first matching rectangle in list order wins when panels overlap.
      if (m_PanelRangeListInCanvas != null && m_PanelRangeListInCanvas.length > 0) {
        for (int i = 0; i < m_PanelRangeListInCanvas.length; i ++) {
          if (m_PanelRangeListInCanvas[i].contains(x, y))
          return i;
        }  
      }else{
    	  return -1;
      }
      
      return -1;
      
    }

  }
}
