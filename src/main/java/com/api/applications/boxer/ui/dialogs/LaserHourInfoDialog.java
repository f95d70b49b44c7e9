/*
 * Swing dialog that shows, as an HTML table, how many whole hours each of four lasers has been
 * enabled. Each row pairs laser index i with the i-th excitation filter name from the scanner.
 * refresh() asks the scan manager's instrument commands for each laser's enabled seconds and
 * converts them to hours. It skips the query while a scan or the robotics server is active, but
 * always re-renders. Until a refresh succeeds the table shows zeros, because the constructor
 * renders before any query.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * This dialog displays the total time lasers have been enabled.
 */
public class LaserHourInfoDialog extends JDialog {

	// various GUI variables
	private final int m_DialogWidth=280;
	private final int m_DialogHeight=200;
	
	// parent frame
	private BoxerAppWindow m_MainFrame=null;
	
	// singleton instance
	private static LaserHourInfoDialog s_Instance=null;
	
	// GUI variables
	private JEditorPane m_InfoArea=null;
	private JButton m_CloseButton=null;
	
	/**
	 * Cached whole-hour counts for laser indices 0..3. They start at 0 and keep their last values
	 * when a refresh is skipped or fails.
	 */
	private int m_Laser0_hours=0;
	private int m_Laser1_hours=0;
	private int m_Laser2_hours=0;
	private int m_Laser3_hours=0;
	
	/**
	 * Returns singleton instance
	 * @param mainFrame parent application frame instance
	 */
	public static synchronized LaserHourInfoDialog getSharedInstance(BoxerAppWindow mainFrame) {
		if(s_Instance==null) {
			s_Instance=new LaserHourInfoDialog(mainFrame);
		}
		return s_Instance;
	}

	/**
	 * Constructor
	 * @param mainFrame parent application frame
	 */
	public LaserHourInfoDialog(BoxerAppWindow mainFrame) {
		super(mainFrame);
		
		m_MainFrame=mainFrame;
		
		setTitle("Laser Hours");

		GuiUtil.centerWindow(this, m_DialogWidth,m_DialogHeight);
		setResizable(false);

		Container dialogContentPanel=getContentPane();

		JPanel dialogPanel=new JPanel();
		dialogPanel.setBorder(GuiUtil.etchedBorder);
		dialogPanel.setLayout(new BorderLayout());
		dialogContentPanel.add(dialogPanel,BorderLayout.CENTER);

		// The HTML content type makes the table markup render rather than show as text. Matching
		// the panel background makes the pane blend in.
		m_InfoArea=new JEditorPane("text/html","");
		m_InfoArea.setEditable(false);
		m_InfoArea.setBackground(dialogPanel.getBackground());
		m_InfoArea.setText(_getHtmlMessage());

		dialogPanel.add(m_InfoArea,BorderLayout.CENTER);
		
		JPanel tmpPanel=new JPanel();
		tmpPanel.setLayout(new BorderLayout());
		tmpPanel.add(new JSeparator(JSeparator.HORIZONTAL),BorderLayout.NORTH);

		m_CloseButton=new JButton("Close");
		m_CloseButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				// Closing disposes the window; the static instance is not cleared.
				dispose();
			}
		});

		
		JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(m_CloseButton);

		tmpPanel.add(buttonPanel,BorderLayout.CENTER);

		dialogPanel.add(tmpPanel,BorderLayout.SOUTH);
	}

	/**
	 * Refreshes the dialog to make sure it displays up-to-date info
	 */
	public void refresh() {
		
		// check if scanner is busy
		if(m_MainFrame.getScanManager().isScanInProcess() || RoboticsServerSocketManager.isActive()) {
			// Busy: the cached hours are kept and only an info message is logged.
			Debug.info(this,"Unable to retrieve laser enabled times. Instrument is busy.");
		} else {
			try {
				// grab laser enabled times
				m_Laser0_hours=(int)(m_MainFrame.getScanManager().getICCommands().getLaserEnabledTime_sec(0)/3600);
				m_Laser1_hours=(int)(m_MainFrame.getScanManager().getICCommands().getLaserEnabledTime_sec(1)/3600);
				m_Laser2_hours=(int)(m_MainFrame.getScanManager().getICCommands().getLaserEnabledTime_sec(2)/3600);
				m_Laser3_hours=(int)(m_MainFrame.getScanManager().getICCommands().getLaserEnabledTime_sec(3)/3600);
			} catch(Exception e) {
				Debug.warn(this,"Unable to retrieve laser enabled times.",e);
			}
		}

		// Runs on every path, so a busy or failed query re-renders the last cached hours.
		m_InfoArea.setText(_getHtmlMessage());
	}
	
    /**
     * Builds the whole table as one bold HTML string. It needs at least four names in the
     * excitation filter list, since it reads indices 0..3.
     */
    private String _getHtmlMessage() {
    	String labels[]=new String[4];
    	labels[0]=ICScanner.getSharedInstance().getExFilterNameList().get(0);
    	labels[1]=ICScanner.getSharedInstance().getExFilterNameList().get(1);
    	labels[2]=ICScanner.getSharedInstance().getExFilterNameList().get(2);
    	labels[3]=ICScanner.getSharedInstance().getExFilterNameList().get(3);
        StringBuilder htmlStr=new StringBuilder();
        htmlStr.append("<HTML>");
        htmlStr.append("<B>");
        
        
        htmlStr.append("Laser Enabled Time (hours):<TABLE>");
        htmlStr.append("<TR><TD><B>");
        htmlStr.append(labels[0]);
        htmlStr.append("</B></TD><TD><B>");
        htmlStr.append(m_Laser0_hours);
        htmlStr.append("</B></TD></TR>");
        
        htmlStr.append("<TR><TD><B>");
        htmlStr.append(labels[1]);
        htmlStr.append("</B></TD><TD><B>");
        htmlStr.append(m_Laser1_hours);
        htmlStr.append("</B></TD></TR>");
        
        htmlStr.append("<TR><TD><B>");
        htmlStr.append(labels[2]);
        htmlStr.append("</B></TD><TD><B>");
        htmlStr.append(m_Laser2_hours);
        htmlStr.append("</B></TD></TR>");
        
        htmlStr.append("<TR><TD><B>");
        htmlStr.append(labels[3]);
        htmlStr.append("</B></TD><TD><B>");
        htmlStr.append(m_Laser3_hours);
        htmlStr.append("</B></TD></TR>");
        htmlStr.append("</TABLE>");
        
        htmlStr.append("</B>");
        htmlStr.append("</HTML>");
        
        return htmlStr.toString();
    }
}
