package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.events.CallbackEvent;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.util.SimpleImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Modeless "Please Wait" box centred on the screen; closing it from the title bar only runs the
 * optional callback.
 */
public class WaitingDialog
	extends JDialog {

	public static final String MESSAGE_CANCEL_SCAN = "Canceling run, please wait...";
	public static final String MESSAGE_MEASURE_CAMERA_BIAS = "Measuring camera bias...";
	public static final String MESSAGE_LOADING_IMAGE_STACK = "Loading image stack...";
	public static final String MESSAGE_SHUTTING_DOWN_INSTRUMENT = "Shutting down the instrument...";
	public static final String MESSAGE_EJECTING_PLATE_SLIDE = "Ejecting plate/slide...";

	/**
	 * Screen size is read once when the class loads and is not updated if the display changes
	 * later.
	 */
	private static Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

	public static final Border emptyBorder20 = new EmptyBorder (20,20,20,20);
	public static final Border emptyBorder10 = new EmptyBorder (10,10,10,10);
	public static final Border etchedBorder10 = new CompoundBorder (new EtchedBorder(), emptyBorder10);
	public static final Border etchedBorder = new CompoundBorder (new EtchedBorder(), new EmptyBorder (5,5,5,5));
	public static final Border raisedBorder = new BevelBorder (BevelBorder.RAISED);
	public static final Border lightLoweredBorder = new BevelBorder (BevelBorder.LOWERED,Color.white,Color.gray);
	public static final Border loweredBorder = new SoftBevelBorder (SoftBevelBorder.LOWERED);

	private static final int PREFERRED_WIDTH = 320;
	private static final int PREFERRED_HEIGHT = 100;

	private static WaitingDialog s_Instance = null;

	private CallbackEvent m_CallbackEvent = null;
	private ImageIcon m_WaitingIcon;
	private JLabel m_IconLabel;
	private JLabel m_InfoLabel;

	private final Font defaultFont = new Font("Dialog", Font.BOLD | Font.ITALIC, 12);

	/**
	 * Constructor.
	 *	<br><br>
	 *	Constructs a new dialog box.
	 */
	public WaitingDialog() {
		init();
	}

	/**
	 * Constructor.
	 *	<br><br>
	 *	Constructs a new dialog box.
	 * @param parent_f the parent frame
	 */
	public WaitingDialog(JFrame parent_f) {
		super(parent_f);
		init();
	}

	/**
	 * Constructor.
	 *	<br><br>
	 *	Constructs a new dialog box.
	 * @param callbackEvent function to invoke when the user attempts to close the window
	 */
	public WaitingDialog(CallbackEvent callbackEvent) {
		// No parent frame is passed here, so Swing supplies its own hidden owner.
		m_CallbackEvent = callbackEvent;
		init();
	}

	/**
	 * Constructor.
	 *	<br><br>
	 *	Constructs a new dialog box.
	 * @param parent_f the parent frame
	 * @param callbackEvent function to invoke when the user attempts to close the window
	 */
	public WaitingDialog(JFrame parent_f, CallbackEvent callbackEvent) {
		super(parent_f);
		m_CallbackEvent = callbackEvent;
		init();
	}

	/**
	 * Create all UI components.
	 *	<br><br>
	 *	Create all UI components and place them in the dialog box.
	 */
	private void init () {
		setTitle ("Please Wait");
		// The size is capped at the screen size, so on a tiny screen x and y below stay at zero or
		// above.
		int width = PREFERRED_WIDTH < screen.width ? PREFERRED_WIDTH : screen.width;
		int height = PREFERRED_HEIGHT < screen.height ? PREFERRED_HEIGHT : screen.height;
		// Centres the box: on a 1920x1080 screen with a 320x100 box, x = 800 and y = 490.
		int x = (screen.width - width) / 2;
		int y = (screen.height - height) / 2;
		setSize (width, height);
		// setBounds repeats the size from the line above and adds the centred position.
		setBounds (x, y, width, height);
		setResizable (false);
		Container contentPane = getContentPane();
		JPanel panel = new JPanel();
		panel.setLayout (new BorderLayout());
		panel.setBorder (etchedBorder);
		contentPane.add (panel, BorderLayout.CENTER);
		m_IconLabel = new JLabel ("");
		m_WaitingIcon = SimpleImageIcon.loadImageIcon ("/images/hourglass.gif");
		m_IconLabel.setIcon (m_WaitingIcon);
		m_InfoLabel = new IUIStatusLabel ("", JLabel.CENTER);
		m_InfoLabel.setFont(defaultFont);
		panel.add (m_InfoLabel, BorderLayout.CENTER);
		panel.add (m_IconLabel, BorderLayout.EAST);
	}

	/**
	 * Set information message.
	 *	<br><br>
	 *	This sets the information message to the given parameter.
	 * @param text the information message
	 */
	public void setMessage (String text) {
		m_InfoLabel.setText (text);

	}

	/**
	 * Get information message.
	 *	<br><br>
	 *	This gets the information message.
	 * @return the information message
	 */
	public String getMessage () {
		return (m_InfoLabel.getText());
	}

	/**
	 * Process window events.
	 *	<br><br>
	 *  A <code>WINDOW_CLOSING</code> event runs the callback event given to the constructor (if any)
	 *  instead of closing the dialog; all other events are passed to the superclass.
	 * @param e the event
	 */
	@Override
	protected void processWindowEvent (WindowEvent e) {
		// Closing is swallowed: without a callback the close button does nothing, and with one the
		// callback decides what happens. Hiding must be done by the calling code.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (m_CallbackEvent != null)
				m_CallbackEvent.invoke();
		} else {
			super.processWindowEvent(e);
		}
	}
}
