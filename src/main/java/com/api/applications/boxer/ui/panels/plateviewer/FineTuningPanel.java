/*
 * Lets the user line up a plate's well grid with the imaged plate by moving three corner wells:
 * upper left, upper right and lower left. Each button sends an action command to actionPerformed.
 * It reads the current corner centres, computes new ones for a translate, rotate, skew, reset or
 * "use camera position" step, and then applies the affine map between the old and new corner
 * triangles to every well and CCD panel. After a change, the corners are written into the current
 * protocol's device when that device is fine-tuneable, and they can also be saved to or loaded
 * from small XML files. The tab panels assign the step-size spinner fields while the constructor
 * runs, so direction commands depend on construction having finished.
 */
package com.api.applications.boxer.ui.panels.plateviewer;

import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.FineTuneableDevice;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A Plate Viewer / Fine Tuning Panel.
 */
public class FineTuningPanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * the main frame window
	 */
	private final BoxerAppWindow m_MainFrame;
	
	/**
	 * the IPlateViewerUI which contains our plate viewer panel
	 */
	private final IPlateViewerUI m_Parent;
	
	/**
	 * the drop down button
	 */
    private final DropDownButton m_MenuButton;
    
	/**
	 * Prefixes that DriverPanel puts in front of a direction name to build commands such as
	 * "SkewUp". actionPerformed dispatches on them with startsWith, so each must stay distinct
	 * from the start of every other command it handles. "ResetFineTuning" reaches the reset branch
	 * only because it begins with RESET_STRING.
	 */
	final String SKEW_STRING = "Skew";
	final String ROTATE_STRING = "Rotate";
	final String TRANSLATE_STRING = "Translate";
	final String RESET_STRING = "Reset";
	/**
	 * Extension that the chooser filter matches against the lower-cased file name, and that
	 * _appendExtension adds to names the filter rejects.
	 */
	final String XFTG = ".xftg";
	
	/**
	 * the constructor
	 * 
	 * @param frame the application main frame
	 * @param parent the plate viewer UI
	 * @param menuButton the drop down button
	 */
	public FineTuningPanel(final BoxerAppWindow frame, final IPlateViewerUI parent, final DropDownButton menuButton)
	{
		super();
		
		m_MainFrame = frame;
		m_Parent = parent;
		m_MenuButton = menuButton;
		
		// hang on to the shared camera
		m_Camera = ICScanner.getSharedInstance().getCamera();
		
		setBorder(GuiUtil.etchedBorder);
		
		setLayout(new BorderLayout());
		
		JPanel mainFT_panel = new JPanel();
		mainFT_panel.setLayout(new BorderLayout(8,5));
		mainFT_panel.setBorder(new EmptyBorder(0,0,0,5));
		
		// Tabs sit on the left, and their order follows the three alignment steps, with the
		// options tab last.
		m_tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
		mainFT_panel.add(m_tabbedPane, BorderLayout.CENTER);
		
		// translation panel
			TranslationPanel translate_panel = new TranslationPanel(this);
			m_tabbedPane.addTab("Upper Left", SimpleImageIcon.loadImageIcon("/images/Step1_20.png"), translate_panel);
		
		// rotation panel
			RotationPanel rotate_panel = new RotationPanel(this);
			m_tabbedPane.addTab("Upper Right", SimpleImageIcon.loadImageIcon("/images/Step2_20.png"), rotate_panel);
		
		// Skew panel
			SkewPanel skew_panel = new SkewPanel(this);
			m_tabbedPane.addTab("Lower Left", SimpleImageIcon.loadImageIcon("/images/Step3_20.png"), skew_panel);
		
		// Options Panel
			OptionsPanel options_panel = new OptionsPanel(this);
			m_tabbedPane.addTab("Options", options_panel);
			
		
		// Finally add the complete Panel.
		add(mainFT_panel, BorderLayout.CENTER);
		
		// Both choosers open in the acquisition protocol directory and share one filter instance,
		// so save and load show the same file types.
		String FTGLoadDir = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();

		FineTuningFileChooserFilter ft_filter = new FineTuningFileChooserFilter( );
		m_saveAsChooser = new BugFixFileChooser(FTGLoadDir);
		m_saveAsChooser.setFileFilter( ft_filter );
		
		m_loadChooser = new BugFixFileChooser(FTGLoadDir);
		m_loadChooser.setFileFilter(ft_filter);
        
		m_NotifyOtherGuy = true;
	} // FineTuningPanel()
	
	/************************************************************
	 * Vector of WellInfo objects.
	 ************************************************************/
	private Vector m_CurrentWellInfoList = null;
	
	/************************************************************
	 * True if action to take within the FineTuningPanel is to be
	 * construed as a User desiring to apply that transform to the
	 * Underlying Protocol.
	 ************************************************************/
	private boolean m_NotifyOtherGuy = false;
	   
	/************************************************************
	 * reference to the camera
	 ************************************************************/
	private ICCamera m_Camera = null;
	
	/************************************************************
	 * reference to the current well info object (may be null)
	 ************************************************************/
	private WellInfo m_CurrentUsedWell = null;

	/************************************************************
	 * rotate spinner (step size)
	 ************************************************************/
	private BoxerNumberSpinner m_rotateStepSize = null;
	
	/************************************************************
	 * translate spinner (step size)
	 ************************************************************/
	private BoxerNumberSpinner m_translateStepSize = null;
	
	/************************************************************
	 * skew spinner (step size)
	 ************************************************************/
	private BoxerNumberSpinner m_skewStepSize = null;
	
	private JFileChooser m_saveAsChooser = null;

	private JFileChooser m_loadChooser = null;
	
	private JTabbedPane m_tabbedPane;
	
	/**
	 * Set by any corner move, load or direction command, and cleared by Reset.
	 * _updateUnderlyingProtocol writes corners to the device only while this is true, so a Reset
	 * leaves the device's fine-tuned state cleared instead of re-marking it.
	 */
	private boolean m_HasChanged = false;
	

	 /** Respond when something has happened.
	  *  @param e the ActionEvent that occurred
	  */
	public void actionPerformed(final ActionEvent e)
	{
		final String cmnd = e.getActionCommand();
		
		// Fetched once up front so that single-row and single-column plates can refuse to move a
		// corner they do not have.
		final PlateTypeConfigInfo pt = m_Parent.getPlateViewerPanel().getPlateDisplayOverlayRenderer().getPlateTypeConfigInfo();
		
		// move a corner to the current camera position
		if ( cmnd.startsWith("Use") )
		{
			// Only the single character after "Use" is read. 0 is upper left, 1 upper right and 2
			// lower left, the same order as the array returned by _getCorners, so "Use1" gives r =
			// 1.
			final int r = new Integer(cmnd.substring(3, 4));

			final Point2D.Double oldUL = new Point2D.Double();
			final Point2D.Double oldUR = new Point2D.Double();
			final Point2D.Double oldLL = new Point2D.Double();
			// If any corner well cannot be found, nothing is moved and no status is shown.
			if (!_getCornerPositions(oldUL, oldUR, oldLL)) 
			{
				return;
			}
			
			Point2D.Double newUL = new Point2D.Double();
			Point2D.Double newUR = new Point2D.Double();
			Point2D.Double newLL = new Point2D.Double();
			
			Point2D.Double deltaPxPy = null;
			
			// The delta is the camera position minus the chosen corner's current centre, so that
			// corner lands on the camera position. For example, with the upper left at (1000,
			// 2000) and the camera at (1050, 1980), the delta is (50, -20) and the translate moves
			// all three corners by it.
			switch(r)
			{
			case 0:
				// UpperLeft
				deltaPxPy = new Point2D.Double(
						m_Camera.getCameraPositionX_cc() - oldUL.x,
						m_Camera.getCameraPositionY_cc() - oldUL.y);
				if (!_verifyDelta(deltaPxPy, "Upper Left"))
					return;
				_doTranslate(deltaPxPy, oldUL, oldUR, oldLL, newUL, newUR, newLL);
				break;
			case 1:
				// UpperRight
				deltaPxPy = new Point2D.Double(
						m_Camera.getCameraPositionX_cc() - oldUR.x,
						m_Camera.getCameraPositionY_cc() - oldUR.y);
				if (!_verifyDelta(deltaPxPy, "Upper Right"))
					return;
				// This check comes after the large-move confirmation, so the user may answer that
				// dialog before being told there is no such corner.
				if (pt.getColumns() == 1) 
				{
					m_MainFrame.displayStatus("No upper right corner to move.");
					return;
				}
				_doRotate(deltaPxPy, oldUL, oldUR, oldLL, newUL, newUR, newLL);
				break;
			case 2:
				// LowerLeft
				deltaPxPy = new Point2D.Double(
						m_Camera.getCameraPositionX_cc() - oldLL.x,
						m_Camera.getCameraPositionY_cc() - oldLL.y);
				if (!_verifyDelta(deltaPxPy, "Lower Left"))
					return;
				if (pt.getRows() == 1) 
				{
					m_MainFrame.displayStatus("No lower left corner to move.");
					return;
				}
				_doSkew(deltaPxPy, oldUL, oldUR, oldLL, newUL, newUR, newLL);
				break;
			}
			
			// Maps the old corner triangle onto the new one and moves every well. The change flag
			// is set before the protocol update because that update does nothing while the flag is
			// clear.
			_applyTransform(oldUL, oldUR, oldLL, newUL, newUR, newLL);
			m_HasChanged = true;
			_updateUnderlyingProtocol();
		}
		else if (cmnd.startsWith("Zoom"))
		{
			// The digit after "Zoom" uses the same corner indexing as the "Use" commands.
			final int i = new Integer(cmnd.substring(4, 5));
			
			final WellInfo[] wArray = _getCorners();
			m_Parent.getPlateViewerPanel().zoomToWell(wArray[i]);
		}
		else if (cmnd == "LoadFineTuning")
		{
			// A read failure is only logged. A declined plate-type prompt counts as success, so it
			// logs nothing.
			int returnVal = m_loadChooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) 
            {
            	if( !_readXftg(m_loadChooser.getSelectedFile()) )
            	{
            		final String msg = "The Fine Tuning Parameters could not be read. The file may be corrupted.";
            		Debug.warn(this, msg);
            	}
            }
			
		}
		else if (cmnd == "SaveFineTuning")
		{
            if(m_saveAsChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) 
            {
            	// A name the filter rejects gets ".xftg" appended before the existence check, so
            	// the check and the write both use the final file name.
            	File f = _appendExtension( m_saveAsChooser.getSelectedFile(), m_saveAsChooser );
            	
                int iReturnCode = JOptionPane.YES_OPTION;
                
                if( f != null )
                {
	                // Only an existing file triggers the prompt. JOptionPane.OK_OPTION and
	                // YES_OPTION share the value 0, so choosing OK in this OK/Cancel dialog passes
	                // the YES_OPTION test below.
	                if( f.exists() )
	                {
				 		iReturnCode = 
		   				 	JOptionPane.showConfirmDialog(m_MainFrame, 
	   				 		"Overwrite existing file?" , 
	   				 		"Confirm Overwrite", 
	   				 		JOptionPane.OK_CANCEL_OPTION, 
	   				 		JOptionPane.QUESTION_MESSAGE);
					}
	                
	                if( iReturnCode == JOptionPane.YES_OPTION )
	                {
	                	_writeXftg(f);
	                }
                }
                else
                {
                	Debug.warn(this, "Failed to open file.");
                }
            }
			
		}
		else
		{
			// This branch handles the direction buttons (prefix plus Up/Down/Left/Right) and
			// Reset.
			final Point2D.Double oldUL = new Point2D.Double();
			final Point2D.Double oldUR = new Point2D.Double();
			final Point2D.Double oldLL = new Point2D.Double();

			if (!_getCornerPositions(oldUL, oldUR, oldLL)) 
			{
				return;
			}

			// Every branch below that reaches _applyTransform fills all three new corners first.
			Point2D.Double newUL = new Point2D.Double(0d, 0d);
			Point2D.Double newUR = new Point2D.Double(0d, 0d);
			Point2D.Double newLL = new Point2D.Double(0d, 0d);

			// A single-row plate has no separate lower left corner, and a single-column plate has
			// no separate upper right corner, so those steps are refused before anything is marked
			// changed.
			if(pt.getRows() == 1 && cmnd.startsWith( SKEW_STRING ) ) 
			{
				m_MainFrame.displayStatus("No lower left corner to move.");
				return;
			}
			if(pt.getColumns() == 1 && cmnd.startsWith( ROTATE_STRING ) )
			{
				m_MainFrame.displayStatus("No upper right corner to move.");
				return;
			}
			
			m_HasChanged = true;
			
			if (cmnd.startsWith(TRANSLATE_STRING))
			{				
				_doTranslate(cmnd, oldUL, oldUR, oldLL, newUL, newUR, newLL);
			}
			else if (cmnd.startsWith(ROTATE_STRING))
			{				
				_doRotate(cmnd, oldUL, oldUR, oldLL, newUL, newUR, newLL);
			}
			else if (cmnd.startsWith(SKEW_STRING))
			{				
				_doSkew(cmnd, oldUL, oldUR, oldLL, newUL, newUR, newLL);
			}
			else if( cmnd.startsWith(RESET_STRING) )
			{
				// Reset clears the flag so that the protocol update below is skipped. _doReset has
				// already cleared the device's fine-tuned state.
				m_HasChanged = false;
				_doReset(newUL, newUR, newLL);
			}
			else
			{
				Debug.warn(this, "Received an unknown command (" + cmnd + "). No action taken.");
				return;
			}
			
			// For Reset, the "old" corners are the current centres and the "new" ones are the
			// default grid corners, so the whole grid is mapped back to its default layout.
			_applyTransform(oldUL, oldUR, oldLL, newUL, newUR, newLL);
			
			_updateUnderlyingProtocol();
		}
	} // actionPerformed(ActionEvent)
	
	/**
	 * Asks the user to confirm a move larger than the field of view.
	 * 
	 * @param deltaPxPy the requested move
	 * @param cornerName the name of the corner being moved
	 * @return false if the user declined the move
	 */
	private boolean _verifyDelta(Point2D.Double deltaPxPy, String cornerName)
	{
		// The threshold is one panel height for both axes. With a panel height of 800, a delta of
		// (900, 0) or (0, -850) asks for confirmation, while (500, 500) does not.
		if (Math.abs(deltaPxPy.x) > m_Camera.getPanelHeight_um() || 
				Math.abs(deltaPxPy.y) > m_Camera.getPanelHeight_um())
		{
			// hide the popup menu while the dialog is shown
			m_MenuButton.getMenu().setVisible(false);
			
	        // The drop-down menu is hidden while this modal dialog is open and shown again
	        // whatever the user answers.
	        int iReturnCode = JOptionPane.showConfirmDialog(m_MainFrame, 
   				 		"You are requesting a large move in the " + cornerName + " corner of the well grid.\n" +
   				 		"Are you sure you are adjusting the correct corner?" , 
   				 		"Large Move Request Detected", 
   				 		JOptionPane.YES_NO_OPTION, 
   				 		JOptionPane.WARNING_MESSAGE);
	        
	        m_MenuButton.getMenu().setVisible(true);
	        
	        
			if (iReturnCode != JOptionPane.YES_OPTION)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The spinner holds a percentage of the field of view. _getPxPy turns it, together with the
	 * direction in the command, into a delta.
	 */
	private void _doTranslate(String cmd, Point2D.Double oldUL, Point2D.Double oldUR,
							  Point2D.Double oldLL, Point2D.Double newUL,
							  Point2D.Double newUR, Point2D.Double newLL)
	{
		double fraction = ((Number)m_translateStepSize.getValue()).doubleValue();
		final Point2D.Double deltaPxPy = _getPxPy(cmd, fraction);
		_doTranslate(deltaPxPy, oldUL, oldUR, oldLL, newUL, newUR, newLL);
	}

	/**
	 * All three corners shift by the same delta, so the affine map built from them is a pure
	 * translation of the whole grid.
	 */
	private void _doTranslate(Point2D.Double deltaPxPy, Point2D.Double oldUL, Point2D.Double oldUR,
							  Point2D.Double oldLL, Point2D.Double newUL,
							  Point2D.Double newUR, Point2D.Double newLL)
	{
		newUL.x = oldUL.x + deltaPxPy.x;
		newUL.y = oldUL.y + deltaPxPy.y;
		
		newUR.x = oldUR.x + deltaPxPy.x;
		newUR.y = oldUR.y + deltaPxPy.y;
		
		newLL.x = oldLL.x + deltaPxPy.x;
		newLL.y = oldLL.y + deltaPxPy.y;
	}

	private void _doRotate(String cmd, Point2D.Double oldUL, Point2D.Double oldUR,
						   Point2D.Double oldLL, Point2D.Double newUL,
						   Point2D.Double newUR, Point2D.Double newLL)
	{
		double fraction = ((Number)m_rotateStepSize.getValue()).doubleValue();
		final Point2D.Double deltaPxPy = _getPxPy(cmd, fraction);
		_doRotate(deltaPxPy, oldUL, oldUR, oldLL, newUL, newUR, newLL);
	}

	/**
	 * Keeps the upper left fixed and moves the upper right by the delta. The lower left is carried
	 * along by scaling its offset from the upper left by sx along x and then rotating it by
	 * dtheta. Example: UL (0,0), UR (1000,0), LL (0,1000) and delta (0,100) give sx ≈ 1.005 and
	 * dtheta ≈ 0.0997 rad, so LL becomes about (-99.5, 995.0).
	 */
	private void _doRotate(Point2D.Double deltaPxPy, Point2D.Double oldUL, Point2D.Double oldUR,
						   Point2D.Double oldLL, Point2D.Double newUL,
						   Point2D.Double newUR, Point2D.Double newLL)
	{
		
		double vLength = oldUR.x - oldUL.x;
		double vHeight = oldUR.y - oldUL.y;
		
		double olddistance = Math.sqrt(vLength * vLength + vHeight * vHeight);
		// A zero-length upper edge has no defined angle, so the ratio and angle change cannot be
		// computed.
		if (olddistance <= 0.0f)
		{
			Debug.warn(this, "Upper left and upper right corners are the same point. No transform applied.");
			return;
		}
		double oldangle = Math.atan2(vHeight, vLength);
		vLength = vLength + deltaPxPy.x;
		vHeight = vHeight + deltaPxPy.y;
		
		double newdistance = Math.sqrt(vLength * vLength + vHeight * vHeight);
		// If the edge would collapse, the old corners are copied into the new ones, so the map
		// applied afterwards is the identity.
		if (newdistance <= 0.0f)
		{
			Debug.warn(this, "Upper left and upper right corners are moving to the same point. No transform applied.");
			newUL.setLocation(oldUL);
			newUR.setLocation(oldUR);
			newLL.setLocation(oldLL);
			return;
		}
		// atan2 returns angles in (-π, π]; dtheta is a plain difference and is not wrapped into
		// that range.
		double newangle = Math.atan2(vHeight, vLength);
		
		double sx = newdistance / olddistance;
		double dtheta = newangle - oldangle;
		
		// AffineTransform concatenation applies the last added operation first. A point is
		// therefore scaled along x by sx and then rotated by dtheta.
		final AffineTransform at = new AffineTransform();
		at.rotate(dtheta);
		at.scale(sx, 1.0f);
		
		// upper left corner (keeps position)
		newUL.x = oldUL.x;
		newUL.y = oldUL.y;
		
		// upper right corner (moves)
		newUR.x = oldUR.x + deltaPxPy.x;
		newUR.y = oldUR.y + deltaPxPy.y;
		
		// lower left corner (rotates about the upper left)
		final Point2D.Double p = new Point2D.Double(oldLL.x - oldUL.x, oldLL.y - oldUL.y);
		final Point2D.Double r = (Point2D.Double)at.transform(p, null);
		newLL.x = oldUL.x + r.x;
		newLL.y = oldUL.y + r.y;
	}

	private void _doSkew(String cmd, Point2D.Double oldUL, Point2D.Double oldUR,
						 Point2D.Double oldLL, Point2D.Double newUL,
						 Point2D.Double newUR, Point2D.Double newLL)
	{
		double fraction = ((Number)m_skewStepSize.getValue()).doubleValue();
		final Point2D.Double deltaPxPy = _getPxPy(cmd, fraction);
		_doSkew(deltaPxPy, oldUL, oldUR, oldLL, newUL, newUR, newLL);
	}

	/**
	 * Only the lower left corner moves, so the upper edge stays put while the columns lean and
	 * stretch toward the new lower left.
	 */
	private void _doSkew(Point2D.Double deltaPxPy, Point2D.Double oldUL, Point2D.Double oldUR,
						 Point2D.Double oldLL, Point2D.Double newUL,
						 Point2D.Double newUR, Point2D.Double newLL)
	{
		// upper left corner (just keeps position)
		newUL.x = oldUL.x;
		newUL.y = oldUL.y;
		
		// upper right corner (just keeps position)
		newUR.x = oldUR.x;
		newUR.y = oldUR.y;
		
		// lower left corner
		newLL.x = oldLL.x + deltaPxPy.x;
		newLL.y = oldLL.y + deltaPxPy.y;
	}

	private void _doReset(Point2D.Double newUL, Point2D.Double newUR, Point2D.Double newLL)
	{
		// If User had chosen to "Reset" fine tuning parameters, determine the 
		// relative positions of the Corner wells based upon original
		// plate coordinates.
		final PlateTypeConfigInfo pt = m_Parent.getPlateViewerPanel().getPlateDisplayOverlayRenderer().getPlateTypeConfigInfo();

		// Default corners come from the plate configuration. With an origin of (100, 200), 12
		// columns and an x spacing of 9000, the upper right x is 100 + 11 × 9000 = 99100.
		newUL.x = pt.getWellOriginX_um();
		newUL.y = pt.getWellOriginY_um();

		newUR.x = newUL.x + ((pt.getColumns() - 1) * pt.getWellSpacingX_um());
		newUR.y = newUL.y;

		newLL.x = newUL.x;
		// The lower left lies (rows - 1) spacings from the upper left. The sign follows the
		// frame's y-axis orientation, so it is below on screen in either case.
		if (m_MainFrame.isYAxisInverted())
		{
			newLL.y = newUL.y + ((pt.getRows() - 1) * pt.getWellSpacingY_um());
		}
		else
		{
			newLL.y = newUL.y - ((pt.getRows() - 1) * pt.getWellSpacingY_um());
		}
		
		// Undo any fine tuning we may have already done by clearing the flag.
		m_Parent.getMainFrame();
		// Clearing the device's fine-tuned state here, together with the cleared change flag in
		// actionPerformed, leaves the protocol marked as not fine tuned after a reset.
		final AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		if( p != null )
		{
			final IDevice device = p.getDevice();
			if(device instanceof FineTuneableDevice)
			{
				((FineTuneableDevice)device).setFineTunedState(false);
			}
		}
		
	}

	/**
	 * @param cmd the direction command
	 * @param fraction the step size in percent of the field of view
	 * @return the move for one step in the given direction
	 */
	Point2D.Double _getPxPy(String cmd, double fraction)
	{
		// The spinner value is a percentage. With a step of 5 and a panel height of 800, "Up"
		// gives a y of 0.05 × 800 = 40, or -40 when the y axis is inverted.
		fraction *= 0.01;
		final Point2D.Double pxPy = new Point2D.Double(0.0, 0.0);
		
		boolean isYFlipped = m_MainFrame.isYAxisInverted();

		// If Y-Axis is flipped, then invert target Y value.
		if ( (cmd.contains("Up") || cmd.contains("Down") ) && isYFlipped)
		{
			fraction *= -1.0f;
		}
		
		// The first matching direction wins, in the order Up, Down, Left, Right. A command with
		// none of them yields (0, 0), which is no move.
		if (cmd.contains("Up"))
		{
			// add some % of Field of view to Y
			pxPy.y = fraction * m_Camera.getPanelHeight_um();
		}
		else if (cmd.contains("Down"))
		{
			// subtract some % of Field of view from Y
			pxPy.y = -(fraction) * m_Camera.getPanelHeight_um();
		}
		else if (cmd.contains("Left"))
		{
			// subtract some % of Field of view from X
			pxPy.x = -(fraction) * m_Camera.getPanelWidth_um();
		}
		else if (cmd.contains("Right"))
		{
			// add some % of Field of view to X
			pxPy.x = fraction * m_Camera.getPanelWidth_um();
		}
		
		return pxPy;
	}

	private void _applyTransform(Point2D.Double oldUL, Point2D.Double oldUR,
			Point2D.Double oldLL, Point2D.Double newUL, Point2D.Double newUR,
			Point2D.Double newLL)
	{
		// The renderer's live well list is modified in place. The same WellInfo objects are the
		// ones the plate viewer draws.
		final Vector wellInfoList = m_Parent.getPlateViewerPanel()
		.getPlateDisplayOverlayRenderer().getCurrentWellInfoList();
		
		// Construct the Affine Transform.
		final AffineTransform at = _getAffine(oldUL, oldUR, oldLL, newUL, newUR, newLL);
		// A null result means the old corners were collinear. The wells are then left untouched
		// and nothing is redrawn.
		if (at == null) 
			// no transform could be calculated
			return;
		
		m_CurrentWellInfoList = wellInfoList;
		
		// transform the Well _Center from "Now to Then" using the Affine Transform.
		if( m_CurrentWellInfoList != null )
		{
            //for each wellInfo object in that list...
			for ( Iterator it = m_CurrentWellInfoList.iterator(); it.hasNext(); )
			{
				WellInfo wellInfo = (WellInfo) it.next();
				
				// Get the well's nominal center position.
				final double nion_x = wellInfo.getNominalCenterPositionX_um();
				final double nion_y = wellInfo.getNominalCenterPositionY_um();
				final Point2D.Double now = new Point2D.Double(nion_x, nion_y);
				
				// use the Affine Transform to generate the new position for this well center
				final Point2D.Double then = (Point2D.Double) at.transform(now, null);
				// The delta is measured at the well's nominal centre and then added to the nominal
				// centre, the current centre and each CCD panel centre. Any existing offset of the
				// current centre or the panels from the nominal centre is kept.
				final Point2D.Double deltaCoord = new Point2D.Double(then.x - now.x, then.y - now.y);
				
				// Get the well's current center position.
				final double cion_x = wellInfo.getCenterPositionX_um();
				final double cion_y = wellInfo.getCenterPositionY_um();
				
				// add the delta to the well's nominal center
				wellInfo.setNominalCenterPositionX_um( nion_x + deltaCoord.x );
				wellInfo.setNominalCenterPositionY_um( nion_y + deltaCoord.y );
				
				// add the delta to the well's current center
				wellInfo.setCenterPositionX_um( cion_x + deltaCoord.x );
				wellInfo.setCenterPositionY_um( cion_y + deltaCoord.y );

				// add the same delta for each CCD panel
				final Vector panelVector = wellInfo.getCCDPanelVector();
				final Iterator iter = panelVector.iterator();
				while (iter.hasNext())
				{
					final CCDPanelInfo p = (CCDPanelInfo) iter.next();

					final double centerX = p.getPanelCenterPositionX();
					final double centerY = p.getPanelCenterPositionY();
					p.setPanelCenterPositionX( centerX + deltaCoord.getX() );
					p.setPanelCenterPositionY( centerY + deltaCoord.getY() );
				}
			}
			
			// update plate viewer
			m_Parent.getPlateViewerPanel().redrawPlateViewerImage();

			// update the current well panel (in case user clicked on current well)
			m_Parent.getCurrentWellPanel().setCurrentWellInfo( m_CurrentUsedWell );
		}
	}

	private void _updateUnderlyingProtocol()
	{
		// This guard is the only difference from the public method. Reset and an updateFineTuning
		// call made before any change stop here.
		if( !m_HasChanged )
		{
			return;
		}
		
		// Save this information to the protocol so it
		// may be used/applied at a later date
		updateUnderlyingProtocol();
	}
	  
    /**
     * Update the user modifications applied to the underlying X Y Z protocol so 
     * those modifications will persist to file.  This will make them persistent.
     */
    public void updateUnderlyingProtocol()
    {
		// Writes the current corner centres into the device without checking the change flag. For
		// a single-row or single-column plate, _getCornerPositions has already offset the missing
		// corner by one well diagonal, and that offset value is what gets stored.
		m_Parent.getMainFrame();
		final AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		if( p != null )
		{
			final IDevice device = p.getDevice();
			if(device instanceof FineTuneableDevice)
			{
				final Point2D.Double oldUL = new Point2D.Double(0.0D, 0.0D);
				final Point2D.Double oldUR = new Point2D.Double(0.0D, 0.0D);
				final Point2D.Double oldLL = new Point2D.Double(0.0D, 0.0D);

				if (!_getCornerPositions(oldUL, oldUR, oldLL)) 
				{
					return;
				}
				
				final FineTuneableDevice ftDevice = (FineTuneableDevice)(device);
				
				// The state is marked before the coordinates are set; both happen together
				// whenever this branch runs.
				ftDevice.setFineTunedState(true);
				
				ftDevice.setFineTunedUpperLeftX(oldUL.x);
				ftDevice.setFineTunedUpperLeftY(oldUL.y);
				
				ftDevice.setFineTunedUpperRightX(oldUR.x);
				ftDevice.setFineTunedUpperRightY(oldUR.y);
				
				ftDevice.setFineTunedLowerLeftX(oldLL.x);
				ftDevice.setFineTunedLowerLeftY(oldLL.y);
			}
		}
    }
    

	/** 
	 * Applies the fine tuning stored in the given protocol to the plate viewer.
	 * 
	 * @param aProtocol the protocol holding the fine tuned corner positions
	 */
    public void updateFineTuning( final AcquisitionProtocol aProtocol )
    {
    	
    	// Reads the corners stored on the protocol's device and maps the grid from its current
    	// corners onto them. A device that is not fine-tuneable, or a missing corner well, leaves
    	// the grid unchanged.
    	if(aProtocol  == null)
    	{
			return;
		}
    	
		final IDevice device = aProtocol.getDevice();
		if(device instanceof FineTuneableDevice)
		{
			FineTuneableDevice ftDevice = (FineTuneableDevice) device;
		
			final double llx = ftDevice.getFineTunedLowerLeftX();
			final double lly = ftDevice.getFineTunedLowerLeftY();
			final Point2D.Double llPt = new Point2D.Double( llx, lly);
			
			final double ulx = ftDevice.getFineTunedUpperLeftX();
			final double uly = ftDevice.getFineTunedUpperLeftY();
			final Point2D.Double ulPt = new Point2D.Double( ulx, uly);
			
			final double urx = ftDevice.getFineTunedUpperRightX();
			final double ury = ftDevice.getFineTunedUpperRightY();
			final Point2D.Double urPt = new Point2D.Double( urx, ury);
			
			final Point2D.Double oldUL = new Point2D.Double();
			final Point2D.Double oldUR = new Point2D.Double();
			final Point2D.Double oldLL = new Point2D.Double();

			if (_getCornerPositions(oldUL, oldUR, oldLL))
			{
				_applyTransform(oldUL, oldUR, oldLL, ulPt, urPt, llPt );
				// This writes back to the device only if m_HasChanged was already set by an
				// earlier change in this panel.
				_updateUnderlyingProtocol();
			}
			
		}	
    	
    }
	
	/**
	 * @return the upper left, upper right and lower left wells
	 */
	private WellInfo[] _getCorners()
	{
		// Index 0 is upper left, 1 upper right and 2 lower left. Rows and columns count from zero,
		// so the far corners are at rows - 1 and columns - 1. A null well list returns all three
		// as null.
		final WellInfo[] wArray = new WellInfo[3];
		
		final PlateTypeConfigInfo ptci = m_Parent.getPlateViewerPanel().getPlateDisplayOverlayRenderer().getPlateTypeConfigInfo();
		final int nRow = ptci.getRows() - 1;
		final int nCol = ptci.getColumns() - 1;
		Vector wellInfoList = m_Parent.getPlateViewerPanel().getPlateDisplayOverlayRenderer().getCurrentWellInfoList();
		if (wellInfoList == null)
			return wArray;

		WellInfo wi = null;
		for (Iterator it = wellInfoList.iterator(); it.hasNext(); )
		{
			wi = (WellInfo)it.next();
			final int row = wi.getWellRow();
			final int col = wi.getWellCol();
			
			if (row == 0 && col == 0)
			{
				//upper left corner
				wArray[0] = wi;
			}
			else if (row == 0 && col == nCol)
			{
				//upper right corner
				wArray[1] = wi;
			}
			else if (row == nRow && col == 0)
			{
				//lower left corner
				wArray[2] = wi;
			}

			// Runs for every well visited, so on a single-row plate the lower left slot picks up
			// the upper left well as soon as that well is found.
			if (nRow == 0)
			{
				// if there is only one row there is no LowerLeft corner, just use UpperLeft.
				wArray[2] = wArray[0];
			}

			if (nCol == 0)
			{
				// if there is only one column there is no UpperRight corner, just use UpperLeft.
				wArray[1] = wArray[0];
			}

			// The scan stops once all three slots are filled. Slots whose wells are missing from
			// the list stay null.
			if (wArray[0] != null &&
					wArray[1] != null &&
					wArray[2] != null)
			{
				break;
			}
		}
		
		return wArray;
	}

	/**
	 * Fills the three points with the nominal centres of the corner wells. It returns false,
	 * leaving them unchanged, if any corner well is missing.
	 */
	private boolean _getCornerPositions(final Point2D.Double oldUL, 
										final Point2D.Double oldUR,
			                            final Point2D.Double oldLL)
	{
		final WellInfo[] wArray = _getCorners();
		final WellInfo wUL = wArray[0];
		final WellInfo wUR = wArray[1];
		final WellInfo wLL = wArray[2];

		if (wUL == null ||
			wUR == null ||
			wLL == null)
		{
			return false;
		}

		oldUL.x = wUL.getNominalCenterPositionX_um();
		oldUL.y = wUL.getNominalCenterPositionY_um();
		oldUR.x = wUR.getNominalCenterPositionX_um();
		oldUR.y = wUR.getNominalCenterPositionY_um();
		oldLL.x = wLL.getNominalCenterPositionX_um();
		oldLL.y = wLL.getNominalCenterPositionY_um();
		// With one row or one column, two corners share a centre and the triangle would be
		// degenerate. The copy is pushed away by one well diagonal: for 6000 × 6000 wells the
		// offset is √(6000² + 6000²) ≈ 8485.3, added to the lower left y or the upper right x.
		if (oldUL.equals(oldLL) || oldUL.equals(oldUR))
		{
			// This only happens when the plate has only 1 row or 1 column
			final PlateTypeConfigInfo ptci = m_Parent.getPlateViewerPanel().getPlateDisplayOverlayRenderer().getPlateTypeConfigInfo();
			double sx = ptci.getWellSizeX_um();
			double sy = ptci.getWellSizeY_um();
			double offset = Math.sqrt( sx*sx + sy*sy );
			if (oldUL.equals(oldLL))
			{
				oldLL.y += offset;
			}
			if (oldUL.equals(oldUR))
			{
				oldUR.x += offset;
			}
		}

		return true;
	}

	/**
	 * Solves for the six coefficients of the map that takes the three old corners exactly onto the
	 * three new ones. The array is in the order AffineTransform(double[]) expects: {m00, m10, m01,
	 * m11, m02, m12}.
	 */
	private AffineTransform _getAffine(Point2D.Double oldUL, Point2D.Double oldUR,
			Point2D.Double oldLL, Point2D.Double newUL, Point2D.Double newUR,
			Point2D.Double newLL)
	{
		final double nx1 = newUL.x;
		final double ny1 = newUL.y;
		final double nx2 = newUR.x;
		final double ny2 = newUR.y;
		final double nx3 = newLL.x;
		final double ny3 = newLL.y;
		
		final double ox1 = oldUL.x;
		final double oy1 = oldUL.y;
		final double ox2 = oldUR.x;
		final double oy2 = oldUR.y;
		final double ox3 = oldLL.x;
		final double oy3 = oldLL.y;
		
		// Calculate the affine transform from the old triangle to the new one
		// using Cramers Rule.
		double[] mat = new double[6];
		// This is the determinant of the rows (ox, oy, 1) for the three old points. It is zero
		// exactly when they are collinear, and then no unique map exists.
		final double detA = ox1*(oy2-oy3) + oy1*(ox3-ox2) + (ox2*oy3 - ox3*oy2);
		if (detA == 0)
		{
			Debug.warn(this, "Can not calculate transformation. No transform applied.");
			return null;
		}

		final double detAInverse = 1.0f/detA;

		double a11, a12, a13, a21, a22, a23, a31, a32, a33;
		
		// The a values are the cofactors of that 3×3 matrix. Multiplying by detAInverse gives its
		// inverse, which is applied to the new x and y coordinates separately.
		a11 = oy2 - oy3;
		a12 = -(ox2 - ox3);
		a13 = ox2*oy3 - oy2*ox3;
		a21 = -(oy1 - oy3);
		a22 = ox1 - ox3;
		a23 = -(ox1*oy3 - oy1*ox3);
		a31 = oy1 - oy2;
		a32 = -(ox1 - ox2);
		a33 = ox1*oy2 - oy1*ox2;
					
		// Example: old (0,0), (1,0), (0,1) and new (5,7), (6,7), (5,8) give detA = 1, mat[0] = -5
		// + 6 = 1 and mat[4] = 5 × 1 = 5. That is an identity with a translation of (5, 7).
		mat[0] = detAInverse * (nx1*a11 + nx2*a21 + nx3*a31);
		mat[2] = detAInverse * (nx1*a12 + nx2*a22 + nx3*a32);
		mat[4] = detAInverse * (nx1*a13 + nx2*a23 + nx3*a33);
		
		mat[1] = detAInverse * (ny1*a11 + ny2*a21 + ny3*a31);
		mat[3] = detAInverse * (ny1*a12 + ny2*a22 + ny3*a32);
		mat[5] = detAInverse * (ny1*a13 + ny2*a23 + ny3*a33);
		
		return new AffineTransform(mat);
	}
	/**
	 * @param file the fine tuning parameters file
	 * @return success/failure
	 */
	private boolean _readXftg(File file)	
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// don't resolve external entities or DTDs of the loaded file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			// If the factory does not support any of the features set above, it throws
			// ParserConfigurationException, which the catch below turns into false.
			Document doc = factory.newDocumentBuilder().parse( file );
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xpath = xPathFactory.newXPath();
			
			// The later expressions start with "//", so they search the whole document even though
			// root is passed as their context.
			Node root = (Node) xpath.evaluate( "//FineTuningParameters", doc, XPathConstants.NODE );
			
			// First load Plate info & confirm it is the same as current plate
			// if they don't match give user option to continue 
			
			String currentPlateTypeName = 
				(String) xpath.evaluate( "//Plate/@name" , root, XPathConstants.STRING );

			final PlateTypeConfigInfo ptci = m_Parent.getPlateViewerPanel().getPlateDisplayOverlayRenderer().getPlateTypeConfigInfo();
			
			// A different plate name triggers a confirmation. Declining returns true, so the
			// caller logs nothing and the grid is unchanged.
			if(!currentPlateTypeName.equals(ptci.getPlateName()))
			{
				String msg = "The Fine Tuning Parameters you selected were created for a different\n" +
						     "plate type than is currently being used.\n\n" +
						     "Current Plate Type: '" + ptci.getPlateName() + "'.\n" +
						     "Saved Plate Type: '" + currentPlateTypeName + "'.\n\n" +
						     "Are you sure you want to use these Fine Tuning Parameters for this plate type?";
		    	int iReturnCode = JOptionPane.showConfirmDialog(m_MainFrame, 
		    						 msg,
		   				 			 "Plate Type Mismatch", 
		   				 			 JOptionPane.YES_NO_OPTION, 
		   				 			 JOptionPane.QUESTION_MESSAGE
		   				 			    );
		    	
		    	if( iReturnCode != JOptionPane.YES_OPTION )
		    	{	//user choose to forget this and not apply saved fine tuning parameters
		    		return true;
		    	}
			}
			//else they match continue
	        final double uplx = ((Number)xpath.evaluate( 
	        		"//UpperLeft/@x" , root, XPathConstants.NUMBER )).doubleValue();
	        final double uply = ((Number)xpath.evaluate( 
	        		"//UpperLeft/@y" , root, XPathConstants.NUMBER )).doubleValue();
	        if( Double.isNaN(uplx) || Double.isNaN(uply) )
	        {
	        	return false;
	        }
	        final Point2D.Double newUL = new Point2D.Double(uplx, uply);
	        final double urx = ((Number)xpath.evaluate( 
	        		"//UpperRight/@x" , root, XPathConstants.NUMBER )).doubleValue();
	        final double ury = ((Number)xpath.evaluate( 
	        		"//UpperRight/@y" , root, XPathConstants.NUMBER )).doubleValue();
	        if( Double.isNaN(urx) || Double.isNaN(ury) )
	        {
	        	return false;
	        }
	        final Point2D.Double newUR = new Point2D.Double(urx, ury);
	        final double llx = ((Number)xpath.evaluate( 
	        		"//LowerLeft/@x" , root, XPathConstants.NUMBER )).doubleValue();
	        final double lly = ((Number)xpath.evaluate( 
	        		"//LowerLeft/@y" , root, XPathConstants.NUMBER )).doubleValue();
	        if( Double.isNaN(llx) || Double.isNaN(lly) )
	        {
	        	return false;
	        }
	        final Point2D.Double newLL = new Point2D.Double(llx, lly);
	        
			Point2D.Double oldUL = new Point2D.Double();
			Point2D.Double oldUR = new Point2D.Double();
			Point2D.Double oldLL = new Point2D.Double();
			
			if( !_getCornerPositions( oldUL, oldUR, oldLL ) )
			{
				return false;
			}
			// The grid is mapped from its current corners onto the saved ones, so loading the same
			// file twice in a row leaves the grid where the first load put it.
			_applyTransform( oldUL, oldUR, oldLL, newUL, newUR, newLL );
			m_HasChanged = true;
			_updateUnderlyingProtocol();
		}
		catch ( Exception e )
		{
			return false;
		}		
		return true;
	}
	/**
	 * @param file the file to write the fine tuning parameters to
	 */
	private void _writeXftg(File file)	
	{
		// The raw nominal centres of the corner wells are saved, without the single-row or
		// single-column offset that _getCornerPositions adds.
		WellInfo[] corners = _getCorners();
		
		WellInfo ul = corners[0];
		WellInfo ur = corners[1];
		WellInfo ll = corners[2];
		
		if( ul == null || ur == null || ll == null )
		{
			Debug.warn(this, "Failed to find corner wells.");
			return;
		}
		
		PlateTypeConfigInfo ptci = m_Parent.
							getPlateViewerPanel().
								getPlateDisplayOverlayRenderer().
									getPlateTypeConfigInfo();
		
		// Produces a FineTuningParameters element, version 1.0, holding the plate name and the x
		// and y attributes of the three corners, which is the layout _readXftg queries.
		XmlWriter writer = new XmlWriter();
		writer.
			element("FineTuningParameters").
				attribute("version", "1.0").
				element("Plate").
					attribute("name", ptci.getPlateName()).
					end().
				element("UpperLeft").
					attribute("x", Double.toString(ul.getNominalCenterPositionX_um()) ).
					attribute("y", Double.toString(ul.getNominalCenterPositionY_um()) ).
					end().
				element("UpperRight").
					attribute("x", Double.toString(ur.getNominalCenterPositionX_um()) ).
					attribute("y", Double.toString(ur.getNominalCenterPositionY_um()) ).
					end().
				element("LowerLeft").
					attribute("x", Double.toString(ll.getNominalCenterPositionX_um()) ).
					attribute("y", Double.toString(ll.getNominalCenterPositionY_um()) ).
					end().
				end();
		
		writer.write( file );
		// An empty file after the write is the only failure check made here, and it is just
		// logged.
		if(file.length() == 0 )
		{
			Debug.warn(this, "Failed to write fine tuning parameters file.");
		}
	}
	
	/**
	 * @param file the chosen file
	 * @param chooser the chooser the file was chosen with
	 * @return new file
	 */
	private File _appendExtension(File file, JFileChooser chooser)
	{
		// Returns null for a null file or chooser, which actionPerformed reports as a failure to
		// open the file.
		if( file == null || chooser == null )
			return null;
		String path = file.getPath();
		// "plate1" becomes "plate1.xftg", while "A.XFTG" is kept because the filter lower-cases
		// the name. A path naming an existing directory is also accepted and gets no extension.
		if( !chooser.getFileFilter().accept(file) )
		{
			path += XFTG;
		}
		return new File(path);
	}
	
	private class FineTuningFileChooserFilter extends FileFilter 
	{
        public boolean accept(File f) 
        {
            // Directories are accepted so the user can move through folders in the chooser.
            if (f.isDirectory()) 
            {
                return true;
            }

            String s = f.getName();
          
            s = s.toLowerCase( );
            if (s.endsWith(XFTG))
            {
                return true;
            }
            return false;
        }
      
        public String getDescription() 
        {
            return "Fine Tuning Parameters (*"+XFTG+")";
        }
	}
	
	/**
	 * Holds the Save, Load and Reset buttons. "ResetFineTuning" is handled by the RESET_STRING
	 * branch of actionPerformed through its prefix.
	 */
	private class OptionsPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;

		public OptionsPanel(ActionListener action)
		{
			super();
			setLayout( new GridBagLayout() );
	    	GridBagConstraints gc = new GridBagConstraints();
	        gc.insets = new Insets(8, 5, 8, 5);
			
			JTextPane info = new JTextPane();
			info.setEditable(false);
			info.setContentType( "text/html" );
			info.setPreferredSize( new Dimension(200, 100) );
			info.setText(
					"<I>Save</I> saves the current Fine Tuning parameters to a file."+
					"<BR><BR><I>Load</I> applies a previously saved file of Fine Tuning" +
					" Parameters to the current plate." +
					"You can only load parameters if they were saved for the same plate type." +
					"<BR><BR><I>Reset</I> will return the well grid to its default layout."
					);
			// The help text fills column 1 across five rows, while the buttons and fillers stack
			// in column 0. Most of the extra height goes to the bottom filler (weighty 0.8).
			gc.gridx = 1;
			gc.gridy = 0;
			gc.gridheight = 5;
			gc.weighty = 0.2;
			gc.fill = GridBagConstraints.BOTH;
			add( info, gc );

			gc.gridx = 0;
			gc.gridy = 0;
			gc.gridheight = 1;
			gc.fill = GridBagConstraints.NONE;
			JButton bSave = new JButton( "Save" );
			bSave.setActionCommand( "SaveFineTuning" );
			bSave.addActionListener( action );
			add( bSave , gc );
			
			gc.gridx = 0;
			gc.gridy = 1;
			JButton bLoad = new JButton( "Load" );
			bLoad.setActionCommand( "LoadFineTuning" );
			bLoad.addActionListener( action );
			add( bLoad , gc );
			
			gc.gridx = 0;
			gc.gridy = 2;
			add( 
					new Box.Filler( 
							new Dimension( 50 , 10 ) ,
							new Dimension( 50 , 10 ) ,
							new Dimension( 200 , 200 ) )
					, gc );
			
			gc.gridx = 0;
			gc.gridy = 3;
			JButton bReset = new JButton( "Reset" );
			bReset.setActionCommand( "ResetFineTuning" );
			bReset.addActionListener( action );
			add( bReset , gc);
			
			gc.gridx = 0;
			gc.gridy = 4;
			gc.weighty = .8;
			add( 
					new Box.Filler( 
							new Dimension( 100 , 10 ) ,
							new Dimension( 100 , 10 ) ,
							new Dimension( 200 , 200 ) )
					, gc );

		}
	}
	
	/**
     * Skew Panel
     */
    private class SkewPanel extends JPanel
    {
		private static final long serialVersionUID = 1L;

		public SkewPanel(ActionListener action)
		{
			super();
	    	setLayout( new GridBagLayout() );
	    	GridBagConstraints gc = new GridBagConstraints();
	        gc.insets = new Insets(8, 5, 8, 5);
	        
			/* Add Instructional text
			 * on the RIGHT side of panel 
			 */
			JTextPane info = new JTextPane();
			info.setEditable(false);
			info.setContentType( "text/html" );
			info.setPreferredSize( new Dimension(200, 100) );
			info.setText(
					"<H3>Step 3: Lower Left Corner</H3>" +
					"Select a step size and use the arrow buttons to align the <I>lower" +
					" left corner</I> of the grid of wells with imaged features, or" +
					" Use Current Position to align the well center with the center of" +
					" the current image. The center of the upper left well set in Step 1" +
					" and the center of the upper right well selected in Step 2 will" +
					" remain fixed."
					);
			
			gc.gridx = 3;
			gc.gridy = 0;
			gc.gridheight = 5;
			gc.fill = GridBagConstraints.BOTH;
			add( info, gc );

			/* Add step size widgets
			 */
			gc.gridx = 0;
			gc.gridy = 0;
			gc.gridheight = 1;
			gc.fill = GridBagConstraints.NONE;
			add(  new JLabel("Step Size:"), gc );
			// Step size as a percentage of the field of view: 5 by default, from 0.01 to 100,
			// changing by 1 per click. The same model settings are used on all three step tabs.
			BoxerSpinnerNumberModel model = new BoxerSpinnerNumberModel(5.0, .01, 100, 1.0);
			// This assignment is what _doSkew(String, ...) reads, so the field is null until this
			// tab has been built.
			m_skewStepSize = new BoxerNumberSpinner(model);
			gc.gridx = 1;
			gc.gridy = 0;
			add(m_skewStepSize, gc );
			gc.gridx = 2;
			gc.gridy = 0;
			add(  new JLabel("% fov") );
			
			/* Add Skew Panel UDLR Buttons
			 */
			DriverPanel p2 = new DriverPanel(action, SKEW_STRING);
		
			gc.gridx = 0;
			gc.gridy = 1;
			gc.gridwidth = 3;
			add(p2, gc);
		
			JButton zoomButton = new JButton("Zoom to Lower Left");
			// "Zoom2" and "Use2" both select index 2, the lower left corner.
			zoomButton.setActionCommand("Zoom2");
			zoomButton.addActionListener( action );
			
			gc.gridwidth=3;
			gc.gridx = 0;
			gc.gridy = 2;
		    add(zoomButton, gc);
		    
		    JButton useCurrentButton = new JButton("Use Current Position");
		    useCurrentButton.setActionCommand( "Use2" );
		    useCurrentButton.addActionListener( action );
			
			gc.gridx = 0;
			gc.gridy = 3;
		    add(useCurrentButton,gc);
		    
			/* Add Filler
			 */
			gc.gridx = 0;
			gc.gridy = 4;
			gc.gridwidth=3;
			gc.weighty = 1.0;
			add( 
					new Box.Filler( 
							new Dimension( 100 , 10 ) ,
							new Dimension( 100 , 40 ) ,
							new Dimension( 500 , 500 ) )
					, gc );
    	}    
    }
    
	/**
     * Rotate Panel
     */
    private class RotationPanel extends JPanel
    {
		private static final long serialVersionUID = 1L;

		public RotationPanel(ActionListener action )
		{
			super();
	    	setLayout( new GridBagLayout() );
	    	GridBagConstraints gc = new GridBagConstraints();
	        gc.insets = new Insets(8, 5, 8, 5);
	        
			/* Add Instructional text
			 * on the RIGHT side of panel 
			 */
			JTextPane info = new JTextPane();
			info.setEditable(false);
			info.setContentType( "text/html" );
			info.setPreferredSize( new Dimension(200, 100) );
			info.setText(
					"<H3>Step 2: Upper Right Corner</H3>" +
					"Select a step size and use the arrow buttons to align the <I>upper" +
					" right corner</I> of the grid of wells with imaged features, or" +
					" Use Current Position to align the well center with the center of" +
					" the current image. The center of the upper left well set in Step 1" +
					" will remain fixed."
					);
			gc.fill = GridBagConstraints.BOTH;
			gc.gridx = 3;
			gc.gridy = 0;
			gc.gridheight = 5;
			add( info, gc );
			
			
			/* Add step size widgets
			 */
			gc.fill = GridBagConstraints.NONE;
			gc.gridx = 0;
			gc.gridy = 0;
			gc.gridheight = 1;
			add(  new JLabel("Step Size:"), gc );
			BoxerSpinnerNumberModel model = new BoxerSpinnerNumberModel(5.0, .01, 100, 1.0);
			m_rotateStepSize = new BoxerNumberSpinner(model);
			gc.gridx = 1;
			gc.gridy = 0;
			add(m_rotateStepSize, gc );
			gc.gridx = 2;
			gc.gridy = 0;
			add(  new JLabel("% fov") );
			
			/* Add Rotate Panel UDLR Buttons
			 */
			DriverPanel p2 = new DriverPanel(action, "Rotate");
			gc.gridwidth = 3;
			gc.gridx = 0;
			gc.gridy = 1;
			add(p2, gc);
			
			
			JButton zoomButton = new JButton("Zoom To Upper Right");
			// "Zoom1" and "Use1" select index 1, the upper right corner.
			zoomButton.setActionCommand("Zoom1");
			zoomButton.addActionListener( action );
			gc.gridx = 0;
			gc.gridy = 2;
			add(zoomButton, gc);

			JButton useCurrentButton = new JButton("Use Current Position");
			useCurrentButton.setActionCommand("Use1");
			useCurrentButton.addActionListener( action );
			gc.gridx = 0;
			gc.gridy = 3;
		    add(useCurrentButton,gc);

		    /* Add Filler
			 */
			gc.gridx = 0;
			gc.gridy = 4;
			gc.weighty = 1.0;
			add( 
					new Box.Filler( 
							new Dimension( 100 , 10 ) ,
							new Dimension( 100 , 40 ) ,
							new Dimension( 500 , 500 ) )
					, gc );
    	}   
    }
    
    
	/**
     * Translate Panel
     */
    private class TranslationPanel extends JPanel
    {
		private static final long serialVersionUID = 1L;

		public TranslationPanel(ActionListener action)
		{
			super();
	    	setLayout( new GridBagLayout() );
	    	GridBagConstraints gc = new GridBagConstraints();
	        gc.insets = new Insets(8, 5, 8, 5);
	        
			/* Add Instructional text
			 * on the RIGHT side of panel 
			 */
			JTextPane info = new JTextPane();
			info.setContentType( "text/html" );
			info.setPreferredSize( new Dimension(200, 100) );
			info.setText(
					"<H3>Step 1: Upper Left Corner</H3>" +
					"Select a step size and use the arrow buttons to align the <I>upper" +
					" left corner</I> of the grid of wells with imaged features, or" +
					" Use Current Position to align the well center with the center of" +
					" the current image. "
					);
			gc.gridx = 3;
			gc.gridy = 0;
			gc.gridheight = 5;
			gc.fill = GridBagConstraints.BOTH;
			add( info, gc );
			
			/* Add step size widgets
			 */
			gc.gridx = 0;
			gc.gridy = 0;
			gc.gridheight = 1;
			gc.fill = GridBagConstraints.NONE;
			add(  new JLabel("Step Size:"), gc );
			BoxerSpinnerNumberModel model = new BoxerSpinnerNumberModel(5.0, .01, 100, 1.0);
			// This assignment is what _doTranslate(String, ...) reads for the arrow buttons on
			// this tab.
			m_translateStepSize = new BoxerNumberSpinner(model);
			gc.gridx = 1;
			gc.gridy = 0;
			add(m_translateStepSize, gc );
			gc.gridx = 2;
			gc.gridy = 0;
			add(  new JLabel("% fov") );
			
			/* Add Translate Panel UDLR Buttons
			 */
			DriverPanel p2 = new DriverPanel(action, TRANSLATE_STRING);
			gc.gridx = 0;
			gc.gridy = 1;
			gc.gridwidth = 3;
			add(p2, gc);
		    
			JButton zoomButton = new JButton("Zoom to Upper Left");
			// "Zoom0" and "Use0" select index 0, the upper left corner.
			zoomButton.setActionCommand("Zoom0");
			zoomButton.addActionListener( action );
			gc.gridx = 0;
			gc.gridy = 2;
			add(zoomButton, gc);
			
			JButton useCurrentButton = new JButton("Use Current Position");
			useCurrentButton.setActionCommand("Use0");
			useCurrentButton.addActionListener( action );
			gc.gridx = 0;
			gc.gridy = 3;
		    add(useCurrentButton,gc);

			/* Add Filler
			 */
			gc.gridx = 0;
			gc.gridy = 4;
			gc.weighty = 1.0;
			add( 
					new Box.Filler( 
							new Dimension( 100 , 10 ) ,
							new Dimension( 100 , 40 ) ,
							new Dimension( 500 , 500 ) )
					, gc );
		}
    }
    
	/**
	 * DriverPanel
	 */
	private class DriverPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;
		
		private JButton m_upButton = null;
		
		private JButton m_downButton = null;
		
		/**
		 * Every DriverPanel built in this class uses this two-argument form, so the four-button
		 * cross layout is the one shown.
		 */
		public DriverPanel(ActionListener action, String prefix)
		{
			this(action, prefix, false);
		}
		public DriverPanel(ActionListener action, String prefix, boolean upDownOnly)
		{
			super();
		
			setLayout( new GridBagLayout() );
		
			ImageIcon up = SimpleImageIcon.loadImageIcon("/images/play_up.png");
			ImageIcon down = SimpleImageIcon.loadImageIcon("/images/play_down.png");
			ImageIcon left = SimpleImageIcon.loadImageIcon("/images/play_left.png");
			ImageIcon right = SimpleImageIcon.loadImageIcon("/images/play_right.png");

			m_upButton = new JButton(up);
			m_downButton = new JButton(down);
			JButton leftButton = new JButton(left);
			JButton rightButton = new JButton(right);

			// Commands are the prefix followed by the direction, such as "TranslateLeft". _getPxPy
			// finds the direction with contains.
			m_upButton.setActionCommand(prefix + "Up");
			m_downButton.setActionCommand(prefix + "Down");
			leftButton.setActionCommand(prefix + "Left");
			rightButton.setActionCommand(prefix + "Right");

			m_upButton.addActionListener( action );
			m_downButton.addActionListener( action );
			leftButton.addActionListener( action );
			rightButton.addActionListener( action );

			GridBagConstraints gc = new GridBagConstraints();
			
			if (upDownOnly)
			{
				gc.gridx = 0;
				gc.gridy = 0;
				add(m_upButton, gc);

				gc.gridx = 0;
				gc.gridy = 1;
				add(m_downButton, gc);
			}
			else
			{
				// A cross: up is centred on rows 0–1, left and right share row 2, and down is
				// centred at row 4. Left and right are not added in the up/down-only layout above.
				gc.gridheight = 2;
				gc.gridx = 2;
				gc.gridy = 0;
				gc.gridwidth = 2;
				add(m_upButton, gc);

				gc.gridx = 0;
				gc.gridy = 2;
				gc.gridwidth = 3;
				add(leftButton, gc);

				gc.gridx = 3;
				gc.gridy = 2;
				gc.gridwidth = 3;
				add(rightButton, gc);

				gc.gridx = 2;
				gc.gridy = 4;
				gc.gridwidth = 2;
				add(m_downButton, gc);
			}
		}
	} // class DriverPanel
}
