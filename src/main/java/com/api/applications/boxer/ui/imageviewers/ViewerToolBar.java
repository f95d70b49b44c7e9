package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.ui.actions.ImageInspectAction;
import com.api.applications.boxer.ui.actions.ImageMeasureAction;
import com.api.applications.boxer.ui.actions.ImagePrintAction;
import com.api.applications.boxer.ui.actions.ImagePropertiesAction;
import com.api.applications.boxer.ui.actions.ImageSaveAsAction;
import com.api.applications.boxer.ui.actions.ImageSnapshotAction;
import com.api.applications.boxer.ui.actions.ImageToggleAnnotationAction;
import com.api.applications.boxer.ui.actions.ImageToggleCrosshairAction;
import com.api.applications.boxer.ui.actions.ImageToggleRoiToolAction;
import com.api.applications.boxer.ui.actions.ImageToggleRulerAction;
import com.api.applications.boxer.ui.actions.ImageVisualsAction;
import com.api.applications.boxer.ui.actions.ImageZoomAction;
import com.api.applications.boxer.ui.actions.ImageZoomToFitAction;
import com.api.applications.boxer.ui.components.datareview.DRFieldSpinner;
import com.api.applications.boxer.ui.components.datareview.DRTimePointSpinner;
import com.api.applications.boxer.ui.components.datareview.DRWellListComboBox;
import com.api.applications.boxer.ui.components.datareview.DRZSpinner;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.components.userdefined.ToggleActionButton;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIToggleActionButton;
import com.api.applications.boxer.ui.panels.ColorImageWavelengthColorMapSetupPanel;
import com.api.applications.boxer.ui.panels.DisplayScalingToolbarPanel;
import com.api.applications.boxer.ui.panels.utils.WrappingToolBarLayout;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.SimpleImageIcon;
import com.api.image.FiveDImage;
import com.api.iwl.util.GuiUtil;
import com.api.tools.roi.ImageRoiEvent;
import com.api.tools.roi.ImageRoiTool;
import com.api.tools.roi.ImageRoiToolListener;
import com.api.ui.UIUtility;
import com.api.ui.components.ImageCanvas;
import com.api.ui.components.LineSeparator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * The toolbar with the controls of an image viewer.
 *
 */
public class ViewerToolBar extends JToolBar implements PropertyChangeListener
{
    /**
     * The Property that gets fired when the status changes.
     */
    public static String STATUS_CHANGED_PROPERTY = "ViewerToolBar.StatusChanged";

    public static enum ControlsMask
	{
		ANIMATION,
		CONTRAST,
		VISUALS,
		EXPORT_WITH_TIFF,
		EXPORT_NO_TIFF,
		ZOOM,
		SNAPSHOT,
		SCALE_BAR,
		SCALE_BAR_MULTI,
		CROSSHAIR,
		CELL_COUNTING
	}

    /**
     * Marks the component listener that keeps the zoom model in step with the focused image panel's scale
     * when the panel is resized.
     */
    public interface ViewerToolBarComponentListener extends ComponentListener
    {
    }
    /**
     * Will not fire an event, but calls {@link ViewerToolBar#setImageInTools(com.api.image.FiveDImage)} when the canvas navigates to an image
     */
    public interface ViewerToolBarCanvasListener extends ActionListener
    {
    }
	/**
	 * Handles what happens when the value of the scrollbar changes in the panel being viewed.
	 */
	public interface ViewerToolBarAdjustmentListener extends AdjustmentListener
	{
	}

	private static ImageIcon s_AnnotationOffIcon;
	private static ImageIcon s_AnnotationOnIcon;

    /**
     * Status information object passed in a ViewerToolBar Status Changed property change event
     */
    public class statusInfo
    {
        /**
         * current Z value
         */
        public int currentZ;
        /**
         * current T value
         */
        public int currentT;

        /**
         * inits StatusInfo object
         * @param currentZ   current z value
         * @param currentT current T value
         */
        public statusInfo(int currentZ, int currentT)
        {
            super();
            this.currentZ = currentZ;
            this.currentT = currentT;
        }
    }

	private final class ImageRoiToolAction implements
			ImageRoiToolListener {
		public void stateChanged(ImageRoiEvent ire) {
			// Event ID 0 applies the drawn region as a zoom and recenter; ID 1 only resets the
			// button icon. Any other ID is ignored.
			switch (ire.getEventID()) {
			case 0:
				ImageRoiTool imageRoiTool = (ImageRoiTool)ire.getSource();
				int zoom = imageRoiTool.computeRoiZoom();
				Point p = imageRoiTool.computeRoiCenter();
				IViewerImagePanelProvider panelProvider = imageRoiTool.getPanelProvider();
				// The zoom model may adjust the requested zoom, so the value it returns is the one
				// given to the panel.
				zoom = panelProvider.getZoomModel().setZoom(zoom);
				ViewerImagePanel imagePanel = panelProvider.getFocusedImagePanel();
				// Scale-to-fit is turned off first; left on, it would override the explicit scale
				// set on the next line.
				imagePanel.setScaleToFit(false);
				imagePanel.setScale(zoom);
				imagePanel.setImageCenterPoint(p.x, p.y);
				// Listeners are told of the new center only after scale and center are both set,
				// so they see a consistent view.
				imagePanel.getImageCanvas().notifyImageCenterChanged();
				
				// The icon goes back to the off state once a selection has been applied, so the
				// ROI mode shows as finished.
				m_ZoomInRoiButton.setIcon(s_ZoomToROIOffIcon);
				break;

			case 1:
				m_ZoomInRoiButton.setIcon(s_ZoomToROIOffIcon);
			}
		}
	}

