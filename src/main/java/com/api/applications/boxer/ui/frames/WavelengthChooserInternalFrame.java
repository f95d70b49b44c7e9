/*
 * Hosts a wavelength chooser panel in a single internal frame that is hidden, not disposed, when
 * closed. The constructor wires two flows. Acquisition events from ScanManager are replayed on the
 * Swing event thread: the panel is locked when a plate scan starts, gets the protocol's channel
 * filters, and is unlocked and resynced when the scan ends. Filter-wheel selections made in the
 * panel go back to ScanManager as excitation or emission filters. The frame also listens to its
 * own resizes and to the panel's expansion actions, so the frame height and the panel's collapsed
 * state follow each other.
 */
package com.api.applications.boxer.ui.frames;

import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.events.FilterWheelEvent;
import com.api.icsconnector.events.FilterWheelEventListener;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.panels.WavelengthChooserPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * @class WavelengthChooserInternalFrame
 * @desc WavelengthChooserInternalFrame...
 *
 * # create and build WavelengthChooserInternalFrame object
 * # add som special event listeners
 */
public class WavelengthChooserInternalFrame extends javax.swing.JInternalFrame
	implements InternalFrameListener,
	ActionListener,
	ComponentListener {
	
		// Constants
		private final int    m_XOffset = 50;
		private final int    m_YOffset = 50;
		/**
		 * Full frame size. actionPerformed cuts the height by 200 (390 to 190) on collapse, which
		 * is below the 200-pixel limit that componentResized uses to keep the panel collapsed.
		 */
		private final int    m_FrameWidth = 480;
		private final int    m_FrameHeight = 390;
		
		
		// Reference to the main frame
		private BoxerAppWindow m_MainFrame = null;
		
		// Singleton reference.
		private static WavelengthChooserInternalFrame 	s_Instance = null;
		
		// Display panel.
		private WavelengthChooserPanel m_WavelengthChooserPanel = null;
		
		
		// Singleton creators/accessors
		//
		public static synchronized WavelengthChooserInternalFrame
			getSharedInstance(BoxerAppWindow mainFrame) {
				// Only the first caller's mainFrame is used; later calls return the existing frame
				// and ignore their argument.
				if ( s_Instance == null )
					s_Instance = new WavelengthChooserInternalFrame(mainFrame);
				
				return s_Instance;
			}
		
		public static synchronized WavelengthChooserInternalFrame
			getSharedInstance() {
				// Returns null until the one-argument overload has built the frame.
				return s_Instance;
			}

		private static String CHANNEL_CHOOSER_FRAME_TITLE = "Channel Chooser";
		
		/**
		 * Creates a new instance of WavelengthChooserInternalFrame
		 */
		private WavelengthChooserInternalFrame(BoxerAppWindow mainFrame) {
			// Arguments make the frame resizable, closable and iconifiable, but not maximizable.
			super(CHANNEL_CHOOSER_FRAME_TITLE, true, true, false, true);
			
			m_MainFrame = mainFrame;
			
			this.setFrameIcon(SimpleImageIcon.loadImageIcon("/images/filterwheel.gif"));
			
			super.setSize(m_FrameWidth, m_FrameHeight);
			super.setLocation(m_XOffset, m_YOffset);
			
			// The frame listens to itself, but every InternalFrameListener handler below is empty.
			this.addInternalFrameListener(this);
			
			// Hiding keeps the singleton intact so open() can show the same frame again after the
			// user closes it.
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			
			Container contentPane = this.getContentPane();
			
			JPanel internalPanel = new JPanel();
			internalPanel.setLayout(new GridBagLayout());
			
			GridBagConstraints gbc = null;
			
			/*
			 * add the wavelength chooser panel to the internal frame
			 */
			m_WavelengthChooserPanel = new WavelengthChooserPanel(m_MainFrame, this);
			// Expansion actions from the panel arrive in actionPerformed, which resizes the frame.
			m_WavelengthChooserPanel.addExpansionListener(this);
			gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
			internalPanel.add(m_WavelengthChooserPanel, gbc);
			
			
			/*
			 * add internal panel to frame's content pane.
			 */
			contentPane.add(internalPanel, BorderLayout.CENTER);
		
			// Registered once, in the constructor, so the single frame receives each acquisition
			// event sent after it is created.
			ScanManager.getSharedInstance().addImageAcquirationEventListener(
				new ImageAcquirationEventListener() {
					@Override
					public void imageAcquirationStatusChanged(final ImageAcquirationEvent event) {
						// The timing covers only the scheduling of the Runnable, because
						// invokeLater returns without running it.
						final long t0 = System.currentTimeMillis();
						// The event may arrive off the event thread, so it is passed through
						// RunnableWithArgs and all panel updates happen on the Swing thread.
						javax.swing.SwingUtilities.invokeLater(new RunnableWithArgs(event) {
							/**
							 * overrides: run in class RunnableWithArgs
							 *
							 */
							@Override
							public void run() {
								/*
								* unpack parms
								*/
								ImageAcquirationEvent event = (ImageAcquirationEvent)getArgs()[0];
								
								if (event.getEventID() ==
									ImageAcquirationEvent.EID_PLATE_SCAN_STARTED) {
									/*
									 * don't allow user to change combo-boxes during scanning
									 */
									m_WavelengthChooserPanel.setEnabled(false);
									// Callback handling stays off until a failed, finished or
									// cancelled scan event turns it back on.
									m_WavelengthChooserPanel.setCallbackHandlingEnabled(false);
								} else if (event.getEventID() ==
									ImageAcquirationEvent.EID_START_PLATE_IMAGE_ACQUISITION) {
									/*
									 * update the filter selection in GUI according to protocol used
									 */
									ChannelSetupInfo csi = event.getCurrentChannelSetupInfo();
									// A null channel setup leaves the current filter selection
									// unchanged.
									if (csi!=null) {
										String exFilterName = csi.getExFilterName();
										double exLaserPower = csi.getLaserPower_frac();
										String emFilterName = csi.getEmFilterName();
										
										// The excitation filter is applied together with the
										// channel's laser power fraction; the combo-box names are
										// then selected separately for both filters.
										m_WavelengthChooserPanel.setSelectedExcitationFilter(exFilterName, exLaserPower);
										/*
										 * select the appropriate item in the GUI combo-boxes
										 */
										m_WavelengthChooserPanel.setSelectedExcitationFilterName(exFilterName);
										m_WavelengthChooserPanel.setSelectedEmissionFilter(emFilterName);
										m_WavelengthChooserPanel.setSelectedEmissionFilterName(emFilterName);
									}
								} else if (event.getEventID() ==
									ImageAcquirationEvent.EID_PLATE_SCAN_FAILED ||
									event.getEventID() ==
									ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED ||
									event.getEventID() ==
									ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED) {
									// Failure, finish and cancel restore the panel the same way.
									// Callbacks are re-enabled only after updateUIToScannerState,
									// so the resync runs while they are still off.
									m_WavelengthChooserPanel.setEnabled(true);
									/*
									 * update combo-boxes to reflect GUI state
									 */
									m_WavelengthChooserPanel.updateUIToScannerState();
									/*
									 * enable callback handling of combo-box
									 */
									m_WavelengthChooserPanel.setCallbackHandlingEnabled(true);
								}
							}
						});
						final long tf = System.currentTimeMillis();
						// Logs only when scheduling took more than 2 ms.
						if (tf-t0>2)
						    Debug.info(this, " event "+event.getEventID()+", dt="+(tf-t0));
					}
			} );
			
			
			// Excitation filter wheel listener is only added when not confocal
			if( !( BaseApplication.getInstance().isConfocal() ) ) {
				// Ex:
				m_WavelengthChooserPanel.addExFilterWheelEventListener( new FilterWheelEventListener() {
					public void filterWheelStatusChanged(FilterWheelEvent event) {
						
						if (event.getEventID() == FilterWheelEvent.EID_NEW_FILTER_SELECTED ) {
							
							// The filter is read from the panel, not from the event; with no
							// selection, nothing is sent to ScanManager.
							ICFilter icFilter = m_WavelengthChooserPanel.getSelectedExFilter();
							
							if( icFilter != null ) {
								ScanManager.getSharedInstance().setExcitationFilter( icFilter );
							}
							
						}
					}
				});
			}
			
			//Em:
			m_WavelengthChooserPanel.addEmFilterWheelEventListener( new FilterWheelEventListener() {
				public void filterWheelStatusChanged(FilterWheelEvent event) {
					
					if (event.getEventID() == FilterWheelEvent.EID_NEW_FILTER_SELECTED ) {
						
						// Same as the excitation listener, but this one is added in every mode,
						// confocal included.
						ICFilter icFilter = m_WavelengthChooserPanel.getSelectedEmFilter();
						
						if( icFilter != null ) {
							ScanManager.getSharedInstance().setEmissionFilter( icFilter );
						}
						
					}
				}
			});
			
			addComponentListener(this); // respond to resize events
			
			Debug.info(this, "Finish creating InternalFrame " + this.getClass().getName() );
		}
		
		// InternalFrameListener Interface
		//
		
		public void internalFrameClosing(InternalFrameEvent event) {
		}
		
		public void internalFrameClosed(InternalFrameEvent event) {
		}
		
		public void internalFrameOpened(InternalFrameEvent event) {
		}
		
		public void internalFrameIconified(InternalFrameEvent event) {
		}
		
		public void internalFrameDeiconified(InternalFrameEvent event) {
		}
		
		public void internalFrameActivated(InternalFrameEvent event) {
		}
		
		public void internalFrameDeactivated(InternalFrameEvent event) {
		}
		
		
		/**
		 * Restores an iconified frame, adds the frame to the desktop pane if it is missing, then
		 * shows, raises and selects it. A veto on restoring is only logged and opening continues.
		 */
		public void open() {
			if( this.isIcon() ) {
				try {
					this.setIcon(false);
				} catch ( PropertyVetoException pvex ) {
					Debug.warn( "Unable to restore iconified internal frame..." );
				}
				
			}
			
			// The containment check keeps the frame from being added to the desktop pane twice on
			// repeated opens.
			if ( !m_MainFrame.desktopPaneContains(this) ) {
				m_MainFrame.getDesktopPane().add(this);
			}
			
			try {
				this.setVisible(true);
				this.moveToFront();
				this.setSelected(true);
			} catch ( PropertyVetoException pvex ) {
				// A veto on selection comes after setVisible and moveToFront, so the frame stays
				// shown and in front.
				Debug.warn(this,"open() - Exception during open", pvex);
			}
		}
		
		
		public WavelengthChooserPanel getWavelengthChooserPanel() {
			return m_WavelengthChooserPanel;
		}
		
		/**
		 * Copies the panel's current preview choices into scanSetupInfo, which must not be null.
		 * The laser power is copied only when an excitation filter is selected; otherwise the
		 * value already in scanSetupInfo is kept.
		 */
		public void updateScanSetupInfoFromGUI(ScanSetupInfo scanSetupInfo) {
			scanSetupInfo.setPreviewEmissionFilterName(
				m_WavelengthChooserPanel.getSelectedEmissionFilterName() );
			
			scanSetupInfo.setPreviewExcitationFilterName(
				m_WavelengthChooserPanel.getSelectedExcitationFilterName() );
			
			if(m_WavelengthChooserPanel.getSelectedExFilter()!=null)
				scanSetupInfo.setPreviewScanLaserPower_frac(
					m_WavelengthChooserPanel.getSelectedExFilter().getLaserPower() );
			
			
			scanSetupInfo.setPreviewApertureRows(
				m_WavelengthChooserPanel.getSelectedApertureRows());
		}
		
		public void actionPerformed(ActionEvent e) {
			// The result of the no-argument setCollapsed() chooses the height. pack() runs first,
			// then the fixed size overrides the packed size, e.g. 480x190 when true and 480x390
			// when false.
			if(m_WavelengthChooserPanel.setCollapsed()) {
				this.pack();
				this.setSize(new Dimension(m_FrameWidth, m_FrameHeight-200));
			} else {
				this.pack();
				this.setSize(new Dimension(m_FrameWidth, m_FrameHeight));
			}
		}
		
		public void componentResized(ComponentEvent e) {
			// A height under 200 collapses the panel (e.g. the 190 set by actionPerformed), and
			// 200 or more expands it. The setSize calls in actionPerformed also reach this method.
			int h=this.getHeight();
			m_WavelengthChooserPanel.setCollapsed(h<200);
		}
		
		public void componentMoved(ComponentEvent e) {
		}
		
		public void componentShown(ComponentEvent e) {
		}
		
		public void componentHidden(ComponentEvent e) {
		}
		
}
