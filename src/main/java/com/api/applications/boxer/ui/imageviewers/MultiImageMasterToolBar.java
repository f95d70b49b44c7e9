/*
 * Builds the toolbar for a viewer that shows several image panels. Each add method adds one
 * optional control to the bar, and the caller decides which to add: an animation drop-down, a
 * wavelength and color-map popup (combined or single-channel), a movie dialog, a refresh-rate
 * spinner, or a row/column layout table. The click handlers read the container's focused renderer
 * or panel list when they run, so a popup always loads the panels shown at that moment. The layout
 * listener sends each new panel list to the single-channel wavelength panel, which release() later
 * drops. With drag support added, the toolbar becomes a drag source keyed by its renderer, and a
 * drop sends a renderer-swap request.
 */
package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ImageViewLayoutSetupEvent;
import com.api.applications.boxer.listeners.ImageViewLayoutSetupEventListener;
import com.api.applications.boxer.ui.components.datareview.DRAnimationPanel;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.components.userdefined.RefreshRateSpinner;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.dialogs.explorer.MovieSetupDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.panels.ColorImageWavelengthColorMapSetupPanel;
import com.api.applications.boxer.ui.panels.ImageViewLayoutSetupPanel;
import com.api.applications.boxer.ui.panels.SingleChannelWavelengthColorMapSetupPanel;
import com.api.applications.boxer.ui.panels.utils.DataReviewTransferHandler;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.TransferHandler;

/**
 * For a multiple image viewer such as CompositeViewer.
 */