    protected static final String s_ZoomToRoiString = "Zoom In to Selection. Use the mouse to draw a box around the region-of-interest while pressing the left mouse.";
    protected static final String s_ZoomOutString = "Zoom Out";
    protected static final String s_ZoomInString = "Zoom In";
    public static String getPrintString()
    {
        return s_PrintString;
    }
    protected static final String s_PrintString = "Print...";
    public static String getDataInspectionString()
    {
        return s_DataInspectionString;
    }
    protected static final String s_DataInspectionString = "Investigate pixel intensities...";
    public static String getPropertiesString()
    {
        return s_PropertiesString;
    }
    protected static final String s_PropertiesString = "Show image properties...";
    public static String getMeasureString()
    {
        return s_MeasureString;
    }
    protected static final String	s_MeasureString	= "Measure distances between objects within the image...";
    public static String getVisualsString()
    {
        return s_VisualsString;
    }
    protected static final String s_VisualsString = "Adjust display contrast settings...";
    public static String getScaleBarString()
    {
        return s_ScaleBarString;
    }
    protected static final String s_ScaleBarString = "Toggle scale bar display";
    public static String getAnnotationString()
    {
        return s_AnnotationString;
    }
    protected static final String s_AnnotationString = "Annotation display";
    public static String getCrosshairString()
    {
        return s_CrosshairString;
    }
    protected static final String s_CrosshairString = "Toggle crosshair display";
    public static String getHomeString()
    {
        return s_HomeString;
    }
    protected static final String s_HomeString = "Reset image zoom and recenter";

    protected static final ImageIcon s_ZoomToROIOffIcon =  SimpleImageIcon.loadImageIcon("/images/zoom_selection20.png");
    protected static final ImageIcon s_ZoomToROIOnIcon =  SimpleImageIcon.loadImageIcon("/images/zoom_selection_on20.png");
    protected static final ImageIcon s_ZoomInIcon =  SimpleImageIcon.loadImageIcon("/images/zoom_in20.png");
    protected static final ImageIcon s_ZoomOutIcon =  SimpleImageIcon.loadImageIcon("/images/zoom_out20.png");
    protected static final ImageIcon s_HomeIcon =  SimpleImageIcon.loadImageIcon("/images/home20.png");
    public static ImageIcon getZoomToRoiOffIcon()
    {
        return s_ZoomToROIOffIcon;
    }

    public static ImageIcon getZoomToRoiOnIcon()
    {
        return s_ZoomToROIOnIcon;
    }

    public static ImageIcon getHomeIcon()
    {
        return s_HomeIcon;
    }
    protected static final ImageIcon m_VisualsIcon =  SimpleImageIcon.loadImageIcon("/images/visuals20.png");
    public static ImageIcon getVisualsIcon()
    {
        return m_VisualsIcon;
    }
    protected static final ImageIcon	s_ScaleBarOffIcon	= SimpleImageIcon.loadImageIcon("/images/ruler20.png");
    protected static final ImageIcon	s_ScaleBarOnIcon	=  SimpleImageIcon.loadImageIcon("/images/ruler_on20.png");
    protected static final ImageIcon	s_CameraIcon	=  SimpleImageIcon.loadImageIcon("/images/digitize20.png");
    protected static final ImageIcon	s_MeasureIcon	= SimpleImageIcon.loadImageIcon("/images/measure_distances20.png");
    public static ImageIcon getMeasureIcon()
    {
        return s_MeasureIcon;
    }
    protected static final ImageIcon	s_DataInspectionIcon	= SimpleImageIcon.loadImageIcon("/images/point_values20.png");
    public static ImageIcon getDataInspectionIcon()
    {
        return s_DataInspectionIcon;
    }
    protected static final ImageIcon	s_PrintIcon	= SimpleImageIcon.loadImageIcon("/images/print20.png");
    public static ImageIcon getPrintIcon()
    {
        return s_PrintIcon;
    }
    protected static final ImageIcon	s_SaveAsIcon	= SimpleImageIcon.loadImageIcon("/images/save_as20.png");
    public static ImageIcon getSaveAsIcon()
    {
        return s_SaveAsIcon;
    }
    protected static final ImageIcon	s_PropertiesIcon	= SimpleImageIcon.loadImageIcon("/images/properties20.png");;
    public static ImageIcon getPropertiesIcon()
    {
        return s_PropertiesIcon;
    }
    public static ImageIcon getScaleBarOnIcon()
    {
        return s_ScaleBarOnIcon;
    }
    public static ImageIcon getScaleBarOffIcon()
    {
        return s_ScaleBarOffIcon;
    }
    public static ImageIcon getAnnotationOnIcon()
    {
        return s_AnnotationOnIcon;
    }
    public static ImageIcon getAnnotationOffIcon()
    {
        return s_AnnotationOffIcon;
    }
    public static ImageIcon getCrosshairOnIcon()
    {
        return s_CrossHairOnIcon;
    }
    public static ImageIcon getCrosshairOffIcon()
    {
        return s_CrossHairOffIcon;
    }
    protected static final ImageIcon	s_AutoContrastIcon	= SimpleImageIcon.loadImageIcon("/images/auto_contrast2.gif");
    public static ImageIcon getAutoContrastIcon()
    {
        return s_AutoContrastIcon;
    }
    protected static final ImageIcon	s_CrossHairOnIcon	= SimpleImageIcon.loadImageIcon("/images/crosshair_on.png");
    protected static final ImageIcon	s_CrossHairOffIcon	= SimpleImageIcon.loadImageIcon("/images/crosshair_off.png");

    /**
     * Both annotation icons come from the same file and get the same scaled image, so on and off
     * look identical.
     */
    static
    {
        // Both annotation icons share one image scaled to a width of 20 pixels
        s_AnnotationOffIcon = SimpleImageIcon.loadImageIcon("/images/font_color16.gif");
        s_AnnotationOnIcon = SimpleImageIcon.loadImageIcon("/images/font_color16.gif");
        // A height of -1 keeps the aspect ratio while scaling the width to 20 pixels, which
        // matches the other 20-pixel toolbar icons.
        Image scaled = s_AnnotationOffIcon.getImage().getScaledInstance(20, -1, Image.SCALE_SMOOTH);
        s_AnnotationOffIcon.setImage(scaled);
        s_AnnotationOnIcon.setImage(scaled);
    }

