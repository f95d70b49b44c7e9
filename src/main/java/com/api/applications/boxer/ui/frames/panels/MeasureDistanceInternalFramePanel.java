/*
 * Provides a Swing panel for measuring distances on image viewer panels: a shared MeasureModel
 * holds the points, a DefaultMeasureMouseHandler adds points from mouse input, and a MeasureTable
 * lists them. Each image panel from the renderer provider gets its own MeasureOverlayRenderer
 * drawing the same model, kept in a map keyed by panel. setRendererProvider and focus-window
 * property changes go through _reconnect, which moves the overlays to the current panels and
 * refreshes the toolbar. open and close switch display and mouse handling on and off. The inner
 * toolbar edits the method, colours, font and visibility, and exports the measurements to CSV.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.components.userdefined.MouseEnabledButton;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.utils.ColorLineIcon;
import com.api.framework.file.filters.CSVFilter;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.listener.FontChooserListener;
import com.api.iwl.util.FontChooserDialog;
import com.api.iwl.util.GuiUtil;
import com.api.tools.measure.DefaultMeasureMouseHandler;
import com.api.tools.measure.MeasureConstants;
import com.api.tools.measure.MeasureModel;
import com.api.tools.measure.MeasureTable;
import com.api.tools.measure.MeasurementsExporter;
import com.api.ui.UIUtility;
import com.api.ui.panels.ImagePanel;
import com.api.ui.renderers.MeasureOverlayRenderer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Measurement tool panel; callers are expected to call setRendererProvider before open, close or
 * any button, since those paths read m_RendererProvider without a null check.
 */
public class MeasureDistanceInternalFramePanel extends JPanel implements IMeasureDistanceUI, PropertyChangeListener{

