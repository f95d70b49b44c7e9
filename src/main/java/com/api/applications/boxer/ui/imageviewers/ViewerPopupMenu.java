/*
 * Builds the right-click menu shown over the image views of a multi-renderer container and
 * connects each item to an action that works on that container or on one chosen single container.
 * The constructor checks the container's concrete type once and uses the result to decide which
 * items exist, for example data inspection, measuring and TIFF loading. Callers must call
 * setHolder before the menu acts on a single container: it stores that container, rebuilds the
 * Send Visuals submenu, points the inspection action at it, and syncs the scale bar, annotation
 * and crosshair checkboxes with the focused panel's tools. After that, propertyChange keeps those
 * checkboxes matched to the tools. The menu also serves as a panel provider whose methods read
 * from the chosen container.
 */
package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.ui.actions.ImageAutoContrastAction;
import com.api.applications.boxer.ui.actions.ImageInspectAction;
import com.api.applications.boxer.ui.actions.ImageMeasureAction;
import com.api.applications.boxer.ui.actions.ImagePrintAction;
import com.api.applications.boxer.ui.actions.ImagePropertiesAction;
import com.api.applications.boxer.ui.actions.ImageSaveAsAction;
import com.api.applications.boxer.ui.actions.ImageToggleAnnotationAction;
import com.api.applications.boxer.ui.actions.ImageToggleCrosshairAction;
import com.api.applications.boxer.ui.actions.ImageToggleRulerAction;
import com.api.applications.boxer.ui.actions.ImageVisualsAction;
import com.api.applications.boxer.ui.actions.ImageZoomToFitAction;
import com.api.applications.boxer.ui.actions.LoadVisualsFromFileAction;
import com.api.applications.boxer.ui.actions.SendVisualsAction;
import com.api.applications.boxer.ui.actions.SendVisualsToFileAction;
import com.api.applications.boxer.ui.datareview.renderers.AcquisitionByChannelRenderer;
import com.api.applications.boxer.ui.datareview.renderers.BaseCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.FFCCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.datareview.renderers.MiniScanCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.ProtocolByChannelRenderer;
import com.api.applications.boxer.ui.datareview.renderers.SingleChannelViewer;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.lookandfeel.IUICheckBoxMenuItem;
import com.api.applications.boxer.utils.TiffFileChooserFilter;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.image.FiveDImage;
import com.api.image.ImageUtil;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.formats.CompositeImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.attributes.FiveDImageCompositeAttributes;
import com.api.tools.AnnotationTool;
import com.api.tools.CrosshairTool;
import com.api.tools.ScaleBarTool;
import com.api.tools.ZoomModel;
import com.api.tools.roi.ImageRoiTool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup menu for the ViewerPanel. Right-click on a view within a viewer panel
 * to bring it up.
 */
public class ViewerPopupMenu extends JPopupMenu implements IViewerImagePanelProvider, PropertyChangeListener {

    /**
     * Container given to the constructor. It sets the renderer-type flags, is the target of most
     * actions, supplies the window entries for Send Visuals and the renderers for the scrollbar
     * toggle.
     */
    private IMultipleRendererContainer m_MultiViewerPanelHolder = null;
    /**
     * Single container the menu currently acts on. It stays null until setHolder runs, so the
     * provider methods and the TIFF loader depend on that call happening first.
     */
    private ISingleRendererContainer   m_Holder                 = null;