	/** Button for zooming in on an ROI */
	protected ActionButton	m_ZoomInRoiButton;
	/** Button for zooming in */
	protected ActionButton	m_ZoomInButton;
	/** Button for zooming out */
	protected ActionButton	m_ZoomOutButton;
	/** Button for zooming to fit */
	protected ActionButton	m_HomeButton;
	/** Button for visual controls */
	private ActionButton	m_VisualsButton;
	/** Scale Bar */
	private ToggleActionButton	m_ScaleBarButton;
	/** Crosshair */
	private ToggleActionButton	m_CrosshairButton;
	/** Camera */
	private ActionButton	m_CameraButton;
	/** Button for making measurements */
	private ActionButton	m_MeasureButton;
	/** Button for printing */
	private ActionButton	m_PrintButton;
	/** Button for saving */
	private ActionButton	m_SaveAsButton;
	/** Button for properties */
	protected ActionButton	m_PropertiesButton;
	/** Button for data inspection */
	private ActionButton	m_DataInspectionButton;
	/** Brings up the channel setup dialog */
	private DropDownButton m_WavelengthButton;
	private JDialog m_WavelengthChooserPopup;
	/** The spinner for setting time points to display */
	private BoxerNumberSpinner m_TimePointSpinner;
	/** The spinner for setting z sections to display */
	private BoxerNumberSpinner m_ZSessionSpinner;
	/** Label for m_TimePointSpinner */
	private JLabel m_TimePointLabel;
	/** Label for m_ZSessionSpinner */
	private JLabel m_ZSessionLabel;
	protected final Frame                       m_Parent;
	protected final BoxerAppWindow              m_MainFrame;
	/** the contrast slider and labels */
	private DisplayScalingToolbarPanel          m_ContrastSliderPanel;
	private DRFieldSpinner m_FieldSpinner;
	private JLabel m_FieldLabel;
	private JLabel m_WellListLabel;
	private DRWellListComboBox m_WellListComboBox;
	/** multichannel channel selector */
	protected ColorImageWavelengthColorMapSetupPanel m_ColorImageWavelengthColorMapPanel;
	protected IMultipleRendererContainer         m_Container;
	protected IViewerImagePanelProvider         m_PanelProvider;
	private DropDownButton m_WFTZButton;
	private JDialog m_WFTZPopup;
	private ImageVisualsAction              m_VisualsAction;
	private ImageToggleRoiToolAction        m_RoiToolAction;
	private ImageInspectAction              m_DataInspectionAction;
	private ImageMeasureAction              m_MeasureAction;
	private AbstractButton m_AnnotationButton;

    /**
     * Constructor.  Creates application control toolbar.
     *
     * @param parent            The parent frame.   This is used to construct dialog boxes when necessary.
     * @param container         The image container.   This is used for certain actions like printing,
     *                          saving, etc.
     * @param panelProvider     The image provider panel.  This is used for more complex actions such
     *                          as adjusting channel colors in multi-channel applications.
     */
    public ViewerToolBar(BoxerAppWindow mainFrame, IMultipleRendererContainer container, Container parent, IViewerImagePanelProvider panelProvider)
    {
        super();
        // Dialogs need a Frame owner, so the owning frame of the given container is looked up and
        // used.
        m_Parent = JOptionPane.getFrameForComponent(parent);
        m_MainFrame = mainFrame;
        m_Container = container;
        m_PanelProvider = panelProvider;
        setLayout(new WrappingToolBarLayout());
        setFloatable(false);
        setOrientation(HORIZONTAL);
        // A blank label takes up the first slot on the toolbar before any controls are added.
        add(new JLabel( " "));
    }

    /**
     * Releases the contrast and channel panels.
     */
    public void release()
    {
        // After release the panels are set to null, so later calls such as setOrientation and
        // _enableControls skip them; calling release twice is harmless.
        if (m_ContrastSliderPanel != null)
            m_ContrastSliderPanel.release();
        m_ContrastSliderPanel = null;
        if (m_ColorImageWavelengthColorMapPanel != null)
            m_ColorImageWavelengthColorMapPanel.release();
        m_ColorImageWavelengthColorMapPanel = null;

    }

    /**
     * Override to ensure orientation propagates to any child components that depend on this.
     */
    @Override
    public void setOrientation(int orientation)
    {
        super.setOrientation(orientation);
        if (m_ContrastSliderPanel != null) m_ContrastSliderPanel.setOrientation(orientation);
    }

    /**
     * Gets the roi tool action
     * @return  the ImageToggleRoiToolAction object
     */
    public ImageToggleRoiToolAction getRoiToolAction()
    {
        return m_RoiToolAction;
    }

    /**
     * Gets the data inspection action
     * @return  the ImageInspectAction object
     */
    public ImageInspectAction getDataInspectionAction()
    {
        return m_DataInspectionAction;
    }

    /**
     * Gets the image measure action
     * @return the ImageMeasurAction object
     */
    public ImageMeasureAction getImageMeasureAction()
    {
        return m_MeasureAction;
    }

    /**
     * Adds the control for adjusting image display scaling.
     */
    public void addContrastControl()
    {
        if (m_PanelProvider != null)
        {
            m_ContrastSliderPanel = new DisplayScalingToolbarPanel(m_PanelProvider);
            m_ContrastSliderPanel.setViewerPanelProvider(m_PanelProvider);
            add( m_ContrastSliderPanel);
        }
    }

    /**
     * Add control for investigating pixel values.
     */
    public void addDataInspectionControl()
    {
        if (m_PanelProvider != null)
        {
            m_DataInspectionButton = new IUIActionButton();
            m_DataInspectionAction = new ImageInspectAction(m_PanelProvider);
            m_DataInspectionButton.addActionListener(m_DataInspectionAction);
            _addButtonToToolBar( this, m_DataInspectionButton, s_DataInspectionIcon, s_DataInspectionString);
        }
    }

    /**
     * Adds controls for exporting data (print, save as, etc.)
     * @param prov  the provider of renderers
     * @param includeTiff   whether or not to include TIFF file output
     */
    public void addExportControls(IImageRendererProvider prov, boolean includeTiff)
    {
        // Set up actions for printing, saving, etc.
        m_PrintButton = new IUIActionButton();
        m_PrintButton.addActionListener(new ImagePrintAction(m_Container));
        m_SaveAsButton = new IUIActionButton();
        m_SaveAsButton.addActionListener(new ImageSaveAsAction(m_Container, includeTiff));
        m_PropertiesButton = new IUIActionButton();
        m_PropertiesButton.addActionListener(new ImagePropertiesAction(prov));
        _addButtonToToolBar(this, m_SaveAsButton, s_SaveAsIcon, "Save the currently displayed image in JPEG format...");
        _addButtonToToolBar(this, m_PrintButton, s_PrintIcon, s_PrintString);
        _addButtonToToolBar(this, m_PropertiesButton, s_PropertiesIcon, s_PropertiesString);
    }

