/*
 * Shows one multi-channel image both as a color composite and as one single-channel viewer per
 * wavelength, and arranges them in a chosen layout: a side strip, a grid, or only the main viewer.
 * Events from the review model, the display-scaling model, the position model and the color
 * renderer all arrive in propertyChange. That method rebuilds the set of viewers through the inner
 * image stack's _updateMainStack, then finishes on the event queue with _UpdateRunner, which
 * copies per-channel contrast and rebuilds the color legend and titles. Pan and zoom are shared:
 * canvas action events go through _ZoomProxy into the position model, and its position_changed
 * event is pushed back to every viewer. Each single-channel viewer gets a proxy display-scaling
 * model that follows its channel in the shared color model. In movie mode, a global lock taken on
 * the event thread before an update is released by the update runner, so taking and releasing the
 * lock must stay paired.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.actions.ImageToggleRulerAction;
import com.api.applications.boxer.ui.actions.ImageTranslateAction;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.datareview.models.BlendedColorTableModel;
import com.api.applications.boxer.ui.datareview.models.ColorImageWavelengthColorMapSetupCachedState;
import com.api.applications.boxer.ui.datareview.models.ColorLookupTableModel;
import com.api.applications.boxer.ui.datareview.models.DataReviewByChannelProxyModel;
import com.api.applications.boxer.ui.datareview.models.DataReviewExplorerModel;
import com.api.applications.boxer.ui.datareview.models.DataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.ImagePositionModel;
import com.api.applications.boxer.ui.datareview.models.RGBColorTableModel;
import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.dialogs.ColorImageWavelengthColorMapSetupPopup;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.SingleChannelViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerMouseAdapter;
import com.api.applications.boxer.ui.lookandfeel.IUICheckBoxMenuItem;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.utils.DataReviewTransferHandler;
import com.api.applications.boxer.utils.DoubleClickMouseAdapter;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICLenList;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.iwl.util.PerfUtil;
import com.api.tools.ZoomModel;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.tools.displayscaling.DisplayScalingEvent;
import com.api.tools.displayscaling.DisplayScalingListener;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.tools.displayscaling.SingleChannelDisplayScalingModel;
import com.api.tools.roi.ImageRoiTool;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.AbstractTableModel;

/**
 * The composite viewer, which integrates with the shared color LUT model to provide extra display control
 */
public class CompositeViewer extends JPanel implements DataReviewTransferHandler.IKeyProvider, ISingleRendererContainer, PropertyChangeListener, HyperlinkListener {

	/**
	 * Used as component names of the legend hyperlinks; hyperlinkUpdate reacts to any _Hyperlink
	 * the same way, whichever tag it carries.
	 */
	private final static String BLENDED_TAG = "BLENDED_TAG";
	private final static String LUT_TAG = "LUT_TAG";
	private final static String RGB_TAG = "RGB_TAG";

    /**
     * Bit flags combined into the annotation spec held by _AnnotationModel; for example imaging
     * mode plus exposure gives 0x0003. The aperture (AU) and laser-power bits only take effect
     * when the application reports confocal mode.
     */
    private final static long ANNOTATION_IMAGINGMODE_FLAG = 0x0001;
    private final static long ANNOTATION_EXPOSURE_FLAG = 0x0002;
    private final static long ANNOTATION_LASERPOWER_FLAG = 0x0004;
    private final static long ANNOTATION_AUINFO_FLAG = 0x0008;

    private BoxerAppWindow m_MainFrame;

	private ColorDisplayScalingModel m_DsModel = null;

	private IDataReviewViewerModel m_DrModel;

    /**
     * m_CurrentLayout is the layout the user chose, which _getCurrentLayout may override with
     * CENTER; m_LastLayout is the one in force before the last real change, and a double-click in
     * CENTER returns to it.
     */
    private RenderLayout m_CurrentLayout = RenderLayout.SOUTH;
    private RenderLayout m_LastLayout = RenderLayout.SOUTH;

	/**
	 * Kept in channel order: _updateMainStack assigns wavelength i to the renderer at list
	 * position i, and _UpdateRunner copies color-renderer channel i contrast into it.
	 */
	private List<SingleChannelViewerImagePanel> m_SingleChannelRenderers = new ArrayList<SingleChannelViewerImagePanel>();


	/**
	 * Created inside the _MainImageStack constructor rather than here; set to null by release and
	 * after a construction failure.
	 */
	private ColorViewerImagePanel m_ColorRenderer;

	private ImageRoiTool m_ImageRoiTool = null;

	private String m_Title = "Empty";

	/**
	 * Returned by getKey for drag and drop; a key starting with "Empty" hides the color renderer
	 * at construction.
	 */
	private String m_Key = "";

	private JCheckBox m_SlavedCheckBox;
	private JLabel m_TitleLabel;
	private JPanel m_SlavedPanel;
	private JPanel m_TitleBar;
	private JPanel m_ColorSpecPanel;
	private ColorImageWavelengthColorMapSetupPopup m_WavelengthChooserPopup;
	private JLabel m_CopyLabel;

	/**
	 * Built in the constructor; its own constructor creates m_ColorRenderer, so most of this class
	 * needs it to exist first.
	 */
	_MainImageStack m_MainImageStack;

	private StatusBarModel m_SbModel;

    /**
	 * This is the shared position model (pan and zoom) that all of the
	 * sub-renderers listen and update to
	 */
	private ImagePositionModel m_PositionModel;

	/**
	 * Set when this composite gets legitimate update events
	 */
	public boolean m_ZoomIsListening = true;

	/**
	 * set this to false to disable the listeners
	 */
	private boolean m_IsModelPositionListening = true;

	/**
	 * The surrounding grid of viewers: its row and column counts decide whether this viewer stands
	 * alone, and its toolbar is synced when the current panel changes.
	 */
	private IMultipleRendererContainer m_Container;
	private ViewerMouseAdapter m_MouseAdapter;

	/**
	 * Set while the layout of the panel is being changed; position updates are deferred meanwhile
	 */
	private boolean m_LayoutChangeInProgress;

	/**
	 * Hidden until an image is loaded; updateOnActionableChanged shows it once the color renderer
	 * has a 5D image.
	 */
	private DropDownButton m_LayoutButton;

