/*
 * A Swing panel for manual focus finding. It builds a Z control, a toolbar of imaging settings and
 * coarse and fine arrow buttons, and arranges them according to the chosen orientation.
 * Application events refresh the protocol Zo label and the exposure minimum. Holding an arrow
 * button runs an ArrowWorker on a background thread, which steps Z until the button is released or
 * a move returns false, then restores the protocol's camera settings. The toolbar feeds exposure
 * and binning to the Z control and refreshes it when either spinner changes.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.focusfinder.FigureOfMerit;
import com.api.applications.boxer.data.focusfinder.FigureOfMeritManager;
import com.api.applications.boxer.data.focusfinder.MaxIntenFigureOfMerit;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.SwafEvent;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.SwafListener;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.actions.ChangeBinningAction;
import com.api.applications.boxer.ui.actions.ChangeCameraRoiAction;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.BinningSpinner;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.components.userdefined.ExposureSpinner;
import com.api.applications.boxer.ui.components.userdefined.FocusFinderZControl;
import com.api.applications.boxer.ui.components.userdefined.SoftwareAutoFocusButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.panels.utils.WrappingToolBarLayout;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.managers.ScanResponseManager;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Receives Z control property changes directly, plus application events through the EventNotifier
 * registrations made in the constructor; every event except a SWAF change from another protocol
 * ends up updating the Zo label.
 */
public class FocusFinderPanel extends JPanel implements PropertyChangeListener, SwafListener, CurrentChannelListener, ChannelModifiedListener, ObjectiveListener, CurrentProtocolListener
{	
	/**
	 * The control used by the user to find figure of merit related data in the Z direction
	 */
	private FocusFinderZControl m_ZControl;
	/**
	 * The toolbar for this panel
	 */
	private FocusFinderToolBar m_ToolBar;
	/**
	 * The label showing the protocol's initial Z position
	 */
	private JLabel m_P0Label;
	
	
	/**
	 * Holds the figure-of-merit calculators shared with the Z control; it starts with one active
	 * maximum-intensity measure.
	 */
	private FigureOfMeritManager m_FigureOfMeritManager;
	/**
	 * In vertical layout these buttons sit in this panel; in horizontal layout the toolbar adds
	 * the same button instances and this panel is never placed in the hierarchy.
	 */
	private ButtonPanel m_ButtonControls;
	
	// layout orientation of the panel
	private FocusFinderZControl.Orientation 	m_Orientation;
	
	/**
	 * Property names matched in propertyChange; for both, the event's old value carries the
	 * FigureOfMerit being acted on.
	 */
	private static final String FIGURE_OF_MERIT_ACTIVE_PROPERTY_STR = "FIGURE_OF_MERIT_PROPERTY_STR";
	private static final String CLEAR_FIGURE_OF_MERIT_PROPERTY_STR  = "CLEAR_FIGURE_OF_MERIT_PROPERTY_STR";