    private JMenuItem                  m_CustomItem;
    private JMenuItem                  m_ViewItem;
    private JMenuItem                  m_HomeItem;
    private JMenuItem                  m_VisualsItem;
    private JMenuItem                  m_ScaleBarButton;
    private JMenuItem                  m_SaveAsItem;
    private JMenuItem                  m_PrintItem;
    private JMenuItem                  m_PropertiesItem;
    private JMenuItem                  m_AutoContrastItem;
    private JMenuItem                  m_PointValuesItem;
    private JMenuItem                  m_MeasureItem;
    /**
     * Type flags computed once in the constructor with instanceof. They decide which items are
     * built, what Save As is given and where the ROI tool comes from.
     */
    private boolean                    isProtocolByChannelRenderer  = false;
    private boolean                    isAcquisitionByChannelRenderer  = false;
    private boolean                    isDataReviewColorRenderer = false;
    private JMenuItem                  m_LoadTiffItem;
    /**
     * Created on the first Load TIFF click and then reused, so later clicks keep the filter and
     * starting directory it was set up with.
     */
    protected JFileChooser             m_TiffFileChooser;
    private JMenu                      m_SendVisualsSubMenu;
    private LoadVisualsFromFileAction  m_LoadVisualsFromFileAction;
    private JMenuItem                  m_LoadVisualsItem;
    private JCheckBoxMenuItem          m_CrosshairButton;
    private boolean isMiniScanRenderer;
    private boolean isFFCRenderer;
    /**
     * Set only when the data inspection item is built. setHolder passes it each new holder when it
     * is non-null.
     */
    private ImageInspectAction         m_ImageInspectAction;
    private JCheckBoxMenuItem          m_AnnotationButton;