    /**
     * Adds measurement support to the toolbar
     */
    public void addMeasurementsSupport()
    {
        if (m_PanelProvider != null)
        {
            m_MeasureButton = new IUIActionButton();
            m_MeasureAction = new ImageMeasureAction(m_Container);
            m_MeasureButton.addActionListener(m_MeasureAction);
            _addButtonToToolBar( this, m_MeasureButton, s_MeasureIcon, s_MeasureString);
        }
    }

    /**
     * Adds control for scale bar (ruler) display.
     */
    public void addScaleBarControl()
    {
        m_ScaleBarButton = new IUIToggleActionButton();
        m_ScaleBarButton.addActionListener(new ImageToggleRulerAction(m_Container,true));
        _addButtonToToolBar(this, m_ScaleBarButton, s_ScaleBarOffIcon, "Toggle display of the scale bar. Double-click on the scale bar to change the length, orientation, or color.");
    }
    
    /**
     * Adds control for annotation display.
     */
    public void addAnnotationControl()
    {
    	m_AnnotationButton = new IUIToggleActionButton();
        m_AnnotationButton.addActionListener(new ImageToggleAnnotationAction(m_Container,true));
        _addButtonToToolBar(this, m_AnnotationButton, s_AnnotationOffIcon, "Toggle display of annotations. Double-click on the annotation to revise the text, change the color, or configure variables.");
    }
    /**
     * Gets the state of the scale bar control. This is true if selected, otherwise false.
     */
    public boolean getScaleBarControlState()
    {
        // This throws a NullPointerException unless addScaleBarControl has been called first; the
        // annotation and crosshair accessors below share this precondition.
        return m_ScaleBarButton.isSelected();
    }
    /**
     * Sets the state of the scale bar control. If the parameter is true, the scale bar will be displayed.
     * @param state to set the scale bar to
    */
    public void setScaleBarControlState(boolean state)
    {
        m_ScaleBarButton.setSelected(state);
    }
    /**
     * Gets the state of the annotation control. This is true if selected, otherwise false.
     */
    public boolean getAnnotationControlState()
    {
        return this.m_AnnotationButton.isSelected();
    }
    /**
     * Sets the state of the annotation button. If the parameter is selected, the annotation will be displayed.
     * @param state to set the annotation button to
     */
    public void setAnnotationControlState(boolean state)
    {
        m_AnnotationButton.setSelected(state);
    }
    
    /**
     * Sets the state of the crosshair control. If the parameter is selected, the crosshair will be displayed.
     * @param state to set the crosshair control to
     */
    public void setCrosshairControlState(boolean state)
    {
       m_CrosshairButton.setSelected(state);
    }    

    /**
     * Adds crosshair display controls.
     *
     * @param prov  provider for crosshair data
     */
    public void addCrossHairControl(IImageRendererProvider prov)
    {
        m_CrosshairButton = new IUIToggleActionButton();
        m_CrosshairButton.addActionListener(new ImageToggleCrosshairAction(prov));
        _addButtonToToolBar(this, m_CrosshairButton, s_CrossHairOffIcon, s_CrosshairString);
    }

	/** Add's a vertical separator to separate groups of controls.
	 */
	public void addSeparator()
	{
		this.add(new LineSeparator(1));
	}

	/**
	 * Add's a control to take a snapshot of the image, for example,
	 * integrated with a digital camera.
	 */
	public void addSnapshotControl()
    {
		m_CameraButton = new IUIActionButton();
		m_CameraButton.addActionListener(new ImageSnapshotAction());
		_addButtonToToolBar(this, m_CameraButton, s_CameraIcon, "Acquire an image with the current settings.");
    }

    /**
     * Creates a spacer of the given width.  This is typically used
     * to discretize groups of controls.
     *
     * @param width     The width to use for the spacer.
     */
    public void addSpacer(int width)
    {
        JLabel spacer = new JLabel();
        Dimension d = new Dimension(width, UIUtility.getDefaultWidgetHeight());
        spacer.setMaximumSize(d);
        spacer.setMinimumSize(d);
        this.add(spacer);
    }