	/**
	 * Constructor - creates the controls on this panel
	 * 
	 * @param type the orientation of the panel
	 */
	public FocusFinderPanel(BoxerAppWindow parent, FocusFinderZControl.Orientation type)
	{
		setLayout(new BorderLayout());
		
		// The orientation must be stored before ButtonPanel and FocusFinderToolBar are built,
		// because both constructors call isVertical().
		m_Orientation = type;
		
		m_ButtonControls = new ButtonPanel();
		// The toolbar is built after the button panel because, in horizontal mode, its constructor
		// adds m_ButtonControls' arrow buttons.
		m_ToolBar = new FocusFinderToolBar();
		
		m_FigureOfMeritManager = new FigureOfMeritManager();
		
		FigureOfMerit figureOfMerit = new MaxIntenFigureOfMerit(); 
		figureOfMerit.setActive(true);
		m_FigureOfMeritManager.add( figureOfMerit );

		// The toolbar is passed as the source of exposure and binning, so the Z control reads the
		// current spinner values from it.
		m_ZControl = new FocusFinderZControl( m_ToolBar, m_FigureOfMeritManager, type );
		m_P0Label = new JLabel("", SwingConstants.CENTER);
		m_P0Label.setToolTipText("Protocol initial focus value (Zo) in microns. Press the underlined value to move to focus. If not set, the value is zero.");

		setBorder( new TitledBorder( "Focus Finder" ) );
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// Vertical: arrows above the Zo label, both placed above the Z control. Horizontal: the
		// label goes at the bottom of this panel and the arrows go into the toolbar.
		if (isVertical()) {
			panel.add(m_ButtonControls, BorderLayout.CENTER);
			panel.add(m_P0Label, BorderLayout.SOUTH);
		}

		JPanel zPanel = new JPanel();
		zPanel.setLayout(new BorderLayout());
		zPanel.add(m_ZControl, BorderLayout.CENTER);
		if (isVertical()) {
			zPanel.add(panel, BorderLayout.NORTH);
		}
		add( zPanel, BorderLayout.CENTER );
		if (!isVertical()) {
			add( m_P0Label, BorderLayout.SOUTH );
		}
		add( m_ToolBar, BorderLayout.NORTH );		

		// Pressing the Zo label moves the microscope to that Z position
		m_P0Label.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent e )
			{
				// Only the primary button moves Z, and it moves to the same initialFocus_cc value
				// that the label displays.
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					final NonProtocolModel model = NonProtocolModel.getInstance();
					model.setZPosition_cc(FocusFinderZControl.initialFocus_cc());
				}  
			}
		});
		
		
		// This listener registration routes figure-of-merit toggle, clear and new-data events from
		// the Z control to propertyChange.
		m_ZControl.addPropertyChangeListener(this);
		
		EventNotifier.getInstance().addPropertyListener(EventNotifier.SWAF_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);

		// Sets the label text once at construction, since no event may arrive before the panel is
		// first shown.
		updateP0Label();		
	}	
	
	public void propertyChange(PropertyChangeEvent evt) 
	{
		// For the active toggle, the new value is the Boolean state to apply. Each branch repaints
		// the Z control so its plot shows the change.
		if( evt.getPropertyName().equals(FIGURE_OF_MERIT_ACTIVE_PROPERTY_STR) ) 
		{
			((FigureOfMerit)evt.getOldValue()).setActive((Boolean) evt.getNewValue());
			m_ZControl.repaint();
		} else if( evt.getPropertyName().equals(CLEAR_FIGURE_OF_MERIT_PROPERTY_STR) ) {
			((FigureOfMerit)evt.getOldValue()).clearData();
			m_ZControl.repaint();
		} else if (evt.getPropertyName().equals("NEW_FOM_PROPERTY_STR")) {
			m_ZControl.repaint();
		}
	}
	
	public void swafChanged( SwafEvent aEvent )
	{
		// SWAF changes to protocols other than the current one do not affect the displayed Zo, so
		// they are ignored.
		if (aEvent.isFromCurrentProtocol())
		{
			updateP0Label();
		}
			
	}

	@Override
	public void channelModified( ChannelModifiedEvent evt )
	{
		// Channel, protocol and objective changes all lead to the same refresh: the Zo label and
		// the exposure minimum for the current excitation filter.
		refresh(true);
	}

	@Override
	public void currentChannelChange(CurrentChannelEvent evt)
	{
		refresh(true);
	}
	
	@Override
	public void protocolChange(CurrentProtocolEvent evt)
	{
		refresh(true);
	}

	@Override
	public void objectiveChange(ObjectiveEvent evt)
	{
		refresh(true);
	}

	public void setScannerAvailable()
	{
		// Enables the arrow buttons, the Z control and the toolbar together, so the user cannot
		// start a move while the scanner is busy.
		m_ButtonControls.setEnabled(true);
		m_ZControl.setEnabled(true);
		m_ToolBar.setEnabled(true);
	}
	
	public void setScannerBusy()
	{
		m_ButtonControls.setEnabled(false);
		m_ZControl.setEnabled(false);
		m_ToolBar.setEnabled(false);
	}
	
	/**
	 * Refreshes the state of the UI based on the protocol, channel, and scanner
	 */
	public void refresh(boolean updateTiles)
	{
		// The label is updated before the toolbar, whose refresh returns early when no wavelength
		// is current.
		updateP0Label();
		m_ToolBar.refresh();
		m_ToolBar.repaint();
	}
	
	/**
	 * Sets the label that indicates the initial focus position based on the current protocol
	 */
	public void updateP0Label()
	{
		// %.0f rounds to whole microns, so 1234.6 shows as 1235. The underlined blue span makes
		// the value look clickable, which matches the mouse handler on the label.
		String text = String.format( "<HTML><I>Protocol Z<sub>o</sub></I>: <span style=\"text-decoration:underline; color:blue\">%.0f</span>", FocusFinderZControl.initialFocus_cc() );
		m_P0Label.setText( text );
	}
	
	public boolean isVertical()
	{
		return m_Orientation == FocusFinderZControl.Orientation.VERTICAL;
	}
	
	/**
	 * A legend drawn by hand: a red marker explains the bottom height and a dark green marker the
	 * nominal focus. When the current protocol has a device, its values in microns are appended.
	 */
	private class MarkerLabel extends JLabel
	{
		private double m_Width = 200;
		private double m_Height = 24;
		private String m_Text1 = " = Bottom Height";
		private String m_Text2 = " = Nominal Focus";
		private double m_TextWidth1;
		private double m_TextHeight1;
		private double m_TextWidth2;
		private double m_TextHeight2;
		
		public MarkerLabel()
		{
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g;
			// The texts are reset on each paint so that the device values do not pile up over
			// repeated paints.
			m_Text1 = " = Bottom Height";
			m_Text2 = " = Nominal Focus";
			
			// add in the values of the current protocol's device
			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();	
			if (protocol != null && protocol.getDevice() != null)
			{
				// The bottom height is stored in millimetres, so 0.5 mm becomes 500 um.
				double dHeight_um = 1000 * protocol.getDevice().getBottomHeight_mm();
				double nominFoc_um = protocol.getDevice().calculateNominalFocus_um();
				
				m_Text1 += "  (" + String.format("%.0fum", dHeight_um) + ")";
				m_Text2 += "  (" + String.format("%.0fum", nominFoc_um) + ")";
			}
						
			int size = 3;	// half the size of the icon
			TextLayout textLayout1 = new TextLayout(m_Text1, g2d.getFont(), g2d.getFontRenderContext());
			m_TextWidth1 = textLayout1.getBounds().getWidth();
			m_TextHeight1 = textLayout1.getBounds().getHeight();
			
			TextLayout textLayout2 = new TextLayout(m_Text2, g2d.getFont(), g2d.getFontRenderContext());
			m_TextWidth2 = textLayout2.getBounds().getWidth();
			m_TextHeight2 = textLayout2.getBounds().getHeight();
			
			// add some extra so preferred size can change if needed
			double extra = 15;
			// The width is the wider of the two texts plus 15 pixels of slack. revalidate() then
			// asks the layout to pick up the new getPreferredSize, which adds 50 more.
			m_Width = extra + Math.max(m_TextWidth1, m_TextWidth2);
			
			revalidate();
			
			// The markers are placed m_Width pixels in from the right edge, so they line up with
			// the left of the texts.
			int x = (int) (this.getWidth() - m_Width);
			int y = 8;	

			int[] xPoints1 = new int[] {x , x - size, x + size };
			// The apex sits at (x, y) and the base is 6 pixels above, spanning x-3 to x+3, so the
			// triangle points down. The text baseline is y-3+4, which gives 9 for the first row
			// and 21 for the second.
			int[] yPoints1 = new int[] {y , y - (2 * size), y - (2 * size)};
			
			g2d.setColor(Color.red);
			g2d.fillPolygon(xPoints1, yPoints1, 3);
			g2d.setColor(Color.black);
			g2d.drawString(m_Text1, x + size + 5, Math.round(y - size + 4));
			
			y = 20;

			int[] xPoints2 = new int[] {x , x - size, x + size };
			int[] yPoints2 = new int[] {y , y - (2 * size), y - (2 * size)};
			
			g2d.setColor(Color.green.darker().darker());
			g2d.fillPolygon(xPoints2, yPoints2, 3);
			g2d.setColor(Color.black);
			g2d.drawString(m_Text2, x + size + 5, Math.round(y - size + 4));

		}
		
		@Override
		public Dimension getPreferredSize() 
		{
			// The height stays fixed at 24 pixels, enough for the two rows drawn at y=8 and y=20.
			return new Dimension(50 + (int)m_Width, (int)m_Height);
		}
	}
	
	/**
	 * Swing worker that keeps moving the Z position in steps while an arrow button is held down
	 *
	 */
	class ArrowWorker extends SwingWorker<Void, Void> 
	{
		/**
		 * Control, direction and fineness are fixed at construction. Each press creates a new
		 * worker because a SwingWorker runs only once.
		 */
		private FocusFinderZControl m_Control = null;
		private boolean m_Stop = false;
		private boolean m_ScanUp;
		private boolean m_IsFine;
		
		public ArrowWorker(FocusFinderZControl zControl, boolean scanUp, boolean isFine)
		{
			super();

			m_ScanUp = scanUp;
			m_Control = zControl;
			m_IsFine = isFine;	
		}

		// asks the worker to stop moving
		public void requestStop() 
		{
			// Called on mouse release. It only sets the flag that the move loop checks; the wait
			// cursor shows while the loop and the cleanup in finally finish, and done() resets it.
			m_Stop = true;
			
			if (!this.isDone())
				BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.WAIT_CURSOR);
		}

		@Override
		protected Void doInBackground() throws Exception {

			Thread.currentThread().setName("ArrowWorkerBThread");
			// Focus-finder mode is entered before any move, and the finally block leaves it
			// whatever happens.
			m_ZControl.startFocusFinder();

			double zPos = FocusFinderZControl.currentZ_cc();

			// The Z control listens for acquired images during the moves; the finally block
			// removes it as a listener.
			ScanManager.getSharedInstance().addImageAcquirationEventListener( m_Control );

			try 
			{			
				ICCamera camera = ICScanner.getSharedInstance().getCamera();
				double x = camera.getCameraPositionX_cc();
				double y = camera.getCameraPositionY_cc();

				int sign = (m_ScanUp ? 1 : -1);

				// The step comes from the control for the chosen fineness, with the sign giving
				// the direction. Starting at 1000 with a step of 10 upward, the first move goes to
				// 1010, then 1020, 1030 and so on; downward it goes 990, 980 and so on.
				double step = sign * m_Control.getZStep( (m_IsFine ? FocusFinderZControl.Fineness.FINE : FocusFinderZControl.Fineness.NORMAL));
				zPos = zPos + step;
				// The camera's current X and Y are handed to the control so that only Z changes
				// during the scan.
				m_Control.setXY(x,y);
				// The first move passes false as its last argument and ignores the result. Later
				// moves pass true, and a false return stops the loop.
				m_Control.moveZ(zPos, sign, false);
				ScanResponseManager.getInstance( 3 );
				Thread.currentThread().setName("Snapshot Retake");
				// Switched on only for the length of the move loop; the finally block switches it
				// off again.
				ScanManager.getSharedInstance().setHighPerformanceThreading(true);

				// keep moving until stopped or the move fails
				boolean continueScan = true;
				
				// The loop ends either when requestStop sets the flag from the event thread or
				// when moveZ reports that no further move should be made.
				while( !m_Stop && continueScan) 
				{
					zPos += step;
					continueScan = m_Control.moveZ(zPos, sign, true);
				}
			}
			catch (Throwable e) 
			{
				// Any failure during the moves is only printed. The finally block still restores
				// the camera state and leaves focus-finder mode.
				e.printStackTrace();
			} 
			finally 
			{
				// wait until the Z control is ready
				while (!FocusFinderZControl.isReady()) {
					// Polls every 10 ms until the Z control reports ready, so cleanup does not run
					// while a move or acquisition is still pending.
					Thread.sleep(10);
				}

				ScanManager.getSharedInstance().removeImageAcquirationEventListener( m_Control );

				ScanResponseManager.getInstance( 0 );
				ScanManager.getSharedInstance().setHighPerformanceThreading(false);

				// restore the camera settings of the current protocol
				AcquisitionProtocol protocol =  ProtocolConfig.getCurrentProtocol();				
				if (protocol != null)
				{
					// The focus finder images with its own binning and full frame, so the
					// protocol's binning and ROI are applied again afterwards.
					int binning = protocol.getCamera().getBinning();
					
					Debug.debug("Reset binning to " + binning);
					ChangeBinningAction.exec(binning);
					ChangeCameraRoiAction.exec(protocol.getCamera().getRoiValue());
				}
				// The exposure is reset to the current wavelength's value; it is skipped when no
				// wavelength is selected.
				if (NonProtocolModel.getInstance().getCurrentWavelength() != null)
					ICScanner.getSharedInstance().setExposureTime_sec(NonProtocolModel.getInstance().getCurrentWavelength().getExposure_sec());

				m_ZControl.stopFocusFinder();
			}

			return null;
		}

		@Override
		public void done() 
		{
			Debug.debug("Arrow stop done");
			// Runs on the event thread after doInBackground ends, and undoes the wait cursor set
			// by requestStop.
			BoxerAppWindow.getSharedInstance().resetCurrentCursor(true);
		}
		
	}
	
	/**
	 * Supplies the exposure and binning used while focus finding, and triggers a refresh of the Z
	 * control when either changes.
	 */
	class FocusFinderToolBar extends JToolBar implements FocusFinderZControl.ImagingSettingsSource, ChangeListener
	{		
		
		private DropDownButton m_OptionsButton;
		private JPanel m_FocusOptionsPanel;

		private ExposureSpinner m_ExposureSpinner;
		private ActionButton m_SaveProtocolButton;
		private SoftwareAutoFocusButton m_SoftwareAutoFocusButton;
		private BinningSpinner m_BinningSpinner;
		private JLabel m_MarkerField;
				
		public FocusFinderToolBar()
		{
			setFloatable( false );
			setRollover( true );
			setBorder(GuiUtil.emptyBorder );
			setLayout(new WrappingToolBarLayout());
	
			// The settings button is 80 pixels wide at the default button height. Its drop-down
			// opens directly below it, at a y offset equal to that height.
			Dimension dim = new Dimension(80, UIUtility.getDefaultButtonHeight());
			
			m_OptionsButton = new DropDownButton("Settings");
			m_OptionsButton.setToolTipText("Set Focus Finder Options (like camera binning and exposure time)");
			m_OptionsButton.setSize(dim);
			m_OptionsButton.setPreferredSize(dim);
			m_OptionsButton.setMinimumSize(dim);
			m_OptionsButton.setMaximumSize(dim);
			m_OptionsButton.setDropDownLocation(new Point(0, 
					Double.valueOf(dim.getHeight()).intValue()));
			m_OptionsButton.setMargin(new Insets(0, 6, 0, 6));
			m_OptionsButton.setTriangleSize(5);
			
			final JLabel exposureLabel = new JLabel( "Exposure:", SwingConstants.RIGHT );
			String exposureTip = "Exposure time (in seconds) used when imaging with the Focus Finder.";
			exposureLabel.setToolTipText( exposureTip);
			final BoxerApplicationConfigInfo applicationConfig  = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
			m_ExposureSpinner = new ExposureSpinner(true);
			// the exposure is never set below 5 ms
			m_ExposureSpinner.setValue( Math.max(0.005, applicationConfig.getMinExposureTime_secs()));
			m_ExposureSpinner.setToolTipText(exposureTip);
			m_ExposureSpinner.addChangeListener(this);
					
			addSeparator(new Dimension(15, getHeight()));
			
			final JLabel binningLabel = new JLabel( "Binning:", SwingConstants.RIGHT );
			String binningTip = "Binning used when imaging with the Focus Finder. Enables short exposure times and rapid acquisition.";
			binningLabel.setToolTipText( binningTip  );
			m_BinningSpinner = new BinningSpinner(true);
			// The default binning is 4, capped at the camera's maximum X binning; with a maximum
			// of 2 it becomes 2. As with exposure, it is set before the listener is attached.
			int val = 4;
			if (val > ICScanner.getSharedInstance().getCamera().getMaxBinningX())
				val = ICScanner.getSharedInstance().getCamera().getMaxBinningX();
			m_BinningSpinner.setBinningValue( val );
			m_BinningSpinner.setToolTipText(binningTip);
			m_BinningSpinner.addChangeListener(this);

			JLabel imageSizeLabel = new JLabel("Image Size: ");
			String imageSizeTip = "Focus Finder always uses full size images. A red, dashed boundary will be displayed if the acquisition protocol is configured to use a smaller image size.";
			imageSizeLabel.setToolTipText(imageSizeTip);
			
			JLabel imageSizeValue = new JLabel("Full");
			imageSizeValue.setToolTipText(imageSizeTip);
			
			m_FocusOptionsPanel = new JPanel();
			m_FocusOptionsPanel.setBorder(BorderFactory.createTitledBorder("Focus Finder Settings"));
			m_FocusOptionsPanel.setLayout(new GridLayout(0,2));
			m_FocusOptionsPanel.add(exposureLabel);
			m_FocusOptionsPanel.add(m_ExposureSpinner);
			m_FocusOptionsPanel.add(binningLabel);
			m_FocusOptionsPanel.add(m_BinningSpinner);
			m_FocusOptionsPanel.add(imageSizeLabel);
			m_FocusOptionsPanel.add(imageSizeValue);
			
			m_OptionsButton.getMenu().add(m_FocusOptionsPanel);
			
			ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/save_to_protocol20.png");
			m_SaveProtocolButton = new IUIActionButton(icon);
			m_SaveProtocolButton.setToolTipText("<HTML>Save the current Z position to the protocol <I>Z<sub>0</sub></I>.");
			m_SaveProtocolButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Reads the camera's current Z and stores it as the current protocol's initial
					// focus. Without a protocol nothing is saved.
					double zPos = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
					
					AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
					if (protocol != null)
						protocol.getSoftwareAutofocus().setInitFocus_cc(zPos);
				}

			});
			
			m_SoftwareAutoFocusButton = new SoftwareAutoFocusButton();
			
			// Only in horizontal layout do the arrow buttons live in the toolbar, each pair
			// flanking a "Z" or "z" label.
			if ( ! isVertical()) {
				add(m_ButtonControls.m_CoarseDownButton);

				JLabel label = new JLabel("Z");
				label.setToolTipText("Coarse Z control. Use the arrows to move up and down with large Z steps while acquiring images.");
				add(label);		
				add(m_ButtonControls.m_CoarseUpButton);
				addSeparator(new Dimension(15, getHeight()));

				add(m_ButtonControls.m_FineDownButton);
				label = new JLabel("z");
				label.setToolTipText("Fine Z control. Use the arrows to move up and down with small Z steps while acquiring images.");
				add(label);	
				add(m_ButtonControls.m_FineUpButton);
				addSeparator(new Dimension(15, getHeight()));
			}
			
			add(m_SoftwareAutoFocusButton);
			add(m_SaveProtocolButton);
			
			addSeparator(new Dimension(15, getHeight()));
			
			add(m_OptionsButton);
			
			ImageIcon infoIcon = SimpleImageIcon.loadImageIcon("/images/info32.png");
			JLabel iLabel = new JLabel(infoIcon);
			iLabel.setToolTipText("<HTML>Locate focus by moving the objective Z position, represented by the black bar in the diagram below.<BR>"
					+ "<BR>There are three ways to change the Z position:"
					+ "<UL>"
					+ "<LI>Drag the bar left or right. The cursor can be anywhere between the blue, vertical lines. Drag left to move towards -Z. Drag right for +Z."
					+ "<LI>Use the arrow buttons to the left. The large Z buttons provide coarse control and the small z buttons provide fine control."
					+ "<LI>Use the mouse wheel. Hold the control or shift key to provide fine control." 
					+ "</UL><BR>"
					+ "Hints:"
					+ "<UL>"
					+ "<LI>Start from the -Z side of the desired plane of focus."
					+ "<LI>Watch for objects on the bottom surface of the plate/slide while moving in the positive Z direction." 
					+ "<LI>Reverse direction when past the plane of best focus."
					+ "<LI>When an out-of-focus object is visible in the image display, center the object before continuing with focus."
					+ "<LI>Use software autofocus when near the plane of best focus. Or, switch to fine focus." 
					+ "<LI>Record the Z position by pressing the pencil shaped button.");

			add(iLabel);
			
			add(Box.createHorizontalStrut(50));
			
			// The legend is added last, after a 50-pixel strut that spaces it from the info icon.
			m_MarkerField = new MarkerLabel();
			add(m_MarkerField);

		}

		public void refresh()
		{
			final BoxerApplicationConfigInfo applicationConfig  = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
			
			// Without a current wavelength there is no excitation filter to look up a minimum for,
			// so the spinner is left untouched.
			if ( NonProtocolModel.getInstance().getCurrentWavelength() == null)
				return;
			final double minExposure = applicationConfig.getMinExposureTime_secs(NonProtocolModel.getInstance().getCurrentWavelength().getExFilterName());

			// The value is raised to the filter's minimum before that minimum is applied. With a
			// minimum of 0.01 and a current value of 0.002, the value becomes 0.01 and the minimum
			// is then 0.01.
			double currentValue = (Double) m_ExposureSpinner.getValue();
			m_ExposureSpinner.setValue( Math.max(minExposure, currentValue));
			m_ExposureSpinner.setMinimum(minExposure);
		}
		
		public void setEnabled(boolean enable)
		{
			// Overrides the toolbar's own enabling and toggles only these four controls. The
			// exposure spinner is not changed here, and arrow buttons placed in the toolbar are
			// toggled through ButtonPanel.setEnabled.
			m_OptionsButton.setEnabled(enable);
			m_SoftwareAutoFocusButton.setEnabled(enable);
			m_SaveProtocolButton.setEnabled(enable);
			m_BinningSpinner.setEnabled(enable);
		}
		
		
		/**
		 * Gets the exposure time that has been set by the user in the tool bar
		 */
		public double getExposureTime() { return ((Double) m_ExposureSpinner.getValue()).doubleValue(); }
		
		/**
		 * Gets the binning handled within the control itself by the toolbar
		 */
		public int getBinning() { return m_BinningSpinner.getBinningValue(); }		
		
		@Override
		public void stateChanged(ChangeEvent e) {

			// Any change to binning or exposure makes the Z control refresh with the new settings.
			if (e.getSource() == m_BinningSpinner || e.getSource() == m_ExposureSpinner)
				m_ZControl.refresh(true);
		}
	}

	/**
	 * Maps a press and release of the primary button on one arrow to the start and stop of an
	 * ArrowWorker.
	 */
	class ArrowMouseHandler extends MouseAdapter
	{
		private boolean m_IsUp;
		private boolean m_IsFine;
		private ArrowWorker m_Worker;
		
		public ArrowMouseHandler(boolean moveUp, boolean isFine)
		{
			m_IsUp = moveUp;	
			m_IsFine = isFine;
		}
		
		@Override
		public void mousePressed(MouseEvent e) 
		{
			if (e.getButton() == MouseEvent.BUTTON1)	
			{
				// Both handlers return early when no wavelength is current, so no worker is
				// started without an exposure to restore.
				if ( NonProtocolModel.getInstance().getCurrentWavelength() == null)
					return;
				
				// The worker is kept so that mouseReleased can ask this same instance to stop.
				m_Worker = new ArrowWorker(m_ZControl, m_IsUp, m_IsFine);
				m_Worker.execute();
				
				// wait until the worker locks it for us
				while (!ConcurrencyManager.s_FocusFinderLock.isLocked())
					Thread.yield();
			}
		}
		
		@Override
		public void mouseReleased( MouseEvent e )
		{
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if ( NonProtocolModel.getInstance().getCurrentWavelength() == null)
					return;
				
				if (m_Worker != null)
					m_Worker.requestStop();
			}
		}
	}

	/**
	 * Panel holding the coarse and fine Z arrow buttons
	 */
	class ButtonPanel extends JPanel 
	{
		protected JButton			m_CoarseUpButton;
		protected JButton			m_CoarseDownButton;
		protected JButton			m_FineUpButton;
		protected JButton			m_FineDownButton;
	
		public ButtonPanel() 
		{
			super();
			
			// Vertical: the coarse and fine groups sit side by side, each stacking its up and down
			// buttons. Horizontal: the buttons are not added to these groups, because the toolbar
			// takes them.
			setLayout(new BoxLayout(this,isVertical() ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
			ImageIcon imageUpIcon = SimpleImageIcon.loadImageIcon("/images/play_up.png");
			ImageIcon imageDownIcon = SimpleImageIcon.loadImageIcon("/images/play_down.png");
			ImageIcon imageLeftIcon = SimpleImageIcon.loadImageIcon("/images/play_left.png");
			ImageIcon imageRightIcon = SimpleImageIcon.loadImageIcon("/images/play_right.png");
			
			JPanel coarsePanel = new JPanel();
			coarsePanel.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4), "Z", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
			coarsePanel.setLayout(new BoxLayout(coarsePanel,isVertical() ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
			m_CoarseUpButton = new JButton(isVertical() ? imageUpIcon : imageRightIcon);
			Dimension dim = m_CoarseUpButton.getPreferredSize();
			// Making the width equal to the height gives square coarse buttons. Both coarse
			// buttons share this size.
			dim.width = dim.height;
			m_CoarseUpButton.setPreferredSize(dim);
			m_CoarseUpButton.addMouseListener(new ArrowMouseHandler(true,false));
			
			m_CoarseDownButton = new JButton(isVertical() ? imageDownIcon : imageLeftIcon);
			m_CoarseDownButton.addMouseListener(new ArrowMouseHandler(false,false));
			m_CoarseDownButton.setPreferredSize(dim);
			
			if (isVertical()) {
				coarsePanel.add(m_CoarseUpButton);
				coarsePanel.add(m_CoarseDownButton);
			}
						
			// Fine buttons get the same icons scaled to 16x16. Their size is then measured again
			// from a fine button, so they end up smaller than the coarse ones.
			imageUpIcon = new ImageIcon(imageUpIcon.getImage().getScaledInstance(16,16,Image.SCALE_FAST));
			imageDownIcon = new ImageIcon(imageDownIcon.getImage().getScaledInstance(16,16,Image.SCALE_FAST));
			imageLeftIcon = new ImageIcon(imageLeftIcon.getImage().getScaledInstance(16,16,Image.SCALE_FAST));
			imageRightIcon = new ImageIcon(imageRightIcon.getImage().getScaledInstance(16,16,Image.SCALE_FAST));

			JPanel finePanel = new JPanel();
			finePanel.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1), "z", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
			finePanel.setLayout(new BoxLayout(finePanel,isVertical() ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
			m_FineUpButton = new JButton(isVertical() ? imageUpIcon : imageRightIcon);
			dim = m_FineUpButton.getPreferredSize();
			dim.width = dim.height;
			m_FineUpButton.addMouseListener(new ArrowMouseHandler(true,true));
			m_FineUpButton.setPreferredSize(dim);
			
			m_FineDownButton = new JButton(isVertical() ? imageDownIcon : imageLeftIcon);
			m_FineDownButton.addMouseListener(new ArrowMouseHandler(false,true));
			m_FineDownButton.setPreferredSize(dim);

			if (isVertical()) {
				finePanel.add(m_FineUpButton);
				finePanel.add(m_FineDownButton);
			}
	
			JPanel cPanel = new JPanel();
			cPanel.setLayout(new BoxLayout(cPanel,isVertical() ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
			cPanel.add(Box.createHorizontalGlue());
			cPanel.add(coarsePanel);
			cPanel.add(Box.createHorizontalGlue());

			JPanel fPanel = new JPanel();
			fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
			fPanel.add(Box.createHorizontalGlue());
			fPanel.add(finePanel);
			fPanel.add(Box.createHorizontalGlue());

			add(cPanel);
			add(fPanel);
		}
		
		public void setEnabled( boolean enabled )
		{
			// Also toggles each arrow button, which covers the buttons whether they sit in this
			// panel or in the toolbar.
			super.setEnabled(enabled);
			m_FineUpButton.setEnabled(enabled);
			m_FineDownButton.setEnabled(enabled);
			m_CoarseUpButton.setEnabled(enabled);
			m_CoarseDownButton.setEnabled(enabled);
		}
	}
}
