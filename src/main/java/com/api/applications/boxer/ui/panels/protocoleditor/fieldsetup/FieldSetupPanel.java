/*
 * Lets the user choose how imaging fields are placed in a well, and shows those fields on a scaled
 * drawing of the well. A combo box picks one of four placement modes, switches a card panel to
 * that mode's settings and writes the mode into the shared FieldSetupModel from getInstance. The
 * inner renderer paints the well, any exclusion zone and the field rectangles from that model. It
 * also turns mouse presses, drags and clicks into selecting, moving or shifting fields. Protocol,
 * plate map, device, objective, pixel size, UI mode, visibility and model property events lead to
 * redraws or to a resync of the combo box. The well geometry worked out during painting is kept in
 * fields and reused by the mouse handlers, so mouse input is converted correctly only after at
 * least one paint.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.Spacing;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.PixelSizeEvent;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.events.UIModeEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.PixelSizeListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.listeners.UIModeListener;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.ToggleActionButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.overlays.DefaultROIImageOverlayRenderer;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel.FieldSpacingType;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel.FixedSpacingType;
import com.api.applications.boxer.ui.test.IncellTestUtils;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.iwl.interfacedef.IImageOverlayRenderer;
import com.api.iwl.panel.BaseImageDisplayPanel;
import com.api.iwl.util.GuiUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A single instance serves as the listener for every interface it implements: the constructor
 * registers it with EventNotifier for six properties, with the model for property changes and with
 * itself for hierarchy changes.
 */
public class FieldSetupPanel extends JPanel implements CurrentProtocolListener, PropertyChangeListener, PixelSizeListener, DeviceListener, ObjectiveListener, PlateMapListener, UIModeListener, HierarchyListener
{

	/**
	 * Each key is both a combo box item and a CardLayout card name, so the selected item text can
	 * go straight to the card layout. The item listener compares items with these constants by
	 * reference. That matches because the combo box is filled with these same String instances,
	 * and items built any other way would not match.
	 */
	public static final String FIELD_SPACING_RANDOMIZING_KEY = "Randomized Placement";
	public static final String FIELD_SPACING_FIXED_KEY = "Fixed Spacing";
	public static final String FIELD_SPACING_CUSTOM_KEY = "Custom Placement";
	public static final String FIELD_SPACING_POINTLIST_KEY = "Point List";
	private final BoxerAppWindow m_MainFrame;
	private final _FieldSetupOverlayRenderer m_PaintingComponent;

	/**
	 * Pixel geometry of the drawn well. drawOverlay writes these on every paint, and the
	 * canvas/well coordinate conversions read them. All four stay zero until the first paint with
	 * a non-empty canvas and a known well.
	 */
	private int m_WellStart_X_InCanvas = 0, m_WellStart_Y_InCanvas = 0, m_WellWidthInCanvas = 0, m_WellHeightInCanvas = 0;
	private CardLayout m_CardLayout;
	/**
	 * The child settings panels and the popup menu all receive this same model instance, so a
	 * change made in one of them is seen everywhere.
	 */
	FieldSetupModel m_Model;

	/**
	 * JComboBox showing available spacing modes
	 */
	private JComboBox<String> m_SpacingTypeComboBox;
	/**
	 * Card panel holding the settings of the selected spacing mode
	 */
	private JPanel m_FieldSpacingCenterPanel;
	/** 
	 * Button to re-center all fields
	 */
	private ActionButton m_ReCenterButton;
	/**
	 * Button to toggle display of index for each field
	 */
	private ToggleActionButton m_NumberButton;
	
	private FieldSetupRowColumnPanel m_RowColumnSetupPanel;
	private FieldSetupFixedSpacingPanel m_FixedSpacingPanel;
	private FieldSetupCustomPanel m_CustomPanel;
	private FieldSetupRandomizedPanel m_RandomPlacementPanel;
	
	/**
	 * Cleared while the protocol is being updated from the GUI
	 */
	private boolean m_IsListening = true;
	/**
	 * Cleared while the combo box selection is set from the model, so the resulting Swing event is ignored
	 */
	private boolean m_IsSpacingListening = true;
	
