/*
 * Builds an HTML "About" message and shows it in a modal dialog with a single OK button. The
 * constructor reads the instrument serial number and the hardware and firmware version strings
 * from the shared ScanManager once and keeps them, so later changes on the device are not
 * reflected. The constructor also fills the support contact list. Each click runs getAboutMessage
 * again, so memory use, IP address and MAC addresses are read fresh every time. Two layouts are
 * used, chosen by whether the running application reports itself as Cytell.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AboutAction extends AbstractAction {

	private final BoxerAppWindow		m_MainFrame;

	/**
	 * Snapshots taken in the constructor; a null value is shown as "unknown" in the message rather
	 * than failing.
	 */
	private String m_ICVersion = null;
	private String m_NanoVersion = null;
	private String m_IOBoardVersion = null;
	private String m_CameraVersion = null;
	private String m_InstSerialNum = null;
	/**
	 * Kept as a field so the OK button's listener, created before the dialog exists, can reach and
	 * dispose it.
	 */
	private JDialog m_AboutDialog;
	private JOptionPane m_OptionPane;
	/**
	 * Support contacts in display order, each an HTML fragment for one table cell;
	 * _buildContactTable reads them by index.
	 */
	private Vector<String> m_Model = new Vector<String>();

	public AboutAction(BoxerAppWindow mainFrame) {
		m_MainFrame = mainFrame;
		m_ICVersion = ScanManager.getSharedInstance().getICVersion();
		m_NanoVersion = ScanManager.getSharedInstance().getNanoVersion();
		m_IOBoardVersion = ScanManager.getSharedInstance().getIOBoardVersion();
		m_CameraVersion = ScanManager.getSharedInstance().getCameraVersion();
		m_InstSerialNum = ScanManager.getSharedInstance().getInstSerialNum();
		_init();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		 // A new pane and dialog are built on every click, so the message always reflects the
		 // current memory and network state.
		 m_OptionPane = new JOptionPane();
                 m_OptionPane.setMessage(getAboutMessage());
                 m_OptionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);

                 JButton btnOk = new JButton("OK");
                 btnOk.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                         // The OK button is a custom option, so the pane does not close the dialog
                         // by itself; without this dispose the dialog would stay open.
                         // m_AboutDialog is assigned below, before the dialog becomes visible, so
                         // it is set by the time OK can be pressed.
                         m_AboutDialog.dispose();
                     }
                 });

                 m_OptionPane.setOptions(new Object[] {btnOk});
                 m_AboutDialog = m_OptionPane.createDialog(m_MainFrame, "About");
                 // createDialog returns a modal dialog, so this call blocks until OK or the window
                 // close disposes it.
                 m_AboutDialog.setVisible(true);
	}

	public String getAboutMessage() {
          // Only affects the non-Cytell layout, where it appends a firmware/fpga note to the
          // camera version.
          Boolean showFirmware = false;
          if (BaseApplication.isBlink() || BaseApplication.isMark2() || BaseApplication.isBlueFin()|| BaseApplication.isMahi())
              showFirmware = true;

          String about = null;
          
          // With zero addresses the MAC loop adds no rows; rows are labelled from 1, so index 0 is
          // shown as "MAC Address 1".
          int numMAC = BoxerUtil.getSharedInstance().getNumMAC_Addresses();

          // The Cytell layout leaves out the I/O board version row and the firmware note; apart
          // from that, both branches build the same rows in the same order.
          if (BaseApplication.getInstance().isCytell()) {
              // Memory is converted from bytes to MiB by integer division, which truncates; for
              // example, 157,286,400 bytes in use shows as 150.
              about = "<HTML> <TABLE> "
                      + "<TR><TD><B>Application:</B></TD><TD>" + BaseApplication.getInstance().getApplicationName() + "</TD>"
                      + "</TR><TR><TD><B>Version:</B></TD><TD>" + "7.0" + "-" + "15870" + " " + ((Platform.isRunning64BitMode()) ? " (64-bit)" : "(32-bit)") + "</TD>"
                      + "</TR><TR><TD><B>Version Date:</B></TD><TD>" + "May 15, 2017" + "</TD>"
                      + "</TR><TR><TD><B>Memory:</B></TD><TD>" + (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1048576L + " / " + Runtime.getRuntime().maxMemory()/1048576L +" Mb (used / max)</TD>"
                      + "</TR><TR><TD><B>IP  Address:</B></TD><TD>" + BoxerUtil.getSharedInstance().getIPAddress() + "</TD>"
                      + "</TR>";
              for (int i=0;i<numMAC;i++)
                  about += "<TR><TD><B>MAC Address " + (i+1)+ ":</B></TD><TD>" + BoxerUtil.getSharedInstance().getMAC_Address(i, "-") + "</TD>"
                      + "</TR>";
              about += "<TR><TD><B>Instrument Serial Num:</B></TD><TD>" + ((m_InstSerialNum != null) ? m_InstSerialNum : "unknown") + "</TD>"
                      + "</TR><TR><TD><B>ICS Version:</B></TD><TD>" + ((m_ICVersion != null) ? m_ICVersion : "unknown") + "</TD>"
                      + "</TR><TR><TD><B>Nanomotion Version:</B></TD><TD>" + ((m_NanoVersion != null) ? m_NanoVersion : "unknown") + "</TD>"
                      + "</TR><TR><TD><B>Camera Version:</B></TD><TD>" + ((m_CameraVersion != null) ? m_CameraVersion : "unknown") 
                      + "</TD></TR><TR><TD></TD><TD></TD></TR>"
                      + "</TABLE><B>For Technical Support, contact:</B><BR>";
              // A 6-by-4 grid has exactly 24 cells, matching the 24 entries added in _init, so
              // every contact appears once and no cell is blank.
              about += _buildContactTable(6, 4);

              about += "<BR><TABLE><TR><TD><small>This product includes software developed at The Apache Software Foundation (http://www.apache.org/).</TD></TR></TABLE><BR>" +
                      "<TABLE><TR><TD><small>This product uses Jython (http://www.jython.org/).<BR><small>Jython is \"Copyright (c) 2007 Python Software Foundation; All Rights Reserved\"</TD></TR></TABLE></HTML>";
          } else {
              about = "<HTML> <TABLE> "
                      + "<TR><TD><B>Application:</B></TD><TD>" + BaseApplication.getInstance().getApplicationName() + "</TD>"
                      + "</TR><TR><TD><B>Version:</B></TD><TD>" + "7.0" + "-" + "15870" + " " + ((Platform.isRunning64BitMode()) ? " (64-bit)" : "(32-bit)") + "</TD>"
                      + "</TR><TR><TD><B>Version Date:</B></TD><TD>" + "May 15, 2017" + "</TD>"
                      + "</TR><TR><TD><B>Memory:</B></TD><TD>" + (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1048576L + " / " + Runtime.getRuntime().maxMemory()/1048576L +" Mb (used / max)</TD>"
                      + "</TR><TR><TD><B>IP  Address:</B></TD><TD>" + BoxerUtil.getSharedInstance().getIPAddress() + "</TD>"
                      + "</TR>";
              for (int i=0;i<numMAC;i++)
                  about += "<TR><TD><B>MAC Address " + (i+1)+ ":</B></TD><TD>" + BoxerUtil.getSharedInstance().getMAC_Address(i, "-") + "</TD>"
                      + "</TR>";
              about += "<TR><TD><B>Instrument Serial Num:</B></TD><TD>" + ((m_InstSerialNum != null) ? m_InstSerialNum : "unknown") + "</TD>"
                      + "</TR><TR><TD><B>ICS Version:</B></TD><TD>" + ((m_ICVersion != null) ? m_ICVersion : "unknown") + "</TD>"
                      + "</TR><TR><TD><B>Nanomotion Version:</B></TD><TD>" + ((m_NanoVersion != null) ? m_NanoVersion : "unknown") + "</TD>"
                      + "</TR><TR><TD><B>I/O Board Version:</B></TD><TD>" + ((m_IOBoardVersion != null) ? m_IOBoardVersion : "unknown") + "</TD>"
                      + "</TR><TR><TD><B>Camera Version:</B></TD><TD>" + ((m_CameraVersion != null) ? m_CameraVersion : "unknown") + ((showFirmware)?" (firmware/fpga)":"") 

                      + "</TD></TR><TR><TD></TD><TD></TD></TR>"
                      + "</TABLE><B>For Technical Support, contact:</B><BR>";
              about += _buildContactTable(6, 4);

              about += "<BR><TABLE><TR><TD><small>This product includes software developed at The Apache Software Foundation (http://www.apache.org/).</TD></TR></TABLE><BR>" +
                      "<TABLE><TR><TD><small>This product uses Jython (http://www.jython.org/).<BR><small>Jython is \"Copyright (c) 2007 Python Software Foundation; All Rights Reserved\"</TD></TR></TABLE></HTML>";
          }
          // Writes the whole HTML string to the debug log on every call.
          Debug.info(about);
          return about;
	}

	/**
	 * Order matters: _buildContactTable fills the grid column by column, so the first six entries
	 * form the first column, the next six the second, and so on.
	 */
	private void _init() {
		m_Model.add("<B><small>Asia Pacific</B><BR><small>Tel: 555-0101<BR><small>Fax: 555-0102");
		m_Model.add("<B><small>Australasia</B><BR><small>Tel: 555-0103<BR><small>Fax: 555-0104");
		m_Model.add("<B><small>Austria</B><BR><small>Tel: 555-0105<BR><small>Fax: 555-0106");
		m_Model.add("<B><small>Belgium</B><BR><small>Tel: 555-0107<BR><small>Fax: 555-0108");
		m_Model.add("<B><small>Canada</B><BR><small>Tel: 555-0109<BR><small>Fax: 555-0110");
		m_Model.add("<B><small>Central, East, &<BR><small>South East Europe</B><BR><small>Tel: 555-0111<BR><small>Fax: 555-0112");
		m_Model.add("<B><small>Denmark</B><BR><small>Tel: 555-0113<BR><small>Fax: 555-0114");
		m_Model.add("<B><small>Finland & Baltics</B><BR><small>Tel: 555-0115<BR><small>Fax: 555-0116");
		m_Model.add("<B><small>France</B><BR><small>Tel: 555-0117<BR><small>Fax: 555-0118");
		m_Model.add("<B><small>Germany</B><BR><small>Tel 555-0119 <BR><small>Fax 555-0120");
		m_Model.add("<B><small>Italy</B><BR><small>Tel: 555-0121<BR><small>Fax: 555-0122");
		m_Model.add("<B><small>Japan</B><BR><small>Tel: 555-0123<BR><small>Fax: 555-0124");
		m_Model.add("<B><small>Latin America</B><BR><small>Tel: 555-0125<BR><small>Fax: 555-0126");
		m_Model.add("<B><small>Middle East & Africa</B><BR><small>Tel: 555-0127<BR><small>Fax: 555-0128");
		m_Model.add("<B><small>Netherlands</B><BR><small>Tel: 555-0129<BR><small>Fax: 555-0130");
		m_Model.add("<B><small>Norway</B><BR><small>Tel: 555-0131<BR><small>Fax: 555-0132");
		m_Model.add("<B><small>Portugal</B><BR><small>Tel: 555-0133<BR><small>Fax: 555-0134");
		m_Model.add("<B><small>Russia & Other<BR><small>C.I.S. & N.I.S</B><BR><small>Tel: 555-0135<BR><small>Tel: 555-0136<BR><small>Fax: 555-0137");
		m_Model.add("<B><small>South East Asia</B><BR><small>Tel: 555-0138<BR><small>Fax: 555-0139");
		m_Model.add("<B><small>Spain</B><BR><small>Tel: 555-0140<BR><small>Fax: 555-0141");
		m_Model.add("<B><small>Sweden</B><BR><small>Tel: 555-0142<BR><small>Fax: 555-0143");
		m_Model.add("<B><small>Switzerland</B><BR><small>Tel: 555-0144<BR><small>Fax: 555-0145");
		m_Model.add("<B><small>USA</B><BR><small>Tel: 555-0146<BR><small>Fax: 555-0147");
		m_Model.add("<B><small>UK</B><BR><small>Tel: 555-0148<BR><small>Fax: 555-0149");
	}

	/**
	 * Fills the table in column-major order: the cell at (row, column) takes entry column * rows +
	 * row. With rows = 6, the cell at row 1, column 2 takes entry 13, the fourteenth contact.
	 * Cells past the end of the list are left empty, and entries beyond rows * columns are not
	 * shown.
	 */
	private String _buildContactTable(int rows, int columns) {
		StringBuffer sb = new StringBuffer();
		sb.append("<TABLE>");
		for (int row = 0; row < rows; row++) {
			sb.append("<TR>");
			for (int column = 0; column < columns; column++) {
				int i = column * rows + row;
				sb.append("<TD>");
				sb.append((i < m_Model.size()) ? m_Model.elementAt(i) : "");
				sb.append("</TD>");
			}
			sb.append("</TR>");
		}
		sb.append("</TABLE>");
		return sb.toString();
	}
}