	/**
	 * Builds the models, the image stack (which creates the color renderer) and the title bar. It
	 * registers this viewer on the review, position and display-scaling models and ends in the
	 * inactive, unslaved state.
	 */
	public CompositeViewer(BoxerAppWindow mainFrame, IMultipleRendererContainer rendererContainer, final String key, final String title, final ColorDisplayScalingModel dsModel, StatusBarModel sbModel, final ImageRoiTool imageRoiTool) {
		super();
		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		m_Container = rendererContainer;
		m_MainFrame = mainFrame;

		m_Key = key;
		m_Title = title;

		// Each viewer owns a fresh explorer model and listens to all of its property changes.
		m_DrModel = new DataReviewExplorerModel();
		m_DrModel.addPropertyChangeListener(this);

		m_DsModel = dsModel;

		m_SbModel = sbModel;

		m_ImageRoiTool = imageRoiTool;

		// The position model is created with this viewer as its owner; listening to it lets
		// position_changed be pushed to every renderer.
		m_PositionModel = new ImagePositionModel(this);
		m_PositionModel.addPropertyChangeListener(this);

		m_MouseAdapter = new ViewerMouseAdapter(m_Container);

		setLayout(new BorderLayout());

		// Every step below depends on the color renderer; on any exception it is logged and
		// m_ColorRenderer is set to null.
		try {
			// NOTE: make sure that members are initialized in order. We currently don't do any sanity checking
			m_CopyLabel = new _VisualsCopyLabel(SimpleImageIcon.loadImageIcon("/images/clone.png"));
			m_CopyLabel.setToolTipText("Drag this icon to another image to copy the contrast settings");

			// The stack constructor creates m_ColorRenderer, so this must come before the lines
			// that use the renderer.
			m_MainImageStack = new _MainImageStack();
			add(m_MainImageStack, BorderLayout.CENTER);

			// Feeds pan and zoom of the color canvas into the shared position model; each
			// single-channel canvas gets its own proxy in _updateMainStack.
			m_ColorRenderer.getImageCanvas().addActionListener(new _ZoomProxy());

			// The scale bar follows position changes so it can redraw at the new zoom.
			m_PositionModel.addPropertyChangeListener(m_ColorRenderer.getScaleBarTool());

			m_ColorRenderer.setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME);
			m_ColorRenderer.addPropertyChangeListener(this);

			// Placeholder viewers keep a hidden renderer so the rest of the wiring still works.
			if (m_Key.startsWith("Empty")) {
				m_ColorRenderer.setVisible(false);
			}
			m_TitleBar = new JPanel();
			m_TitleBar.setLayout(new BorderLayout());
			m_TitleBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(0), BorderFactory.createEmptyBorder(0,0,0,2)));
			m_ColorSpecPanel = new JPanel();
			m_ColorSpecPanel.setLayout(new BorderLayout(1, 0));
			m_ColorSpecPanel.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));

			// Owner frame for the popup; the panel is not yet inside a window, so JOptionPane
			// supplies its shared root frame.
			Frame f = JOptionPane.getFrameForComponent(m_ColorSpecPanel);

			m_WavelengthChooserPopup = new ColorImageWavelengthColorMapSetupPopup(f, m_MainFrame, m_ColorRenderer.getImageCanvas(), m_DsModel);


			m_SlavedCheckBox = new JCheckBox("", false);
			m_SlavedCheckBox.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Slaving is requested only when an image is loaded; with no image the model
					// is always told false.
					m_DrModel.setSlaved(m_ColorRenderer.get5DImage() != null && m_SlavedCheckBox.isSelected());
				}
			});
			// Shown later by updateOnActionableChanged when there is more than one view and an
			// image.
			m_SlavedCheckBox.setVisible(false);

			m_TitleLabel = new JLabel(" ", JLabel.CENTER);
			m_TitleLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {

					// A single click only sets focus, and only when an image is loaded; double
					// clicks fall through with no action.
					if ((e.getClickCount() == 1)) {
						boolean isActive = m_ColorRenderer.get5DImage() != null;
						m_DrModel.setFocusWindow(isActive);
						return;
					}
				}
			});

			// Right-click menu that links or unlinks all windows.
			m_TitleLabel.setComponentPopupMenu(new _TitleBarPopupMenu());
            m_SlavedPanel = new JPanel();
            m_SlavedPanel.setBackground(IDataReviewRenderer.s_NonActionableColor);
            m_SlavedPanel.setLayout(new BorderLayout());
            m_SlavedPanel.add(m_SlavedCheckBox, BorderLayout.WEST);

			m_LayoutButton = new _LayoutButton();
			m_LayoutButton.setVisible(false);

			m_TitleBar.add(m_SlavedPanel, BorderLayout.WEST);
			m_TitleBar.add(m_LayoutButton, BorderLayout.EAST);
			m_TitleBar.add(m_TitleLabel, BorderLayout.CENTER);

			add(m_TitleBar, BorderLayout.NORTH);

			// The shared display-scaling model draws onto the color canvas; _UpdateRunner sets
			// this again after each update.
			m_DsModel.setImageCanvas(m_ColorRenderer.getImageCanvas());

			m_DsModel.addPropertyChangeListener(this);

		}
		catch (Exception e) {
			Debug.warn(this, "ImageExplorerPanelHolder() - Exception creating image panel", e);
			m_ColorRenderer = null;
		}

		// Starts unslaved whatever the checkbox shows.
		_setActive(false);
	}


	public void setMovieMode(final boolean isMovieMode) throws Exception{

		// Read by propertyChange and by each new _UpdateRunner to decide whether the movie lock is
		// involved.
		m_IsMovieMode = isMovieMode;

		// invokeAndWait blocks the caller until the rebuild below has finished on the event
		// thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override public void run() {

				if (m_IsMovieMode && SwingUtilities.isEventDispatchThread()) {
					// lock to prevent processing of events after the movie mode has changed state.
					// The lock is released by the update runner once the data has been reset
					ConcurrencyManager.s_MovieLock.lock(getClass().getSimpleName() + ".setMovieMode");
				}

				// MOVIE_MODE is not DATA_CHANGED, so every canvas is frozen until the deferred
				// restore step.
				m_MainImageStack._updateMainStack(UpdateReason.MOVIE_MODE);

				// Runs the runner directly rather than queuing it; it is created after the lock
				// above, so it sees that the lock is held and releases it before invokeAndWait
				// returns.
				new _UpdateRunner().run();

				setTitle(null);
			}
		});

	}

	// optionally returns dsModel (might be single channel)
	public ColorDisplayScalingModel getColorDisplayScalingModel() {
		// The field is declared as ColorDisplayScalingModel, so the check fails only when it is
		// null, and null is returned then.
		if (m_DsModel instanceof  ColorDisplayScalingModel) {
			return m_DsModel;
		}
		return null;
	}

	
	/**
	 * Gets the copy icon
	 */
	public JLabel getCopyLabel() {
		return m_CopyLabel;
	}
	
	
	@Override
	public IDataReviewViewerModel getDataReviewModel() {
		return m_DrModel;
	}
	@Override
	public ViewerImagePanel getFocusedImagePanel() {
        // Falls back to the color renderer while the stack is not built or has no current panel.
        if ( m_MainImageStack == null || m_MainImageStack.getCurrent() == null) {
            return m_ColorRenderer;
        }
        else {
            return m_MainImageStack.getCurrent();
        }
    }

	@Override
	public List<ViewerImagePanel> getAllImagePanels() {
		// A new list on each call with the color renderer last; callers can change it without
		// touching the viewer's own list.
		ArrayList<ViewerImagePanel> l = new ArrayList<ViewerImagePanel>();
		l.addAll(m_SingleChannelRenderers);
		l.add(m_ColorRenderer);
		return l;
	}

	@Override
	public ImageRoiTool getImageRoiTool() {
		return m_ImageRoiTool;
	}
	
	public ImagePositionModel getImagePositionModel () {
        return m_PositionModel;
    }

	@Override
	public String getKey() {
		return m_Key;
	}

	public ViewerImagePanel getColorRenderer() {
		return m_ColorRenderer;
	}

	public List<? extends ViewerImagePanel> getSingleChannelRenderers() {
		return m_SingleChannelRenderers;
	}

	@Override
	public String getTitle() {
		return m_Title;
	}

	public JLabel getTitleArea() {
		return m_TitleLabel;
	}
	
	@Override
	public ZoomModel getZoomModel() {
		return m_ColorRenderer.getZoomModel();
	}

	/**
	 * Catch the mouse-events to call the color spec window
	 */
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks (ACTIVATED) open the chooser; hover events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

			if (e.getSource() instanceof _Hyperlink) {

				// Clicking a legend link also makes this window the focused one.
				m_DrModel.setFocusWindow(true);

				// initialize position and populate (but only the first time)
				if (m_WavelengthChooserPopup.isVisible() == false) {

					// Places the popup just below the color-spec panel; getLocationOnScreen needs
					// the panel to be showing.
					m_WavelengthChooserPopup.setLocation(m_ColorSpecPanel.getLocationOnScreen().x,
							m_ColorSpecPanel.getLocationOnScreen().y + m_ColorSpecPanel.getHeight());

					// The popup edits whichever viewer is currently in the main viewport.
					m_WavelengthChooserPopup.setViewer(m_MainImageStack.m_Current);

					m_WavelengthChooserPopup.setVisible(true);
				}
			}
		}
	}

	/**
	 * One handler for every model this viewer is registered on, dispatched by property name:
	 * status, current window, data indices, slave state, display scaling and position.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A status change only needs the title recomputed.
		if (evt.getPropertyName().equals("Status")) {
			setTitle(null);
		} else if (evt.getPropertyName().equals(IDataReviewViewerModel.CURRENT_WINDOW_PROPERTY)) {
            if ( m_MainImageStack != null && m_MainImageStack.getCurrent() != null) {
                // whenever a current changes, enable/disable the scale bar in the toolbar. Disabling the
                // scale bar tool forces it to remove any previously displayed extensions
                boolean scaleBarState = m_Container.getToolbar().getScaleBarControlState();
                if (m_MainImageStack.getCurrent().getScaleBarTool() != null) {
                    // when hiding the scalebar tool, make sure to remove any state
                    new ImageToggleRulerAction(m_Container).execute(scaleBarState);
                }
                if (m_MainImageStack.getCurrent().getAnnotationTool() != null) {

                    // deselect the annotation for all renderers. This has the effect of clearing
                    // any currently active drawing when focus changes
                    for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {
                        p.getAnnotationTool().setFocusWindow(false);
                    }
                    m_ColorRenderer.getAnnotationTool().setFocusWindow(false);

                    m_MainImageStack.getCurrent().getAnnotationTool().setFocusWindow(true);
                    // The toolbar's annotation control mirrors whether the new current panel's
                    // tool is enabled.
                    boolean toolState = m_MainImageStack.getCurrent().getAnnotationTool().isEnabled();
                    m_Container.getToolbar().setAnnotationControlState(toolState);
                }
            }
		} else if (evt.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY) ||
						evt.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY) ||
						evt.getPropertyName().equals(IDataReviewViewerModel.F_INDEX_PROPERTY) ||
						evt.getPropertyName().equals(IDataReviewViewerModel.WELLID_PROPERTY) ||
						evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY) ||
						// Handle the condition where the same TIFF changes a config parameter and needs the image in the viewer to refresh
						evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY)) {

			// block while the movie state changes. Otherwise, we might process events that have been queued
			// while adjusting the state. The lock is released by the update runner.
            if ( m_IsMovieMode && SwingUtilities.isEventDispatchThread()) {
                // lock to prevent processing of events while getting the next data model state
                ConcurrencyManager.s_MovieLock.lock(getClass().getSimpleName() + ".propertyChange");
            }

			// DATA_CHANGED rebuilds without freezing the canvases; the title is refreshed at once
			// while the contrast sync runs later.
			m_MainImageStack._updateMainStack(UpdateReason.DATA_CHANGED);

			// The runner is built here on the event thread right after the lock, so it records
			// that it must release it.
			SwingUtilities.invokeLater(new _UpdateRunner()); // release movie lock after update
			setTitle(null);

		} else if (evt.getPropertyName().equals(IDataReviewViewerModel.SLAVE_STATE_PROPERTY)) {
			// The checkbox's own listener writes back into the model, so it is only set when it
			// disagrees with the new state.
			Boolean slaveState = (Boolean) evt.getNewValue();
			if (slaveState != m_SlavedCheckBox.isSelected()) {
				m_SlavedCheckBox.setSelected(slaveState);
			}

		} else if (evt.getPropertyName().equals(ColorDisplayScalingModel.REFRESH_PROPERTY) ||
					evt.getPropertyName().equals(ColorDisplayScalingModel.TABLE_CHANGED_PROPERTY) ||
						evt.getPropertyName().equals(DisplayScalingModel.MODEL_CHANGED_PROPERTY)) {

			setTitle(null);

			// The event's new value must be the display-scaling model itself; the legend is
			// rebuilt from it.
			_updateColorSpec((DisplayScalingModel) evt.getNewValue());

		} else if (evt.getPropertyName().equals("ImagePositionModel.position_changed")) {
			// Scale is applied to every renderer at once; scroll positions are set by the runnable
			// below.
			m_ColorRenderer.setScaleToFit(m_PositionModel.isScaleToFit());
			m_ColorRenderer.setRelativeScale(m_PositionModel.getRelativeScale());

			for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {
				p.setScaleToFit(m_PositionModel.isScaleToFit());
				p.setRelativeScale(m_PositionModel.getRelativeScale());
			}

			Runnable dispatch = new Runnable() {
				@Override public void run() {
					m_ColorRenderer.setRelativeHorizontalScrollPosition(m_PositionModel.getRelativeHorizontalLocation());
					m_ColorRenderer.setRelativeVerticalScrollPosition(m_PositionModel.getRelativeVerticalLocation());

					for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {
						p.setRelativeHorizontalScrollPosition(m_PositionModel.getRelativeHorizontalLocation());
						p.setRelativeVerticalScrollPosition(m_PositionModel.getRelativeVerticalLocation());
					}
				}
			};

			// During a layout change the scroll positions are queued, so they are applied after
			// the new sizes are laid out; otherwise they apply at once.
			if (m_LayoutChangeInProgress) {
				SwingUtilities.invokeLater(dispatch);
			}
			else {
				dispatch.run();
			}
		}
	}

	/**
	 * Releases each renderer's wrapper, listeners and proxy model, then empties the list; it does
	 * not change the current panel.
	 */
	public void removeAllViewers() {
		for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {
			m_MainImageStack._releaseSingleChannelViewer(p);
		}

		m_SingleChannelRenderers.clear();
	}

	@Override
	public void release() {
		// After this, methods that use m_ColorRenderer can't be called, since it is set to null.
		if (m_DrModel != null) {
			m_DrModel.removePropertyChangeListener(this);
		}

		if (m_ColorRenderer != null) {
			m_ColorRenderer.release();
		}

		m_ColorRenderer = null;
	}

	public void setColorMainRenderer() {
		// Goes through setCurrent, so a real change triggers a full relayout.
		m_MainImageStack.setCurrent(m_ColorRenderer);
	}

	@Override
	public void setTitle(String title) {

		// With no image the title and label are left as they are.
		if (m_ColorRenderer.get5DImage() == null) {
			return;
		}

		// A null title means "compute it from the model"; a non-null title is shown as given.
		if (title == null) {
			title = "Current Image";
			if(m_Container instanceof FFCCompositeRenderer){
				title = "Flat-Field Correction Image";

			} else {

				// Example: well "B03", field index 0, Z index 2 of 5 sections gives "Well: B03,
				// Field: 1, Z Slice =3"; the indices are shown from one. An empty well id resets
				// the title to "" before the Z and time parts are added.
				if (m_DrModel.getDRWellId() != null) {
					if (BoxerAppWindow.getSharedInstance().getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT) {
						title = "Nearest Well: " + m_DrModel.getDRWellId();
					} else if (!m_DrModel.getDRWellId().isEmpty()) {
						String locationString = "Well: " + m_DrModel.getDRWellId();
						locationString += ", Field: " + (m_DrModel.getDRFieldIndex() + 1);
						title = locationString;
					} else {

						title = "";
					}
				}

				// Z and time parts are added only when there is more than one section or active
				// time point.
				if (m_DrModel.getDRNumberOfZSections() > 1) {
					title += ", Z Slice =" + (m_DrModel.getDRZIndex() + 1);
				}
				if (m_DrModel.getDRNumberOfActiveTimePoints() > 1) {
					title += ", " + DataReviewViewerModel.formattedTimeLabel(m_DrModel);
				}
			}
		}
		m_Title = title;
		// Shown as bold HTML after three non-breaking spaces; the stored m_Title has no markup.
		m_TitleLabel.setText("<HTML><B>&nbsp;&nbsp;&nbsp;" + m_Title);
		m_ColorRenderer.clearStatusPosition();
		repaint();
	}

	public void restorePanel(final ViewerImagePanel panel) {

		// Queued on the event thread so it runs after pending layout work; it undoes the freezing
		// that _updateMainStack applies to the canvases.
		SwingUtilities.invokeLater(new RunnableWithArgs(panel) {
            @Override public void run() {

                final ViewerImagePanel panel = (ViewerImagePanel) getArgs()[0];

                panel.setImageReady(true);
                panel.getImageCanvas().setFrozenImage(false);
                panel.getImageCanvas().setDrawingOverlays(true);
                panel.refresh(false);
            }
        });
	}

	/**
	 * Gets the maximum number of views that make sense: at least four (or the configured
	 * maximum), but never more than the number of wavelengths
	 */
	private int _maxViewers() {
		// Example: three wavelengths with a configured maximum of 6 gives min(max(4, 6), 3) = 3;
		// an empty or missing stack gives 0.
		List<Wavelength> wavelengths = _getWavelengths();
		return Math.min(Math.max(4, (int) BaseCompositeRenderer.maxViewers()), wavelengths.size());
	}


	/**
	 * used for drag/drop highlighting in the toolbar. For performance
	 * reasons, this is not as efficient as it could be
	 * @param nowActionable, the flag that determines whether or not the
	 * renderer is actionable
	 */
	@Override
	public void updateOnActionableChanged(boolean nowActionable) {

		// update the current panel when the slaved state changes
		boolean isSingle = m_Container.getCurrentCols() == 1 && m_Container.getCurrentRows() == 1;

		// Colour priority: focus first, then actionable, else non-actionable.
		boolean isFocused = m_DrModel.isFocusWindow();
		Color rendColor = IDataReviewRenderer.s_NonActionableColor;	// assume not focused
		if (isFocused) {
			rendColor = IDataReviewRenderer.s_FocusColor;
		} else if (nowActionable) {
			rendColor = IDataReviewRenderer.s_ActionableColor;
		}

		// Memory handling applies only inside data-review containers; the mini-scan case is passed
		// on to the memory check.
		if ((m_Container instanceof DataReviewCompositeRenderer)) {

			// check if we need to think about memory usage
			boolean isMemoryLimited = BaseCompositeRenderer.isMemoryLimited(m_Container instanceof MiniScanCompositeRenderer);

			// This reduces to: the limit state changed, or memory is limited and either this
			// window is focused or it holds more than one single-channel renderer. Example:
			// limited before and now, unfocused, one renderer gives no rebuild.
			if (isMemoryLimited != m_LastIsMemoryLimited || (isMemoryLimited && (isFocused || (!isFocused && m_SingleChannelRenderers.size() > 1)))) {
				// we've changed state or we are actionable and the single channel renderers have an excess number of viewers, reset the viewer
				m_MainImageStack._updateMainStack(UpdateReason.ACTIONABLE_CHANGED);
				SwingUtilities.invokeLater(new _UpdateRunner());

			}
			// Stored so that the next call can detect a change in the limit state.
			m_LastIsMemoryLimited = isMemoryLimited;
		}


		// Only a focused window inside a multi-window grid gets a coloured outer border; the
		// focused panel gets one only in GRID layout.
		if (isFocused && !isSingle) {
			setBorder(BorderFactory.createLineBorder(rendColor, 2));

			if (getFocusedImagePanel() != null) {
				if (m_CurrentLayout == RenderLayout.GRID) {
					getFocusedImagePanel().setBorder(BorderFactory.createLineBorder(rendColor, 2));
				}
				else {
					getFocusedImagePanel().setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
				}
			}
		} else {
			setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			if (getFocusedImagePanel() != null) {
				getFocusedImagePanel().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			}
		}
		// the slaved checkbox is hidden if there's only one view or no image
		m_SlavedCheckBox.setVisible(!isSingle && m_ColorRenderer.get5DImage() != null);
		// Shown whenever an image is loaded, even when this viewer is alone.
		m_LayoutButton.setVisible(m_ColorRenderer.get5DImage() != null);
	}

	/**
	 * The flag is set around the synchronous relayout, so position updates arriving meanwhile are
	 * queued by propertyChange and _ZoomProxy accepts its layout-only event.
	 */
	private void _changeLayout(RenderLayout layout) {
		m_LayoutChangeInProgress = true;

		_setCurrentLayout(layout);

        // do the actual layout over again
        m_MainImageStack._layout();

        m_MainImageStack.revalidate();
        m_MainImageStack.repaint();
        m_LayoutChangeInProgress = false;

		// After switching to GRID, the image centre is re-announced later so views that were not
		// translated during the layout catch up.
		if (layout == RenderLayout.GRID) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override public void run() {
					// scroll to center (may not have been translated due to the layout)
					m_ColorRenderer.getImageCanvas().notifyImageCenterChanged();
				}
			});
		}
    }

	private RenderLayout _getCurrentLayout() {
		// with a single viewer, or when memory is limited and this window isn't focused,
		// only the center layout is supported
		if (_maxViewers() > 1 && (!NonProtocolModel.getInstance().isMemoryLimitedMode() || (m_DrModel.isFocusWindow()))) {
			return m_CurrentLayout;
		}
		return RenderLayout.CENTER;
	}

	private List<Wavelength> _getWavelengths() {

		// An empty list when the model, stack or protocol is missing, so callers see size 0 and
		// _maxViewers() returns 0.
		List<Wavelength> result = new ArrayList<>();

		if (m_DrModel != null && m_DrModel.getDRImageStack() != null && m_DrModel.getDRImageStack().getProtocol() != null) {
			result = m_DrModel.getDRImageStack().getProtocol().getWavelengths();
		}

		return result;
	}

    private void _setCurrentLayout(RenderLayout layout) {
		// m_LastLayout changes only on a real change, so after any change it differs from
		// m_CurrentLayout; the double-click toggle depends on this.
		if (m_CurrentLayout != layout) {
			m_LastLayout = m_CurrentLayout;
			m_CurrentLayout = layout;
			// update the border of the current renderer
			if (m_MainImageStack.getCurrent() != null) {
				// In GRID the current panel is framed in blue; in strip layouts it is already the
				// large view, so it gets only padding.
				if (m_CurrentLayout == RenderLayout.GRID) {
					m_MainImageStack.getCurrent().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createLineBorder(IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND), 2)));
				}
				else {
					m_MainImageStack.getCurrent().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
				}
			}
		}
    }	

	/**
	 * Shortens a wavelength name: keeps the part after '|', reduced to the text in parentheses
	 * if there is any, or "Brightfield" for brightfield channels without parentheses
	 * @param num can be null
	 * @return the shortened name, or "???" for null
	 */
	public static  String trimWvName(String num) {

		// Text without '|' is returned unchanged.
		if (num == null) {
			return "???";
		}
		int idx = -1;
		// The prefix drops the character just before '|'. Example: "Brightfield |BF" gives prefix
		// "Brightfield" and rest "BF"; with no parentheses the result is "Brightfield". "Ch2 |GFP
		// (525)" gives "525".
		if ((idx = num.indexOf("|")) >= 0) {
			String prefix = num.substring(0, idx - 1);
			num = num.substring(idx + 1);
			int p1 = -1;
			int p2 = -1;
			if ((p1 = num.indexOf("(")) >= 0 && (p2 = num.indexOf(")")) > 0) {
				num = num.substring(p1 + 1, p2);
			} else if (prefix.equals("Brightfield")) {
				num = "Brightfield";
			}
		}
		return num;
	}

	private void _updateColorSpec(DisplayScalingModel dsModel) {
		// Returns early during construction, before the panel and the stack exist.
		if (m_ColorSpecPanel == null || m_MainImageStack == null) {
			return;
		}
		// The legend is rebuilt from scratch on every call.
		m_ColorSpecPanel.removeAll();
		assert(dsModel != null);
		assert(m_ColorRenderer != null);
		assert(m_ColorRenderer.getImageCanvas() != null);

		// With no image, or a canvas that isn't drawing, the panel stays empty but is still
		// revalidated.
		if (dsModel.get5DImage() == null || m_ColorRenderer.getImageCanvas().isDrawingImage() == false) {
			m_ColorSpecPanel.revalidate();
			m_ColorSpecPanel.repaint();
			return;
		}

		JPanel colSPanel = new JPanel();
		// One row with as many columns as checkboxes are added.
		colSPanel.setLayout(new GridLayout(1, 0));

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        // The color viewer gets per-channel checkboxes; a single-channel main view gets only its
        // annotation and colour-map link.
        if ( m_MainImageStack.isColorViewer()) {
            labelPanel.add(m_CopyLabel);

            String colorTxt = "<HTML>&nbsp;&nbsp;&nbsp;Color&nbsp;&nbsp;&nbsp;";

            // if we are using an inconsistent or mixed model, then augment the
            // label, so the user knows the Z value is different
            if ( m_DrModel != null && m_DrModel.getDRImageStack() != null) {
                if (m_DrModel.getDRImageStack().hasConsistentChannels() == ImageStack.ChannelConsistency.INCONSISTENT) {
                    colorTxt += "&nbsp;&nbsp;[Aligned: Mid-Z]";
                }
                else if ( m_DrModel.getDRImageStack().hasConsistentChannels() == ImageStack.ChannelConsistency.MIXED_CONSISTENT) {
                    colorTxt += "&nbsp;&nbsp;[Mixed 2D/3D]";
                }
            }
            labelPanel.add(new JLabel(colorTxt));

            // In the color branch the model passed in must be the shared ColorDisplayScalingModel.
            ColorDisplayScalingModel dsModel1 = (ColorDisplayScalingModel)dsModel;
            switch (dsModel1.getMode()) {
                case RGB_MODE: {
                    _Hyperlink rgbLink = new _Hyperlink(RGB_TAG);
                    rgbLink.addHyperlinkListener(this);
                    rgbLink.setText("<HTML><A href=\"http://127.0.0.1\">" + "RGB" + "</A>&nbsp;&nbsp;&nbsp;" + "</HTML>");
                    labelPanel.add(rgbLink);

                    // set up each of the wavelengths
                    AbstractTableModel colorTbl = dsModel1.getRGBColorTableModel();
                    for (int iRow = 0; iRow < colorTbl.getRowCount(); iRow++) {
                        String wv = ((String) colorTbl.getValueAt(iRow, RGBColorTableModel.WAVELENGTH_COLUMN_INDEX));

                        Boolean isChecked = false;
                        // A missing cache array or cache entry leaves the channel unchecked.
                        if (dsModel1.getRGBCachedState() != null && dsModel1.getRGBCachedState()[iRow] != null) {
                            isChecked = dsModel1.getRGBCachedState()[iRow].getEnabled();
                        }

                        Color r = (Color) colorTbl.getValueAt(iRow, RGBColorTableModel.RED_COLOR_COLUMN_INDEX);
                        Color g = (Color) colorTbl.getValueAt(iRow, RGBColorTableModel.GREEN_COLOR_COLUMN_INDEX);
                        Color b = (Color) colorTbl.getValueAt(iRow, RGBColorTableModel.BLUE_COLOR_COLUMN_INDEX);

                        // A wavelength cell holding its own row number marks an empty channel.
                        // Example: row 2 showing "2" becomes a disabled grey "No Data" entry.
                        boolean isNoData = (wv.equals(String.valueOf(iRow))); //treat index of row as placeholder

                        if (isNoData) {
                            // replace weird placeholder values
                            wv = "No Data";
                            r = Color.gray;
                        }
                        // Example: Color.red gives getRGB() 0xffff0000, hex "ffff0000", and then
                        // "ff0000" once the two alpha digits are dropped. White is skipped in
                        // favour of the next component; if all three are white or null the string
                        // stays "".
                        if (wv != null && !wv.isEmpty()) {
                            // html background-colors need to conform to the hex format, not the automatically converted rgb(#, #, #) format
                            String rgbString = "";
                            if (r != null && r != Color.white) {
                                rgbString = Integer.toHexString(r.getRGB());
                            } else if (g != null && g != Color.white) {
                                rgbString = Integer.toHexString(g.getRGB());
                            } else if (b != null && b != Color.white) {
                                rgbString = Integer.toHexString(b.getRGB());
                            }
                            rgbString = (rgbString.length() > 2 ? rgbString.substring(2, rgbString.length()) : rgbString);

                            String legendCell = "<HTML><span style=\"background: #" + rgbString + "\">&nbsp;&nbsp;&nbsp;&nbsp;</span>&nbsp;" + trimWvName(wv);
                            JCheckBox cb = new JCheckBox(legendCell, isChecked != null && isChecked);
                            if (isNoData) {
                                cb.setEnabled(false);
                            }
                            else {
                                // add a listener to the checkbox that restricts the user to 3 channels
                                cb.addActionListener(new _ColorSpecListener(dsModel1.getRGBCachedState(), iRow, true));
                            }
                            colSPanel.add(cb);
                        }
                    }
                }
                break;

                case BLENDED_MODE: {

                    _Hyperlink blndLink = new _Hyperlink(BLENDED_TAG);
                    blndLink.setText("<HTML><A href=\"http://127.0.0.1\">" + "Blended" + "</A></HTML>");
                    blndLink.addHyperlinkListener(this);
                    labelPanel.add(blndLink);

                    // set up each of the wavelengths
                    AbstractTableModel colorTbl = dsModel1.getBlendedColorTableModel();
                    for (int iRow = 0; iRow < colorTbl.getRowCount(); iRow++) {
                        // Blended mode has one colour per channel; the cache array, when present,
                        // is expected to hold an entry for every row.
                        String wv = ((String) colorTbl.getValueAt(iRow, RGBColorTableModel.WAVELENGTH_COLUMN_INDEX));
                        Boolean isChecked = false;
                        if (dsModel1.getBlendedCachedState() != null) {
                            isChecked = dsModel1.getBlendedCachedState()[iRow].getEnabled();
                        }
                        Color a = (Color) colorTbl.getValueAt(iRow, BlendedColorTableModel.COLOR_COLUMN_INDEX);

                        boolean isNoData = (wv.equals(String.valueOf(iRow))); //treat index of row as placeholder

                        if (isNoData) {
                            // replace weird placeholder values
                            wv = "No Data";
                            a = Color.gray;
                        }
                        if (wv != null) {
                            // html background-colors need to conform to the hex format, not the automatically converted rgb(#, #, #) format
                            String rgbString = Integer.toHexString(a.getRGB());
                            rgbString = rgbString.substring(2, rgbString.length()); // drop the alpha component
                            String legendCell = "<HTML><span style=\"background: #" + rgbString + "\">&nbsp;&nbsp;&nbsp;&nbsp;</span>&nbsp;" + trimWvName(wv);
                            JCheckBox cb = new JCheckBox(legendCell, isChecked != null && isChecked);
                            if (isNoData) {
                                cb.setEnabled(false);
                            }
                            else {
                                cb.addActionListener(new _ColorSpecListener(dsModel1.getBlendedCachedState(), iRow, false));
                            }
                            colSPanel.add(cb);
                        }
                    }
                }
                break;

                case LUT_MODE: {

                    _Hyperlink blndLink = new _Hyperlink(LUT_TAG);
                    blndLink.setText("<HTML><A href=\"http://127.0.0.1\">" + "Color Map" + "</A></HTML>");
                    blndLink.addHyperlinkListener(this);
                    labelPanel.add(blndLink);

                    // set up each of the wavelengths
                    ColorLookupTableModel colorTbl = dsModel1.getColorLookupTableModel();
                    for (int iRow = 0; iRow < colorTbl.getRowCount(); iRow++) {
                        String wv = ((String) colorTbl.getValueAt(iRow, RGBColorTableModel.WAVELENGTH_COLUMN_INDEX));
                        // In LUT mode only one channel is enabled at a time, so at most one box is
                        // checked.
                        Boolean isChecked = (dsModel1.getLUTCachedEnabledChannel() == iRow);
                        ColorMapModel colorMapModel1 = colorTbl.getColorMapModelAtRow(iRow);

                        boolean isNoData = (wv.equals(String.valueOf(iRow))); //treat index of row as placeholder
                        if (isNoData) {
                            // replace weird placeholder values
                            wv = "No Data";
                        }

                        // An empty colour-map name is shown when the row has no map model.
                        String colorMapName = "";
                        if (colorMapModel1 != null) {
                            colorMapName = colorMapModel1.getName();

                        }

                        String legendCell = "<HTML>" + trimWvName(wv) + ":&nbsp;&nbsp;&nbsp;" + colorMapName;

                        JCheckBox cb = new JCheckBox(legendCell, isChecked != null && isChecked);
                        if (isNoData) {
                            cb.setEnabled(false);
                        }
                        else {
                            cb.addActionListener(new _LUTColorSpecListener(iRow));
                        }
                        colSPanel.add(cb);
                    }
                }
                break;

                case UNKNOWN_MODE:
                    Debug.info("Unknown color spec");
                    break;
            }
        }
        else {
            // gray
            labelPanel.add(m_CopyLabel);
            // The label reuses the main viewport annotation; the link text is the colour-map name
            // of the current canvas.
            String grayTxt = "<HTML>&nbsp;&nbsp;&nbsp;" + m_MainImageStack.getMainAnnotation() + "&nbsp;&nbsp;&nbsp";
            labelPanel.add(new JLabel(grayTxt));

            String colorMap = ColorMapManager.getSharedInstance().getImageCanvasColorMapName(m_MainImageStack.m_Current.getImageCanvas(), true);

            _Hyperlink blndLink = new _Hyperlink(LUT_TAG);
            blndLink.setText("<HTML><A href=\"http://127.0.0.1\">" + colorMap + "</A></HTML>");
            blndLink.addHyperlinkListener(this);
            labelPanel.add(blndLink);
        }

		// Label and link on the left, channel checkboxes filling the rest.
		m_ColorSpecPanel.add(labelPanel, BorderLayout.WEST);
		m_ColorSpecPanel.add(colSPanel, BorderLayout.CENTER);

		m_ColorSpecPanel.revalidate();
		m_ColorSpecPanel.repaint();
	}

	protected void _setActive(boolean active) {
		// Slaving requires both an image and the active flag.
		m_DrModel.setSlaved(m_ColorRenderer.get5DImage() != null && active);
		repaint();
	}

	//---------------------------------------------------------------------

	private class _ComponentListener implements ComponentListener {
		/**
		 * One-shot restorer attached to an image canvas by the deferred step of _updateMainStack;
		 * it waits for the canvas's first resize before unfreezing the panel.
		 */
		private ViewerImagePanel m_Panel;

		public _ComponentListener(ViewerImagePanel panel) {
			m_Panel = panel;
		}

		@Override
		public void componentResized(ComponentEvent e) {
			// one-shot listener: restore the panel after its first resize
			m_Panel.removeComponentListener(this);
			// After a resize the scale bar is repositioned and, when the relative scale is not
			// 100, the shared position is reapplied before the panel is restored.
			m_Panel.getScaleBarTool().reposition();
			if (m_PositionModel.getRelativeScale() != 100) {
				m_PositionModel.refreshPosition();
			}
			restorePanel(m_Panel);
		}

		@Override
		public void componentMoved(ComponentEvent e) {}

		@Override
		public void componentShown(ComponentEvent e) {}

		@Override
		public void componentHidden(ComponentEvent e) {}
	}

	// This is the single complete image holder for all composites
	// it holds either the full color image or the single channel image
	// and handles the details of tiling the channels
	private class _MainImageStack extends JPanel implements DisplayScalingListener, PropertyChangeListener{

		/**
		 * The panel in the main viewport: either m_ColorRenderer or one of the single-channel
		 * renderers, always compared by identity.
		 */
		private ViewerImagePanel m_Current = null;

		// a model holding information about the annotations on the images
		private _AnnotationModel m_AnnotationModel = new _AnnotationModel();

		// a map to hold the wrapper panels. A wrapper consists of the inner renderer,
		// a title label and pop-up menu
		private Map<ViewerImagePanel, _InnerWrapperPanel> m_WrapperMap = new HashMap<>();
		private RenderLayout m_OldLayout;

        public _MainImageStack() {
			_getWavelengths();
			setLayout(new GridBagLayout());

			// each color image updates based on changes to the shared panel
			m_DsModel.addDisplayScalingListener(this);

			try {
				// Creation failures are only printed, leaving m_ColorRenderer null for the code
				// that follows.
				m_ColorRenderer = new ColorViewerImagePanel(m_MainFrame, m_DrModel, m_DsModel, m_SbModel);
				_RendererMouseAdapter rma = new _RendererMouseAdapter(m_ColorRenderer);
				m_ColorRenderer.addMouseListener(rma);
				m_ColorRenderer.addMouseMotionListener(rma);
                m_ColorRenderer.addMouseWheelListener( m_MouseAdapter);
                m_ColorRenderer.addMouseListener( m_MouseAdapter);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// m_Current starts null, so this runs the full change path, including a first layout.
			setCurrent(m_ColorRenderer);

			// Annotation spec changes retitle the wrappers without a full relayout.
			m_AnnotationModel.addPropertyChangeListener(this);
		}


		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			// Proxy models register this listener when they are created, so a channel's colour-map
			// change refreshes the legend of the current panel.
			if (evt.getPropertyName().equals(SingleChannelDisplayScalingModel.COLOR_MAP_CHANGED_PROPERTY)) {
				_updateColorSpec(m_Current.getDisplayScalingModel());
			}
			else if (evt.getPropertyName().equals(_AnnotationModel.ANNOTATION_SPEC_CHANGED)) {
				_updateAnnotations();
			}
		}

		/**
		 * Update only the annotations that are map to the wrapper panels
		 */
		private void _updateAnnotations() {
			List<Wavelength> wavelengths = _getWavelengths();

			// Example: a memory-limited viewer holding one renderer while the stack has three
			// wavelengths leaves all titles unchanged.
			if (wavelengths.size() != m_SingleChannelRenderers.size()) {
				// bail if the size doesn't match
				return;
			}

			// iterate through the wrapper panels to set the new title
			int iWavelength = 0;
			for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {
				String title = _getAnnotation(wavelengths.get(iWavelength), m_AnnotationModel.getAnnotationSpec(), p);

				if (m_WrapperMap.containsKey(p)) {
					_InnerWrapperPanel wp = m_WrapperMap.get(p);
					wp.setTitle(title);
				}
				iWavelength++;
			}
		}

		@Override
		public void handleDisplayScalingEvent(DisplayScalingEvent dse) {

		}

		/**
		 * Sets the current panel to the input panel or null
		 * @param current
		 */
		public void setCurrent(ViewerImagePanel current) {
			// The change logic runs only for a different panel; the GRID border update at the end
			// runs on every call.
			if ( m_Current != current) {
				if ( m_Current != null)
					m_Current.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
				m_Current = current;
                // The ROI tool is pointed back at this container to look up panels.
                m_ImageRoiTool.setPanelProvider(CompositeViewer.this);
				// CURRENT_CHANGED freezes every canvas; the deferred step of _updateMainStack
				// restores them.
				_updateMainStack(UpdateReason.CURRENT_CHANGED);
                if ( m_Current != null) {
                    _updateColorSpec(m_Current.getDisplayScalingModel());
                }

                m_DsModel.setCurrentImageCanvas(m_Current.getImageCanvas());

				if (m_Current instanceof SingleChannelViewerImagePanel) {
					IDataReviewViewerModel drm = m_Current.getDataReviewModel();


					// select the current channel in the shared model; in LUT mode, also make it the
					// enabled channel and issue an update event so the rest of the components can catch up
					m_DsModel.setSelectedChannel(drm.getDRChannelIndex());
                    // In LUT mode the newly current channel also becomes the enabled one, and
                    // refresh lets other listeners follow.
                    if (m_DsModel.getMode() == ColorDisplayScalingModel.MODE.LUT_MODE) {
                        int wl = drm.getDRChannelIndex();
                        m_DsModel.setLUTCachedEnabledChannel(wl);
                        m_DsModel.refresh();
                    }
				}
				// The status bar image is cleared so it doesn't show data from the previous panel.
				m_SbModel.set5DImage(null);
				m_DrModel.notifyCurrentChanged();
			}

			// update the border of the current renderer
			if (m_CurrentLayout == RenderLayout.GRID  && m_Current != null && m_Current.getDataReviewModel() != null && m_Current.getDataReviewModel().isFocusWindow()) {
				m_Current.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createLineBorder(IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND), 2)));
			}
		}

		public ViewerImagePanel getCurrent() {
			return m_Current;
		}

		/**
        * Lay out the whole panel
        */
        private void _layout() {
			List<Wavelength> wavelengths = _getWavelengths();

            // The wrapper map and all components are rebuilt on each layout; nothing from the
            // previous arrangement survives.
            m_WrapperMap.clear();

			removeAll();

			// At least one slot, so spans and grid sizes stay positive when there are no
			// wavelengths.
			int maxImages = Math.max(1, _maxViewers());

			int colSpan = 1;
			int rowSpan = 1;
			double weightx = 1.0;
			double weighty = 1.0;
			int x = 0;
			int y = 0;

			// WEST puts the main view in column 1 with the strip in column 0; NORTH puts it in row
			// 1 with the strip in row 0; otherwise it sits at (0,0).
			if (_getCurrentLayout() == RenderLayout.WEST) {
				// row 0, column 1, 2 high
				x = 1;
				y = 0;
			}
			if (_getCurrentLayout() == RenderLayout.NORTH) {
				// row 1, column 0, 2 wide
				x = 0;
				y = 1;
			}

			// Example: SOUTH with three viewers puts the main view at (0,0) spanning 4 columns,
			// with the strip below it in row 1, columns 0 to 3.
			if (_getCurrentLayout() == RenderLayout.NORTH || _getCurrentLayout() == RenderLayout.SOUTH) {
				colSpan = maxImages + 1;
				rowSpan = 1;
			} else if (_getCurrentLayout() == RenderLayout.EAST || _getCurrentLayout() == RenderLayout.WEST) {
				rowSpan = maxImages + 1;
				colSpan = 1;
			}

			if (_getCurrentLayout() == RenderLayout.EAST ||
					_getCurrentLayout() == RenderLayout.WEST) {
				weightx = 4.0;
			}

			if (_getCurrentLayout() == RenderLayout.NORTH ||
					_getCurrentLayout() == RenderLayout.SOUTH) {
				// Wrappers report a 10x10 preferred size, so nearly all space is extra and split
				// by weight: the main row at 4 against the strip's 1 gets about four fifths.
				weighty = 4.0;
			}

			// Outside GRID the main viewport is wrapped with the shared color-spec panel as its
			// header instead of a title label.
			if (_getCurrentLayout() != RenderLayout.GRID) {
				String title = _findCurrentChannelName();
				m_Current.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
				_InnerWrapperPanel wrap = new _InnerWrapperPanel(m_Current, m_ColorSpecPanel, title, m_AnnotationModel);
                m_WrapperMap.put(m_Current, wrap);
                add(wrap,
						new GridBagConstraints(x, y, colSpan, rowSpan, weightx,
								weighty,
								GridBagConstraints.WEST,
								GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
			}


			// CENTER shows only the main wrapper.
			if (_getCurrentLayout() == RenderLayout.CENTER) {
				return;
			}

			// +1 counts the color image
			int gridRowSize  = (int)Math.sqrt(maxImages + 1);
			if ( ( maxImages+1) %gridRowSize != 0) {
				gridRowSize++;
			}

			int i = 0;

			int iWavelength = 0;
			for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {

				// guard against more renderers than wavelengths when updates interleave
				String title = "";
				if ( iWavelength < wavelengths.size()) {
					title = _getAnnotation(wavelengths.get(iWavelength), m_AnnotationModel.getAnnotationSpec(), p);
					iWavelength++;
				}

				// Strip layouts put the i-th thumbnail at column i (SOUTH row 1, NORTH row 0) or
				// at row i (EAST column 1, WEST column 0).
				int newX = i;
				if (_getCurrentLayout() == RenderLayout.WEST) {
					newX = 0;
				}

				if (_getCurrentLayout() == RenderLayout.EAST) {
					newX = 1;
				}
				if (_getCurrentLayout() == RenderLayout.GRID) {
					newX = (i % gridRowSize);
				}

				int newY = i;
				if (_getCurrentLayout() == RenderLayout.NORTH) {
					newY = 0;
				}

				if (_getCurrentLayout() == RenderLayout.SOUTH) {
					newY = 1;
				}
				if (_getCurrentLayout() == RenderLayout.GRID) {
					// Grid rows use y values that are multiples of gridRowSize; with 3 columns,
					// cells i = 0..4 land at (0,0), (1,0), (2,0), (0,3), (1,3).
					newY = gridRowSize * (int)((i / (double)gridRowSize));
				}

				// skip if this is the current panel AND we aren't showing a grid
				if ((p != m_Current) || (_getCurrentLayout() == RenderLayout.GRID)) {
					// i advances only for placed panels, so skipping the main panel leaves no gap
					// in the strip.
					i += 1;
					_InnerWrapperPanel wrap = new _InnerWrapperPanel(p, null, title, m_AnnotationModel);
					m_WrapperMap.put(p, wrap);
					add( wrap,
						new GridBagConstraints(newX, newY, 1, 1, 1.0, 1.0,
								GridBagConstraints.WEST,
								GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
				}

			}

			// The color slot comes right after the last placed thumbnail.
			int newX = i;
			if (_getCurrentLayout() == RenderLayout.WEST) {
				newX = 0;
			}

			if (_getCurrentLayout() == RenderLayout.EAST) {
				newX = 1;
			}
			if (_getCurrentLayout() == RenderLayout.GRID) {
				newX = (i % gridRowSize);
			}

			int newY = i;
			if (_getCurrentLayout() == RenderLayout.NORTH) {
				newY = 0;
			}
			if (_getCurrentLayout() == RenderLayout.SOUTH) {
				newY = 1;
			}
			if (_getCurrentLayout() == RenderLayout.GRID) {
				newY = gridRowSize * (int)((i / (double)gridRowSize));
			}

			i += 1;

			// add the color image last, unless it's the main current image
			if (m_Current != m_ColorRenderer || _getCurrentLayout() == RenderLayout.GRID) {

				String colorTxt = "<HTML>&nbsp;&nbsp;&nbsp;Color";

				// if we are using an inconsistent or mixed model, then augment the
				// label, so the user knows the Z value is different
				if ( m_DrModel != null && m_DrModel.getDRImageStack() != null) {
					if (m_DrModel.getDRImageStack().hasConsistentChannels() == ImageStack.ChannelConsistency.INCONSISTENT) {
						colorTxt += String.format("&nbsp;&nbsp;[Aligned: Mid-Z]");
                    }
                    else if ( m_DrModel.getDRImageStack().hasConsistentChannels() == ImageStack.ChannelConsistency.MIXED_CONSISTENT) {
                        colorTxt +="&nbsp;&nbsp;[Mixed 2D/3D]";
                    }
                }

                _InnerWrapperPanel wrap = new _InnerWrapperPanel(m_ColorRenderer, null, colorTxt, m_AnnotationModel);
                m_WrapperMap.put(m_ColorRenderer, wrap);

				add( wrap,
						new GridBagConstraints(newX, newY, 1, 1, 1.0, 1.0,
								GridBagConstraints.WEST,
								GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
			}


		}

        /**
         * Find the annotation of the channel shown in the main viewport
         * @return the annotation, or "" if the renderers don't match the wavelengths
         */
        public String _findCurrentChannelName () {
            // Returns "" when renderer and wavelength counts differ, and " " when the current
            // panel is the color renderer.
            List<Wavelength> wavelengths = _getWavelengths();

            if (wavelengths.size() != m_SingleChannelRenderers.size()) {
                return "";
            }

            String title = " ";

            // compare the current channel to which the main viewport is associated
            int iWavelength = 0;
            for(SingleChannelViewerImagePanel panel :  m_SingleChannelRenderers) {
                if ( panel == m_MainImageStack.m_Current) {
                    title = _getAnnotation(wavelengths.get(iWavelength), m_AnnotationModel.getAnnotationSpec(), panel);
                    break;
                }
                iWavelength++;
            }
            return title;
        }

		/**
		 * Configures the main stack. This adds/remove viewers to and from the set,
		 * then recalculates the layout. After, it sets the visibility state
		 */
		private void _updateMainStack(UpdateReason reason) {

			// Wavelengths are fetched once and indexed by channel number below.
			List<Wavelength> wavelengths = _getWavelengths();
			try {
				// make sure the missing image isn't cached from an earlier load
				if (m_DrModel != null && m_DrModel.getDRImageStack() != null) {
					m_DrModel.getDRImageStack().populateImageCache4();
				}

				// Cleared only at the end of the deferred step, so pan and zoom stay held back
				// until the restore has run.
				m_LayoutChangeInProgress = true;

				// Only data changes skip the freeze; every other reason hides overlays and freezes
				// images until restorePanel.
				if (reason != UpdateReason.DATA_CHANGED) {

					// intermediate interactions are suppressed by freezing the images and suppressing the renderers
					for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {
						p.getImageCanvas().setFrozenImage(true);
						p.getImageCanvas().setDrawingOverlays(false);
					}
					m_ColorRenderer.getImageCanvas().setFrozenImage(true);
					m_ColorRenderer.getImageCanvas().setDrawingOverlays(false);
				}

				// get the new set of wavelengths
				int size = _maxViewers();

				// only render the focused window if memory is limited
				boolean isMemoryLimited = BaseCompositeRenderer.isMemoryLimited(m_Container instanceof MiniScanCompositeRenderer);

				// when memory-restricted and there's no focus, release all but the current renderers
				// and set the size to zero so none are rendered
				if (isMemoryLimited && !m_DrModel.isFocusWindow()) {
					for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {
						if (p != m_Current) {
							_releaseSingleChannelViewer(p);
						}
					}

					size = 0;
					m_SingleChannelRenderers.clear();
					if (m_Current instanceof  SingleChannelViewerImagePanel) {
						m_SingleChannelRenderers.add( (SingleChannelViewerImagePanel) m_Current);
						size++;
					}
				}

				// make sure that the viewers are initialized with the correct channel
				int iChannel = 0;
				for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {

					// check for max number of channels
					if (iChannel >= _maxViewers()) {
						break;
					}

					String header = wavelengths.get(iChannel).wavelengthPairAsStrings();

					p.getDataReviewModel().setDRChannelIndex(iChannel, header);
					iChannel++;
				}
				// Creates viewers for channels iChannel to size-1. Example: 2 existing and size 4
				// creates channels 2 and 3.
				if (size > m_SingleChannelRenderers.size()) {

					while (iChannel < size) {

						try {
							String header = wavelengths.get(iChannel).wavelengthPairAsStrings();
							// Each viewer gets a proxy review model fixed to its channel, with the
							// shared model behind it.
							DataReviewByChannelProxyModel drcm = new DataReviewByChannelProxyModel(m_DrModel);
							drcm.setDRChannelIndex(iChannel, header);

							// The proxy model follows this channel's contrast in the shared color
							// model, and the stack listens to it for colour-map changes.
							DisplayScalingModel dsm = new _DisplayScalingProxyModel(iChannel, m_DsModel, header);
							dsm.addPropertyChangeListener(this);

							SingleChannelViewerImagePanel p = new SingleChannelViewerImagePanel(m_MainFrame, drcm, dsm, m_SbModel);
							p.setScrollbarsVisible(false);
							// Not ready until the proxy tie copies contrast into it or
							// restorePanel runs.
							p.setImageReady(false);
							p.setScaleToFit(m_ColorRenderer.isScaleToFit());

							// Same pan, zoom, scale-bar and mouse wiring as the color renderer.
							p.getImageCanvas().addActionListener(new _ZoomProxy());

							m_PositionModel.addPropertyChangeListener(p.getScaleBarTool());

							_RendererMouseAdapter rma = new _RendererMouseAdapter(p);
							p.addMouseListener(rma);
							p.addMouseMotionListener(rma);

                            p.addMouseListener(m_MouseAdapter);
                            p.addMouseWheelListener(m_MouseAdapter);

                            m_SingleChannelRenderers.add(p);

                            // refresh later on the event queue to spread the load
                            SwingUtilities.invokeLater(new RunnableWithArgs(p) {
                                @Override
                                public void run() {
                                    SingleChannelViewerImagePanel p = (SingleChannelViewerImagePanel) getArgs()[0];
                                    p.refresh();
                                }
                            });
                            iChannel++;

						} catch (Exception e) {
							// A failure stops creation; the viewers made so far are kept.
							e.printStackTrace();
							break;
						}
					}
				} else {


					// release the surplus viewers, deferring the current one
					for (int i = m_SingleChannelRenderers.size() - 1; i >= iChannel; i--) {
						SingleChannelViewerImagePanel p = m_SingleChannelRenderers.get(i);
						if (p != m_Current) {
							_releaseSingleChannelViewer(p);
							m_SingleChannelRenderers.remove(p);
						}
						else {
							// The current renderer stays in the list and waits in m_DelayedDeletes
							// until another panel becomes current.
							m_DelayedDeletes.add (p);
						}
					}

					// release the deferred renderers that are no longer current
					Iterator<SingleChannelViewerImagePanel> it = m_DelayedDeletes.iterator();
					while (it.hasNext()) {
						SingleChannelViewerImagePanel p = it.next();
						if (m_Current != p) {
							_releaseSingleChannelViewer(p);

							it.remove();
						}
					}
				}

				_layout();
				revalidate();

			} catch (Exception e) {
				Debug.warn("Failed to update color renderer", e);
			} finally {

				// Queued from finally, so it runs even after a failed update and always clears the
				// layout flag.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Keeps _ZoomProxy from feeding back into the model while the position is
						// reapplied.
						m_ZoomIsListening = false;

						// all scrollpanes have moved, so we need to update their relative scale
						if (m_PositionModel.getRelativeScale() != 100) {
							m_PositionModel.refreshPosition();
						}

						m_ZoomIsListening = true;

						// add a listener for resizes
						if (m_ColorRenderer.getImageCanvas().recalcSizes() && !hasComponentListener(m_ColorRenderer.getImageCanvas())) {

							m_ColorRenderer.getImageCanvas().addComponentListener(new _ComponentListener(m_ColorRenderer));
						} else {
							restorePanel(m_ColorRenderer);
						}

						for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {

							p.getImageCanvas().recalcSizes();
							// A canvas that already has a restorer is restored at once; otherwise
							// restoration waits for its first resize.
							if (!hasComponentListener(p.getImageCanvas())) {
								p.getImageCanvas().addComponentListener(new _ComponentListener(p));
							} else {
								restorePanel(p);
							}
						}

						// necessary to unblock gestures
						m_LayoutChangeInProgress = false;
						
						PerfUtil.getSharedInstance().get(this).forceMark("CompositeViewer updated");
					}
					
					private boolean hasComponentListener(ImageCanvas c) {
						// Looks only for this class's own restorer type; other component listeners
						// are ignored.
						ComponentListener[] list = c.getComponentListeners();
						for (ComponentListener l : list) {
							if (l instanceof _ComponentListener) {
								return true;
							}
						}
						return false;

					}
				});
			}
		}


		/**
		 * Undoes the wiring made at creation: wrapper, scale-bar listener, every canvas action
		 * listener, proxy model and tie, then the panel. Callers remove it from the list
		 * themselves.
		 */
		private void _releaseSingleChannelViewer(SingleChannelViewerImagePanel p) {
			
			if (m_WrapperMap.containsKey(p)) {
				m_MainImageStack.remove(m_WrapperMap.get(p));
			}
            m_WrapperMap.remove(p);

            if (m_PositionModel != null) {
				m_PositionModel.removePropertyChangeListener(p.getScaleBarTool());
			}

			for (ActionListener actionListener : p.getImageCanvas().getActionListeners())
				p.getImageCanvas().removeActionListener(actionListener);
			
			// Assumes the model is a _DisplayScalingProxyModel, as for every renderer built in
			// _updateMainStack.
			if (p.getDisplayScalingModel() != null) {
				((_DisplayScalingProxyModel) p.getDisplayScalingModel()).release();
				if (m_DsModel != null) {
					m_DsModel.removeDisplayScalingListener(p.getDisplayScalingModel());
				}
			}
            p.release();

			m_MainImageStack.revalidate();

		}

		public String getMainAnnotation() {
			String annotation = "";
			// Index -1 (color renderer current) or an index past the viewer limit gives "".
			int idx = m_SingleChannelRenderers.indexOf(m_Current);
			List<Wavelength> wavelengths = _getWavelengths();
			if (idx >=0 && idx < _maxViewers()) {
				annotation = _getAnnotation(wavelengths.get(idx), m_AnnotationModel.getAnnotationSpec(), m_Current);
			}
			return annotation;
		}

		private String _getAnnotation(Wavelength wavelength, long annotation, ViewerImagePanel panel) {
			// Example: spec 0x0003, mode "Widefield", exposure 0.5 s builds " (; Widefield;
			// Exposure=500.0ms)"; the final replace turns this into " (Widefield;
			// Exposure=500.0ms)".
			String text = "<HTML>&nbsp;&nbsp;&nbsp;";
            text += wavelength.wavelengthPairAsStrings1();

			String params = new String();

			// Parentheses appear only when at least one flag is set.
			if (annotation != 0) {
                params += " (";
            }

			if ((annotation & ANNOTATION_IMAGINGMODE_FLAG) != 0) {
                params += _format(wavelength.getImageModeName());
            }

			if ((annotation & ANNOTATION_EXPOSURE_FLAG) != 0) {
                // Exposure is stored in seconds and shown in milliseconds.
                params += _format("Exposure=" + (wavelength.getExposure_sec() * 1000.0) + "ms");
            }

            if ( BaseApplication.getInstance().isConfocal()) {
                if ((annotation & ANNOTATION_AUINFO_FLAG) != 0) {
                    if (wavelength.getOpenAperture()) {
                        params += _format("Open Aperture");
                    } else {
                        ICLen lens = null;
                        ICLenList lenList = null;
                        ICCamera camera = null;
                        ObjectiveLensInfo objectiveLensInfo;
                        if (m_DrModel != null && m_DrModel.getDRImageStack() != null && m_DrModel.getDRImageStack().getProtocol() != null) {
                            objectiveLensInfo = m_DrModel.getDRImageStack().getProtocol().getObjectiveLensInfo();

                            if (objectiveLensInfo != null && (lenList = ICScanner.getSharedInstance().getICLenList()) != null && (camera = ICScanner.getSharedInstance().getCamera()) != null) {
                                lens = lenList.getLensById(objectiveLensInfo.getId());
                                // Example: a 6.5 µm camera pixel with a 40x lens gives 0.1625 µm.
                                double airyRadius_um = camera.getCCDPixelSizeX_um() / lens.getMagnification();
                                // The excitation wavelength is rounded to the nearest nanometre,
                                // e.g. 488.4 to 488.
                                double au1 = ApertureSpinner.getAiryDisk((int) (0.5 + wavelength.getExFilterWavelength_nm()), lens.getNA(), airyRadius_um, wavelength.getAperture_rows());
                                params += _format("AU=" + String.format("%.2f", au1));
                            } else {
                                // AU can't be computed without lens info, a lens list and a
                                // camera, so "??" is shown.
                                params += _format("AU=??");
                            }
                        } else {
                            params += _format("AU=??");
                        }
                    }
                }
                if ((annotation & ANNOTATION_LASERPOWER_FLAG) != 0) {
                    params += _format("Laser Power=" + wavelength.getLaser_power_pct() + "%");
                }
            }

			if (annotation != 0) {
                params += ")";
            }

			if (m_DrModel != null && m_DrModel.getDRImageStack() != null) {
				// show blank z-sections or TRANSMISSION frames accordingly
				if (m_DrModel.getDRImageStack().hasConsistentChannels() == ImageStack.ChannelConsistency.INCONSISTENT) {
					FiveDImage image = null;
					if (panel != null && panel.getImageCanvas() != null && panel.getImageCanvas().isDrawingImage()) {
						image = panel.get5DImage();
					}
					// -1 when the panel isn't drawing an image.
					int dummyZ = (image != null)? image.getDummyZSectionIndex() + 1 : -1;

					if (dummyZ >= 0 && !ImageModeConfig.isMatchingAndValid(wavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2D)) {
						params += String.format("&nbsp;&nbsp;[Z=%d]", dummyZ);
					}
					else if (ImageModeConfig.isMatchingAndValid(wavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2D)) {
						params += "";
					}
					else {
						params += String.format("&nbsp;&nbsp;[No Image]");
					}
					
				}
				else if ( m_DrModel.getDRImageStack().hasConsistentChannels() == ImageStack.ChannelConsistency.MIXED_CONSISTENT) {
					params += "&nbsp;&nbsp;[Mixed 2D/3D]";
				}
			}

			// Closing tags are appended whatever parameters were added.
			params = params + "</A></HTML>";
			String annotationString = text + params;

			// drop the separator before the first parameter
			annotationString = annotationString.replace(" (; ", " (");
			return annotationString;
		}

		/**
		 * Every part starts with "; ", and the separator after the opening parenthesis is removed
		 * at the end.
		 */
		private String _format(String text) {
			return "; " + text;
		}
		boolean isColorViewer() {
			return ( m_Current == m_ColorRenderer);
		}
	}
	
	/**
	 * Inside _updateMainStack only DATA_CHANGED behaves differently, by skipping the canvas
	 * freeze.
	 */
	public enum UpdateReason { CURRENT_CHANGED, DATA_CHANGED, ACTIONABLE_CHANGED, MOVIE_MODE};

	//---------------------------------------------------------------------

	/**
	 * Wraps a renderer with a title label (or a given north component) and an annotation pop-up
	 */
	private class _InnerWrapperPanel extends JPanel {
		/**
		 * Always created but shown only when there is no north component; setTitle still updates
		 * its text.
		 */
		private JLabel m_TitleLabel;
		private _AnnotationPopup m_AnnotationPopup;
		private JComponent m_NorthComp = null;
		public _InnerWrapperPanel(JComponent comp, JComponent northComp, String title, _AnnotationModel annotationModel) {

			setLayout(new BorderLayout());
			add(comp, BorderLayout.CENTER);

			// allow html+nobr, which inhibits word-wrapping
			title = title.replace("<HTML>", "<HTML><nobr>");
			m_TitleLabel = new JLabel(title, JLabel.LEFT);

			// the color image's label doesn't get the pop-up
			boolean isColor = comp instanceof ColorViewerImagePanel;
			// Every wrapper gets its own popup over the one shared annotation model.
			m_AnnotationPopup = new _AnnotationPopup(annotationModel, isColor);

			if (northComp != null) {
				add(northComp, BorderLayout.NORTH);	// use the given component instead of the title label
                // The shared color-spec panel keeps the first popup it is given, since it is
                // reused across layouts.
                if (northComp.getComponentPopupMenu() == null) {
                    northComp.setComponentPopupMenu(m_AnnotationPopup);
                }
				// maintain a reference so we can update the title when need be
				m_NorthComp = northComp;
			}
			else {
				add(m_TitleLabel, BorderLayout.NORTH);
				if (!isColor) {
					m_TitleLabel.setComponentPopupMenu(m_AnnotationPopup);
				}
			}
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2,2,2,2), BorderFactory.createLineBorder(UIManager.getColor("nimbusLightBackground"))));
		}
		
		@Override
		public Dimension getPreferredSize() {
			// short circuit the layout, so we don't try to render during resizing
			return new Dimension(10,10);
		}
		public void setTitle(String title) {
			// A wrapper headed by the color-spec panel rebuilds the legend from the shared model
			// instead of showing the label.
			if ( m_NorthComp != null) {

				_updateColorSpec(m_DsModel);
			}
			// allow html+nobr, which inhibits word-wrapping
			title = title.replace("<HTML>", "<HTML><nobr>");
			m_TitleLabel.setText(title);
		}

	}

	/**
	 * One spec shared by all wrappers and popups of the stack; changes fire
	 * ANNOTATION_SPEC_CHANGED to the stack.
	 */
	private class _AnnotationModel {

		// the annotation spec
		private long m_AnnotationSpec = 0x0001;

		/**
		 * our property change support to broadcast updates
		 */
		protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

		public final static String ANNOTATION_SPEC_CHANGED = "_AnnotationModel.annotation_spec_changed";

		public void setAnnotationSpec (long spec) {
			// Equal values fire nothing; the old value is sent as null so every real change is
			// delivered.
			if (m_AnnotationSpec != spec) {

				m_AnnotationSpec = spec;

				// model has changed, notify listeners of the change to the model state
				pcs.firePropertyChange(ANNOTATION_SPEC_CHANGED, null, this);

			}

		}

		public long getAnnotationSpec () {
			return m_AnnotationSpec;
		}

		/**
		 * registers a property change listener with this instance.
		 * @param pcl
		 */
		public void addPropertyChangeListener(PropertyChangeListener pcl) {

			pcs.addPropertyChangeListener(pcl);
		}

		/**
		 * deregisters a property change listener with this instance.
		 * @param pcl
		 */
		public void removePropertyChangeListener(PropertyChangeListener pcl) {
			pcs.removePropertyChangeListener (pcl);
		}
	}


	/**
	 * Pop-up menu for choosing which annotations are shown
	 */
	private class _AnnotationPopup extends JPopupMenu implements  ChangeListener {
		private JCheckBoxMenuItem m_ImagingModeItem;
		private JCheckBoxMenuItem m_ExposureItem;
		private JCheckBoxMenuItem m_LaserPowerItem;
		private JCheckBoxMenuItem m_AUItem;
		/**
		 * Switched off while checkbox states are set from the model, so those changes aren't
		 * written back as a new spec.
		 */
		private boolean m_IsListening = true;
		private _AnnotationModel m_Model = null;
		private boolean m_ColorSpecParent;

		public _AnnotationPopup(_AnnotationModel model, boolean colorSpecParent) {
			m_ColorSpecParent = colorSpecParent;
			m_Model = model;

			add(new JLabel ("<HTML><B>Annotations</B></HTML>"));

			m_ImagingModeItem = new IUICheckBoxMenuItem("Imaging Mode");
			m_ExposureItem = new IUICheckBoxMenuItem("Exposure");
			m_AUItem = new IUICheckBoxMenuItem("Aperture");
			m_LaserPowerItem = new IUICheckBoxMenuItem("Laser Power");



			add(m_ImagingModeItem);
			add (m_ExposureItem);

            // The aperture and laser items are added only in confocal mode, but all four get the
            // listener.
            if (BaseApplication.getInstance().isConfocal()) {
                add(m_AUItem);
                add(m_LaserPowerItem);
            }
			m_ImagingModeItem.addChangeListener(this);
			m_ExposureItem.addChangeListener(this);
			m_AUItem.addChangeListener(this);
			m_LaserPowerItem.addChangeListener(this);


			updateToModel();
		}

		@Override
		public void setVisible(boolean b) {
			// The popup belonging to the color-spec header stays hidden while the color image is
			// the main view.
			if (m_ColorSpecParent && m_MainImageStack.isColorViewer()) {
				// don't pop up under color specs
				return;
			}
			// Checkboxes are synced from the model before each showing.
			updateToModel();
			super.setVisible(b);
		}

		public void updateToModel () {
			m_IsListening = false;
			long spec = m_Model.getAnnotationSpec();

			m_ImagingModeItem.setSelected((spec & ANNOTATION_IMAGINGMODE_FLAG ) != 0);
			m_ExposureItem.setSelected((spec & ANNOTATION_EXPOSURE_FLAG ) != 0);

            if ( BaseApplication.getInstance().isConfocal()) {
                m_AUItem.setSelected((spec & ANNOTATION_AUINFO_FLAG) != 0);
                m_LaserPowerItem.setSelected((spec & ANNOTATION_LASERPOWER_FLAG) != 0);
            }
			m_IsListening = true;
		}

		@Override
		public void stateChanged(ChangeEvent e) {

			if( !m_IsListening) {
				return;
			}

			// Rebuilt from scratch; outside confocal mode the aperture and laser bits are never
			// set. Example: imaging mode and exposure checked gives 0x0003.
			long spec = 0;
			if (m_ImagingModeItem.isSelected()) {
                spec |= ANNOTATION_IMAGINGMODE_FLAG;
            }

			if (m_ExposureItem.isSelected()) {
                spec |= ANNOTATION_EXPOSURE_FLAG;
            }

            if ( BaseApplication.getInstance().isConfocal() ) {
                if ( m_AUItem.isSelected()) {
                    spec |= ANNOTATION_AUINFO_FLAG;
                }

                if (m_LaserPowerItem.isSelected()) {
                    spec |= ANNOTATION_LASERPOWER_FLAG;
                }
            }
			m_Model.setAnnotationSpec(spec);
		}
	}

	//=====================================================================

    private class _ZoomProxy implements ActionListener {

        /**
         * One instance per canvas; turns canvas action events into updates of the shared position
         * model.
         */
        public _ZoomProxy() {}

        @Override
        public void actionPerformed(ActionEvent e) {

            // Off while the deferred update step reapplies the position.
            if (!m_ZoomIsListening) {
                return;
            }

            List<ViewerImagePanel> viewerrs = new ArrayList<>();
            viewerrs.addAll(m_SingleChannelRenderers);
            viewerrs.add(m_ColorRenderer);

            if (!(e.getSource() instanceof ImageCanvas)) {
                return;
            }

            ImageCanvas canvas = (ImageCanvas) e.getSource();

            // ignore these events while the canvas is still being resized
            if ((e.getID() == 8) && (canvas.CompResizeInProgress)) {
                return;
            }

            // Only the listed event ids move the model; all others are ignored.
            if ((e.getID() == 8)
                    || (e.getID() == 11)
                    || (e.getID() == 12)
                    || (e.getID() == 13)
                    || (e.getID() == 14)) {

                // Id 14 counts only while a layout change is in progress.
                if (e.getID() == 14) {

                    if (!m_LayoutChangeInProgress) {
                        return;
                    }
                }
                // Blocks re-entry while the model is being updated below.
                if (!m_IsModelPositionListening) {
                    return;
                }
                m_ColorRenderer.repaint();
                for (ViewerImagePanel p : m_SingleChannelRenderers) {
                    p.repaint();
                }
                // Any canvas events raised while the model update propagates are dropped by the
                // check above.
                m_IsModelPositionListening = false;
                for (ViewerImagePanel r : viewerrs) {
                    if (r.getImageCanvas() == canvas) {
                        // Scale is stored relative to width. Example: scale 2000 on a
                        // 1000-pixel-wide panel gives 2.0.
                        m_PositionModel.setParameters(r.getRelativeHorizontalScrollPosition(),
                                r.getRelativeVerticalScrollPosition(), (double) r.getScale() / r.getWidth(),
                                r.isScaleToFit());
                        break;
                    }
                }
                m_IsModelPositionListening = true;
            }
        }
    }
	//=============================================================================

	private class _ColorSpecListener implements ActionListener {
		/**
		 * The cache is the array taken from the model when the legend was built; m_Row indexes it.
		 */
		int m_Row;
		boolean m_IsRgb = false;
		ColorImageWavelengthColorMapSetupCachedState[] m_Cache;
		public _ColorSpecListener(ColorImageWavelengthColorMapSetupCachedState[] cache, int row, boolean isRGB) {

			m_Cache = cache;
			m_Row = row;
			m_IsRgb = isRGB;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JCheckBox) {
				JCheckBox cb = (JCheckBox) e.getSource();
				// A wait cursor shows during the update; the finally block always resets it, even
				// on the early return.
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);

				try {
					m_DrModel.setFocusWindow(true);

					// validate that we have only 3 channels
					if (m_IsRgb && cb.isSelected() && m_Cache != null) {

						boolean hasRed = false;
						boolean hasGreen = false;
						boolean hasBlue = false;
						// The clicked row is still unchanged in the cache, so only other enabled
						// channels are counted. Colours are compared by identity with the Color
						// constants.
						for (int i = 0; i < m_Cache.length; i++) {
							if (m_Cache[i] != null && m_Cache[i].getEnabled()) {
								if (m_Cache[i].getColor() == Color.red) {
									hasRed = true;
								}
								if (m_Cache[i].getColor() == Color.blue) {
									hasBlue = true;
								}
								if (m_Cache[i].getColor() == Color.green) {
									hasGreen = true;
								}
							}
						}
						// All three primaries taken: the click is undone and the user is told to
						// deselect one first.
						if (hasRed && hasBlue && hasGreen) {
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Only three channels may be enabled in RGB mode. Please deselect a channel first", null);
							cb.setSelected(false);
							return;
						}

						// get the color from the cache, then determine if that channel is legal
						Color candidate = m_Cache[m_Row].getColor();
                        Wavelength wl = _getWavelengths().get(m_Row);
                        // The emission filter wavelength, rounded, is used to pick the primary
                        // that suits the channel.
                        int actualRange = (int) Math.round(wl.getEmFilterWavelength_nm());
                        Color rgb = ColorDisplayScalingModel.getRedGreenOrBlueForWavelength(m_Row, actualRange);

						// reassign only if the cached color is not a still unused primary color
						if ((candidate != Color.red || hasRed) && (candidate != Color.blue || hasBlue)
								&& (candidate != Color.green || hasGreen)) {

	                        // check where the color would fall in the range and then dole that one if we don't have an existing channel present.
	                        // Otherwise, distribute colors in order as present
	                        if (rgb == Color.red && hasRed == false ||
	                                rgb == Color.blue && hasBlue == false ||
	                                rgb == Color.green && hasGreen == false) {
	                            m_Cache[m_Row].setColor(rgb);
	                        }
	                        else if ( hasRed == false) {
	                            m_Cache[m_Row].setColor(Color.red);
	                        }
	                        else if ( hasGreen == false) {
	                            m_Cache[m_Row].setColor(Color.green);
	                        }
	                        else if ( hasBlue == false) {
	                            m_Cache[m_Row].setColor(Color.blue);
	                        }
						}
					}

					// Whatever was decided above, the row's enabled state follows the checkbox
					// before the model refresh.
					m_Cache[m_Row].setEnabled(cb.isSelected());
					m_DsModel.refresh();
				}
				finally {
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
				}
			}
		}
	}

	/**
	 * In LUT mode, selecting a channel makes it the single enabled one.
	 */
	private class _LUTColorSpecListener implements ActionListener {
		int m_Row;

		public _LUTColorSpecListener(int row) {

			m_Row = row;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			if (e.getSource() instanceof JCheckBox) {
				JCheckBox cb = (JCheckBox) e.getSource();
				// Unchecking doesn't clear the enabled channel; the refresh then shows that
				// channel checked again.
				if (cb.isSelected()) {
					m_DsModel.setLUTCachedEnabledChannel(m_Row);
				}
				m_DsModel.refresh();
			}
		}
	}
	
	/**
	 * A label that provides the display scaling model for copying the contrast settings by drag and drop
	 */
	private class _VisualsCopyLabel extends JLabel implements DataReviewTransferHandler.IVisualsTransfer {
		/**
		 * Drag source for copying contrast: it hands over the whole shared display-scaling model.
		 */
		public _VisualsCopyLabel (Icon icon) {
			super(icon);
		}

		@Override
		public DisplayScalingModel getDisplayScalingModel() {
			return m_DsModel;
		}
	}

	//=============================================================================

	private class _Hyperlink extends JEditorPane {
		/**
		 * A non-editable HTML editor pane, because Swing fires hyperlink events only when the pane
		 * is not editable.
		 */
		public _Hyperlink() {
			super("text/html","<HTML></HTML>");
			setEditable(false);
			setOpaque(false);
			// Fully transparent, so the link blends into the label panel.
			setBackground( new Color(255,255,255, 0 ));
		}
		public _Hyperlink(String name) {
			this();
			setName(name);
		}
	}

	//=============================================================================

	/**
	 * Handles double-click zoom-toggle
	 */
	private class _RendererMouseAdapter extends DoubleClickMouseAdapter {

		/**
		 * Panel used for click handling; drag handling matches the event source instead.
		 */
		private ViewerImagePanel m_Panel;

        /**
         * Press point and scroll offsets captured in mousePressed; drags are measured from them.
         */
        private Point m_TmpPoint;

        private int m_ScrollHorizontalPos;
        private int m_ScrollVerticalPos;

		public _RendererMouseAdapter(final ViewerImagePanel panel) {

			m_Panel = panel;
		}

        @Override public void mousePressed(MouseEvent e) {
            super.mousePressed(e);

            // Copies the inherited m_MousePoint after the superclass has handled the press.
            m_TmpPoint = m_MousePoint;
            List<ViewerImagePanel> viewers = new ArrayList<>();
            viewers.addAll(m_SingleChannelRenderers);
            viewers.add(m_ColorRenderer);
            for (ViewerImagePanel panel : viewers) {
                if (panel.getImageCanvas() == e.getSource()) {
                    m_ScrollHorizontalPos = panel.getHorizontalScrollPosition();
                    m_ScrollVerticalPos = panel.getVerticalScrollPosition();
                    break;
                }
            }
            // Only a left press takes focus.
            if (e.getButton() == MouseEvent.BUTTON1) {
                m_DrModel.setFocusWindow(true);
            }
        }

		@Override
        public void mouseDragged(MouseEvent e) {

            Point newPoint = e.getPoint();
            // When the ROI tool is on, dragging belongs to it and the image doesn't pan.
            if (m_ImageRoiTool.isEnabled()) {
				return;
            }

            // Panning starts only after the pointer has moved more than 5 pixels from the press
            // point.
            if ((m_TmpPoint != null) && (m_TmpPoint.distance(newPoint) > 5)) {

                List<ViewerImagePanel> viewers = new ArrayList<>();
                viewers.addAll(m_SingleChannelRenderers);
                viewers.add(m_ColorRenderer);

                // temporarily scroll the images
                for (ViewerImagePanel panel : viewers) {
					if (panel.getImageCanvas() == e.getSource()) {
						// inhibit translation if there's an ongoing gesture in progress
						if ( panel.getScaleBarTool() != null && panel.getScaleBarTool().isMoving()) {
							return;
						}
                        if ( panel.getMeasureTool()!= null && panel.getMeasureTool().isMoving()) {
                            return;
                        }
                        if ( panel.getAnnotationTool()!= null && panel.getAnnotationTool().isMoving()) {
                            return;
                        }

                        // Example: press at (100,100) with scroll (300,200), drag to (110,96):
                        // translation (10,-4) scrolls to (290,204).
                        Point translation = new Point(newPoint.x - m_TmpPoint.x, newPoint.y - m_TmpPoint.y);
                        ImageTranslateAction.exec(panel, m_ScrollHorizontalPos - translation.x, m_ScrollVerticalPos - translation.y);
                        break;
                    }
                }
            }

        }

		@Override
		public void doDoubleClick (MouseEvent e) {

            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }

            // don't switch renderers if the in-place scale bar has been double-clicked or double-click took place on the annotation (opens annotation menu)
            if (m_Panel.getScaleBarTool().isOnScaleBar(e)) {
                return;
            }
			if (m_Panel.getAnnotationTool().isOnAnnotation(e)) {
				return;
			}

			// Example: in SOUTH, a double-click makes the panel current and switches to CENTER,
			// with m_LastLayout SOUTH; a second double-click returns to SOUTH.
			if (_getCurrentLayout() != RenderLayout.CENTER) {
				m_MainImageStack.setCurrent(m_Panel);
				_changeLayout(RenderLayout.CENTER);

			} else {

				// toggle to the previous layout
				_changeLayout(m_LastLayout);

			}
			m_DrModel.setFocusWindow(true);
		}

		@Override
		public void doSingleClick (MouseEvent e) {

			if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			// A single left click makes this panel the main view and focuses the window.
			m_MainImageStack.setCurrent(m_Panel);
			m_DrModel.setFocusWindow(true);
		}
	}

	/**
	 * Title-bar menu for linking or unlinking all windows.
	 */
	private class _TitleBarPopupMenu extends JPopupMenu implements  ActionListener {

		private JMenuItem m_LinkAll = new JMenuItem("Link All Windows");
		private JMenuItem m_UnlinkAll;
		public _TitleBarPopupMenu() {
			m_LinkAll.addActionListener(this);
			m_UnlinkAll = new JMenuItem("Unlink All Other Windows");
			m_UnlinkAll.addActionListener(this);

			add(m_LinkAll);
			add(m_UnlinkAll);
		}

		@Override
		public void setVisible(boolean b) {

			ViewerImagePanel renderer =  getColorRenderer();

			boolean isSingle =   m_Container.getCurrentCols() == 1 &&  m_Container.getCurrentRows() == 1;

			// don't allow selection if the main image is invalid or not drawing
			if (b && (isSingle || renderer.get5DImage() == null || renderer.getImageCanvas() == null || renderer.getImageCanvas().isDrawingImage() == false || renderer.getImageCanvas().isImageRendered()==false)) {
				return;
			}
			// Showing or hiding the menu also focuses this window.
			m_DrModel.setFocusWindow(true);
			super.setVisible(b);
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			if (e.getSource() == m_LinkAll) {
				// Linking is done for all windows through the review model, not only for this one.
				m_DrModel.setAllSlaved(true);

			} else if (e.getSource() == m_UnlinkAll) {
				m_DrModel.setAllSlaved(false);
			}
		}
	}

	/**
	 * Small drop-down button listing every layout.
	 */
	private class _LayoutButton extends DropDownButton {
		public _LayoutButton() {

			super("Layout");

			Dimension prefSize = new Dimension(14, 14);
			setMinimumSize(prefSize);
			setMaximumSize(prefSize);
			setPreferredSize(prefSize);

			// The menu drops from the button's bottom edge, 14 pixels down.
			setDropDownLocation(new Point(0, Double.valueOf(prefSize.getHeight()).intValue()));
			setTriangleSize(5);
			Insets m = new Insets(0, 5, 0, 5);
			setMargin(m);

			ActionHandler actionHandler = new ActionHandler();

			JPopupMenu menu = new JPopupMenu();
			// Menu labels and action commands are the enum names, so renaming a constant changes
			// both.
			for (RenderLayout renderlayout : RenderLayout.values()) {
				JMenuItem item = new JMenuItem(renderlayout.toString());
				item.setActionCommand(renderlayout.toString());
				item.addActionListener(actionHandler);
				menu.add(item);
			}
			setMenu(menu);
		}

		private class ActionHandler implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The command is matched back to the layout by name.
				for (RenderLayout layout : RenderLayout.values()) {
					if (layout.toString().equals(e.getActionCommand())) {
						_changeLayout(layout);
					}
				}

			}

		}
	}

	/**
	 * Per-channel display-scaling model for a single-channel viewer; a tie copies its contrast
	 * from the shared color model.
	 */
	private class _DisplayScalingProxyModel extends SingleChannelDisplayScalingModel {

		private DisplayScalingModel m_SharedModel;
		private _DisplayScalingProxyTie m_ProxyTie;

		public _DisplayScalingProxyModel(int channel, DisplayScalingModel sharedModel, String channelTxt) {
			super (channelTxt, true);
			m_SharedModel = sharedModel;

			// store a reference to the proxy tie so we can remove it later
			m_ProxyTie = new _DisplayScalingProxyTie(channel, this, m_SharedModel);
			m_SharedModel.addDisplayScalingListener(m_ProxyTie);

			// Auto-scaling is off, so contrast comes only from the shared model through the tie.
			setAutoScaling(false);

			// set current channel so that the change in 5D-image
			// doesn't reset the minMaxGamma
			setCurrentChannel(0);

		}

		/**
		 * Detaches from the stack, then releases the tie and drops the shared model reference.
		 */
		public void release() {
			
			// remove the main model, then clean up the tie
			removePropertyChangeListener(m_MainImageStack);
			
			if (m_ProxyTie != null) {
				m_ProxyTie.release();
				
				if (m_SharedModel != null) {
					m_SharedModel.removeDisplayScalingListener(m_ProxyTie);
				}
			}
			m_ProxyTie = null;
			m_SharedModel = null;
		}
	}

	/**
	 * Listens to the shared model and copies contrast for one channel into channel 0 of a proxy
	 * model.
	 */
	private class _DisplayScalingProxyTie implements DisplayScalingListener {

		private DisplayScalingModel m_SharedModel;
		private DisplayScalingModel m_ProxyModel;

		private int m_Channel;

		public _DisplayScalingProxyTie(int c,  DisplayScalingModel proxy, DisplayScalingModel shared) {
			m_Channel = c;
			m_SharedModel = shared;
			m_ProxyModel = proxy;
			m_SharedModel.addDisplayScalingListener(this);
		}

		@Override
		public void handleDisplayScalingEvent(DisplayScalingEvent dse) {

			// we listen to the shared model and update the proxy

			int c = m_Channel;
			// skip if already set
			if (m_ProxyModel.getSelectedChannel() != 0 || (m_ProxyModel.getDisplayMin(0) != m_SharedModel.getDisplayMin(c)) ||
					(m_ProxyModel.getDisplayMax(0) != m_SharedModel.getDisplayMax(c)) ||
					(m_ProxyModel.getDisplayGamma(0) != m_SharedModel.getDisplayGamma(c))) {

				// we need the single view to track the MinMaxGammaModel
				m_ProxyModel.setSelectedChannel(0);
				m_ProxyModel.setDisplayMinMaxGamma(0, m_SharedModel.getDisplayMin(c), m_SharedModel.getDisplayMax(c), m_SharedModel.getDisplayGamma(c));
				m_ProxyModel.getImageCanvas().setImageReady(true);
			}

		}

		public void release() {
			if (m_SharedModel != null) {
				m_SharedModel.removeDisplayScalingListener(this);
			}
			m_ProxyModel = null;
		}
	}

	private enum RenderLayout {EAST, WEST, NORTH, SOUTH, CENTER, GRID};

	/**
	 * Previous memory-limit state; a change forces a rebuild in updateOnActionableChanged.
	 */
	private boolean m_LastIsMemoryLimited = false;

	// the current renderer can't be released right away, so its release is deferred
	// until it is no longer current
	private List<SingleChannelViewerImagePanel> m_DelayedDeletes= new ArrayList<>();

	private boolean m_IsMovieMode = false;
	private class _UpdateRunner implements Runnable {

		// whether the movie lock was taken before this runner was created
		private final boolean m_HoldsMovieLock = m_IsMovieMode && SwingUtilities.isEventDispatchThread();

		@Override
		public void run() {

			_getWavelengths();

			// With one viewer or none, the main view is the first single-channel renderer (not in
			// movie mode) or else the color renderer.
			int size = _maxViewers();
			if ( size <= 1) {
				if ( m_SingleChannelRenderers.size() > 0 && !m_IsMovieMode) {
					m_DrModel.setFocusWindow(true);
					m_MainImageStack.setCurrent(m_SingleChannelRenderers.get(0));
				}
				else {
					m_MainImageStack.setCurrent(m_ColorRenderer);
				}
			}

			int i = 0;
			for (SingleChannelViewerImagePanel p : m_SingleChannelRenderers) {
				// Channel i of the color renderer sets channel 0 of the i-th single viewer,
				// matching the order of the renderer list.
				p.setDisplayMinMaxGamma(0, m_ColorRenderer.getDisplayMin(i), m_ColorRenderer.getDisplayMax(i), m_ColorRenderer.getDisplayGamma(i));
				// auto-scale channels that are still at the default 0-255 range
				if (m_ColorRenderer.getDisplayMin(i) == 0 && m_ColorRenderer.getDisplayMax(i) == 255) {
					m_ColorRenderer.getDisplayScalingModel().autoScale(i, true);
				}
				i += 1;
			}

			// Points the shared model back at the color canvas, since setCurrent may have moved
			// its current canvas.
			m_DsModel.setImageCanvas(m_ColorRenderer.getImageCanvas());

			// Refreshes the legend and the wrapper titles before the lock is released.
			_updateColorSpec(m_DsModel);
			m_MainImageStack._updateAnnotations();
			// Releases the movie lock taken in setMovieMode or propertyChange on the event thread.
			// The lock condition is captured when the runner is created, so lock and unlock stay paired.
			if ( m_HoldsMovieLock) {
				// release the movie lock taken before the update
				ConcurrencyManager.s_MovieLock.unlock(getClass().getSimpleName() + "run");
			}

		}

	}
}