public class MultiImageMasterToolBar extends ViewerToolBar implements DataReviewTransferHandler.IObjectTransfer,
        DataReviewTransferHandler.IKeyProvider, java.awt.event.MouseMotionListener {

  /**
   * Grid whose rows and columns the layout table edits. The same object goes to the super
   * constructor as a java.awt.Container, so it must be one or construction fails with a
   * ClassCastException.
   */
  private final IMultipleRendererContainer m_LayoutManager;
  private DropDownButton m_TableButton;
  private ImageViewLayoutSetupPanel m_ImageViewLayoutSetupPanel;
  /**
   * Stays null unless addRefreshRateControl runs.
   */
  private BoxerNumberSpinner m_RefreshRateSpinner = null;
  private DropDownButton m_WavelengthChooserButton;
  private SingleChannelWavelengthColorMapSetupPanel m_SingleChannelWavelengthChooserPanel;
  /**
   * Undecorated dialog created by whichever wavelength method runs. The button listeners and focus
   * listeners read this field when they fire, not when they are registered.
   */
  private JDialog m_WavelengthChooserPopup;
  private ActionButton m_MovieButton;
  /**
   * Static, so the icon loads once when the class loads and every toolbar shares it.
   */
  private static ImageIcon s_MovieIcon = SimpleImageIcon.loadImageIcon("/images/play_movie20.png");
  private IDataReviewRenderer m_Renderer;
  private DropDownButton m_AnimationButton;
  private DRAnimationPanel m_AnimationPanel;
  /**
   * Static and created on the first movie click, then reused by every toolbar. Its location is set
   * only when it is created, so it keeps the position taken from the first button that opened it.
   */
  private static MovieSetupDialog s_MovieDialog = null;

  /**
   * Constructor for CompositeViewer (main renderer and layout manager are the same)
   *
   * @param iDisplayGridLayoutManager DisplayImageGridManager for this viewer
   */
  public MultiImageMasterToolBar(BoxerAppWindow boxerAppWindow, IMultipleRendererContainer container, IDataReviewRenderer renderer,
      IMultipleRendererContainer iDisplayGridLayoutManager, IViewerImagePanelProvider panelProvider) {
    // The grid manager doubles as the toolbar's layout container; renderer and layout manager are
    // stored separately for key lookup and layout edits.
    super(boxerAppWindow, container, (java.awt.Container) iDisplayGridLayoutManager, panelProvider);
    m_Renderer = renderer;
    m_LayoutManager = iDisplayGridLayoutManager;
  }

  /**
   * The DRAnimationPanel bound to the given model becomes the drop-down menu's only content; the
   * button is fixed at 50x26 by setting all four sizes.
   */
  public void addAnimationControl(IDataReviewViewerModel model) {
    m_AnimationButton = new DropDownButton(SimpleImageIcon.loadImageIcon("/images/refresh1_24.gif"));
    m_AnimationButton.setToolTipText("Display images in an animation loop...");
    m_AnimationButton.setMargin(new Insets(0, 6, 0, 6));
    Dimension d = new Dimension(50, 26);
    m_AnimationButton.setSize(d);
    m_AnimationButton.setPreferredSize(d);
    m_AnimationButton.setMinimumSize(d);
    m_AnimationButton.setMaximumSize(d);
    // The drop-down opens at y = 26, the button height, so the menu starts at the button's lower
    // edge. The Double cast only unboxes getHeight().
    m_AnimationButton.setDropDownLocation(new Point(0, ((Double) d.getHeight()).intValue()));
    m_AnimationButton.setTriangleSize(5);
    m_AnimationPanel = new DRAnimationPanel(model);
    m_AnimationButton.getMenu().add(m_AnimationPanel);
    add(m_AnimationButton);
  }

  /**
   * Unlike the button's own menu, the popup here is a separate dialog holding the single-channel
   * panel in the north and the color-image panel in the center. Columns 0 and 3 of the
   * single-channel panel are hidden.
   */
  public void addCombinedWavelengthControl() {
    m_WavelengthChooserButton =
            new DropDownButton(SimpleImageIcon.loadImageIcon("/images/wavelength20.png"));
    m_WavelengthChooserButton.setToolTipText("Choose channels and colors to display.");
    m_WavelengthChooserButton.setMargin(new Insets(0, 6, 0, 6));
    Dimension d = new Dimension(50, 26);
    m_WavelengthChooserButton.setSize(d);
    m_WavelengthChooserButton.setPreferredSize(d);
    m_WavelengthChooserButton.setMinimumSize(d);
    m_WavelengthChooserButton.setMaximumSize(d);
    m_WavelengthChooserButton.setDropDownLocation(new Point(0, ((Double) d.getHeight()).intValue()));
    m_WavelengthChooserButton.setTriangleSize(5);
    // The dialog is owned by m_Parent, so it appears in that window's getOwnedWindows() list
    // rather than being a free-standing frame.
    m_WavelengthChooserPopup = new JDialog(m_Parent);
    m_WavelengthChooserPopup.setUndecorated(true);
    m_WavelengthChooserPopup.setLayout(new BorderLayout());
    m_SingleChannelWavelengthChooserPanel =
            new SingleChannelWavelengthColorMapSetupPanel(m_WavelengthChooserPopup);
    m_SingleChannelWavelengthChooserPanel.setBorder(BorderFactory.createTitledBorder("Single Channel Images"));
    m_SingleChannelWavelengthChooserPanel.hideColumn(0);
    m_SingleChannelWavelengthChooserPanel.hideColumn(3);
    m_ColorImageWavelengthColorMapPanel = new ColorImageWavelengthColorMapSetupPanel(m_WavelengthChooserPopup);
    m_ColorImageWavelengthColorMapPanel.setBorder(BorderFactory.createTitledBorder("Color Image"));
    m_WavelengthChooserPopup.add(m_SingleChannelWavelengthChooserPanel, BorderLayout.NORTH);
    m_WavelengthChooserPopup.add(m_ColorImageWavelengthColorMapPanel, BorderLayout.CENTER);
    m_WavelengthChooserPopup.pack();
    m_WavelengthChooserPopup.setFocusable(true);
    m_WavelengthChooserPopup.setEnabled(true);

    // Now add a listener for the popup menu and handle
    // sizing and positioning
    m_WavelengthChooserButton.removeActionListener(m_WavelengthChooserButton);
    // The button was just removed as its own listener, so this listener alone handles clicks. A
    // click while the popup is visible does nothing; hiding is left to the window listeners below.
    m_WavelengthChooserButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Display the dialog...
        if (null != m_WavelengthChooserPopup && !m_WavelengthChooserPopup.isVisible()) {
          // Position it
          m_WavelengthChooserPopup.setLocation(m_WavelengthChooserButton.getLocationOnScreen().x,
                  m_WavelengthChooserButton.getLocationOnScreen().y + m_WavelengthChooserButton.getHeight());
          // Size it...
          int maxWidth = Math.max(m_SingleChannelWavelengthChooserPanel.getPreferredSize().width, m_ColorImageWavelengthColorMapPanel.getPreferredSize().width);
          int totalHeight = m_SingleChannelWavelengthChooserPanel.getPreferredSize().height + m_ColorImageWavelengthColorMapPanel.getPreferredSize().height;
          m_WavelengthChooserPopup.setSize(new Dimension(maxWidth, totalHeight));
          GuiUtil.adjustWindowToApp(m_WavelengthChooserPopup);

          // Grab the renderers and load them into the wavelength setup panel.
          if (null != m_Container && null != m_Container.getFocusedRenderer()
                  && m_Container.getFocusedRenderer() instanceof CompositeViewer) {
            List<ViewerImagePanel> list = m_Container.getFocusedRenderer().getAllImagePanels();
            List<ViewerImagePanel> chanList = new ArrayList<ViewerImagePanel>();
            ViewerImagePanel color = null;
            // Single-channel panels are collected in list order. If several color panels exist,
            // the last one found is used.
            for (ViewerImagePanel panel : list) {
              if (panel instanceof SingleChannelViewerImagePanel) {
                chanList.add(panel);
              } else if (panel instanceof ColorViewerImagePanel) {
                color = panel;
              }
            }
            m_SingleChannelWavelengthChooserPanel.setListOfPanels(chanList);
            // The index is the panel's position in chanList, so the third single-channel panel is
            // updated as index 2.
            int i = 0;
            for (ViewerImagePanel panel : chanList) {
              m_SingleChannelWavelengthChooserPanel.updateWavelengthFromColorMapChange(i++, panel);
            }
            // The cast holds because of the instanceof test above.
            m_ColorImageWavelengthColorMapPanel.setModel(((CompositeViewer)m_Container.getFocusedRenderer()).getColorDisplayScalingModel());
            // color stays null when the focused CompositeViewer has no ColorViewerImagePanel, and
            // the image canvas is then not set.
            if (null != color) {
              m_ColorImageWavelengthColorMapPanel.setImageCanvas(color.getImageCanvas());
            }
          }
          m_WavelengthChooserPopup.setVisible(true);
        }

      }
    });
    
    // Add window listener for the popup
    m_WavelengthChooserPopup.addWindowFocusListener(new java.awt.event.WindowAdapter() {

      @Override
      public void windowLostFocus(java.awt.event.WindowEvent we) {
        // The popup hides when it loses focus, unless one of the windows it owns is visible. A
        // dialog opened from inside the popup therefore does not close it.
        boolean visibleChildren = false;
        Window[] children = m_WavelengthChooserPopup.getOwnedWindows();
        for (int i = 0; i < m_WavelengthChooserPopup.getOwnedWindows().length; i++) {
          if (children[i].isVisible()) {
            visibleChildren = true;
          }
        }
        if (m_WavelengthChooserPopup.isVisible() && !visibleChildren) {
          m_WavelengthChooserPopup.setVisible(false);
        }
      }
    });

    // Hide the popup when the main frame is activated
    m_MainFrame.addWindowListener(new java.awt.event.WindowAdapter() {

      @Override
      public void windowActivated(java.awt.event.WindowEvent e) {
        // Clicking back into the main frame activates it, which hides the popup.
        if (m_WavelengthChooserPopup.isVisible()) {
          m_WavelengthChooserPopup.setVisible(false);
        }
      }
    });

    add(m_WavelengthChooserButton);
  }

  /**
   * DataReviewTransferHandler gets this toolbar as both its key provider and its transfer target.
   * The motion listener is what starts drags, and it is registered only here.
   */
  public void addDnDSupport() {
    this.setTransferHandler(new DataReviewTransferHandler(this));
    this.addMouseMotionListener(this);
  }

  public void addMovieControl() {
    m_MovieButton = new IUIActionButton();
    // The dialog is built on the first click even when there is no focused renderer or image
    // stack; in that case the method returns without showing it.
    m_MovieButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (s_MovieDialog == null) {
          s_MovieDialog = new MovieSetupDialog(BoxerAppWindow.getSharedInstance());
          Point p = m_MovieButton.getLocationOnScreen();
          if (null != p) {
            // The dialog is placed 20 pixels below the top of the button, on the screen position
            // read when the dialog is first created.
            s_MovieDialog.setLocation((int) p.getX(), ((int) p.getY()) + 20);
          }
        }
        // Nothing is shown when the container has no focused renderer.
        if (null == m_Container.getFocusedRenderer()) {
          return;
        }
        // Stack, field index and well id all come from the focused renderer's data review model. A
        // null stack means the dialog is not set up or shown.
        ImageStack stack = m_Container.getFocusedRenderer().getDataReviewModel().getDRImageStack();
        int fieldIndex = m_Container.getFocusedRenderer().getDataReviewModel().getDRFieldIndex();
        String well = m_Container.getFocusedRenderer().getDataReviewModel().getDRWellId();
        if (null != s_MovieDialog && null != stack) {
          s_MovieDialog.setup(stack, well, fieldIndex);
          ViewerImagePanel panel = null;
          CompositeViewer viewer = null;
          // For a CompositeViewer, the viewer and its color renderer are passed on. For any other
          // renderer, the viewer stays null and the panel provider's focused panel is used.
          if (m_Container.getFocusedRenderer() instanceof CompositeViewer) {
            viewer = (CompositeViewer) m_Container.getFocusedRenderer();
            panel = viewer.getColorRenderer();
          } else if (null != m_PanelProvider.getFocusedImagePanel()) {
            panel = m_PanelProvider.getFocusedImagePanel();
          }
          if (null != panel) {
            s_MovieDialog.setViewerPanel(viewer, panel, m_Container.getDataReviewModel());
          }
          // The dialog is shown even when no panel was found; setViewerPanel is simply skipped.
          s_MovieDialog.setVisible(true);
        }
      }
    });
     // The leading space is only formatting; the inherited helper attaches the icon and tooltip
     // text.
     _addButtonToToolBar(this, this.m_MovieButton, s_MovieIcon, "Generate Movies");
  }

  /**
   * Adds a 25-pixel gap, then a label, the spinner and a second label. Together they read as
   * "Refresh Every [n] Acquisitions", and both labels share the same tooltip.
   */
  public void addRefreshRateControl() {
    this.add(Box.createHorizontalStrut(25));
    JLabel refreshRateLabel = new JLabel("Refresh Every ");
    refreshRateLabel.setToolTipText("<HTML>Refresh the acquisition display every Nth image. "
            + "Use 1 to view every image. Use larger numbers for better acquisition performance."
            + "<BR><I>This setting mainly affects acquisitions using smaller image sizes (512x512 or smaller)");
    this.add(refreshRateLabel);
    // The field is declared as BoxerNumberSpinner, so this assignment relies on RefreshRateSpinner
    // being a subtype of it.
    m_RefreshRateSpinner = new RefreshRateSpinner();
    this.add(m_RefreshRateSpinner);
    refreshRateLabel = new JLabel(" Acquisitions");
    refreshRateLabel.setToolTipText("<HTML>Refresh the acquisition display every Nth image. "
            + "Use 1 to view every image. Use larger numbers for better acquisition performance."
            + "<BR><I>This setting mainly affects acquisitions using smaller image sizes (512x512 or smaller)");
    this.add(refreshRateLabel);
  }

  /**
   * Variant with only the single-channel panel. Panels come from the container's full list instead
   * of the focused renderer, and the dialog is resized from the panel's preferred size on every
   * open rather than packed once.
   */
  public void addSingleChannelWavelengthControl() {
    m_WavelengthChooserButton =
            new DropDownButton(SimpleImageIcon.loadImageIcon("/images/wavelength20.png"));
    m_WavelengthChooserButton.setToolTipText("Choose the channel and color to display.");
    m_WavelengthChooserButton.setMargin(new Insets(0, 6, 0, 6));
    Dimension d = new Dimension(50, 26);
    m_WavelengthChooserButton.setSize(d);
    m_WavelengthChooserButton.setPreferredSize(d);
    m_WavelengthChooserButton.setMinimumSize(d);
    m_WavelengthChooserButton.setMaximumSize(d);
    m_WavelengthChooserButton.setDropDownLocation(new Point(0, ((Double) d.getHeight()).intValue()));
    m_WavelengthChooserButton.setTriangleSize(5);
    m_WavelengthChooserPopup = new JDialog(m_Parent);
    m_WavelengthChooserPopup.setUndecorated(true);
    m_WavelengthChooserPopup.setLayout(new BorderLayout());
    m_SingleChannelWavelengthChooserPanel =
            new SingleChannelWavelengthColorMapSetupPanel(m_WavelengthChooserPopup);
    m_WavelengthChooserPopup.add(m_SingleChannelWavelengthChooserPanel, BorderLayout.CENTER);
    m_WavelengthChooserPopup.setFocusable(true);
    m_WavelengthChooserPopup.setEnabled(true);

    // Now add a listener for the popup menu and handle
    // sizing and positioning
    m_WavelengthChooserButton.removeActionListener(m_WavelengthChooserButton);
    // As in the combined control, this listener replaces the button's own listener, and a click
    // while the popup is visible is ignored.
    m_WavelengthChooserButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Display the dialog...
        if (null != m_WavelengthChooserPopup && !m_WavelengthChooserPopup.isVisible()) {
          // Position it
          m_WavelengthChooserPopup.setLocation(m_WavelengthChooserButton.getLocationOnScreen().x,
                  m_WavelengthChooserButton.getLocationOnScreen().y + m_WavelengthChooserButton.getHeight());

          // Grab the renderers and load them into the wavelength setup panel.
          List<? extends ViewerImagePanel> list = m_Container.asListOfViewerPanels();
          List<ViewerImagePanel> chanList = new ArrayList<ViewerImagePanel>();
          for (ViewerImagePanel panel : list) {
            if (panel instanceof SingleChannelViewerImagePanel) {
              chanList.add(panel);
            }
          }
          m_SingleChannelWavelengthChooserPanel.setListOfPanels(chanList);
          int i = 0;
          for (ViewerImagePanel panel : chanList) {
            // A panel is passed on only when its image, canvas and rendering state are all ready.
            // i counts every panel, so it stays the panel's position in chanList.
            if (null != panel.get5DImage() && null != panel.getImageCanvas() && panel.isImageReady()
                    && panel.getImageCanvas().isDrawingImage() && panel.getImageCanvas().isImageRendered()) {
              m_SingleChannelWavelengthChooserPanel.updateWavelengthFromColorMapChange(i, panel);
            }
            i++;
          }
          
          // Sizing happens after the panels are loaded, so the preferred size reflects the current
          // rows.
          m_WavelengthChooserPopup.setSize(m_SingleChannelWavelengthChooserPanel.getPreferredSize());
          m_WavelengthChooserPopup.setVisible(true);
        }

      }
    });

    // Same rule as the combined popup: it hides on focus loss unless a window it owns is visible.
    m_WavelengthChooserPopup.addWindowFocusListener(new java.awt.event.WindowAdapter() {

      @Override
      public void windowLostFocus(java.awt.event.WindowEvent we) {
        boolean visibleChildren = false;
        Window[] children = m_WavelengthChooserPopup.getOwnedWindows();
        for (int i = 0; i < m_WavelengthChooserPopup.getOwnedWindows().length; i++) {
          if (children[i].isVisible()) {
            visibleChildren = true;
          }
        }
        if (m_WavelengthChooserPopup.isVisible() && !visibleChildren) {
          m_WavelengthChooserPopup.setVisible(false);
        }
      }
    });

    // Hide the popup when the main frame is activated
    m_MainFrame.addWindowListener(new java.awt.event.WindowAdapter() {

      @Override
      public void windowActivated(java.awt.event.WindowEvent e) {
        // Activating the main frame hides this popup as well.
        if (m_WavelengthChooserPopup.isVisible()) {
          m_WavelengthChooserPopup.setVisible(false);
        }
      }
    });

    add(m_WavelengthChooserButton);
  }

  /**
   * The button and panel are always built and the layout listener is always registered. The button
   * is placed on the bar only when visible is true, and getImageViewLayoutSetup still returns the
   * panel either way.
   */
  public void addTableControl(boolean visible) {
    m_TableButton = new DropDownButton(SimpleImageIcon.loadImageIcon("/images/table_sizer20.png"));
    m_TableButton.setToolTipText("Image View Layout...");
    m_TableButton.setMargin(new Insets(0, 6, 0, 6));
    Dimension d = new Dimension(50, 26);
    m_TableButton.setSize(d);
    m_TableButton.setPreferredSize(d);
    m_TableButton.setMinimumSize(d);
    m_TableButton.setMaximumSize(d);
    m_TableButton.setDropDownLocation(new Point(0, ((Double) d.getHeight()).intValue()));
    m_TableButton.setTriangleSize(5);
    // The setup panel is built with 15 and 15 and becomes the drop-down menu's content.
    m_ImageViewLayoutSetupPanel = new ImageViewLayoutSetupPanel(15, 15);
    m_TableButton.getMenu().add(m_ImageViewLayoutSetupPanel);
    if (visible) {
      this.add(m_TableButton);
    }
    m_ImageViewLayoutSetupPanel.addImageViewLayoutSetupEventListener(new ImageViewLayoutSetupEventListener() {
      public void layoutChanged(ImageViewLayoutSetupEvent e) {
        int nRows = e.getSelectedRow();
        int nCols = e.getSelectedCol();
        // The grid is rebuilt only when the selection differs. For example, with a 2x2 grid,
        // choosing 2x2 just closes the menu, while choosing 3x2 sets rows 3 and columns 2 and
        // calls refreshLayout.
        if (!(m_LayoutManager.getCurrentRows() == nRows && m_LayoutManager.getCurrentCols() == nCols)) {
          m_LayoutManager.setCurrentRows(nRows);
          m_LayoutManager.setCurrentCols(nCols);
          m_LayoutManager.refreshLayout();
          if (null != m_SingleChannelWavelengthChooserPanel) {
            // After a relayout the panel list can change, so the wavelength panel gets the new
            // list. This is skipped when no wavelength control exists or release() has cleared it.
            m_SingleChannelWavelengthChooserPanel.setListOfPanels(m_LayoutManager.asListOfViewerPanels());
          }
        }
        // The menu closes whether or not the layout changed.
        m_TableButton.getMenu().setVisible(false);
      }
    });
  }

  public ImageViewLayoutSetupPanel getImageViewLayoutSetup() {
    return m_ImageViewLayoutSetupPanel;

  }

  /**
   * The drag key is the renderer's key. The renderer must implement IKeyProvider, or the cast
   * throws.
   */
  public Object getKey() {
    return ((DataReviewTransferHandler.IKeyProvider) m_Renderer).getKey();
  }

  public JButton getMovieButton() {
    return m_MovieButton;
  }

  public SingleChannelWavelengthColorMapSetupPanel getWavelengthChooser() {
    return m_SingleChannelWavelengthChooserPanel;
  }

  /**
   * c is a local set to null, so every drag event starts an export. The transfer handler is the
   * one the event source holds, which addDnDSupport sets on this toolbar.
   */
  public void mouseDragged(java.awt.event.MouseEvent e) {
    JComponent c = null;
    if (null == c) {
      // Initiate a drag operation!
      JComponent component = (JComponent) e.getSource();
      TransferHandler handler = component.getTransferHandler();
      // COPY is the action requested. A drop is turned into a swap request by transferObject.
      handler.exportAsDrag(component, e, TransferHandler.COPY);
    }

  }

  public void mouseMoved(java.awt.event.MouseEvent e) {
    // do nothing....
  }

  /**
   * Releases the single-channel panel and nulls the field, so later layout changes and
   * getWavelengthChooser see null.
   */
  @Override
  public void release() {
    if (m_SingleChannelWavelengthChooserPanel != null) {
      m_SingleChannelWavelengthChooserPanel.release();
    }
    m_SingleChannelWavelengthChooserPanel = null;
  }

  /**
   * No renderers are moved here. The singleton notifier broadcasts SWAP_RENDERERS with the dragged
   * source and the drop target, and its listeners carry out the swap.
   */
  public void transferObject(Object src, Object target) {
    EventNotifier.getInstance().notifyDataReviewRequest(DataReviewEvent.SWAP_RENDERERS, src, target);
  }

  /**
   * Adds a separator x pixels wide and 2 pixels high.
   */
  private void _addSpace(int x) {
    this.addSeparator(new Dimension(x, 2));
  }

  /**
   * Extends the inherited enabling to the wavelength and movie buttons. The null checks cover
   * toolbars where those add methods were never called.
   */
  protected void _enableControls(boolean bEnable) {
    super._enableControls(bEnable);
    if (null != m_WavelengthChooserButton) {
      m_WavelengthChooserButton.setEnabled(bEnable);
    }
    if (null != m_MovieButton) {
      m_MovieButton.setEnabled(bEnable);
    }
  }
}