    /**
     * Forms the WFTZ controls panel and adds it to the toolbar.
     * @param model the data review model with the necessary well, field, time and z information.
     */
    public void addWFTZControls(IDataReviewViewerModel model)
    {
        // The toolbar registers as a listener before the spinners exist; propertyChange uses those
        // spinners, so the model must not fire a change before this method finishes.
        model.addPropertyChangeListener(this);
        m_WFTZButton = new DropDownButton("WFTZ");
        m_WFTZButton.setToolTipText("Select a new image by specifying well, field, T and Z");
        m_WFTZButton.setMargin(new Insets(0, 6, 0, 6));
        Dimension d = new Dimension(70,UIUtility.getDefaultWidgetHeight()+10);
        m_WFTZButton.setSize(d);
        m_WFTZButton.setPreferredSize(d);
        m_WFTZButton.setMinimumSize(d);
        m_WFTZButton.setMaximumSize(d);
        m_WFTZButton.setTriangleSize(5);

        m_WellListLabel = new JLabel("   Well: ", JLabel.RIGHT);
        m_WellListComboBox = new DRWellListComboBox(model);
        // The well, field, time point and Z controls start hidden; propertyChange shows each one
        // only when the model has more than one value for it.
        m_WellListLabel.setVisible(false);
        m_WellListComboBox.setVisible(false);

        // The field and Z spinners allow 1 to 100 and the time point spinner 1 to 3, each starting
        // at 1 with a step of 1.
        BoxerSpinnerNumberModel spnr = new BoxerSpinnerNumberModel(1, 1, 100, 1);
        m_FieldSpinner = new DRFieldSpinner(spnr, model);
        m_FieldSpinner.setVisible(false);
        m_FieldLabel = new JLabel("   Field: ", JLabel.RIGHT);
        m_FieldLabel.setVisible(false);
        JPanel FieldPanel = new JPanel();
        FieldPanel.setLayout(new BoxLayout(FieldPanel, BoxLayout.X_AXIS));
        FieldPanel.add(m_WellListLabel);
        FieldPanel.add(m_WellListComboBox);
        FieldPanel.add(m_FieldLabel);
        FieldPanel.add(m_FieldSpinner);

        BoxerSpinnerNumberModel spnr_1 = new BoxerSpinnerNumberModel(1, 1, 3, 1);
        m_TimePointSpinner = new DRTimePointSpinner(spnr_1, model);
        m_TimePointSpinner.setVisible(false);
        m_TimePointLabel = new JLabel("   Time Point: ", JLabel.RIGHT);
        m_TimePointLabel.setVisible(false);
        JPanel TimePointPanel = new JPanel();
        TimePointPanel.setLayout(new BoxLayout(TimePointPanel, BoxLayout.X_AXIS));
        TimePointPanel.add(m_TimePointLabel);
        TimePointPanel.add(m_TimePointSpinner);

        BoxerSpinnerNumberModel spnr_2 = new BoxerSpinnerNumberModel(1, 1, 100, 1);
        m_ZSessionSpinner = new DRZSpinner(spnr_2, model);
        m_ZSessionSpinner.setVisible(false);
        m_ZSessionLabel = new JLabel("   Z: ", JLabel.RIGHT);
        m_ZSessionLabel.setVisible(false);
        JPanel ZPanel = new JPanel();
        ZPanel.setLayout(new BoxLayout(ZPanel, BoxLayout.X_AXIS));
        ZPanel.add(m_ZSessionLabel);
        ZPanel.add(m_ZSessionSpinner);

        // Create the top-level panel for the pop-up
        JPanel imageSelectorControlsPanel = new JPanel();
        imageSelectorControlsPanel.setBorder(new TitledBorder("Image Selector"));
        imageSelectorControlsPanel.add(FieldPanel);
        imageSelectorControlsPanel.add(TimePointPanel);
        imageSelectorControlsPanel.add(ZPanel);

        m_WFTZButton.addDialogPopup(m_MainFrame, imageSelectorControlsPanel);

        this.add(m_WFTZButton);

    }

    /**
     * Adds the control for adjusting image visuals
     */
    public void addVisualsControl()
    {
        m_VisualsButton = new IUIActionButton();
        m_VisualsAction = new ImageVisualsAction(this.m_PanelProvider);
        m_VisualsButton.addActionListener(m_VisualsAction);
        _addButtonToToolBar(this, m_VisualsButton, m_VisualsIcon, s_VisualsString);
    }
    
    /**
     * Gets the visuals action
     * @return the {@link ImageVisualsAction}
     */
    public ImageVisualsAction getVisualsAction()
    {
    	return m_VisualsAction;
    }

    /**
     * Adds the given action listener to the Visuals button.
     * @param al the action listener to add.
     */
    public void addVisualsControl(ActionListener al)
    {
        m_VisualsButton = new IUIActionButton();
        m_VisualsButton.addActionListener(al);
        _addButtonToToolBar(this, m_VisualsButton, m_VisualsIcon, s_VisualsString);

    }