	private final ImageIcon m_ZoomToROIIcon, m_ZoomToROIOnIcon;
	private final ImageIcon m_ZoomInIcon, m_ZoomOutIcon;
	private final ImageIcon m_HomeIcon;
	private ActionButton m_ZoomInRoiButton;
	private ActionButton m_ZoomInButton;
	private ActionButton m_ZoomOutButton;
	private ActionButton m_HomeButton;
	private FieldSetupPointListPanel m_PointListPanel;
	private FieldSetupPopupMenu m_PopupMenu;
	/**
	 * Kept in a field so the anonymous listener can remove and re-add itself while it restores a
	 * cancelled selection.
	 */
	private ItemListener m_SpacingItemListener;
	/** 
	 * creates the panel
	 * @param frame the main application window
	 */
	public FieldSetupPanel(BoxerAppWindow frame) {
		m_MainFrame = frame;
		m_Model=FieldSetupModel.getInstance();
		setPreferredSize(new Dimension(620,380));
		setBorder(GuiUtil.topMatteBorder);
		setLayout(new BorderLayout());

		JPanel wellPlatePanel = new JPanel();
		wellPlatePanel.setLayout(new BorderLayout());
		wellPlatePanel.setBorder(new EmptyBorder(0, 0, 0, 5));


		// The row/column setup sits above the placement combo box in the left column and works
		// directly on the shared model.
		m_RowColumnSetupPanel = new FieldSetupRowColumnPanel(m_Model);
		wellPlatePanel.add(m_RowColumnSetupPanel, BorderLayout.NORTH);

		// create the fields placements type combo box
		Vector<String> comboBoxList = new Vector<>();
		// The order of adding sets the display order. The JComboBox constructor selects the first
		// item, Fixed Spacing, before the item listener is attached, so no selection event fires
		// at startup. Fixed is also the first card added, which makes it the card CardLayout shows
		// at first.
		comboBoxList.add(FIELD_SPACING_FIXED_KEY);
		comboBoxList.add(FIELD_SPACING_RANDOMIZING_KEY);
		comboBoxList.add(FIELD_SPACING_CUSTOM_KEY);
		comboBoxList.add(FIELD_SPACING_POINTLIST_KEY);
		m_SpacingTypeComboBox = new JComboBox<>(comboBoxList);
		m_SpacingTypeComboBox.addItemListener(m_SpacingItemListener = new ItemListener() {
			
			// For a selection change, JComboBox sends a DESELECTED event for the old item before
			// the SELECTED event for the new one. The old item is kept here so that a cancelled
			// switch to Fixed Spacing can put it back.
			private String m_DeselectedItem = null;
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() != ItemEvent.SELECTED) {
					m_DeselectedItem = e.getItem().toString();
					return;
				}
				if (e.getItem() == FIELD_SPACING_FIXED_KEY) {
					// The Fixed branch runs later on the event queue, so m_IsSpacingListening is
					// captured now as an argument. By the time the runnable runs, _updateFromModel
					// has already set the flag back to true. Reading the flag then would show the
					// confirmation dialog even for a change that came from the model.
					SwingUtilities.invokeLater(new RunnableWithArgs(e.getItem().toString(), m_IsSpacingListening) {
						@Override
						public void run() {
							String cardName = (String)getArgs()[0];
							Boolean isListening = (Boolean)getArgs()[1];
							// Only a selection made by the user asks for confirmation; a selection
							// set by _updateFromModel goes straight to the reset below.
							if (isListening) {
								int result = JOptionPane.showConfirmDialog(
										m_MainFrame,
										"Returning to the Fixed Spacing setup will remove custom positions and ordering. Continue?",
										"Reset fields?",
										JOptionPane.OK_CANCEL_OPTION);
								if (result != JOptionPane.OK_OPTION) {
									//Restore the previous selection without triggering this listener, and do not change the model
									m_SpacingTypeComboBox.removeItemListener(m_SpacingItemListener);
									m_SpacingTypeComboBox.setSelectedItem(m_DeselectedItem);
									m_SpacingTypeComboBox.addItemListener(m_SpacingItemListener);
									return;
								}
							}
							// Fixed mode enables every toolbar button, including Re-center, which
							// the shared tail below disables for all other modes.
							boolean lockedOrGhosted = false;
							m_ReCenterButton.setEnabled(!lockedOrGhosted);
							m_NumberButton.setEnabled(!lockedOrGhosted);
							m_HomeButton.setEnabled(!lockedOrGhosted);
							m_ZoomInButton.setEnabled(!lockedOrGhosted);
							m_ZoomOutButton.setEnabled(!lockedOrGhosted);
							m_ZoomInRoiButton.setEnabled(!lockedOrGhosted);
							m_Model.setType(FieldSpacingType.FIXED);
							// Fixed spacing needs at least one field, so a count of 0 is raised to
							// 1. After that the selection is emptied,
							// resetCCDPanelPositions(false) is called, and the well is redrawn
							// before the Fixed card is shown.
							if (m_Model.getCurrentNumFields() < 1) {
								m_Model.setCurrentNumFields(1);
							}
							m_Model.setSelectedPanelIndices(new ArrayList<Integer>()); //Empty the selected list
							m_Model.resetCCDPanelPositions(false);
							m_PaintingComponent.redrawImage();	//To show the first field of interest
							m_CardLayout.show(m_FieldSpacingCenterPanel, cardName);
						} 
					});
				} else if (e.getItem() == FIELD_SPACING_RANDOMIZING_KEY) {
					// Randomized and Custom both need at least one field. With none, a single
					// offset of (0, 0) is installed as the only panel offset and the count is set
					// to 1 before the type changes.
					if (m_Model.getCurrentNumFields()<1) {
						Vector<Double> firstOffset = new Vector<Double>();
						firstOffset.add(0d); firstOffset.add(0d);
						Vector<Vector<Double>> tmp = new Vector<Vector<Double>>();
						tmp.add(firstOffset);
						m_Model.setCurrentNumFields(1);
						m_Model.setPanelOffsets(tmp);
					}
					// Randomized empties the selection but does not reset positions. Custom,
					// below, keeps the selection and calls resetCCDPanelPositions(false).
					m_Model.setType(FieldSpacingType.RANDOMIZED);
					m_Model.setSelectedPanelIndices(new ArrayList<Integer>()); 
					m_CardLayout.show(m_FieldSpacingCenterPanel, e.getItem().toString());
				} else if (e.getItem()==FIELD_SPACING_CUSTOM_KEY) {
					if (m_Model.getCurrentNumFields()<1) {
						Vector<Double> firstOffset = new Vector<Double>();
						firstOffset.add(0d); firstOffset.add(0d);
						Vector<Vector<Double>> tmp = new Vector<Vector<Double>>();
						tmp.add(firstOffset);
						m_Model.setCurrentNumFields(1);
						m_Model.setPanelOffsets(tmp);
					}
					m_Model.setType(FieldSpacingType.CUSTOM);
					m_Model.resetCCDPanelPositions(false);
					m_CardLayout.show(m_FieldSpacingCenterPanel, e.getItem().toString());
				} else if (e.getItem() == FIELD_SPACING_POINTLIST_KEY) {
					// With the flag cleared, the selection came from the model, which is already
					// in point-list mode; only the card is switched, and the model is neither
					// retyped nor reset.
					if (m_IsSpacingListening ) {
						// The Yes/No question is shown later on the event queue, while setType and
						// resetCCDPanelPositions below run at once, so the mode is already point
						// list when the dialog appears. Yes rebuilds the point list from an empty
						// vector, leaving zero points. No leaves the current fields as they are.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								int res = JOptionPane.showConfirmDialog(FieldSetupPanel.this, 
																		"<HTML>To remove the current fields and start with zero points in the point list, select Yes.<BR>"
																		+ "To save the current fields and convert them to a point list, select No.<BR><BR>"
																		+ "Clear the current fields?",
																		"Clear Current Fields?", 
																		JOptionPane.YES_NO_OPTION);
								if (res==JOptionPane.YES_OPTION) {
									Vector<Vector<Double>> tmp = new Vector<Vector<Double>>();
									m_Model.rebuildPointList(tmp);
								}
							}
						});
						m_Model.setType(FieldSpacingType.POINTLIST);
						m_Model.resetCCDPanelPositions(false);
					}	
					m_CardLayout.show(m_FieldSpacingCenterPanel, e.getItem().toString());
				}
				// Shared tail for the three non-Fixed modes. Re-center is always disabled, and the
				// numbering and zoom buttons are disabled only in point-list mode, where the
				// drawing shows a notice instead of fields. The Fixed branch does its own enabling
				// inside its deferred runnable, so it is excluded here.
				if (e.getItem() != FIELD_SPACING_FIXED_KEY) {
					boolean usePlateView = _selectUsingPlateView();
					m_ReCenterButton.setEnabled(false);
					m_NumberButton.setEnabled(!usePlateView);
					m_HomeButton.setEnabled(!usePlateView);
					m_ZoomInButton.setEnabled(!usePlateView);
					m_ZoomOutButton.setEnabled(!usePlateView);
					m_ZoomInRoiButton.setEnabled(!usePlateView);
					m_PaintingComponent.repaint();	//To show the first field of interest
				}
			}
		});

		JPanel comboboxPanel = new JPanel();
		comboboxPanel.setLayout(new BorderLayout());
		JPanel temp = new JPanel();
		temp.setLayout(new FlowLayout(FlowLayout.LEADING));
		JLabel comboboxLabel = new JLabel("Field Placement");
		comboboxLabel.setToolTipText("Select a method of placing the fields within each well.");
		temp.add(comboboxLabel);
		temp.add(m_SpacingTypeComboBox);
		comboboxPanel.add(temp, BorderLayout.NORTH);
		JPanel innerPlatePanel = new JPanel();
		comboboxPanel.add(innerPlatePanel, BorderLayout.CENTER);

		wellPlatePanel.add(comboboxPanel, BorderLayout.CENTER);
		add(wellPlatePanel, BorderLayout.WEST);

		JPanel wellViewPanel = new JPanel();

		wellViewPanel.setLayout(new BorderLayout());
		wellViewPanel.setBorder(GuiUtil.loweredbevelBorder);
		
		JPanel localToolBarPanel = new JPanel();
		localToolBarPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		
        m_ZoomToROIIcon = SimpleImageIcon.loadImageIcon("/images/zoom_selection20.png");
        m_ZoomToROIOnIcon = SimpleImageIcon.loadImageIcon("/images/zoom_selection_on20.png");
        m_ZoomInIcon = SimpleImageIcon.loadImageIcon("/images/zoom_in20.png");
        m_ZoomOutIcon = SimpleImageIcon.loadImageIcon("/images/zoom_out20.png");
        m_HomeIcon = SimpleImageIcon.loadImageIcon("/images/home20.png");
		m_ZoomInButton = new IUIActionButton(m_ZoomInIcon);
		m_ZoomInButton.setToolTipText("Zoom In");
		localToolBarPanel.add(m_ZoomInButton);
		m_ZoomOutButton = new IUIActionButton(m_ZoomOutIcon);
		m_ZoomOutButton.setToolTipText("Zoom Out");
		localToolBarPanel.add(m_ZoomOutButton);
		m_ZoomInRoiButton = new IUIActionButton(m_ZoomToROIIcon);
		m_ZoomInRoiButton.setToolTipText("Zoom to Selection");
		localToolBarPanel.add(m_ZoomInRoiButton);
		m_HomeButton = new IUIActionButton(m_HomeIcon);
		m_HomeButton.setToolTipText("Reset Zoom");
		localToolBarPanel.add(m_HomeButton);
		m_ReCenterButton = new ActionButton("Re-center");
		m_ReCenterButton.setToolTipText("Re-center all fields");
		// Re-center sets the model's shift back to zero. drawOverlay adds that shift to every
		// field centre, so all fields move back around the well centre.
		m_ReCenterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_Model.setShiftPositionX(0);
				m_Model.setShiftPositionY(0);
				m_PaintingComponent.redrawImage();
			} 
		});
		m_NumberButton = new ToggleActionButton("1..2..3");
		m_NumberButton.setToolTipText("Display field order index");
		// Field numbers are shown by default. The toggle only needs a redraw because drawOverlay
		// reads isSelected on every paint.
		m_NumberButton.setSelected(true);
		m_NumberButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_PaintingComponent.redrawImage();
			}
		});
		localToolBarPanel.add(m_ReCenterButton);
		localToolBarPanel.add(m_NumberButton);
		wellViewPanel.add(localToolBarPanel, BorderLayout.NORTH);
		
		JPanel paintingPanel = new JPanel();
		paintingPanel.setLayout(new BorderLayout());
		m_PaintingComponent = new _FieldSetupOverlayRenderer();
		paintingPanel.add(m_PaintingComponent, BorderLayout.CENTER);
		wellViewPanel.add(paintingPanel, BorderLayout.CENTER);
		add(wellViewPanel, BorderLayout.CENTER);
		
		innerPlatePanel.setLayout(new BorderLayout());
		
		// One card per placement mode. Each card is added under the same key string the combo box
		// shows, which is what the item listener passes to m_CardLayout.show.
		m_FieldSpacingCenterPanel=new JPanel();
		m_CardLayout=new CardLayout();
		m_FieldSpacingCenterPanel.setLayout(m_CardLayout);
		innerPlatePanel.add(m_FieldSpacingCenterPanel, BorderLayout.CENTER);
		m_FixedSpacingPanel=new FieldSetupFixedSpacingPanel(m_Model);
		m_CustomPanel=new FieldSetupCustomPanel(m_Model);
		m_RandomPlacementPanel=new FieldSetupRandomizedPanel(m_Model);
		m_PointListPanel = new FieldSetupPointListPanel(m_Model);
		
		m_FieldSpacingCenterPanel.add(FIELD_SPACING_FIXED_KEY, m_FixedSpacingPanel);
		m_FieldSpacingCenterPanel.add(FIELD_SPACING_RANDOMIZING_KEY, m_RandomPlacementPanel);
		m_FieldSpacingCenterPanel.add(FIELD_SPACING_CUSTOM_KEY, m_CustomPanel);
		m_FieldSpacingCenterPanel.add(FIELD_SPACING_POINTLIST_KEY, m_PointListPanel);
		
		
		// Of the model's property changes, propertyChange acts only on the field selection
		// property.
		m_Model.addPropertyChangeListener(this); // listen to events for updating the panel

		// Zoom to Selection puts the renderer into ROI mode and swaps in the highlighted icon. The
		// next left-button release in mouseReleased zooms to the dragged region, leaves ROI mode
		// and restores the normal icon.
		m_ZoomInRoiButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_PaintingComponent.zoomToROIRequired();
				m_ZoomInRoiButton.setIcon(m_ZoomToROIOnIcon);
			}
		});
		
		m_ZoomInButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_PaintingComponent.zoomIn();
			}
		});
		
		m_ZoomOutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_PaintingComponent.zoomOut();
			}
		});
		
		m_HomeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_PaintingComponent.resetToDefault();
				m_PaintingComponent.zoomOut(); //Reset the zoom factor, but keep the image scaled to the window
			}
		});
		
		IncellTestUtils.setTestable(this);
		
		// Registration comes after every component has been created, because these callbacks use
		// m_PaintingComponent and the combo box.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PIXEL_SIZE_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.DEVICE_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.UIMODE_PROPERTY, this);
		this.addHierarchyListener(this);
	}
	
	/**
	 * Disables the editing controls and the four mode panels it holds besides the point list
	 * panel. The zoom and home buttons and the point list panel are not touched, so zooming still
	 * works while locked.
	 */
	public void lockUI()
	{
		m_ReCenterButton.setEnabled(false);
		m_NumberButton.setEnabled(false);
		m_SpacingTypeComboBox.setEnabled(false);
		m_RowColumnSetupPanel.lockUI();
		m_CustomPanel.lockUI();
		m_FixedSpacingPanel.lockUI();
		m_RandomPlacementPanel.lockUI();
	}
	
	/**
	 * Reverses lockUI but applies the mode rules again: Re-center is enabled only in Fixed mode,
	 * and numbering is enabled only outside point-list mode.
	 */
	public void unlockUI()
	{
		boolean usePlateView = _selectUsingPlateView();
		m_ReCenterButton.setEnabled(m_Model.getType() == FieldSpacingType.FIXED);
		m_NumberButton.setEnabled(!usePlateView);
		m_SpacingTypeComboBox.setEnabled(true);
		m_RowColumnSetupPanel.unlockUI();
		m_CustomPanel.unlockUI();
		m_FixedSpacingPanel.unlockUI();
		m_RandomPlacementPanel.unlockUI();
	}

	@Override
	public void pixelSizeChanged(PixelSizeEvent event) {
		m_PaintingComponent.redrawImage();
	}

	@Override
	public void deviceChanged(DeviceEvent event) {
		m_PaintingComponent.redrawImage();
	}

	/**
	 * Redraws whenever the panel becomes showing, so model changes made while it was hidden appear
	 * at once.
	 */
	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED)!=0 ) {
			if (isShowing())
			{
				m_PaintingComponent.redrawImage();
			}
		}
	}

	@Override
	public void objectiveChange(ObjectiveEvent event) {
		m_PaintingComponent.redrawImage();
	}
	
	/**
	 * helper class to draw the well and its fields
	 */
	private class _FieldSetupOverlayRenderer extends BaseImageDisplayPanel implements ImageMouseListener, ImageMouseMotionListener, IImageOverlayRenderer
	{
		private Color m_WellBgColor=null;
		private Color m_FrameColor = null;
		private final Stroke m_CCDPanelStroke;
		private final Color m_CCDPanelColor, m_ExclusionZoneColor;
		/**
		 * Well coordinates of the last left-button press. Shift drags measure from it as a fixed
		 * origin, while field drags move it forward on every event.
		 */
		private Point2D.Float m_StartPoint = null;
		/**
		 * Model shift at press time. Shift drags add their offset to it, and the three hit tests
		 * move each field's bounds by it.
		 */
		private double m_InitialShiftPositionX;
		private double m_InitialShiftPositionY;
		private final int m_Gap = 2;
		/**
		 * Where _findPanelAt begins its circular search. It is set to one past the last single
		 * selection, so that clicking again on overlapping fields can reach the next one.
		 */
		private int m_StartIndex;
		/**
		 * True while the current press may become a rubber-band selection. False when the press
		 * should instead move the selected fields.
		 */
		private boolean m_DragSelect;
		private Point2D m_DragStartPoint;
		/**
		 * Set when a Ctrl/Shift press has already added the field under the pointer, so the
		 * following mouseClicked does not toggle that field off again.
		 */
		private boolean m_ClickDone;
		/**
		 * Shift was held at the press, so the rubber band takes fields out of the selection
		 * instead of adding them.
		 */
		private boolean m_IsRemoving;
		protected final DefaultROIImageOverlayRenderer m_ROIImageOverlayRenderer;
		/**
		 * Side length in pixels of the square ARGB backing image that the overlay is drawn over.
		 */
		private static final int s_BufferSize=2048;

		public _FieldSetupOverlayRenderer() {
			m_WellBgColor=IUIResources.getPlateGraphicsColor();
			m_FrameColor=Color.GRAY.darker();
			m_CCDPanelStroke=new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
			m_CCDPanelColor=Color.PINK.darker();
			m_ExclusionZoneColor=Color.PINK.brighter();
			m_ROIImageOverlayRenderer=new DefaultROIImageOverlayRenderer(this);
			setBufferedImage(new BufferedImage(s_BufferSize, s_BufferSize, BufferedImage.TYPE_4BYTE_ABGR));
			addImageMouseListener(this);
			addImageMouseMotionListener(this);
			addImageOverlayRenderer(this);
			// Fitting is deferred to the event queue so it runs only after construction has
			// finished.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					resetToDefault();
				}
			});
		}

		@Override
		public int getZPriority() {
			return DEFAULT_ZPRIORITY;
		}

		@Override
		public boolean ignoreRefreshRate() {
			return true;
		}
		
		/**
		 * Reloads the well fill colour on a look-and-feel change, before the superclass refreshes
		 * the component.
		 */
		@Override
		public void updateUI() {
			m_WellBgColor=IUIResources.getPlateGraphicsColor();
			super.updateUI();
		}

		/**
		 * Paints the well, the optional exclusion zone, the field rectangles and the rubber band
		 * into imageGeom. Along the way it stores the well's pixel origin and size in the outer
		 * fields; the coordinate conversions depend on those values, so the order of the steps
		 * matters.
		 */
		@Override
		public void drawOverlay(Graphics2D g, Rectangle tileGeom, Rectangle imageGeom, Rectangle tileImageGeom, double viewResize) {
			
			// Calculate the sizes and positions to draw the well
			GuiUtil.antiAlias(g);
			int canvasWidth = imageGeom.width;
			int canvasHeight= imageGeom.height;
			int canvasCenterX= imageGeom.x + imageGeom.width/2;
			int canvasCenterY= imageGeom.y + imageGeom.height/2;
			
			
			// The gap leaves a 2-pixel margin on every side; canvas 404x304 becomes 400x300.
			canvasWidth -= m_Gap*2;
			canvasHeight -= m_Gap*2;

			// The clip starts as imageGeom. If a showing JViewport ancestor exists, the clip
			// becomes its screen bounds intersected with this component's screen bounds, shifted
			// back into this component's coordinates, so drawing stays inside the visible scrolled
			// area.
			Rectangle clip = imageGeom;
			Component walker=getParent();
			while(walker != null){
				if((walker instanceof JViewport) && walker.isShowing() && isShowing()){
					Rectangle r=walker.getBounds();
					r.setLocation(walker.getLocationOnScreen());
					Rectangle me = new Rectangle(this.getLocationOnScreen(), this.getSize());
					clip = r.intersection(me);
					clip.x -= me.x;
					clip.y -= me.y;
					break;
				}
					walker=walker.getParent();
			}
			g.clip(clip);

			if (canvasHeight <= 0 || canvasWidth <= 0)
			{
				return; //Avoid divide by zero from the following calculations...
			}
			WellInfo usedWell = m_Model.getCurrentUsedWell();
			if (usedWell == null)
			{
				return; //	Well hasn't been initialized yet
			}
			// The well is fitted into the canvas while keeping the model's spacing ratio. Example:
			// canvas 400x300 (ratio 1.33) and spacing 9000x9000 (ratio 1) give the height branch:
			// well 300x300, start x = (400-300)/2+2 = 52, start y = 2.
			if (((float)canvasWidth)/canvasHeight >= (m_Model.getWellSpacingX_um()/m_Model.getWellSpacingY_um()))
			{
				//Draw well using canvasHeight as a reference
				m_WellHeightInCanvas = canvasHeight;
				m_WellWidthInCanvas = (int)Math.round(m_WellHeightInCanvas * m_Model.getWellSpacingX_um()/m_Model.getWellSpacingY_um());
				m_WellStart_X_InCanvas = (canvasWidth - m_WellWidthInCanvas)/2 + m_Gap;
				m_WellStart_Y_InCanvas = m_Gap;
			}
			else
			{
				//Draw well using canvasWidth as a reference
				m_WellWidthInCanvas = canvasWidth;
				m_WellHeightInCanvas = (int)Math.round(m_WellWidthInCanvas * m_Model.getWellSpacingY_um()/m_Model.getWellSpacingX_um());
				m_WellStart_X_InCanvas = m_Gap;
				m_WellStart_Y_InCanvas = (canvasHeight - m_WellHeightInCanvas)/2 + m_Gap;
			}
			//-----------------------
			// Draw the well (shape 0 is a round well)
			int internalWellWidth = (int)Math.round(m_WellWidthInCanvas * usedWell.getInternalWellWidth_um()/usedWell.getWellSpacingX_um());
			int internalWellHeight = (int)Math.round(m_WellHeightInCanvas * usedWell.getInternalWellHeight_um()/usedWell.getWellSpacingY_um());
			int corner_position_x = canvasCenterX - internalWellWidth/2;
			int corner_position_y = canvasCenterY - internalWellHeight/2;
			if (usedWell.getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR){
				g.setColor(m_WellBgColor);
				g.fillOval(corner_position_x, corner_position_y, internalWellWidth, internalWellHeight);
				g.setColor(m_FrameColor);
				g.drawOval(corner_position_x, corner_position_y, internalWellWidth, internalWellHeight);
			}
			else{
				g.setColor(m_WellBgColor);
				g.fillRect(corner_position_x, corner_position_y, internalWellWidth, internalWellHeight);
				g.setColor(m_FrameColor);
				g.drawRect(corner_position_x, corner_position_y, internalWellWidth, internalWellHeight);
			}

			// The notice is drawn before the early return, so in point-list mode the well outline
			// appears with the notice text but with no fields or exclusion zone.
			_addUsePlateViewNotice(g);
			if (_selectUsingPlateView()) {
				return; //Don't paint the fields or exclusion zone if grayed out because it's not used in this mode
			}
			
			//-----------------------
			//Draw the exclusion region if it exists (and only for the random mode)
			if (m_Model.getType() == FieldSpacingType.RANDOMIZED)
			{
				if (m_Model.isUseExclusion())
				{
					g.setColor(m_ExclusionZoneColor);
					
					// Radius in pixels equals exclusion size times 1000, scaled by pixels per
					// well-spacing unit. Example: size 1, width 300, spacing 9000 give
					// round(300*1000/9000) = 33. Center mode fills a disc or square of that radius
					// at the centre. The other mode fills the whole interior, repaints an inner
					// area shrunk by the radius on each side, and draws the outline again.
					int exclusionSizeRadius = (int)Math.round(m_WellWidthInCanvas * 1000 * m_Model.getExclusionSize()/ m_Model.getWellSpacingX_um());
					if(m_Model.getExclusionType() == FieldSetupModel.ExclusionType.EXCLUSION_CENTER)
					{
						int exclusion_x = canvasCenterX - exclusionSizeRadius;
						int exclusion_y = canvasCenterY - exclusionSizeRadius;
						if (usedWell.getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR)
						{
							g.fillOval(exclusion_x, exclusion_y, 2*exclusionSizeRadius, 2*exclusionSizeRadius);
						}
						else
						{
							g.fillRect(exclusion_x, exclusion_y, 2*exclusionSizeRadius, 2*exclusionSizeRadius);						
						}
					}
					else //Inclusion
					{
						int innerWidth = internalWellWidth - (2 * exclusionSizeRadius);
						int innerHeight = internalWellHeight - (2 * exclusionSizeRadius);
						int inner_x = canvasCenterX - innerWidth/2;
						int inner_y = canvasCenterY - innerHeight/2;
						if(usedWell.getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR){
							g.fillOval(corner_position_x, corner_position_y, internalWellWidth, internalWellHeight);
							//Clear the center of the oval:
							g.setColor(m_WellBgColor);
							g.fillOval(inner_x, inner_y, innerWidth, innerHeight);
							g.setColor(m_FrameColor);
							g.drawOval(corner_position_x, corner_position_y, internalWellWidth, internalWellHeight);
						}
						else
						{
							g.fillRect(corner_position_x, corner_position_y, internalWellWidth, internalWellHeight);
							//Clear the center of the rectangle:
							g.setColor(m_WellBgColor);
							g.fillRect(inner_x, inner_y, innerWidth, innerHeight);
							g.setColor(m_FrameColor);
							g.drawRect(corner_position_x, corner_position_y, internalWellWidth, internalWellHeight);
						}
					}
				}
			}

			// --------------------------------------
			// Compute the selection rectangle for drag select
			Point2D.Float p = _canvasToWellPosition(canvasCenterX, canvasCenterY);
			Rectangle rect = new Rectangle(0, 0, 0, 0);
			if (m_DragSelect)
			{
				double x0 = m_DragStartPoint.getX() + p.x;
				double y0 = m_DragStartPoint.getY() + p.y;
				// The rubber band runs from the press point to the current pointer.
				// getMousePosition returns null when the pointer is outside the component; rect
				// then stays empty, and only fields already selected are highlighted.
				Point pp  = this.getMousePosition();
				if (pp!=null){
					Point q = _wellToCanvasPosition(x0, y0);
					rect.x = (q.x < pp.x)?q.x:pp.x;
					rect.y = (q.y < pp.y)?q.y:pp.y;
					rect.width = Math.abs(pp.x-q.x);
					rect.height = Math.abs(pp.y-q.y);
				}
			}
			//---------------------
			// Draw the fields
			Vector<CCDPanelInfo> ccdPanelList = m_Model.getPanelInfoList();
			if (ccdPanelList != null) {
				g.setStroke(m_CCDPanelStroke);
				g.setColor(m_CCDPanelColor);
				// The model shift is added here and to every field centre, which moves the
				// crosshair and all fields together.
				double x = p.x + m_Model.getShiftPositionX();
				double y = p.y + m_Model.getShiftPositionY();
				Debug.debug(this, "The ccdPanel in the field setup dialog has size " + m_Model.getPanelInfoList().size());
				for (int i=0; i<ccdPanelList.size(); i++) {
					CCDPanelInfo ccdPanel = ccdPanelList.elementAt(i);
					// Draw a + at the geometric center for reference
					Point q = _wellToCanvasPosition(x, y);
					int r = 10;
					g.drawLine(q.x+r, q.y, q.x-r, q.y);
					g.drawLine(q.x, q.y-r, q.x, q.y+r);
					q = _wellToCanvasPosition(ccdPanel.getPanelCenterPositionX() + p.x + m_Model.getShiftPositionX(),
							ccdPanel.getPanelCenterPositionY() + p.y + m_Model.getShiftPositionY());
					// Field size in pixels is the panel's size over the well spacing, times the
					// well's pixel size, less one pixel. Example: 1000 wide, 9000 spacing, 300 px
					// well gives round(33.3)-1 = 32.
					int panel_width = (int)Math.round(m_WellWidthInCanvas * ccdPanel.getCCDPanelWidth() / m_Model.getWellSpacingX_um()) - 1;
					int panel_height = (int)Math.round(m_WellHeightInCanvas * ccdPanel.getCCDPanelHeight() / m_Model.getWellSpacingY_um()) - 1;
					Rectangle panel_rect = new Rectangle(q.x - panel_width/2, q.y - panel_height/2, panel_width, panel_height);
					
					// When adding, a field is highlighted if it is already selected or under the
					// rubber band. When removing, a field under the band is shown unselected,
					// previewing the result of the release.
					boolean selected = false;
					if (!m_IsRemoving ) {
						selected = rect.intersects(panel_rect) || m_Model.getSelectedPanelIndices().contains(i);
					} else {
						selected = !rect.intersects(panel_rect) && m_Model.getSelectedPanelIndices().contains(i);
					}
					if (selected)
					{
						g.setStroke(new BasicStroke(2.f));
						g.setColor(IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));
						
					}
					// After each field, the colour and stroke are set to the frame colour and a
					// 1-pixel stroke, so one field's blue highlight does not carry over to the
					// next field.
					g.drawRect(panel_rect.x, panel_rect.y, panel_rect.width, panel_rect.height);
					g.setColor(m_FrameColor);
					g.setStroke(new BasicStroke(1f));
					if (m_NumberButton.isSelected())
					{
						g.drawString(String.format("%d", i+1), panel_rect.x + 5, panel_rect.y + 12);
					}
				}

				// The white outline is drawn only outside shift mode, where a drag shifts all
				// fields instead of selecting.
				if (m_DragSelect && !m_Model.isShiftIsOn()) {
					double x0 = m_DragStartPoint.getX() + p.x;
					double y0 = m_DragStartPoint.getY() + p.y;
					Point pp  = this.getMousePosition();

					if (pp!=null){
						Point q = _wellToCanvasPosition(x0, y0);
						g.setColor(Color.white);
						g.drawRect((q.x < pp.x)?q.x:pp.x, (q.y < pp.y)?q.y:pp.y, Math.abs(pp.x-q.x), Math.abs(pp.y-q.y));
						g.setColor(m_FrameColor);
					}
				}
			}
		}

		/**
		 * The popup menu is created on first use and then reused. Only left-button presses go on,
		 * and never in point-list or ROI-zoom mode. The press point and current shift are
		 * recorded, then the selection rules decide whether a later drag selects or moves.
		 */
		@Override
		public void mousePressed(final ImageMouseEvent e) {	
			
			if (e.isPopupTrigger()) {
				if (m_PopupMenu == null) {
					m_PopupMenu = new FieldSetupPopupMenu(m_Model);
				}
				m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());
				return; //not processing any click clicked with the right button...
			}
			if ( e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			if (_selectUsingPlateView()) { //point list spacing doesn't use the overlay to set up the fields
				return;
			}
			if (m_ROIImageOverlayRenderer.isActive())
			{
				return;
			}
			// Image coordinates are multiplied by the display scale factor to get canvas pixels,
			// the space the well geometry was stored in.
			m_StartPoint = _canvasToWellPosition(this.getScaleFactor()*e.getImageX(), this.getScaleFactor()*e.getImageY());
			// These must be set before _findPanelAt and _isPanelSelectedAt run below, because both
			// move every field's bounds by these values.
			m_InitialShiftPositionX = m_Model.getShiftPositionX();
			m_InitialShiftPositionY = m_Model.getShiftPositionY();
			// Converted to coordinates relative to the well centre, the frame field bounds use.
			// Example: spacing 9000x9000 and a press at well (5000, 4000) give (500, -500).
			Point2D.Double mousePositionInWell = new Point2D.Double(m_StartPoint.x - m_Model.getWellSpacingX_um() / 2, m_StartPoint.y - m_Model.getWellSpacingY_um() / 2);
			
			boolean isMultiSelect = e.isControlDown() || e.isShiftDown();
			boolean isExistingSelection = m_Model.getSelectedPanelIndices().size()>0;
			int clickedPanelIndex = _findPanelAt(mousePositionInWell, m_StartIndex);
			boolean isClickedOnField = (clickedPanelIndex!=-1);
			boolean isClickedOnSelected = _isPanelSelectedAt(m_Model.getSelectedPanelIndices(), mousePositionInWell);
			m_DragSelect = true;
			m_ClickDone = false;
			m_DragStartPoint = mousePositionInWell;
			m_IsRemoving = e.isShiftDown();
			// With Ctrl or Shift, a field under the pointer that is not yet selected is added, and
			// the drag stays a rubber band. Without modifiers, clicking outside the selection
			// selects only the clicked field, or clears the selection on empty space; a hit field
			// then moves on drag. Clicking a selected field keeps the selection so the drag moves
			// every selected field.
			if (isMultiSelect) {
				if (!isClickedOnSelected) {
					_addSelectedPanelIndex(clickedPanelIndex);
					m_ClickDone = true;
				}
				if (isClickedOnField) {
					m_DragSelect = true;
				}
			} else {
				if (!isMultiSelect && !isExistingSelection) {
					_setSelectedPanelIndex(clickedPanelIndex);
					if (isClickedOnField) {
						m_DragSelect = false;
					}
				} else if (!isMultiSelect && isExistingSelection && !isClickedOnSelected) {
					_setSelectedPanelIndex(clickedPanelIndex);
					if (isClickedOnField) {
						m_DragSelect = false;
					}
				} else if (!isMultiSelect && isExistingSelection && isClickedOnSelected) { //clicked on selected panel of a current selection 
					m_DragSelect = false;
				}
			}
		}

		/**
		 * Needs the left button held. In shift mode it moves all fields; without a rubber band it
		 * moves the selected fields; otherwise it only redraws so the band follows the pointer.
		 */
		@Override
		public void mouseDragged(ImageMouseEvent e) {
			if (_selectUsingPlateView()) { //point list spacing doesn't use the overlay to set up the fields
				return;
			}
			if (m_ROIImageOverlayRenderer.isActive())
			{
				return;
			}
			if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) {
				return;
			}
			if(m_Model.isShiftIsOn()){
				_updateShiftPosition(e.getImageX(), e.getImageY());
			}else if(!m_DragSelect){
				// Moving fields by hand switches the model to Custom mode first, since the fixed
				// and random layouts no longer apply once positions are edited.
				if (m_Model.getType() != FieldSpacingType.CUSTOM) {
					m_Model.setType(FieldSpacingType.CUSTOM);
				}
				_updatePanelPosition(e.getImageX(), e.getImageY());
			} else {
				m_PaintingComponent.redrawImage();
			}

		}

		@Override
		public void mouseReleased(ImageMouseEvent e) {
			// Popup triggers are also checked on release, because some platforms report them only
			// here.
			if (e.isPopupTrigger()) {
				if (m_PopupMenu == null) {
					m_PopupMenu = new FieldSetupPopupMenu(m_Model);
				}
				m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());
				return; //not processing any click clicked with the right button...
			}
			if ( e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			if (_selectUsingPlateView()) { //point list spacing doesn't use the overlay to set up the fields
				return;
			}
			if (m_ROIImageOverlayRenderer.isActive())
			{
				//In this mode, the purpose of click and drag is to zoom to a selected region in the image
				zoomToROI(m_ROIImageOverlayRenderer.getROI());
				BoxerAppWindow.getDataReviewOverviewRenderer().getDataReviewInternalFrameToolBar().zoomToROIFinished(); //Let all the data review UI respond in the same way
				zoomToROICancelled();  //Disable drag for zooming while the field setup screen is up
				m_DragSelect = false;
				m_IsRemoving = false;
				return;
			}
			// A shift drag applies its final offset on release as well, so the last pointer
			// position counts even if no drag event reported it.
			if(m_Model.isShiftIsOn())
			{
				_updateShiftPosition(e.getImageX(), e.getImageY());
			}else if(m_DragSelect)
			{
				// The release point is converted into the same centre-relative frame as the press.
				// The rectangle is normalised so width and height are positive whatever the drag
				// direction. Each field it intersects is then added or removed.
				Point2D.Float p = _canvasToWellPosition(this.getScaleFactor()*e.getImageX(), this.getScaleFactor()*e.getImageY());
				Point2D end = new Point2D.Double(p.x - m_Model.getWellSpacingX_um() / 2, p.y - m_Model.getWellSpacingY_um() / 2);
				Rectangle2D.Double rect = new Rectangle2D.Double(
						(m_DragStartPoint.getX() < end.getX())? m_DragStartPoint.getX() : end.getX(), 
						(m_DragStartPoint.getY() < end.getY())?m_DragStartPoint.getY() : end.getY(), 
						(Math.abs(end.getX()-m_DragStartPoint.getX())),
						(Math.abs(end.getY()-m_DragStartPoint.getY())));
				for (Integer idx: _findPanelsIn(rect)) {
					if (m_IsRemoving) {
						_removeSelectedPanelIndex(idx);
					} else {
						_addSelectedPanelIndex(idx);
					}
				}
				m_PaintingComponent.redrawImage();
			}
			// Both flags are cleared after every handled left release, so the next press starts
			// without a leftover rubber band or remove mode.
			m_DragSelect = false;
			m_IsRemoving = false;
			m_PaintingComponent.redrawImage();
		}

		@Override
		public void mouseMoved(ImageMouseEvent e) {
		}

		/**
		 * Skipped when the press already handled the click or in point-list mode. It tests the
		 * press point m_StartPoint, not the click point. A plain click replaces the selection,
		 * while Ctrl/Shift toggles the field; clicking empty space passes -1, which clears a plain
		 * selection and does nothing with modifiers.
		 */
		@Override
		public void mouseClicked(ImageMouseEvent e) {
			if ( e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			if ((m_ClickDone) || (_selectUsingPlateView())) { //point list spacing doesn't use the overlay to set up the fields
				return;
			}
			Point2D.Double mousePositionInWell = new Point2D.Double(m_StartPoint.x - m_Model.getWellSpacingX_um() / 2, m_StartPoint.y - m_Model.getWellSpacingY_um() / 2);
			int clickedPanelIndex = _findPanelAt(mousePositionInWell, m_StartIndex);
			boolean isAlreadySelected = m_Model.getSelectedPanelIndices().contains(clickedPanelIndex);
			if (!e.isControlDown() && !e.isShiftDown()) {
				_setSelectedPanelIndex(clickedPanelIndex);
			} else if (!isAlreadySelected) {
				_addSelectedPanelIndex(clickedPanelIndex);
			} else {
				_removeSelectedPanelIndex(clickedPanelIndex);
			}
		}

		@Override
		public void mouseExited(ImageMouseEvent e) {
			m_PaintingComponent.setCursor(Cursor.getDefaultCursor());
		}

		@Override
		public void mouseEntered(ImageMouseEvent e) {
			// The move cursor signals that a drag in shift mode moves all fields together.
			if(m_Model.isShiftIsOn()){
				m_PaintingComponent.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}else{
				m_PaintingComponent.setCursor(Cursor.getDefaultCursor());
			}
		}

		/**
		 * x is measured from the well's left edge. y is measured up from the bottom edge, or down
		 * from the top when the main frame inverts Y. Both are then scaled by spacing over pixels.
		 * Example: start (52,2), 300x300 px, spacing 9000, canvas (202,152): deltas 150 and 150
		 * give well (4500, 4500).
		 */
		private Point2D.Float _canvasToWellPosition(double x_in_canvas, double y_in_canvas)
		{
			Point2D.Float p = new Point2D.Float();
			double deltaX = (x_in_canvas - m_WellStart_X_InCanvas) ;
			double deltaY = (m_WellHeightInCanvas - (y_in_canvas - m_WellStart_Y_InCanvas));
			if (m_MainFrame.isYAxisInverted())
			{
				deltaY = (y_in_canvas - m_WellStart_Y_InCanvas);
			}
			p.setLocation((deltaX * m_Model.getWellSpacingX_um() / m_WellWidthInCanvas), (deltaY * m_Model.getWellSpacingY_um() / m_WellHeightInCanvas));
			return p;
		}

		/**
		 * Exact inverse of _canvasToWellPosition, rounded to whole pixels; with the same example,
		 * well (4500, 4500) maps back to canvas (202, 152).
		 */
		private Point _wellToCanvasPosition(double x_in_well, double y_in_well)
		{
			Point p = new Point();

			double deltaX = (x_in_well * m_WellWidthInCanvas / m_Model.getWellSpacingX_um());
			double deltaY = (y_in_well * m_WellHeightInCanvas / m_Model.getWellSpacingY_um());
			int x_in_canvas = (int)Math.round(deltaX + m_WellStart_X_InCanvas);
			int y_in_canvas = (int)Math.round(m_WellHeightInCanvas - deltaY + m_WellStart_Y_InCanvas);
			if (m_MainFrame.isYAxisInverted())
			{
				y_in_canvas =  (int)Math.round(deltaY  + m_WellStart_Y_InCanvas);
			}
			p.setLocation(x_in_canvas, y_in_canvas);
			return p;
		}

		/**
		 * The offset is always measured from the press point and added to the shift saved at the
		 * press, so repeated drag events do not build up. Example: press x 1000 and initial shift
		 * 200 give, at pointer x 1300, a shift of 500.
		 */
		private void _updateShiftPosition(int eventX, int eventY){
			Point2D.Float p = _canvasToWellPosition(this.getScaleFactor()*eventX, this.getScaleFactor()*eventY);
			float diffX = (p.x - m_StartPoint.x);
			float diffY = (p.y - m_StartPoint.y);
			m_Model.setShiftPositionX(m_InitialShiftPositionX + diffX);
			m_Model.setShiftPositionY(m_InitialShiftPositionY + diffY);
			repaint();
		}
		
		/**
		 * Unlike the shift drag, this one works step by step. Each event moves every in-range
		 * selected field by the distance since the previous event, then moves m_StartPoint
		 * forward. Example: press x 1000, events at 1100 then 1250 move the fields 100 then 150.
		 * Indices out of range are skipped, and the list is written back to the model.
		 */
		private void _updatePanelPosition(int eventX, int eventY){
			CCDPanelInfo panelInfo = null;
			Vector<CCDPanelInfo> infoList = m_Model.getPanelInfoList();
			List<Integer> selectedList = m_Model.getSelectedPanelIndices();
			Point2D.Float p = _canvasToWellPosition(this.getScaleFactor()*eventX, this.getScaleFactor()*eventY);
			float diffX = (p.x - m_StartPoint.x);
			float diffY = (p.y - m_StartPoint.y);

			for (Integer idx: selectedList) {
				panelInfo = null;
				if ((idx >= 0) && (idx < infoList.size())) {
					panelInfo = infoList.get(idx);
				}
				if(panelInfo!=null){
					panelInfo.setPanelCenterPositionX(panelInfo.getPanelCenterPositionX() + diffX);
					panelInfo.setPanelCenterPositionY(panelInfo.getPanelCenterPositionY() + diffY);
				}
			}
			m_StartPoint.x = p.x;
			m_StartPoint.y = p.y;
			m_Model.setPanelInfoList(infoList);
			repaint();
		}
		
		/**
		 * Reports whether p lies inside any selected field's bounds, moved by the press-time
		 * shift. It stops at the first hit and returns false for an empty selection.
		 */
		private boolean _isPanelSelectedAt(List<Integer> selectedIdxList, Point2D p) {
			Rectangle2D rect = null;
			boolean found = false;
			for (Integer idx: selectedIdxList) {
				rect = m_Model.getPanelInfoList().get(idx).getPanelBounds();
				rect.setRect(rect.getX() + m_InitialShiftPositionX, rect.getY() + m_InitialShiftPositionY, rect.getWidth(), rect.getHeight());
				found |= rect.contains(p);
				if (found) {
					break;
				}
			}
			return found;
		}
		
		/**
		 * Circular search starting at startIdx. With 3 fields and startIdx 2, the order is 2, 0,
		 * 1. It returns the first field whose shifted bounds contain p, or -1 when none does; an
		 * empty list skips the loop and also gives -1.
		 */
		private int _findPanelAt(Point2D p, int startIdx) {
			Vector<CCDPanelInfo> panelInfoList = m_Model.getPanelInfoList();
			Rectangle2D rect = null;
			int idx = -1;
			for (int i=0; i<panelInfoList.size(); i++ ){
				idx = startIdx % panelInfoList.size();
				startIdx++;
				rect = panelInfoList.get(idx).getPanelBounds();
				rect.setRect(rect.getX() + m_InitialShiftPositionX, rect.getY() + m_InitialShiftPositionY, rect.getWidth(), rect.getHeight());
				if (rect.contains(p)) {
					break;
				} else {
					idx = -1;
				}
			}
			return idx;
		}
		
		/**
		 * Returns, in index order, every field whose shifted bounds intersect the rectangle; the
		 * release handler adds or removes each of them.
		 */
		private ArrayList<Integer> _findPanelsIn(Rectangle2D.Double rect) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			Vector<CCDPanelInfo> panelInfoList = m_Model.getPanelInfoList();
			for (int i=0; i<panelInfoList.size(); i++) {
				Rectangle2D panel = panelInfoList.get(i).getPanelBounds();
				panel.setRect(panel.getX() + m_InitialShiftPositionX, panel.getY() + m_InitialShiftPositionY, panel.getWidth(), panel.getHeight());
				if (rect.intersects(panel)) {
					list.add(new Integer(i));
				}
			}
			return list;
		}
		
		/**
		 * Works on a copy of the model's list, ignores -1 and duplicates, and always hands the
		 * model a new list so the model publishes the change itself.
		 */
		private void _addSelectedPanelIndex(int panelIdx) {
			if (panelIdx==-1) {
				return;
			}
			ArrayList<Integer> newlist = new ArrayList<>(m_Model.getSelectedPanelIndices());
			if (!newlist.contains(panelIdx)) {
				newlist.add(panelIdx);
			}
			m_Model.setSelectedPanelIndices(newlist);
		}
		
		private void _removeSelectedPanelIndex(int panelIdx) {
			if (panelIdx==-1) {
				return;
			}
			ArrayList<Integer> newlist = new ArrayList<>(m_Model.getSelectedPanelIndices());
			if (newlist.contains(panelIdx)) {
				// Boxing to Integer selects List.remove(Object), which removes by value; a plain
				// int would remove the entry at position panelIdx instead.
				newlist.remove(new Integer(panelIdx));
			}
			m_Model.setSelectedPanelIndices(newlist);
		}
		
		/**
		 * Selects exactly one field, or clears the selection for -1. The search start is moved to
		 * the next field, or back to 0 on clear.
		 */
		private void _setSelectedPanelIndex(int panelIdx) {
			if (panelIdx != -1) {
				ArrayList<Integer> newlist = new ArrayList<Integer>();
				newlist.add(panelIdx);
				m_Model.setSelectedPanelIndices(newlist);
				m_StartIndex = panelIdx + 1;
			} else {
				m_Model.setSelectedPanelIndices(new ArrayList<Integer>());
				m_StartIndex = 0;
			}
		}

		/**
		 * Draws the notice only in point-list mode. Each line is centred horizontally on this
		 * component's bounds, not on imageGeom. The title is bold and sits about 40 px above the
		 * centre, and each later line is 20 px lower, adjusted by half its own text height.
		 */
		private void _addUsePlateViewNotice(Graphics2D g) {
			if (_selectUsingPlateView()) {

				String top = "Use the Plate View below to set up fields";
				String[] bottom = new String[] {
						" ",
						"- Click in the Plate View to create fields. ",
						"- Drag existing fields to reposition them.",
						" ",
						"(Point Lists may be incompatible with Investigator)"
				};

				FontRenderContext frc = g.getFontRenderContext();		
				Font titleFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_P1);
				Font messageFont = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_P1);

				int panelWidth=getWidth();
				int panelHeight=getHeight();
				int viewCenterX=getX()+panelWidth/2;
				int viewCenterY=getY()+panelHeight/2;
				panelWidth -= m_Gap*2;
				panelHeight -= m_Gap*2;

				int leading = -40;
				int incr = 20;
				int y = viewCenterY + leading;
				TextLayout layout = null;
				g.setFont(titleFont);
				g.setColor(Color.BLACK);
				int i=0;
				layout = new TextLayout(top, i==0?titleFont:messageFont, frc);
				Rectangle2D bnds = layout.getBounds();
				double x = viewCenterX - bnds.getWidth()/2.0;
				y = (int)(viewCenterY - bnds.getHeight()/2.0 + leading);
				leading += incr;
				g.setFont(i==0?titleFont:messageFont);
				g.drawString(top, (int)x, y);
				i++;

				// i is already 1 here, so every following line uses the message font.
				for (String msg : bottom) {
					layout = new TextLayout(msg, i==0?titleFont:messageFont, frc);
					bnds = layout.getBounds();
					x = viewCenterX - bnds.getWidth()/2.0;
					y = (int)(viewCenterY - bnds.getHeight()/2.0 + leading);
					g.setFont(i==0?titleFont:messageFont);
					g.drawString(msg, (int)x, y);
					leading = leading + incr;
					i++;
				}
			}
		}
		
		/**
		 * Fits the image to the canvas and redraws. The Home button then calls zoomOut, and the
		 * constructor runs this once after construction.
		 */
		public void resetToDefault(){
			fitToCanvas(false);
			redrawImage();
		}
		
		/**
		 * The ROI renderer is added both as an overlay and as a mouse listener. While it is
		 * active, the field mouse handlers return early, so presses and drags only mark the zoom
		 * region.
		 */
		public void zoomToROIRequired(){
			m_ROIImageOverlayRenderer.activate();
			addImageOverlayRenderer(m_ROIImageOverlayRenderer);
			addImageMouseListener(m_ROIImageOverlayRenderer);
			addImageMouseMotionListener(m_ROIImageOverlayRenderer);
		}
		
		/**
		 * Undoes every registration made by zoomToROIRequired, restores the normal button icon and
		 * redraws; mouseReleased calls it after each ROI zoom.
		 */
		public void zoomToROICancelled(){
			m_ROIImageOverlayRenderer.inactivate();
			removeImageOverlayRenderer(m_ROIImageOverlayRenderer);
			removeImageMouseListener(m_ROIImageOverlayRenderer);
			removeImageMouseMotionListener(m_ROIImageOverlayRenderer);
			m_ZoomInRoiButton.setIcon(m_ZoomToROIIcon);
			redrawImage();
		}
		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only field selection changes in the model need a redraw here; all other geometry changes
		// arrive through plateMapChanged.
		if (evt.getPropertyName() == "Field.selected") {
			m_PaintingComponent.redrawImage();
		}
	}
	
	@Override
	public void plateMapChanged(PlateMapEvent event)
	{
		// Only events for the current protocol count. A mode change resyncs the combo box; changes
		// to field count, layout, spacing, shift, exclusion or offsets only redraw.
		if ( event.isFromCurrentProtocol() )
		{
			if(event.getReason() == PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED)
			{
				_updateFromModel();
			}
			else if ( event.getReason() == PlateMapEvent.Reason.NUMBER_OF_FIELDS_CHANGED ||
					  event.getReason() == PlateMapEvent.Reason.NUMBER_OF_FIELD_ROWS_OR_COLUMNS_CHANGED ||
					  event.getReason() == PlateMapEvent.Reason.FIELD_SPACING_X_CHANGED ||
					  event.getReason() == PlateMapEvent.Reason.FIELD_SPACING_Y_CHANGED ||
					  event.getReason() == PlateMapEvent.Reason.FIELD_SHIFT_CHANGED ||
					  event.getReason() == PlateMapEvent.Reason.FIELD_EXCLUSION_SIZE_CHANGED ||
					  event.getReason() == PlateMapEvent.Reason.FIELD_EXCLUSION_TYPE_CHANGED ||
					  event.getReason() == PlateMapEvent.Reason.NEW_FIELD_OFFSETS_SET)
			{
				m_PaintingComponent.redrawImage();
			}
		}
	}

	@Override
	public void protocolChange(CurrentProtocolEvent event) {
		// Any current-protocol change may bring a different field mode, so the combo box is
		// resynced and the well redrawn.
		_updateFromModel();
	}

	@Override
	public void uiModeChange(UIModeEvent event) {
		repaint();
	}
	
	/**
	 * Copies two settings from the shared model into the current protocol. Every step first checks
	 * that the protocol, plate map and acquisition mode exist.
	 */
	public void retrieveProtocolInfoFromGui() {
		m_IsListening = false;
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol!=null && protocol.getPlateMap()!=null && protocol.getPlateMap().getAcquisitionMode()!=null && protocol.getPlateMap().getAcquisitionMode().getFieldOffsets()!=null) {
			// When no exclusion is used, the field offsets' weight is set to the user-defined
			// acquisition mode constant.
			if (m_Model!=null && (!m_Model.isUseExclusion())) {
				protocol.getPlateMap().getAcquisitionMode().getFieldOffsets().setWeight(ProtocolConfigConstants.ACQUISITIONMODE_MODE_USERDEFINED);
			}
		}
		if (protocol!=null && protocol.getPlateMap()!=null && protocol.getPlateMap().getAcquisitionMode()!=null) {
			Spacing spacing = protocol.getPlateMap().getAcquisitionMode().getSpacing();
			// A Spacing object is created and attached if the acquisition mode has none, so the
			// percentage below always has somewhere to go.
			if (spacing==null) {
				spacing = new Spacing(protocol);
				protocol.getPlateMap().getAcquisitionMode().setSpacing(spacing);
			}
			// The overlap percentage is written only in overlap-type fixed spacing; any other
			// spacing type writes -Double.MAX_VALUE instead.
			if (m_Model.getFixedSpacingType() == FixedSpacingType.FIXED_SPACING_OVERLAP) {
				spacing.setSpacing_percentage(m_Model.getFixedSpacingOverlap());
			} else {
				spacing.setSpacing_percentage(-Double.MAX_VALUE);
			}
		}
		m_IsListening = true;
	}


	/**
	 * Point-list mode sets up fields in the plate view, not in this overlay, so painting and mouse
	 * handling check this to skip field editing.
	 */
	private boolean _selectUsingPlateView() {
		return m_Model.getType()==FieldSpacingType.POINTLIST;
	}


	/**
	 * Updates the spacing type selection from the model
	 */
	private void _updateFromModel() {
		// Maps the model's mode to its combo box key; any type other than the three listed falls
		// back to Fixed Spacing.
		FieldSpacingType mode = m_Model.getType();
		String item = FIELD_SPACING_FIXED_KEY;
		switch (mode) {
			case RANDOMIZED:
				item = FIELD_SPACING_RANDOMIZING_KEY;
				break;
			case CUSTOM:
				item = FIELD_SPACING_CUSTOM_KEY;
				break;
			case POINTLIST:
				item = FIELD_SPACING_POINTLIST_KEY;
				break;
			default:
				item = FIELD_SPACING_FIXED_KEY;
			
		}
		m_IsSpacingListening=false; //Ignore the event generated by Swing replacing the selected item
		// The item listener runs synchronously inside this call and sees the cleared flag, so it
		// takes the model-driven path. Selecting the item that is already shown fires no event.
		m_SpacingTypeComboBox.setSelectedItem(item);
		m_IsSpacingListening=true; //Ensure future events are processed
		
		m_PaintingComponent.redrawImage();
	}
	
}