  private static final Font REG_FONT1 = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);
  private static final Font SMALL_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M2);
  /**
   * One overlay renderer per image panel; all of them draw the same m_Model, so a point added on
   * one panel shows on every panel that has a renderer.
   */
  private Map<ViewerImagePanel, MeasureOverlayRenderer> m_MeasureOverlayRenderers = new HashMap<ViewerImagePanel, MeasureOverlayRenderer>();

  private MeasureModel m_Model;
  private DefaultMeasureMouseHandler m_MouseHandler;
  private _DataInspectionDialogToolBar m_MeasureDialogToolBar = null;
  private final JScrollPane m_ScrollPane;
  private final MeasureTable m_Table;
  private JButton m_DeleteButton = null;
  private JButton m_DeleteAllButton = null;
  /**
   * Line, crosshair and label colours and the label font are copied into each new overlay
   * renderer, so the toolbar's colour listeners update these fields as well as the focused
   * renderer.
   */
  private Color m_LineColor;
  private Color m_CrosshairColor;
  private Color m_LabelColor;
  private Font m_LabelFont = null;
  /**
   * Font for the measurement table, chosen per platform in the constructor.
   */
  private Font m_Font;
  /**
   * Index of the first selected table row, or -1 when nothing is selected; read by the Delete
   * button.
   */
  private int m_SelectedRow = -1;
  private IImageRendererProvider m_RendererProvider;
  /**
   * Focused image panel at the last _reconnect, compared by identity so a repeated event for the
   * same panel does nothing.
   */
  private ImagePanel m_LastImagePanel;
  /**
   * Panels that received an overlay renderer at the last _reconnect; the next _reconnect detaches
   * renderers from exactly these panels.
   */
  private List<ViewerImagePanel> m_LastPanels = new ArrayList<ViewerImagePanel>();

  public MeasureDistanceInternalFramePanel() {
    super();
    setLayout(new BorderLayout());
    // Model first, because the mouse handler, the table and the overlay renderers all share this
    // one instance.
    m_Model = new MeasureModel();
    m_MouseHandler = new DefaultMeasureMouseHandler(m_Model, null);
    m_Model.setSpatialUnits(MeasureConstants.SPATIAL_UNIT_MICROMETERS);
    // Colours are set before the toolbar is built further down, because the toolbar's icons and
    // colour choosers read these fields in its constructor.
    m_LineColor = Color.ORANGE.darker();
    m_CrosshairColor = Color.RED.darker();
    m_LabelColor = Color.MAGENTA;
    m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD);
    // Windows uses REG_FONT1; Mac and every other platform fall through to SMALL_FONT.
    if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS) {
      m_Font = REG_FONT1;
    } else if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC) {
      m_Font = SMALL_FONT;
    } else {
      m_Font = SMALL_FONT;
    }
    // Create the table
    m_Table = new MeasureTable(m_Model);
    m_Table.setFont(m_Font);
    m_ScrollPane = new JScrollPane(m_Table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    // Delete is enabled only while at least one row is selected; events still adjusting are
    // ignored so a drag-select updates once.
    m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
          int[] rows = m_Table.getSelectedRows();
          if (rows.length > 0) {
            m_SelectedRow = rows[0];
            m_DeleteButton.setEnabled(true);
          } else {
            m_SelectedRow = -1;
            m_DeleteButton.setEnabled(false);
          }
        }
      }
    });
    // The model listener dereferences m_DeleteAllButton and the toolbar, which are created further
    // down in this constructor, so the model must not fire table events before construction
    // finishes.
    m_Model.addTableModelListener(new TableModelListener() {

      @Override
      public void tableChanged(TableModelEvent e) {
        // Delete All and Save are enabled only when the model holds at least one point; zero
        // points disables both.
        int numPoints = 0;
        boolean enableButtons = false;
        numPoints = m_Model.getNumberPoints();
        if (numPoints > 0) {
          enableButtons = true;
        }
        m_DeleteAllButton.setEnabled(enableButtons);
        m_MeasureDialogToolBar.enableSave(enableButtons);
      }
    });
    JPanel mainPane = new JPanel();
    add(mainPane, BorderLayout.CENTER);
    mainPane.setLayout(new BorderLayout());
    mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout());
    tablePanel.setBorder(GuiUtil.loweredbevelBorder);
    mainPane.add(tablePanel, BorderLayout.CENTER);
    // The help text documents the Esc and Enter handling installed by _addKeyListener.
    final String helpLabelStr = "<HTML><UL><LI>Press 'Esc' to Pause/Resume data collection<LI>Press 'Enter' to close a Multiple Segment path";
    JLabel helpLabel = new JLabel(helpLabelStr, JLabel.LEFT);
    tablePanel.add(helpLabel, BorderLayout.NORTH);
    tablePanel.add(m_ScrollPane, BorderLayout.CENTER);
    m_MeasureDialogToolBar = new _DataInspectionDialogToolBar();
    mainPane.add(m_MeasureDialogToolBar, BorderLayout.NORTH);

    m_DeleteButton = new JButton("Delete");
    m_DeleteButton.setEnabled(false);
    m_DeleteButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Column 1 of the selected row is read as a string and parsed as a one-based point number;
        // a cell holding "3" gives index 2, which is passed to deletePoint.
        if (m_SelectedRow != -1) {
          String value = (String) m_Model.getValueAt(m_SelectedRow, 1);
          int index = Integer.parseInt(value) - 1;
          m_Model.deletePoint(index);
          // Every panel repaints, since all overlays share the model and each would still show the
          // deleted point.
          _updateImagePanels();
        }
      }
    });

    m_DeleteAllButton = new JButton("Delete All");
    m_DeleteAllButton.setEnabled(false);
    m_DeleteAllButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Clears all points from the shared model, then repaints every panel so no overlay keeps
        // stale lines.
        m_Model.clear();
        _updateImagePanels();
      }
    });
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(m_DeleteButton);
    buttonPanel.add(m_DeleteAllButton);
    mainPane.add(buttonPanel, BorderLayout.SOUTH);
    // Esc and Enter handling is installed globally here, rather than on this panel, so the keys
    // work while focus is on an image panel.
    _addKeyListener();
    Debug.info(this, "Finished creating InternalFrame " + this.getClass().getName());
  }
  
  @Override
  public void close() {
    // Hides the measurements on every panel that has an overlay renderer, across all renderer
    // containers; panels without one are skipped.
    Iterator<ISingleRendererContainer> singleRenderers = m_RendererProvider.getAllRenderers().iterator();
    while (singleRenderers.hasNext()) {
      ISingleRendererContainer rendererContainer = singleRenderers.next();
      Iterator<ViewerImagePanel> panels = rendererContainer.getAllImagePanels().iterator();
      while (panels.hasNext()) {
        ViewerImagePanel panel = panels.next();
        if (_getOverlayRenderer(panel) != null) {
          _getOverlayRenderer(panel).setDisplayMeasurements(false);
        }
      }
    }
    // The tool count is decremented before mouse handling ends, mirroring the increment then start
    // order in open.
    if (m_MouseHandler != null) {
      m_MouseHandler.decrementToolCount();
      m_MouseHandler.endMouseHandling();
      _updateImagePanels();
    }
  }

  @Override
  public void open() {
    // Shows measurements and point labels on every panel with an overlay renderer; renderers stay
    // attached between close and open, so only their flags change.
    Iterator<ISingleRendererContainer> singleRenderers = m_RendererProvider.getAllRenderers().iterator();
    while (singleRenderers.hasNext()) {
      ISingleRendererContainer rendererContainer = singleRenderers.next();
      Iterator<ViewerImagePanel> panels = rendererContainer.getAllImagePanels().iterator();
      while (panels.hasNext()) {
        ViewerImagePanel panel = panels.next();
        if (_getOverlayRenderer(panel) != null) {
          _getOverlayRenderer(panel).setDisplayMeasurements(true);
          _getOverlayRenderer(panel).setDrawPointLabels(true);
        }
      }
    }
    // Unfreezes collection so a pause left over from Esc before close does not carry into the
    // reopened tool.
    m_MouseHandler.setFrozen(false);
    // Refresh syncs the toolbar controls with the focused panel's renderer and the model after the
    // flags above change.
    m_MeasureDialogToolBar.refresh();
    if (m_MouseHandler != null) {
      m_MouseHandler.incrementToolCount();
      m_MouseHandler.startMouseHandling();
      _updateImagePanels();
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Only a change of the current window triggers reconnection; any other property from the data
    // review model is ignored.
    if (evt.getPropertyName().equals(IDataReviewViewerModel.CURRENT_WINDOW_PROPERTY)) {
      _reconnect();
    }
  }

  @Override
  public void setRendererProvider(IImageRendererProvider rendererProvider) {
    // The property listener is removed from the previous provider's focused CompositeViewer model
    // before replacing the provider, so the old model stops calling propertyChange;
    // non-CompositeViewer renderers get no listener.
    if ((m_RendererProvider != null) && m_RendererProvider.getFocusedRenderer() instanceof CompositeViewer) {
      CompositeViewer compositeViewer = (CompositeViewer) m_RendererProvider.getFocusedRenderer();
      compositeViewer.getDataReviewModel().removePropertyChangeListener(this);
    }
    m_RendererProvider = rendererProvider;
    if ((m_RendererProvider != null) && m_RendererProvider.getFocusedRenderer() instanceof CompositeViewer) {
      CompositeViewer compositeViewer = (CompositeViewer) m_RendererProvider.getFocusedRenderer();
      compositeViewer.getDataReviewModel().addPropertyChangeListener(this);
    }
    // Reconnects even when the provider is the same, but _reconnect itself returns early if the
    // focused panel has not changed.
    _reconnect();
  }
  
  /**
   * Registers a toolkit-wide key listener: Esc toggles the mouse handler's frozen state and Enter
   * completes the current path. Only KEY_PRESSED events from JComponent sources act, so a held key
   * or key release does not toggle twice.
   */
  private void _addKeyListener() {
    AWTEventListener listener = new AWTEventListener() {

      @Override
      public void eventDispatched(AWTEvent event) {
        if (event instanceof KeyEvent) {
          KeyEvent evt = (KeyEvent) event;
          if (evt.getSource() instanceof JComponent) {
            int id = evt.getID();
            int keyCode = evt.getKeyCode();
            if (keyCode == KeyEvent.VK_ESCAPE) {
              if (id == KeyEvent.KEY_PRESSED) {
                m_MouseHandler.setFrozen(!m_MouseHandler.isFrozen());
              }
            } else if (keyCode == KeyEvent.VK_ENTER) {
              if (id == KeyEvent.KEY_PRESSED) {
                m_MouseHandler.completePath();
              }
            }
          }
        }
      }
    };
    // Listens to every key event in the application, not only those aimed at this panel.
    getToolkit().addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK);
  }

  /**
   * Focused panel of the current provider; needs m_RendererProvider to be non-null.
   */
  private ViewerImagePanel _getImagePanel() {
    return m_RendererProvider.getFocusedImagePanel();
  }

  /**
   * Renderer of the focused panel, or null when that panel has no renderer in the map.
   */
  private MeasureOverlayRenderer _getOverlayRenderer() {
    if (m_MeasureOverlayRenderers.containsKey(_getImagePanel())) {
      return m_MeasureOverlayRenderers.get(_getImagePanel());
    }
    return null;
  }

  /**
   * Renderer attached to the given panel, or null when none is registered for it.
   */
  private MeasureOverlayRenderer _getOverlayRenderer(ViewerImagePanel panel) {
    if (m_MeasureOverlayRenderers.containsKey(panel)) {
      return m_MeasureOverlayRenderers.get(panel);
    }
    return null;
  }

  /**
   * Creates a renderer for the panel from the current outer colours and label font, and registers
   * it in the map; attaching it to the panel is left to the caller.
   */
  private MeasureOverlayRenderer _newOverlayRenderer(ViewerImagePanel panel) {
    MeasureOverlayRenderer renderer = new MeasureOverlayRenderer(panel, m_Model);
    renderer.setLineColor(m_LineColor);
    renderer.setCrosshairColor(m_CrosshairColor);
    renderer.setLabelColor(m_LabelColor);
    renderer.setFont(m_LabelFont);
    m_MeasureOverlayRenderers.put(panel, renderer);
    return renderer;
  }

  /**
   * Moves measurement onto the provider's current panels. It stops mouse handling, re-keys and
   * resets the model, detaches the renderers on the previous panels, then builds fresh renderers
   * for every non-null panel and restarts mouse handling.
   */
  private void _reconnect() {
    // Identity check against the last focused panel stops repeated property events from resetting
    // the model and rebuilding renderers.
    if (m_LastImagePanel == _getImagePanel()) {
      return;
    }
    m_LastImagePanel = _getImagePanel();
    // Mouse handling stops before the model's key and data change, so no point lands in the old
    // key during the switch.
    m_MouseHandler.endMouseHandling();
    m_Model.setCurrentKey(_getImagePanel());
    m_Model.reset(m_RendererProvider);
    // Renderers are removed from the map as well as from the panel, so the loop below creates a
    // new renderer with current settings for each panel, even one that was connected before.
    for (ViewerImagePanel panel : m_LastPanels) {
      MeasureOverlayRenderer oldRenderer = _getOverlayRenderer(panel);
      if (oldRenderer != null) {
        m_MeasureOverlayRenderers.remove(panel);
        panel.removeOverlayRenderer(oldRenderer);
      }
    }
    m_MouseHandler.setRendererProvider(m_RendererProvider);
    m_Model.recalculateTableData();
    m_Table.validate();
    // Row indices from before the reset no longer match the recalculated table, so the selection
    // index is cleared.
    m_SelectedRow = -1;
    m_MouseHandler.startMouseHandling();
    // Rebuilt below with the panels that receive a renderer now, so the next reconnect detaches
    // exactly those.
    m_LastPanels.clear();
    if (m_RendererProvider != null) {
      Iterator<ISingleRendererContainer> singleRenderers = m_RendererProvider.getAllRenderers().iterator();
      while (singleRenderers.hasNext()) {
        ISingleRendererContainer rendererContainer = singleRenderers.next();
        Iterator<ViewerImagePanel> panels = rendererContainer.getAllImagePanels().iterator();
        while (panels.hasNext()) {
          ViewerImagePanel panel = panels.next();
          if (panel == null) {
            continue;
          }
          MeasureOverlayRenderer renderer = _getOverlayRenderer(panel);
          if (renderer == null) {
            renderer = _newOverlayRenderer(panel);
          }
          panel.addOverlayRenderer(renderer);
          m_LastPanels.add(panel);
        }
      }
    }
    // Runs last so the toolbar reads the renderer just created for the focused panel.
    m_MeasureDialogToolBar.refresh();
  }

  /**
   * Repaints every non-null panel across all renderer containers; called after any change to the
   * shared model or a renderer setting.
   */
  private void _updateImagePanels() {
    Iterator<ISingleRendererContainer> singleRenderers = m_RendererProvider.getAllRenderers().iterator();
    while (singleRenderers.hasNext()) {
      ISingleRendererContainer rendererContainer = singleRenderers.next();
      Iterator<ViewerImagePanel> panels = rendererContainer.getAllImagePanels().iterator();
      while (panels.hasNext()) {
        ViewerImagePanel panel = panels.next();
        if (panel != null) {
          panel.refresh(true);
        }
      }
    }
  }

  /**
   * Toolbar for the measurement panel: Save, method selection, line, crosshair and label colours,
   * label font, and visibility toggles. Its settings act on the focused panel's renderer and on
   * the shared model; m_IsListening blocks the handlers while refresh copies state into the
   * controls.
   */
  private class _DataInspectionDialogToolBar extends JToolBar implements FontChooserListener {

    /**
     * Pixels below a button's top-left screen corner at which its chooser dialog is placed.
     */
    private static final int Y_POSITION_OFFSET = 10;

    /**
     * Combo box order; the model's method value is used directly as the combo index, so these
     * positions must match the MeasureConstants method values.
     */
    private final String[] m_MethodItems = { "Standard two-point", "Single reference", "Leap frog", "Multiple segment" };
    private final ImageIcon m_SaveIcon;
    private final ImageIcon m_DownArrowIcon20;
    private final ColorLineIcon m_FontIcon;
    private final ColorLineIcon m_LineIcon;
    private final ColorLineIcon m_CrosshairIcon;
    private JButton m_SaveButton;
    private JButton m_LineColorButton;
    private JButton m_CrosshairColorButton;
    private JButton m_FontButton;
    private JButton m_FontDropDownButton;
    private JButton m_HideLabelButton;
    private JButton m_HideButton;
    /**
     * Separate from the outer m_LabelFont: fontValueChanged updates this field and the focused
     * renderer, while new renderers built by _newOverlayRenderer still take the outer font.
     */
    private Font m_LabelFont = null;
    private JComboBox<String> m_MethodComboBox = null;
    private final JColorChooser m_LineColorChooser;
    private final JColorChooser m_CrosshairColorChooser;
    private final JColorChooser m_LabelColorChooser;
    private final JDialog m_LineColorChooserDialog;
    private final JDialog m_CrosshairColorChooserDialog;
    private final JDialog m_LabelColorChooserDialog;
    private FontChooserDialog m_FontChooserDialog = null;
    private JFileChooser m_CSVFileChooser = null;
    /**
     * False while refresh writes values into the controls, so their listeners do not write those
     * same values back or repaint.
     */
    private boolean m_IsListening;

    public _DataInspectionDialogToolBar() {
      super();
      m_SaveIcon = SimpleImageIcon.loadImageIcon("/images/save20.gif");
      m_DownArrowIcon20 = SimpleImageIcon.loadImageIcon("/images/downArrow4by16.gif");
      ImageIcon lineNakedIcon = SimpleImageIcon.loadImageIcon("/images/line_color.gif");
      m_LineIcon = new ColorLineIcon(lineNakedIcon, m_LineColor, this.getBackground());
      ImageIcon crosshairNakedIcon = SimpleImageIcon.loadImageIcon("/images/cross_hair_color.gif");
      m_CrosshairIcon = new ColorLineIcon(crosshairNakedIcon, m_CrosshairColor, this.getBackground());
      ImageIcon fontNakedIcon = SimpleImageIcon.loadImageIcon("/images/font_color16.gif");
      m_FontIcon = new ColorLineIcon(fontNakedIcon, m_LabelColor, this.getBackground());
      m_LabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M1);
      // CSV chooser starts at the desktop directory; the Save handler may move it to the saved
      // preference folder before each showing.
      m_CSVFileChooser = new BugFixFileChooser("Save Measure Data As CSV File.");
      m_CSVFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      File currentDirectory = new File(Platform.getDesktopDir());
      m_CSVFileChooser.setCurrentDirectory(currentDirectory);
      CSVFilter filter = new CSVFilter();
      m_CSVFileChooser.addChoosableFileFilter(filter);
      m_CSVFileChooser.setFileFilter(filter);
      // Buttons and the combo box are built before the colour dialogs and before _addListeners,
      // which dereferences them.
      _buildToolBar();
      m_LineColorChooser = new JColorChooser(m_LineColor);
      m_CrosshairColorChooser = new JColorChooser(m_CrosshairColor);
      m_LabelColorChooser = new JColorChooser(m_LabelColor);
      // Colour dialogs are modal and each one's OK action goes to the matching selection listener
      // below; no cancel listener is passed.
      m_LineColorChooserDialog = JColorChooser.createDialog(JOptionPane.getFrameForComponent(MeasureDistanceInternalFramePanel.this), //
          "Choose Color", true, m_LineColorChooser, new LineColorSelectionListener(), null);
      m_LineColorChooserDialog.setIconImage(lineNakedIcon.getImage());
      m_CrosshairColorChooserDialog = JColorChooser.createDialog(JOptionPane.getFrameForComponent(MeasureDistanceInternalFramePanel.this), //
          "Choose Color", true, m_CrosshairColorChooser, new CrosshairColorSelectionListener(), null);
      m_CrosshairColorChooserDialog.setIconImage(crosshairNakedIcon.getImage());
      m_LabelColorChooserDialog = JColorChooser.createDialog(JOptionPane.getFrameForComponent(MeasureDistanceInternalFramePanel.this), //
          "Choose Color", true, m_LabelColorChooser, new LabelColorSelectionListener(), null);
      m_LabelColorChooserDialog.setIconImage(fontNakedIcon.getImage());
      m_FontChooserDialog = new FontChooserDialog(MeasureDistanceInternalFramePanel.this, m_LabelFont);
      m_FontChooserDialog.setFontChooserListener(this);
      _addListeners();
    }

    /**
     * Called from the outer table model listener whenever the point count changes.
     */
    public void enableSave(boolean enableSave) {
      m_SaveButton.setEnabled(enableSave);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fontValueChanged(Font font) {
      // Ignored during refresh so pushing the focused renderer's font into the dialog does not
      // loop back as a change.
      if (!m_IsListening) {
        return;
      }
      this.m_LabelFont = font;
      _getOverlayRenderer().setFont(this.m_LabelFont);
      _updateImagePanels();
    }

    /**
     * Copies the focused renderer's visibility flags, font and colours and the model's method into
     * the controls. Listening is switched off first, because setSelectedIndex fires the combo's
     * action listener.
     */
    public void refresh() {
      m_IsListening = false;
      // Button texts are rebuilt from the renderer flags, and the toggle handlers decide by
      // comparing these exact texts.
      m_HideButton.setText(_getOverlayRenderer().isDisplayingMeasurements() ? "Hide" : "Show");
      m_HideLabelButton.setText(_getOverlayRenderer().isDrawPointLabels() ? "Hide Labels" : "Show Labels");
      int index = m_Model.getMeasureMethod();
      m_MethodComboBox.setSelectedIndex(index);
      Font font = _getOverlayRenderer().getFont();
      m_FontChooserDialog.update(font.getFamily(), font.getSize(), font.getStyle());
      m_LineColorChooser.setColor(_getOverlayRenderer().getLineColor());
      m_LabelColorChooser.setColor(_getOverlayRenderer().getLabelColor());
      m_CrosshairColorChooser.setColor(_getOverlayRenderer().getCrosshairColor());
      m_IsListening = true;
    }

    private void _addListeners() {
      // Maps the selected text to a method constant; if no item matches, the model's current
      // method is kept, so the set call changes nothing.
      m_MethodComboBox.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          if (!m_IsListening) {
            return;
          }
          String item = (String) m_MethodComboBox.getSelectedItem();
          int index = m_Model.getMeasureMethod(); // default
          if (item.equals(m_MethodItems[0]))
            index = MeasureConstants.METHOD_TWO_POINT;
          else if (item.equals(m_MethodItems[1]))
            index = MeasureConstants.METHOD_SINGLE_REFERENCE;
          else if (item.equals(m_MethodItems[2]))
            index = MeasureConstants.METHOD_LEAP_FROG;
          else if (item.equals(m_MethodItems[3]))
            index = MeasureConstants.METHOD_MULTIPLE_SEGMENT;
          m_Model.setMeasureMethod(index);
          _updateImagePanels();
        }
      });
      m_SaveButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Starts in the saved result folder only when its path is non-blank and exists;
          // otherwise the chooser keeps its current directory.
          BoxerPreferences prefs = BoxerConfigEngine.getSharedInstance().getBoxerPreferences();
          String startPath = prefs.getMeasureDistanceResultFolderPath();
          if (startPath != null && !startPath.trim().equals("")) {
            File startFolder = new File(startPath);
            if (startFolder.exists()) {
              m_CSVFileChooser.setCurrentDirectory(startFolder);
            }
          }
          int val = m_CSVFileChooser.showDialog(MeasureDistanceInternalFramePanel.this, "Save");
          if (val == JFileChooser.APPROVE_OPTION) {
            File outputFile = m_CSVFileChooser.getSelectedFile();
            // Remembers the folder of the chosen file, so the next Save opens there.
            prefs.setMeasureDistanceResultFolderPath(outputFile.getParentFile().getAbsolutePath());
            MeasurementsExporter.exportMeasurementsToSpecifiedCSVFile(outputFile, m_Model);
          }
        }
      });
      m_FontButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Each chooser dialog opens just below the button that triggered it, offset by
          // Y_POSITION_OFFSET pixels.
          Point loc = m_FontButton.getLocationOnScreen();
          if (loc != null) {
            m_FontChooserDialog.setLocation(loc.x, loc.y + Y_POSITION_OFFSET);
          }
          m_FontChooserDialog.setVisible(true);
        }
      });
      // The arrow beside the font button opens the label colour chooser rather than the font
      // dialog.
      m_FontDropDownButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          Point loc = m_FontDropDownButton.getLocationOnScreen();
          if (loc != null) {
            m_LabelColorChooserDialog.setLocation(loc.x, loc.y + Y_POSITION_OFFSET);
          }
          m_LabelColorChooserDialog.setVisible(true);
        }
      });
      m_LineColorButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent event) {
          Point loc = m_LineColorButton.getLocationOnScreen();
          if (loc != null) {
            m_LineColorChooserDialog.setLocation(loc.x, loc.y + Y_POSITION_OFFSET);
          }
          m_LineColorChooserDialog.setVisible(true);
        }
      });
      m_CrosshairColorButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent event) {
          Point loc = m_CrosshairColorButton.getLocationOnScreen();
          if (loc != null) {
            m_CrosshairColorChooserDialog.setLocation(loc.x, loc.y + Y_POSITION_OFFSET);
          }
          m_CrosshairColorChooserDialog.setVisible(true);
        }
      });
      m_HideLabelButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Decides by the current button text: "Hide Labels" turns labels off on the focused
          // renderer and flips the text; any other text turns them on.
          if (m_HideLabelButton.getText().equals("Hide Labels")) {
            _getOverlayRenderer().setDrawPointLabels(false);
            m_HideLabelButton.setText("Show Labels");
          } else {
            _getOverlayRenderer().setDrawPointLabels(true);
            m_HideLabelButton.setText("Hide Labels");
          }
          _updateImagePanels();
        }
      });
      m_HideButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Same text-driven toggle for the whole overlay of the focused panel; only that panel's
          // renderer changes, but every panel is repainted.
          if (m_HideButton.getText().equals("Hide")) {
            _getOverlayRenderer().setDisplayMeasurements(false);
            m_HideButton.setText("Show");
          } else {
            _getOverlayRenderer().setDisplayMeasurements(true);
            m_HideButton.setText("Hide");
          }
          _updateImagePanels();
        }
      });
    }

    private void _addSpace(int amount) {
      addSeparator(new Dimension(amount, 2));
    }

    /**
     * Gap, visible separator, gap: each gap is the given width and 2 pixels high.
     */
    private void _addSpaceWithSeparator(int amount) {
      addSeparator(new Dimension(amount, 2));
      addSeparator();
      addSeparator(new Dimension(amount, 2));
    }

    /**
     * Adds the controls left to right: Save, method combo, the colour and font buttons, then the
     * two toggles; icon buttons get their text cleared so only the icon and tooltip show.
     */
    private void _buildToolBar() {
      setFloatable(false);
      setRollover(true);
      setBorder(GuiUtil.emptyBorder);
      JLabel label = null;
      int margins = 2;
      _addSpace(margins + 2);
      m_SaveButton = new JButton("Save");
      m_SaveButton.setIcon(m_SaveIcon);
      m_SaveButton.setText(null);
      m_SaveButton.setToolTipText("Save measurements in a CSV file.");
      m_SaveButton.setEnabled(false);
      add(m_SaveButton);
      _addSpaceWithSeparator(margins);
      label = new JLabel("Method: ", JLabel.RIGHT);
      label.setFont(m_LabelFont);
      add(label);
      // The combo is pinned to 180 pixels wide and the default widget height by equal minimum,
      // preferred and maximum sizes, so the toolbar layout cannot stretch it.
      Dimension fixedSize = new Dimension(180, UIUtility.getDefaultWidgetHeight());
      m_MethodComboBox = new JComboBox<String>(m_MethodItems);
      m_MethodComboBox.setMaximumSize(fixedSize);
      m_MethodComboBox.setMinimumSize(fixedSize);
      m_MethodComboBox.setPreferredSize(fixedSize);
      // Set before _addListeners attaches the combo listener, so this initial selection triggers
      // no handler.
      m_MethodComboBox.setSelectedIndex(m_Model.getMeasureMethod());
      add(m_MethodComboBox);
      _addSpaceWithSeparator(margins);
      m_LineColorButton = new JButton("Line Color");
      m_LineColorButton.setIcon(m_LineIcon.getImageIcon());
      m_LineColorButton.setText(null);
      m_LineColorButton.setToolTipText("Change the color of the measurement lines.");
      add(m_LineColorButton);
      m_CrosshairColorButton = new JButton("Cross-hair Color");
      m_CrosshairColorButton.setIcon(m_CrosshairIcon.getImageIcon());
      m_CrosshairColorButton.setText(null);
      m_CrosshairColorButton.setToolTipText("Change the color of the point marker.");
      add(m_CrosshairColorButton);
      m_FontButton = new MouseEnabledButton("Font");
      m_FontButton.setIcon(m_FontIcon.getImageIcon());
      m_FontButton.setText(null);
      m_FontButton.setToolTipText("Change the font used to number points.");
      add(m_FontButton);
      m_FontDropDownButton = new MouseEnabledButton();
      m_FontDropDownButton.setIcon(m_DownArrowIcon20);
      m_FontDropDownButton.setText(null);
      m_FontDropDownButton.setToolTipText("Change the font used to number points.");
      add(m_FontDropDownButton);
      _addSpace(margins);
      m_HideLabelButton = new JButton("Hide Labels");
      m_HideLabelButton.setToolTipText("Toggle the point number labels.");
      m_HideLabelButton.setMargin(new Insets(2, 4, 2, 4));
      add(m_HideLabelButton);
      m_HideButton = new JButton("Hide");
      m_HideButton.setToolTipText("Toggle the display of the measurement lines and points.");
      m_HideButton.setMargin(new Insets(2, 4, 2, 4));
      add(m_HideButton);
    }

    /**
     * Applies the line colour chosen in its dialog on OK: updates the button icon, the outer field
     * used by new renderers, and the focused renderer, then repaints.
     */
    private class LineColorSelectionListener implements ActionListener {

      public LineColorSelectionListener() {
        super();
      }

      @Override
      public void actionPerformed(ActionEvent event) {
        if (!m_IsListening) {
          return;
        }
        Color color = m_LineColorChooser.getColor();
        m_LineIcon.setColor(color);
        m_LineColorButton.setIcon(m_LineIcon.getImageIcon());
        m_LineColor = color;
        _getOverlayRenderer().setLineColor(m_LineColor);
        _updateImagePanels();
      }
    }

    /**
     * Applies the label colour chosen in its dialog; the colour bar is shown on the font button's
     * icon, because point labels use this colour.
     */
    private class LabelColorSelectionListener implements ActionListener {

      public LabelColorSelectionListener() {
        super();
      }

      @Override
      public void actionPerformed(ActionEvent event) {
        if (!m_IsListening) {
          return;
        }
        Color color = m_LabelColorChooser.getColor();
        m_FontIcon.setColor(color);
        m_FontButton.setIcon(m_FontIcon.getImageIcon());
        m_LabelColor = color;
        _getOverlayRenderer().setLabelColor(m_LabelColor);
        _updateImagePanels();
      }
    }

    /**
     * Applies the crosshair colour chosen in its dialog to the button icon, the outer field and
     * the focused renderer, then repaints all panels.
     */
    private class CrosshairColorSelectionListener implements ActionListener {

      public CrosshairColorSelectionListener() {
        super();
      }

      @Override
      public void actionPerformed(ActionEvent event) {
        if (!m_IsListening) {
          return;
        }
        Color color = m_CrosshairColorChooser.getColor();
        m_CrosshairIcon.setColor(color);
        m_CrosshairColorButton.setIcon(m_CrosshairIcon.getImageIcon());
        m_CrosshairColor = color;
        _getOverlayRenderer().setCrosshairColor(m_CrosshairColor);
        _updateImagePanels();
      }
    }
  }

}