    /***
     * Adds a button to launch the color image wavelength chooser to the toolbar.
     */
    public void addColorImageWavelengthControl()
    {
        // An element for choosing the display channel(s) for multi-channel data
        m_WavelengthButton = new DropDownButton(SimpleImageIcon.loadImageIcon("/images/wavelength20.png"));
        m_WavelengthButton.setToolTipText("Choose channels and colors.");
        m_WavelengthButton.setMargin(new Insets (0, 6, 0, 6));
        Dimension d = new Dimension (50, UIUtility.getDefaultWidgetHeight());
        m_WavelengthButton.setSize (d);
        m_WavelengthButton.setPreferredSize (d);
        m_WavelengthButton.setMinimumSize (d);
        m_WavelengthButton.setMaximumSize (d);
        m_WavelengthButton.setTriangleSize (5);

        // Prepare the external popup dialog to display controls
        m_WavelengthChooserPopup = new JDialog(m_Parent);
        m_WavelengthChooserPopup.setLayout(new BorderLayout());
        m_WavelengthChooserPopup.setUndecorated(true);

        // Create the top-level panel for the pop-up
        m_ColorImageWavelengthColorMapPanel = new ColorImageWavelengthColorMapSetupPanel(m_WavelengthChooserPopup);
        m_WavelengthChooserPopup.add(m_ColorImageWavelengthColorMapPanel, BorderLayout.CENTER);
        m_WavelengthChooserPopup.setSize(m_ColorImageWavelengthColorMapPanel.getPreferredSize());
        m_WavelengthChooserPopup.setFocusable(true);
        m_WavelengthChooserPopup.setEnabled(true);

        // Make sure we uninstall any default dropdown button handler and start fresh with our own.
        m_WavelengthButton.removeActionListener(m_WavelengthButton);
        m_WavelengthButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Show the wavelength controls panel just below the wavelength button.
                    if(m_WavelengthChooserPopup!=null  && !m_WavelengthChooserPopup.isVisible())
                    {
                        // The popup is placed just below the button: for a button at screen y 100
                        // with height 24, the dialog top is at y 130.
                        m_WavelengthChooserPopup.setLocation(m_WavelengthButton.getLocationOnScreen().x, m_WavelengthButton.getLocationOnScreen().y + m_WavelengthButton.getHeight());
                        GuiUtil.adjustWindowToApp(m_WavelengthChooserPopup);
                        m_WavelengthChooserPopup.setVisible(true);
                    }


                }
            });

        // Add listener to handle dialog popup hide.
        m_WavelengthChooserPopup.addWindowFocusListener(new WindowAdapter()
            {
                public void windowLostFocus(WindowEvent evt)
                {
                    // The popup stays open when focus moves to a visible child window it owns,
                    // such as a color chooser, and closes otherwise.
                    boolean o_isVisible = false;
                    Window[] windows = m_WavelengthChooserPopup.getOwnedWindows();
                    for (int i = 0; i < m_WavelengthChooserPopup.getOwnedWindows().length; i++)
                    {
                        if (windows[i].isVisible())
                        {
                            o_isVisible = true;
                        }
                    }
                    if(m_WavelengthChooserPopup.isVisible() && o_isVisible==false)
                        m_WavelengthChooserPopup.setVisible(false);
                }
            });

        m_MainFrame.addWindowListener(new WindowAdapter()
            {
                // The popup is hidden when the main frame is activated, so a click back in the
                // application closes it.
                public void windowActivated(WindowEvent e)
                {
                    if(m_WavelengthChooserPopup.isVisible())
                        m_WavelengthChooserPopup.setVisible(false);
                }
            });

        this.add(m_WavelengthButton);
    }

    /*
     * Gets the color image wavelength chooser panel
     * @return the panel
     */
    public ColorImageWavelengthColorMapSetupPanel getColorImageWavelengthChooserPanel()
    {
        return m_ColorImageWavelengthColorMapPanel;
    }

    /**
     * Gets the display scaling (slider) control instance
     * @return the display scaling control
     */
    public DisplayScalingToolbarPanel getContrastControl()
    {
        return m_ContrastSliderPanel;
    }

    /**
     * Forms the zoom controls for the toolbar
     * @param enableRoi true if the zoom in to selection should be included in the toolbar, otherwise false.
     */
    public void addZoomControls(boolean enableRoi)
    {
        // Set up actions for zooming in/out and fitting the image
        m_ZoomInRoiButton = new IUIActionButton();
        // The ROI action is always created so getRoiToolAction never returns null after this call,
        // but it is wired to the button only when enableRoi is true.
        m_RoiToolAction = new ImageToggleRoiToolAction(m_PanelProvider, m_Container, m_ZoomInRoiButton);
        if (enableRoi)
            m_ZoomInRoiButton.addActionListener(m_RoiToolAction);
        m_ZoomInButton = new IUIActionButton();
        m_ZoomInButton.addActionListener(new ImageZoomAction(m_Container, true));
        m_ZoomOutButton = new IUIActionButton();
        m_ZoomOutButton.addActionListener(new ImageZoomAction(m_Container, false));
        m_HomeButton = new IUIActionButton();
        m_HomeButton.addActionListener(new ImageZoomToFitAction(m_Container));
        _addButtonToToolBar(this, m_ZoomInButton, s_ZoomInIcon, s_ZoomInString);
        _addButtonToToolBar(this, m_ZoomOutButton, s_ZoomOutIcon, s_ZoomOutString);
        if (enableRoi) _addButtonToToolBar(this, m_ZoomInRoiButton, s_ZoomToROIOffIcon, s_ZoomToRoiString);
        _addButtonToToolBar(this, m_HomeButton, s_HomeIcon, s_HomeString);
        if (enableRoi && m_PanelProvider != null)
        {
            // The listener is registered each time this method runs with ROI enabled, so calling
            // it more than once adds more than one listener.
            m_PanelProvider.getImageRoiTool().addListener(new ImageRoiToolAction());
        }
    }

    /** Disables all controls of the toolbar. */
    public void lockUI()
    {
        _enableControls(false);
    }

    /** Enables all controls of the toolbar. */
    public void unlockUI()
    {
        _enableControls(true);
    }

    /** Enable or disable all controls of the viewer panel.
     *
     * @param state     True enables the controls, false disables them.
     */
    protected void _enableControls(boolean state)
    {
        // Every control is checked for null because only the controls whose add method was called
        // exist.
        if (m_ZoomInRoiButton !=null) m_ZoomInRoiButton.setEnabled(state);
        if (m_ZoomInButton !=null) m_ZoomInButton.setEnabled(state);
        if (m_ZoomOutButton != null) m_ZoomOutButton.setEnabled(state);
        if (m_HomeButton != null) m_HomeButton.setEnabled(state);
        if (m_VisualsButton != null) m_VisualsButton.setEnabled(state);
        if (m_ScaleBarButton != null) m_ScaleBarButton.setEnabled(state);
        if (m_AnnotationButton != null) m_AnnotationButton.setEnabled(state);
        if (m_CrosshairButton != null) m_CrosshairButton.setEnabled(state);
        if (m_CameraButton != null) m_CameraButton.setEnabled(state);
        if (m_MeasureButton != null) m_MeasureButton.setEnabled(state);
        if (m_PrintButton != null) m_PrintButton.setEnabled(state);
        if (m_SaveAsButton != null) m_SaveAsButton.setEnabled(state);
        if (m_PropertiesButton != null) m_PropertiesButton.setEnabled(state);
        if (m_DataInspectionButton != null) m_DataInspectionButton.setEnabled(state);
        if (m_WavelengthButton != null) m_WavelengthButton.setEnabled(state);
        if (m_ContrastSliderPanel != null) m_ContrastSliderPanel.setEnabled(state);
        if (m_WFTZButton != null) m_WFTZButton.setEnabled(state);
    }

    /**
     * Displays the display scaling controls
     * @param mode: <code>true</code> turns display on, <code>false</code> turns display off
     */
    public void showDisplayScalingControls(boolean mode)
    {
        if (m_WavelengthButton != null) m_WavelengthButton.setVisible(mode);
        if (m_ContrastSliderPanel != null) m_ContrastSliderPanel.setVisible(mode);
        if (m_VisualsButton != null) m_VisualsButton.setVisible(mode);
    }

    /**
     * Displays the Export Controls on the ViewTool Bar
     * @param mode: <code>true</code> turns display on, <code>false</code> turns display off
     */
    public void showExportControls(boolean mode)
    {
        if (m_SaveAsButton != null) m_SaveAsButton.setVisible(mode);
        if (m_PrintButton != null) m_PrintButton.setVisible(mode);
        if (m_PropertiesButton != null) m_PropertiesButton.setVisible(mode);
    }

    /** Displays the Tool Controls on the ViewTool Bar
    * @param mode: <code>true</code> turns display on, <code>false</code> turns display off
    */
    public void showToolControls(boolean mode)
    {
        if (m_CameraButton != null) m_CameraButton.setVisible(mode);
        if (m_DataInspectionButton != null) m_DataInspectionButton.setVisible(mode);
        if (m_MeasureButton != null) m_MeasureButton.setVisible(mode);
        if (m_ScaleBarButton != null) m_ScaleBarButton.setVisible(mode);
        if (m_AnnotationButton != null) m_AnnotationButton.setVisible(mode);
        if (m_CrosshairButton != null) m_CrosshairButton.setVisible(mode);
    }

    /**
     * Displays the Zoom Controls on the ViewTool Bar
     * @param mode: <code>true</code> turns display on, <code>false</code> turns display off
     */
    public void showZoomControls(boolean mode)
    {
        if (m_ZoomInButton != null)m_ZoomInButton.setVisible(mode);
        if (m_ZoomOutButton != null) m_ZoomOutButton.setVisible(mode);
        if (m_ZoomInRoiButton != null) m_ZoomInRoiButton.setVisible(mode);
        if (m_HomeButton != null) m_HomeButton.setVisible(mode);
    }

    /**
     * Hook for subclasses to dispose of their tools; does nothing here.
     */
    public void disposeToolApplication(){}

    /**
     * Sets the image in use by the toolbar components.
     *
     * @param   image               The image currently being used.
     */
    public void setImageInTools(FiveDImage image)
    {
		// Keep the zoom model in step with the focused panel's scale.
        if (m_PanelProvider != null)
        {
			// The zoom model is synced with the focused panel's current scale, so the zoom
			// controls reflect the image that is now shown.
			if (m_PanelProvider.getFocusedImagePanel() != null && m_PanelProvider.getZoomModel() != null)
			{
				int value = m_PanelProvider.getFocusedImagePanel().getScale();
				m_PanelProvider.getZoomModel().setZoom(value);
			}
            if (m_PanelProvider.getImageRoiTool() != null) m_PanelProvider.getImageRoiTool().set5DImage(image);
        }
    }

    /**
     * Sets the IViewerImagePanelProvider object in this toolbar
     * @param provider a provider of the main appliccation viewer panel
     */
    public void setViewerPanelProvider(IViewerImagePanelProvider provider)
    {
        m_PanelProvider = provider;
        // Changing the provider rewires the canvas, resize and scroll listeners so they point at
        // the new provider's panels.
        updateViewerPanels();
    }

     /**
     * Update the image status information (zIndex and time index) for image components.
     *
     * @param   z   the zIndex
     * @param   t   the temporal index
     */
    protected void updateImageStatusInfo (int z, int t, boolean updateTmin, boolean adjustTInterval)
    {
        // The old value is null, so every call fires an event; updateTmin and adjustTInterval are
        // not used here.
        firePropertyChange(STATUS_CHANGED_PROPERTY, null, new statusInfo(z,t));
    }

	/**
     * Update the viewer panels
     */
    protected void updateViewerPanels()
    {
        _addImagePanelListener();
        _addSynchronizeScrollHandlers();
        if (m_ColorImageWavelengthColorMapPanel != null && m_PanelProvider.getFocusedImagePanel() != null) m_ColorImageWavelengthColorMapPanel.setImageCanvas(m_PanelProvider.getFocusedImagePanel().getImageCanvas());
    }

	/**
     * Adds the image panel listeners to the panel provider
     */
	private final void _addImagePanelListener()
	{
		if (m_PanelProvider != null)
		{
		    // Remove any existing listeners
		    if (m_PanelProvider.getFocusedImagePanel() != null)
			{
				ImageCanvas imageCanvas;
				imageCanvas = m_PanelProvider.getFocusedImagePanel().getImageCanvas();
				// The listener array is cloned before the loop so removing listeners cannot
				// disturb the array being walked.
				ActionListener al[] = imageCanvas.getActionListeners().clone();
				for (ActionListener remLis : al)
				{
                    // Only listeners of the marker type are removed, so canvas listeners added by
                    // other code stay in place.
                    if (remLis instanceof ViewerToolBarCanvasListener) imageCanvas.removeActionListener(remLis);
				}

			}

            // Add updated listeners
			if (m_PanelProvider.getAllImagePanels().size() > 0)
			{
				// This loop stops at the first panel that has an image but does nothing with it,
				// so it has no effect on the rest of the method.
				Iterator<ViewerImagePanel> panelIter = m_PanelProvider.getAllImagePanels().iterator();
				while(panelIter.hasNext())
				{
					ViewerImagePanel imagePanel = panelIter.next();
					FiveDImage image = imagePanel.get5DImage();
					if (image != null)
					{
						break;
					}
				}
				if (m_ContrastSliderPanel != null ) m_ContrastSliderPanel.setViewerPanelProvider(m_PanelProvider);
				if (m_PanelProvider.getFocusedImagePanel() != null)
				{
					ImageCanvas imageCanvas;
					imageCanvas = m_PanelProvider.getFocusedImagePanel().getImageCanvas();
					imageCanvas.addActionListener(new ViewerToolBarCanvasListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							switch (e.getID())
							{
								// Only action events with ID 3 from the canvas are acted on; this
								// listener ignores every other ID.
								case 3:
									FiveDImage image = imageCanvas.get5DImage();
                                    setImageInTools(image);
									break;
							}
						}
					});
		    		// The tools are brought up to date with the current image right away instead
		    		// of waiting for the canvas to fire an event.
		    		setImageInTools(imageCanvas.get5DImage());
					// Component listeners added by an earlier call are removed so each resize
					// updates the zoom model only once.
					ComponentListener remComp[]=m_PanelProvider.getFocusedImagePanel().getComponentListeners();
			        for (ComponentListener remList: remComp)
			        {
			            if (remList instanceof ViewerToolBarComponentListener) m_PanelProvider.getFocusedImagePanel().removeComponentListener(remList);
			        }
					m_PanelProvider.getFocusedImagePanel().addComponentListener(new ViewerToolBarComponentListener()
					{
						public void componentHidden(ComponentEvent e)
						{
						}
						public void componentMoved(ComponentEvent e)
						{
						}
						public void componentShown(ComponentEvent e)
						{
						}
						public void componentResized(ComponentEvent e)
						{
							// Keep the zoom model in step with the focused panel's scale.
							if (m_PanelProvider.getZoomModel() != null)
							{
								// This reads the focused panel at the time of the resize, which
								// may differ from the panel this listener is attached to.
								int value = m_PanelProvider.getFocusedImagePanel().getScale();
								m_PanelProvider.getZoomModel().setZoom(value);
							}
						}
					});

				}
			}
		}
	}

	/**
	 * Adds the synch scroll action listeners
	 */
	private void _addSynchronizeScrollHandlers()
	{
		if (m_PanelProvider != null)
		{
			Collection<ViewerImagePanel> imagePanels = m_PanelProvider.getAllImagePanels();
		    for (ViewerImagePanel scrollPanel : imagePanels)
		    {
				// Remove any ViewerToolBarAdjustmentListener instances added before.
				for (AdjustmentListener remAdjListener : scrollPanel.getHorizontalAdjustmentListeners())
				{
                    if (remAdjListener instanceof ViewerToolBarAdjustmentListener) scrollPanel.removeHorizontalAdjustmentListener(remAdjListener);
				}

				for (AdjustmentListener remAdjListener : scrollPanel.getVerticalAdjustmentListeners())
				{
					if (remAdjListener instanceof ViewerToolBarAdjustmentListener) scrollPanel.removeVerticalAdjustmentListener(remAdjListener);
				}
			}

		    // Add the horiz/vert scroll handlers.
		    for (ViewerImagePanel scrollPanel : imagePanels)
		    {
				scrollPanel.addHorizontalAdjustmentListener(new ViewerToolBarAdjustmentListener()
				{
					public void adjustmentValueChanged(AdjustmentEvent e)
					{
						int deltaX = e.getValue();
						JScrollBar scrollBar = (JScrollBar)e.getSource();
						// The event source is the scroll bar, so its parent is assumed to be the
						// ViewerImagePanel; a scroll bar placed under any other container would
						// make this cast fail.
						ViewerImagePanel imagePanel = (ViewerImagePanel)scrollBar.getParent();
						// Only a user scroll on a panel that is processing events is propagated;
						// this stops the position set on each panel below from echoing back and
						// starting another round of propagation.
						if (!imagePanel.isIgnoreScrollEvents() && imagePanel.isProcessScrollEvents())
						{
							Iterator<ViewerImagePanel> panelIter = m_PanelProvider.getAllImagePanels().iterator();
							while(panelIter.hasNext())
							{
								imagePanel = panelIter.next();
								// Processing is switched off while the position is applied so that
								// the adjustment event this raises on the panel is ignored, then
								// switched back on for later user scrolls.
								imagePanel.setProcessScrollEvents(false);
								// Every panel, including the one that raised the event, gets the
								// same absolute scroll value, which keeps all panels scrolled to
								// the same place.
								imagePanel.setHorizontalScrollPosition(deltaX);
								imagePanel.setProcessScrollEvents(true);
							}
						}
					}
				});

				scrollPanel.addVerticalAdjustmentListener(new ViewerToolBarAdjustmentListener()
				{
					public void adjustmentValueChanged(AdjustmentEvent e)
					{
						int deltaY = e.getValue();
						JScrollBar scrollBar = (JScrollBar)e.getSource();
						ViewerImagePanel imagePanel = (ViewerImagePanel)scrollBar.getParent();
						// Same guard as the horizontal handler: it prevents positions set
						// programmatically from spreading again.
						if (!imagePanel.isIgnoreScrollEvents() && imagePanel.isProcessScrollEvents())
						{
							Iterator<ViewerImagePanel> panelIter = m_PanelProvider.getAllImagePanels().iterator();
							while(panelIter.hasNext())
							{
								imagePanel = panelIter.next();
								// Processing is switched off around the call so the vertical
								// adjustment it triggers is not treated as a new user scroll.
								imagePanel.setProcessScrollEvents(false);
								imagePanel.setVerticalScrollPosition(deltaY);
								imagePanel.setProcessScrollEvents(true);
							}
						}
					}
				});
			}
		}
	}

    /**
     * Adds a button to the toolbar.
     */
    protected void _addButtonToToolBar(JComponent comp, AbstractButton button, ImageIcon icon, String tooltip)
    {
        Insets margins = new Insets(0, 0, 0, 0);
        // Action buttons always get the icon, even a null one; other buttons keep their current
        // icon when null is passed.
        if(button instanceof IUIActionButton) ((IUIActionButton)button).setIcon(icon);
        else if (icon != null) button.setIcon(icon);

        button.setMargin(margins);

        button.setToolTipText(tooltip);
        comp.add(button);
    }

    public void propertyChange(PropertyChangeEvent pce)
    {
        if (pce.getPropertyName().equals(IDataReviewViewerModel.WV_INDEX_PROPERTY)
            || pce.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)
            || pce.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY)
            || pce.getPropertyName().equals(IDataReviewOverviewModel.DISPLAY_ALL_FIELDS_PROPERTY))
        {
            // The new value of these events is expected to be the viewer model itself; any other
            // type would make this cast fail.
            IDataReviewViewerModel model = (IDataReviewViewerModel)pce.getNewValue();
            boolean hasTPoints= model.getDRNumberOfActiveTimePoints()>1;
            m_TimePointSpinner.setVisible(hasTPoints);
            m_TimePointLabel.setVisible(hasTPoints);
            boolean hasZSection=model.getDRNumberOfZSections()>1;
            m_ZSessionSpinner.setVisible(hasZSection);
            m_ZSessionLabel.setVisible(hasZSection);
            boolean hasField =model.getDRNumberOfFields()>1;
            boolean displayAllFields=false;
            // This is a point list only when the stack and its protocol are both present;
            // otherwise it counts as false.
            boolean isPoint2Point= model.getDRImageStack() != null ? model.getDRImageStack().getProtocol() != null ? model.getDRImageStack().getProtocol().isPointList() : false : false;
            if (model instanceof IDataReviewOverviewModel)
            {
                displayAllFields=((IDataReviewOverviewModel)model).isDisplayAllFields();
            }
            // When an overview model is showing all fields at once, the field selector is hidden
            // because no single field is chosen.
            m_FieldSpinner.setVisible(hasField && !displayAllFields);
            m_FieldLabel.setVisible(hasField && !displayAllFields);
            // Point-list protocols never show the well selector, even when several wells were
            // scanned.
            boolean hasWells=model.getDRScannedWells().size()>1 && !isPoint2Point;
            m_WellListComboBox.setVisible(hasWells);
            m_WellListLabel.setVisible(hasWells);
            boolean control=hasWells || hasField || hasZSection || hasTPoints;
            // The WFTZ button is enabled only if at least one dimension has more than one value to
            // pick from.
            m_WFTZButton.setEnabled(control);
        }
    }
}