    /**
     * Items are added in order, and separators split them into groups. The type flags must be set
     * first because the later branches and the Save As action read them.
     */
    public ViewerPopupMenu(IMultipleRendererContainer multiViewerPanelHolder) {
        super();
        this.isProtocolByChannelRenderer = multiViewerPanelHolder instanceof ProtocolByChannelRenderer;
        this.isAcquisitionByChannelRenderer = multiViewerPanelHolder instanceof AcquisitionByChannelRenderer;
        this.isDataReviewColorRenderer = multiViewerPanelHolder instanceof DataReviewCompositeRenderer;
        this.isMiniScanRenderer = multiViewerPanelHolder instanceof MiniScanCompositeRenderer;
        this.isFFCRenderer = multiViewerPanelHolder instanceof FFCCompositeRenderer;
        this.m_MultiViewerPanelHolder = multiViewerPanelHolder;

        // Checkbox that applies scrollbar visibility to every renderer in the container, not only
        // the one that was right-clicked.
        m_CustomItem = new IUICheckBoxMenuItem("Show Scrollbars");
        m_CustomItem.setSelected(false);
        m_CustomItem.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
              // The checkbox has already switched state when this runs, so isSelected gives the
              // new value to apply.
              boolean isChecked = ((JCheckBoxMenuItem) e.getSource()).isSelected();
              actionShowAllViewerControls(isChecked);
            }
          });
        add( m_CustomItem );
        this.addSeparator();

        // ADD ACTIONS & ITEMS
        m_HomeItem = new JMenuItem(ViewerToolBar.getHomeString(), ViewerToolBar.getHomeIcon());
        // Zoom-to-fit, ruler, annotation and crosshair actions get the whole container rather than
        // the single holder.
        m_HomeItem.addActionListener(new ImageZoomToFitAction(this.m_MultiViewerPanelHolder));
        add(m_HomeItem);

        m_VisualsItem = new JMenuItem(ViewerToolBar.getVisualsString(), ViewerToolBar.getVisualsIcon());
        // Visuals and Auto Contrast are given this menu as their panel provider, so they reach
        // whatever holder setHolder last set.
        m_VisualsItem.addActionListener(new ImageVisualsAction(this));
        add(m_VisualsItem);

        m_ScaleBarButton = new IUICheckBoxMenuItem(ViewerToolBar.getScaleBarString(),
                                                            ViewerToolBar.getScaleBarOffIcon());
        m_ScaleBarButton.addActionListener(new ImageToggleRulerAction(this.m_MultiViewerPanelHolder));
        add(m_ScaleBarButton);
        
        m_AnnotationButton = new IUICheckBoxMenuItem(ViewerToolBar.getAnnotationString(),
                                                        ViewerToolBar.getAnnotationOffIcon());
        m_AnnotationButton.addActionListener(new ImageToggleAnnotationAction(this.m_MultiViewerPanelHolder));
        add(m_AnnotationButton);
        
        m_CrosshairButton = new IUICheckBoxMenuItem(ViewerToolBar.getCrosshairString(),
                                        ViewerToolBar.getCrosshairOffIcon());
        m_CrosshairButton.addActionListener(new ImageToggleCrosshairAction(this.m_MultiViewerPanelHolder));
        add(m_CrosshairButton);

        this.addSeparator();

        m_SaveAsItem = new JMenuItem("Save As...", ViewerToolBar.getSaveAsIcon());
        // The flag is true only for the protocol-by-channel and acquisition-by-channel renderers,
        // so Save As can act differently for them.
        m_SaveAsItem.addActionListener(new ImageSaveAsAction(this.m_MultiViewerPanelHolder, isProtocolByChannelRenderer || isAcquisitionByChannelRenderer ));
        add(m_SaveAsItem);

        m_PrintItem = new JMenuItem(ViewerToolBar.getPrintString(), ViewerToolBar.getPrintIcon());
        m_PrintItem.addActionListener(new ImagePrintAction(this.m_MultiViewerPanelHolder));
        add(m_PrintItem);
        
        m_PropertiesItem = new JMenuItem(ViewerToolBar.getPropertiesString(), ViewerToolBar.getPropertiesIcon());
        m_PropertiesItem.addActionListener(new ImagePropertiesAction(m_MultiViewerPanelHolder));
        add(m_PropertiesItem);
        
        
        m_AutoContrastItem = new JMenuItem("Auto Contrast", ViewerToolBar.getAutoContrastIcon());
        m_AutoContrastItem.addActionListener(new ImageAutoContrastAction(this));
        add(m_AutoContrastItem);

        this.addSeparator();

        // Data inspection and measure appear only for data-review composite and mini scan
        // containers. The inspection action comes from the container after a cast to
        // BaseCompositeRenderer, so both types must extend it or this cast throws.
        if (isDataReviewColorRenderer || isMiniScanRenderer) {
            
            m_PointValuesItem = new JMenuItem(ViewerToolBar.getDataInspectionString(), ViewerToolBar.getDataInspectionIcon());
            
            m_ImageInspectAction = ((BaseCompositeRenderer)m_MultiViewerPanelHolder).getDataInspectionAction();
            
            
            m_PointValuesItem.addActionListener( m_ImageInspectAction );
            add(m_PointValuesItem);

            m_MeasureItem = new JMenuItem(ViewerToolBar.getMeasureString(), ViewerToolBar.getMeasureIcon());
            m_MeasureItem.addActionListener(new ImageMeasureAction(this.m_MultiViewerPanelHolder));
            add(m_MeasureItem);

            this.addSeparator();
            if (!(isMiniScanRenderer || isFFCRenderer)) { // Do not allow .TIFF file loading for miniscan || ffc
              m_LoadTiffItem = new JMenuItem("Load Image from .TIFF File", SimpleImageIcon.loadImageIcon("/images/open.gif"));
              m_LoadTiffItem.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(final ActionEvent e) {
                      // The chooser is built and configured lazily, starting in the user's image
                      // stack directory with a TIFF filter.
                      if (m_TiffFileChooser == null) {
                          m_TiffFileChooser = new BugFixFileChooser();
                          m_TiffFileChooser.setCurrentDirectory(new File(PreferenceConfigInfo.getSharedInstance()
                                  .getUserImageStackDestinationDir()));
                          m_TiffFileChooser.setFileFilter(new TiffFileChooserFilter());
                      }
                      if (m_TiffFileChooser.showOpenDialog(((Component)m_MultiViewerPanelHolder)) == JFileChooser.APPROVE_OPTION) {
      
                          File selectedFile = m_TiffFileChooser.getSelectedFile();
                          // The whole file is loaded as one multi-channel image under a fixed
                          // channel name. A null result ends the handler without changing
                          // anything.
                          FiveDImage image = ImageUtil.loadImageFromFile(selectedFile.getAbsolutePath(), "DAPI | DAPI");
                          if (image != null) {
      
                              // The image goes into the focused panel of the holder set by
                              // setHolder. If that panel is null, nothing is shown.
                              ViewerImagePanel vip = m_Holder.getFocusedImagePanel();
                              if (vip != null) {
      
                                  // On the panel's first load, zoom is fitted to the new image and
                                  // marked as set. On later loads the panel's current scale is
                                  // read instead, so the user's zoom is kept.
                                  int scaleFactor = 100;
                                  if (!vip.isZoomSet()) {
                                      vip.determineZoomToFitScale(image);
                                      vip.setZoomSet(true);
                                  } else {
                                      scaleFactor = vip.getScale();
                                  }
      
                                  // Is there an image already in the panel? If so, reuse it.
                                  CompositeImage cimage = (CompositeImage) vip.get5DImage();
                                  if (cimage == null) {
                                      try {
                                          cimage = new CompositeImage();
                                      } catch (FailedToAllocateMemoryException e1) {
                                          Debug.warn("Failed to allocate memory for composite image");
                                      }
                                  }
      
                                  // The reused or new composite is reinitialised before channels
                                  // are added, so channels from an earlier image are not mixed in.
                                  cimage.reinit();
                                  // Each channel becomes a separate clone of the loaded image with
                                  // that channel selected and coloured by its wavelength, and is
                                  // added at composite index i. A three-channel TIFF gives clones
                                  // for channels 0, 1 and 2.
                                  for (int i = 0; i < image.getNumChannels(); i++) {
      
                                      try {
                                          TiffImage channelImage = (TiffImage) image.clone();
                                          channelImage.setCurrentTiffChannel(i);
                                          // using the channel color rather than hardcoding to DAPI
                                          channelImage.setColorFromChannelWavelength(i);
      
                                          cimage.addImage(channelImage, new FiveDImageCompositeAttributes(null, i, 0, 0), false, true);
                                      } catch (InvalidFileFormatException e1) {
                                          Debug.warn("Failed to add image to composite", e1);
                                      }
                                  }
                                  vip.set5DImage(cimage);
                                  // The window title is the file name with ".tif" removed, so
                                  // "cells.tif" shows as "TIFF Image: cells". The frame title is
                                  // updated too only for data-review composite containers.
                                  m_Holder.setTitle("TIFF Image: " + selectedFile.getName().replace(".tif", ""));
                                  if (m_MultiViewerPanelHolder instanceof DataReviewCompositeRenderer)
                                      ((DataReviewCompositeRenderer)m_MultiViewerPanelHolder).updateFrameTitle("TIFF Image: " + selectedFile.getName().replace(".tif", ""));
                              }
                          }
                      }
                  }
              });
              add(m_LoadTiffItem);
            }
        }
        
        
        // The guard skips these items when the constructor was given null. Both start disabled
        // because they need a holder, and _updateSendVisualsSubMenu enables them.
        if (m_MultiViewerPanelHolder != null) {
            m_SendVisualsSubMenu = new JMenu("Send Visuals To...");
            add(m_SendVisualsSubMenu);
            
            m_LoadVisualsItem = new JMenuItem("Load Visual Settings From File");
            m_LoadVisualsFromFileAction = new LoadVisualsFromFileAction();
            m_LoadVisualsItem.addActionListener(m_LoadVisualsFromFileAction);
            add(m_LoadVisualsItem);
            
            m_SendVisualsSubMenu.setEnabled(false);
            m_LoadVisualsItem.setEnabled(false);
        }
    }
    
    
    /**
     * Runs on each setHolder call. It sets the load action's destination from the holder's type
     * and rebuilds the Send Visuals entries; nothing happens while the holder is null.
     */
    private void _updateSendVisualsSubMenu() {
        
        if (this.m_Holder != null) {
    
            // Composite viewers give both the data review model and the colour scaling model.
            // Single channel viewers give only their focused panel's scaling model, with null for
            // the review model.
            if (m_Holder instanceof CompositeViewer) {
                m_LoadVisualsFromFileAction.setDestinationModels(((CompositeViewer) m_Holder).getDataReviewModel(),
                                                                 ((CompositeViewer) m_Holder).getColorDisplayScalingModel());
                m_LoadVisualsItem.setEnabled(true);
            }
            else if (m_Holder instanceof SingleChannelViewer) {
                m_LoadVisualsFromFileAction.setDestinationModels(null,
                                                                 ((SingleChannelViewer) m_Holder).getFocusedImagePanel().getDisplayScalingModel() );
                m_LoadVisualsItem.setEnabled(true);
            }
            else {
                m_LoadVisualsItem.setEnabled(false);
            }
    
            // Refresh items under Send Visuals To...
            m_SendVisualsSubMenu.removeAll();
            m_SendVisualsSubMenu.setEnabled(true);
            JMenuItem item;
            // Send visuals to file
            item = new JMenuItem("File");
            if (m_Holder instanceof CompositeViewer) {
                item.addActionListener(new SendVisualsToFileAction((CompositeViewer) m_Holder));
            }
            else if (m_Holder instanceof SingleChannelViewer) {
                item.addActionListener(new SendVisualsToFileAction((SingleChannelViewer) m_Holder));
            }
            m_SendVisualsSubMenu.add(item);
    
            // Send visuals to other windows
            if (m_Holder instanceof CompositeViewer) {
                for (Map.Entry entry : m_MultiViewerPanelHolder.getEntrySet()) {
    
                    // Do not add "Send Visuals To..." for this one, and ONLY if it is a CompositeViewer
                    if (entry.getValue() == m_Holder || 
                            !(m_Holder instanceof CompositeViewer) || 
                            !(entry.getValue() instanceof CompositeViewer)) {
                        continue;
                    }
    
                    // Exclude empty windows
                    String title = ((ISingleRendererContainer) entry.getValue()).getTitle();
                    // Windows titled exactly "Empty" are skipped.
                    if (title.equals("Empty"))
                        continue;
    
                    // Separate this entry's key without "KEY |" and TRIM IT! and then order
                    // them
                    String key = ((String) entry.getKey()).replace("KEY |", "").trim();
                    Integer order = -1;
                    try {
                        order = Integer.valueOf(key);
                    } catch (Exception e) {
                        // Do nothing
                    }
                    // Now mimic the Window menu
                    title = "Window " + (order > 0 ? (order + 1) : "") + " (" + (title != null ? title : "") + ")";
                    item = new JMenuItem(title);
                    item.addActionListener(new SendVisualsAction((CompositeViewer) m_Holder,
                                                                 (CompositeViewer) entry.getValue()));
    
                    m_SendVisualsSubMenu.add(item);
                }
            }
        }
        
    }
    
    
    
    
    /**
     * Call before the menu is shown for a given container. Besides storing the holder and
     * refreshing the submenu, it assumes the holder's focused panel is non-null, because all three
     * tool lookups dereference it.
     */
    public void setHolder(final ISingleRendererContainer holder) {
        this.m_Holder = holder;
        _updateSendVisualsSubMenu();

        if (m_ImageInspectAction != null) {
            m_ImageInspectAction.setPanelProvider( this.m_Holder );
        }
        
        ScaleBarTool tool = this.m_Holder.getFocusedImagePanel().getScaleBarTool();
        if (tool != null) {
            // Remove the property change listener in case it is already registered. If the viewer popup menu
            // has not inited the property change event, then the listener will instead be added below 
            tool.removePropertyChangeListener(this);
            // Now made sure the checkbox state matches the tool and add property change listener
            if (tool.isEnabled() != m_ScaleBarButton.isSelected())
                m_ScaleBarButton.setSelected(tool.isEnabled());
            // Listen for changes to the tool
            tool.addPropertyChangeListener(this);
        }

        AnnotationTool annotationTool = this.m_Holder.getFocusedImagePanel().getAnnotationTool();
        if (annotationTool != null) {
            // Remove the property change listener in case it is already registered. If the viewer popup menu
            // has not inited the property change event, then the listener will instead be added below 
            annotationTool.removePropertyChangeListener(this);
            // Now made sure the checkbox state matches the tool and add property change listener
            if (annotationTool.isEnabled() != m_AnnotationButton.isSelected())
                m_AnnotationButton.setSelected(annotationTool.isEnabled());
            // Listen for changes to the tool
            annotationTool.addPropertyChangeListener(this);
        }
        
        CrosshairTool crosshairTool = this.m_Holder.getFocusedImagePanel().getCrosshairTool();
        if (crosshairTool != null) {
            // Remove the property change listener in case it is already registered. If the viewer popup menu
            // has not inited the property change event, then the listener will instead be added below 
          crosshairTool.removePropertyChangeListener(this);
            // Now made sure the checkbox state matches the tool and add property change listener
            if (crosshairTool.isEnabled() != m_CrosshairButton.isSelected())
              m_CrosshairButton.setSelected(crosshairTool.isEnabled());
            // Listen for changes to the tool
          crosshairTool.addPropertyChangeListener(this);
        }
    }

    /**
     * The provider methods read from the current holder and throw if setHolder has not been
     * called.
     */
    @Override
    public ViewerImagePanel getFocusedImagePanel() {
        return this.m_Holder.getFocusedImagePanel();
    }


    @Override
    public List<ViewerImagePanel> getAllImagePanels() {
        // Only the focused panel is returned, wrapped in a new modifiable single-element list.
        return new ArrayList<ViewerImagePanel>( Arrays.asList(getFocusedImagePanel()) );
    }



    @Override
    public ZoomModel getZoomModel() {
        return this.m_Holder.getFocusedImagePanel().getZoomModel();
    }



    @Override
    public ImageRoiTool getImageRoiTool() {
        
        // For by-channel renderers the ROI tool comes from the container's focused renderer, not
        // from the holder.
        if (isProtocolByChannelRenderer || isAcquisitionByChannelRenderer) {
            return (this.m_MultiViewerPanelHolder).getFocusedRenderer()
                    .getImageRoiTool();
        }
        else
        return this.m_Holder.getImageRoiTool();
    }



    /**
     * Various listeners for updating states/visibilities of widgets
     * by changes (propertyName) in the scale marker, annotation and crosshair tools
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Each block updates its checkbox only when it differs from the tool's state. The early
        // return leaves the whole method, which is harmless because an event carries only one
        // property name.
        if (evt.getPropertyName().equals("ScaleMarkerTool.enabled")) {
            assert evt.getSource() instanceof ScaleBarTool;
            ScaleBarTool sbTool = (ScaleBarTool) evt.getSource();
            if (sbTool.isEnabled() == m_ScaleBarButton.isSelected())
                return;
            m_ScaleBarButton.setSelected(sbTool.isEnabled());
        }
        
        if (evt.getPropertyName().equals("AnnotationTool.enabled")) {
            assert evt.getSource() instanceof AnnotationTool;
            AnnotationTool aTool = (AnnotationTool) evt.getSource();
            if (aTool.isEnabled() == m_AnnotationButton.isSelected())
                return;
            m_AnnotationButton.setSelected(aTool.isEnabled());
        }
        
        if (evt.getPropertyName().equals("CrosshairTool.enabled")) {
          assert evt.getSource() instanceof CrosshairTool;
          CrosshairTool cTool = (CrosshairTool) evt.getSource();
          if (cTool.isEnabled() == m_CrosshairButton.isSelected())
              return;
          m_CrosshairButton.setSelected(cTool.isEnabled());
      }
        
    }


    /**
     * Applies scrollbar visibility to each renderer's focused panel and skips null entries. For
     * acquisition-by-channel containers it also skips slots whose key starts with "Empty", casting
     * them to SingleChannelViewer to read that key.
     */
    public void actionShowAllViewerControls(boolean isShowing) {
        for (IDataReviewRenderer r: m_MultiViewerPanelHolder.getAllRenderers()) {
          ISingleRendererContainer c =  (ISingleRendererContainer)r;
          if (c != null) {
            // Skip empty slots
            if ( isAcquisitionByChannelRenderer && ((SingleChannelViewer )c).getKey().startsWith("Empty"))
              continue;
            c.getFocusedImagePanel().setScrollbarsVisible(isShowing  );
          }
        }
    }
}
